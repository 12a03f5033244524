package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;

/**
 * Stand-in for the Weibo SDK's SsoHandler (a sign-in service, not served). authorize starts the
 * Weibo app for a result (request code 32973) with the AuthInfo; without Weibo it fails.
 * authorizeCallBack turns Weibo's answer into the listener's callbacks: RESULT_OK with the token
 * keys gives onSuccess, with "error_code" (and "error_message") onFailure, anything else cancel.
 */
public class SsoHandler {
    private static final int REQUEST_CODE_SSO_AUTH = 32973;

    private final Activity activity;
    private WbAuthListener listener;

    public SsoHandler(Activity activity) {
        this.activity = activity;
    }

    public void authorize(WbAuthListener authListener) {
        listener = authListener;
        // Without Weibo this fails at once, unlike the Weibo SDK, whose authorize falls back to a
        // web sign-in page.
        if (!WbSdk.isWbInstall(activity)) {
            authListener.onFailure(new WbConnectErrorMessage("-1", "Weibo is not installed"));
            return;
        }
        AuthInfo authInfo = WbSdk.getAuthInfo();
        Intent intent = new Intent(WbSdk.WEIBO_PACKAGE + ".action.AUTHORIZE").setPackage(WbSdk.WEIBO_PACKAGE);
        intent.putExtra("appKey", authInfo.getAppKey());
        intent.putExtra("redirectUri", authInfo.getRedirectUrl());
        intent.putExtra("scope", authInfo.getScope());
        activity.startActivityForResult(intent, REQUEST_CODE_SSO_AUTH);
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_SSO_AUTH || listener == null) {
            return;
        }
        if (resultCode != Activity.RESULT_OK || data == null || data.getExtras() == null) {
            listener.cancel();
        } else if (data.hasExtra("error_code")) {
            listener.onFailure(new WbConnectErrorMessage(data.getStringExtra("error_code"), data.getStringExtra("error_message")));
        } else {
            listener.onSuccess(Oauth2AccessToken.parseAccessToken(data.getExtras()));
        }
    }
}
