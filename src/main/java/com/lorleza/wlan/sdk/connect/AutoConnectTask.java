package com.lorleza.wlan.sdk.connect;

import com.lorleza.wlan.sdk.config.AppConfig;
import com.lorleza.wlan.sdk.scheduler.HttpUtils;
import com.lorleza.wlan.sdk.server.ApiClient;

/**
 * WIFI连通性检测线程，若检测一定次数后依然不通，
 * 则对当前AP调用connectAp并记录
 */
final class AutoConnectTask implements Runnable {
    /**
     * 持有此定时器的对象
     */
    private ApListCache manager;

    AutoConnectTask(ApListCache apListCache) {
        manager = apListCache;
    }

    @Override
    public final void run() {
        try {
            if (ApListCache.getInstance().isAutoConnectEnabled()) {
                // Probes up to maxAttempts times, 5 s apart, and returns on the first success.
                // After the last failed probe it connects to the current AP and records bssid to
                // ssid. With a value of 0 or below, nothing runs.
                int repeated = AppConfig.maxAttempts;
                while (repeated > 0) {
                    if (ApiClient.getInstance().testConnectivity()) {
                        return;
                    }
                    if (--repeated == 0) {
                    /*检测次数用尽时处理当前AP*/
                        String ssid = ApListCache.getInstance().currentSsid();
                        String bssid = ApListCache.getInstance().currentBssid();
                        manager.connectAp(ssid, bssid);
                        manager.autoConnectHistory.put(bssid, ssid);
                    }
                    // Also sleeps once after connectAp, before the loop exits.
                    HttpUtils.sleep(5000L);
                }
            }
        } catch (Exception e) {
        }
    }
}
