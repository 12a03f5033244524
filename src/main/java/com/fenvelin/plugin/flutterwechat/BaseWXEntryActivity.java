/*
 * An Activity subclass that adds no behaviour of its own.
 */
package com.fenvelin.plugin.flutterwechat;

import android.app.Activity;

public class BaseWXEntryActivity extends Activity {

}
