/*
 * Adds a thumbnail lookup and its own thumbnail storage to MediaItem for items whose getMediaType
 * returns 1. getImageThumbnail asks the external image thumbnails table for rows whose IMAGE_ID
 * equals the given id. It returns the DATA path of the first row. The result is null when the
 * query gives no cursor, finds no rows or lacks the DATA column. The cursor is closed on every
 * path that gets one.
 */
package ru.truba.touchgallery.model;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

public class ImageItem extends MediaItem{
	/**
	 * Holds the thumbnail for this class, in place of MediaItem's private field, so setThumbnail
	 * and getThumbnail here must be changed together.
	 */
	private String mThumbnail;
	
	public static String getImageThumbnail(Context context, String id) {
        String path = null;
        String[] projection = new String[]{
                MediaStore.Images.Thumbnails.IMAGE_ID,
                MediaStore.Images.Thumbnails.DATA,
        };
        String selection = MediaStore.Images.Thumbnails.IMAGE_ID + "=?";
        String[] selectionArgs = { id };

        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);
        // Only the first matching row is read; any further thumbnails for the same id are ignored.
        if ((cursor != null)&&(cursor.moveToFirst())){
            int dataIndex = cursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA);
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
		return 1;
	}

	@Override
	public void setThumbnail(String thumbnail){
		mThumbnail=thumbnail;
	}

	@Override
	public String getThumbnail(){
		return mThumbnail;
	}
}
