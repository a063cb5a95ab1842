/*
 * Sends portal sign-in and sign-off requests to the configured AAA address and turns each JSON
 * reply into a Result for the caller's listener. Both calls share one handler class that differs
 * only by data key. A successful sign-in carries the sign-off URL that logoff needs later.
 */
package cn.mellerex.mediawifi.android.data.provider;

import android.content.Context;
import android.util.Log;

import cn.mellerex.framework.android.data.Result;
import cn.mellerex.framework.android.interfaces.IDataListener;

import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 热点门户（AAA）的认证与下线
 */
public class AAADataProvider extends BaseDataProvider {

	/** 认证 */
	public static final String DATA_KEY_LOGIN = "aaa_login";
	/** 下线 */
	public static final String DATA_KEY_LOGOFF = "aaa_logoff";

	/** 门户认证地址 */
	private String aaaUrl;

	public AAADataProvider(Context context) {
		super(context);
		// Read once at construction; with no aaaUrl in the config, the address stays null.
		aaaUrl = getConfig("aaaUrl", null);
	}

	/**
	 * 用WiFi账号在门户认证。成功时结果数据为下线地址；账号超出使用限制时返回码为102
	 */
	public void login(String account, String password, final IDataListener<Result<String>> eventCallback) {
		RequestParams requestParams = new RequestParams();
		requestParams.put("account", account);
		requestParams.put("password", password);
		// Sent as form fields to aaaUrl; unlike the service calls, this request is not written to
		// the interface log.
		asyncHttpClient.post(aaaUrl, requestParams, new Handler(DATA_KEY_LOGIN, eventCallback));
	}

	/**
	 * 按认证时得到的下线地址下线
	 */
	public void logoff(String logoffUrl, final IDataListener<Result<String>> eventCallback) {
		// Any URL is accepted here; the one returned in the login result is the one meant for this
		// call.
		asyncHttpClient.get(logoffUrl, new Handler(DATA_KEY_LOGOFF, eventCallback));
	}

	private class Handler extends JsonResponseHandler {
		private final String dataKey;
		private final IDataListener<Result<String>> eventCallback;

		Handler(String dataKey, IDataListener<Result<String>> eventCallback) {
			this.dataKey = dataKey;
			this.eventCallback = eventCallback;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			// A missing code becomes 0.
			int resultCode = response.optInt("code");
			Result<String> result = new Result<String>(dataKey, resultCode, response.optString("msg"));
			JSONObject jsonData = response.optJSONObject("data");
			// result.data stays null unless the reply holds data.logoffUrl.
			if (jsonData != null && jsonData.has("logoffUrl")) {
				result.data = jsonData.optString("logoffUrl");
			}
			eventCallback.onDataResponse(dataKey, resultCode, result);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			Log.e(TAG, String.valueOf(throwable), throwable);
			// Both network errors and non-JSON bodies arrive here, the latter routed through
			// JsonResponseHandler.
			eventCallback.onError(dataKey, throwable);
		}
	}
}
