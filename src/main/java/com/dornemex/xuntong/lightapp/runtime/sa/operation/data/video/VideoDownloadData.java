/*
 * Describes a video to download by its md5, its server id and a long file size.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation.data.video;

import com.galvonex.request.IProguardKeeper;

public class VideoDownloadData implements IProguardKeeper {
    public String md5;
    public String serverId;
    public long fileSize;
}
