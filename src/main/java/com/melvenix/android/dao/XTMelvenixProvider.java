/*
 * Content provider for the com.hqy.yzj.xt authority. It registers twelve table paths in
 * XTBaseProvider's shared matcher and resolves each matched code to a table name and a MIME type,
 * while the inherited methods do all the database work. Most tables are named by getStoreName on a
 * cache item class's DUMY instance, and HybridStorage is named directly. Each URI constant here
 * has one registerUri call with the same path.
 */
package com.melvenix.android.dao;

import android.net.Uri;

import com.dornemex.eas.eclite.cache.GroupCacheItem;
import com.dornemex.eas.eclite.cache.MsgCacheItem;
import com.dornemex.eas.eclite.cache.ParticipantCacheItem;
import com.dornemex.eas.eclite.cache.PublicGroupCacheItem;
import com.dornemex.eas.eclite.cache.TagCacheItem;
import com.dornemex.eas.eclite.cache.TodoNoticeCacheItem;
import com.dornemex.eas.eclite.cache.TodoNoticeTagCacheItem;
import com.galvonex.checkin.data.database.CheckinSignConfigOfflineItem;
import com.galvonex.checkin.data.database.CheckinSignItem;
import com.galvonex.checkin.data.database.CheckinSignOfflineItem;
import com.galvonex.ui.todonoticenew.data.TodoNoticeNewCacheItem;

/**
 * 用来存储 星通相关数据
 */
public class XTMelvenixProvider extends XTBaseProvider {

	public static final Uri MESSAGE_URI = Uri.parse("content://com.hqy.yzj.xt/xt_message");

	public static final Uri MSG_CACHE_URI = Uri.parse("content://com.hqy.yzj.xt/xt_msg_cache");

	public static final Uri PARTICIPANT_URI = Uri.parse("content://com.hqy.yzj.xt/xt_participant");

	public static final Uri PUBLIC_GROUP_URI = Uri.parse("content://com.hqy.yzj.xt/xt_public_group");

	public static final Uri TODO_NOTICE_URI = Uri.parse("content://com.hqy.yzj.xt/xt_todo_notice");

	public static final Uri TAG_URI = Uri.parse("content://com.hqy.yzj.xt/xt_tag");

	public static final Uri TODO_NOTICE_TAG_URI = Uri.parse("content://com.hqy.yzj.xt/xt_todo_notice_tag");
	
	public static final Uri TODO_NOTICE_NEW_URI = Uri.parse("content://com.hqy.yzj.xt/xt_todo_notice_new");
	
	 public static final Uri HYBRID_STORAGE_URI = Uri.parse("content://com.hqy.yzj.xt/HybridStorage");
	 
	 public static final Uri CHECKIN_CONFIG_URI = Uri.parse("content://com.hqy.yzj.xt/xt_checkin_config");
	 
	 public static final Uri CHECKIN_SIGN_URI = Uri.parse("content://com.hqy.yzj.xt/xt_checkin_sign");
	 
	 public static final Uri CHECKIN_SIGN_OFFLINE_URI = Uri.parse("content://com.hqy.yzj.xt/xt_checkin_sign_offline");
	

	static {
		// Codes run from 13 to 25, with 16 unused here. A new path needs its own code plus
		// matching cases in getTableName and getType, or its URI throws IllegalArgumentException.
		registerUri("xt_message", 13);
		registerUri("xt_msg_cache", 14);
		registerUri("xt_participant", 15);
		registerUri("xt_public_group", 17);
		registerUri("xt_todo_notice", 18);
		registerUri("xt_todo_notice_new", 21);

		registerUri("xt_tag", 19);
		registerUri("xt_todo_notice_tag", 20);
		registerUri("HybridStorage", 25);
		registerUri("xt_checkin_config", 22);
		registerUri("xt_checkin_sign", 23);
		registerUri("xt_checkin_sign_offline", 24);
	}

	@Override
	protected String getTableName(Uri uri) {
		// MESSAGE_URI matches code 13 and resolves to GroupCacheItem's store name, while
		// MSG_CACHE_URI matches 14 and resolves to MsgCacheItem's.
		switch (matcher.match(uri)) {
		case 13:
			return GroupCacheItem.DUMY.getStoreName();

		case 14:
			return MsgCacheItem.DUMY.getStoreName();

		case 15:
			return ParticipantCacheItem.DUMY.getStoreName();

		case 17:
			return PublicGroupCacheItem.DUMY.getStoreName();

		case 18:
			return TodoNoticeCacheItem.DUMY.getStoreName();
		
		case 21:
			return TodoNoticeNewCacheItem.DUMY.getStoreName();	

		case 19:
			return TagCacheItem.DUMY.getStoreName();

		case 20:
			return TodoNoticeTagCacheItem.DUMY.getStoreName();			
			
		case 25:
			// The only table given as a literal name rather than through a cache item class.
			return "HybridStorage";
			
		case 22:
			// Code 22, from CHECKIN_CONFIG_URI, resolves to CheckinSignConfigOfflineItem's store
			// name.
			return CheckinSignConfigOfflineItem.DUMY.getStoreName();
			
		case 23:
			return CheckinSignItem.DUMY.getStoreName();
			
		case 24:
			return CheckinSignOfflineItem.DUMY.getStoreName();
			
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public String getType(Uri uri) {
		// Each type is vnd.android.cursor.dir/vnd.melvenix. followed by the registered path; code
		// 19 gives vnd.android.cursor.dir/vnd.melvenix.xt_tag.
		switch (matcher.match(uri)) {
		case 13:
			return "vnd.android.cursor.dir/vnd.melvenix.xt_message";

		case 14:
			return "vnd.android.cursor.dir/vnd.melvenix.xt_msg_cache";

		case 15:
			return "vnd.android.cursor.dir/vnd.melvenix.xt_participant";

		case 17:
			return "vnd.android.cursor.dir/vnd.melvenix.xt_public_group";

		case 18:
			return "vnd.android.cursor.dir/vnd.melvenix.xt_todo_notice";
		
		case 21:
			return "vnd.android.cursor.dir/vnd.melvenix.xt_todo_notice_new";

		case 19:
			return "vnd.android.cursor.dir/vnd.melvenix.xt_tag";

		case 20:
			return "vnd.android.cursor.dir/vnd.melvenix.xt_todo_notice_tag";		
			
		case 25:
			return "vnd.android.cursor.dir/vnd.melvenix.HybridStorage";
			
		case 22:
			 return "vnd.android.cursor.dir/vnd.melvenix.xt_checkin_config";
			
		case 23:
			 return "vnd.android.cursor.dir/vnd.melvenix.xt_checkin_sign";
			
		case 24:
			 return "vnd.android.cursor.dir/vnd.melvenix.xt_checkin_sign_offline";
			
			
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}
}
