/*
 * Exercises MapActivity's map and list under Robolectric. The first test opens the map from the
 * nearby tab and checks the title and the location and zoom set on the Baidu map. It also checks
 * that each hotspot gets one marker, with an icon per kind, and that the action-bar menu toggles
 * the list panel. The second test finishes one map, pushes a new GPS fix through the shadow
 * LocationManager, and checks that only a newly started map receives it.
 */
package cn.mellerex.mediawifi.android.activity;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;

import cn.mellerex.mediawifi.android.Phone;
import cn.mellerex.mediawifi.android.R;
import cn.mellerex.mediawifi.android.StandInsRule;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapTest {
    @Rule
    public StandInsRule rule = new StandInsRule();

    @Test
    public void theMapShowsWhereThePhoneIsAMarkerPerNearbyHotspotAndAListTheRightButtonToggles() throws Exception {
        Phone phone = new Phone();
        MapActivity map = phone.start(new Intent(phone.app, MapActivity.class).setAction("action.viewMap.from.nearby"));
        assertEquals("附近热点地图", ((android.widget.TextView) map.getSupportActionBar().getCustomView().findViewById(android.R.id.title)).getText());
        BaiduMap baiduMap = ((MapView) map.findViewById(R.id.bmapView)).getMap();
        ListView list = (ListView) map.findViewById(R.id.lv_map);
        // Overlays and markers are read only once the list holds four rows, so the hotspot data
        // has arrived.
        phone.until(() -> list.getAdapter().getCount() == 4);

        // Both the location data and the map centre follow the phone's fix; the zoom must be
        // exactly 18, hence the zero delta.
        assertEquals(23.1291, baiduMap.getLocationData().latitude, 1e-9);
        assertEquals(113.3244, baiduMap.getMapStatus().target.longitude, 1e-9);
        assertEquals(18, baiduMap.getMapStatus().zoom, 0);
        assertEquals(4, baiduMap.getOverlays().size());
        MarkerOptions chinaNet = (MarkerOptions) baiduMap.getOverlays().get(0);
        assertEquals(23.134, chinaNet.position.latitude, 1e-9);
        assertEquals(R.drawable.ic_map_chinanet, chinaNet.icon.resId);
        assertEquals(R.drawable.ic_map_114free, ((MarkerOptions) baiduMap.getOverlays().get(1)).icon.resId);

        View listPanel = map.findViewById(R.id.layout_list);
        assertEquals(View.GONE, listPanel.getVisibility());
        View menu = map.getSupportActionBar().getCustomView().findViewById(R.id.menu);
        // The same menu view toggles both ways: one click shows the list panel, the next hides it;
        // the address check waits for the rows to render.
        menu.performClick();
        assertEquals(View.VISIBLE, listPanel.getVisibility());
        phone.until("体育西路191号");
        menu.performClick();
        assertEquals(View.GONE, listPanel.getVisibility());
    }

    @Test
    public void aClosedMapGetsNoMoreFixes() throws Exception {
        Phone phone = new Phone();
        MapActivity map = phone.start(new Intent(phone.app, MapActivity.class));
        BaiduMap closed = ((MapView) map.findViewById(R.id.bmapView)).getMap();
        // Waits for the first fix so closed holds location data before its activity is finished.
        phone.until(() -> closed.getLocationData() != null);
        map.finish();
        phone.tick(0);

        LocationManager locationManager = (LocationManager) phone.app.getSystemService(Context.LOCATION_SERVICE);
        Location moved = new Location(LocationManager.GPS_PROVIDER);
        moved.setLatitude(30.0);
        moved.setLongitude(120.0);
        // A time one second ahead makes this the newest fix the LocationManager holds when the
        // next map starts.
        moved.setTime(System.currentTimeMillis() + 1000);
        shadowOf(locationManager).simulateLocation(moved);
        MapActivity again = phone.start(new Intent(phone.app, MapActivity.class));
        BaiduMap open = ((MapView) again.findViewById(R.id.bmapView)).getMap();
        phone.until(() -> open.getLocationData() != null);
        assertEquals(30.0, open.getLocationData().latitude, 1e-9);
        // The finished map still reports 23.1291, so the 30.0 fix reached only the new instance.
        assertEquals(23.1291, closed.getLocationData().latitude, 1e-9);
    }
}
