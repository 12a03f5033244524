package com.meiqia.meiqiasdk.activity;

import android.app.Activity;

/**
 * Stand-in for Meiqia's chat screen (a chat service, not served): an empty screen.
 */
public class MQConversationActivity extends Activity {
}
