/*
 * Records user-behaviour and ad events as log4j lines through two named loggers, whose file output
 * initLogConfig sets up. Every addUBLog and addAdLog overload fills the missing trailing fields
 * with null and ends at the five-argument form, which logs a Log built from those fields.
 * User-behaviour events are also reported to the Umeng analytics agent with their code and label.
 * initLogConfig gives each logger its own CSV file under the app data folder.
 */
package cn.mellerex.mediawifi.android.log4j;

import cn.mellerex.mediawifi.android.MediaWifiApplication;
import cn.mellerex.mediawifi.android.bean.Log;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class WifiLogger 
{
	/**
	 * Named "UserBehavior"; initLogConfig sets the level and logger name with this same string,
	 * and the ad logger is paired with "ad" in the same way.
	 */
	private static final Logger ubLogger = Logger.getLogger(
			"UserBehavior");
	private static final Logger adLogger = Logger.getLogger("ad");


	public static void addUBLog(String code, String label, String value, String millTime, String corporate) {
		// Only the Log object is passed; with the "%m%n" pattern set in initLogConfig, each event
		// becomes one line holding that object's rendered message.
		ubLogger.info(new Log(code, label, value, millTime, corporate));

		// Only code and label go to the analytics event; value, time and corporate stay in the
		// local file.
		MobclickAgent.onEvent(MediaWifiApplication.getInstance(), code, label);
	}

	public static void addUBLog(String code, String label, String value, String millTime) {
		addUBLog(code, label, value, millTime, null);
	}
	
	public static void addUBLog(String code, String label, String value) {
		addUBLog(code, label, value, null);
	}
	
	public static void addUBLog(String code, String label) {
		addUBLog(code, label, null);
	}
	
	public static void addUBLog(String code) {
		addUBLog(code, null);
	}

	/**
	 * Flattens params into value as key=value pairs, each followed by '&'. For example, {a=1, b=2}
	 * gives "a=1&b=2&" in the map's iteration order, and an empty map gives "". params must not be
	 * null. protocol is passed in the fourth position, which the four-argument overload takes as
	 * millTime.
	 */
	public static void addUBLog(String code, String label, Map<String, Object> params, String protocol) {
		StringBuilder valueBuilder = new StringBuilder();
		for (String key: params.keySet()) {
			valueBuilder.append(key).append("=").append(params.get(key)).append("&");
		}
		addUBLog(code, label, valueBuilder.toString(), protocol);
	}

	public static void addAdLog(String code, String label, String value, String millTime, String corporate) {
		adLogger.info(new Log(code, label, value, millTime, corporate));
	}

	public static void addAdLog(String code, String label, String value, String millTime) {
		addAdLog(code, label, value, millTime, null);
	}

	public static void addAdLog(String code, String label, String value) {
		addAdLog(code, label, value, null);
	}

	public static void addAdLog(String code, String label) {
		addAdLog(code, label, null);
	}

	public static void addAdLog(String code) {
		addAdLog(code, null);
	}


	/**
	 * Sets up both loggers the same way except for file path and logger name: INFO level,
	 * message-only lines, no logcat output and reset turned off. The paths are
	 * logs/ub/UserBehavior.csv and logs/ad/ad.csv under the app data folder, the same ub and ad
	 * folders UploadLogService collects.
	 */
	public static void initLogConfig() {
		LogConfigurator ubLogConfigurator = new LogConfigurator();

		ubLogConfigurator.setFileName(MediaWifiApplication.getAppDataFolderPath()
				+ File.separator + "logs" + File.separator + "ub" + File.separator + "UserBehavior.csv");
		ubLogConfigurator.setRootLevel(Level.INFO);
		ubLogConfigurator.setFilePattern("%m%n");
		ubLogConfigurator.setLevel("UserBehavior", Level.INFO);
		ubLogConfigurator.setUseLogCatAppender(false);
		ubLogConfigurator.setResetConfiguration(false);
		ubLogConfigurator.setLoggerName("UserBehavior");
		ubLogConfigurator.configure();

		LogConfigurator adLogConfigurator = new LogConfigurator();
		adLogConfigurator.setFileName(MediaWifiApplication.getAppDataFolderPath()
				+ File.separator + "logs" + File.separator + "ad" + File.separator + "ad.csv");
		adLogConfigurator.setRootLevel(Level.INFO);
		adLogConfigurator.setFilePattern("%m%n");
		adLogConfigurator.setLevel("ad", Level.INFO);
		adLogConfigurator.setUseLogCatAppender(false);
		adLogConfigurator.setResetConfiguration(false);
		adLogConfigurator.setLoggerName("ad");
		adLogConfigurator.configure();
	}

}
