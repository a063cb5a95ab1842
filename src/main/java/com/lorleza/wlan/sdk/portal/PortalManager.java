package com.lorleza.wlan.sdk.portal;

import com.lorleza.wlan.sdk.api.WLANSDKManager.Result;
import com.lorleza.wlan.sdk.config.AppConfig;
import com.lorleza.wlan.sdk.config.Constants;
import com.lorleza.wlan.sdk.connect.ApListCache;
import com.lorleza.wlan.sdk.crypto.CryptoUtils;
import com.lorleza.wlan.sdk.storage.ConfigStore;

import java.net.URI;

import org.apache.http.client.HttpClient;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

/**
 * 运营商热点的门户认证：按SSID选择门户，用服务器下发的账号登录、下线。
 */
public class PortalManager {

	public enum PortalType {
		AccountPortal, TokenPortal, NoPortal
	}

	public enum AuthType {
		NormalType, GuideType, TokenType
	}

	/** The access point a portal login is made at. */
	public static class LoginParams {
		public final String ssid;
		public final String bssid;

		LoginParams(String ssid, String bssid) {
			this.ssid = ssid;
			this.bssid = bssid;
		}
	}

	/** One carrier's portal. */
	public interface PortalProvider {
		Result login(String username, String password, LoginParams params);

		Result logout();

		/** Reports a fault at the access point to the server, which logs the user off there. */
		Result reportFault(String faultInfo);

		Result loginWithCredentials(String username, String password);

		boolean isAuthRequired();

		/** The login as URL-encoded "username=…&portalUrl=…". */
		String buildQueryParams();
	}

	public interface HttpFactory {
		HttpClient createHttpClient(String name, boolean followRedirects);
	}

	/** A page that the portal answers while the user is not logged in. */
	private static final String DEFAULT_ENTRY_URL = "http://www.baidu.com";
	public static String portalEntryUrl = DEFAULT_ENTRY_URL;
	/** Text of the entry page once the user is online. */
	public static String[] alreadyLoginMarkers = { "百度一下" };

	private static final HttpFactory httpFactory = new HttpFactory() {
		@Override
		public HttpClient createHttpClient(String name, boolean followRedirects) {
			HttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, 15000);
			HttpConnectionParams.setSoTimeout(params, 15000);
			params.setBooleanParameter(ClientPNames.HANDLE_REDIRECTS, followRedirects);
			return new DefaultHttpClient(params);
		}
	};

	private static PortalManager instance = null;
	/** End of the app's plan (millis), 0 while unknown. */
	private static long lifetimeEnd = 0;

	private String username = null;
	private String password = null;

	public static synchronized PortalManager getInstance() {
		if (instance == null) {
			instance = new PortalManager();
		}
		return instance;
	}

	public static HttpFactory getHttpFactory() {
		return httpFactory;
	}

	/**
	 * A portal address as the SDK setting KEY_PORTAL_HOST gives it: when set, the address's path
	 * on that host; else the address itself.
	 */
	public static String portalUrl(String url) {
		String host = ConfigStore.getInstance().getString(Constants.KEY_PORTAL_HOST);
		if (host == null) {
			return url;
		}
		String path = URI.create(url).getRawPath();
		return host + (path == null ? "" : path);
	}

	/** 1 China Mobile, 2 China Telecom, 3 China Unicom, 0 not a carrier hotspot. */
	public static int getWifiType(String ssid) {
		if (ssid == null) {
			return 0;
		}
		if (ssid.startsWith("CMCC")) {
			return 1;
		}
		if (ssid.startsWith("ChinaNet")) {
			return 2;
		}
		if (ssid.startsWith("ChinaUnicom")) {
			return 3;
		}
		return 0;
	}

	private static PortalProvider getProvider(String ssid) {
		switch (getWifiType(ssid)) {
		case 1:
			return CmccPortalLogin.getInstance();
		case 2:
			return AkazamPortalLogin.getInstance();
		case 3:
			return PortalAuth.getInstance();
		default:
			return null;
		}
	}

	/** Carrier hotspots log in with an account of the server; others need no portal. */
	public static PortalType getPortalType(String ssid) {
		return getProvider(ssid) == null ? PortalType.NoPortal : PortalType.AccountPortal;
	}

	/** Logs off at the portal of the current access point. */
	public static Result logout() {
		PortalProvider provider = getProvider(ApListCache.getInstance().getTargetSsid());
		return provider == null ? Result.Failed : provider.logout();
	}

	/** Has the server log the user off at the access point. */
	public static Result logoutForcibly(String ssid) {
		PortalProvider provider = getProvider(ssid);
		return provider == null ? Result.Failed : provider.reportFault(ssid);
	}

	/** Takes the end of the app's plan (millis) from the server's answer. */
	public static void applyLifetime(String content) {
		lifetimeEnd = Long.parseLong(content.trim());
	}

	public static void resetAuth() {
		getInstance().username = null;
		getInstance().password = null;
	}

	/** Forgets the login kept for the access point. */
	public static void clearAccount(String apName) {
		ConfigStore.getInstance().putString(Constants.KEY_PREFIX + getInstance().encodeAccount(apName), "");
	}

	/** Takes the account the server gave for the current access point: {"username":..,"password":..}. */
	public void applyAccount(String content) throws Exception {
		JSONObject account = new JSONObject(content);
		username = account.getString("username");
		password = account.getString("password");
	}

	/** Logs in at the current access point's portal with the account of the server. */
	public Result login(AuthType authType) {
		if (lifetimeEnd > 0 && System.currentTimeMillis() > lifetimeEnd) {
			return Result.RegisterExpired;
		}
		String ssid = ApListCache.getInstance().getTargetSsid();
		PortalProvider provider = getProvider(ssid);
		if (provider == null || username == null) {
			return Result.AccountError;
		}
		portalEntryUrl = portalUrl(DEFAULT_ENTRY_URL);
		Result result = provider.login(username, password, new LoginParams(ssid, ApListCache.getInstance().getBssid()));
		if (result == Result.Success) {
			ConfigStore.getInstance().putString(Constants.KEY_PREFIX + encodeAccount(ssid), provider.buildQueryParams());
		}
		return result;
	}

	public String getPortalUrl(int apId) {
		return portalEntryUrl;
	}

	public String encodeAccount(String apName) {
		return CryptoUtils.hashName(String.valueOf(apName));
	}

	/** Seconds a session may stay paused. */
	public int computeTimeout(String ssid) {
		return AppConfig.sessionTimeoutMs / 1000;
	}

	/** Seconds between reconnects of a session without a time limit; 0 for none. */
	public int computeInterval(String ssid) {
		return 0;
	}
}
