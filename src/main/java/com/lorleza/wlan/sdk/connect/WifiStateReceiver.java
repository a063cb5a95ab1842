/*
 * Handles Wi-Fi broadcasts on behalf of an ApListCache. Connection-change actions refresh the
 * cache, retry when offline, report carrier availability, and resume or pause sessions. Scan
 * results are split into commerce and carrier lists, ranked, and handed to a ScanResultPublisher
 * posted on the manager's handler. Network, Wi-Fi and supplicant state actions fire listener
 * events, and a supplicant or detailed state is reported only when it differs from the one
 * remembered from the previous broadcast.
 */
package com.lorleza.wlan.sdk.connect;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.lorleza.wlan.sdk.api.WLANSDKManager.Status;
import com.lorleza.wlan.sdk.config.AppConfig;
import com.lorleza.wlan.sdk.config.Constants;
import com.lorleza.wlan.sdk.listener.ListenerRegistry;
import com.lorleza.wlan.sdk.session.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WIFI状态广播
 */
final class WifiStateReceiver extends BroadcastReceiver {
    /**
     * 存储上一次Supplicant状态
     */
    private SupplicantState lastSupplicantState;

    /**
     * 存储上一次网络状态
     */
    private DetailedState lastDetailedState;

    /**
     * ApListCache实例的引用
     */
    ApListCache manager;

