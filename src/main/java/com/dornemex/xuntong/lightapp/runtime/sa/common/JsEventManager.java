/*
 * Turns native events into calls on per-event handler classes that notify a page in a
 * WebViewBridge. EventType pairs each event with the name used on the JavaScript side. A single
 * shared instance keeps a table from EventType to handler class, filled once in its constructor.
 * onEvent looks up the class, creates a new handler by reflection for each event, and passes it
 * the bridge and the event data. Events without a table entry, such as NULL, are dropped.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.common;

import android.support.annotation.NonNull;

import com.dornemex.xuntong.lightapp.runtime.jsbridge.JsBridgeException;
import com.dornemex.xuntong.lightapp.runtime.sa.event.AnimationReadyHandler;
import com.dornemex.xuntong.lightapp.runtime.sa.event.AnimationStartHandler;
import com.dornemex.xuntong.lightapp.runtime.sa.event.AppBackHandler;
import com.dornemex.xuntong.lightapp.runtime.sa.event.AppearHandler;
import com.dornemex.xuntong.lightapp.runtime.sa.event.BackPressHandler;
import com.dornemex.xuntong.lightapp.runtime.sa.event.CardUpdateHandler;
import com.dornemex.xuntong.lightapp.runtime.sa.event.DisappearHandler;
import com.dornemex.xuntong.lightapp.runtime.sa.event.EventHandler;
import com.dornemex.xuntong.lightapp.runtime.sa.event.KeyboardChangeHandler;
import com.dornemex.xuntong.lightapp.runtime.sa.event.NetworkAvailableHandler;
import com.dornemex.xuntong.lightapp.runtime.sa.event.NetworkDisAvailableHandler;
import com.dornemex.xuntong.lightapp.runtime.sa.event.ScrollToNotifyHandler;
import com.dornemex.xuntong.lightapp.runtime.sa.event.TitleDoubleClickHandler;
import com.dornemex.xuntong.lightapp.runtime.sa.event.TopGuideTappedHandler;
import com.dornemex.xuntong.lightapp.runtime.sa.event.WebViewScrollHandler;
import com.dornemex.xuntong.lightapp.runtime.sa.event.WorkBenchCommonAppChangeHandler;
import com.dornemex.xuntong.lightapp.runtime.sa.event.bluetooth.BleCharacteristicValueChangeHandler;
import com.dornemex.xuntong.lightapp.runtime.sa.event.bluetooth.BleConnectionStateChangeHandler;
import com.dornemex.xuntong.lightapp.runtime.sa.event.bluetooth.BluetoothConnectionStateChangeHandler;
import com.dornemex.xuntong.lightapp.runtime.sa.event.bluetooth.BluetoothDeviceFoundHandler;
import com.dornemex.xuntong.lightapp.runtime.sa.event.bluetooth.BluetoothStateChangeHandler;
import com.dornemex.xuntong.lightapp.runtime.sa.webview.WebViewBridge;
import com.galvonex.utils.Logger;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * JS事件分发
 */

public class JsEventManager {
    private final String TAG = "JsEventManager";

    /**
     * Collections.synchronizedMap makes each get and put run under one lock; entries are added
     * only in the constructor.
     */
    private Map<EventType, Class> eventClasses = Collections.synchronizedMap(new HashMap<EventType, Class>());

    /**
     * Each constant holds the event name the page uses, and toString returns that name rather than
     * the constant's Java name.
     */
    public enum EventType {
        NULL(""),
        APPEAR("appear"),
        DISAPPEAR("disappear"),
        ANIMATION_READY("animationReady"),
        ANIMATION_START("animationStart"),
        NETWORK_AVAILABLE("networkAvailable"),
        NETWORK_DIS_AVAILABLE("networkDisAvailable"),
        CARD_UPDATE("cardUpdate"),
        SCROLL_TO_NOTIFY("scrollToNotify"),
        BACK_PRESS("backPress"),
        TOP_GUIDE_TAPPED("topGuideTapped"),
        APP_BACK("appBack"),
        BLUETOOTH_STATE_CHANGE("onBluetoothAdapterStateChange"),
        BLUETOOTH_DEVICE_FOUND("onBluetoothDeviceFound"),
        BLE_CONNECTION_STATE_CHANGE("onBLEConnectionStateChange"),
        BLE_CHARACTERISTIC_VALUE_CHANGE("onBLECharacteristicValueChange"),
        BLUETOOTH_CONNECTION_STATE_CHANGE("onBluetoothConnectionStateChange"),
        WEB_VIEW_SCROLL_CHANGE("webViewScrollChange"),
        KEYBOARD_CHANGE("keyboardChange"),
        WORK_BENCH_COMMON_APP_CHANGE("workbenchCommonAppChange"),
        TITLE_DOUBLE_CLICK("titleDoubleClick");
        
