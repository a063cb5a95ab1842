/*
 * Checks SessionManager's limits against fixed numbers: a zero pause timeout ends paused sessions,
 * a quota extends only a time limit that is set, and traffic counts from the byte totals at a
 * session's start.
 */
package com.lorleza.wlan.sdk.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import cn.mellerex.mediawifi.android.StandInsRule;

import com.lorleza.wlan.sdk.config.AppConfig;
import com.lorleza.wlan.sdk.connect.ConnectionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTrafficStats;

@RunWith(RobolectricTestRunner.class)
public class SessionLimitsTest {
    private SessionManager sessions;

    @Before
    public void setUp() {
        // ConnectionManager is created and its work handler awaited before SessionManager is
        // fetched, so sessions start only once that handler exists.
        ConnectionManager.getInstance();
        StandInsRule.await(() -> ConnectionManager.getWorkHandler() != null);
        sessions = SessionManager.getInstance();
    }

    @Test
    public void everyPausedSessionPastItsPauseTimeoutIsEnded() {
        AppConfig.sessionTimeoutMs = 0;
        sessions.startSession("CMCC", 0, 0);
        sessions.startSession("ChinaNet", 3600, 0);
        sessions.pauseAllSessions();
        // With sessionTimeoutMs at 0, this check is expected to end both paused sessions,
        // including the one with 3600 left.
        sessions.checkSessions();
        assertFalse(sessions.hasSessions());
    }

    @Test
    public void aQuotaExtendsOnlyALimitThatIsSetAndNotReached() {
        sessions.startSession("CMCC", 3600, 0);
        sessions.addSessionQuota("CMCC", 600, 500);
        // 3600 + 600 = 4200; the quota's 500 is dropped because the traffic limit of 0 counts as
        // unset.
        assertEquals(4200, sessions.getTimeLimit("CMCC"));
        assertEquals(0, sessions.getTrafficLimit("CMCC"));
    }

    @Test
    public void trafficIsCountedFromTheSessionsStartPastTwoGigabytes() {
        // The start totals are 3,000,000,000 bytes, past Java's int maximum of 2,147,483,647; only
        // the 5000 bytes sent afterwards should count, as 5.
        ShadowTrafficStats.setTotalRxBytes(2000000000);
        ShadowTrafficStats.setTotalTxBytes(1000000000);
        sessions.startSession("CMCC", 3600, 0);
        ShadowTrafficStats.setTotalTxBytes(1000005000);
        assertEquals(5, sessions.getTrafficUsedKb("CMCC"));
    }
}
