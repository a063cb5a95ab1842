/*
 * Logs a device into a captive portal that signals its state with pipe-separated status markers
 * and logs it out again, all through one shared instance. It also queries account package balances
 * and checks whether the portal sits in front of the network. login fetches the entry page and
 * returns early on any already-logged-in marker. It then requires a status marker and the
 * CMCCWLANFORM form, and posts that form with the credentials and the page's other inputs. A
 * login_res code of 0 counts as success: the loginform in the reply becomes the logout form kept
 * in actionUrl and postEntity, and the reply is cached encrypted so logout can rebuild that form
 * once memory no longer holds it. isAuthRequired sets portalReachable, which the next login writes
 * into the access log.
 */
package com.lorleza.wlan.sdk.portal;

import com.lorleza.wlan.sdk.api.WLANSDKManager.Result;
import com.lorleza.wlan.sdk.config.AppConfig;
import com.lorleza.wlan.sdk.config.Constants;
import com.lorleza.wlan.sdk.connect.ApListCache;
import com.lorleza.wlan.sdk.connect.ConnectionManager;
import com.lorleza.wlan.sdk.crypto.CryptoUtils;
import com.lorleza.wlan.sdk.scheduler.AccessLog;
import com.lorleza.wlan.sdk.scheduler.HttpUtils;
import com.lorleza.wlan.sdk.server.ApiClient;
import com.lorleza.wlan.sdk.storage.ConfigStore;

