/*
 * Handshake task that sends GET /server-info through owner.sendRequest and returns true only on a
 * 200 OK reply. It first copies the session's connection status into owner.connected and skips the
 * request when the session is already connected.
 */
package com.hpplay.link;

import android.os.Build;

import com.hpplay.listener.TaskCallback;
import com.hpplay.statistic.StatisticUploader;
import com.hpplay.thread.CallbackTask;
import com.hpplay.util.Logger;
import com.hpplay.util.SystemUtil;

class ServerInfoTask extends CallbackTask {
	final LinkConnectControl owner;

	ServerInfoTask(LinkConnectControl owner, TaskCallback callback, int id) {
		super(callback, id);
		this.owner = owner;
	}

    @Override
    public Object doWork() {
        if (owner.session != null) {
            owner.connected = owner.session.isConnected();

            if (owner.connected)
                return true;
        }
        StringBuffer request = new StringBuffer();
        request.append("GET /server-info HTTP/1.1\r\n");
        // The device ID header carries the phone's MAC address.
        request.append("X-LeLink-Device-ID: " + SystemUtil.getMacAddress() + "\r\n");
        try {
            request.append("Mobile-Devices-Name: " + android.os.Build.MODEL + "\r\n");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            request.append("Mobile-Devices-Channel: " + StatisticUploader.packageName + "\r\n");
        } catch (Exception e) {
            e.printStackTrace();
        }

        request.append("DeviceType: Android\r\n");
        request.append("Content-Length: 0\r\n");
        request.append("User-Agent: HappyCast3,1\r\n");
        // Carries the ID created by the latest initSocket. If no socket has been opened yet, the
        // ID is null and is sent as the text "null".
        request.append("X-LeLink-Session-ID: " + owner.sessionId + "\r\n");
        // There is no body, so Content-Length is 0 and this blank line ends the request.
        request.append("\r\n");
        Logger.warn("HpplayLinkConnectControl", request.toString());

        String responseStr = owner.sendRequest(request.toString().getBytes());

        Logger.warn("HpplayLinkConnectControl", "--------connectDevice----------" + responseStr);
        if (responseStr.contains("200 OK")) {
            return true;
        } else {
            return false;
        }
    }
}
