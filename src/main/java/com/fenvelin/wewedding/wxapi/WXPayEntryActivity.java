/*
 * Declares no members; all of its behavior is inherited from BaseWXPayEntryActivity.
 */
package com.fenvelin.wewedding.wxapi;

import com.fenvelin.flutterthirdsdk.BaseWXPayEntryActivity;

public class WXPayEntryActivity extends BaseWXPayEntryActivity
{
	// 微信的 Activity
}
