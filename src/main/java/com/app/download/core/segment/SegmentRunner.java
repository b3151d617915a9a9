/*
 * Creates a new SegmentDownloader for each segment, passes it the dispatcher for progress events,
 * and returns its download result.
 */
package com.app.download.core.segment;

import com.download.callback.DownloadEventListener;

public class SegmentRunner {

    private DownloadEventListener dispatcher;

    public void setDispatcher(DownloadEventListener dispatcher){
        this.dispatcher = dispatcher;
    }

    public boolean downloadSegment(SegmentTask task){
        SegmentDownloader downloader = new SegmentDownloader();
        downloader.setDispatcher(dispatcher);
        return downloader.download(task);
    }
}
