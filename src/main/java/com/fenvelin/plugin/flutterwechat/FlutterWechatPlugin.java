/*
 * Registers a handler on the "flutter_wechat" channel that answers every call with notImplemented.
 * It also provides static helpers for building broadcast action strings and matching intent
 * filters. Each action is the class name, then Constants.appId, then a suffix. Constants.appId is
 * read on every call, so it must be set before any action or filter is built. With a null appId
 * the action becomes "com.fenvelin.plugin.flutterwechat.FlutterWechatPlugin.null.register".
 */
package com.fenvelin.plugin.flutterwechat;

import android.content.IntentFilter;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

/**
 * FlutterWechatPlugin
 */
public class FlutterWechatPlugin implements MethodChannel.MethodCallHandler {

    private final PluginRegistry.Registrar registrar;

    public FlutterWechatPlugin(PluginRegistry.Registrar registrar) {
        this.registrar = registrar;
    }

    public static void registerWith(PluginRegistry.Registrar registrar) {
        final MethodChannel channel = new MethodChannel(registrar.messenger(), "flutter_wechat");
        channel.setMethodCallHandler(new FlutterWechatPlugin(registrar));
    }


    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        result.notImplemented();
    }

    private void startPay(MethodCall arguments, final MethodChannel.Result result) {

    }

    public static String getPayIntentAction() {
        // Class name, appId and ".pay". With appId "abc" this is
        // com.fenvelin.plugin.flutterwechat.FlutterWechatPlugin.abc.pay.
        return FlutterWechatPlugin.class.getName() + "." + Constants.appId + ".pay";
    }

    /**
     * The filter holds exactly one action, so a receiver registered with it only hears pay
     * broadcasts for the appId current at this moment.
     */
    public static IntentFilter makePayIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(getPayIntentAction());
        return filter;
    }

    /**
     * With appId "abc" this is com.fenvelin.plugin.flutterwechat.FlutterWechatPlugin.abc.register,
     * which is the action AppRegister broadcasts.
     */
    public static String getRegisterIntentAction() {
        return FlutterWechatPlugin.class.getName() + "." + Constants.appId + ".register";
    }

    public static IntentFilter makeRegisterIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(getRegisterIntentAction());
        return filter;
    }

    private void startRegister(String appId, Runnable runnable) {

    }
}
