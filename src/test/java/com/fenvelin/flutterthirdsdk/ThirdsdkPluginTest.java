/*
 * Drives the main app's "flutter_thirdsdk" channel, with the test acting both as Dart and as the
 * other apps. A share or login runs in steps that the tests replay in order. The plugin starts a
 * helper activity, and the test builds that helper from the started intent. The helper then asks
 * the other app for a result or starts it. The test hands back that app's answer, which has to end
 * up as the Dart result or a listener callback. Each test starts a fresh MainActivity and makes
 * its own installs and grants.
 */
package com.fenvelin.flutterthirdsdk;

import static com.fenvelin.TestSupport.call;
import static com.fenvelin.TestSupport.grantSharePermissions;
import static com.fenvelin.TestSupport.install;
import static com.fenvelin.TestSupport.installWeChat;
import static com.fenvelin.TestSupport.nextStartedActivity;
import static com.fenvelin.TestSupport.serveImage;
import static com.fenvelin.TestSupport.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.alipay.sdk.app.PayTask;
import com.fenvelin.TestSupport.RecordingResult;
import com.fenvelin.wewedding.MainActivity;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;

@RunWith(RobolectricTestRunner.class)
public class ThirdsdkPluginTest {
    private MainActivity activity;

    @Before
    public void start() {
        activity = startApp(new Intent(Intent.ACTION_MAIN));
    }

    private RecordingResult shareLink(String media, String thumbUrl) {
        // Every share sends the same link, title and description, so only the medium and the
        // thumbnail vary. A null thumbUrl goes through as a null argument.
        return call(activity, "flutter_thirdsdk", "shareLink", "url", "https://example.com/card", "title", "Card",
                "thumburl", thumbUrl, "desc", "Our day", "shareMedia", media);
    }

    /** Starts the helper activity that the app asked for. */
    private static <T extends Activity> ActivityController<T> startHelper(Class<T> helper) {
        // Consumes the next started activity and fails unless it targets the expected helper.
        // setup then runs the helper's whole start-up, so it has issued its own request before
        // this returns.
        Intent intent = nextStartedActivity();
        assertEquals(helper.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(helper, intent).setup();
    }

    /** The other app answers the helper's request for a result. */
    private static void answer(Activity helper, int resultCode, Intent data) {
        // Takes, and so removes, the helper's next for-result request, then returns the answer on
        // that same intent, as the other app would.
        ShadowActivity.IntentForResult request = shadowOf(helper).getNextStartedActivityForResult();
        shadowOf(helper).receiveResult(request.intent, resultCode, data);
    }

    @Test
    public void shareToQQAndQZoneGoesThroughTheHelperAndQQsAnswerReachesDart() {
        grantSharePermissions();
        // Installing QQ's package with no signature or meta-data is enough for shares to be routed
        // to QQ.
        install("com.tencent.mobileqq", null, null);

        RecordingResult toQQ = shareLink("QQ", "https://example.com/t.png");
        Activity helper = startHelper(TencentHelperActivity.class).get();
        ShadowActivity.IntentForResult request = shadowOf(helper).getNextStartedActivityForResult();
        // The QQ share must be started for a result under this request code, addressed to QQ's
        // package, with the link and the thumbnail URL as extras.
        assertEquals(10103, request.requestCode);
        assertEquals("com.tencent.mobileqq", request.intent.getPackage());
        assertEquals("https://example.com/card", request.intent.getStringExtra("targetUrl"));
        assertEquals("https://example.com/t.png", request.intent.getStringExtra("imageUrl"));
        // A response JSON with ret 0 counts as success, and the helper must finish once it has
        // answered.
        shadowOf(helper).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("response", "{\"ret\":0}"));
        assertEquals("success", toQQ.await().kind);
        assertTrue(helper.isFinishing());

        RecordingResult toQZone = shareLink("QZONE", "https://example.com/t.png");
        helper = startHelper(TencentHelperActivity.class).get();
        request = shadowOf(helper).getNextStartedActivityForResult();
        assertEquals(10104, request.requestCode);
        // The QZone share carries the thumbnail as the first element of a string list rather than
        // as a single string.
        assertEquals("https://example.com/t.png", request.intent.getStringArrayListExtra("imageUrl").get(0));
        shadowOf(helper).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        // A canceled result with no data intent reaches Dart as the error code canceled.
        assertEquals("canceled", toQZone.await().errorCode);

        RecordingResult failed = shareLink("QQ", null);
        helper = startHelper(TencentHelperActivity.class).get();
        // An error_code and error_message in the answer reach Dart as the error code err, with the
        // message as details, which RecordingResult keeps in value.
        answer(helper, Activity.RESULT_OK, new Intent().putExtra("error_code", 110).putExtra("error_message", "bad share"));
        RecordingResult answer = failed.await();
        assertEquals("err", answer.errorCode);
        assertEquals("bad share", answer.value);
    }

