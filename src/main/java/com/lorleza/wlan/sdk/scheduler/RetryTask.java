/*
 * Polls until the AP list cache is ready and the API server responds, then retries the owner; each
 * failure spends one shared AccessLog.retryCount.
 */
package com.lorleza.wlan.sdk.scheduler;

import android.os.Handler;

import com.lorleza.wlan.sdk.config.AppConfig;
import com.lorleza.wlan.sdk.connect.ApListCache;
import com.lorleza.wlan.sdk.connect.ConnectionManager;
import com.lorleza.wlan.sdk.server.ApiClient;

final class RetryTask implements Runnable {
    private AccessLog owner;

    RetryTask(AccessLog owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        try {
            if (ApListCache.getInstance().isCacheReady() && ApiClient.getInstance().testConnectivity()) {
                AccessLog.retryOwner(owner);
                return;
            }
        } catch (Exception e) {
        }
        AccessLog.retryCount--;
        if (AccessLog.retryCount > 0) {
            Handler handler = ConnectionManager.getInstance().getWorkHandler();
            // The condition parses as (10 - retryCount) > 2: with retryCount 5 the delay is four
            // intervals; with 8 it is one.
            handler.postDelayed(this, AppConfig.retryIntervalMs + (AppConfig.retryIntervalMs * (10 - AccessLog.retryCount > 2 ? AccessLog.retryCount - 2 : 0)));
        }
    }
}
