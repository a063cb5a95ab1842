/*
 * Uploads one file as a multipart form field alongside the common parameters. It reports progress
 * while sending and the server's file id on success. A file that cannot be opened fails at once
 * through onError, and no request is sent.
 */
package cn.mellerex.mediawifi.android.data.provider;

import android.content.Context;
import android.util.Log;

import cn.mellerex.framework.android.data.Result;
import cn.mellerex.framework.android.interfaces.IDataListener;

import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 上传文件
 */
public class UploadFileDataProvider extends BaseDataProvider {

	/** 上传文件 */
	public static final String DATA_KEY_UPLOAD_FILE = "uploadFile";

	public UploadFileDataProvider(Context context) {
		super(context);
	}

	/**
	 * 上传文件，上传中回报进度（已发送字节，总字节）。成功时结果数据为服务端的文件编号
	 * 
	 * @param type
	 *            文件类型
	 * @param fileType
	 *            文件格式
	 * @param fileKey
	 *            文件的表单字段名
	 */
	public void uploadFile(String phoneNum, int type, int fileType, String fileKey, File file,
			final IDataListener<Result<Integer>> eventCallback) {
		final Map<String, String> paramsMap = getParamsMap("uploadFile", phoneNum);
		paramsMap.put("type", String.valueOf(type));
		paramsMap.put("fileType", String.valueOf(fileType));
		RequestParams requestParams = new RequestParams(paramsMap);
		try {
			// Adding a File makes the request multipart; a missing file throws here, before any
			// network call.
			requestParams.put(fileKey, file);
		} catch (FileNotFoundException e) {
			eventCallback.onError(DATA_KEY_UPLOAD_FILE, e);
			// Returning here means no request is sent, so the listener gets only this one
			// callback.
			return;
		}
		asyncHttpClient.post(serviceUrl, requestParams, new JsonResponseHandler() {

			@Override
			public void onProgress(long bytesWritten, long totalSize) {
				// Both counts are cast to int, so values above Integer.MAX_VALUE bytes wrap
				// around.
				eventCallback.onProgress(DATA_KEY_UPLOAD_FILE, serviceUrl, (int) bytesWritten, (int) totalSize);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				addInterfaceLog(paramsMap, response);
				int resultCode = response.optInt("code");
				Result<Integer> result = new Result<Integer>(DATA_KEY_UPLOAD_FILE, resultCode, response.optString("msg"));
				JSONObject jsonData = response.optJSONObject("data");
				// fileId stays null when absent; a value that is present but not numeric becomes 0
				// through optInt.
				if (jsonData != null && jsonData.has("fileId")) {
					result.data = jsonData.optInt("fileId");
				}
				eventCallback.onDataResponse(DATA_KEY_UPLOAD_FILE, resultCode, result);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				Log.e(TAG, String.valueOf(throwable), throwable);
				eventCallback.onError(DATA_KEY_UPLOAD_FILE, throwable);
			}
		});
	}
}
