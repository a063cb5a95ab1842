/*
 * Base for the app's service clients. It reads the service address from the application's config
 * map, builds the fields common to every request, logs each call to the behaviour log with
 * password fields removed, and maps non-JSON failures onto the JSON failure callback so that
 * subclasses handle a single onFailure.
 */
package cn.mellerex.mediawifi.android.data.provider;

import android.content.Context;

import cn.mellerex.framework.android.data.provider.MellerexDataProvider;
import cn.mellerex.mediawifi.android.MediaWifiApplication;
import cn.mellerex.mediawifi.android.log4j.WifiLogger;

import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 应用的数据提供类的基类：服务地址取自应用的配置文件
 */
public class BaseDataProvider extends MellerexDataProvider<Object, Object, Object> {

	/** 应用服务的地址 */
	protected String serviceUrl;

	public BaseDataProvider(Context context) {
		super(context);
		// Read once per provider; serviceUrl is null when the config has no serviceUrl.
		serviceUrl = getConfig("serviceUrl", null);
	}

	/**
	 * @return 配置文件中的值，没有时为 defaultValue
	 */
	public static String getConfig(String key, String defaultValue) {
		// Reads the map the application loaded from its config file, and returns any non-null
		// value through toString.
		Object value = MediaWifiApplication.getInstance().getConfigMap().get(key);
		return value == null ? defaultValue : value.toString();
	}

	/**
	 * 每个请求都带的参数：接口名、手机号码、版本和渠道
	 */
	protected Map<String, String> getParamsMap(String action, String phoneNum) {
		MediaWifiApplication application = MediaWifiApplication.getInstance();
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("action", action);
		// phoneNum is stored as given, null included.
		paramsMap.put("phoneNum", phoneNum);
		paramsMap.put("version", application.getVersion());
		paramsMap.put("channel", application.getChannel());
		return paramsMap;
	}

	/**
	 * 接口调用记入用户行为日志：参数（密码除外）与返回码
	 */
	protected void addInterfaceLog(Map<String, String> paramsMap, JSONObject response) {
		// Works on a copy, so removing the password fields leaves the caller's parameter map
		// untouched.
		Map<String, Object> params = new HashMap<String, Object>(paramsMap);
		params.remove("password");
		params.remove("passwordOld");
		params.remove("passwordNew");
		// The action and the reply code, 0 when absent, are logged together with the stripped
		// parameters.
		WifiLogger.addUBLog("interface", paramsMap.get("action"), params, String.valueOf(response.optInt("code")));
	}

	/**
	 * 应用服务的应答处理：内容不是 JSON 的失败（如错误页）也交给 JSON 的 onFailure
	 */
	protected static class JsonResponseHandler extends JsonHttpResponseHandler {
		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			// Casting null to JSONObject selects the JSON overload, so subclasses receive
			// errorResponse as null when the reply is plain text.
			onFailure(statusCode, headers, throwable, (JSONObject) null);
		}
	}
}
