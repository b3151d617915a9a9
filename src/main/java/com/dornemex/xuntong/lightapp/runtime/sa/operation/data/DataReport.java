package com.dornemex.xuntong.lightapp.runtime.sa.operation.data;

import com.galvonex.request.IProguardKeeper;

/**
 * What a page reports about how it was opened (cloudoffice.dataReport).
 */
public class DataReport implements IProguardKeeper {
    public boolean isHybrid;
    public String clickPoint;
    public String requestPoint;
    public String networkType;
    public String yzjVersion;
}
