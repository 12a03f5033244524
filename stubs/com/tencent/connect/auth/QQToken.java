package com.tencent.connect.auth;

/**
 * Stand-in for the QQ SDK's token (a share and sign-in service, not served): what the last login
 * gave.
 */
public class QQToken {
    private String openId;
    private String accessToken;

    public String getOpenId() {
        return openId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void set(String openId, String accessToken) {
        this.openId = openId;
        this.accessToken = accessToken;
    }
}
