/*
 * Plain holder for one reachable hotspot: SSID, BSSID, type codes and merchant details.
 */
package com.lorleza.wlan.sdk.api;

/**
 * 可接入的WiFi：运营商热点或带商户信息的商业热点
 */
public class LorleZaCloudWifiInfo {
	public String mSsid = null;
	public String mBssid = null;
	public int mWiFiType = 0;
	public int mSecurityType = 0;
	public MerchantInfo mMerchantInfo = null;
}
