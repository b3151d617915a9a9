/*
 * The binder implementation in the service process. dispatch treats a Bundle that carries
 * "request_byte" as a network request; otherwise it hands the Bundle's "commands" map to
 * PushSubscriberImpl. Requests flagged "is_sync" are queued to RequestWorker, which runs them one
 * at a time with executeSync. Other requests are deserialized and run through RequestManager's
 * observable on the io scheduler. Either way, the serialized NetworkResponse2 goes through
 * enqueueResponse to ResponseSender, the single thread that calls the caller's
 * IpcRequest.onResponse. Listener, push-callback and debug calls go to PushManager2, and configure
 * writes to SdkConfig.
 */
package com.galvonex.imsdk.service;

import android.os.Bundle;
import android.os.RemoteException;

import com.galvonex.imsdk.PushObserver;
import com.galvonex.imsdk.IMService;
import com.galvonex.imsdk.IpcRequest;
import com.galvonex.imsdk.YunConnectionListener;
import com.galvonex.imsdk.api.impl.PushSubscriberImpl;
import com.galvonex.imsdk.push.PushLogger;
import com.galvonex.imsdk.push.PushManager2;
import com.galvonex.imsdk.util.Utils;
import com.galvonex.networksdk.SdkConfig;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.networksdk.request.ApiRequest;

import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;

public class ServiceStub extends IMService.Stub {
    private ResponseSender responseSender;
    private RequestWorker requestWorker;

    /**
     * Both worker threads start here and then loop for the life of the process, since neither run
     * loop ever exits.
     */
    public ServiceStub() {
        responseSender = new ResponseSender();
        responseSender.start();

        requestWorker = new RequestWorker();
        requestWorker.start();
    }

    private void dispatchRequest(IpcRequest callback, Bundle properties, byte[] requestBytes) {

        // Sync requests keep the Bundle and are deserialized later on the worker thread. Async
        // requests are deserialized right here, on the thread that called dispatch.
        if (properties.getBoolean("is_sync", false)) {
            ServiceRequest serviceRequest = new ServiceRequest(callback, properties);
            requestWorker.enqueue(serviceRequest);
        } else {
            ApiRequest<String> request = (ApiRequest<String>) Utils.deserialize(requestBytes);
            executeRequest(callback, request);
        }

    }

