/*
 * Posts user feedback with a position to the service and reports the reply's code and message to
 * the listener; the call is logged before the listener is notified.
 */
package cn.mellerex.mediawifi.android.data.provider;

import android.content.Context;
import android.util.Log;

import cn.mellerex.framework.android.data.Result;
import cn.mellerex.framework.android.interfaces.IDataListener;

import com.loopj.android.http.RequestParams;

import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 意见反馈
 */
public class FeedbackDataProvider extends BaseDataProvider {

	/** 意见反馈 */
	public static final String DATA_KEY_FEEDBACK = "feedback";

	public FeedbackDataProvider(Context context) {
		super(context);
	}

	public void feedback(String phoneNum, double latitude, double longitude, String content,
			final IDataListener<Result<String>> eventCallback) {
		final Map<String, String> paramsMap = getParamsMap("feedback", phoneNum);
		paramsMap.put("latitude", String.valueOf(latitude));
		paramsMap.put("longitude", String.valueOf(longitude));
		// The content also goes into the interface log, since only password fields are stripped.
		paramsMap.put("content", content);
		asyncHttpClient.post(serviceUrl, new RequestParams(paramsMap), new JsonResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				addInterfaceLog(paramsMap, response);
				int resultCode = response.optInt("code");
				// The result carries no data; only the code and the message are set.
				Result<String> result = new Result<String>(DATA_KEY_FEEDBACK, resultCode, response.optString("msg"));
				eventCallback.onDataResponse(DATA_KEY_FEEDBACK, resultCode, result);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				Log.e(TAG, String.valueOf(throwable), throwable);
				eventCallback.onError(DATA_KEY_FEEDBACK, throwable);
			}
		});
	}
}
