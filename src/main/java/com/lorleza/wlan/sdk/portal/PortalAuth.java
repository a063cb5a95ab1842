/*
 * Authenticates against a web portal by scraping its HTML and posting a login form, through one
 * lazily created shared instance whose HTTP client, currentUrl, loginForm, userName and password
 * persist between calls. login fetches the entry page and returns early on an already-logged-in
 * marker. It follows at most one meta-refresh or script redirect to find a LoginURL tag, posts the
 * credentials there and reads the ResponseCode, where 50 means success. On success currentUrl
 * becomes the logoff URL when the page gives one, and logout later requests that URL and expects
 * code 150.
 */
package com.lorleza.wlan.sdk.portal;

import android.util.Log;

import com.lorleza.wlan.sdk.api.WLANSDKManager;
import com.lorleza.wlan.sdk.config.Constants;
import com.lorleza.wlan.sdk.crypto.CryptoUtils;
import com.lorleza.wlan.sdk.storage.ConfigStore;
import com.lorleza.wlan.sdk.server.ApiClient;
import com.lorleza.wlan.sdk.scheduler.AccessLog;
import com.lorleza.wlan.sdk.scheduler.Logger;
import com.lorleza.wlan.sdk.scheduler.HttpUtils;
import com.lorleza.wlan.sdk.connect.ApListCache;

import java.io.InputStream;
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
import org.apache.http.message.BasicNameValuePair;

/**
 * Because getInstance hands out one shared object, every login, logout and buildQueryParams call
 * reads the userName, password and currentUrl left by whichever call ran last.
 */
public class PortalAuth implements PortalManager.PortalProvider {
	private final static String LOG_TAG = "WLANSDK";

    /**
     * Plain substring used for a quick presence test before the LoginURL pattern is run.
     */
    private static final String LOGIN_URL_TAG = "<LoginURL>";
    /**
     * The non-greedy group stops at the first closing tag, and since dot excludes line breaks by
     * default, the URL and both tags must sit on one line or find fails.
     */
    private static final String LOGIN_URL_REGEX = "<LoginURL>(.*?)</LoginURL>";
    private static final String LOGOFF_URL_REGEX = "<LogoffURL>(.*?)</LogoffURL>";
    private static final String RESPONSE_CODE_REGEX = "<ResponseCode>(.*?)</ResponseCode>";
    private static final String RESPONSE_CODE_REGEX_ALT = "<ResponseCode>(.*?)</ResponseCode>";
    /**
     * Case-sensitive, with free spacing around the attribute names and equals signs; the group
     * runs from just after url= to the closing quote minus trailing spaces, so content="0;
     * url=/start " yields /start.
     */
    private static final String META_REFRESH_URL_REGEX = "<meta\\s+http-equiv\\s*=\\s*\"\\s*refresh\\s*\"\\s*content\\s*=\\s*\".+?url=(.+?)\\s*\"";
    /**
     * Needs a script tag with something after its name, then an assignment with one space before
     * the equals sign and none after, closed by a quote and semicolon; the group is the quoted
     * target.
     */
    private static final String SCRIPT_REDIRECT_URL_REGEX = "[.\n]*<script .+?>\\S*\\s*window.location.href =\"(.+?)\";\\s*\\S*</script>";
    /**
     * Volatile so the unsynchronized first check in getInstance never sees a partly built
     * instance.
     */
    private static volatile PortalAuth sInstance = null;
    private HttpClient httpClient = null;
    private String currentUrl = null;
    private UrlEncodedFormEntity loginForm = null;
    // Varies in every authentication process
    private String userName = "";
    private String password = "";
    
    private Pattern loginUrlPattern = null;
    private Pattern logoffUrlPattern = null;
    private Pattern responseCodePattern = null;
    private Pattern logoutCodePattern = null;
    private Pattern metaRefreshPattern = null;
    private Pattern scriptRedirectPattern = null;

