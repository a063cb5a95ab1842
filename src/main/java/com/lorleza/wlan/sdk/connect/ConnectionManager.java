/*
 * Registers the SDK, connects the device to hotspot access points and authenticates it through
 * their portals, disconnects it, and builds Wi-Fi lists, all through one lazily built instance.
 * The registration inputs (context, app key, role, reachability callback) live in static fields,
 * so ensureRegistered can rerun initialize with them when an action arrives before registration
 * has succeeded. The async methods wait for workHandler, then post task objects to the work
 * thread. Every path of connect, most paths of disconnect and the full registration path end in
 * finishAction, which clears the attempt state in ApListCache, logs the action and clears
 * loginInProgress. release drops the cached state and quits the work looper, so the next
 * getInstance builds a fresh instance.
 */
package com.lorleza.wlan.sdk.connect;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.os.Handler;
import android.os.Looper;

import com.lorleza.wlan.sdk.portal.PortalManager;
import com.lorleza.wlan.sdk.api.MerchantInfo;
import com.lorleza.wlan.sdk.api.LorleZaCloudWifiInfo;
import com.lorleza.wlan.sdk.api.WLANSDKManager;
import com.lorleza.wlan.sdk.config.AppConfig;
import com.lorleza.wlan.sdk.config.Constants;
import com.lorleza.wlan.sdk.crypto.CryptoUtils;
import com.lorleza.wlan.sdk.server.ApiClient;
import com.lorleza.wlan.sdk.listener.ListenerRegistry;
import com.lorleza.wlan.sdk.storage.ConfigStore;
import com.lorleza.wlan.sdk.session.SessionManager;
import com.lorleza.wlan.sdk.scheduler.AccessLog;
import com.lorleza.wlan.sdk.scheduler.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 跟核心业务相关的代码
 */
public class ConnectionManager {

    private static final String LOG_TAG = "WLANSDK";

    /**
     * SDK初始化操作，申请参数校验。
     * @param initParams  注册时各种参数
     */
    public final WLANSDKManager.Result initialize(JSONObject initParams) {
        // Stays Failed when an exception is thrown or when the registered flag is still false at
        // the end, and is then returned through the reset at the bottom.
        WLANSDKManager.Result result = WLANSDKManager.Result.Failed;
        try {
            // A repeat call only swaps in whichever of context, role and callback are present. The
            // app key, the server login and the logging are left alone, and it returns Success
            // without going through finishAction.
            if (initialized == true) {
                if (initParams.has(Constants.KEY_CONTEXT)) {
                    context = (Context) initParams.opt(Constants.KEY_CONTEXT);
                }

                if (initParams.has(Constants.KEY_ROLE)) {
                    role = (WLANSDKManager.Role) initParams.opt(Constants.KEY_ROLE);
                }

                if (initParams.has(Constants.KEY_REACHABILITY_CALLBACK)) {
                    reachabilityCallback = (WLANSDKManager.ReachabilityCallback) initParams.opt(Constants.KEY_REACHABILITY_CALLBACK);
                }

                result = WLANSDKManager.Result.Success;
                return result;
            }

            // All four keys must be present. If any is missing the call returns before
            // loginInProgress is set, so there is nothing to reset.
            if (initParams.has(Constants.KEY_CONTEXT) == false
                    || (initParams.has(Constants.KEY_APP_KEY) == false)
                    || ((initParams.has(Constants.KEY_ROLE)) == false)
                    || (initParams.has(Constants.KEY_REACHABILITY_CALLBACK) == false)
                    ) {
                result = WLANSDKManager.Result.ParametersMismatch;
                return result;
            }

            // From here on, every exit passes through finishAction, which sets this flag back to
            // false.
            loginInProgress = true;
            // optBoolean gives false when the key is absent. ensureRegistered passes true, which
            // skips the server registration below, so an automatic retry never logs in to
            // register.
            boolean autoInit = initParams.optBoolean(Constants.KEY_AUTO_START);
            context = (Context) initParams.opt(Constants.KEY_CONTEXT);
            role = (WLANSDKManager.Role) initParams.opt(Constants.KEY_ROLE);
            appKey = initParams.optString(Constants.KEY_APP_KEY);
            reachabilityCallback = (WLANSDKManager.ReachabilityCallback) initParams.opt(Constants.KEY_REACHABILITY_CALLBACK);
            if (initParams.has(Constants.KEY_USERNAME)) {
                extraInfo.put(Constants.KEY_USERNAME, initParams.optString(Constants.KEY_USERNAME));
            }
            version = "1.23.10";

            // A fresh list for every full registration, so connect's rate count starts from empty.
            loginTimestamps = new ArrayList();
            // The UUID is persisted. It is generated only when ConfigStore has none, so it stays
            // the same across registrations.
            uuid = ConfigStore.getInstance().getString(Constants.KEY_UUID);
            if (uuid == null) {
                uuid = HttpUtils.generateUuid(context);
                ConfigStore.getInstance().putString(Constants.KEY_UUID, uuid);
            }

            // Without a context, the package name saved by an earlier registration is used
            // instead.
            if (context != null) {
                packageName = context.getPackageName();
                ConfigStore.getInstance().putString(Constants.KEY_PACKAGE_NAME, packageName);
            } else {
                packageName = ConfigStore.getInstance().getString(Constants.KEY_PACKAGE_NAME);
            }

            // Server registration runs only when the persisted flag is false and this is not an
            // automatic retry. login(1, true) and then fetchLifetime must both return Success
            // before the flag is persisted. Example: flag false, autoInit true means no server
            // call, the flag stays false, and the method falls through to the reset and returns
            // Failed.
            boolean registered = ConfigStore.getInstance().getBoolean(Constants.KEY_REGISTERED, false);
            if (!registered && autoInit == false) {
                result = ApiClient.getInstance().login(1, true);
                if (result == WLANSDKManager.Result.Success) {
                    result = ApiClient.getInstance().fetchLifetime();
                    if (result == WLANSDKManager.Result.Success) {
                        ConfigStore.getInstance().putBoolean(Constants.KEY_REGISTERED, true);
                    }
                }

            }

            // Caches the collaborating singletons. connect's portal paths use portalLogin, and the
            // session check below uses sessionManager, apiClient and apListCache.
            AppConfig.loadFlags();
            sessionManager = SessionManager.getInstance();
            apiClient = ApiClient.getInstance();
            apListCache = ApListCache.getInstance();
            portalLogin = PortalManager.getInstance();

            // Re-reads the flag, so this branch covers both a device registered earlier and one
            // registered just above.
            if (ConfigStore.getInstance().getBoolean(Constants.KEY_REGISTERED, false) == true) {
                initialized = true;
                ApListCache.getInstance().reset();
                AccessLog.getInstance().logEvent(1);
                // A stored session timestamp that isExpired does not report as older than 900000
                // ms (15 minutes) arms pendingAuth whenever SessionManager has sessions. The
                // outcome of the connectivity test only picks which branch sets it. connect
                // consumes the flag on the first probe that reaches it.
                boolean hasTimeStamp = ConfigStore.getInstance().hasFilePrefix(CryptoUtils.derive(Constants.KEY_SESSION_TIMESTAMP));
                if ((hasTimeStamp == true)
                        && (ConfigStore.getInstance().isExpired(CryptoUtils.derive(Constants.KEY_SESSION_TIMESTAMP), 900000L) == false)) {
                    if (apListCache.isConnected() == true
                            && apiClient.testConnectivity() == true) {
                        if (sessionManager.hasSessions() == true) {
                            pendingAuth = true;
                        }
                    } else {
                        if (sessionManager.hasSessions() == true) {
                            pendingAuth = true;
                        }
                    }
                }
                return finishAction(WLANSDKManager.Result.Success, Constants.ACTION_INITIALIZE);
            }
        } catch (Exception e) {
        }

        // Reached after an exception or when registration did not complete. The instance is marked
        // uninitialized, so ensureRegistered will try again on the next action.
        initialized = false;
        loginInProgress = false;
        return finishAction(result, Constants.ACTION_INITIALIZE);
    }

