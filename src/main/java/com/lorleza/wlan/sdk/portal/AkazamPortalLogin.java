/*
 * Logs a device into a captive portal whose pages carry XML-style tags, and logs it out again,
 * through one shared instance. login fetches the entry page and stops early if any
 * already-logged-in marker appears. If the page lacks a LoginURL tag, it follows one meta-refresh
 * or script redirect, then posts a fixed form with the username and password to that LoginURL. A
 * ResponseCode of 50 counts as success: the LogoffURL from the reply replaces actionUrl, which is
 * persisted and later requested by logout with a GET. Usernames without an '@' get a domain picked
 * from providerRules, and that same rule shapes both the login form and buildQueryParams.
 */
package com.lorleza.wlan.sdk.portal;

import android.util.Log;

import com.lorleza.wlan.sdk.api.WLANSDKManager.Result;
import com.lorleza.wlan.sdk.config.Constants;
import com.lorleza.wlan.sdk.connect.ApListCache;
import com.lorleza.wlan.sdk.crypto.CryptoUtils;
import com.lorleza.wlan.sdk.scheduler.AccessLog;
import com.lorleza.wlan.sdk.scheduler.HttpUtils;
import com.lorleza.wlan.sdk.server.ApiClient;
import com.lorleza.wlan.sdk.storage.ConfigStore;

import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

public class AkazamPortalLogin implements PortalManager.PortalProvider {
	private static final String TAG = "WLANSDK";
	
	/**
	 * Used as a plain substring test before any regex runs, to decide whether the page already
	 * holds the login address or a redirect must be followed.
	 */
	private static final String loginUrlTag = "<LoginURL>";
	/**
	 * The tag patterns are compiled without DOTALL, so the captured text must sit on one line;
	 * only the first occurrence is taken.
	 */
	private static final String loginUrlRegex = "<LoginURL>(.*?)</LoginURL>";
	private static final String logoffUrlRegex = "<LogoffURL>(.*?)</LogoffURL>";
	private static final String responseCodeRegex = "<ResponseCode>(.*?)</ResponseCode>";
	private static final String responseCodeAltRegex = "<ResponseCode>(.*?)</ResponseCode>";
	/**
	 * Matches case-sensitively, so the attribute text and url= must be lowercase; for
	 * content="0;url=X" the group is X, with any spaces before the closing quote dropped.
	 */
	private static final String metaRefreshRegex = 
			"<meta\\s+http-equiv\\s*=\\s*\"\\s*refresh\\s*\"\\s*content\\s*=\\s*\".+?url=(.+?)\\s*\"";
	/**
	 * Only matches a script tag with attributes whose body assigns window.location.href with
	 * exactly one space before the equals sign and none after it, the URL in double quotes.
	 */
	private static final String scriptRedirectRegex = 
			"[.\n]*<script .+?>\\S*\\s*window.location.href =\"(.+?)\";\\s*\\S*</script>";
	
	/**
	 * Volatile so the double-checked locking in getInstance publishes a fully built instance to
	 * other threads.
	 */
	private static volatile AkazamPortalLogin instance = null;
	/**
	 * Each element is cast to an ArrayList whose first item is a domain and whose remaining items
	 * are username regexes; any other element type makes findProviderDomain throw.
	 */
	private static ArrayList providerRules = new PortalRuleList();
	
	/**
	 * 用于发送HTTP请求
	 */
	private HttpClient httpClient = null;
	/**
	 * Carries state between steps: first the redirect target, then the LoginURL, then the
	 * LogoffURL after a successful login, which logout reads.
	 */
	private String actionUrl = null;
	/**
	 * Form body built by prepareLoginPost and posted later in the same login call.
	 */
	private UrlEncodedFormEntity postEntity = null;
	/**
	 * Set at the start of each login and reused by buildQueryParams, which therefore reports the
	 * last attempted account.
	 */
	private String username = "";
	private String password = "";
	
	private Pattern loginUrlPattern = null;
	private Pattern logoffUrlPattern = null;
	private Pattern responseCodePattern = null;
	private Pattern responseCodeCheckPattern = null;
	private Pattern metaRefreshPattern = null;
	private Pattern scriptRedirectPattern = null;
	