    private PortalAuth(){
        loginUrlPattern = Pattern.compile(LOGIN_URL_REGEX);
        logoffUrlPattern = Pattern.compile(LOGOFF_URL_REGEX);
        responseCodePattern = Pattern.compile(RESPONSE_CODE_REGEX);
        logoutCodePattern = Pattern.compile(RESPONSE_CODE_REGEX_ALT);
        metaRefreshPattern = Pattern.compile(META_REFRESH_URL_REGEX);
        scriptRedirectPattern = Pattern.compile(SCRIPT_REDIRECT_URL_REGEX);

        httpClient = PortalManager.getHttpFactory().createHttpClient("CDMA+WLAN", true);
    }


    private static long getUnknownId() {
        return -1l;
    }

    /**
     * The outer test skips the lock once the instance exists; the inner test stops two threads
     * that both saw null from each constructing one.
     */
    public static PortalAuth getInstance(){
        if (sInstance == null) {
            synchronized (PortalAuth.class) {
                if (sInstance == null) {
                    sInstance = new PortalAuth();
                }
            }
        }

        return sInstance;
    }

    private static String appendDefaultDomain(String userName) {
        if (userName.contains("@")) {
            return userName;
        } else {
            return userName + "@portal.example";
        }
    }

    // Takes the redirect url from a meta refresh tag or a script redirect
    private boolean extractRedirectUrl(String response) {
        boolean found = true;
        // Meta refresh is tried first, so a page holding both forms yields the meta target;
        // currentUrl is left untouched when neither matches.
        Matcher m = metaRefreshPattern.matcher(response);
        if (m.find()) {
            currentUrl = m.group(1);
        } else {
            m = scriptRedirectPattern.matcher(response);
            if (m.find()) {
                currentUrl = m.group(1);
            } else {
                found = false;
            }
        }
        return found;
    }

    private static long getUnknownValue() {
        return -1l;
    }

    private static String getDefaultDomain() {
        return "portal.example";
    }

    // Takes the login url and builds the login form entity to post
    private boolean buildLoginForm(String response) throws UnsupportedEncodingException {
        boolean found = true;
        Matcher m = loginUrlPattern.matcher(response);
        if (m.find()) {
            currentUrl = m.group(1);
            List<NameValuePair> paramValues = new ArrayList<NameValuePair>();
            paramValues.add(new BasicNameValuePair("button", "Login"));
            paramValues.add(new BasicNameValuePair("FNAME", "0"));
            paramValues.add(new BasicNameValuePair("OriginatingServer", "original+server+GET+URL"));
            paramValues.add(new BasicNameValuePair("UserName", appendDefaultDomain(this.userName)));
            paramValues.add(new BasicNameValuePair("Password", this.password));
            this.loginForm = new UrlEncodedFormEntity(paramValues);
        } else {
            found = false;
        }
        return found;
    }

    private boolean extractLogoffUrl(String response) {
        boolean found = true;
        Matcher m = logoffUrlPattern.matcher(response);
        if (m.find()) {
            currentUrl = m.group(1);
        } else {
            found = false;
        }
        return found;
    }

