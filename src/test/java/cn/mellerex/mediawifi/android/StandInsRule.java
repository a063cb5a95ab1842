package cn.mellerex.mediawifi.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.mellerex.framework.android.interfaces.IDataListener;

import com.lorleza.wlan.sdk.config.Constants;
import com.lorleza.wlan.sdk.portal.PortalManager;
import com.lorleza.wlan.sdk.storage.ConfigStore;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import standin.StandIns;

/**
 * Starts the stand-in servers on a free port for one test and points the app's settings at them.
 */
public class StandInsRule extends ExternalResource {
    public StandIns standIns;
    public File uploads;

    @Override
    protected void before() throws Throwable {
        uploads = Files.createTempDirectory("uploads").toFile();
        standIns = StandIns.start(0, uploads);
        MediaWifiApplication application = (MediaWifiApplication) RuntimeEnvironment.getApplication();
        application.getConfigMap().put("serviceUrl", standIns.base() + "/service");
        application.getConfigMap().put("aaaUrl", standIns.base() + "/aaa");
        application.getConfigMap().put("pingUrl", standIns.base() + "/ping");
        application.getConfigMap().put("clauseUrl", standIns.base() + "/pages/clause.html");
    }

    /** Points the WLAN SDK's settings at the stand-ins (before it registers). */
    public void sdkSettings() {
        ConfigStore.getInstance().putString(Constants.KEY_SERVER_URL, standIns.base() + "/sdk/");
        ConfigStore.getInstance().putString(Constants.KEY_PORTAL_HOST, standIns.base() + "/carrier");
    }

    /**
     * The state that a registration accepted by the SDK's maker leaves: the registered flag and
     * the plan's end. The stand-in refuses the plan, so the tests of what lies behind it begin
     * here.
     */
    public void registered() {
        ConfigStore.getInstance().putBoolean(Constants.KEY_REGISTERED, true);
        PortalManager.applyLifetime(String.valueOf(System.currentTimeMillis() + 86400000L));
    }

    @Override
    protected void after() {
        standIns.stop();
    }

    /** Runs the main looper until the condition holds (the HTTP callbacks arrive there). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A listener that keeps what it was given. */
    public static class Answer<T> implements IDataListener<T> {
        public String key;
        public int code;
        public T data;
        public Throwable error;
        public boolean failed;
        public boolean done;

        @Override
        public void onDataResponse(String dataKey, int result, T data) {
            key = dataKey;
            code = result;
            this.data = data;
            done = true;
        }

        @Override
        public void onProgress(String dataKey, String desc, int count, int current) {
        }

        @Override
        public void onError(String dataKey, Throwable e) {
            key = dataKey;
            error = e;
            failed = true;
            done = true;
        }

        public Answer<T> await() {
            StandInsRule.await(() -> done);
            return this;
        }
    }
}
