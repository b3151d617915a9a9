/*
 * Reports session statistics with the owner's context on a pool thread; close() queues it only
 * when a context is set, and it returns null.
 */
package com.hpplay.link;

import com.hpplay.listener.TaskCallback;
import com.hpplay.statistic.StatisticUploader;
import com.hpplay.thread.CallbackTask;

class ReleaseTask extends CallbackTask {
    final LinkConnectControl owner;

    ReleaseTask(LinkConnectControl owner, TaskCallback callback, int id) {
        super(callback, id);
        this.owner = owner;
    }

    @Override
    public Object doWork() {

        StatisticUploader.reportSession(owner.context);
        return null;
    }

}
