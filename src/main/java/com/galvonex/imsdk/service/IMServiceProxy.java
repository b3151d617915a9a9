/*
 * A client-side singleton that binds to IMServiceNative and forwards calls to its IMService
 * binder. init builds the instance, and the constructor starts PumpThread. enqueue puts BaseTask
 * objects on a priority queue, and the pump drains that queue through dispatchQueue. While
 * remoteService is null, dispatchQueue and the setter-style methods call startService and
 * bindService instead of the remote method, and onServiceConnected fills remoteService later.
 * Connecting and disconnecting also push or withdraw the observers in listeners and the
 * pushCallback, and report 0 or 1 to connectionCallback.
 */
package com.galvonex.imsdk.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.galvonex.imsdk.PushObserver;
import com.galvonex.imsdk.IMService;
import com.galvonex.imsdk.IpcRequest;
import com.galvonex.imsdk.YunConnectionListener;
import com.galvonex.imsdk.task.BaseTask;
import com.galvonex.imsdk.util.Utils;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.exception.ServerException;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.PriorityBlockingQueue;

public class IMServiceProxy implements ServiceConnection {
    /**
     * This is null until init runs. enqueue dereferences it without a check, so init must be
     * called first.
     */
    public static IMServiceProxy instance;
    public static Context appContext;
    /**
     * Only onServiceConnected sets this, and it is nulled on disconnect or on a failed connect.
     * Every forwarding method branches on it.
     */
    private IMService remoteService;
    private ConnectionCallback connectionCallback;
    /**
     * No comparator is supplied, so BaseTask's natural ordering decides which task take returns
     * first.
     */
    private PriorityBlockingQueue<BaseTask> requestQueue = new PriorityBlockingQueue<>();
    private PumpThread pumpThread;

    /**
     * Only onServiceConnected reads this, so a change made while bound reaches the service only on
     * the next connect or through dispatchCallback.
     */
    public YunConnectionListener pushCallback;

    /**
     * onServiceDisconnected empties this set, so observers must be added again before the next
     * connect if they are to be registered again.
     */
    public Set<PushObserver> listeners = new HashSet<>();

    /**
     * The pump thread starts here, before init stores instance, which is why PumpThread checks
     * instance for null.
     */
    private IMServiceProxy() {
        pumpThread = new PumpThread();
        pumpThread.start();
    }

    public static void enqueue(BaseTask request) {
        if (instance.requestQueue != null) {
            instance.requestQueue.offer(request);
        }
    }

