/*
 * Stand-in for the China Telecom (eSurfing) account sign-in (not rebuilt): it signs in with the identity set in the stand-ins' settings (StandInSettings: esurfing.uid,
 * .name, .image) and is cancelled (result 1) when none is set.
 */
package cn.com.chinatelecom.account.lib.third;

import android.content.Context;

import cn.com.chinatelecom.account.lib.apk.AccountAuthorizeResult;

import standin.StandInSettings;

public class AccountAuthorize {
    private final Context context;

    private AccountAuthorize(Context context) {
        this.context = context.getApplicationContext();
    }

    public static AccountAuthorize getInstance(Context context) {
        return new AccountAuthorize(context);
    }

    /** Blocks as the sign-in would; returns an AccountAuthorizeResult. */
    public Object eSurfingLogin(int loginType, boolean silent) {
        AccountAuthorizeResult answer = new AccountAuthorizeResult();
        String uid = StandInSettings.get(context, "esurfing.uid");
        if (uid == null) {
            answer.result = 1;
            answer.errorDescription = "用户取消登录";
            return answer;
        }
        answer.openId = uid;
        answer.nickName = StandInSettings.get(context, "esurfing.name");
        answer.userIconURL = StandInSettings.get(context, "esurfing.image");
        answer.accessToken = "token-" + uid;
        return answer;
    }
}
