package com.dornemex.xuntong.lightapp.runtime.sa.operation.data;

import com.galvonex.request.IProguardKeeper;

/**
 * The app the user went back to, for the page's app-back event.
 */
public class AppBackData implements IProguardKeeper {
    public String appId;
}
