/*
 * Part of the backend stand-in (see StubServer): the groups requests. Groups live in memory: each
 * has its members (the creator first) and its managers (the creator).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class GroupsHandler extends Handler {

    static class Group {
        String id;
        String name;
        final Set<String> members = new LinkedHashSet<>();
        final Set<String> managers = new LinkedHashSet<>();
    }

    final Map<String, Group> groups = new LinkedHashMap<>();
    private int nextId;

    @Override
    void reset(JsonObject seed) {
        groups.clear();
        nextId = 1;
    }

    @Override
    void register() {
        on("/openapi/client/v1/groupassist/classify/listClassify", this::classifies);
        on("/xuntong/ecLite/convers/v2/createGroup.action", this::createGroup);
        on("/xuntong/ecLite/convers/v2/updateGroupName.action", this::rename);
        on("/xuntong/ecLite/convers/v2/addGroupUser.action", this::addMembers);
        on("/xuntong/ecLite/convers/v2/delGroupUser.action", this::removeMembers);
    }

    /** The user's group classifications (ClassifyListRequest reads "list"): none yet. */
    private Object classifies(Call call) {
        JsonObject d = new JsonObject();
        d.add("list", new JsonArray());
        return ok(d);
    }

    /**
     * A new group of the caller and "userIds" (GroupInfoResponse reads groupId, groupType,
     * groupName, participant). Without a "groupName" it is named after its members.
     */
    private synchronized Object createGroup(Call call) {
        JsonArray ids = call.json.has("userIds") ? call.json.getAsJsonArray("userIds") : new JsonArray();
        Group g = new Group();
        g.id = "g" + nextId++;
        g.members.add(call.user.id);
        g.managers.add(call.user.id);
        for (JsonElement id : ids) {
            if (state().findUser(id.getAsString()) == null) {
                return fail(1, "no such user " + id.getAsString());
            }
            g.members.add(id.getAsString());
        }
        if (g.members.size() < 2) {
            return fail(1, "a group needs another member");
        }
        String name = call.str("groupName");
        if (name == null || name.isEmpty()) {
            List<String> names = new ArrayList<>();
            for (String id : g.members) {
                names.add(state().users.get(id).name);
            }
            name = String.join("、", names);
        }
        g.name = name;
        groups.put(g.id, g);
        log("group " + g.id + " created by " + call.user.id + ": " + String.join(",", g.members));
        return ok(toJson(g));
    }

    /** The caller's group of "groupId": null when there is none or the caller is not in it. */
    private Group groupOf(Call call) {
        Group g = groups.get(call.str("groupId"));
        return g != null && g.members.contains(call.user.id) ? g : null;
    }

    /** Any member renames the group. */
    private synchronized Object rename(Call call) {
        Group g = groupOf(call);
        if (g == null) {
            return fail(404, "no such group");
        }
        g.name = call.str("groupName");
        log("group " + g.id + " renamed by " + call.user.id + " to " + g.name);
        return ok(toJson(g));
    }

    /** Any member adds the users of "userId" (GroupParticipantsSync reads the group). */
    private synchronized Object addMembers(Call call) {
        Group g = groupOf(call);
        if (g == null) {
            return fail(404, "no such group");
        }
        for (JsonElement id : call.json.getAsJsonArray("userId")) {
            if (state().findUser(id.getAsString()) == null) {
                return fail(1, "no such user " + id.getAsString());
            }
            g.members.add(id.getAsString());
        }
        log("group " + g.id + " members " + String.join(",", g.members));
        return ok(toJson(g));
    }

    /** Only a manager removes members. */
    private synchronized Object removeMembers(Call call) {
        Group g = groupOf(call);
        if (g == null) {
            return fail(404, "no such group");
        }
        if (!g.managers.contains(call.user.id)) {
            log("group " + g.id + " refused " + call.user.id + ": not a manager");
            return fail(403, "only a manager removes members");
        }
        for (JsonElement id : call.json.getAsJsonArray("userId")) {
            g.members.remove(id.getAsString());
        }
        log("group " + g.id + " members " + String.join(",", g.members));
        return ok(toJson(g));
    }

    JsonObject toJson(Group g) {
        JsonObject o = new JsonObject();
        o.addProperty("groupId", g.id);
        o.addProperty("groupType", 2);
        o.addProperty("groupName", g.name);
        o.addProperty("status", 3);
        JsonArray participant = new JsonArray();
        for (String id : g.members) {
            participant.add(person(state().users.get(id)));
        }
        o.add("participant", participant);
        JsonArray managers = new JsonArray();
        for (String id : g.managers) {
            managers.add(id);
        }
        o.add("managerIds", managers);
        return o;
    }

    /** A member as Person.parse reads it. */
    private static JsonObject person(Store.User u) {
        JsonObject p = new JsonObject();
        p.addProperty("id", u.id);
        p.addProperty("name", u.name);
        p.addProperty("oid", u.oId);
        p.addProperty("department", u.dept);
        p.addProperty("jobTitle", u.job);
        return p;
    }
}