    //缓存SDK的初始化参数 begin==========================================================================================
    private static Context context = null;

    /**
     * 接口获取上下文对象
     * @return context  the actual {@code Context} object.
     */
    public static Context getContext() {
        return context;
    }

    private static String packageName = null;

    public static String getPackageName() {
        return packageName;
    }

    /**
     * Filled from ConfigStore or generated during initialize; cleared by release.
     */
    private static String uuid = null;

    public static String getUuid() {
        return uuid;
    }

    private static String appKey = null;

    public static String getAppKey() {
        return appKey;
    }

    private static WLANSDKManager.Role role = null;

    public static WLANSDKManager.Role getRole() {
        return role;
    }

    /**
     * Receives the StartConnecting, Attaching and Authenticating notifications from connect.
     * connect skips these notifications when the callback is null.
     */
    static WLANSDKManager.ReachabilityCallback reachabilityCallback = null;

    /**
     * Changed by notifyAccessPointStatus, and reset by release.
     */
    private static WLANSDKManager.Status status = WLANSDKManager.Status.Initialize;

    public static WLANSDKManager.Status getStatus() {
        return status;
    }

    //缓存SDK的初始化参数 end==========================================================================================

    //对主线程及子线程的缓存	begin==========================================================================================
    static Handler uiHandler = null;

    /**
     * Null until the work thread has created it. The async methods wait for it before posting, and
     * release quits its looper and clears it.
     */
    static Handler workHandler = null;

    public static Handler getWorkHandler() {
        return workHandler;
    }

    /**
     * Started by the first constructor that finds it null. After release clears it, the next
     * instance starts a new thread.
     */
    static Thread workThread = null;
    //对主线程及子线程的缓存	end==========================================================================================

    private JSONObject extraInfo = new JSONObject();
    private String version = null;
    /**
     * Volatile so that the double-checked locking in getInstance never publishes a partly built
     * instance.
     */
    static private volatile ConnectionManager instance = null;
    static private int retryLimit = 1;
    static private int maxAttempts = 2;
    /**
     * Raw list of System.currentTimeMillis() values, one per connect probe, counted by
     * HttpUtils.countRecent for the rate limit.
     */
    private ArrayList loginTimestamps = null;

    private SessionManager sessionManager = null;
    private ApiClient apiClient = null;
    PortalManager portalLogin = null;
    private ApListCache apListCache = null;

    /**
     * Set only by a full initialize that ends registered. The reset at the end of initialize
     * clears it, and ensureRegistered checks it before every action.
     */
    private boolean initialized = false;      //true if initialized, otherwise false.
    /**
     * Armed by initialize when a recent session exists. connect consumes it on a probe and returns
     * Success if already attached, and disconnect clears it when a session is found.
     */
    private boolean pendingAuth = false;
    /**
     * Read through isLoginInProgress. Set at the start of initialize, connect and disconnect, and
     * cleared by finishAction.
     */
    private boolean loginInProgress = false;
    private String currentSsid = null;
    private String currentBssid = null;
    private String sessionId = null;

    //获取session标识
    private String getSessionId() {
        return sessionId;
    }

    /**
     * Exceptions during setup are swallowed. In that case uiHandler or workThread may stay null.
     */
    private ConnectionManager() {
        try {
            uiHandler = new Handler(Looper.getMainLooper());
            if (workThread == null) {
                workThread = new Thread(new HandlerInitTask());
                workThread.start();
            }
        } catch (Exception e) {
        }
    }

