/*
 * A Flutter method-channel handler that forwards Dart calls to the Meiqia customer-service SDK and
 * sends the results back. Each call is matched by name. It then calls MQConfig, MQIntentBuilder or
 * MQManager, using the registrar's current activity as context. Asynchronous SDK work (init,
 * unread messages) replies from the SDK callback. All other branches reply before returning.
 * Failures from the SDK are not sent as channel errors. They arrive as a normal map whose "code"
 * is non-zero.
 */
package com.fenvelin.plugin.fluttermeiqia;

import android.content.Intent;

import com.meiqia.core.MQManager;
import com.meiqia.core.bean.MQMessage;
import com.meiqia.core.callback.OnGetMessageListCallback;
import com.meiqia.core.callback.OnInitCallback;
import com.meiqia.meiqiasdk.util.MQConfig;
import com.meiqia.meiqiasdk.util.MQIntentBuilder;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** FlutterMeiqiaPlugin */
public class FlutterMeiqiaPlugin implements MethodChannel.MethodCallHandler {

  /**
   * Supplies the binary messenger for the channel and the activity that every SDK call below
   * receives as its context.
   */
  private final PluginRegistry.Registrar registrar;
  /**
   * Plugin registration.
   */
  public static void registerWith(PluginRegistry.Registrar registrar) {
    // The name "flutter_meiqia" must match the MethodChannel name used on the Dart side, or calls
    // never reach this handler.
    final MethodChannel channel = new MethodChannel(registrar.messenger(), "flutter_meiqia");
    channel.setMethodCallHandler(new FlutterMeiqiaPlugin(registrar));
  }

  public FlutterMeiqiaPlugin(PluginRegistry.Registrar registrar) {
    this.registrar = registrar;
  }

  @Override
  public void onMethodCall(MethodCall call, final MethodChannel.Result result) {
    // Any method name not matched by the chain below falls through to notImplemented.
    if (call.method.equals("init")) {
      String appKey = call.argument("appKey");
      // Both callbacks answer with result.success. Dart tells them apart by "code": success gives
      // {clientId, code: 0}, and a failure with code 1 gives {code: 1, message}.
      MQConfig.init(registrar.activity(), appKey, new OnInitCallback() {
        @Override
        public void onSuccess(String clientId) {
          Map<String, Object> m = new HashMap<String, Object>();
          m.put("clientId", clientId);
          m.put("code",0);
          result.success(m);
        }

        @Override
        public void onFailure(int code, String message) {
          Map<String, Object> m = new HashMap<String, Object>();
          m.put("code", code);
          m.put("message", message);
          result.success(m);
        }
      });
    }else if (call.method.equals("pushToMeiqia")) {
      String customId = call.argument("customId");
      String agentId = call.argument("agentId");
      String groupId = call.argument("groupId");
      MQIntentBuilder builder = new MQIntentBuilder(registrar.activity());

      // Only arguments the caller actually sent are applied. Omitted ones leave the builder's own
      // defaults in place.
      if (customId != null) builder.setCustomizedId(customId);
      if (agentId != null) builder.setScheduledAgent(agentId);
      if (groupId != null) builder.setScheduledGroup(groupId);
      HashMap<String, String> clientInfo = pickArguments(call, new String[]{
        "name", "avatar", "gender", "tel", "weixin",
        "weibo", "address", "email", "tags", "source", "comment"
      });

      // Client info is attached only when at least one of the listed keys was present in the call.
      if (clientInfo.size() > 0) {
        builder.setClientInfo(clientInfo);
      }

      Intent intent = builder.build();
      // The reply of true is sent as soon as the chat activity is launched. It says nothing about
      // what happens inside the chat.
      registrar.activity().startActivity(intent);
      result.success(true);
    }else if (call.method.equals("openMeiqia")) {
      MQManager.getInstance(registrar.activity()).openMeiqiaService();
      result.success(true);
    }else if (call.method.equals("closeMeiqia")) {
      MQManager.getInstance(registrar.activity()).closeMeiqiaService();
      result.success(true);
    }else if (call.method.equals("getMeiqiaSDKVersion")) {
      result.success(MQManager.getMeiqiaSDKVersion());
    }else if (call.method.equals("getUnreadMessageCount")) {
      // Replies with the number of unread messages, not the messages themselves.
      MQManager.getInstance(registrar.activity()).getUnreadMessages(new OnGetMessageListCallback() {
        @Override
        public void onSuccess(List<MQMessage> messageList) {
          // For three unread messages the reply is {size: 3, code: 0}. A failure has the same
          // {code, message} shape as init.
          int size = messageList.size();
          Map<String, Object> m = new HashMap<String, Object>();
          m.put("size", size);
          m.put("code",0);
          result.success(m);
        }

        @Override
        public void onFailure(int code, String message) {
          Map<String, Object> m = new HashMap<String, Object>();
          m.put("code", code);
          m.put("message", message);
          result.success(m);
        }
      });
    }
    else {
      result.notImplemented();
    }
  }

  /**
   * Copies each listed key the call carries. A key sent with a null value is still added as null;
   * a value that is not a String throws ClassCastException.
   */
  private HashMap<String, String> pickArguments(MethodCall call, String[] keys) {
    HashMap<String, String> ret = new HashMap<>();
    for (String key: keys) {
      if (call.hasArgument(key)) {
        ret.put(key, call.argument(key));
      }
    }

    return ret;
  }
}
