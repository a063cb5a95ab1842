/*
 * Exercises WifiDataProvider against the services that StandInsRule runs for each test. Every call
 * hands its outcome to an Answer, and answer.await() is called before the answer's key, code,
 * data, failed or error fields are read. Some checks also read what the rule's appService
 * recorded: sent messages, SSO users and positions. The tests cover hotspot lookups by location
 * and by BSSID, SMS password login, password change, partner account caching, SSO login and
 * binding, position upload and ping. They also cover two ways a call ends in error: a stopped
 * service, and an address that answers with a non-JSON page.
 */
package cn.mellerex.mediawifi.android.data.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import cn.mellerex.framework.android.data.Result;
import cn.mellerex.framework.android.utils.ACache;
import cn.mellerex.mediawifi.android.MediaWifiApplication;
import cn.mellerex.mediawifi.android.StandInsRule;
import cn.mellerex.mediawifi.android.StandInsRule.Answer;
import cn.mellerex.mediawifi.android.bean.Ssid;
import cn.mellerex.mediawifi.android.bean.WifiAccount;

import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WifiDataProviderTest {
    /**
     * Most tests use this number. The password-change and binding tests rely on the service
     * holding 135790 as its password.
     */
    private static final String PHONE = "18912345678";

    /**
     * JUnit runs the rule around each test. Its standIns field exposes the services' recorded
     * state, and stop() takes the services down so later calls cannot connect.
     */
    @Rule
    public StandInsRule rule = new StandInsRule();

    /**
     * The tests cast this application to MediaWifiApplication to reach getConfigMap, so the
     * application Robolectric builds must be of that class.
     */
    private final Application context = RuntimeEnvironment.getApplication();

    /**
     * Each call builds a new provider on the same application context.
     */
    private WifiDataProvider provider() {
        return new WifiDataProvider(context);
    }

    @Test
    public void nearbyHotspotsComeNearestFirstWithinTheDistanceAndLimit() {
        Answer<Result<List<Ssid>>> answer = new Answer<>();
        // Asks for hotspots within 5000 of the given latitude and longitude, at most 10 of them.
        provider().getSSIDs(PHONE, 23.1291, 113.3244, 5000, 10, answer);
        List<Ssid> ssids = answer.await().data.data;
        // The key names the service call the answer belongs to. Code 0 is success, as opposed to 2
        // for refused credentials further down.
        assertEquals("wifi_getSSIDs", answer.key);
        assertEquals(0, answer.code);
        // Only four hotspots come back even though the limit is 10, so the distance bound is what
        // trims this list.
        assertEquals(4, ssids.size());
        Ssid nearest = ssids.get(0);
        assertEquals("102", nearest.ssidId);
        assertEquals("2", nearest.partnerId);
        assertEquals("ChinaNet", nearest.partnerName);
        assertEquals("2", nearest.ssidSpecId);
        assertEquals("00:1a:2b:3c:4d:02", nearest.ssidMac);
        assertEquals(23.134, nearest.ssidLatitude, 1e-9);
        assertEquals(113.32, nearest.ssidLongitude, 1e-9);
        assertEquals("体育西路191号", nearest.ssidAddress);
        assertEquals("ChinaNet", nearest.ssidName);
        assertEquals(2, nearest.loginType);
        // The first entry has a positive distance no larger than the second's, so the list is
        // ordered nearest first.
        assertTrue(nearest.ssidDistance > 0 && nearest.ssidDistance <= ssids.get(1).ssidDistance);

        Answer<Result<List<Ssid>>> limited = new Answer<>();
        // Same query with a limit of 2: the four hotspots in range are cut down to two.
        provider().getSSIDs(PHONE, 23.1291, 113.3244, 5000, 2, limited);
        assertEquals(2, limited.await().data.data.size());
    }

    @Test
    public void hotspotIsFoundByItsBssid() {
        Answer<Result<List<Ssid>>> answer = new Answer<>();
        // The service stores the first BSSID in lower case, yet this upper-case form still finds
        // it, so matching ignores case. The second BSSID matches no hotspot, which leaves exactly
        // one result.
        provider().getSSIDsByMac(PHONE, Arrays.asList("00:1A:2B:3C:4D:02", "00:00:00:00:00:00"), answer);
        List<Ssid> ssids = answer.await().data.data;
        assertEquals(1, ssids.size());
        assertEquals("ChinaNet", ssids.get(0).ssidName);
    }

    @Test
    public void passwordSentBySmsLogsInAndAWrongOneIsRefusedWithTheServiceMessage() {
        String phone = "13800138000";
        Answer<Result<String>> sent = new Answer<>();
        provider().getPassword(phone, 0, sent);
        assertEquals(0, sent.await().code);
        // The appService keeps the last message sent to each number. The password is that
        // message's final six characters.
        String sms = rule.standIns.appService.sms.get(phone);
        String password = sms.substring(sms.length() - 6);

        Answer<Result<String>> login = new Answer<>();
        provider().login(phone, password, "0", null, login);
        assertEquals("wifi_login", login.await().key);
        assertEquals(0, login.code);

        Answer<Result<String>> wrong = new Answer<>();
        // Chooses a six-digit password that is certain to differ from the one just received.
        provider().login(phone, password.equals("000000") ? "111111" : "000000", "0", null, wrong);
        // Code 2 is a refused login. The service's own message comes back in the result's desc.
        assertEquals(2, wrong.await().code);
        assertEquals("手机号码或密码错误", wrong.data.desc);
    }

    @Test
    public void modifiedPasswordReplacesTheOldOne() {
        Answer<Result<String>> modify = new Answer<>();
        // Changes PHONE's password from 135790 to 246802. Code 0 confirms the old password was
        // accepted.
        provider().modifyPassword(PHONE, "135790", "246802", modify);
        assertEquals(0, modify.await().code);

        Answer<Result<String>> old = new Answer<>();
        // After the change, the old password is refused with code 2.
        provider().login(PHONE, "135790", "0", null, old);
        assertEquals(2, old.await().code);
        Answer<Result<String>> fresh = new Answer<>();
        provider().login(PHONE, "246802", "0", null, fresh);
        assertEquals(0, fresh.await().code);

        Answer<Result<String>> wrongOld = new Answer<>();
        provider().modifyPassword(PHONE, "135790", "111111", wrongOld);
        // Because 135790 is no longer current, a second change using it is refused, and the
        // service's message arrives in desc.
        assertEquals("原密码错误", wrongOld.await().data.desc);
    }

    @SuppressWarnings("unchecked")
    @Test
    public void partnerAccountsAreReturnedAndCached() {
        Answer<Result<List<WifiAccount>>> answer = new Answer<>();
        // Type "0" with no SSO id asks for PHONE's partner accounts.
        provider().getWiFiAccount(PHONE, "0", null, answer);
        List<WifiAccount> accounts = answer.await().data.data;
        assertEquals(0, answer.code);
        assertEquals(3, accounts.size());
        WifiAccount first = accounts.stream().filter(account -> account.account.equals("mw-0001")).findFirst().get();
        assertEquals("0", first.partner);
        assertEquals("246810", first.password);
        assertEquals(Arrays.asList("MW-Free", "MW-Free-5G"), first.ssids);

        // A key whose hash code is that of "WifiAccount" keeps a file of its own.
        ACache.get(context).put("XJfiAccount", "other");
        // Reads the cached list back after a key with a colliding hash code was written, to show
        // the two entries do not overwrite each other.
        List<WifiAccount> cached = (List<WifiAccount>) ACache.get(context).getAsObject("WifiAccount");
        assertEquals(3, cached.size());
        // The cached entry at the same index as the answer's entry has the same SSIDs, so the
        // cache keeps the list's order.
        assertEquals(first.ssids, cached.get(accounts.indexOf(first)).ssids);
    }

    @Test
    public void anAnswerWithoutDataEndsInErrorAndLeavesTheCacheAlone() {
        Answer<Result<List<WifiAccount>>> answer = new Answer<>();
        // The service has no account data for this number, so the answer carries no data and its
        // error field is set.
        provider().getWiFiAccount("13900000000", "0", null, answer);
        assertNotNull(answer.await().error);
        assertEquals("wifi_getWiFiAccount", answer.key);
        // A failed answer writes nothing, so the WifiAccount entry stays absent.
        assertNull(ACache.get(context).getAsObject("WifiAccount"));
    }

    @Test
    public void ssoLoginAndBindingAreAnswered() {
        Answer<Result<String>> sso = new Answer<>();
        // SSO login of type "1" sends the open id in place of a password, which is null here.
        provider().login(PHONE, null, "1", "qq-openid", sso);
        assertEquals(0, sso.await().code);
        Answer<Result<String>> binding = new Answer<>();
        // Binding with PHONE's password ties the open id to the number. The appService's ssoUsers
        // map shows this below.
        provider().binding(PHONE, "135790", "1", "qq-openid", binding);
        assertEquals("wifi_binding", binding.await().key);
        assertEquals(0, binding.code);
        assertEquals(PHONE, rule.standIns.appService.ssoUsers.get("qq-openid"));
    }

    @Test
    public void positionOfAHotspotRequestIsKept() {
        Answer<Result<String>> answer = new Answer<>();
        provider().uploadPosition(PHONE, 23.1, 113.3, answer);
        assertEquals("wifi_uploadPosition", answer.await().key);
        assertEquals(0, answer.code);
        // The appService records each upload as a map of strings, so the latitude is compared as
        // the text "23.1".
        assertEquals("23.1", rule.standIns.appService.positions.get(0).get("latitude"));
    }

    @Test
    public void pingSucceedsOnlyOnAPageWithItsMarkerAndFailsWhenNothingAnswers() {
        Answer<Result<String>> ok = new Answer<>();
        // The default ping address serves a page carrying the marker ping looks for, so failed
        // stays false.
        provider().ping(PHONE, ok);
        assertEquals("wifi_ping", ok.await().key);
        assertFalse(ok.failed);

        ((MediaWifiApplication) context).getConfigMap().put("pingUrl", rule.standIns.base() + "/pages/event.html");
        Answer<Result<String>> otherPage = new Answer<>();
        provider().ping(PHONE, otherPage);
        assertTrue(otherPage.await().failed);

        // With the services stopped nothing answers, and the result carries an error rather than
        // only the failed flag.
        rule.standIns.stop();
        Answer<Result<String>> down = new Answer<>();
        provider().ping(PHONE, down);
        assertNotNull(down.await().error);
    }

    @Test
    public void aServiceThatCannotBeReachedEndsInError() {
        // Stopping the services before the call means the request cannot connect, and the answer
        // ends with error set.
        rule.standIns.stop();
        Answer<Result<List<Ssid>>> answer = new Answer<>();
        provider().getSSIDs(PHONE, 23.1291, 113.3244, 5000, 10, answer);
        assertNotNull(answer.await().error);
    }

    @Test
    public void aPageThatIsNotJsonEndsInError() {
        // Behind a hotspot's portal the service's address answers with the portal's page.
        ((MediaWifiApplication) context).getConfigMap().put("serviceUrl", rule.standIns.base() + "/pages/event.html");
        Answer<Result<List<Ssid>>> answer = new Answer<>();
        // With serviceUrl aimed at an HTML page, the reply cannot be read as JSON, so the call
        // ends with error set.
        provider().getSSIDs(PHONE, 23.1291, 113.3244, 5000, 10, answer);
        assertNotNull(answer.await().error);
    }
}
