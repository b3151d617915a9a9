/*
 * Holds one finished-transfer request for the file stage. It wraps a Request, keeps its own state
 * code (starting at 1) and the file callback that is told the result once the consumer thread
 * finalizes the task.
 */
package com.app.download.core.file;

import com.sdk.common.download.Request;
import com.download.callback.DownloadCallbacks;

public class FileTask extends Request {

    private DownloadCallbacks.FileCallback callback = null;
    public int mState = 1;
    public FileTask(){
        super();
    }
    public FileTask(Request request){
        super(request);
    }
    public void setCallback(DownloadCallbacks.FileCallback callback) {
        this.callback = callback;
    }

    public int compareTask(Request request) {
        return 0;
    }

    /**
     * Any two tasks compare as equal, because compareTask as written returns 0, so a priority
     * queue gives them no order.
     */
    @Override
    public int compareTo(Object o) {
        Request request = (Request) o;
        return compareTask(request);
    }

    @Override
    public int getState() {
        return mState;
    }

    public DownloadCallbacks.FileCallback getCallback() {
        return callback;
    }

    @Override
    public void setState(int state) {
        this.mState = state;
    }
}
