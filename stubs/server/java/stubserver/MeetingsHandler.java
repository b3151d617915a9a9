/*
 * Part of the backend stand-in (see StubServer): the meetings requests. Voice meetings
 * ("channels"): started by a user for invitees (the creator is not an invitee); the invitees are
 * told over the IM socket (an extSystemMsg "voicecall" notice); users join and quit; the creator
 * ends it for everyone (callStatus 0). A user in an open meeting who starts or joins another gets
 * error 101 with that meeting. Reminders (message or phone) are stored per channel.
 * Live reservations: made by a user with a title, description and start time, listed for their
 * creator, read by anyone (with whether the reader signed up), signed up to and cancelled (status
 * 1) by the creator.
 * Live rooms: established by a user (the creator) for invitees, left by members, destroyed
 * (videoStatus 0) by the creator.
 * Smart calls: the company's call account (seed "smartCall": its landline and the minutes left;
 * other companies' by eid in "smartCalls")
 * rings the caller and then the callee from that landline; with no minutes left it is in arrears.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class MeetingsHandler extends Handler {

    static final String V2 = "/openapi/client/v1/meeting/api/mobile/v2/";
    static final String MOBILE = "/openapi/client/v1/meeting/api/mobile/";

    static class Channel {
        String channelId;
        String creatorId;
        String title;
        String groupId;
        int fromType;
        boolean muteRing;
        List<String> invitees = new ArrayList<>();
        Set<String> joined = new LinkedHashSet<>();
        Set<String> reminded = new LinkedHashSet<>();
        Set<String> phoneReminded = new LinkedHashSet<>();
        long createTime;
        long endTime;
        int status = 1;

        JsonObject toJson() {
            JsonObject o = new JsonObject();
            o.addProperty("channelId", channelId);
            o.addProperty("creatorId", creatorId);
            o.addProperty("title", title);
            o.addProperty("fromType", fromType);
            o.addProperty("createTime", createTime);
            o.addProperty("duration", (status == 1 ? System.currentTimeMillis() : endTime) - createTime);
            o.addProperty("callStatus", status);
            o.addProperty("userCnt", joined.size());
            JsonArray ids = new JsonArray();
            for (String id : invitees) {
                ids.add(id);
            }
            o.add("userIds", ids);
            return o;
        }
    }

    final Map<String, Channel> channels = new LinkedHashMap<>();
    int nextChannel;

    static final String LIVE = "/openapi/client/v1/livestream/api/reservation/";

    static class Reservation {
        String reservationId;
        String creatorUid;
        String title;
        String description;
        long startTime;
        int status;
        Set<String> signups = new LinkedHashSet<>();

        JsonObject toJson() {
            JsonObject o = new JsonObject();
            o.addProperty("reservationId", reservationId);
            o.addProperty("creatorUid", creatorUid);
            o.addProperty("title", title);
            o.addProperty("description", description);
            o.addProperty("startTime", startTime);
            o.addProperty("status", status);
            return o;
        }
    }

    final Map<String, Reservation> reservations = new LinkedHashMap<>();

    static final String ROOM = "/openapi/client/v1/livestream/api/room/";

    static class Room {
        String yzjRoomId;
        String creatorUid;
        String title;
        String shareGroupId;
        int fromType;
        List<String> invitees = new ArrayList<>();
        Set<String> members = new LinkedHashSet<>();
        long createTime;
        int videoStatus = 1;

        JsonObject toJson(String me) {
            JsonObject o = new JsonObject();
            o.addProperty("yzjRoomId", yzjRoomId);
            o.addProperty("providerRoomId", yzjRoomId.substring(1));
            o.addProperty("creatorUid", creatorUid);
            o.addProperty("liveMasterUid", creatorUid);
            o.addProperty("title", title);
            o.addProperty("fromType", fromType);
            o.addProperty("createTime", createTime);
            o.addProperty("status", videoStatus);
            o.addProperty("userCnt", members.size());
            o.addProperty("providerUsrId", me);
            o.addProperty("providerUsrToken", "sig-" + me);
            JsonArray ids = new JsonArray();
            for (String id : invitees) {
                ids.add(id);
            }
            o.add("userIds", ids);
            o.add("inviteeIds", ids);
            return o;
        }
    }

    final Map<String, Room> rooms = new LinkedHashMap<>();

    static final String SMART_CALL = "/openapi/client/v1/smartcall/app/";
    /** The company's smart-call account (seed "smartCall"), or null when it has none. */
    JsonObject smartCall;
    /** The other companies' smart-call accounts, by eid (seed "smartCalls"). */
    JsonObject smartCalls;

    /** The call account of the caller's company: the seed company's, or another's by its eid. */
    private JsonObject callAccount(Call call) {
        String eid = state().sessions.get(call.token).eid;
        if (eid.equals(state().company.get("eid").getAsString())) {
            return smartCall;
        }
        return smartCalls.has(eid) ? smartCalls.getAsJsonObject(eid) : null;
    }

    @Override
    void register() {
        on("/gateway/robot-assistant/nickName", call -> ok(assistantNickName));
        on("/gateway/robot-assistant/intentDetect", this::intentDetect);
        on(V2 + "start.json", this::start);
        onChannel(V2 + "join.json", this::join);
        onChannel(V2 + "quit.json", this::quit);
        onChannel(V2 + "end.json", this::end);
        onChannel(V2 + "channelInfo.json", call -> ok(channel(call).toJson()));
        on(V2 + "channelList.json", this::channelList);
        onChannel(V2 + "invite.json", this::invite);
        onChannel(V2 + "invitees.json", call -> ok(channel(call).toJson()));
        onChannel(V2 + "hearbeat.json", call -> ok(channel(call).toJson()));
        onChannel(MOBILE + "remind.json", call -> remind(call, false));
        onChannel(MOBILE + "phone/remind.json", call -> remind(call, true));
        onChannel(MOBILE + "listReminds.json", call -> listReminds(call, false));
        onChannel(MOBILE + "phone/listReminds.json", call -> listReminds(call, true));
        on(LIVE + "create", this::reserve);
        on(LIVE + "createdByMe", this::reservationsOf);
        onReservation(LIVE + "get", this::reservation);
        onReservation(LIVE + "signup", this::signUp);
        onReservation(LIVE + "cancel", this::cancel);
        on(ROOM + "establish.json", this::establish);
        onRoom(ROOM + "get", call -> ok(room(call).toJson(call.user.id)));
        onRoom(ROOM + "invitations", call -> ok(room(call).toJson(call.user.id)));
        onRoom(ROOM + "join", this::joinRoom);
        onRoom(ROOM + "quit", this::quitRoom);
        onRoom(ROOM + "destroy", this::destroy);
        on("/openapi/client/v1/livestream/api/user/rooms/related", this::relatedRooms);
        on(SMART_CALL + "callInfo", this::callInfo);
        on(SMART_CALL + "call", this::smartCall);
    }

    @Override
    void reset(JsonObject seed) {
        channels.clear();
        nextChannel = 0;
        reservations.clear();
        rooms.clear();
        smartCall = seed.has("smartCall") ? seed.getAsJsonObject("smartCall").deepCopy() : null;
        smartCalls = seed.has("smartCalls") ? seed.getAsJsonObject("smartCalls").deepCopy() : new JsonObject();
        assistantNickName = seed.has("assistantNickName") ? seed.get("assistantNickName").getAsString() : "";
        assistantReplies = 0;
    }

    /** The voice assistant's name (seed "assistantNickName") and the number of its replies. */
    private String assistantNickName = "";
    private int assistantReplies;

    /**
     * The voice assistant's intent detection, as IntentResult reads it: {"cmd":"open"} starts a
     * session; a sentence naming people of the caller's company (by first or full name) lists
     * them, and jumps to the person's page when only one is named; any other sentence is not
     * understood.
     */
    private Object intentDetect(Call call) {
        JsonObject r = new JsonObject();
        String sentence = call.str("sentence");
        if (sentence == null) {
            log("assistant opened by " + call.user.id);
            r.addProperty("show", false);
            return ok(r);
        }
        String said = " " + sentence.toLowerCase().replaceAll("[^a-z0-9 ]", " ") + " ";
        JsonArray list = new JsonArray();
        List<String> ids = new ArrayList<>();
        for (Store.User u : state().users.values()) {
            String name = u.name.toLowerCase();
            if (u.dept != null && u.networks.contains(call.user.eid)
                    && (said.contains(" " + name + " ") || said.contains(" " + name.split(" ")[0] + " "))) {
                JsonObject item = new JsonObject();
                item.addProperty("title", u.name);
                item.addProperty("description", u.job);
                item.addProperty("logo", "");
                item.addProperty("url", "cloudhub://personinfo?id=" + u.id);
                list.add(item);
                ids.add(u.id);
            }
        }
        r.addProperty("id", "a" + (++assistantReplies));
        r.addProperty("show", true);
        r.addProperty("broadcast", true);
        if (list.size() == 0) {
            r.addProperty("title", "Sorry, I can't help with \"" + sentence + "\" yet");
        } else {
            r.addProperty("title", list.size() == 1 ? "Opening " + list.get(0).getAsJsonObject().get("title").getAsString()
                    : "I found " + list.size() + " people");
            r.add("list", list);
            if (list.size() == 1) {
                JsonObject jump = new JsonObject();
                jump.addProperty("type", "list");
                jump.addProperty("index", 0);
                r.add("autoJump", jump);
            }
        }
        log("assistant heard \"" + sentence + "\" from " + call.user.id + ": " + (ids.isEmpty() ? "not understood" : String.join(",", ids)));
        return ok(r);
    }

    /** A path about one channel: an unknown channelId is refused. */
    private void onChannel(String path, Endpoint endpoint) {
        on(path, call -> channels.containsKey(call.str("channelId")) ? endpoint.serve(call)
                : fail(104, "no such meeting"));
    }

    private Channel channel(Call call) {
        return channels.get(call.str("channelId"));
    }

    /** The open channel the user is in (as creator or joined), or null. */
    private Channel openChannelOf(String userId) {
        for (Channel channel : channels.values()) {
            if (channel.status == 1 && channel.joined.contains(userId)) {
                return channel;
            }
        }
        return null;
    }

    private static JsonObject busy(Channel channel) {
        JsonObject o = fail(101, "already in a meeting");
        o.add("data", channel.toJson());
        return o;
    }

    private static List<String> ids(JsonElement e) {
        List<String> ids = new ArrayList<>();
        if (e != null && e.isJsonPrimitive()) {
            e = JsonParser.parseString(e.getAsString());
        }
        if (e != null && e.isJsonArray()) {
            for (JsonElement id : e.getAsJsonArray()) {
                if (!id.isJsonNull()) {
                    ids.add(id.getAsString());
                }
            }
        }
        return ids;
    }

    private Object start(Call call) {
        String me = call.user.id;
        Channel open = openChannelOf(me);
        if (open != null) {
            return busy(open);
        }
        Channel channel = new Channel();
        channel.channelId = "c" + (++nextChannel);
        channel.creatorId = me;
        channel.title = call.str("title");
        channel.groupId = call.str("groupId");
        channel.fromType = call.str("fromType") == null ? 0 : Integer.parseInt(call.str("fromType"));
        channel.muteRing = "true".equals(call.str("muteRing"));
        for (String id : ids(call.json.get("inviteeIds"))) {
            if (!id.equals(me) && !channel.invitees.contains(id)) {
                channel.invitees.add(id);
            }
        }
        channel.createTime = System.currentTimeMillis();
        channel.joined.add(me);
        channels.put(channel.channelId, channel);
        log("meeting " + channel.channelId + " started by " + me + " for " + String.join(",", channel.invitees));
        notifyInvitees(channel, channel.invitees, 1);
        return ok(channel.toJson());
    }

    /** Tells the users' IM sockets of the channel (event 1 ringing, 0 ended). */
    private void notifyInvitees(Channel channel, List<String> users, int event) {
        JsonObject msg = new JsonObject();
        msg.addProperty("channelId", channel.channelId);
        msg.addProperty("event", event);
        msg.addProperty("muteRing", channel.muteRing);
        push(users, "voicecall", msg);
    }

    /** An extSystemMsg notice of that system to the users' IM sockets. */
    private static void push(List<String> users, String system, JsonObject msg) {
        JsonObject entry = new JsonObject();
        entry.addProperty("system", system);
        entry.add("msg", msg);
        JsonArray entries = new JsonArray();
        entries.add(entry);
        JsonObject notice = new JsonObject();
        notice.addProperty("cmd", "extSystemMsg");
        notice.add("msgFromSystem", entries);
        ImSocket.push(users, notice.toString());
    }

    private Object join(Call call) {
        String me = call.user.id;
        Channel channel = channel(call);
        Channel open = openChannelOf(me);
        if (open != null && open != channel) {
            return busy(open);
        }
        if (channel.status != 1) {
            JsonObject o = fail(102, "the meeting has ended");
            o.add("data", channel.toJson());
            return o;
        }
        channel.joined.add(me);
        log("meeting " + channel.channelId + " joined by " + me);
        return ok(channel.toJson());
    }

    private Object quit(Call call) {
        Channel channel = channel(call);
        channel.joined.remove(call.user.id);
        log("meeting " + channel.channelId + " quit by " + call.user.id);
        return ok(channel.toJson());
    }

    private Object end(Call call) {
        Channel channel = channel(call);
        if (!channel.creatorId.equals(call.user.id)) {
            return fail(103, "only the creator ends the meeting");
        }
        if (channel.status == 1) {
            channel.status = 0;
            channel.endTime = System.currentTimeMillis();
            channel.joined.clear();
            notifyInvitees(channel, channel.invitees, 0);
        }
        log("meeting " + channel.channelId + " ended by " + call.user.id);
        return ok(channel.toJson());
    }

    private Object channelList(Call call) {
        String me = call.user.id;
        JsonArray list = new JsonArray();
        for (Channel channel : channels.values()) {
            if (channel.status == 1 && (channel.creatorId.equals(me) || channel.invitees.contains(me))) {
                list.add(channel.toJson());
            }
        }
        return ok(list);
    }

    private Object invite(Call call) {
        Channel channel = channel(call);
        List<String> added = new ArrayList<>();
        for (String id : ids(call.json.get("userIds"))) {
            if (!id.equals(channel.creatorId) && !channel.invitees.contains(id)) {
                channel.invitees.add(id);
                added.add(id);
            }
        }
        log("meeting " + channel.channelId + " invited " + String.join(",", added));
        if (channel.status == 1) {
            notifyInvitees(channel, added, 1);
        }
        return ok(channel.toJson());
    }

    /** Reminds the invitees who have not joined; later reminders list them. */
    private Object remind(Call call, boolean phone) {
        Channel channel = channel(call);
        Set<String> reminded = phone ? channel.phoneReminded : channel.reminded;
        for (String id : channel.invitees) {
            if (!channel.joined.contains(id)) {
                reminded.add(id);
            }
        }
        log("meeting " + channel.channelId + (phone ? " phone" : "") + " reminded " + String.join(",", reminded));
        return ok(null);
    }

    private Object listReminds(Call call, boolean phone) {
        Channel channel = channel(call);
        JsonArray list = new JsonArray();
        for (String id : phone ? channel.phoneReminded : channel.reminded) {
            list.add(id);
        }
        return ok(list);
    }

    private void onReservation(String path, Endpoint endpoint) {
        on(path, call -> reservations.containsKey(call.str("reservationId")) ? endpoint.serve(call)
                : fail(104, "no such reservation"));
    }

    private Object reserve(Call call) {
        if (call.str("startTime") == null) {
            return fail(400, "startTime is needed");
        }
        Reservation r = new Reservation();
        r.reservationId = "r" + (reservations.size() + 1);
        r.creatorUid = call.user.id;
        r.title = call.str("title");
        r.description = call.str("description");
        r.startTime = Long.parseLong(call.str("startTime"));
        reservations.put(r.reservationId, r);
        log("reservation " + r.reservationId + " by " + r.creatorUid + ": " + r.title + " at " + r.startTime);
        return ok(r.toJson());
    }

    private Object reservationsOf(Call call) {
        JsonArray list = new JsonArray();
        for (Reservation r : reservations.values()) {
            if (r.creatorUid.equals(call.user.id)) {
                list.add(r.toJson());
            }
        }
        return ok(list);
    }

    private Object reservation(Call call) {
        Reservation r = reservations.get(call.str("reservationId"));
        JsonObject wrap = new JsonObject();
        wrap.add("reservation", r.toJson());
        wrap.addProperty("signup", r.signups.contains(call.user.id));
        wrap.addProperty("now", System.currentTimeMillis());
        return ok(wrap);
    }

    private Object signUp(Call call) {
        Reservation r = reservations.get(call.str("reservationId"));
        r.signups.add(call.user.id);
        log("reservation " + r.reservationId + " signed up by " + call.user.id);
        return ok(r.toJson());
    }

    private Object cancel(Call call) {
        Reservation r = reservations.get(call.str("reservationId"));
        if (!r.creatorUid.equals(call.user.id)) {
            return fail(103, "only the creator cancels the reservation");
        }
        r.status = 1;
        log("reservation " + r.reservationId + " cancelled by " + call.user.id);
        return ok(r.toJson());
    }

    /** The call account (CallInfo): status 0 with minutes left, 1 in arrears, 2 with no account. */
    private Object callInfo(Call call) {
        JsonObject o = new JsonObject();
        JsonObject smartCall = callAccount(call);
        if (smartCall == null) {
            o.addProperty("status", 2);
            return ok(o);
        }
        int minutes = smartCall.get("remainMinutes").getAsInt();
        o.addProperty("landlineNum", smartCall.get("landlineNum").getAsString());
        o.addProperty("remainMinutes", minutes);
        o.addProperty("status", minutes > 0 ? 0 : 1);
        return ok(o);
    }

    /** Rings the caller, then the callee (by phone, or the user's phone), from the landline. */
    private Object smartCall(Call call) {
        JsonObject smartCall = callAccount(call);
        if (smartCall == null || smartCall.get("remainMinutes").getAsInt() <= 0) {
            return fail(1004, "no call minutes left");
        }
        log("smart call by " + call.user.id + " to " + call.str("phone") + " (" + call.str("userId") + ") from "
                + smartCall.get("landlineNum").getAsString());
        return ok(new JsonObject());
    }

    /** A path about one live room: an unknown yzjRoomId is refused. */
    private void onRoom(String path, Endpoint endpoint) {
        on(path, call -> rooms.containsKey(call.str("yzjRoomId")) ? endpoint.serve(call)
                : fail(104, "no such room"));
    }

    private Room room(Call call) {
        return rooms.get(call.str("yzjRoomId"));
    }

    /** A new live room: the caller is its creator and first member. */
    private Object establish(Call call) {
        Room room = new Room();
        room.yzjRoomId = "v" + (100001 + rooms.size());
        room.creatorUid = call.user.id;
        room.title = call.str("title");
        room.shareGroupId = call.str("shareGroupId");
        room.fromType = call.str("fromType") == null ? 0 : Integer.parseInt(call.str("fromType"));
        for (String id : ids(call.json.get("inviteeIds"))) {
            if (!id.equals(room.creatorUid) && !room.invitees.contains(id)) {
                room.invitees.add(id);
            }
        }
        room.createTime = System.currentTimeMillis();
        room.members.add(room.creatorUid);
        rooms.put(room.yzjRoomId, room);
        log("live room " + room.yzjRoomId + " established by " + room.creatorUid + " for "
                + String.join(",", room.invitees) + ": " + room.title);
        notifyRoom(room, room.invitees, 1, "true".equals(call.str("muteRing")));
        return ok(room.toJson(call.user.id));
    }

    /** Tells the users' IM sockets of the room (event 1 started, 0 ended). */
    private static void notifyRoom(Room room, List<String> users, int event, boolean muteRing) {
        JsonObject msg = new JsonObject();
        msg.addProperty("yzjRoomId", room.yzjRoomId);
        msg.addProperty("event", event);
        msg.addProperty("muteRing", muteRing);
        push(users, "livestream", msg);
    }

    /** The caller's open rooms: those they made, are in or are invited to (the meeting bar). */
    private Object relatedRooms(Call call) {
        JsonArray list = new JsonArray();
        for (Room room : rooms.values()) {
            String me = call.user.id;
            if (room.videoStatus == 1 && (room.creatorUid.equals(me) || room.members.contains(me) || room.invitees.contains(me))) {
                list.add(room.toJson(me));
            }
        }
        return ok(list);
    }

    /** A guest enters an open room; an ended one is refused. */
    private Object joinRoom(Call call) {
        Room room = room(call);
        if (room.videoStatus != 1) {
            return fail(102, "the live has ended");
        }
        room.members.add(call.user.id);
        log("live room " + room.yzjRoomId + " joined by " + call.user.id);
        return ok(room.toJson(call.user.id));
    }

    private Object quitRoom(Call call) {
        Room room = room(call);
        room.members.remove(call.user.id);
        log("live room " + room.yzjRoomId + " quit by " + call.user.id);
        return ok(room.toJson(call.user.id));
    }

    /** The creator ends the room for everyone. */
    private Object destroy(Call call) {
        Room room = room(call);
        if (!room.creatorUid.equals(call.user.id)) {
            return fail(103, "only the creator ends the room");
        }
        room.videoStatus = 0;
        room.members.clear();
        log("live room " + room.yzjRoomId + " destroyed by " + call.user.id);
        notifyRoom(room, room.invitees, 0, false);
        return ok(room.toJson(call.user.id));
    }
}
