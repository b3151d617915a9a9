/*
 * Content provider for two paths under com.hqy.yzj.yzj.db, mapping each to a fixed table name and
 * MIME type while the inherited methods do the database work.
 */
package com.melvenix.android.dao;

import android.net.Uri;

/**
 * 用来存储 yzj apk相关数据
 */
public class YZJkdweiboProvider extends YZJMelvenixBaseProvider {
	public static final Uri PERSON_URI = Uri.parse("content://com.hqy.yzj.yzj.db/xt_person");

	public static final Uri SECRET_PERSON_URI = Uri.parse("content://com.hqy.yzj.yzj.db/xt_secret_person");

	static {
		// Code 17 is also used by XTMelvenixProvider. That is allowed only because each base class
		// has its own matcher.
		registerUri("xt_person", 16);
		registerUri("xt_secret_person", 17);
	}

	@Override
	public String getType(Uri uri) {
		String type;
		switch (matcher.match(uri)) {
		case 16:
			type = "vnd.android.cursor.dir/vnd.melvenix.xt_person";
			break;
		case 17:
			type = "vnd.android.cursor.dir/vnd.melvenix.xt_secret_person";
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return type;
	}

	@Override
	protected String getTableName(Uri uri) {
		String type;
		switch (matcher.match(uri)) {
		case 16:
			// Table names are literals, so they must match the tables in the CipherDatabase store;
			// PERSON_URI gives code 16 and the table PersonCacheItem.
			type = "PersonCacheItem";
			break;
		case 17:
			type = "SecretPersonCacheItem";
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return type;

	}
}
