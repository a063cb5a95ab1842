/*
 * Fragment that shows a web page whose address comes from an analytics online parameter read in
 * initUI; the WebView field is bound through its ViewItem annotation.
 */
package cn.mellerex.mediawifi.android.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.mellerex.framework.android.annotation.ViewItem;
import cn.mellerex.framework.android.utils.Utils;
import cn.mellerex.mediawifi.android.R;

import com.umeng.analytics.MobclickAgent;

/**
 * 赚币：在线参数 "event_page_url" 的网页
 */
public class EventFragment extends BaseFragment {

	@ViewItem(id = R.id.webview)
	private WebView vWebView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return setContentView(R.layout.fragment_event, inflater, container, savedInstanceState);
	}

	@Override
	public void initUI() {
		// When the parameter is missing or empty, nothing is loaded and the page stays blank.
		String url = MobclickAgent.getConfigParams(getActivity(), "event_page_url");
		vWebView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// an external browser.
		vWebView.setWebViewClient(new WebViewClient());
		if (!Utils.isEmpty(url)) {
			vWebView.loadUrl(url);
		}
	}
}
