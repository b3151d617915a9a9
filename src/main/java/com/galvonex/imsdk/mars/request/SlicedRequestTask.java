/*
 * Base for long-link requests whose outgoing payload is the serialized request object. The reply
 * is a serialized NetworkResponse2 carrying a string; it arrives either in one buffer or split
 * into fixed-size slices that are reassembled here. Subclasses implement only onSuccess and
 * onError, which run on the Utils executor once a full reply is decoded. The annotation supplies
 * cmd id 10 and long-link-only transport, which AbsMarsTask's constructor reads.
 */
package com.galvonex.imsdk.mars.request;

import android.os.RemoteException;

import com.galvonex.imsdk.facade.ResultCallback;
import com.galvonex.imsdk.mars.task.AbsMarsTask;
import com.galvonex.imsdk.mars.util.MarsTask;
import com.galvonex.imsdk.task.BaseTask;
import com.galvonex.imsdk.util.Utils;
import com.galvonex.logsdk.LogRecord;
import com.galvonex.logsdk.LogSdk;
import com.galvonex.networksdk.request.ApiRequest;
import com.galvonex.networksdk.transport.NetworkResponse2;

import java.io.Serializable;
import java.nio.ByteBuffer;

@MarsTask(cmdId = 10, host = "", path = "", longLink = true, shortLink = false)
public abstract class SlicedRequestTask<T> extends AbsMarsTask {
    /**
     * Reassembly state is shared across sendData calls and guarded by this task's monitor.
     */
    private byte[] sliceBuffer;
    private int receivedSlices;


    public ApiRequest request;
    public ResultCallback<T> callback;

    public SlicedRequestTask(ApiRequest request, ResultCallback<T> callback) {
        this.priority = AbsMarsTask.PRIORITY_NORMAL;
        this.request = request;
        this.callback = callback;
    }

    public abstract void onError(int code, String message);

    public abstract void onSuccess(String data);

    /**
     * ByteBuffer reads big-endian, so the bytes 00 00 00 03 give 3.
     */
    private static int bytesToInt(byte[] bytes) {
        ByteBuffer byteBuffer = ByteBuffer.wrap(bytes);
        return byteBuffer.getInt();
    }

    /**
     * Exceptions from deserializing, from the cast, or thrown inside onSuccess all end in onError
     * with ERROR_UNKNOWN. A null deserialized object calls neither method.
     */
    private void dispatchResult(final byte[] buffer) {
        Utils.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Serializable o = Utils.deserialize(buffer);
                    if (o != null) {
                        NetworkResponse2<String> result = (NetworkResponse2<String>) o;
                        if (result.isSuccess()) {
                            onSuccess(result.getResult());
                        } else {
                            onError(result.getError().getErrorCode(), result.getError().getErrorMessage());
                        }
                    }
                } catch (Exception e) {
                    onError(BaseTask.ERROR_UNKNOWN, e.getMessage());
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public int sendData(byte[] buf) throws RemoteException {
        // A slice frame is exactly 512100 bytes, and its first ten bytes are all -1. Header ints
        // sit at offsets 10, 14 and 18, and the payload starts at offset 100, leaving 512000
        // payload bytes per slice. Any other buffer is treated as a whole reply.
        if (callback != null && buf != null) {
            // 检查标识
            if (buf.length == 512100
                    && buf[0] == -1
                    && buf[1] == -1
                    && buf[2] == -1
                    && buf[3] == -1
                    && buf[4] == -1
                    && buf[5] == -1
                    && buf[6] == -1
                    && buf[7] == -1
                    && buf[8] == -1
                    && buf[9] == -1) {


                byte[] numSlices = {buf[10], buf[11], buf[12], buf[13]}; // 分片数量
                byte[] slice = {buf[14], buf[15], buf[16], buf[17]};     // 当前分片
                byte[] totalBytes = {buf[18], buf[19], buf[20], buf[21]};// 分片总字节数

                int numSlicesInt = bytesToInt(numSlices);
                int currentInt = bytesToInt(slice);
                int totalBytesInt = bytesToInt(totalBytes);

                LogSdk.getInstance().logFormatted("[分片ipc] HttpRequestTask::buf2resp, numSlices="
                        + numSlicesInt + ", sliceIndex=" + currentInt + ", totalBytes=" + totalBytesInt, new LogRecord(), 100);

                // The total byte count must fit the slice count: for 3 slices it must lie between
                // 1,024,000 and 1,536,000. A frame that fails any check is dropped.
                if (numSlicesInt <= 0
                        || currentInt < 0
                        || currentInt >= numSlicesInt
                        || totalBytesInt < 0
                        || (long) totalBytesInt > (long) numSlicesInt * 512000L
                        || (long) totalBytesInt < (long) (numSlicesInt - 1) * 512000L) {
                    return 0;
                }

                synchronized (this) {
                    // A new array is allocated only when the total size differs from the current
                    // buffer.
                    if (sliceBuffer == null || sliceBuffer.length != totalBytesInt) {
                        // 新的分片
                        sliceBuffer = new byte[totalBytesInt];
                    }

                    receivedSlices++;

                    // Example: 3 slices totalling 1,200,000 bytes. Slice 2 lands at 1,024,000 and
                    // copies 176,000 bytes; the other slices copy 512,000 each.
                    int destPos = currentInt * 512000;
                    int length = (currentInt == numSlicesInt - 1) ? totalBytesInt - destPos : 512000;
                    System.arraycopy(buf, 100, sliceBuffer, destPos, length);

                    // Completion is judged by counting frames, not distinct indexes. The counter
                    // is reset so the next reply starts again.
                    if (receivedSlices == numSlicesInt) {
                        // 已收齐全部分片
                        dispatchResult(sliceBuffer);
                        receivedSlices = 0;
                    }
                }
            } else {
                dispatchResult(buf);
            }
        }
        return 0;
    }

    @Override
    public byte[] readBuffer() throws RemoteException {
        return Utils.serialize(request);
    }

    @Override
    public void setPriority(int prefer, int min) {
        // 不处理mars内部优先级
    }
}
