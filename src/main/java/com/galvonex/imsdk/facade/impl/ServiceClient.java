/*
 * Client that forwards to IMServiceProxy.instance, which it expects init to have prepared through
 * IMServiceProxy.init. Calls that use the proxy do nothing while instance is null. setConfig still
 * stores the config and baseUrl, setDebugMode still stores its flag, and the module getters still
 * create their implementations. Listener registration first offers the listener to the proxy and
 * stores it directly only when that is refused. connect, logout and start are empty.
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
import com.galvonex.imsdk.impl.CommandApiImpl;
import com.galvonex.imsdk.impl.ConversationApiImpl;
import com.galvonex.imsdk.impl.MessageApiImpl;
import com.galvonex.imsdk.impl.SendApiImpl;
import com.galvonex.imsdk.facade.ApiContext;
import com.galvonex.imsdk.facade.ClientConfig;
import com.galvonex.imsdk.mars.service.MarsProfile;
import com.galvonex.imsdk.service.ConnectionCallback;
import com.galvonex.imsdk.service.IMServiceProxy;

public class ServiceClient extends ApiContext {

    public ServiceClient() {

    }

    @Override
    public void start(Context context, MarsProfile profile) {

    }

    @Override
    public void setConfig(@NonNull ClientConfig config) {
        this.config = config;
        if (IMServiceProxy.instance != null) {
            // Passes the token, app id and user agent, plus a constant true, on to the proxy.
            IMServiceProxy.instance.configure(config.getOpenToken(), config.getAppId(), config.getUserAgent(), true);
        }
        // Built whether or not the proxy exists, using the same scheme, host and slash form as the
        // other clients.
        this.baseUrl = (config.isSecure() ? "https://" : "http://")
                + config.getHost() + "/";
    }

    @Override
    public void setServiceListener(ConnectionCallback callback) {
        if (IMServiceProxy.instance != null) {
            IMServiceProxy.instance.setConnectionCallback(callback);
        }
    }

    @Override
    public GroupService getChatModule() {
        if (chatModule == null) {
            chatModule = new ConversationApiImpl(this);
        }
        return chatModule;
    }

    @Override
    public MessageService getSyncModule() {
        if (syncModule == null) {
            syncModule = new MessageApiImpl(this);
        }
        return syncModule;
    }

    @Override
    public MessageSender getNotifyModule() {
        if (notifyModule == null) {
            notifyModule = new SendApiImpl(this);
        }
        return notifyModule;
    }

    @Override
    public PushSubscriber getLogModule() {
        if (logModule == null) {
            logModule = new CommandApiImpl();
        }
        return logModule;
    }

    @Override
    public void connect(ClientConfig config) {
    }

    @Override
    public void addConnectionListener(YunConnectionListener listener) {
        // dispatchCallback is tried first; only when it returns false is the listener written
        // straight into the proxy's pushCallback field.
        if (IMServiceProxy.instance != null &&
                !IMServiceProxy.instance.dispatchCallback(listener)) {
            IMServiceProxy.instance.pushCallback = listener;
        }
    }

    @Override
    public void setMessageListener(PushObserver listener) {
        // Same pattern: when registerListener returns false, the listener is appended to the
        // proxy's listeners collection directly.
        if (IMServiceProxy.instance != null &&
                !IMServiceProxy.instance.registerListener(listener)) {
            IMServiceProxy.instance.listeners.add(listener);
        }
    }

    @Override
    public void cancelAll() {
        if (IMServiceProxy.instance != null) {
            IMServiceProxy.instance.cancelAll();
        }
    }

    @Override
    public void init(Context context) {
        this.context = context;
        // The other methods act only once IMServiceProxy.instance is non-null, so this should run
        // before them.
        IMServiceProxy.init(context);
    }

    @Override
    public void setSuspended(boolean pause) {
        if (IMServiceProxy.instance != null) {
            // The pause flag is passed unchanged, so pause true calls setPushEnabled(true).
            IMServiceProxy.instance.setPushEnabled(pause);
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
        if (IMServiceProxy.instance != null) {
            IMServiceProxy.instance.setDebugMode(debug);
        }
        // Stored even when the proxy does not exist yet; it is then not passed on later.
        this.debugMode = debug;
    }

    @Override
    public void setForeground(boolean ChatActivity) {

    }
}
