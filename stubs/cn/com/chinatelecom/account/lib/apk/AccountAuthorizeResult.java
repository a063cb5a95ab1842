/*
 * Stand-in for the China Telecom (eSurfing) account sign-in (not rebuilt): a sign-in's answer (result 0 when signed in).
 */
package cn.com.chinatelecom.account.lib.apk;

public class AccountAuthorizeResult {
    public int result;
    public String openId;
    public String nickName;
    public String userIconURL;
    public String accessToken;
    public String errorDescription;
}
