/*
 * Stand-in for the Umeng social SDK (sign-in and share service, not rebuilt): a platform's sign-in handler. Sign-in answers come from the stand-in service directly, so an
 * activity result has nothing left to finish.
 */
package com.umeng.socialize.sso;

import android.content.Intent;
import android.util.Log;

public class UMSsoHandler {
    private final int requestCode;

    protected UMSsoHandler(int requestCode) {
        this.requestCode = requestCode;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public void addToSocialSDK() {
        Log.i("UMSsoHandler", getClass().getSimpleName() + " added");
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        Log.i("UMSsoHandler", getClass().getSimpleName() + " result " + resultCode);
    }
}
