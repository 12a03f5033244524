/*
 * Helpers shared by every test class. A test starts MainActivity or a plain FlutterActivity, then
 * acts as Dart through call, which delivers a MethodCall on the activity's messenger and returns a
 * RecordingResult. RecordingResult.await, idleUntil and nextStartedActivity pump the main looper
 * until background work has answered. install, installWeChat and grantSharePermissions shape the
 * device the plugins see, and serveImage gives download tests a local HTTP server. Its base URL is
 * static state that outlives each test.
 */
package com.fenvelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;

import com.fenvelin.flutterthirdsdk.BaseWXEntryActivity;
import com.fenvelin.flutterthirdsdk.BaseWXPayEntryActivity;
import com.fenvelin.wewedding.MainActivity;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayResp;

import io.flutter.app.FlutterActivity;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The tests' one helper: starts the app, plays Dart and the other apps, records answers. */
public final class TestSupport {
    private static String imageServer;

    private TestSupport() {
    }

    /** A MethodChannel.Result that records the one answer, from any thread. */
    public static final class RecordingResult implements MethodChannel.Result {
        /**
         * Counts down on the first answer only. record reads it to reject a second answer, and
         * await polls it to stop waiting.
         */
        private final CountDownLatch answered = new CountDownLatch(1);
        public volatile String kind;
        public volatile Object value;
        public volatile String errorCode;
        public volatile String errorMessage;

        @Override
        public void success(Object result) {
            record("success", result, null, null);
        }

        @Override
        public void error(String code, String message, Object details) {
            // Error replies keep their details object in value, so tests read an error's details
            // from value and its code from errorCode.
            record("error", details, code, message);
        }

        @Override
        public void notImplemented() {
            record("notImplemented", null, null, null);
        }

        private void record(String kind, Object value, String code, String message) {
            // Any second reply, of any kind, throws, so a plugin that answers twice fails the
            // test.
            if (answered.getCount() == 0) {
                throw new IllegalStateException("Reply already submitted");
            }
            this.value = value;
            this.errorCode = code;
            this.errorMessage = message;
            // The volatile kind is written last, so a reader that sees kind non-null also sees
            // value and the error fields; countDown then releases await.
            this.kind = kind;
            answered.countDown();
        }

        /** Runs the main looper until the answer has come. */
        public RecordingResult await() {
            idleUntil(() -> answered.getCount() == 0);
            return this;
        }
    }

    /** Runs a test class in the com.fenvelin.user app, whose manifest the build packages apart. */
    public static final class UserAppRunner extends RobolectricTestRunner {
        public UserAppRunner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected Properties getBuildSystemApiProperties() {
            Properties properties = new Properties();
            // The path is relative to the working directory, so tests must run from the module
            // root. A missing or unreadable file fails the whole class with IllegalStateException.
            try (InputStream in = new FileInputStream("target/robolectric/user/com/android/tools/test_config.properties")) {
                properties.load(in);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return properties;
        }
    }

