/*
 * Checks the feedback text and an "add hotspot" box, then submits them through the feedback
 * provider with this activity as the listener. If the box is ticked, the application's shared
 * LocationClient gets one location fix first. The fix's coordinates are sent, and a request
 * sentence is added to the text. Otherwise the coordinates are 0, 0. A progress dialog opens
 * before the request, and either callback closes it.
 */
package cn.mellerex.mediawifi.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import cn.mellerex.framework.android.annotation.ViewItem;
import cn.mellerex.framework.android.data.Result;
import cn.mellerex.framework.android.utils.NetIOUtils;
import cn.mellerex.framework.android.utils.Utils;
import cn.mellerex.mediawifi.android.MediaWifiApplication;
import cn.mellerex.mediawifi.android.R;
import cn.mellerex.mediawifi.android.data.provider.FeedbackDataProvider;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.umeng.analytics.MobclickAgent;

/**
 * 意见反馈
 */
public class FeedbackActivity extends BaseActionBarActivity<Result<String>> implements View.OnClickListener {

	/** 意见反馈内容 */
	@ViewItem(id = R.id.content)
	private EditText vContent;

	/** 新增热点 */
	@ViewItem(id = R.id.add_ap)
	private CheckBox vAddAp;

	/** 提交 */
	@ViewItem(id = R.id.submit, clickable = true)
	private View vSubmit;

	/** 获取当前地理位置 */
	private LocationClient locationClient;

	private FeedbackDataProvider feedbackDataProvider;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_feedback);
	}

	@Override
	public void initUI() {
		MobclickAgent.onEvent(this, "feedback");
		locationClient = MediaWifiApplication.getInstance().locationClient;
		feedbackDataProvider = new FeedbackDataProvider(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit: // 提交
			submitFeedback();
			break;
		}
	}

	/**
	 * 提交意见反馈
	 */
	private void submitFeedback() {
		final String content = vContent.getText().toString();
		// 判断反馈内容是否为空
		if (Utils.isEmpty(content) && !vAddAp.isChecked()) {
			showToast("请您留下宝贵的意见。");
			return;
		}
		// 判断反馈内容长度
		if (content.length() > 500) {
			showToast("请长话短说。");
			return;
		}
		// 检查网络连接性
		if (NetIOUtils.httpTest(this)) {
			showProgressDialog("正在提交，请稍候。");
			// 获取位置
			if (vAddAp.isChecked()) {
				locationClient.start();
				// The listener is registered before requestLocation. After the first fix it
				// removes itself and stops the client, so each submit sends one request.
				locationClient.registerLocationListener(new BDLocationListener() {

					@Override
					public void onReceiveLocation(BDLocation location) {
						// The box is read again when the fix arrives, so the event and the added
						// sentence follow its state at that moment.
						if (vAddAp.isChecked()) {
							MobclickAgent.onEvent(FeedbackActivity.this, "submit_new_wifi_require", "意见反馈");
						}
						feedbackDataProvider.feedback(spu.getMobileOrDefault(), location.getLatitude(),
								location.getLongitude(), content + (vAddAp.isChecked() ? " 在此地新建一个WiFi热点吧。" : ""), FeedbackActivity.this);
						locationClient.unRegisterLocationListener(this);
						locationClient.stop();
					}
				});
				locationClient.requestLocation();
			} else {
				feedbackDataProvider.feedback(spu.getMobileOrDefault(), 0, 0, content, this);
			}
		}
	}

	@Override
	public void onDataResponse(String dataKey, int loadFlag, Result<String> data) {
		// Only the feedback key is handled; responses under other keys are ignored.
		switch (dataKey) {
		case FeedbackDataProvider.DATA_KEY_FEEDBACK: // 意见反馈
			dismissProgressDialog();
			switch (loadFlag) {
			case 0: // 成功
				showToast("提交成功，感谢您的宝贵意见！");
				finish();
				break;
			default:
				showToast("提交失败，请稍后再试！");
				break;
			}
			break;
		}
	}

	@Override
	public void onError(String dataKey, Throwable e) {
		switch (dataKey) {
		case FeedbackDataProvider.DATA_KEY_FEEDBACK: // 意见反馈
			dismissProgressDialog();
			showToast("提交失败，请稍后再试！");
			break;
		}
	}

}
