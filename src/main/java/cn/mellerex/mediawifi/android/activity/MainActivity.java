/*
 * Hosts a bottom bar of five tab views and swaps fragments inside one container, shows a
 * double-press exit prompt on back, and binds a JPush alias to the stored mobile number. Incoming
 * intents reach show() from initUI and from onNewIntent. show() picks the fragment from the
 * intent's action, from a "fragment" extra, or falls back to the connection tab. switchTag turns a
 * tab id into a fragment class name, and showFragment finds or creates that fragment, hides all
 * others, shows it, and highlights the tab and sets the title. vFragment holds the last fragment
 * shown, and both the share button and onActivityResult use it.
 */
package cn.mellerex.mediawifi.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import cn.mellerex.framework.android.annotation.ViewItem;
import cn.mellerex.framework.android.interfaces.OnFragmentVisible;
import cn.mellerex.framework.android.utils.NetIOUtils;
import cn.mellerex.framework.android.utils.Utils;
import cn.mellerex.mediawifi.android.MediaWifiApplication;
import cn.mellerex.mediawifi.android.R;
import cn.mellerex.mediawifi.android.utils.ExitUtil;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Set;

public class MainActivity extends BaseActionBarActivity implements View.OnClickListener, TagAliasCallback {
	/**
	 * The clickMethod values name switchTag, and its View overload reads the id back so that one
	 * method serves all five tabs.
	 */
	@ViewItem(id = R.id.connection, clickable = true, clickMethod = "switchTag")
	private View vConnection;// 连接
	@ViewItem(id = R.id.yellowpage, clickable = true, clickMethod = "switchTag")
	private View vYellowpage;// 黄页
	@ViewItem(id = R.id.nearby, clickable = true, clickMethod = "switchTag")
	private View vNearby;// 附近
	@ViewItem(id = R.id.event, clickable = true, clickMethod = "switchTag")
	private View vEvent;// 赚币
	@ViewItem(id = R.id.my, clickable = true, clickMethod = "switchTag")
	private View vMy;// 我的

	/**
	 * Set by every successful pass of showFragment. The connection tab's share listener casts it,
	 * and onActivityResult forwards to it.
	 */
	private Fragment vFragment;

	/**
	 * Counts alias callbacks since the last success (see gotResult). A success resets it to 0.
	 */
	private int jPushSetAliasCount = 0;
	private BroadcastReceiver loginBroadcastReceiver;

