package com.melvenix.android.image;

import android.content.Context;
import android.os.Environment;

import com.bumptech.glide.f.b.k;
import com.hqy.yzj.R;
import com.dornemex.eas.eclite.ui.util.helper.NetworkHelper;

import java.io.File;

public class KDGlideModule implements com.bumptech.glide.d.a_2 {
    private final String imageDirName = "Images";
    /**
     * Resolved once, when the module is constructed, from the external storage root.
     */
    private String diskCacheDir = Environment.getExternalStorageDirectory().getPath() + File.separator + imageDirName;

    public KDGlideModule() {
    }

    @Override
    public void a(Context context, com.bumptech.glide.j builder) {
        // Registers a view tag id before any request runs, so it must stay first in this method.
        k.ae(R.id.image_view_tag);

        // 设置内存缓存
        int memorySizeInByte = (int) (Runtime.getRuntime().maxMemory() / 8);
        // One eighth of the max heap, capped at 25 MB; a zero or negative result from the int cast
        // also falls back to 25 MB. Example: a 256 MB heap gives 32 MB, so the cap applies.
        if (memorySizeInByte <= 0 || memorySizeInByte >= 25 * 1024 * 1024) {
            memorySizeInByte = 25 * 1024 * 1024;
        }
        com.bumptech.glide.load.b.b.i calculator = new com.bumptech.glide.load.b.b.i(context);
        calculator.gg();
        calculator.gh();
        builder.a(new com.bumptech.glide.load.b.b.g(memorySizeInByte));

        // External storage gets a 500 MB cache under the Images directory; otherwise a 200 MB
        // internal cache is used.
        if (NetworkHelper.isExternalStorageAvailable()) {
            // set sdcard disk cache with 500M.
            builder.a(new com.bumptech.glide.load.b.b.d(diskCacheDir, 500 * 1024 * 1024));
        } else {
            // set phone inner disk cache with 200M.
            builder.a(new com.bumptech.glide.load.b.b.f(context, 200 * 1024 * 1024));
        }
    }

    @Override
    public void a(Context context, com.bumptech.glide.i registry) {
    }

}
