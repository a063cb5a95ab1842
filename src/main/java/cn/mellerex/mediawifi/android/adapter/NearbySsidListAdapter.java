/*
 * Binds each Ssid to a row showing name, address and distance. The row layout is fixed by default,
 * and subclasses choose their own through the protected constructor.
 */
package cn.mellerex.mediawifi.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.mellerex.mediawifi.android.R;
import cn.mellerex.mediawifi.android.bean.Ssid;

/**
 * 附近热点列表：名称、地址、距离
 */
public class NearbySsidListAdapter extends BaseListAdapter<Ssid> {
	private final int itemLayout;

	public NearbySsidListAdapter(Context context) {
		this(context, R.layout.item_nearby_ssid);
	}

	/**
	 * Any layout passed here must contain tv_name, tv_address and tv_distance, or getView fails on
	 * a null view.
	 */
	protected NearbySsidListAdapter(Context context, int itemLayout) {
		super(context);
		this.itemLayout = itemLayout;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycles convertView when one is given. The distance, an int in metres, is shown with
		// the metre suffix, so 120 becomes "120米".
		View view = itemView(itemLayout, convertView, parent);
		Ssid ssid = getItem(position);
		((TextView) view.findViewById(R.id.tv_name)).setText(ssid.ssidName);
		((TextView) view.findViewById(R.id.tv_address)).setText(ssid.ssidAddress);
		((TextView) view.findViewById(R.id.tv_distance)).setText(ssid.ssidDistance + "米");
		return view;
	}
}
