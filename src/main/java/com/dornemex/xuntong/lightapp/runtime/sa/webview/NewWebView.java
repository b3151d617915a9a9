/*
 * Hosts a light app page and decides which page lifecycle events reach its JavaScript. An
 * allowed-type set starts with four defaults and grows when the AuthCallback, registered under
 * ConfigOperation, reports granted event names; granted scope names are collected alongside.
 * onEvent forwards a type to JsEventManager only if the set holds it. The view also registers
 * itself on the shared bus and tracks per gesture whether movement looks vertical, without
 * altering what touch interception returns.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.melvenix.android.util.BusProvider;
import com.dornemex.xuntong.lightapp.runtime.sa.common.JsEventManager;
import com.dornemex.xuntong.lightapp.runtime.sa.context.AuthCallback;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.page.ConfigOperation;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 轻应用web承载器
 */
public class NewWebView extends SafeWebViewX5 {
    /**
     * Scope names granted through the auth callback, appended in arrival order; an ArrayList, so a
     * scope granted twice appears twice.
     */
    private List<String> authScopes = new ArrayList<String>();
    /**
     * Types onEvent will forward; a HashSet, so repeated grants of one event change nothing.
     */
    private Set<JsEventManager.EventType> eventTypes = new HashSet<JsEventManager.EventType>();

    public NewWebView(Context context) {
        super(context);
        init();
    }

    public NewWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NewWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Runs from every constructor, so each instance starts with the same four default types and
     * the same auth callback before any page config arrives.
     */
    private void init(){
        eventTypes.add(JsEventManager.EventType.APPEAR);
        eventTypes.add(JsEventManager.EventType.DISAPPEAR);
        eventTypes.add(JsEventManager.EventType.ANIMATION_READY);
        eventTypes.add(JsEventManager.EventType.ANIMATION_START);
        addCallback(ConfigOperation.class, new AuthCallback() {
            @Override
            public void onAuth(String[] scope, String[] event) {
                if(scope != null){
                    for(String scopeName : scope){
                        authScopes.add(scopeName);
                    }
                    // Fired once per callback whenever scope is non-null, even for an empty array,
                    // and only after all names have been appended.
                    executeJavascript("runtime.auth");
                }
                if(event != null){
                    for(String eventName : event){
                        JsEventManager.EventType eventType = null;
                        try {
                            // A name that convert rejects throws IllegalArgumentException, which
                            // is only logged, so one bad name does not stop the loop over the
                            // rest.
                            eventType = JsEventManager.EventType.convert(eventName);
                        } catch (IllegalArgumentException e){
                            e.printStackTrace();
                        }
                        if(eventTypes != null){
                            eventTypes.add(eventType);
                        }
                    }
                }
            }
        });
        BusProvider.getBus().register(this);
    }

    public WebViewBridge getWebView() {
        return this;
    }

    /**
     * Types outside eventTypes are dropped silently; e.g. APPEAR passes from the start, while any
     * other type passes only after an auth grant has named it.
     */
    public void onEvent(JsEventManager.EventType type, Object param){
        if(eventTypes.contains(type)){
            JsEventManager.getInstance().onEvent(this, type, param);
        }
    }

    //手势冲突 用于处理web中swiper( html框架)和侧滑(原生界面控件)
    private float downX = 0;
    private float downY = 0;
    private int touchSlop = 0;
    boolean verticalScrolling = false;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        //手势冲突
        if (touchSlop == 0) {
            //系统帮助我们去获取：touchslop
            touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        }
        float x = ev.getX();
        float y = ev.getY();
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                //因为你触摸到了一个webview
                downX = x;
                downY = y;
                //先把纵向改成false
                verticalScrolling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = x - downX;
                float dy = y - downY;
                float distance = dx * dx + dy * dy;
                // Squared lengths avoid a square root: with touchSlop 8, dx 2 and dy 5 give
                // 4+25=29, below 64, and |2|<|5|, so the flag is set.
                if (touchSlop * touchSlop > distance && Math.abs(downX - x) < Math.abs(downY - y)) {
                    verticalScrolling = true;
                    System.currentTimeMillis();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                //nb,不管是用户不动，又或是松手，以及系统有其他的事件中断，
                //都认为是不是，都因该去继续看滑动
                verticalScrolling = false;
                break;
        }
        // The flag plays no part in the result; interception is left entirely to the parent class.
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }
}
