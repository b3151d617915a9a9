/*
 * Lombok data holder for a type code (default 2) and a URL string, read through getType() and
 * getUrl().
 */
package com.welrirex.imagechoose.event;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * Description: 图片旋转事件
 */
@Data
@Accessors(prefix = {"m", "b"})
public class ImageRotateEvent {

    private int mType = 2;

    private String mUrl;
}
