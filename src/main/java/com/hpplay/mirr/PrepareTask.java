/*
 * Runs SystemUtil.setupRootEnvironment on the thread MirrorManager starts during startup, printing
 * any exception instead of ending the thread with it.
 */
package com.hpplay.mirr;

import com.hpplay.util.SystemUtil;

class PrepareTask implements Runnable {
    final MirrorManager manager;

    PrepareTask(MirrorManager mirrorManager) {
        manager = mirrorManager;
    }

    @Override
    public void run() {
        try {
            SystemUtil.setupRootEnvironment();
        } catch (Exception localException) {
            localException.printStackTrace();
        }
    }
}
