package com.melvenix.android.image;

/**
 * Disk cache choice of an ImageRequest: the source data, nothing, or source and result.
 */
public enum DiskCacheStrategy {
    SOURCE, NONE, ALL
}
