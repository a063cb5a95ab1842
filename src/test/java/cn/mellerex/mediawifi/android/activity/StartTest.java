/*
 * Follows app launch. The first launch goes from the splash to the three-page guide and then to
 * main. A second launch skips the guide once the splash image is tapped. A recreated splash must
 * not open the next screen twice. A count of one activity after each step shows no screen was left
 * stacked.
 */
package cn.mellerex.mediawifi.android.activity;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;

import cn.mellerex.mediawifi.android.Phone;
import cn.mellerex.mediawifi.android.R;
import cn.mellerex.mediawifi.android.StandInsRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule
    public StandInsRule rule = new StandInsRule();

    @Test
    public void theSplashLeadsToTheGuideOnAFirstStartAndToTheMainScreenAfter() throws Exception {
        Phone phone = new Phone();
        phone.launch();
        assertEquals("SplashActivity", phone.screen());
        phone.until(() -> phone.top().get() instanceof GuideActivity);

        ViewPager pager = (ViewPager) phone.top().get().findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        phone.tap("立即体验");
        phone.until(() -> phone.top().get() instanceof MainActivity);
        // Only MainActivity remains; the splash and the guide have both finished.
        assertEquals(1, phone.activities.size());

        phone.launch();
        phone.top().get().findViewById(R.id.iv_splash).performClick();
        phone.until(() -> phone.top().get() instanceof MainActivity);
        assertEquals(1, phone.activities.size());
    }

    @Test
    public void aSplashMadeAgainOpensTheNextScreenOnce() throws Exception {
        Phone phone = new Phone();
        phone.launch();
        phone.top().recreate();
        phone.until(() -> phone.top().get() instanceof GuideActivity);
        // Half a second of wall-clock time is let pass after the guide appears, so any second
        // start from the old splash would already be counted.
        long later = System.currentTimeMillis() + 500;
        phone.until(() -> System.currentTimeMillis() > later);
        assertEquals(1, phone.activities.size());
    }
}