    /**
     * The first call builds the instance. uiHandler is bound to the main thread's Looper, so the
     * main thread runs ServiceStopTask, AccessPointNotifyTask and the result notifiers, whichever
     * thread builds the instance.
     */
    static public ConnectionManager getInstance() {
        // Double-checked locking: only the first caller to enter the lock builds the instance;
        // later callers return the stored one without locking.
        if (instance == null) {
            synchronized (ConnectionManager.class) {
                if (instance == null) {
                    instance = new ConnectionManager();
                }
            }
        }
        return instance;
    }

    WLANSDKManager.Result lastResult = null;
    /**
     * Set when a portal login starts a session, and passed as the session start to
     * AccessLog.logSession by disconnect and reconnect.
     */
    long lastLoginTime = 0;

    public final WLANSDKManager.Result getLastResult() {
        return lastResult;
    }

    /**
     * Needs no registration. Each key is optional. A non-boolean value throws JSONException and
     * yields Failed, but any flag assigned before that point stays changed.
     */
    public static WLANSDKManager.Result applyConfig(JSONObject config) {
        WLANSDKManager.Result result = WLANSDKManager.Result.Failed;
        try {
            if (config.has(Constants.KEY_REGISTER_ENABLED)) {
                AppConfig.registerEnabled = config.getBoolean(Constants.KEY_REGISTER_ENABLED);
            }

            if (config.has(Constants.KEY_LOGIN_ENABLED)) {
                AppConfig.loginEnabled = config.getBoolean(Constants.KEY_LOGIN_ENABLED);
            }

            if (config.has(Constants.KEY_CONNECTION_CALLBACK)) {
                ApListCache.getInstance();
                ApListCache.setCallback((WLANSDKManager.ConnectionCallback) config.get(Constants.KEY_CONNECTION_CALLBACK));
            }

            result = WLANSDKManager.Result.Success;
        } catch (Exception e) {
            result = WLANSDKManager.Result.Failed;
        }

        return result;
    }

    /**
     * Returns true at once when already initialized. Otherwise it rebuilds the registration
     * arguments from the cached statics, with auto start set so that no server registration runs.
     * It succeeds only if the persisted registered flag is already true. JSONObject.put with a
     * null value removes the key, so a null role makes initialize return ParametersMismatch here.
     */
    private boolean ensureRegistered() {
        boolean result = true;
        if (initialized == false) {
            if (context != null
                    && appKey != null
                    && reachabilityCallback != null) {
                JSONObject args = new JSONObject();
                try {
                    args.put(Constants.KEY_CONTEXT, context);
                    args.put(Constants.KEY_ROLE, role);
                    args.put(Constants.KEY_APP_KEY, appKey);
                    args.put(Constants.KEY_REACHABILITY_CALLBACK, reachabilityCallback);
                    args.put(Constants.KEY_AUTO_START, true);
                } catch (JSONException e) {
                }
                result = (initialize(args) == WLANSDKManager.Result.Success);
            } else {
                result = false;
            }
        }

        return result;
    }

    /**
     * The closing step shared by the actions. It returns the result unchanged, after stopping and
     * clearing the ApListCache attempt, logging the action and an event, and clearing
     * loginInProgress.
     */
    private WLANSDKManager.Result finishAction(WLANSDKManager.Result result, String responseMsg) {
        ApListCache.getInstance().stopAttempt();
        ApListCache.getInstance().clearAttempt();
        AccessLog.getInstance().logAction(System.currentTimeMillis(), result, responseMsg);
        AccessLog.getInstance().logEvent(1);
        loginInProgress = false;
        return result;
    }

