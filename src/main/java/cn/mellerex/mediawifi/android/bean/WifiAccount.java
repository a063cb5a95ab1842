/*
 * Serializable account record holding credentials, the partner, and the SSIDs the account applies
 * to.
 */
package cn.mellerex.mediawifi.android.bean;

import cn.mellerex.framework.android.dto.BaseDto;

import java.util.List;

/**
 * 合作方的WiFi账号，及可用它认证的SSID
 */
public class WifiAccount extends BaseDto {
	private static final long serialVersionUID = 1L;

	public String account;
	public String password;
	public List<String> ssids;
	public String partner;
}
