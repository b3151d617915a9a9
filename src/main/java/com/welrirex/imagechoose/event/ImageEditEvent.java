/*
 * Lombok data holder with a type code that defaults to 2 and an initially empty, mutable list of
 * ImageUrl2 entries.
 */
package com.welrirex.imagechoose.event;

import com.welrirex.imagechoose.model.ImageUrl2;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * Description: 图片编辑事件
 */
@Data
@Accessors(prefix = {"m", "b"})
public class ImageEditEvent {

    private int mType = 2;

    private List<ImageUrl2> mImageUrlList = new ArrayList<>();
}
