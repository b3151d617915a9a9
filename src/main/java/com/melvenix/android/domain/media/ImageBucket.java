/*
 * Holds one media bucket keyed by bucketId, with an item count and details of a sample item;
 * equality looks only at bucketId, so other fields may differ.
 */
package com.melvenix.android.domain.media;

public class ImageBucket {
    /**
     * Starts at 1 and add() raises it by one, so two add() calls leave 3.
     */
    public int count = 1;
    public String bucketDisplayName;
    public long bucketId;
    public String data;
    public int degree;
    public int mediaType;

    public String galleryPath;

    public ImageBucket() {
    }

    public ImageBucket(long bucketId) {
        this.bucketId = bucketId;
    }

    public void add() {
        count++;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = true;
        if (o == null) {
            result = false;
        } else if (this == o) {
            result = true;
        } else if (o instanceof ImageBucket == false) {
            result = false;
        } else if (((ImageBucket) o).bucketId != bucketId) {
            result = false;
        }
        return result;
    }
}
