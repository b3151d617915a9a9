/*
 * Calls stopMirror on the receiver's MirrorManager so MessageReceiver can stop mirroring off the
 * broadcast thread.
 */
package com.hpplay.mirr;

class StopMirrorTask implements Runnable {
    final MessageReceiver receiver;

    StopMirrorTask(MessageReceiver messageReceiver) {
        receiver = messageReceiver;
    }

    @Override
    public void run() {
        receiver.manager.stopMirror();
    }
}