    /** Runs the main looper, letting background threads work, until the condition holds. */
    public static void idleUntil(BooleanSupplier condition) {
        // The deadline is ten seconds of wall time. The looper is idled once before the first
        // check, so work that is already posted runs even when the condition then holds at once.
        long end = System.currentTimeMillis() + 10_000;
        shadowOf(Looper.getMainLooper()).idle();
        boolean holds;
        // holds keeps the result of the last check, so a condition met on the final round still
        // passes. Each round sleeps 10 ms so that background threads can post to the main looper.
        while (!(holds = condition.getAsBoolean()) && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", holds);
    }

    /** Starts MainActivity as the launcher does, with the given launch intent. */
    public static MainActivity startApp(Intent launchIntent) {
        return Robolectric.buildActivity(MainActivity.class, launchIntent).setup().get();
    }

    public static BinaryMessenger messenger(FlutterActivity activity) {
        // The key only names a registrar. The messenger it returns is the activity's own, the one
        // the plugin channels are on, as MainActivityTest's channels() check shows.
        return activity.registrarFor(TestSupport.class.getName()).messenger();
    }

    /** Dart calls a method on a channel; keys and values alternate in the arguments. */
    public static RecordingResult call(FlutterActivity activity, String channel, String method, Object... keysAndValues) {
        Map<String, Object> arguments = new HashMap<>();
        // Entries run key, value, key, value. An odd count throws ArrayIndexOutOfBoundsException,
        // and a non-String key throws ClassCastException. No arguments give an empty map.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            arguments.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        RecordingResult result = new RecordingResult();
        // The result may come back unanswered. A handler that replies at once has already filled
        // it; otherwise the caller must await it.
        messenger(activity).deliver(channel, new MethodCall(method, arguments), result);
        return result;
    }

    /**
     * Hands WeChat's answers to an app's entry activities, as the SDK does, and checks that each
     * relays its answer as a broadcast inside the app and finishes.
     */
    public static void assertEntriesRelay(Class<? extends BaseWXEntryActivity> entryClass,
            Class<? extends BaseWXPayEntryActivity> payEntryClass, String packageName, String wechatAppId) {
        // Only create runs before onResp. The share answer is handed over before the pay answer,
        // and the index checks below depend on that order.
        BaseWXEntryActivity entry = Robolectric.buildActivity(entryClass).create().get();
        entry.onResp(new SendMessageToWX.Resp());
        BaseWXPayEntryActivity payEntry = Robolectric.buildActivity(payEntryClass).create().get();
        payEntry.onResp(new PayResp());

        // Only actions starting with com.fenvelin count, so other broadcasts the application sends
        // can't shift the indexes used below.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(intent -> intent.getAction().startsWith("com.fenvelin")).collect(Collectors.toList());
        // For app id X the share action is
        // com.fenvelin.flutterthirdsdk.FlutterThirdsdkPlugin.X.share, and the pay action ends in
        // .pay instead.
        String prefix = "com.fenvelin.flutterthirdsdk.FlutterThirdsdkPlugin." + wechatAppId;
        assertEquals(prefix + ".share", sent.get(0).getAction());
        assertEquals(prefix + ".pay", sent.get(1).getAction());
        assertEquals(packageName, sent.get(0).getPackage());
        assertEquals(packageName, sent.get(1).getPackage());
        assertTrue(entry.isFinishing() && payEntry.isFinishing());
    }

    /** Installs another app's package, with its signature and meta-data, on this device. */
    public static void install(String packageName, Signature signature, Bundle metaData) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // A null signature leaves signatures null. That is enough where a test only needs the
        // package to be present, as the QQ and Weibo installs are.
        info.signatures = signature == null ? null : new Signature[]{signature};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.metaData = metaData;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Installs the WeChat app as the WeChat SDK checks it: its certificate and SDK versions. */
    public static void installWeChat() throws Exception {
        // The signature the SDK compares against is read by reflection from the SDK's own private
        // static field. The fake install therefore matches whatever that SDK checks.
        java.lang.reflect.Field field = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm")
                .getDeclaredField("WX_APP_SIGNATURE");
        field.setAccessible(true);
        Bundle metaData = new Bundle();
        metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", android.os.Build.VERSION.SDK_INT);
        metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME",
                "com.tencent.mm.plugin.wallet_index.ui.OrderHandlerUI");
        install("com.tencent.mm", new Signature((String) field.get(null)), metaData);
    }

    public static void grantSharePermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** The next activity that the app started, waiting for background work if need be. */
    public static Intent nextStartedActivity() {
        // The one-element array lets the lambda keep what it read. getNextStartedActivity removes
        // the intent it returns, so each call yields the next start, and a consumed start is not
        // seen again.
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * Serves a small PNG at /thumb.png on 127.0.0.1 (/missing.png answers 404, other paths their own
     * path as text) and gives the base URL.
     * One server runs until the JVM ends.
     */
    public static synchronized String serveImage() throws IOException {
        // Later calls reuse the first server; synchronized stops two threads from each starting
        // one.
        if (imageServer != null) {
            return imageServer;
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            boolean found = !path.equals("/missing.png");
            // For example, /page.html gets a 200 whose body is its own ten-byte path text, which
            // is not image data.
            byte[] body = path.equals("/thumb.png") ? png.toByteArray() : found ? path.getBytes() : new byte[0];
            // A length of -1 means no body, so /missing.png gets a bare 404, and writing the empty
            // array adds nothing.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        imageServer = "http://127.0.0.1:" + server.getAddress().getPort();
        return imageServer;
    }
}