    @Test
    public void shareToWeiboDownloadsTheThumbnailAndWeibosAnswerReachesDart() throws Exception {
        grantSharePermissions();
        // Thumbnails come from the local server, so the test needs no outside network.
        String images = serveImage();

        RecordingResult shared = shareLink("SINA", images + "/thumb.png");
        ActivityController<WeiboHelperActivity> helper = startHelper(WeiboHelperActivity.class);
        // Once the helper is up, the next started activity is the share to Weibo itself, and its
        // thumbData holds the downloaded image bytes.
        Intent toWeibo = nextStartedActivity();
        assertEquals("com.sina.weibo", toWeibo.getPackage());
        assertEquals("Card", toWeibo.getStringExtra("title"));
        assertEquals("https://example.com/card", toWeibo.getStringExtra("actionUrl"));
        assertTrue(toWeibo.getByteArrayExtra("thumbData").length > 0);
        // Weibo answers the helper through onNewIntent with a result extra, not through an
        // activity result.
        helper.newIntent(new Intent().putExtra(WbShareHandler.EXTRA_SHARE_RESULT, WbShareHandler.RESULT_SUCCESS));
        assertEquals("success", shared.await().kind);

        RecordingResult canceled = shareLink("SINA", images + "/thumb.png");
        helper = startHelper(WeiboHelperActivity.class);
        // Consumes the Weibo start so that the next startHelper finds the helper start first.
        nextStartedActivity();
        helper.newIntent(new Intent().putExtra(WbShareHandler.EXTRA_SHARE_RESULT, WbShareHandler.RESULT_CANCEL));
        assertEquals("canceled", canceled.await().errorCode);

        // A 404 for the thumbnail ends the share with err before anything is started for Weibo.
        RecordingResult noThumbnail = shareLink("SINA", images + "/missing.png");
        startHelper(WeiboHelperActivity.class);
        assertEquals("err", noThumbnail.await().errorCode);

        // Robolectric's BitmapFactory otherwise accepts any bytes. Turning that off makes the text
        // body served for /page.html fail to decode, so the share ends with err.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        RecordingResult notAnImage = shareLink("SINA", images + "/page.html");
        startHelper(WeiboHelperActivity.class);
        assertEquals("err", notAnImage.await().errorCode);
    }

    @Test
    public void anotherMediaOrMethodIsNotImplemented() {
        grantSharePermissions();
        // Both answers are read without await. With the permissions granted, an unknown medium or
        // method is refused before any helper starts.
        assertEquals("notImplemented", shareLink("FACEBOOK", null).kind);
        assertEquals("notImplemented", call(activity, "flutter_thirdsdk", "login").kind);
    }

