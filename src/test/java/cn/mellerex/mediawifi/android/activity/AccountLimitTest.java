/*
 * Checks the path for an account that has gone past its limit. The account is first logged in
 * directly through AAADataProvider, and that login must succeed with code 0. The app is then
 * opened as a returning, logged-in user, and it must ask for the mobile to be verified. The test
 * goes through verification with the code the app service recorded for the SMS and expects the
 * connected-success screen.
 */
package cn.mellerex.mediawifi.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import cn.mellerex.framework.android.data.Result;
import cn.mellerex.mediawifi.android.Phone;
import cn.mellerex.mediawifi.android.StandInsRule;
import cn.mellerex.mediawifi.android.data.provider.AAADataProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountLimitTest {
    @Rule
    public StandInsRule rule = new StandInsRule();

    @Test
    public void anAccountPastItsLimitAsksForTheMobileToBeVerified() throws Exception {
        Phone phone = new Phone();
        StandInsRule.Answer<Result<String>> other = new StandInsRule.Answer<>();
        new AAADataProvider(phone.app).login("mw-0001", "246810", other);
        assertEquals(0, other.await().code);
        phone.openMainLoggedIn();

        phone.until("为保障您的WiFi账号安全\n请输入您的手机号码并获取验证码\n输入验证码后按原有流程使用即可");
        phone.tap("立即验证");
        phone.until("获取密码");
        // The verification screen must not offer the QQ option.
        assertFalse(phone.screen().contains("QQ"));
        phone.type("手机号码", "18912345678");
        phone.tap("获取密码");
        phone.until(() -> rule.standIns.appService.sms.containsKey("18912345678"));
        String sms = rule.standIns.appService.sms.get("18912345678");
        // The code is taken as the last six characters of the recorded SMS text.
        phone.type("6位数字密码", sms.substring(sms.length() - 6));
        phone.tap("登录");
        phone.until("连接 \"MW-Free\" 网络成功，当前网络环境安全");
        assertFalse(phone.screen().contains("获取密码"));
    }
}
