/*
 * Lists hotspots near the device. initUI attaches an adapter, registers a one-shot listener on the
 * application's shared location client and requests a fix. The listener queries WifiDataProvider
 * with that position, and the reply arrives in onDataResponse, which fills the adapter. Tapping a
 * row opens MapActivity.
 */
package cn.mellerex.mediawifi.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.mellerex.framework.android.annotation.ViewItem;
import cn.mellerex.framework.android.data.Result;
import cn.mellerex.mediawifi.android.MediaWifiApplication;
import cn.mellerex.mediawifi.android.R;
import cn.mellerex.mediawifi.android.adapter.NearbySsidListAdapter;
import cn.mellerex.mediawifi.android.bean.Ssid;
import cn.mellerex.mediawifi.android.data.provider.WifiDataProvider;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

import java.util.List;

/**
 * 附近：当前位置周边的热点，点击打开地图
 */
public class NearbyFragment extends BaseFragment<Result<List<Ssid>>> {
	/**
	 * itemClickMethod names openMap, so that method must keep its name and its (AdapterView, View,
	 * int, long) parameters for the click to be bound.
	 */
	@ViewItem(id = R.id.lv_nearby, itemClickable = true, itemClickMethod = "openMap")
	private ListView vListViewNearby;

	private NearbySsidListAdapter nearbySsidListAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return setContentView(R.layout.fragment_nearby, inflater, container, savedInstanceState);
	}

	@Override
	public void initUI() {
		nearbySsidListAdapter = new NearbySsidListAdapter(getActivity());
		vListViewNearby.setAdapter(nearbySsidListAdapter);

		// The client was started in the application's onCreateApplication, so only a listener and
		// a request are needed here.
		final LocationClient locationClient = MediaWifiApplication.getInstance().locationClient;
		final WifiDataProvider wifiDataProvider = new WifiDataProvider(getActivity());
		locationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// The fragment itself is the callback, so the reply comes back through
				// onDataResponse below.
				wifiDataProvider.getSSIDs(spu.getMobileOrDefault(), location.getLatitude(), location.getLongitude(), 5000, 10,
						NearbyFragment.this);
				// Unregistering inside the callback makes the listener one-shot; without it, every
				// later fix from the shared client would repeat the query.
				locationClient.unRegisterLocationListener(this);
			}
		});
		// Asks the running client for a fix, which is delivered to the listener registered above.
		locationClient.requestLocation();
	}

	/**
	 * The tapped position is not passed on; the map opens with the list action only.
	 */
	public void openMap(AdapterView<?> parent, View view, int position, long id) {
		Intent intentMap = new Intent(getActivity(), MapActivity.class);
		intentMap.setAction("action.viewMap.from.ssidList");
		startActivity(intentMap);
	}

	@Override
	public void onDataResponse(String dataKey, int result, Result<List<Ssid>> data) {
		// Only result code 0 updates the list, and other codes leave the earlier rows in place. A
		// null data.data clears the list, because setData substitutes an empty list.
		if (0 == result) {
			nearbySsidListAdapter.setData(data.data);
			nearbySsidListAdapter.notifyDataSetChanged();
		}
	}
}
