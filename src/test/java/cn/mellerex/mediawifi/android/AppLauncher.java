/*
 * Drives the whole app for a fixed time and prints a log of what it shows. It starts the StandIns
 * servers on their default port, with uploads in target/standin-uploads, and points the WLAN SDK's
 * server URL and portal host at them. It then launches the app through Phone and, until
 * run.seconds from the phone's settings has passed, advances the phone and prints each change of
 * screen or toast with the seconds elapsed.
 */
package cn.mellerex.mediawifi.android;

import static org.robolectric.Shadows.shadowOf;

import android.widget.Toast;

import com.lorleza.wlan.sdk.config.Constants;
import com.lorleza.wlan.sdk.storage.ConfigStore;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandIns;

/**
 * Runs the app as a phone would, with the stand-ins on this machine, and prints each screen it
 * reaches: mvn -B test -Dtest=AppLauncher (the phone: stubs/data/phone.properties).
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void run() throws Exception {
        StandIns standIns = StandIns.start(StandIns.DEFAULT_PORT, new File("target/standin-uploads"));
        ConfigStore.getInstance().putString(Constants.KEY_SERVER_URL, standIns.base() + "/sdk/");
        ConfigStore.getInstance().putString(Constants.KEY_PORTAL_HOST, standIns.base() + "/carrier");
        Phone phone = new Phone();
        phone.launch();
        long start = System.currentTimeMillis();
        // The property is read in seconds and turned into a wall-clock deadline; for example,
        // run.seconds=60 gives start + 60000 ms.
        long end = start + 1000 * Long.parseLong(phone.settings.getProperty("run.seconds"));
        String shown = "";
        int toasts = 0;
        while (System.currentTimeMillis() < end) {
            phone.until(() -> true);
            // Each round advances the main looper by 100 ms and also sleeps 100 ms, so the app's
            // clock keeps pace with real time.
            phone.tick(100);
            Thread.sleep(100);
            List<Toast> shownToasts = shadowOf(phone.app).getShownToasts();
            // A toast is added only when the shown-toast count has grown since the last round, so
            // the same toast is not printed again.
            String screen = phone.screen() + (shownToasts.size() > toasts ? " | toast: " + ShadowToast.getTextOfLatestToast() : "");
            toasts = shownToasts.size();
            // A line is printed only when the screen text differs from the last one printed,
            // giving lines such as "[ 12.3s] MainActivity | …".
            if (!screen.equals(shown)) {
                System.out.printf("[%5.1fs] %s%n", (System.currentTimeMillis() - start) / 1000.0, screen);
                shown = screen;
            }
        }
        standIns.stop();
    }
}
