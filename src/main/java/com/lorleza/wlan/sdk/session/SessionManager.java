/*
 * Keeps one record per access point name in a JSONObject, holding time and traffic limits, a start
 * time and a device byte-counter baseline, a pause flag and pause time, the account, a pause
 * timeout and a reconnect interval. startSession creates a record, writes the records through
 * ConfigStore and queues two self-reposting tasks on the ConnectionManager work handler:
 * SessionTickTask runs checkSessions to enforce limits, pause timeouts and periodic reconnects,
 * and SessionPollTask sends heartbeats. Elapsed time and traffic are computed on demand from the
 * stored baselines. Removing the last record stops the tick chain and deletes the stored file,
 * which restoreSessions reloads.
 */
package com.lorleza.wlan.sdk.session;

import android.net.TrafficStats;
import android.os.Handler;
import android.text.format.Time;

import com.lorleza.wlan.sdk.portal.PortalManager;
import com.lorleza.wlan.sdk.api.WLANSDKManager;
import com.lorleza.wlan.sdk.config.AppConfig;
import com.lorleza.wlan.sdk.config.Constants;
import com.lorleza.wlan.sdk.crypto.CryptoUtils;
import com.lorleza.wlan.sdk.connect.ApListCache;
import com.lorleza.wlan.sdk.connect.ConnectionManager;
import com.lorleza.wlan.sdk.storage.ConfigStore;
import com.lorleza.wlan.sdk.scheduler.AccessLog;
import com.lorleza.wlan.sdk.scheduler.Logger;
import com.lorleza.wlan.sdk.scheduler.HttpUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionManager {

	private static ConnectionManager wlanCore;

	private static final String TAG = "WLANSDK";

	private static volatile SessionManager instance = null;

	/**
	 * Handler of the ConnectionManager work thread on which every task here is posted; set by the
	 * constructor and again by restoreSessions. While it is null, methods that use it throw into
	 * their catch blocks and skip their later steps, so startSession still records and saves a
	 * session but schedules nothing.
	 */
	Handler handler = null;
	private boolean running;
	/**
	 * True while a poll chain is taken to be queued, so startSession does not post a second one;
	 * stopSession clears it when the last record goes and SessionPollTask clears it when it finds
	 * no records.
	 */
	boolean pollScheduled = false;
	/**
	 * Byte baseline of the latest startSession; each record keeps its own copy under
	 * TRAFFIC_START, which is what traffic is measured from.
	 */
	private long startTraffic = 0;
	public boolean firstRun = true;
	/**
	 * startTime and pauseTime are reused scratch objects; only their millisecond values are copied
	 * into records.
	 */
	private Time startTime = null;
	private Time pauseTime = null;
	/**
	 * AP name to session record; created empty by the constructor and replaced wholesale by
	 * restoreSessions.
	 */
	private JSONObject sessions = null;
	/**
	 * Single instances, so that removeCallbacks can cancel exactly the queued copies of each
	 * chain.
	 */
	Runnable pollTask = new SessionPollTask(this);
	Runnable tickTask = new SessionTickTask(this);

	static {
		// Makes sure ConnectionManager.getInstance() has run when this class loads, ahead of the
		// constructor's use of its work handler.
		ConnectionManager.getInstance();
	}

	private SessionManager() {
		ConnectionManager wlanCore = ConnectionManager.getInstance();
		handler = wlanCore.getWorkHandler();
		if (handler != null) {
			// The first poll is queued even with no records; finding none, SessionPollTask clears
			// pollScheduled, may call performAction(2) and does not repost.
			handler.postDelayed(pollTask, AppConfig.pollIntervalMs);
		}
		if(sessions == null){
			sessions = new JSONObject();
		}
		startTime = new Time();
		pauseTime = new Time();
	}

	/**
	 * Whole seconds from sinceMillis to now; toSeconds truncates, so a gap of 90,999 ms gives 90,
	 * and a future sinceMillis gives a negative value. Used to measure how long a session has been
	 * paused.
	 */
	private static long secondsSince(long sinceMillis) {
		Time now = new Time();
		now.setToNow();
		return (long) Math.ceil(TimeUnit.MILLISECONDS.toSeconds(now
				.toMillis(true) - sinceMillis));
	}

	/**
	 * Returns a Time set to the record's START_TIME, or a fresh unset Time when the AP has no
	 * record or the value can't be read.
	 */
	private Time getStartTime(String apName) {
		Time st = new Time();
		JSONObject obj;
		try {
			if(sessions.has(apName)){
				obj = sessions.getJSONObject(apName);
				st.set(obj.getLong(Constants.START_TIME));
			}
		} catch (Exception e) { /* do nothing */
		}
		return st;
	}

	/**
	 * Lazily creates the singleton; the volatile field and the second null check under the class
	 * lock keep two threads from building two managers.
	 */
	public static SessionManager getInstance() {
		if (instance == null) {
			synchronized (SessionManager.class) {
				if (instance == null) {
					instance = new SessionManager();
				}
			}
		}
		return instance;
	}
	/**
	 * Writes the records only when a stored session file already exists, so the save at the end of
	 * checkSessions does not recreate a file that stopSession deleted after the last record was
	 * removed.
	 */
	private void saveSessionsIfPresent() {
		try {
			if (hasStoredSessions()){
				ConfigStore configStore = ConfigStore.getInstance();
				String hashName = CryptoUtils.hashName(Constants.SESSION_FILE);
				configStore.putBytes(hashName,
						sessions.toString().getBytes());
			}
		} catch (Exception e) { /* do nothing */
		}

	}

	/**
	 * The check is by prefix of the hashed session-file name, as reported by
	 * ConfigStore.hasFilePrefix.
	 */
	private static boolean hasStoredSessions() {
		ConfigStore configStore = ConfigStore.getInstance();
		String hashName = CryptoUtils.hashName(Constants.SESSION_FILE);
		return configStore.hasFilePrefix(hashName);
	}

	/**
	 * Unconditional write used by startSession; any storage error is swallowed, leaving the
	 * records in memory only.
	 */
	private void saveSessions() {
		try {
			ConfigStore configStore = ConfigStore.getInstance();
			String hashName = CryptoUtils.hashName(Constants.SESSION_FILE);
			configStore.putBytes(hashName, sessions.toString().getBytes());
		} catch (Exception e) { /* do nothing */
		}
	}

	private static void deleteStoredSessions() {
		try {
			ConfigStore configStore = ConfigStore.getInstance();
			configStore.deleteFile(CryptoUtils
					.hashName(Constants.SESSION_FILE));
		} catch (Exception e) { /* do nothing */
		}
	}

	/**
	 * Time limit in seconds for the AP, or 0 when the AP, the record or the value is missing;
	 * checkSessions treats 0 or less as no limit.
	 */
	public final int getTimeLimit(String apName) {
		if(apName != null && sessions != null && sessions.has(apName)){
			try {
				JSONObject obj = sessions.getJSONObject(apName);
				return  obj.getInt(Constants.TIME_LIMIT);
			} catch (JSONException e) { }
		}
		return 0;
	}
	
	/**
	 * Wall-clock seconds since START_TIME, paused periods included, truncated: a start 330,400 ms
	 * ago gives 330. Returns 0 for an unknown AP or an unreadable record.
	 */
	public final long getElapsedSeconds(String apName) {
		try {
			if(sessions.has(apName)){
				Time now = new Time();
				now.setToNow();
				return (long) Math.ceil(TimeUnit.MILLISECONDS
					.toSeconds(now.toMillis(true) - 
							sessions.getJSONObject(apName).getLong(Constants.START_TIME)));
			}
		} catch (Exception e) { 
			return 0L;
		}
		return 0L;
	}

	/**
	 * Returns the first AP name, in the JSONObject's key order, whose PAUSED flag is false;
	 * records without a readable flag are skipped. Null means there are no records or none are
	 * unpaused. SessionPollTask uses this to decide whether to send a heartbeat.
	 */
	public final String getActiveSessionId() {
		
		if (sessions != null) {
			Iterator curKey = sessions.keys();
			while (curKey.hasNext()) {
				String currentKey = (String) curKey.next();
				try {
					if (!sessions.getJSONObject(currentKey).getBoolean(
							Constants.PAUSED)) {
						return currentKey;
					}
				} catch (JSONException e) { /* do nothing */
				}
			}
			return null;
		}
		return null;
	}

	/**
	 * Without AP_NAME in args, adds one entry per record, or a single placeholder for the current
	 * AP and SSID with zero counters and limits when there are none. With AP_NAME, adds that AP's
	 * entry or the same kind of placeholder. The AP cache is refreshed first so counts and
	 * availability are current.
	 */
	public final ArrayList getCurrentStatuses(JSONObject args) {

		ArrayList arrayList = new ArrayList();
		String user = null;
		Time time = new Time();
		try {
			JSONObject session;
			ApListCache.getInstance().refresh();
			if (!args.has(Constants.AP_NAME)) {
				if (hasSessions()) {
					Iterator keys = sessions.keys();
					while (keys.hasNext()) {
						String apName = (String) keys.next();
						session = sessions.getJSONObject(apName);
						time.set(session.getLong(Constants.START_TIME));
						// The username captured from the stored account string is reported as the
						// status user.
						user = HttpUtils.matchGroup(ConfigStore
								.getInstance().getString(
										Constants.KEY_PREFIX
												+ PortalManager.getInstance()
														.encodeAccount(apName)),
										"username=([A-Za-z0-9]*)");

						arrayList
								.add(new WLANSDKManager.CurrentStatus(ConnectionManager.getInstance().isInitialized(), apName,
										session.getString(Constants.ACCOUNT),
										ConnectionManager.getInstance().getStatus(),
										hasSession(apName),
										time,
										getElapsedSeconds(apName),
										getTrafficUsedKb(apName),
										ConnectionManager.getInstance().getLastResult(),
										ConnectionManager.getInstance().getVersion(),
										ApListCache.getInstance().getApCount(),
										ApListCache.getInstance().isApAvailable(),
										getTimeLimit(apName),
										getTrafficLimit(apName), user));
					}
				} else {
					// With no records the placeholder reports the current moment as its time.
					time.setToNow();
					arrayList
							.add(new WLANSDKManager.CurrentStatus(
									ConnectionManager.getInstance().isInitialized(),
									ApListCache.getInstance().getCurrentAp(),
									ApListCache.getInstance().getCurrentSsid(),
									ConnectionManager.getInstance().getStatus(),
									hasSessions(),
									time,
									0L,
									0L,
									ConnectionManager.getInstance().getLastResult(),
									ConnectionManager.getInstance().getVersion(),
									ApListCache.getInstance().getApCount(),
									ApListCache.getInstance().isApAvailable(),
									0L,
									0L, null));
				}
			} else {
				String apName = args.optString(Constants.AP_NAME);
				if (sessions.has(apName)) {
					session = sessions.getJSONObject(apName);
					String account = session.getString(Constants.ACCOUNT);
					time.set(session.getLong(Constants.START_TIME));

					user = HttpUtils.matchGroup(ConfigStore
							.getInstance().getString(
									Constants.KEY_PREFIX
											+ PortalManager.getInstance()
													.encodeAccount(apName)),
									"username=([A-za-z0-9]*)");

					arrayList
							.add(new WLANSDKManager.CurrentStatus(
									ConnectionManager.getInstance().isInitialized(),
									apName,
									account,
									ConnectionManager.getInstance().getStatus(),
									hasSession(apName),
									time,
									getElapsedSeconds(apName),
									getTrafficUsedKb(apName),
									ConnectionManager.getInstance().getLastResult(),
									ConnectionManager.getInstance().getVersion(),
									ApListCache.getInstance().getApCount(),
									ApListCache.getInstance().isApAvailable(),
									getTimeLimit(apName),
									getTrafficLimit(apName),
									user));
				} else {
					arrayList
							.add(new WLANSDKManager.CurrentStatus(
									ConnectionManager.getInstance().isInitialized(),
									ApListCache.getInstance().getCurrentAp(),
									ApListCache.getInstance().getCurrentSsid(),
									ConnectionManager.getInstance().getStatus(),
									hasSessions(),
									time,
									0L,
									0L,
									ConnectionManager.getInstance().getLastResult(),
									ConnectionManager.getInstance().getVersion(),
									ApListCache.getInstance().getApCount(),
									ApListCache.getInstance().isApAvailable(),
									0L,
									0L, user));
				}
			}
		} catch (Exception e) { /* do nothing */
			// Any failure, including a null args, appends a placeholder; entries added before the
			// failure stay in the list, and time and user keep whatever values they held.
			arrayList
					.add(new WLANSDKManager.CurrentStatus(
							ConnectionManager.getInstance().isInitialized(),
							ApListCache.getInstance().getCurrentAp(),
							ApListCache.getInstance().getCurrentSsid(),
							ConnectionManager.getInstance().getStatus(),
							hasSessions(),
							time,
							0L,
							0L,
							ConnectionManager.getInstance().getLastResult(),
							ConnectionManager.getInstance().getVersion(),
							ApListCache.getInstance().getApCount(),
							ApListCache.getInstance().isApAvailable(),
							0L,
							0L,
							user));
		}
		return arrayList;

	}

	/**
	 * Run on each tick. First, when the current AP is available, it reports that AP as an
	 * available carrier and resumes its session if paused. Then it walks a snapshot of the names
	 * and applies each record's limits. Any failure before the walk ends the call.
	 */
	public final void checkSessions() {
		Iterator keys;
		try {
			if (!hasSessions()) {
				return;
			}
			ApListCache.getInstance().refresh();
			if (ApListCache.getInstance().isApAvailable()) {
				JSONObject status = new JSONObject();
				ArrayList apList = new ArrayList();
				apList.add(ApListCache.getInstance().getCurrentAp());
				status.put(Constants.STATUS, WLANSDKManager.Status.AvailableCarrier);
				status.put(Constants.AP_LIST, apList);
				ConnectionManager.getInstance().notifyAccessPointStatus(status);
				// Resuming also queues a SessionInterruptTask through scheduleInterruptCheck.
				if (sessions.has(ApListCache.getInstance().getCurrentAp())
						&& getInstance().isPaused(ApListCache.getInstance().getCurrentAp())) {
					getInstance().resumeSession(ApListCache.getInstance().getCurrentAp());
				}
			}
			// a copy of the names, since interruptSession removes entries during the walk
			ArrayList<String> names = new ArrayList<String>();
			for (Iterator<String> it = sessions.keys(); it.hasNext();) {
				names.add(it.next());
			}
			keys = names.iterator();
		} catch (Exception e) { /* do nothing */
			return;
		}
		try {
			while (keys.hasNext()) {
				String apName = (String) keys.next();
				try {
					JSONObject session = sessions.getJSONObject(apName);
					long timeLimit = session.getLong(Constants.TIME_LIMIT);
					long trafficLimit = session.getLong(Constants.TRAFFIC_LIMIT);
					// A limit stays open when it is 0 or less or not yet reached; for example,
					// TIME_LIMIT 3600 with 3599 seconds elapsed and TRAFFIC_LIMIT 0 takes this
					// branch.
					if ((timeLimit <= 0L || getElapsedSeconds(apName) < timeLimit)
							&& (trafficLimit <= 0L || getTrafficUsedKb(apName) < trafficLimit)) {
						// within limits: end sessions paused for too long
						if (isPaused(apName) && secondsSince(session.getLong(Constants.PAUSE_TIME))
								>= session.getLong(Constants.PAUSE_TIMEOUT)) {
							interruptSession(apName);
							continue;
						}
						// Periodic reconnects apply only to sessions without a time limit.
						if (timeLimit == 0L) {
							int interval = session.getInt(Constants.RECONNECT_INTERVAL);
							if (interval > 0) {
								long elapsed = getElapsedSeconds(apName);
								// Fires only on a tick whose elapsed second is an exact positive
								// multiple: with an interval of 600, elapsed 1200 reconnects while
								// 1201 does not.
								if (elapsed > 0L && elapsed % interval == 0L) {
									ConnectionManager.getInstance().reconnect();
								}
							}
						}
						continue;
					}
					// a time or traffic limit has been reached
					if (ApListCache.getInstance().isApAvailable()) {
						ConnectionManager.getInstance().disconnect(null);
						continue;
					}
					if (isPaused(apName) && secondsSince(session.getLong(Constants.PAUSE_TIME))
							>= session.getInt(Constants.PAUSE_TIMEOUT)) {
						interruptSession(apName);
					}
				} catch (JSONException e) { /* skip this session */
				}
			}
			// Persists changes such as pause-driven removals, but only when the stored file still
			// exists.
			saveSessionsIfPresent();
		} catch (Exception e) { /* do nothing */
		}
	}

	/**
	 * Removes the record. When it was the last one, it also stops the tick chain, marks the poll
	 * chain unscheduled so the next startSession posts a new one, and deletes the stored file; a
	 * queued poll then finds no records and does not repost.
	 */
	public final void stopSession(String apName) {
		Logger.logInfo(TAG, "stopSession");
		try {
			if (sessions.has(apName)) {
				sessions.remove(apName);
			}
			if (!hasSessions()) {
				pollScheduled = false;
				handler.removeCallbacks(tickTask);
				deleteStoredSessions();
			}
		} catch (Exception e) { /* do nothing */
		}
	}

	/**
	 * Extends only limits that are set and not yet reached: TIME_LIMIT 3600 with 3000 seconds
	 * elapsed and quotaTime 600 becomes 4200, while with 3700 elapsed, or a limit of 0, it stays
	 * as is. Traffic works the same way in KB.
	 */
	public final void addSessionQuota(String apName, int quotaTime, long quotaTraffic) {
		if (sessions != null) {
			try {
				if (sessions.has(apName)) {
					JSONObject session = sessions.getJSONObject(apName);
					int timeLimit = session.getInt(Constants.TIME_LIMIT);
					if (quotaTime > 0 && timeLimit > 0
							&& getElapsedSeconds(apName) < timeLimit) {
						timeLimit = timeLimit + quotaTime;
					}
					long trafficLimit = session.getLong(Constants.TRAFFIC_LIMIT);
					if (quotaTraffic > 0L && trafficLimit > 0L
							&& getTrafficUsedKb(apName) < trafficLimit) {
						trafficLimit = trafficLimit + quotaTraffic;
					}
					// The updated record is kept in memory only; it reaches storage at the next
					// save.
					session.put(Constants.TIME_LIMIT, timeLimit);
					session.put(Constants.TRAFFIC_LIMIT, trafficLimit);
					sessions.put(apName, session);
				}
			} catch (Exception e) { /* do nothing */
			}
		}
	}

	public final boolean hasSessions() {
		return sessions != null && sessions.length() > 0;
	}

	public final boolean hasSession(String apName) {
		return apName != null && sessions != null && sessions.has(apName);
	}

	/**
	 * A session that is not paused.
	 */
	public final boolean hasActiveSession(String apName) {
		return hasSession(apName) && !isPaused(apName);
	}

	public final int getTrafficLimit(String apName) {
		if(apName != null && sessions != null && sessions.has(apName)){
			try {
				JSONObject session = sessions.getJSONObject(apName);
				return session.getInt(Constants.TRAFFIC_LIMIT);
			} catch (JSONException e) { /* do nothing */
			}
		}
		return 0;
	}

	/**
	 * Device-wide received plus sent bytes since the record's TRAFFIC_START baseline, divided by
	 * 1000 and rounded up: 1,500,001 bytes gives 1501. Returns 0 for an unknown AP or an
	 * unreadable record.
	 */
	public final long getTrafficUsedKb(String apName) {
		try {
			if(sessions.has(apName)){
				return (long) Math.ceil((TrafficStats.getTotalRxBytes() + 
						TrafficStats.getTotalTxBytes() - 
							sessions.getJSONObject(apName).getLong(Constants.TRAFFIC_START)) / 1000.0);
			}
		} catch (Exception e) { return 0L; }
		return 0L;
	}

	/**
	 * Does nothing when all records are already paused, which keeps their pause times. Otherwise
	 * every record, paused or not, is marked paused with the same new pause time.
	 */
	public final void pauseAllSessions() {
		if (hasSessions() && !allSessionsPaused()) {
			Iterator keys = sessions.keys();
			pauseTime.setToNow();
			while (keys.hasNext()) {
				String currentKey = (String) keys.next();
				try {
					JSONObject session = sessions.getJSONObject(currentKey);
					session.put(Constants.PAUSED, true);
					session.put(Constants.PAUSE_TIME, pauseTime
							.toMillis(true));

					sessions.put(currentKey, session);
				} catch (JSONException ie) { /* do nothing */}
			}
		}
	}

	/**
	 * Returns false with no records; records whose PAUSED flag can't be read are left out of the
	 * check.
	 */
	public final boolean allSessionsPaused() {
		if (!hasSessions()) return false;
		boolean res = true;
		Iterator keys = sessions.keys();
		while (keys.hasNext()) {
			String currentKey = (String) keys.next();
			try {
				res = res & sessions.getJSONObject(currentKey).getBoolean(Constants.PAUSED);
			} catch (JSONException e) { /* do nothing */
			}
		}
		return res;
	}

	/**
	 * Ends a session as broken: logs its start, end, elapsed seconds and traffic with the Break
	 * result, then clears the current AP. Unknown APs are ignored.
	 */
	public final void interruptSession(String apName) {
		if (hasSession(apName)) {
			Logger.logInfo(TAG, "interruptSession");
			// read before stopSession removes the session
			long started = getStartTime(apName).toMillis(true);
			long elapsed = getElapsedSeconds(apName);
			long traffic = getTrafficUsedKb(apName);
			stopSession(apName);
			long endAt = System.currentTimeMillis();
			AccessLog.getInstance().logSession(
					started,
					WLANSDKManager.Result.Break,
					endAt,
					elapsed,
					traffic);
			AccessLog.getInstance().setMaxEntries(10);
			ApListCache.getInstance().clearCurrentAp();
		}
	}

	/**
	 * Marks one record paused at the current time; checkSessions later ends it once the pause has
	 * lasted PAUSE_TIMEOUT seconds.
	 */
	public final void pauseSession(String apName) {
		if (hasSession(apName)) {
			Logger.logInfo(TAG, "pauseSession: " + apName);
			pauseTime.setToNow();
			try {
				JSONObject session = sessions.getJSONObject(apName);
				session.put(Constants.PAUSED, true);
				session.put(Constants.PAUSE_TIME, pauseTime.toMillis(true));

				sessions.put(apName, session);
			} catch (JSONException e) { /* do nothing */
			}
		}
	}

	/**
	 * Clears the pause flag but leaves PAUSE_TIME, which the next pause overwrites. Unknown APs
	 * are ignored and schedule nothing.
	 */
	public final void resumeSession(String apName) {
		if (hasSession(apName)) {
			Logger.logInfo(TAG, "resumeSession: " + apName);
			try {
				JSONObject session = sessions.getJSONObject(apName);
				session.put(Constants.PAUSED, false);
				sessions.put(apName, session);
			} catch (JSONException e) { /* do nothing */
			}
			// Each resume queues its own SessionInterruptTask, which ends the session if
			// connectivity tests keep failing.
			scheduleInterruptCheck();
			return;
		}
	}

	/**
	 * Any existing entry for this AP is replaced. The time and byte baselines taken here are what
	 * elapsed time and traffic are measured from. The tick and heartbeat chains are (re)started.
	 */
	public final void startSession(String apName, int timeLimit, long trafficLimit) {
		Logger.logInfo(TAG, "startSession");
		startTime.setToNow();
		startTraffic = TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes();
		try {
			JSONObject obj = new JSONObject();
			obj.put(Constants.TIME_LIMIT, timeLimit);
			obj.put(Constants.TRAFFIC_LIMIT, trafficLimit);
			obj.put(Constants.START_TIME, startTime.toMillis(true));
			obj.put(Constants.TRAFFIC_START, startTraffic);
			obj.put(Constants.PAUSED, false);
			obj.put(Constants.PAUSE_TIME, 0);
			// The current SSID is stored as the account that getCurrentStatuses reports.
			obj.put(Constants.ACCOUNT, ApListCache.getInstance().getCurrentSsid());
			obj.put(Constants.PAUSE_TIMEOUT, PortalManager.getInstance().computeTimeout(apName));
			obj.put(Constants.RECONNECT_INTERVAL, PortalManager.getInstance().computeInterval(apName));
			sessions.put(apName,obj);
			// Saved before the handler is touched, so the record is kept even when scheduling
			// fails.
			saveSessions();
			// Cancelling first leaves only one tick chain queued, however often sessions start.
			handler.removeCallbacks(tickTask);
			handler.postDelayed(tickTask, AppConfig.wifiCheckIntervalMs);
			// heartbeats run while a session exists
			if (!pollScheduled) {
				pollScheduled = true;
				handler.removeCallbacks(pollTask);
				handler.postDelayed(pollTask, AppConfig.pollIntervalMs);
			}
		} catch (Exception e) { /* do nothing */
		}
	}

	/**
	 * Restores records from the stored file and restarts the tick chain and, unless it is marked
	 * scheduled, the poll chain. Returns true only when the file existed, was not expired against
	 * AppConfig.sessionTimeoutMs and parsed; an expired file is deleted.
	 */
	public final boolean restoreSessions() {
		// the work thread of the current registration
		handler = ConnectionManager.getWorkHandler();
		try {
			// restore stored sessions unless they are expired; expired ones are deleted
			if (hasStoredSessions()) {
				ConfigStore configStore = ConfigStore.getInstance();
				String hashName = CryptoUtils.hashName(Constants.SESSION_FILE);
				if (!configStore.isExpired(hashName, AppConfig.sessionTimeoutMs)) {
					byte[] bytes = ConfigStore.getInstance().readDecryptedBytes(
							CryptoUtils.hashName(Constants.SESSION_FILE), 7);

					// Replaces every in-memory record with the stored set.
					sessions = new JSONObject(new String(bytes));
					if (!pollScheduled) {
						handler.postDelayed(pollTask, AppConfig.pollIntervalMs);
					}
					handler.postDelayed(tickTask, AppConfig.wifiCheckIntervalMs);
					return true;
				}
				deleteStoredSessions();
			}
		} catch (Exception e) { 
			/* do nothing */
		}
		return false;
	}

	/**
	 * Returns false when the AP has no record or its flag can't be read.
	 */
	public final boolean isPaused(String apName) {
		if (sessions.has(apName)) {
			try {
				JSONObject obj = sessions.getJSONObject(apName);
				return obj.getBoolean(Constants.PAUSED);
			} catch (JSONException e) {
				return false;
			}
		}
		return false;
	}

	/**
	 * Queues a one-shot SessionInterruptTask after AppConfig.reconnectDelayMs; with no handler
	 * nothing is queued.
	 */
	public final void scheduleInterruptCheck() {
		if (handler != null) {
			handler.postDelayed(new SessionInterruptTask(this),
					AppConfig.reconnectDelayMs);
		}
	}
}
