/*
 * Part of the backend stand-in (see StubServer): the groups requests. Groups live in memory: each
 * has its members (the creator first) and its managers (the creator), and is its members'
 * conversation in the messages area (MessagesHandler.groupChanged), which lists and carries it.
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
        /** The group-wide status bits (ChatGroup reads them: 0 enabled, 5 watermark, 6-11 rules). */
        int status = 1;
        /** Each member's own bits: 1 push, 2 top, 3 favorite. */
        final Map<String, Integer> own = new LinkedHashMap<>();

        int statusOf(String user) {
            Integer mine = own.get(user);
            return status | (mine == null ? 2 : mine);
        }
    }

    /** The bit of each status key that setGroupStatus sets; push, top and favorite are a member's own. */
    private static final Map<String, Integer> BITS = new LinkedHashMap<>();
    static {
        BITS.put("push", 1);
        BITS.put("top", 2);
        BITS.put("favorite", 3);
        BITS.put("watermark", 5);
        BITS.put("addusermark", 6);
        BITS.put("banned", 7);
        BITS.put("forbidCovertGroup", 8);
        BITS.put("forbidChangeName", 9);
        BITS.put("exitGroupSendMsg", 10);
        BITS.put("memberAtAll", 11);
    }

    final Map<String, Group> groups = new LinkedHashMap<>();
    /** Each group's announcements, newest first (AnnouncementListRequest reads them). */
    final Map<String, List<JsonObject>> notices = new LinkedHashMap<>();
    private int nextNotice;
    private int nextId;

    /** A face-to-face room: the people near one another who typed the same code, and its group once made. */
    static class F2fRoom {
        String sessionId;
        String code;
        double latitude;
        double longitude;
        long createTime;
        final Set<String> users = new LinkedHashSet<>();
        Group group;
        String creator;
    }

    /** Face-to-face rooms by session id. */
    final Map<String, F2fRoom> rooms = new LinkedHashMap<>();

    @Override
    void reset(JsonObject seed) {
        groups.clear();
        nextId = 1;
        notices.clear();
        nextNotice = 1;
        rooms.clear();
    }

    @Override
    void register() {
        on("/openapi/client/v1/groupassist/classify/listClassify", this::classifies);
        on("/xuntong/ecLite/convers/v2/createGroup.action", this::createGroup);
        on("/xuntong/ecLite/convers/v2/updateGroupName.action", this::rename);
        on("/xuntong/ecLite/convers/v2/addGroupUser.action", this::addMembers);
        on("/xuntong/ecLite/convers/v2/delGroupUser.action", this::removeMembers);
        on("/xuntong/ecLite/convers/groupInfo.action", this::info);
        on("/openapi/client/v1/groupassist/notice/list", this::noticeList);
        on("/openapi/client/v1/groupassist/notice/create", this::createNotice);
        on("/xuntong/ecLite/convers/setGroupStatus", this::setStatus);
        on("/xuntong/ecLite/convers/addManager", this::addManagers);
        on("/xuntong/ecLite/convers/deleteManager", this::deleteManagers);
        on("/xuntong/ecLite/convers/dissolveGroup", this::dissolve);
        on("/openapi/client/v1/invite/c/innerGroupQrcode/shareInfo", this::qrcodeShareInfo);
        on("/openapi/client/v1/groupassist/f2fgroup/prepare", this::f2fPrepare);
        on("/openapi/client/v1/groupassist/f2fgroup/heartbeat", this::f2fHeartbeat);
        on("/openapi/client/v1/groupassist/f2fgroup/create", this::f2fCreate);
        on("/openapi/client/v1/groupassist/f2fgroup/join", this::f2fJoin);
        on("/openapi/client/v1/groupassist/f2fgroup/abort", this::f2fAbort);
    }

    /**
     * The caller typed a code (F2FGroupPrepareRequest): he enters the room of that code within
     * 1 km, or opens one. The answer names the room's session, its people and its group if made.
     */
    private synchronized Object f2fPrepare(Call call) {
        String code = call.str("code");
        double lat = call.str("latitude") == null ? 0d : Double.parseDouble(call.str("latitude"));
        double lon = call.str("longitude") == null ? 0d : Double.parseDouble(call.str("longitude"));
        if (code == null || code.length() != 4 || (lat == 0d && lon == 0d)) {
            return fail(1, "code and location needed");
        }
        F2fRoom room = null;
        for (F2fRoom r : rooms.values()) {
            if (r.code.equals(code) && metres(r.latitude, r.longitude, lat, lon) <= 1000) {
                room = r;
            }
        }
        if (room == null) {
            room = new F2fRoom();
            room.sessionId = "f2f" + (rooms.size() + 1);
            room.code = code;
            room.latitude = lat;
            room.longitude = lon;
            room.createTime = System.currentTimeMillis();
            rooms.put(room.sessionId, room);
        }
        room.users.add(call.user.id);
        log("f2f " + room.sessionId + " code " + code + " entered by " + call.user.id);
        return ok(roomJson(room));
    }

    /** The caller's room as it is now (HeartbeatF2fGroupRequest reads the same fields as prepare). */
    private synchronized Object f2fHeartbeat(Call call) {
        F2fRoom room = roomOf(call);
        return room == null ? fail(404, "no such session") : ok(roomJson(room));
    }

    /** The first of the room makes its group, of himself (CreateF2fGroupRequest reads "group"). */
    private synchronized Object f2fCreate(Call call) {
        F2fRoom room = roomOf(call);
        if (room == null) {
            return fail(404, "no such session");
        }
        if (room.group != null) {
            return fail(1, "the group is already made");
        }
        Group g = new Group();
        g.id = "g" + nextId++;
        g.members.add(call.user.id);
        g.managers.add(call.user.id);
        g.name = state().users.get(call.user.id).name;
        groups.put(g.id, g);
        room.group = g;
        room.creator = call.user.id;
        messages().groupChanged(g, false);
        log("f2f group " + g.id + " created by " + call.user.id + " in " + room.sessionId);
        JsonObject d = new JsonObject();
        d.add("group", toJson(g));
        return ok(d);
    }

    /** One of the room joins its group (JoinF2fGroupRequest reads "group"). */
    private synchronized Object f2fJoin(Call call) {
        F2fRoom room = roomOf(call);
        if (room == null) {
            return fail(404, "no such session");
        }
        if (room.group == null || !groups.containsKey(room.group.id)) {
            return fail(1, "no group to join");
        }
        Group g = room.group;
        g.members.add(call.user.id);
        messages().groupChanged(g, false);
        log("f2f group " + g.id + " joined by " + call.user.id + ": " + String.join(",", g.members));
        JsonObject d = new JsonObject();
        d.add("group", toJson(g));
        return ok(d);
    }

    /** The caller leaves the room. */
    private synchronized Object f2fAbort(Call call) {
        F2fRoom room = rooms.get(String.valueOf(call.str("sessionId")));
        if (room != null && room.users.remove(call.user.id)) {
            log("f2f " + room.sessionId + " left by " + call.user.id);
        }
        return ok(null);
    }

    /** The room of "sessionId" when the caller is in it and the code matches. */
    private F2fRoom roomOf(Call call) {
        F2fRoom room = rooms.get(String.valueOf(call.str("sessionId")));
        return room != null && room.users.contains(call.user.id) && room.code.equals(call.str("code")) ? room : null;
    }

    private static JsonObject roomJson(F2fRoom room) {
        JsonObject d = new JsonObject();
        d.addProperty("sessionId", room.sessionId);
        JsonArray users = new JsonArray();
        for (String id : room.users) {
            users.add(id);
        }
        d.add("users", users);
        d.addProperty("createTime", room.createTime);
        if (room.group != null) {
            d.addProperty("groupId", room.group.id);
            d.addProperty("groupCreator", room.creator);
        } else {
            d.add("groupId", com.google.gson.JsonNull.INSTANCE);
            d.add("groupCreator", com.google.gson.JsonNull.INSTANCE);
        }
        return d;
    }

    /** The distance between two places, in metres (haversine). */
    private static double metres(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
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
        messages().groupChanged(g, false);
        log("group " + g.id + " created by " + call.user.id + ": " + String.join(",", g.members));
        return ok(toJson(g));
    }

    /** The caller's group of "groupId": null when there is none or the caller is not in it. */
    private Group groupOf(Call call) {
        Group g = groups.get(call.str("groupId"));
        return g != null && g.members.contains(call.user.id) ? g : null;
    }

    /** The link that a member's group QR code carries (GroupShareInfo: url, desc). */
    private synchronized Object qrcodeShareInfo(Call call) {
        Group g = groupOf(call);
        if (g == null) {
            return fail(404, "no such group");
        }
        JsonObject d = new JsonObject();
        d.addProperty("url", "http://127.0.0.1:" + StubServer.PORT + "/invite/group/" + g.id);
        d.addProperty("desc", "Valid for 7 days");
        log("group " + g.id + " qrcode for " + call.user.id);
        return ok(d);
    }

    /** A member's view of the group (GroupInfoResponse), with his own status bits. */
    private synchronized Object info(Call call) {
        Group g = groupOf(call);
        if (g == null) {
            return fail(404, "no such group");
        }
        JsonObject o = toJson(g);
        o.addProperty("status", g.statusOf(call.user.id));
        return ok(o);
    }

    /** A group's announcements for its members: a page of "count" after "noticeId", newest first. */
    private synchronized Object noticeList(Call call) {
        Group g = groupOf(call);
        if (g == null) {
            return fail(404, "no such group");
        }
        List<JsonObject> all = notices.getOrDefault(g.id, new ArrayList<>());
        String after = call.str("noticeId");
        int count = call.str("count") == null ? 10 : Integer.parseInt(call.str("count"));
        JsonArray page = new JsonArray();
        boolean started = after == null || after.isEmpty();
        for (JsonObject n : all) {
            if (started && page.size() < count) {
                page.add(n);
            }
            started |= n.get("noticeId").getAsString().equals(after);
        }
        return ok(page);
    }

    /** A manager posts an announcement to the group. */
    private synchronized Object createNotice(Call call) {
        Group g = groupOf(call);
        if (g == null) {
            return fail(404, "no such group");
        }
        if (!g.managers.contains(call.user.id)) {
            log("group " + g.id + " refused " + call.user.id + ": not a manager");
            return fail(403, "only a manager posts announcements");
        }
        JsonObject n = new JsonObject();
        n.addProperty("noticeId", "n" + nextNotice++);
        n.addProperty("creator", call.user.name);
        n.addProperty("title", call.str("title"));
        n.addProperty("content", call.str("content"));
        n.addProperty("createTime", System.currentTimeMillis());
        notices.computeIfAbsent(g.id, k -> new ArrayList<>()).add(0, n);
        log("group " + g.id + " announcement " + n.get("noticeId").getAsString() + " by " + call.user.id + ": "
                + call.str("title"));
        return ok(n);
    }

    /** Any member renames the group. */
    private synchronized Object rename(Call call) {
        Group g = groupOf(call);
        if (g == null) {
            return fail(404, "no such group");
        }
        g.name = call.str("groupName");
        messages().groupChanged(g, false);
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
        messages().groupChanged(g, false);
        log("group " + g.id + " members " + String.join(",", g.members));
        return ok(toJson(g));
    }

    /** Only a manager removes members; any member removes himself (quits). */
    private synchronized Object removeMembers(Call call) {
        Group g = groupOf(call);
        if (g == null) {
            return fail(404, "no such group");
        }
        JsonArray ids = call.json.getAsJsonArray("userId");
        boolean quits = ids.size() == 1 && call.user.id.equals(ids.get(0).getAsString());
        if (!quits && !g.managers.contains(call.user.id)) {
            log("group " + g.id + " refused " + call.user.id + ": not a manager");
            return fail(403, "only a manager removes members");
        }
        for (JsonElement id : ids) {
            g.members.remove(id.getAsString());
            g.managers.remove(id.getAsString());
        }
        messages().groupChanged(g, false);
        log("group " + g.id + " members " + String.join(",", g.members));
        return ok(toJson(g));
    }

    /**
     * One status key of the group set to "value" (0 or 1); SetGroupStatusRequest reads groupId and
     * the caller's resulting status. A member sets his own keys, only a manager the group's.
     */
    private synchronized Object setStatus(Call call) {
        Group g = groupOf(call);
        Integer bit = BITS.get(call.str("key"));
        if (g == null || bit == null) {
            return fail(404, "no such group or key");
        }
        boolean on = "1".equals(call.str("value"));
        if (bit <= 3) {
            int mine = g.statusOf(call.user.id) & 0xE;
            g.own.put(call.user.id, on ? mine | 1 << bit : mine & ~(1 << bit));
        } else if (g.managers.contains(call.user.id)) {
            g.status = on ? g.status | 1 << bit : g.status & ~(1 << bit);
        } else {
            log("group " + g.id + " refused " + call.user.id + ": not a manager");
            return fail(403, "only a manager changes this");
        }
        messages().groupChanged(g, false);
        log("group " + g.id + " " + call.str("key") + " " + (on ? 1 : 0) + " for " + call.user.id);
        JsonObject d = new JsonObject();
        d.addProperty("groupId", g.id);
        d.addProperty("status", g.statusOf(call.user.id));
        return ok(d);
    }

    /** A manager makes members of "managerId" managers (GroupManagerListResponse reads managerIds). */
    private synchronized Object addManagers(Call call) {
        return changeManagers(call, true);
    }

    /** A manager takes the manager right from "managerId". */
    private synchronized Object deleteManagers(Call call) {
        return changeManagers(call, false);
    }

    private Object changeManagers(Call call, boolean add) {
        Group g = groupOf(call);
        if (g == null) {
            return fail(404, "no such group");
        }
        if (!g.managers.contains(call.user.id)) {
            log("group " + g.id + " refused " + call.user.id + ": not a manager");
            return fail(403, "only a manager sets managers");
        }
        for (JsonElement id : call.json.getAsJsonArray("managerId")) {
            if (!add) {
                g.managers.remove(id.getAsString());
            } else if (g.members.contains(id.getAsString())) {
                g.managers.add(id.getAsString());
            }
        }
        messages().groupChanged(g, false);
        log("group " + g.id + " managers " + String.join(",", g.managers));
        return ok(toJson(g));
    }

    /** A manager dissolves the group: it is gone for every member. */
    private synchronized Object dissolve(Call call) {
        Group g = groupOf(call);
        if (g == null) {
            return fail(404, "no such group");
        }
        if (!g.managers.contains(call.user.id)) {
            log("group " + g.id + " refused " + call.user.id + ": not a manager");
            return fail(403, "only a manager dissolves the group");
        }
        groups.remove(g.id);
        messages().groupChanged(g, true);
        log("group " + g.id + " dissolved by " + call.user.id);
        return ok(null);
    }

    /** The messages area, which keeps each group's conversation. */
    private static MessagesHandler messages() {
        for (Handler h : StubServer.HANDLERS) {
            if (h instanceof MessagesHandler) {
                return (MessagesHandler) h;
            }
        }
        return null;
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
