/*
 * Taps the third-party sign-in on the connection tab, then checks the stored login type "1" and
 * identity, the WiFi connection that follows, and the account name shown on the profile tab.
 */
package cn.mellerex.mediawifi.android.activity;

import static org.junit.Assert.assertEquals;

import cn.mellerex.mediawifi.android.Phone;
import cn.mellerex.mediawifi.android.StandInsRule;
import cn.mellerex.mediawifi.android.utils.SharedPreferencesUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SsoLoginTest {
    @Rule
    public StandInsRule rule = new StandInsRule();

    @Test
    public void aQqSignInLogsInWithItsIdentity() throws Exception {
        Phone phone = new Phone();
        phone.openMain();
        phone.tap("登录验证");
        phone.tap("QQ");
        // The login type is waited on rather than asserted at once because the sign-in completes
        // after the tap.
        phone.until(() -> "1".equals(SharedPreferencesUtil.getInstance(phone.app).getLoginType()));
        assertEquals("qq10001", SharedPreferencesUtil.getInstance(phone.app).getSSOId());
        phone.until("连接 \"MW-Free\" 网络成功，当前网络环境安全");
        phone.tap("我的");
        phone.until("当前账号: QQ用户");
    }
}
