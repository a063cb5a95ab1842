package com.lorleza.wlan.sdk.connect;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;

import com.lorleza.wlan.sdk.api.WLANSDKManager;
import com.lorleza.wlan.sdk.config.AppConfig;
import com.lorleza.wlan.sdk.config.Constants;
import com.lorleza.wlan.sdk.crypto.CryptoUtils;
import com.lorleza.wlan.sdk.portal.PortalManager;
import com.lorleza.wlan.sdk.scheduler.AccessLog.ResponseCallback;
import com.lorleza.wlan.sdk.server.ApiClient;
import com.lorleza.wlan.sdk.session.SessionManager;
import com.lorleza.wlan.sdk.storage.ConfigStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备WiFi的一侧：扫描并排序运营商接入点，接入、断开，保存服务器下发的接入点列表。
 * 注册时由 reset 启动广播接收与扫描、监测任务，它们在SDK的工作线程中运行。
 * 会话都以目标接入点的SSID（getTargetSsid）存取。
 */
public final class ApListCache {
	private static final String AP_LIST_FILE = "wlansdk_ap_list";
	private static ApListCache instance = null;
	private static WLANSDKManager.ConnectionCallback connectionCallback = null;

	WifiManager wifiManager = null;
	Handler handler = null;

	List<ScanResult> scanResults = null;
	ArrayList<ScanResult> carrierResults = null;
	ArrayList<ScanResult> commerceResults = null;
	/** SSID to the number of scans in a row it was seen in. */
	final HashMap<String, Integer> carrierRankMap = new HashMap<String, Integer>();
	final HashMap<String, Integer> commerceRankMap = new HashMap<String, Integer>();
	int commerceSkipCount = 0;
	WLANSDKManager.Status status = WLANSDKManager.Status.Initialize;
	boolean reportEnabled = false;
	boolean scanEnabled = false;

	String preferredSsid = null;
	String bestSsid = null;
	String bestBssid = null;
	String targetSsid = null;
	String targetBssid = null;
	private String lastSsid = null;
	ArrayList<Map.Entry<String, ScanResult>> rankedEntries = null;
	ArrayList<Map.Entry<String, JSONObject>> rankedCommerceEntries = null;

	int cycleCount = 0;
	/** Carrier access points seen, waiting to be reported to the server. */
	final ArrayList<JSONObject> pendingAps = new ArrayList<JSONObject>();
	final HashMap<String, String> autoConnectHistory = new HashMap<String, String>();
	final HashMap<String, String> pendingMap = new HashMap<String, String>();
	int sampleCount = 1;
	boolean retryPending = false;
	int lastSample = 0;
	private final ArrayList<Integer> samples = new ArrayList<Integer>();

	/** The server's access point list, by BSSID. */
	private final HashMap<String, JSONObject> apList = new HashMap<String, JSONObject>();
	private boolean cacheLoaded = false;

	private String connectedSsid = "";
	private String connectedBssid = null;
	private int attemptNetworkId = -1;

	private Context context = null;
	private WifiStateReceiver receiver = null;
	private final ScanTask scanTask = new ScanTask(this);
	private final WifiMonitorTask monitorTask = new WifiMonitorTask(this);
	private final AutoConnectTask autoConnectTask = new AutoConnectTask(this);

	public static synchronized ApListCache getInstance() {
		if (instance == null) {
			instance = new ApListCache();
		}
		return instance;
	}

	public static void setCallback(WLANSDKManager.ConnectionCallback callback) {
		connectionCallback = callback;
	}

