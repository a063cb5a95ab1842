/*
 * Stands in for the Android system under Robolectric. The constructor seeds the WiFi state, scan
 * list, GPS fix and shared preferences from stubs/data/phone.properties. After that, tick is the
 * step that moves things forward: it advances the main looper, turns the intents the app started
 * into activities, services or entries in outside, tears down finished components, and sends WiFi
 * broadcasts. until repeats tick in real time. screen, find, tap and type read and act on the
 * views of the top activity and of showing dialogs. The activities list is kept as a stack with
 * the top last, so every method here relies on that order.
 */
package cn.mellerex.mediawifi.android;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.mellerex.mediawifi.android.utils.SharedPreferencesUtil;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The phone the app runs on, on Robolectric: its WiFi, location and stored app data from
 * stubs/data/phone.properties, and the system's part: it starts the activities and services the
 * app asks for, closes finished ones, runs the main thread in real time, sends the WiFi
 * broadcasts, and reads and taps what a screen shows.
 */
public class Phone {
    public final Application app = RuntimeEnvironment.getApplication();
    public final WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    /**
     * The activity stack, bottom first; top() is the last element, and start and tick keep the
     * order.
     */
    public final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    /**
     * Services the app started, in start order; tick destroys and removes those that stopped
     * themselves.
     */
    public final List<ServiceController<? extends Service>> services = new ArrayList<>();
    /** What the app asked for that another app would show (share chooser, browser). */
    public final List<Intent> outside = new ArrayList<>();
    /**
     * Loaded once in the constructor; tests and AppLauncher read further keys from it, such as
     * run.seconds.
     */
    public final Properties settings = new Properties();
    /**
     * The WiFi state tick treats as already known; it broadcasts WIFI_STATE_CHANGED only when the
     * manager reports a different value.
     */
    private int wifiState;
    /**
     * Zero at first, so the first tick always sends a scan-results broadcast.
     */
    private long lastScanBroadcast;

    public Phone() throws Exception {
        // The path is relative to the working directory, so the tests must run from the module
        // root.
        try (InputStreamReader in = new InputStreamReader(new FileInputStream("stubs/data/phone.properties"), StandardCharsets.UTF_8)) {
            settings.load(in);
        }
        // Both location permissions are granted up front so permission checks for them pass.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Also records the resulting state in wifiState, so the first tick does not broadcast the
        // starting state as a change.
        setWifiEnabled(Boolean.parseBoolean(settings.getProperty("wifi.enabled")));
        List<ScanResult> scan = new ArrayList<>();
        // Properties iterates in hash order, so the keys are sorted to give the scan list a fixed
        // order, such as scan.1 before scan.2.
        for (String key : new TreeSet<>(settings.stringPropertyNames())) {
            if (key.startsWith("scan.")) {
                // Each value has the form "ssid;bssid;capabilities;level"; a value with fewer than
                // four fields throws ArrayIndexOutOfBoundsException, and a level that is not a
                // number throws NumberFormatException.
                String[] f = settings.getProperty(key).split(";");
                scan.add(scanResult(f[0], f[1], f[2], Integer.parseInt(f[3])));
            }
        }
        shadowOf(wifiManager).setScanResults(scan);
        // The value is "latitude,longitude", with latitude first.
        String[] place = settings.getProperty("location").split(",");
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider is enabled before the fix is simulated, and the fix carries the current
        // time, so it reads as fresh.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(Double.parseDouble(place[0]));
        location.setLongitude(Double.parseDouble(place[1]));
        location.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(location);
        // This is the package-named preferences file that openMain also writes to.
        SharedPreferences.Editor prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit();
        for (String key : settings.stringPropertyNames()) {
            // "prefs.int." is checked first because those keys also start with "prefs.";
            // substring(10) strips the prefix, so prefs.int.lastVersion=1 becomes
            // putInt("lastVersion", 1), while prefs.x=y becomes putString("x", "y").
            if (key.startsWith("prefs.int.")) {
                prefs.putInt(key.substring(10), Integer.parseInt(settings.getProperty(key)));
            } else if (key.startsWith("prefs.")) {
                prefs.putString(key.substring(6), settings.getProperty(key));
            }
        }
        // commit writes synchronously, so the values are stored before any activity is launched.
        prefs.commit();
    }

    /** The user switches the WiFi on or off. */
    public void setWifiEnabled(boolean enabled) {
        wifiManager.setWifiEnabled(enabled);
        wifiState = wifiManager.getWifiState();
    }

