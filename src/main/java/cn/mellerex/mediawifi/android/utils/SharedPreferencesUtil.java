/*
 * Keeps the app's stored settings and account data in shared preferences through one shared
 * instance. Each setter writes a value under a fixed key, and each getter reads it with a default
 * when nothing is stored. getUID picks between the stored mobile number and the SSO id by login
 * type. UploadLogService reads the mobile number and records the last upload time here.
 */
package cn.mellerex.mediawifi.android.utils;

import android.content.Context;

import cn.mellerex.framework.android.utils.MellerexSharedPreferencesUtil;

public class SharedPreferencesUtil extends MellerexSharedPreferencesUtil {

	private Context context = null;
	private static SharedPreferencesUtil self = null;

	/**
	 * The instance is made on the first call. The application context is kept so the shared
	 * instance does not hold the caller's activity.
	 */
	public static SharedPreferencesUtil getInstance(Context context){
		if(self == null){
			self = new SharedPreferencesUtil(context.getApplicationContext());
		}
		return self;
	}
    
	private SharedPreferencesUtil(Context context) {
		super(context);
		this.context = context;
	}
	
	public void setLastVersion(int lastVersion) {
		setInt("lastVersion", lastVersion);
	}
	
	public int getLastVersion() {
		// Returns 0 when no version was stored.
		return getInt("lastVersion", 0);
	}
	
	public void setMobile(String mobile){
		setString("mobile", mobile);
	}
	
	public String getMobile(){
		return getString("mobile", null);
	}
	
	public String getMobileOrDefault() {
		// Uses the same key as getMobile but returns a fixed number instead of null when none is
		// stored.
		return getString("mobile", "18900000000");
	}
	
	public void setPassword(String password){
		setString("password", password);
	}
	
	public String getPassword(){
		return getString("password", null);
	}
	
	public void setSplashShowDay(String splashShowDay){
		setString("splashShowDay", splashShowDay);
	}
	
	public String getSplashShowDay(){
		return getString("splashShowDay", null);
	}
	
	public void setSplashUrl(String splashUrl){
		setString("splashUrl", splashUrl);
	}
	
	public String getSplashUrl(){
		return getString("splashUrl", null);
	}
	
	public void setLogoffUrl(String logoffUrl){
		setString("logoffUrl", logoffUrl);
	}
	
	public String getLogoffUrl(){
		return getString("logoffUrl", null);
	}
	
	public void setServerUrl(String url) {
		setString("serverUrl", url);
	}
	
	public String getServerUrl() {
		// Defaults to an empty string, unlike the null defaults of the other string getters.
		return getString("serverUrl", "");
	}
	
	public void setLastLogUploadTime(long time) {
		setLong("lastLogUploadTime",time);
	}
	
	public long getLastLogUploadTime() {
		// 0 means no successful log upload has been recorded.
		return getLong("lastLogUploadTime", 0L);
	}

	public void setLoginType(String loginType) {
		setString("loginType", loginType);
	}

	public String getLoginType() {
		return getString("loginType", null);
	}

	public void setSSOId(String ssoId) {
		setString("ssoId", ssoId);
	}

	public String getSSOId() {
		return getString("ssoId", null);
	}

	public void setSSOName(String ssoName) {
		setString("ssoName", ssoName);
	}

	public String getSSOName() {
		return getString("ssoName", null);
	}

	public void setSSOImage(String ssoImage) {
		setString("ssoImage", ssoImage);
	}

	public String getSSOImage() {
		return getString("ssoImage", null);
	}

	public void setSSOToken(String ssoToken) {
		setString("ssoToken", ssoToken);
	}
	
	public String getSSOToken() {
		return getString("ssoToken", null);
	}

	public String getUID() {
		// Login type "0" uses the mobile number as the id. Any other type, or none (null), uses
		// the SSO id: for example, type "1" returns getSSOId().
		if ("0".equals(getLoginType())) {
			return getMobile();
		}
		return getSSOId();
	}
}
