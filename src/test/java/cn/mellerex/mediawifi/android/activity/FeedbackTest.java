/*
 * Covers the feedback screen's checks and its submission. An empty submit and a 501-character
 * message are each refused with a toast. A short message plus the new-hotspot option is sent to
 * the app service; the screen must then finish, and the content must have the option's sentence
 * added and carry the latitude.
 */
package cn.mellerex.mediawifi.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import cn.mellerex.mediawifi.android.Phone;
import cn.mellerex.mediawifi.android.StandInsRule;

import java.util.Arrays;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
    @Rule
    public StandInsRule rule = new StandInsRule();

    @Test
    public void feedbackOfAtMost500CharactersIsSentWithThePlaceWhenAHotspotIsAskedFor() throws Exception {
        Phone phone = new Phone();
        FeedbackActivity screen = phone.start(new Intent(phone.app, FeedbackActivity.class));
        assertTrue(phone.screen().contains("意见反馈"));

        phone.tap("提交");
        assertEquals("请您留下宝贵的意见。", ShadowToast.getTextOfLatestToast());
        // 501 characters, one past the 500 the hint allows.
        char[] tooLong = new char[501];
        Arrays.fill(tooLong, '好');
        phone.type("请留下您的意见（500字以内）", new String(tooLong));
        phone.tap("提交");
        assertEquals("请长话短说。", ShadowToast.getTextOfLatestToast());

        phone.type("请留下您的意见（500字以内）", "这里信号很好");
        // Choosing this option adds a fixed sentence after the typed text, with a space between
        // them, as the content assertion shows.
        phone.tap("希望在此地新建WiFi热点");
        phone.tap("提交");
        phone.until(() -> "提交成功，感谢您的宝贵意见！".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(screen.isFinishing());
        // Index 0 works because this test's rule starts a fresh app service with no feedback yet.
        Map<String, String> sent = rule.standIns.appService.feedbacks.get(0);
        assertEquals("这里信号很好 在此地新建一个WiFi热点吧。", sent.get("content"));
        assertEquals("23.1291", sent.get("latitude"));
    }
}
