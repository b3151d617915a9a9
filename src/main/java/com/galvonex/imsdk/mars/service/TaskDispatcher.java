/*
 * Moves request bytes from remote task objects to the network layer and streams the serialized
 * responses back over Binder. sendRequest reads the task's buffer. Requests whose header sets
 * is_sync go to a SyncWorker thread that runs them one at a time with RequestManager's blocking
 * call. Other requests are deserialized at once and executed through an RxJava observable. Both
 * paths serialize the response and queue it for a SendWorker thread. SendWorker writes it back
 * with sendData, cutting payloads over 512,000 bytes into slices with a 100-byte header.
 */
package com.galvonex.imsdk.mars.service;

import android.os.Bundle;
import android.os.RemoteException;

import com.galvonex.imsdk.mars.remote.MarsTaskWrapper;
import com.galvonex.imsdk.util.Utils;
import com.galvonex.logsdk.LogRecord;
import com.galvonex.logsdk.LogSdk;
import com.galvonex.networksdk.request.ApiRequest;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;

import io.reactivex.functions.Consumer;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;

public class TaskDispatcher {
    private SendWorker sendWorker;
    private SyncWorker syncWorker;

    public TaskDispatcher() {
        sendWorker = new SendWorker();
        sendWorker.start();
        syncWorker = new SyncWorker();
        syncWorker.start();
    }

    /**
     * ipc分包协议
     * byte[10]： 全1
     * byte[4]  ： numSlices
     * byte[4]  ： sliceIndex  0-(numSlices-1)
     * byte[4]  ： length 整包字节长度
     * byte[78] ： 预留
     * byte[剩余]： 切块数据
     */
    private class SendWorker extends Thread {
        /**
         * Effectively unbounded queue, so offer does not block and take waits until an item
         * arrives.
         */
        private LinkedBlockingQueue<TaskRequest> queue = new LinkedBlockingQueue<>();

        public void enqueue(TaskRequest task) {
            queue.offer(task);
        }


