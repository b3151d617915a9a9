/*
 * Tells the activity's ReadyListener that loading has finished, posting onLoadFinished to the UI
 * thread. With no listener nothing happens, and the page gets no reply either way.
 */
package com.dornemex.xuntong.lightapp.runtime.jsbridge.operation.cloudoffice;

import com.dornemex.xuntong.lightapp.runtime.iinterface.ReadyListener;
import com.dornemex.xuntong.lightapp.runtime.jsbridge.operation.ActivityJsOperation;
import com.galvonex.request.IProguardKeeper;

public class RefreshView extends ActivityJsOperation<IProguardKeeper,ReadyListener> {

    @Override
    protected void handleData(IProguardKeeper data, final ReadyListener readyListener) {
        if (readyListener != null){
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    readyListener.onLoadFinished();
                }
            });
        }
    }
}
