/*
 * Decodes a conversation timeline reply by reading the counts, group id and update time from the
 * data object, then parsing each entry of data.list into a Message2. Entries of type 9 never enter
 * messageList; only a favorite one among them is kept, in favoriteMessage. Type 4 entries get
 * status 1 before they are appended, and every other type is appended unchanged, in list order.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.model.Message2;
import com.dornemex.eas.eclite.support.net.BaseResponse;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConversTimelineResponse extends BaseResponse {
	private int count;
	private int unreadCount;
	private String groupId;
	private String updateTime;
	public List<Message2> messageList = new LinkedList<Message2>();
	public Message2 favoriteMessage = null;





	public String getUpdateTime() {
		return updateTime;
	}

	public List<Message2> getMessageList() {
		return messageList;
	}


	@Override
	protected void decodeBody(JSONObject json) throws Exception {
		JSONObject data = json.getJSONObject("data");
		count = getInt(data, "count");
		unreadCount = getInt(data, "unreadCount");
		groupId = getString(data, "groupId");
		updateTime = getString(data, "updateTime");

		// A reply without a list leaves messageList empty instead of failing.
		if (data.has("list")) {
			JSONArray list = data.getJSONArray("list");
			for (int i = 0; i < list.length(); i++) {
				JSONObject msgData = list.getJSONObject(i);
				Message2 item = Message2.parse(msgData);

				//类型9的消息不加入列表，只记录收藏消息
				if (item.msgType == 9){
					if(item.ifFavoriteMsg()){
						// If several type-9 entries are favorites, each one overwrites the last,
						// so the final one in list order wins.
						favoriteMessage = item;
					}
				}else{
					if(item.msgType == 4){
						item.status = 1;
					}
					messageList.add(item);
				}

			}
		}
	}


    public String getGroupId() {
        return groupId;
    }
}
