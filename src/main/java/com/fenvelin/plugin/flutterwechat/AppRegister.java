/*
 * Responds to any received broadcast by logging it and re-sending an intent whose action is the
 * plugin's register action for the current appId.
 */
package com.fenvelin.plugin.flutterwechat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AppRegister extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("WXPlugin", "收到微信发送的注册广播");
        context.sendBroadcast(new Intent(FlutterWechatPlugin.getRegisterIntentAction()));
    }
}
