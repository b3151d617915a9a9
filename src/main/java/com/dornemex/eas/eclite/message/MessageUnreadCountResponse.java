/*
 * Decodes per-message unread counts and pushes them into local state. Each list item is kept in
 * unreadItems, written to MsgUnreadCacheItem, and its group id is collected. Then expired cache
 * entries are cleaned and a MsgUnreadChangedEvent is posted to the main thread. Finally each
 * collected group's unread total is re-read from the cache and written through GroupCacheDao. The
 * read update time is kept for getLastUpdateTime.
 */
package com.dornemex.eas.eclite.message;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.dao.GroupCacheDao;
import com.melvenix.android.model.MsgUnreadChangedEvent;
import com.melvenix.android.util.BusProvider;
import com.dornemex.eas.eclite.cache.MsgUnreadCacheItem;
import com.dornemex.eas.eclite.support.net.BaseResponse;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageUnreadCountResponse extends BaseResponse {

	/**
	 * Holds one message's unread user count; its fields are set only by the constructor.
	 */
	public class UnreadCountItem {
		public UnreadCountItem(String groupId, String msgId, int count){
			this.groupId = groupId;
			this.msgId = msgId;
			this.unreadCount = count;
		}
		
		private String groupId;

		private String msgId;

		private int unreadCount;
	}
	
	private List<UnreadCountItem> unreadItems;
	
	private int count;
	
	private String lastUpdateTime;

	/**
	 * 保存批量群组的groupid 用于更新群组未读数
	 */
	private Set<String> groupIds = new HashSet<String>();

	@Override
	protected void decodeBody(JSONObject jo) throws Exception {

		// Without a non-null data object, nothing changes and getLastUpdateTime returns null.
		if (jo.has("data") && !jo.isNull("data")) {
			JSONObject data = jo.getJSONObject("data");
			count = data.optInt("count", 0);
			lastUpdateTime = data.optString("msgLastReadUpdateTime");
			// When list is absent, unreadItems stays null and no cache write, event or group
			// update happens.
			if (data.has("list")) {
				JSONArray list = data.getJSONArray("list");
				unreadItems = new ArrayList<MessageUnreadCountResponse.UnreadCountItem>();
				for (int i = 0; i < list.length(); i++) {
					JSONObject item = list.getJSONObject(i);
					UnreadCountItem countItem = new UnreadCountItem(
							item.optString("groupId"),
							item.optString("messageId"),
							item.optInt("unreadUserCount"));
					unreadItems.add(countItem);
					MsgUnreadCacheItem.insertOrUpdate(item.optString("groupId"),
							item.optString("messageId"), item.optInt("unreadUserCount"));
					groupIds.add(item.optString("groupId"));
				}
				MsgUnreadCacheItem.cleanExpired();
				BusProvider.postToMainThread(new MsgUnreadChangedEvent());
				if (groupIds != null && groupIds.size()>0) {
					Iterator<String> groupIter = groupIds.iterator();
					GroupCacheDao groupCacheDao = new GroupCacheDao(MelvenixApplication.getContext(), 0, null);
					while (groupIter.hasNext()) {
						String nextGroupId = groupIter.next();
						int count = MsgUnreadCacheItem.queryMsgUnreadCountByGroupId(nextGroupId);
						// A negative count from the cache query leaves that group's stored count
						// untouched.
						if (count >= 0) {
							groupCacheDao.updateLastUnReadCount(nextGroupId, count);
						}
					}
				}
			}

		}
	}

	/**
	 * @return the lastUpdateTime
	 */
	public String getLastUpdateTime() {
		return lastUpdateTime;
	}

}
