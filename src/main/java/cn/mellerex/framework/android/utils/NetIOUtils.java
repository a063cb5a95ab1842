/*
 * Checks device connectivity and reads the preferred carrier APN. getNetworkType walks the
 * ConnectivityManager network list and reports the first connected, available entry as wifi,
 * mobile or other. isNetworkAvailable and httpTest build on that result, and httpTest also warns
 * the user with a toast. getApnType reads the preferred APN row from the telephony provider and
 * matches its name against two prefixes.
 */
package cn.mellerex.framework.android.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

public class NetIOUtils {
	/**
	 * Return codes of getNetworkType; only NETWORK_TYPE_NO is zero, which is why
	 * isNetworkAvailable tests for a value greater than it.
	 */
	public static final int NETWORK_TYPE_NO = 0;
	public static final int NETWORK_TYPE_WIFI = 1;
	public static final int NETWORK_TYPE_MOBILE = 2;
	public static final int NETWORK_TYPE_OTHER = 3;

	private static final String TAG = "NetIOUtils";

	// WAP网络接入点
	private static Uri PREFERRED_APN_URI = Uri
			.parse("content://telephony/carriers/preferapn");

	// CT WAP
	private static String CTWAP = "ctwap";
	private static String CTNET = "ctnet";


	public static boolean isNetworkAvailable(Context context) {
		return getNetworkType(context) > NETWORK_TYPE_NO;
	}

	/**
	 * 判断网络类型
	 * 
	 * @param
	 * @return 0:NO,1:wifi,2:mobile,3:other
	 */
	public static int getNetworkType(Context context) {
		int netType = NETWORK_TYPE_NO;
		if (context != null) {
			ConnectivityManager connectivity = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivity != null) {
				// 获取网络连接管理的对象
				NetworkInfo[] info = connectivity.getAllNetworkInfo();
				// 判断当前网络是否已经连接
				if (info != null) {
					// Stops at the first entry that is both connected and available, so list order
					// decides which type is reported when several networks are up.
					for (int i = 0; i < info.length; i++) {
						if (info[i].getState() == NetworkInfo.State.CONNECTED
								&& info[i].isAvailable()) {
							// Type names are compared case-insensitively: a connected "WIFI" gives
							// 1, "MOBILE" gives 2, and any other connected type gives 3.
							netType = "wifi".equalsIgnoreCase(info[i]
									.getTypeName()) ? NETWORK_TYPE_WIFI
									: "mobile".equalsIgnoreCase(info[i]
											.getTypeName()) ? NETWORK_TYPE_MOBILE
											: NETWORK_TYPE_OTHER;
							break;
						}
					}
				}
			}
		}
		return netType;
	}



	/**
	 * 当前网络是否可用
	 * 
	 * @return
	 */

	public static boolean httpTest(Context mContext) {
		// 当前网络是否可用
		if (!NetIOUtils.isNetworkAvailable(mContext)) {
			Toast.makeText(mContext, "当前网络不可用，请检查你的网络设置。",
					Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}


	// 获取APN接入点名称
	public static String getApnType(Context context) {
		// This value is returned unchanged when the cursor is empty, has no apn column, the name
		// matches neither prefix, or the query throws.
		String netType = "nomatch";

		Cursor c = null;
		try {
			c = context.getContentResolver().query(PREFERRED_APN_URI,
					null, null, null, null);

			// cursor非空
			if (c.getCount() > 0) {
				c.moveToFirst();
				int index = c.getColumnIndex("apn");
				if (index >= 0) {
					String apnType = c.getString(c.getColumnIndex("apn"));
					// Prefix match with ctnet tested first, so any APN name that begins with
					// either constant maps to that constant.
					if (apnType.startsWith(CTNET)) {
						netType = CTNET;
					} else if (apnType.startsWith(CTWAP)) {
						netType = CTWAP;
					}
				}
			}

		} catch (Exception e) {
			// Any failure, including a null cursor from the query, is logged here and the default
			// value is returned.
			Log.e(TAG, e.getMessage(), e);
		} finally {
			// The cursor is closed on every path, including after an exception.
			if (c != null) {
				c.close();
			}
		}

		return netType;
	}
}
