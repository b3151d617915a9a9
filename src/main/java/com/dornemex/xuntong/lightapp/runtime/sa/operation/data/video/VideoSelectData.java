/*
 * Holds three int limits for choosing videos (maxCount, maxDuration and miniDuration), each 0
 * unless set.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation.data.video;

import com.galvonex.request.IProguardKeeper;

public class VideoSelectData implements IProguardKeeper {
    public int maxCount;
    public int maxDuration;
    public int miniDuration;
}
