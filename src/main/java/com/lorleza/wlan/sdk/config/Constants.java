/*
 * Holds the string names shared across the SDK: keys of the JSON arguments an application passes,
 * keys of stored settings and server messages, names of app configuration values, session field
 * names, action names, and file and cache names. Only constants are declared, and the private
 * constructor blocks instances. Several groups reuse the same text, so one JSON object that mixes
 * groups can have two constants address the same entry.
 */
package com.lorleza.wlan.sdk.config;

/**
 * Names of the SDK's request parameters, stored settings, server message fields, AppConfig keys
 * and session fields.
 */
public final class Constants {
	// Request parameters; the application passes these names.
	public static final String KEY_CONTEXT = "Context";
	/**
	 * The only Role that WLANSDKManager defines is TimePlan.
	 */
	public static final String KEY_ROLE = "Role";
	/**
	 * The field is KEY_APP_KEY, but the text an application must send is "AppToken", as
	 * registerApp's argument list says.
	 */
	public static final String KEY_APP_KEY = "AppToken";
	public static final String KEY_REACHABILITY_CALLBACK = "Callback";
	/**
	 * This is also the key under which a reachability callback's info carries its Status value.
	 */
	public static final String KEY_STATUS = "Status";
	/**
	 * KEY_USERNAME is sent as "Uid", the user id that online expects.
	 */
	public static final String KEY_USERNAME = "Uid";
	public static final String KEY_AUTO_START = "AutoStart";
	public static final String KEY_REUSE_SESSION = "ReuseSession";
	/**
	 * KEY_TIME_LIMIT and the session field TIME_LIMIT below share the text "TimeLimit", as do the
	 * two traffic limits, so a request key and a session field name the same entry.
	 */
	public static final String KEY_TIME_LIMIT = "TimeLimit";
	public static final String KEY_TRAFFIC_LIMIT = "TrafficLimit";
	/**
	 * KEY_ACCOUNT has the same text, "Account", as the session field ACCOUNT.
	 */
	public static final String KEY_ACCOUNT = "Account";
	public static final String KEY_PASSWORD = "Password";
	public static final String KEY_PORTAL_CODE = "PortalCode";
	public static final String KEY_BSSID = "Bssid";
	public static final String KEY_SSID = "Ssid";
	public static final String KEY_SECURITY_TYPE = "SecurityType";
	public static final String KEY_TOKEN = "Token";
	public static final String KEY_TIMEOUT = "Timeout";
	public static final String KEY_SSID_LIST = "SsidList";
	public static final String KEY_SCAN_RESULTS = "ScanResults";
	public static final String KEY_FREQUENCY = "Frequency";
	public static final String KEY_MERCHANT_INFO = "MerchantInfo";
	/**
	 * Distinct from KEY_REACHABILITY_CALLBACK, whose text is just "Callback".
	 */
	public static final String KEY_CONNECTION_CALLBACK = "ConnectionCallback";
	public static final String KEY_CONNECTED = "Connected";
	public static final String KEY_PRIORITY = "Priority";
	public static final String KEY_SCORE = "Score";

	// Stored settings and server message fields.
	public static final String KEY_UUID = "Uuid";
	/**
	 * Changing any of these texts means values written under the old name are no longer found.
	 */
	public static final String KEY_PACKAGE_NAME = "PackageName";
	public static final String KEY_REGISTERED = "Registered";
	public static final String KEY_SESSION_TIMESTAMP = "SessionTimestamp";
	public static final String KEY_SERVER_URL = "ServerUrl";
	/** URL prefix on which the portal addresses are served instead of their own hosts; unset by default. */
	public static final String KEY_PORTAL_HOST = "PortalHost";
	public static final String KEY_LOGIN_EXTRA = "LoginExtra";
	public static final String KEY_LIFETIME_STATE = "LifetimeState";
	public static final String KEY_RESULT_CODE = "ResultCode";
	public static final String KEY_CONTENT = "Content";
	public static final String KEY_CONFIG = "Config";
	public static final String KEY_BOOL_SETTINGS = "BoolSettings";
	public static final String KEY_INT_SETTINGS = "IntSettings";
	public static final String KEY_AP_LIST = "ApList";
	public static final String KEY_DATA = "Data";
	public static final String KEY_EXTRA = "Extra";
	public static final String KEY_ENVELOPE = "Envelope";
	public static final String KEY_DEFAULT = "Default";
	public static final String KEY_ID = "Id";
	/**
	 * Its text ends in an underscore, unlike every other key here.
	 */
	public static final String KEY_PREFIX = "Account_";

