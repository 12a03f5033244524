/*
 * Sets up the app process. Multidex is installed when the base context attaches. onCreate then
 * starts Bugly crash reporting in every process, and Umeng analytics and JPush only when running
 * on the main looper. A process name read from /proc decides whether this process uploads crash
 * reports.
 */
package com.fenvelin.wewedding;

import android.content.Context;
import android.os.Looper;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.tencent.bugly.Bugly;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.commonsdk.UMConfigure;

import io.flutter.app.FlutterApplication;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class MainApplication extends FlutterApplication {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        String packageName = getPackageName();
        String processName = getProcessName(android.os.Process.myPid());
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(this);
        // Uploading is enabled when the process name equals the package name, or when the name
        // could not be read and is null.
        strategy.setUploadProcess(processName == null || processName.equals(packageName));
        // 初始化 Bugly
        Bugly.init(this, BuildConfig.BUGLY_APPID, false, strategy);
        // 只有在 UI 线程中才进行以下配置
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // 初始化友盟统计
        UMConfigure.init(this, BuildConfig.UMENG_APPKEY, BuildConfig.UMENG_CHANNEL, UMConfigure.DEVICE_TYPE_PHONE, "");
            // 初始化极光推送
            JPushInterface.setDebugMode(true);
            JPushInterface.init(this);
        }
    }

    /**
     * Reads the first line of /proc/<pid>/cmdline and trims it, which also strips trailing NUL
     * characters. On any error it prints the trace and returns null. The reader is closed in every
     * case.
     */
    private static String getProcessName(int pid) {
        String processName = null;
        BufferedReader in = null;
        try {
            in = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            processName = in.readLine();
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return processName;
    }

}
