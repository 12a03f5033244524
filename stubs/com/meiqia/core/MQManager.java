package com.meiqia.core;

import android.content.Context;
import android.util.Log;

import com.meiqia.core.bean.MQMessage;
import com.meiqia.core.callback.OnGetMessageListCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Meiqia's client manager (a chat service, not served): one per app, it holds the
 * client id that init gave and the unread messages; opening and closing the service only logs.
 * No server is reached, so no message arrives and none is held.
 */
public class MQManager {
    public static final int ERROR_CODE_NOT_INIT = 20001;

    private static MQManager instance;

    private final List<MQMessage> unreadMessages = new ArrayList<>();
    private String clientId;

    private MQManager() {
    }

    public static synchronized MQManager getInstance(Context context) {
        if (instance == null) {
            instance = new MQManager();
        }
        return instance;
    }

    public static String getMeiqiaSDKVersion() {
        // A fixed string here, not the Meiqia SDK's own version number.
        return "stand-in 1.0";
    }

    /** Called by MQConfig.init; a client keeps its id once it has one. */
    public synchronized String initClient() {
        if (clientId == null) {
            clientId = java.util.UUID.randomUUID().toString();
        }
        return clientId;
    }

    public synchronized void openMeiqiaService() {
        Log.i("Meiqia", "service open");
    }

    public synchronized void closeMeiqiaService() {
        Log.i("Meiqia", "service closed");
    }

    public void getUnreadMessages(OnGetMessageListCallback callback) {
        List<MQMessage> messages;
        synchronized (this) {
            if (clientId == null) {
                callback.onFailure(ERROR_CODE_NOT_INIT, "client is not initialised");
                return;
            }
            messages = new ArrayList<>(unreadMessages);
        }
        callback.onSuccess(messages);
    }
}
