/*
 * Carries the WeChat pay result back to the page: onCreate borrows the IWXAPI from the bridge
 * MainActivity stores, which dispatches the callback intent to this handler, and onResp forwards
 * pay responses.
 */
package com.eltetec.app.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.eltetec.app.MainActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/** 微信支付结果回调页：结果经 GXPayBridge#notifyJs 回传给 JS。 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IWXAPI wxapi = MainActivity.bridge == null ? null : MainActivity.bridge.getWxapi();
        // With no bridge or API there is nothing to dispatch to, so the activity closes at once.
        if (wxapi == null) finish();
        else wxapi.handleIntent(getIntent(), this);
    }

    @Override public void onReq(BaseReq req) {}

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) MainActivity.bridge.notifyJs(resp.errCode, resp.errStr);
        finish();
    }
}