    /**
     * Probes up to three candidate access points. For each one it waits to attach, then
     * authenticates according to the portal type, stopping at the first probe that succeeds. It
     * returns Success when already online, when quota is added to a live session, or after a
     * portal login; otherwise it returns the last failure, and in that case it also disconnects.
     */
    public final WLANSDKManager.Result connect(JSONObject loginAccounts) {

        WLANSDKManager.Result result = WLANSDKManager.Result.Failed;
        WLANSDKManager.Result previousResult = WLANSDKManager.Result.Failed;

        boolean fetched = false;
        boolean retriesExtended = false;
        JSONObject statusArgs = new JSONObject();
        // Set before the registration check, so even the early returns pass through finishAction
        // to clear it.
        loginInProgress = true;

        if (!ensureRegistered()) {
            return finishAction(WLANSDKManager.Result.RequireRegister, Constants.ACTION_CONNECT);
        }

        // Device info and a timestamp are written into extraInfo before the arguments are
        // validated, so a rejected call still updates them.
        HttpUtils.fillDeviceInfo(extraInfo, context);
        HttpUtils.addTimestamp(extraInfo);

        if (loginAccounts == null) {
            return finishAction(WLANSDKManager.Result.ParametersMismatch, Constants.ACTION_CONNECT);
        }

        if (loginAccounts.has(Constants.KEY_USERNAME) == false) {
            return finishAction(WLANSDKManager.Result.ParametersMismatch, Constants.ACTION_CONNECT);
        }

        // 复用会话时令牌登录成功即按当前在线状态返回
        if (loginAccounts.optBoolean(Constants.KEY_REUSE_SESSION)) {
            // If the token login fails, the call falls through to the full connect flow below.
            result = ApiClient.getInstance().login(2, true);
            if (result == WLANSDKManager.Result.Success) {
                return finishAction(ApListCache.getInstance().isOnline() ? WLANSDKManager.Result.Success
                        : WLANSDKManager.Result.Failed, Constants.ACTION_CONNECT);
            }
        }

        // optInt gives 0 when the key is absent, and 0 for both limits means no quota is added to
        // an existing session.
        int timeLimit = loginAccounts.optInt(Constants.KEY_TIME_LIMIT);
        int trafficLimit = loginAccounts.optInt(Constants.KEY_TRAFFIC_LIMIT);
        String accountName = loginAccounts.optString(Constants.KEY_ACCOUNT);
        String accountUser = loginAccounts.optString(Constants.KEY_USERNAME);
        String password = loginAccounts.optString(Constants.KEY_PASSWORD);

        String bssid = loginAccounts.optString(Constants.KEY_BSSID);
        String ssid = loginAccounts.optString(Constants.KEY_SSID);
        int securityType = loginAccounts.optInt(Constants.KEY_SECURITY_TYPE);

        // An SSID unknown to the cache is replaced by the one ApListCache maps from a valid BSSID
        // and security type.
        String token = loginAccounts.optString(Constants.KEY_TOKEN);
        if (!ApListCache.getInstance().hasSsid(ssid)) {
            if (ApListCache.getInstance().isBssidValid(bssid)) {
                ssid = ApListCache.getInstance().lookupSsid(bssid, securityType);
            }
        }

        long timeout = loginAccounts.optLong(Constants.KEY_TIMEOUT);
        // Counted in one-second waits by the attach loop below. Absent, 0 or negative gives 25, so
        // up to 25 one-second waits per access point.
        timeout = (timeout > 0 ? timeout : 25L);
        try {
            //put USERNAME into extrainfo
            extraInfo.put(Constants.KEY_USERNAME, accountUser);
            extraInfo.put(Constants.KEY_TOKEN, token);
            extraInfo.put(Constants.KEY_ACCOUNT, accountName);
            extraInfo.put(Constants.KEY_PASSWORD, password);
        } catch (JSONException e) {
        }

        // 判断缓存session是否过期作出处理
        SessionManager.getInstance().restoreSessions();
        // Falls back to the cache's target SSID when the requested one is not cached.
        String targetSsid = ApListCache.getInstance().hasSsid(ssid) ? ssid : ApListCache.getInstance().getTargetSsid();
        // Adding quota to a live session needs a non-zero limit. The call returns early only if
        // the device is already attached; otherwise it goes on to attach.
        if (SessionManager.getInstance().hasSession(targetSsid) && (timeLimit > 0 || trafficLimit > 0) && ssid != null) {
            SessionManager.getInstance().addSessionQuota(targetSsid, timeLimit, trafficLimit);
            ApiClient.getInstance().submitData(targetSsid, 1);
            if (ApListCache.getInstance().isConnected()) {
                return finishAction(WLANSDKManager.Result.Success, Constants.ACTION_CONNECT);
            }
        }

        if (reachabilityCallback != null) {
            try {
                statusArgs.put(Constants.KEY_STATUS, WLANSDKManager.Status.StartConnecting);
            } catch (JSONException e) {
            }
            reachabilityCallback.accessPointAvailableNotification(statusArgs);
        }

        int loopTimes = 0;

        int probeCount = 0;

        //载入新的ap列表
        ApListCache.getInstance().scanAps();
        ApListCache.getInstance().refreshList();
        probeCount = ApListCache.getInstance().getApCount();
        if (ApListCache.getInstance().hasSsid(ssid)) {
            probeCount = 1;
        } else {
            probeCount = probeCount > 3 ? 3 : probeCount;
        }
        probeCount = probeCount > 0 ? probeCount : 1;

        for (loopTimes = 0; loopTimes < probeCount; loopTimes++) {
            if (loopTimes == 0) {
                // Only the first probe prefers the requested SSID. Later probes take the cached
                // APs by index.
                currentSsid = ApListCache.getInstance().hasSsid(ssid) ? ssid : ApListCache.getInstance().getSsidAt(loopTimes);
            } else {
                currentSsid = ApListCache.getInstance().getSsidAt(loopTimes);
            }

            // Each probe is recorded before the check, so the 16th recent probe as counted by
            // HttpUtils.countRecent already ends the loop with LoginTooFrequently.
            loginTimestamps.add(System.currentTimeMillis());

            if (HttpUtils.countRecent(loginTimestamps) >= 16) {
                result = WLANSDKManager.Result.LoginTooFrequently;
                break;
            }

            // Consumed on the first probe that reaches here, whether or not the device is
            // attached.
            if (pendingAuth) {

                pendingAuth = false;
                if (ApListCache.getInstance().isConnected()) {
                    result = WLANSDKManager.Result.Success;
                    break;
                }
            }

            // Taken by index even when the first probe uses the requested SSID, and replaced with
            // the live BSSID once attached.
            currentBssid = ApListCache.getInstance().getBssidAt(loopTimes);

            PortalManager.PortalType portalType = PortalManager.getPortalType(currentSsid);

            // An account portal with no session needs an account: up to two tries, each made only
            // when isAttachAllowed is true, of a server login followed by getAccount. A failed try
            // drops any attachment and waits 3 s before the next one. If attach is never allowed,
            // result keeps its earlier value.
            if (portalType == PortalManager.PortalType.AccountPortal && !SessionManager.getInstance().hasSession(currentSsid)) {
                // An account fetched for an earlier access point is not this one's.
                fetched = false;
                for (int j = 2; j > 0; j--) {
                    if (ApListCache.getInstance().isAttachAllowed()) {
                        result = ApiClient.getInstance().login(2, true);
                        if (result == WLANSDKManager.Result.Success) {
                            result = ApiClient.getInstance().getAccount(currentSsid);
                            if (result == WLANSDKManager.Result.Success) {
                                fetched = true;
                                break;
                            }
                        }

                        if (ApListCache.getInstance().isConnected()) {
                            ApListCache.getInstance().disconnect();
                            HttpUtils.sleep(3000);
                        }
                    }
                }

                // Without auto login this AP is skipped, and a plain Failed is reported as
                // CommunicateNetworkFailed if no later probe changes it.
                if (AppConfig.autoLoginEnabled == false && fetched == false) {
                    if (result == WLANSDKManager.Result.Failed) {
                        result = WLANSDKManager.Result.CommunicateNetworkFailed;
                    }
                    continue;
                }
            }

            if (reachabilityCallback != null) {
                try {
                    statusArgs.put(Constants.KEY_STATUS, WLANSDKManager.Status.Attaching);
                } catch (JSONException e) {
                }
                reachabilityCallback.accessPointAvailableNotification(statusArgs);
            }

            int attemptCounts = 0;

            // Waits in one-second steps up to the timeout. recordAttempt runs at counts 0, 25, 50
            // and so on, so with the default of 25 it runs once per probe.
            while (ApListCache.getInstance().isConnected() == false && attemptCounts < (int) timeout) {
                if (AppConfig.loginEnabled) {
                    if (ApListCache.getInstance().hasSsid(ssid)) {
                        ApListCache.getInstance().prepareSsid(ssid);
                    }
                }

                if ((attemptCounts % 25) == 0) {
                    ApListCache.getInstance().recordAttempt(loopTimes);
                }

                attemptCounts++;
                HttpUtils.sleep(1000);
            }

            // An existing session counts only if the connectivity test passes. Otherwise that
            // session is stopped and the portal login is done again.
            if (ApListCache.getInstance().isConnected()) {
                if (SessionManager.getInstance().hasSession(currentSsid)
                        && ApListCache.getInstance().isConnected()) {
                    if (ApiClient.getInstance().testConnectivity()) {
                        result = WLANSDKManager.Result.Success;
                        break;
                    }

                    SessionManager.getInstance().stopSession(currentSsid);
                }

                if (reachabilityCallback != null) {
                    try {
                        statusArgs.put(Constants.KEY_STATUS, WLANSDKManager.Status.Authenticating);
                    } catch (JSONException e) {
                    }
                    reachabilityCallback.accessPointAvailableNotification(statusArgs);
                }

                // Runs ServiceStopTask on the main thread before portal authentication starts.
                uiHandler.post(new ServiceStopTask());

                currentBssid = ApListCache.getInstance().getCurrentBssid();

                if (portalType == PortalManager.PortalType.AccountPortal) {
                    if (fetched == true) {
                        // Starts with two tries. The first result other than AccountError or
                        // PortalTimeout adds four more, once only. Example: try 1 gives
                        // NetworkBad, so j becomes 6 and five more tries follow, six in all. Try 1
                        // gives AccountError and try 2 gives NetworkBad, which also makes six in
                        // all.
                        for (int j = 2; j > 0; j--) {
                            result = portalLogin.login(PortalManager.AuthType.NormalType);
                            if (result != WLANSDKManager.Result.AccountError
                                    && result != WLANSDKManager.Result.PortalTimeout && retriesExtended == false) {
                                // 首次出现非帐号/超时错误时追加重试次数
                                j = j + 4;
                                retriesExtended = true;
                            }

                            if (result == WLANSDKManager.Result.Success) {
                                break;
                            }

                            HttpUtils.sleep(1000);
                        }
                        // Carried across probes and read by the AlreadyLogin checks in the guide
                        // and token paths.
                        previousResult = result;

                        // AlreadyLogin is treated like Success here: the session starts with the
                        // caller's limits, and lastLoginTime is stamped for disconnect's session
                        // log.
                        if (result == WLANSDKManager.Result.Success || result == WLANSDKManager.Result.AlreadyLogin) {
                            SessionManager.getInstance().startSession(ApListCache.getInstance().getTargetSsid(), timeLimit, trafficLimit);
                            lastLoginTime = System.currentTimeMillis();
                            AccessLog.getInstance().logEvent(1);
                            ApiClient.getInstance().submitData(ApListCache.getInstance().getTargetSsid(), 1);
                        }
                    } else if (AppConfig.autoLoginEnabled) {
                        // Seeded with the current result, so the loop makes no attempt if that
                        // result is already Success.
                        WLANSDKManager.Result attemptResult = result;
                        for (int j = 2; j > 0 && attemptResult != WLANSDKManager.Result.Success; j--) {
                            attemptResult = portalLogin.login(PortalManager.AuthType.GuideType);
                            // AlreadyLogin on the first try only retries. On the second try, it
                            // counts as NetworkBad and detaches unless the prior result was also
                            // AlreadyLogin. Example: Failed then AlreadyLogin gives NetworkBad;
                            // AlreadyLogin twice leaves AlreadyLogin, which the end of connect
                            // treats as success.
                            if (attemptResult == WLANSDKManager.Result.AlreadyLogin) {
                                if (j < 2 && previousResult != WLANSDKManager.Result.AlreadyLogin) {
                                    ApListCache.getInstance().disconnect();
                                    attemptResult = WLANSDKManager.Result.NetworkBad;
                                    break;
                                }
                            } else if (attemptResult == WLANSDKManager.Result.Success
                                    || attemptResult == WLANSDKManager.Result.RegisterExpired) {
                                break;
                            }

                            HttpUtils.sleep(1000);
                            previousResult = attemptResult;
                        }

                        // After guide authentication, the server login and getAccount must both
                        // succeed before AutoLoginTask is posted and the session starts. Otherwise
                        // the portal logout runs.
                        if (attemptResult == WLANSDKManager.Result.Success) {
                            result = ApiClient.getInstance().login(2, false);
                            if (result == WLANSDKManager.Result.Success
                                    && (result = ApiClient.getInstance().getAccount(ApListCache.getInstance().getTargetSsid())) == WLANSDKManager.Result.Success) {
                                lastLoginTime = System.currentTimeMillis();
                                workHandler.post(new AutoLoginTask(this));
                                SessionManager.getInstance().startSession(ApListCache.getInstance().getTargetSsid(), timeLimit, trafficLimit);
                            } else {
                                PortalManager.getInstance();
                                PortalManager.logout();
                            }
                        } else {
                            result = attemptResult;
                        }
                    }
                } else if (AppConfig.gpsEnabled && portalType == PortalManager.PortalType.TokenPortal) {
                    // Runs only when gpsEnabled is set: up to four token logins, one second apart.
                    // AlreadyLogin is turned into Success on a later try if previousResult is not
                    // AlreadyLogin; previousResult is not updated in this loop, and no session is
                    // started on that path.
                    for (int j = 4; j > 0; j--) {
                        result = portalLogin.login(PortalManager.AuthType.TokenType);
                        if (result == WLANSDKManager.Result.Success) {
                            SessionManager.getInstance().startSession(ApListCache.getInstance().getTargetSsid(), timeLimit, trafficLimit);
                            ApiClient.getInstance().submitData(ApListCache.getInstance().getTargetSsid(), 1);
                            break;
                        } else if (result == WLANSDKManager.Result.AlreadyLogin) {
                            if (j < 4 && previousResult != WLANSDKManager.Result.AlreadyLogin) {
                                result = WLANSDKManager.Result.Success;
                                break;
                            }
                        }

                        HttpUtils.sleep(1000);
                    }
                } else if (portalType == PortalManager.PortalType.NoPortal) {
                    // An open network needs no portal, so being attached is success.
                    result = WLANSDKManager.Result.Success;
                    ApiClient.getInstance().submitData(ApListCache.getInstance().getTargetSsid(), 1);
                    break;
                }

                // A session now exists, so the probe succeeded. Otherwise the loop moves on to the
                // next access point with the current result.
                if (SessionManager.getInstance().hasSession(currentSsid)) {
                    break;
                }
            } else {
                // Attaching timed out: the device detaches and the next probe is tried.
                ApListCache.getInstance().disconnect();
                result = WLANSDKManager.Result.AttachNetworkTimeout;
            }
        }

        ApListCache.getInstance().stopAttempt();
        ApListCache.getInstance().clearAttempt();

        // Any result other than Success or AlreadyLogin detaches the device. Success and
        // AlreadyLogin schedule the session interrupt check instead.
        if (result != WLANSDKManager.Result.Success && result != WLANSDKManager.Result.AlreadyLogin) {
            ApListCache.getInstance().disconnect();
        } else {
            SessionManager.getInstance().scheduleInterruptCheck();
        }

        return finishAction(result, Constants.ACTION_CONNECT);
    }

