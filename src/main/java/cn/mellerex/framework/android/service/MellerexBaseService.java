/*
 * Base class for services that also receive data callbacks. It refuses binding by returning null
 * from onBind. It gives empty data, error and progress handlers, so a subclass overrides only
 * those it uses. Its toast helpers show messages using the service itself as the context.
 */
package cn.mellerex.framework.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

import cn.mellerex.framework.android.interfaces.IDataListener;

public abstract class MellerexBaseService<T> extends Service implements IDataListener<T> {

	/**
	 * Simple name of the runtime class, so each subclass logs under its own tag.
	 */
	public final String TAG = getClass().getSimpleName();

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * 默认实现为不支持bound，需要的overwrite此方法
	 * 
	 * @param intent
	 * @return
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDataResponse(String dataKey, int statusCode, T entity) {

	}

	@Override
	public void onError(String dataKey, Throwable error) {
	}

	@Override
	public void onProgress(String dataKey, String desc, int count,
			int current) {
	}
	
	/**
	 * 显示短吐磁
	 * @param msg
	 */
	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * 显示长吐磁
	 * @param msg
	 */
	public void showLongToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}
}
