package com.galvonex.imsdk.mars.remote;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.util.SparseArray;

import com.tencent.mars.app.AppLogic;
import com.galvonex.imsdk.facade.ClientConfig;
import com.galvonex.imsdk.mars.service.MarsProfile;
import com.galvonex.imsdk.mars.service.MarsServiceNative;
import com.galvonex.imsdk.mars.task.AbsMarsTask;
import com.galvonex.imsdk.service.ConnectionCallback;

import java.util.concurrent.PriorityBlockingQueue;

/**
 * Client side of MarsServiceNative: binds the service, queues tasks by priority and sends them
 * once bound, passes pushes to the handler registered for their command id and the session state
 * to the session listener.
 */
public class MarsServiceProxy implements ServiceConnection {
    private static final String TAG = "MarsServiceProxy";
    private static MarsServiceProxy instance;

    public AppLogic.AccountInfo accountInfo = new AppLogic.AccountInfo();

    private Context context;
    private MarsService service;
    private MarsProfile profile;
    private ClientConfig loginInfo;
    private boolean loginPending;
    private SessionCallback sessionListener;
    private ConnectionCallback connectionListener;
    private final SparseArray<MarsCommandListener> responseHandlers = new SparseArray<>();
    private final PriorityBlockingQueue<AbsMarsTask> queue = new PriorityBlockingQueue<>();

    private final MarsPushMessageFilter.Stub pushFilter = new MarsPushMessageFilter.Stub() {
        @Override
        public boolean filter(int cmdId, byte[] data) throws RemoteException {
            MarsCommandListener listener;
            synchronized (responseHandlers) {
                listener = responseHandlers.get(cmdId);
            }
            if (listener != null) {
                listener.onPacket(new MarsCommand(cmdId, data));
                return true;
            }
            return false;
        }
    };

    private final MarsSessionCallback.MarsSessionCallbackStub sessionCallback = new MarsSessionCallback.MarsSessionCallbackStub() {
        @Override
        public int onOpenSession(int sessionId, String user) throws RemoteException {
            return sessionListener == null ? 0 : sessionListener.onOpenSession(sessionId, user);
        }

        @Override
        public void notifyBackground(int sessionId, int state) throws RemoteException {
            if (sessionListener != null) {
                sessionListener.notifyBackground(sessionId, state);
            }
        }
    };

    private MarsServiceProxy() {
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        send(queue.take());
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, TAG);
        worker.setDaemon(true);
        worker.start();
    }

    public static synchronized MarsServiceProxy getInstance() {
        if (instance == null) {
            instance = new MarsServiceProxy();
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context == null ? null : context.getApplicationContext();
    }

    public void setMarsConfig(MarsProfile profile) {
        this.profile = profile;
    }

    public void setLoginInfo(ClientConfig config) {
        this.loginInfo = config;
    }

    public void setResponseHandler(int cmdId, MarsCommandListener listener) {
        synchronized (responseHandlers) {
            responseHandlers.put(cmdId, listener);
        }
    }

    public void setSessionListener(SessionCallback listener) {
        this.sessionListener = listener;
    }

    public void setConnectionListener(ConnectionCallback listener) {
        this.connectionListener = listener;
    }

    public void enqueueTask(AbsMarsTask task) {
        if (task != null) {
            queue.offer(task);
        }
    }

    /**
     * Opens the session with the profile and login info set before; when the service is not bound
     * yet, it binds it and logs in once connected.
     */
    public void login() {
        MarsService remote = service;
        if (remote == null) {
            loginPending = true;
            bind();
            return;
        }
        loginPending = false;
        if (profile == null || loginInfo == null) {
            return;
        }
        try {
            remote.setUserInfo(accountInfo.uin, accountInfo.userName);
            remote.startLogin(profile.getClientId(), loginInfo.getOpenToken(), loginInfo.getUserAgent(),
                    profile.getPublicKey(), profile.getHost(), profile.getLongPort(), profile.getShortPort(),
                    profile.getBackupHost());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void closeSession() {
        loginPending = false;
        if (service != null) {
            try {
                service.closeSession();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public String getSessionIdText() {
        if (service != null) {
            try {
                return String.valueOf(service.getSessionId());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    public String getCurrentLongLinkIp() {
        if (service != null) {
            try {
                return service.getCurrentLongLinkIp();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    public void onNetworkChange() {
        if (service != null) {
            try {
                service.onNetworkChange();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void setForeground(boolean foreground) {
        if (service != null) {
            try {
                service.setForegroundMode(foreground ? 1 : 0);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Ends the service's process when it runs apart from this one.
     */
    public void killProcess() {
        MarsService remote = service;
        if (remote == null) {
            return;
        }
        try {
            int pid = remote.getPid();
            if (context != null) {
                context.unbindService(this);
            }
            service = null;
            if (pid != android.os.Process.myPid()) {
                android.os.Process.killProcess(pid);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private synchronized void bind() {
        if (context == null) {
            Log.e(TAG, "no context, call setContext first");
            return;
        }
        Intent intent = new Intent(context, MarsServiceNative.class);
        context.startService(intent);
        if (!context.bindService(intent, this, Context.BIND_AUTO_CREATE)) {
            Log.e(TAG, "remote service bind failed");
        }
    }

    private void send(AbsMarsTask task) throws InterruptedException {
        MarsService remote = service;
        if (remote == null) {
            bind();
        }
        while (remote == null) {
            Thread.sleep(500);
            remote = service;
        }
        try {
            remote.sendRequest(task, task.getProperties());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        MarsService remote = MarsService.Stub.asInterface(binder);
        try {
            remote.setSessionCallback(sessionCallback);
            remote.registerPushCallback(pushFilter);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        service = remote;
        if (connectionListener != null) {
            connectionListener.onConnectionChanged(0);
        }
        if (loginPending) {
            login();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        service = null;
        if (connectionListener != null) {
            connectionListener.onConnectionChanged(1);
        }
    }
}
