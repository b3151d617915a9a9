/*
 * Lombok data holder for an event type code (default 1), an initially empty list of ImageSelection
 * items, and a flag exposed as isOriginal()/setOriginal().
 */
package com.welrirex.imagechoose.event;

import com.welrirex.imagechoose.model.ImageSelection;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * Description: 图片操作事件
 */
@Data
@Accessors(prefix = {"m", "b"})
public class ImagePreviewEvent {

    private int mEventType = 1;

    private List<ImageSelection> mImageInfoWrappers = new ArrayList<>();

    // 是否选择了原图
    private boolean bOriginal = false;
}
