/*
 * Talks to a remote server by posting JSON bodies built by BaseRequestBuilder and decrypting each
 * JSON reply before reading its numeric result code. login negotiates a token and a server base
 * URL, confirms that URL, stores it in ConfigStore and sets the loggedIn flag. Every other request
 * method except testConnectivity first calls checkLogin, which tries a login when the flag is
 * clear and fills serverUrl. Each request maps result code 0 to Success and other codes to
 * specific Result values or Failed; a socket timeout keeps the login, while any other exception
 * clears it so the next call negotiates again.
 */
package com.lorleza.wlan.sdk.server;

import com.lorleza.wlan.sdk.api.WLANSDKManager.Result;
import com.lorleza.wlan.sdk.portal.PortalManager;
import com.lorleza.wlan.sdk.config.AppConfig;
import com.lorleza.wlan.sdk.config.Constants;
import com.lorleza.wlan.sdk.connect.ApListCache;
import com.lorleza.wlan.sdk.crypto.CryptoUtils;
import com.lorleza.wlan.sdk.scheduler.AccessLog.ResponseCallback;
import com.lorleza.wlan.sdk.scheduler.HttpUtils;
import com.lorleza.wlan.sdk.f.request.BaseRequestBuilder;
import com.lorleza.wlan.sdk.storage.ConfigStore;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.crypto.SecretKey;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiClient {

	private static final String TAG = "WLANSDK";

	private static final byte[] NULL_BYTES = null;

	/**
	 * Fallback server base URL, turned into text by CryptoUtils.decodeString; login uses it when
	 * no stored URL of at least 10 characters exists, and testConnectivity uses it when no URL is
	 * known at all.
	 */
	private static final byte[] DEFAULT_SERVER_URL = { -74, -72, -70, -99, 50, -72, -73, 60,
			-68, -73, 55, -70, 58, -73, 55, 60, 63, 52, 55, 60, -66, -7 };

	/**
	 * Path appended to the base URL for the login negotiation, posted up to twice per login call.
	 */
	private static final byte[] LOGIN_PATH = { -101, 59, -75, 48, 51, -78, 59, -71,
			-69, -99, 24, 61, -71, -68, 53, 54, -68, 50, 48, -57 };

	/**
	 * Heartbeat path, shared by sendHeartbeat and by performAction type 1.
	 */
	private static final byte[] HEARTBEAT_PATH = { -101, 59, -75, 48, 51, -78, 59, -71,
			-69, -99, 27, 62, -70, 49, -69, -77, 59, -70, 50, 79 };

	/**
	 * Path used by performAction type 2.
	 */
	private static final byte[] ACTION_PATH = { -101, 59, -75, 48, 51, -78, 59, -71, -69,
			-99, 27, 62, -70, 49, -69, -77, 59, -70, 50, -70, 77 };

	private static final byte[] LIFETIME_PATH = { -101, 59, -75, 48, 51, -78, 59, -71, -69,
			-99, 29, 58, 50, 50, -59 };

	private static final byte[] ACCOUNT_PATH = { -101, 59, -75, 48, 51, -78, 59, -71, -69,
			-99, -97, -71, -72, -66, -75, 53, -75, 79 };

	private static final byte[] REPORT_AP_PATH = { -101, 59, -75, 48, 51, -78, 59, -71, -69,
			-99, 25, 57, -68, -68, -75, 56, 45, 46, 51, -78, -51 };

	/**
	 * The next four paths are picked by submitWithCallback according to the ResponseCallback
	 * constant it receives.
	 */
	private static final byte[] LOGIN_RESULT_PATH = { -101, 59, -75, 48, 51, -78, 59, -71, -69,
			-99, 25, 57, -68, -65, 59, 66 };

	private static final byte[] LOGOUT_RESULT_PATH = { -101, 59, -75, 48, 51, -78, 59, -71, -69,
			-99, 25, 57, -68, -68, -75, 56, 45, 46, 51, -77, -52 };

	private static final byte[] REPORT_FAULT_PATH = { -101, 59, -75, 48, 51, -78, 59, -71, -69,
			-99, 25, 57, -68, -68, -75, 56, 45, 36, 60, 54, 76 };

	private static final byte[] GENERIC_RESULT_PATH = { -101, 59, -75, 48, 51, -78, 59, -71, -69,
			-99, 25, 57, -68, -58 };

	private static final byte[] UPLOAD_LIST_PATH = { -101, 59, -75, 48, 51, -78, 59, -71, -69,
			-99, -97, 50, 54, -70, -68, -57 };

	private static final byte[] AP_LIST_PATH = { -101, 59, -75, 48, 51, -78, 59, -71, -69,
			-99, -105, -80, 58, 71 };

	private static final byte[] AP_ERROR_RESULT_PATH = { -101, 59, -75, 48, 51, -78, 59, -71, -69,
			-99, 22, 55, -66, -59 };

	/**
	 * SUBMIT_PATH_TYPE1 and SUBMIT_PATH_TYPE2 are picked by submitData for types 1 and 2.
	 */
	private static final byte[] SUBMIT_PATH_TYPE1 = { -101, 59, -75, 48, 51, -78, 59, -71, -69,
			-99, 24, 56, 53, 54, 63, 63, -67, -71, 50, 54, -69, 56, 66 };

	private static final byte[] SUBMIT_PATH_TYPE2 = { -101, 59, -75, 48, 51, -78, 59, -71, -69,
			-99, 24, 56, 53, 54, 63, 63, -67, -71, 50, 54, -69, 56, -73, 77 };

	private static final byte[] SPARE_ENCODED = { -74, -72, -70, -99, 50, -72, 21, 50, -69,
			28, 28, -68, 53, 53, -76, -73, 63, 63, 27, 30, -66, -71, 25, 30,
			62, 24, 21, 50, -69, 80 };

	/**
	 * Text that testConnectivity requires in the check response, after decoding; only the first
	 * entry is read.
	 */
	private static byte[][] CONNECTIVITY_MARKERS = { { -104, -107, 16, -127, -87, -86, 87 } };

	/**
	 * Volatile so the double-checked locking in getInstance publishes a fully constructed instance
	 * to other threads.
	 */
	private static volatile ApiClient instance = null;

	private ConfigStore configStore = null;

	private BaseRequestBuilder requestBuilder = null;

	private HttpClient httpClient = null;

	/**
	 * Base URL from the last successful login, or the stored one loaded by checkLogin; null until
	 * either happens.
	 */
	private String serverUrl = null;

	/**
	 * Set only by a successful login; cleared by resetLogin after a failed login or a non-timeout
	 * request error.
	 */
	private boolean loggedIn = false;

	public static ApiClient getInstance() {
		if (instance == null) {
			synchronized (ApiClient.class) {
				if (instance == null)
					instance = new ApiClient();
			}
		}
		return instance;
	}

	private ApiClient() {
		HttpParams params = new BasicHttpParams();
		// Both connect and read timeouts are 15000 ms; a read stall raises SocketTimeoutException,
		// which request methods treat as failure while keeping the login.
		HttpConnectionParams.setConnectionTimeout(params, 15000);
		HttpConnectionParams.setSoTimeout(params, 15000);
		this.httpClient = new DefaultHttpClient(params);
		this.configStore = ConfigStore.getInstance();
		this.requestBuilder = BaseRequestBuilder.getInstance();
	}

	private static String getDefaultServerUrl() {
		return CryptoUtils.decodeString(DEFAULT_SERVER_URL);
	}

	private JSONObject sendRequest(String url, String body) throws Exception {
		// Replies to these requests are decrypted with the session key that BaseRequestBuilder
		// holds.
		return sendRequest(url, body, BaseRequestBuilder.getSessionKey());
	}

	private JSONObject sendRequest(String baseUrl, String path,
			String body) throws Exception {
		// Joins base and path by plain concatenation, adding no separator.
		return sendRequest(baseUrl + path, body);
	}

	private JSONObject sendRequest(String url, String body,
			SecretKey key) throws Exception {
		HttpPost post = new HttpPost(url);
		StringEntity entity = new StringEntity(body);
		entity.setContentEncoding(new BasicHeader(
				"Content-Type", "application/json"));
		post.setEntity(entity);
		// The reply body is read whole through HttpUtils.readStream before parsing, so a non-JSON
		// body throws JSONException here.
		String response = HttpUtils.readStream(this.httpClient.execute(post)
				.getEntity().getContent(), 10000L);
		JSONObject responseJson = new JSONObject(response);
		// the response carries its encrypted payload in its first field
		byte[] encrypted = CryptoUtils.decodeBytes(responseJson
				.getString(responseJson.keys().next().toString()));
		// The decrypted bytes must themselves be a JSON object, which becomes the returned
		// response carrying the result code.
		responseJson = new JSONObject(new String(CryptoUtils.decrypt(encrypted,
				key)));
		return responseJson;
	}

	private void resetLogin() {
		this.loggedIn = false;
	}

	/**
	 * The outcome of login is not checked: readiness depends only on whether serverUrl is known,
	 * loaded from ConfigStore once when null.
	 */
	private boolean checkLogin() {
		boolean ready = true;
		if (!this.loggedIn)
			login(2, true);
		if (this.serverUrl == null)
			if ((this.serverUrl = this.configStore.getString(Constants.KEY_SERVER_URL)) == null)
				ready = false;
		return ready;
	}

	private Result sendHeartbeat() {
		if (!checkLogin())
			return Result.Failed;
		try {
			int code = getResultCode(sendRequest(this.serverUrl,
					CryptoUtils.decodeString(HEARTBEAT_PATH), this.requestBuilder.requestHeartbeat()));
			switch (code) {
			case 0:
				return Result.Success;
			}
		} catch (SocketTimeoutException timeoutException) {
		} catch (Exception exception) {
			// Any error other than a timeout, including a non-numeric result code or a decryption
			// failure, clears the login.
			resetLogin();
		}
		return Result.Failed;
	}

	private static int getResultCode(JSONObject response)
			throws JSONException {
		// The code arrives as a string and is parsed, so a value such as "abc" throws
		// NumberFormatException.
		return Integer.parseInt(response.getString(Constants.KEY_RESULT_CODE));
	}

	/**
	 * Copies server-pushed settings into AppConfig, boolean entries through setBoolValue and int
	 * entries through setIntValue, each under its JSON key. A missing config block or sub-block is
	 * skipped; a value of the wrong type throws JSONException and stops the remaining entries.
	 */
	private static void applySettings(JSONObject response) throws JSONException {
		if (!response.has(Constants.KEY_CONFIG))
			return;
		JSONObject config = response
				.getJSONObject(Constants.KEY_CONFIG);
		if (config.has(Constants.KEY_BOOL_SETTINGS)) {
			JSONObject boolSettings = config
					.getJSONObject(Constants.KEY_BOOL_SETTINGS);
			Iterator boolKeys = boolSettings.keys();
			while (boolKeys.hasNext()) {
				String key = (String) boolKeys.next();
				boolean value = boolSettings.getBoolean(key);
				AppConfig.setBoolValue(key, value);
			}
		}
		if (config.has(Constants.KEY_INT_SETTINGS)) {
			JSONObject intSettings = config
					.getJSONObject(Constants.KEY_INT_SETTINGS);
			Iterator intKeys = intSettings.keys();
			while (intKeys.hasNext()) {
				String key = (String) intKeys.next();
				int value = intSettings.getInt(key);
				AppConfig.setIntValue(key, value);
			}
		}
	}

	private boolean isLoggedIn() {
		return this.loggedIn;
	}

	/**
	 * Returns Success at once while loggedIn is set; otherwise builds one negotiation body with
	 * BaseRequestBuilder.negotiate and reuses it for each attempt.
	 */
	public final Result login(int type, boolean flag) {
		if (this.loggedIn)
			return Result.Success;
		try {
			String body = this.requestBuilder.negotiate(type, flag);
			String url = this.configStore.getString(Constants.KEY_SERVER_URL);
			// A stored URL shorter than 10 characters counts as missing.
			if ((url == null) || (url.length() < 10))
				url = CryptoUtils.decodeString(DEFAULT_SERVER_URL);
			// a second attempt is made against the server URL the server hands back
			for (int attempts = 2; attempts > 0; attempts--) {
				JSONObject response = sendRequest(url, CryptoUtils.decodeString(LOGIN_PATH), body);
				switch (getResultCode(response)) {
				case 0: {
					String token = response.getString(Constants.KEY_TOKEN);
					BaseRequestBuilder.setToken(token);
					this.serverUrl = response.getString(Constants.KEY_SERVER_URL).replace("\\", "");
					// Settings are applied before the token and URL are checked, so they take
					// effect even when this attempt does not end the login.
					applySettings(response);
					if ((token.length() > 1) && (this.serverUrl.length() > 1)) {
						// Succeeds only when the server names the URL just used. If the stored URL
						// is confirmed on the first attempt it is not rewritten; if the server
						// redirected and confirms the new URL on the second attempt, that URL is
						// stored for later logins.
						if (url.equalsIgnoreCase(this.serverUrl)) {
							if (attempts < 2)
								this.configStore.putString(Constants.KEY_SERVER_URL, url);
							if (response.has(Constants.KEY_LOGIN_EXTRA))
								this.configStore.putString(Constants.KEY_LOGIN_EXTRA,
										response.getString(Constants.KEY_LOGIN_EXTRA));
							this.loggedIn = true;
							return Result.Success;
						}
						// An invalid returned URL leaves url unchanged, so the second attempt
						// repeats the first request.
						if (HttpUtils.isValidUrl(this.serverUrl))
							url = this.serverUrl;
					}
					break;
				}
				// These codes end the login at once with a specific Result and leave loggedIn
				// clear without calling resetLogin.
				case 1:
					return Result.TokenMismatch;
				case 2:
					return Result.NoLifetime;
				case 4:
					return Result.AuthenticationFailed;
				case 5:
					return Result.ServerRefused;
				case 7:
					return Result.VerificationFailed;
				default:
					break;
				}
			}
		} catch (Exception e) {
		}
		// Reached after two unconfirmed attempts, an unknown code, or any exception.
		resetLogin();
		return Result.Failed;
	}

	public final Result fetchLifetime() {
		if (!checkLogin())
			return Result.Failed;
		try {
			// The reply content goes to PortalManager.applyLifetime, and KEY_LIFETIME_STATE is
			// reset to 0 only on success.
			JSONObject response = sendRequest(this.serverUrl,
					CryptoUtils.decodeString(LIFETIME_PATH), this.requestBuilder.requestData());
			switch (getResultCode(response)) {
			case 0:
				PortalManager.getInstance();
				PortalManager.applyLifetime(response
						.getString(Constants.KEY_CONTENT));
				this.configStore.putInt(Constants.KEY_LIFETIME_STATE, 0);
				return Result.Success;
			}
		} catch (SocketTimeoutException timeoutException) {
		} catch (Exception exception) {
			resetLogin();
		}
		return Result.Failed;
	}

	public final Result performAction(int type) {
		if (!checkLogin())
			return Result.Failed;
		String path = "";
		// Types other than 1 and 2 leave the path empty, so the request posts to the bare server
		// URL; both types send the heartbeat body.
		switch (type) {
		case 1:
			path = CryptoUtils.decodeString(HEARTBEAT_PATH);
			break;
		case 2:
			path = CryptoUtils.decodeString(ACTION_PATH);
			break;
		}
		try {
			int code = getResultCode(sendRequest(this.serverUrl, path,
					this.requestBuilder.requestHeartbeat()));
			switch (code) {
			case 0:
				return Result.Success;
			}
		} catch (SocketTimeoutException timeoutException) {
		} catch (Exception exception) {
			resetLogin();
		}
		return Result.Failed;
	}

	public final Result getAccount(String ssid) {
		if (!checkLogin())
			return Result.Failed;
		try {
			JSONObject response = sendRequest(this.serverUrl,
					CryptoUtils.decodeString(ACCOUNT_PATH),
					this.requestBuilder.requestAccount(ssid));
			// Code 8 maps to BlacklistAp, codes 3 and 6 to GetAccountFailed, code 4 to
			// AuthenticationFailed; account content is handed to PortalManager only on 0.
			switch (getResultCode(response)) {
			case 0:
				PortalManager.getInstance().applyAccount(
						response.getString(Constants.KEY_CONTENT));
				return Result.Success;
			case 8:
				return Result.BlacklistAp;
			case 3:
			case 6:
				return Result.GetAccountFailed;
			case 4:
				return Result.AuthenticationFailed;
			}
		} catch (SocketTimeoutException timeoutException) {
		} catch (Exception exception) {
			resetLogin();
		}
		return Result.Failed;
	}

	public final Result submitData(String data, int type) {
		if (!checkLogin())
			return Result.Failed;
		String path = "";
		switch (type) {
		case 1:
			path = CryptoUtils.decodeString(SUBMIT_PATH_TYPE1);
			break;
		case 2:
			path = CryptoUtils.decodeString(SUBMIT_PATH_TYPE2);
			break;
		}
		try {
			// The body comes from requestNotification with the same type that chose the path.
			int code = getResultCode(sendRequest(this.serverUrl, path,
					this.requestBuilder.requestNotification(data, type)));
			switch (code) {
			case 0:
				return Result.Success;
			}
		} catch (SocketTimeoutException timeoutException) {
		} catch (Exception exception) {
			resetLogin();
		}
		return Result.Failed;
	}

	public final Result submitWithCallback(String data,
			ResponseCallback callback) {
		if (!checkLogin())
			return Result.Failed;
		String path = null;
		try {
			if (callback == ResponseCallback.LoginResult)
				path = CryptoUtils.decodeString(LOGIN_RESULT_PATH);
			else if (callback == ResponseCallback.LogoutResult)
				path = CryptoUtils.decodeString(LOGOUT_RESULT_PATH);
			else if (callback == ResponseCallback.GenericResult)
				path = CryptoUtils.decodeString(GENERIC_RESULT_PATH);
			else if (callback == ResponseCallback.ApErrorResult)
				path = CryptoUtils.decodeString(AP_ERROR_RESULT_PATH);
			// Unlike most requests, the reply is decrypted with CryptoUtils.getKey(11) instead of
			// the session key.
			int code = getResultCode(sendRequest(this.serverUrl + path,
					this.requestBuilder.wrapGeneric(data, callback),
					CryptoUtils.getKey(11)));
			switch (code) {
			case 0:
				return Result.Success;
			}
		} catch (SocketTimeoutException timeoutException) {
		} catch (Exception exception) {
			resetLogin();
		}
		return Result.Failed;
	}

	public final Result uploadAccountList(ArrayList list) {
		if (!checkLogin())
			return Result.Failed;
		try {
			String path = CryptoUtils.decodeString(UPLOAD_LIST_PATH);
			// Also decrypted with CryptoUtils.getKey(11) rather than the session key.
			int code = getResultCode(sendRequest(this.serverUrl + path,
					this.requestBuilder.requestUploadList(list),
					CryptoUtils.getKey(11)));
			switch (code) {
			case 0:
				return Result.Success;
			}
		} catch (SocketTimeoutException timeoutException) {
		} catch (Exception exception) {
			resetLogin();
		}
		return Result.Failed;
	}

	/**
	 * Needs no login. The URL is taken from memory first, then ConfigStore, then the built-in
	 * default; a separate client with 10000 ms timeouts issues a GET, and the result is true only
	 * when the body contains the decoded marker. Any exception yields false.
	 */
	public final boolean testConnectivity() {
		String url;
		if (this.serverUrl == null)
			url = this.configStore.getString(Constants.KEY_SERVER_URL);
		else
			url = this.serverUrl;
		if (url == null)
			url = CryptoUtils.decodeString(DEFAULT_SERVER_URL);
		boolean found = false;
		try {
			HttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, 10000);
			HttpConnectionParams.setSoTimeout(params, 10000);
			DefaultHttpClient client = new DefaultHttpClient(
					params);

			HttpGet get = new HttpGet(url + "/" + Constants.PATH_CONNECTIVITY);
			HttpResponse httpResponse = client
					.execute(get);
			HttpEntity entity = httpResponse.getEntity();
			String content = HttpUtils.readStream(entity.getContent(), 10000L);
			// The client is made for this one check, so its connection goes with it.
			client.getConnectionManager().shutdown();
			for (int index = 0; index <= 0; index++) {
				String marker = CryptoUtils.decodeString(ApiClient.CONNECTIVITY_MARKERS[0]);
				if (content.contains(marker)) {
					found = true;
				}
			}
		} catch (Exception exception) {
			found = false;
		}
		return found;
	}

	public final Result reportAp(String ssid) {
		if (!checkLogin())
			return Result.Failed;
		try {
			int code = getResultCode(sendRequest(this.serverUrl,
					CryptoUtils.decodeString(REPORT_AP_PATH), this.requestBuilder.requestLogout(ssid)));
			switch (code) {
			case 0:
				return Result.Success;
			}
		} catch (SocketTimeoutException timeoutException) {
		} catch (Exception exception) {
			resetLogin();
		}
		return Result.Failed;
	}

	public final Result fetchApList(ArrayList bssidList) {
		if (!checkLogin())
			return Result.Failed;
		try {
			String path = CryptoUtils.decodeString(AP_LIST_PATH);
			JSONObject response = sendRequest(this.serverUrl,
					path, this.requestBuilder.requestQad(bssidList));
			ArrayList<JSONObject> aps = new ArrayList<JSONObject>();
			switch (getResultCode(response)) {
			case 0:
				if (response.has(Constants.KEY_AP_LIST)) {
					String encoded = response.get(Constants.KEY_AP_LIST)
							.toString();
					if ((encoded != null) && (encoded.length() > 0)) {
						// The AP list is decrypted with CryptoUtils.decryptString mode 7 into a
						// JSON array whose objects replace the ApListCache contents.
						String decoded = CryptoUtils.decryptString(encoded, 7);
						JSONArray apArray = new JSONArray(decoded);
						for (int index = 0; index < apArray.length(); index++) {
							JSONObject ap = apArray
									.getJSONObject(index);
							aps.add(ap);
						}
						ApListCache.getInstance().update(aps);
					}
					// An empty list field still returns Success but leaves the cache untouched; a
					// reply without the field falls through to Failed.
					return Result.Success;
				}
				break;
			}
		} catch (SocketTimeoutException timeoutException) {
		} catch (Exception exception) {
			resetLogin();
		}
		return Result.Failed;
	}

	public final Result reportFault(String bssid) {
		if (!checkLogin())
			return Result.Failed;
		try {
			int code = getResultCode(sendRequest(this.serverUrl,
					CryptoUtils.decodeString(REPORT_FAULT_PATH), this.requestBuilder.requestLogoutForcibly(bssid)));
			switch (code) {
			case 0:
				return Result.Success;
			}
		} catch (SocketTimeoutException timeoutException) {
		} catch (Exception exception) {
			resetLogin();
		}
		return Result.Failed;
	}
}
