/*
 * Receives a broadcast and only writes a debug log line under the WXPlugin tag.
 */
package com.fenvelin.wewedding;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AppRegister extends BroadcastReceiver
{

	public AppRegister()
	{
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Log.d("WXPlugin", "收到微信发送的注册广播");
	}
	
}
