/*
 * Stand-in for the Umeng social SDK (sign-in and share service, not rebuilt): QQ's sign-in handler.
 */
package com.umeng.socialize.sso;

import android.app.Activity;

public class UMQQSsoHandler extends UMSsoHandler {
    public UMQQSsoHandler(Activity activity, String appId, String appKey) {
        super(5657);
    }
}
