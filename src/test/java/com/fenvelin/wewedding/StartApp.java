/*
 * Builds the package's launch intent, adds JPush's notification title and alert extras to it, and
 * drives the activity class named in that intent through Robolectric's setup. It then takes a
 * messenger from the activity's registrar and prints the application class, the activity class,
 * the channels that messenger reports and every call it reports as sent on flutter_jpush.
 */
package com.fenvelin.wewedding;

import android.app.Application;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import io.flutter.app.FlutterActivity;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command (not part of `mvn test`): starts the app from its manifest as the
 * launcher does, with a notification in the launch intent, and prints what Dart sees.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage returns null when the manifest declares no launcher activity,
        // and then this chained putExtra throws.
        Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName())
                .putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, "找我婚礼")
                .putExtra(JPushInterface.EXTRA_ALERT, "Your invitation was opened");
        // asSubclass throws ClassCastException if the launcher activity is not a FlutterActivity,
        // so the run stops before any activity is built.
        Class<? extends FlutterActivity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(FlutterActivity.class);
        // setup runs create, start, postCreate, resume and visible, so the launch extras have
        // passed through the whole start-up before anything is printed.
        FlutterActivity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        BinaryMessenger messenger = activity.registrarFor(StartApp.class.getName()).messenger();
        System.out.println("[start] application " + application.getClass().getName());
        System.out.println("[start] activity " + activity.getClass().getName() + " resumed");
        System.out.println("[start] plugin channels " + messenger.channels());
        for (MethodCall call : messenger.sent("flutter_jpush")) {
            System.out.println("[start] flutter_jpush <- " + call.method + " " + call.arguments);
        }
    }
}
