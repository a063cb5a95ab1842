package cn.mellerex.framework.android.activity;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.mellerex.framework.android.annotation.AnnotationHandler;
import cn.mellerex.framework.android.interfaces.IDataListener;
import cn.mellerex.framework.android.utils.ACache;
import cn.mellerex.framework.android.view.LoadingDialogFragment;
import cn.mellerex.framework.android.view.MessageDialogFragment;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

/**
 * All four key handlers return false, meaning the event is not consumed. Subclasses override only
 * the ones they need.
 */
public abstract class MellerexBaseFragment<T> extends Fragment implements KeyEvent.Callback, IDataListener<T>, AnnotationHandler.AnnotationHandleable {
	/**
	 * Public, and taken from the runtime subclass.
	 */
	public final String TAG = getClass().getSimpleName();
	/**
	 * Null until setContentView runs.
	 */
	public View view;

	/**
	 * This is named RESULT_CANCEL here but RESULT_CANCELED in the activity base. Both hold 0.
	 */
	protected final int RESULT_OK = -1;
	protected final int RESULT_CANCEL = 0;

	protected final int RESULT_CONTINUE = 3;

	private LoadingDialogFragment loadingDialogFragment;
	private MessageDialogFragment messageDialogFragment;

	protected ACache aCache;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Called from setContentView, after inflation, annotation handling and aCache setup, not from
	 * onCreate.
	 */
	public abstract void initUI();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Unlike the activity base, annotation handling, aCache and initUI are not run here but in
		// setContentView, once a view exists. Exceptions from super.onCreate are logged and
		// swallowed.
		try {
			super.onCreate(savedInstanceState);
			MobclickAgent.updateOnlineConfig(getActivity());
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * Takes the onCreateView arguments and returns the view for it. attachToRoot is false because
	 * the fragment manager adds the returned view to the container itself. Attaching it here as
	 * well would give the view two parents. savedInstanceState is not used.
	 */
	protected View setContentView(int resource, final LayoutInflater inflater, ViewGroup parent, final Bundle savedInstanceState) {
		view = inflater.inflate(resource, parent, false);
		// Runs after view is assigned, so lookups made through findViewById during annotation
		// handling search the inflated layout.
		AnnotationHandler.handleAnnotation(this);
		aCache = ACache.get(getActivity());
		initUI();
		return view;
	}

	/**
	 * Searches only this fragment's own view. Calling it before setContentView has set view throws
	 * NullPointerException.
	 */
	@Override
	public View findViewById(int id) {
		return view.findViewById(id);
	}

	/**
	 * getData响应
	 * 
	 * @param dataKey
	 * @param result
	 * @param data
	 *            返回的数据
	 */
	@Override
	public void onDataResponse(String dataKey, int result, T data) {

	}

	/**
	 * getData进度
	 * 
	 * @param action
	 * @param url
	 * @param bytesReceived
	 * @param totalBytes
	 */
	@Override
	public void onProgress(String action, String url, int bytesReceived, int totalBytes) {
	}

	/**
	 * 请求出错
	 * 
	 * @param action
	 * @param e
	 */
	@Override
	public void onError(String action, Throwable e) {
	}
	
	/**
	 * Skipped when the fragment is detached and getActivity() returns null. Any other exception is
	 * swallowed without logging.
	 */
	public void showToast(String text) {
		try {
			if (getActivity() != null) {
				Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
		}
	}

	public void showLongToast(String text) {
		try {
			if (getActivity() != null) {
				Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 显示提示框
	 */
	public void showProgressDialog(String... title) {
		try {
			// A dialog still on screen is dismissed first, so the reference below never loses it.
			dismissProgressDialog();
			// The reference is replaced even when the fragment is detached and nothing is shown.
			// Exceptions here are dropped without logging.
			loadingDialogFragment = LoadingDialogFragment.newInstance(title);
			// Dialogs go on the host activity's fragment manager, not a child manager. They use
			// the same tags as the activity base's dialogs.
			if (getActivity() != null && getActivity().getSupportFragmentManager() != null)
				loadingDialogFragment.show(getActivity().getSupportFragmentManager(), "loadingDialogFragment");
		} catch (Exception e) {
		}
	}

	public void dismissProgressDialog() {
		try {
			if (loadingDialogFragment != null)
				loadingDialogFragment.dismiss();
		} catch (Exception e) {
		}
	}

	/**
	 * 显示提示框
	 * 
	 * @param title
	 *            标题
	 * @param message
	 *            消息
	 * @param button1Text
	 *            左边按钮文字
	 * @param button1Background
	 *            左边按钮背景
	 * @param button1ClickListener
	 *            左边按钮点击事件
	 * @param button2Text
	 *            右边按钮文字
	 * @param button2Background
	 *            右边按钮背景
	 * @param button2ClickListener
	 *            右边按钮点击事件
	 */
	public void showMessageDialog(String title, String message, String button1Text, int button1Background, MessageDialogFragment.Button1ClickListener button1ClickListener, String button2Text, int button2Background,
			MessageDialogFragment.Button2ClickListener button2ClickListener) {

		// The message dialog variants have no try, so an exception from show() reaches the caller.
		messageDialogFragment = MessageDialogFragment.newInstance(title, message, button1Text, button1Background, button1ClickListener, button2Text, button2Background, button2ClickListener);
		if (getActivity() != null && getActivity().getSupportFragmentManager() != null)
			messageDialogFragment.show(getActivity().getSupportFragmentManager(), "messageDialogFragment");
	}

	/**
	 * 显示提示框
	 * 
	 * @param title
	 *            标题
	 * @param message
	 *            消息
	 * @param button1Text
	 *            左边按钮文字
	 * @param button1Background
	 *            左边按钮背景
	 * @param button1ClickListener
	 *            左边按钮点击事件
	 */
	public void showMessageDialog(String title, String message, String button1Text, int button1Background, MessageDialogFragment.Button1ClickListener button1ClickListener) {

		messageDialogFragment = MessageDialogFragment.newInstance(title, message, button1Text, button1Background, button1ClickListener);
		if (getActivity() != null && getActivity().getSupportFragmentManager() != null)
			messageDialogFragment.show(getActivity().getSupportFragmentManager(), "messageDialogFragment");
	}

	/**
	 * 显示提示框
	 * 
	 * @param title
	 *            标题
	 * @param message
	 *            消息
	 * @param button1Text
	 *            左边按钮文字
	 * @param button1Background
	 *            左边按钮背景
	 * @param button1ClickListener
	 *            左边按钮点击事件
	 * @param onCancelListener
	 *            取消事件
	 */
	public void showMessageDialog(String title, String message, String button1Text, int button1Background, MessageDialogFragment.Button1ClickListener button1ClickListener, DialogInterface.OnCancelListener onCancelListener) {

		messageDialogFragment = MessageDialogFragment.newInstance(title, message, button1Text, button1Background, button1ClickListener, onCancelListener);
		if (getActivity() != null && getActivity().getSupportFragmentManager() != null)
			messageDialogFragment.show(getActivity().getSupportFragmentManager(), "messageDialogFragment");
	}

	/**
	 * 显示提示框
	 * 
	 * @param title
	 *            标题
	 * @param message
	 *            消息
	 * @param button1Text
	 *            左边按钮文字
	 * @param button1Background
	 *            左边按钮背景
	 * @param button1ClickListener
	 *            左边按钮点击事件
	 * @param button2Text
	 *            中间按钮文字
	 * @param button2Background
	 *            中间按钮背景
	 * @param button2ClickListener
	 *            中间按钮点击事件
	 * 
	 * @param button3Text
	 *            右边按钮文字
	 * @param button3ClickListener
	 *            右边按钮点击事件
	 */
	public void showMessageDialog(String title, String message, String button1Text, int button1Background, MessageDialogFragment.Button1ClickListener button1ClickListener, String button2Text, int button2Background,
			MessageDialogFragment.Button2ClickListener button2ClickListener, String button3Text, int button3Background, MessageDialogFragment.Button3ClickListener button3ClickListener) {
		messageDialogFragment = MessageDialogFragment.newInstance(title, message, button1Text, button1Background, button1ClickListener, button2Text, button2Background, button2ClickListener, button3Text, button3Background, button3ClickListener);

		if (getActivity() != null && getActivity().getSupportFragmentManager() != null)
			messageDialogFragment.show(getActivity().getSupportFragmentManager(), "messageDialogFragment");
	}

	/**
	 * 显示提示框
	 * 
	 * @param title 标题
	 * @param message 消息
	 * @param messageGravity 内容居中显示
	 * @param button1Text 左边按钮文字
	 * @param button1Background 左边按钮背景
	 * @param button1ClickListener 左边按钮点击事件
	 * @param button2Text 右边按钮文字
	 * @param button2Background 右边按钮背景
	 * @param button2ClickListener 右边按钮点击事件
	 */
	public void showMessageDialog(String title, String message, int messageGravity, String button1Text, int button1Background, MessageDialogFragment.Button1ClickListener button1ClickListener, 
	        String button2Text, int button2Background, MessageDialogFragment.Button2ClickListener button2ClickListener) {

		messageDialogFragment = MessageDialogFragment.newInstance(title, message, messageGravity, button1Text, button1Background, button1ClickListener, button2Text, button2Background, button2ClickListener);
		if (getActivity() != null && getActivity().getSupportFragmentManager() != null)
			messageDialogFragment.show(getActivity().getSupportFragmentManager(), "messageDialogFragment");
	}

	/**
	 * 显示提示框
	 * 
	 * @param title 标题
	 * @param message 消息
	 * @param messageGravity 内容居中显示
	 * @param button1Text 左边按钮文字
	 * @param button1Background 左边按钮背景
	 * @param button1ClickListener 左边按钮点击事件
	 */
	public void showMessageDialog(String title, String message, int messageGravity, String button1Text, int button1Background, MessageDialogFragment.Button1ClickListener button1ClickListener) {

		messageDialogFragment = MessageDialogFragment.newInstance(title, message, messageGravity, button1Text, button1Background, button1ClickListener);
		if (getActivity() != null && getActivity().getSupportFragmentManager() != null)
			messageDialogFragment.show(getActivity().getSupportFragmentManager(), "messageDialogFragment");
	}

	/**
	 * 显示提示框
	 * 
	 * @param title
	 *            标题
	 * @param message
	 *            消息
	 * @param button1Text
	 *            左边按钮文字
	 * @param button1Background
	 *            左边按钮背景
	 * @param button1ClickListener
	 *            左边按钮点击事件
	 * @param onCancelListener
	 *            取消事件
	 */
	public void showMessageDialog(String title, String message, int messageGravity, String button1Text, int button1Background,
			MessageDialogFragment.Button1ClickListener button1ClickListener, DialogInterface.OnCancelListener onCancelListener) {

		messageDialogFragment = MessageDialogFragment.newInstance(title, message, messageGravity, button1Text, button1Background, button1ClickListener, onCancelListener);
		if (getActivity() != null && getActivity().getSupportFragmentManager() != null)
			messageDialogFragment.show(getActivity().getSupportFragmentManager(), "messageDialogFragment");
	}

	/**
	 * 显示提示框
	 * 
	 * @param title
	 *            标题
	 * @param message
	 *            消息
	 * @param messageGravity
	 *            内容居中显示
	 * @param button1Text
	 *            左边按钮文字
	 * @param button1Background
	 *            左边按钮背景
	 * @param button1ClickListener
	 *            左边按钮点击事件
	 * @param button2Text
	 *            中间按钮文字
	 * @param button2Background
	 *            中间按钮背景
	 * @param button2ClickListener
	 *            中间按钮点击事件
	 * @param button3Text
	 *            右边按钮文字
	 * @param button3Background
	 *            右边按钮背景
	 * @param button3ClickListener
	 *            右边按钮点击事件
	 */
	public void showMessageDialog(String title, String message, int messageGravity, String button1Text, int button1Background, MessageDialogFragment.Button1ClickListener button1ClickListener, 
	        String button2Text, int button2Background, MessageDialogFragment.Button2ClickListener button2ClickListener, String button3Text, int button3Background, MessageDialogFragment.Button3ClickListener button3ClickListener) {
		messageDialogFragment = MessageDialogFragment.newInstance(title, message, messageGravity, button1Text, button1Background, button1ClickListener,
				button2Text, button2Background, button2ClickListener, button3Text, button3Background, button3ClickListener, null);

		if (getActivity() != null && getActivity().getSupportFragmentManager() != null)
			messageDialogFragment.show(getActivity().getSupportFragmentManager(), "messageDialogFragment");
	}

	/**
	 * Only the most recently created message dialog is dismissed.
	 */
	public void dismissMessageDialog() {
		if (messageDialogFragment != null) {
			messageDialogFragment.dismiss();
		}
	}

	/**
	 * Returns false until the dialog fragment is added and its view is shown, which happens after
	 * show() returns.
	 */
	public boolean isMessageDialogFragmentShowing() {
		return messageDialogFragment != null ? messageDialogFragment.isVisible() : false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
		return false;
	}

	/**
	 * Requires an attached fragment (getActivity() non-null) and API 17 or higher, because the
	 * platform method is called directly. There is no pre-17 flag like the activity's.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public boolean isActivityDestroyed() {
		return getActivity().isDestroyed();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only page start and end are reported, under the fragment class's name. The session calls
		// onResume and onPause are left to the host activity, whose own page is recorded
		// alongside.
		MobclickAgent.onPageStart(getClass().getSimpleName());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
	}
}
