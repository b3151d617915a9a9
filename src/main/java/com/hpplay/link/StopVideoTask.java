/*
 * Sends POST /stop, with no body, to the connected device and returns true on a 200 OK reply, in
 * which case it also reports an exit event. Without a device it returns false at once.
 */
package com.hpplay.link;

import com.hpplay.listener.TaskCallback;
import com.hpplay.statistic.StatisticUploader;
import com.hpplay.thread.CallbackTask;
import com.hpplay.util.Logger;
import com.hpplay.util.SystemUtil;

class StopVideoTask extends CallbackTask {
	final LinkConnectControl owner;

	StopVideoTask(LinkConnectControl owner, TaskCallback callback, int id) {
		super(callback, id);
		this.owner = owner;

	}

    @Override
    public Object doWork() {
        if (owner.device == null) {
            return false;
        }
        // The end of the cast and state -1 are recorded before sending, so they hold even when the
        // request fails.
        StatisticUploader.reportEndCast("lelink_video");
        SystemUtil.setState(-1);
        StringBuffer request = new StringBuffer();
        request.append("POST /stop HTTP/1.1\r\n");
        request.append("User-Agent: HappyCast3,1\r\n");
        request.append("DeviceType: Android\r\n");
        request.append("Content-Length: 0\r\n");
        // Content-Length 0 and this blank line end the request.
        request.append("\r\n");
        Logger.warn("HpplayLinkConnectControl", request.toString());
        String responseStr = owner.sendRequest(request.toString().getBytes());
        Logger.warn("HpplayLinkConnectControl", responseStr);
        if (responseStr.contains("200 OK")) {
            StatisticUploader.reportCustomEvent("乐联视频播放退出", null);
            return true;
        } else {
            return false;
        }
    }
}
