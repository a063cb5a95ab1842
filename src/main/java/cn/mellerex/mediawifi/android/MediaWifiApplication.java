/*
 * Application subclass that gives the framework base the assets config file. At start-up it
 * initialises the shared image loader, starts the location client that fragments reach through
 * getInstance(), and sets up logging.
 */
package cn.mellerex.mediawifi.android;

import cn.mellerex.framework.android.MellerexApplication;
import cn.mellerex.mediawifi.android.log4j.WifiLogger;

import com.baidu.location.LocationClient;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.InputStream;

public class MediaWifiApplication extends MellerexApplication {
	/** 应用的配置文件（assets） */
	public static final String CONFIG_FILE = "config.properties";

	/** 定位，各页面共用 */
	public LocationClient locationClient;

	public static MediaWifiApplication getInstance() {
		// The cast holds only when the running application is this class.
		return (MediaWifiApplication) MellerexApplication.getInstance();
	}

	/**
	 * 应用数据目录，日志等文件放在其下
	 */
	public static String getAppDataFolderPath() {
		return getInstance().getFilesDir().getAbsolutePath();
	}

	@Override
	protected InputStream getConfig() throws Exception {
		return getAssets().open(CONFIG_FILE);
	}

	@Override
	public void onCreateApplication() {
		// ImageLoader must be initialised here before any adapter calls displayImage.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		locationClient = new LocationClient(this);
		locationClient.start();
		WifiLogger.initLogConfig();
	}
}
