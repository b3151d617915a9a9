/*
 * Base class for handlers that turn native events into JavaScript events on a web view bridge.
 * Callers invoke dispatch, which stores the target bridge in the webView field and then calls the
 * subclass's handle with the payload cast to its type. Subclasses then read that field, directly
 * or through sendEvent, so handle depends on dispatch having run first.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.event;

import com.dornemex.xuntong.lightapp.runtime.jsbridge.JsBridgeException;
import com.dornemex.xuntong.lightapp.runtime.sa.common.JsCallDispatcher;
import com.dornemex.xuntong.lightapp.runtime.sa.common.JsEventManager;
import com.dornemex.xuntong.lightapp.runtime.sa.webview.WebViewBridge;
import com.galvonex.request.IProguardKeeper;

import org.json.JSONObject;

public abstract class EventHandler<Data extends IProguardKeeper> {
    protected WebViewBridge webView;
    protected void sendEvent(JsEventManager.EventType eventType, String data) {
        JsCallDispatcher.getInstance().triggerEvent(webView, eventType, data);
    }
    /**
     * A null object is sent as an empty string rather than null.
     */
    protected void sendEvent(JsEventManager.EventType eventType, JSONObject data) {
        sendEvent(eventType, data != null ? data.toString() : "");
    }
    public void dispatch(WebViewBridge webView, Object data) {
        this.webView = webView;
        IProguardKeeper keeper;
        // only a failed cast is reported as a bridge error; the handler itself runs outside the try
        try {
            // A null payload passes this cast and reaches handle as null.
            keeper = (IProguardKeeper) data;
        } catch (Exception e) {
            e.printStackTrace();
            throw new JsBridgeException(e.getMessage());
        }
        handle((Data) keeper);
    }

    public abstract void handle(Data data);
}
