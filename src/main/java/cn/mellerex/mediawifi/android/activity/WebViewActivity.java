/*
 * Gives the framework web-view holder this layout's title, back button, progress bar and web view;
 * the base class works through these getters.
 */
package cn.mellerex.mediawifi.android.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.mellerex.framework.android.activity.MellerexWebViewHolderActivity;
import cn.mellerex.mediawifi.android.R;

/**
 * 网页，地址和标题由 "url"、"title" 传入
 */
public class WebViewActivity extends MellerexWebViewHolderActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The content view is set before super.onCreate, so the getters below can already find
		// their views if the base calls them during its onCreate.
		setContentView(R.layout.layout_web_view);
		super.onCreate(savedInstanceState);
	}

	@Override
	public TextView getTitleItem() {
		return (TextView) findViewById(R.id.tv_title);
	}

	@Override
	public View getBack() {
		return findViewById(R.id.back);
	}

	@Override
	public ProgressBar getProgress() {
		return (ProgressBar) findViewById(R.id.progress);
	}

	@Override
	public WebView getWebView() {
		return (WebView) findViewById(R.id.webview);
	}
}
