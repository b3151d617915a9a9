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
        // The cast only succeeds when the caller passes a HashMap; any other Map type throws
        // ClassCastException here.
        pingTask.properties.putSerializable("commands", (HashMap) commands);
        IMServiceProxy.enqueue(pingTask);
    }

}
