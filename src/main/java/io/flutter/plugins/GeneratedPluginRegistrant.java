/*
 * Registers the app's four plugins on any PluginRegistry, in a fixed order. Each plugin gets a
 * registrar keyed by its fully qualified class name. UserAppTest passes a bare FlutterActivity as
 * the registry.
 */
package io.flutter.plugins;

import com.fenvelin.flutterthirdsdk.FlutterThirdsdkPlugin;
import com.fenvelin.plugin.fluttermeiqia.FlutterMeiqiaPlugin;
import com.fenvelin.plugin.flutterumeng.FlutterUmengPlugin;
import com.fenvelin.plugin.flutterwechat.FlutterWechatPlugin;

import io.flutter.plugin.common.PluginRegistry;

/**
 * Registers the app's plugins, each under its class name.
 */
public final class GeneratedPluginRegistrant {
    public static void registerWith(PluginRegistry registry) {
        // Each key is the plugin's class name written out as a string, so it has to be kept in
        // step with the import by hand.
        FlutterThirdsdkPlugin.registerWith(registry.registrarFor("com.fenvelin.flutterthirdsdk.FlutterThirdsdkPlugin"));
        FlutterMeiqiaPlugin.registerWith(registry.registrarFor("com.fenvelin.plugin.fluttermeiqia.FlutterMeiqiaPlugin"));
        FlutterUmengPlugin.registerWith(registry.registrarFor("com.fenvelin.plugin.flutterumeng.FlutterUmengPlugin"));
        FlutterWechatPlugin.registerWith(registry.registrarFor("com.fenvelin.plugin.flutterwechat.FlutterWechatPlugin"));
    }
}
