/*
 * Base for screens that use the support ActionBar with a custom view holding a back button, a
 * title and a right-hand menu button. onCreate sets up that bar, analytics and the preferences
 * helper. Subclasses then call setContentView, which runs AnnotationHandler on this and then their
 * initUI. Helper methods show toasts, a loading dialog and MessageDialogFragment variants, keeping
 * the last fragment of each kind in a field so it can be dismissed or queried. The data-listener
 * callbacks are empty, so subclasses override only those they need.
 */
package cn.mellerex.mediawifi.android.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.mellerex.framework.android.annotation.AnnotationHandler;
import cn.mellerex.framework.android.interfaces.IDataListener;
import cn.mellerex.framework.android.view.LoadingDialogFragment;
import cn.mellerex.framework.android.view.MessageDialogFragment;
import cn.mellerex.mediawifi.android.R;
import cn.mellerex.mediawifi.android.utils.SharedPreferencesUtil;

import com.umeng.analytics.MobclickAgent;

/**
 * <p>
 * 该类的功能
 * <br/>(1)效仿EshoreBaseActivity，支持异步返回，[进度条]
 * <br/>(2)扩展ActionBarActivity，使用自定义的ActionBar
 */
public abstract class BaseActionBarActivity<T> extends ActionBarActivity implements IDataListener<T>, AnnotationHandler.AnnotationHandleable {

	/**
	 * Uses the runtime subclass's simple name, so each screen logs under its own tag.
	 */
	public final String TAG = getClass().getSimpleName();

	/**
	 * -1 and 0 equal Activity.RESULT_OK and Activity.RESULT_CANCELED; these instance fields hide
	 * those inherited constants inside subclasses.
	 */
	protected final int RESULT_OK = -1;
	protected final int RESULT_CANCELED = 0;
	protected final int RESULT_CONTINUE = 3;

	protected ActionBar actionBar;

	private LoadingDialogFragment loadingDialogFragment;
	private MessageDialogFragment messageDialogFragment;

