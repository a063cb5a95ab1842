package com.lorleza.wlan.sdk;

import static org.junit.Assert.assertEquals;

import cn.mellerex.mediawifi.android.StandInsRule;

import com.lorleza.wlan.sdk.api.WLANSDKManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SdkRefusedRegistrationTest {
    @Rule
    public StandInsRule rule = new StandInsRule();

    @Test
    public void aServerThatRefusesTheRegistrationEndsItWithItsReason() throws Exception {
        rule.sdkSettings();
        rule.standIns.sdkServer.planEnd = System.currentTimeMillis() - 1000;
        JSONObject parameter = new JSONObject();
        parameter.put("Context", RuntimeEnvironment.getApplication());
        parameter.put("Role", WLANSDKManager.Role.TimePlan);
        parameter.put("AppToken", "YOUR_APP_TOKEN");
        parameter.put("Callback", (WLANSDKManager.ReachabilityCallback) info -> { });
        List<WLANSDKManager.Result> results = new ArrayList<>();
        WLANSDKManager.registerApp(parameter, results::add);
        StandInsRule.await(() -> !results.isEmpty());
        assertEquals(WLANSDKManager.Result.NoLifetime, results.get(0));
    }
}
