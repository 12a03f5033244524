/*
 * Hosts the Flutter UI. On create it registers the generated plugins and hands the launch intent
 * to one shared FlutterJpushEvent, and any later intents reach that same object through
 * onNewIntent. Pause and resume are reported to MobclickAgent.
 */
package com.fenvelin.wewedding;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.fenvelin.plugin.flutterjpush.FlutterJpushEvent;
import com.umeng.analytics.MobclickAgent;

import io.flutter.app.FlutterActivity;
import io.flutter.plugins.GeneratedPluginRegistrant;

public class MainActivity extends FlutterActivity {

    FlutterJpushEvent jpushEvent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isARMv7Compatible();
        super.onCreate(savedInstanceState);
        GeneratedPluginRegistrant.registerWith(this);

        // Flutter 通知
        jpushEvent = new FlutterJpushEvent(this);
        // The event object is created here so onNewIntent can use it later; the intent that
        // started the activity is forwarded explicitly, since onNewIntent only sees later ones.
        jpushEvent.onNewIntent(getIntent());
    }

    /**
     * 通知的通信
     *
     * @param intent
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        jpushEvent.onNewIntent(intent);
    }

    /**
     * Returns true when the device can run armeabi-v7a code. Before Lollipop it checks the single
     * CPU_ABI, where arm64-v8a also counts; later versions scan SUPPORTED_32_BIT_ABIS. Any thrown
     * error is printed and the result is false.
     */
    private static boolean isARMv7Compatible() {
        boolean bARMv7 = false;
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                if (Build.CPU_ABI.equals("armeabi-v7a") || Build.CPU_ABI.equals("arm64-v8a")) {
                    bARMv7 = true;
                }
            } else {
                String[] astrABI = Build.SUPPORTED_32_BIT_ABIS;

                for (String abi : astrABI) {
                    if (abi.equals("armeabi-v7a")) {
                        bARMv7 = true;
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return bARMv7;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