        private String mText;

        EventType(String text) {
            mText = text;
        }

        /**
         * Linear search over all constants that compares names exactly, case included. "appear"
         * gives APPEAR, but "Appear", an unknown name or null gives NULL instead of throwing.
         */
        public static EventType convert(String text) {
            EventType result = NULL;
            for (EventType eventType : EventType.values()) {
                if (eventType.mText.equals(text)) {
                    result = eventType;
                    break;
                }
            }
            return result;
        }

        public String toString() {
            return this.mText;
        }
    }

    /**
     * Registers a handler class for every constant except NULL, so onEvent ignores NULL. A new
     * EventType also needs an entry here, or its events are dropped without any message.
     */
    private JsEventManager() {
        eventClasses.put(EventType.APPEAR, AppearHandler.class);
        eventClasses.put(EventType.DISAPPEAR, DisappearHandler.class);
        eventClasses.put(EventType.ANIMATION_READY, AnimationReadyHandler.class);
        eventClasses.put(EventType.ANIMATION_START, AnimationStartHandler.class);
        eventClasses.put(EventType.NETWORK_AVAILABLE, NetworkAvailableHandler.class);
        eventClasses.put(EventType.NETWORK_DIS_AVAILABLE, NetworkDisAvailableHandler.class);
        eventClasses.put(EventType.CARD_UPDATE, CardUpdateHandler.class);
        eventClasses.put(EventType.SCROLL_TO_NOTIFY, ScrollToNotifyHandler.class);
        eventClasses.put(EventType.BACK_PRESS, BackPressHandler.class);
        eventClasses.put(EventType.TOP_GUIDE_TAPPED, TopGuideTappedHandler.class);
        eventClasses.put(EventType.APP_BACK, AppBackHandler.class);

        eventClasses.put(EventType.BLUETOOTH_STATE_CHANGE, BluetoothStateChangeHandler.class);
        eventClasses.put(EventType.BLUETOOTH_DEVICE_FOUND, BluetoothDeviceFoundHandler.class);
        eventClasses.put(EventType.BLE_CONNECTION_STATE_CHANGE, BleConnectionStateChangeHandler.class);
        eventClasses.put(EventType.BLE_CHARACTERISTIC_VALUE_CHANGE, BleCharacteristicValueChangeHandler.class);
        eventClasses.put(EventType.BLUETOOTH_CONNECTION_STATE_CHANGE, BluetoothConnectionStateChangeHandler.class);

        /*
         * 软键盘变化事件
         */
        eventClasses.put(EventType.KEYBOARD_CHANGE, KeyboardChangeHandler.class);
        eventClasses.put(EventType.TITLE_DOUBLE_CLICK, TitleDoubleClickHandler.class);
        eventClasses.put(EventType.WEB_VIEW_SCROLL_CHANGE, WebViewScrollHandler.class);
        eventClasses.put(EventType.WORK_BENCH_COMMON_APP_CHANGE, WorkBenchCommonAppChangeHandler.class);
    }

    /**
     * Returns null for a type with no entry. The generic return type lets the caller take the
     * result as Class<EventHandler> without a cast, and this is not checked at runtime.
     */
    private <T extends EventHandler> Class<T> findEventClass(EventType eventType) {
        return eventClasses.get(eventType);
    }

    /**
     * The holder class is initialized on the first getInstance call, so the instance and its table
     * are built lazily and only once, as the JVM guarantees for class initialization.
     */
    private static class SingletonHolder {
        public static final JsEventManager INSTANCE = new JsEventManager();
    }

    public static JsEventManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void onEvent(@NonNull WebViewBridge webViewBridge, @NonNull EventType eventType,
                        Object dataObj) {
        Class<EventHandler> eventHandlerClazz = findEventClass(eventType);
        EventHandler eventHandler;
        // A null bridge is skipped here even though the parameter is marked @NonNull.
        if (eventHandlerClazz != null && webViewBridge != null) {
            try {
                // A new handler is created for every event, so handlers carry no state between
                // events and need an accessible no-argument constructor.
                eventHandler = eventHandlerClazz.newInstance();
                eventHandler.dispatch(webViewBridge, dataObj);
            } catch (InstantiationException e) {
                // Every failure, including one thrown by dispatch, is printed, logged and
                // swallowed, so the caller never sees it.
                e.printStackTrace();
                Logger.error(TAG, e.getMessage());
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                Logger.error(TAG, e.getMessage());
            } catch (JsBridgeException e) {
                e.printStackTrace();
                Logger.error(TAG, e.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error(TAG, e.getMessage());
            }
        }
    }
}
