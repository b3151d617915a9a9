/*
 * Lombok data holder for an event type code (default 0), an initially empty list of ImageUrl2
 * entries, and a flag read through isOriginal().
 */
package com.welrirex.imagechoose.event;

import com.welrirex.imagechoose.model.ImageUrl2;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * Description: 图片操作事件
 */
@Data
@Accessors(prefix = {"m", "b"})
public class ImageChooseEvent {

    private int mEventType = 0;

    private List<ImageUrl2> mImageUrls = new ArrayList<>();

    private boolean bOriginal = false;
}
