/*
 * Handles each broadcast it receives by logging a debug line under the tag WXPlugin. It sends
 * nothing further.
 */
package com.fenvelin.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AppRegister extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("WXPlugin", "收到微信发送的注册广播");
    }
}
