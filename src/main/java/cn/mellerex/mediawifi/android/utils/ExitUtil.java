/*
 * Either ends the app or sends it to the background, for a given activity. showExitDialog picks
 * between closeActivity, which clears the thread manager, cancels the app's notification and
 * finishes both the given activity and the stored MainActivity, and displayHome, which shows the
 * launcher home screen while the app keeps running.
 */
package cn.mellerex.mediawifi.android.utils;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import cn.mellerex.framework.android.utils.ThreadManager;
import cn.mellerex.mediawifi.android.R;
import cn.mellerex.mediawifi.android.activity.MainActivity;

public class ExitUtil {
	private final String TAG = "ExitUtil";	
	private FragmentActivity activity;
	private SharedPreferencesUtil spu = null;
	
	public ExitUtil(FragmentActivity activity){
		this.activity = activity;
		this.spu = SharedPreferencesUtil.getInstance(activity);
	}
	
	public void showExitDialog(boolean exit) {
		if(exit){
			closeActivity();
		}else{
			displayHome();
		}
	}
	
	public void showLogoutDialog() {
		
	}

	/** 退出应用 */
	public void closeActivity() {
		ThreadManager.clear();
		if (activity != null) {
			NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
			// Cancels the notification posted with R.string.app_name as its id.
			notificationManager.cancel(R.string.app_name);
			activity.finish();
		}
		if (MainActivity.self != null) {
			MainActivity.self.finish();
			// Cleared so the static field no longer holds the finished activity.
			MainActivity.self = null;
		}
	}
	
	public void displayHome() {
		Intent i = new Intent(Intent.ACTION_MAIN);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.addCategory(Intent.CATEGORY_HOME);
		activity.startActivity(i);
	}
	
	
}
