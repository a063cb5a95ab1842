/*
 * Shows a web page inside an activity whose subclass supplies the views. initUI reads the url,
 * title and two flags from the launching Intent, asks the getter methods for the title, toolbar
 * buttons, progress bar and WebView, then configures and loads the page. The WebViewClient and
 * WebChromeClient it installs update those views as pages load: the progress bar is reset,
 * advanced and hidden, the title may follow the page, and the previous and forward buttons track
 * the WebView history. onClick and onKeyDown act on the same fields, so they only do anything
 * after initUI has run.
 */
package cn.mellerex.framework.android.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.mellerex.framework.android.common.Consts;
import cn.mellerex.framework.android.utils.Utils;

/**
 * Subclasses must return a WebView from getWebView; every other getter may stay null, and initUI
 * then skips the matching feature.
 */
public abstract class MellerexWebViewHolderActivity extends MellerexBaseActivity implements View.OnClickListener {
	// 标题
	protected TextView vTitle;
	// 返回按钮
	protected View vBack;
	// 前进按钮
	protected View vForward;
	// 上一页按钮
	protected View vPrevious;
	// 底部工具栏
	protected View vBottomBar;
	// 刷新按钮
	protected View vRefreshPage;
	// 进度条
	protected ProgressBar vProgress;
	// WebView
	protected WebView vWebView;
	// 网址
	private String url;
	// 标题
	private String title;
	// 是否显示底部工具栏
	private Boolean isShowBottomBar = true;
	// 是否固定标题
	private Boolean isFixTitle = false;
	
	/**
	 * 初始化UI
	 */
	@Override
	public void initUI() {
		// 设置参数
		title = getIntent().getStringExtra(Consts.TITLE);
		url = getIntent().getStringExtra(Consts.URL);
		isShowBottomBar = getIntent().getBooleanExtra(Consts.IS_SHOW_BOTTOM_BAR, true);
		// With no IS_FIX_TITLE extra the title counts as fixed, so page titles only replace it
		// when the caller passes false.
		isFixTitle = getIntent().getBooleanExtra(Consts.IS_FIX_TITLE, true);
        Log.d(TAG, "title=" + title);
        Log.d(TAG, "url=" + url);
		
		// 初始化标题栏
		vTitle = getTitleItem();
		// 返回按钮
		vBack = getBack();
		// 前进按钮
		vForward = getForward();
		// 上一页按钮
		vPrevious = getPrevious();
		// 刷新按钮
		vRefreshPage = getRefreshPage();
		// 底部工具栏
		vBottomBar = getBottomBar();
		
		// 进度条
		vProgress = getProgress();
		// WebView
		vWebView = getWebView();
		
		// 如果有自定义标题就用自定义的，否则用默认的
		if (!Utils.isEmpty(title) && null != vTitle) {
			// A title from the Intent is shown first; when the title is not fixed, onPageFinished
			// can still replace it with the page's own title.
			vTitle.setText(title);
		} 
		
		// The url check runs before any listener is attached, so an empty or missing url ends the
		// activity with nothing bound.
		if (Utils.isEmpty(url)) {
			showToast("缺少参数【url】");
			finish();
			return;
		}
		
		if (null != vBack) {
			vBack.setOnClickListener(this);
		}
		
		if (null != vPrevious) {
			vPrevious.setOnClickListener(this);
		}
		
		if (null != vForward) {
			vForward.setOnClickListener(this);
		}
		
		if (null != vRefreshPage) {
			vRefreshPage.setOnClickListener(this);
		}
		
		// This check runs after the button listeners are set, so those listeners exist even when
		// the activity then finishes for lack of a WebView.
		if (null == vWebView) {
			showToast("缺少控件【WebView】");
			finish();
			return;
		}
		
		if (null != vBottomBar) {
			// isShowBottomBar is true when the extra is absent, so the bar shows unless the caller
			// turns it off.
			vBottomBar.setVisibility(isShowBottomBar ? View.VISIBLE : View.GONE);
		}
		
		DisplayMetrics dm = new DisplayMetrics(); 
		getWindowManager().getDefaultDisplay().getMetrics(dm); 
		int width = dm.widthPixels; 
		// 目前是按照480为基准的
		int scale = (int)(width / 480.0 * 100);
		
		// The initial scale is the screen width relative to 480 px as a truncated percentage: 720
		// px gives 150, 1080 px gives 225, 480 px gives 100.
		Log.d(TAG, "width=" + width + " scale=" + scale);
		vWebView.getSettings().setJavaScriptEnabled(true);
		vWebView.getSettings().setLoadWithOverviewMode(true);
		vWebView.getSettings().setUseWideViewPort(true);
		vWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		vWebView.setInitialScale(scale);
		
		vWebView.setWebViewClient(new WebViewClient() {
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.d(TAG, url);
				// A scheme that no web view loads (tel:, mailto: ...) goes to the app that handles it.
				if (!URLUtil.isValidUrl(url)) {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (ActivityNotFoundException e) {
						Log.e(TAG, e.getMessage(), e);
					}
					return true;
				}
				// 在当前WebView中加载链接
				view.loadUrl(url);
				// Loading the link in this view and returning true keeps web navigation inside
				// this activity.
				return true;
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if (vProgress != null) {
					// Each new page restarts the bar at 0; onProgressChanged then advances it and
					// onPageFinished hides it.
					vProgress.setProgress(0);
					vProgress.setVisibility(View.VISIBLE);
				}
				
				// 如果没有设置标题且没有固定标题，就把从页面中解析出来的标题作为标题
				if (Utils.isEmpty(title) && (vTitle != null) && !isFixTitle) {
					// Uses the title the WebView holds when loading starts, and only when no title
					// came from the Intent.
					vTitle.setText(view.getTitle());
				}
				
				super.onPageStarted(view, url, favicon);
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				// 如果进度条不为空则加载完成后其隐藏起来
				if (vProgress != null) {
					vProgress.setVisibility(View.GONE);
				}
				
				// 如果页面标题不为空且没有固定标题，就把从页面中解析出来的标题作为标题
				if (!Utils.isEmpty(view.getTitle()) && !isFixTitle && (vTitle != null)) {
					// Unlike onPageStarted, this does not check the Intent title, so a non-fixed
					// title is replaced by any non-empty page title.
					vTitle.setText(view.getTitle());
				}
				
				// 根据是否可以回退进行控制
				if (vPrevious != null) {
					if (view.canGoBack()) {
						// Selected marks a button as unavailable here: it is selected and
						// unclickable when there is no page in that direction, deselected and
						// clickable when there is.
						vPrevious.setSelected(false);
						vPrevious.setClickable(true);
					} else {
						vPrevious.setSelected(true);
						vPrevious.setClickable(false);
					}
				} 
				// 根据是否可以前进进行控制
				if (vForward != null) {
					if (view.canGoForward()) {
						vForward.setSelected(false);
						vForward.setClickable(true);
					} else {
						vForward.setSelected(true);
						vForward.setClickable(false);
					}
				}
				
				super.onPageFinished(view, url);
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Shows a long toast for each reported error, then lets the default handling run.
				showLongToast("页面加载失败。");
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});
		
		vWebView.setWebChromeClient(new WebChromeClient() {
			
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (vProgress != null) {
					vProgress.setProgress(newProgress);
				}
			}
		});
		
