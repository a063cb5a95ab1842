/*
 * Walks the profile tab of a logged-in user: update check, service agreement page, share, feedback
 * and logout. After every screen it opens, the test waits until main is on top again, so the next
 * tap lands on the profile tab. The agreement URL is also fetched through a plain URL stream to
 * check its title. Logout must clear the stored login type, return the connection tab to its
 * unbound text and end the AAA portal session.
 */
package cn.mellerex.mediawifi.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cn.mellerex.mediawifi.android.Phone;
import cn.mellerex.mediawifi.android.StandInsRule;
import cn.mellerex.mediawifi.android.utils.SharedPreferencesUtil;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyTest {
    @Rule
    public StandInsRule rule = new StandInsRule();

    @Test
    public void myShowsTheLoginChecksForUpdatesOpensItsPagesAndLogsOutAfterAConfirmation() throws Exception {
        Phone phone = new Phone();
        MainActivity main = phone.openMainLoggedIn();
        // The connection is awaited first so an AAA session exists; the last assertion checks that
        // the session is gone after logout.
        phone.until("连接 \"MW-Free\" 网络成功，当前网络环境安全");
        phone.tap("我的");
        phone.until("当前账号: 18912345678");
        // The result is unused; only the lookup of the change-password entry matters here.
        phone.find("修改密码");

        phone.tap("检查更新");
        assertEquals("正在检查更新...", ShadowToast.getTextOfLatestToast());
        phone.until("已是最新版本");
        phone.tap("确定");

        phone.tap("服务协议");
        phone.until(() -> phone.top().get() instanceof WebViewActivity);
        phone.until("服务协议");
        String clause = shadowOf(((WebViewActivity) phone.top().get()).getWebView()).getLastLoadedUrl();
        assertEquals(rule.standIns.base() + "/pages/clause.html", clause);
        // Reads the page from the running service itself; readAllBytes needs Java 9 or later.
        try (InputStream page = new URL(clause).openStream()) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("<title>服务协议</title>"));
        }
        phone.tap("返回");
        phone.until(() -> phone.top().get() == main);

        phone.tap("分享给朋友");
        // The share tap records a chooser intent in phone.outside; the newest entry is the last
        // one.
        assertEquals(Intent.ACTION_CHOOSER, phone.outside.get(phone.outside.size() - 1).getAction());

        phone.tap("意见反馈");
        phone.until(() -> phone.top().get() instanceof FeedbackActivity);
        phone.top().get().finish();
        phone.until(() -> phone.top().get() == main);

        phone.tap("注销");
        phone.until("确定要注销吗");
        phone.tap("确定");
        phone.until("未登录");
        SharedPreferencesUtil spu = SharedPreferencesUtil.getInstance(phone.app);
        assertNull(spu.getLoginType());
        phone.tap("连接");
        phone.until("你还没绑定登录帐号");
        assertTrue(rule.standIns.aaaPortal.sessions.isEmpty());
    }
}
