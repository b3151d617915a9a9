/*
 * Supplies region decoders for one image file path.
 */
package ru.truba.touchgallery.util;

import android.graphics.BitmapRegionDecoder;

import java.io.IOException;

public class RegionDecoderSource implements com.shizhefei.view.largeimage.factory.BitmapDecoderFactory {

    private String path;

    public RegionDecoderSource(String path) {
        this.path = path;
    }

    @Override
    public BitmapRegionDecoder made() throws IOException {
        // Opens the file again on each call and returns a new decoder. It throws IOException when
        // the file cannot be read as an image.
        return BitmapRegionDecoder.newInstance(path, false);
    }
}
