/*
 * Keeps SDK-wide settings as mutable static fields that start from built-in defaults and can be
 * overridden from ConfigStore. loadFlags pulls four feature switches from storage. setIntValue and
 * setBoolValue each update a field in memory and persist it under the matching key, so a later
 * loadFlags sees the stored value for those four switches. Callers read the public fields
 * directly, so a change is visible on the next read.
 */
package com.lorleza.wlan.sdk.config;

import com.lorleza.wlan.sdk.storage.ConfigStore;

public final class AppConfig {

	private static String sdkVersion = "1.23.10";
	private static String platformName = "android";
	public static int apiVersionCode = 0x1B;
	public static int protocolVersionCode = 0x1D;
	public static boolean loginEnabled = true;
	public static boolean guideEnabled = false;
	public static boolean registerEnabled = true;
	public static boolean notifyEnabled = true;
	public static boolean autoLoginEnabled = false;
	public static boolean serviceEnabled = false;
	public static boolean statsEnabled = false;
	/**
	 * Fields ending in Ms are milliseconds: 900000 is 15 minutes, 300000 is 5 minutes, 120000 is 2
	 * minutes and 840000 is 14 minutes.
	 */
	public static int scanIntervalMs = 900000;
	public static int connectIntervalMs = 900000;
	public static int pollIntervalMs = 300000;
	public static int reconnectDelayMs = 120000;
	public static int sessionTimeoutMs = 840000;
	public static int maxAttempts = 3;
	public static int pingTimeoutMs = 40000;
	public static int retryIntervalMs = 30000;
	public static int wifiCheckIntervalMs = 60000;
	public static int heartbeatIntervalMs = 60000;
	/**
	 * Computed once at class load as 60000 * 2 = 120000. A later setIntValue on the heartbeat key
	 * does not change it; only the max-login-count key does.
	 */
	public static int maxLoginCount = heartbeatIntervalMs * 2;
	private static boolean debugEnabled = false;
	private static boolean verboseEnabled = true;
	private static boolean traceEnabled = false;
	private static boolean cacheEnabled = true;
	private static boolean strictMode = false;
	private static boolean secureEnabled = false;
	private static int tokenShift = 3;
	private static int tokenBits = 15;
	private static int bufferSizeA;
	private static int bufferSizeB;
	private static int bufferSizeC;
	private static int bufferSizeD;
	private static int maxFileBytes = 1048576;
	/**
	 * 64 * 1024 - 1 gives 65535.
	 */
	private static int maxPacketBytes = 64 * 1024 - 1;
	public static boolean gpsEnabled = true;
	public static boolean wifiScanEnabled = true;
	public static boolean rssiCheckEnabled = true;
	public static int scanDelayMs = 7000;
	public static int monitorIntervalMs = 120000;
	public static int maxRssiSamples = 20;
	/**
	 * These RSSI thresholds are compared with WifiInfo.getRssi() values in dBm, so -75 is a
	 * stronger signal than -95.
	 */
	public static int goodRssiThreshold = -75;
	public static int weakRssiThreshold = -95;
	public static int retryCount = 10;
	public static int logLevel = 0x10;
	
	/**
	 * Each flag passes its current value as the default, so a key missing from storage leaves the
	 * built-in or previously set value in place. Only these four switches are reloaded here.
	 */
	public static void loadFlags(){
		loginEnabled = ConfigStore.getInstance().getBoolean(Constants.KEY_LOGIN_ENABLED, loginEnabled);
		guideEnabled = ConfigStore.getInstance().getBoolean(Constants.KEY_GUIDE_ENABLED, guideEnabled);
		registerEnabled = ConfigStore.getInstance().getBoolean(Constants.KEY_REGISTER_ENABLED, registerEnabled);
		autoLoginEnabled = ConfigStore.getInstance().getBoolean(Constants.KEY_AUTO_LOGIN_ENABLED, autoLoginEnabled);
	}

