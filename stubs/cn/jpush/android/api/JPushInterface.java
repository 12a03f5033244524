package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for JPush's client SDK (a push service, not served): the extras names that a
 * notification intent carries, the debug switch and init. It connects to no push server; init only
 * logs the app it starts for.
 */
public class JPushInterface {
    public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    private static boolean debugMode;

    public static void setDebugMode(boolean enable) {
        debugMode = enable;
    }

    public static void init(Context context) {
        Log.i("JPush", "init " + context.getPackageName() + (debugMode ? " (debug)" : ""));
    }
}
