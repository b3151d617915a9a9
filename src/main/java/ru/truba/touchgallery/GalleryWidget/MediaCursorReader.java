/*
 * Turns the current row of a MediaStore files cursor into a MediaItem, picking the subclass from
 * the media_type column. Images and videos get every listed column that the cursor's projection
 * contains; absent columns are skipped. Audio and other types become empty PictureItem and
 * UnknownItem objects, and NONE or PLAYLIST rows yield null. The methods never move the cursor.
 */
package ru.truba.touchgallery.GalleryWidget;

import android.database.Cursor;
import android.provider.MediaStore;

import ru.truba.touchgallery.model.ImageItem;
import ru.truba.touchgallery.model.MediaItem;
import ru.truba.touchgallery.model.PictureItem;
import ru.truba.touchgallery.model.UnknownItem;
import ru.truba.touchgallery.model.VideoItem;

public class MediaCursorReader {

    /**
     * Reads the row at the cursor's current position, so callers must move the cursor first.
     */
    public static MediaItem readItem(Cursor cursor){
        MediaItem item = null;
        int type = -1;
        int typeIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.MEDIA_TYPE);
        // Without a media_type column, type stays -1, which matches no case and falls to default,
        // giving an UnknownItem.
        if(typeIndex != -1){
            type = cursor.getInt(typeIndex);
        }
        switch (type) {
            case MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE:
                item = readImageItem(cursor);
                break;
            case MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO:
                item = createAudioItem(cursor);
                break;
            case MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO:
                item = readVideoItem(cursor);
                break;
            // NONE (0) and PLAYLIST (4) rows return null, so callers must handle a null item.
            case MediaStore.Files.FileColumns.MEDIA_TYPE_NONE:
            case MediaStore.Files.FileColumns.MEDIA_TYPE_PLAYLIST:
                break;
            default:
                item = createOtherItem(cursor);
                break;
        }
        return item;
    }


    /**
     * Copies each listed column into a new ImageItem, skipping any column absent from the
     * projection (getColumnIndex gives -1), so those fields keep ImageItem's defaults.
     */
    public static ImageItem readImageItem(Cursor cursor) {

        ImageItem imageItem = new ImageItem();

        int idIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns._ID);
        int dataIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
        int dateModifyIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_MODIFIED);
        int orientationIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.ORIENTATION);
        int mimeTypeIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE);
        int displayNameIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME);
        int sizeIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE);
        int durationIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DURATION);
        // Looked up by its literal column name, and skipped like the others when the projection
        // lacks it.
        int miniThumbMagicIndex = cursor.getColumnIndex("mini_thumb_magic");

        if (idIndex != -1) {
           imageItem.setId(cursor.getLong(idIndex));
        }
        if (dataIndex != -1) {
            imageItem.setData(cursor.getString(dataIndex));
        }
        if (dateModifyIndex != -1) {
            imageItem.setDateModify(cursor.getLong(dateModifyIndex));
        }
        if (orientationIndex != -1) {
            imageItem.setOrientation(cursor.getInt(orientationIndex));
        }
        if (mimeTypeIndex != -1) {
            imageItem.setMimeType(cursor.getString(mimeTypeIndex));
        }
        if (displayNameIndex != -1) {
            imageItem.setDisplayName(cursor.getString(displayNameIndex));
        }
        if (sizeIndex != -1) {
            // Size is read with getInt here but with getLong for videos.
            imageItem.setSize(cursor.getInt(sizeIndex));
        }
        if (durationIndex != -1) {
            imageItem.setDuration(cursor.getLong(durationIndex));
        }
        if (miniThumbMagicIndex != -1) {
            imageItem.setMiniThumbMagic(cursor.getInt(miniThumbMagicIndex));
        }

       return imageItem;
    }

    /**
     * Same columns and skipping rule as readImageItem, filling a VideoItem instead.
     */
    public static VideoItem readVideoItem(Cursor cursor){
        VideoItem videoItem = new VideoItem();
        int idIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns._ID);
        int dataIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
        int dateModifyIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_MODIFIED);
        int orientationIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.ORIENTATION);
        int mimeTypeIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE);
        int displayNameIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME);
        int sizeIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE);
        int durationIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DURATION);
        int miniThumbMagicIndex = cursor.getColumnIndex("mini_thumb_magic");
        if (idIndex != -1) {
            videoItem.setId(cursor.getLong(idIndex));
        }
        if (dataIndex != -1) {
            videoItem.setData(cursor.getString(dataIndex));
        }
        if (dateModifyIndex != -1) {
            videoItem.setDateModify(cursor.getLong(dateModifyIndex));
        }
        if (orientationIndex != -1) {
            videoItem.setOrientation(cursor.getInt(orientationIndex));
        }
        if (mimeTypeIndex != -1) {
            videoItem.setMimeType(cursor.getString(mimeTypeIndex));
        }
        if (displayNameIndex != -1) {
            videoItem.setDisplayName(cursor.getString(displayNameIndex));
        }
        if (sizeIndex != -1) {
            videoItem.setSize(cursor.getLong(sizeIndex));
        }
        if (durationIndex != -1) {
            videoItem.setDuration(cursor.getLong(durationIndex));
        }
        if (miniThumbMagicIndex != -1) {
            videoItem.setMiniThumbMagic(cursor.getInt(miniThumbMagicIndex));
        }
        return videoItem;
    }

    /**
     * Audio rows give an empty PictureItem; no column of the row is read.
     */
    public static PictureItem createAudioItem(Cursor cursor){
        return new PictureItem();
    }

    /**
     * Used for unrecognized media types and rows without a type column; no column is read.
     */
    public static UnknownItem createOtherItem(Cursor cursor){
        return new UnknownItem();
    }
}
