// Stand-in for LargeImageView (com.shizhefei.view.largeimage; not served): a small working
// replacement written from the app's calls; makes the region decoder of a large image.
package com.shizhefei.view.largeimage.factory;

import android.graphics.BitmapRegionDecoder;

import java.io.IOException;

public interface BitmapDecoderFactory {
    BitmapRegionDecoder made() throws IOException;
}
