/*
 * Public fields of a share request; text is an array, so several lines of copy can be passed.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation.data;

import com.galvonex.request.IProguardKeeper;

public class TopTextShareData implements IProguardKeeper {
    /**
     * 分享方式
     */
    public String shareType;
    /**
     * 分享图片地址
     */
    public String imageUrl;
    /**
     * 分享文案
     */
    public String[] text;
    /**
     * 默认背景图片
     */
    public String defaultImageUrl;
}