    /**
     * Blocks the caller in waits of up to 3 s on workThread's monitor until workHandler exists,
     * then posts RegisterTask. Exceptions are swallowed, and in that case nothing is posted.
     */
    public final void initializeAsync(JSONObject args, WLANSDKManager.AsyncActionResult handler) {
        try {
            while (workHandler == null) {
                synchronized (workThread)

                {
                    workThread.wait(3000);
                    if (workHandler == null) {
                        continue;
                    } else {
                        break;
                    }

                }
            }
            workHandler.post(new RegisterTask(this, args, handler));
        } catch (Exception ex) {
        }

        return;
    }

    public final void connectAsync(JSONObject args, WLANSDKManager.AsyncActionResult handler) {
        try {
            // The ListenerRegistry is flushed before the wait, so this runs even while the caller
            // is still waiting for the work thread.
            ListenerRegistry.getInstance().flush();
            while (workHandler == null) {
                synchronized (workThread)

                {
                    workThread.wait(3000);
                    if (workHandler == null) {
                        continue;
                    } else {
                        break;
                    }
                }
            }

            workHandler.post(new LoginTask(this, args, handler));
        } catch (Exception ex) {
        }
        return;
    }

    /**
     * The status is shared in a static field. A repeated status is dropped, so
     * AccessPointNotifyTask reaches the main thread only on a change. A value that is not a Status
     * throws ClassCastException out of this method, because only JSONException is caught.
     */
    public final void notifyAccessPointStatus(JSONObject args) {
        if (args.has(Constants.KEY_STATUS)) {
            WLANSDKManager.Status receivedStatus = WLANSDKManager.Status.NotAvailable;
            try {
                receivedStatus = (WLANSDKManager.Status) args.get(Constants.KEY_STATUS);
            } catch (JSONException e) {
            }
            if (status != receivedStatus) {
                status = receivedStatus;
                try {
                    uiHandler.post(new AccessPointNotifyTask(args));
                } catch (Exception e) {
                }
            }
        }
    }

