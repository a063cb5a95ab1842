/*
 * Scans for Wi-Fi on a timer by posting itself again on the manager's handler. When guideEnabled
 * is set, each run first refreshes the cache and may upload pendingAps through ApiClient, clearing
 * them only on Success. The next run waits maxLoginCount while the supplicant is COMPLETED and
 * heartbeatIntervalMs otherwise.
 */
package com.lorleza.wlan.sdk.connect;

import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;

import com.lorleza.wlan.sdk.api.WLANSDKManager.Result;
import com.lorleza.wlan.sdk.config.AppConfig;
import com.lorleza.wlan.sdk.server.ApiClient;

/**
 * 扫描定时器，定时调用扫描接口
 */
final class ScanTask implements Runnable {
    /**
     * 持有此定时器的对象
     */
    private ApListCache manager;

    ScanTask(ApListCache apListCache) {
        manager = apListCache;
    }

    @Override
    public final void run() {
        try {
            if (AppConfig.guideEnabled) {
                manager.refresh();
                // 轮询次数达到2次后执行一次上传操作
                if (manager.cycleCount >= 2) {
                    // 若账号列表为空则不执行上传操作
                    if (manager.pendingAps.size() > 0 && (manager.hasWifiConnection() || manager.isNetworkConnected())) { // 存在待上传的账号列表
                        // 重置轮询次数
                        manager.cycleCount = 0;
                        // 将待上传的AP记录列表上传
                        Result ret = Result.Failed;
                        // This is reached once cycleCount has grown from 0 to 2. If the list is
                        // empty or there is no connection, the count stays at 2, so every later
                        // run checks again.
                        ret = ApiClient.getInstance().uploadAccountList(manager.pendingAps);
                        if (ret == Result.Success) {// 上传成功，则清空待上传的AP记录列表
                            manager.pendingAps.clear();
                        }
                    }
                } else {
                    // 轮询次数自增
                    manager.cycleCount ++;
                }
            }

            // With a null wifiManager, nothing is posted here and the timer stops unless an
            // earlier step threw.
            if (manager.wifiManager != null) {
                manager.wifiManager.startScan();
                WifiInfo info = manager.wifiManager.getConnectionInfo();
                if (info != null && info.getSupplicantState().equals(SupplicantState.COMPLETED)) {
                    // 已成功连接
                    manager.handler.postDelayed(this, AppConfig.maxLoginCount);
                } else {
                    manager.handler.postDelayed(this, AppConfig.heartbeatIntervalMs);
                }
            }
        } catch (Throwable e) {
            // 出现异常时继续安排下一次扫描，保证扫描不至于停止
            manager.handler.postDelayed(this, AppConfig.heartbeatIntervalMs);
        }
    }
}
