/*
 * Handles a JavaScript call by telling the supplied Refreshable to refresh its content; the data
 * is ignored and nothing happens when no Refreshable is given.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation.page;

import com.dornemex.xuntong.lightapp.runtime.sa.context.Refreshable;
import com.galvonex.request.IProguardKeeper;

/**
 * 刷新当前页
 */
public class ReleaseOperation extends com.dornemex.xuntong.lightapp.runtime.jsbridge.operation.ActivityJsOperation<IProguardKeeper, Refreshable> {
    @Override
    protected void handleData(IProguardKeeper data, Refreshable refreshable) {
        if (refreshable != null) {
            refreshable.refreshContent();
        }
    }
}