    public final boolean isLoginInProgress() {
        return loginInProgress;
    }

    public final boolean isInitialized() {
        return initialized;
    }

    /**
     * Logout current user
     *
     * @return return code
     */
    public final WLANSDKManager.Result disconnect(JSONObject args) {
        WLANSDKManager.Result result = WLANSDKManager.Result.Failed;
        if (!ensureRegistered()) {
            return WLANSDKManager.Result.RequireRegister;
        }

        String ssid = null;

        try {
            if (ApListCache.getInstance().isConnected()) {
                ssid = ApListCache.getInstance().getTargetSsid();
            } else {
                if (args != null && args.has(Constants.KEY_SSID)) {
                    ssid = args.getString(Constants.KEY_SSID);
                }
            }
        } catch (JSONException e) {
        }

        if (ssid == null) {
            if (!ApListCache.getInstance().isOfflineAvailable() || !ApListCache.getInstance().isOfflineReady()) {
                return WLANSDKManager.Result.OfflineConditionError;
            }

            return WLANSDKManager.Result.Success;
        }

        loginInProgress = true;

        // Stays Failed when the device is not attached, so the forced logout then runs directly.
        // Only an exact Failed from the normal logout triggers the forced one.
        if (SessionManager.getInstance().hasSession(ssid)) {
            pendingAuth = false;
            if (workHandler != null) {
                workHandler.post(new ApReportTask(ssid));
            }

            if (ApListCache.getInstance().isConnected()) {
                for (int i = 2; i > 0; i--) {
                    PortalManager.getInstance();
                    result = PortalManager.logout();
                    if (result == WLANSDKManager.Result.Success) {
                        break;
                    }

                    HttpUtils.sleep(1000);
                }
            }

            if (result == WLANSDKManager.Result.Failed) {
                for (int i = 2; i > 0; i--) {
                    PortalManager.getInstance();
                    result = PortalManager.logoutForcibly(ssid);
                    if (result == WLANSDKManager.Result.Success) {
                        break;
                    }

                    HttpUtils.sleep(1000);
                }

                // If the forced logout also fails while the device is detached, the session is
                // paused rather than stopped, so it can be resumed later.
                if (result != WLANSDKManager.Result.Success && ApListCache.getInstance().isConnected() == false) {
                    if (SessionManager.getInstance().isPaused(ssid) == false) {
                        SessionManager.getInstance().pauseSession(ssid);
                    }

                    return finishAction(result, Constants.ACTION_DISCONNECT);
                }
            }

            // Logs the session from lastLoginTime with its elapsed seconds and traffic before
            // stopping it, because stopSession comes after these readings.
            long endAt = System.currentTimeMillis();
            AccessLog.getInstance().logSession(lastLoginTime, result, endAt, SessionManager.getInstance().getElapsedSeconds(ssid), SessionManager.getInstance().getTrafficUsedKb(ssid));
            SessionManager.getInstance().stopSession(ssid);
            AccessLog.getInstance().logEvent(10);
            ApListCache.getInstance().disconnect();
        } else {
            // Without a session, detaching counts as Success. If the device is not attached, the
            // result stays Failed.
            if (ApListCache.getInstance().isConnected()) {
                ApListCache.getInstance().disconnect();
                result = WLANSDKManager.Result.Success;
            }
        }

        result = finishAction(result, Constants.ACTION_DISCONNECT);
        return result;
    }