    /**
     * Returns AlreadyLogin, Success, AccountError or PortalTimeout on the paths below and Failed
     * otherwise, including a page with no login URL, a reply without ResponseCode, or any
     * exception other than a socket timeout. params only reaches the access log.
     */
    @Override
    public WLANSDKManager.Result login(String userName, String password, PortalManager.LoginParams params) {
        // Kept in fields because the form builders and buildQueryParams read them from the
        // instance rather than from arguments.
        this.userName = userName;
        this.password = password;

        try {
            // 1.Try to connect the gateway to determine which page is returned
            HttpGet httpGet = new HttpGet(PortalManager.portalEntryUrl);
            String portalResponse = HttpUtils.readStream(httpClient.execute(httpGet).getEntity().getContent());

            // 2.Determine whether the user already logged in
            for (String alreadyLoginMark : PortalManager.alreadyLoginMarkers) {
                // Markers are checked before any login URL, so a page containing both counts as
                // already logged in; an empty marker list goes straight to the login path.
                if (portalResponse.contains(alreadyLoginMark)) {
                    return WLANSDKManager.Result.AlreadyLogin;
                }
            }
            
            // 3.Determine whether the response contains loginUrl which will be
            // use to construct login form
            boolean containsLoginUrl = portalResponse.contains(LOGIN_URL_TAG);

            // 4.Determine whether the response contains meta refresh url or
            // script redirect url
            if (!containsLoginUrl) {
                // Only one redirect hop is followed: if the redirected page again lacks the
                // LoginURL tag, containsLoginUrl stays false and login ends with Failed.
                boolean containsRedirectUrl = false;

                Matcher m;
                m = metaRefreshPattern.matcher(portalResponse);
                if (m.find()) {
                    currentUrl = m.group(1);
                    containsRedirectUrl = true;
                } else {
                    m = scriptRedirectPattern.matcher(portalResponse);
                    if (m.find()) {
                        currentUrl = m.group(1);
                        containsRedirectUrl = true;
                    }
                }
                
                if (containsRedirectUrl) {
                    // connect the redirect url and get response back
                    httpGet = new HttpGet(currentUrl);
                    // The redirected page replaces the entry response for every later check.
                    portalResponse = HttpUtils.readStream(httpClient.execute(httpGet).getEntity().getContent());
                    containsLoginUrl = portalResponse.contains(LOGIN_URL_TAG);
                }
            }

            // 5.Extract Login URL to create login form entity to post
            boolean extractingSuccess = containsLoginUrl;
            // The tag can be present while the pattern still fails, for example when the closing
            // tag is on another line; extractingSuccess then turns false and nothing is posted.
            if (extractingSuccess) {
                Matcher m = loginUrlPattern.matcher(portalResponse);
                if (m.find()) {
                    currentUrl = m.group(1);

                    List<NameValuePair> paramValues = new ArrayList<NameValuePair>();
                    
                    paramValues.add(new BasicNameValuePair("button", "Login"));
                    paramValues.add(new BasicNameValuePair("FNAME", "0"));
                    paramValues.add(new BasicNameValuePair("OriginatingServer", "original+server+GET+URL"));
                    
                    String userNameWithDomain = appendDefaultDomain(this.userName);
                    paramValues.add(new BasicNameValuePair("UserName", userNameWithDomain));
                    paramValues.add(new BasicNameValuePair("Password", this.password));

                    this.loginForm = new UrlEncodedFormEntity(paramValues);
                } else {
                    extractingSuccess = false;
                }

                // 6.Post login form to current page.
                if (extractingSuccess) {
                    HttpPost httpPost = new HttpPost(currentUrl);
                    
                    httpPost.setEntity(this.loginForm);
                    
                    portalResponse = HttpUtils.readStream(httpClient.execute(httpPost).getEntity().getContent());

                    // 7.Get the response result to check if authentication is OK
                    m = responseCodePattern.matcher(portalResponse);
                    // A reply without ResponseCode falls through to Failed without writing an
                    // access log entry.
                    if (m.find()) {
                        // Integer.valueOf accepts only a plain integer, so a code written as " 50"
                        // throws NumberFormatException, which the general catch turns into Failed.
                        int responseCodeInt = Integer.valueOf(m.group(1));
                        // Only 50 is success; any other number, such as 0 or 51, is reported as
                        // AccountError.
                        if (responseCodeInt == 50) {
                            // When the reply has no LogoffURL, currentUrl keeps the login URL, and
                            // that is what gets stored, logged and later requested by logout.
                            m = logoffUrlPattern.matcher(portalResponse);
                            if (m.find()) {
                                currentUrl = m.group(1);
                            }

                            // Login success, save related information and record it.
                            ConfigStore.getInstance().putEncryptedString("actionUrl", currentUrl, 11);
                            // getBytes with no argument uses the platform default charset for the
                            // stored page.
                            ConfigStore.getInstance().putBytesEncrypted(CryptoUtils.decrypt(Constants.cacheKey), portalResponse.getBytes(), 11);

                            AccessLog.getInstance().log(System.currentTimeMillis(), WLANSDKManager.Result.Success, ApListCache.getInstance().getCurrentAp(), null, userName, params, currentUrl, responseCodeInt, true);
                            
                            return WLANSDKManager.Result.Success;
                        } else {
                            AccessLog.getInstance().log(System.currentTimeMillis(), WLANSDKManager.Result.AccountError, ApListCache.getInstance().getCurrentAp(), null, userName, params, currentUrl, responseCodeInt, true);
                            return WLANSDKManager.Result.AccountError;
                        }
                    }
                }
            }
        } catch (SocketTimeoutException e) {
            // This catch must stay above the general one: SocketTimeoutException is an Exception
            // subclass, and Java rejects a catch made unreachable by an earlier broader one.
            return WLANSDKManager.Result.PortalTimeout;
        } catch (Exception e) {
            Logger.logInfo(LOG_TAG, "login failed: " + e);
        }
        
        return WLANSDKManager.Result.Failed;
    }
    