	/**
	 * Keys are matched case-insensitively and the first match wins. An unknown key changes
	 * nothing, and a null key throws NullPointerException. Every match is stored under the
	 * Constants key rather than the caller's spelling, so two spellings that differ only in case
	 * write the same entry.
	 */
	public static void setIntValue(String key, int value){
		if(key.equalsIgnoreCase(Constants.KEY_RECONNECT_DELAY_MS)) {
			reconnectDelayMs = value;
			ConfigStore.getInstance().putInt(Constants.KEY_RECONNECT_DELAY_MS, value);
		} else if(key.equalsIgnoreCase(Constants.KEY_EXTRA_INT_1)) {
			ConfigStore.getInstance().putInt(Constants.KEY_EXTRA_INT_1, value);
		} else if(key.equalsIgnoreCase(Constants.KEY_PING_TIMEOUT_MS)) {
			pingTimeoutMs = value;
			ConfigStore.getInstance().putInt(Constants.KEY_PING_TIMEOUT_MS, value);
		} else if(key.equalsIgnoreCase(Constants.KEY_RETRY_INTERVAL_MS)) {
			retryIntervalMs = value;
			ConfigStore.getInstance().putInt(Constants.KEY_RETRY_INTERVAL_MS, value);
		} else if(key.equalsIgnoreCase(Constants.KEY_WIFI_CHECK_INTERVAL_MS)) {
			wifiCheckIntervalMs = value;
			ConfigStore.getInstance().putInt(Constants.KEY_WIFI_CHECK_INTERVAL_MS, value);
		} else if(key.equalsIgnoreCase(Constants.KEY_HEARTBEAT_INTERVAL_MS)) {
			heartbeatIntervalMs = value;
			ConfigStore.getInstance().putInt(Constants.KEY_HEARTBEAT_INTERVAL_MS, value);
		} else if(key.equalsIgnoreCase(Constants.KEY_MAX_LOGIN_COUNT)) {
			// Replaces the value derived from the heartbeat interval at class load.
			maxLoginCount = value;
			ConfigStore.getInstance().putInt(Constants.KEY_MAX_LOGIN_COUNT, value);
		} else if(key.equalsIgnoreCase(Constants.KEY_EXTRA_INT_2)) {
			ConfigStore.getInstance().putInt(Constants.KEY_EXTRA_INT_2, value);
		} else if(key.equalsIgnoreCase(Constants.KEY_EXTRA_INT_3)) {
			ConfigStore.getInstance().putInt(Constants.KEY_EXTRA_INT_3, value);
		} else if(key.equalsIgnoreCase(Constants.KEY_SCAN_DELAY_MS)) {
			scanDelayMs = value;
			ConfigStore.getInstance().putInt(Constants.KEY_SCAN_DELAY_MS, value);
		} else if(key.equalsIgnoreCase(Constants.KEY_MONITOR_INTERVAL_MS)) {
			monitorIntervalMs = value;
			ConfigStore.getInstance().putInt(Constants.KEY_MONITOR_INTERVAL_MS, value);
		} else if(key.equalsIgnoreCase(Constants.KEY_MAX_RSSI_SAMPLES)) {
			maxRssiSamples = value;
			ConfigStore.getInstance().putInt(Constants.KEY_MAX_RSSI_SAMPLES, value);
		} else if(key.equalsIgnoreCase(Constants.KEY_GOOD_RSSI_THRESHOLD)) {
			goodRssiThreshold = value;
			ConfigStore.getInstance().putInt(Constants.KEY_GOOD_RSSI_THRESHOLD, value);
		} else if(key.equalsIgnoreCase(Constants.KEY_WEAK_RSSI_THRESHOLD)) {
			weakRssiThreshold = value;
			ConfigStore.getInstance().putInt(Constants.KEY_WEAK_RSSI_THRESHOLD, value);
		} else if(key.equalsIgnoreCase(Constants.KEY_SCAN_INTERVAL_MS)) {
			scanIntervalMs = value;
			ConfigStore.getInstance().putInt(Constants.KEY_SCAN_INTERVAL_MS, value);
		} else if(key.equalsIgnoreCase(Constants.KEY_EXTRA_INT_4)) {
			ConfigStore.getInstance().putInt(Constants.KEY_EXTRA_INT_4, value);
		}
	}

	/**
	 * Works like setIntValue for six boolean switches: matching ignores case, unknown keys are
	 * ignored and a null key throws. Notify, service and stats are written to storage but are not
	 * among the flags loadFlags reads back.
	 */
	public static void setBoolValue(String key, boolean enabled){
		if(key.equalsIgnoreCase(Constants.KEY_LOGIN_ENABLED)) {
			loginEnabled = enabled;
			ConfigStore.getInstance().putBoolean(Constants.KEY_LOGIN_ENABLED, enabled);
		} else if(key.equalsIgnoreCase(Constants.KEY_GUIDE_ENABLED)) {
			guideEnabled = enabled;
			ConfigStore.getInstance().putBoolean(Constants.KEY_GUIDE_ENABLED, enabled);
		} else if(key.equalsIgnoreCase(Constants.KEY_REGISTER_ENABLED)) {
			registerEnabled = enabled;
			ConfigStore.getInstance().putBoolean(Constants.KEY_REGISTER_ENABLED, enabled);
		} else if(key.equalsIgnoreCase(Constants.KEY_NOTIFY_ENABLED)) {
			notifyEnabled = enabled;
			ConfigStore.getInstance().putBoolean(Constants.KEY_NOTIFY_ENABLED, enabled);
		} else if(key.equalsIgnoreCase(Constants.KEY_SERVICE_ENABLED)) {
			serviceEnabled = enabled;
			ConfigStore.getInstance().putBoolean(Constants.KEY_SERVICE_ENABLED, enabled);
		} else if(key.equalsIgnoreCase(Constants.KEY_STATS_ENABLED)) {
			statsEnabled = enabled;
			ConfigStore.getInstance().putBoolean(Constants.KEY_STATS_ENABLED, enabled);
		}
	}
}
