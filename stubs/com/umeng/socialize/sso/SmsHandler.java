/*
 * Stand-in for the Umeng social SDK (sign-in and share service, not rebuilt): sharing by SMS.
 */
package com.umeng.socialize.sso;

public class SmsHandler extends UMSsoHandler {
    public SmsHandler() {
        super(5660);
    }
}
