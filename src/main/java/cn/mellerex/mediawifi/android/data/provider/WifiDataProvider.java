/*
 * Turns each WiFi service operation into one asynchronous HTTP request and hands the parsed
 * outcome to the caller's IDataListener. Every method except ping builds a parameter map from
 * getParamsMap with a remote method name and the phone number, adds its own fields, and posts it
 * to serviceUrl. The reply handler then logs the exchange through addInterfaceLog before parsing
 * code, msg and any data into a Result tagged with one of the DATA_KEY constants. Transport
 * failures and parsing exceptions go to onError, while every parsed reply, whatever its code, goes
 * to onDataResponse, so callers must check the code themselves. Methods return at once and results
 * arrive later in the handler callbacks; only getWiFiAccount also writes what it parses into
 * aCache.
 */
package cn.mellerex.mediawifi.android.data.provider;

import android.content.Context;
import android.util.Log;

import cn.mellerex.framework.android.data.Result;
import cn.mellerex.framework.android.interfaces.IDataListener;
import cn.mellerex.mediawifi.android.bean.Ssid;
import cn.mellerex.mediawifi.android.bean.WifiAccount;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * WiFi相关数据获取对象
 */
public class WifiDataProvider extends BaseDataProvider {

	/** 获取热点信息 */
	public static final String DATA_KEY_GET_SSIDS = "wifi_getSSIDs";
	/** 根据mac地址获取热点信息 */
	public static final String DATA_KEY_GET_SSIDS_BY_MAC = "wifi_getSSIDsByMac";
	/** 根据手机号码获取WiFi密码 */
	public static final String DATA_KEY_GET_PASSWORD = "wifi_getPassword";
	/** 注册用户 */
	public static final String DATA_KEY_REGISTRATION = "wifi_registration";
	/** 登录 */
	public static final String DATA_KEY_LOGIN = "wifi_login";
	/** 绑定用户 */
	public static final String DATA_KEY_BINDING = "wifi_binding";
	/** V2版本获取WiFi帐号密码的方法 */
	public static final String DATA_KEY_GET_WIFI_ACCOUNT = "wifi_getWiFiAccount";
	/** 修改密码 */
	public static final String DATA_KEY_MODIFY_PASSWORD = "wifi_modifyPassword";
	/** 上传位置信息 */
	public static final String DATA_KEY_UPLOAD_POSITION = "wifi_uploadPosition";
	/** 连接测试 */
	public static final String DATA_KEY_PING = "wifi_ping";


	public WifiDataProvider(Context context) {
		super(context);
	}