	public static MainActivity self;
	/**
	 * The time of the back press that last showed the exit toast. Starting at 0 means the first
	 * press always shows the toast, because now minus 0 is more than 2000.
	 */
	private long exitTime = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayUseLogoEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(false);
		hideLeftButton();
		setContentView(R.layout.layout_main);
		spu.setLastVersion(MediaWifiApplication.getInstance().getVersionCode());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// onNewIntent does not replace getIntent(), so the new intent is routed directly here.
		show(intent);
		super.onNewIntent(intent);
	}

	@Override
	public void initUI() {
		show(getIntent());
		Log.d(TAG, "mobile=" + spu.getMobile());
		// The alias is only set when a mobile number is stored. The result arrives later in
		// gotResult.
		if (!Utils.isEmpty(spu.getMobile())) {// 如果存在手机号不为空，就推送
			JPushInterface.setAlias(getApplicationContext(), spu.getMobile(), this);
		}

		// 注册成功广播
		IntentFilter intentFilterLogin = new IntentFilter("action_log_in");
		// On the "action_log_in" broadcast it returns to the connection tab and retries the alias
		// with the now-stored number. onDestroy unregisters it.
		loginBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				switchTag(vConnection);
				if (!Utils.isEmpty(spu.getMobile())) {// 如果存在手机号不为空，就推送
					JPushInterface.setAlias(getApplicationContext(), spu.getMobile(), MainActivity.this);
				}
			}
		};
		registerReceiver(loginBroadcastReceiver, intentFilterLogin);
	}

	private void show(Intent intent) {
		// The default 0 matches no tab id, so showFragment then highlights no tab and leaves the
		// title unchanged.
		int selectedItem = intent.getIntExtra("selectedItem", 0);
		boolean isAddToBackStack = intent.getBooleanExtra("isAddToBackStack", false);

		// Takes this branch when the action is a fragment class name under the app package. MAIN,
		// VIEW and this activity's own class name are excluded first, so launcher and view intents
		// fall to the final else.
		if (!Utils.isEmpty(intent.getAction()) && !Intent.ACTION_MAIN.equals(intent.getAction()) && !Intent.ACTION_VIEW.equals(intent.getAction())
				&& !getClass().getName().equals(intent.getAction()) && isAppFragment(intent.getAction())) {// action 为 Fragment 类名
			showFragment(intent.getAction(), selectedItem, isAddToBackStack, true);
		} else if (getClass().getName().equals(intent.getAction()) && !Utils.isEmpty(intent.getStringExtra("fragment"))) {
			Bundle args = new Bundle();
			// Maps a known simple name to its tab id. An unknown name keeps the extra's
			// selectedItem but is still loaded by class name below.
			switch (intent.getStringExtra("fragment")) {
			case "ConnectionFragment":
				selectedItem = R.id.connection;
				break;
			case "MyFragment":
				selectedItem = R.id.my;
				break;
			case "YellowpageFragment":
				selectedItem = R.id.yellowpage;
				break;
			case "EventFragment":
				selectedItem = R.id.event;
				break;
			case "NearbyFragment":
				selectedItem = R.id.nearby;
				break;
			default:
				break;
			}

			// Builds "<app package>.activity.<name>", e.g. "MyFragment" becomes "<app
			// package>.activity.MyFragment". The empty Bundle only reaches a newly created
			// fragment.
			showFragment(MediaWifiApplication.getInstance().getPackageName() + ".activity." + intent.getStringExtra("fragment"), selectedItem, false, true,
					args);
		} else {
			switchTag(vConnection);
		}
	}

	/**
	 * Rejects names outside the app package before loading anything. Class.forName with
	 * initialize=false runs no static initializers. A missing class or a non-Fragment class gives
	 * false.
	 */
	private boolean isAppFragment(String className) {
		if (!className.startsWith(MediaWifiApplication.getInstance().getPackageName() + ".")) {
			return false;
		}
		try {
			Class<?> c = Class.forName(className, false, getClassLoader());
			return Fragment.class.isAssignableFrom(c);
		} catch (ClassNotFoundException e) {
			return false;
		}
	}

	/**
	 * 视图点击切换
	 * 
	 * @param view
	 */
	public void switchTag(View view) {
		switchTag(view.getId());
	}

	/**
	 * 视图点击切换
	 * 
	 * @param selectedItem
	 */
	public void switchTag(int selectedItem) {
		Bundle args = new Bundle();

		switch (selectedItem) {
		case R.id.connection:
			MobclickAgent.onEvent(this, "module", "连接");
			// 展示连接页面
			showFragment(ConnectionFragment.class.getName(), selectedItem, false, true);
			break;
		case R.id.yellowpage:
			MobclickAgent.onEvent(this, "module", "黄页");
			// With no network a dialog appears and the current tab and fragment stay as they were.
			if (NetIOUtils.isNetworkAvailable(this)) {
				// 展示黄页页面
				showFragment(YellowpageFragment.class.getName(), selectedItem, false, true);
			} else {
				showMessageDialog("请连接网络", null, "确定", R.drawable.btn_green_bg, null);
			}
			break;
		case R.id.nearby:
			MobclickAgent.onEvent(this, "module", "附近");
			// 展示附近页面
			showFragment(NearbyFragment.class.getName(), selectedItem, false, true);
			break;
		case R.id.event:
			MobclickAgent.onEvent(this, "module", "赚币");
			// 展示赚币页面
			showFragment(EventFragment.class.getName(), selectedItem, false, true);
			break;
		case R.id.my:
			MobclickAgent.onEvent(this, "module", "我的");
			// 展示我的页面
			showFragment(MyFragment.class.getName(), selectedItem, false, true);
			break;
		default:
			break;
		}
	}

	/**
	 * 展示Fragment
	 * 
	 * @param clazz
	 * @param selectedItem
	 */
	public void showFragment(String clazz, int selectedItem, boolean isAddToBackStack, boolean isPopBackStackInclusive, Bundle... args) {
		// Any failure, such as an unknown class name or a failed instantiation, is logged and
		// swallowed. At that point the tabs are already cleared and the right button is already
		// hidden.
		try {
			boolean isFragmentActivitied = false;
			if (isPopBackStackInclusive) {
				// Popping with a null name and the INCLUSIVE flag empties the whole back stack, so
				// fragments added with addToBackStack are removed.
				getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			}

			// Clears every tab and the right button. The switch below re-selects at most one tab.
			vConnection.setSelected(false);
			vYellowpage.setSelected(false);
			vNearby.setSelected(false);
			vEvent.setSelected(false);
			vMy.setSelected(false);
			hideRightButton();
			// 从Fragment stack栈中查找指定fragment
			vFragment = getSupportFragmentManager().findFragmentByTag(clazz);
			// 声明一个Fragment事务
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

			if (vFragment == null) {
				// 若未找到fragment,则新建并添加事务;若找到则不进行新建
				isFragmentActivitied = false;
				// Needs a public no-argument constructor.
				vFragment = (Fragment) Class.forName(clazz).newInstance();
				ft.add(R.id.container, vFragment, clazz);
				Log.d(TAG, "add fragment " + clazz);
				if (isAddToBackStack) { // 把返回类型分情况提交事务
					ft.addToBackStack(null);

				}
			} else {
				// 找到fragment则表示其已实例化
				isFragmentActivitied = true;
			}

			// 隐藏其他的Fragment
			List<Fragment> fragments = getSupportFragmentManager().getFragments();
			if (!Utils.collectionIsNullOrEmpty(fragments)) {
				for (Fragment fragment : fragments) {
					if (fragment != null) {
						ft.hide(fragment);
					}
				}
			} else {
				Log.d(TAG, "fragments is null or empty");
			}

			// 为新建的Fragment设置参数
			if (args != null && args.length > 0 && !isFragmentActivitied) {
				vFragment.setArguments(args[0]);
			}

			switch (selectedItem) {
			case R.id.connection:
				vConnection.setSelected(true);
				setTitle("连接");
				showRightButton(R.drawable.ic_share);
				// Only the connection tab gets the share button. Every later showFragment hides it
				// again at the start.
				setRightButtonOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						((ConnectionFragment) vFragment).onClick(view);
					}
				});
				break;
			case R.id.yellowpage:
				vYellowpage.setSelected(true);
				setTitle("黄页");
				break;
			case R.id.nearby:
				vNearby.setSelected(true);
				setTitle("附近");
				break;
			case R.id.event:
				vEvent.setSelected(true);
				setTitle("赚币");
				break;
			case R.id.my:
				vMy.setSelected(true);
				setTitle("我的");
				break;
			default:
				break;
			}

			// 显示将要切换为活动状态的fragment
			ft.show(vFragment).commitAllowingStateLoss();
			// onVisible receives the varargs array, which is empty when the caller passed no
			// Bundle.
			if (vFragment instanceof OnFragmentVisible) {
				((OnFragmentVisible) vFragment).onVisible(args);
			}

			supportInvalidateOptionsMenu();
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 监控/拦截/反馈事件 根据业务逻辑可以添加其他的判断逻辑
		boolean flag;
		// For example, a press at t=10000 shows the toast and stores 10000. A press at t=11500 is
		// only 1500 ms later, so it exits. Other keys and key-up events go to super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (System.currentTimeMillis() - exitTime > 2000) {
				showToast("再按一次退出程序");
				exitTime = System.currentTimeMillis();
			} else {
				new ExitUtil(this).closeActivity();
			}
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		default:
			break;
		}
	}

	@Override
	public void gotResult(int responseCode, String alias, Set<String> tags) {
		Log.d(TAG, "JPushSetAlias responseCode=" + responseCode);
		// Every callback counts and a success starts the count again. From the fifth callback in a
		// row without success on, only the toast is shown and no retry is made.
		jPushSetAliasCount++;
		if (jPushSetAliasCount >= 5) {// 如果推送多次，都没有绑定成功，则提示
			showToast("推送服务注册失败。");
		} else {
			switch (responseCode) {
			// A success resets the counter and initializes JPush.
			case 0:
				// 绑定设备推送成功
				Log.i(TAG, "推送服务别名注册成功：" + "alias=" + alias);
				jPushSetAliasCount = 0;
				JPushInterface.init(this);
				break;
			// Retries with the current number, which leads back here and counts again. Any other
			// code is counted with no retry.
			case 6002:
				// 绑定失败, 重新绑定
				JPushInterface.setAlias(getApplicationContext(), spu.getMobile(), this);
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult requestCode=" + requestCode);
		// Forwards the result to the fragment last shown.
		vFragment.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in initUI.
		unregisterReceiver(loginBroadcastReceiver);
	}
}
