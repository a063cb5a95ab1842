package com.lorleza.wlan.sdk.scheduler;

import android.os.Handler;

import com.lorleza.wlan.sdk.api.WLANSDKManager.Result;
import com.lorleza.wlan.sdk.config.AppConfig;
import com.lorleza.wlan.sdk.connect.ConnectionManager;
import com.lorleza.wlan.sdk.crypto.CryptoUtils;
import com.lorleza.wlan.sdk.portal.PortalManager;
import com.lorleza.wlan.sdk.server.ApiClient;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the SDK's events, action results, sessions and portal logins, and reports them to the
 * server. A report is tried when a session or a portal login is logged, and retried by RetryTask
 * until the server is reachable.
 */
public final class AccessLog {

	/** The server's kinds of report. */
	public enum ResponseCallback {
		LoginResult, LogoutResult, GenericResult, ApErrorResult
	}

	/** Tries left for the pending report. */
	static int retryCount = 0;
	private static AccessLog instance = null;

	private final Map<ResponseCallback, List<JSONObject>> entries = new EnumMap<ResponseCallback, List<JSONObject>>(ResponseCallback.class);
	private int maxEntries = 50;

	public static synchronized AccessLog getInstance() {
		if (instance == null) {
			instance = new AccessLog();
		}
		return instance;
	}

	public void logEvent(int event) {
		add(ResponseCallback.GenericResult, entry(System.currentTimeMillis(), null, "Event", event));
	}

	public void logAction(long time, Result result, String action) {
		add(ResponseCallback.GenericResult, entry(time, result, "Action", action));
	}

	/** A session that ended: when it began and ended, how long it lasted and the traffic (kB). */
	public void logSession(long startTime, Result result, long endTime, long elapsedSeconds, long trafficKb) {
		JSONObject session = entry(endTime, result, "StartTime", startTime);
		put(session, "ElapsedSeconds", elapsedSeconds);
		put(session, "TrafficKb", trafficKb);
		add(ResponseCallback.LogoutResult, session);
		scheduleReport();
	}

	/** A portal login and its answer. */
	public void log(long time, Result result, String bssid, String acName, String username, PortalManager.LoginParams params,
			String url, int code, boolean portalReachable) {
		JSONObject login = entry(time, result, "Bssid", bssid);
		put(login, "AcName", acName);
		put(login, "Username", username);
		put(login, "Ssid", params == null ? null : params.ssid);
		put(login, "Url", url);
		put(login, "Code", code);
		put(login, "PortalReachable", portalReachable);
		add(ResponseCallback.LoginResult, login);
		scheduleReport();
	}

	public synchronized void setMaxEntries(int maxEntries) {
		this.maxEntries = maxEntries;
		for (List<JSONObject> list : entries.values()) {
			trim(list);
		}
	}

	/** Reports what the owner holds; called by RetryTask once the server is reachable. */
	static void retryOwner(AccessLog owner) {
		owner.report();
	}

	private synchronized void report() {
		for (Map.Entry<ResponseCallback, List<JSONObject>> kind : entries.entrySet()) {
			List<JSONObject> list = kind.getValue();
			if (list.isEmpty()) {
				continue;
			}
			try {
				StringBuilder data = new StringBuilder();
				for (JSONObject entry : list) {
					data.append(data.length() > 0 ? "," : "").append(CryptoUtils.toHexString(CryptoUtils.encrypt(entry.toString().getBytes("UTF-8"), 7)));
				}
				if (ApiClient.getInstance().submitWithCallback(data.toString(), kind.getKey()) == Result.Success) {
					list.clear();
				}
			} catch (Exception e) {
			}
		}
	}

	private void scheduleReport() {
		Handler handler = ConnectionManager.getWorkHandler();
		if (handler != null) {
			retryCount = AppConfig.retryCount;
			handler.post(new RetryTask(this));
		}
	}

	private synchronized void add(ResponseCallback kind, JSONObject entry) {
		List<JSONObject> list = entries.get(kind);
		if (list == null) {
			list = new ArrayList<JSONObject>();
			entries.put(kind, list);
		}
		list.add(entry);
		trim(list);
	}

	private void trim(List<JSONObject> list) {
		while (list.size() > maxEntries) {
			list.remove(0);
		}
	}

	private static JSONObject entry(long time, Result result, String key, Object value) {
		JSONObject entry = new JSONObject();
		put(entry, "Time", time);
		put(entry, "Result", result == null ? null : result.name());
		put(entry, key, value);
		return entry;
	}

	private static void put(JSONObject entry, String key, Object value) {
		try {
			entry.put(key, value);
		} catch (JSONException e) {
		}
	}
}
