/*
 * Lombok data holder with a type code (default 2) and a file path; the accessors drop the m
 * prefix, as in getFilePath().
 */
package com.welrirex.imagechoose.event;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * Description: 拍照事件
 */
@Data
@Accessors(prefix = {"m", "b"})
public class CameraEvent {

    private int mType = 2;

    private String mFilePath;
}
