/*
 * Stand-in for the Umeng social SDK (sign-in and share service, not rebuilt): QZone's sign-in handler.
 */
package com.umeng.socialize.sso;

import android.app.Activity;

public class QZoneSsoHandler extends UMSsoHandler {
    public QZoneSsoHandler(Activity activity, String appId, String appKey) {
        super(5658);
    }
}
