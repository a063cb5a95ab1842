package cn.mellerex.mediawifi.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mellerex.mediawifi.android.R;
import cn.mellerex.mediawifi.android.bean.ADInfo;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 网址导航广告：图片和标题
 */
public class WebLinkGridAdapter extends BaseAdapter {
	private final Context context;
	private List<ADInfo> data = new ArrayList<ADInfo>();

	public WebLinkGridAdapter(Context context) {
		this.context = context;
	}

	public void setData(List<ADInfo> data) {
		this.data = data == null ? new ArrayList<ADInfo>() : data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public ADInfo getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.item_web_link, parent, false);
		ADInfo adInfo = getItem(position);
		ImageLoader.getInstance().displayImage(adInfo.path, (ImageView) view.findViewById(R.id.iv_icon));
		((TextView) view.findViewById(R.id.tv_title)).setText(adInfo.ad_title);
		return view;
	}
}
