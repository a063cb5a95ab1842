/*
 * Runs the dialog helpers of the base activity and base fragment under Robolectric and checks the
 * message and loading dialogs they show. The tests cover texts, hidden views, button listeners,
 * dismissal, the back key and a destroyed host. Each test calls a show method, then shown() drains
 * the main looper so the fragment transaction commits before the dialog is looked up by its tag.
 * Listener calls go into clicks, so a test can assert how many ran.
 */
package cn.mellerex.framework.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.mellerex.framework.android.R;
import cn.mellerex.framework.android.activity.MellerexBaseActivity;
import cn.mellerex.framework.android.activity.MellerexBaseFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogFragmentsTest {

    /**
     * Concrete subclasses with an empty initUI, so the tests exercise only the base classes'
     * dialog helpers.
     */
    public static class Host extends MellerexBaseActivity<Object> {
        @Override
        public void initUI() {
        }
    }

    public static class Page extends MellerexBaseFragment<Object> {
        @Override
        public void initUI() {
        }
    }

    private Host host;
    /**
     * JUnit builds a new test instance for each method, so this list starts empty in every test.
     */
    private final List<String> clicks = new ArrayList<String>();

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so its fragment manager can
        // commit dialog fragments.
        host = Robolectric.buildActivity(Host.class).setup().get();
    }

    /**
     * Idles the main looper first so that pending show or dismiss transactions commit. It returns
     * null when no fragment holds the tag, which the tests use to prove that a dialog was removed.
     */
    private Dialog shown(String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        android.support.v4.app.DialogFragment fragment =
                (android.support.v4.app.DialogFragment) host.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment == null ? null : fragment.getDialog();
    }

    @Test
    public void messageDialogShowsWhatItWasGivenAndRunsTheButtonListener() {
        // The first button gets text but no listener, the second records its click, and no third
        // button is given, so the third must be gone.
        host.showMessageDialog("标题", "内容", "取消", 0, null, "确定", 0, new MessageDialogFragment.Button2ClickListener() {
            @Override
            public void onClick(MessageDialogFragment dialog) {
                clicks.add("button2");
            }
        });
        Dialog dialog = shown("messageDialogFragment");
        assertTrue(dialog.isShowing());
        assertEquals("标题", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals("内容", ((TextView) dialog.findViewById(R.id.content)).getText().toString());
        assertEquals("取消", ((Button) dialog.findViewById(R.id.button1)).getText().toString());
        Button button2 = (Button) dialog.findViewById(R.id.button2);
        assertEquals("确定", button2.getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.button3).getVisibility());

        // The click must run the listener exactly once and, after the looper runs, leave no
        // fragment under the tag.
        button2.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, clicks.size());
        assertNull(shown("messageDialogFragment"));
    }

    @Test
    public void emptyTitleAndMessageAreHiddenAndAButtonWithoutListenerStillCloses() {
        // A null title and an empty message must both hide their views, while Gravity.LEFT is
        // still applied to the hidden message view.
        host.showMessageDialog(null, "", Gravity.LEFT, "确定", 0, null);
        Dialog dialog = shown("messageDialogFragment");
        assertEquals(View.GONE, dialog.findViewById(R.id.title).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.content).getVisibility());
        // The mask drops the vertical bits, so only the horizontal gravity is compared.
        assertEquals(Gravity.LEFT, ((TextView) dialog.findViewById(R.id.content)).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        assertEquals(View.GONE, dialog.findViewById(R.id.button2).getVisibility());

        // This button has no listener, yet clicking it must still dismiss the dialog.
        dialog.findViewById(R.id.button1).performClick();
        assertNull(shown("messageDialogFragment"));
    }

    @Test
    public void loadingDialogShowsItsTipAndDismisses() {
        host.showProgressDialog("正在提交，请稍候。");
        Dialog dialog = shown("loadingDialogFragment");
        assertTrue(dialog.isShowing());
        assertEquals("正在提交，请稍候。", ((TextView) dialog.findViewById(R.id.tips)).getText().toString());

        // Dismissing must hide the dialog at once; the shown() check then confirms that the
        // fragment is gone too.
        host.dismissProgressDialog();
        assertFalse(dialog.isShowing());
        assertNull(shown("loadingDialogFragment"));
    }

    @Test
    public void loadingDialogWithoutTipHidesTheTipAndDismissingNothingIsHarmless() {
        // Dismissing before anything is shown must not throw.
        host.dismissProgressDialog();
        host.showProgressDialog();
        Dialog dialog = shown("loadingDialogFragment");
        assertTrue(dialog.isShowing());
        assertEquals(View.GONE, dialog.findViewById(R.id.tips).getVisibility());
    }

    @Test
    public void overlappingLoadingDialogsOfAFragmentAreAllGoneAfterOneDismiss() {
        Page page = new Page();
        // commitNow attaches the fragment synchronously, so it has a host before it shows dialogs.
        host.getSupportFragmentManager().beginTransaction().add(page, "page").commitNow();
        page.showProgressDialog("一");
        Dialog first = shown("loadingDialogFragment");
        // The second show comes while the first dialog is still up; one dismiss must then close
        // the first and leave nothing under the tag.
        page.showProgressDialog("二");
        shown("loadingDialogFragment");

        page.dismissProgressDialog();
        assertFalse(first.isShowing());
        assertNull(shown("loadingDialogFragment"));
    }

    @Test
    public void theBackKeyDoesNotCancelAMessageDialog() {
        host.showMessageDialog("标题", "内容", "确定", 0, null, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                clicks.add("cancel");
            }
        });
        Dialog dialog = shown("messageDialogFragment");
        // A back press must neither close the dialog nor call the cancel listener.
        dialog.onBackPressed();
        assertTrue(shown("messageDialogFragment").isShowing());
        assertTrue(clicks.isEmpty());
    }

    @Test
    public void aMessageDialogWithACancelListenerIsNotShownOnADestroyedScreen() {
        // The activity has already been destroyed when the dialog is requested, so the helper must
        // add no fragment.
        Host gone = Robolectric.buildActivity(Host.class).setup().destroy().get();
        gone.showMessageDialog("标题", "内容", "确定", 0, null, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        assertNull(gone.getSupportFragmentManager().findFragmentByTag("messageDialogFragment"));
    }
}
