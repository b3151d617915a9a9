package com.welrirex.imagechoose.naming;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * The storage folders of saved pictures.
 */
public class ResUtil {

    /** The external storage root when mounted, else the app's files folder. */
    public static String getStorageRoot(Context context) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return context.getFilesDir().getAbsolutePath();
    }

    /** The public pictures folder where full-size pictures are saved, made when missing. */
    public static File getExternalBigPicDir(Context context) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(context.getFilesDir(), "Pictures");
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