    private void dispatchQueue() {
        IpcRequest version;
        try {
            // take blocks, so while the queue is empty the pump thread waits here instead of
            // spinning.
            version = requestQueue.take();
            if (version == null) {
                return;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            return;
        }

        if (remoteService == null) {
            // not bound yet: start and bind the service, then retry the request later
            Intent intent = new Intent(appContext, IMServiceNative.class);
            appContext.startService(intent);
            boolean success = appContext.bindService(intent, instance,
                    Context.BIND_AUTO_CREATE);
            if (!success) {
                Log.e("IMServiceProxy", "remote service bind failed");
            }
            // When unbound, the task goes back on the queue. Each later pump pass takes it,
            // requests the bind again and re-offers it, about every 30 ms, until remoteService is
            // set.
            requestQueue.offer((BaseTask) version);
        } else {
            try {
                remoteService.dispatch(version, version.getProperties());
            } catch (RemoteException e) {
                Log.e("IMServiceProxy", "RemoteException");
                e.printStackTrace();
                // A failed remote call still answers the task: a ServerException with code 111,
                // wrapped in an error NetworkResponse2, is serialized and handed to onResponse.
                // This is the same byte form ServiceStub sends for real responses.
                try {
                    ServerException exception = new ServerException(111, "RemoteException");
                    byte[] response = Utils.serialize(NetworkResponse2.error(exception));
                    version.onResponse(response);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    public static void init(Context context) {
        // Only the first call has any effect; contexts passed in later calls are ignored.
        if (instance == null) {
            appContext = context.getApplicationContext();
            instance = new IMServiceProxy();
        }
    }

    /**
     * While unbound the arguments are dropped, and only a call made after connecting delivers
     * them. pushEnabled arrives in ServiceStub.configure as removeCache.
     */
    public void configure(String openToken, String userId, String userAgent, boolean pushEnabled) {
        try {
            if (remoteService == null) {
                Intent intent = new Intent(appContext, IMServiceNative.class);
                appContext.startService(intent);
                boolean success = appContext.bindService(intent, instance,
                        Context.BIND_AUTO_CREATE);
                if (!success) {
                    Log.e("IMServiceProxy", "remote service bind failed");
                }
            } else {
                remoteService.configure(openToken, userId, userAgent, pushEnabled);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void setConnectionCallback(ConnectionCallback callback) {
        this.connectionCallback = callback;
    }

    /**
     * Only tasks still waiting in the local queue are removed; a task the pump has already taken
     * is still dispatched.
     */
    public void cancelAll() {
        if (requestQueue != null) {
            requestQueue.clear();
        }
        try {
            if (remoteService != null) {
                remoteService.cancelAll();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false when it only started binding. In that case the callback is not stored, and
     * onServiceConnected sends the pushCallback field instead.
     */
    public boolean dispatchCallback(YunConnectionListener callback) {
        boolean result = true;
        try {
            if (remoteService == null) {
                Intent intent = new Intent(appContext, IMServiceNative.class);
                appContext.startService(intent);
                boolean success = appContext.bindService(intent, instance,
                        Context.BIND_AUTO_CREATE);
                if (!success) {
                    Log.e("IMServiceProxy", "remote service bind failed");
                }
                result = false;
            } else {
                remoteService.setPushCallback(callback);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * A false result means the observer was neither sent to the service nor added to listeners.
     */
    public boolean registerListener(final PushObserver callback) {
        boolean result = true;
        try {
            if (remoteService == null) {
                Intent intent = new Intent(appContext, IMServiceNative.class);
                appContext.startService(intent);
                boolean success = appContext.bindService(intent, instance,
                        Context.BIND_AUTO_CREATE);
                if (!success) {
                    Log.e("IMServiceProxy", "remote service bind failed");
                }
                result = false;
            } else {
                remoteService.addListener(callback);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * While unbound the flag is dropped, and the call only starts binding.
     */
    public void setPushEnabled(boolean enabled) {
        try {
            if (remoteService == null) {
                Intent intent = new Intent(appContext, IMServiceNative.class);
                appContext.startService(intent);
                boolean success = appContext.bindService(intent, instance,
                        Context.BIND_AUTO_CREATE);
                if (!success) {
                    Log.e("IMServiceProxy", "remote service bind failed");
                }
            } else {
                remoteService.setPushEnabled(enabled);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        try {
            remoteService = IMService.Stub.asInterface(service);

            if (listeners != null) {
                for (PushObserver listener : listeners) {
                    remoteService.addListener(listener);
                }
            }

            if (connectionCallback != null) {
                connectionCallback.onConnectionChanged(0);
            }

            remoteService.setPushCallback(pushCallback);

        } catch (Exception e) {
            remoteService = null;
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        try {
            if (listeners != null) {
                for (PushObserver listener : listeners) {
                    try {
                        if (remoteService != null)
                            remoteService.removeListener(listener);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                listeners.clear();
            }

            if (connectionCallback != null) {
                connectionCallback.onConnectionChanged(1);
            }

            if (remoteService != null)
                remoteService.setPushCallback(null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        remoteService = null;
    }

    /**
     * Same pattern as setPushEnabled: while unbound, the call only starts binding.
     */
    public void setDebugMode(boolean debug) {
        try {
            if (remoteService == null) {
                Intent intent = new Intent(appContext, IMServiceNative.class);
                appContext.startService(intent);
                boolean success = appContext.bindService(intent, instance,
                        Context.BIND_AUTO_CREATE);
                if (!success) {
                    Log.e("IMServiceProxy", "remote service bind failed");
                }
            } else {
                remoteService.setDebugMode(debug);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loops forever, calling dispatchQueue and then sleeping 30 ms. Interrupts are swallowed, so
     * the thread never exits.
     */
    private static class PumpThread extends Thread {

        @Override
        public void run() {
            while (true) {
                if (instance != null) {
                    instance.dispatchQueue();
                }

                try {
                    Thread.sleep(30);
                } catch (InterruptedException e) {

                }
            }
        }
    }
}
