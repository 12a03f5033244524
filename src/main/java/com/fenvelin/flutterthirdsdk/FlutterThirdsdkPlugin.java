/*
 * Connects a Flutter method channel to the WeChat, QQ/QZone and Weibo share SDKs and to WeChat and
 * Alipay payment. Share calls are wrapped in an ExecuteTask kept in the task field. On Android M
 * and later that task either runs at once or waits for a permission request with code 123, and
 * onRequestPermissionsResult resumes it. Payment and support checks skip the permission step and
 * answer directly: WeChat pay through a one-shot broadcast receiver, Alipay from a new thread. The
 * lazily created IWXAPI in api is shared by the support check and WeChat pay.
 */
package com.fenvelin.flutterthirdsdk;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.PluginRegistry.Registrar;
import io.flutter.plugin.common.PluginRegistry.RequestPermissionsResultListener;

import java.util.HashMap;
import java.util.Map;

/**
 * 该类实现了Flutter与具体平台交互的一些业务代码,包括第三方分享,支付
 */
public class FlutterThirdsdkPlugin implements MethodCallHandler, RequestPermissionsResultListener {
    /**
     * Error code passed to result.error when the user cancels a share, so the Dart side can tell a
     * cancel apart from a failure.
     */
    private static final String CANCELED = "canceled";

    /**
     * Error code for every failure reply; CANCELED is the only other code this class passes to
     * result.error.
     */
    private static final String ERR = "err";

    /**
     * Share task waiting to run. Only the shareLink and shareMiniApp branches set it. When
     * permissions are already held it is cleared just before running; when a prompt is shown it
     * stays set until the permission callback runs it.
     */
    private ExecuteTask task = null;

    /**
     * Every SDK call reads the current activity through this registrar at call time, instead of
     * caching an Activity.
     */
    private Registrar _registrar;


    /**
     * Subscribes to permission results so that a share task held across a permission prompt can be
     * resumed later.
     */
    public FlutterThirdsdkPlugin(Registrar registrar) {
        this._registrar = registrar;
        registrar.addRequestPermissionsResultListener(this);
    }

    /**
     * 插件注册入口
     * 1. 注册MethodChannel到flutter与具体平台代码交互
     * 2. 实例化FlutterThirdsdkPlugin类并关联到当前的面板
     * 3. 注册FlutterThirdsdkPlugin监听安卓原声的权限返回事件
     */
    public static void registerWith(Registrar registrar) {
        // The channel name must equal the one used on the Dart side, or no calls reach this
        // handler.
        final MethodChannel channel = new MethodChannel(registrar.messenger(), "flutter_thirdsdk");
        channel.setMethodCallHandler(new FlutterThirdsdkPlugin(registrar));
    }


