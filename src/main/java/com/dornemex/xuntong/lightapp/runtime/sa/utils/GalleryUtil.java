package com.dornemex.xuntong.lightapp.runtime.sa.utils;

import android.content.ContentValues;
import android.content.Context;
import android.provider.MediaStore;

/**
 * Puts a picture taken for a page into the system gallery.
 */
public class GalleryUtil {

    /**
     * Adds a JPEG record for the file at path to the media store; a failure is ignored.
     */
    public static void addImage(Context context, String path) {
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, path);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
            context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
        }
    }
}
