/*
 * Extends MediaItem with type 3 and a static lookup of a video thumbnail path. getVideoThumbnail
 * queries the external video thumbnails table by VIDEO_ID and returns the DATA value of the first
 * row, or null. It keeps the thumbnail in MediaItem's own field.
 */
package ru.truba.touchgallery.model;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

public class VideoItem extends MediaItem{
	public static String getVideoThumbnail(Context context, String id) {
        String path = null;
        String[] projection = new String[]{
                MediaStore.Video.Thumbnails.VIDEO_ID,
                MediaStore.Video.Thumbnails.DATA,
        };
        String selection = MediaStore.Video.Thumbnails.VIDEO_ID + "=?";
        String[] selectionArgs = { id };

        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);
        // Null is returned when the query yields no cursor, no rows or no DATA column. The cursor
        // is still closed whenever one exists.
        if ((cursor != null)&&(cursor.moveToFirst())){
            int dataIndex = cursor.getColumnIndex(MediaStore.Video.Thumbnails.DATA);
            if (dataIndex != -1) {
                path = cursor.getString(dataIndex);
            }

        }
        if (cursor != null) {
            cursor.close();
        }

        return path;
    }
	@Override
	public int getMediaType(){
		return 3;
	}
}