	/** An SSID as scans report it, without quotes. */
	public static String normalizeSsid(String ssid) {
		if (ssid == null) {
			return "";
		}
		if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
			return ssid.substring(1, ssid.length() - 1);
		}
		return ssid;
	}

	/** 0 open, 1 WEP, 2 WPA/WPA2 PSK, 3 EAP. */
	public static int getSecurityType(String capabilities) {
		String caps = capabilities == null ? "" : capabilities.toUpperCase();
		if (caps.contains("EAP")) {
			return 3;
		}
		if (caps.contains("PSK") || caps.contains("WPA")) {
			return 2;
		}
		return caps.contains("WEP") ? 1 : 0;
	}

	/** In how many scans in a row the SSID was seen. */
	static int getApRank(ApListCache manager, String ssid) {
		Integer rank = manager.carrierRankMap.get(ssid);
		return rank == null ? 0 : rank;
	}

	/**
	 * The best scan result of each SSID: the strongest; of equal ones, the one on the channel with
	 * fewer access points.
	 */
	static HashMap<String, ScanResult> buildRankMap(List<ScanResult> results, Map<Integer, Integer> frequencyCounts,
			Map<String, Integer> rankMap, int type) {
		HashMap<String, ScanResult> best = new HashMap<String, ScanResult>();
		for (ScanResult result : results) {
			String ssid = normalizeSsid(result.SSID);
			ScanResult current = best.get(ssid);
			if (current == null || result.level > current.level
					|| (result.level == current.level && crowd(frequencyCounts, result) < crowd(frequencyCounts, current))) {
				best.put(ssid, result);
			}
		}
		return best;
	}

	private static int crowd(Map<Integer, Integer> frequencyCounts, ScanResult result) {
		Integer count = frequencyCounts.get(result.frequency);
		return count == null ? 0 : count;
	}

	/** SSIDs seen in this scan rank one higher (up to maxRssiSamples); the others drop out. */
	static void refreshRankings(ApListCache manager, List<ScanResult> results, Map<String, Integer> rankMap) {
		HashMap<String, Integer> seen = new HashMap<String, Integer>();
		for (ScanResult result : results) {
			String ssid = normalizeSsid(result.SSID);
			Integer rank = rankMap.get(ssid);
			seen.put(ssid, Math.min(rank == null ? 1 : rank + 1, AppConfig.maxRssiSamples));
		}
		rankMap.clear();
		rankMap.putAll(seen);
	}

	/** Keeps each carrier access point seen for the report to the server. */
	static void processScanResult(ApListCache manager, ScanResult result) {
		if (!manager.isAllowedAp(result.SSID, result.BSSID)) {
			return;
		}
		for (JSONObject ap : manager.pendingAps) {
			if (result.BSSID.equalsIgnoreCase(ap.optString(Constants.KEY_BSSID))) {
				return;
			}
		}
		try {
			JSONObject ap = new JSONObject();
			ap.put(Constants.KEY_SSID, normalizeSsid(result.SSID));
			ap.put(Constants.KEY_BSSID, result.BSSID);
			ap.put(Constants.KEY_FREQUENCY, result.frequency);
			ap.put(Constants.KEY_SECURITY_TYPE, getSecurityType(result.capabilities));
			ap.put(Constants.KEY_CONNECTED, false);
			manager.pendingAps.add(ap);
		} catch (JSONException e) {
		}
	}

	/** Checks the connection and reconnects, when that is switched on. */
	static void retryConnection(ApListCache manager) {
		if (manager.isAutoConnectEnabled() && manager.handler != null) {
			manager.handler.post(manager.autoConnectTask);
		}
	}

	/** Loads the access point list saved by saveCache. */
	static void refreshCache(ApListCache manager) {
		try {
			byte[] saved = ConfigStore.getInstance().readDecryptedBytes(CryptoUtils.hashName(AP_LIST_FILE), 7);
			if (saved != null) {
				JSONArray aps = new JSONArray(new String(saved, "UTF-8"));
				ArrayList<JSONObject> list = new ArrayList<JSONObject>();
				for (int i = 0; i < aps.length(); i++) {
					list.add(aps.getJSONObject(i));
				}
				manager.update(list);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Starts watching the WiFi for the registered application on the current work thread: the
	 * receiver, a scan now and the monitor. Any earlier attempt and target are dropped.
	 */
	public void reset() {
		if (receiver != null) {
			context.unregisterReceiver(receiver);
		}
		if (handler != null) {
			handler.removeCallbacks(scanTask);
			handler.removeCallbacks(monitorTask);
		}
		context = ConnectionManager.getContext().getApplicationContext();
		wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		handler = ConnectionManager.getWorkHandler();
		receiver = new WifiStateReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
		context.registerReceiver(receiver, filter, null, handler);
		stopAttempt();
		clearAttempt();
		clearCurrentAp();
		reportEnabled = true;
		scanEnabled = true;
		if (!cacheLoaded) {
			refreshCache(this);
		}
		handler.post(scanTask);
		handler.postDelayed(monitorTask, AppConfig.monitorIntervalMs);
	}

	/** Saves the server's access point list for the next run. */
	public void saveCache() {
		JSONArray aps = new JSONArray();
		for (JSONObject ap : apList.values()) {
			aps.put(ap);
		}
		ConfigStore.getInstance().putBytes(CryptoUtils.hashName(AP_LIST_FILE), aps.toString().getBytes());
	}

	/** Replaces the server's access point list. */
	public void update(ArrayList<JSONObject> aps) {
		apList.clear();
		for (JSONObject ap : aps) {
			apList.put(ap.optString(Constants.KEY_BSSID).toLowerCase(), ap);
		}
		cacheLoaded = true;
	}

	/** Asks the server for its access point list around the access points seen. */
	public void refreshList() {
		ArrayList<String> bssids = new ArrayList<String>();
		if (scanResults != null) {
			for (ScanResult result : scanResults) {
				bssids.add(result.BSSID);
			}
		}
		ApiClient.getInstance().fetchApList(bssids);
	}

	/** The entries (by BSSID) that are on the server's list, with what the list says of them. */
	public HashMap filterAps(HashMap entries) {
		HashMap<String, JSONObject> found = new HashMap<String, JSONObject>();
		for (Object key : entries.keySet()) {
			JSONObject known = apList.get(String.valueOf(key).toLowerCase());
			if (known != null) {
				JSONObject entry = (JSONObject) entries.get(key);
				merge(entry, known);
				found.put(String.valueOf(key), entry);
			}
		}
		return found;
	}

	/** Commerce access points of this scan that the server lists, scored by it and by their rank. */
	HashMap<String, JSONObject> filterCommerceScans(Map<String, Integer> rankMap) {
		HashMap<String, JSONObject> found = new HashMap<String, JSONObject>();
		for (ScanResult result : commerceResults) {
			JSONObject known = apList.get(result.BSSID.toLowerCase());
			if (known == null) {
				continue;
			}
			try {
				JSONObject entry = new JSONObject();
				entry.put(Constants.KEY_SSID, normalizeSsid(result.SSID));
				entry.put(Constants.KEY_BSSID, result.BSSID);
				merge(entry, known);
				Integer rank = rankMap.get(normalizeSsid(result.SSID));
				entry.put(Constants.KEY_SCORE, known.optInt(Constants.KEY_SCORE) + (rank == null ? 0 : rank));
				found.put(result.BSSID, entry);
			} catch (JSONException e) {
			}
		}
		return found;
	}

	private static void merge(JSONObject entry, JSONObject known) {
		try {
			for (Iterator<String> keys = known.keys(); keys.hasNext();) {
				String key = keys.next();
				if (!entry.has(key)) {
					entry.put(key, known.get(key));
				}
			}
		} catch (JSONException e) {
		}
	}

	/** Re-reads the current connection. */
	public void refresh() {
		if (wifiManager == null) {
			return;
		}
		WifiInfo info = wifiManager.getConnectionInfo();
		if (info == null || info.getNetworkId() == -1) {
			connectedSsid = "";
			connectedBssid = null;
		} else {
			connectedSsid = normalizeSsid(info.getSSID());
			connectedBssid = info.getBSSID();
			lastSample = info.getRssi();
		}
	}

	public String currentSsid() {
		refresh();
		return connectedSsid;
	}

	public String currentBssid() {
		refresh();
		return connectedBssid;
	}

	public String getConnectedSsid() {
		return currentSsid();
	}

	public String getCurrentSsid() {
		return currentSsid();
	}

	public String getCurrentBssid() {
		return currentBssid();
	}

	public String getBssid() {
		return currentBssid();
	}

	/** The access point the SDK connects to; sessions are kept under its SSID. */
	public String getTargetSsid() {
		return targetSsid;
	}

	public String getCurrentAp() {
		return getTargetSsid();
	}

	public String getCurrentApId() {
		return getTargetSsid();
	}

	public String getCurrentAccount() {
		return getTargetSsid();
	}

	public String getLastSsid() {
		return lastSsid;
	}

	public void clearCurrentAp() {
		targetSsid = null;
		targetBssid = null;
	}

	public int getApCount() {
		return rankedEntries == null ? 0 : rankedEntries.size();
	}

	public String getSsidAt(int index) {
		return rankedEntries == null || index >= rankedEntries.size() ? null : rankedEntries.get(index).getKey();
	}

	public String getBssidAt(int index) {
		return rankedEntries == null || index >= rankedEntries.size() ? null : rankedEntries.get(index).getValue().BSSID;
	}

	public boolean hasSsid(String ssid) {
		if (ssid == null || ssid.length() == 0 || rankedEntries == null) {
			return false;
		}
		for (Map.Entry<String, ScanResult> entry : rankedEntries) {
			if (entry.getKey().equals(ssid)) {
				return true;
			}
		}
		return false;
	}

	public boolean isBssidValid(String bssid) {
		return bssid != null && bssid.matches("([0-9a-fA-F]{2}:){5}[0-9a-fA-F]{2}") && !bssid.equals("00:00:00:00:00:00");
	}

	/** The SSID of the scanned access point with that BSSID and security type, or null. */
	public String lookupSsid(String bssid, int securityType) {
		if (scanResults != null) {
			for (ScanResult result : scanResults) {
				if (result.BSSID.equalsIgnoreCase(bssid) && getSecurityType(result.capabilities) == securityType) {
					return normalizeSsid(result.SSID);
				}
			}
		}
		return null;
	}

	/** A carrier hotspot that the SDK can log in at. */
	public boolean isAllowedAp(String ssid, String bssid) {
		return PortalManager.getWifiType(normalizeSsid(ssid)) > 0;
	}

	/** A carrier access point of the last scan. */
	public boolean containsAp(String ssid, String bssid) {
		if (carrierResults != null) {
			for (ScanResult result : carrierResults) {
				if (normalizeSsid(result.SSID).equals(normalizeSsid(ssid)) && result.BSSID.equalsIgnoreCase(bssid)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Connected to the target access point (or, without one, to any). */
	public boolean isConnected() {
		refresh();
		return connectedSsid.length() > 0 && (targetSsid == null || targetSsid.equals(connectedSsid));
	}

	public boolean isConnectedToTarget() {
		return targetSsid != null && isConnected();
	}

	/** Connected to a carrier hotspot. */
	public boolean isApAvailable() {
		return isConnected() && isAllowedAp(connectedSsid, connectedBssid);
	}

	public boolean isOnline() {
		return isConnected() && ApiClient.getInstance().testConnectivity();
	}

	public boolean isAttachAllowed() {
		return scanEnabled && wifiManager != null && wifiManager.isWifiEnabled();
	}

	public boolean isAutoConnectEnabled() {
		return AppConfig.serviceEnabled;
	}

	public boolean isCacheReady() {
		return cacheLoaded;
	}

	public boolean isScanReady() {
		return scanResults != null;
	}

	public boolean isServiceReady() {
		return AppConfig.serviceEnabled;
	}

	/** Going offline without an access point needs the WiFi and no session left. */
	public boolean isOfflineAvailable() {
		return wifiManager != null;
	}

	public boolean isOfflineReady() {
		return !SessionManager.getInstance().hasSessions();
	}

	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public boolean hasWifiConnection() {
		refresh();
		return connectedSsid.length() > 0;
	}

	public boolean isWifiReady() {
		return wifiManager.isWifiEnabled();
	}

	public boolean isWeakSignal() {
		return hasWifiConnection() && lastSample < AppConfig.goodRssiThreshold;
	}

	/** Keeps the last maxRssiSamples signal levels. */
	void recordSample(int rssi) {
		samples.add(rssi);
		while (samples.size() > AppConfig.maxRssiSamples) {
			samples.remove(0);
		}
	}

	/** Sends a queued report to the server. */
	void uploadEntry(String value, String key) {
		ApiClient.getInstance().submitWithCallback(value, ResponseCallback.GenericResult);
	}

	/** Goes online with the user of the registration. */
	void startAutoLogin() {
		JSONObject args = new JSONObject();
		try {
			args.put(Constants.KEY_USERNAME, ConnectionManager.getInstance().getExtraInfo().optString(Constants.KEY_USERNAME));
		} catch (JSONException e) {
		}
		ConnectionManager.getInstance().connectAsync(args, null);
	}

	public void scanAps() {
		if (wifiManager != null) {
			wifiManager.startScan();
		}
	}

	/** Targets the given SSID and joins it, unless that attempt is already on. */
	public void prepareSsid(String ssid) {
		if (!ssid.equals(targetSsid) || attemptNetworkId == -1) {
			for (Map.Entry<String, ScanResult> entry : rankedEntries) {
				if (entry.getKey().equals(ssid)) {
					targetSsid = ssid;
					targetBssid = entry.getValue().BSSID;
					connectAp(ssid, targetBssid);
					return;
				}
			}
		}
	}

	/** Targets the ranked access point at the index and joins it. */
	public void recordAttempt(int index) {
		if (getSsidAt(index) != null) {
			targetSsid = getSsidAt(index);
			targetBssid = getBssidAt(index);
			connectAp(targetSsid, targetBssid);
		}
	}

	/** Joins an open access point. */
	void connectAp(String ssid, String bssid) {
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = "\"" + ssid + "\"";
		config.BSSID = bssid;
		config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		int networkId = wifiManager.addNetwork(config);
		if (networkId != -1) {
			attemptNetworkId = networkId;
			lastSsid = ssid;
			preferredSsid = ssid;
			wifiManager.enableNetwork(networkId, true);
			wifiManager.reconnect();
		}
	}

	/** Gives up an attempt that has not connected. */
	public void stopAttempt() {
		if (attemptNetworkId != -1 && wifiManager != null && !isConnected()) {
			wifiManager.disableNetwork(attemptNetworkId);
		}
	}

	public void clearAttempt() {
		attemptNetworkId = -1;
	}

	public void disconnect() {
		if (wifiManager == null) {
			return;
		}
		WifiInfo info = wifiManager.getConnectionInfo();
		if (info != null && info.getNetworkId() != -1) {
			wifiManager.disableNetwork(info.getNetworkId());
		}
		wifiManager.disconnect();
	}
}