    /**
     * The two share methods build a task and fall through to the permission step below. Payment,
     * isSupport and unknown methods return early, so they never wait on permissions.
     */
    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Only one pending task is held at a time. A new share call replaces one still waiting for
        // a permission answer; other calls leave it waiting.
        if (call.method.equals("shareLink")) {
            task = getShareLink(result, call.<String>argument("url"),
                    call.<String>argument("title"),
                    call.<String>argument("thumburl"),
                    call.<String>argument("desc"),
                    call.<String>argument("shareMedia")
            );
        } else if (call.method.equals("shareMiniApp")) {
            task = shareMiniApp(result, call.<String>argument("url"),
                    call.<String>argument("title"),
                    call.<String>argument("thumburl"),
                    call.<String>argument("desc"),
                    call.<String>argument("path"),
                    call.<String>argument("appid")
            );
        } else if (call.method.equals("wechatpay")) {
            wechatPay(call, result);
            return;
        } else if (call.method.equals("alipay")) {
            String payInfo = call.argument("payInfo");
            alipay(_registrar.activity(), payInfo, result);
            return;
        } else if (call.method.equals("isSupport")) {
            checkIsSupport(result, call.<String>argument("shareMedia"));
            return;
        } else {
            result.notImplemented();
            return;
        }
        // Below Android M, permissions are granted at install time, so the task runs immediately.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] PERMISSIONS = {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            };
            Activity activity = _registrar.activity();
            int w = activity.checkPermission(PERMISSIONS[0], android.os.Process.myPid(), android.os.Process.myUid());
            int r = activity.checkPermission(PERMISSIONS[1], android.os.Process.myPid(), android.os.Process.myUid());
            // Only the first two entries (write storage and phone state) decide whether to ask,
            // but all three permissions are requested.
            if (w != PackageManager.PERMISSION_GRANTED || r != PackageManager.PERMISSION_GRANTED) {
                Log.d(FlutterThirdsdkPlugin.class.getCanonicalName(), "start request Permissions");
                // Code 123 must match the check in onRequestPermissionsResult. The answer arrives
                // later through that callback, which runs the stored task.
                ActivityCompat.requestPermissions(activity, PERMISSIONS, 123);
            } else {
                // The field is cleared before running, so a task that has already run is not kept.
                ExecuteTask executeTask = task;
                task = null;
                executeTask.run();
            }
        } else {
            ExecuteTask executeTask = task;
            task = null;
            executeTask.run();
        }
    }

    /**
     * 判断当前手机是否包含相应的app,或者对应的id是否正确
     *
     * @param result     flutter的结果类
     * @param shareMedia 第三方名称
     */
    private void checkIsSupport(MethodChannel.Result result, String shareMedia) {
        // shareMedia must be non-null, because a switch on a null String throws
        // NullPointerException.
        Activity activity = _registrar.activity();
        switch (shareMedia) {
            case "wxsession":
            case "wxtimeline":
                // WeChat counts as supported only when the app is installed and the wechat_app_id
                // meta-data is non-empty. The api is created on first use.
                String wxAppId = Util.getMetaValue(activity, "wechat_app_id");
                if (api == null) {
                    regToWx();
                }
                result.success(api.isWXAppInstalled() && !TextUtils.isEmpty(wxAppId));
                break;
            case "QQ":
                String tencentAppId = Util.getMetaValue(activity, "qq_app_id");
                // QQ needs both SDK support for sharing to QQ and a non-empty qq_app_id.
                result.success(Tencent.isSupportShareToQQ(activity, false) && !TextUtils.isEmpty(tencentAppId));
                break;
            case "QZONE":
                String tencentAppId1 = Util.getMetaValue(activity, "qq_app_id");
                result.success(Tencent.isSupportPushToQZone(activity) && !TextUtils.isEmpty(tencentAppId1));
                break;
            case "SINA":
                String weiboAppId = Util.getMetaValue(activity, "weibo_app_id");
                WbSdk.isWbInstall(activity);//新浪只要有weiboAppId认为就支持
                // Weibo support depends only on whether weibo_app_id is non-empty.
                result.success(!TextUtils.isEmpty(weiboAppId));
                break;
            default:
                result.notImplemented();
        }
    }

    /**
     * 安卓权限申请回调
     *
     * @param requestCode  请求code
     * @param permissions  申请的哪些权限
     * @param grantResults 对应权限的申请结果
     * @return 是否处理了该请求
     */
    @Override
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d(FlutterThirdsdkPlugin.class.getCanonicalName(), "onRequestPermissionsResult:" + requestCode);
        // Other request codes return false, so other listeners can still handle them.
        if (requestCode == 123) {
            task.onRequestPermissionsResult(permissions, grantResults);
            return true;
        } else {
            return false;
        }
    }

    /**
     * 申请权限的帮助类
     */
    private abstract class ExecuteTask implements Runnable {
        /**
         * Kept so that the task's share callbacks can answer the Dart call after an asynchronous
         * share finishes.
         */
        final MethodChannel.Result result;

        private ExecuteTask(MethodChannel.Result result) {
            this.result = result;
        }

        /**
         * Runs the task without looking at grantResults, so sharing goes ahead even if the user
         * denies. Only exceptions thrown synchronously from run on this path become an ERR reply;
         * the direct runs in onMethodCall do not catch them.
         */
        void onRequestPermissionsResult(String[] strings, int[] grantResults) {
            try {
                run();
            } catch (Exception e) {
                e.printStackTrace();
                result.error(ERR, "申请权限失败", e.getMessage());
            }
        }
    }

    /**
     * 第三方分享链接
     *
     * @param callResult 调用的最终结果
     * @param url        分享的链接地址
     * @param title      分享的标题
     * @param thumburl   分享的缩略图
     * @param desc       分享的描述
     * @param shareMedia 分享的第三方名称
     * @return 待执行的分享任务
     */
    private ExecuteTask getShareLink(MethodChannel.Result callResult, String url, String title, String thumburl, String desc, String shareMedia) {
        // Returns a task that does nothing until run is called. shareMedia then chooses the SDK,
        // and each SDK's success, cancel and failure callbacks become success(null), CANCELED and
        // ERR.
        return new ExecuteTask(callResult) {
            @Override
            public void run() {
                if ("wxsession".equals(shareMedia) || "wxtimeline".equals(shareMedia)) {
                    BaseWXEntryActivity.WXShareEventHandler wxShareEventHandler = new BaseWXEntryActivity.WXShareEventHandler() {

                        @Override
                        void onShareSuccess(SendMessageToWX.Resp resp) {
                            Util.log("onShareSuccess");
                            result.success(null);
                        }

                        @Override
                        void onShareCancel() {
                            Util.log("onShareCancel");
                            result.error(CANCELED, "取消分享", null);
                        }

                        @Override
                        void onShareFail() {
                            Util.log("onShareFail");
                            result.error(ERR, "分享失败", null);
                        }
                    };
                    // "wxsession" maps to WXSceneSession. The only other value that reaches here
                    // is "wxtimeline", which maps to WXSceneTimeline.
                    BaseWXEntryActivity.shareWx(_registrar.activity(), wxShareEventHandler, "wxsession".equals(shareMedia) ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline, url, title, desc, thumburl, "");
                } else if ("QQ".equals(shareMedia) || "QZONE".equals(shareMedia)) {
                    // The listener maps QQ's onComplete, onError and onCancel to success, ERR
                    // carrying the SDK message, and CANCELED.
                    TencentHelperActivity.Helper helper = new TencentHelperActivity.Helper(_registrar.activity(), new IUiListener() {
                        @Override
                        public void onComplete(Object o) {
                            result.success(null);
                        }

                        @Override
                        public void onError(UiError uiError) {
                            result.error(ERR, "分享失败", uiError.errorMessage);
                        }

                        @Override
                        public void onCancel() {
                            result.error(CANCELED, "取消分享", null);
                        }
                    });
                    // "QQ" shares to a friend; the only other value here, "QZONE", posts to QZone.
                    if ("QQ".equals(shareMedia)) {
                        helper.shareFriend(url, title, thumburl, desc);
                    } else {
                        helper.shareQzone(url, title, thumburl, desc);
                    }
                } else if ("SINA".equals(shareMedia)) {
                    WeiboHelperActivity.Helper helper = new WeiboHelperActivity.Helper(_registrar.activity());
                    helper.share(new WbShareCallback() {
                        @Override
                        public void onWbShareSuccess() {
                            result.success(null);
                        }

                        @Override
                        public void onWbShareCancel() {
                            result.error(CANCELED, "取消分享", null);
                        }

                        @Override
                        public void onWbShareFail() {
                            result.error(ERR, "分享失败", null);
                        }
                    }, url, title, thumburl, null, desc);
                } else {
                    // An unknown media name is reported as not implemented, but only after the
                    // permission step has already run.
                    result.notImplemented();
                }
            }
        };
    }


    /**
     * 分享微信小程序
     *
     * @param callResult 调用的最终结果
     * @param url        分享的链接地址
     * @param title      分享的标题
     * @param thumburl   分享的缩略图
     * @param desc       分享的描述
     * @param path       小程序访问路径
     * @param miniAppId  小程序id
     */
    private ExecuteTask shareMiniApp(MethodChannel.Result callResult, String url, String title, String thumburl, String desc, String path, String miniAppId) {
        // Mini program sharing always goes through WeChat, whatever media the caller passes.
        return new ExecuteTask(callResult) {
            @Override
            public void run() {
                BaseWXEntryActivity.WXShareEventHandler wxShareEventHandler = new BaseWXEntryActivity.WXShareEventHandler() {
                    @Override
                    void onShareSuccess(SendMessageToWX.Resp resp) {
                        result.success(null);
                    }

                    @Override
                    void onShareFail() {
                        result.error(ERR, "分享失败", null);
                    }

                    @Override
                    void onShareCancel() {
                        result.error(CANCELED, "取消分享", null);
                    }
                };
                BaseWXEntryActivity.shareMiniApp(_registrar.activity(), wxShareEventHandler, url, title, thumburl, desc, path, miniAppId);
            }
        };
    }

    /**
     * 发起微信支付
     *
     * @param call   调用bean
     * @param result flutter的结果类
     */
    private void wechatPay(MethodCall call, final MethodChannel.Result result) {
        Context activity = _registrar.activity();

        // The receiver unregisters itself before doing anything else, so it handles exactly one
        // payment broadcast per call.
        BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    context.unregisterReceiver(this);
                    Bundle extras = intent.getExtras();
                    if (extras == null) {
                        result.error(ERR, "微信支付回调异常", null);
                    } else {
                        PayResp resp = new PayResp();
                        // Rebuilds the SDK response from the broadcast extras and copies its
                        // fields into a map under their own names. For example, errCode 0 reaches
                        // Dart as the entry errCode → 0.
                        resp.fromBundle(extras);
                        Map<String, Object> payMap = new HashMap<>();
                        payMap.put("openId", resp.openId);
                        payMap.put("errCode", resp.errCode);
                        payMap.put("transaction", resp.transaction);
                        payMap.put("errStr", resp.errStr);
                        payMap.put("prepayId", resp.prepayId);
                        payMap.put("returnKey", resp.returnKey);
                        payMap.put("extData", resp.extData);
                        Util.log("支付结果：" + payMap.toString());
                        result.success(payMap);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    result.error(ERR, "微信支付回调异常", e.getMessage());
                }
            }
        };
        // Registered before sendReq, so a reply broadcast is already covered when WeChat answers.
        Util.registerReceiver(activity, broadcastReceiver, BaseWXPayEntryActivity.makePayIntentFilter(activity));
        String appId = Util.getMetaValue(activity, "wechat_app_id");
        PayReq req = new PayReq();
        // The app id comes from manifest meta-data, not from the Dart call. The remaining fields
        // are taken from the call arguments unchanged.
        req.appId = appId;
        req.partnerId = call.argument("partnerId");
        req.prepayId = call.argument("prepayId");
        req.packageValue = call.argument("packageValue");
        req.nonceStr = call.argument("nonceStr");
        req.timeStamp = call.argument("timeStamp");
        req.sign = call.argument("sign");
        // The api may not exist yet if isSupport was never called, so it is created here on
        // demand.
        if (api == null) {
            regToWx();
        }
        // A false return means the request never reached WeChat. No broadcast will come, so the
        // receiver is removed and the call is answered here.
        if (!api.sendReq(req)) {
            activity.unregisterReceiver(broadcastReceiver);
            result.error(ERR, "调用微信支付失败", null);
        }
    }

    /**
     * Created on first need by regToWx and reused afterwards by the support check and WeChat pay.
     */
    private IWXAPI api;

    /**
     * 注册微信
     */
    private void regToWx() {
        // Reads the same wechat_app_id meta-data as the pay request, so the registered app and the
        // request carry the same id.
        String appId = Util.getMetaValue(_registrar.activity(), "wechat_app_id");
        api = WXAPIFactory.createWXAPI(_registrar.activity(), appId, true);
        api.registerApp(appId);
    }


    /**
     * 阿里支付逻辑
     *
     * @param currentActivity 当前面板
     * @param orderInfo       支付请求信息
     * @param callback        上层flutter回调类
     */
    public static void alipay(final Activity currentActivity, final String orderInfo, final MethodChannel.Result callback) {

        // payV2 blocks until the Alipay flow ends, so the work runs off the calling thread.
        // Exceptions are reported as ERR together with their message.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    PayTask alipay = new PayTask(currentActivity);
                    Map<String, String> result = alipay.payV2(orderInfo, true);
                    Util.log("支付结果：" + result.toString());
                    // The status map returned by payV2 is passed to Dart as-is.
                    callback.success(result);
                } catch (Exception e) {
                    e.printStackTrace();
                    Util.log("支付发生错误");
                    callback.error(ERR, "支付发生错误", e.getMessage());
                }
            }
        };

        // A new thread is started for each alipay call, and nothing limits how many payments can
        // be in flight at once.
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
}
