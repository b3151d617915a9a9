/*
 * Holds the local id of the video to play, as one string.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation.data.video;

import com.galvonex.request.IProguardKeeper;

public class VideoPlayData implements IProguardKeeper {

    public String localId;
}
