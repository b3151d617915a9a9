/*
 * Background task that connectDevice submits to the thread pool; its only work is reporting an app
 * launch to StatisticUploader with the supplied context, and it returns null.
 */
package com.hpplay.link;

import android.content.Context;

import com.hpplay.listener.TaskCallback;
import com.hpplay.statistic.StatisticUploader;
import com.hpplay.thread.CallbackTask;

class InitTask extends CallbackTask {
	final LinkConnectControl owner;
	final Context context;

	InitTask(LinkConnectControl owner, TaskCallback callback, int id,
			Context context) {
		super(callback, id);
		this.owner = owner;
		this.context = context;
	}

    @Override
    public Object doWork() {
        StatisticUploader.reportLaunch(context);
        return null;
    }

}
