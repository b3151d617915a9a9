/*
 * Holds the address of one picture to download.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation.data;

import com.galvonex.request.IProguardKeeper;

/**
 * 根据图片Url下载某张图片
 *
 */
public class DownloadPicData implements IProguardKeeper {
    public String picUrl;
}
