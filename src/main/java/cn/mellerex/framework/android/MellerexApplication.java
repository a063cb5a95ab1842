/*
 * An abstract Application base that records itself as a static singleton when the process starts.
 * It reads the app label, version and manifest meta-data for channel and environment, then copies
 * key/value pairs from a subclass-supplied properties stream into configMap. It then sets up
 * analytics and calls onCreateApplication. Any exception in the package or config step is only
 * logged, so the fields keep their defaults and the later steps still run.
 */
package cn.mellerex.framework.android;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public abstract class MellerexApplication extends Application {
	protected String TAG = this.getClass().getSimpleName();
	private static MellerexApplication instance;
	protected int appNameRes = 0;
	protected String appName = "";
	protected String version = "0.0.0";
	protected int versionCode = 0;
	protected String channel = null;
	protected int environment = 0;
	protected Map<Object, Object> configMap = new HashMap<Object, Object>();

	public static MellerexApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// This is set before anything else so getInstance already works inside getConfig and
		// onCreateApplication; it is null until onCreate runs.
		instance = this;
		try {
			PackageManager pm = this.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(this.getPackageName(), 0);
			ApplicationInfo ai = this.getPackageManager()
					.getApplicationInfo(this.getPackageName(),
							PackageManager.GET_META_DATA);
			appNameRes = pi.applicationInfo.labelRes;
			appName = pi.applicationInfo.loadLabel(pm).toString();
			version = pi.versionName;
			versionCode = pi.versionCode;
			// metaData is null when the manifest declares no meta-data; the fields then keep their
			// defaults.
			if (ai.metaData != null) {
				channel = ai.metaData.getString("UMENG_CHANNEL");

				// Bundle.getInt yields 0 when the key is absent or not an int, matching the
				// field's default.
				environment = ai.metaData.getInt("ENVIRONMENT");
			}
			Log.d(TAG, "appName=" + appName + " channel=" + channel);

			InputStream is = getConfig();
			if (is != null) {
				Properties prop = new Properties();
				try {
					prop.load(is);
				} finally {
					// The stream is closed even when load throws; that exception then reaches the
					// outer catch, leaving configMap empty.
					is.close();
				}
				Iterator<Object> it = prop.keySet().iterator();
				while (it.hasNext()) {
					Object key = it.next();
					Log.d(TAG, key + "=" + prop.get(key));

					configMap.put(key, prop.get(key));
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}

		MobclickAgent.updateOnlineConfig(this);
		MobclickAgent.openActivityDurationTrack(false);
		// The subclass hook runs last, after the config and analytics are ready.
		onCreateApplication();
	}

	public String getVersion() {
		return version;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public String getAppName() {
		return appName;
	}

	public int getAppNameRes() {
		return appNameRes;
	}

	public String getChannel() {
		return channel;
	}

	public int getEnvironment() {
		return environment;
	}

	public Map<Object, Object> getConfigMap() {
		return configMap;
	}

	/**
	 * Returning null skips config loading; onCreate closes the stream it gets.
	 */
	protected abstract InputStream getConfig() throws Exception;

	public abstract void onCreateApplication();

}
