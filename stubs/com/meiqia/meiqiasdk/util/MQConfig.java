package com.meiqia.meiqiasdk.util;

import android.content.Context;
import android.text.TextUtils;

import com.meiqia.core.MQManager;
import com.meiqia.core.callback.OnInitCallback;

/**
 * Stand-in for Meiqia's MQConfig (a chat service, not served): init gives the app's client id,
 * or fails with a code and message when the app key is empty.
 */
public class MQConfig {
    private static final int ERROR_CODE_EMPTY_APP_KEY = 20002;

    public static void init(Context context, String appKey, OnInitCallback callback) {
        if (TextUtils.isEmpty(appKey)) {
            callback.onFailure(ERROR_CODE_EMPTY_APP_KEY, "appKey is empty");
            return;
        }
        callback.onSuccess(MQManager.getInstance(context).initClient());
    }
}
