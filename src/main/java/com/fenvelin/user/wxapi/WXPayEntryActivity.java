package com.fenvelin.user.wxapi;

import com.fenvelin.flutterthirdsdk.BaseWXPayEntryActivity;

/**
 * 微信回调用的入口, 继承一次就好了;
 */
public class WXPayEntryActivity extends BaseWXPayEntryActivity {
}