	// AppConfig keys.
	public static final String KEY_LOGIN_ENABLED = "LoginEnabled";
	public static final String KEY_GUIDE_ENABLED = "GuideEnabled";
	public static final String KEY_REGISTER_ENABLED = "RegisterEnabled";
	public static final String KEY_AUTO_LOGIN_ENABLED = "AutoLoginEnabled";
	public static final String KEY_NOTIFY_ENABLED = "NotifyEnabled";
	public static final String KEY_SERVICE_ENABLED = "ServiceEnabled";
	public static final String KEY_STATS_ENABLED = "StatsEnabled";
	public static final String KEY_RECONNECT_DELAY_MS = "ReconnectDelayMs";
	public static final String KEY_PING_TIMEOUT_MS = "PingTimeoutMs";
	public static final String KEY_RETRY_INTERVAL_MS = "RetryIntervalMs";
	public static final String KEY_WIFI_CHECK_INTERVAL_MS = "WifiCheckIntervalMs";
	public static final String KEY_HEARTBEAT_INTERVAL_MS = "HeartbeatIntervalMs";
	public static final String KEY_SCAN_DELAY_MS = "ScanDelayMs";
	public static final String KEY_MONITOR_INTERVAL_MS = "MonitorIntervalMs";
	public static final String KEY_SCAN_INTERVAL_MS = "ScanIntervalMs";
	public static final String KEY_MAX_LOGIN_COUNT = "MaxLoginCount";
	public static final String KEY_MAX_RSSI_SAMPLES = "MaxRssiSamples";
	public static final String KEY_GOOD_RSSI_THRESHOLD = "GoodRssiThreshold";
	public static final String KEY_WEAK_RSSI_THRESHOLD = "WeakRssiThreshold";
	public static final String KEY_EXTRA_INT_1 = "ExtraInt1";
	public static final String KEY_EXTRA_INT_2 = "ExtraInt2";
	public static final String KEY_EXTRA_INT_3 = "ExtraInt3";
	public static final String KEY_EXTRA_INT_4 = "ExtraInt4";

	// Session fields. A session's status report goes to the same callback as the others, so it
	// uses their names.
	public static final String STATUS = KEY_STATUS;
	/**
	 * AP_LIST reuses KEY_SSID_LIST, so a session's status report lists its access points under
	 * "SsidList", the same name the other callback reports use.
	 */
	public static final String AP_LIST = KEY_SSID_LIST;
	public static final String AP_NAME = "ApName";
	public static final String ACCOUNT = "Account";
	public static final String START_TIME = "StartTime";
	public static final String TIME_LIMIT = "TimeLimit";
	public static final String TRAFFIC_LIMIT = "TrafficLimit";
	public static final String TRAFFIC_START = "TrafficStart";
	public static final String PAUSED = "Paused";
	public static final String PAUSE_TIME = "PauseTime";
	public static final String PAUSE_TIMEOUT = "PauseTimeout";
	public static final String RECONNECT_INTERVAL = "ReconnectInterval";

	/**
	 * Action names are lower case, unlike the keys above.
	 */
	public static final String ACTION_INITIALIZE = "initialize";
	public static final String ACTION_CONNECT = "connect";
	public static final String ACTION_DISCONNECT = "disconnect";

	/** Capabilities (lower case) of the secured, commerce access points. */
	public static final String CAP_EXCLUDE_A = "wpa";
	public static final String CAP_EXCLUDE_B = "wep";

	/**
	 * File names: a changed name no longer finds what was written under the old one.
	 */
	public static final String CONFIG_FILE = "wlansdk_config";
	public static final String SESSION_FILE = "wlansdk_sessions";
	/** Page of the SDK server that answers the connectivity test. */
	public static final String PATH_CONNECTIVITY = "connectivity";
	public static final String httpClientKey = "CMCC+WLAN";
	/** Name of the cached portal answer that holds the logout form. */
	public static final String cacheKey = "wlansdk_portal_response";

	private Constants() {
	}
}
