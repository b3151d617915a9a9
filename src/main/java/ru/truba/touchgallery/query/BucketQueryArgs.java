/*
 * Holds fixed values for listing media folders through the external files table.
 * PROJECTION_WITH_COUNT asks for five columns plus a computed count. COLUMNS gives the same six
 * names in the same order. buildBucketRow fills one row in that order, and the helpers build
 * argument arrays of media-type strings.
 */
package ru.truba.touchgallery.query;

import android.net.Uri;
import android.provider.MediaStore;

public class BucketQueryArgs {

    public static final String NO_ID = String.valueOf(-1);

    public static final Uri FILES_URI = MediaStore.Files.getContentUri("external");

    public static final String[] COLUMNS = new String[] {
        MediaStore.Files.FileColumns._ID,
        MediaStore.Files.FileColumns.BUCKET_ID,
        MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME,
        MediaStore.Files.FileColumns.DATA,
        MediaStore.Files.FileColumns.MEDIA_TYPE,
        "count"
    };

    /**
     * The last entry computes COUNT(*) and aliases it to count, the name that COLUMNS uses at the
     * same position.
     */
    public static final String[] PROJECTION_WITH_COUNT = new String[] {
        MediaStore.Files.FileColumns._ID,
        MediaStore.Files.FileColumns.BUCKET_ID,
        MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME,
        MediaStore.Files.FileColumns.DATA,
        MediaStore.Files.FileColumns.MEDIA_TYPE,
        "COUNT(*) AS count"
    };

    public static final String[] MEDIA_TYPES = { String.valueOf(1), String.valueOf(3) };

    /**
     * Fills the six columns of COLUMNS in order. For example, (null, "x", 5, "1") gives {"-1",
     * "-1", "All", "x", "1", "5"}: both ids become NO_ID, and a null name becomes "All".
     */
    public static String[] buildBucketRow(final String bucketDisplayName, final String albumUri, final long typeCount, final String mediaType) {
        return new String[] {
                NO_ID,
                NO_ID,
                bucketDisplayName == null ? "All" : bucketDisplayName,
                albumUri,
                mediaType,
                String.valueOf(typeCount)
        };
    }

    public static String[] typeArgs(int mediaType) {
        return new String[] { String.valueOf(mediaType) };
    }

    public static String[] tripleArgs(int imageType, int videoType, int audioType) {
        return new String[] { String.valueOf(imageType), String.valueOf(videoType), String.valueOf(audioType) };
    }
}
