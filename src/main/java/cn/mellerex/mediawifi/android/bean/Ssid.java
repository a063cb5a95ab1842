/*
 * Serializable hotspot record read by the nearby and map list adapters: ssidDistance is shown with
 * the metre suffix and partnerId selects the map icon.
 */
package cn.mellerex.mediawifi.android.bean;

import cn.mellerex.framework.android.dto.BaseDto;

/**
 * 热点信息
 */
public class Ssid extends BaseDto {
	private static final long serialVersionUID = 1L;

	public String partnerId;
	public String partnerName;
	public String ssidId;
	public String ssidSpecId;
	public String ssidMac;
	/** 距离（米） */
	public int ssidDistance;
	public double ssidLatitude;
	public double ssidLongitude;
	public String ssidAddress;
	public String ssidName;
	public int loginType;
}
