package io.flutter.app;

import android.app.Application;

/**
 * Stand-in for the Flutter engine's FlutterApplication (the engine is not served). It starts no
 * engine; the app's own onCreate does the rest.
 */
public class FlutterApplication extends Application {
}