	/**
	 * 获取热点信息
	 * 
	 * @param latitude
	 *            纬度
	 * @param longitude
	 *            经度
	 * @param distance
	 *            距离
	 * @param limit
	 *            获取的条目
	 * @param eventCallback
	 *            结果的回调
	 */
	public void getSSIDs(String phoneNum, double latitude, double longitude, int distance, int limit,
			final IDataListener<Result<List<Ssid>>> eventCallback) {
		// The first argument is the remote method name sent to the service. The map is final
		// because the anonymous handler below reads it again for addInterfaceLog once the reply
		// arrives.
		final Map<String, String> paramsMap = getParamsMap("getSSIDs", phoneNum);
		// Numbers are sent as their String.valueOf text; for example latitude 31.2 becomes "31.2"
		// and distance 500 becomes "500".
		paramsMap.put("latitude", String.valueOf(latitude));
		paramsMap.put("longitude", String.valueOf(longitude));
		paramsMap.put("distance", String.valueOf(distance));
		paramsMap.put("limit", String.valueOf(limit));
		RequestParams requestParams = new RequestParams(paramsMap);
		// post returns immediately, and nothing is delivered to eventCallback until one of the
		// handler methods below runs.
		asyncHttpClient.post(serviceUrl, requestParams, new JsonResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				Log.d(TAG, "response=" + response);
				try {
					addInterfaceLog(paramsMap, response);

					// optInt yields 0 when code is absent or not numeric, and optString yields an
					// empty string when msg is absent. A bare reply therefore reads as code 0 with
					// no message.
					int resultCode = response.optInt("code");
					String resultDesc = response.optString("msg");
					Result<List<Ssid>> result = new Result<List<Ssid>>(DATA_KEY_GET_SSIDS, resultCode, resultDesc);
					List<Ssid> resultData = new ArrayList<Ssid>();
					// optJSONObject returns null when data is missing or is not an object, and
					// optJSONArray does the same for ssids. The next dereference then throws
					// NullPointerException, which the catch turns into onError instead of an empty
					// list.
					JSONObject jsonData = response.optJSONObject("data");
					JSONArray jsonSsids = jsonData.optJSONArray("ssids");
					for (int i = 0; i < jsonSsids.length(); i++) {
						// An element that is not an object gives null here and fails on the first
						// field read, which sends the whole list to onError.
						JSONObject jsonSsid = jsonSsids.optJSONObject(i);
						Ssid ssid = new Ssid();
						ssid.partnerId = jsonSsid.optString("partnerId");
						ssid.partnerName = jsonSsid.optString("partnerName");
						ssid.ssidId = jsonSsid.optString("ssidId");
						ssid.ssidSpecId = jsonSsid.optString("ssidSpecId");
						ssid.ssidMac = jsonSsid.optString("ssidMac");
						// Missing numeric fields fall back to 0 for optInt and to NaN for
						// optDouble, so check coordinates with Double.isNaN before using them.
						ssid.ssidDistance = jsonSsid.optInt("ssidDistance");
						ssid.ssidLatitude = jsonSsid.optDouble("ssidLatitude");
						ssid.ssidLongitude = jsonSsid.optDouble("ssidLongitude");
						ssid.ssidAddress = jsonSsid.optString("ssidAddress");
						ssid.ssidName = jsonSsid.optString("ssidName");
						ssid.loginType = jsonSsid.optInt("loginType");
						resultData.add(ssid);
					}
					result.data = resultData;
					// Called for any code, not only success. If the listener itself throws, the
					// catch below also calls onError, so both callbacks can fire for one reply.
					eventCallback.onDataResponse(DATA_KEY_GET_SSIDS, resultCode, result);
				} catch (Exception e) {
					Log.e(TAG, e.getMessage(), e);
					eventCallback.onError(DATA_KEY_GET_SSIDS, e);
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				// errorResponse is ignored here, so any error body sent with a failed status does
				// not reach the caller; only the throwable is passed on.
				Log.e(TAG, throwable.getMessage(), throwable);
				eventCallback.onError(DATA_KEY_GET_SSIDS, throwable);
			}

		});
	}

	/**
	 * 根据mac地址获取热点信息
	 * 
	 * @param macs
	 *            mac地址列表
	 * @param eventCallback
	 *            结果的回调
	 */
	public void getSSIDsByMac(String phoneNum, List<String> macs, final IDataListener<Result<List<Ssid>>> eventCallback) {
		// Joins the addresses with "|"; for example ["aa","bb"] gives "aa|bb|", and the trailing
		// separator is then dropped to give "aa|bb".
		StringBuilder mac = new StringBuilder();
		for (String string : macs) {
			mac.append(string + "|");
		}
		// An empty list leaves the builder empty, and without this check deleteCharAt(-1) would
		// throw StringIndexOutOfBoundsException. With the check, the request is sent with an empty
		// mac value. A null list throws at the loop above before any request starts.
		if (mac.length() > 0) {
			mac.deleteCharAt(mac.length() - 1);
		}
		final Map<String, String> paramsMap = getParamsMap("getSSIDsByMac", phoneNum);
		paramsMap.put("mac", mac.toString());
		RequestParams requestParams = new RequestParams(paramsMap);
		asyncHttpClient.post(serviceUrl, requestParams, new JsonResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				Log.d(TAG, "response=" + response);
				try {
					addInterfaceLog(paramsMap, response);

					int resultCode = response.optInt("code");
					String resultDesc = response.optString("msg");
					Result<List<Ssid>> result = new Result<List<Ssid>>(DATA_KEY_GET_SSIDS_BY_MAC, resultCode,
							resultDesc);
					List<Ssid> resultData = new ArrayList<Ssid>();
					// Parsing matches getSSIDs field for field, with the same null behaviour when
					// the data or ssids entry is missing.
					JSONObject jsonData = response.optJSONObject("data");
					JSONArray jsonSsids = jsonData.optJSONArray("ssids");
					for (int i = 0; i < jsonSsids.length(); i++) {
						JSONObject jsonSsid = jsonSsids.optJSONObject(i);
						Ssid ssid = new Ssid();
						ssid.partnerId = jsonSsid.optString("partnerId");
						ssid.partnerName = jsonSsid.optString("partnerName");
						ssid.ssidId = jsonSsid.optString("ssidId");
						ssid.ssidSpecId = jsonSsid.optString("ssidSpecId");
						ssid.ssidMac = jsonSsid.optString("ssidMac");
						ssid.ssidDistance = jsonSsid.optInt("ssidDistance");
						ssid.ssidLatitude = jsonSsid.optDouble("ssidLatitude");
						ssid.ssidLongitude = jsonSsid.optDouble("ssidLongitude");
						ssid.ssidAddress = jsonSsid.optString("ssidAddress");
						ssid.ssidName = jsonSsid.optString("ssidName");
						ssid.loginType = jsonSsid.optInt("loginType");
						resultData.add(ssid);
					}
					result.data = resultData;
					// Tagged with the by-MAC key so that a listener shared with getSSIDs can tell
					// the two replies apart.
					eventCallback.onDataResponse(DATA_KEY_GET_SSIDS_BY_MAC, resultCode, result);
				} catch (Exception e) {
					Log.e(TAG, e.getMessage(), e);
					eventCallback.onError(DATA_KEY_GET_SSIDS_BY_MAC, e);
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				Log.e(TAG, throwable.getMessage(), throwable);
				eventCallback.onError(DATA_KEY_GET_SSIDS_BY_MAC, throwable);
			}

		});
	}

	/**
	 * 获取WiFi密码
	 * 
	 * @param phoneNum
	 *            手机号码
	 * @param type
	 *            密码类型
	 * @param eventCallback
	 *            结果的回调
	 */
	public void getPassword(String phoneNum, int type, final IDataListener<Result<String>> eventCallback) {
		final Map<String, String> paramsMap = getParamsMap("getPassword", phoneNum);
		// type is sent as its decimal text; its meaning is decided by the service.
		paramsMap.put("type", String.valueOf(type));
		RequestParams requestParams = new RequestParams(paramsMap);
		asyncHttpClient.post(serviceUrl, requestParams, new JsonResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// the response carries the password, so it is not logged
				Log.d(TAG, "response received");
				try {
					addInterfaceLog(paramsMap, response);

					int resultCode = response.optInt("code");
					String resultDesc = response.optString("msg");
					Result<String> result = new Result<String>(DATA_KEY_GET_PASSWORD, resultCode, resultDesc);
					// A reply without a data object makes the next line throw, which reaches
					// onError. A data object without password yields an empty string rather than
					// null.
					JSONObject jsonData = response.optJSONObject("data");
					String resultData = jsonData.optString("password");
					result.data = resultData;
					eventCallback.onDataResponse(DATA_KEY_GET_PASSWORD, resultCode, result);
				} catch (Exception e) {
					Log.e(TAG, e.getMessage(), e);
					eventCallback.onError(DATA_KEY_GET_PASSWORD, e);
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				Log.e(TAG, throwable.getMessage(), throwable);
				eventCallback.onError(DATA_KEY_GET_PASSWORD, throwable);
			}

		});
	}

	/**
	 * 注册用户
	 * 
	 * @param phoneNum
	 *            手机号码
	 * @param password
	 *            登录密码
	 * @param eventCallback
	 *            结果的回调
	 */
	public void registration(String phoneNum, String password, final IDataListener<Result<String>> eventCallback) {
		final Map<String, String> paramsMap = getParamsMap("registration", phoneNum);
		paramsMap.put("password", password);
		RequestParams requestParams = new RequestParams(paramsMap);
		asyncHttpClient.post(serviceUrl, requestParams, new JsonResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// the response carries the password, so it is not logged
				Log.d(TAG, "response received");
				try {
					addInterfaceLog(paramsMap, response);

					int resultCode = response.optInt("code");
					String resultDesc = response.optString("msg");
					Result<String> result = new Result<String>(DATA_KEY_REGISTRATION, resultCode, resultDesc);
					JSONObject jsonData = response.optJSONObject("data");
					// Registration reads a password field back from data and delivers it as the
					// Result payload; a missing field gives an empty string.
					String resultData = jsonData.optString("password");
					result.data = resultData;
					eventCallback.onDataResponse(DATA_KEY_REGISTRATION, resultCode, result);
				} catch (Exception e) {
					Log.e(TAG, e.getMessage(), e);
					eventCallback.onError(DATA_KEY_REGISTRATION, e);
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				Log.e(TAG, throwable.getMessage(), throwable);
				eventCallback.onError(DATA_KEY_REGISTRATION, throwable);
			}

		});
	}

	/**
	 * 登录
	 * 
	 * @param phoneNum
	 *            手机号码
	 * @param password
	 *            登录密码
	 * @param loginType
	 *            第三方帐号类型
	 * @param ssoId
	 *            第三方帐号ID，可为null
	 * @param eventCallback
	 *            结果的回调
	 */
	public void login(String phoneNum, String password, String loginType, String ssoId,
			final IDataListener<Result<String>> eventCallback) {
		// The remote method is loginV2; DATA_KEY_LOGIN is only the local tag used for the Result
		// and the listener.
		final Map<String, String> paramsMap = getParamsMap("loginV2", phoneNum);
		paramsMap.put("password", password);
		// thirdpartyId is left out entirely when ssoId is null, while thirdpartyType is always
		// put. A phone-and-password login therefore still passes loginType.
		if (ssoId != null) {
			paramsMap.put("thirdpartyId", ssoId);
		}
		paramsMap.put("thirdpartyType", loginType);
		RequestParams requestParams = new RequestParams(paramsMap);
		asyncHttpClient.post(serviceUrl, requestParams, new JsonResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				Log.d(TAG, "response=" + response);
				try {
					addInterfaceLog(paramsMap, response);

					int resultCode = response.optInt("code");
					String resultDesc = response.optString("msg");
					// No data is read for login: the caller gets only code and msg, and
					// result.data is never assigned here.
					Result<String> result = new Result<String>(DATA_KEY_LOGIN, resultCode, resultDesc);
					eventCallback.onDataResponse(DATA_KEY_LOGIN, resultCode, result);
				} catch (Exception e) {
					Log.e(TAG, e.getMessage(), e);
					eventCallback.onError(DATA_KEY_LOGIN, e);
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				Log.e(TAG, throwable.getMessage(), throwable);
				eventCallback.onError(DATA_KEY_LOGIN, throwable);
			}

		});
	}

	/**
	 * 绑定
	 * 
	 * @param phoneNum
	 *            手机号码
	 * @param password
	 *            登录密码
	 * @param ssoType
	 *            第三方帐号类型
	 * @param ssoId
	 *            第三方帐号ID
	 * @param eventCallback
	 *            结果的回调
	 */
	public void binding(String phoneNum, String password, String ssoType, String ssoId,
			final IDataListener<Result<String>> eventCallback) {
		final Map<String, String> paramsMap = getParamsMap("binding", phoneNum);
		paramsMap.put("password", password);
		// Unlike login, binding puts thirdpartyId without a null check, so ssoId is expected to be
		// a real value here.
		paramsMap.put("thirdpartyId", ssoId);
		paramsMap.put("thirdpartyType", ssoType);
		RequestParams requestParams = new RequestParams(paramsMap);
		asyncHttpClient.post(serviceUrl, requestParams, new JsonResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				Log.d(TAG, "response=" + response);
				try {
					addInterfaceLog(paramsMap, response);

					int resultCode = response.optInt("code");
					String resultDesc = response.optString("msg");
					Result<String> result = new Result<String>(DATA_KEY_BINDING, resultCode, resultDesc);
					eventCallback.onDataResponse(DATA_KEY_BINDING, resultCode, result);
				} catch (Exception e) {
					Log.e(TAG, e.getMessage(), e);
					eventCallback.onError(DATA_KEY_BINDING, e);
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				Log.e(TAG, throwable.getMessage(), throwable);
				eventCallback.onError(DATA_KEY_BINDING, throwable);
			}

		});
	}

	/**
	 * V2版本获取WiFi帐号密码的方法
	 * 
	 * @param phoneNum
	 *            手机号码
	 * @param loginType
	 *            第三方帐号类型
	 * @param ssoId
	 *            第三方帐号ID，可为null
	 * @param eventCallback
	 *            结果的回调
	 */
	public void getWiFiAccount(String phoneNum, String loginType, String ssoId,
			final IDataListener<Result<List<WifiAccount>>> eventCallback) {
		// Uses the V2 remote method, with partner "-1" and edition "2.0" sent on every call. The
		// optional third-party fields follow the same rule as in login.
		final Map<String, String> paramsMap = getParamsMap("getWiFiAccountV2", phoneNum);
		paramsMap.put("partner", "-1");
		paramsMap.put("edition", "2.0");
		if (ssoId != null) {
			paramsMap.put("thirdpartyId", ssoId);
		}
		paramsMap.put("thirdpartyType", loginType);
		RequestParams requestParams = new RequestParams(paramsMap);
		asyncHttpClient.post(serviceUrl, requestParams, new JsonResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// the response carries account passwords, so it is not logged
				Log.d(TAG, "response received");
				try {
					addInterfaceLog(paramsMap, response);

					int resultCode = response.optInt("code");
					String resultDesc = response.optString("msg");
					Result<List<WifiAccount>> result = new Result<List<WifiAccount>>(DATA_KEY_GET_WIFI_ACCOUNT,
							resultCode, resultDesc);
					ArrayList<WifiAccount> resultData = new ArrayList<WifiAccount>();
					JSONObject jsonData = response.optJSONObject("data");
					JSONArray jsonPartners = jsonData.optJSONArray("partners");
					for (int i = 0; i < jsonPartners.length(); i++) {
						JSONObject jsonPartner = jsonPartners.optJSONObject(i);
						WifiAccount wifiAccount = new WifiAccount();
						wifiAccount.account = jsonPartner.optString("account");
						wifiAccount.password = jsonPartner.optString("password");
						// split takes a regular expression, so the pipe has to be escaped; "a|b"
						// gives ["a","b"]. An absent or empty ssids gives one empty string, not an
						// empty array.
						String[] ssids = jsonPartner.optString("ssids").split("\\|");
						// Arrays.asList returns a fixed-size list backed by the array, so calling
						// add or remove on wifiAccount.ssids throws UnsupportedOperationException.
						wifiAccount.ssids = Arrays.asList(ssids);
						wifiAccount.partner = jsonPartner.optString("partner");
						resultData.add(wifiAccount);
					}
					result.data = resultData;
					// The parsed list is cached under "WifiAccount" before the listener is told.
					// This happens whatever the code is, as long as parsing succeeded; a parse
					// failure leaves any earlier cache entry untouched.
					aCache.put("WifiAccount", resultData);
					eventCallback.onDataResponse(DATA_KEY_GET_WIFI_ACCOUNT, resultCode, result);
				} catch (Exception e) {
					Log.e(TAG, e.getMessage(), e);
					eventCallback.onError(DATA_KEY_GET_WIFI_ACCOUNT, e);
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				Log.e(TAG, throwable.getMessage(), throwable);
				eventCallback.onError(DATA_KEY_GET_WIFI_ACCOUNT, throwable);
			}

		});
	}

	/**
	 * 修改密码
	 * 
	 * @param phoneNum
	 *            手机号码
	 * @param passwordOld
	 *            旧密码
	 * @param passwordNew
	 *            新密码
	 * @param eventCallback
	 *            结果的回调
	 */
	public void modifyPassword(String phoneNum, String passwordOld, String passwordNew,
			final IDataListener<Result<String>> eventCallback) {
		final Map<String, String> paramsMap = getParamsMap("modifyPassword", phoneNum);
		// Both the old and the new password are sent, and the reply carries only code and msg.
		paramsMap.put("passwordOld", passwordOld);
		paramsMap.put("passwordNew", passwordNew);
		RequestParams requestParams = new RequestParams(paramsMap);
		asyncHttpClient.post(serviceUrl, requestParams, new JsonResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				Log.d(TAG, "response=" + response);
				try {
					addInterfaceLog(paramsMap, response);

					int resultCode = response.optInt("code");
					String resultDesc = response.optString("msg");
					Result<String> result = new Result<String>(DATA_KEY_MODIFY_PASSWORD, resultCode, resultDesc);
					eventCallback.onDataResponse(DATA_KEY_MODIFY_PASSWORD, resultCode, result);
				} catch (Exception e) {
					Log.e(TAG, e.getMessage(), e);
					eventCallback.onError(DATA_KEY_MODIFY_PASSWORD, e);
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				Log.e(TAG, throwable.getMessage(), throwable);
				eventCallback.onError(DATA_KEY_MODIFY_PASSWORD, throwable);
			}

		});
	}

	/**
	 * 上传位置信息
	 * 
	 * @param phoneNum
	 *            手机号码
	 * @param latitude
	 *            纬度
	 * @param longitude
	 *            经度
	 * @param eventCallback
	 *            结果的回调
	 */
	public void uploadPosition(String phoneNum, double latitude, double longitude,
			final IDataListener<Result<String>> eventCallback) {
		// Position upload goes through the ssidUse remote method, with type fixed at "2" on every
		// call.
		final Map<String, String> paramsMap = getParamsMap("ssidUse", phoneNum);
		paramsMap.put("latitude", String.valueOf(latitude));
		paramsMap.put("longitude", String.valueOf(longitude));
		paramsMap.put("type", "2");
		RequestParams requestParams = new RequestParams(paramsMap);
		asyncHttpClient.post(serviceUrl, requestParams, new JsonResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				Log.d(TAG, "response=" + response);
				try {
					addInterfaceLog(paramsMap, response);

					int resultCode = response.optInt("code");
					String resultDesc = response.optString("msg");
					Result<String> result = new Result<String>(DATA_KEY_UPLOAD_POSITION, resultCode, resultDesc);
					eventCallback.onDataResponse(DATA_KEY_UPLOAD_POSITION, resultCode, result);
				} catch (Exception e) {
					Log.e(TAG, e.getMessage(), e);
					eventCallback.onError(DATA_KEY_UPLOAD_POSITION, e);
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				Log.e(TAG, throwable.getMessage(), throwable);
				eventCallback.onError(DATA_KEY_UPLOAD_POSITION, throwable);
			}

		});
	}

	/**
	 * 连接测试
	 * 
	 * @param phoneNum
	 *            手机号码
	 * @param eventCallback
	 *            结果的回调
	 */
	public void ping(String phoneNum, final IDataListener<Result<String>> eventCallback) {
		// A local client that shadows the shared asyncHttpClient field, so the 3000 ms connect
		// timeout applies only to this probe and leaves the other requests unchanged.
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient.setConnectTimeout(3000);
		// The probe goes to the page of the "pingUrl" setting (a fixed public page by default),
		// not to serviceUrl, and phoneNum is not sent.
		asyncHttpClient.get(getConfig("pingUrl", "http://www.baidu.com"), new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				Log.d(TAG, "response=" + response);
				// Success is judged by page content, not by status. Only a body containing this
				// text counts, and any other body that arrives with a success status is reported
				// as an error.
				if (response.contains("百度")) {
					// Code 0 with a null Result, so listeners must not read fields of the result
					// for this key.
					eventCallback.onDataResponse(DATA_KEY_PING, 0, null);
				} else {
					// The throwable passed here is null, so onError implementations have to allow
					// for that.
					eventCallback.onError(DATA_KEY_PING, null);
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
				// Connection timeouts after 3000 ms and failed statuses land here. Unlike the
				// other requests, this path writes nothing to the log before calling onError.
				eventCallback.onError(DATA_KEY_PING, throwable);
			}

		});

	}

}
