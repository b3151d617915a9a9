/*
 * Creates a chat group, or sends a groupId to the same endpoint, and caches the resulting group
 * locally. setParams stores the ids and options. getPureJSON builds the body, first swapping the
 * first user id for its external id when an external group is requested. parse turns the reply
 * into a ChatGroup and collects the participants other than the current user from whichever of
 * three sources is present. It then writes the group, its participant ids and, for external
 * groups, the participant persons to local storage, and falls back on the request's own userIds.
 */
package com.galvonex.request;

import android.text.TextUtils;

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

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateGroupRequest extends BaseRequest<CreateGroupRequest.CreateGroupResult> {

    private String groupId;
    private String groupName = "";
    /**
     * Defaults to an empty list, but setParams replaces it with the caller's list, which
     * getPureJSON may change in place and parse may read.
     */
    private List<String> userIds = new LinkedList<>();
    public boolean isCreateExtGroup = false;
    private String groupClass;
    private String param;

    public CreateGroupRequest(RequestCallback<CreateGroupResult> callback) {
        super(UrlHelper.getUrl("xuntong/ecLite/convers/v2/createGroup.action"), callback);
    }

    @Override
    public String getPureJSON() throws JSONException {

        Map<String, Object> root = new HashMap<>();
        JSONObject json;
        JSONObject innerJson;

        // For an external group only the first entry is translated. With userIds ["a", "b"] and an
        // ext id "x" for "a", the list becomes ["x", "b"]; an empty ext id leaves the entry as it
        // was.
        if (isCreateExtGroup && userIds != null && !userIds.isEmpty()) {
            String extId = Person.getPersonExtIdById(userIds.get(0));
            if (!TextUtils.isEmpty(extId)) {
                userIds.set(0, extId);
            }
        }
        // userIds is left out of the body when it is null or empty, while groupName is always put
        // (empty string by default).
        if (userIds != null && userIds.size() > 0) {
            root.put("userIds", new JSONArray(userIds));
        }

        root.put("groupName", groupName);

        if(!TextUtils.isEmpty(groupId)){
            root.put("groupId",groupId);
        }

        // A non-empty groupClass is nested as {"param": {"groupClass": ...}}; otherwise no param
        // key is sent.
        if (!TextUtils.isEmpty(groupClass)) {
            innerJson = new JSONObject();
            innerJson.put("groupClass", groupClass);
            root.put("param", innerJson);
        }

        json = new JSONObject(root);
        return json.toString();
    }

    @Override
    protected CreateGroupResult parse(String result) throws JsonParseException2 {
        try {

            CreateGroupResult groupResult = new CreateGroupResult();

            JSONObject root = new JSONObject(result);

            groupResult.group = new ChatGroup();
            groupResult.group.groupId = root.optString("groupId");
            groupResult.group.groupType = root.optInt("groupType");
            groupResult.group.groupName = root.optString("groupName");
            // A reply without a status key gives status 3; a status that is present but JSON null
            // gives optInt's default of 0.
            if (root.has("status")) {
                groupResult.group.status = root.optInt("status");
            } else {
                groupResult.group.status = 3;
            }

            // Participants come from the first source present: full participant objects, then a
            // participantIds array, then the userIds sent with the request. In each case the
            // current user's id is skipped, so the group lists only the other members.
            if (root.has("participant") && !root.isNull("participant")) {
                JSONArray pu = root.getJSONArray("participant");
                for (int i = 0; i < pu.length(); i++) {
                    Person p = Person.parse(pu.getJSONObject(i));
                    if (!CurrentUser.get().id.equals(p.id)) {
                        groupResult.group.paticipant.add(p);
                        groupResult.group.paticipantIds.add(p.id);
                    }
                }
            } else if (root.has("participantIds") && !root.isNull("participantIds")) {
                JSONArray pu = root.getJSONArray("participantIds");
                for (int i = 0; i < pu.length(); i++) {
                    // The null fallback lets entries that optString cannot read be skipped by the
                    // check below.
                    String temp = pu.optString(i, null);
                    if (temp != null && !CurrentUser.get().id.equals(temp.toString())) {
                        // Bare ids carry no person data, so Person objects are looked up with
                        // Cache.getPersonByWbId, and only for external groups; other groups get
                        // only paticipantIds.
                        if (groupResult.group.isExtGroup()) {
                            Person person = Cache.getPersonByWbId(temp.toString());
                            groupResult.group.paticipant.add(person);
                        }
                        groupResult.group.paticipantIds.add(temp.toString());
                    }
                }
            } else {
                // Falls back on the request's own userIds, which may already hold the ext id that
                // getPureJSON swapped in.
                for (String user : userIds) {
                    if (!CurrentUser.get().id.equals(user)) {
                        if (groupResult.group.isExtGroup()) {
                            final Person person = Cache.getPersonByWbId(user);
                            groupResult.group.paticipant.add(person);
                        }
                        groupResult.group.paticipantIds.add(user);
                    }
                }
            }

            // lastMsg is cleared so the cached group is stored with no last message.
            groupResult.group.lastMsg = null;

            // The cache table must be chosen by useGroupCacheTable before insertOrUpdateGroup so
            // the group lands in the table matching isExtGroup. Participant ids are then stored
            // per group, and for external groups the Person records are batch inserted too.
            GroupCacheDao groupDao = new GroupCacheDao(CursorUtils.getContext());
            boolean isExtGroup = groupResult.group.isExtGroup();
            groupDao.useGroupCacheTable(isExtGroup);
            groupDao.insertOrUpdateGroup(groupResult.group);

            ParticipantCacheItem.updateGroupParticipantByIds(groupResult.group.groupId, groupResult.group.paticipantIds);
            if (groupResult.group.isExtGroup()) {
                isExtGroup = groupResult.group.isExtGroup();
                PersonDataHelper.getInstance().insertBatch(groupResult.group.paticipant, true, isExtGroup);
            }
            return groupResult;
        } catch (Exception e) {
            // Failures in the cache writes as well as in the JSON end up as JsonParseException2.
            throw new JsonParseException2(e);
        }
    }

    /**
     * Replaces the request fields used in the body. An empty groupId or groupClass is simply left
     * out of the body.
     */
    public void setParams(String groupId, String groupName, List<String> userIds, boolean isCreateExtGroup,String groupClass) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.userIds = userIds;
        this.isCreateExtGroup = isCreateExtGroup;
        this.groupClass = groupClass;
    }

    /**
     * Inner (non-static) class, so each instance holds a reference to the request that created it;
     * parse fills only group.
     */
    public class CreateGroupResult {
        public ChatGroup group;
        public List<String> userIds = new LinkedList<>();
    }
}
