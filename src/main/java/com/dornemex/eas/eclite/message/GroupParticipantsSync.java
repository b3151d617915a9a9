/*
 * Decodes a response whose data object holds a groupId and a participant array, then hands the
 * array to RequestManager with a callback. The callback's run parses each entry into a Person and
 * stores the list in ParticipantCacheItem for that group. For groups where
 * ChatGroup.isExtGroupByGroupId is true, it also inserts the people in a batch through
 * PersonDataHelper. The success and fail callbacks do nothing.
 */
package com.dornemex.eas.eclite.message;

import com.melvenix.android.dao.PersonDataHelper;
import com.melvenix.android.network.RequestManager;
import com.melvenix.android.network.exception.AbsException;
import com.dornemex.eas.eclite.cache.ParticipantCacheItem;
import com.dornemex.eas.eclite.model.ChatGroup;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.support.net.BaseResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupParticipantsSync extends BaseResponse {

	private void syncParticipants(String groupId, JSONArray data) {
		// Returns without making any request for a null group id or for a missing or empty array;
		// optString gives an empty string, not null, for a missing groupId.
		if (groupId == null || data == null || data.length() <= 0) {
			return;
		}
	
		RequestManager.request(data, new RequestManager.RequestCallback<JSONArray>() {

			@Override
			public void run(JSONArray data) throws AbsException {
				List<Person> personList = new ArrayList<Person>();
				for (int i = 0; i < data.length(); i++) {
					JSONObject userJo = data.optJSONObject(i);
					if (userJo != null) {
						try {
							// Entries whose parse throws or returns null are left out of the list
							// rather than stopping the loop.
							Person person = Person.parse(userJo);
							if (person != null) {
								personList.add(person);
							}
						} catch (Exception e) {
						}
					}
				}
				
				ParticipantCacheItem.updateGroupParticipant(groupId, personList);
				if (ChatGroup.isExtGroupByGroupId(groupId)) {
					boolean isExt = ChatGroup.isExtGroupByGroupId(groupId);
					PersonDataHelper.getInstance().insertBatch(personList, true, isExt);
				}
			}

			@Override
			public void success(JSONArray data) {
				
			}

			@Override
			public void fail(JSONArray data, AbsException e) {
				
				
			}
			
		});
	}

	@Override
	protected void decodeBody(JSONObject jo) throws Exception {
	
		JSONObject data = jo.optJSONObject("data");
		if (data != null) {
			syncParticipants(data.optString("groupId"), data.optJSONArray("participant"));
		}
	}
}
