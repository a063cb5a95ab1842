/*
 * Calls PortalManager's login and logout directly against the carrier portal the rule serves,
 * after the rule's sdkSettings. target sets the SSID the cache aims at and applies an account
 * given as a JSON object with username and password. The tests pair each SSID with its own
 * account. The rule's carrierPortal.sessions holds the open sessions, so each test checks that it
 * is empty after a logout or a refused login.
 */
package com.lorleza.wlan.sdk.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.mellerex.mediawifi.android.StandInsRule;

import com.lorleza.wlan.sdk.api.WLANSDKManager.Result;
import com.lorleza.wlan.sdk.portal.PortalManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The carriers' portal pages as the SDK reads them, against the stand-in portal. */
@RunWith(RobolectricTestRunner.class)
public class PortalLoginTest {
    @Rule
    public StandInsRule rule = new StandInsRule();

    private final PortalManager portal = PortalManager.getInstance();

    @Before
    public void setUp() {
        rule.sdkSettings();
    }

    private void target(String ssid, String username, String password) throws Exception {
        ApListCache.getInstance().targetSsid = ssid;
        // The JSON is built by concatenating strings, so usernames and passwords passed here must
        // not contain quotes or backslashes.
        portal.applyAccount("{\"username\":\"" + username + "\",\"password\":\"" + password + "\"}");
    }

    @Test
    public void chinaMobileFormLogsInThenReportsAlreadyOnlineAndItsLogoutFormLogsOff() throws Exception {
        target("CMCC", "13800138001", "cm2468");
        assertEquals(Result.Success, portal.login(PortalManager.AuthType.NormalType));
        assertEquals("CMCC", rule.standIns.carrierPortal.sessions.values().iterator().next());
        // A second login while the session is still open returns AlreadyLogin and does not open
        // another session.
        assertEquals(Result.AlreadyLogin, portal.login(PortalManager.AuthType.NormalType));
        assertEquals(Result.Success, PortalManager.logout());
        assertTrue(rule.standIns.carrierPortal.sessions.isEmpty());
    }

    @Test
    public void wisprGatewayLogsInWithTheDomainAddedAndLogsOffAtItsLogoffUrl() throws Exception {
        target("ChinaNet", "18900189002", "ct1357");
        assertEquals(Result.Success, portal.login(PortalManager.AuthType.NormalType));
        assertEquals(Result.Success, PortalManager.logout());
        assertTrue(rule.standIns.carrierPortal.sessions.isEmpty());
    }

    @Test
    public void aRefusedAccountIsAnAccountErrorOnBothKindsOfPortal() throws Exception {
        target("CMCC", "13800138001", "wrong");
        // A wrong password gives AccountError on both kinds of portal, and no session is opened.
        assertEquals(Result.AccountError, portal.login(PortalManager.AuthType.NormalType));
        target("ChinaNet", "18900189002", "wrong");
        assertEquals(Result.AccountError, portal.login(PortalManager.AuthType.NormalType));
        assertTrue(rule.standIns.carrierPortal.sessions.isEmpty());
    }

    @Test
    public void onceTheAppsPlanHasEndedThePortalLoginIsRefusedAsExpired() throws Exception {
        target("CMCC", "13800138001", "cm2468");
        // A lifetime one second in the past makes login return RegisterExpired before any session
        // is opened.
        PortalManager.applyLifetime(String.valueOf(System.currentTimeMillis() - 1000));
        assertEquals(Result.RegisterExpired, portal.login(PortalManager.AuthType.NormalType));
        assertTrue(rule.standIns.carrierPortal.sessions.isEmpty());
        // applyLifetime is static, so "0" is put back to keep the ended plan from reaching later
        // tests in the same process.
        PortalManager.applyLifetime("0");
    }
}