    public final void disconnectAsync(JSONObject args, WLANSDKManager.AsyncActionResult handler) {
        try {
            while (workHandler == null) {
                synchronized (workThread) {
                    workThread.wait(3000);
                    if (workHandler == null) {
                        continue;
                    } else {
                        break;
                    }
                }
            }
            // Same wait as initializeAsync, then posts OfflineTask.
            workHandler.post(new OfflineTask(this, args, handler));
        } catch (Exception ex) {
        }

        return;
    }

    /**
     * Re-authenticates an attached session: getAccount, a portal logout, a wait for the outside
     * network to drop, then a normal login. It returns true only if that login ends in Success. If
     * getAccount fails, nothing changes.
     */
    public final boolean reconnect() {
        boolean success = false;
        WLANSDKManager.Result result = WLANSDKManager.Result.Failed;
        String ssid = ApListCache.getInstance().getTargetSsid();
        if (SessionManager.getInstance().hasSession(ssid) && ApListCache.getInstance().isConnected()) {
            result = ApiClient.getInstance().getAccount(ssid);
            if (result == WLANSDKManager.Result.Success) {
                try {
                    for (int i = 2; i > 0; i--) {
                        PortalManager.getInstance();
                        result = PortalManager.logout();
                        HttpUtils.sleep(1000);
                        if (result == WLANSDKManager.Result.Success) {
                            // 等待外网连接断开
                            for (i = 60; i > 0; i--) {
                                if (ApiClient.getInstance().testConnectivity() == false) {
                                    break;
                                }
                                HttpUtils.sleep(2000);
                            }
                            break;
                        }
                    }
                    WLANSDKManager.Result resultConnect = WLANSDKManager.Result.Failed;
                    if (result == WLANSDKManager.Result.Success) {
                        currentSsid = ssid;
                        for (int j = 2; j > 0; j--) {
                            HttpUtils.sleep(1000);
                            result = PortalManager.getInstance().login(PortalManager.AuthType.NormalType);
                            // Accepted on the second try when the first was not AlreadyLogin.
                            // Example: Failed then AlreadyLogin gives Success. AccountError ends
                            // the retries.
                            if (result == WLANSDKManager.Result.AlreadyLogin) {
                                if (j < 2 && resultConnect != WLANSDKManager.Result.AlreadyLogin) {
                                    result = WLANSDKManager.Result.Success;
                                    break;
                                }
                            } else if (result == WLANSDKManager.Result.Success || result == WLANSDKManager.Result.AccountError) {
                                break;
                            }

                            resultConnect = result;
                        }

                        success = (result == WLANSDKManager.Result.Success);
                    }
                } catch (Exception e) {
                }

                // Any failure after getAccount, including a failed logout, tears the session down.
                // It forces a logout, logs the session as Break, stops it and detaches.
                if (result != WLANSDKManager.Result.Success) {
                    PortalManager.getInstance();
                    PortalManager.logoutForcibly(ApListCache.getInstance().getTargetSsid());
                    long endAt = System.currentTimeMillis();
                    AccessLog.getInstance().logSession(lastLoginTime, WLANSDKManager.Result.Break, endAt, SessionManager.getInstance().getElapsedSeconds(ApListCache.getInstance().getTargetSsid()), SessionManager.getInstance().getTrafficUsedKb(ApListCache.getInstance().getTargetSsid()));
                    SessionManager.getInstance().stopSession(ApListCache.getInstance().getTargetSsid());
                    AccessLog.getInstance().logEvent(10);
                    ApListCache.getInstance().disconnect();
                }
            }
        }
        return success;
    }

    public final String getCurrentBssid() {
        // Values set by connect take precedence; before connect or after release, the live
        // connection is read instead.
        return currentBssid != null ? currentBssid : ApListCache.getInstance().getCurrentBssid();
    }

    public final String getCurrentSsid() {
        return (currentSsid != null ? currentSsid : ApListCache.getInstance().getConnectedSsid());
    }

