package com.eltetec.app;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/** 唯一界面：WebView 显示 app_url 页面，JS 经 GXPay 支付。 */
public class MainActivity extends Activity {
    /** The running bridge; WXPayEntryActivity hands it the pay result. */
    public static GXPayBridge bridge;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        bridge = new GXPayBridge(this, getString(R.string.wx_app_id));
        webView.addJavascriptInterface(bridge, "GXPay");
        setContentView(webView);
        webView.loadUrl(getString(R.string.app_url));
    }

    public WebView getWebView() { return webView; }
}
