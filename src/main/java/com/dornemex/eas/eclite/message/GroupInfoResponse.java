/*
 * Turns a group-info reply into a ChatGroup and writes it to the local caches. decodeBody fills
 * the group's fields, participants, managers and the dirs and files lists, then stores the group
 * and its participant ids, and for ext groups also the participant persons. Participants come from
 * "participant" objects; failing that, from "participantIds"; failing that, from ids that callers
 * passed to addUserId before decoding. The current user is dropped from each of these sources.
 */
package com.dornemex.eas.eclite.message;

import android.text.TextUtils;

import com.melvenix.android.dao.GroupCacheDao;
import com.melvenix.android.dao.PersonDataHelper;
import com.melvenix.android.domain.KdFile;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.cache.ParticipantCacheItem;
import com.dornemex.eas.eclite.model.ChatGroup;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.support.net.BaseResponse;
import com.dornemex.eas.eclite.ui.util.CursorUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupInfoResponse extends BaseResponse {

	private ChatGroup group;
	/**
	 * Fallback member ids, read only when the reply has neither participant key.
	 */
	private List<String> userIds = new LinkedList<String>();
	/** The group's folders and files, when the reply's data lists them ("dirs", "files"). */
	public List<KdFile> dirs = new ArrayList<KdFile>();
	public List<KdFile> files = new ArrayList<KdFile>();

	public ChatGroup getGroup() {
		return group;
	}

	@Override
	protected void decodeBody(JSONObject body) throws Exception {
		// getJSONObject throws if "data" is missing or not an object, so decoding stops before any
		// cache write.
		JSONObject dataJsonObject=body.getJSONObject("data");
		group = new ChatGroup();
		group.groupId = dataJsonObject.optString("groupId");
		group.groupType = dataJsonObject.optInt("groupType");
		group.groupName = dataJsonObject.optString("groupName");
		// A reply without "status" gets 3.
		if(dataJsonObject.has("status")) {
			group.status = getInt(dataJsonObject, "status");
		}else{
			group.status = 3;
		}

		// Full person objects: each one is parsed and added to both paticipant and paticipantIds,
		// whatever the group type.
		if(dataJsonObject.has("participant") && !dataJsonObject.isNull("participant")) {
			JSONArray invalid = dataJsonObject.getJSONArray("participant");
			for (int i = 0; i < invalid.length(); ++i) {
				Person person = Person.parse(invalid.getJSONObject(i));
				if (!CurrentUser.get().id.equals(person.id)) {
					group.paticipant.add(person);
					group.paticipantIds.add(person.id);
				}
			}
		}else if(dataJsonObject.has("participantIds") && !dataJsonObject.isNull("participantIds")){
			JSONArray invalid = dataJsonObject.getJSONArray("participantIds");
			for (int i = 0; i < invalid.length(); ++i) {
				String pId=invalid.optString(i);
				if(pId==null || TextUtils.equals(CurrentUser.get().id, pId)) {
					continue;
				}
				// Persons are looked up by id through Cache only for ext groups; other groups gain
				// ids only.
				if(group.isExtGroup()) {
					Person person=Cache.getPersonByWbId(pId);
					group.paticipant.add(person);
				}
				group.paticipantIds.add(pId);
			}
		} else {
			for (String id : userIds) {
				if (!CurrentUser.get().id.equals(id)) {
					if(group.isExtGroup()) {
						Person person=Cache.getPersonByWbId(id);
						group.paticipant.add(person);
					}
					group.paticipantIds.add(id);
				}
			}
		}
		// The managers, as the conversation list gives them, so that this write keeps them.
		if (dataJsonObject.has("managerIds") && !dataJsonObject.isNull("managerIds")) {
			// The array is stored as its JSON text, e.g. ["a","b"], not as a list.
			group.managerIds = dataJsonObject.get("managerIds").toString();
		}
		JSONArray dirArray = dataJsonObject.optJSONArray("dirs");
		if (dirArray != null) {
			for (int i = 0; i < dirArray.length(); i++) {
				dirs.add(new KdFile(dirArray.getJSONObject(i)));
			}
		}
		JSONArray fileArray = dataJsonObject.optJSONArray("files");
		if (fileArray != null) {
			for (int i = 0; i < fileArray.length(); i++) {
				files.add(new KdFile(fileArray.getJSONObject(i)));
			}
		}
		group.lastMsg = null;

		// The table is chosen by the ext flag before the write, and the group row is written
		// before its participant ids are updated.
		final GroupCacheDao dao = new GroupCacheDao(CursorUtils.getContext());
		dao.useGroupCacheTable(group.isExtGroup());
		dao.insertOrUpdateGroup(group);
		ParticipantCacheItem.updateGroupParticipantByIds(group.groupId, group.paticipantIds);
		// Only ext groups store their participant persons here.
		if (group.isExtGroup()) {
			boolean isExtGrp=group.isExtGroup();
			PersonDataHelper.getInstance().insertBatch(group.paticipant, true,isExtGrp);
		}
	}

	public void addUserId(String userId) {
		if (userIds == null)
			userIds = new LinkedList<String>();
		userIds.add(userId);
	}

}
