/*
 * Client that runs connections over the Mars long link through the MarsServiceProxy singleton.
 * init registers pushCallback for command id 3 and sessionCallback for session results. connect
 * records the start time, stores the config and baseUrl, and, unless already connecting or
 * connected, moves to Connecting and logs in. Session results come back through onSessionOpened.
 * It updates state, notifies the one registered YunConnectionListener and writes log event 13, 14
 * or 15. Incoming packets are decoded as UTF-8 JSON and passed to the PushObserver when it
 * subscribes to their "cmd" value. Only connect and logout hold the object lock.
 */
package com.galvonex.imsdk.facade.impl;

import android.content.Context;
import android.os.RemoteException;
import android.os.SystemClock;
import android.support.annotation.NonNull;

import com.tencent.mars.app.AppLogic;
import com.galvonex.imsdk.PushObserver;
import com.galvonex.imsdk.YunConnectionListener;
import com.galvonex.imsdk.api.GroupService;
import com.galvonex.imsdk.api.MessageService;
import com.galvonex.imsdk.api.MessageSender;
import com.galvonex.imsdk.api.PushSubscriber;
import com.galvonex.imsdk.c.request.CmdPushSender;
import com.galvonex.imsdk.c.request.MessageListRequester;
import com.galvonex.imsdk.c.request.MessageQueryRequester;
import com.galvonex.imsdk.c.request.MessageRouter;
import com.galvonex.imsdk.facade.ApiContext;
import com.galvonex.imsdk.facade.ClientConfig;
import com.galvonex.imsdk.mars.remote.MarsCommand;
import com.galvonex.imsdk.mars.remote.MarsCommandListener;
import com.galvonex.imsdk.mars.remote.MarsServiceProxy;
import com.galvonex.imsdk.mars.remote.SessionCallback;
import com.galvonex.imsdk.mars.service.MarsProfile;
import com.galvonex.imsdk.service.ConnectionCallback;
import com.galvonex.logsdk.LogRecord;
import com.galvonex.logsdk.LogSdk;
import com.galvonex.logsdk.LogSdk2;

import java.util.Random;

import org.json.JSONObject;

public class MarsClient extends ApiContext {

    /**
     * Random id seeded with the current time in whole seconds, under the name "anonymous"; it is
     * static, so it is drawn once per class load, and init copies it into the proxy.
     */
    public static AppLogic.AccountInfo accountInfo = new AppLogic.AccountInfo(
            new Random(System.currentTimeMillis() / 1000).nextInt(), "anonymous");
    /**
     * Lock for connect and logout, so a login and a session close do not interleave their state
     * changes.
     */
    private final Object object = new Object();
    private PushObserver messageListener;
    /**
     * Starts disconnected, so the first connect goes ahead.
     */
    private ConnectionState state = ConnectionState.Disonnected;
    private long connectStartTime;
    private MarsServiceProxy remoteClient = MarsServiceProxy.getInstance();

