package com.dornemex.xuntong.lightapp.runtime.sa.operation.data;

import com.galvonex.request.IProguardKeeper;

/**
 * Workbench badge: -1 when an entry shows a red point, 0 when none, else the unread count.
 */
public class WorkBenchUnReadEvent implements IProguardKeeper {
    public int mUnReadCount;
}
