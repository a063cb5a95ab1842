/*
 * Runs a logged-in user through the partner hotspot. The first test waits for the connection, the
 * countdown and the stored logoff URL. It then checks a web-link click (browser intent and ad log
 * line), the banner's WebView, the extend-time button, and finally logoff, which must remove the
 * only AAA session. The second test removes one ad entry before the app starts and checks that the
 * banner never becomes clickable.
 */
package cn.mellerex.mediawifi.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.GridView;

import cn.mellerex.mediawifi.android.MediaWifiApplication;
import cn.mellerex.mediawifi.android.Phone;
import cn.mellerex.mediawifi.android.R;
import cn.mellerex.mediawifi.android.StandInsRule;
import cn.mellerex.mediawifi.android.utils.SharedPreferencesUtil;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FreeWifiTest {
    @Rule
    public StandInsRule rule = new StandInsRule();

    @Test
    public void aLoggedInUserJoinsThePartnerHotspotSeesAdsAddsTimeAndLogsOff() throws Exception {
        Phone phone = new Phone();
        MainActivity main = phone.openMainLoggedIn();

        phone.until("正在连接 MW-Free...");
        phone.until("连接 \"MW-Free\" 网络成功，当前网络环境安全");
        // A substring match, so any countdown value from 00:29:50 to 00:29:59 passes.
        phone.until("00:29:5");
        assertEquals(1, rule.standIns.aaaPortal.sessions.size());
        SharedPreferencesUtil spu = SharedPreferencesUtil.getInstance(phone.app);
        assertTrue(spu.getLogoffUrl().startsWith(rule.standIns.base() + "/aaa/logoff"));

        // Waits until the app has uploaded something to the app service.
        phone.until(() -> !rule.standIns.appService.uploads.isEmpty());

        GridView webLinks = (GridView) main.findViewById(R.id.gv_web_link);
        phone.until(() -> webLinks.getAdapter().getCount() == 2);
        webLinks.performItemClick(null, 0, 0);
        // tick(0) drains the started intents; the browser intent targets another app, so it lands
        // in outside.
        phone.tick(0);
        Intent opened = phone.outside.get(phone.outside.size() - 1);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertTrue(opened.getDataString().endsWith("/pages/yellowpage.html"));
        File adLog = new File(MediaWifiApplication.getAppDataFolderPath(), "logs/ad/ad.csv");
        // The first line of the ad log has to record this click.
        assertTrue(Files.readAllLines(adLog.toPath()).get(0).startsWith("ad_click,1169,黄页,"));

        phone.until(() -> main.findViewById(R.id.iv_banner).hasOnClickListeners());
        main.findViewById(R.id.iv_banner).performClick();
        phone.until(() -> phone.top().get() instanceof WebViewActivity);
        assertTrue(phone.top().get().getIntent().getStringExtra("url").contains("/pages/"));
        // After finish, the next tick pops WebViewActivity and resumes main, which is what until
        // waits for.
        phone.top().get().finish();
        phone.until(() -> phone.top().get() == main);

        // performClick is used instead of tap, so no tick runs and the button can be seen disabled
        // straight away.
        phone.find("延长时间").performClick();
        assertFalse(phone.find("延长时间").isEnabled());
        phone.until(() -> phone.screen().contains("延长时间") && phone.find("延长时间").isEnabled());
        // Extending time must not open a second AAA session.
        assertEquals(1, rule.standIns.aaaPortal.sessions.size());

        phone.tap("下线");
        phone.until("您已经成功下线，欢迎下次使用");
        assertTrue(rule.standIns.aaaPortal.sessions.isEmpty());
        phone.until("再次使用");
    }

    @Test
    public void withNoBannerAdsTheBannerStaysEmptyAsItTicks() throws Exception {
        // The entry is removed before Phone is built and the app starts, so the app never receives
        // it.
        rule.standIns.appService.ads.removeIf(ad -> ad[0].equals("1166"));
        Phone phone = new Phone();
        MainActivity main = phone.openMainLoggedIn();
        phone.until("连接 \"MW-Free\" 网络成功，当前网络环境安全");
        GridView webLinks = (GridView) main.findViewById(R.id.gv_web_link);
        phone.until(() -> webLinks.getAdapter().getCount() == 2);

        // Waits 11 s of real time while the phone keeps ticking; after that the banner must still
        // have no click listener.
        long nextBanner = System.currentTimeMillis() + 11000;
        phone.until(() -> System.currentTimeMillis() > nextBanner);
        assertFalse(main.findViewById(R.id.iv_banner).hasOnClickListeners());
    }
}
