/*
 * Builds javascript: URLs that call the page's CloudHubJSBridge or XuntongJSBridge objects and
 * loads them into a WebViewBridge, with one public method per call shape. Each method wraps the
 * loadUrl and its logging in a Runnable passed to bridge.post. Only quoted slots are escaped by
 * nothing and the other arguments are spliced in raw, so callers must pass text that is already
 * valid JavaScript.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.common;

import android.os.Handler;
import android.os.Looper;

import com.dornemex.xuntong.lightapp.runtime.sa.webview.WebViewBridge;
import com.galvonex.utils.Logger;

/**
 * <p>
 * Java调用JS的统一入口
 * 在主线程中向WebView注入JS调用
 * </p>
 */
public class JsCallDispatcher {
    private final String TAG = "JavaCallJs";
    private static volatile JsCallDispatcher instance;

    private Handler mainHandler;


    private JsCallDispatcher() {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * The unlocked check skips the lock once the instance exists; the second check, inside the
     * lock, stops two threads that both saw null from each creating one.
     */
    public static JsCallDispatcher getInstance(){
        if(instance == null){
            synchronized (JsCallDispatcher.class){
                if(instance == null){
                    instance = new JsCallDispatcher();
                }
            }
        }
        return instance;
    }

    /**
     * Java调用JS事件处理器（单向触发, 通信方法触发方式和返回值触发方式使用trigger方法）
     *
     * @param eventType 事件类型
     * @param jsonData   事件数据
     */
    public void triggerEvent(final WebViewBridge bridge, final JsEventManager.EventType eventType, final String jsonData) {
        bridge.post(new Runnable() {
            @Override
            public void run() {
                // Only the event name is quoted: eventType "back" with jsonData {"a":1} gives
                // trigger('back',{"a":1}); a null jsonData becomes the literal null.
                bridge.loadUrl(String.format("javascript:CloudHubJSBridge.trigger('%s',%s);", eventType.toString(), jsonData));
                Logger.info("fellow","call:" +String.format("javascript:CloudHubJSBridge.trigger('%s',%s);", eventType.toString(), jsonData));
                Logger.info(TAG, "call:"+ String.format("javascript:CloudHubJSBridge.trigger('%s',%s);", eventType.toString(), jsonData));
            }
        });


    }

    /**
     * wv调用前端方法回调结果(callbackId、result)
     * @param callbackId 执行的method
     * @param result 执行结果，由前端定义
     */
    public void callback(final WebViewBridge bridge, final String callbackId, final String result){
        bridge.post(new Runnable() {
            @Override
            public void run() {
                // callbackId is unquoted, so callbackId 7 with result {"ok":true} gives
                // callback(7,{"ok":true}); a string id needs its own quotes.
                bridge.loadUrl(String.format("javascript:CloudHubJSBridge.callback(%s,%s);", callbackId, result));
                Logger.info("fellow","call:" + String.format("javascript:CloudHubJSBridge.callback(%s,%s);", callbackId, result));
                Logger.info(TAG, "call:"+ String.format("javascript:CloudHubJSBridge.callback(%s,%s);", callbackId, result));
            }
        });
    }

    /**
     * 调用wv的methodName,并携带参数params给wv
     */
    public void handleMessageFromXT(final WebViewBridge bridge, final String methodName, final String params){
        bridge.post(new Runnable() {
            @Override
            public void run() {
                // Both arguments go in unquoted, so methodName must carry its own quotes to reach
                // the page as a string.
                bridge.loadUrl(String.format("javascript:XuntongJSBridge.handleMessageFromXT(%s,%s)", methodName, params));
                Logger.info("fellow","call:" + String.format("javascript:XuntongJSBridge.handleMessageFromXT(%s,%s)", methodName, params));
                Logger.info(TAG, "call:"+ String.format("javascript:XuntongJSBridge.handleMessageFromXT(%s,%s)", methodName, params));
            }
        });
    }

    /**
     * 刷新页面方法手动调用
     */
    public void refreshTrigger(final WebViewBridge bridge, final String resetPageStatus, final String jsonData) {
        bridge.post(new Runnable() {
            @Override
            public void run() {
                // resetPageStatus is appended inside the quoted event name, so "Home" gives event
                // 'refreshHome' and null gives 'refreshnull'.
                bridge.loadUrl(String.format("javascript:CloudHubJSBridge.trigger('refresh%s',%s);", resetPageStatus, jsonData));
                Logger.info("fellow","call:" +String.format("javascript:CloudHubJSBridge.trigger('refresh%s',%s);", resetPageStatus, jsonData));
                Logger.info(TAG, "call:"+ String.format("javascript:CloudHubJSBridge.trigger('refresh%s',%s);", resetPageStatus, jsonData));
            }
        });
    }
}
