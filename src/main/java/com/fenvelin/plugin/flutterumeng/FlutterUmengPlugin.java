/*
 * Registers a handler on the "flutter_umeng" channel that answers every call with notImplemented,
 * so Dart callers get a MissingPluginException.
 */
package com.fenvelin.plugin.flutterumeng;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

/**
 * FlutterUmengPlugin
 */
public class FlutterUmengPlugin implements MethodChannel.MethodCallHandler {

    private final PluginRegistry.Registrar registrar;

    /**
     * Plugin registration.
     */
    public static void registerWith(PluginRegistry.Registrar registrar) {
        final MethodChannel channel = new MethodChannel(registrar.messenger(), "flutter_umeng");
        channel.setMethodCallHandler(new FlutterUmengPlugin(registrar));
    }

    public FlutterUmengPlugin(PluginRegistry.Registrar registrar) {
        this.registrar = registrar;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        result.notImplemented();
    }
}
