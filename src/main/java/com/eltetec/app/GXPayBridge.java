/*
 * Turns a JSON string of payment fields from the WebView page into a WeChat PayReq and sends it
 * through one cached IWXAPI, which ensureWxapi creates and registers on first use. Pay does its
 * work on the UI thread. It reports each failure it detects to the page through notifyJs, which
 * calls window.onGXPayResult only if the page defines it.
 */
package com.eltetec.app;

import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

/**
 * JS 桥：JS 以 JSON 字符串形式传入支付参数（appId/partnerId/prepayId/package/nonceStr/timeStamp/paySign）。
 * 本类将其组装成 PayReq 并调用 IWXAPI#sendReq 拉起微信支付。出错时通过
 * window.onGXPayResult({errCode,errStr}) 回传给 JS。
 */
public class GXPayBridge {
    private final MainActivity activity;
    private final String appId;
    /**
     * Null until ensureWxapi succeeds, and reset to null when creation throws, so the next call
     * tries again.
     */
    private IWXAPI wxapi;

    public GXPayBridge(MainActivity activity, String appId) {
        this.activity = activity;
        this.appId = appId;
    }

    /**
     * Returns true only when a cached or newly created IWXAPI exists; any throwable during
     * creation is logged and turned into false instead of reaching the JS caller.
     */
    private boolean ensureWxapi() {
        if (wxapi != null) return true;
        try {
            wxapi = WXAPIFactory.createWXAPI(activity, appId, true);
            if (wxapi != null) wxapi.registerApp(appId);
            return wxapi != null;
        } catch (Throwable t) {
            Log.e("GXPayBridge", "init failed: " + t.getMessage(), t);
            wxapi = null;
            return false;
        }
    }

    public IWXAPI getWxapi() { return wxapi; }

    @JavascriptInterface
    public void pay(String payJson) {
        activity.runOnUiThread(new Runnable() {
            @Override public void run() {
                try {
                    if (!ensureWxapi()) {
                        notifyJs(-3, "微信支付组件初始化失败");
                        return;
                    }

                    // Malformed JSON throws here and ends in the catch below as errCode -1, even
                    // when WeChat is not installed, because parsing comes before the install
                    // check.
                    JSONObject o = new JSONObject(payJson);
                    if (!wxapi.isWXAppInstalled()) {
                        notifyJs(-4, "未安装微信，无法使用微信支付");
                        Toast.makeText(activity, "请先安装微信", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    PayReq req = new PayReq();
                    // Missing fields become empty strings, except package, which falls back to
                    // Sign=WXPay; no field is checked before sending.
                    req.appId = o.optString("appId", "");
                    req.partnerId = o.optString("partnerId", "");
                    req.prepayId = o.optString("prepayId", "");
                    req.nonceStr = o.optString("nonceStr", "");
                    req.timeStamp = o.optString("timeStamp", "");
                    req.packageValue = o.optString("package", "Sign=WXPay");
                    req.sign = o.optString("paySign", "");
                    // Only a false return is reported; on success nothing is sent to JS from here.
                    if (!wxapi.sendReq(req)) {
                        notifyJs(-2, "拉起微信支付失败");
                    }
                } catch (Throwable e) {
                    Log.e("GXPayBridge", "pay failed: " + e.getMessage(), e);
                    notifyJs(-1, "支付参数错误: " + e.getMessage());
                }
            }
        });
    }

    @JavascriptInterface
    public boolean isWechatInstalled() {
        try {
            return ensureWxapi() && wxapi.isWXAppInstalled();
        } catch (Throwable e) { return false; }
    }

    /**
     * Backslashes are escaped first so the escapes added for quotes are not doubled; line breaks
     * become spaces because they would end the single-quoted literal.
     */
    public void notifyJs(int errCode, String errStr) {
        // 转义后嵌入 JS 单引号字符串
        String safe = String.valueOf(errStr)
            .replace("\\", "\\\\").replace("'", "\\'").replace("\n", " ").replace("\r", " ");
        final String js = "javascript:(function(){"
            + "if(typeof window.onGXPayResult==='function'){"
            + "window.onGXPayResult({errCode:" + errCode + ",errStr:'" + safe + "'});"
            + "}"
            + "})()";
        activity.runOnUiThread(new Runnable() {
            @Override public void run() {
                try {
                    activity.getWebView().evaluateJavascript(js, null);
                } catch (Throwable e) {
                    // If evaluateJavascript throws, the same javascript: URL is loaded instead.
                    try { activity.getWebView().loadUrl(js); } catch (Throwable ignored) {}
                }
            }
        });
    }
}
