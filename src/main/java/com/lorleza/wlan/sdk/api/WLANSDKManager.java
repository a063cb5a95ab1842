/*
 * Static entry point for applications: each call hands its JSON arguments and result handler
 * straight to the ConnectionManager singleton, which does the work. Outcomes of registerApp,
 * online and offline come back as Result values through AsyncActionResult, while access point
 * changes reach the ReachabilityCallback given at registration. deregisterApp releases the
 * manager.
 */
package com.lorleza.wlan.sdk.api;

import android.text.format.Time;

import com.lorleza.wlan.sdk.connect.ConnectionManager;

import org.json.JSONObject;

/**
 * 接入SDK的入口：注册、上线、下线、注销。注册与上下线在SDK的工作线程中执行，结果在注册时所在线程回调。
 * 第一次调用须在主线程。
 */
public final class WLANSDKManager {

	public enum Role {
		TimePlan
	}

	public enum Result {
		Success, Failed, AlreadyLogin, AccountError, AttachNetworkTimeout, AuthenticationFailed, BlacklistAp, Break,
		CommunicateNetworkFailed, GetAccountFailed, LoginTooFrequently, NetworkBad, NoLifetime, OfflineConditionError,
		ParametersMismatch, PortalLoginFailed, PortalTimeout, RegisterExpired, RequireRegister, ServerRefused,
		TokenMismatch, VerificationFailed
	}

	public enum Status {
		Initialize, AvailableCarrier, AvailableCommerce, AvailableAll, NotAvailable, StartConnecting, Attaching,
		Authenticating
	}

	public interface AsyncActionResult {
		void handleResult(Result result);
	}

	/**
	 * 接入点状态通知，参数中 "Status" 为 {@link Status}。在主线程之外也会被调用。
	 */
	public interface ReachabilityCallback {
		void accessPointAvailableNotification(JSONObject info);
	}

	public interface ConnectionCallback {
	}

	/**
	 * 某个接入点（或无会话时当前接入点）的状态
	 */
	public static class CurrentStatus {
		public final boolean initialized;
		public final String ap;
		public final String account;
		public final Status status;
		public final boolean hasSession;
		public final Time startTime;
		public final long elapsedSeconds;
		public final long trafficKb;
		public final Result lastResult;
		public final String version;
		public final int apCount;
		public final boolean apAvailable;
		public final long timeLimit;
		public final long trafficLimit;
		public final String user;

		/**
		 * Takes every field in declaration order; with fifteen parameters, several sharing a type,
		 * swapping two longs such as timeLimit and trafficLimit still compiles.
		 */
		public CurrentStatus(boolean initialized, String ap, String account, Status status, boolean hasSession,
				Time startTime, long elapsedSeconds, long trafficKb, Result lastResult, String version, int apCount,
				boolean apAvailable, long timeLimit, long trafficLimit, String user) {
			this.initialized = initialized;
			this.ap = ap;
			this.account = account;
			this.status = status;
			this.hasSession = hasSession;
			this.startTime = startTime;
			this.elapsedSeconds = elapsedSeconds;
			this.trafficKb = trafficKb;
			this.lastResult = lastResult;
			this.version = version;
			this.apCount = apCount;
			this.apAvailable = apAvailable;
			this.timeLimit = timeLimit;
			this.trafficLimit = trafficLimit;
			this.user = user;
		}
	}

	/**
	 * Private constructor: the class is used only through its static methods.
	 */
	private WLANSDKManager() {
	}

	/**
	 * @param args "Context", "Role", "AppToken" and "Callback" (a {@link ReachabilityCallback})
	 */
	public static void registerApp(JSONObject args, AsyncActionResult handler) {
		// The argument names match Constants KEY_CONTEXT, KEY_ROLE, KEY_APP_KEY and
		// KEY_REACHABILITY_CALLBACK.
		ConnectionManager.getInstance().initializeAsync(args, handler);
	}

	/**
	 * @param args "Uid": the user's id
	 */
	public static void online(JSONObject args, AsyncActionResult handler) {
		ConnectionManager.getInstance().connectAsync(args, handler);
	}

	public static void offline(AsyncActionResult handler) {
		// offline takes no arguments, so null is passed in their place.
		ConnectionManager.getInstance().disconnectAsync(null, handler);
	}

	public static void deregisterApp() {
		// Unlike the other calls, release is not asynchronous and takes no result handler.
		ConnectionManager.getInstance().release();
	}
}
