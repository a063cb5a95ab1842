/*
 * A dialog for signing in by phone number with a password sent by text message, or through QQ,
 * WeChat, Sina Weibo or eSurfing accounts, and for binding a phone number to a stored third-party
 * identity. Each click records a code in loginType and, except for the login button, first sends a
 * ping. The ping reply, or an AAA login after a failed ping, branches on that code: it requests a
 * text password, starts a social-SDK authorization or runs the eSurfing authorization. Third-party
 * results are written to SharedPreferencesUtil before the final login request. A successful login
 * or binding saves phone credentials, closes the dialog and broadcasts "action_log_in".
 */
package cn.mellerex.mediawifi.android.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.chinatelecom.account.exception.TelecomAccountException;
import cn.com.chinatelecom.account.lib.apk.AccountAuthorizeResult;
import cn.com.chinatelecom.account.lib.third.AccountAuthorize;
import cn.mellerex.framework.android.data.Result;
import cn.mellerex.framework.android.interfaces.IDataListener;
import cn.mellerex.framework.android.utils.PhoneUtils;
import cn.mellerex.framework.android.utils.Utils;
import cn.mellerex.framework.android.view.LoadingDialogFragment;
import cn.mellerex.mediawifi.android.R;
import cn.mellerex.mediawifi.android.data.provider.AAADataProvider;
import cn.mellerex.mediawifi.android.data.provider.WifiDataProvider;
import cn.mellerex.mediawifi.android.utils.SharedPreferencesUtil;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class LoginDialogFragment extends DialogFragment implements View.OnClickListener,
        IDataListener, SocializeListeners.UMAuthListener, SocializeListeners.UMDataListener {
    /**
     * Analytics label attached to every event logged here; it is static, so each call to
     * newInstance replaces it for all instances.
     */
    private static String action;
    public static final int TYPE_LOGIN = 1;
    public static final int TYPE_BINDING = 2;
    // 界面视图
    private ImageView vImageViewClose;
    private View vLayoutSSO;
    private EditText vEditTextMobile;
    private EditText vEditTextPassword;
    private Button vButtonGetPassword;
    private CheckBox vCheckBox;
    private Button vButtonLogin;
    private TextView vTextViewQQ;
    private TextView vTextViewWX;
    private TextView vTextViewWB;
    private TextView vTextViewEA;

    private DialogInterface.OnCancelListener onCancelListener;
    /**
     * Either TYPE_LOGIN or TYPE_BINDING, set only by newInstance; in binding mode the third-party
     * row is hidden and the login button sends a binding request.
     */
    private int type;
    private String mobile;
    private String password;
    /**
     * Method code shared by the click handler and every callback: "0" phone, "1" QQ, "2" Sina
     * Weibo, "3" WeChat, "4" eSurfing, matching the SHARE_MEDIA values chosen in onDataResponse.
     */
    private String loginType;

    private WifiDataProvider wifiDataProvider;
    private AAADataProvider aaaDataProvider;
    private SharedPreferencesUtil spu;
    private UMSocialService umSocialService;
    private UMQQSsoHandler umQQSsoHandler;
    private UMWXHandler umWXHandler;
    private SinaSsoHandler sinaSsoHandler;
    private Timer countdownTimer;
    /**
     * Seconds left before the get-password button is enabled again; getPassword resets it to 60 on
     * each request.
     */
    private int countdownTime = 60;
    private LoadingDialogFragment loadingDialogFragment;
    private AccountAuthorize auth;

    // 获取密码按钮倒计时
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1004:
                    if (countdownTime > 0) {
                        vButtonGetPassword.setText("(" + countdownTime + ")秒后重发");
                        vButtonGetPassword.setEnabled(false);
                        countdownTime--;
                    } else {
                        vButtonGetPassword.setText("获取密码");
                        vButtonGetPassword.setEnabled(true);
                        countdownTimer.cancel();
                    }

                    break;
            }
        }
    };

    /**
     * The type is stored on the instance rather than in arguments, and action goes into the static
     * field.
     */
    public static LoginDialogFragment newInstance(int type, String action) {
        LoginDialogFragment.action = action;
        LoginDialogFragment f = new LoginDialogFragment();
        f.type = type;
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // MyDialog style with a transparent window background, so only the inflated layout's own
        // drawing shows. Back cancels the dialog, but a touch outside it does not.
        final Dialog dialog = new Dialog(getActivity(), R.style.MyDialog);

        LayoutInflater factory = (LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View view = factory.inflate(R.layout.dialog_login, null, false);
        initUI(view, getArguments());

        dialog.setContentView(view);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(onCancelListener);

        return dialog;
    }

    /**
     * The savedInstanceState parameter is not read. The providers, preferences and social-SDK
     * handlers built here are used by every later click and callback, so this must run before any
     * of them.
     */
    private void initUI(View view, Bundle savedInstanceState) {
        vImageViewClose = (ImageView) view.findViewById(R.id.iv_close);
        vImageViewClose.setOnClickListener(this);
        vEditTextMobile = (EditText) view.findViewById(R.id.et_mobile);
        vEditTextPassword = (EditText) view.findViewById(R.id.et_password);
        vButtonGetPassword = (Button) view.findViewById(R.id.btn_get_password);
        vButtonGetPassword.setOnClickListener(this);
        vCheckBox = (CheckBox) view.findViewById(R.id.cb);
        vButtonLogin = (Button) view.findViewById(R.id.btn_login);
        vButtonLogin.setOnClickListener(this);
        vLayoutSSO = view.findViewById(R.id.layout_sso);
        // Binding reuses the third-party id already in preferences, so the third-party buttons are
        // hidden in that mode.
        if (type == TYPE_BINDING) {
            vLayoutSSO.setVisibility(View.GONE);
        }
        vTextViewQQ = (TextView) view.findViewById(R.id.tv_qq);
        vTextViewQQ.setOnClickListener(this);
        vTextViewWX = (TextView) view.findViewById(R.id.tv_wx);
        vTextViewWX.setOnClickListener(this);
        vTextViewWB = (TextView) view.findViewById(R.id.tv_wb);
        vTextViewWB.setOnClickListener(this);
        vTextViewEA = (TextView) view.findViewById(R.id.tv_ea);
        vTextViewEA.setOnClickListener(this);

        wifiDataProvider = new WifiDataProvider(getActivity());
        aaaDataProvider = new AAADataProvider(getActivity());
        spu = SharedPreferencesUtil.getInstance(getActivity());

        umSocialService = UMServiceFactory.getUMSocialService("com.umeng.login");

        // QQ and WeChat handlers add themselves to the social SDK, while the Sina handler is set
        // on the service config. onActivityResult looks handlers up there by request code.
        umQQSsoHandler = new UMQQSsoHandler(getActivity(), "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        umQQSsoHandler.addToSocialSDK();
        umWXHandler = new UMWXHandler(getActivity(), "YOUR_WX_APP_ID",
                "YOUR_WX_APP_SECRET");
        umWXHandler.addToSocialSDK();
        sinaSsoHandler = new SinaSsoHandler();
        umSocialService.getConfig().setSsoHandler(sinaSsoHandler);

        auth = AccountAuthorize.getInstance(getActivity());

    }

    /**
     * Passes dialog cancellation on to onCancelListener when one is set.
     */
    public void onCancel(DialogInterface dialog) {
        if (onCancelListener != null) {
            onCancelListener.onCancel(dialog);
        }
    }

    /**
     * Logs the "login" analytics event, then adds the fragment with commitAllowingStateLoss, so
     * showing still works after the host has saved its state, though the add may then be lost on
     * restore.
     */
    public void show(FragmentManager fragmentManager, String tag) {
        MobclickAgent.onEvent(getActivity(), "login", action);
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(this, tag);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * 获取密码
     */
    private void getPassword() {
        // The phone number must be non-empty and have a non-zero carrier code from PhoneUtils.
        // Otherwise a toast is shown and nothing is sent.
        MobclickAgent.onEvent(getActivity(), "login_get_pwd", action);
        mobile = vEditTextMobile.getText().toString();
        if (Utils.isEmpty(mobile)) {
            Toast.makeText(getActivity(), "手机号码不能为空", Toast.LENGTH_SHORT).show();
        } else if (PhoneUtils.getMobileSP(mobile) == 0) {
            Toast.makeText(getActivity(), "无效的手机号码", Toast.LENGTH_SHORT).show();
        } else {
            // The text-password request is not sent here. The ping reply (or AAA login) reaches
            // onDataResponse with loginType "0", which calls wifiDataProvider.getPassword with the
            // mobile saved above.
            wifiDataProvider.ping(spu.getMobileOrDefault(), this);

            // The countdown starts as soon as the ping is sent, whatever its outcome. A new Timer
            // is created, and the first tick fires at once, then one every 1000 ms.
            countdownTime = 60;
            countdownTimer = new Timer();
            countdownTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(1004);
                }
            }, 0, 1000);
        }

    }

    /**
     * 登录
     */
    private void login() {
        MobclickAgent.onEvent(getActivity(), "login_submit", action);
        // Checks run in this order: agreement box, empty phone, password length, carrier code. The
        // first failure shows its toast and returns. The password is checked only for length 6,
        // not for digits.
        if (!vCheckBox.isChecked()) {
            Toast.makeText(getActivity(), "请同意《114Free使用协议》", Toast.LENGTH_SHORT).show();
            return;
        }
        mobile = vEditTextMobile.getText().toString();
        password = vEditTextPassword.getText().toString();
        if (Utils.isEmpty(mobile)) {
            Toast.makeText(getActivity(), "手机号码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (password.length() != 6) {
            Toast.makeText(getActivity(), "请输入6位数字密码", Toast.LENGTH_SHORT).show();
            return;
        }
        if (PhoneUtils.getMobileSP(mobile) == 0) {
            Toast.makeText(getActivity(), "无效的手机号码", Toast.LENGTH_SHORT).show();
            return;
        }
        Toast.makeText(getActivity(), "正在登录", Toast.LENGTH_SHORT).show();
        // Login passes loginType ("0" from the click) with a null third-party id. Binding passes
        // the login type and third-party id stored in preferences. No ping is sent first on this
        // path.
        if (type == TYPE_LOGIN) {
            wifiDataProvider.login(mobile, password, loginType, null, this);
        } else if (type == TYPE_BINDING) {
            wifiDataProvider.binding(mobile, password, spu.getLoginType(), spu.getSSOId(), this);
        }
    }

    public interface ButtonLoginClickListener {
        void onClick(LoginDialogFragment dialog);
    }

    @Override
    public void onClick(View v) {
        // Each third-party button shows the spinner, records its code and sends a ping. The
        // spinner is closed later by an AAA failure, an SDK cancel or error, the platform-info
        // callback, or the eSurfing result.
        switch (v.getId()) {
            case R.id.iv_close:
                dismiss();
                break;

            case R.id.btn_get_password:
                loginType = "0";
                getPassword();
                break;

            case R.id.btn_login:
                loginType = "0";
                login();
                break;

            case R.id.tv_wx:
                showProgressDialog();
                loginType = "3";
                wifiDataProvider.ping(spu.getMobileOrDefault(), this);
                break;

            case R.id.tv_qq:
                showProgressDialog();
                loginType = "1";
                wifiDataProvider.ping(spu.getMobileOrDefault(), this);
                break;

            case R.id.tv_wb:
                showProgressDialog();
                loginType = "2";
                wifiDataProvider.ping(spu.getMobileOrDefault(), this);
                break;
            case R.id.tv_ea:
                showProgressDialog();
                loginType = "4";
                wifiDataProvider.ping(spu.getMobileOrDefault(), this);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMSsoHandler ssoHandler = umSocialService.getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDataResponse(String key, int resultCode, Object data) {
        // Replies can arrive after the fragment has been detached; without an activity there is
        // nothing to toast or authorize, so they are dropped.
        if (getActivity() == null) {
            return;
        }
        switch (key) {
            // The ping reply is acted on whatever its resultCode, branching on loginType to the
            // next step of the chosen method.
            case WifiDataProvider.DATA_KEY_PING:
                switch (loginType) {
                    case "3":
                        umSocialService.doOauthVerify(getActivity(), SHARE_MEDIA.WEIXIN, this);
                        break;
                    case "1":
                        umSocialService.doOauthVerify(getActivity(), SHARE_MEDIA.QQ, this);
                        break;
                    case "2":
                        umSocialService.doOauthVerify(getActivity(), SHARE_MEDIA.SINA, this);
                        break;
                    case "0":
                        wifiDataProvider.getPassword(mobile, 0, this);
                        break;
                    case "4":
                        requestESurfingLogin();
                        break;
                }
                break;

            // An AAA login is sent only after a failed ping. On success it repeats the ping
            // branching; on failure it closes the spinner and reports a busy server.
            case AAADataProvider.DATA_KEY_LOGIN:
                if (resultCode == 0) {
                    switch (loginType) {
                        case "3":
                            umSocialService.doOauthVerify(getActivity(), SHARE_MEDIA.WEIXIN, this);
                            break;
                        case "1":
                            umSocialService.doOauthVerify(getActivity(), SHARE_MEDIA.QQ, this);
                            break;
                        case "2":
                            umSocialService.doOauthVerify(getActivity(), SHARE_MEDIA.SINA, this);
                            break;
                        case "0":
                            wifiDataProvider.getPassword(mobile, 0, this);
                            break;
                        case "4":
                            requestESurfingLogin();
                            break;
                    }
                } else {
                    dismissProgressDialog();
                    Toast.makeText(getActivity(), "服务器正忙，请重试", Toast.LENGTH_SHORT).show();
                }
                break;

            case WifiDataProvider.DATA_KEY_GET_PASSWORD:
                if (resultCode == 0) {
                    Toast.makeText(getActivity(), "密码已成功发送，请耐心等候",
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), "服务器正忙，请重新点击获取密码",
                            Toast.LENGTH_SHORT).show();
                }
                break;

            // Only phone login ("0") saves the mobile and password here; third-party login types
            // were already saved in preferences before the login request. On failure, data is read
            // as a Result and its desc is shown.
            case WifiDataProvider.DATA_KEY_LOGIN:
            case WifiDataProvider.DATA_KEY_BINDING:
                if (resultCode == 0) {
                    if (loginType.equals("0")) {
                        spu.setLoginType(loginType);
                        spu.setMobile(mobile);
                        spu.setPassword(password);
                    }
                    dismiss();
                    // Closes this dialog and then broadcasts "action_log_in" so other components
                    // can react to the new session.
                    Intent intent = new Intent("action_log_in");
                    getActivity().sendBroadcast(intent);
                } else {
                    Result result = (Result) data;
                    Toast.makeText(getActivity(), result.desc, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onError(String key, Throwable throwable) {
        if (getActivity() == null) {
            return;
        }
        switch (key) {
            // A failed ping falls back to an AAA login with fixed credentials, and its reply
            // re-enters onDataResponse or onError under AAADataProvider.DATA_KEY_LOGIN.
            case WifiDataProvider.DATA_KEY_PING:
                aaaDataProvider.login("YOUR_AAA_USER_NAME", "YOUR_AAA_PASSWORD", this);
                break;

            case AAADataProvider.DATA_KEY_LOGIN:
                dismissProgressDialog();
                Toast.makeText(getActivity(), "网络错误，请检查网络连接", Toast.LENGTH_SHORT)
                        .show();
                break;

            case WifiDataProvider.DATA_KEY_GET_PASSWORD:
                Toast.makeText(getActivity(), "服务器正忙，请重新点击获取密码",
                        Toast.LENGTH_SHORT).show();
                break;

            case WifiDataProvider.DATA_KEY_LOGIN:
            case WifiDataProvider.DATA_KEY_BINDING:
                dismissProgressDialog();
                Toast.makeText(getActivity(), "网络连接失败，请重试", Toast.LENGTH_SHORT)
                        .show();
                break;

        }
    }

    @Override
    public void onProgress(String key, String msg, int current, int total) {

    }

    @Override
    public void onCancel(SHARE_MEDIA platform) {
        dismissProgressDialog();
    }

    @Override
    public void onComplete(Bundle value, SHARE_MEDIA platform) {
        if (getActivity() == null) {
            return;
        }
        switch (loginType) {
            case "2":
                break;
            case "1":
                spu.setSSOId(value.getString("uid"));
                spu.setSSOToken(value.getString("access_token"));
                break;
            case "3":
                spu.setSSOToken(value.get("access_token").toString());
                break;
        }
        umSocialService.getPlatformInfo(getActivity(), platform, this);

    }

    @Override
    public void onError(SocializeException e, SHARE_MEDIA platform) {
        dismissProgressDialog();
    }

    @Override
    public void onStart(SHARE_MEDIA platform) {

    }

    @Override
    public void onComplete(int status, Map<String, Object> info) {
        dismissProgressDialog();
        if (getActivity() == null) {
            return;
        }
        if (status == 200 && info != null) {
            switch (loginType) {
                case "2":
                    spu.setSSOId(info.get("uid").toString());
                    spu.setSSOName(info.get("screen_name").toString());
                    spu.setSSOImage(info.get("profile_image_url").toString());
                    spu.setSSOToken(info.get("access_token").toString());
                    break;
                case "1":
                    spu.setSSOName(info.get("screen_name").toString());
                    spu.setSSOImage(info.get("profile_image_url").toString());
                    break;
                case "3":
                    spu.setSSOId(info.get("openid").toString());
                    spu.setSSOName(info.get("nickname").toString());
                    spu.setSSOImage(info.get("headimgurl").toString());
                    break;
            }
            spu.setLoginType(loginType);
            wifiDataProvider.login(spu.getMobileOrDefault(), password, loginType, spu.getSSOId(),
                    this);
        } else {
            Toast.makeText(getActivity(), "发生错误：" + status, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs eSurfing authorization off the main thread and handles the result on it. The result may
     * be null, an exception object or an AccountAuthorizeResult. In every case the spinner is
     * closed, but only the last case continues.
     */
    private void requestESurfingLogin() {
        new AsyncTask() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                dismissProgressDialog();
                if (result != null && !(result instanceof TelecomAccountException)) {
                    AccountAuthorizeResult authorizeResult = (AccountAuthorizeResult) result;
                    // A result code of 0 means authorization succeeded; any other code shows
                    // errorDescription while the dialog is still on its screen.
                    if (authorizeResult.result == 0) {
                        spu.setSSOId(authorizeResult.openId);
                        // A missing nickname is replaced with a fixed default display name before
                        // being saved.
                        if (authorizeResult.nickName != null) {
                            spu.setSSOName(authorizeResult.nickName);
                        } else {
                            spu.setSSOName("天翼用户");
                        }
                        spu.setSSOImage(authorizeResult.userIconURL);
                        spu.setSSOToken(authorizeResult.accessToken);
                        spu.setLoginType("4");
                        // The login uses type "4" directly, matching the login type just saved in
                        // preferences.
                        wifiDataProvider.login(spu.getMobileOrDefault(), password,
                                "4", spu.getSSOId(), LoginDialogFragment.this);
                    } else if (getActivity() != null) {
                        Toast.makeText(getActivity(), authorizeResult.errorDescription,
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            protected Object doInBackground(Object... params) {
                // Blocking authorization call made by the eSurfing library; its return value goes
                // unchanged to onPostExecute.
                return auth.eSurfingLogin(1, false);
            }
        }.execute();
    }

    /**
     * The message strings are passed on to LoadingDialogFragment. Each call replaces the stored
     * reference, and any exception from creating or showing the spinner is printed and swallowed
     * so the login flow continues.
     */
    public void showProgressDialog(String... msgs) {
        try {
            loadingDialogFragment = LoadingDialogFragment.newInstance(msgs);
            loadingDialogFragment.show(getFragmentManager(), "loadingDialogFragment");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes only the spinner shown most recently. It does nothing if none was ever shown, and
     * exceptions from dismissing are printed and swallowed.
     */
    public void dismissProgressDialog() {
        try {
            if (null != loadingDialogFragment)
                loadingDialogFragment.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
