package cn.mellerex.mediawifi.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.mellerex.mediawifi.android.R;
import cn.mellerex.mediawifi.android.bean.Ssid;

import java.util.ArrayList;
import java.util.List;

/**
 * 附近热点列表：名称、地址、距离
 */
public class NearbySsidListAdapter extends BaseAdapter {
	protected final Context context;
	private final int itemLayout;
	private List<Ssid> data = new ArrayList<Ssid>();

	public NearbySsidListAdapter(Context context) {
		this(context, R.layout.item_nearby_ssid);
	}

	protected NearbySsidListAdapter(Context context, int itemLayout) {
		this.context = context;
		this.itemLayout = itemLayout;
	}

	public void setData(List<Ssid> data) {
		this.data = data == null ? new ArrayList<Ssid>() : data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Ssid getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(itemLayout, parent, false);
		Ssid ssid = getItem(position);
		((TextView) view.findViewById(R.id.tv_name)).setText(ssid.ssidName);
		((TextView) view.findViewById(R.id.tv_address)).setText(ssid.ssidAddress);
		((TextView) view.findViewById(R.id.tv_distance)).setText(ssid.ssidDistance + "米");
		return view;
	}
}
