/*
 * Holds a local video id and a compress flag that defaults to false.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation.data.video;

import com.galvonex.request.IProguardKeeper;

public class VideoUploadData implements IProguardKeeper {
    public boolean compress;
    public String localId;
}
