/*
 * Creates a one-to-one chat group and caches it locally. setParam stores the group name and
 * optional user ids, and getPureJSON sends them. parse builds a ChatGroup from the reply and fills
 * in its participants other than the current user from one of three sources. It then writes the
 * group, its participant ids and, for external groups, the persons to local storage before
 * returning the group, which is also kept in a field of the request.
 */
package com.galvonex.request;

import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.cache.ParticipantCacheItem;
import com.dornemex.eas.eclite.model.ChatGroup;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.melvenix.android.dao.GroupCacheDao;
import com.melvenix.android.dao.PersonDataHelper;
import com.melvenix.android.util.UrlHelper;
import com.galvonex.networksdk.transport.NetworkResponse2.RequestCallback;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.exception.JsonParseException2;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateSingleGroupRequest extends BaseRequest<ChatGroup> {

    private String groupName;
    private List<String> userIds = new LinkedList<>();

    /**
     * Holds the group from the last parse; each call to parse replaces it.
     */
    private ChatGroup group;

    public CreateSingleGroupRequest(RequestCallback<ChatGroup> callback) {
        super(UrlHelper.getUrl("/xuntong/ecLite/convers/createSingleGroup.action"), callback);
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject root = new JSONObject();
        JSONArray json;

        root.put("groupName", groupName);

        // userIds is left out when it is null or empty, so setParam(groupName) alone sends just
        // the name.
        if (userIds != null && userIds.size() > 0) {
            json = new JSONArray(userIds);
            root.put("userIds", json);
        }

        return root.toString();
    }

    @Override
    protected ChatGroup parse(String result) throws JsonParseException2 {
        try {
            JSONObject root = new JSONObject(result);

            group = new ChatGroup();
            group.groupId = root.optString("groupId");
            group.groupType = root.optInt("groupType");
            group.groupName = root.optString("groupName");
            // Here status goes through getInt, which gives 0 for a JSON null and throws on a
            // non-numeric value; a missing key gives 3.
            if (root.has("status")) {
                group.status = getInt(root, "status");
            } else {
                group.status = 3;
            }

            // The first source present wins: participant objects, then participantIds, then the
            // request's userIds. The current user is skipped in each.
            if (root.has("participant") && !root.isNull("participant")) {
                JSONArray pu = root.getJSONArray("participant");
                for (int i = 0; i < pu.length(); i++) {
                    Person p = Person.parse(pu.getJSONObject(i));
                    if (!CurrentUser.get().id.equals(p.id)) {
                        group.paticipant.add(p);
                        group.paticipantIds.add(p.id);
                    }
                }
            } else if (root.has("participantIds") && !root.isNull("participantIds")) {
                JSONArray pu = root.getJSONArray("participantIds");
                for (int i = 0; i < pu.length(); i++) {
                    String temp = pu.optString(i, null);
                    if (temp != null && !CurrentUser.get().id.equals(temp.toString())) {
                        // Bare ids give no person data, so for external groups the Person is
                        // fetched from Cache by id; other groups get only the id.
                        if (group.isExtGroup()) {
                            Person person = Cache.getPersonByWbId(temp.toString());
                            group.paticipant.add(person);
                        }
                        group.paticipantIds.add(temp.toString());
                    }
                }
            } else {
                // Falls back on the ids sent with the request. After setParam(groupName) alone the
                // list is empty, and the group ends up with no participants.
                for (String user : userIds) {
                    if (!CurrentUser.get().id.equals(user)) {
                        if (group.isExtGroup()) {
                            final Person person = Cache.getPersonByWbId(user);
                            group.paticipant.add(person);
                        }
                        group.paticipantIds.add(user);
                    }
                }
            }

            group.lastMsg = null;

            // The table is chosen from isExtGroup before insertOrUpdateGroup, so the write goes to
            // the matching cache table.
            GroupCacheDao groupDao = new GroupCacheDao(CursorUtils.getContext());
            boolean isExtGroup = group.isExtGroup();
            groupDao.useGroupCacheTable(isExtGroup);
            groupDao.insertOrUpdateGroup(group);

            ParticipantCacheItem.updateGroupParticipantByIds(group.groupId, group.paticipantIds);
            if (group.isExtGroup()) {
                isExtGroup = group.isExtGroup();
                PersonDataHelper.getInstance().insertBatch(group.paticipant, true, isExtGroup);
            }
            return group;
        } catch (Exception e) {
            throw new JsonParseException2(e);
        }
    }

    /**
     * Returns 0 when the key is missing or JSON null, else the value from getInt, which throws if
     * it cannot be read as a number. For example {"status":null} gives 0 and {"status":"2"} gives
     * 2.
     */
    public int getInt(JSONObject jsObj, String key) throws Exception {
        int value = 0;
        if (jsObj.has(key) && !jsObj.isNull(key)) {
            return jsObj.getInt(key);
        }
        return value;
    }


    /**
     * Keeps the previous userIds, so only the name changes.
     */
    public void setParam(String groupName) {
        this.groupName = groupName;
    }

    public void setParam(String groupName, List<String> userIds) {
        this.groupName = groupName;
        this.userIds = userIds;
    }

}
