/*
 * Handles the messageRead push by refreshing read state through ServiceHelper and then posting a
 * MessageReadEvent on the main thread.
 */
package com.galvonex.im.client.handler;

import android.support.annotation.NonNull;

import com.melvenix.android.event.MessageReadEvent;
import com.melvenix.android.service.ServiceHelper;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.util.ListUtils;
import com.dornemex.store.prefs.ClientConfig;
import com.galvonex.im.client.PushCmdHandler;

import org.json.JSONObject;

public class MessageReadHandler extends PushCmdHandler {
    @Override
    protected void handle(JSONObject jsonObject) {
        String mread = ClientConfig.getInstance().getMsgUnreadLastUpdateTime();
        // With no stored unread time the refresh runs without reading the payload at all.
        if(ListUtils.isEmpty(mread)){
            ServiceHelper.getInstance().refreshMessageRead();
            BusProvider.postToMainThread(new MessageReadEvent());
        } else{
            String cmdtime = jsonObject.optString("lastUpdateTime");
            // String comparison: a missing pushed time is an empty string and never sorts after a
            // stored value, so nothing happens.
            if(cmdtime.compareTo(mread) > 0){
                ServiceHelper.getInstance().refreshMessageRead();
                BusProvider.postToMainThread(new MessageReadEvent());
            }
        }
    }

    @NonNull
    @Override
    public String getCmd() {
        return "messageRead";
    }
}
