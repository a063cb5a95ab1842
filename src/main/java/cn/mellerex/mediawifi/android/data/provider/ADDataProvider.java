/*
 * Requests the ads for one or more ad slots at a position, logs the call, and parses data.ads into
 * ADInfo objects delivered in a Result. Any failure, whether network or parsing, goes to the
 * listener's onError under the same data key.
 */
package cn.mellerex.mediawifi.android.data.provider;

import android.content.Context;
import android.util.Log;

import cn.mellerex.framework.android.data.Result;
import cn.mellerex.framework.android.interfaces.IDataListener;
import cn.mellerex.mediawifi.android.bean.ADInfo;

import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 广告数据获取对象
 */
public class ADDataProvider extends BaseDataProvider {

	/** 获取广告 */
	public static final String DATA_KEY_GET_AD_RESOURCE = "ad_getADResource";

	public ADDataProvider(Context context) {
		super(context);
	}

	/**
	 * 获取广告位上的广告
	 * 
	 * @param moduleIds
	 *            广告位，多个以逗号分隔
	 * @param city
	 *            城市，可为null
	 */
	public void getADResource(String phoneNum, String moduleIds, String city, double latitude, double longitude,
			final IDataListener<Result<List<ADInfo>>> eventCallback) {
		// getParamsMap supplies action, phone, version and channel; the ad fields are added on top
		// of them.
		final Map<String, String> paramsMap = getParamsMap("getADResource", phoneNum);
		paramsMap.put("moduleIds", moduleIds);
		// A null city is left out of the request rather than sent as an empty value.
		if (city != null) {
			paramsMap.put("city", city);
		}
		paramsMap.put("latitude", String.valueOf(latitude));
		paramsMap.put("longitude", String.valueOf(longitude));
		asyncHttpClient.post(serviceUrl, new RequestParams(paramsMap), new JsonResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					// The call is logged before parsing, so it is recorded even if parsing then
					// fails.
					addInterfaceLog(paramsMap, response);
					int resultCode = response.optInt("code");
					Result<List<ADInfo>> result = new Result<List<ADInfo>>(DATA_KEY_GET_AD_RESOURCE, resultCode,
							response.optString("msg"));
					List<ADInfo> resultData = new ArrayList<ADInfo>();
					// A reply without data or data.ads throws a NullPointerException here, which
					// the catch below sends to onError instead of onDataResponse.
					JSONArray jsonAds = response.optJSONObject("data").optJSONArray("ads");
					for (int i = 0; i < jsonAds.length(); i++) {
						JSONObject jsonAd = jsonAds.optJSONObject(i);
						ADInfo adInfo = new ADInfo();
						// Missing fields default to 0 or empty strings through optInt and
						// optString.
						adInfo.module_id = jsonAd.optInt("module_id");
						adInfo.ad_title = jsonAd.optString("ad_title");
						adInfo.path = jsonAd.optString("path");
						adInfo.url = jsonAd.optString("url");
						resultData.add(adInfo);
					}
					result.data = resultData;
					eventCallback.onDataResponse(DATA_KEY_GET_AD_RESOURCE, resultCode, result);
				} catch (Exception e) {
					Log.e(TAG, String.valueOf(e), e);
					eventCallback.onError(DATA_KEY_GET_AD_RESOURCE, e);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				Log.e(TAG, String.valueOf(throwable), throwable);
				eventCallback.onError(DATA_KEY_GET_AD_RESOURCE, throwable);
			}
		});
	}
}
