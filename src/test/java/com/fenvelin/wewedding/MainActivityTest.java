/*
 * Checks what starting the main app sets up: the application's SDK start-up, the four plugin
 * channels, and JPush notifications reaching Dart from both the launch intent and later intents.
 * notification builds an intent with a title, an alert and a JSON extras string, the three values
 * FlutterJpushEvent reads.
 */
package com.fenvelin.wewedding;

import static com.fenvelin.TestSupport.call;
import static com.fenvelin.TestSupport.messenger;
import static com.fenvelin.TestSupport.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.tencent.bugly.Bugly;
import com.umeng.commonsdk.UMConfigure;

import io.flutter.plugin.common.MethodCall;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static Intent notification(String title) {
        return new Intent(Intent.ACTION_MAIN)
                .putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, title)
                .putExtra(JPushInterface.EXTRA_ALERT, "alert of " + title)
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"order\":\"7\"}");
    }

    @Test
    public void startInitialisesTheSdksAndRegistersTheFourPlugins() {
        // These checks run before any activity has started, so the SDKs must be started by
        // MainApplication itself.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
        assertNotNull(Bugly.applicationContext);
        assertTrue(UMConfigure.getInitStatus());
        assertTrue(ShadowLog.getLogsForTag("JPush").stream().anyMatch(log -> log.msg.contains("com.fenvelin.wewedding")));

        MainActivity activity = startApp(new Intent(Intent.ACTION_MAIN));

        // The channels are compared in this order. flutter_jpush is not among them, and a plain
        // launch sends nothing on it.
        assertEquals(Arrays.asList("flutter_meiqia", "flutter_thirdsdk", "flutter_umeng", "flutter_wechat"),
                List.copyOf(messenger(activity).channels()));
        assertTrue(messenger(activity).sent("flutter_jpush").isEmpty());
    }

    @Test
    public void notificationsOfTheLaunchIntentAndOfNewIntentsReachDart() {
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, notification("cold")).setup();

        // The view intent has no extras, so FlutterJpushEvent returns early for it, and only the
        // cold and warm notifications are counted.
        controller.newIntent(new Intent(Intent.ACTION_VIEW));
        controller.newIntent(notification("warm"));

        List<MethodCall> sent = messenger(controller.get()).sent("flutter_jpush");
        assertEquals(2, sent.size());
        assertEquals("onOpenNotification", sent.get(0).method);
        Map<?, ?> cold = (Map<?, ?>) sent.get(0).arguments;
        assertEquals("cold", cold.get("title"));
        assertEquals("alert of cold", cold.get("alert"));
        // The extras string arrives as the raw JSON text, unparsed.
        assertEquals("{\"order\":\"7\"}", cold.get("extras"));
        assertEquals("warm", ((Map<?, ?>) sent.get(1).arguments).get("title"));
    }

    @Test
    public void umengAndWechatChannelsAnswerNotImplemented() {
        MainActivity activity = startApp(new Intent(Intent.ACTION_MAIN));
        // Both channels are registered, yet they answer these methods with notImplemented.
        assertEquals("notImplemented", call(activity, "flutter_umeng", "init").kind);
        assertEquals("notImplemented", call(activity, "flutter_wechat", "register").kind);
    }
}
