/*
 * In-process client that delegates to the PushManager2 and PushLogger singletons. init gives
 * PushManager2 the context. setConfig stores the config, passes on the open token and WebSocket
 * URL, builds baseUrl and then logs in. Each module getter creates its implementation on first use
 * and caches it in the shared ApiContext field. connect, logout and cancelAll do nothing here, so
 * setConfig and setSuspended are what start and stop the push login.
 */
package com.galvonex.imsdk.facade.impl;

import android.content.Context;
import android.support.annotation.NonNull;

import com.galvonex.imsdk.PushObserver;
import com.galvonex.imsdk.YunConnectionListener;
import com.galvonex.imsdk.api.GroupService;
import com.galvonex.imsdk.api.MessageService;
import com.galvonex.imsdk.api.MessageSender;
import com.galvonex.imsdk.api.PushSubscriber;
import com.galvonex.imsdk.api.impl.GroupServiceImpl;
import com.galvonex.imsdk.api.impl.MessageSenderImpl;
import com.galvonex.imsdk.api.impl.MessageServiceImpl;
import com.galvonex.imsdk.api.impl.PushSubscriberImpl;
import com.galvonex.imsdk.facade.ApiContext;
import com.galvonex.imsdk.facade.ClientConfig;
import com.galvonex.networksdk.SdkConfig;
import com.galvonex.imsdk.mars.service.MarsProfile;
import com.galvonex.imsdk.push.PushLogger;
import com.galvonex.imsdk.push.PushManager2;
import com.galvonex.imsdk.service.ConnectionCallback;

public class DefaultClient extends ApiContext {

    @Override
    public void start(Context context, MarsProfile profile) {

    }

    @Override
    public void setConfig(@NonNull ClientConfig config) {
        this.config = config;
        PushManager2.getInstance().setOpenToken(config.getOpenToken());
        SdkConfig.getInstance().setWebSocketUrl(config.getWebSocketUrl());
        this.baseUrl = (config.isSecure() ? "https://" : "http://")
                + config.getHost() + "/";
        // Runs last, after the token and WebSocket URL have been handed over.
        PushLogger.login();
    }

    @Override
    public void setServiceListener(ConnectionCallback callback) {
    }

    @Override
    public GroupService getChatModule() {
        if (chatModule == null) {
            // Cached, so later calls return the same object until the field is cleared.
            chatModule = new GroupServiceImpl(this);
        }
        return chatModule;
    }

    @Override
    public MessageService getSyncModule() {
        if (syncModule == null) {
            syncModule = new MessageServiceImpl(this);
        }
        return syncModule;
    }

    @Override
    public MessageSender getNotifyModule() {
        if (notifyModule == null) {
            notifyModule = new MessageSenderImpl(this);
        }
        return notifyModule;
    }

    @Override
    public PushSubscriber getLogModule() {
        if (logModule == null) {
            logModule = new PushSubscriberImpl();
        }
        return logModule;
    }

    @Override
    public void connect(ClientConfig config) {

    }


    @Override
    public void addConnectionListener(YunConnectionListener listener) {
        // Handed to PushManager2 as its push callback, rather than added to the observer list that
        // setMessageListener uses.
        PushManager2.getInstance().setPushCallback(listener);

    }

    @Override
    public void setMessageListener(PushObserver listener) {
        PushManager2.getInstance().addListener(listener);
    }

    @Override
    public void cancelAll() {
    }

    @Override
    public void init(Context context) {
        this.context = context;
        PushManager2.getInstance().setContext(context);
    }

    @Override
    public void setSuspended(boolean pause) {
        // Pausing logs out. Resuming only calls setConnectUnable(true); neither branch logs in,
        // which only setConfig does.
        if (pause) {
            PushLogger.logout();
        } else {
            PushLogger.setConnectUnable(true);
        }
    }

    @Override
    public void logout(boolean force) {
    }

    @Override
    public void onNetworkChange() {

    }

    @Override
    public void setDebugMode(boolean debug) {
        this.debugMode = debug;
        // Sets the field first, then passes the same value on to PushManager2.
        PushManager2.getInstance().setDebug(debugMode);
    }

    @Override
    public void setForeground(boolean ChatActivity) {

    }
}
