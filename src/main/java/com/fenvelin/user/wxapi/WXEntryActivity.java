package com.fenvelin.user.wxapi;

import com.fenvelin.flutterthirdsdk.BaseWXEntryActivity;

/**
 * 微信回调用的入口, 继承一次就好了;
 */
public class WXEntryActivity extends BaseWXEntryActivity {
}
