/*
 * Walks the SMS-password login from the connection tab's unbound state through form checks, the
 * password request and the login itself, against services run by StandInsRule. After each bad
 * input a toast is checked: an empty number, a 5-digit number, a 3-digit password and an unticked
 * agreement box. The password is cut from the SMS the app service recorded for the number. The
 * test ends by reading the login type, number and password back from SharedPreferencesUtil.
 */
package cn.mellerex.mediawifi.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import cn.mellerex.mediawifi.android.MediaWifiApplication;
import cn.mellerex.mediawifi.android.Phone;
import cn.mellerex.mediawifi.android.StandInsRule;
import cn.mellerex.mediawifi.android.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Rule
    public StandInsRule rule = new StandInsRule();

    @Test
    public void aPasswordBySmsLogsInAfterTheFormsChecksAndTheConnectionTabGoesOn() throws Exception {
        Phone phone = new Phone();
        // Empty scan results, so after login the tab ends in its no-free-WiFi text rather than a
        // connection.
        shadowOf(phone.wifiManager).setScanResults(java.util.Collections.emptyList());
        phone.openMain();
        phone.until("你还没绑定登录帐号");
        phone.tap("登录验证");
        phone.until("获取密码");

        phone.tap("获取密码");
        assertEquals("手机号码不能为空", ShadowToast.getTextOfLatestToast());
        phone.type("手机号码", "12345");
        phone.tap("获取密码");
        assertEquals("无效的手机号码", ShadowToast.getTextOfLatestToast());

        // The phone is behind the hotspot's portal: the ping gets a page without its marker.
        ((MediaWifiApplication) phone.app).getConfigMap().put("pingUrl", rule.standIns.base() + "/pages/event.html");
        phone.type("手机号码", "13800138000");
        phone.tap("获取密码");
        phone.until(() -> "密码已成功发送，请耐心等候".equals(ShadowToast.getTextOfLatestToast()));
        // By the time the success toast shows, the AAA portal must hold exactly one session.
        assertEquals(Arrays.asList("YOUR_AAA_USER_NAME"), new ArrayList<>(rule.standIns.aaaPortal.sessions.values()));
        phone.until("(59)秒后重发");
        String sms = rule.standIns.appService.sms.get("13800138000");
        // The password is the last six characters of the SMS; a message ending in "482913" gives
        // "482913".
        String password = sms.substring(sms.length() - 6);

        phone.type("6位数字密码", "123");
        phone.tap("登录");
        assertEquals("请输入6位数字密码", ShadowToast.getTextOfLatestToast());
        phone.type("6位数字密码", password);
        // The agreement box starts ticked: this click unticks it so the login is refused, and the
        // next click ticks it again.
        phone.find("我已阅读并同意使用协议").performClick();
        phone.tap("登录");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("请同意《"));
        phone.find("我已阅读并同意使用协议").performClick();
        phone.tap("登录");

        phone.until("非常抱歉，当前没有发现免费WiFi");
        SharedPreferencesUtil spu = SharedPreferencesUtil.getInstance(phone.app);
        // "0" is the type kept for an SMS login; SsoLoginTest expects "1" after the third-party
        // sign-in.
        assertEquals("0", spu.getLoginType());
        assertEquals("13800138000", spu.getMobile());
        assertEquals(password, spu.getPassword());
    }
}