    /**
     * args must be non-null, because it is read before the try block. The value returned by
     * ensureRegistered is ignored.
     */
    public final ArrayList getWifiList(JSONObject args) {
        ArrayList wifiList = null;
        ensureRegistered();
        if (AppConfig.rssiCheckEnabled == true && args.has(Constants.KEY_SCAN_RESULTS)) {
            wifiList = new ArrayList();
            try {
                ArrayList availableNetWorks = (ArrayList) args.opt(Constants.KEY_SCAN_RESULTS);
                JSONObject ssidEntry = null;
                HashMap ssidList = new HashMap();
                HashMap filteredWifiList = new HashMap();
                Iterator iter = null;
                String bssid = null;
                Iterator<ScanResult> it = availableNetWorks.iterator();
                while (it.hasNext()) {
                    ScanResult result = it.next();
                    ssidEntry = new JSONObject();
                    String key = result.SSID;
                    bssid = result.BSSID;
                    // Scan results already in the cache and open (security type 0) are reported
                    // straight away with their portal Wi-Fi type. The rest are keyed by BSSID, so
                    // a repeated BSSID keeps its last entry.
                    if (ApListCache.getInstance().containsAp(key, bssid) && ApListCache.getSecurityType(result.capabilities) == 0) {
                        LorleZaCloudWifiInfo wifi = new LorleZaCloudWifiInfo();
                        wifi.mSsid = key;

                        wifi.mBssid = bssid;

                        PortalManager.getInstance();
                        wifi.mWiFiType = PortalManager.getWifiType(key);

                        wifi.mSecurityType = ApListCache.getSecurityType(result.capabilities);

                        wifiList.add(wifi);
                        continue;
                    }

                    ssidEntry.put(Constants.KEY_SSID, result.SSID);
                    ssidEntry.put(Constants.KEY_BSSID, result.BSSID);
                    ssidEntry.put(Constants.KEY_FREQUENCY, result.frequency);
                    ssidEntry.put(Constants.KEY_SECURITY_TYPE, ApListCache.getSecurityType(result.capabilities));
                    ssidList.put(result.BSSID, ssidEntry);
                }

                if (ssidList.size() > 0) {
                    // filterAps chooses which of the remaining networks to report. These networks
                    // get Wi-Fi type 0 and, when present, merchant info parsed from a JSON string.
                    filteredWifiList = ApListCache.getInstance().filterAps(ssidList);
                    if (filteredWifiList.size() > 0) {
                        iter = filteredWifiList.entrySet().iterator();
                        while (iter.hasNext()) {
                            ssidEntry = (JSONObject) ((Map.Entry) iter.next()).getValue();
                            LorleZaCloudWifiInfo wifi = new LorleZaCloudWifiInfo();
                            wifi.mSsid = ssidEntry.getString(Constants.KEY_SSID);
                            wifi.mBssid = ssidEntry.getString(Constants.KEY_BSSID);
                            wifi.mSecurityType = ssidEntry.getInt(Constants.KEY_SECURITY_TYPE);
                            wifi.mWiFiType = 0;
                            if (ssidEntry.has(Constants.KEY_MERCHANT_INFO) == true) {
                                try {
                                    wifi.mMerchantInfo = new MerchantInfo();
                                    JSONObject merchantInfo = new JSONObject(ssidEntry.getString(Constants.KEY_MERCHANT_INFO));
                                    // The location is built as longitude first, then latitude,
                                    // separated by a comma. A parse failure leaves mMerchantInfo
                                    // partly filled, but the network is still added.
                                    wifi.mMerchantInfo.mLocation = merchantInfo.optString("Lng") + "," + merchantInfo.optString("Lat");
                                    wifi.mMerchantInfo.mScene = merchantInfo.optString("Scene");
                                    wifi.mMerchantInfo.mSceneType = merchantInfo.optInt("SceneType");
                                    wifi.mMerchantInfo.mMerchantName = merchantInfo.optString("Landmark");
                                    wifi.mMerchantInfo.mAddress = merchantInfo.optString("Address");
                                    wifi.mMerchantInfo.mCategory = merchantInfo.optString("Category");
                                } catch (Exception ex) {
                                }
                            }

                            wifiList.add(wifi);
                        }
                    }
                }
            } catch (Exception e) {
            }
        } else {
            // Without the RSSI check or the scan results, the list comes from SessionManager. An
            // exception in the branch above returns whatever was added before it.
            wifiList = SessionManager.getInstance().getCurrentStatuses(args);
        }

        return wifiList;
    }

    public final JSONObject getExtraInfo() {
        return extraInfo;
    }

    public final String getVersion() {
        return version;
    }

    public final void release() {
        try {
            if (ensureRegistered() == true) {
                // ensureRegistered may run initialize here, and the cache is saved only when
                // registration holds.
                ApListCache.getInstance().saveCache();
            }

            // With instance cleared, the next getInstance builds a new object. This object's
            // fields are cleared as well.
            instance = null;
            context = null;
            packageName = null;
            uuid = null;
            appKey = null;
            role = null;
            reachabilityCallback = null;
            sessionManager = null;
            apiClient = null;
            portalLogin = null;
            apListCache = null;
            currentSsid = null;
            currentBssid = null;
            sessionId = null;
            version = null;
            extraInfo = null;
            if (loginTimestamps != null) loginTimestamps.clear();
            loginTimestamps = null;
            lastResult = null;
            // A later registration reports the access point status anew.
            status = WLANSDKManager.Status.Initialize;
            // The work thread ends with the tasks still queued on it; a task that is running
            // finishes and posts its result to uiHandler.
            if (workHandler != null) {
                // Ends the work thread's looper. The workHandler and workThread references are
                // cleared next, so a new instance starts a new thread.
                workHandler.getLooper().quit();
            }
            workHandler = null;
            workThread = null;
        } catch (Exception ex) {
        }
    }

    /**
     * Stores the value read by the private getSessionId. release clears it.
     */
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
