/*
 * Starts with WiFi off and opens the main screen logged in, then expects the connection tab to
 * turn WiFi on, say so, and go on to connect to the free network.
 */
package cn.mellerex.mediawifi.android.activity;

import static org.junit.Assert.assertTrue;

import cn.mellerex.mediawifi.android.Phone;
import cn.mellerex.mediawifi.android.StandInsRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WifiOffTest {
    @Rule
    public StandInsRule rule = new StandInsRule();

    @Test
    public void theConnectionTabTurnsTheWifiOnAndThenLooksForFreeWifi() throws Exception {
        Phone phone = new Phone();
        phone.setWifiEnabled(false);
        phone.openMainLoggedIn();

        phone.until("成功开启WiFi...");
        assertTrue(phone.wifiManager.isWifiEnabled());
        phone.until("连接 \"MW-Free\" 网络成功，当前网络环境安全");
    }
}
