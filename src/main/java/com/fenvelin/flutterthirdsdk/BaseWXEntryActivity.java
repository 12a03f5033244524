/*
 * Runs the WeChat share round trip. Static helpers download a thumbnail and build a
 * SendMessageToWX.Req. They then register a one-shot receiver and send the request through the
 * SDK. WeChat later launches this activity, which hands the launching intent to the SDK; onResp
 * then rebroadcasts the response inside the app and finishes. The sender and this activity meet
 * only through the action from getShareIntentAction, so both sides read the same wechat_app_id
 * meta-data. WXShareEventHandler turns the rebuilt response's error code into success, cancel or
 * fail hooks.
 */
package com.fenvelin.flutterthirdsdk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Activity that WeChat launches with the result of a request; it closes itself once onResp has
 * rebroadcast that result.
 */
public class BaseWXEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * SDK handle created in onCreate and used only to pass the launching intent to the SDK.
     */
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.log("onCreate", this);
        api = regToWx(this);
        // Printing the extras is wrapped so that a failure while logging them cannot stop
        // handleIntent below from running.
        try {
            Util.printBundle(getIntent().getExtras());
        } catch (Exception e) {
            Log.d("WXPlugin", "BaseWXEntryActivity onCreate handleIntent ERROR");
            e.printStackTrace();
        }
        // handleIntent parses the launching intent and calls back onReq or onResp on this
        // activity.
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {
        Util.log("onReq", this);
    }

    @Override
    public void onResp(BaseResp resp) {
        Util.log("onResp", this);
        //得到响应,采用广播的方式发送
        Intent intent = new Intent();
        // Same action the receiver in shareWx filters on; setPackage limits delivery to this app.
        intent.setAction(getShareIntentAction(this));
        intent.setPackage(getPackageName());
        Bundle bundle = new Bundle();
        // The response is flattened into the bundle so the receiver can rebuild it with
        // fromBundle.
        resp.toBundle(bundle);
        intent.putExtras(bundle);
        sendBroadcast(intent);
        // The activity has no other work once the result is sent, so it closes itself.
        finish();
    }

    @Override
    protected void onResume() {
        Util.log("onResume", this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        Util.log("onPause", this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        Util.log("onDestroy", this);
        super.onDestroy();
    }

    //注册微信
    private static IWXAPI regToWx(Context context) {
        // Both onCreate and shareWx go through this method, so both use the same app id; the true
        // argument asks the SDK to check the app signature.
        String wechatAppId = Util.getMetaValue(context, "wechat_app_id");
        IWXAPI api = WXAPIFactory.createWXAPI(context, wechatAppId, true);
        // 将应用的appId注册到微信
        api.registerApp(wechatAppId);

        return api;
    }

    /**
     * The action is built from the plugin class name, the meta-data app id and ".share". With app
     * id X it is "com.fenvelin.flutterthirdsdk.FlutterThirdsdkPlugin.X.share". The sender and the
     * receiver both call this method, so they always agree.
     */
    public static String getShareIntentAction(Context context) {
        String wechatAppId = Util.getMetaValue(context, "wechat_app_id");
        String className = FlutterThirdsdkPlugin.class.getName();
        return className + "." + wechatAppId + ".share";
    }

    /**
     * Filter that matches only the share action; shareWx registers its one-shot receiver with it.
     */
    public static IntentFilter makeShareIntentFilter(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(getShareIntentAction(context));
        return intentFilter;
    }

    /**
     * Entry point for link shares: builds the request asynchronously, then sends it. Any failure
     * before sending ends in onShareFail on the handler. shareWxScene goes unchanged into
     * req.scene.
     */
    public static void shareWx(final Context context, final WXShareEventHandler wxShareEventHandler, int shareWxScene, String shareJumpUrl, String shareTitle, String shareSubTitle, String shareImageUrl, String shareText){
        createMessageReq(new Util.DataCallBack() {
            @Override
            void onError(Exception e) {
                wxShareEventHandler.onShareFail();
            }

            @Override
            public void onCallback(Object data) {
                // A null result is treated as a failure rather than cast.
                if (data == null){
                    wxShareEventHandler.onShareFail();
                    return;
                }
                SendMessageToWX.Req req = (SendMessageToWX.Req)data;
                BaseWXEntryActivity.shareWx(context, wxShareEventHandler, req);
            }
        }, shareWxScene, shareJumpUrl, shareTitle, shareSubTitle, shareImageUrl, shareText);
    }

    /**
     * Sends a prepared request and wires up the reply. The receiver is registered before sendReq
     * so the broadcast from onResp cannot arrive while nothing is listening.
     */
    public static void shareWx(final Context context, final WXShareEventHandler wxShareEventHandler, SendMessageToWX.Req req){
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Unregisters itself on the first broadcast, so each receiver handles one
                // response; the next share registers a new one.
                context.unregisterReceiver(this);
                Util.log("shareWx.BroadcastReceiver.onReceive", this);
                // Rebuilt as a SendMessageToWX.Resp from whatever onResp wrote into the bundle,
                // because WXShareEventHandler.onResp casts to that type.
                SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
                resp.fromBundle(intent.getExtras());
                wxShareEventHandler.onResp(resp);
            }
        };
        Util.registerReceiver(context, receiver, makeShareIntentFilter(context));
        IWXAPI api = regToWx(context);
        // A false result means the request never reached WeChat.
        if (!api.sendReq(req)) {
            Util.log("api.sendReq fail");
            // 发送失败时不会再收到回调广播
            context.unregisterReceiver(receiver);
            wxShareEventHandler.onShareFail();
        }

    }

    /**
     * Same flow as the link share, but for a mini program card. The card always goes to a chat
     * session, because createMiniAppReq fixes the scene.
     */
    public static void shareMiniApp(final Context context, final WXShareEventHandler wxShareEventHandler, String uri, String title, String imgUrl, String subTitle, String filePath, String appId){
        createMiniAppReq(new Util.DataCallBack() {
            @Override
            void onError(Exception e) {
                wxShareEventHandler.onShareFail();
            }

            @Override
            public void onCallback(Object data) {
                if (data == null){
                    wxShareEventHandler.onShareFail();
                    return;
                }
                SendMessageToWX.Req req = (SendMessageToWX.Req)data;
                BaseWXEntryActivity.shareWx(context, wxShareEventHandler, req);
            }
        }, uri, title, imgUrl, subTitle, filePath, appId);
    }

    /**
     * Downloads imgUrl as the thumbnail, then builds a mini program request. A download error and
     * a null bitmap both reach callBack.onError; on success, onCallback gets the request.
     */
    public static void createMiniAppReq(final Util.DataCallBack callBack, String uri, String title, String imgUrl, String subTitle, String filePath, String appId){
        Util.getBitmapAsync(imgUrl, new Util.DataCallBack() {
            @Override
            void onError(Exception e) {
                Util.log("下载图片失败");
                e.printStackTrace();
                callBack.onError(e);
            }

            @Override
            public void onCallback(Object data) {
                if (data == null){
                    Util.log("下载图片失败");
                    callBack.onError(new Exception("下载图片失败"));
                    return;
                }

                Bitmap thumb = (Bitmap)data;

                WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
                miniProgramObj.webpageUrl = uri; // 兼容低版本的网页链接
                miniProgramObj.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;// 正式版:0，测试版:1，体验版:2
                miniProgramObj.userName = appId;// 小程序原始id
                miniProgramObj.path = filePath; // 小程序页面路径；对于小游戏，可以只传入 query 部分，来实现传参效果，如：传入 "?foo=bar&lang=zh_CN"

                WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
                msg.title = title; // 小程序消息标题
                msg.description = subTitle; // 小程序消息描述
                // 小程序消息封面图片
                msg.setThumbImage(thumb);

                // Recycling comes after setThumbImage; moving it earlier would hand a recycled
                // bitmap to the message.
                thumb.recycle();

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // The transaction is the current time in milliseconds, so two requests built in
                // the same millisecond share it.
                req.transaction = String.valueOf(System.currentTimeMillis());
                req.message = msg;
                req.scene = SendMessageToWX.Req.WXSceneSession; //0:好友 1:朋友圈 2:收藏
                callBack.onCallback(req);
            }
        });
    }

    /**
     * Builds a link-share request: downloads the thumbnail, then makes a webpage message with
     * title, subtitle and the caller's scene.
     */
    public static void createMessageReq(final Util.DataCallBack callBack, final int shareWxScene, String shareJumpUrl, String shareTitle, String shareSubTitle, String shareImageUrl,  String shareText){
        Util.getBitmapAsync(shareImageUrl, new Util.DataCallBack() {
            @Override
            void onError(Exception e) {
                Util.log("下载图片失败");
                e.printStackTrace();
                callBack.onError(e);
            }

            @Override
            public void onCallback(Object data) {
                if (data == null){
                    Util.log("下载图片失败");
                    callBack.onError(new Exception("下载图片失败"));
                    return;
                }

                Bitmap thumb = (Bitmap)data;

                WXTextObject textObj = new WXTextObject();
                textObj.text = shareText;

                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = shareJumpUrl;

                //初始化WXMediaMessage对象，填写标题、描述
                WXMediaMessage msg = new WXMediaMessage();
                msg.mediaObject = webpage;
                msg.description = shareSubTitle;
                msg.title = shareTitle;

                msg.setThumbImage(thumb);
                // Same ordering rule as the mini program request: the bitmap is recycled only
                // after setThumbImage has used it.
                thumb.recycle();

                //构造一个req请求
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = String.valueOf(System.currentTimeMillis());
                req.message = msg;
                // The scene comes from the caller unchanged, unlike the fixed session scene of the
                // mini program request.
                req.scene = shareWxScene;
                callBack.onCallback(req);
            }
        });
    }

    /**
     * onResp is final, so subclasses override only the three hooks, which do nothing by default.
     * shareWx also calls onShareFail directly when a request cannot be built or sent, so that hook
     * can fire without any response.
     */
    public static abstract class WXShareEventHandler extends WXEventHandler{
        @Override
        public final void onResp(BaseResp baseResp) {
            // The cast relies on the receiver in shareWx having rebuilt a SendMessageToWX.Resp.
            SendMessageToWX.Resp shareResp = (SendMessageToWX.Resp)baseResp;
            // ERR_COMM and any code not matched here both go to onShareFail; only ERR_USER_CANCEL
            // counts as a cancel.
            switch (shareResp.errCode){
                case BaseResp.ErrCode.ERR_OK: {
                    onShareSuccess(shareResp);
                    break;
                }
                case BaseResp.ErrCode.ERR_COMM: {
                    Util.log("WXShareEventHandler onShareFail :" + shareResp.errCode + "," + shareResp.errStr);
                    onShareFail();
                    break;
                }
                case BaseResp.ErrCode.ERR_USER_CANCEL: {
                    Util.log("WXShareEventHandler onShareCancel :" + shareResp.errCode + "," + shareResp.errStr);
                    onShareCancel();
                    break;
                }
                default: {
                    Util.log("WXShareEventHandler onShareFail :" + shareResp.errCode + "," + shareResp.errStr);
                    onShareFail();
                    break;
                }
            }

        }

        void onShareSuccess(SendMessageToWX.Resp shareResp){

        }

        void onShareCancel(){

        }

        void onShareFail(){

        }
    }

    /**
     * Base for callbacks that only take responses; onReq is final and empty.
     */
    public static abstract class WXEventHandler implements IWXAPIEventHandler {
        @Override
        public final void onReq(BaseReq baseReq) {
        }
    }
}
