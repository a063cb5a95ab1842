/*
 * Runs on the manager's handler after a scan. It turns the carrier and commerce maps built by
 * WifiStateReceiver into ranked lists on the shared ApListCache. The carrier part sets
 * rankedEntries and the best and target SSID and BSSID. The commerce part filters through
 * filterCommerceScans and then sorts by score. With reportEnabled set, the two outcomes become a
 * Status, which is sent to ConnectionManager together with the ranked carrier keys.
 */
package com.lorleza.wlan.sdk.connect;

import android.net.wifi.ScanResult;

import com.lorleza.wlan.sdk.api.WLANSDKManager.Status;
import com.lorleza.wlan.sdk.config.AppConfig;
import com.lorleza.wlan.sdk.config.Constants;
import com.lorleza.wlan.sdk.listener.ListenerRegistry;
import com.lorleza.wlan.sdk.session.SessionManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map.Entry;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扫描结果处理，根据信号强度，对指定列表进行排序
 */
final class ScanResultPublisher implements Runnable {
    /**
     * WifiStateReceiver对象引用
     */
    WifiStateReceiver receiver;

    /**
     * scan sorted运营商AP列表
     */
    private final HashMap ssidScans;

    /**
     * scan sorted商业AP列表
     */
    private final HashMap commerceScans;

    ScanResultPublisher(WifiStateReceiver wifiStateReceiver, HashMap ssidScans, HashMap commerceScans) {
        receiver = wifiStateReceiver;
        this.ssidScans = ssidScans;
        this.commerceScans = commerceScans;
    }

    @Override
    public final void run() {

        // 标记是否存在运营商AP
        boolean carrierFound = false;
        // Without carrier scans or scanEnabled, carrierFound stays false and rankedEntries and the
        // best and target fields keep their earlier values.
        if (!ssidScans.isEmpty() && receiver.manager.scanEnabled) {
            ArrayList<Entry<String, ScanResult>> entries = null;
            // A preferred SSID that has an active session and appears in this scan becomes the
            // only entry, so it wins regardless of rank or signal.
            if (receiver.manager.preferredSsid != null && SessionManager.getInstance().hasActiveSession(receiver.manager.preferredSsid) && ssidScans.containsKey(receiver.manager.preferredSsid)) {
                HashMap<String, ScanResult> scanWithSession = new HashMap<String, ScanResult>();
                scanWithSession.put(receiver.manager.preferredSsid, (ScanResult) ssidScans.get(receiver.manager.preferredSsid));
                entries = new ArrayList<Entry<String, ScanResult>>(scanWithSession.entrySet());
            } else {
                entries = new ArrayList<Entry<String, ScanResult>>(ssidScans.entrySet());
                Collections.sort(entries, new ApRankComparator(ScanResultPublisher.this));
            }
            receiver.manager.rankedEntries = entries;
            // entries cannot be empty here: it holds either the single preferred entry or all of
            // the non-empty ssidScans, and its first element is the best AP.
            receiver.manager.bestSsid = ApListCache.normalizeSsid(entries.get(0).getValue().SSID);
            receiver.manager.bestBssid = entries.get(0).getValue().BSSID;
            receiver.manager.targetSsid = receiver.manager.bestSsid;
            receiver.manager.targetBssid = receiver.manager.bestBssid;
            // The best-AP event fires only when notifyEnabled is true.
            if (AppConfig.notifyEnabled) {
                ListenerRegistry.getInstance().notifyBestApSelected();
            }

            carrierFound = true;
        }

        // 标记是否存在可用商业AP
        boolean commerceFound = false;

        // Commerce ranking runs only while commerceSkipCount is 0 and statsEnabled is set; the
        // receiver's counter allows this once every retryCount + 1 scans.
        if (!commerceScans.isEmpty() && receiver.manager.scanEnabled && AppConfig.statsEnabled && receiver.manager.commerceSkipCount == 0) {
            // If filtering leaves nothing, commerceFound stays false and rankedCommerceEntries
            // keeps its earlier value.
            HashMap<String, JSONObject> scanWithAuth = receiver.manager.filterCommerceScans(receiver.manager.commerceRankMap);
            if (!scanWithAuth.isEmpty()) {
                ArrayList<Entry<String, JSONObject>> entries = new ArrayList<Entry<String, JSONObject>>(scanWithAuth.entrySet());
                Collections.sort(entries, new JsonLevelComparator());
                receiver.manager.rankedCommerceEntries = entries;
                commerceFound = true;
            }
        }

        // Without reportEnabled, manager.status is not updated, and the receiver reads it to
        // choose its signal threshold.
        if (receiver.manager.reportEnabled) {
            if (carrierFound && commerceFound) {
                receiver.manager.status = Status.AvailableAll;
            } else if (carrierFound) {
                receiver.manager.status = Status.AvailableCarrier;
            } else if (commerceFound) {
                receiver.manager.status = Status.AvailableCommerce;
            } else {
                receiver.manager.status = Status.NotAvailable;
            }
            ArrayList<String> list = new ArrayList<String>();
            // rankedEntries is written only in the carrier branch, so on a commerce-only run it
            // holds the keys stored by an earlier run, if there was one.
            if (receiver.manager.rankedEntries != null && receiver.manager.status != Status.NotAvailable) {
                for (Entry<String, ScanResult> entry : receiver.manager.rankedEntries) {
                    // 得到原始AP名
                    list.add(entry.getKey());
                }
            }
            JSONObject data = new JSONObject();
            try {
                data.put(Constants.KEY_STATUS, receiver.manager.status);
                data.put(Constants.KEY_SSID_LIST, list);
            } catch (JSONException ignored) {
            }
            ConnectionManager.getInstance().notifyAccessPointStatus(data);
        }
    }
}
