/*
 * Checks the main app's "flutter_meiqia" channel. Answers are read straight from the returned
 * result without await, so every method tested here must reply before call returns. init and the
 * unread count reply with a map holding code plus either message or their data. The push and
 * switch methods reply true.
 */
package com.fenvelin.plugin.fluttermeiqia;

import static com.fenvelin.TestSupport.call;
import static com.fenvelin.TestSupport.nextStartedActivity;
import static com.fenvelin.TestSupport.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.fenvelin.wewedding.MainActivity;
import com.meiqia.core.MQManager;
import com.meiqia.meiqiasdk.activity.MQConversationActivity;
import com.meiqia.meiqiasdk.util.MQIntentBuilder;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MeiqiaPluginTest {
    private MainActivity activity;

    @Before
    public void start() {
        activity = startApp(new Intent(Intent.ACTION_MAIN));
    }

    private Object meiqia(String method, Object... arguments) {
        return call(activity, "flutter_meiqia", method, arguments).value;
    }

    @Test
    public void initAndUnreadCountAnswerTheClientOrTheFailure() {
        // This must run before init: the first unread count answers the not-initialised code
        // together with a message.
        Map<?, ?> notInitialised = (Map<?, ?>) meiqia("getUnreadMessageCount");
        assertEquals(MQManager.ERROR_CODE_NOT_INIT, notInitialised.get("code"));
        assertNotNull(notInitialised.get("message"));

        Map<?, ?> emptyKey = (Map<?, ?>) meiqia("init", "appKey", "");
        assertNotNull(emptyKey.get("message"));
        // An empty app key fails with a message and a code other than 0.
        assertFalse(Integer.valueOf(0).equals(emptyKey.get("code")));

        Map<?, ?> client = (Map<?, ?>) meiqia("init", "appKey", "key-1");
        assertEquals(0, client.get("code"));
        assertNotNull(client.get("clientId"));

        // After a successful init, the count answers code 0 and size 0.
        Map<?, ?> unread = (Map<?, ?>) meiqia("getUnreadMessageCount");
        assertEquals(0, unread.get("code"));
        assertEquals(0, unread.get("size"));
    }

    @Test
    public void pushToMeiqiaOpensTheChatWithWhatWasPassed() {
        // Only name and tel go into the client info. The extra nickname key is dropped, and no
        // group is set when groupId is absent.
        assertEquals(true, meiqia("pushToMeiqia", "customId", "user-7", "agentId", "agent-2", "name", "Lin",
                "tel", "123", "nickname", "not listed"));

        Intent chat = nextStartedActivity();
        assertEquals(MQConversationActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("user-7", chat.getStringExtra(MQIntentBuilder.CUSTOMIZED_ID));
        assertEquals("agent-2", chat.getStringExtra(MQIntentBuilder.SCHEDULED_AGENT));
        assertFalse(chat.hasExtra(MQIntentBuilder.SCHEDULED_GROUP));
        Map<String, String> clientInfo = new HashMap<>();
        clientInfo.put("name", "Lin");
        clientInfo.put("tel", "123");
        assertEquals(clientInfo, chat.getSerializableExtra(MQIntentBuilder.CLIENT_INFO));

        assertEquals(true, meiqia("pushToMeiqia", "groupId", "group-3"));
        chat = nextStartedActivity();
        assertEquals("group-3", chat.getStringExtra(MQIntentBuilder.SCHEDULED_GROUP));
        // With only groupId, the chat gets the group and no client info at all.
        assertFalse(chat.hasExtra(MQIntentBuilder.CLIENT_INFO));
    }

    @Test
    public void serviceSwitchesVersionAndOtherMethods() {
        assertEquals(true, meiqia("openMeiqia"));
        assertEquals(true, meiqia("closeMeiqia"));
        // The version must be whatever the SDK reports, not a fixed string; unknown methods answer
        // notImplemented.
        assertEquals(MQManager.getMeiqiaSDKVersion(), meiqia("getMeiqiaSDKVersion"));
        assertEquals("notImplemented", call(activity, "flutter_meiqia", "sendMessage").kind);
    }
}
