/*
 * Covers three main-screen tabs. The mobile network is first marked disconnected, so tapping the
 * yellow pages raises a connect prompt whose button leaves the connection tab in place. It is then
 * marked connected so the page loads. The WebChromeClient's confirm and alert hooks are called
 * directly with JsResult objects. The checks cover a confirm answered by a button, a confirm
 * dismissed by back press, and an alert.
 */
package cn.mellerex.mediawifi.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.ListView;

import cn.mellerex.mediawifi.android.Phone;
import cn.mellerex.mediawifi.android.StandInsRule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The yellow pages, nearby and event tabs. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
    @Rule
    public StandInsRule rule = new StandInsRule();

    /**
     * Receives each answer the first confirm's JsResult reports through its listener.
     */
    private final List<Boolean> confirmed = new ArrayList<>();

    /**
     * Looks the fragment up by its class name used as tag and returns its root view; an absent
     * fragment ends in a NullPointerException.
     */
    private static android.view.View tab(MainActivity main, Class<?> fragment) {
        return main.getSupportFragmentManager().findFragmentByTag(fragment.getName()).getView();
    }

    @Test
    public void theTabsShowTheirPagesAndTheNearbyHotspotsAndPageDialogsAreAnswered() throws Exception {
        Phone phone = new Phone();
        MainActivity main = phone.openMain();

        ConnectivityManager cm = (ConnectivityManager) phone.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        phone.tap("黄页");
        phone.until("请连接网络");
        phone.tap("确定");
        assertEquals("连接", phone.find("连接").getText());
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        phone.tap("黄页");
        WebView yellowPages = (WebView) tab(main, YellowpageFragment.class);
        assertEquals("http://127.0.0.1:18080/pages/yellowpage.html", shadowOf(yellowPages).getLastLoadedUrl());
        shadowOf(yellowPages).getWebChromeClient().onJsConfirm(yellowPages, null, "确定收藏？", new JsResult(result -> confirmed.add(result.getResult())));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定收藏？", shadowOf(dialog).getMessage());
        // BUTTON_NEGATIVE is expected to confirm here: afterwards the list holds a single true.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        phone.tick(0);
        assertEquals(Arrays.asList(true), confirmed);
        JsResult backed = new JsResult(result -> { });
        shadowOf(yellowPages).getWebChromeClient().onJsConfirm(yellowPages, null, "确定收藏？", backed);
        // A back press on the dialog must cancel the JsResult so the page is not left waiting for
        // an answer.
        ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
        phone.tick(0);
        assertTrue(shadowOf(backed).wasCancelled());
        JsResult alert = new JsResult(result -> { });
        shadowOf(yellowPages).getWebChromeClient().onJsAlert(yellowPages, null, "已拨打", alert);
        assertEquals("已拨打", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // The alert's JsResult is already cancelled once the dialog shows, without any button
        // being pressed.
        assertTrue(shadowOf(alert).wasCancelled());

        phone.tap("附近");
        ListView nearby = (ListView) tab(main, NearbyFragment.class);
        phone.until(() -> nearby.getAdapter().getCount() == 4);
        nearby.performItemClick(null, 0, 0);
        phone.until(() -> phone.top().get() instanceof MapActivity);
        phone.top().get().finish();
        phone.until(() -> phone.top().get() == main);

        phone.tap("赚币");
        WebView event = (WebView) tab(main, EventFragment.class);
        assertEquals("http://127.0.0.1:18080/pages/event.html", shadowOf(event).getLastLoadedUrl());
        // After switching tabs, the yellow pages WebView is hidden and the event one shown.
        assertFalse(yellowPages.isShown());
        assertTrue(event.isShown());
    }
}