		// Downloads are not handled here. The URL is passed to whichever app answers ACTION_VIEW
		// for it; with none, nothing happens.
		vWebView.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Log.e(TAG, e.getMessage(), e);
				}
			}});
		
		vWebView.loadUrl(url);
	}
	
	@Override
	public void onClick(View v) {
		// Buttons are matched by id in this order, and the first matching branch wins.
		int id = v.getId();
		if (vBack != null && id == vBack.getId()) {
			// The back button always closes the activity with RESULT_OK, even when the WebView has
			// history; the previous button is the one that steps back through pages.
			setResult(RESULT_OK);
			finish();
		} else if (vForward != null && id == vForward.getId()) {
			if (vWebView != null && vWebView.canGoForward()) {
				vWebView.goForward();
			}
		} else if (vPrevious != null && id == vPrevious.getId()) {
			if (vWebView != null && vWebView.canGoBack()) {
				vWebView.goBack();
			}
		} else if (vRefreshPage != null && id == vRefreshPage.getId()) {
			if (vWebView != null) {
				vWebView.reload();
			}
		}
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 非back键交给默认处理
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		// Back steps through WebView history first and finishes with RESULT_OK only once there is
		// nothing to go back to; returning true marks the key as handled either way.
		if (vWebView != null && vWebView.canGoBack()) {
			vWebView.goBack();	//退回后退
		} else {	
			setResult(RESULT_OK);
			finish();
		}
		return true;
	}

	// 标题
	public TextView getTitleItem() {
		// Each getter below returns null by default, which turns the matching feature off in
		// initUI; subclasses override the ones their layout provides.
		return null;
	}
	
	// 返回按钮
	public View getBack() {
		return null;
	}
	
	// 前进按钮
	public View getForward() {
		return null;
	}
	
	// 上一页按钮
	public View getPrevious() {
		return null;
	}
	
	// 刷新按钮
	public View getRefreshPage() {
		return null;
	}
	
	// 底部工具栏
	public View getBottomBar() {
		return null;
	}
	
	// 进度条
	public ProgressBar getProgress() {
		return null;
	}
	
	// WebView
	public abstract WebView getWebView();
}
