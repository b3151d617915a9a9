package com.dornemex.xuntong.lightapp.runtime.jsbridge.operation;

import com.galvonex.request.IProguardKeeper;

/**
 * A typed bridge call that needs a host from the page: the object that the page registered for
 * this operation's class (WebViewBridge.addCallback), handed in by the dispatcher. The host is
 * null when the page registered none.
 */
public abstract class ActivityJsOperation<Data extends IProguardKeeper, Host> extends JsBridgeOperation<Data> {

    protected Host mHost;

    @Override
    @SuppressWarnings("unchecked")
    protected void onExtraArgs(Object params) {
        mHost = (Host) params;
    }

    @Override
    protected void handleData(Data data) {
        handleData(data, mHost);
    }

    protected abstract void handleData(Data data, Host host);
}
