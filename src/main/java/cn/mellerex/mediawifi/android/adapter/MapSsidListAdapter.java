/*
 * Map-screen version of the hotspot list. It reuses the parent's row binding with its own layout
 * and adds a partner icon to each row.
 */
package cn.mellerex.mediawifi.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.mellerex.mediawifi.android.R;

/**
 * 地图上的热点列表：带合作方图标，与地图标记一致
 */
public class MapSsidListAdapter extends NearbySsidListAdapter {

	public MapSsidListAdapter(Context context) {
		// This layout must hold the same text view ids as the nearby row, plus iv_partner.
		super(context, R.layout.item_map_ssid);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		// A partnerId of exactly "2" picks the first icon; any other value, null included, picks
		// the second.
		boolean chinanet = "2".equals(getItem(position).partnerId);
		((ImageView) view.findViewById(R.id.iv_partner)).setImageResource(chinanet ? R.drawable.ic_map_chinanet : R.drawable.ic_map_114free);
		return view;
	}
}
