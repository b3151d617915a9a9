/*
 * A FrameLayout that inflates either the X5 or the system web view layout and fronts it through
 * the WebViewBridge interface. Construction picks the layout, registers an auth callback that
 * collects permissions and the app events a page may receive, and subscribes to the event bus.
 * initialize must then be called with the host activity, and onDestroy unsubscribes from the bus
 * and destroys the web view. Most other methods pass straight through to the bridge.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.melvenix.android.prefs.AppSettings;
import com.melvenix.android.prefs.TeamSettings;
import com.melvenix.android.model.BluetoothEvent;
import com.melvenix.android.util.BusProvider;
import com.hqy.yzj.R;
import com.dornemex.xuntong.lightapp.runtime.sa.common.JsEventManager;
import com.dornemex.xuntong.lightapp.runtime.sa.common.JsEventManager.EventType;
import com.dornemex.xuntong.lightapp.runtime.sa.context.AuthCallback;
import com.dornemex.xuntong.lightapp.runtime.jsbridge.operation.JsBridgeOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.page.ConfigOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.bluetooth.PermissionManager;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SimpleWebView extends FrameLayout {
    private WebViewBridge webView;
    /**
     * Permissions granted through the auth callback; entries are only ever added here.
     */
    private List<String> authPermissions = new ArrayList<>();
    /**
     * Event types that onEvent forwards to the page; the set starts with four lifecycle and
     * animation events and grows as pages ask for more.
     */
    private Set<EventType> appEvents = new HashSet<>();

    public SimpleWebView(Context context) {
        super(context);
        initView(context, null);
    }

    public SimpleWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public SimpleWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    /**
     * The first styleable attribute picks the layout: 1 forces X5 and 2 forces the system layout.
     * Any other value, or no attributes, picks X5 only when the team feature is on and X5 has been
     * initialized. Both layouts must hold a WebViewBridge with id app_detaill_wv, because it is
     * cast and used without a check.
     */
    private void initView(Context context, AttributeSet attributeSet) {
        int type = 0;
        if (attributeSet != null) {
            TypedArray arr = context.obtainStyledAttributes(attributeSet, R.styleable.SimpleWebView);
            type = arr.getInt(0, 0);
            arr.recycle();
        }
        switch (type) {
            case 1:
                LayoutInflater.from(context).inflate(com.hqy.yzj.R.layout.simple_webview_x5, this);
                break;
            case 2:
                LayoutInflater.from(context).inflate(com.hqy.yzj.R.layout.simple_webview, this);
                break;
            default:
                if (TeamSettings.canUseFeature() && AppSettings.isX5WebViewInit()) {
                    LayoutInflater.from(context).inflate(com.hqy.yzj.R.layout.simple_webview_x5, this);
                } else {
                    LayoutInflater.from(context).inflate(com.hqy.yzj.R.layout.simple_webview, this);
                }
                break;
        }

        webView = (WebViewBridge) findViewById(com.hqy.yzj.R.id.app_detaill_wv);
        init();
    }

    private void init() {
        appEvents.add(EventType.APPEAR);
        appEvents.add(EventType.DISAPPEAR);
        appEvents.add(EventType.ANIMATION_READY);
        appEvents.add(EventType.ANIMATION_START);
        // Registered before initialize, which works because the bridge's callback map exists from
        // construction. On auth, permissions are stored and runtime.auth is handed to the bridge.
        // When convert throws for an event name, the exception is caught and printed.
        webView.addCallback(ConfigOperation.class, new AuthCallback() {

            @Override
            public void onAuth(String[] permissions, String[] appEventStrings) {
                if (permissions != null) {
                    for (String permission : permissions) {
                        authPermissions.add(permission);
                    }
                    webView.executeJavascript("runtime.auth");
                }
                if (appEventStrings != null) {
                    for (String appEvent : appEventStrings) {
                        EventType eventType = null;
                        try {
                            eventType = EventType.convert(appEvent);
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                        if (appEvents != null) {
                            appEvents.add(eventType);
                        }
                    }
                }
            }
        });
        // Pairs with the unregister in onDestroy; until that runs, the bus keeps a reference to
        // this view.
        BusProvider.getBus().register(this);
    }

    /**
     * True when the web view consumed the back press, either by intercepting it or by going back
     * one page.
     */
    public boolean handleBack() {
        return webView != null && webView.canGoBack2();
    }

    public void initialize(Activity activity, Object... params) {
        webView.init(activity, params);
    }

    public <T extends JsBridgeOperation> void registerCallback(Class<T> type, Object callback) {
        webView.addCallback(type, callback);
    }

    public boolean canGoBackOrForward(int steps) {
        return webView.canGoBackOrForward(steps);
    }

    public String getUrl() {
        return webView.getUrl();
    }

    public String getUserAgent() {
        return webView != null ? webView.getUserAgent() : null;
    }

    public WebViewBridge getWebView() {
        return webView;
    }

    public void goBackOrForward(int steps) {
        webView.goBackOrForward(steps);
    }

    public void handleIntent(Context context, Intent i) {
        if (webView != null) {
            webView.startActivityWithIntent(context, i);
        }
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    /**
     * 在 UserAgent 末尾追加内容
     */
    public void appendUserAgent(String message) {
        if (this.webView != null)
            this.webView.injectScript(message);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        webView.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Bluetooth changes are forwarded as BLE connection-state events with no payload, whether or
     * not the page asked for them in its auth call.
     */
    @Subscribe
    public void onBluetoothEvent(BluetoothEvent event) {
        switch (event.getEventType()) {
            case BLUETOOTH_CHANGE:
                JsEventManager.getInstance().onEvent(webView,
                        EventType.BLE_CONNECTION_STATE_CHANGE,
                        null);
                break;
        }
    }

    public void onDestroy() {
        BusProvider.getBus().unregister(this);
        webView.onDestroy();
    }

    /**
     * Events not in appEvents are dropped, so a page gets only the default ones and those named in
     * its auth call.
     */
    public void onEvent(EventType appEventType, Object message) {
        if (appEvents.contains(appEventType)) {
            JsEventManager.getInstance().onEvent(webView, appEventType, message);
        }
    }

    /**
     * Results go to the shared PermissionManager rather than to the web view.
     */
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        PermissionManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    public void reload() {
        webView.reload();
    }

    public void setLongPressSavePicEnable(boolean b) {
        webView.setLongPressSavePicEnable(b);
    }
}
