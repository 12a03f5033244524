package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the QQ SDK's Tencent (a share and sign-in service, not served). The QQ app is the
 * package com.tencent.mobileqq: sharing and login start it for a result, with request codes 10103
 * (QQ share), 10104 (QZone share) and 11101 (login). onActivityResultData turns QQ's answer into
 * the listener's callbacks: RESULT_OK with the extra "response" (a JSON object) gives onComplete,
 * with "error_code" (and "error_message", "error_detail") onError; any other answer onCancel. A
 * login's "openid" and "access_token" go into the token.
 */
public class Tencent {
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private static final int REQUEST_LOGIN = 11101;
    private static final int REQUEST_QQ_SHARE = 10103;
    private static final int REQUEST_QZONE_SHARE = 10104;
    private static final String EXTRA_RESPONSE = "response";
    private static final String EXTRA_ERROR_CODE = "error_code";
    private static final String EXTRA_ERROR_MESSAGE = "error_message";
    private static final String EXTRA_ERROR_DETAIL = "error_detail";

    private static Tencent instance;

    private final String appId;
    private final QQToken token = new QQToken();

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static synchronized Tencent createInstance(String appId, Context context) {
        if (instance == null || !TextUtils.equals(instance.appId, appId)) {
            instance = new Tencent(appId);
        }
        return instance;
    }

    public QQToken getQQToken() {
        return token;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        startQQ(activity, "shareToQQ", params, REQUEST_QQ_SHARE, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        startQQ(activity, "shareToQzone", params, REQUEST_QZONE_SHARE, listener);
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        Bundle params = new Bundle();
        params.putString("scope", scope);
        return startQQ(activity, "login", params, REQUEST_LOGIN, listener) ? 0 : -1;
    }

    private boolean startQQ(Activity activity, String action, Bundle params, int requestCode, IUiListener listener) {
        // Without QQ, login here fails at once through onError and returns -1; the QQ SDK's login
        // opens a web login page instead.
        if (!isQQInstalled(activity)) {
            listener.onError(new UiError(-1, "QQ is not installed", null));
            return false;
        }
        Intent intent = new Intent(QQ_PACKAGE + ".action." + action).setPackage(QQ_PACKAGE);
        intent.putExtras(params);
        intent.putExtra("appid", appId);
        activity.startActivityForResult(intent, requestCode);
        return true;
    }

    public static void onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (resultCode != Activity.RESULT_OK || data == null) {
            listener.onCancel();
            return;
        }
        if (data.hasExtra(EXTRA_ERROR_CODE)) {
            listener.onError(new UiError(data.getIntExtra(EXTRA_ERROR_CODE, -1),
                    data.getStringExtra(EXTRA_ERROR_MESSAGE), data.getStringExtra(EXTRA_ERROR_DETAIL)));
            return;
        }
        JSONObject response;
        try {
            response = new JSONObject(String.valueOf(data.getStringExtra(EXTRA_RESPONSE)));
        } catch (JSONException e) {
            listener.onError(new UiError(-4, "bad response", e.getMessage()));
            return;
        }
        if ((requestCode == REQUEST_LOGIN || requestCode == 10102) && instance != null) {
            instance.token.set(response.optString("openid", null), response.optString("access_token", null));
        }
        listener.onComplete(response);
    }

    public static boolean isSupportShareToQQ(Context context, boolean isQQShare) {
        return isQQInstalled(context);
    }

    public static boolean isSupportPushToQZone(Context context) {
        return isQQInstalled(context);
    }

    private static boolean isQQInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
