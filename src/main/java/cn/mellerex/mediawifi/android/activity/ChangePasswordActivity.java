/*
 * Lets the user have a password sent to the stored mobile number and change the six-digit
 * password. A get-password click validates the number, sends the request through the provider, and
 * starts a one-second Timer. The Timer's thread posts message 1004 to a Handler on the main
 * thread, which runs the resend-button countdown. Both requests report back through an
 * IDataListener, where loadFlag 0 means success; a successful change saves the new password and
 * closes the screen.
 */
package cn.mellerex.mediawifi.android.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.mellerex.framework.android.annotation.ViewItem;
import cn.mellerex.framework.android.data.Result;
import cn.mellerex.framework.android.interfaces.IDataListener;
import cn.mellerex.framework.android.utils.PhoneUtils;
import cn.mellerex.framework.android.utils.Utils;
import cn.mellerex.mediawifi.android.R;
import cn.mellerex.mediawifi.android.data.provider.WifiDataProvider;

import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

public class ChangePasswordActivity extends BaseActionBarActivity implements View.OnClickListener {

	/** 倒计时长 */
	private int countdownTime = 60;
	/** 倒计时 */
	private Timer countdownTimer;
	/** 老密码 */
	@ViewItem(id = R.id.et_old_password)
	private EditText vEditTextOldPassword;
	/** 新密码 */
	@ViewItem(id = R.id.et_new_password)
	private EditText vEditTextNewPassword;
	/** 新密码确认 */
	@ViewItem(id = R.id.et_new_password_confirm)
	private EditText vEditTextNewPasswordConfirm;
	/** 获取密码按钮 */
	@ViewItem(id = R.id.btn_get_password, clickable = true)
	private Button vButtonGetPassword;
	/** 提交按钮 */
	@ViewItem(id = R.id.btn_submit, clickable = true)
	private Button vButtonSubmit;

	private WifiDataProvider wifiDataProvider;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_change_password);
	}

	@Override
	public void initUI() {
		MobclickAgent.onEvent(this, "modify_password");
		// Both click handlers use this provider, so it must exist before any click is handled.
		wifiDataProvider = new WifiDataProvider(this);
	}

	/**
	 * 获取密码
	 */
	private void getPassword() {
		// 友盟统计事件
		MobclickAgent.onEvent(this, "my_modify_pwd_get_pwd");
		// 判断手机号码是否为空
		String phoneNumber = spu.getMobile();
		// An empty stored number stops here, before any request or countdown starts.
		if (Utils.isEmpty(phoneNumber)) {
			showToast("手机号码不能为空");
			return;
		}
		// 判断是否有效号码
		int sp = PhoneUtils.getMobileSP(phoneNumber);
		// A carrier code of 0 from getMobileSP is treated as an invalid number.
		if (sp == 0) {
			showToast("无效的手机号码");
			return;
		}
		// 获取密码
		wifiDataProvider.getPassword(phoneNumber, 0, new IDataListener<Result<String>>() {

			@Override
			public void onProgress(String dataKey, String message, int current, int total) {

			}

			@Override
			public void onError(String dataKey, Throwable e) {
				showToast("服务器正忙，请重新点击获取密码");
			}

			@Override
			public void onDataResponse(String dataKey, int loadFlag, Result<String> data) {
				// Any loadFlag other than 0 gets the same busy message as a transport error.
				if (loadFlag == 0) {
					showToast("密码已成功发送，请耐心等候");
				} else {
					showToast("服务器正忙，请重新点击获取密码");
				}
			}
		});
		// 重置倒计时
		countdownTime = 60;
		// The countdown starts as soon as the request is sent, not when it is answered, so it runs
		// even if the request fails. With a delay of 0, the first tick shows "(60)"; the 60th
		// shows "(1)" and leaves the count at 0; the 61st, about 60 seconds in, re-enables the
		// button.
		countdownTimer = new Timer();
		countdownTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				// Views must not be touched from the Timer's thread, so each tick only posts a
				// message.
				handler.sendEmptyMessage(1004);
			}
		}, 0, 1000);
	}

	/**
	 * 提交修改密码
	 */
	private void changePassword() {
		// 友盟统计事件
		MobclickAgent.onEvent(this, "my_modify_pwd_submit_pwd");
		final String oldPassword = vEditTextOldPassword.getText().toString();
		final String newPassword = vEditTextNewPassword.getText().toString();
		String confirm = vEditTextNewPasswordConfirm.getText().toString();
		// 判断格式是否符合
		if (oldPassword.length() != 6) {
			showToast("请输入6位数字原密码");
			return;
		}
		if (newPassword.length() != 6) {
			showToast("请输入6位数字新密码");
			return;
		}
		if (confirm.length() != 6) {
			showToast("请输入6位数字确认新密码");
			return;
		}
		if (!newPassword.equals(confirm)) {
			showToast("两次输入的密码不一致");
			return;
		}
		// 更改密码
		wifiDataProvider.modifyPassword(spu.getMobile(), oldPassword, newPassword, new IDataListener<Result<String>>() {

			@Override
			public void onProgress(String dataKey, String message, int current, int total) {

			}

			@Override
			public void onError(String dataKey, Throwable e) {
				showToast("修改密码超时");
			}

			@Override
			public void onDataResponse(String dataKey, int loadFlag, Result<String> data) {
				if (loadFlag == 0) {
					showToast("修改密码成功");
					// Saving the new password keeps the stored credentials in step with the
					// server.
					spu.setMobile(spu.getMobile());
					spu.setPassword(newPassword);
					finish();
				} else {
					// Other flags show the server's own description from the result.
					showToast(data.desc);
				}
			}
		});
	}

	/** 1004 倒计时 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1004: // 倒计时
				if (countdownTime > 0) {
					vButtonGetPassword.setText("(" + countdownTime + ")秒后重发");
					vButtonGetPassword.setEnabled(false);
					countdownTime--;
				} else {
					vButtonGetPassword.setText("取回密码");
					vButtonGetPassword.setEnabled(true);
					// Cancelling ends the ticks; the next request creates a fresh Timer.
					countdownTimer.cancel();
				}
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_get_password: // 获取密码
			getPassword();
			break;
		case R.id.btn_submit: // 提交
			changePassword();
			break;
		}
	}

}
