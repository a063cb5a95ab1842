/*
 * Drives WLANSDKManager end to end: register, deliver scan results through a real
 * SCAN_RESULTS_AVAILABLE broadcast, go online, go offline, then deregister and register again.
 * Results and reported statuses are collected into lists by callbacks. The helpers wait on those
 * lists because the answers arrive asynchronously. Before every test, setUp calls the rule's
 * sdkSettings and then registered. The rule's carrierPortal and sdkServer record sessions and
 * reports for the checks.
 */
package com.lorleza.wlan.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import cn.mellerex.mediawifi.android.Phone;
import cn.mellerex.mediawifi.android.StandInsRule;

import com.lorleza.wlan.sdk.api.WLANSDKManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The SDK as the connection tab's MX mode drives it. */
@RunWith(RobolectricTestRunner.class)
public class SdkFlowTest {
    @Rule
    public StandInsRule rule = new StandInsRule();

    private final Application context = RuntimeEnvironment.getApplication();
    private final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    /**
     * The reachability callback appends each status in the order it is reported. scan checks only
     * the last one.
     */
    private final List<WLANSDKManager.Status> statuses = new ArrayList<>();

    /** The registration's parameters, as the connection tab gives them. */
    public static JSONObject parameters(Context context, WLANSDKManager.ReachabilityCallback callback) throws Exception {
        // SdkRefusedAccountTest registers with these same parameters. The callback is handed over
        // as an object inside the JSON.
        JSONObject parameter = new JSONObject();
        parameter.put("Context", context);
        parameter.put("Role", WLANSDKManager.Role.TimePlan);
        parameter.put("AppToken", "YOUR_APP_TOKEN");
        parameter.put("Callback", callback);
        return parameter;
    }

    @Before
    public void setUp() {
        rule.sdkSettings();
        rule.registered();
    }

    private WLANSDKManager.Result await(List<WLANSDKManager.Result> results) {
        // Waits until a callback has added a result, then returns the first one.
        StandInsRule.await(() -> !results.isEmpty());
        return results.get(0);
    }

    private WLANSDKManager.Result register() throws Exception {
        List<WLANSDKManager.Result> results = new ArrayList<>();
        // Reads each callback's Status entry and casts it to WLANSDKManager.Status before storing
        // it.
        WLANSDKManager.registerApp(parameters(context, info -> statuses.add((WLANSDKManager.Status) info.opt("Status"))), results::add);
        return await(results);
    }

    /** The phone sees the access points; the status reported last is the one they give. */
    private void scan(WLANSDKManager.Status expected, ScanResult... results) {
        // The scan results are delivered by a broadcast through the context, so the SDK's own
        // registered receiver handles them rather than a direct call. The wait ends when the
        // latest status is the expected one.
        shadowOf(wifiManager).setScanResults(Arrays.asList(results));
        context.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        StandInsRule.await(() -> !statuses.isEmpty() && statuses.get(statuses.size() - 1) == expected);
    }

    @Test
    public void registersFindsTheCarrierGoesOnlineAtItsPortalGoesOfflineAndRegistersAgain() throws Exception {
        assertEquals(WLANSDKManager.Result.Success, register());
        ScanResult home = Phone.scanResult("Home", "00:11:22:33:44:55", "[WPA2-PSK-CCMP][ESS]", -40);
        // A scan showing only a secured network gives NotAvailable. Adding an open carrier access
        // point then gives AvailableCarrier.
        scan(WLANSDKManager.Status.NotAvailable, home);
        scan(WLANSDKManager.Status.AvailableCarrier, home, Phone.scanResult("CMCC", "00:aa:bb:cc:dd:01", "[ESS]", -55));

        List<WLANSDKManager.Result> online = new ArrayList<>();
        WLANSDKManager.online(new JSONObject().put("Uid", "18912345678"), online::add);
        assertEquals(WLANSDKManager.Result.Success, await(online));
        // Android's WifiInfo returns the SSID wrapped in double quotes.
        assertEquals("\"CMCC\"", wifiManager.getConnectionInfo().getSSID());
        // Going online joined the carrier network and opened exactly one session at its portal.
        assertEquals(Arrays.asList("CMCC"), new ArrayList<>(rule.standIns.carrierPortal.sessions.values()));

        List<WLANSDKManager.Result> offline = new ArrayList<>();
        WLANSDKManager.offline(offline::add);
        assertEquals(WLANSDKManager.Result.Success, await(offline));
        // Going offline closes the session. The access point report reaches sdkServer afterwards,
        // so it is waited for separately.
        assertTrue(rule.standIns.carrierPortal.sessions.isEmpty());
        StandInsRule.await(() -> rule.standIns.sdkServer.reports.stream().anyMatch(r -> r.startsWith("reportAp CMCC")));

        WLANSDKManager.deregisterApp();
        // Clearing the list makes the next scan wait for a status reported after the new
        // registration, not one left over from before.
        statuses.clear();
        assertEquals(WLANSDKManager.Result.Success, register());
        scan(WLANSDKManager.Status.AvailableCarrier, Phone.scanResult("CMCC", "00:aa:bb:cc:dd:01", "[ESS]", -55));
    }
}
