/*
 * Splits one download into byte-range segments, queues one SegmentTask per segment through the
 * fingerprint callback, and merges the segment events into one progress stream and one result for
 * the listener. restoreSegments has to be called before enqueueSegments for saved positions to be
 * used. The segment index keys both maps. The result is reported when the count of success and
 * failure callbacks reaches segmentCount.
 */
package com.app.download.core.segment;

import com.sdk.common.download.Request;
import com.download.lib.core.FingerprintCallback;
import com.download.core.DownloadTask;
import com.download.callback.DownloadCallbacks;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class MultiSegmentManager implements DownloadCallbacks.TransferCallback {
    /**
     * Files up to this size (10 MiB) are split into 4 segments; larger files are split into 10.
     */
    public static final int SMALLER_FILESIZE = 1024 * 1024 * 10;

    private int segmentCount;
    private long segmentLength;

    private FingerprintCallback task;
    private DownloadTask taskInfo;

    private AtomicInteger callbackCount;
    private AtomicInteger failedCount;
    private DownloadCallbacks.SingleCallback listener;
    private Map<Integer, SegmentInfo> segments;
    /**
     * Segment records parsed by restoreSegments and used to pick resume positions; null when
     * nothing was restored.
     */
    private Map<Integer, SegmentInfo> savedSegments;

    private Map<Integer, SegmentTask> downloaders;

    private final Object mLock = new Object();

    public MultiSegmentManager() {
        this.task = null;
        this.taskInfo = null;

        this.segmentCount = 0;
        this.segmentLength = 0;

        this.callbackCount = new AtomicInteger();
        this.failedCount = new AtomicInteger();
        this.segments = new HashMap<Integer, SegmentInfo>();
        this.savedSegments = null;
        this.downloaders = new HashMap<Integer, SegmentTask>();
    }

    private long segmentSize(long fileSize, int segmentNum) {
        return fileSize / segmentNum;
    }

    private int segmentCountFor(long fileSize) {
        return fileSize <= SMALLER_FILESIZE ? 4 : 10;
    }

    /**
     * Each call counts one segment as done. Only the call that brings the count to segmentCount
     * reports: it fails with the given state if any segment failed, and otherwise finishes with
     * taskInfo. The reported state is the one from that last callback.
     */
    private void notifyState(int state) {
        if (listener != null) {
            int callbackCountTemp = callbackCount.incrementAndGet();
            int failedCountTemp =  failedCount.get();
            if (callbackCountTemp >= segmentCount) {
                if (failedCountTemp > 0) {
                    taskInfo.setState(state);
                    listener.onSingleFailed(taskInfo.getState());
                } else {
                    taskInfo.setState(state);
                    listener.onSingleFinished(taskInfo);
                }
            }
        }
    }

    @Override
    public void onTransferSuccess(int segmentIndex, Request request) {
        segments.get(segmentIndex).finished = true;
        notifyState(request.getState());
    }

    @Override
    public void onTransferFailed(int segmentIndex, int state) {
        failedCount.incrementAndGet();
        SegmentInfo segmentInfo = segments.get(segmentIndex);
        segmentInfo.finished = true;
        segmentInfo.failed = true;
        notifyState(state);
    }

    @Override
    public void onTransferProgress(int segmentIndex, long position, long total) {
        // The sum runs under the lock, so concurrent updates are taken one at a time. Bytes done
        // are downloadPos minus startPos summed over all segments, reported against the file size.
        // The loop relies on keys 0 to size minus 1, as enqueueSegments creates them.
        synchronized (mLock) {
            segments.get(segmentIndex).downloadPos = position;
            if (listener != null) {
                long current = 0;
                for (int i = 0; i < segments.size(); i++) {
                    SegmentInfo segmentInfo = segments.get(i);
                    current += (segmentInfo.downloadPos - segmentInfo.startPos);
                }
                listener.onSingleProgress(current, taskInfo.getFileSize());
            }
        }

    }

    public boolean enqueueSegments(FingerprintCallback task, DownloadTask taskInfo) {
        this.taskInfo = taskInfo;
        this.task = task;
        if (this.task == null || this.taskInfo == null) {
            return false;
        }
        long filesize = taskInfo.getFileSize();
        // For 8,000,003 bytes there are 4 segments of 2,000,000: 0 to 1,999,999, then 2,000,000 to
        // 3,999,999, then 4,000,000 to 5,999,999, and the last runs from 6,000,000 to the file
        // size and takes the remainder.
        segmentCount = segmentCountFor(filesize);
        segmentLength = segmentSize(filesize, segmentCount);
        long tempEndPos = -1;
        for (int i = 0; i < segmentCount; i++) {
            // tempEndPos starts at -1, so the first segment starts at 0 and each later one starts
            // one byte past the previous end.
            long startPos = (++tempEndPos);
            long endPos;
            if (i == segmentCount - 1) {
                endPos = filesize;
            } else {
                endPos = startPos + segmentLength - 1;
            }
            tempEndPos = endPos;
            SegmentTask downloader = new SegmentTask(this.taskInfo);
            downloader.index = i;
            downloader.setListener(this);
            downloader.setStartPos(startPos);
            downloader.setEndPos(endPos);
            // resume from the saved segment that has the same start position
            if (savedSegments != null && savedSegments.size() >= i) {
                SegmentInfo segmentInfo = null;
                for (Integer index : savedSegments.keySet()) {
                    SegmentInfo saved = savedSegments.get(index);
                    // A restored record applies only when this file size yields the same
                    // boundaries; otherwise the segment starts from its beginning.
                    if (saved.startPos == startPos) {
                        segmentInfo = saved;
                        break;
                    }
                }
                if (segmentInfo != null)
                    downloader.setPosition(segmentInfo.downloadPos);
                else
                    downloader.setPosition(startPos);
            } else {
                downloader.setPosition(startPos);
            }
            downloaders.put(i, downloader);
            SegmentInfo segmentInfo = new SegmentInfo();
            segmentInfo.startPos = startPos;
            segmentInfo.endPos = endPos;
            segments.put(i, segmentInfo);
        }

        // Every segment record exists before any task is handed over, so a callback never looks up
        // an index that has not been added yet.
        for (Integer index : downloaders.keySet()) {
            SegmentTask segmentTask = downloaders.get(index);
            this.task.addTask(segmentTask);
        }
        return true;
    }

    public void restoreSegments(String tempInfo) {
        Gson mGson = new Gson();
        this.savedSegments = mGson.fromJson(tempInfo, new TypeToken<Map<Integer, SegmentInfo>>() {
        }.getType());
    }

    public void setListener(DownloadCallbacks.SingleCallback listener) {
        this.listener = listener;
    }

    /**
     * Marks each queued segment canceled; workers skip canceled tasks, and a running transfer
     * stops at its next cancel check.
     */
    public void cancel() {
        for (Integer index : downloaders.keySet()) {
            SegmentTask segmentTask = downloaders.get(index);
            segmentTask.cancel();
        }
    }

    /**
     * Per-segment record holding the start and end offsets, the last written position and the
     * outcome flags. restoreSegments reads the same shape back from JSON.
     */
    public class SegmentInfo {
        public long startPos = 0;
        public long endPos = 0;
        public long downloadPos = 0;
        public boolean failed = false;
        public boolean finished = false;

        @Override
        public String toString() {
            return "startPos:" + startPos + " endPos:" + endPos + " downloadPos:" + downloadPos +
                    " failed:" + failed + " finish:" + finished;
        }
    }
}
