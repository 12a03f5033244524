package io.flutter.plugin.common;

import android.app.Activity;

/**
 * Stand-in for the Flutter engine's PluginRegistry (the engine is not served): the members that
 * the plugins call.
 */
public interface PluginRegistry {
    Registrar registrarFor(String pluginKey);

    /**
     * Flutter's Registrar has many more members than these three.
     */
    interface Registrar {
        Activity activity();

        BinaryMessenger messenger();

        Registrar addRequestPermissionsResultListener(RequestPermissionsResultListener listener);
    }

    interface RequestPermissionsResultListener {
        boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }
}
