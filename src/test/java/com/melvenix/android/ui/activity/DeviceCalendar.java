package com.melvenix.android.ui.activity;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CalendarContract;

import org.robolectric.Robolectric;

/**
 * The device's calendar for the calendar tests: the "com.android.calendar" provider over SQLite
 * tables of calendars, events and reminders with the CalendarContract columns. Instances (the
 * occurrences of events) are the events themselves, one each, as for events that don't repeat.
 */
public class DeviceCalendar extends ContentProvider {

    private SQLiteDatabase db;

    /** Registers the provider with one local calendar account (calendar 1). */
    public static DeviceCalendar install() {
        DeviceCalendar calendar = Robolectric.setupContentProvider(DeviceCalendar.class, CalendarContract.AUTHORITY);
        ContentValues account = new ContentValues();
        account.put("account_name", "phone");
        account.put("calendar_displayName", "Phone");
        account.put("ownerAccount", "phone");
        account.put("account_type", "LOCAL");
        calendar.db.insert("calendars", null, account);
        return calendar;
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT,"
                + " calendar_displayName TEXT, ownerAccount TEXT, account_type TEXT)");
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_id INTEGER, title TEXT,"
                + " description TEXT, eventLocation TEXT, dtstart INTEGER, dtend INTEGER, eventTimezone TEXT,"
                + " hasAlarm INTEGER, allDay INTEGER, availability INTEGER, accessLevel INTEGER, eventStatus INTEGER)");
        db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER, minutes INTEGER,"
                + " method INTEGER)");
        db.execSQL("CREATE VIEW instances AS SELECT _id, _id AS event_id, title, description,"
                + " dtstart AS \"begin\", dtend AS \"end\" FROM events");
        return true;
    }

    /** The table a content address names: its first path segment (instances/when/begin/end reads the view). */
    private static String table(Uri uri) {
        return uri.getPathSegments().get(0);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri row = ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
        getContext().getContentResolver().notifyChange(row, null);
        return row;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(table(uri), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri), values, selection, selectionArgs);
    }
}
