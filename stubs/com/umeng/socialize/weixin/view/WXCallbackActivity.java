/*
 * Stand-in for UMeng's WeChat callback screen (com.umeng.socialize.weixin.view.WXCallbackActivity),
 * which no registry serves: it hands the Intent that WeChat sends to the WeChat SDK and closes.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.PlatformConfig;

public class WXCallbackActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, PlatformConfig.weixinId, false).handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
        Log.i("WXCallbackActivity", "request " + req.getType());
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.i("WXCallbackActivity", "response " + resp.getType() + " errCode " + resp.errCode);
    }
}
