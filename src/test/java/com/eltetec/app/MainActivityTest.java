/*
 * Robolectric tests drive MainActivity and the GXPay bridge it registers, checking what script
 * reaches the WebView. start pulls the bridge back out of the WebView shadow by its JS name.
 * installWechat swaps the bridge's private wxapi for a proxy so pay runs without WeChat. pageGot
 * reads the last evaluated script, which is how each test sees what the bridge told the page.
 */
package com.eltetec.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.eltetec.app.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;
    private GXPayBridge bridge;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        bridge = (GXPayBridge) shadowOf(activity.getWebView()).getJavascriptInterface("GXPay");
    }

    private String pageGot() {
        return shadowOf(activity.getWebView()).getLastEvaluatedJavascript();
    }

    /** Stands in for an installed WeChat app. */
    private PayReq[] installWechat(boolean sent) throws Exception {
        PayReq[] req = new PayReq[1];
        // Reflection is needed because wxapi is private; the proxy returns true for every other
        // call, so boolean queries see true, while sendReq records its PayReq and returns sent.
        Field wxapi = GXPayBridge.class.getDeclaredField("wxapi");
        wxapi.setAccessible(true);
        wxapi.set(bridge, Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {IWXAPI.class},
            (proxy, method, args) -> {
                if (!method.getName().equals("sendReq")) return true;
                req[0] = (PayReq) args[0];
                return sent;
            }));
        return req;
    }

    @Test
    public void startsWithThePageAndTheBridge() {
        assertEquals(activity.getString(R.string.app_url), shadowOf(activity.getWebView()).getLastLoadedUrl());
        assertTrue(activity.getWebView().getSettings().getJavaScriptEnabled() && bridge != null);
        assertEquals("Eltetec", activity.getTitle().toString());
    }

    @Test
    public void payWithoutWechatTellsThePage() {
        // With no proxy installed, WeChat counts as missing, so pay reports -4 and shows a toast;
        // unparsable input gives -1.
        assertFalse(bridge.isWechatInstalled());
        bridge.pay("{}");
        assertTrue(pageGot().contains("errCode:-4,errStr:'未安装微信，无法使用微信支付'"));
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
        bridge.pay("not json");
        assertTrue(pageGot().contains("errCode:-1,"));
    }

    @Test
    public void payBuildsTheRequestFromTheJson() throws Exception {
        PayReq[] req = installWechat(false);
        bridge.pay("{appId:a,partnerId:b,prepayId:c,nonceStr:d,timeStamp:e,paySign:f}");
        PayReq r = req[0];
        // One concatenation checks every mapping: paySign lands in sign, and packageValue is fixed
        // to Sign=WXPay.
        assertEquals("abcdef Sign=WXPay", r.appId + r.partnerId + r.prepayId + r.nonceStr + r.timeStamp + r.sign + " " + r.packageValue);
        // A sendReq that returns false reaches the page as -2.
        assertTrue(pageGot().contains("errCode:-2,"));
    }

    @Test
    public void payResultReachesThePage() throws Exception {
        // Before any wxapi exists, the entry activity must finish straight away.
        assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class).setup().get().isFinishing());
        installWechat(true);
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        PayResp resp = new PayResp();
        resp.errCode = -2;
        // The expected text shows the quote escaped, the backslash doubled and the newline turned
        // into a space.
        resp.errStr = "it's a\\b\nc";
        entry.onResp(resp);
        // notifyJs keeps the script valid
        assertTrue(pageGot().contains("{errCode:-2,errStr:'it\\'s a\\\\b c'}") && entry.isFinishing());
    }
}