    WifiStateReceiver(ApListCache apListCache) {
        manager = apListCache;
    }

    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    @Override
    public final void onReceive(Context context, Intent intent) {
        /**
         * 监听连接状态改变事件
         */
        if(intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION) || intent.getAction().equals(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION)){
            try {
                manager.refresh();
                //若网络未连接，则重试连接
                if(!manager.isNetworkConnected()){
                    // Runs when the refreshed cache reports no connection, before availability is
                    // checked, so the retry starts even if a carrier AP is still listed.
                    ApListCache.retryConnection(manager);
                }
                if (manager.isApAvailable()) {
                    // 发现运营商可用AP时发起回调
                    if (manager.reportEnabled) {
                        JSONObject data = new JSONObject();
                        List<String> ssidList = new ArrayList<String>();
                        // The report carries only the current SSID, unlike ScanResultPublisher,
                        // which sends every ranked carrier key.
                        ssidList.add(manager.currentSsid());
                        try {
                            data.put(Constants.KEY_STATUS, Status.AvailableCarrier);
                            data.put(Constants.KEY_SSID_LIST, ssidList);
                        } catch (JSONException ignored) {}
                        ConnectionManager.getInstance().notifyAccessPointStatus(data);
                    }
                    // A session is resumed only when the current SSID is the one last used and a
                    // session exists for it.
                    if (manager.currentSsid().equals(ApListCache.getInstance().getLastSsid()) && SessionManager.getInstance().hasSession(manager.currentSsid())) {
                        SessionManager.getInstance().resumeSession(manager.currentSsid());
                    }
                } else {
                    // 未发现运营商可用AP时发起回调
                    if (manager.reportEnabled) {
                        JSONObject data = new JSONObject();
                        try {
                            data.put(Constants.KEY_STATUS, Status.NotAvailable);
                        } catch (JSONException ignored) {}
                        ConnectionManager.getInstance().notifyAccessPointStatus(data);
                    }
                    // When no carrier AP is available, all sessions are paused, and a new scan is
                    // requested whose results come back as SCAN_RESULTS_AVAILABLE_ACTION below.
                    if (!SessionManager.getInstance().allSessionsPaused()) {
                        SessionManager.getInstance().pauseAllSessions();
                    }
                    // wifiManager is not null-checked in this branch; a failure here lands in the
                    // empty catch and nothing further happens for this broadcast.
                    manager.wifiManager.startScan();
                }
            } catch (Exception e) {}
        }
        /**
         * 当搜索到wifi信号时，广播
         */
        else if (intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION) && manager.wifiManager != null) {
            try {
                manager.scanResults = manager.wifiManager.getScanResults();
                // Both lists are created once and then cleared in place, so after this they hold
                // only the current scan's results.
                if (manager.carrierResults == null) {
                    manager.carrierResults = new ArrayList<ScanResult>();
                }
                manager.carrierResults.clear();
                if (manager.commerceResults == null) {
                    manager.commerceResults = new ArrayList<ScanResult>();
                }
                manager.commerceResults.clear();
                // 各频率的扫描结果个数
                HashMap<Integer, Integer> scanFreqCounts = new HashMap<Integer, Integer>();
                // 信号强度阈值，若当前状态为运营商AP可用，则使用weak阈值
                int minRssi = AppConfig.goodRssiThreshold;
                // When carrier APs were last reported available, the weak threshold applies. Only
                // levels strictly above the threshold qualify: with a threshold of -80, a level of
                // -80 is rejected and -79 is accepted.
                if (manager.status == Status.AvailableCarrier) {
                    minRssi = AppConfig.weakRssiThreshold;
                }
                boolean found = false;
                // processScanResult sees every result, whichever list it later joins.
                for (ScanResult result : manager.scanResults) {
                    //处理扫描结果
                    ApListCache.processScanResult(manager, result);
                    // 统计各频率AP个数
                    if (scanFreqCounts.containsKey(result.frequency)) {
                        // Counts results per frequency: three APs on 2437 and one on 2412 give
                        // {2437=3, 2412=1}, which is passed to buildRankMap.
                        scanFreqCounts.put(result.frequency, scanFreqCounts.get(result.frequency) + 1);
                    } else {
                        scanFreqCounts.put(result.frequency, 1);
                    }
                    // 含指定能力标识的AP归入商业AP列表
                    if (result.capabilities.toLowerCase().indexOf(Constants.CAP_EXCLUDE_A) != -1
                            || result.capabilities.toLowerCase().indexOf(Constants.CAP_EXCLUDE_B) != -1) {
                        // A capability match takes precedence, so such an AP never joins the
                        // carrier list even if it is allowed and strong.
                        manager.commerceResults.add(result);
                    } else if (manager.isAllowedAp(result.SSID, result.BSSID)
                            && result.level > minRssi) {
                        // notifyCarrierApFound fires once for each qualifying result, so one scan
                        // can raise it several times.
                        manager.carrierResults.add(result);
                        // 通知发现运营商AP事件
                        ListenerRegistry.getInstance().notifyCarrierApFound();
                        found = true;
                    }
                }
                // The not-found event fires once per scan, only when no result met the allowance
                // and signal rules.
                if (!found) {
                    // 通知未发现运营商AP事件
                    ListenerRegistry.getInstance().notifyCarrierApNotFound();
                }
                ListenerRegistry.getInstance().notifyScanCompleted();
                // 生成运营商AP排名
                HashMap<String,ScanResult> ssidScans = ApListCache.buildRankMap(manager.carrierResults, scanFreqCounts, manager.carrierRankMap, 1);
                // 生成商业AP排名
                HashMap<String,ScanResult> commerceScans = ApListCache.buildRankMap(manager.commerceResults, scanFreqCounts, manager.commerceRankMap, 2);
                // 更新排名记录
                ApListCache.refreshRankings(manager, manager.carrierResults, manager.carrierRankMap);
                // Both rank maps are passed to buildRankMap before refreshRankings receives them
                // for this scan.
                ApListCache.refreshRankings(manager, manager.commerceResults, manager.commerceRankMap);
                // 处理商业AP统计暂停
                if (manager.commerceSkipCount > 0) {
                    // With retryCount 3, starting from 0 the counter is set to 3 and then moves 2,
                    // 1, 0 on later scans; ScanResultPublisher needs 0, so it handles commerce APs
                    // on one scan in four.
                    manager.commerceSkipCount --;
                } else {
                    manager.commerceSkipCount = AppConfig.retryCount;
                }
                // The maps are handed over as built and processed later, when the handler runs the
                // publisher.
                manager.handler.post(new ScanResultPublisher(this, ssidScans, commerceScans));
            } catch (Throwable e) {
            }

        }

        // This block is independent of the ones above, so NETWORK_STATE_CHANGED_ACTION is handled
        // both here and in the first block.
        if ((intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION) || intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION) || intent.getAction().equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) && manager.wifiManager != null) {
            int wifiState = manager.wifiManager.getWifiState();
            // Wi-Fi on and off events are not deduplicated: they repeat on every matching
            // broadcast, and the enabling and disabling states fire nothing.
            if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
                ListenerRegistry.getInstance().notifyWifiEnabled();
            } else if (wifiState == WifiManager.WIFI_STATE_DISABLED) {
                ListenerRegistry.getInstance().notifyWifiDisabled();
            }
            WifiInfo connectionInfo = manager.wifiManager.getConnectionInfo();
            if (connectionInfo != null) {
				SupplicantState supplicantState = connectionInfo.getSupplicantState();
                // The state is recorded before any branch runs, so a state with no matching branch
                // still suppresses a repeat of itself.
                if (lastSupplicantState != supplicantState) {
                	lastSupplicantState = supplicantState;
                    if (supplicantState == SupplicantState.FOUR_WAY_HANDSHAKE
                            || supplicantState == SupplicantState.GROUP_HANDSHAKE) {
                        ListenerRegistry.getInstance().notifyHandshaking();
                    } else if (supplicantState == SupplicantState.DISCONNECTED) {
                        ListenerRegistry.getInstance().notifySupplicantDisconnected();
                    } else if (supplicantState == SupplicantState.ASSOCIATING
                            || supplicantState == SupplicantState.ASSOCIATED) {
                        ListenerRegistry.getInstance().notifyAssociating();
                    } else if (supplicantState == SupplicantState.COMPLETED) {
                        // Marks as connected each pending upload record whose BSSID equals the
                        // current BSSID, ignoring case; ScanTask later uploads these records.
                        try {
                            // A pending entry without the BSSID key throws and ends the marking for
                            // the remaining entries.
                            ArrayList<JSONObject> list = manager.pendingAps;
                            for (JSONObject o : list) {
                                if (o.getString(Constants.KEY_BSSID).equalsIgnoreCase(manager.currentBssid())) {
                                    o.put(Constants.KEY_CONNECTED, true);
                                }
                            }
                        } catch (Exception e) {}
                        // This event fires even when the marking above stopped early.
                        ListenerRegistry.getInstance().notifySupplicantCompleted();
                    } else if (supplicantState == SupplicantState.SCANNING) {
                        ListenerRegistry.getInstance().notifySupplicantScanning();
                    }
                }
            }
            // 获取网络连接状态
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifiNetworkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (wifiNetworkInfo != null) {
                DetailedState detailedState = wifiNetworkInfo.getDetailedState();
                // As with the supplicant state, only a change from the last detailed state fires
                // an event.
                if (lastDetailedState != detailedState) {
                    lastDetailedState = detailedState;
                    if (DetailedState.CONNECTING == detailedState) {// 正在连接
                        ListenerRegistry.getInstance().notifyConnecting();
                    } else if (DetailedState.OBTAINING_IPADDR == detailedState || DetailedState.AUTHENTICATING == detailedState) {// 获取IP地址
                        ListenerRegistry.getInstance().notifyObtainingIp();
                    } else if (DetailedState.CONNECTED == detailedState) {// 连接成功
                        // This repeats the marking done for COMPLETED, so a record is marked by
                        // whichever of the two broadcasts arrives.
                        try {
                            ArrayList<JSONObject> list = manager.pendingAps;
                            for (JSONObject o : list) {
                                if (o.getString(Constants.KEY_BSSID).equalsIgnoreCase(manager.currentBssid())) {
                                    o.put(Constants.KEY_CONNECTED, true);
                                }
                            }
                        } catch (Exception e) {}
                        ListenerRegistry.getInstance().notifyConnected();
                    } else if (DetailedState.SUSPENDED == detailedState) {// 在连接或连接成功时挂起
                        ListenerRegistry.getInstance().notifySuspended();
                    } else if (DetailedState.FAILED == detailedState) {// 连接失败
                        ListenerRegistry.getInstance().notifyFailed();
                    } else if (DetailedState.DISCONNECTED == detailedState) {// 未连接
                        ListenerRegistry.getInstance().notifyDisconnected();
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && DetailedState.BLOCKED == detailedState) {
                        ListenerRegistry.getInstance().notifyBlocked();
                    }
                }
            }
        }
    }

}