	/**
	 * Compiles each pattern once so every request reuses it; the HTTP client comes from
	 * PortalManager's factory and serves every request this instance makes.
	 */
	private AkazamPortalLogin() {
		this.loginUrlPattern = Pattern.compile(loginUrlRegex);
		this.logoffUrlPattern = Pattern.compile(logoffUrlRegex);
		this.responseCodePattern = Pattern.compile(responseCodeRegex);
		this.responseCodeCheckPattern = Pattern.compile(responseCodeAltRegex);
		this.metaRefreshPattern = Pattern.compile(metaRefreshRegex);
		this.scriptRedirectPattern = Pattern.compile(scriptRedirectRegex);
		this.httpClient = PortalManager.getHttpFactory().createHttpClient(
				"CDMA+WLAN", true);
	}
	
	/**
	 * Lazily creates the single instance; the second null check inside the lock stops two threads
	 * that both saw null from each building one.
	 */
	public static AkazamPortalLogin getInstance() {
		if (instance == null) {
			synchronized (AkazamPortalLogin.class) {
				if (instance == null) {
					instance = new AkazamPortalLogin();
				}
			}
		}
		
		return instance;
	}
	
	/*
	 * 解析页面中的meta refresh或脚本跳转链接，找到则记为actionUrl。
	 */
	private boolean parseRedirectUrl(String masterContent) {
		String redirectUrl = null;
		boolean result = true;
		
		// Meta refresh is tried first, and the script pattern is only consulted when no meta tag
		// matches; the first match of either wins.
		Matcher redirectMatcher = this.metaRefreshPattern.matcher(masterContent);
				
		if (redirectMatcher.find()) {
			// meta refresh 跳转
			redirectUrl = redirectMatcher.group(1);
			this.actionUrl = redirectUrl;
		} else {
			// 脚本实现的页面跳转
			redirectMatcher = this.scriptRedirectPattern.matcher(masterContent);

			if (redirectMatcher.find()) {
				redirectUrl = redirectMatcher.group(1);
				this.actionUrl = redirectMatcher.group(1);
			} else {
				// Neither form was found, so actionUrl keeps its earlier value and login skips the
				// second request.
				result = false;
			}
		}
		
		return result;
	}
	
	/**
	 * Leaves any name containing '@' unchanged; otherwise it appends '@' and the domain from
	 * findProviderDomain, e.g. "abc" becomes "abc@" followed by the first matching rule's domain.
	 * A null name throws.
	 */
	private static String appendDomain(String originalUsername) {
		String username = originalUsername;
		
		if (!username.contains("@")) {
			username = originalUsername + "@" + findProviderDomain(originalUsername);
		}
		
		return username;
	}
	
	/**
	 * Walks providerRules in order and returns the domain of the first rule with a regex that
	 * finds a match anywhere in the username, since find() is used rather than matches(). Empty
	 * rules are skipped, and each regex is compiled again on every call.
	 */
	private static String findProviderDomain(String username) {
		for (Object rulePartialObject : providerRules) {
			ArrayList rulePartial = (ArrayList)rulePartialObject;
			Iterator ruleItor = rulePartial.iterator();
			
			if (!ruleItor.hasNext()) {
				continue;
			}
			
			// 每条规则首项为域名，其余为匹配用户名的正则，任一匹配即采用该域名
			String domain = (String)ruleItor.next();
			
			while (ruleItor.hasNext()) {
				String pattern = (String)ruleItor.next();
				Pattern provPattern = Pattern.compile(pattern);
				Matcher provMatcher = provPattern.matcher(username);
				
				if (provMatcher.find()) {
					return domain;
				}
			}
		}
		
		// Reached when no rule matches, including when providerRules holds no usable rules.
		return "wlan.zx.chntel.com";	// 默认值
	}
	
