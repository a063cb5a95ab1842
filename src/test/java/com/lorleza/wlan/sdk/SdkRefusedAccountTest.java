/*
 * Checks how going online ends when the carrier portal no longer accepts the account the SDK
 * receives. Before registration, the portal's account for the carrier SSID is replaced with a
 * different password. The test then registers, scans until AvailableCarrier is reported, and goes
 * online. The result must be AccountError, and no portal session may be left open.
 */
package com.lorleza.wlan.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import cn.mellerex.mediawifi.android.Phone;
import cn.mellerex.mediawifi.android.StandInsRule;

import com.lorleza.wlan.sdk.api.WLANSDKManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SdkRefusedAccountTest {
    @Rule
    public StandInsRule rule = new StandInsRule();

    @Test
    public void aPortalThatRefusesTheServersAccountEndsOnlineInAnAccountError() throws Exception {
        rule.sdkSettings();
        rule.registered();
        // From now on the portal accepts only this new password for the carrier SSID, so the one
        // the SDK is given is refused.
        rule.standIns.carrierPortal.accounts.put("CMCC", new String[] {"13800138001", "changed"});
        Application context = RuntimeEnvironment.getApplication();
        List<WLANSDKManager.Status> statuses = new ArrayList<>();
        List<WLANSDKManager.Result> results = new ArrayList<>();
        WLANSDKManager.registerApp(SdkFlowTest.parameters(context, info -> statuses.add((WLANSDKManager.Status) info.opt("Status"))), results::add);
        StandInsRule.await(() -> !results.isEmpty());

        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifiManager).setScanResults(Arrays.asList(Phone.scanResult("CMCC", "00:aa:bb:cc:dd:01", "[ESS]", -55)));
        context.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        // Waits for AvailableCarrier to appear anywhere among the reported statuses, not
        // necessarily as the last one.
        StandInsRule.await(() -> statuses.contains(WLANSDKManager.Status.AvailableCarrier));

        List<WLANSDKManager.Result> online = new ArrayList<>();
        WLANSDKManager.online(new JSONObject().put("Uid", "18912345678"), online::add);
        StandInsRule.await(() -> !online.isEmpty());
        assertEquals(WLANSDKManager.Result.AccountError, online.get(0));
        // The refused login leaves no session open at the portal.
        assertTrue(rule.standIns.carrierPortal.sessions.isEmpty());
    }
}
