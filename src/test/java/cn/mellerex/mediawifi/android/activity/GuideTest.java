/*
 * Drives the guide pager under Robolectric in three ways: opened from the profile tab, rebuilt
 * with recreate(), and shown on a first start. Two of the tests skip the pager's own gesture
 * handling and feed raw touch events straight to the activity's onTouch. Each of those is a
 * leftward drag starting at x=300 while the pager sits on its last page, index 2. The tests then
 * check what the guide opens or closes. Each test builds its own Phone, and the StandInsRule field
 * is applied as a JUnit rule around every test.
 */
package cn.mellerex.mediawifi.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

import cn.mellerex.mediawifi.android.Phone;
import cn.mellerex.mediawifi.android.R;
import cn.mellerex.mediawifi.android.StandInsRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuideTest {
    @Rule
    public StandInsRule rule = new StandInsRule();

    @Test
    public void openedFromMyTheGuideHasNoEnterButtonAndADragPastItsLastPageOnlyClosesIt() throws Exception {
        Phone phone = new Phone();
        phone.openMain();
        phone.tap("我的");
        phone.tap("使用指南");
        phone.until(() -> phone.top().get() instanceof GuideActivity);

        GuideActivity guide = (GuideActivity) phone.top().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.pager);
        // Index 2 is the last of the three pages StartTest counts; the screen text is read only
        // after phone.tick(0).
        pager.setCurrentItem(2);
        phone.tick(0);
        assertFalse(phone.screen().contains("立即体验"));
        long now = SystemClock.uptimeMillis();
        // DOWN at x=300 then MOVE to x=100 is a 200-pixel drag to the left; both events carry the
        // same time, so only distance separates them.
        guide.onTouch(pager, MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 100, 0));
        guide.onTouch(pager, MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, 100, 0));
        // With a single activity left, the guide has closed itself back onto the main screen
        // instead of stacking another one.
        phone.until(() -> phone.top().get() instanceof MainActivity);
        assertEquals(1, phone.activities.size());
    }

    @Test
    public void theGuideMadeAgainKeepsItsPages() throws Exception {
        Phone phone = new Phone();
        phone.start(new Intent(phone.app, GuideActivity.class));
        // recreate() rebuilds the activity, so the pager found next belongs to the new instance
        // and must still offer page 2 and its button.
        phone.top().recreate();
        phone.tick(0);
        ViewPager pager = (ViewPager) phone.top().get().findViewById(R.id.pager);
        pager.setCurrentItem(2);
        phone.tick(0);
        phone.tap("立即体验");
        phone.until(() -> phone.top().get() instanceof MainActivity);
    }

    @Test
    public void aLongDragPastTheLastPageOfAFirstStartOpensTheMainScreenOnce() throws Exception {
        Phone phone = new Phone();
        GuideActivity guide = phone.start(new Intent(phone.app, GuideActivity.class));
        ViewPager pager = (ViewPager) guide.findViewById(R.id.pager);
        pager.setCurrentItem(2);
        phone.tick(0);
        long now = SystemClock.uptimeMillis();
        guide.onTouch(pager, MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 100, 0));
        // Two MOVE events (300 to 150, then to 100) both lie past the last page; the test needs
        // exactly one start out of them.
        guide.onTouch(pager, MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 150, 100, 0));
        guide.onTouch(pager, MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, 100, 0));
        // getNextStartedActivity takes the recorded start off the queue, so the null check after
        // it proves no second start was recorded.
        assertEquals(MainActivity.class.getName(), shadowOf(phone.app).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(phone.app).getNextStartedActivity());
    }
}
