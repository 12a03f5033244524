package com.tencent.tauth;

/**
 * Stand-in for the QQ SDK's listener (a share and sign-in service, not served).
 */
public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
