package com.galvonex.domain;

/**
 * A shared picture (png, jpg or gif) on this device; it is uploaded like any local file.
 */
public class ImageInfo extends LocalFile {

    public ImageInfo(String path) {
        super(path);
    }
}