    /**
     * Only the success value is handled. With no error consumer, a failing request sends no
     * response to the caller, and RxJava routes the error to its global error handler.
     */
    private void executeRequest(IpcRequest callback, ApiRequest<String> request) {
        RequestManager.getInstance()
                .executeObservable(request)
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new io.reactivex.functions.Consumer<NetworkResponse2<String>>() {
                    @Override
                    public void accept(NetworkResponse2<String> response) throws Exception {
                        byte[] responseBytes = Utils.serialize(response);
                        enqueueResponse(callback, responseBytes);
                    }
                });
    }

    private void enqueueResponse(IpcRequest callback, byte[] response) {
        ServiceRequest serviceRequest = new ServiceRequest(callback, response);
        if (responseSender != null)
            responseSender.enqueue(serviceRequest);
    }

    /**
     * This assumes "commands" holds a HashMap of strings; a new PushSubscriberImpl is created for
     * each call.
     */
    private void runCommands(Bundle properties) {
        HashMap<String, String> commands = (HashMap<String, String>) properties.getSerializable("commands");
        PushSubscriberImpl pushSubscriber = new PushSubscriberImpl();
        pushSubscriber.subscribe(commands);
    }

    @Override
    public void addListener(PushObserver callback) {
        PushManager2.getInstance().addListener(callback);
    }

    @Override
    public void dispatch(IpcRequest callback, Bundle properties) throws RemoteException {
        // A call with a null callback or null properties is dropped without any response.
        if (callback == null || properties == null) {
            return;
        }

        byte[] byteArray = properties.getByteArray("request_byte");
        if (byteArray != null) {
            dispatchRequest(callback, properties, byteArray);
        } else {
            runCommands(properties);
        }
    }

    @Override
    public void setPushCallback(YunConnectionListener callback) {
        PushManager2.getInstance().setPushCallback(callback);
    }

    @Override
    public void configure(String openToken, String deviceId, String userAgent, boolean removeCache) throws RemoteException {
        SdkConfig.getInstance().setOpenToken(openToken);
        SdkConfig.getInstance().setUserAgent(userAgent);
        SdkConfig.getInstance().setAppId(deviceId);
        // This process has its own SdkConfig; the socket URL is the one ServerConfig set up for
        // this process too (DefaultClient passes the same value in the main process).
        SdkConfig.getInstance().setWebSocketUrl(com.melvenix.android.config.ServerConfig.websocketUrl);

        // Only when removeCache is true does the token reach PushManager2 and PushLogger.login
        // run; otherwise only SdkConfig is updated.
        if (removeCache) {
            PushManager2.getInstance().setOpenToken(openToken);
            PushLogger.login();
        }
    }

    @Override
    public void removeListener(PushObserver callback) {
        PushManager2.getInstance().removeListener(callback);
    }

    @Override
    public void cancelAll() throws RemoteException {
        // Clears pending responses and pending sync requests. Async requests already handed to
        // RequestManager still complete, and their responses are then queued for delivery.
        responseSender.clear();
        requestWorker.clear();
    }

    @Override
    public void setPushEnabled(boolean enabled) {
        // true maps to PushLogger.logout(), and false maps to PushLogger.setConnectUnable(true).
        if (enabled)
            PushLogger.logout();
        else
            PushLogger.setConnectUnable(true);
    }

    @Override
    public void setDebugMode(boolean debug) {
        PushManager2.getInstance().setDebug(debug);
    }

    // Runs synchronous requests one at a time, pausing between them.
    private class RequestWorker extends Thread {
        private LinkedBlockingQueue<ServiceRequest> queue;

        public RequestWorker() {
            queue = new LinkedBlockingQueue<>();
        }

        public void enqueue(ServiceRequest serviceRequest) {
            queue.offer(serviceRequest);
        }

        public void clear() {
            queue.clear();
        }

        @Override
        public void run() {
            // Each outer pass handles at most one valid request. The inner loop skips null or
            // incomplete entries, runs the first valid one, and breaks whether it succeeds or
            // fails. The 1000 ms sleep that follows limits sync requests to about one per second.
            while (true) {
                try {
                    while (true) {
                        ServiceRequest request = queue.take();
                        if (request == null) {
                            continue;
                        }

                        IpcRequest callback = request.getCallback();
                        Bundle properties = request.getProperties();
                        if (callback == null || properties == null) {
                            continue;
                        }

                        // Failed deserialization or execution is only printed, and the caller's
                        // callback never receives a response.
                        try {
                            byte[] byteArray = properties.getByteArray("request_byte");
                            ApiRequest<String> apiRequest = (ApiRequest<String>) Utils.deserialize(byteArray);
                            NetworkResponse2<String> response = RequestManager.getInstance().executeSync(apiRequest);

                            enqueueResponse(callback, Utils.serialize(response));
                            break;
                        } catch (Exception e) {
                            e.printStackTrace();
                            break;
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {

                }
            }
        }
    }

    // Delivers serialized responses back to the calling process.
    private class ResponseSender extends Thread {
        private LinkedBlockingQueue<ServiceRequest> queue;

        public ResponseSender() {
            queue = new LinkedBlockingQueue<>();
        }

        public void enqueue(ServiceRequest callback) {
            queue.offer(callback);
        }

        public void clear() {
            queue.clear();
        }

        @Override
        public void run() {
            // Same shape as RequestWorker, but with a 30 ms pause, so about 33 responses per
            // second at most (1000 / 30). Entries missing bytes or a callback are skipped without
            // pausing.
            while (true) {
                try {
                    while (true) {
                        ServiceRequest request = queue.take();
                        if (request == null) {
                            continue;
                        }

                        byte[] response = request.getRequestBytes();
                        IpcRequest callback = request.getCallback();
                        if (response == null || callback == null) {
                            continue;
                        }

                        try {
                            // A RemoteException here is printed and that response is dropped.
                            callback.onResponse(response);
                            break;
                        } catch (RemoteException e) {
                            e.printStackTrace();
                            break;
                        }
                    }

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                try {
                    Thread.sleep(30);
                } catch (InterruptedException e) {

                }
            }
        }
    }
}
