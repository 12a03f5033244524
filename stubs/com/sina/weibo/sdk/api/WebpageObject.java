package com.sina.weibo.sdk.api;

/**
 * Stand-in for the Weibo SDK's web page object (a share service, not served).
 */
public class WebpageObject {
    public String defaultText;
    public String description;
    public String title;
    public String actionUrl;
    public byte[] thumbData;
}
