/*
 * A request-less task with IPC type 3 and sub type 0, at normal priority.
 */
package com.galvonex.imsdk.task;

public class PingTask extends BaseTask {

    public PingTask() {
        setTypes(3, 0);
        priority = PRIORITY_NORMAL;
    }
}
