/*
 * Shows a Baidu map with the user's position and markers for nearby Wi-Fi SSIDs, plus a toggled
 * panel listing up to ten of them. initUI attaches a listener to the LocationClient held by the
 * application and requests a fix. The first fix centres the map and asks WifiDataProvider for
 * SSIDs, and the reply comes back through onDataResponse. onResume and onPause start and stop both
 * the MapView and the client, and onDestroy removes the listener.
 */
package cn.mellerex.mediawifi.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import cn.mellerex.framework.android.annotation.ViewItem;
import cn.mellerex.framework.android.data.Result;
import cn.mellerex.mediawifi.android.MediaWifiApplication;
import cn.mellerex.mediawifi.android.R;
import cn.mellerex.mediawifi.android.adapter.MapSsidListAdapter;
import cn.mellerex.mediawifi.android.bean.Ssid;
import cn.mellerex.mediawifi.android.data.provider.WifiDataProvider;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class MapActivity extends BaseActionBarActivity {
	/**
	 * The right menu button toggles this panel between GONE and VISIBLE.
	 */
	@ViewItem(id = R.id.layout_list, clickable = true)
	private View vLayoutList;
	@ViewItem(id = R.id.lv_map)
	private ListView vListView;
	@ViewItem(id = R.id.bmapView)
	private MapView vMapView;

	private WifiDataProvider wifiDataProvider;
	private BaiduMap baiduMap;
	private LocationClient locationClient;
	private BDLocationListener locationListener;
	/**
	 * Only the first fix moves the camera and fetches SSIDs. Later fixes just update the position
	 * marker.
	 */
	private boolean isFirstLoc = true; // 是否首次定位

	private MapSsidListAdapter mapSsidListAdapter;
	private List<Ssid> mapSsids;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_map);
		// Each tap logs an analytics event and flips the list panel's visibility.
		showRightButton(R.drawable.ic_menu);
		setRightButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(MapActivity.this, "map_wifi_click");
				if (vLayoutList.getVisibility() == View.VISIBLE) {
					vLayoutList.setVisibility(View.GONE);
				} else {
					vLayoutList.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	public void initUI() {
		// The intent's action is sent as the event's value.
		MobclickAgent.onEvent(this, "view_map", getIntent().getAction());
		mapSsidListAdapter = new MapSsidListAdapter(this);
		vListView.setAdapter(mapSsidListAdapter);
		wifiDataProvider = new WifiDataProvider(this);

		baiduMap = vMapView.getMap();
		// 开启定位图层
		baiduMap.setMyLocationEnabled(true);

		// 删除缩放控件
		vMapView.showZoomControls(false);

		// 获取应用中的LocationClient
		locationClient = MediaWifiApplication.getInstance().locationClient;

		// The LocationClient belongs to the application, so this activity only starts and stops
		// it, and takes its listener off at onDestroy.
		locationListener = new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// Rebuilt on every fix from the fix's radius, direction, latitude and longitude.
				MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius())
						// 此处设置开发者获取到的方向信息，顺时针0-360
						.direction(location.getDirection()).latitude(location.getLatitude()).longitude(location.getLongitude()).build();
				baiduMap.setMyLocationData(locData);
				if (isFirstLoc) {
					isFirstLoc = false;
					// 设置位置，并设置放大倍数
					MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 18);
					baiduMap.animateMapStatus(u);

					// 获取周边的wifi信息
					getMapSSIDs(location);
				}
			}
		};
		locationClient.registerLocationListener(locationListener);
		// 发起请求
		locationClient.requestLocation();
	}

	private void getMapSSIDs(BDLocation location) {
		// Sends the stored mobile or a default, the fix's coordinates, and the fixed values 5000
		// and 100. This activity is the callback, so the reply arrives in onDataResponse.
		wifiDataProvider.getSSIDs(spu.getMobileOrDefault(), location.getLatitude(), location.getLongitude(), 5000, 100, this);
	}

	@Override
	public void onDataResponse(String dataKey, int result, Object data) {
		switch (dataKey) {
		// 地图附近wifi
		case WifiDataProvider.DATA_KEY_GET_SSIDS:
			// Only result 0 is handled. Any other result leaves the markers and the list as they
			// were.
			if (result == 0) {
				mapSsids = (List<Ssid>) ((Result) data).data;
				for (Ssid ssid : mapSsids) {
					LatLng point = new LatLng(ssid.ssidLatitude, ssid.ssidLongitude);
					BitmapDescriptor bitmap;
					// 构建Marker图标
					switch (ssid.partnerId) {
					case "0":
						bitmap = BitmapDescriptorFactory.fromResource(R.drawable.ic_map_114free);
						break;
					case "2":
						bitmap = BitmapDescriptorFactory.fromResource(R.drawable.ic_map_chinanet);
						break;
					default:
						bitmap = BitmapDescriptorFactory.fromResource(R.drawable.ic_map_114free);
						break;
					}

					// 构建MarkerOption，用于在地图上添加Marker
					OverlayOptions option = new MarkerOptions().position(point).icon(bitmap);
					// 在地图上添加Marker，并显示
					baiduMap.addOverlay(option);
				}

				List<Ssid> listSsids;
				// For example, with 25 SSIDs all 25 get markers but the list shows subList(0, 10),
				// a view of the first ten. With 7 SSIDs all 7 are listed.
				if (mapSsids.size() > 10) {
					// 取前10条
					listSsids = mapSsids.subList(0, 10);
				} else {
					listSsids = mapSsids;
				}
				mapSsidListAdapter.setData(listSsids);
				mapSsidListAdapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The MapView is told about the activity's lifecycle here and in onPause and onDestroy.
		vMapView.onResume();
		// Starting here and stopping in onPause means fixes arrive only while the activity is in
		// the foreground.
		locationClient.start();
	}

	@Override
	public void onPause() {
		super.onPause();
		vMapView.onPause();
		locationClient.stop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		vMapView.onDestroy();
		// The client outlives this activity, so the listener has to be removed here or it would
		// keep receiving fixes.
		locationClient.unRegisterLocationListener(locationListener);
	}

}
