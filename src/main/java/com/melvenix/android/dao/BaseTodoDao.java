package com.melvenix.android.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.melvenix.android.config.SessionConfig;

/**
 * Base of the provider-backed DAOs: each subclass names its table by getContentUri(), and the
 * query/insert/update/delete wrappers go through the ContentResolver to that URI. mNetwork is the
 * session's network when the DAO is built.
 */
public abstract class BaseTodoDao {

    private Context mContext;
    protected ContentResolver mContentResolver;
    protected String mNetwork;
    protected Cursor mCursor;

    public BaseTodoDao(Context context) {
        mContext = context;
        mContentResolver = context.getContentResolver();
        mNetwork = SessionConfig.getNetwork();
    }

    protected abstract Uri getContentUri();

    public Context getContext() {
        return mContext;
    }

    public Cursor query(String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return mContentResolver.query(getContentUri(), projection, selection, selectionArgs, sortOrder);
    }

    public Uri insert(ContentValues values) {
        return mContentResolver.insert(getContentUri(), values);
    }

    public int bulkInsert(ContentValues[] values) {
        return mContentResolver.bulkInsert(getContentUri(), values);
    }

    public int update(ContentValues values, String where, String[] selectionArgs) {
        return mContentResolver.update(getContentUri(), values, where, selectionArgs);
    }

    public int delete(String where, String[] selectionArgs) {
        return mContentResolver.delete(getContentUri(), where, selectionArgs);
    }
}
