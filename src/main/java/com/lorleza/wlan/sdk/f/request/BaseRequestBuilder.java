package com.lorleza.wlan.sdk.f.request;

import com.lorleza.wlan.sdk.config.Constants;
import com.lorleza.wlan.sdk.connect.ConnectionManager;
import com.lorleza.wlan.sdk.crypto.CryptoUtils;
import com.lorleza.wlan.sdk.scheduler.AccessLog.ResponseCallback;
import com.lorleza.wlan.sdk.storage.ConfigStore;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the bodies of the SDK's server requests. A body travels as
 * {"Id": key type, "Data": Base64 of the AES-encrypted JSON}.
 */
public abstract class BaseRequestBuilder {
	/** Key type of the session payloads (the server answers with the type it was sent). */
	private static final int SESSION_KEY_TYPE = 3;

	/** Where the last issued token is kept across runs. */
	protected interface TokenRecord {
		String getToken();
	}

	private static RequestBuilder instance = null;

	/** The token of the current login. */
	protected static String token = "";
	protected int keyType = SESSION_KEY_TYPE;
	protected final ConfigStore settings = ConfigStore.getInstance();
	protected final ConnectionManager deviceInfo = ConnectionManager.getInstance();
	protected final TokenRecord recordStore = new TokenRecord() {
		@Override
		public String getToken() {
			return settings.getString(Constants.KEY_TOKEN);
		}
	};

	public static synchronized RequestBuilder getInstance() {
		if (instance == null) {
			instance = new RequestBuilder();
		}
		return instance;
	}

	/** The key of the session payloads. */
	public static SecretKey getSessionKey() {
		return CryptoUtils.getKey(getInstance().keyType);
	}

	public static void setToken(String newToken) {
		token = newToken;
		ConfigStore.getInstance().putString(Constants.KEY_TOKEN, newToken);
	}

	protected final String encryptRequest(JSONObject body) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException, JSONException {
		return wrapWithKeyType(body.toString(), keyType);
	}

	protected final String wrapWithKeyType(String body, int type) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException, JSONException {
		JSONObject wrapped = new JSONObject();
		wrapped.put(Constants.KEY_ID, type);
		wrapped.put(Constants.KEY_DATA, CryptoUtils.encodeToString(CryptoUtils.encrypt(body.getBytes(StandardCharsets.UTF_8), type)));
		return wrapped.toString();
	}

	public abstract String wrapGeneric(String data, ResponseCallback callback) throws Exception;

	protected abstract JSONObject buildStatusBody() throws JSONException;

	protected abstract JSONObject buildNegotiateBody(int type, boolean flag) throws JSONException;

	protected abstract JSONObject buildAccountBody(String ssid) throws JSONException;

	protected abstract JSONObject buildHeartbeatBody() throws JSONException;

	protected abstract JSONObject buildLogoutBody(String ssid) throws JSONException;

	/** Login: type 1 registers, 2 logs in again. */
	public final String negotiate(int type, boolean flag) throws Exception {
		return encryptRequest(buildNegotiateBody(type, flag));
	}

	public final String requestData() throws Exception {
		return encryptRequest(buildStatusBody());
	}

	public final String requestHeartbeat() throws Exception {
		return encryptRequest(buildHeartbeatBody());
	}

	/** Asks for an account for the SSID. */
	public final String requestAccount(String ssid) throws Exception {
		return encryptRequest(withSsid(buildAccountBody(ssid), ssid));
	}

	/** Tells the server the user went offline at the access point. */
	public final String requestLogout(String ssid) throws Exception {
		return encryptRequest(withSsid(buildLogoutBody(ssid), ssid));
	}

	/** Tells the server of an access point (type 1: logged in). */
	public final String requestNotification(String ssid, int type) throws Exception {
		JSONObject body = withSsid(buildHeartbeatBody(), ssid);
		body.put(Constants.KEY_ID, type);
		return encryptRequest(body);
	}

	public final String requestUploadList(ArrayList list) throws Exception {
		JSONObject body = buildStatusBody();
		body.put(Constants.KEY_AP_LIST, new JSONArray(list));
		return encryptRequest(body);
	}

	/** Asks for the access point list around the given BSSIDs. */
	public final String requestQad(ArrayList bssids) throws Exception {
		JSONObject body = buildStatusBody();
		body.put(Constants.KEY_BSSID, new JSONArray(bssids));
		return encryptRequest(body);
	}

	/** Asks the server to log the user off at the access point. */
	public final String requestLogoutForcibly(String ssid) throws Exception {
		return encryptRequest(withSsid(buildLogoutBody(ssid), ssid));
	}

	/** The access point in a field of its own, as the builders' fields may not keep it. */
	private static JSONObject withSsid(JSONObject body, String ssid) throws JSONException {
		return body.put(Constants.KEY_SSID, ssid);
	}
}
