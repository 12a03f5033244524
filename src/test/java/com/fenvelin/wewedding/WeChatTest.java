/*
 * Drives the flutter_thirdsdk channel's WeChat share and pay methods end to end inside
 * Robolectric. Each test calls a method on MainActivity, reads the request back out of the intent
 * started toward com.tencent.mm, and answers as WeChat would by handing a response to
 * WXEntryActivity or WXPayEntryActivity. It then awaits the RecordingResult that the channel
 * filled in. Tests that remove the com.tencent.mm package call installWeChat again before they
 * expect a send to go through.
 */
package com.fenvelin.wewedding;

import static com.fenvelin.TestSupport.assertEntriesRelay;
import static com.fenvelin.TestSupport.call;
import static com.fenvelin.TestSupport.grantSharePermissions;
import static com.fenvelin.TestSupport.installWeChat;
import static com.fenvelin.TestSupport.nextStartedActivity;
import static com.fenvelin.TestSupport.serveImage;
import static com.fenvelin.TestSupport.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.fenvelin.TestSupport.RecordingResult;
import com.fenvelin.flutterthirdsdk.BaseWXPayEntryActivity;
import com.fenvelin.plugin.flutterwechat.FlutterWechatPlugin;
import com.fenvelin.wewedding.wxapi.WXEntryActivity;
import com.fenvelin.wewedding.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class WeChatTest {
    /**
     * The app under test, started anew before each test; every channel call and broadcast in the
     * tests goes through it.
     */
    private MainActivity activity;
    /**
     * Base that serveImage returned; thumbnail URLs are this plus a path, with /thumb.png loading
     * and /missing.png making the thumbnail fetch fail.
     */
    private String images;

    /**
     * The app is started last, so it comes up with installWeChat, the share permissions and the
     * image server already in place.
     */
    @Before
    public void startWithWeChat() throws Exception {
        installWeChat();
        grantSharePermissions();
        images = serveImage();
        activity = startApp(new Intent(Intent.ACTION_MAIN));
    }

    /**
     * url, title and description stay fixed; only the share target (wxsession or wxtimeline) and
     * the thumbnail path vary, and the result fills in once the app answers the call.
     */
    private RecordingResult shareLink(String media, String thumbPath) {
        return call(activity, "flutter_thirdsdk", "shareLink", "url", "https://example.com/card", "title", "Card",
                "thumburl", images + thumbPath, "desc", "Our day", "shareMedia", media);
    }

    /** The request that WeChat was started with. */
    private static SendMessageToWX.Req sentToWeChat() {
        Intent toWeChat = nextStartedActivity();
        assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
        // Rebuilds the request from the started intent's extras, the bundle the app handed to
        // WeChat, so scene, title and media object can be checked.
        return new SendMessageToWX.Req(toWeChat.getExtras());
    }

    /** WeChat's answer, handed to the app's entry activity as the SDK hands it. */
    private static void answerShare(int errCode) {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = errCode;
        // A fresh entry activity gets onResp directly, so the answer goes through the app's own
        // relay to the pending share result with no WeChat running.
        Robolectric.buildActivity(WXEntryActivity.class).create().get().onResp(resp);
    }

    @Test
    public void shareLinkToAChatIsSentAndSucceeds() {
        RecordingResult result = shareLink("wxsession", "/thumb.png");

        SendMessageToWX.Req req = sentToWeChat();
        // wxsession maps to WXSceneSession; the next test checks that wxtimeline maps to
        // WXSceneTimeline.
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("Card", req.message.title);
        assertEquals("https://example.com/card", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        // Non-empty thumbData shows that the served /thumb.png was fetched and attached before the
        // send.
        assertTrue(req.message.thumbData.length > 0);

        answerShare(BaseResp.ErrCode.ERR_OK);
        // The result stays open until the answer reaches the app; only after answerShare does
        // await see success.
        assertEquals("success", result.await().kind);
    }

    @Test
    public void weChatsCancelAndFailureAnswersReachDart() {
        RecordingResult canceled = shareLink("wxtimeline", "/thumb.png");
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, sentToWeChat().scene);
        answerShare(BaseResp.ErrCode.ERR_USER_CANCEL);
        // A user cancel comes back as error code canceled, kept apart from the generic err.
        assertEquals("canceled", canceled.await().errorCode);

        RecordingResult denied = shareLink("wxsession", "/thumb.png");
        // Asserts the second send also reached WeChat before it is answered.
        sentToWeChat();
        answerShare(BaseResp.ErrCode.ERR_AUTH_DENIED);
        // Auth denied comes back as the generic err, not as canceled.
        assertEquals("err", denied.await().errorCode);
    }

    @Test
    public void aFailedThumbnailOrARefusedSendGivesErr() {
        // With the thumbnail fetch failing, the call ends with err without any answer from WeChat.
        assertEquals("err", shareLink("wxsession", "/missing.png").await().errorCode);

        // With com.tencent.mm removed the send is refused, and the result ends with err instead of
        // staying open.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage("com.tencent.mm");
        assertEquals("err", shareLink("wxsession", "/thumb.png").await().errorCode);
    }

    @Test
    public void shareMiniAppAlwaysGoesToAChat() {
        RecordingResult result = call(activity, "flutter_thirdsdk", "shareMiniApp", "url", "https://example.com/old",
                "title", "Invitation", "thumburl", images + "/thumb.png", "desc", "Come", "path", "pages/card?id=7",
                "appid", "gh_card");

        SendMessageToWX.Req req = sentToWeChat();
        // No shareMedia is passed, yet the scene is still the session one.
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        WXMiniProgramObject miniProgram = (WXMiniProgramObject) req.message.mediaObject;
        assertTrue(miniProgram.userName.startsWith("gh_card"));
        // Only a prefix of userName and the start and end of path are checked, so the app may add
        // to userName or insert text between pages/card and ?id=7.
        assertTrue(miniProgram.path.startsWith("pages/card") && miniProgram.path.endsWith("?id=7"));
        // The url argument survives unchanged as the mini program's webpage fallback.
        assertEquals("https://example.com/old", miniProgram.webpageUrl);

        answerShare(BaseResp.ErrCode.ERR_OK);
        assertEquals("success", result.await().kind);
    }

    /**
     * Same pay fields every time; nonceStr and timeStamp are passed along but not asserted below.
     */
    private RecordingResult wechatPay() {
        return call(activity, "flutter_thirdsdk", "wechatpay", "partnerId", "p1", "prepayId", "wx-prepay",
                "packageValue", "Sign=WXPay", "nonceStr", "n1", "timeStamp", "1700000000", "sign", "s1");
    }

    @Test
    public void wechatPaySendsThePayRequestAndReturnsWeChatsAnswer() {
        RecordingResult result = wechatPay();

        Intent toWeChat = nextStartedActivity();
        PayReq req = new PayReq();
        req.fromBundle(toWeChat.getExtras());
        // The Dart call passed no appId, so YOUR_WECHAT_APP_ID is filled in by the app itself.
        assertEquals("YOUR_WECHAT_APP_ID", req.appId);
        assertEquals("p1", req.partnerId);
        assertEquals("wx-prepay", req.prepayId);
        assertEquals("Sign=WXPay", req.packageValue);
        assertEquals("s1", req.sign);

        PayResp resp = new PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.prepayId = "wx-prepay";
        resp.extData = "order-7";
        // Answering through WXPayEntryActivity is what completes the pending wechatpay call;
        // without it await would find nothing.
        Robolectric.buildActivity(WXPayEntryActivity.class).create().get().onResp(resp);

        Map<?, ?> answer = (Map<?, ?>) result.await().value;
        // errCode comes back as the int 0 from ERR_OK, not as a string.
        assertEquals(0, answer.get("errCode"));
        assertEquals("wx-prepay", answer.get("prepayId"));
        assertEquals("order-7", answer.get("extData"));
        // openId, returnKey and transaction only have to be present as keys; their values are not
        // checked.
        assertTrue(answer.containsKey("openId") && answer.containsKey("returnKey") && answer.containsKey("transaction"));
    }

    @Test
    public void wechatPayErrorsAndARetryAfterARefusedSend() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage("com.tencent.mm");
        // With WeChat removed, the call answers by itself, so await returns without any broadcast.
        RecordingResult refused = wechatPay().await();
        assertEquals("err", refused.errorCode);
        assertEquals("调用微信支付失败", refused.errorMessage);

        installWeChat();
        RecordingResult empty = wechatPay();
        // After reinstalling, a broadcast on the pay action with no response extras, held to the
        // app's own package by setPackage, stands in for an empty answer and must end the new call
        // with err.
        activity.sendBroadcast(new Intent(BaseWXPayEntryActivity.getPayIntentAction(activity)).setPackage(activity.getPackageName()));
        assertEquals("err", empty.await().errorCode);
    }

    @Test
    public void entryActivitiesRelayWeChatsAnswerInsideTheAppAndFinish() {
        // Both entry activities are checked with the app package and the same app id that the pay
        // request carried.
        assertEntriesRelay(WXEntryActivity.class, WXPayEntryActivity.class, "com.fenvelin.wewedding", "YOUR_WECHAT_APP_ID");
    }

    @Test
    public void weChatsRegisterBroadcastIsLoggedAndRelayedByThePlugin() {
        // Cleared first so the count of 2 below covers only the WXPlugin lines this broadcast
        // causes.
        ShadowLog.clear();
        activity.sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
        // Idling the main looper delivers the broadcast to its receivers before anything is
        // asserted.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals(2, ShadowLog.getLogsForTag("WXPlugin").size());
        // The plugin's relay shows up as its own broadcast on getRegisterIntentAction among all
        // broadcasts the application has sent.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(intent -> FlutterWechatPlugin.getRegisterIntentAction().equals(intent.getAction())));
    }
}
