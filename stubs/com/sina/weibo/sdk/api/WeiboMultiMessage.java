package com.sina.weibo.sdk.api;

/**
 * Stand-in for the Weibo SDK's message (a share service, not served).
 */
public class WeiboMultiMessage {
    public WebpageObject mediaObject;
}
