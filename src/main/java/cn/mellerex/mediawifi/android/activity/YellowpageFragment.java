/*
 * Hosts a WebView that loads a page whose address is read from the analytics library's online
 * config parameter "yellow_page_url". initUI sets up the view and keeps the links the page follows
 * inside the same WebView. It also replaces JavaScript alert and confirm with native dialogs. When
 * Utils.isEmpty reports the parameter empty, no page is loaded.
 */
package cn.mellerex.mediawifi.android.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.mellerex.framework.android.annotation.ViewItem;
import cn.mellerex.framework.android.utils.Utils;
import cn.mellerex.mediawifi.android.R;

import com.umeng.analytics.MobclickAgent;

public class YellowpageFragment extends BaseFragment implements View.OnClickListener{

    @ViewItem(id = R.id.webview)
    private WebView vWebView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return setContentView(R.layout.fragment_yellow_page, inflater, container, savedInstanceState);
    }

    @Override
    public void initUI() {
        String url = MobclickAgent.getConfigParams(getActivity(), "yellow_page_url");
        Log.d(TAG, "url=" + url);

        // JavaScript must be on for the alert and confirm handlers below to be reached. Wide
        // viewport together with overview mode fits a page laid out for a wide screen to the
        // view's width.
        vWebView.getSettings().setJavaScriptEnabled(true);
        vWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        vWebView.getSettings().setLoadWithOverviewMode(true);
        vWebView.getSettings().setUseWideViewPort(true);
        vWebView.getSettings().setAllowFileAccess(true);
        vWebView.getSettings().setSupportZoom(true);
        vWebView.getSettings().setAppCacheEnabled(true);
        vWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        vWebView.requestFocus();

        //亦在自已的WebView中响应webView内的网页加载
        vWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps navigation in this WebView instead
                // of handing it to another app.
                view.loadUrl(url);
                return true;
            }
        });

        vWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     final JsResult result) {
                // Returning true below tells the WebView that this native dialog stands in for its
                // default alert handling.
                AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
                b.setMessage(message)
                        .setNeutralButton("确定", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }
                        ).show();
                // The result is cancelled right after show(), so the page's alert() returns at
                // once rather than waiting for the "确定" tap, which only closes the dialog.
                result.cancel();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message,
                                       final JsResult result) {
                AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
                // "确定" sits on the negative button and confirms; "取消" sits on the neutral button
                // and cancels, as do the back key and a tap outside. Each resolves the page's
                // confirm() call once.
                b.setMessage(message).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                                result.cancel();
                            }
                        }).setNegativeButton("确定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                                dialog.dismiss();
                            }
                        })
                        .setNeutralButton("取消",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.cancel();
                                        dialog.dismiss();
                                    }
                                }).show();
                // Returning true leaves the page's confirm() pending until one of the dialog's
                // handlers resolves the result.
                return true;
            }
        });
        // With no URL, the WebView keeps its settings and clients but shows nothing.
        if(!Utils.isEmpty(url)){
            vWebView.loadUrl(url);
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            
        }
    }
}
