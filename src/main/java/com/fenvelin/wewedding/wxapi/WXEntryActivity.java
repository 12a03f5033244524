/*
 * Declares no members; all of its behavior is inherited from BaseWXEntryActivity.
 */
package com.fenvelin.wewedding.wxapi;

import com.fenvelin.flutterthirdsdk.BaseWXEntryActivity;

public class WXEntryActivity extends BaseWXEntryActivity
{
	// 微信的 Activity
}
