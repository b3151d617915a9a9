package com.melvenix.android.ui.activity;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The device's media store for the picker tests: the "media" provider over one SQLite table of
 * files with the MediaStore columns. Like the platform's provider it wraps the selection in
 * parentheses, which the app's album query relies on to append its GROUP BY.
 */
public class DeviceMedia extends ContentProvider {

    private SQLiteDatabase db;

    /** Registers the provider; the pictures are added with {@link #addPicture}. */
    public static DeviceMedia install() {
        return Robolectric.setupContentProvider(DeviceMedia.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, media_type INTEGER, _data TEXT,"
                + " orientation INTEGER, date_modified INTEGER, datetaken INTEGER, mime_type TEXT,"
                + " _display_name TEXT, _size INTEGER, bucket_id INTEGER, bucket_display_name TEXT,"
                + " duration INTEGER, mini_thumb_magic INTEGER, width INTEGER, height INTEGER)");
        return true;
    }

    /** Writes a small PNG into the folder under external storage and adds it to the store. */
    public String addPicture(String folder, String name, int color, long taken) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color == 0 ? Color.GRAY : color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ContentValues v = new ContentValues();
        v.put("media_type", MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        v.put("_data", file.getAbsolutePath());
        v.put("orientation", 0);
        v.put("date_modified", taken / 1000);
        v.put("datetaken", taken);
        v.put("mime_type", "image/png");
        v.put("_display_name", name);
        v.put("_size", file.length());
        v.put("bucket_id", dir.getAbsolutePath().toLowerCase().hashCode());
        v.put("bucket_display_name", dir.getName());
        v.put("duration", 0);
        v.put("mini_thumb_magic", 0);
        v.put("width", 40);
        v.put("height", 30);
        db.insert("files", null, v);
        return file.getAbsolutePath();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String sql = "SELECT " + (projection == null ? "*" : String.join(", ", projection)) + " FROM files"
                + (selection == null ? "" : " WHERE (" + selection + ")")
                + (sortOrder == null ? "" : " ORDER BY " + sortOrder);
        return db.rawQuery(sql, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert("files", null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete("files", selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update("files", values, selection, selectionArgs);
    }
}
