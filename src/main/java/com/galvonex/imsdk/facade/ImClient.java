/*
 * The contract that every client variant returned by ApiContext.getInstance fulfils. It covers
 * lifecycle (init, start, connect, logout, suspend), registration of connection and message
 * listeners, and getters for the four API modules. Variants may leave some of these methods empty.
 */
package com.galvonex.imsdk.facade;

import android.content.Context;

import com.galvonex.imsdk.PushObserver;
import com.galvonex.imsdk.YunConnectionListener;
import com.galvonex.imsdk.api.GroupService;
import com.galvonex.imsdk.api.MessageService;
import com.galvonex.imsdk.api.MessageSender;
import com.galvonex.imsdk.api.PushSubscriber;
import com.galvonex.imsdk.mars.service.MarsProfile;
import com.galvonex.imsdk.service.ConnectionCallback;

public interface ImClient {

    void setServiceListener(ConnectionCallback callback);

    void setDebugMode(boolean debug);

    void setForeground(boolean ChatActivity);

    void setSuspended(boolean pause);

    void onNetworkChange();

    GroupService getChatModule();

    MessageService getSyncModule();

    MessageSender getNotifyModule();

    PushSubscriber getLogModule();

    void addConnectionListener(YunConnectionListener listener);

    void setMessageListener(PushObserver listener);

    void init(Context context);

    void connect(ClientConfig config);

    void logout(boolean force);

    void cancelAll();

    void setConfig(ClientConfig config);

    /**
     * MarsClient uses this to run init and apply the profile; DefaultClient and ServiceClient
     * leave it empty.
     */
    void start(Context context, MarsProfile profile);

}
