/*
 * Asks the TelephonyManager to switch mobile data on; a missing permission raises a
 * SecurityException, which is caught and only logged as a warning, so the caller never sees the
 * failure.
 */
package cn.mellerex.mediawifi.android.utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

/**
 * 移动数据
 */
public class MobileDataUtil {

	/**
	 * 打开移动数据。没有权限的系统上只记录日志。
	 */
	public static void openMobileData(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			telephonyManager.setDataEnabled(true);
		} catch (SecurityException e) {
			Log.w("MobileDataUtil", "mobile data not switched on: " + e.getMessage());
		}
	}
}
