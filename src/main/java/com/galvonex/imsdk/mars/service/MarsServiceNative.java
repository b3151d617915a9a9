/*
 * Android service that starts the Mars networking stack and hands its Binder to clients. On
 * creation it builds one MarsRemoteService and registers it with AppLogic, StnLogic and SdtLogic.
 * It then initialises Mars on the main looper and schedules an automatic login three seconds
 * later. Once login has started, it schedules a push-query request three seconds after that. The
 * same object is returned from onBind, so bound clients and Mars callbacks share it.
 */
package com.galvonex.imsdk.mars.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.mars.Mars;
import com.tencent.mars.app.AppLogic;
import com.tencent.mars.sdt.SdtLogic;
import com.tencent.mars.stn.StnLogic;
import com.galvonex.imsdk.c.request.CmdPushSender;
import com.galvonex.imsdk.facade.ClientConfig;
import com.galvonex.utils.DeviceInfo2;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class MarsServiceNative extends Service {

    /**
     * Created in onCreate; serves as the Mars callback, the bind result and the entry point for
     * login and requests.
     */
    private MarsRemoteService callback;

    /**
     * onCreate must build callback before calling this, or these setters receive null.
     */
    private void initMars() {
        AppLogic.setCallBack(callback);
        StnLogic.setCallBack(callback);
        SdtLogic.setCallBack(callback);
        Mars.init(getApplicationContext(), new Handler(Looper.getMainLooper()));
    }


    @Override
    public IBinder onBind(Intent intent) {
        return callback;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        callback = new MarsRemoteService(this);
        initMars();
        tryLogin();
    }

    private void tryLogin() {
        // Created on the thread running onCreate, which is the main thread for a service, so both
        // delayed runnables run there.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // IMClient is resolved by name at runtime; if the class or its
                    // getInstance/getConfig methods are absent, the exception is printed and no
                    // login is attempted.
                    Class imClientCls = Class.forName("com.galvonex.im.client.IMClient");
                    Method m1 = imClientCls.getMethod("getInstance");
                    Object imClient = m1.invoke(null);
                    Method m2 = imClientCls.getMethod("getConfig");
                    ClientConfig clientConfig = (ClientConfig) m2.invoke(imClient);
                    // Login starts only when a non-empty open token is configured; otherwise
                    // neither login nor the push query is scheduled.
                    if (!TextUtils.isEmpty(clientConfig.getOpenToken())) {
                        callback.startLogin(clientConfig.getProfile().getClientId(), clientConfig.getOpenToken(), clientConfig.getUserAgent(),
                                clientConfig.getProfile().getPublicKey(), clientConfig.getProfile().getHost(),
                                clientConfig.getProfile().getLongPort(), clientConfig.getProfile().getShortPort()
                                , clientConfig.getProfile().getBackupHost());
                        // The push query is queued three seconds after startLogin returns, about
                        // six seconds after service creation.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject query = new JSONObject();
                                    query.put("cmd", "push");
                                    query.put("type", "query");
                                    query.put("deviceId", DeviceInfo2.getInstance().getDeviceId());
                                    // The query JSON carries cmd=push, type=query and this
                                    // device's id, with an empty JSONObject as the second
                                    // argument.
                                    CmdPushSender.QueryPushRequest request = new CmdPushSender.QueryPushRequest(query, new JSONObject());
                                    try {
                                        callback.sendRequest(request, request.getProperties());
                                    } catch (RemoteException e) {
                                        e.printStackTrace();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 3000);

                    }
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }, 3000);

    }

    @Override
    public void onDestroy() {
        // Mars is shut down before the base service teardown.
        Mars.onDestroy();
        Log.e("mars", "onDestroy");
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, which reruns
        // onCreate and so the delayed login.
        return START_STICKY;

    }
}
