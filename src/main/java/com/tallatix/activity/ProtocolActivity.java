/*
 * Shows the privacy policy page in a WebView under a title bar whose navigate button closes the
 * screen with an animation and whose share button is hidden.
 */
package com.tallatix.activity;

import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import diy.photo.editor.frame.live.wallpaper.R;

public class ProtocolActivity extends BaseActivity{

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_protocol);

        initWebView();
        initTitleBar();
        // The page is loaded only after initWebView has set the client, so its SSL error handling
        // also covers this first load.
        webView.loadUrl("http://www.policy-site.example/lwps/gp/privacy");
    }

    private void initWebView(){
        webView = (WebView) findViewById(R.id.protocol_webview);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();// refuse pages with certificate errors
            }
        });
    }

    private void initTitleBar(){
        findViewById(R.id.titlebar_bt_navigate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithAnimation();
            }
        });
        ((TextView)findViewById(R.id.titlebar_tv_title)).setText(getResources().getString(R.string.protocol_title));

        // Hidden because this page offers nothing to share.
        findViewById(R.id.titlebar_bt_share).setVisibility(View.GONE);
    }
}
