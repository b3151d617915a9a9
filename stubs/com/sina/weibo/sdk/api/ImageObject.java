// Stand-in for the Sina Weibo share SDK (com.sina.weibo.sdk, the old 3.x share API): the Weibo app cannot be reached here; an image to share.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject extends BaseMediaObject {
    public Bitmap image;

    public void setImageObject(Bitmap bitmap) {
        image = bitmap;
    }
}
