package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.BaseResponse;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The answer to UnreadCountRequest: "data" maps each user id to what changed for that user.
 * "erase" (top level) asks the client to wipe its data when the server logs the user out.
 */
public class CommonMsgResponse extends BaseResponse {

	public boolean erase;

	private Map<String, Conversation> conversations = new HashMap<String, Conversation>();

	public static class Conversation {
		/** Groups changed since the update time. */
		public boolean flag;
		public boolean extGroupFlag;
		public boolean hasMsgRead;
		public boolean extGroupHasMsgRead;
		public boolean hasExitGroup;
		public boolean extGroupHasExitGroup;
		public String appLastUpdateTime;
		public String addressBookLastUpdateTime;
		public String pubAcctLastUpdateTime;
		public String pubAcctIds;
		public String extContactChangeUpdateTime;
		public int extContactApplyChangeNumber;
		public String mCloudParamLastUpdateTime;
		public String todoUpdateTime;

		static Conversation parse(JSONObject jo) {
			Conversation c = new Conversation();
			c.flag = jo.optBoolean("flag");
			c.extGroupFlag = jo.optBoolean("extGroupFlag");
			c.hasMsgRead = jo.optBoolean("hasMsgRead");
			c.extGroupHasMsgRead = jo.optBoolean("extGroupHasMsgRead");
			c.hasExitGroup = jo.optBoolean("hasExitGroup");
			c.extGroupHasExitGroup = jo.optBoolean("extGroupHasExitGroup");
			c.appLastUpdateTime = jo.optString("appLastUpdateTime");
			c.addressBookLastUpdateTime = jo.optString("addressBookLastUpdateTime");
			c.pubAcctLastUpdateTime = jo.optString("pubAcctLastUpdateTime");
			c.pubAcctIds = jo.optString("pubAcctIds");
			c.extContactChangeUpdateTime = jo.optString("extContactChangeUpdateTime");
			c.extContactApplyChangeNumber = jo.optInt("extContactApplyChangeNumber");
			c.mCloudParamLastUpdateTime = jo.optString("mCloudParamLastUpdateTime");
			c.todoUpdateTime = jo.optString("todoUpdateTime");
			return c;
		}
	}

	@Override
	protected void decodeBody(JSONObject json) throws Exception {
		erase = json.optBoolean("erase");
		JSONObject data = json.optJSONObject("data");
		if (data == null) {
			return;
		}
		Iterator<String> keys = data.keys();
		while (keys.hasNext()) {
			String userId = keys.next();
			JSONObject item = data.optJSONObject(userId);
			if (item != null) {
				conversations.put(userId, Conversation.parse(item));
			}
		}
	}

	public Map<String, Conversation> getConversations() {
		return conversations;
	}
}
