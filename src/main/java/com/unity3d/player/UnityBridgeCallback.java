/*
 * Builds JSON packets and sends them to the Unity GameObject "AndroidBridge" with
 * UnitySendMessage. Events go to OnNativeEvent and carry event, code, msg and data. Callbacks go
 * to OnNativeCallback and carry a cbId, so Unity can match each answer to its request.
 * buildCallResult only returns the packet as a string. The delayed variants post the same sends to
 * the main looper.
 */
package com.unity3d.player;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * Sends bridge events, call results and callbacks to the Unity side.
 */
public final class UnityBridgeCallback {
    public static final String GAME_OBJECT = "AndroidBridge";
    public static final String EVENT_METHOD = "OnNativeEvent";
    public static final String CALLBACK_METHOD = "OnNativeCallback";

    /**
     * Bound to the main looper, so delayed sends run on the main thread whichever thread schedules
     * them.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private UnityBridgeCallback() {
    }

    public static void sendEvent(String event, int code, String msg, JSONObject data) {
        JSONObject packet = new JSONObject();
        packet.put("event", event);
        packet.put("code", code);
        packet.put("msg", msg);
        // A null data becomes an empty object, so Unity gets an object in the data field.
        packet.put("data", data == null ? new JSONObject() : data);
        UnityPlayer.UnitySendMessage(GAME_OBJECT, EVENT_METHOD, packet.toJSONString());
    }

    public static void sendEvent(String event, int code, String msg, String data) {
        sendEvent(event, code, msg, JSON.parseObject(data));
    }

    public static void sendEventDelayed(String event, int code, String msg, JSONObject data, long delayMs) {
        // The same data object is sent when the delay ends, so changes made to it before then show
        // in the packet.
        MAIN_HANDLER.postDelayed(() -> sendEvent(event, code, msg, data), delayMs);
    }

    /**
     * Returns the packet to the caller instead of sending it; the method field replaces event.
     */
    public static String buildCallResult(String method, int code, String msg, JSONObject data) {
        JSONObject packet = new JSONObject();
        packet.put("method", method);
        packet.put("code", code);
        packet.put("msg", msg);
        packet.put("data", data == null ? new JSONObject() : data);
        return packet.toJSONString();
    }

    public static void sendCallback(String method, int cbId, int status, String value) {
        JSONObject packet = new JSONObject();
        packet.put("method", method);
        packet.put("cbId", cbId);
        packet.put("status", status);
        packet.put("value", value);
        UnityPlayer.UnitySendMessage(GAME_OBJECT, CALLBACK_METHOD, packet.toJSONString());
    }

    public static void sendCallbackDelayed(String method, int cbId, int status, String value, long delayMs) {
        MAIN_HANDLER.postDelayed(() -> sendCallback(method, cbId, status, value), delayMs);
    }
}