	protected SharedPreferencesUtil spu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.updateOnlineConfig(BaseActionBarActivity.this);
		spu = SharedPreferencesUtil.getInstance(this);
		// actionBar must be set before any setTitle or button helper below is called, since they
		// all read its custom view.
		actionBar = getSupportActionBar();
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setIcon(R.drawable.transparent);
		actionBar.setCustomView(R.layout.layout_action_bar);
		// getTitle() returns the activity's label; the overridden setTitle writes it into the
		// custom view's title TextView.
		BaseActionBarActivity.this.setTitle(getTitle());//页面默认的Title
		// The custom back button goes through onBackPressed, which here finishes the activity.
		actionBar.getCustomView().findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
	}

	@Override
	public void setContentView(int layoutResID) {
		// The layout is set first so that the annotation handling and initUI can find its views;
		// only this int overload triggers initUI.
		super.setContentView(layoutResID);
		AnnotationHandler.handleAnnotation(this);
		initUI();
	}

	@Override
	public void setTitle(CharSequence title) {
		// Looks up android.R.id.title inside the custom bar view, not the activity's default
		// title.
		TextView vTitle = (TextView) actionBar.getCustomView().findViewById(android.R.id.title);
		vTitle.setText(title);
	}

	@Override
	public void setTitle(int titleId) {
		TextView vTitle = (TextView) actionBar.getCustomView().findViewById(android.R.id.title);
		vTitle.setText(titleId);
	}

	public abstract void initUI();

	@Override
	public void onDataResponse(String dataKey, int result, T data) {

	}

	@Override
	public void onProgress(String dataKey, String url, int bytesWritten, int totalSize) {

	}

	@Override
	public void onError(String dataKey, Throwable e) {

	}

	//*****************************上面是与各种listener相关的，下面是一些小的提示*******************************
    public void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }
    public void showLongToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

	/**
	 * 显示加载等待对话框
	 */
	public void showProgressDialog(String... tips) {
		try {
			// Each call makes a new fragment and replaces the field; a dialog still on screen is
			// dismissed first, so none is left that dismissProgressDialog cannot reach.
			dismissProgressDialog();
			loadingDialogFragment = LoadingDialogFragment.newInstance(tips);
			loadingDialogFragment.show(getSupportFragmentManager(), "loadingDialogFragment");
		} catch (Exception e) {
			// Failures from creating or showing the dialog are logged, not thrown to the caller.
			Log.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * 隐藏加载等待对话框。
	 */
	public void dismissProgressDialog() {
		try {
			if (loadingDialogFragment != null)
				loadingDialogFragment.dismiss();
		}catch(Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	public void showMessageDialog(String title,String message, String button1, int button1BgRes,
			MessageDialogFragment.Button1ClickListener button1ClickListener) {
		// Each call replaces the field without dismissing the previous dialog, so only the most
		// recent one can be reached by dismissMessageDialog or isMessageDialogFragmentShowing.
		messageDialogFragment = MessageDialogFragment.newInstance(title, message, button1, button1BgRes, button1ClickListener);
		messageDialogFragment.show(getSupportFragmentManager(), "messageDialogFragment");
	}

	public void showMessageDialog(String title,String message, String button1, int button1BgRes,
			MessageDialogFragment.Button1ClickListener button1ClickListener,
			DialogInterface.OnCancelListener onCancelListener) {
		messageDialogFragment = MessageDialogFragment.newInstance(
				title, message, button1, button1BgRes, button1ClickListener, onCancelListener);
		messageDialogFragment.show(getSupportFragmentManager(), "messageDialogFragment");
	}

	public void showMessageDialog(String title,String message, String button1, int button1BgRes,
			MessageDialogFragment.Button1ClickListener button1ClickListener, String button2,
			int button2BgRes, MessageDialogFragment.Button2ClickListener button2ClickListener) {
		messageDialogFragment = MessageDialogFragment.newInstance(
				title, message, button1, button1BgRes, button1ClickListener, button2, button2BgRes,
				button2ClickListener);
		messageDialogFragment.show(getSupportFragmentManager(), "messageDialogFragment");
	}

	public void showMessageDialog(String title,String message, String button1, int button1BgRes,
			MessageDialogFragment.Button1ClickListener button1ClickListener, String button2,
			int button2BgRes, MessageDialogFragment.Button2ClickListener button2ClickListener,
			String button3, int button3BgRes,MessageDialogFragment.Button3ClickListener button3ClickListener) {
		messageDialogFragment = MessageDialogFragment.newInstance(
				title, message, button1, button1BgRes, button1ClickListener, button2, button2BgRes,
				button2ClickListener, button3, button3BgRes, button3ClickListener);
		messageDialogFragment.show(getSupportFragmentManager(), "messageDialogFragment");
	}

	public void dismissMessageDialog() {
		if (messageDialogFragment != null) {
			// MessageDialogFragment.dismiss allows state loss, so this can run even after the
			// activity has saved its state.
			messageDialogFragment.dismiss();
		}
	}

	/**
	 * 获取消息框是否正在显示
	 */
	public boolean isMessageDialogFragmentShowing() {
		// Returns false when no message dialog has been created yet; otherwise it returns
		// Fragment.isVisible for the last one.
		return messageDialogFragment != null ? messageDialogFragment.isVisible() : false;
	}

	@Override
	public void onBackPressed() {
		// Both the system back key and the custom back button end the activity directly.
		finish();
	}//******************************有关Activity生命周期的方法*********************************************

    @Override
    public void onResume() {
        super.onResume();
        // The page name is the runtime class name; onPageStart here pairs with onPageEnd in
        // onPause.
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

	public void hideLeftButton() {
		// INVISIBLE keeps the button's space in the bar layout, unlike GONE.
		actionBar.getCustomView().findViewById(R.id.back).setVisibility(View.INVISIBLE);
	}

	public void showLeftButton() {
		actionBar.getCustomView().findViewById(R.id.back).setVisibility(View.VISIBLE);
	}

	public void hideRightButton() {
		actionBar.getCustomView().findViewById(R.id.menu).setVisibility(View.INVISIBLE);
	}

	public void showRightButton(int resId) {
		// The menu view is cast to ImageButton, so the custom bar layout must give R.id.menu that
		// type.
		ImageButton imageButton = ((ImageButton)actionBar.getCustomView().findViewById(R.id.menu));
		imageButton.setVisibility(View.VISIBLE);
		imageButton.setImageResource(resId);
	}

	public void setRightButtonOnClickListener(View.OnClickListener onClickListener) {
		actionBar.getCustomView().findViewById(R.id.menu).setOnClickListener(onClickListener);
	}
}
