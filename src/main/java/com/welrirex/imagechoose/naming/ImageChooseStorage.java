package com.welrirex.imagechoose.naming;

import android.content.Context;

import com.welrirex.imagechoose.util.StorageUtils;

import java.io.File;

/**
 * The folder of pictures the image picker makes (camera shots, edits).
 */
public class ImageChooseStorage {

    public static File getImageDir(Context context) {
        File dir = new File(StorageUtils.getCacheDir(context), "ImageChoose");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