import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class CmccPortalLogin implements PortalManager.PortalProvider {
	private static final String TAG = "WLANSDK";
	
	/**
	 * Matched case-insensitively anywhere in the entry page; login treats a page without it as a
	 * failed portal login.
	 */
	private static final String portalStatusRegex = "cmcccs\\|(login|offline|applypwd_res)";
	/**
	 * The patterns are compiled case-insensitively but without DOTALL, so a whole form, from its
	 * opening tag to </form>, must sit on one line to match; group 1 is the action URL and group 2
	 * the inner HTML.
	 */
	private static final String formRegex = "<form.*?name=\"CMCCWLANFORM\".*?action=\"(.*?)\".*?>(.*?)</form>";
	private static final String loginFormRegex = "<form.*?name=\"loginform\".*?action=\"(.*?)\".*?>(.*?)</form>";
	/**
	 * Takes the name and value attributes in that order, one find() per input, scanning only the
	 * form body.
	 */
	private static final String inputRegex = "<input.*?name=\"(.*?)\".*?value=\"(.*?)\".*?>";
	/**
	 * Group 1 is the result code between pipes, read through parseIntSafe.
	 */
	private static final String loginResRegex = "cmcccs\\|login_res\\|(.*?)\\|";
	private static final String offlineResRegex = "cmcccs\\|offline_res\\|(.*?)\\|";
	private static final String portalHomeUrl = "http://gd2.wlanportal.chinamobile.com:7080";
	/**
	 * Only a reply containing this exact text counts as a successful package query.
	 */
	private static final String successCodeTag = "<ResultCode>0</ResultCode>";
	/**
	 * Used case-sensitively and without DOTALL, so each package block must be on one line; group 1
	 * is the free amount.
	 */
	private static final String curTimePkgRegex = "<CurTimePkg>.*?<PkgFreeRes>(.*?)</PkgFreeRes>.*?</CurTimePkg>";
	private static final String curFlowPkgRegex = "<CurFlowPkg>.*?<PkgFreeRes>(.*?)</PkgFreeRes>.*?</CurFlowPkg>";
	
	/**
	 * Volatile so the double-checked locking in getInstance publishes a fully built instance.
	 */
	private static volatile CmccPortalLogin instance = null;
	
	/**
	 * 用于发送HTTP请求
	 */
	private HttpClient httpClient = null;
	/**
	 * Holds the login form's action, then the logout form's action after a successful login;
	 * logout posts to it.
	 */
	private String actionUrl = null;
	/**
	 * The form body to post next: the login fields during login, then the logout fields after
	 * success or after logout reloads them from the cache.
	 */
	private UrlEncodedFormEntity postEntity = null;
	private String username = "";
	private String password = "";
	/**
	 * Filled from the wlanacname input of the login form, then logged and sent by
	 * buildQueryParams.
	 */
	private String acName = "";
	
	/**
	 * 是否Portal可达
	 */
	private boolean portalReachable = false;
	
	private Pattern loginStatePattern = null;
	private Pattern formPattern = null;
	private Pattern loginFormPattern = null;
	private Pattern inputPattern = null;
	private Pattern loginResPattern = null;
	private Pattern offlineResPattern = null;
	
	private ConfigStore cacheStore = null;
	
	/**
	 * Free time from the last successful package query, divided down when positive; -1 until a
	 * query finds a time package, and not reset between queries.
	 */
	private long timeFreeMinutes = -1;
	/**
	 * Raw free flow amount from the last package query that found one; -1 until then and not reset
	 * between queries.
	 */
	private long flowFree = -1;
	
	/**
	 * Everything sits in one try block, so a failure leaves the remaining fields null, and the
	 * calls that use them then fail inside their own catch blocks.
	 */
	private CmccPortalLogin() {
		try {
			this.loginStatePattern = Pattern.compile(portalStatusRegex, Pattern.CASE_INSENSITIVE);
			this.formPattern = Pattern.compile(formRegex, Pattern.CASE_INSENSITIVE);
			this.loginFormPattern = Pattern.compile(loginFormRegex, Pattern.CASE_INSENSITIVE);
			this.inputPattern = Pattern.compile(inputRegex, Pattern.CASE_INSENSITIVE);
			this.loginResPattern = Pattern.compile(loginResRegex, Pattern.CASE_INSENSITIVE);
			this.offlineResPattern = Pattern.compile(offlineResRegex, Pattern.CASE_INSENSITIVE);
			this.httpClient = PortalManager.getHttpFactory().createHttpClient(
					Constants.httpClientKey, true);
			
			this.cacheStore = ConfigStore.getInstance();
		} catch (Exception ex) {
		}
	}
	
	/**
	 * Returns -1 for null or non-numeric text, e.g. "0" gives 0 and "x" gives -1, so an unreadable
	 * code is never mistaken for the success code 0.
	 */
	private static int parseIntSafe(String val) {
		int result = -1;
		
		if (val != null) {
			try {
				result = Integer.parseInt(val);
			} catch (NumberFormatException e) {
			}
		}
		
		return result;
	}
	
	/**
	 * Lazily creates the single instance; the inner null check inside the lock keeps two racing
	 * threads from each building one.
	 */
	public static CmccPortalLogin getInstance() {
		if (instance == null) {
			synchronized (CmccPortalLogin.class) {
				if (instance == null) {
					instance = new CmccPortalLogin();
				}
			}
		}
		
		return instance;
	}

	/**
	 * XML特殊字符转义，避免账号或密码破坏请求报文。
	 */
	private static String escapeXml(String text) {
		if (text == null) {
			return null;
		}
		
		// Replaces '&' first so the entities added by later replacements are not escaped again:
		// "a<b&c" becomes "a&lt;b&amp;c".
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}

	/**
	 * 根据登录页内容，从中提取用户名输入框相关内容作为登录参数。
	 */
	private boolean prepareLoginForm(String portalEntryContent) throws UnsupportedEncodingException {
		boolean paraReady = true;
		String inputVal = null;
		String inputName;
		boolean wlanacssidProvided = false;

		// the login page's form; "loginform" is the logout form of the page after login
		Matcher formMatcher = this.formPattern.matcher(portalEntryContent);
		Matcher inputMatcher = null;

		// Only the first CMCCWLANFORM form is used; without one, nothing is built and false is
		// returned.
		if (formMatcher.find()) {
			this.actionUrl = formMatcher.group(1);

			inputMatcher = this.inputPattern.matcher(formMatcher.group(2));
			List<NameValuePair> dataList = new ArrayList<NameValuePair>();

			// 添加硬编码的登录参数
			dataList.add(new BasicNameValuePair("USER", this.username));
			dataList.add(new BasicNameValuePair("PWD", this.password));
			dataList.add(new BasicNameValuePair("pwdtype", "1"));
			dataList.add(new BasicNameValuePair("authen", "1"));
			dataList.add(new BasicNameValuePair("clienttype", "UE,Android,1.0"));

			// 提取所有<input>标签
			while (inputMatcher.find()) {
				inputName = inputMatcher.group(1);
				inputVal = inputMatcher.group(2);

				// forceflag is dropped with no replacement; every other input, hidden ones
				// included, is copied as the page gives it.
				if (!inputName.equals("USER") && !inputName.equals("PWD")
						&& !inputName.equals("pwdtype")
						&& !inputName.equals("authen")
						&& !inputName.equals("forceflag")
						&& !inputName.equals("clienttype")) {
					if (inputName.equals("wlanacssid")) {
						wlanacssidProvided = true;
					}
					if (inputName.equals("wlanacname")) {
						// The wlanacname value is kept in acName and also handed to
						// ConnectionManager as its session id.
						acName = inputVal;
						ConnectionManager.getInstance().setSessionId(inputVal);
					}

					dataList.add(new BasicNameValuePair(inputName, inputVal));
				}
			}

			// 表单中没有wlanacssid时补上当前SSID
			if (!wlanacssidProvided) {
				dataList.add(new BasicNameValuePair("wlanacssid",
						ConnectionManager.getInstance().getCurrentSsid()));
			}

			// Form-encodes with the library's default charset; this constructor is where the
			// declared exception can come from.
			this.postEntity = new UrlEncodedFormEntity(dataList);
		} else {
			paraReady = false;
		}

		return paraReady;
	}
	
	/**
	 * Reads the loginform from the page shown after login, which serves as the logout form, and
	 * keeps every input as it is. Returns false and leaves actionUrl and postEntity unchanged when
	 * the page has no such form.
	 */
	private boolean loadLoginForm(String loginFormContent) throws UnsupportedEncodingException {
		boolean paraReady = true;
		String inputVal = null;
		String inputName;
		
		Matcher formMatcher = this.loginFormPattern.matcher(loginFormContent);
		Matcher inputMatcher = null;
		
		if (formMatcher.find()) {
			this.actionUrl = formMatcher.group(1);
			inputMatcher = this.inputPattern.matcher(formMatcher.group(2));
			List<NameValuePair> dataList = new ArrayList<NameValuePair>();
			
			// 提取所有<input>标签
			while (inputMatcher.find()) {
				inputName = inputMatcher.group(1);
				inputVal = inputMatcher.group(2);
				
				dataList.add(new BasicNameValuePair(inputName, inputVal));
			}
			
			this.postEntity = new UrlEncodedFormEntity(dataList);
		} else {
			paraReady = false;
		}
		
		return paraReady;
	}
	
	@Override
	public final Result logout() {
		Result result = Result.Failed;
		
		try {
			// 检查内存中是否有登出表单
			if (this.actionUrl == null || this.postEntity == null) {
				// 从本地缓存中重新读取
				if (this.cacheStore.hasFilePrefix
						(CryptoUtils.decrypt(Constants.cacheKey))) {
					// The key is the same decrypted Constants.cacheKey under which login stored
					// the reply page, and the parse below repeats loadLoginForm's logic on it.
					byte[] cacheBytes = this.cacheStore.readDecryptedBytes(
							CryptoUtils.decrypt(Constants.cacheKey), 11);
					// Decoded with the platform default charset, matching the getBytes() call used
					// when the page was stored.
					String loginSuccessContent = new String(cacheBytes);
					
					Matcher formMatcher = this.loginFormPattern.
							matcher(loginSuccessContent);
					Matcher inputMatcher = null;

					if (formMatcher.find()) {
						this.actionUrl = formMatcher.group(1);

						inputMatcher = this.inputPattern.matcher(formMatcher.group(2));
						List<NameValuePair> dataList = new ArrayList<NameValuePair>();
						String inputName;
						String inputVal;

						// 提取所有<input>标签
						while (inputMatcher.find()) {
							inputName = inputMatcher.group(1);
							inputVal = inputMatcher.group(2);

							dataList.add(new BasicNameValuePair(inputName, inputVal));
						}

						this.postEntity = new UrlEncodedFormEntity(dataList);
					}
				}
			}
			
			// 提交登出请求
			if (this.actionUrl != null && this.postEntity != null) {
				HttpPost post = new HttpPost(this.actionUrl);
				post.setEntity(this.postEntity);

				HttpResponse logoutResp = this.httpClient.execute(post);
				String logoutResult = HttpUtils.readStream(logoutResp.getEntity().getContent());

				Matcher offlineResultMatcher = this.offlineResPattern.matcher(logoutResult);
				if (offlineResultMatcher.find()) {
					// Only code 0 succeeds, and a missing marker or unreadable code leaves Failed;
					// the logout form is not cleared, so a later logout posts it again.
					int offlineCode = parseIntSafe(offlineResultMatcher.group(1));
					
					// 登出接口响应0说明登出成功
					if (offlineCode == 0) {
						result = Result.Success;
					}
				}
			}
		} catch (Exception ex) {
		}
		
		return result;
	}

	@Override
	public final Result reportFault(String faultInfo) {
		// CMCC实现中仅需调用API上报错误即可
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
		// Queries the account's packages with an XML request rather than logging in; Success only
		// means the reply carried result code 0.
		Result result = Result.Failed;
		
		try {
			String getAllPkgXmlFmt = "<?xml version='1.0' encoding='UTF-8'?>" +
					"<WlanGetAllPackageReq><MessageHeader><Version>1.0</Version>" +
					"<Language>zh</Language></MessageHeader><Account>%s</Account>" +
					"<BizType>02</BizType><Password>%s</Password></WlanGetAllPackageReq>";
			String getAllPkgUrl = "http://221.176.1.142:8002/wlan/WlanService";
			String reqXml = String.format(getAllPkgXmlFmt, escapeXml(username), escapeXml(password));
			
			// The target goes through PortalManager.portalUrl before use, like the other portal
			// URLs in this class.
			HttpPost post = new HttpPost(PortalManager.portalUrl(getAllPkgUrl));
			post.setEntity(new StringEntity(reqXml));

			HttpResponse pkgResp = this.httpClient.execute(post);
			String xmlRes = HttpUtils.readStream(pkgResp.getEntity().getContent());
			
			if (xmlRes.contains(successCodeTag)) {
				Matcher timePkgMatcher = Pattern.compile(curTimePkgRegex).matcher(xmlRes);
				if (timePkgMatcher.find()) {
					// Integer.parseInt throws on non-digits or values beyond int range; that lands
					// in the catch and returns Failed, even if the time value was already stored.
					this.timeFreeMinutes = Integer.parseInt(timePkgMatcher.group(1));
					if (this.timeFreeMinutes > 0) {
						// 转换为分钟
						this.timeFreeMinutes = (long)Math.floor(this.timeFreeMinutes / 60.0);
					}
				}
				
				Matcher flowPkgMatcher = Pattern.compile(curFlowPkgRegex).matcher(xmlRes);
				if (flowPkgMatcher.find()) {
					this.flowFree = Integer.parseInt(flowPkgMatcher.group(1));
				}
				
				result = Result.Success;
			}
		} catch (Exception ex) {
		}
		
		return result;
	}

	@Override
	public final Result login(String username, String password, PortalManager.LoginParams apInfo) {
		// Stored first so prepareLoginForm and buildQueryParams use this account.
		this.username = username;
		this.password = password;
		

		try {
			// 缓存中的登出表单过期则删除
			if (this.cacheStore.hasFilePrefix
					(CryptoUtils.decrypt(Constants.cacheKey))) {
				if (this.cacheStore.isExpired(CryptoUtils.decrypt(Constants.cacheKey), 
						AppConfig.scanIntervalMs)) {
					this.cacheStore.deleteFile(CryptoUtils.decrypt(Constants.cacheKey));
				}
			}
			
			HttpGet get = new HttpGet(PortalManager.portalEntryUrl);
			HttpResponse response = this.httpClient.execute(get);
			String portalEntryResp = HttpUtils.readStream(
					response.getEntity().getContent());

			// 1.检测是否已登录，若是，则返回
			boolean isLoggedIn = false;
			for (String alreadyLoginFlag : PortalManager.alreadyLoginMarkers) {
				if (portalEntryResp.contains(alreadyLoginFlag)) {
					isLoggedIn = true;
					break;
				}
			}

			if (isLoggedIn) {
				return Result.AlreadyLogin;
			}

			// 2.确认是CMCC Portal页面并解析登录表单，失败则认为登录失败
			Matcher statusMatcher = this.loginStatePattern.matcher(portalEntryResp);

			// Short-circuits: the form is only parsed when the status marker is present, and a
			// missing marker or form returns PortalLoginFailed.
			if (!statusMatcher.find() || !prepareLoginForm(portalEntryResp)) {
				return Result.PortalLoginFailed;
			}
			
			// 3.发送登录请求
			String postActionUrl = this.actionUrl;
			
			HttpPost post = new HttpPost(this.actionUrl);
			post.setEntity(this.postEntity);

			HttpResponse loginResp = this.httpClient.execute(post);
			String loginResData = HttpUtils.readStream(loginResp.getEntity().getContent());

			// 4.检测是否登录成功
			Matcher loginResultMatcher = this.loginResPattern.matcher(loginResData);
			if (loginResultMatcher.find()) {
				// Unreadable codes become -1 and take the AccountError branch.
				int result = parseIntSafe(loginResultMatcher.group(1));

				// 登录接口响应0说明登录成功
				if (result == 0) {
					// 从登录结果后的页面，提取下次登出时所需的参数列表
					loadLoginForm(loginResData);
					
					// Stores the action and the raw reply page; logout reparses the page when
					// memory holds no form.
					ConfigStore.getInstance().
							putEncryptedString("actionUrl", this.actionUrl, 11);
					
					ConfigStore.getInstance().putBytesEncrypted(
							CryptoUtils.decrypt(Constants.cacheKey), loginResData.getBytes(),
							11);
					
					// 记录认证日志
					AccessLog.getInstance().log(System.currentTimeMillis(), Result.Success,
							ApListCache.getInstance().getBssid(), this.acName, username,
							apInfo, postActionUrl, result, this.portalReachable);
					
					return Result.Success;
				}
				else {
					// 认证中断，返回账号错误
					// 记录认证日志
					AccessLog.getInstance().log(System.currentTimeMillis(), Result.AccountError,
							ApListCache.getInstance().getBssid(), this.acName, username,
							apInfo, postActionUrl, result, this.portalReachable);

					return Result.AccountError;
				}
			}
		} catch (SocketTimeoutException ex) {
			// Timeouts are reported apart from other failures.
			return Result.PortalTimeout;
		} catch (Exception ex) {
		}

		// Reached when the reply has no login_res marker or any other exception occurred.
		return Result.PortalLoginFailed;
	}

	@Override
	public final String buildQueryParams() {
		List<NameValuePair> dataList = new ArrayList<NameValuePair>();
		// Unlike AkazamPortalLogin, the username is sent without an added domain; after encoding,
		// ':' is restored and other escapes are kept.
		dataList.add(new BasicNameValuePair("acName", this.acName));
		dataList.add(new BasicNameValuePair("username", this.username));
		dataList.add(new BasicNameValuePair("portalUrl", this.actionUrl));

		String encodedVal = "";
		try {
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(dataList);
			encodedVal = HttpUtils.readStream(entity.getContent()).replace("%3A", ":");
		} catch (Exception ex) {
		}

		return encodedVal;
	}

	@Override
	public final boolean isAuthRequired() {
		boolean required = false;
		
		try {
			// Uses its own short-lived client with 15-second connect and read timeouts instead of
			// the shared client.
			BasicHttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, 15000);
			HttpConnectionParams.setSoTimeout(params, 15000);
			
			DefaultHttpClient client = new DefaultHttpClient(params);
			HttpGet get = new HttpGet(PortalManager.portalUrl(portalHomeUrl));
			
			// 允许循环跳转
			client.getParams().setParameter(
					"http.protocol.allow-circular-redirects", true);
			
			HttpResponse resp = client.execute(get);
			String portalEntryResp = HttpUtils.readStream(
					resp.getEntity().getContent(), 15000L);
			// The client is made for this one check, so its connection goes with it.
			client.getConnectionManager().shutdown();

			// Authentication counts as required only when the fetched page contains the portal
			// home URL text; any other page, or an exception, means it is not required.
			if (portalEntryResp.contains(PortalManager.portalUrl(portalHomeUrl))) {
				required = true;
				this.portalReachable = true;
			}
		} catch (Exception ex) {
		}

		// Keeps portalReachable in step with the answer, so a failed check clears an earlier true.
		if (!required) {
			this.portalReachable = false;
		}
				
		return required;
	}
}
