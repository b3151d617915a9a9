/*
 * Background task that asks the connected device, over POST /play, to play video from a URL at a
 * start position. After checking the arguments and owner.device, it records a cast start, gives
 * the ReverseControl session a fresh content ID and sets SystemUtil state to 1. It then sends the
 * request through owner.sendRequest. A 401 reply notifies LinkManager with a PlayVideoCallback,
 * 453 reports state 1, and 200 OK reports a custom event and returns true.
 */
package com.hpplay.link;

import android.text.TextUtils;

import com.hpplay.listener.TaskCallback;
import com.hpplay.statistic.StatisticUploader;
import com.hpplay.thread.CallbackTask;
import com.hpplay.util.Logger;
import com.hpplay.util.SystemUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

class PlayVideoTask extends CallbackTask {
	final LinkConnectControl owner;

	final String url;
	final int position;
	final TaskCallback callback;
	/**
	 * Duplicates of the callback and ID passed to the superclass constructor.
	 */
	final int id;

	PlayVideoTask(LinkConnectControl owner, TaskCallback callback, int id,
			String url, int position, TaskCallback callback2, int id2) {
		super(callback, id);
		this.owner = owner;
		this.url = url;
		this.position = position;
		this.callback = callback2;
		this.id = id2;

	}

    @Override
    public Object doWork() {
        // Invalid arguments or a missing device return false, with nothing recorded or sent.
        if (url == null || TextUtils.isEmpty(url) || position < 0) {
            return false;
        }
        if (owner.device == null) {
            return false;
        }
        StatisticUploader.recordCastStart("lelink_video", null, owner.device.getDeviceId(), owner.device.getDeviceName(), null);
        String contentId = UUID.randomUUID().toString();
        if (contentId != null) {
            if (owner.session == null) {
                owner.session = ReverseControl.getInstance();
            }
            // The content ID is set on the session before sending, so it is in place whatever the
            // reply is.
            owner.session.setPlaySession(contentId);
        }
        SystemUtil.setState(1);
        StringBuffer request = new StringBuffer();
        // Content-Length is the byte length of body. For url "a", position 0 and a 36-char ID: 21 + 19 + 53
        // = 93.
        String body = ("Content-Location: " + url + "\r\n"
                + "Start-Position: " + position + "\r\n" + "Content-URLID: " + contentId)
                + "\r\n";

        request.append("POST /play HTTP/1.1\r\n");
        request.append("User-Agent: HappyCast3,1\r\n");
        request.append("DeviceType: Android\r\n");
        request.append("Content-Length: " + body.getBytes().length + "\r\n");
        request.append("Content-Type: text/parameters\r\n");
        try {
            request.append("Mobile-Devices-Channel: " + StatisticUploader.packageName + "\r\n");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            request.append("Mobile-Devices-Info: " + owner.buildDeviceInfo() + "\r\n");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Blank line separating the headers from the body that Content-Length measures.
        request.append("\r\n");
        request.append(body);
        Logger.warn("HpplayLinkConnectControl", request.toString());
        String responseStr = owner.sendRequest(request.toString().getBytes());
        Logger.warn("HpplayLinkConnectControl", "~~~~~~~" + responseStr);
        // The first match wins: "401" is tested before "453" and "200 OK", each as a substring
        // anywhere in the reply. Anything else, including the empty reply from a failed read,
        // returns false.
        if (responseStr.contains("401")) {
            LinkManager.getInstance().notifyListener(new PlayVideoCallback(this));
            return false;
        } else if (responseStr.contains("453")) {
            LinkManager.getInstance().notifyStateChanged(1);
            return false;
        } else if (responseStr.contains("200 OK")) {
            Map<String, String> properties = new HashMap<String, String>();
            properties.put("视频地址", url);
            StatisticUploader.reportCustomEvent("乐联视频播放", properties);
            return true;
        } else {
            return false;
        }

    }
}
