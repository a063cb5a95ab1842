package cn.mellerex.mediawifi.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import cn.mellerex.mediawifi.android.Phone;
import cn.mellerex.mediawifi.android.StandInsRule;
import cn.mellerex.mediawifi.android.utils.SharedPreferencesUtil;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MxModeOnlineTest {
    @Rule
    public StandInsRule rule = new StandInsRule();

    @Test
    public void otherNetworksGoOnlineThroughTheCarrierPortalOfTheSdkAndLogOffThroughIt() throws Exception {
        rule.sdkSettings();
        rule.registered();
        Phone phone = new Phone();
        shadowOf(phone.wifiManager).setScanResults(Arrays.asList(Phone.scanResult("CMCC", "00:aa:bb:cc:dd:01", "[ESS]", -60)));
        SharedPreferencesUtil.getInstance(phone.app).setLoginType("0");
        SharedPreferencesUtil.getInstance(phone.app).setMobile("18912345678");
        phone.openMain();
        phone.until("非常抱歉，当前没有发现免费WiFi");

        phone.tap("尝试搜索连接其他网络");
        assertTrue(((TelephonyManager) phone.app.getSystemService(Context.TELEPHONY_SERVICE)).isDataEnabled());
        phone.until("连接 \"CMCC\" 网络成功，当前网络环境安全");
        assertEquals(Arrays.asList("CMCC"), Arrays.asList(rule.standIns.carrierPortal.sessions.values().toArray()));
        assertFalse(phone.screen().contains("延长时间"));

        phone.tap("下线");
        phone.until("您已经成功下线，欢迎下次使用");
        assertTrue(rule.standIns.carrierPortal.sessions.isEmpty());
    }
}
