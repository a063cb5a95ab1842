/*
 * Checks the main screen's tab bar, the intent extra that picks a tab, the "action_log_in"
 * broadcast and the double back-press exit. Each tab tap is checked two ways: by the action-bar
 * title that title() reads and by the tab's selected state. The mobile number is stored before the
 * screen opens and is then waited on as the push alias.
 */
package cn.mellerex.mediawifi.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.mellerex.mediawifi.android.Phone;
import cn.mellerex.mediawifi.android.R;
import cn.mellerex.mediawifi.android.StandInsRule;
import cn.mellerex.mediawifi.android.utils.SharedPreferencesUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Rule
    public StandInsRule rule = new StandInsRule();

    /**
     * Reads the android.R.id.title view inside the support action bar's custom view; an activity
     * without that custom view would fail here with a NullPointerException.
     */
    private static String title(MainActivity main) {
        return ((TextView) main.getSupportActionBar().getCustomView().findViewById(android.R.id.title)).getText().toString();
    }

    @Test
    public void tabsSwitchWithTheirTitlesAnIntentPicksATabTheLoginReturnsToConnectionAndBackTwiceExits() throws Exception {
        Phone phone = new Phone();
        SharedPreferencesUtil.getInstance(phone.app).setMobile("18912345678");
        MainActivity main = phone.openMain();
        phone.until(() -> "18912345678".equals(JPushInterface.getAlias()));
        assertEquals("连接", title(main));
        // The loop ends on "连接", so the steps after it start from the connection tab.
        for (String tab : new String[] {"黄页", "附近", "赚币", "我的", "连接"}) {
            phone.tap(tab);
            assertEquals(tab, title(main));
            assertTrue(phone.find(tab).isSelected());
        }

        // A second start with the fragment extra switches the already-open instance: title(main)
        // is read from the same object.
        phone.start(new Intent(phone.app, MainActivity.class).setAction(MainActivity.class.getName()).putExtra("fragment", "MyFragment"));
        assertEquals("我的", title(main));
        phone.app.sendBroadcast(new Intent("action_log_in"));
        phone.tick(0);
        assertEquals("连接", title(main));

        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        // Only a second back press, after the warning toast, finishes the activity.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }
}
