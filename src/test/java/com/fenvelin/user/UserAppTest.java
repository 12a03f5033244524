package com.fenvelin.user;

import static com.fenvelin.TestSupport.call;
import static com.fenvelin.TestSupport.install;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.fenvelin.TestSupport;
import com.fenvelin.user.wxapi.WXEntryActivity;
import com.fenvelin.user.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayResp;

import io.flutter.app.FlutterActivity;
import io.flutter.plugins.GeneratedPluginRegistrant;

import java.util.List;
import java.util.stream.Collectors;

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
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).create().get();
        entry.onResp(new SendMessageToWX.Resp());
        WXPayEntryActivity payEntry = Robolectric.buildActivity(WXPayEntryActivity.class).create().get();
        payEntry.onResp(new PayResp());

        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(intent -> intent.getAction().startsWith("com.fenvelin")).collect(Collectors.toList());
        String prefix = "com.fenvelin.flutterthirdsdk.FlutterThirdsdkPlugin.YOUR_USER_WECHAT_APP_ID";
        assertEquals(prefix + ".share", sent.get(0).getAction());
        assertEquals(prefix + ".pay", sent.get(1).getAction());
        assertEquals("com.fenvelin.user", sent.get(0).getPackage());
        assertEquals("com.fenvelin.user", sent.get(1).getPackage());
        assertTrue(entry.isFinishing() && payEntry.isFinishing());
    }

    @Test
    public void weChatsRegisterBroadcastIsLogged() {
        ShadowLog.clear();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, ShadowLog.getLogsForTag("WXPlugin").size());
    }

    @Test
    public void sharingWithoutAnAppIdIsNotSupported() {
        install("com.tencent.mobileqq", null, null);
        FlutterActivity activity = Robolectric.buildActivity(FlutterActivity.class).setup().get();
        GeneratedPluginRegistrant.registerWith(activity);

        assertEquals(false, call(activity, "flutter_thirdsdk", "isSupport", "shareMedia", "SINA").value);
        assertEquals(false, call(activity, "flutter_thirdsdk", "isSupport", "shareMedia", "QQ").value);
    }
}
