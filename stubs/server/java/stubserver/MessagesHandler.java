/*
 * Part of the backend stand-in (see StubServer): the messages requests. It keeps the conversations
 * (single chats, groupType 1, groups, groupType 2, and a user's chat with a public account,
 * groupType 3) with their messages and each member's read mark, seeded from seed.json's "conversations". The conversation lists (v4/fullGroupList,
 * v4/groupList) are answered per user in the shape ConversationListDeserializer reads, the message
 * pages (msgList.action, preMsgList.action) in the shape MsgListResult reads, and a sent message
 * (send.action) in the shape MessageSendResult reads; each stored message is announced to the
 * members' IM sockets as {"cmd":"message","lastUpdateTime":...}. The group search
 * (searchGroupInfoByName) finds the user's groups by name, in the search service's own answer.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

class MessagesHandler extends Handler {

    static final String CONVERS = "/xuntong/ecLite/convers/";
    /** How long after sending its sender may withdraw a message (the app's default, 30 minutes). */
    static final long WITHDRAW_MILLIS = 30 * 60000L;

    static class Message {
        long millis;
        String msgId;
        String clientMsgId;
        String groupId;
        String fromUserId;
        String sendTime;
        String content;
        int msgType;
        int msgLen;
        String param;
        /** The members who deleted the message from their own chat. */
        final java.util.Set<String> deletedBy = new java.util.HashSet<>();

        JsonObject toJson(Store store) {
            JsonObject o = new JsonObject();
            o.addProperty("msgId", msgId);
            if (clientMsgId != null) {
                o.addProperty("clientMsgId", clientMsgId);
            }
            o.addProperty("fromUserId", fromUserId);
            Store.User from = store.users.get(fromUserId);
            o.addProperty("nickname", from == null ? "" : from.name);
            o.addProperty("sendTime", sendTime);
            o.addProperty("content", content);
            o.addProperty("msgLen", msgLen);
            o.addProperty("msgType", msgType);
            o.addProperty("status", 1);
            if (param != null && param.trim().startsWith("{")) {
                o.add("param", JsonParser.parseString(param));
            }
            return o;
        }
    }

    static class Conversation {
        String groupId;
        int groupType;
        String groupName;
        final List<String> members = new ArrayList<>();
        final List<Message> messages = new ArrayList<>();
        /** The messages withdrawn from it: a client may still name one as the place its page starts. */
        final List<Message> withdrawn = new ArrayList<>();
        /** Each member's last read msgId. */
        final Map<String, String> readMark = new HashMap<>();
        String updateTime;
        /** When a member's read mark last moved (empty before any). */
        String readUpdateTime = "";
        /** The group that the groups handler keeps for it (null for the seeded ones and single chats). */
        GroupsHandler.Group group;
        /** When the group's app panel last changed (null before any change). */
        String appUpdateTime;
    }

    /** mergeId to the merged messages (copies, in the order the client named them). */
    final Map<String, List<Message>> merges = new LinkedHashMap<>();
    static final String MSGASSIST = "/openapi/client/v1/msgassist/message/";

    /** groupId to conversation, in seed order. */
    final Map<String, Conversation> conversations = new LinkedHashMap<>();
    private long seq;
    private long lastStamp;

    @Override
    void register() {
        on(CONVERS + "v4/fullGroupList", this::fullGroupList);
        on(CONVERS + "v4/groupList", this::groupList);
        on(CONVERS + "v4/extFullGroupList", call -> ok(listData(new ArrayList<JsonObject>(), false)));
        on(CONVERS + "v4/extGroupList", call -> ok(listData(new ArrayList<JsonObject>(), false)));
        on(CONVERS + "msgList.action", this::msgList);
        on(CONVERS + "text/searchByGroup", this::searchByGroup);
        on(CONVERS + "v2/text/searchInGroup", this::searchInGroup);
        on(CONVERS + "preMsgList.action", this::preMsgList);
        on(CONVERS + "send.action", this::send);
        on(CONVERS + "delMessage.action", this::delMessage);
        on(CONVERS + "needUpdate.action", this::needUpdate);
        on(MSGASSIST + "merge/create.json", this::createMerge);
        on(MSGASSIST + "merge/get.json", this::getMerge);
        on(CONVERS + "messageReadList.action", this::messageReadList);
        on("/api/sapphire/c/search/GroupUser/searchGroupInfoByName", this::searchGroups);
    }

    @Override
    void reset(JsonObject seed) {
        conversations.clear();
        merges.clear();
        seq = 0;
        lastStamp = 0;
        if (!seed.has("conversations")) {
            return;
        }
        long now = System.currentTimeMillis();
        for (JsonElement e : seed.getAsJsonArray("conversations")) {
            JsonObject c = e.getAsJsonObject();
            Conversation conv = new Conversation();
            conv.groupId = c.get("groupId").getAsString();
            conv.groupType = c.get("groupType").getAsInt();
            conv.groupName = c.has("groupName") ? c.get("groupName").getAsString() : "";
            for (JsonElement m : c.getAsJsonArray("members")) {
                conv.members.add(m.getAsString());
            }
            for (JsonElement m : c.getAsJsonArray("messages")) {
                JsonObject mo = m.getAsJsonObject();
                Message msg = newMessage(conv, mo.get("fromUserId").getAsString(), mo.get("content").getAsString(),
                        2, null, null, now - mo.get("minutesAgo").getAsLong() * 60000L);
                // a member has read everything up to the last message they sent
                conv.readMark.put(msg.fromUserId, msg.msgId);
            }
            conv.updateTime = stamp(now);
            conversations.put(conv.groupId, conv);
        }
    }

    /** The user's text messages in the conversation that hold the word (any case) and are from the sender, when named; newest first. */
    private List<Message> hits(Conversation conv, String user, String word, String sender) {
        List<Message> out = new ArrayList<>();
        for (int i = conv.messages.size() - 1; i >= 0; i--) {
            Message m = conv.messages.get(i);
            if (m.msgType == 2 && !m.deletedBy.contains(user) && m.content != null
                    && (word.isEmpty() || m.content.toLowerCase().contains(word))
                    && (sender == null || sender.isEmpty() || sender.equals(m.fromUserId))) {
                out.add(m);
            }
        }
        return out;
    }

    /** A conversation as a search result names it: a single chat by the other member. */
    JsonObject searchGroup(Conversation conv, String user) {
        String name = conv.groupName;
        for (String m : conv.members) {
            if (name == null && !m.equals(user) && state().users.containsKey(m)) {
                name = state().users.get(m).name;
            }
        }
        JsonObject g = new JsonObject();
        g.addProperty("groupId", conv.groupId);
        g.addProperty("groupType", conv.groupType);
        g.addProperty("groupName", name == null ? "" : name);
        return g;
    }

    /**
     * Chat records by conversation (SearchChatRecordRequest: word, page from 1, count): each of the
     * user's conversations with hits, as {group, messageNumFound, messageList (the newest hit)}.
     */
    private Object searchByGroup(Call call) {
        String word = String.valueOf(call.str("word")).trim().toLowerCase();
        int page = Math.max(1, call.str("page") == null ? 1 : Integer.parseInt(call.str("page")));
        int count = call.str("count") == null || "0".equals(call.str("count")) ? 10 : Integer.parseInt(call.str("count"));
        List<JsonObject> found = new ArrayList<>();
        for (Conversation conv : conversations.values()) {
            List<Message> hits = word.isEmpty() || !conv.members.contains(call.user.id)
                    ? new ArrayList<Message>() : hits(conv, call.user.id, word, null);
            if (!hits.isEmpty()) {
                JsonObject o = new JsonObject();
                o.add("group", searchGroup(conv, call.user.id));
                o.addProperty("messageNumFound", hits.size());
                JsonObject hit = new JsonObject();
                hit.add("message", hits.get(0).toJson(state()));
                JsonArray first = new JsonArray();
                first.add(hit);
                o.add("messageList", first);
                found.add(o);
            }
        }
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * count; i < found.size() && list.size() < count; i++) {
            list.add(found.get(i));
        }
        JsonObject d = new JsonObject();
        d.add("list", list);
        d.addProperty("hasMore", found.size() > page * count);
        return ok(d);
    }

    /**
     * One conversation's chat records (SearchChatRecordMoreRequest, SearchGroupChatRecordRequest:
     * groupId, word, page from 1, count, and a senderId; the word "ALL#TEG#BY#SENDER" takes all of
     * the sender's), newest first: {count, hasMore, list of {message, group}}.
     */
    private Object searchInGroup(Call call) {
        Conversation conv = conversations.get(call.str("groupId"));
        if (conv == null || !conv.members.contains(call.user.id)) {
            return fail(404, "no such conversation");
        }
        String word = String.valueOf(call.str("word")).trim().toLowerCase();
        String sender = call.str("senderId");
        if ("all#teg#by#sender".equals(word) && sender != null && !sender.isEmpty()) {
            word = "";
        }
        int page = Math.max(1, call.str("page") == null ? 1 : Integer.parseInt(call.str("page")));
        int count = call.str("count") == null || "0".equals(call.str("count")) ? 10 : Integer.parseInt(call.str("count"));
        List<Message> hits = word.isEmpty() && (sender == null || sender.isEmpty())
                ? new ArrayList<Message>() : hits(conv, call.user.id, word, sender);
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * count; i < hits.size() && list.size() < count; i++) {
            JsonObject hit = new JsonObject();
            hit.add("message", hits.get(i).toJson(state()));
            hit.add("group", searchGroup(conv, call.user.id));
            list.add(hit);
        }
        JsonObject d = new JsonObject();
        d.addProperty("count", hits.size());
        d.addProperty("hasMore", hits.size() > page * count);
        d.add("list", list);
        return ok(d);
    }

    /** Strictly increasing times, so that the app's string comparisons of them hold. */
    private String stamp(long millis) {
        lastStamp = Math.max(millis, lastStamp + 1);
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        f.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return f.format(new Date(lastStamp));
    }

    private Message newMessage(Conversation conv, String from, String content, int msgType, String param,
                               String clientMsgId, long millis) {
        Message msg = new Message();
        msg.msgId = String.format("%020d", ++seq);
        msg.clientMsgId = clientMsgId;
        msg.groupId = conv.groupId;
        msg.fromUserId = from;
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        msg.sendTime = f.format(new Date(millis));
        msg.millis = millis;
        msg.content = content;
        msg.msgType = msgType;
        msg.msgLen = content == null ? 0 : content.length();
        msg.param = param;
        conv.messages.add(msg);
        return msg;
    }

    /** Messages from the other members after the user's read mark. */
    int unread(Conversation conv, String userId) {
        String mark = conv.readMark.get(userId);
        int n = 0;
        for (Message m : conv.messages) {
            if (!userId.equals(m.fromUserId) && (mark == null || m.msgId.compareTo(mark) > 0)) {
                n++;
            }
        }
        return n;
    }

    /** The conversation as the user sees it (GroupInfo's fields). */
    JsonObject conversationJson(Conversation conv, String userId) {
        JsonObject o = new JsonObject();
        o.addProperty("groupId", conv.groupId);
        o.addProperty("groupType", conv.groupType);
        String name = conv.groupName;
        JsonArray participants = new JsonArray();
        for (String m : conv.members) {
            if (!m.equals(userId)) {
                participants.add(m);
                if (conv.groupType == 1) {
                    name = state().users.get(m).name;
                }
            }
        }
        o.addProperty("groupName", name);
        o.add("participantIds", participants);
        o.addProperty("unreadCount", unread(conv, userId));
        o.addProperty("status", conv.group == null ? 3 : conv.group.statusOf(userId));
        if (conv.group != null) {
            JsonArray managers = new JsonArray();
            conv.group.managers.forEach(managers::add);
            o.add("managerIds", managers);
        }
        o.addProperty("updateTime", conv.updateTime);
        if (conv.appUpdateTime != null) {
            o.addProperty("appUpdateTime", conv.appUpdateTime);
        }
        if (!conv.messages.isEmpty()) {
            o.add("lastMsg", conv.messages.get(conv.messages.size() - 1).toJson(state()));
        }
        return o;
    }

    private JsonObject listData(List<JsonObject> list, boolean more) {
        JsonObject d = new JsonObject();
        JsonArray a = new JsonArray();
        for (JsonObject o : list) {
            a.add(o);
        }
        d.add("list", a);
        d.addProperty("count", list.size());
        d.addProperty("more", more);
        d.addProperty("updateTime", latestUpdateTime(null));
        return d;
    }

    /** The newest change among the user's conversations (all of them for null). */
    String latestUpdateTime(String userId) {
        String t = "";
        for (Conversation c : conversations.values()) {
            if ((userId == null || c.members.contains(userId)) && c.updateTime.compareTo(t) > 0) {
                t = c.updateTime;
            }
        }
        return t;
    }

    /** The user's conversations, newest change first. */
    private List<Conversation> conversationsOf(String userId) {
        List<Conversation> list = new ArrayList<>();
        for (Conversation c : conversations.values()) {
            if (c.members.contains(userId)) {
                list.add(c);
            }
        }
        list.sort((a, b) -> b.updateTime.compareTo(a.updateTime));
        return list;
    }

    /** The user's groups whose name holds the criteria: {"success", "result": {"list", "hasMore"}}. */
    private Object searchGroups(Call call) {
        String word = String.valueOf(call.str("criteria")).toLowerCase();
        JsonArray list = new JsonArray();
        for (Conversation c : conversationsOf(call.user.id)) {
            if (c.groupType == 2 && c.groupName.toLowerCase().contains(word)) {
                JsonObject g = new JsonObject();
                g.addProperty("groupId", c.groupId);
                g.addProperty("groupName", c.groupName);
                g.addProperty("groupType", c.groupType);
                list.add(g);
            }
        }
        JsonObject result = new JsonObject();
        result.add("list", list);
        result.addProperty("hasMore", false);
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        answer.add("result", result);
        return answer;
    }

    private Object fullGroupList(Call call) {
        int offset = intOf(call.str("offset"), 0);
        int count = intOf(call.str("count"), 50);
        List<Conversation> all = conversationsOf(call.user.id);
        List<JsonObject> page = new ArrayList<>();
        int total = 0;
        for (int i = offset; i < all.size() && page.size() < count; i++) {
            page.add(conversationJson(all.get(i), call.user.id));
        }
        for (Conversation c : all) {
            total += unread(c, call.user.id);
        }
        JsonObject d = listData(page, offset + page.size() < all.size());
        d.addProperty("unreadTotal", total);
        log("fullGroupList for " + call.user.id + ": " + page.size() + " conversations");
        return ok(d);
    }

    private Object groupList(Call call) {
        String since = call.str("lastUpdateTime");
        List<JsonObject> changed = new ArrayList<>();
        int total = 0;
        for (Conversation c : conversationsOf(call.user.id)) {
            total += unread(c, call.user.id);
            if (since == null || c.updateTime.compareTo(since) > 0) {
                changed.add(conversationJson(c, call.user.id));
            }
        }
        JsonObject d = listData(changed, false);
        d.addProperty("unreadTotal", total);
        log("groupList for " + call.user.id + " since " + since + ": " + changed.size() + " changed");
        return ok(d);
    }

    /** The conversation of a groupId, or the single chat between the user and another. */
    private Conversation find(Call call, String groupId, String otherUserId) {
        if (groupId != null && !groupId.isEmpty()) {
            Conversation c = conversations.get(groupId);
            return c != null && c.members.contains(call.user.id) ? c : null;
        }
        if (otherUserId == null) {
            return null;
        }
        JsonObject account = publicAccount(otherUserId);
        if (account != null) {
            return publicConversation(otherUserId, account.get("name").getAsString(), call.user.id);
        }
        if (state().users.get(otherUserId) == null) {
            return null;
        }
        for (Conversation c : conversations.values()) {
            if (c.groupType == 1 && c.members.contains(call.user.id) && c.members.contains(otherUserId)) {
                return c;
            }
        }
        Conversation c = new Conversation();
        c.groupId = "single-" + call.user.id + "-" + otherUserId;
        c.groupType = 1;
        c.groupName = "";
        c.members.add(call.user.id);
        c.members.add(otherUserId);
        c.updateTime = stamp(System.currentTimeMillis());
        conversations.put(c.groupId, c);
        return c;
    }

    /** A seeded public account (the apps handler keeps them), or null. */
    private static JsonObject publicAccount(String id) {
        for (Handler h : StubServer.HANDLERS) {
            if (h instanceof AppsHandler) {
                return ((AppsHandler) h).publicAccounts.get(id);
            }
        }
        return null;
    }

    /** The user's conversation with a public account (groupType 3), made on first use. */
    Conversation publicConversation(String accountId, String accountName, String userId) {
        Conversation c = conversations.get(accountId + "-" + userId);
        if (c == null) {
            c = new Conversation();
            c.groupId = accountId + "-" + userId;
            c.groupType = 3;
            c.groupName = accountName;
            c.members.add(userId);
            c.members.add(accountId);
            c.updateTime = stamp(System.currentTimeMillis());
            conversations.put(c.groupId, c);
        }
        return c;
    }

    private JsonObject page(Conversation conv, List<Message> list, boolean more) {
        JsonObject d = new JsonObject();
        JsonArray a = new JsonArray();
        for (Message m : list) {
            a.add(m.toJson(state()));
        }
        d.add("list", a);
        d.addProperty("count", list.size());
        d.addProperty("groupId", conv.groupId);
        d.addProperty("more", more);
        return d;
    }

    /**
     * A page of a conversation's messages, oldest first: with no msgId the newest count; type
     * "old" the count before msgId; otherwise the count after it.
     */
    private Object msgList(Call call) {
        Conversation conv = find(call, call.str("groupId"), call.str("userId"));
        if (conv == null) {
            return fail(404, "no such conversation");
        }
        JsonObject page = slice(conv, call.user.id, call.str("msgId"), call.str("type"), intOf(call.str("count"), 20));
        if (!"old".equals(call.str("type")) && !page.get("more").getAsBoolean()) {
            markRead(conv, call.user.id);
        }
        log("msgList for " + call.user.id + " in " + conv.groupId + " " + call.str("type") + " after "
                + call.str("msgId") + ": " + page.get("count"));
        return ok(page);
    }

    private Object preMsgList(Call call) {
        Conversation conv = find(call, call.str("groupId"), null);
        if (conv == null) {
            return fail(404, "no such conversation");
        }
        return ok(slice(conv, call.user.id, call.str("msgId"), "new", intOf(call.str("count"), 20)));
    }

    JsonObject slice(Conversation conv, String userId, String msgId, String type, int count) {
        List<Message> all = new ArrayList<>();
        for (Message m : conv.messages) {
            if (!m.deletedBy.contains(userId)) {
                all.add(m);
            }
        }
        List<Message> out = new ArrayList<>();
        boolean more;
        if (msgId == null || msgId.isEmpty()) {
            int from = Math.max(0, all.size() - count);
            out.addAll(all.subList(from, all.size()));
            more = from > 0;
        } else if ("old".equals(type)) {
            String anchor = anchorId(conv, msgId);
            int end = 0;
            while (end < all.size() && all.get(end).msgId.compareTo(anchor) < 0) {
                end++;
            }
            int from = Math.max(0, end - count);
            out.addAll(all.subList(from, end));
            more = from > 0;
        } else {
            String anchor = anchorId(conv, msgId);
            int from = 0;
            while (from < all.size() && all.get(from).msgId.compareTo(anchor) <= 0) {
                from++;
            }
            int end = Math.min(all.size(), from + count);
            out.addAll(all.subList(from, end));
            more = end < all.size();
        }
        return page(conv, out, more);
    }

    /** The msgId of the message that the client names by the stored id or by its own clientMsgId. */
    private static String anchorId(Conversation conv, String id) {
        for (Message m : conv.messages) {
            if (id.equals(m.clientMsgId)) {
                return m.msgId;
            }
        }
        for (Message m : conv.withdrawn) {
            if (id.equals(m.clientMsgId)) {
                return m.msgId;
            }
        }
        return id;
    }

    private Object send(Call call) {
        Conversation conv = find(call, call.str("groupId"), call.str("toUserId"));
        if (conv == null) {
            return fail(404, "no such conversation");
        }
        int msgType = intOf(call.str("msgType"), 2);
        if (msgType == 9 && call.str("param") != null && call.str("param").contains("withdrawMsg")) {
            Object refused = withdraw(conv, call.user.id, JsonParser.parseString(call.str("param")).getAsJsonObject());
            if (refused != null) {
                return refused;
            }
        }
        Message msg = store(conv, call.user.id, call.str("content"), msgType, call.str("param"), call.str("clientMsgId"));
        if (msgType == 8) {
            for (Handler h : StubServer.HANDLERS) {
                if (h instanceof FilesHandler) {
                    ((FilesHandler) h).fileSent(conv.groupId, call.user.id, msg.msgId, call.str("param"));
                }
            }
        }
        if (conv.groupType == 3) {
            log("to public account " + conv.members.get(1) + " from " + call.user.id + ": msgType " + msgType
                    + " " + (call.str("param") == null ? call.str("content") : call.str("param")));
        }
        JsonObject d = new JsonObject();
        d.addProperty("groupId", conv.groupId);
        d.addProperty("msgId", msg.msgId);
        d.addProperty("sendTime", msg.sendTime);
        d.addProperty("clientMsgId", msg.clientMsgId);
        d.addProperty("unreadUserCount", conv.members.size() - 1);
        return ok(d);
    }

    /**
     * The user has seen the conversation's newest message: their read mark moves there and the
     * other members' sockets hear {"cmd":"messageRead","lastUpdateTime":...}.
     */
    private void markRead(Conversation conv, String userId) {
        if (conv.messages.isEmpty()) {
            return;
        }
        String last = conv.messages.get(conv.messages.size() - 1).msgId;
        if (last.equals(conv.readMark.get(userId))) {
            return;
        }
        conv.readMark.put(userId, last);
        conv.readUpdateTime = stamp(System.currentTimeMillis());
        log("read " + conv.groupId + " up to " + last + " by " + userId);
        JsonObject notice = new JsonObject();
        notice.addProperty("cmd", "messageRead");
        notice.addProperty("lastUpdateTime", conv.readUpdateTime);
        List<String> others = new ArrayList<>(conv.members);
        others.remove(userId);
        ImSocket.push(others, notice.toString());
    }

    /** The members other than its sender who have not read the message. */
    private static int unreadUsers(Conversation conv, Message msg) {
        int n = 0;
        for (String m : conv.members) {
            String mark = conv.readMark.get(m);
            if (!m.equals(msg.fromUserId) && (mark == null || mark.compareTo(msg.msgId) < 0)) {
                n++;
            }
        }
        return n;
    }

    /**
     * What changed for the user (CommonMsgResponse: data maps the user id to its flags). Only the
     * read state is kept here: hasMsgRead when another member read in one of the user's
     * conversations after msgLastReadUpdateTime.
     */
    private Object needUpdate(Call call) {
        String since = call.str("msgLastReadUpdateTime");
        boolean read = false;
        for (Conversation c : conversationsOf(call.user.id)) {
            read |= c.readUpdateTime.compareTo(since == null ? "" : since) > 0;
        }
        JsonObject flags = new JsonObject();
        flags.addProperty("hasMsgRead", read);
        JsonObject d = new JsonObject();
        d.add(call.user.id, flags);
        return ok(d);
    }

    /**
     * The unread counts of the user's own messages in the conversations read since lastUpdateTime
     * (MessageUnreadCountResponse: list of {groupId, messageId, unreadUserCount}, with
     * msgLastReadUpdateTime).
     */
    private Object messageReadList(Call call) {
        String since = call.str("lastUpdateTime") == null ? "" : call.str("lastUpdateTime");
        String latest = since;
        JsonArray list = new JsonArray();
        for (Conversation c : conversationsOf(call.user.id)) {
            if (c.readUpdateTime.compareTo(since) <= 0) {
                continue;
            }
            if (c.readUpdateTime.compareTo(latest) > 0) {
                latest = c.readUpdateTime;
            }
            for (Message m : c.messages) {
                if (call.user.id.equals(m.fromUserId)) {
                    JsonObject o = new JsonObject();
                    o.addProperty("groupId", c.groupId);
                    o.addProperty("messageId", m.msgId);
                    o.addProperty("unreadUserCount", unreadUsers(c, m));
                    list.add(o);
                }
            }
        }
        JsonObject d = new JsonObject();
        d.add("list", list);
        d.addProperty("count", list.size());
        d.addProperty("msgLastReadUpdateTime", latest);
        log("messageReadList for " + call.user.id + " since " + since + ": " + list);
        return ok(d);
    }

    /** Keeps the named messages of the user's conversation as one record; its mergeId is the data. */
    private Object createMerge(Call call) {
        Conversation conv = find(call, call.str("groupId"), null);
        if (conv == null) {
            return fail(404, "no such conversation");
        }
        List<Message> record = new ArrayList<>();
        for (JsonElement id : call.json.getAsJsonArray("mergeMsgIds")) {
            for (Message m : conv.messages) {
                if (m.msgId.equals(id.getAsString())) {
                    record.add(m);
                }
            }
        }
        if (record.isEmpty()) {
            return fail(404, "The messages no longer exist");
        }
        String mergeId = "merge-" + (merges.size() + 1);
        merges.put(mergeId, record);
        log("merged " + record.size() + " messages of " + conv.groupId + " as " + mergeId);
        return ok(mergeId);
    }

    /**
     * A merged record, one entry a message in the shape TodoMessage2 reads: the sender as title,
     * the message as media (type 1 text, with its msgId and sendTime), its time in millis.
     */
    private Object getMerge(Call call) {
        List<Message> record = merges.get(call.str("mergeId"));
        if (record == null) {
            return fail(404, "no such record");
        }
        JsonArray list = new JsonArray();
        for (Message m : record) {
            JsonObject o = new JsonObject();
            o.addProperty("id", m.msgId);
            Store.User from = state().users.get(m.fromUserId);
            o.addProperty("title", from == null ? "" : from.name);
            o.addProperty("sourceId", m.fromUserId);
            JsonObject media = new JsonObject();
            media.addProperty("type", 1);
            media.addProperty("text", m.content);
            media.addProperty("msgId", m.msgId);
            media.addProperty("sendTime", m.sendTime);
            o.add("media", media);
            o.addProperty("createTime", m.millis);
            o.addProperty("updateTime", m.millis);
            list.add(o);
        }
        return ok(list);
    }

    /** Deletes a message, or several (msgId as an array), from the user's own view of the chat. */
    private Object delMessage(Call call) {
        Conversation conv = find(call, call.str("groupId"), null);
        if (conv == null) {
            return fail(404, "no such conversation");
        }
        JsonElement ids = call.json.get("msgId");
        List<String> wanted = new ArrayList<>();
        if (ids != null && ids.isJsonArray()) {
            for (JsonElement id : ids.getAsJsonArray()) {
                wanted.add(id.getAsString());
            }
        } else if (ids != null) {
            wanted.add(ids.getAsString());
        }
        for (Message m : conv.messages) {
            if (wanted.contains(m.msgId)) {
                m.deletedBy.add(call.user.id);
                log("deleted " + m.msgId + " for " + call.user.id);
            }
        }
        return ok(new JsonObject());
    }

    /**
     * A withdraw notice ({"type":"withdrawMsg","withdrawMsgId":id}) removes its sender's own message
     * while it is recent; otherwise the refusal to answer, else null.
     */
    private Object withdraw(Conversation conv, String userId, JsonObject param) {
        String id = param.has("withdrawMsgId") ? param.get("withdrawMsgId").getAsString() : "";
        Message target = null;
        for (Message m : conv.messages) {
            if (id.equals(m.msgId) || id.equals(m.clientMsgId)) {
                target = m;
            }
        }
        if (target == null) {
            return fail(404, "The message no longer exists");
        }
        if (!userId.equals(target.fromUserId)) {
            log("withdraw refused for " + userId + ": " + target.msgId + " is not theirs");
            return fail(403, "Only the sender can withdraw a message");
        }
        if (System.currentTimeMillis() - target.millis > WITHDRAW_MILLIS) {
            log("withdraw refused for " + userId + ": " + target.msgId + " is too old");
            return fail(1020, "The message was sent more than 30 minutes ago and can no longer be withdrawn");
        }
        conv.messages.remove(target);
        conv.withdrawn.add(target);
        log("withdrawn " + target.msgId + " by " + userId);
        return null;
    }

    /**
     * A group of the groups handler as its members' conversation: its name, members and managers
     * follow each change, a dissolved group's goes, and the members, old and new, hear of it.
     */
    /** A group's app panel changed: its time moves and the members' sockets hear of it. */
    synchronized void panelChanged(String groupId) {
        Conversation c = conversations.get(groupId);
        if (c != null) {
            c.appUpdateTime = c.updateTime = stamp(System.currentTimeMillis());
            JsonObject notice = new JsonObject();
            notice.addProperty("cmd", "message");
            notice.addProperty("lastUpdateTime", c.updateTime);
            ImSocket.push(new java.util.LinkedHashSet<>(c.members), notice.toString());
        }
    }

    synchronized void groupChanged(GroupsHandler.Group g, boolean dissolved) {
        Conversation c = conversations.get(g.id);
        java.util.Set<String> told = new java.util.LinkedHashSet<>(g.members);
        if (c == null) {
            c = new Conversation();
            c.groupId = g.id;
            c.groupType = 2;
            c.group = g;
            conversations.put(g.id, c);
        }
        told.addAll(c.members);
        c.groupName = g.name;
        c.members.clear();
        c.members.addAll(g.members);
        c.updateTime = stamp(System.currentTimeMillis());
        if (dissolved) {
            conversations.remove(g.id);
        }
        JsonObject notice = new JsonObject();
        notice.addProperty("cmd", "message");
        notice.addProperty("lastUpdateTime", c.updateTime);
        ImSocket.push(told, notice.toString());
    }

    /** Stores a message, moves the conversation's update time and tells the members' sockets. */
    Message store(Conversation conv, String from, String content, int msgType, String param, String clientMsgId) {
        Message msg = newMessage(conv, from, content, msgType, param, clientMsgId, System.currentTimeMillis());
        conv.readMark.put(from, msg.msgId);
        conv.updateTime = stamp(System.currentTimeMillis());
        log("message " + msg.msgId + " in " + conv.groupId + " from " + from + ": " + content);
        JsonObject notice = new JsonObject();
        notice.addProperty("cmd", "message");
        notice.addProperty("lastUpdateTime", conv.updateTime);
        ImSocket.push(conv.members, notice.toString());
        return msg;
    }

    static int intOf(String s, int fallback) {
        try {
            return s == null ? fallback : (int) Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
