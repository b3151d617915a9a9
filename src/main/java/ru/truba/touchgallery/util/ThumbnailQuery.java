/*
 * Looks up a video thumbnail path in the external video thumbnails table. The long id is turned
 * into text for the VIDEO_ID match.
 */
package ru.truba.touchgallery.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

public class ThumbnailQuery {
	/**
	 * Returns the first thumbnail DATA path for the video id, or null. Here the cursor is
	 * closed.
	 */
	public static String getVideoThumbnailPath(Context context, long imageId) {
		// Six columns are requested, but only DATA is read. The sort order is null, so which row
		// comes first is up to the provider.
		Cursor cursor = context.getContentResolver().query(
				MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Video.Thumbnails._ID, MediaStore.Video.Thumbnails.DATA,
				MediaStore.Video.Thumbnails.HEIGHT, MediaStore.Video.Thumbnails.WIDTH,
				MediaStore.Video.Thumbnails.KIND, MediaStore.Video.Thumbnails.VIDEO_ID }, 
				MediaStore.Video.Thumbnails.VIDEO_ID + "=?", new String[] { imageId+"" }, null);
		String path = null;
		// Only the first matching row counts; later thumbnails for the same video are skipped.
		if (cursor != null && cursor.moveToFirst()) 
			path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Thumbnails.DATA));
		if (cursor != null)
			cursor.close();
		return path;
	}
}
