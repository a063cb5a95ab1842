/*
 * Starts logged in with only a WPA2-secured home network in the scan, so the connection tab shows
 * its no-free-WiFi state. From there it sends a hotspot request and checks the position the app
 * service stored. It opens MapActivity twice, once from a nearby list row and once from the map
 * link. Last, it taps the action-bar menu to share. Each opened map is finished, and main is
 * awaited on top before the next step.
 */
package cn.mellerex.mediawifi.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import cn.mellerex.mediawifi.android.Phone;
import cn.mellerex.mediawifi.android.R;
import cn.mellerex.mediawifi.android.StandInsRule;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NoFreeWifiTest {
    @Rule
    public StandInsRule rule = new StandInsRule();

    @Test
    public void withoutFreeWifiTheHotspotRequestIsSentTheNearbyListOpensTheMapAndShareOpensTheChooser() throws Exception {
        Phone phone = new Phone();
        // A secured network counts as no free WiFi even at a strong -40 signal.
        shadowOf(phone.wifiManager).setScanResults(Arrays.asList(Phone.scanResult("Home", "00:11:22:33:44:55", "[WPA2-PSK-CCMP][ESS]", -40)));
        MainActivity main = phone.openMainLoggedIn();
        phone.until("非常抱歉，当前没有发现免费WiFi");

        phone.tap("提交新建WiFi热点需求");
        phone.until(() -> "感谢亲，我们已收到您的请求，我们将继续努力".equals(ShadowToast.getTextOfLatestToast()));
        // Stored positions are maps of strings, so the phone's latitude is compared as text.
        assertEquals("23.1291", rule.standIns.appService.positions.get(0).get("latitude"));
        assertEquals("2", rule.standIns.appService.positions.get(0).get("type"));

        ListView nearby = (ListView) main.findViewById(R.id.lv_nearby);
        phone.until(() -> nearby.getAdapter().getCount() == 4);
        nearby.performItemClick(null, 0, 0);
        phone.until(() -> phone.top().get() instanceof MapActivity);
        // A row click opens the map with the ssidList action, unlike the nearby-tab action MapTest
        // uses.
        assertEquals("action.viewMap.from.ssidList", phone.top().get().getIntent().getAction());
        phone.top().get().finish();
        phone.until(() -> phone.top().get() == main);
        phone.tap("附近的免费WiFi（查看地图）");
        phone.until(() -> phone.top().get() instanceof MapActivity);
        phone.top().get().finish();
        phone.until(() -> phone.top().get() == main);

        main.getSupportActionBar().getCustomView().findViewById(R.id.menu).performClick();
        phone.tick(0);
        Intent chooser = phone.outside.get(phone.outside.size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The shared text sits inside the chooser's EXTRA_INTENT; its end must be the event page
        // path.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("我在用这款免费WiFi应用"));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("/pages/event.html"));
    }
}
