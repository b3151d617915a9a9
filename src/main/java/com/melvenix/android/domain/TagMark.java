/*
 * Models a tag entry with a title, cover, media and timestamps, built from JSON, from a database
 * cursor, or empty. A TagMark can be turned into a CalendarEvent whose title depends on the media
 * display type. Static helpers parse a JSON array into a list, and open a link either as a web
 * page or through SchemeRouter.
 */
package com.melvenix.android.domain;

import android.app.Activity;
import android.database.Cursor;
import android.text.TextUtils;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.util.ListUtils;
import com.melvenix.android.util.SchemeRouter;
import com.dornemex.xuntong.lightapp.runtime.LightAppLauncher;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TagMark implements Serializable {
	public static final int MARK_TYPE_MSG = 1;//消息类型
	public static final int MARK_TYPE_TODO = 2;//待办类型
	public static final int PAGESIZE = 10;
	public static final String BUNDLE_KEY_MARKINFO = "bundle_key_markinfo";
	/**
	 * Empty by default; fromCursor fills it and hasRing checks it through ListUtils.isEmpty.
	 */
	public String calendarId = "";
	public static final int SHOW_TYPE_TEXT = 1;//文字显示类型
	public static final int SHOW_TYPE_IMAGE = 2;//图片显示类型
	public static final int SHOW_TYPE_MEDIA = 3;//媒体显示类型

	public String tagId;//标签id
	public String title;//标签名称
	public String titleDesc;
	public String headUrl;//标签封面
	public String mediaJson;//媒体资源信息 直接转了json
	public MediaInfo media;//媒体资源信息
	public long createTime;//创建时间
	public long updateTime;//修改时间

	public TagMark(){
	}

	/**
	 * A null object leaves all fields unset. updateTime may arrive as a number or as an object; a
	 * result of 0 or below triggers the second reading, so {"updateTime":{"time":1500}} gives
	 * 1500.
	 */
	public TagMark(JSONObject json){
		if (json != null) {
			tagId = json.optString("id");
			title = json.optString("title");
			titleDesc = json.optString("titleDesc");
			headUrl = json.optString("headUrl");
			JSONObject mediaObject = json.optJSONObject("media");
			// media and mediaJson both stay null when the object has no media entry.
			if(mediaObject != null){
				mediaJson = mediaObject.toString();
				media = new MediaInfo(mediaObject);
			}
			createTime = json.optLong("createTime");
			updateTime = json.optLong("updateTime");
			if(updateTime <= 0){
				JSONObject time = json.optJSONObject("updateTime");
				if(time != null){
					updateTime = time.optLong("time");
				}
			}
		}
	}

	public boolean hasRing(){

		return !ListUtils.isEmpty(calendarId);
	}

	/**
	 * Any failure while reading columns silently stops the reads, and the fields set so far are
	 * returned. The media's description, msgId, length and size are not read from the cursor.
	 */
	public static TagMark fromCursor(Cursor cursor){
		TagMark info = new TagMark();
		try {
			info.tagId = cursor.getString(cursor.getColumnIndex("tagId"));
			info.title = cursor.getString(cursor.getColumnIndex("title"));
			info.titleDesc = cursor.getString(cursor.getColumnIndex("titleDesc"));
			info.headUrl = cursor.getString(cursor.getColumnIndex("headUrl"));
			info.media = new MediaInfo();
			info.media.type = cursor.getInt(cursor.getColumnIndex("type"));
			info.media.text = cursor.getString(cursor.getColumnIndex("text"));
			info.media.imgUrl = cursor.getString(cursor.getColumnIndex("imgUrl"));
			info.media.icon = cursor.getString(cursor.getColumnIndex("icon"));
			info.media.header = cursor.getString(cursor.getColumnIndex("header"));
			info.media.uri = cursor.getString(cursor.getColumnIndex("uri"));
			info.media.sendTime = cursor.getString(cursor.getColumnIndex("sendTime"));
			info.createTime = cursor.getLong(cursor.getColumnIndex("createTime"));
			info.updateTime = cursor.getLong(cursor.getColumnIndex("updateTime"));
			info.calendarId = cursor.getString(cursor.getColumnIndex("calendarId"));
		}catch (Exception e){
		}
		return info;
	}

	/**
	 * Without media the event stays empty. Type 3 uses header when icon is non-empty and does not
	 * start with http, and otherwise uses text with header as the fallback. Type 2 uses the
	 * localized image label, "-" and the tag title. Type 1 and any other type use text and
	 * description.
	 */
	public CalendarEvent changeToCalendarModel(){
		CalendarEvent event = new CalendarEvent();
		if(media != null){
			switch (media.type){
				case TagMark.SHOW_TYPE_MEDIA:
					if(!TextUtils.isEmpty(media.icon)
							&& !media.icon.startsWith("http")){
						event.title = media.header;
					}else{
						event.title = media.text;
						if(TextUtils.isEmpty(event.title))
							event.title = media.header;
					}
					break;
				case TagMark.SHOW_TYPE_IMAGE:
					event.title = MelvenixApplication.getContext().getString(R.string.image) + "-" + title;
					break;
				case TagMark.SHOW_TYPE_TEXT:
				default:
					event.title = media.text;
					event.description = media.description;
					break;
			}
		}
		return event;
	}


	public static void checkJumpUri(Activity context, String uri, String sendTime) {
		if (!TextUtils.isEmpty(uri) && SchemeRouter.hasUriScheme(uri)) {
			if (uri.startsWith("http://") || uri.startsWith("https://")) {
				LightAppLauncher.openUrl(context, uri, null);
			} else {
				if (!TextUtils.isEmpty(sendTime)) {
					if (uri.contains("?")) {
						uri += "&scheme_todomsg_sendtime=" + sendTime;
					} else {
						uri += "?scheme_todomsg_sendtime=" + sendTime;
					}
				}
				SchemeRouter.routeUrl(context, uri, null);
			}
		}
	}

	/**
	 * Returns null, not an empty list, for a null or empty array. An entry that is not an object
	 * still adds a TagMark with unset fields.
	 */
	public static List<TagMark> getTagList(JSONArray tagInfos){
		List<TagMark> list = null;
		if(tagInfos != null && tagInfos.length() > 0){
			list = new ArrayList<>();
			for (int i = 0; i < tagInfos.length(); i++) {
				TagMark tagMark = new TagMark(tagInfos.optJSONObject(i));
				if(tagMark != null){
					list.add(tagMark);
				}
			}
		}
		return list;
	}
}
