/*
 * Stand-in for the Umeng social SDK (sign-in and share service, not rebuilt): WeChat's handler, for friends or, set to circle, the moments.
 */
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {
    private boolean toCircle;

    public UMWXHandler(Context context, String appId, String appSecret) {
        super(5661);
    }

    public void setToCircle(boolean toCircle) {
        this.toCircle = toCircle;
    }
}
