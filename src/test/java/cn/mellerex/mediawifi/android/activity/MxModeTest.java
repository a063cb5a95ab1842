/*
 * Covers the "try other networks" path when only a carrier network is in range. tryOtherNetworks
 * is shared with MxModeOnlineTest: it applies the SDK settings, offers one open network in the
 * scan and opens the main screen logged in. It then taps the button and requires mobile data to be
 * on afterwards. The test here has no prior registration, so initialisation fails on the first
 * attempt and again after a retry.
 */
package cn.mellerex.mediawifi.android.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import cn.mellerex.mediawifi.android.Phone;
import cn.mellerex.mediawifi.android.StandInsRule;

import com.lorleza.wlan.sdk.config.Constants;
import com.lorleza.wlan.sdk.storage.ConfigStore;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MxModeTest {
    @Rule
    public StandInsRule rule = new StandInsRule();

    /** A signed-in user with only a carrier network in range taps "尝试搜索连接其他网络"; mobile data goes on. */
    static Phone tryOtherNetworks(StandInsRule rule) throws Exception {
        rule.sdkSettings();
        Phone phone = new Phone();
        // A single open network, with "[ESS]" as its only capability and a -60 signal, is the
        // whole scan result.
        shadowOf(phone.wifiManager).setScanResults(Arrays.asList(Phone.scanResult("CMCC", "00:aa:bb:cc:dd:01", "[ESS]", -60)));
        phone.openMainLoggedIn();
        phone.until("非常抱歉，当前没有发现免费WiFi");

        phone.tap("尝试搜索连接其他网络");
        assertTrue(((TelephonyManager) phone.app.getSystemService(Context.TELEPHONY_SERVICE)).isDataEnabled());
        return phone;
    }

    @Test
    public void otherNetworksRegisterWithTheSdkWhoseServerRefusesTheAppsPlanEachTime() throws Exception {
        Phone phone = tryOtherNetworks(rule);
        phone.until("网络初始化失败，请重试");
        phone.find("重试").performClick();
        // The loading text is visible right after the retry tap, before the second failure
        // arrives.
        assertTrue(phone.screen().contains("正在获取账号信息..."));
        phone.until("网络初始化失败，请重试");
        // The failures leave the SDK unregistered and open no carrier portal session.
        assertFalse(ConfigStore.getInstance().getBoolean(Constants.KEY_REGISTERED, false));
        assertTrue(rule.standIns.carrierPortal.sessions.isEmpty());
    }
}
