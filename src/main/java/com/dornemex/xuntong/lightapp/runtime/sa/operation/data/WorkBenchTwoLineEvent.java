package com.dornemex.xuntong.lightapp.runtime.sa.operation.data;

import com.galvonex.request.IProguardKeeper;

/**
 * Posted when the workbench switches between one-line (1) and two-line (2) app names.
 */
public class WorkBenchTwoLineEvent implements IProguardKeeper {
    public int lineCount;

    public WorkBenchTwoLineEvent(int lineCount) {
        this.lineCount = lineCount;
    }
}
