package com.galvonex.imsdk.impl;

import com.galvonex.imsdk.api.PushSubscriber;
import com.galvonex.imsdk.service.IMServiceProxy;
import com.galvonex.imsdk.task.PingTask;

import java.util.HashMap;
import java.util.Map;

public class CommandApiImpl implements PushSubscriber {

    @Override
    public void subscribe(Map<String, String> commands) {
        PingTask pingTask = new PingTask();
        // The commands are copied into a HashMap so that any Map type the caller passes
        // can be stored.
        pingTask.properties.putSerializable("commands",
                commands == null ? null : new HashMap<String, String>(commands));
        IMServiceProxy.enqueue(pingTask);
    }

}