    private MarsCommandListener pushCallback = new MarsCommandListener() {
        @Override
        public void onPacket(MarsCommand command) {
            try {
                // A packet that arrives before a message listener is set, or that has no buffer,
                // is dropped.
                if (messageListener == null || command == null || command.buffer == null) {
                    return;
                }
                // A buffer that is not valid UTF-8 JSON throws, and the catch below prints the
                // error and drops the packet.
                JSONObject object = new JSONObject(new String(command.buffer, "utf-8"));
                String cmd = object.optString("cmd");
                // forward only the commands the listener is subscribed to
                if (messageListener.isTopicSubscribed(cmd)) {
                    messageListener.onEvent(cmd, object.toString());
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    private SessionCallback sessionCallback = new SessionCallback() {
        @Override
        public int onOpenSession(int errType, String body) {
            try {
                onSessionOpened(errType, body);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // Always returns 0, even when a listener call inside onSessionOpened throws.
            return 0;
        }

        @Override
        public void notifyBackground(int connStatus, int errType) {
            if (connectionListener != null) {
                try {
                    // Passes connStatus as the oldStatus argument and errType as the newStatus
                    // argument.
                    connectionListener.onStatusChanged(connStatus, errType);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private YunConnectionListener connectionListener = null;


    /**
     * Takes the session body as a JSON object, sets "cmd" to "auth" and feeds it to pushCallback
     * as a command-3 packet, so the message listener gets an "auth" event if it subscribes to it.
     * A body that is not JSON is caught here and nothing is delivered.
     */
    private void sendAuth(String json) {
        JSONObject object = null;
        try {
            object = new JSONObject(json);
            object.put("cmd", "auth");
            pushCallback.onPacket(new MarsCommand(3, object.toString().getBytes()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onSessionOpened(int errType, String body) throws RemoteException {
        // errType 0 is success: state becomes Connected, onConnected fires and event 13 records
        // how long the connect took.
        if (errType == 0) {
            state = ConnectionState.Connected;
            if (connectionListener != null)
                connectionListener.onConnected();
            reportEvent(13, errType, body);
        } else {
            state = ConnectionState.Disonnected;
            // errType 2 raises the auth event, logs event 14 and fires only onDisconnected. Any
            // other error, such as 5, logs event 15 and fires onDisconnected and then onRetry.
            if (errType == 2) {
                sendAuth(body);
                reportEvent(14, errType, body);
            } else {
                reportEvent(15, errType, body);
            }
            if (connectionListener != null) {
                connectionListener.onDisconnected();
                if (errType != 2)
                    connectionListener.onRetry();
            }
        }
    }

    @Override
    public void start(Context context, MarsProfile profile) {
        // init runs first so the context, handlers and account are in place before the profile is
        // applied.
        init(context);
        remoteClient.setMarsConfig(profile);
    }

    @Override
    public void setConfig(@NonNull ClientConfig config) {
    }

    @Override
    public void setServiceListener(ConnectionCallback callback) {
        remoteClient.setConnectionListener(callback);
    }

    @Override
    public GroupService getChatModule() {
        if (chatModule == null) {
            chatModule = new MessageListRequester(this);
        }
        return chatModule;
    }

    @Override
    public MessageService getSyncModule() {
        if (syncModule == null) {
            syncModule = new MessageQueryRequester(this);
        }
        return syncModule;
    }

    @Override
    public MessageSender getNotifyModule() {
        if (notifyModule == null) {
            notifyModule = new MessageRouter(this);
        }
        return notifyModule;
    }

    @Override
    public PushSubscriber getLogModule() {
        if (logModule == null) {
            logModule = new CmdPushSender();
        }
        return logModule;
    }

    @Override
    public void connect(ClientConfig config) {
        synchronized (object) {
            // Set before the early return below, so calling connect again while connecting resets
            // the start time that event 13 measures.
            connectStartTime = SystemClock.elapsedRealtime();
            this.config = config;
            // The config and baseUrl are replaced even when the call then returns early because a
            // session is active.
            this.baseUrl = (config.isSecure() ? "https://" : "http://")
                    + config.getHost() + "/";
            if (state == ConnectionState.Connected || state == ConnectionState.Connecting) {
                return;
            }
            // Set while holding the lock, so a second connect racing this one returns early
            // instead of logging in twice.
            state = ConnectionState.Connecting;
            // Profile, then login info, then login, so login sees both values already in place.
            remoteClient.setMarsConfig(config.getProfile());
            remoteClient.setLoginInfo(config);
            remoteClient.login();

        }
    }

    @Override
    public void addConnectionListener(YunConnectionListener listener) {
        this.connectionListener = listener;
    }

    @Override
    public void setMessageListener(PushObserver listener) {
        this.messageListener = listener;
    }

    @Override
    public void cancelAll() {
    }

    /**
     * Builds the action text from the session id and long-link IP, each followed by a space, and
     * then adds a type-specific tail. For 13 it adds the milliseconds since connect: a start at
     * 1000 and success at 1250 adds 250. For 14 and 15 it adds the result type and body, each
     * followed by a space. Other types get no tail. Exceptions are printed and the event is
     * skipped.
     */
    public void reportEvent(int type, int resultType, String body) {
        if (remoteClient == null)
            return;

        try {
            LogRecord record = new LogRecord();
            record.setType(type + "");

            StringBuilder buffer = new StringBuilder();
            buffer.append(remoteClient.getSessionIdText()).append(" ");
            buffer.append(remoteClient.getCurrentLongLinkIp()).append(" ");

            if (type == 13) { // CONNECT_SUCCESS
                long time = SystemClock.elapsedRealtime() - connectStartTime;
                buffer.append(time);
            } else if (type == 14) {
                buffer.append(resultType).append(" ");
                buffer.append(body).append(" ");
            } else if (type == 15) {
                buffer.append(resultType).append(" ");
                buffer.append(body).append(" ");
            }
            record.setAction(buffer.toString());
            LogSdk.getInstance().logFormatted("", record, type);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void init(Context context) {
        remoteClient.setContext(context);
        remoteClient.accountInfo = accountInfo;
        // Command id 3 is the same id sendAuth uses for its injected packet.
        remoteClient.setResponseHandler(3, pushCallback);
        remoteClient.setSessionListener(sessionCallback);
    }

    @Override
    public void setSuspended(boolean pause) {
        // Resuming does nothing here; a new connect call is needed to log in again.
        if (pause) {
            logout(false);
        }
    }

    public void killProcess() {
        remoteClient.killProcess();
    }

    @Override
    public void logout(boolean force) {
        synchronized (object) {
            // Resetting state first lets a later connect pass its Connected/Connecting guard; the
            // profile and login info are then cleared from the proxy.
            state = ConnectionState.Disonnected;
            remoteClient.closeSession();
            remoteClient.setMarsConfig(null);
            remoteClient.setLoginInfo(null);
        }
    }

    @Override
    public void onNetworkChange() {
        if (remoteClient != null) {
            remoteClient.onNetworkChange();
        }
    }

    @Override
    public void setDebugMode(boolean debug) {

    }

    @Override
    public void setForeground(boolean ChatActivity) {
        LogSdk2.f("YunIMMars", "hour setForeground");
        if (remoteClient != null) {

            remoteClient.setForeground(ChatActivity);
        }
    }

    /**
     * Tracks this client's view of the session, which connect checks and onSessionOpened and
     * logout update.
     */
    enum ConnectionState {
        Connecting, Connected, Disonnected
    }
}
