/*
 * Grid adapter for link ads. Each cell shows the ad's title and its image, which the shared image
 * loader fetches asynchronously from the ad's path.
 */
package cn.mellerex.mediawifi.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mellerex.mediawifi.android.R;
import cn.mellerex.mediawifi.android.bean.ADInfo;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 网址导航广告：图片和标题
 */
public class WebLinkGridAdapter extends BaseListAdapter<ADInfo> {

	public WebLinkGridAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = itemView(R.layout.item_web_link, convertView, parent);
		ADInfo adInfo = getItem(position);
		// The loader was initialised in the application; calling displayImage on a recycled cell
		// replaces that ImageView's earlier request.
		ImageLoader.getInstance().displayImage(adInfo.path, (ImageView) view.findViewById(R.id.iv_icon));
		((TextView) view.findViewById(R.id.tv_title)).setText(adInfo.ad_title);
		return view;
	}
}