        @Override
        public void run() {
            while (true) {
                try {
                    TaskRequest taskRequest = queue.take();
                    if (taskRequest != null) {
                        byte[] buffer = taskRequest.getBytes();
                        final MarsTaskWrapper task = taskRequest.getTask();
                        // Only byte-carrying requests are handled; a TaskRequest built from a
                        // Bundle has no bytes and is skipped.
                        if (buffer == null || task == null)
                            continue;
                        int bufferLength = 2048 * 250;
                        // Payloads of 512,000 bytes or fewer go out whole, without a header.
                        if (buffer.length > bufferLength) {
                            // Ceiling division: 1,100,000 bytes gives 2 full slices plus a
                            // remainder of 76,000, so numSlices is 3.
                            int numSlices = buffer.length / bufferLength + (buffer.length % bufferLength == 0 ? 0 : 1);
                            for (int i = 0; i < numSlices; i++) {
                                // Every slice array is 512,100 bytes; the last slice's unused tail
                                // stays zero, so a receiver must use the total length in the
                                // header to trim it.
                                byte[] sliceBuffer = new byte[2048 * 250 + 100];
                                // Slice i covers bytes from 512,000*i up to the next boundary or
                                // the end; in the example, slice 2 is bytes 1,024,000 to
                                // 1,100,000.
                                byte[] slice = Arrays.copyOfRange(buffer, 2048 * 250 * i, Math.min(2048 * 250 * i + 2048 * 250, buffer.length));
                                System.arraycopy(slice, 0, sliceBuffer, 100, slice.length);
                                // Header bytes 0-9 are 0xFF, followed by the big-endian slice
                                // count, slice index and total length at offsets 10, 14 and 18.
                                for (int j = 0; j < 10; j++) {
                                    sliceBuffer[j] = (byte) -1;
                                }
                                byte[] extraBytes = intToBytes(numSlices);
                                byte sliceExtra;
                                for (int j = 10; j < 14; j++) {
                                    sliceExtra = extraBytes[j - 10];
                                    sliceBuffer[j] = sliceExtra;
                                }
                                extraBytes = intToBytes(i);
                                for (int j = 14; j < 18; j++) {
                                    sliceExtra = extraBytes[j - 14];
                                    sliceBuffer[j] = sliceExtra;
                                }
                                extraBytes = intToBytes(buffer.length);
                                for (int j = 18; j < 22; j++) {
                                    sliceExtra = extraBytes[j - 18];
                                    sliceBuffer[j] = sliceExtra;
                                }
                                LogSdk.getInstance().logFormatted("[分片ipc] HttpRequestManager::buf2resp, numSlices=" + numSlices + ", sliceIndex=" + i + ", totalBytes=" + buffer.length, new LogRecord(), 100);
                                try {
                                    task.sendData(sliceBuffer);
                                } catch (RemoteException e) {
                                    LogSdk.getInstance().logFormatted("[分片ipc] HttpRequestManager::buf2resp, 分片ipc遭遇RemoteException中断", new LogRecord(), 100);
                                    e.printStackTrace();
                                    // A failed slice stops the rest of this payload; the worker
                                    // then moves on to the next queued item.
                                    break;
                                }
                            }
                        } else {
                            try {
                                task.sendData(buffer);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                try {
                    // Pauses 30 ms after each item, including skipped ones.
                    Thread.sleep(30);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    private static byte[] intToBytes(int i) {
        // ByteBuffer writes big-endian, so 3 becomes 00 00 00 03.
        return ByteBuffer.allocate(4).putInt(i).array();
    }

    private class SyncWorker extends Thread {
        private LinkedBlockingQueue<TaskRequest> queue = new LinkedBlockingQueue<>();

        public void enqueue(TaskRequest task) {
            queue.offer(task);
        }

        @Override
        public void run() {
            while (true) {
                try {
                    TaskRequest request = queue.take();
                    if (request == null)
                        continue;
                    MarsTaskWrapper task = request.getTask();
                    Bundle bundle = request.getProperties();
                    // Only Bundle-carrying requests are handled, the reverse of SendWorker's
                    // filter.
                    if (task == null || bundle == null)
                        continue;
                    try {
                        // The request bytes are fetched from the task again here through a new
                        // Binder call, rather than taken from the body read in sendRequest.
                        byte[] buffer = task.readBuffer();
                        ApiRequest<String> apiRequest = (ApiRequest<String>) Utils.deserialize(buffer);
                        // Blocks this thread until the network call finishes, so sync requests run
                        // strictly one after another.
                        NetworkResponse2<String> response = RequestManager.getInstance().executeSync(apiRequest);
                        byte[] result = Utils.serialize(response);
                        enqueueSend(task, result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                try {
                    // Waits one second after each request, which limits this worker to roughly one
                    // request per second.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {

                }
            }
        }
    }

    public void sendRequest(MarsTaskWrapper task, Bundle header) throws RemoteException {
        // A null task or header is ignored; a null buffer from readBuffer also means nothing is
        // dispatched.
        if (task == null || header == null)
            return;
        byte[] data = task.readBuffer();
        if (data != null) {
            dispatchRequest(task, header, data);
        }
    }

    private void dispatchRequest(MarsTaskWrapper task, Bundle header, byte[] body) {
        // A missing is_sync key reads as false, so such requests take the asynchronous path.
        boolean isSync = header.getBoolean("is_sync");
        if (isSync) {
            syncWorker.enqueue(new TaskRequest(task, header));
        } else {
            // Deserialization runs on the thread that called sendRequest.
            ApiRequest<String> apiRequest = (ApiRequest<String>) Utils.deserialize(body);
            processRequest(task, apiRequest);
        }

    }

    private void processRequest(final MarsTaskWrapper task, ApiRequest<String> apiRequest) {
        // Results are delivered on RxJava's io scheduler, and the consumer only serializes and
        // queues them, so the actual sending stays on SendWorker.
        RequestManager.getInstance().executeObservable(apiRequest)
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new Consumer<NetworkResponse2<String>>() {
                    @Override
                    public void accept(NetworkResponse2<String> stringNetworkResponse2) throws Exception {
                        byte[] buffer = Utils.serialize(stringNetworkResponse2);
                        enqueueSend(task, buffer);
                    }
                });
    }


    private void enqueueSend(MarsTaskWrapper task, byte[] data) {
        TaskRequest taskRequest = new TaskRequest(task, data);
        if (sendWorker != null) {
            sendWorker.enqueue(taskRequest);
        }
    }

    /**
     * Queue item holding a task plus either a header Bundle (for SyncWorker) or reply bytes (for
     * SendWorker); the unused field stays null.
     */
    public class TaskRequest {
        private Bundle bundle;
        private MarsTaskWrapper task;
        private byte[] bytes;

        public TaskRequest(MarsTaskWrapper task, Bundle bundle) {
            this.task = task;
            this.bundle = bundle;
        }

        public TaskRequest(MarsTaskWrapper task, byte[] buffer) {
            this.task = task;
            this.bytes = buffer;
        }

        public byte[] getBytes() {
            return bytes;
        }

        public MarsTaskWrapper getTask() {
            return task;
        }

        public Bundle getProperties() {
            return bundle;
        }

    }
}
