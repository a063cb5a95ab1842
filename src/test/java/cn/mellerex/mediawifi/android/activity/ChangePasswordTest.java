/*
 * Walks the change-password screen, opened directly with a mobile stored. It asks for the password
 * by SMS, then checks two refusals: an old password that is not six digits, and a confirmation
 * that does not match. A valid change must close the screen and leave the new password both stored
 * locally and recorded by the app service.
 */
package cn.mellerex.mediawifi.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import cn.mellerex.mediawifi.android.Phone;
import cn.mellerex.mediawifi.android.StandInsRule;
import cn.mellerex.mediawifi.android.utils.SharedPreferencesUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {
    @Rule
    public StandInsRule rule = new StandInsRule();

    @Test
    public void aPasswordSentBySmsIsChangedOnceTheNewOneIsSixDigitsAndConfirmed() throws Exception {
        Phone phone = new Phone();
        SharedPreferencesUtil spu = SharedPreferencesUtil.getInstance(phone.app);
        spu.setMobile("18912345678");
        ChangePasswordActivity screen = phone.start(new Intent(phone.app, ChangePasswordActivity.class));

        phone.tap("取回密码");
        phone.until(() -> "密码已成功发送，请耐心等候".equals(ShadowToast.getTextOfLatestToast()));
        // The resend countdown must be showing, with 59 seconds left.
        phone.until("(59)秒后重发");
        String sms = rule.standIns.appService.sms.get("18912345678");
        // The old password is the last six characters of the SMS the app service recorded.
        String old = sms.substring(sms.length() - 6);

        phone.type("原密码", "123");
        phone.tap("提交");
        // These refusals are checked right after tap, without until, because tap's tick(0) already
        // shows the toast with no network round trip.
        assertEquals("请输入6位数字原密码", ShadowToast.getTextOfLatestToast());
        phone.type("原密码", old);
        phone.type("新密码（6位数字）", "246802");
        phone.type("确认新密码", "246803");
        phone.tap("提交");
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        phone.type("确认新密码", "246802");
        phone.tap("提交");
        // Success needs a server reply, so the test waits for the toast instead of asserting at
        // once.
        phone.until(() -> "修改密码成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(screen.isFinishing());
        assertEquals("246802", spu.getPassword());
        assertEquals("246802", rule.standIns.appService.passwords.get("18912345678"));
    }
}
