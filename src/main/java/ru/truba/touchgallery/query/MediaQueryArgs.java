/*
 * Holds the fixed values for querying single media files in the external files table. PROJECTION
 * lists the twelve columns to read. DEFAULT_VALUES has one entry for each of them. The static
 * helpers turn numbers into ordered string arrays.
 */
package ru.truba.touchgallery.query;

import android.net.Uri;
import android.provider.MediaStore;

public class MediaQueryArgs {

	public static final Uri FILES_URI = MediaStore.Files.getContentUri("external");

	public static final String[] PROJECTION = {
		MediaStore.Files.FileColumns._ID,
		MediaStore.Files.FileColumns.MEDIA_TYPE,
		MediaStore.Files.FileColumns.DATA,
		MediaStore.Files.FileColumns.ORIENTATION,
		MediaStore.Files.FileColumns.DATE_MODIFIED,
		MediaStore.Files.FileColumns.MIME_TYPE,
		MediaStore.Files.FileColumns.DISPLAY_NAME,
		MediaStore.Files.FileColumns.SIZE,
		MediaStore.Files.FileColumns.BUCKET_ID,
		MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME,
		MediaStore.Files.FileColumns.DURATION,
		"mini_thumb_magic"
	};

	/**
	 * Twelve entries, matching PROJECTION's twelve columns by position: for example, a long -1
	 * stands against _ID and "Capture" against DISPLAY_NAME. Changing one list without the other
	 * shifts every later pairing.
	 */
	public static final Object[] DEFAULT_VALUES = {
		-1L,
		-1,
		"",
		0,
		0,
		"",
		"Capture",
		0,
		0,
		"",
		0,
		0
	};

	public static final String[] MEDIA_TYPES = { String.valueOf(1), String.valueOf(3) };

	public static String[] argsWithId(int bucketId, String albumUri) {
		return new String[] { String.valueOf(bucketId), albumUri };
	}

	public static String[] buildArgs(int mediaType, String id, int batch, int from) {
		return new String[]{ String.valueOf(mediaType), id, String.valueOf(batch), String.valueOf(from) };
	}


	/**
	 * Same order as buildArgs without the id: the type is fixed to "3", then batch, then from.
	 */
	public static String[] typeAndRange(int batch, int from) {
		return new String[] { String.valueOf(3), String.valueOf(batch), String.valueOf(from) };
	}

	public static String[] typeArgs(int mediaType) {
		return new String[] { String.valueOf(mediaType) };
	}

	/**
	 * Gives the two values of MEDIA_TYPES, "1" and "3", followed by the bucket id, for example
	 * {"1", "3", "42"}.
	 */
	public static String[] typeArgsWith(String bucketId) {
		return new String[] { String.valueOf(1), String.valueOf(3), bucketId };
	}

}
