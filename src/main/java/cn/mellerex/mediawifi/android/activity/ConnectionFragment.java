/*
 * Runs the screen that gets the phone onto a free WiFi hotspot and keeps track of the session.
 * initUI registers the login and logout receivers, then start() checks the saved login type and
 * whether WiFi is on. The normal path runs checkWifiConnected (ping), then scanSsids, connectWifi
 * and auth, and ends in the success screen. An alternative "MX" path goes through WLANSDKManager
 * with mxRegister, reachabilityCallback and mxOnline. Network results come back either to
 * anonymous IDataListeners or to this fragment's onDataResponse/onError, which switch on the
 * dataKey. Each step shows its outcome through showLayoutWifi, showLayoutFail or
 * showLayoutSuccess, which switch between the progress, failure and success layouts.
 */
package cn.mellerex.mediawifi.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.mellerex.framework.android.annotation.ViewItem;
import cn.mellerex.framework.android.common.Consts;
import cn.mellerex.framework.android.data.Result;
import cn.mellerex.framework.android.interfaces.IDataListener;
import cn.mellerex.mediawifi.android.MediaWifiApplication;
import cn.mellerex.mediawifi.android.R;
import cn.mellerex.mediawifi.android.adapter.NearbySsidListAdapter;
import cn.mellerex.mediawifi.android.adapter.WebLinkGridAdapter;
import cn.mellerex.mediawifi.android.bean.ADInfo;
import cn.mellerex.mediawifi.android.bean.Ssid;
import cn.mellerex.mediawifi.android.bean.WifiAccount;
import cn.mellerex.mediawifi.android.data.provider.AAADataProvider;
import cn.mellerex.mediawifi.android.data.provider.ADDataProvider;
import cn.mellerex.mediawifi.android.data.provider.WifiDataProvider;
import cn.mellerex.mediawifi.android.log4j.WifiLogger;
import cn.mellerex.mediawifi.android.service.UploadLogService;
import cn.mellerex.mediawifi.android.utils.MobileDataUtil;
import cn.mellerex.mediawifi.android.utils.ShareUtil;
import cn.mellerex.mediawifi.android.utils.WifiUtil;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.lorleza.wlan.sdk.api.WLANSDKManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * spu, aCache, imageLoader, TAG, showToast and setContentView are used here but not declared in
 * this class, so they come from BaseFragment or its ancestors; onClick serves the clickable bound
 * views that have no per-call listener.
 */
public class ConnectionFragment extends BaseFragment implements View.OnClickListener {
    /**
     * banner刷新间隔
     */
	private static final int BANNER_TIME = 10000;
	/**
     * 等待时间
     */
	private static final int WAIT_TIME = 3 * 1000;
	
	/**
	 * Progress layout: icon, status text and an "open WiFi" button, which showLayoutWifi hides and
	 * refreshWifiState shows only while WiFi is off.
	 */
	@ViewItem(id = R.id.layout_wifi)
	private View vLayoutWifi;
	@ViewItem(id = R.id.iv_wifi)
	private ImageView vImageViewWifi;
	@ViewItem(id = R.id.btn_wifi, clickable = true)
	private Button vButtonWifi;
	@ViewItem(id = R.id.tv_wifi_state)
	private TextView vTextViewWifiState;
	
	/**
	 * Failure layout; the text, the icon and both buttons' labels and listeners are reset on every
	 * showLayoutFail call, and a null label hides that button.
	 */
	@ViewItem(id = R.id.layout_fail)
	private View vLayoutFail;
	@ViewItem(id = R.id.tv_fail_state)
	private TextView vTextViewFailState;
	@ViewItem(id = R.id.iv_fail)
	private ImageView vImageViewFail;
	@ViewItem(id = R.id.btn_fail, clickable = true)
	private Button vButtonFail;
	@ViewItem(id = R.id.btn_fail2, clickable = true)
	private Button vButtonFail2;

	/**
	 * Success layout with the SSID line, the countdown text, the rotating banner and the add-time
	 * and logoff buttons.
	 */
	@ViewItem(id = R.id.layout_success)
	private View vLayoutSuccess;
	@ViewItem(id = R.id.iv_success)
	private ImageView vImageViewSuccess;
	@ViewItem(id = R.id.btn_success_add_time, clickable = true)
	private Button vButtonSuccessAddTime;
	@ViewItem(id = R.id.btn_success_logoff, clickable = true)
	private Button vButtonSuccessLogoff;
	@ViewItem(id = R.id.tv_success_ssid)
	private TextView vTextViewSuccessSsid;
	@ViewItem(id = R.id.tv_success_time)
	private TextView vTextViewSuccessTime;
	@ViewItem(id = R.id.iv_banner)
	private ImageView vImageViewBanner;

	/**
	 * Tapping the nearby header opens MapActivity through onClick; the list rows below open the
	 * same activity with a different action string.
	 */
	@ViewItem(clickable = true, id = R.id.layout_nearby)
	private View vLayoutNearby;
	@ViewItem(id = R.id.lv_nearby)
	private ListView vListViewNearby;
	
	@ViewItem(id = R.id.gv_web_link)
	private GridView vGridViewWebLink;
	
	private MediaWifiApplication application;

	private LocationClient locationClient;
	private BroadcastReceiver loginBroadcastReceiver;
	private BroadcastReceiver logoutBroadcastReceiver;
	private WifiDataProvider wifiDataProvider;
	private AAADataProvider aaaDataProvider;
	private ADDataProvider adDataProvider;
	private IntentFilter wifiIntentFilter;
	private WifiUtil wifiUtil;

	private NearbySsidListAdapter nearbySsidListAdapter;
	private WebLinkGridAdapter webLinkGridAdapter;

	private WifiAccount selectedWifiAccount;	//用来认证的WiFi账号
	/**
	 * Accounts read from aCache under the key "WifiAccount"; a null read makes scanSsids fetch
	 * them from the server instead.
	 */
	private List<WifiAccount> wifiAccounts;