    @Test
    public void withoutPermissionsAShareWaitsForTheAnswerToRequest123() {
        install("com.tencent.mobileqq", null, null);
        RecordingResult result = shareLink("QQ", null);

        // Without the share permissions, the plugin asks for them under request code 123, starts
        // nothing else, and leaves Dart's result unanswered.
        assertEquals(123, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, nextStartedActivity().getAction());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertNull(result.kind);
        call(activity, "flutter_thirdsdk", "isSupport", "shareMedia", "SINA");

        // Granting only READ_PHONE_STATE under code 123 lets the held share go on to start the QQ
        // helper.
        activity.onRequestPermissionsResult(123, new String[]{android.Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        startHelper(TencentHelperActivity.class);
    }

    @Test
    public void alipayPassesPayTasksMapToDartOrErr() {
        // setPaid is static state on PayTask, so the finally block clears it even when an
        // assertion fails and later calls see the unpaid state.
        PayTask.setPaid(true);
        try {
            Map<?, ?> paid = (Map<?, ?>) call(activity, "flutter_thirdsdk", "alipay", "payInfo", "order=7").await().value;
            // PayTask's result map reaches Dart as the answer, so its resultStatus arrives as the
            // string 9000.
            assertEquals("9000", paid.get("resultStatus"));
        } finally {
            PayTask.setPaid(false);
        }

        // Without payInfo the plugin answers with the error code err.
        assertEquals("err", call(activity, "flutter_thirdsdk", "alipay").await().errorCode);
    }

    @Test
    public void isSupportChecksTheInstalledAppAndTheAppId() throws Exception {
        // Before any install, WeChat, QQ and QZone report unsupported, while Weibo reports
        // supported.
        assertEquals(false, call(activity, "flutter_thirdsdk", "isSupport", "shareMedia", "wxsession").value);
        assertEquals(false, call(activity, "flutter_thirdsdk", "isSupport", "shareMedia", "QQ").value);
        assertEquals(false, call(activity, "flutter_thirdsdk", "isSupport", "shareMedia", "QZONE").value);
        assertEquals(true, call(activity, "flutter_thirdsdk", "isSupport", "shareMedia", "SINA").value);

        installWeChat();
        install("com.tencent.mobileqq", null, null);
        // Installing WeChat with the signature its SDK expects, together with QQ's package, turns
        // these checks true. An unknown medium answers notImplemented rather than false.
        assertEquals(true, call(activity, "flutter_thirdsdk", "isSupport", "shareMedia", "wxtimeline").value);
        assertEquals(true, call(activity, "flutter_thirdsdk", "isSupport", "shareMedia", "QQ").value);
        assertEquals(true, call(activity, "flutter_thirdsdk", "isSupport", "shareMedia", "QZONE").value);
        assertEquals("notImplemented", call(activity, "flutter_thirdsdk", "isSupport", "shareMedia", "FACEBOOK").kind);
    }

    /** Records what a QQ login hands its listener. */
    private static final class QQLogin implements IUiListener {
        Object complete;
        UiError error;
        boolean canceled;
        @Override
        public void onComplete(Object response) { complete = response; }
        @Override
        public void onError(UiError e) { error = e; }
        @Override
        public void onCancel() { canceled = true; }
    }

    private Activity qqLogin(QQLogin listener) {
        // The login is driven through Helper directly rather than through a Dart call, with the
        // test's recorder as the listener.
        new TencentHelperActivity.Helper(activity, listener).login();
        Activity helper = startHelper(TencentHelperActivity.class).get();
        // peek leaves the request in place so that answer can take it afterwards.
        assertEquals(11101, shadowOf(helper).peekNextStartedActivityForResult().requestCode);
        return helper;
    }

    @Test
    public void qqLoginAnswersTheLoginValuesWithUserInfo() throws Exception {
        install("com.tencent.mobileqq", null, null);
        QQLogin login = new QQLogin();
        Activity helper = qqLogin(login);

        answer(helper, Activity.RESULT_OK,
                new Intent().putExtra("response", "{\"openid\":\"o-1\",\"access_token\":\"t-1\",\"expires_in\":7776000}"));
        // Listener calls arrive through the main looper, so the looper is idled before the checks.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // The listener gets the login JSON with a userInfo object added, and the login's openid
        // also appears inside userInfo.
        JSONObject values = (JSONObject) login.complete;
        assertEquals("t-1", values.getString("access_token"));
        assertEquals("o-1", values.getJSONObject("userInfo").getString("openid"));
        assertTrue(helper.isFinishing());
    }

    @Test
    public void qqLoginCancelAndErrorReachTheListener() {
        install("com.tencent.mobileqq", null, null);
        QQLogin canceled = new QQLogin();
        answer(qqLogin(canceled), Activity.RESULT_CANCELED, null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(canceled.canceled);

        QQLogin failed = new QQLogin();
        answer(qqLogin(failed), Activity.RESULT_OK, new Intent().putExtra("error_code", 100044).putExtra("error_message", "denied"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // QQ's int error_code and its error_message land in the UiError unchanged.
        assertEquals(100044, failed.error.errorCode);
        assertEquals("denied", failed.error.errorMessage);
    }

    /** Records what a Weibo login hands its listener. */
    private static final class WeiboLogin implements WbAuthListener {
        Oauth2AccessToken token;
        WbConnectErrorMessage failure;
        boolean canceled;
        @Override
        public void onSuccess(Oauth2AccessToken accessToken) { token = accessToken; }
        @Override
        public void cancel() { canceled = true; }
        @Override
        public void onFailure(WbConnectErrorMessage errorMessage) { failure = errorMessage; }
    }

    private Activity weiboLogin(WeiboLogin listener) {
        new WeiboHelperActivity.Helper(activity).login(listener);
        Activity helper = startHelper(WeiboHelperActivity.class).get();
        // Same steps as qqLogin, with the request code that the Weibo helper uses.
        assertEquals(32973, shadowOf(helper).peekNextStartedActivityForResult().requestCode);
        return helper;
    }

    @Test
    public void weiboLoginAnswersTheToken() {
        install("com.sina.weibo", null, null);
        WeiboLogin login = new WeiboLogin();
        Activity helper = weiboLogin(login);

        answer(helper, Activity.RESULT_OK, new Intent().putExtra("uid", "u-1").putExtra("access_token", "t-1")
                .putExtra("expires_in", "7200").putExtra("refresh_token", "r-1"));
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals("u-1", login.token.getUid());
        assertEquals("t-1", login.token.getToken());
        assertEquals("r-1", login.token.getRefreshToken());
        long lifetime = login.token.getExpiresTime() - System.currentTimeMillis();
        // expires_in is given in seconds as a string, so 7200 gives an expiry about 7,200,000 ms
        // after the answer. The window allows 100 seconds for the time between answering and
        // reading the clock.
        assertTrue(lifetime > 7_100_000 && lifetime <= 7_200_000);
        assertTrue(helper.isFinishing());
    }

    @Test
    public void weiboLoginCancelAndFailureReachTheListener() {
        install("com.sina.weibo", null, null);
        WeiboLogin canceled = new WeiboLogin();
        answer(weiboLogin(canceled), Activity.RESULT_CANCELED, null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(canceled.canceled);

        WeiboLogin failed = new WeiboLogin();
        answer(weiboLogin(failed), Activity.RESULT_OK,
                new Intent().putExtra("error_code", "21327").putExtra("error_message", "token expired"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Weibo's error code stays a string, unlike QQ's int.
        assertEquals("21327", failed.failure.getErrorCode());
        assertEquals("token expired", failed.failure.getErrorMessage());
    }
}
