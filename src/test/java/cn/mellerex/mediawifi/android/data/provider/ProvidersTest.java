/*
 * Calls three data providers directly against the services StandInsRule runs. Each reply lands in
 * an Answer whose await() returns it with key, code and data filled in. The AAA test covers a
 * login and a second login of the same account, which is refused with code 102. It also covers
 * logoff through the returned URL and a wrong password, which is answered with code 1. The other
 * tests check ads filtered by module ids and feedback stored with its coordinates.
 */
package cn.mellerex.mediawifi.android.data.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import cn.mellerex.framework.android.data.Result;
import cn.mellerex.mediawifi.android.StandInsRule;
import cn.mellerex.mediawifi.android.StandInsRule.Answer;
import cn.mellerex.mediawifi.android.bean.ADInfo;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProvidersTest {
    /**
     * The account number shared by the ad and feedback requests.
     */
    private static final String PHONE = "18912345678";

    @Rule
    public StandInsRule rule = new StandInsRule();

    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void aaaLoginAnswersALogoffUrlAndRefusesAnAccountPastItsLimitUntilLoggedOff() {
        AAADataProvider aaa = new AAADataProvider(context);
        Answer<Result<String>> login = new Answer<>();
        aaa.login("mw-0001", "246810", login);
        assertEquals("aaa_login", login.await().key);
        assertEquals(0, login.code);
        // login.data is the Result; its own data field is the logoff URL that is later handed to
        // logoff.
        String logoffUrl = login.data.data;
        assertTrue(logoffUrl.startsWith(rule.standIns.base() + "/aaa/logoff"));

        Answer<Result<String>> again = new Answer<>();
        aaa.login("mw-0001", "246810", again);
        // The same account is refused while still logged in: code, result and desc all carry the
        // refusal, and no URL comes back.
        assertEquals(102, again.await().code);
        assertEquals(102, again.data.result);
        assertTrue(again.data.desc.contains("超出限制"));
        assertNull(again.data.data);

        Answer<Result<String>> logoff = new Answer<>();
        aaa.logoff(logoffUrl, logoff);
        // After the logoff, the same credentials log in again with code 0.
        assertEquals(0, logoff.await().code);
        Answer<Result<String>> afterLogoff = new Answer<>();
        aaa.login("mw-0001", "246810", afterLogoff);
        assertEquals(0, afterLogoff.await().code);

        Answer<Result<String>> wrong = new Answer<>();
        aaa.login("mw-0001", "000000", wrong);
        assertEquals(1, wrong.await().code);
    }

    @Test
    public void adsOfTheAskedModulesComeBackWithTheirAddresses() {
        Answer<Result<List<ADInfo>>> answer = new Answer<>();
        // "1166,1170" is a comma-joined module list; all three ads returned must belong to one of
        // the two.
        new ADDataProvider(context).getADResource(PHONE, "1166,1170", null, 23.1, 113.3, answer);
        List<ADInfo> ads = answer.await().data.data;
        assertEquals("ad_getADResource", answer.key);
        assertEquals(3, ads.size());
        for (ADInfo ad : ads) {
            assertTrue(ad.module_id == 1166 || ad.module_id == 1170);
            assertTrue(ad.path.startsWith(rule.standIns.base() + "/pages/"));
        }
        // toStringMap renders module_id as text, so the first ad's id compares as "1166".
        assertEquals("1166", ads.get(0).toStringMap().get("module_id"));
    }

    @Test
    public void feedbackIsKeptWithItsPlace() {
        Answer<Result<String>> answer = new Answer<>();
        new FeedbackDataProvider(context).feedback(PHONE, 23.1, 113.3, "网速很快", answer);
        assertEquals("feedback", answer.await().key);
        assertEquals(0, answer.code);
        assertEquals("网速很快", rule.standIns.appService.feedbacks.get(0).get("content"));
        // The stored longitude is the text "113.3", not a number.
        assertEquals("113.3", rule.standIns.appService.feedbacks.get(0).get("longitude"));
    }
}
