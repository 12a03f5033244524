/*
 * Receives a WeChat payment result. WeChat launches this activity; onCreate registers with the SDK
 * and hands it the intent. onResp then rebroadcasts the response inside the app under the pay
 * action and finishes. Listeners match that action with makePayIntentFilter, which differs from
 * the share action only by its suffix.
 */
package com.fenvelin.flutterthirdsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class BaseWXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before handleIntent, since it sets the api field used there.
        regToWx();
        try {
            Util.printBundle(getIntent().getExtras());
        } catch (Exception e) {
            Log.d("WXPlugin", "BaseWXPayEntryActivity onCreate handleIntent ERROR");
            e.printStackTrace();
        }
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {
        Log.d("WXPlugin", "BaseWXPayEntryActivity onReq");
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.d("WXPlugin", "BaseWXPayEntryActivity onResp");
        // 支付结果回调
        //得到响应,采用广播的方式发送
        Intent intent = new Intent();
        // The same action that makePayIntentFilter matches; setPackage keeps the broadcast inside
        // this app.
        intent.setAction(getPayIntentAction(this));
        intent.setPackage(getPackageName());
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        intent.putExtras(bundle);
        sendBroadcast(intent);

        // The activity has no other work once the result is sent.
        finish();
    }

    @Override
    protected void onResume() {
        Log.d("WXPlugin", "BaseWXPayEntryActivity onResume");
        super.onResume();
    }

    @Override
    protected void onPause() {
        Log.d("WXPlugin", "BaseWXPayEntryActivity onPause");
        super.onPause();
    }

    //注册微信
    private void regToWx() {
        String wechatAppId = Util.getMetaValue(this, "wechat_app_id");
        api = WXAPIFactory.createWXAPI(this, wechatAppId, true);
        api.registerApp(wechatAppId);
    }

    /**
     * With app id X the action is "com.fenvelin.flutterthirdsdk.FlutterThirdsdkPlugin.X.pay"; only
     * the ".pay" suffix keeps it apart from share results.
     */
    public static String getPayIntentAction(Context context) {
        String wechatAppId = Util.getMetaValue(context, "wechat_app_id");
        String className = FlutterThirdsdkPlugin.class.getName();
        return className + "." + wechatAppId + ".pay";
    }

    public static IntentFilter makePayIntentFilter(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(getPayIntentAction(context));
        return intentFilter;
    }
}
