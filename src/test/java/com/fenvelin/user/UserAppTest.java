/*
 * Runs under UserAppRunner, so the application and manifest are those of the com.fenvelin.user app
 * rather than the main app's. Checks that app's WeChat entries, its register receiver and its
 * plugin setup.
 */
package com.fenvelin.user;

import static com.fenvelin.TestSupport.call;
import static com.fenvelin.TestSupport.install;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.fenvelin.TestSupport;
import com.fenvelin.user.wxapi.WXEntryActivity;
import com.fenvelin.user.wxapi.WXPayEntryActivity;

import io.flutter.app.FlutterActivity;
import io.flutter.plugins.GeneratedPluginRegistrant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The com.fenvelin.user app, under its own manifest. */
@RunWith(TestSupport.UserAppRunner.class)
public class UserAppTest {

    @Test
    public void entriesRelayWeChatsAnswerInsideTheUserAppAndFinish() {
        TestSupport.assertEntriesRelay(WXEntryActivity.class, WXPayEntryActivity.class, "com.fenvelin.user", "YOUR_USER_WECHAT_APP_ID");
    }

    @Test
    public void weChatsRegisterBroadcastIsLogged() {
        // Clearing the log first makes the count exact: only the broadcast below may produce the
        // one WXPlugin entry, once the looper has delivered it.
        ShadowLog.clear();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, ShadowLog.getLogsForTag("WXPlugin").size());
    }

    @Test
    public void sharingWithoutAnAppIdIsNotSupported() {
        install("com.tencent.mobileqq", null, null);
        // A bare FlutterActivity with the registrant is used and QQ is installed, yet Weibo and QQ
        // both report unsupported here, unlike in the main app, where Weibo reports supported.
        FlutterActivity activity = Robolectric.buildActivity(FlutterActivity.class).setup().get();
        GeneratedPluginRegistrant.registerWith(activity);

        assertEquals(false, call(activity, "flutter_thirdsdk", "isSupport", "shareMedia", "SINA").value);
        assertEquals(false, call(activity, "flutter_thirdsdk", "isSupport", "shareMedia", "QQ").value);
    }
}
