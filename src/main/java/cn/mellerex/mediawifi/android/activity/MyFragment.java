/*
 * Shows the account screen: the portrait, account label, change-password row and logout button
 * follow the login type stored in spu, and each clickable row opens a screen, a dialog or a share
 * action. initUI draws the screen once, then registers two receivers, for "action_log_in" and
 * "action_log_out", and both redraw it through refreshUI; onDestroy unregisters the same two, so
 * the calls come in a pair. Logging out clears the login type and sends "action_log_out", which
 * reaches the logout receiver and redraws the logged-out state. Activity results go to the open
 * login dialog when there is one, otherwise to the share library's SSO handler.
 */
package cn.mellerex.mediawifi.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mellerex.framework.android.annotation.ViewItem;
import cn.mellerex.framework.android.common.Consts;
import cn.mellerex.framework.android.utils.NetIOUtils;
import cn.mellerex.framework.android.view.MessageDialogFragment;
import cn.mellerex.mediawifi.android.R;
import cn.mellerex.mediawifi.android.data.provider.BaseDataProvider;
import cn.mellerex.mediawifi.android.utils.ShareUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

/**
 * 功能: 我的
 */
public class MyFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Kept in fields so that onDestroy can unregister the same instances that initUI registered.
     */
    private BroadcastReceiver loginBroadcastReceiver;
    private BroadcastReceiver logoutBroadcastReceiver;

    @ViewItem(id = R.id.iv_portrait)
    private ImageView vImageViewPortrait;

    @ViewItem(id = R.id.tv_number)
    private TextView vTextViewNumber;

    @ViewItem(clickable = true, id = R.id.btn_logout)
    private Button vButtonLogout;

    @ViewItem(clickable = true, id = R.id.layout_check_update)
    private View vLayoutCheckUpdate;

    @ViewItem(clickable = true, id = R.id.layout_rule)
    private View vLayoutRule;

    @ViewItem(clickable = true, id = R.id.layout_guide)
    private View vLayoutGuide;

    @ViewItem(clickable = true, id = R.id.layout_share)
    private View vLayoutShare;

    @ViewItem(clickable = true, id = R.id.layout_change_password)
    private View vLayoutChangePassword;

    @ViewItem(clickable = true, id = R.id.layout_feedback)
    private View vLayoutFeedback;

    @ViewItem(clickable = true, id = R.id.layout_info)
    private View vLayoutInfo;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return setContentView(R.layout.fragment_my, inflater, container, savedInstanceState);
    }

    @Override
    public void initUI() {
        // Drawn once before the receivers exist, so the screen matches the stored login state even
        // if no broadcast ever arrives.
        refreshUI();

        IntentFilter intentFilterLogin = new IntentFilter("action_log_in");
        loginBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshUI();
            }
        };
        // Registered on the host activity's context, so any broadcast with this action that
        // reaches it redraws this screen.
        getActivity().registerReceiver(loginBroadcastReceiver, intentFilterLogin);

        IntentFilter intentFilterLogout = new IntentFilter("action_log_out");
        logoutBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshUI();
            }
        };
        getActivity().registerReceiver(logoutBroadcastReceiver, intentFilterLogout);
    }

    /**
     * Picks the layout by login type. Null means logged out. "1" to "4" show the SSO portrait and
     * SSO name and hide change-password. "0" shows the local portrait and the mobile number and
     * offers change-password. Any other non-null value matches no case: the portrait and label
     * stay as they were, but the logout button is still shown.
     */
    private void refreshUI() {
        if (spu.getLoginType() != null) {
            //登录后界面的显示
            switch (spu.getLoginType()) {
                case "1":
                case "2":
                case "3":
                case "4":
                    // Rebuilt on each refresh; caching in memory and on disk keeps the repeated
                    // redraws after login and logout broadcasts from fetching the portrait again.
                    DisplayImageOptions options = new DisplayImageOptions.Builder()
                            .cacheInMemory(true)
                            .cacheOnDisk(true)
                            .displayer(new RoundedBitmapDisplayer(100))//设置圆角
                            .build();

                    imageLoader.displayImage(spu.getSSOImage(), vImageViewPortrait, options);
                    vTextViewNumber.setText("当前账号: " + spu.getSSOName());
                    vLayoutChangePassword.setVisibility(View.GONE);
                    break;
                case "0":
                    vImageViewPortrait.setImageResource(R.drawable.ic_portrait_login);
                    vTextViewNumber.setText("当前账号: " + spu.getMobile());
                    vLayoutChangePassword.setVisibility(View.VISIBLE);
                    break;
            }
            vButtonLogout.setVisibility(View.VISIBLE);
        } else {
            vImageViewPortrait.setImageResource(R.drawable.ic_portrait_logout);
            vTextViewNumber.setText("未登录");
            vLayoutChangePassword.setVisibility(View.GONE);

            // INVISIBLE rather than GONE keeps the button's space in the layout, so the views
            // around it stay put in both states.
            vButtonLogout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 注销
     */
    private void logout() {
        //注销
        MobclickAgent.onEvent(getActivity(), "my_logoff_account");
        // Cleared before the broadcast is sent, so the refreshUI run by the logout receiver reads
        // null and takes the logged-out branch.
        spu.setLoginType(null);
        Intent intent = new Intent("action_log_out");
        getActivity().sendBroadcast(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.layout_info:
                // The info row does something only while logged out: it opens the login dialog
                // under the tag "LOGIN", the same tag onActivityResult looks up to forward
                // results.
                if (spu.getLoginType() == null) {
                    LoginDialogFragment loginDialogFragment = LoginDialogFragment.newInstance(LoginDialogFragment.TYPE_LOGIN, "action.login.from.My");
                    loginDialogFragment.show(getFragmentManager(), "LOGIN");
                }
                break;

            case R.id.layout_change_password:
                // The network is checked before the screen opens; with no connection a one-button
                // message dialog appears instead. The update, agreement and feedback rows use the
                // same check.
                if (NetIOUtils.isNetworkAvailable(getActivity())) {
                    Intent intent = new Intent(getActivity(), ChangePasswordActivity.class);
                    startActivity(intent);
                } else {
                    showMessageDialog("请连接网络", null, "确定", R.drawable.btn_green_bg, null);
                }
                break;

            case R.id.layout_check_update:
                MobclickAgent.onEvent(getActivity(), "check_update");
                if (NetIOUtils.isNetworkAvailable(getActivity())) {
                    showToast("正在检查更新...");
                    // The listener is set after forceUpdate is called and handles only status 1,
                    // which shows the already-latest dialog; every other status gets no dialog
                    // here.
                    UmengUpdateAgent.forceUpdate(getActivity());
                    // 设置自动更新监听器
                    UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
                        @Override
                        public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                            switch (updateStatus) {
                                case 1:
                                    showMessageDialog("已是最新版本", null, "确定", R.drawable.btn_green_bg, null);
                                    break;
                            }
                        }
                    });
                } else {
                    showMessageDialog("请连接网络", null, "确定", R.drawable.btn_green_bg, null);
                }
                break;

            case R.id.layout_rule:
                MobclickAgent.onEvent(getActivity(), "my_aggrement");
                if (NetIOUtils.isNetworkAvailable(getActivity())) {
                    Intent ruleIntent = new Intent(getActivity(), WebViewActivity.class);
                    ruleIntent.putExtra(Consts.TITLE, "服务协议");
                    // The agreement address comes from the "clauseUrl" config key and falls back
                    // to the built-in address when that key gives no value.
                    ruleIntent.putExtra(Consts.URL, BaseDataProvider.getConfig("clauseUrl", "http://wifi.example/gz/100000000/phone/clause.html"));
                    startActivity(ruleIntent);
                } else {
                    showMessageDialog("请连接网络", null, "确定", R.drawable.btn_green_bg, null);
                }
                break;

            case R.id.layout_guide:
                //使用指南
                Intent guideIntent = new Intent(getActivity(), GuideActivity.class);
                // Opened with "jump" set to false; the splash screen opens the same activity
                // without this extra.
                guideIntent.putExtra("jump", false);
                startActivity(guideIntent);
                break;

            case R.id.layout_share:
                MobclickAgent.onEvent(getActivity(), "share_app", "我的");
                ShareUtil.share(getActivity());
                break;

            case R.id.layout_feedback:
                if (NetIOUtils.isNetworkAvailable(getActivity())) {
                    //意见反馈
                    Intent intent = new Intent(getActivity(), FeedbackActivity.class);
                    startActivity(intent);
                } else {
                    showMessageDialog("请连接网络", null, "确定", R.drawable.btn_green_bg, null);
                }
                break;

            case R.id.btn_logout:
                // Two-button confirmation: the first button is given no listener here, and
                // logout() runs only from the red confirm button's callback.
                showMessageDialog("确定要注销吗", null, "取消", R.drawable.btn_green_bg, null, "确定", R.drawable.btn_red_bg, new MessageDialogFragment.Button2ClickListener() {
                    @Override
                    public void onClick(MessageDialogFragment dialog) {
                        logout();
                    }
                });
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // While the login dialog is attached, results go to it so its sign-in can finish.
        // Otherwise they are offered to the SSO handler registered for this request code and
        // dropped when there is none.
        if (getFragmentManager().findFragmentByTag("LOGIN") != null) {
            getFragmentManager().findFragmentByTag("LOGIN").onActivityResult(requestCode, resultCode, data);
        } else {
            UMSocialService umSocialService = UMServiceFactory.getUMSocialService("com.umeng.share");
            UMSsoHandler ssoHandler = umSocialService.getConfig().getSsoHandler(requestCode);
            if (ssoHandler != null) {
                ssoHandler.authorizeCallBack(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the two registrations made in initUI on the same activity.
        getActivity().unregisterReceiver(loginBroadcastReceiver);
        getActivity().unregisterReceiver(logoutBroadcastReceiver);
    }
}
