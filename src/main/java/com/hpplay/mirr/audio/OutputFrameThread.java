/*
 * Runs AudioRecordThread.outputFrame on its own thread when run enables output threading.
 */
package com.hpplay.mirr.audio;

class OutputFrameThread extends Thread {
    final AudioRecordThread parent;

    OutputFrameThread(AudioRecordThread AudioRecordThread) {
        parent = AudioRecordThread;
    }

    @Override
    public void run() {
        parent.outputFrame();
    }
}
