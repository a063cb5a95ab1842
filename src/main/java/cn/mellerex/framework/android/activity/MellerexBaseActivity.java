package cn.mellerex.framework.android.activity;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import cn.mellerex.framework.android.annotation.AnnotationHandler;
import cn.mellerex.framework.android.interfaces.IDataListener;
import cn.mellerex.framework.android.utils.ACache;
import cn.mellerex.framework.android.view.LoadingDialogFragment;
import cn.mellerex.framework.android.view.MessageDialogFragment;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

/**
 * @functional 基类
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public abstract class MellerexBaseActivity<T> extends FragmentActivity implements IDataListener<T>, AnnotationHandler.AnnotationHandleable {
    /**
     * The tag comes from the runtime class, so each subclass logs under its own name rather than
     * this base class's.
     */
    @SuppressWarnings("unused")
    protected final String TAG = getClass().getSimpleName();

    /**
     * These match the platform's Activity.RESULT_OK (-1) and RESULT_CANCELED (0). As instance
     * fields they hide the inherited static constants inside subclasses.
     */
    protected final int RESULT_OK = -1;
    protected final int RESULT_CANCELED = 0;

    /**
     * 3 is above Activity.RESULT_FIRST_USER (1), so it cannot collide with the two platform result
     * codes.
     */
    protected final int RESULT_CONTINUE = 3;

    /**
     * Only the most recently created dialog of each kind is held. Showing another one overwrites
     * the reference.
     */
    private LoadingDialogFragment loadingDialogFragment;
    private MessageDialogFragment messageDialogFragment;

    protected ACache aCache;
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Fallback for API levels below 17, where the platform isDestroyed() is unavailable.
     */
    private boolean isDestroyed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: annotation handling and aCache both come before initUI(), so subclass
        // setup code can rely on both.
        super.onCreate(savedInstanceState);
        AnnotationHandler.handleAnnotation(this);
        MobclickAgent.updateOnlineConfig(this);
        aCache = ACache.get(this);
        initUI();
    }

    /**
     * Called once from onCreate, after annotations are handled and aCache is assigned.
     */
    public abstract void initUI();

    /**
     * Activity.findViewById is generic from API 26 on, which does not implement the interface
     * method.
     */
    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    /**
     * getData响应
     *
     * @param dataKey
     * @param result
     * @param data   返回的数据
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

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public void showLongToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

    /**
     * 显示提示框
     */
    public void showProgressDialog(String... title) {
        // DialogFragment.show() commits a transaction, which throws after the activity's state is
        // saved. That exception is logged here and not rethrown.
        try {
            // A dialog still on screen is dismissed first, so the reference below never loses it.
            dismissProgressDialog();
            // The reference is replaced even when the activity is destroyed and nothing is shown.
            // A later dismissProgressDialog then targets this unshown fragment, and anything that
            // throws is logged by its catch.
            loadingDialogFragment = LoadingDialogFragment.newInstance(title);
            // Nothing is shown on a destroyed activity's fragment manager.
            if (!isDestroyed()) {
                loadingDialogFragment.show(getSupportFragmentManager(), "loadingDialogFragment");
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Does nothing when no progress dialog has been created.
     */
    public void dismissProgressDialog() {
        try {
            if (loadingDialogFragment != null) {
                loadingDialogFragment.dismiss();
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * 显示提示框
     *
     * @param title                 标题
     * @param message               消息
     * @param button1Text           左边按钮文字
     * @param button1Background     左边按钮背景
     * @param button1ClickListener  左边按钮点击事件
     * @param button2Text           右边按钮文字
     * @param button2Background     右边按钮背景
     * @param button2ClickListener  右边按钮点击事件
     */
    public void showMessageDialog(String title, String message,
            String button1Text, int button1Background, MessageDialogFragment.Button1ClickListener button1ClickListener, String button2Text,
            int button2Background, MessageDialogFragment.Button2ClickListener button2ClickListener) {

        // Unlike showProgressDialog, the message dialog variants have no try, so an exception from
        // show() reaches the caller.
        messageDialogFragment = MessageDialogFragment.newInstance(title, message, button1Text, button1Background, button1ClickListener, button2Text, button2Background, button2ClickListener);
        if (!isDestroyed()) {
            messageDialogFragment.show(getSupportFragmentManager(), "messageDialogFragment");
        }
    }

    /**
     * 显示提示框
     *
     * @param title                 标题
     * @param message               消息
     * @param button1Text           左边按钮文字
     * @param button1Background     左边按钮背景
     * @param button1ClickListener  左边按钮点击事件
     */
    public void showMessageDialog(String title, String message,
            String button1Text, int button1Background, MessageDialogFragment.Button1ClickListener button1ClickListener) {

        messageDialogFragment = MessageDialogFragment.newInstance(title, message, button1Text, button1Background, button1ClickListener);
        if (!isDestroyed()) {
            messageDialogFragment.show(getSupportFragmentManager(), "messageDialogFragment");
        }
    }

    /**
     * 显示提示框
     *
     * @param title                 标题
     * @param message               消息
     * @param button1Text           左边按钮文字
     * @param button1Background     左边按钮背景
     * @param button1ClickListener  左边按钮点击事件
     * @param onCancelListener      取消事件
     */
    public void showMessageDialog(String title, String message,
            String button1Text, int button1Background, MessageDialogFragment.Button1ClickListener button1ClickListener, DialogInterface.OnCancelListener onCancelListener) {

        messageDialogFragment = MessageDialogFragment.newInstance(title, message, button1Text, button1Background, button1ClickListener, onCancelListener);
        if (!isDestroyed()) {
            messageDialogFragment.show(getSupportFragmentManager(), "messageDialogFragment");
        }
    }

    /**
     * 显示提示框
     *
     * @param title                 标题
     * @param message               消息
     * @param button1Text           左边按钮文字
     * @param button1Background     左边按钮背景
     * @param button1ClickListener  左边按钮点击事件
     * @param button2Text           中间按钮文字
     * @param button2Background     中间按钮背景
     * @param button2ClickListener  中间按钮点击事件
     */
    public void showMessageDialog(String title, String message,
            String button1Text, int button1Background, MessageDialogFragment.Button1ClickListener button1ClickListener, String button2Text,
            int button2Background, MessageDialogFragment.Button2ClickListener button2ClickListener,
            String button3Text, int button3Background, MessageDialogFragment.Button3ClickListener button3ClickListener) {

        messageDialogFragment = MessageDialogFragment.newInstance(title, message,
                button1Text, button1Background, button1ClickListener,
                button2Text, button2Background, button2ClickListener,
                button3Text, button3Background, button3ClickListener);
        if (!isDestroyed()) {
            messageDialogFragment.show(getSupportFragmentManager(), "messageDialogFragment");
        }
    }

    /**
     * 显示提示框
     *
    * @param title                 标题
    * @param message               消息
    * @param messageGravity        内容居中显示
    * @param button1Text           左边按钮文字
    * @param button1Background     左边按钮背景
    * @param button1ClickListener  左边按钮点击事件
     */
    public void showMessageDialog(String title, String message, int messageGravity,
                                  String button1Text, int button1Background,
                                  MessageDialogFragment.Button1ClickListener button1ClickListener) {

        messageDialogFragment = MessageDialogFragment.newInstance(title, message, messageGravity, button1Text, button1Background, button1ClickListener);
        if (!isDestroyed()) {
            messageDialogFragment.show(getSupportFragmentManager(), "messageDialogFragment");
        }
    }

    /**
     * 显示提示框
     *
     * @param title                 标题
     * @param message               消息
     * @param messageGravity        内容居中显示
     * @param button1Text           左边按钮文字
     * @param button1Background     左边按钮背景
     * @param button1ClickListener  左边按钮点击事件
     * @param onCancelListener      取消事件
     */
    public void showMessageDialog(String title, String message, int messageGravity,
                                  String button1Text, int button1Background,
                                  MessageDialogFragment.Button1ClickListener button1ClickListener, DialogInterface.OnCancelListener onCancelListener) {

        messageDialogFragment = MessageDialogFragment.newInstance(title, message, messageGravity, button1Text, button1Background, button1ClickListener, onCancelListener);
        if (!isDestroyed()) {
            messageDialogFragment.show(getSupportFragmentManager(), "messageDialogFragment");
        }
    }

    /**
     * 显示提示框
     *
     * @param title                 标题
     * @param message               消息
     * @param messageGravity        内容居中显示
     * @param button1Text           左边按钮文字
     * @param button1Background     左边按钮背景
     * @param button1ClickListener  左边按钮点击事件
     * @param button2Text           右边按钮文字
     * @param button2Background     右边按钮背景
     * @param button2ClickListener  右边按钮点击事件
     */
    public void showMessageDialog(String title, String message, int messageGravity,
                                  String button1Text, int button1Background, MessageDialogFragment.Button1ClickListener button1ClickListener,
                                  String button2Text, int button2Background, MessageDialogFragment.Button2ClickListener button2ClickListener) {

        messageDialogFragment = MessageDialogFragment.newInstance(title, message, messageGravity,
                button1Text, button1Background, button1ClickListener,
                button2Text, button2Background, button2ClickListener);
        if (!isDestroyed()) {
            messageDialogFragment.show(getSupportFragmentManager(), "messageDialogFragment");
        }
    }

    /**
     * 显示提示框
     *
     * @param title                 标题
     * @param message               消息
     * @param messageGravity        内容居中显示
     * @param button1Text           左边按钮文字
     * @param button1Background     左边按钮背景
     * @param button1ClickListener  左边按钮点击事件
     * @param button2Text           中间按钮文字
     * @param button2Background     中间按钮背景
     * @param button2ClickListener  中间按钮点击事件
     * @param button3Text           右边按钮文字
     * @param button3Background     右边按钮背景
     * @param button3ClickListener  右边按钮点击事件
     */
    public void showMessageDialog(String title, String message, int messageGravity,
                                  String button1Text, int button1Background, MessageDialogFragment.Button1ClickListener button1ClickListener,
                                  String button2Text, int button2Background, MessageDialogFragment.Button2ClickListener button2ClickListener,
                                  String button3Text, int button3Background, MessageDialogFragment.Button3ClickListener button3ClickListener) {
        messageDialogFragment = MessageDialogFragment.newInstance(title, message, messageGravity,
                button1Text, button1Background, button1ClickListener,
                button2Text, button2Background, button2ClickListener,
                button3Text, button3Background, button3ClickListener, null);

        if (!isDestroyed()) {
            messageDialogFragment.show(getSupportFragmentManager(), "messageDialogFragment");
        }
    }

    /**
     * Only the last message dialog created is dismissed. Earlier ones stay open, and exceptions
     * from dismiss() reach the caller.
     */
    public void dismissMessageDialog() {
        if (messageDialogFragment != null) {
            messageDialogFragment.dismiss();
        }
    }

    /**
     * isVisible() stays false until the fragment is added and its view is shown. Because show()
     * commits asynchronously, this can still return false right after a show call.
     */
    public boolean isMessageDialogFragmentShowing() {
        return messageDialogFragment != null ? messageDialogFragment.isVisible() : false;
    }

    /**
     * TargetApi only quiets the lint check. At run time the SDK_INT test below keeps the platform
     * method from being called before API 17.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public boolean isDestroyed() {
        // The platform isDestroyed() exists only from API 17. On newer devices the flag is
        // refreshed from it on every call. On older ones the value set in onDestroy is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            isDestroyed = super.isDestroyed();
        }

        return isDestroyed;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page name is the runtime subclass's simple name, so each screen is counted
        // separately. onPageStart here is paired with onPageEnd in onPause.
        MobclickAgent.onPageStart(getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // The flag is set before super.onDestroy(), so on pre-17 devices anything that checks
        // isDestroyed() during teardown already sees true.
        isDestroyed = true;
        super.onDestroy();
    }
}
