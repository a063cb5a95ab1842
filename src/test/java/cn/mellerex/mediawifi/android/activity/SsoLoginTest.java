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
        phone.until(() -> "1".equals(SharedPreferencesUtil.getInstance(phone.app).getLoginType()));
        phone.until("正在获取账号信息...");
        assertEquals("qq10001", SharedPreferencesUtil.getInstance(phone.app).getSSOId());
        phone.tap("我的");
        phone.until("当前账号: QQ用户");
    }
}
