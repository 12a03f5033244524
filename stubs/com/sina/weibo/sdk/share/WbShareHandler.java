package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;

/**
 * Stand-in for the Weibo SDK's WbShareHandler (a share service, not served). shareMessage starts
 * the Weibo app with the message. Weibo answers by handing the calling activity a new intent with
 * the int extra "weibo_share_result" (0 success, 1 cancel, 2 fail); doResultIntent turns it into
 * the callback and ignores an intent without it.
 */
public class WbShareHandler {
    public static final String EXTRA_SHARE_RESULT = "weibo_share_result";
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_CANCEL = 1;
    public static final int RESULT_FAIL = 2;

    private final Activity activity;
    private String appKey;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    public void registerApp() {
        appKey = WbSdk.getAuthInfo() == null ? null : WbSdk.getAuthInfo().getAppKey();
    }

    /**
     * clientOnly is ignored and Weibo is always started; in the Weibo SDK, false lets the share
     * fall back to a web page when Weibo is absent.
     */
    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        WebpageObject page = message.mediaObject;
        Intent intent = new Intent(WbSdk.WEIBO_PACKAGE + ".action.SHARE").setPackage(WbSdk.WEIBO_PACKAGE);
        intent.putExtra("appKey", appKey);
        intent.putExtra("callerPackage", activity.getPackageName());
        intent.putExtra("title", page.title);
        intent.putExtra("description", page.description);
        intent.putExtra("actionUrl", page.actionUrl);
        intent.putExtra("defaultText", page.defaultText);
        intent.putExtra("thumbData", page.thumbData);
        activity.startActivity(intent);
    }

    public void doResultIntent(Intent intent, WbShareCallback callback) {
        if (intent == null || !intent.hasExtra(EXTRA_SHARE_RESULT)) {
            return;
        }
        switch (intent.getIntExtra(EXTRA_SHARE_RESULT, RESULT_FAIL)) {
            case RESULT_SUCCESS:
                callback.onWbShareSuccess();
                break;
            case RESULT_CANCEL:
                callback.onWbShareCancel();
                break;
            default:
                callback.onWbShareFail();
        }
    }
}
