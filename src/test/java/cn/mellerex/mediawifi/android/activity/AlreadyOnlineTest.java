/*
 * A phone already joined to a known network should reach the success screen at once. The network
 * is added, enabled and reconnected before the app opens, and the AAA portal must end up with no
 * sessions, so the app never logged in through it.
 */
package cn.mellerex.mediawifi.android.activity;

import static org.junit.Assert.assertTrue;

import android.net.wifi.WifiConfiguration;

import cn.mellerex.mediawifi.android.Phone;
import cn.mellerex.mediawifi.android.StandInsRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlreadyOnlineTest {
    @Rule
    public StandInsRule rule = new StandInsRule();

    @Test
    public void aPhoneAlreadyOnAKnownHotspotGoesStraightToTheSuccessScreen() throws Exception {
        Phone phone = new Phone();
        WifiConfiguration hotspot = new WifiConfiguration();
        // WifiConfiguration expects the SSID in double quotes.
        hotspot.SSID = "\"Metro-WiFi\"";
        hotspot.BSSID = "00:1a:2b:3c:4d:04";
        phone.wifiManager.enableNetwork(phone.wifiManager.addNetwork(hotspot), true);
        phone.wifiManager.reconnect();
        phone.openMainLoggedIn();

        phone.until("连接 \"Metro-WiFi\" 网络成功，当前网络环境安全");
        assertTrue(rule.standIns.aaaPortal.sessions.isEmpty());
    }
}