	/**
	 * Wall-clock time in milliseconds at which the success countdown reaches zero, set to 30
	 * minutes after each showLayoutSuccess call.
	 */
	private long logoffTime;
	/**
	 * Formats the remaining milliseconds as a clock time; for example 1,799,000 ms prints as
	 * 00:29:59.
	 */
	private DateFormat df;
	
	/**
	 * Banner ads shown in turn by refreshBanner; null or empty until an ad reply with at least one
	 * entry arrives.
	 */
	private List<ADInfo> bannerAdInfos;
	private List<ADInfo> webLinkAdInfos;
	private List<Ssid> nearbySsids;
	
	/**
	 * Both timers run on their own threads and only post message codes to handler, so their UI
	 * work happens on the handler's thread.
	 */
	private Timer countdownTimer;
	private Timer bannerTimer;
	
	/**
	 * Index into bannerAdInfos of the banner on screen; showLayoutSuccess resets it to 0.
	 */
	private int curBanner;
	
	/**
	 * Set to true only by the second button of scanSsids' failure screen and never reset here;
	 * once true, logout, logoff and addTime go through mxOffline, and the add-time button stays
	 * hidden.
	 */
	private boolean isMXMode;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// setContentView inflates the layout; the @ViewItem fields are used from initUI onward, so
		// they are expected to be bound by then.
		return setContentView(R.layout.fragment_connection, inflater,
				container, savedInstanceState);
	}

	@Override
	public void initUI() {
		// Builds the providers, adapters and receivers this screen needs, then calls start() last,
		// so that every callback start() triggers finds them in place.
		application = MediaWifiApplication.getInstance();
		locationClient = application.locationClient;

		wifiDataProvider = new WifiDataProvider(getActivity());
		aaaDataProvider = new AAADataProvider(getActivity());
		adDataProvider = new ADDataProvider(getActivity());

		// 初始化日期显示
		df = new SimpleDateFormat("HH:mm:ss");
		// Without GMT the duration would be shifted by the local offset; in UTC+8, zero
		// milliseconds would print as 08:00:00 instead of 00:00:00.
		df.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
		
		webLinkGridAdapter = new WebLinkGridAdapter(getActivity());
		vGridViewWebLink.setAdapter(webLinkGridAdapter);

		nearbySsidListAdapter = new NearbySsidListAdapter(getActivity());
		vListViewNearby.setAdapter(nearbySsidListAdapter);

		wifiUtil = new WifiUtil(getActivity());
		
		vListViewNearby.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Every row opens the map in the same way; the tapped position is not used.
				Intent intentMap = new Intent(getActivity(), MapActivity.class);
				intentMap.setAction("action.viewMap.from.ssidList");
				startActivity(intentMap);
			}
		});

		vGridViewWebLink.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Grid items are ADInfo objects; a tap is logged locally and to analytics, then
				// the ad URL is handed to any app that can view it, whereas banner taps open
				// WebViewActivity.
				ADInfo adInfo = (ADInfo)parent.getAdapter().getItem(position);

				Log.d(TAG, "adInfo=" + adInfo.toString());
				WifiLogger.addAdLog("ad_click", String.valueOf(adInfo.module_id), adInfo.ad_title, adInfo.path, adInfo.url);
				MobclickAgent.onEvent(getActivity(), "ad_click", adInfo.toStringMap());
				Uri uri = Uri.parse(adInfo.url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
			
		});

		// 注册登录广播
		IntentFilter intentFilterLogin = new IntentFilter(
				"action_log_in");
		loginBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// A fresh login refetches the WiFi accounts; the reply lands in onDataResponse
				// under DATA_KEY_GET_WIFI_ACCOUNT, which logs off the old session and then scans.
				getWiFiAccount();
			}
		};
		getActivity().registerReceiver(loginBroadcastReceiver, intentFilterLogin);

		// 注册登出广播
		IntentFilter intentFilterLogout = new IntentFilter(
				"action_log_out");
		logoutBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The logout broadcast ends whichever session type is active: the portal session
				// through logoff, or the SDK session through mxOffline without re-registering.
				if (!isMXMode) {
					logoff();
				} else {
					mxOffline(false);
				}
			}
		};
		getActivity().registerReceiver(logoutBroadcastReceiver, intentFilterLogout);

		// Shared by openWifiBroadcastReceiver and retryWifiBroadcastReceiver, each of which is
		// registered just before WiFi is switched on.
		wifiIntentFilter = new IntentFilter(
				WifiManager.WIFI_STATE_CHANGED_ACTION);
		
		start();
	}

	/**
	 * 1.获取附近WiFi列表
	 * 2.检测WiFi是否已开启
	 */
	private void start() {

		// Nearby hotspots and the splash image are requested before the login check, so both are
		// fetched even when the user is not logged in.
		getNearbySsids();
		cacheSplash();
		
		if (spu.getLoginType() == null) {
			login();	//未登录
		} else {
			if (wifiUtil.isWifiEnabled()) {
				checkWifiConnected();
			} else {
				// The receiver is registered before openWifi so that the ENABLED broadcast is not
				// missed; it unregisters itself once it sees that state.
				getActivity().registerReceiver(openWifiBroadcastReceiver, wifiIntentFilter);
				wifiUtil.openWifi();
			}
		}
	}


	/**
	 * 检测WiFi连接
	 */
	private void checkWifiConnected() {

		// isWifiConnected returns the current WifiInfo, or null when there is no connection, in
		// which case the code goes straight to scanning.
		final WifiInfo wifiInfo = wifiUtil.isWifiConnected();

		if (wifiInfo != null) {	//Wifi已连接
			showLayoutWifi("正在检测互联网连接...");
			// A ping reply means traffic goes through, so the current hotspot is looked up by
			// BSSID; a ping error is treated as needing portal login, which scanSsids then
			// arranges.
			wifiDataProvider.ping(spu.getMobileOrDefault(), new IDataListener<Result<String>>() {

				@Override
				public void onProgress(String dataKey, String info, int progress, int total) {
				}

				@Override
				public void onError(String dataKey, Throwable e) {
					scanSsids();
				}

				@Override
				public void onDataResponse(String dataKey, int result, Result<String> data) {
					getNearbySsids();
					cacheSplash();
					checkCurrentWifi(wifiInfo);
				}
			});
		} else {
			scanSsids();
		}
	}

	/**
	 * 每次切换状态或者重试连接都会扫描一次WiFi列表
	 */
	private void scanSsids() {

		showLayoutWifi("正在寻找免费WiFi进行连接...");

		// The cached value is cast without a check, so whatever is stored under "WifiAccount" must
		// be a List of WifiAccount.
		wifiAccounts = (List<WifiAccount>) aCache.getAsObject("WifiAccount");
		if (wifiAccounts == null) {
			getWiFiAccount();
		} else {
			WifiInfo wifiInfo = wifiUtil.isWifiConnected();

			if (wifiInfo != null) {//Wifi已连接
				for (WifiAccount wifiAccount: wifiAccounts) {
						// getSSID returns the name wrapped in double quotes, for example
						// "\"Foo\"", which is stripped to Foo before matching the account's SSID
						// list.
						if (wifiAccount.ssids.contains(wifiInfo.getSSID().replace("\"", ""))) {
							selectedWifiAccount = wifiAccount;
							auth();
							return;
						}
				}
			}

			//寻找已配置的WiFi
			wifiUtil.startScan();
			List<ScanResult> scanResults = wifiUtil.getWifiList();

			if (scanResults != null) {
				for (WifiAccount wifiAccount: wifiAccounts) {
					for (ScanResult scanResult: scanResults) {
						if (wifiAccount.ssids.contains(scanResult.SSID)) {
							selectedWifiAccount = wifiAccount;
							connectWifi(scanResult.SSID);
							return;
						}
					}
				}
			}

			// Reached when no cached account matches the current or any visible network; the first
			// button reports the location and rescans, the second switches to MX mode.
			showLayoutFail("非常抱歉，当前没有发现免费WiFi", "提交新建WiFi热点需求", new OnClickListener(){

				@Override
				public void onClick(View v) {
					uploadPosition();
					scanSsids();
				}
				
			}, "尝试搜索连接其他网络", new OnClickListener(){
				@Override
				public void onClick(View v) {
					isMXMode = true;
					// Mobile data is switched on and the current WiFi network dropped before
					// registering with WLANSDKManager, which then reports network availability
					// through reachabilityCallback.
					MobileDataUtil.openMobileData(getActivity());
					WifiInfo wifiInfo = wifiUtil.isWifiConnected();
					if (wifiInfo != null) {
						wifiUtil.disconnectWifi(wifiInfo.getNetworkId());
					}
					mxRegister();
				}
				
			});

		}
	}

	private void getNearbySsids() {

		// A one-shot listener: it removes itself after the first location fix, so each call yields
		// at most one getSSIDs request, answered in onDataResponse under DATA_KEY_GET_SSIDS.
		locationClient.registerLocationListener(new BDLocationListener() {

			@Override
			public void onReceiveLocation(BDLocation location) {

				wifiDataProvider.getSSIDs(spu.getMobileOrDefault(), location.getLatitude(), location.getLongitude(), 5000, 10, ConnectionFragment.this);
				locationClient.unRegisterLocationListener(this);
			}

		});
		locationClient.requestLocation();
	}

	/**
	 * @param wifiInfo 检测WiFi热点是否联网
	 */
	private void checkCurrentWifi(final WifiInfo wifiInfo) {

		showLayoutWifi("正在检测当前WiFi连接...");

		// The service is asked which known hotspots have this BSSID; a non-empty list means this
		// is one of its hotspots and leads to the success screen.
		List<String> macs = new ArrayList<String>();
		macs.add(wifiInfo.getBSSID());
		wifiDataProvider.getSSIDsByMac(spu.getMobileOrDefault(), macs, new IDataListener<Result<List<Ssid>>>() {

			@Override
			public void onProgress(String dataKey, String info, int progress, int total) {
			}

			@Override
			public void onError(String dataKey, Throwable e) {
				// An error, a non-zero result and an empty list all end the same way: the failure
				// layout with the success icon and no buttons, saying the phone is online on some
				// other network.
				showLayoutFail("成功连接到 " + wifiInfo.getSSID() + " 网络", R.drawable.ic_connection_success, null, null);
			}

			@Override
			public void onDataResponse(String dataKey, int result, Result<List<Ssid>> data) {
				if (0 == result) {
					List<Ssid> ssids = data.data;
					if (ssids.size() > 0) {
						showLayoutSuccess();
					} else {
						showLayoutFail("成功连接到 " + wifiInfo.getSSID() + " 网络", R.drawable.ic_connection_success, null, null);
					}
				} else {
					showLayoutFail("成功连接到 " + wifiInfo.getSSID() + " 网络", R.drawable.ic_connection_success, null, null);
				}
			}
		});
	}

	/**
	 * 连接WiFi
	 */
	private void connectWifi(final String ssid) {
		showLayoutWifi("正在连接 " + ssid + "...");
		// Builds an open-network configuration, with an empty password and TYPE_NOPASSWORD, for
		// the matched SSID; addNetwork's boolean decides between waiting to authenticate and
		// showing retry.
		WifiConfiguration wifiConfiguration = wifiUtil
				.CreateWifiInfo(ssid, "", WifiUtil.TYPE_NOPASSWORD);
		boolean connectSuccess = wifiUtil.addNetwork(wifiConfiguration);
		if (connectSuccess) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					auth();
				}
			}, WAIT_TIME);
		} else {
			showLayoutFail("太多人连接啦，挤不上去！换个地方再试吧",
					"重试", retryOnClickListener);
		}
	}

	/**
	 * 提示未登录，点击按钮弹出登录对话框
	 */
	private void login() {
		// The dialog is shown under the tag "LOGIN", which onActivityResult looks up to forward
		// results to it.
		showLayoutFail("你还没绑定登录帐号", "登录验证", new OnClickListener(){

			@Override
			public void onClick(View v) {
				LoginDialogFragment loginDialogFragment = LoginDialogFragment
						.newInstance(LoginDialogFragment.TYPE_LOGIN,
								"action.login.from.Connection");
				loginDialogFragment.show(getFragmentManager(), "LOGIN");
			}
			
		});
	}


	private void getWiFiAccount() {
		showLayoutWifi("正在获取账号信息...");
		String loginType = spu.getLoginType();
		if (loginType != null) {
			// The reply comes to this fragment's onDataResponse or onError under
			// DATA_KEY_GET_WIFI_ACCOUNT.
			wifiDataProvider.getWiFiAccount(spu.getMobileOrDefault(), loginType,
					spu.getSSOId(), this);
		} else {
			login();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// While the login dialog exists it gets the activity result; otherwise the result goes to
		// the sharing SSO handler for this request code, if one is registered.
		if (getFragmentManager().findFragmentByTag("LOGIN") != null) {
			getFragmentManager().findFragmentByTag("LOGIN").onActivityResult(requestCode, resultCode, data);
		} else {
			UMSocialService controller = UMServiceFactory.getUMSocialService("com.umeng.share");
			UMSsoHandler ssoHandler = controller.getConfig().getSsoHandler(requestCode);
			if(ssoHandler != null){
				ssoHandler.authorizeCallBack(requestCode, resultCode, data);
			}
		}
	}

	/**
	 * 在已连接的WiFi上用对应账号认证
	 */

	private void auth() {

		// Authentication needs an active WiFi connection; without one, the retry screen is shown
		// and nothing is sent.
		final WifiInfo wifiInfo = wifiUtil.isWifiConnected();
		
		if (wifiInfo != null) {
			showLayoutWifi("正在认证...");
			
			if (selectedWifiAccount != null) {
				// An account chosen earlier by scanSsids or a previous auth is reused as is; its
				// reply comes back under AAADataProvider.DATA_KEY_LOGIN.
				aaaDataProvider.login(selectedWifiAccount.account, selectedWifiAccount.password, ConnectionFragment.this);
			} else {
				wifiAccounts = (List<WifiAccount>) aCache.getAsObject("WifiAccount");
				
				if (wifiAccounts != null) {
					// The first account listing this SSID logs in.
					for (WifiAccount wifiAccount: wifiAccounts) {
						if (wifiAccount.ssids.contains(wifiInfo.getSSID().replace("\"", ""))) {
							selectedWifiAccount = wifiAccount;
							aaaDataProvider.login(selectedWifiAccount.account, selectedWifiAccount.password, ConnectionFragment.this);
							break;
						}
					}
				}
				// Without an account for this SSID there is nothing to log in with.
				if (selectedWifiAccount == null) {
					showLayoutFail("太多人连接啦，挤不上去！换个地方再试吧",
							"重试", retryOnClickListener);
				}
			}
		} else {
			showLayoutFail("太多人连接啦，挤不上去！换个地方再试吧",
					"重试", retryOnClickListener);
		}
	}

	/**
	 * 下线后重新认证
	 */
	private void addTime() {
		// Adding time means logging off the portal session and logging in again after WAIT_TIME;
		// selectedWifiAccount is still set, so auth reuses the same account.
		if (!isMXMode) {
			MobclickAgent.onEvent(getActivity(), "auth_wifi_account");
			String logoffUrl = spu.getLogoffUrl();
			if (logoffUrl != null) {
				aaaDataProvider.logoff(logoffUrl, new IDataListener<Result<String>>() {

					@Override
					public void onProgress(String dataKey, String info, int progress, int total) {
					}
	
					@Override
					public void onError(String dataKey, Throwable e) {
						showLayoutFail("下线超时", "重试", retryOnClickListener);
					}
	
					@Override
					public void onDataResponse(String dataKey, int result, Result<String> data) {
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								auth();
							}
						}, WAIT_TIME);
					}
				});
			} else {
				// With no saved logoff URL there is no session to end, so the login runs at once.
				auth();
			}
		} else {
			MobclickAgent.onEvent(getActivity(), "auth_wifi_account_mx");
			// In MX mode the SDK session is taken offline and, because addTime is true, registered
			// again.
			mxOffline(true);
		}
	}

	/**
	 * Ends the portal session when a logoff URL is saved; whether the logoff request succeeds or
	 * fails, the user sees the logged-in prompt or the "logged off" screen.
	 */
	private void logoff() {
		
		if (!isMXMode) {
			MobclickAgent.onEvent(getActivity(), "logoff_wifi");
			String logoffUrl = spu.getLogoffUrl();
			if (logoffUrl != null) {
				aaaDataProvider.logoff(logoffUrl, new IDataListener<Result<String>>() {
	
					@Override
					public void onProgress(String dataKey, String info, int progress, int total) {
					}
	
					@Override
					public void onError(String dataKey, Throwable e) {
						if (spu.getLoginType() == null) {
							login();
						} else {
							showLayoutFail("您已经成功下线，欢迎下次使用", R.drawable.ic_wifi_off, "再次使用",
									retryOnClickListener);
						}
					}
	
					@Override
					public void onDataResponse(String dataKey, int result, Result<String> data) {
						if (spu.getLoginType() == null) {
							login();
						} else {
							showLayoutFail("您已经成功下线，欢迎下次使用", R.drawable.ic_wifi_off, "再次使用",
									retryOnClickListener);
						}
					}
				});
			} else {
				if (spu.getLoginType() == null) {
					login();
				} else {
					showLayoutFail("您已经成功下线，欢迎下次使用", R.drawable.ic_wifi_off, "再次使用",
							retryOnClickListener);
				}
			}
		} else {
			MobclickAgent.onEvent(getActivity(), "logoff_wifi_mx");
			mxOffline(false);
		}
	}

	/**
	 * Called once accounts have been fetched, to end any session still open on the saved logoff
	 * URL; success rescans directly, while an error or no URL goes back through the ping check.
	 */
	private void logoffTempAccount() {
		String logoffUrl = spu.getLogoffUrl();
		if (logoffUrl != null) {
			aaaDataProvider.logoff(logoffUrl, new IDataListener<Result<String>>() {
				
				@Override
				public void onProgress(String dataKey, String info, int progress, int total) {
				}
				
				@Override
				public void onError(String dataKey, Throwable e) {
					checkWifiConnected();
				}
				
				@Override
				public void onDataResponse(String dataKey, int result, Result<String> data) {
					scanSsids();
				}
			});
		} else {
			checkWifiConnected();
		}
	}
	
	private void uploadPosition() {
		// Reads one location fix and uploads it; the reply reaches onDataResponse as
		// DATA_KEY_UPLOAD_POSITION and shows a thank-you toast, and errors are ignored.
		MobclickAgent.onEvent(getActivity(), "submit_new_wifi_require", "连接");
		locationClient.registerLocationListener(new BDLocationListener() {
			
			@Override
			public void onReceiveLocation(BDLocation location) {
				
				wifiDataProvider.uploadPosition(spu.getMobileOrDefault(), location.getLatitude(), location.getLongitude(), ConnectionFragment.this);
				locationClient.unRegisterLocationListener(this);
			}
			
		});
		locationClient.requestLocation();
	}
	
	private void getADResource(BDLocation location) {
		// Two separate requests: one fills the banner list and shows a banner at once, the other
		// fills the link grid. Errors and non-zero results leave both as they were.
		adDataProvider.getADResource(spu.getMobileOrDefault(), "1166", null, location.getLatitude(), location.getLongitude(), new IDataListener<Result<List<ADInfo>>>() {
			
			@Override
			public void onProgress(String dataKey, String info, int progress, int total) {
			}
			
			@Override
			public void onError(String dataKey, Throwable e) {
			}
			
			@Override
			public void onDataResponse(String dataKey, int result, Result<List<ADInfo>> data) {
				if (0 == result) {
					bannerAdInfos = data.data;
					if (bannerAdInfos.size() > 0) {
						refreshBanner();
					}
				}
			}

		});
		
		adDataProvider.getADResource(spu.getMobileOrDefault(), "1169,1170,1171,1172,1173,1174,1175,1176", null, 
				location.getLatitude(), location.getLongitude(), new IDataListener<Result<List<ADInfo>>>() {
			
			@Override
			public void onProgress(String dataKey, String info, int progress, int total) {
			}
			
			@Override
			public void onError(String dataKey, Throwable e) {
			}
			
			@Override
			public void onDataResponse(String dataKey, int result, Result<List<ADInfo>> data) {
				if (0 == result) {
					webLinkAdInfos = data.data;
					webLinkGridAdapter.setData(webLinkAdInfos);
					webLinkGridAdapter.notifyDataSetChanged();
				}
			}

		});
	}

	/**
	 * Retries from the start of the scan: scans right away when WiFi is on, or else switches WiFi
	 * on and lets retryWifiBroadcastReceiver scan after WAIT_TIME.
	 */
	private OnClickListener retryOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			
			MobclickAgent.onEvent(getActivity(), "retry_connect");
			if (wifiUtil.isWifiEnabled()) {
				scanSsids();
			} else {
				getActivity().registerReceiver(retryWifiBroadcastReceiver,
						wifiIntentFilter);
				wifiUtil.openWifi();
			}
		}
		
	};
	
	private OnClickListener mxRetryOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			MobclickAgent.onEvent(getActivity(), "retry_connect_mx");
			// The SDK registration is dropped before registering again, so each retry begins from
			// an unregistered state.
			WLANSDKManager.deregisterApp();
			mxRegister();
		}
	};

	/**
	 * Created with the default constructor, so it runs messages on the looper of the thread that
	 * built the fragment: 1001 updates the countdown, 1002 advances the banner, 1003 starts
	 * UploadLogService.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1001:
				refreshLeftTime();
				break;
			case 1002:
				refreshBanner();
				break;
			case 1003:
				Intent intent = new Intent(getActivity(), UploadLogService.class);//上传日志service
				getActivity().startService(intent);
				break;
			}
		};

	};

	private void refreshLeftTime() {
		// Remaining time is the deadline minus now, clamped at zero; with 65,000 ms left it shows
		// 00:01:05, and once past the deadline it stays at 00:00:00.
		long countdownTime = logoffTime - System.currentTimeMillis();
		if (countdownTime < 0) {
			countdownTime = 0;
		}
		vTextViewSuccessTime.setText(df.format(countdownTime));
	}

	private void refreshBanner() {
		if (bannerAdInfos != null && bannerAdInfos.size() > 0) {
			// The index advances before display and wraps at the end. With 3 banners and curBanner
			// reset to 0, ticks show 1, 2, 0, 1 and so on. A single banner stays at 0. Until a
			// list with banners arrives, ticks do nothing.
			if (curBanner < bannerAdInfos.size() - 1) {
				curBanner ++;
			} else {
				curBanner = 0;
			}
			final ADInfo adInfo = bannerAdInfos.get(curBanner);
			imageLoader.displayImage(adInfo.path, vImageViewBanner);
			// The click listener is replaced on each tick, so a tap always opens the banner on
			// screen at that moment.
			vImageViewBanner.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					WifiLogger.addAdLog("ad_click", String.valueOf(adInfo.module_id), adInfo.ad_title, adInfo.path, adInfo.url);
					MobclickAgent.onEvent(getActivity(), "ad_click", adInfo.toStringMap());
					Intent intent = new Intent(getActivity(), WebViewActivity.class);
					intent.putExtra(Consts.URL, adInfo.url);
					startActivity(intent);
				}
				
			});
		}
	}
	
	private void cacheSplash() {
		// Fetches splash ads at the next location fix, stores the first entry's image path as the
		// splash URL and preloads that image; nothing is displayed here.
		locationClient.registerLocationListener(new BDLocationListener() {
			
			@Override
			public void onReceiveLocation(BDLocation location) {
				adDataProvider.getADResource(spu.getMobileOrDefault(), "1165", null, location.getLatitude(), location.getLongitude(), new IDataListener<Result<List<ADInfo>>>() {
					
					@Override
					public void onProgress(String dataKey, String info, int progress, int total) {
					}
					
					@Override
					public void onError(String dataKey, Throwable e) {
					}
					
					@Override
					public void onDataResponse(String dataKey, int result, Result<List<ADInfo>> data) {
						if (0 == result) {
							List<ADInfo> adInfos = data.data;
							if (adInfos.size() > 0) {
								ADInfo adInfo = adInfos.get(0);
								spu.setSplashUrl(adInfo.path);
								imageLoader.loadImage(adInfo.path, null);
							}
						}
					}
				});
				locationClient.unRegisterLocationListener(this);
			}
			
		});
		locationClient.requestLocation();

	}

	@Override
	public void onPause() {
		super.onPause();
		// The location client runs only while the fragment is resumed; requests made while it is
		// paused wait until onResume starts it again.
		locationClient.stop();
	}

	@Override
	public void onResume() {
		super.onResume();
		locationClient.start();
	}

	private BroadcastReceiver openWifiBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			
			String action = intent.getAction();

			//系统状态改变，包括WiFi状态改变
			if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
				
				// A missing extra reads as 0, which matches neither handled state, so it is
				// ignored, as are the disabling and unknown states.
				int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);

				switch(wifiState) {
					//WiFi正在开启
					case WifiManager.WIFI_STATE_ENABLING:
						showLayoutWifi("正在开启WiFi...");
						vButtonWifi.setVisibility(View.GONE);
						break;
						
					//WiFi已经开启
					case WifiManager.WIFI_STATE_ENABLED:
						// Once WiFi is on, the status is refreshed, checkWifiConnected is
						// scheduled after WAIT_TIME, and the receiver removes itself so it handles
						// only one ENABLED broadcast per registration.
						refreshWifiState();
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								checkWifiConnected();
							}
						}, WAIT_TIME);
						getActivity().unregisterReceiver(openWifiBroadcastReceiver);
						break;
				}
			}
		}
	};

	/**
	 * Same as openWifiBroadcastReceiver, except that once WiFi is on it rescans rather than
	 * pinging, which is what the retry button asks for.
	 */
	private BroadcastReceiver retryWifiBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			//系统状态改变，包括WiFi状态改变
			if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
				
				int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);

				switch(wifiState) {
					//WiFi正在开启
					case WifiManager.WIFI_STATE_ENABLING:
						showLayoutWifi("正在开启WiFi...");
						vButtonWifi.setVisibility(View.GONE);
						break;
						
					//WiFi已经开启
					case WifiManager.WIFI_STATE_ENABLED:
						refreshWifiState();
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								scanSsids();
							}
						}, WAIT_TIME);
						getActivity().unregisterReceiver(retryWifiBroadcastReceiver);
						break;
				}
			}
		}
	};

	@Override
	public void onDataResponse(String dataKey, int result, Object data) {
		// Shared reply handler for requests that were passed this fragment as listener, selected
		// by the provider's data key; keys not listed are ignored.
		switch (dataKey) {
			case ADDataProvider.DATA_KEY_GET_AD_RESOURCE:
				if (0 == result) {
					bannerAdInfos = ((Result<List<ADInfo>>) data).data;
					if (bannerAdInfos.size() > 0) {
						bannerTimer = new Timer();
						bannerTimer.schedule(new TimerTask() {
							
							@Override
							public void run() {
								handler.sendEmptyMessage(1002);
							}
						}, 0, BANNER_TIME);
					}
				}
				break;
			case WifiDataProvider.DATA_KEY_GET_WIFI_ACCOUNT:
				if (0 == result) {
					// The account list is not read here; scanSsids reads the accounts from aCache
					// under "WifiAccount" once logoffTempAccount has finished.
					if (wifiUtil.isWifiEnabled()) {
						logoffTempAccount();	//下线临时账号
					} else {
						getActivity().registerReceiver(openWifiBroadcastReceiver, wifiIntentFilter);
						wifiUtil.openWifi();
					}
				} else {
					showLayoutFail("服务器繁忙，请重试", "重试",
							retryOnClickListener);
				}
				break;
			case AAADataProvider.DATA_KEY_LOGIN:
				if (0 == result) {
					// The login reply carries the logoff URL, which is saved for later calls to
					// logoff, addTime and logoffTempAccount; a null URL keeps the one saved
					// before.
					String logoffUrl = ((Result<String>)data).data;
					if (logoffUrl != null) {
						spu.setLogoffUrl(logoffUrl);
					}
					getNearbySsids();
					cacheSplash();
					// Accounts are requested again after a successful login; this listener ignores
					// every outcome, so the request does not change the screen.
					wifiDataProvider.getWiFiAccount(spu.getMobileOrDefault(),
							spu.getLoginType(), spu.getSSOId(),
							new IDataListener<Result<List<WifiAccount>>>() {
		
								@Override
								public void onProgress(String dataKey, String info, int progress, int total) {
								}
		
								@Override
								public void onError(String dataKey, Throwable e) {
								}
		
								@Override
								public void onDataResponse(String dataKey, int result, Result<List<WifiAccount>> data) {
								}
							});
		
					showLayoutSuccess();
				} else {
					// One result code, together with a description containing the phrase "超出限制",
					// asks the user to verify a phone number in the binding dialog instead of
					// retrying.
					if (102 == ((Result<String>) data).result && ((Result<String>) data).desc.contains("超出限制")) {
						showLayoutFail("为保障您的WiFi账号安全\n请输入您的手机号码并获取验证码\n输入验证码后按原有流程使用即可",
								"立即验证", new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										LoginDialogFragment loginDialogFragment = LoginDialogFragment
												.newInstance(
														LoginDialogFragment.TYPE_BINDING,
														"action.login.from.Connection");
										loginDialogFragment.show(
												getFragmentManager(), "LOGIN");
									}

								});
					} else {
						String errmsg = null;
						// selectedWifiAccount was set before every login call here; the server's
						// own text is shown only for partner "0" or "3", and any other partner, or
						// a null description, gets the generic message.
						if ("0".equals(selectedWifiAccount.partner) || "3".equals(selectedWifiAccount.partner)) {
							errmsg = ((Result<String>)data).desc;
						}
						if (errmsg == null) {
							errmsg = "太多人连接啦，挤不上去！换个地方再试吧";
						}
						showLayoutFail(errmsg, "重试", retryOnClickListener);
					}
				}
				break;
			case WifiDataProvider.DATA_KEY_GET_SSIDS:
				if (0 == result) {
					nearbySsids = ((Result<List<Ssid>>) data).data;
					nearbySsidListAdapter.setData(nearbySsids);
					nearbySsidListAdapter.notifyDataSetChanged();
				}
				break;
			case WifiDataProvider.DATA_KEY_UPLOAD_POSITION:
				showToast("感谢亲，我们已收到您的请求，我们将继续努力");
				break;
		}
	}

	@Override
	public void onError(String dataKey, Throwable e) {
		// Request failures: account and login errors offer a retry, while SSID lookups and
		// position uploads fail silently.
		switch(dataKey) {
			case WifiDataProvider.DATA_KEY_GET_WIFI_ACCOUNT:
				showLayoutFail("网络连接失败，请重试", "重试",
						retryOnClickListener);
				break;
			case WifiDataProvider.DATA_KEY_GET_SSIDS:
				break;
			case WifiDataProvider.DATA_KEY_LOGIN:
				showLayoutFail("网络连接失败，请重试", "重试",
						retryOnClickListener);
				break;
			case AAADataProvider.DATA_KEY_LOGIN:
				showLayoutFail("太多人连接啦，挤不上去！换个地方再试吧", "重试",
						retryOnClickListener);
				break;
			case WifiDataProvider.DATA_KEY_UPLOAD_POSITION:
				break;
		}
	}

	private void refreshWifiState() {

		// showLayoutWifi runs first to switch layouts; the lines below then replace its text and
		// decide whether the open-WiFi button shows.
		showLayoutWifi("正在检测WiFi...");

		if (wifiUtil.isWifiEnabled()) {
			vImageViewWifi.setImageResource(R.drawable.ic_wifi_on);
			vTextViewWifiState.setText("成功开启WiFi...");
			vButtonWifi.setVisibility(View.GONE);
		} else {
			vImageViewWifi.setImageResource(R.drawable.ic_wifi_off);
			vTextViewWifiState.setText("您的手机未开启WiFi");
			vButtonWifi.setVisibility(View.VISIBLE);
		}
	}

	private void showLayoutWifi(String wifiState) {
		vLayoutWifi.setVisibility(View.VISIBLE);
		vLayoutFail.setVisibility(View.GONE);
		vLayoutSuccess.setVisibility(View.GONE);
		vTextViewWifiState.setText(wifiState);
		vButtonWifi.setVisibility(View.GONE);
		// The icon follows the real WiFi state at call time, not the message being shown.
		if (wifiUtil.isWifiEnabled()) {
			vImageViewWifi.setImageResource(R.drawable.ic_wifi_on);
		} else {
			vImageViewWifi.setImageResource(R.drawable.ic_wifi_off);
		}
	}

	/**
	 * The overloads without an icon use ic_connection_fail; those without a second button pass
	 * null, which hides it.
	 */
	private void showLayoutFail(String failState, String button, View.OnClickListener buttonOnClickListener) {
		showLayoutFail(failState, R.drawable.ic_connection_fail, button, buttonOnClickListener, null, null);
	}

	private void showLayoutFail(String failState, String button, View.OnClickListener buttonOnClickListener, String button2, View.OnClickListener buttonOnClickListener2) {
		showLayoutFail(failState, R.drawable.ic_connection_fail, button, buttonOnClickListener, button2, buttonOnClickListener2);
	}

	private void showLayoutFail(String failState, int iconResId, String button, View.OnClickListener buttonOnClickListener) {
		showLayoutFail(failState, iconResId, button, buttonOnClickListener, null, null);
	}

	private void showLayoutFail(String failState, int iconResId, String button, View.OnClickListener buttonOnClickListener, String button2, View.OnClickListener buttonOnClickListener2) {
		vLayoutWifi.setVisibility(View.GONE);
		vLayoutFail.setVisibility(View.VISIBLE);
		vLayoutSuccess.setVisibility(View.GONE);
		vImageViewFail.setImageResource(iconResId);
		vTextViewFailState.setText(failState);
		// A null label hides its button, so showLayoutFail(text, null, null) leaves only the
		// message and icon.
		if (button != null) {
			vButtonFail.setVisibility(View.VISIBLE);
			vButtonFail.setText(button);
			vButtonFail.setOnClickListener(buttonOnClickListener);
		} else {
			vButtonFail.setVisibility(View.GONE);
		}
		if (button2 != null) {
			vButtonFail2.setVisibility(View.VISIBLE);
			vButtonFail2.setText(button2);
			vButtonFail2.setOnClickListener(buttonOnClickListener2);
		} else {
			vButtonFail2.setVisibility(View.GONE);
		}
	}

	private void showLayoutSuccess() {
		vLayoutWifi.setVisibility(View.GONE);
		vLayoutFail.setVisibility(View.GONE);
		vLayoutSuccess.setVisibility(View.VISIBLE);
		// In MX mode the add-time button is hidden, since adding time there re-registers with the
		// SDK rather than logging in again.
		if (!isMXMode) {
			vButtonSuccessAddTime.setVisibility(View.VISIBLE);
			vButtonSuccessAddTime.setEnabled(true);
		} else {
			vButtonSuccessAddTime.setVisibility(View.GONE);
		}
		vButtonSuccessLogoff.setEnabled(true);
		
		// Timers from an earlier success are cancelled before new ones start, so repeated
		// successes do not stack countdown or banner ticks.
		if (countdownTimer != null) {
			countdownTimer.cancel();
		}

		if (bannerTimer != null) {
			bannerTimer.cancel();
		}
		curBanner = 0;
		
		// The SSID is read from the current WiFi info and shown with its surrounding quotes.
		WifiInfo wifiInfo = wifiUtil.getWifiInfo();
		vTextViewSuccessSsid.setText("连接 " + wifiInfo.getSSID() + " 网络成功，当前网络环境安全");

		// 30分钟后下线
		logoffTime = System.currentTimeMillis() + 1800000L;
		
		countdownTimer = new Timer();
		countdownTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(1001);
			}
		}, 1000, 1000);
		
		// The ad lists are requested at the next location fix; until they arrive, banner ticks use
		// whatever bannerAdInfos already holds.
		locationClient.registerLocationListener(new BDLocationListener() {
			
			@Override
			public void onReceiveLocation(BDLocation location) {
				getADResource(location);
				locationClient.unRegisterLocationListener(this);
			}
			
		});
		locationClient.requestLocation();

		// The first tick fires at once; refreshBanner ignores ticks while the list is null or
		// empty.
		bannerTimer = new Timer();
		bannerTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(1002);
			}
		}, 0, BANNER_TIME);

		// Online now, so the logs are uploaded.
		handler.sendEmptyMessage(1003);
	}

	/**
	 * Registers this app with WLANSDKManager for the time-plan role, using reachabilityCallback
	 * for availability; without a saved login type it shows the login prompt instead.
	 */
	private void mxRegister() {

		showLayoutWifi("正在获取账号信息...");
		
		String loginType = spu.getLoginType();
		if (loginType != null) {
			JSONObject parameter = new JSONObject();
			try {
				parameter.put("Context", getActivity());
				parameter.put("Role", WLANSDKManager.Role.TimePlan);
				parameter.put("AppToken", "YOUR_APP_TOKEN");
				parameter.put("Callback", reachabilityCallback);
			} catch (JSONException e) {
				e.printStackTrace();
			}
	
			WLANSDKManager.registerApp(parameter, new WLANSDKManager.AsyncActionResult() {
				@Override
				public void handleResult(final WLANSDKManager.Result result) {
					handler.post(new Runnable() {
						public void run() {
							// Registration success only means the SDK is set up, so "no network
							// found" shows until reachabilityCallback reports an available carrier
							// and calls mxOnline.
							if (result == WLANSDKManager.Result.Success) {
								showLayoutFail("无法搜索到可用网络，请更换地方尝试", null, null);
							} else {
								showLayoutFail("网络初始化失败，请重试", "重试", mxRetryOnClickListener);
							}
						}
					});
				}
			});
		} else {
			login();
		}
	}
	
	private void mxOnline() {

		showLayoutWifi("正在连接...");
		
		JSONObject parameter = new JSONObject();
		try {
			parameter.put("Uid", spu.getUID());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Logs in through the SDK with the saved UID; both Success and AlreadyLogin count as
		// online and open the success screen.
		WLANSDKManager.online(parameter, new WLANSDKManager.AsyncActionResult() {
			@Override
			public void handleResult(final WLANSDKManager.Result result) {
				handler.post(new Runnable() {
					public void run() {
						if (result == WLANSDKManager.Result.Success || result == WLANSDKManager.Result.AlreadyLogin) {
							showLayoutSuccess();
						} else {
							showLayoutFail("很抱歉，网络繁忙无法成功链接，请稍后再试", "重试", mxRetryOnClickListener);
						}
					}
				});
			}
		});

	}
	
	/**
	 * Takes the SDK session offline and deregisters only if that worked; with addTime true it
	 * registers again, otherwise it shows the logged-off screen, whose button rescans for WiFi.
	 */
	private void mxOffline(final boolean addTime) {
		WLANSDKManager.offline(new WLANSDKManager.AsyncActionResult() {
		    @Override
		    public void handleResult(final WLANSDKManager.Result result) {
		        handler.post(new Runnable() {
		            public void run() {
						if (result == WLANSDKManager.Result.Success) {
							WLANSDKManager.deregisterApp();
						}
						if (spu.getLoginType() == null) {
							login();
						} else {
							if (addTime) {
								mxRegister();
							} else {
								showLayoutFail("您已经成功下线，欢迎下次使用", R.drawable.ic_wifi_off, "再次使用", new View.OnClickListener() {
		
									@Override
									public void onClick(View v) {
										scanSsids();
									}
		
								});
							}
						}
		            }
		        });
		    }
		});
	}

    private WLANSDKManager.ReachabilityCallback reachabilityCallback = new WLANSDKManager.ReachabilityCallback() {
        //此回调函数在UI线程之外执行，如果在回调函数中需更新界面，请把更新界面的动作放到UI线程
        @Override
        public void accessPointAvailableNotification(final JSONObject info) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The status is read from the info object's "Status" entry; values other than
                    // AvailableCarrier and NotAvailable change nothing.
                    WLANSDKManager.Status status =
                            (WLANSDKManager.Status) info.opt("Status");
                    if (status == WLANSDKManager.Status.AvailableCarrier) {
                        mxOnline();
                    } else if (status == WLANSDKManager.Status.NotAvailable) {
                    	showLayoutFail("无法搜索到可用网络，请更换地方尝试", null, null);
                    }
                }
            });
        }
    };
    
	/**
	 * Only the login and logout receivers and the success screen's timers live as long as the
	 * fragment. The WiFi-state receivers unregister themselves.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Timers are cancelled and the receivers unregistered here; both receivers were registered
		// in initUI, so this assumes initUI ran.
		if (countdownTimer != null) {
			countdownTimer.cancel();
		}
		if (bannerTimer != null) {
			bannerTimer.cancel();
		}
		getActivity().unregisterReceiver(loginBroadcastReceiver);
		getActivity().unregisterReceiver(logoutBroadcastReceiver);
		WLANSDKManager.deregisterApp();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.menu:
				MobclickAgent.onEvent(getActivity(), "share_app", "连接");
				ShareUtil.share(getActivity());
				break;
			case R.id.btn_wifi:
				// Same order as in start(): register the receiver first, then switch WiFi on, so
				// the ENABLED broadcast leads to checkWifiConnected.
				getActivity().registerReceiver(openWifiBroadcastReceiver, wifiIntentFilter);
				wifiUtil.openWifi();
				break;
			case R.id.btn_success_add_time:
				// The button is disabled before the asynchronous call so a second tap cannot start
				// another one; showLayoutSuccess enables both buttons again.
				vButtonSuccessAddTime.setEnabled(false);
				addTime();
				break;
			case R.id.btn_success_logoff:
				vButtonSuccessLogoff.setEnabled(false);
				logoff();
				break;
			case R.id.layout_nearby:
				Intent intentMap = new Intent(getActivity(), MapActivity.class);
				intentMap.setAction("action.viewMap.from.nearby");
				startActivity(intentMap);
				break;
		}
	}
}
