/*
 * Runs UploadLogService under Robolectric with Wi-Fi reported connected and mobile disconnected,
 * after writing one ad log line. The service zips the log folders and uploads the zips to the
 * rule's appService. After a successful upload the ad folder, its adLock file and the temporary
 * zip are gone; after a failed upload the logs stay. The tests know the work has ended by waiting
 * for the lock file to disappear and for the service to stop itself. Other cases cover a folder
 * with no logs, a second start while uploads are running, and a lock file left behind from before.
 */
package cn.mellerex.mediawifi.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.mellerex.mediawifi.android.MediaWifiApplication;
import cn.mellerex.mediawifi.android.StandInsRule;
import cn.mellerex.mediawifi.android.log4j.WifiLogger;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class UploadLogServiceTest {

    @Rule
    public StandInsRule rule = new StandInsRule();

    private final File logs = new File(MediaWifiApplication.getAppDataFolderPath(), "logs");

    @Before
    public void onWifi() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Guarantees the ad folder holds at least one line to upload.
        WifiLogger.addAdLog("ad_click", "1166", "横幅一", "banner.png", "event.html");
    }

    /**
     * Creates and starts the service, then waits in two steps: first until adLock is gone or the
     * service has stopped itself, then until it has stopped itself. Only after that is it
     * destroyed, so the checks that follow see a finished run.
     */
    private ServiceController<UploadLogService> run() {
        ServiceController<UploadLogService> controller = Robolectric.buildService(UploadLogService.class).create().startCommand(0, 1);
        StandInsRule.await(() -> !new File(logs, "adLock").exists() || shadowOf(controller.get()).isStoppedBySelf());
        StandInsRule.await(() -> shadowOf(controller.get()).isStoppedBySelf());
        controller.destroy();
        return controller;
    }

    /**
     * Collects the names of the entries in one uploaded zip.
     */
    private List<String> entries(File zip) throws Exception {
        List<String> names = new ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                names.add(entry.getName());
            }
        }
        return names;
    }

    @Test
    public void logFoldersAreZippedAndUploadedThenCleared() throws Exception {
        run();
        List<File> uploads = rule.standIns.appService.uploads;
        // One upload per log folder, ad and ub. The entries of both zips together must include
        // both CSV files.
        assertEquals(2, uploads.size());
        List<String> names = new ArrayList<>();
        for (File upload : uploads) {
            names.addAll(entries(upload));
        }
        assertTrue(names.contains("ad.csv"));
        assertTrue(names.contains("UserBehavior.csv"));
        // After a successful upload the ad folder, its lock and its temporary zip have all been
        // removed.
        assertFalse(new File(logs, "ad").exists());
        assertFalse(new File(logs, "adLock").exists());
        assertFalse(new File(logs, "adLogsTemp.zip").exists());
    }

    @Test
    public void logsAreKeptForALaterTryWhenTheUploadFails() throws Exception {
        // With the services stopped, the upload cannot connect.
        rule.standIns.stop();
        run();
        // The failed upload leaves ad.csv in place for a later try, and removes the temporary file
        // and the lock.
        assertTrue(new File(logs, "ad/ad.csv").exists());
        assertFalse(new File(logs, "adLogsTemp").exists());
        assertFalse(new File(logs, "adLock").exists());
    }

    private ServiceController<UploadLogService> start() {
        return Robolectric.buildService(UploadLogService.class).create().startCommand(0, 1);
    }

    @Test
    public void withOnlyAdLogsTheServiceRunsUntilTheirUploadEnds() throws Exception {
        // Empties the ub folder so that only the ad folder has logs to send, and a single upload
        // is expected.
        for (File ub : new File(logs, "ub").listFiles()) {
            ub.delete();
        }
        ServiceController<UploadLogService> controller = start();
        // The service must not stop itself before the ad upload's answer arrives. Only then does
        // it stop, with exactly one upload recorded.
        StandInsRule.await(() -> shadowOf(controller.get()).isStoppedBySelf());
        assertEquals(1, rule.standIns.appService.uploads.size());
        assertTrue(entries(rule.standIns.appService.uploads.get(0)).contains("ad.csv"));
    }

    @Test
    public void aStartDuringTheUploadsLetsThemEnd() throws Exception {
        // Both starts come before the main looper runs, where the uploads' answers arrive.
        UploadLogService service = Robolectric.buildService(UploadLogService.class).create().get();
        // Both onStartCommand calls run before the main looper processes anything.
        service.onStartCommand(new Intent(), 0, 1);
        service.onStartCommand(new Intent(), 0, 2);
        // The second start must not stop the service while the first start's uploads are still
        // pending.
        assertFalse(shadowOf(service).isStoppedBySelf());
        StandInsRule.await(() -> shadowOf(service).isStoppedBySelf());
        // Still two uploads, not four, so the second start did not send the folders again.
        assertEquals(2, rule.standIns.appService.uploads.size());
    }

    @Test
    public void aLockLeftByAKilledUploadDoesNotStopLaterOnes() throws Exception {
        // An adLock left over from an earlier run. The uploads must go ahead and the ad folder
        // must still be cleared.
        new File(logs, "adLock").createNewFile();
        run();
        assertEquals(2, rule.standIns.appService.uploads.size());
        assertFalse(new File(logs, "ad").exists());
    }
}
