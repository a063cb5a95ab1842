package com.lorleza.wlan.sdk;

import static org.junit.Assert.assertEquals;

import cn.mellerex.mediawifi.android.StandInsRule;

import com.lorleza.wlan.sdk.api.WLANSDKManager;

import java.util.ArrayList;
import java.util.List;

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
        List<WLANSDKManager.Result> results = new ArrayList<>();
        WLANSDKManager.registerApp(SdkFlowTest.parameters(RuntimeEnvironment.getApplication(), info -> { }), results::add);
        StandInsRule.await(() -> !results.isEmpty());
        assertEquals(WLANSDKManager.Result.NoLifetime, results.get(0));
    }
}
