/*
 * Holds one int type, which reads as 0 when it is not set.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation.data.nav;

import com.galvonex.request.IProguardKeeper;

public class GoBackData implements IProguardKeeper {
    public int type;
}
