/*
 * Pool-thread task that resets the shared ReverseControl link: it closes the current socket and
 * streams, sets state to 1 and calls connect() to open a fresh connection.
 */
package com.hpplay.link;

import com.hpplay.listener.TaskCallback;
import com.hpplay.thread.CallbackTask;

class ReconnectTask extends CallbackTask {
    final ReverseControl reverseControl;


    ReconnectTask(ReverseControl control, TaskCallback listener, int i) {
        super(listener, i);
        this.reverseControl = control;
    }

    @Override
    public Object doWork() {
        this.reverseControl.closeConnection();
        this.reverseControl.state = 1;
        this.reverseControl.connect();
        return null;
    }
}
