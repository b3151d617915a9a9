/*
 * Decodes one page of public account groups. decodeBody first reads the paging fields from data.
 * It then turns each element of data.list into a ChatGroup, with its optional last message and
 * participants, and appends it to groups. Callers read groups, updateTime and more afterwards;
 * publicId is only set from outside.
 */
package com.dornemex.eas.eclite.message.publicaccount;

import com.dornemex.eas.eclite.model.ChatGroup;
import com.dornemex.eas.eclite.model.Message2;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.support.net.BaseResponse;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 公共群列表响应
 * 
 */
public class PublicGroupListResponse extends BaseResponse {
    
	private int unreadTotal;
	
	private int count;
	
	private String updateTime;

    /**
     * Created once and only ever appended to, so decoding a second reply into the same object adds
     * to the earlier groups.
     */
    private List<ChatGroup> groups = new LinkedList<ChatGroup>();
    
    private String publicId = ""; //公共号ID
    
    private boolean more = false;

    
    public String getUpdateTime() {
		return updateTime;
	}


	public List<ChatGroup> getGroups() {
		return groups;
	}
	
	public boolean isMore() {
		return more;
	}

	@Override
	protected void decodeBody(JSONObject json) throws Exception {
	
		// The whole body lives under data; getJSONObject throws when it is missing, so nothing is
		// read from a reply without it.
		json = json.getJSONObject("data");
		
		unreadTotal = getInt(json, "unreadTotal");
		
		count = getInt(json, "count");
		updateTime = getString(json, "updateTime");
		// Defaults to false when absent, so a reply without the flag reads as having no further
		// pages.
		more = json.optBoolean("more", false);
		
		// getJSONArray also throws when list is absent, which ends decoding before any group is
		// added.
		JSONArray arr = json.getJSONArray("list");
        for (int i = 0; i < arr.length(); i++) {
            JSONObject j = arr.getJSONObject(i);

            ChatGroup group = new ChatGroup();

            group.groupId = getString(j, "groupId");
            group.groupType = getInt(j, "groupType");
            group.groupName = getString(j, "groupName");
            group.unreadCount = getInt(j, "unreadCount");
            // A negative unread count from the server is clamped, so -3 becomes 0.
            if (group.unreadCount < 0) {
                group.unreadCount = 0;
            }
            // param is optional; without it notifyDesc and notifyType keep whatever ChatGroup
            // starts them with.
            JSONObject param = j.optJSONObject("param");
            if (param != null) {
                group.notifyDesc = param.optString("notifyDesc");
                group.notifyType = param.optInt("notifyType");
            }
            group.status = getInt(j, "status");
            group.fold = j.optInt("fold", 0);
            group.manager = j.optInt("manager", 0);
            // lastMsg is parsed only when present and not JSON null, because getJSONObject would
            // throw on a null value.
            if (j.has("lastMsg") && !j.isNull("lastMsg")) {
				group.lastMsg = Message2.parse(j.getJSONObject("lastMsg"));
			}
            if (j.has("participant") && !j.isNull("participant")) {
            	  // Each participant is parsed and appended in order to the group's paticipant
            	  // list.
            	  JSONArray participant = j.getJSONArray("participant");
                  for (int p = 0; p < participant.length(); p++) {
                      group.paticipant.add(Person.parse(participant.getJSONObject(p)));
                  }
			}
            
            groups.add(group);
        }
	}
	
	public void setPublicId(String publicId) {
		this.publicId = publicId;
	}

}
