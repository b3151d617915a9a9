/*
 * One segment of a download as a Request: its byte range, the current write position and inclusive
 * end used for the Range request, the read buffer size, its index in the manager's maps, and the
 * transfer callback that receives its events.
 */
package com.app.download.core.segment;

import android.support.annotation.NonNull;

import com.sdk.common.download.Request;
import com.download.callback.DownloadCallbacks;

public class SegmentTask extends Request {

    private long startPos;
    private long endPos;
    /**
     * position is the next byte to request and write; limit is the inclusive last byte, filled
     * from endPos by the downloader.
     */
    private long position;
    private long limit;
    private int bufferSize;
    public int index=0;

    private DownloadCallbacks.TransferCallback listener;

    public int mState = 1;

    public SegmentTask(Request Request) {
        super(Request);
        this.startPos = 0;
        this.endPos = 0;
        this.position = 0;
        this.limit = 0;
        // Reads go through a 2 KiB buffer.
        this.bufferSize = 1024 * 2;
        this.listener = null;
    }

    public void setListener(DownloadCallbacks.TransferCallback listener) {
        this.listener = listener;
    }

    public int compareTask(@NonNull Request Request) {
        return 0;
    }

    /**
     * compareTask returns 0 for any pair, so segments have no order among themselves.
     */
    @Override
    public int compareTo(@NonNull Object o) {
        Request Request = (Request) o;
        return compareTask(Request);
    }

    @Override
    public int getState() {
        return mState;
    }

    public long getPosition() {
        return position;
    }

    public long getLimit() {
        return limit;
    }

    public int getBufferSize() {
        return bufferSize;
    }

    public DownloadCallbacks.TransferCallback getListener() {
        return listener;
    }

    public long getEndPos() {
        return endPos;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    public void setLimit(long limit) {
        this.limit = limit;
    }

    public void setStartPos(long startPos) {
        this.startPos = startPos;
    }

    public void setEndPos(long endPos) {
        this.endPos = endPos;
    }

    @Override
    public void setState(int state) {
        this.mState = state;
    }
}