    /**
     * Ignores both arguments and always reports Failed.
     */
    @Override
    public WLANSDKManager.Result loginWithCredentials(String username, String password) {
        return WLANSDKManager.Result.Failed;
    }

    @Override
    public boolean isAuthRequired() {
        return true;
    }

    /**
     * Requests whatever currentUrl holds; before any login it is null, HttpGet then throws, and
     * the swallowed exception yields Failed. Only ResponseCode 150 counts as success; a different
     * or missing code also gives Failed.
     */
    @Override
    public WLANSDKManager.Result logout() {
        try {
            HttpGet httpGet = new HttpGet(currentUrl);
            HttpResponse response = httpClient.execute(httpGet);
            String responseString = HttpUtils.readStream(response.getEntity().getContent());
            
            Matcher m = logoutCodePattern.matcher(responseString);
            if (m.find()) {
                int responseCodeInt = Integer.valueOf(m.group(1));
                if (responseCodeInt == 150) {
                    Log.i(LOG_TAG, "Logout success!");
                    return WLANSDKManager.Result.Success;
                }
            }
        } catch (Exception ignored) { }
        
        return WLANSDKManager.Result.Failed;
    }

    /**
     * Result starts as Failed so that any exception from the API client, swallowed below, still
     * returns Failed.
     */
    @Override
    public WLANSDKManager.Result reportFault(String faultInfo) {
        WLANSDKManager.Result result = WLANSDKManager.Result.Failed;
        try {
            result = ApiClient.getInstance().reportFault(faultInfo);
        } catch (Exception ignored) {
        }

        return result;
    }

    /**
     * Form-encodes the user name with its default domain and currentUrl, so user1 gives a string
     * beginning username=user1%40portal.example&portalUrl=. Encoding errors give an empty string,
     * but a null userName throws from appendDefaultDomain before the try.
     */
    @Override
    public String buildQueryParams() {
        List<NameValuePair> paramValues = new ArrayList<NameValuePair>();
        String userNameWithDomain = appendDefaultDomain(this.userName);
        paramValues.add(new BasicNameValuePair("username", userNameWithDomain));
        paramValues.add(new BasicNameValuePair("portalUrl", currentUrl));

        String encodedEntity = "";
        try {
            UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(paramValues);
            InputStream inputStream = urlEncodedFormEntity.getContent();
            // Only colons are turned back from %3A; slashes and other reserved characters stay
            // percent-encoded.
            encodedEntity = HttpUtils.readStream(inputStream).replace("%3A", ":");
        } catch (Exception ignore) { }
        
        return encodedEntity;
    }
}
