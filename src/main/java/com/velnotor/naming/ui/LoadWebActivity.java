/*
 * Shows a web page in a WebView, taking the title and URL from the intent extras
 * key_web_load_title and key_web_load_url. onCreate calls setupWebView, which starts the load,
 * shows a LoadingDialog and installs two clients. The WebViewClient keeps link navigation inside
 * this WebView and settles SSL errors by trustSsl. The WebChromeClient closes the dialog once
 * progress reaches 100.
 */
package com.velnotor.naming.ui;

import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.velnotor.naming.R;
import com.velnotor.naming.log.NamingLog;
import com.velnotor.naming.ui.widgets.LoadingDialog;

/**
 * 加载h5 界面
 */

public class LoadWebActivity extends BaseActivity {
    private WebView webView;
    private LoadingDialog loadingDialog;

    private String url = "";

    /**
     * Read in onReceivedSslError; while false, a page with an SSL error is cancelled.
     */
    private boolean trustSsl = false;

    @Override
    public void finishSelf(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setupWebView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_load_web;
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private void setupWebView() {
        String titleName = getIntent().getStringExtra("key_web_load_title");
        url = getIntent().getStringExtra("key_web_load_url");
        TextView pageTitle = (TextView) findViewById(R.id.page_title);
        pageTitle.setText(titleName);
        webView = (WebView) findViewById(R.id.load_web_view);
        NamingLog.log("start load url");
        // The load starts before the clients are set, and the dialog stays up until
        // onProgressChanged reports 100.
        webView.loadUrl(url);
        showLoadingDialog();
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                if (trustSsl) {
                    handler.proceed();
                } else {
                    handler.cancel();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Only full progress closes the dialog, so a page that loads in steps keeps it
                // showing until the end.
                if (newProgress == 100) {
                    dismissLoadingDialog();
                    NamingLog.log("load url done.");
                }
            }
        });
    }

    private void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.show();
    }
}
