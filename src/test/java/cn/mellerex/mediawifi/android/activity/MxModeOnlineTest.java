/*
 * Calls rule.registered() and then MxModeTest.tryOtherNetworks to reach a carrier network through
 * the SDK's portal. It checks that one session is open and that no extend-time option is shown. It
 * then checks that tapping log-off empties the carrier portal sessions.
 */
package cn.mellerex.mediawifi.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.mellerex.mediawifi.android.Phone;
import cn.mellerex.mediawifi.android.StandInsRule;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MxModeOnlineTest {
    @Rule
    public StandInsRule rule = new StandInsRule();

    @Test
    public void otherNetworksGoOnlineThroughTheCarrierPortalOfTheSdkAndLogOffThroughIt() throws Exception {
        // registered() has to run before the helper; MxModeTest runs the same helper without it
        // and ends in a failed initialisation.
        rule.registered();
        Phone phone = MxModeTest.tryOtherNetworks(rule);
        phone.until("连接 \"CMCC\" 网络成功，当前网络环境安全");
        assertEquals(Arrays.asList("CMCC"), Arrays.asList(rule.standIns.carrierPortal.sessions.values().toArray()));
        assertFalse(phone.screen().contains("延长时间"));

        phone.tap("下线");
        phone.until("您已经成功下线，欢迎下次使用");
        assertTrue(rule.standIns.carrierPortal.sessions.isEmpty());
    }
}
