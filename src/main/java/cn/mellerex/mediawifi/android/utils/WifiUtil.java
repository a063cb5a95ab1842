/*
 * Wraps the application's WifiManager for switching WiFi on, reading the current connection,
 * scanning and joining a network. CreateWifiInfo builds a configuration that addNetwork then
 * registers, enables and reconnects to. getWifiList returns whatever results the system holds;
 * startScan only requests a new scan.
 */
package cn.mellerex.mediawifi.android.utils;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * WiFi操作
 */
public class WifiUtil {
	/** 无密码 */
	public static final int TYPE_NOPASSWORD = 1;

	private final WifiManager wifiManager;

	public WifiUtil(Context context) {
		// The service is taken from the application context, so the held manager is tied to the
		// application rather than to the passed context.
		wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	public boolean isWifiEnabled() {
		return wifiManager.isWifiEnabled();
	}

	public void openWifi() {
		if (!wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(true);
		}
	}

	/**
	 * @return 已连接的WiFi，未连接时为 null
	 */
	public WifiInfo isWifiConnected() {
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		// A network id of -1 means the device is not associated with any configured network, so
		// that case counts as not connected.
		if (wifiInfo == null || wifiInfo.getNetworkId() == -1) {
			return null;
		}
		return wifiInfo;
	}

	public WifiInfo getWifiInfo() {
		return wifiManager.getConnectionInfo();
	}

	public void startScan() {
		wifiManager.startScan();
	}

	public List<ScanResult> getWifiList() {
		return wifiManager.getScanResults();
	}

	/**
	 * 网络配置：无密码的开放网络，或用密码的 WPA 网络
	 */
	public WifiConfiguration CreateWifiInfo(String ssid, String password, int type) {
		WifiConfiguration config = new WifiConfiguration();
		// WifiConfiguration expects the SSID and key wrapped in double quotes, e.g. MyNet becomes
		// "MyNet"; any type other than TYPE_NOPASSWORD is treated as WPA-PSK.
		config.SSID = "\"" + ssid + "\"";
		if (type == TYPE_NOPASSWORD) {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		} else {
			config.preSharedKey = "\"" + password + "\"";
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		}
		return config;
	}

	/**
	 * 添加网络并连接
	 *
	 * @return 是否已开始连接
	 */
	public boolean addNetwork(WifiConfiguration config) {
		int networkId = wifiManager.addNetwork(config);
		// addNetwork returns -1 on failure; enableNetwork with true also disables the other
		// configured networks, so this one is the network chosen on reconnect.
		if (networkId == -1 || !wifiManager.enableNetwork(networkId, true)) {
			return false;
		}
		return wifiManager.reconnect();
	}

	public void disconnectWifi(int networkId) {
		wifiManager.disableNetwork(networkId);
		wifiManager.disconnect();
	}
}
