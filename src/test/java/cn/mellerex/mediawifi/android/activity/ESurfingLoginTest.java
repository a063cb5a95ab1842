/*
 * Checks that when the sign-in is refused after its dialog has been closed, no toast is shown. The
 * sign-in task is held back, the LOGIN dialog is closed, and only then is the task run, with the
 * identity setting removed. The test compares the toast count before and after.
 */
package cn.mellerex.mediawifi.android.activity;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.DialogFragment;

import cn.mellerex.mediawifi.android.Phone;
import cn.mellerex.mediawifi.android.R;
import cn.mellerex.mediawifi.android.StandInsRule;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import standin.StandInSettings;

@RunWith(RobolectricTestRunner.class)
public class ESurfingLoginTest {
    @Rule
    public StandInsRule rule = new StandInsRule();

    @Test
    public void anESurfingRefusalAfterTheDialogIsClosedShowsNothing() throws Exception {
        Phone phone = new Phone();
        MainActivity main = phone.openMain();
        // The sign-in is held until the dialog is closed; with no identity set it is refused.
        List<Runnable> signIns = new ArrayList<>();
        // AsyncTask runnables are added to the list instead of being run, so the test decides when
        // the sign-in goes ahead.
        ShadowPausedAsyncTask.overrideExecutor(signIns::add);
        StandInSettings.get(phone.app, "esurfing.uid");
        // Reaches the private static Properties by reflection; get is called first, and the key is
        // removed from that shared object.
        Field settings = StandInSettings.class.getDeclaredField("settings");
        settings.setAccessible(true);
        ((Properties) settings.get(null)).remove("esurfing.uid");
        phone.tap("登录验证");
        phone.tap("天翼");
        // Waits until the sign-in task has been queued, so the dialog is closed while the sign-in
        // is still pending.
        phone.until(() -> !signIns.isEmpty());
        DialogFragment login = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("LOGIN");
        login.getDialog().findViewById(R.id.iv_close).performClick();
        phone.tick(0);

        int toasts = ShadowToast.shownToastCount();
        // The held task runs on the test thread, and the tick(0) that follows lets any result
        // posted to the main thread be handled.
        signIns.get(0).run();
        phone.tick(0);
        assertEquals(toasts, ShadowToast.shownToastCount());
    }
}
