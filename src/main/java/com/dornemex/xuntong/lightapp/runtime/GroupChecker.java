/*
 * Reports through a GroupCheckListener whether a group id is known. It checks the local cache
 * first, and otherwise requests the group list from the IM client and inspects the dispatched
 * response. The listener is registered before the request and unregisters itself after handling
 * the first result of type 10, so each cache miss yields one asynchronous callback.
 */
package com.dornemex.xuntong.lightapp.runtime;

import com.melvenix.android.config.ServerConfig;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.dispatch.DispatchListener;
import com.dornemex.eas.eclite.dispatch.EcLiteDispatcher;
import com.dornemex.eas.eclite.message.GroupListResponse;
import com.dornemex.eas.eclite.model.ChatGroup;
import com.dornemex.eas.eclite.support.net.BaseResponse;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.store.prefs.ChatManager;
import com.galvonex.im.client.IMClient;

import java.util.List;

public class GroupChecker {

	GroupCheckListener callback;
	private String groupId;

	public GroupChecker(GroupCheckListener callback, String groupId) {
		this.callback = callback;
		this.groupId = groupId;
	}

	public void checkGroupExists(String groupId) {
		// An empty id answers false and a cached group answers true, both synchronously. Only a
		// cache miss goes to the server.
		if (StringUtils2.isEmpty(groupId)) {
			callback.onGroupChecked(false);
			return;
		}

		ChatGroup group = Cache.loadGroup(groupId);
		if (group != null) {
			callback.onGroupChecked(true);
		} else {
			// Registered before the request so the type 10 response reaches this listener.
			EcLiteDispatcher.registerListener(groupListListener);
			String fetchTime = Cache.getGroupLastFetchTime(ChatManager.getInstance().getCust3gNo());
			// The first argument is true when the id ends with the configured ext suffix. The last
			// fetch time stored for the current account is passed along.
			IMClient.getInstance().getGroupList(groupId.endsWith(ServerConfig.extSuffix), fetchTime);
		}
	}

	private DispatchListener groupListListener = new DispatchListener() {
		@Override
		public int getType() {
			return 10;
		}

		@Override
		public void onResult(BaseResponse fgs) {
			boolean isInGroup = false;
			// Uses the groupId given to the constructor, which can differ from the id checked
			// above.
			ChatGroup group = Cache.loadGroup(groupId);
			if (group != null) {
				isInGroup = true;
				callback.onGroupChecked(true);
			} else {
				GroupListResponse glr = (GroupListResponse) fgs;
				// Scans the response's groups for an exact id match, skipping entries with empty
				// ids. A null or empty list answers false.
				if (glr != null && glr.getGroups() != null && glr.getGroups().size() > 0) {
					List<ChatGroup> groups = glr.getGroups();
					for (int i = 0; i < groups.size(); i++) {
						if (StringUtils2.isEmpty(groups.get(i).groupId))
							continue;
						if (groupId.equals(groups.get(i).groupId)) {
							isInGroup = true;
							break;
						}
					}
				}
				callback.onGroupChecked(isInGroup);
			}

			// Removed after one result so the callback fires once per check.
			EcLiteDispatcher.unregisterListener(groupListListener);
		}
	};
}
