/*
 * Relays JPush notifications from intents to Dart. The constructor opens the "flutter_jpush"
 * channel on the activity's messenger. Each onNewIntent call then either returns early or sends
 * exactly one "onOpenNotification" call, whose map always has the keys title, alert and extras.
 */
package com.fenvelin.plugin.flutterjpush;

import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import io.flutter.app.FlutterActivity;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands a JPush notification that an intent carries to Dart on channel "flutter_jpush".
 */
public class FlutterJpushEvent {
    private final MethodChannel channel;

    public FlutterJpushEvent(FlutterActivity activity) {
        channel = new MethodChannel(activity.registrarFor(FlutterJpushEvent.class.getName()).messenger(), "flutter_jpush");
    }

    /**
     * Sends "onOpenNotification" with the title, alert and extras; an intent without a notification
     * title or alert sends nothing.
     */
    public void onNewIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        // Either key alone is enough to send. Bundle.getString gives null for an absent key, so an
        // intent with only an alert sends a null title, and a missing extras string reaches Dart
        // as null.
        if (extras == null || !(extras.containsKey(JPushInterface.EXTRA_NOTIFICATION_TITLE)
                || extras.containsKey(JPushInterface.EXTRA_ALERT))) {
            return;
        }
        Map<String, Object> notification = new HashMap<>();
        notification.put("title", extras.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE));
        notification.put("alert", extras.getString(JPushInterface.EXTRA_ALERT));
        notification.put("extras", extras.getString(JPushInterface.EXTRA_EXTRA));
        channel.invokeMethod("onOpenNotification", notification);
    }
}