	/**
	 * 根据登录页内容，提取登录地址并构建登录表单。
	 */
	private boolean prepareLoginPost(String masterContent) throws UnsupportedEncodingException {
		boolean result = true;
		String loginUrl = null;
		
		// Only the first LoginURL is used; without one, nothing is built, postEntity keeps any
		// older value and false is returned.
		Matcher loginUrlMatcher = this.loginUrlPattern.matcher(masterContent);
		
		if (loginUrlMatcher.find()) {
			// 登录接口地址匹配成功
			loginUrl = loginUrlMatcher.group(1);
			this.actionUrl = loginUrl;
			
			List<NameValuePair> dataList = new ArrayList<NameValuePair>();

			// 硬编码的登录参数
			dataList.add(new BasicNameValuePair("button", "Login"));
			dataList.add(new BasicNameValuePair("FNAME", "0"));
			dataList.add(new BasicNameValuePair("OriginatingServer", "http://www.akazam.com"));
			// The account always goes out with a domain, via appendDomain.
			dataList.add(new BasicNameValuePair("UserName", appendDomain(this.username)));
			dataList.add(new BasicNameValuePair("Password", this.password));
			
			// Form-encodes with the library's default charset; this constructor is where the
			// declared UnsupportedEncodingException can come from.
			this.postEntity = new UrlEncodedFormEntity(dataList);
		} else {
			result = false;
		}
		
		return result;
	}
	
	/**
	 * Stores the first LogoffURL in actionUrl and returns true; returns false and leaves actionUrl
	 * unchanged when the tag is absent.
	 */
	private boolean parseLogoffUrl(String content) {
		boolean result = true;
		String logoffUrl = null;
		
		Matcher logoffUrlMatcher = this.logoffUrlPattern.matcher(content);
		if (logoffUrlMatcher.find()) {
			logoffUrl = logoffUrlMatcher.group(1);
			this.actionUrl = logoffUrl;
		} else {
			result = false;
		}
		
		return result;
	}
	
	@Override
	public final Result logout() {
		
		// actionUrl即为logoffUrl
		
		Result result = Result.Failed;
		// Uses whatever login last left in actionUrl; a null or malformed value makes HttpGet or
		// execute throw, which is swallowed and yields Failed.
		String requestUrl = this.actionUrl;

		// 登出地址直接以GET方式调用
		try {
			HttpGet get = new HttpGet(requestUrl);

			HttpResponse logoutResp = this.httpClient.execute(get);
			String responseData = HttpUtils.readStream(logoutResp.getEntity().getContent());

			Matcher responseCodeMatcher = this.responseCodeCheckPattern.matcher(responseData);
			if (responseCodeMatcher.find()) {
				// A non-numeric code throws NumberFormatException here, which also ends in Failed.
				int responseCode = Integer.valueOf(responseCodeMatcher.group(1));
				if (responseCode == 150) {
					// 回应150说明注销请求已处理成功
					Log.i(TAG, "Logout success!");
					result = Result.Success;
				}
			}
		} catch (Exception ex) {
		}
		
		return result;
	}

	@Override
	public final Result reportFault(String faultInfo) {
		// 仅需调用API上报错误即可
		Result result = Result.Failed;

		// Any exception from the API client is swallowed and Failed is returned.
		try {
			result = ApiClient.getInstance().reportFault(faultInfo);
		} catch (Exception ex) {
		}

		return result;
	}
	
	@Override
	public final Result loginWithCredentials(String username, String password) {
		// This provider has no credential-check step, so this always reports Failed.
		return Result.Failed;
	}

