/*
 * Runs wake-word detection through one event manager that all instances share through static
 * fields and that is created on the first start. Each instance owns its own listener, and starting
 * an instance moves the registration to that listener. As a result, only the most recently started
 * instance receives wake events.
 */
package com.galvonex.assistant.wakeup.baidu;

import android.content.Context;

import com.baidu.speech.EventListener;
import com.baidu.speech.EventManager;
import com.baidu.speech.EventManagerFactory;
import com.galvonex.assistant.wakeup.WakeupBase;
import com.galvonex.assistant.wakeup.WakeupCallback;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 百度唤醒词
 */
public class BaiduWakeup extends WakeupBase {

    private static boolean isInited = false;
    private static EventManager eventManager;
    private static EventListener registeredListener;
    private static String json;

    private Context context;
    private EventListener listener;

    static {
        // The start parameters never change, so they are serialized to JSON once for all
        // instances.
        Map<String, Object> param = new TreeMap<>();
        param.put("accept-audio-volume", false);
        param.put("kws-file", "assets:///WakeUp.bin");

        json = new JSONObject(param).toString();
    }

    public BaiduWakeup(Context context, WakeupCallback wakeupCallback) {
        super();

        this.context = context;
        this.listener = new BaiduWakeupEventListener(wakeupCallback);
    }

    private void init() {
        if (!isInited) {
            eventManager = EventManagerFactory.create(context, "wp");
            isInited = true;
        }

        // Swaps the registration only when a different instance starts, so restarting the same
        // instance keeps its listener registered.
        if (registeredListener != listener) {
            eventManager.unregisterListener(registeredListener);
            eventManager.registerListener(listener);
            registeredListener = listener;
        }
    }

    @Override
    public void doStop() {
        if (isInited) {
            eventManager.send("wp.stop", null, null, 0, 0);
        }
    }

    @Override
    public void doStart() {
        init();
        eventManager.send("wp.start", json, null, 0, 0);
    }
}
