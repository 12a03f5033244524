package io.flutter.plugin.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Stand-in for the Flutter engine's messenger (the engine is not served). It stands for Dart: it
 * keeps each channel's handler by name, delivers a MethodCall with its Result to a named channel,
 * and keeps what Java sends with invokeMethod.
 */
public class BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    private final Map<String, List<MethodCall>> sent = new HashMap<>();

    synchronized void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        handlers.put(channel, handler);
    }

    /**
     * Flutter passes the encoded call on to Dart, but this only records it per channel for sent(),
     * and nothing ever answers it.
     */
    synchronized void send(String channel, MethodCall call) {
        sent.computeIfAbsent(channel, name -> new ArrayList<>()).add(call);
    }

    /** Dart calls a method on a channel; with no handler there, the call is not implemented. */
    public void deliver(String channel, MethodCall call, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler;
        synchronized (this) {
            handler = handlers.get(channel);
        }
        if (handler == null) {
            result.notImplemented();
        } else {
            handler.onMethodCall(call, result);
        }
    }

    /** The channels that have a handler. */
    public synchronized Set<String> channels() {
        return new TreeSet<>(handlers.keySet());
    }

    /** What Java has sent to Dart on a channel, in order. */
    public synchronized List<MethodCall> sent(String channel) {
        return new ArrayList<>(sent.getOrDefault(channel, new ArrayList<>()));
    }
}