	@Override
	public final Result login(String username, String password, PortalManager.LoginParams apInfo) {
		// Stored before any network call so appendDomain and buildQueryParams see this account
		// even when the attempt fails.
		this.username = username;
		this.password = password;

		try {

			// 1.请求Portal入口地址，提取登录地址
			HttpGet get = new HttpGet(PortalManager.portalEntryUrl);
			
			HttpResponse response = this.httpClient.execute(get);
			String responseData = HttpUtils.readStream(response.getEntity()
					.getContent());
			
			// 若已登录，则返回
			boolean isLoggedIn = false;
			// A plain substring check against each shared marker; a single hit returns
			// AlreadyLogin before anything is posted.
			for (String alreadyLoginFlag : PortalManager.alreadyLoginMarkers) {
				if (responseData.contains(alreadyLoginFlag)) {
					isLoggedIn = true;
					break;
				}
			}
			
			if (isLoggedIn) {
				return Result.AlreadyLogin;
			}
			
			// 页面中没有登录地址时，解析跳转链接并再次请求
			boolean nextLocationFound = false;
			// The redirect is only looked for when the first page lacks the LoginURL tag, and at
			// most one redirect is followed.
			if (!responseData.contains(loginUrlTag)) {
				nextLocationFound = parseRedirectUrl(responseData);
			}

			if (nextLocationFound) {
				// 发起第二次请求
				HttpGet redirectGet = new HttpGet(this.actionUrl);

				HttpResponse redirectResp = this.httpClient.execute(redirectGet);
				// The redirect page replaces the first page entirely, so the LoginURL must appear
				// there.
				responseData = HttpUtils.readStream(redirectResp.getEntity()
						.getContent());
			}

			boolean stepOneSuccessful = false;
			// When neither page carries the tag, stepOneSuccessful stays false and login falls
			// through to Failed.
			if (responseData.contains(loginUrlTag)) {
				stepOneSuccessful = prepareLoginPost(responseData);
			}

			if (stepOneSuccessful) {
				// 2.向Portal服务器发送登录请求
				HttpPost post = new HttpPost(this.actionUrl);
				post.setEntity(this.postEntity);

				HttpResponse loginResp = this.httpClient.execute(post);
				String loginResData = HttpUtils.readStream(loginResp.getEntity()
						.getContent());

				Matcher responseCodeMatcher = 
						this.responseCodePattern.matcher(loginResData);
				
				if (responseCodeMatcher.find()) {
					// Integer.valueOf on non-digits throws and ends in Failed; the comparison
					// below unboxes the value.
					Integer responseCode = Integer.valueOf
							(responseCodeMatcher.group(1));
					
					// 登录结果为50说明登录成功
					if (responseCode == 50) {
						// 记录登出地址，登出时直接请求
						Matcher logoffUrlMatcher = this.logoffUrlPattern
								.matcher(loginResData);

						// Without a LogoffURL in the reply, actionUrl keeps the LoginURL, and that
						// is what gets stored and later fetched by logout.
						if (logoffUrlMatcher.find()) {
							String actualLogoffUrl = logoffUrlMatcher.group(1);

							this.actionUrl = actualLogoffUrl;
						}
						
						// Persists actionUrl and the full login reply through ConfigStore so they
						// outlast this instance's memory; the key for the reply comes from
						// decrypting Constants.cacheKey.
						ConfigStore.getInstance().putEncryptedString
								("actionUrl", this.actionUrl, 11);
						
						ConfigStore.getInstance().putBytesEncrypted(
								CryptoUtils.decrypt(Constants.cacheKey),
								loginResData.getBytes(), 11);
						
						// 记录认证日志
						AccessLog.getInstance().log(System.currentTimeMillis(), Result.Success,
								ApListCache.getInstance().getBssid(), null, username, 
								apInfo, this.actionUrl, responseCode, true);
						
						return Result.Success;
					} else {
						// 认证中断，返回账号错误
						// 记录认证日志
						AccessLog.getInstance().log(System.currentTimeMillis(), Result.AccountError,
								ApListCache.getInstance().getBssid(), null, username, 
								apInfo, this.actionUrl, responseCode, true);
						
						// Any code other than 50 ends here; a reply with no ResponseCode at all
						// instead falls through to Failed.
						return Result.AccountError;
					}
				}
			}
		} catch (SocketTimeoutException ex) {
			// Timeouts are reported apart from other failures; every other exception ends in
			// Failed.
			return Result.PortalTimeout;
		} catch (Exception ex) {
		}

		return Result.Failed;
	}

	@Override
	public final String buildQueryParams() {
		List<NameValuePair> dataList = new ArrayList<NameValuePair>();
		// The username gets the domain appended, as in the login form.
		dataList.add(new BasicNameValuePair("username", appendDomain(this.username)));
		dataList.add(new BasicNameValuePair("portalUrl", this.actionUrl));

		String encodedVal = "";
		try {
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(dataList);
			// Form encoding turns ':' into %3A and only that escape is undone, so "a:b" comes back
			// as a:b while other escapes such as '/' as %2F remain; on an exception the empty
			// string is returned.
			encodedVal = HttpUtils.readStream(entity.getContent()).replace("%3A", ":");
		} catch (Exception ex) {
		}

		return encodedVal;
	}

	@Override
	public final boolean isAuthRequired() {
		// Always reports that this portal needs authentication, with no network check.
		return true;
	}
}