    /**
     * Sets the public fields directly; every result gets the same fixed frequency, so only SSID,
     * BSSID, capabilities and level tell networks apart.
     */
    public static ScanResult scanResult(String ssid, String bssid, String capabilities, int level) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = bssid;
        result.capabilities = capabilities;
        result.level = level;
        result.frequency = 2412;
        return result;
    }

    /** Opens the app from the launcher. */
    public void launch() {
        // Uses the manifest's launcher intent, so the first screen is whatever activity the
        // manifest marks as the launcher.
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Opens the app as a user who has started it before, tapping the splash. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T openMain() {
        // Committed before launch, so the value is already stored when the first activity is
        // created.
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putInt("lastVersion", 1).commit();
        launch();
        // Taps the splash image by its id, then waits up to 30 s, through until, for MainActivity
        // to be on top.
        top().get().findViewById(R.id.iv_splash).performClick();
        until(() -> top().get().getClass().getSimpleName().equals("MainActivity"));
        // Unchecked cast: a caller that asks for a type other than MainActivity gets a
        // ClassCastException where it uses the result.
        return (T) top().get();
    }

    /** Opens the app as the service's user who logged in before with the mobile 18912345678. */
    public <T extends Activity> T openMainLoggedIn() {
        // The login type and mobile are stored before openMain, so the app starts with them
        // already set.
        SharedPreferencesUtil spu = SharedPreferencesUtil.getInstance(app);
        spu.setLoginType("0");
        spu.setMobile("18912345678");
        return openMain();
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T start(Intent intent) {
        Class<? extends Activity> type;
        try {
            // The class is loaded from the intent's component name; an intent without a component
            // throws NullPointerException, and an unknown class throws IllegalStateException.
            type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // For a singleTask activity the stack is searched from the top down for an instance of the
        // same class. For example, with [Splash, Main, WebView] and a singleTask Main, WebView is
        // paused, stopped and destroyed, then Main gets the new intent, is resumed and is
        // returned.
        for (int i = activities.size() - 1; i >= 0 && singleTask(intent); i--) {
            if (activities.get(i).get().getClass() == type) {
                while (activities.size() > i + 1) {
                    activities.remove(activities.size() - 1).pause().stop().destroy();
                }
                activities.get(i).newIntent(intent).resume();
                return (T) activities.get(i).get();
            }
        }
        // For any other launch, the current top is paused and stopped before the new activity is
        // built.
        if (!activities.isEmpty()) {
            top().pause().stop();
        }
        // setup() takes the new activity through create, start and resume before it becomes the
        // top.
        activities.add(Robolectric.buildActivity(type, intent).setup());
        return (T) top().get();
    }

    private boolean singleTask(Intent intent) {
        try {
            // Reads the launch mode from the manifest; a component that cannot be found is treated
            // as a standard launch.
            return app.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TASK;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public ActivityController<? extends Activity> top() {
        // Throws IndexOutOfBoundsException on an empty stack, which is why screen and roots check
        // isEmpty before calling it.
        return activities.get(activities.size() - 1);
    }

    /** One step of the system: what the app asked for, finished screens, broadcasts, due tasks. */
    public void tick(long millis) {
        // Runs the main-looper tasks that fall due within millis; with 0 it runs only tasks
        // already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null;) {
            // Only intents aimed at this app's package become activities; an intent with no
            // component or for another package is kept in outside for the test to inspect.
            if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(app.getPackageName())) {
                start(intent);
            } else {
                outside.add(intent);
            }
        }
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null;) {
            try {
                Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
                // Each service is created and then given onStartCommand with flags 0 and a start
                // id that counts from 1 (the list size plus one).
                services.add(Robolectric.buildService(type, intent).create().startCommand(0, services.size() + 1));
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        // Both cleanup loops walk from the end, so removing an entry does not shift the ones still
        // to be visited.
        for (int i = services.size() - 1; i >= 0; i--) {
            if (shadowOf(services.get(i).get()).isStoppedBySelf()) {
                services.remove(i).destroy();
            }
        }
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (activities.get(i).get().isFinishing()) {
                // Only the top activity is still resumed, so only it needs pause; any activity
                // below it was already paused and stopped when it was covered.
                boolean wasTop = i == activities.size() - 1;
                ActivityController<? extends Activity> finished = activities.remove(i);
                if (wasTop) {
                    finished.pause();
                }
                finished.stop().destroy();
                if (wasTop && !activities.isEmpty()) {
                    // Once a finished top is removed, the activity now exposed is restarted and
                    // resumed, as the system would do.
                    top().restart().resume();
                }
            }
        }
        // Runs before the broadcasts, so receivers that read the connection info see the access
        // point filled in.
        associate();
        if (wifiManager.getWifiState() != wifiState) {
            wifiState = wifiManager.getWifiState();
            // Sent sticky, so a receiver registered later still gets the latest state.
            app.sendStickyBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, wifiState));
        }
        // Scan-results broadcasts go out at most once per 3 s of wall-clock time, however often
        // tick runs.
        if (System.currentTimeMillis() - lastScanBroadcast > 3000) {
            lastScanBroadcast = System.currentTimeMillis();
            app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        }
    }

    /** A network joined without a BSSID is on the access point of that SSID in range. */
    private void associate() {
        WifiInfo info = wifiManager.getConnectionInfo();
        // A network id of -1 means no network is joined, and a non-null BSSID means the network is
        // already on an access point; either way nothing changes.
        if (info.getNetworkId() == -1 || info.getBSSID() != null) {
            return;
        }
        for (ScanResult result : wifiManager.getScanResults()) {
            // WifiInfo returns the SSID in quotes, so the scan SSID is quoted before comparing;
            // for example, "\"Cafe\"" matches a scan result Cafe. The first match in scan order
            // wins.
            if (info.getSSID().equals("\"" + result.SSID + "\"")) {
                WifiInfo joined = ShadowWifiInfo.newInstance();
                shadowOf(joined).setSSID(result.SSID);
                shadowOf(joined).setBSSID(result.BSSID);
                shadowOf(joined).setNetworkId(info.getNetworkId());
                shadowOf(joined).setRssi(result.level);
                shadowOf(wifiManager).setConnectionInfo(joined);
                return;
            }
        }
    }

    /** Runs the phone in real time until the condition holds. */
    public void until(BooleanSupplier condition) {
        // Gives up after 30 s of wall-clock time and puts the current screen in the failure
        // message.
        long end = System.currentTimeMillis() + 30000;
        long last = System.currentTimeMillis();
        // The condition is checked before any tick, so a condition that already holds returns at
        // once and the phone does not advance.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out on: " + screen());
            }
            sleep(5);
            long now = System.currentTimeMillis();
            // Ticks by exactly the real time that has passed since the last round, so the looper's
            // clock follows the wall clock.
            tick(now - last);
            last = now;
        }
    }

    public void until(String text) {
        // A substring match on screen(), so a line can be found among the other texts.
        until(() -> screen().contains(text));
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Turns the interruption into a test failure, so callers need not declare
            // InterruptedException.
            throw new AssertionError(e);
        }
    }

    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        if (!activities.isEmpty()) {
            // The activity's view comes first and the dialogs after it; find depends on this order
            // to search dialogs first.
            roots.add(top().get().getWindow().getDecorView());
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // ShadowDialog can still list dialogs that are no longer showing, so those are
            // skipped.
            if (dialog.isShowing()) {
                roots.add(dialog.getWindow().getDecorView());
            }
        }
        return roots;
    }

    /** What the screen shows: the top activity's name and its visible texts, then its dialogs'. */
    public String screen() {
        // Starts with "-" when no activity is open, otherwise with the top activity's simple class
        // name.
        StringBuilder sb = new StringBuilder(activities.isEmpty() ? "-" : top().get().getClass().getSimpleName());
        List<TextView> texts = new ArrayList<>();
        for (View root : roots()) {
            collect(root, texts);
        }
        for (TextView text : texts) {
            // An empty EditText contributes its hint instead; any other TextView always
            // contributes its text. Empty values are left out, giving strings such as
            // "MainActivity | Title | OK".
            CharSequence shown = text.getText().length() > 0 || !(text instanceof EditText) ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                sb.append(" | ").append(shown);
            }
        }
        return sb.toString();
    }

    private static void collect(View view, List<TextView> texts) {
        // A view that is not shown cuts off its whole subtree, so texts in hidden layouts never
        // reach the screen.
        if (!view.isShown()) {
            return;
        }
        // TextView subclasses such as Button and EditText are collected too, in depth-first
        // pre-order.
        if (view instanceof TextView) {
            texts.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The visible view (dialogs first) that shows the text, or a field with that hint. */
    public TextView find(String text) {
        List<View> roots = roots();
        // Roots are searched from last to first, so a showing dialog wins over the activity under
        // it; inside one root, the first match in pre-order wins.
        for (int i = roots.size() - 1; i >= 0; i--) {
            List<TextView> texts = new ArrayList<>();
            collect(roots.get(i), texts);
            for (TextView view : texts) {
                // Needs an exact match on the text or the hint, not a substring.
                if (text.contentEquals(view.getText()) || (view.getHint() != null && text.contentEquals(view.getHint()))) {
                    return view;
                }
            }
        }
        throw new AssertionError("no \"" + text + "\" on: " + screen());
    }

    public void tap(String text) {
        find(text).performClick();
        // tick(0) carries out what the click asked for, such as started activities or finished
        // screens, without moving the clock.
        tick(0);
    }

    /** Types into the field that shows the hint. */
    public void type(String hint, String text) {
        // The field keeps its hint after setText, so the same hint finds it again when the test
        // retypes it.
        find(hint).setText(text);
    }
}
