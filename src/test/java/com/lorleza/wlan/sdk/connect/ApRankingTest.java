/*
 * Tests ApListCache without going through registration. setUp fills in the fields of the instance
 * getInstance returns: the shadowed WifiManager, a main-looper Handler, scanning and reporting
 * turned on, an empty carrier rank map and the Initialize status. Intents are then fed straight
 * into a WifiStateReceiver. After each scan the main looper is idled, so work posted to the
 * handler has run before any assertion. The tests read rankedEntries for the order, getTargetSsid
 * and targetBssid for the chosen access point, status for availability, and pendingAps for the
 * connected flags.
 */
package com.lorleza.wlan.sdk.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import cn.mellerex.mediawifi.android.Phone;

import com.lorleza.wlan.sdk.api.WLANSDKManager;
import com.lorleza.wlan.sdk.config.Constants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/** How a scan's carrier access points are sorted, the best one chosen and the joined one marked. */
@RunWith(RobolectricTestRunner.class)
public class ApRankingTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    private ApListCache manager;
    private WifiStateReceiver receiver;

    @Before
    public void setUp() {
        // ConnectionManager.getInstance() is called before the cache is fetched and configured,
        // and this order is kept.
        ConnectionManager.getInstance();
        manager = ApListCache.getInstance();
        manager.wifiManager = wifiManager;
        manager.handler = new Handler(Looper.getMainLooper());
        manager.reportEnabled = true;
        manager.scanEnabled = true;
        // Clearing the rank map means streaks of repeated sightings from an earlier test do not
        // carry over.
        manager.carrierRankMap.clear();
        manager.status = WLANSDKManager.Status.Initialize;
        receiver = new WifiStateReceiver(manager);
    }

    private void scan(ScanResult... results) {
        shadowOf(wifiManager).setScanResults(Arrays.asList(results));
        receiver.onReceive(context, new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        // Runs whatever the receiver posted to the main-looper handler, so rankedEntries and
        // status are up to date.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> ranked() {
        List<String> ssids = new ArrayList<>();
        // One "SSID BSSID" line per ranked entry, in rank order.
        for (Map.Entry<String, ScanResult> entry : manager.rankedEntries) {
            ssids.add(entry.getKey() + " " + entry.getValue().BSSID);
        }
        return ssids;
    }

    @Test
    public void strongestCarrierIsChosenAndWeakOrSecuredAccessPointsAreLeftOutUntilACarrierIsAvailable() {
        // The five access points, identified by the last byte of their BSSID: .01 at -60 and .02
        // at -50 share an SSID; .03 is open at -45; .04 is open at -80; .05 is secured at -30.
        ScanResult[] results = {Phone.scanResult("CMCC", "00:00:00:00:00:01", "[ESS]", -60),
                Phone.scanResult("CMCC", "00:00:00:00:00:02", "[ESS]", -50),
                Phone.scanResult("ChinaNet", "00:00:00:00:00:03", "[ESS]", -45),
                Phone.scanResult("ChinaUnicom", "00:00:00:00:00:04", "[ESS]", -80),
                Phone.scanResult("ChinaNet", "00:00:00:00:00:05", "[WPA2-PSK-CCMP][ESS]", -30)};
        scan(results);
        // The first scan ranks .03 above .02. The secured .05 and the weak .04 are left out, and
        // .01 loses to .02, the stronger access point with the same SSID, so each SSID appears
        // once.
        assertEquals(Arrays.asList("ChinaNet 00:00:00:00:00:03", "CMCC 00:00:00:00:00:02"), ranked());
        assertEquals("ChinaNet", manager.getTargetSsid());
        assertEquals(WLANSDKManager.Status.AvailableCarrier, manager.status);

        scan(results);
        // Once the status is AvailableCarrier, the same scan also ranks .04 at -80. The secured
        // .05 stays out.
        assertEquals(Arrays.asList("ChinaNet 00:00:00:00:00:03", "CMCC 00:00:00:00:00:02", "ChinaUnicom 00:00:00:00:00:04"), ranked());
    }

    @Test
    public void anAccessPointSeenInMoreScansInARowOutranksAStrongerNewcomer() {
        scan(Phone.scanResult("CMCC", "00:00:00:00:00:01", "[ESS]", -60));
        scan(Phone.scanResult("CMCC", "00:00:00:00:00:01", "[ESS]", -60));
        scan(Phone.scanResult("CMCC", "00:00:00:00:00:01", "[ESS]", -60),
                Phone.scanResult("ChinaNet", "00:00:00:00:00:03", "[ESS]", -40));
        // .01 has been seen in three scans in a row and .03 only in the last one, so .01 outranks
        // it even though .03 is 20 stronger.
        assertEquals("CMCC", manager.getTargetSsid());
        assertEquals("00:00:00:00:00:01", manager.targetBssid);
    }

    /**
     * Sets the connection info to the given BSSID with network id 1 and a COMPLETED supplicant
     * state, and sets the Wi-Fi network info to the given state. It then delivers
     * SUPPLICANT_STATE_CHANGED straight to the receiver, without idling the looper.
     */
    private void join(String bssid, NetworkInfo.DetailedState state) {
        WifiInfo joined = ShadowWifiInfo.newInstance();
        shadowOf(joined).setSSID("CMCC");
        shadowOf(joined).setBSSID(bssid);
        shadowOf(joined).setNetworkId(1);
        shadowOf(joined).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(wifiManager).setConnectionInfo(joined);
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(state, ConnectivityManager.TYPE_WIFI, 0, true,
                state == NetworkInfo.DetailedState.CONNECTED ? NetworkInfo.State.CONNECTED : NetworkInfo.State.CONNECTING));
        receiver.onReceive(context, new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION));
    }

    private boolean connected(String bssid) {
        // Returns the connected flag of the pending report entry for this BSSID. If the scan kept
        // no entry for it, the test fails.
        for (JSONObject ap : manager.pendingAps) {
            if (ap.optString(Constants.KEY_BSSID).equals(bssid)) {
                return ap.optBoolean(Constants.KEY_CONNECTED);
            }
        }
        throw new AssertionError("not kept: " + bssid);
    }

    @Test
    public void theAccessPointJoinedIsMarkedConnectedForTheReportOnceItsHandshakeOrItsNetworkCompletes() {
        manager.pendingAps.clear();
        scan(Phone.scanResult("CMCC", "00:00:00:00:00:01", "[ESS]", -60), Phone.scanResult("CMCC", "00:00:00:00:00:02", "[ESS]", -50));
        // The network is still OBTAINING_IPADDR, but the handshake has completed, and that alone
        // marks .02 as connected.
        join("00:00:00:00:00:02", NetworkInfo.DetailedState.OBTAINING_IPADDR);
        assertTrue(connected("00:00:00:00:00:02"));
        assertFalse(connected("00:00:00:00:00:01"));

        // Joining .01 with a CONNECTED network marks .01 as well.
        join("00:00:00:00:00:01", NetworkInfo.DetailedState.CONNECTED);
        assertTrue(connected("00:00:00:00:00:01"));
    }

    @Test
    public void noCarrierAccessPointMeansNotAvailable() {
        // The only access point seen is secured, so no carrier is available.
        scan(Phone.scanResult("Home", "00:11:22:33:44:55", "[WPA2-PSK-CCMP][ESS]", -40));
        assertEquals(WLANSDKManager.Status.NotAvailable, manager.status);
    }
}
