/*
 * Part of the backend stand-in (see StubServer): the files requests. It keeps the files (seeded
 * from the seed's "files", each with its bytes as "content", or "size" random bytes) and serves their detail and their
 * bytes, a byte range of them when the request asks for one (206, for the segmented download);
 * and the user's desktop sessions (seed "desktops"), which the phone can end, and the login codes
 * that desktops show (seed "desktopCodes"): the phone's scan and confirm of one opens a session;
 * and each user's custom emoji (uploaded pictures added to the user's set), synced by change time.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import fi.iki.elonen.NanoHTTPD;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class FilesHandler extends Handler {

    /** One stored file. */
    static class StoredFile {
        String id;
        String name;
        String ext;
        String owner;
        String group;
        String msgId;
        /** The group folder that holds the file ("0", or none: the group's root). */
        String folder = "0";
        /** Upload time, ms. */
        long time;
        byte[] bytes;
        /** Users who read (downloaded) the file, first time first. */
        final JsonArray readers = new JsonArray();
    }

    final Map<String, StoredFile> files = new LinkedHashMap<>();
    /** Desktop sessions by id: {id, user, deviceName, clientName}. */
    final Map<String, JsonObject> desktops = new LinkedHashMap<>();
    /** Login codes that desktops show, by code: {qrcode, deviceName, clientName, scannedBy}. */
    final Map<String, JsonObject> desktopCodes = new LinkedHashMap<>();
    /** Per user, the ids of the files in the root of the user's cloud disk ("my files"), newest last. */
    final Map<String, java.util.List<String>> cloud = new LinkedHashMap<>();
    /** Group folders by id: {fileId, fileName, groupId, isDir, uploadTime, ownerId}. */
    final Map<String, JsonObject> folders = new LinkedHashMap<>();
    /**
     * Per user, the custom emoji by id: {emojiId, type (1 static, 2 animated), time,
     * sThumbnailId, dThumbnailId, fileName}, with "modified" (the change time) and "removed".
     */
    final Map<String, Map<String, JsonObject>> emoji = new LinkedHashMap<>();
    /** The last emoji change time handed out, so that two changes never share one. */
    long emojiClock;
    /** Per user, the statuses the desktop page sets (mobilePush). */
    final Map<String, JsonObject> statuses = new LinkedHashMap<>();

    @Override
    void reset(JsonObject seed) {
        desktops.clear();
        statuses.clear();
        if (seed.has("desktops")) {
            for (JsonElement e : seed.getAsJsonArray("desktops")) {
                desktops.put(e.getAsJsonObject().get("id").getAsString(), e.getAsJsonObject().deepCopy());
            }
        }
        cloud.clear();
        folders.clear();
        emoji.clear();
        emojiClock = 0;
        desktopCodes.clear();
        if (seed.has("desktopCodes")) {
            for (JsonElement e : seed.getAsJsonArray("desktopCodes")) {
                desktopCodes.put(e.getAsJsonObject().get("qrcode").getAsString(), e.getAsJsonObject().deepCopy());
            }
        }
        files.clear();
        nextChatFile = 0;
        if (seed.has("files")) {
            for (JsonElement e : seed.getAsJsonArray("files")) {
                JsonObject o = e.getAsJsonObject();
                StoredFile f = new StoredFile();
                f.id = o.get("id").getAsString();
                f.name = o.get("name").getAsString();
                f.ext = o.get("ext").getAsString();
                f.owner = o.get("owner").getAsString();
                f.group = o.has("group") ? o.get("group").getAsString() : "";
                f.msgId = o.has("msgId") ? o.get("msgId").getAsString() : "";
                // seeded files were uploaded an hour apart, from 2026-12-01 09:00 UTC
                f.time = 1796115600000L + files.size() * 3600000L;
                if (o.has("content")) {
                    f.bytes = o.get("content").getAsString().getBytes(StandardCharsets.UTF_8);
                } else {
                    // a large file: "size" bytes drawn from java.util.Random("random")
                    f.bytes = new byte[o.get("size").getAsInt()];
                    new Random(o.get("random").getAsLong()).nextBytes(f.bytes);
                }
                files.put(f.id, f);
            }
        }
    }

    @Override
    void register() {
        on("/docrest/doc/user/finddetailinfo", this::detail);
        on("/xuntong/ecLite/convers/v2/file/search.action", this::searchChatFiles);
        on("/xuntong/ecLite/convers/v2/file/uploaders/search.action", this::fileUploaders);
        on("/docrest/doc/user/downloadfile", this::download);
        on("/docrest/v1/group/file/list/user", this::groupRecent);
        on("/docrest/v1/group/file/list/doc", call -> groupByType(call, "doc"));
        on("/docrest/v1/group/file/list/img", call -> groupByType(call, "img"));
        on("/docrest/v1/group/file/list/other", call -> groupByType(call, "other"));
        // the app asks for pictures by plain URL (image loader), without its token
        open("/docrest/file/downloadfile/*", this::picture);
        on("/docrest/doc/file/uploadfile", this::uploadFile);
        on("/docrest/doc/user/savetocloud", this::saveToCloud);
        on("/docrest/doc/user/filelist", this::cloudFileList);
        on("/docrest/doc/user/showmydoc", this::myDocsOfType);
        on("/docrest/doc/user/myDocs", this::myUploads);
        on("/docrest/v1/group/file/del", this::deleteGroupFiles);
        on("/openaccess/newrest/hasDesktopLogin", this::desktopSessions);
        on("/openaccess/newrest/kickOutDesktop", this::kickOutDesktop);
        on("/openaccess/qrlogin.do", this::qrLogin);
        on("/xuntong/ecLite/convers/user/getStatus.action", this::getStatus);
        on("/xuntong/ecLite/convers/user/setStatus.action", this::setStatus);
        on("/xuntong/ecLite/convers/sendFile.action", this::sendChatFile);
        open("/xuntong/ecLite/convers/getImage", this::chatImage);
        on("/docrest/v1/group/file/list/allfolder", this::groupFolders);
        on("/docrest/v1/group/folder/add", this::addGroupFolder);
        on("/docrest/v1/group/file/move", this::moveGroupFiles);
        on("/api/sapphire/c/search/cloudFile/searchCloudFile", this::searchCloudFiles);
        on("/openapi/client/v1/msgassist/message/customemoji/add.json", this::addEmoji);
        on("/openapi/client/v1/msgassist/message/customemoji/get.json", this::syncEmoji);
        on("/openapi/client/v1/msgassist/message/customemoji/removeAll.json", this::removeEmoji);
    }

    private synchronized long emojiChange() {
        emojiClock = Math.max(System.currentTimeMillis(), emojiClock + 1);
        return emojiClock;
    }

    /**
     * Adds a picture the user uploaded to the user's emoji ("emojiId" is its file id; AddEmotionResponse
     * reads data.success and data.lastModifiedTime). A gif is animated (type 2), any other picture static.
     */
    private synchronized Object addEmoji(Call call) {
        StoredFile f = files.get(String.valueOf(call.str("emojiId")));
        if (f == null || !f.owner.equals(call.user.id)) {
            return fail(404, "no such file");
        }
        long now = emojiChange();
        JsonObject e = new JsonObject();
        e.addProperty("emojiId", f.id);
        e.addProperty("type", "gif".equals(f.ext) ? 2 : 1);
        e.addProperty("time", String.valueOf(now));
        e.addProperty("sThumbnailId", f.id);
        e.addProperty("dThumbnailId", f.id);
        e.addProperty("fileName", call.str("fileName"));
        e.addProperty("modified", now);
        e.addProperty("removed", false);
        emoji.computeIfAbsent(call.user.id, k -> new LinkedHashMap<>()).put(f.id, e);
        log("emoji added " + f.id + " " + call.str("fileName") + " for " + call.user.id);
        JsonObject d = new JsonObject();
        d.addProperty("success", "true");
        d.addProperty("lastModifiedTime", String.valueOf(now));
        return ok(d);
    }

    /**
     * The user's emoji added and removed since "lastModifiedTime" (none or empty: all that are
     * there), and the time to ask from next (EmotionListResponse: data.add, data.remove,
     * data.lastModifiedTime).
     */
    private synchronized Object syncEmoji(Call call) {
        String sinceText = call.str("lastModifiedTime");
        long since = sinceText == null || !sinceText.matches("\\d+") ? 0 : Long.parseLong(sinceText);
        JsonArray add = new JsonArray();
        JsonArray remove = new JsonArray();
        long last = since;
        for (JsonObject e : emoji.getOrDefault(call.user.id, new LinkedHashMap<>()).values()) {
            long modified = e.get("modified").getAsLong();
            if (modified > since && !(since == 0 && e.get("removed").getAsBoolean())) {
                JsonObject d = e.deepCopy();
                d.remove("modified");
                d.remove("removed");
                d.remove("fileName");
                (e.get("removed").getAsBoolean() ? remove : add).add(d);
            }
            last = Math.max(last, modified);
        }
        log("emoji of " + call.user.id + " since " + since + ": " + add.size() + " added, " + remove.size() + " removed");
        JsonObject d = new JsonObject();
        d.add("add", add);
        d.add("remove", remove);
        d.addProperty("lastModifiedTime", String.valueOf(last));
        return ok(d);
    }

    /** Removes emoji from the user's set ("emojiIds"); the next sync lists them as removed. */
    private synchronized Object removeEmoji(Call call) {
        Map<String, JsonObject> mine = emoji.getOrDefault(call.user.id, new LinkedHashMap<>());
        JsonArray ids = call.json.has("emojiIds") && call.json.get("emojiIds").isJsonArray()
                ? call.json.getAsJsonArray("emojiIds") : new JsonArray();
        int n = 0;
        for (JsonElement id : ids) {
            JsonObject e = mine.get(id.getAsString());
            if (e != null && !e.get("removed").getAsBoolean()) {
                e.addProperty("removed", true);
                e.addProperty("modified", emojiChange());
                n++;
            }
        }
        log("emoji removed for " + call.user.id + ": " + n);
        return ok(new JsonObject());
    }

    /**
     * The user's files (uploaded, or saved to the cloud disk) whose names hold the keyword, from
     * "begin", "count" of them (SearchYunFileRequest: data.list of YunFileInfo, hasMore, count).
     */
    private Object searchCloudFiles(Call call) {
        String word = String.valueOf(call.str("keyword")).toLowerCase();
        java.util.List<String> saved = cloud.getOrDefault(call.user.id, new java.util.ArrayList<>());
        java.util.List<StoredFile> found = new java.util.ArrayList<>();
        for (StoredFile f : files.values()) {
            if ((f.owner.equals(call.user.id) || saved.contains(f.id)) && f.name.toLowerCase().contains(word)) {
                found.add(f);
            }
        }
        int begin = intParam(call, "begin", 0);
        int count = intParam(call, "count", 10);
        JsonArray list = new JsonArray();
        for (int i = begin; i < found.size() && list.size() < count; i++) {
            StoredFile f = found.get(i);
            JsonObject o = new JsonObject();
            o.addProperty("file_id", f.id);
            o.addProperty("file_name", f.name);
            o.addProperty("file_ext", f.ext);
            o.addProperty("file_size", String.valueOf(f.bytes.length));
            o.addProperty("upload_time", String.valueOf(f.time / 1000));
            o.addProperty("uid", f.owner);
            Store.User owner = state().users.get(f.owner);
            o.addProperty("username", owner == null ? "" : owner.name);
            o.addProperty("owner_name", owner == null ? "" : owner.name);
            list.add(o);
        }
        log("cloud search for " + call.user.id + " '" + word + "': " + list.size());
        JsonObject d = new JsonObject();
        d.add("list", list);
        d.addProperty("count", found.size());
        d.addProperty("hasMore", begin + list.size() < found.size());
        return ok(d);
    }

    /** A group's folders, in pages by offset (FileListResponse: data is the FileInfo array). */
    private Object groupFolders(Call call) {
        JsonArray list = new JsonArray();
        int offset = intParam(call, "offset", 0);
        int limit = intParam(call, "limit", 20);
        int i = 0;
        for (JsonObject folder : folders.values()) {
            if (folder.get("groupId").getAsString().equals(call.str("groupId")) && i++ >= offset && list.size() < limit) {
                list.add(folder);
            }
        }
        log("folders of " + call.str("groupId") + ": " + list.size());
        return ok(list);
    }

    /** Makes a folder in a group's root (GroupFileInfoResponse reads data.fileId, data.createTime). */
    private synchronized Object addGroupFolder(Call call) {
        JsonObject folder = new JsonObject();
        folder.addProperty("fileId", "dir" + (folders.size() + 1));
        folder.addProperty("fileName", call.str("name"));
        folder.addProperty("groupId", call.str("groupId"));
        folder.addProperty("isDir", true);
        folder.addProperty("uploadTime", String.valueOf(System.currentTimeMillis()));
        folder.addProperty("ownerId", call.user.id);
        folders.put(folder.get("fileId").getAsString(), folder);
        log("folder added " + folder.get("fileId").getAsString() + " " + call.str("name") + " in " + call.str("groupId"));
        JsonObject d = new JsonObject();
        d.add("fileId", folder.get("fileId"));
        d.add("createTime", folder.get("uploadTime"));
        return ok(d);
    }

    /** Moves group files ("ids": [{fileId, messageId}]) into a folder of the group, or its root ("0"). */
    private Object moveGroupFiles(Call call) {
        String to = String.valueOf(call.str("toFileId"));
        JsonObject target = folders.get(to);
        if (!"0".equals(to) && (target == null || !target.get("groupId").getAsString().equals(call.str("groupId")))) {
            return fail(404, "no such folder");
        }
        JsonArray ids = StubServer.parse(call.str("ids")).getAsJsonArray();
        for (JsonElement e : ids) {
            StoredFile f = files.get(e.getAsJsonObject().get("fileId").getAsString());
            if (f == null || !f.group.equals(call.str("groupId"))) {
                return fail(404, "no such file");
            }
        }
        for (JsonElement e : ids) {
            StoredFile f = files.get(e.getAsJsonObject().get("fileId").getAsString());
            f.folder = to;
            log("file moved " + f.id + " to " + to);
        }
        return ok(new JsonObject());
    }

    private int nextChatFile;

    /**
     * A chat message with its file (UserFileRequest: the "upload" part and the message's fields):
     * the bytes are stored as a file whose id goes into the message's param as "file_id", and the
     * message is stored in its conversation as send.action stores one (MessageSendResult reads the
     * same answer).
     */
    private synchronized Object sendChatFile(Call call) throws java.io.IOException {
        MessagesHandler messages = null;
        for (Handler h : StubServer.HANDLERS) {
            if (h instanceof MessagesHandler) {
                messages = (MessagesHandler) h;
            }
        }
        MessagesHandler.Conversation conv = messages.conversations.get(call.str("groupId"));
        String upload = call.files == null ? null : call.files.get("upload");
        if (conv == null || !conv.members.contains(call.user.id)) {
            return fail(404, "no such conversation");
        }
        if (upload == null) {
            return fail(1, "no file");
        }
        StoredFile f = new StoredFile();
        f.id = "cf" + ++nextChatFile;
        f.bytes = java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(upload));
        f.owner = call.user.id;
        f.group = conv.groupId;
        String param = call.str("param");
        JsonObject p = param != null && param.trim().startsWith("{")
                ? com.google.gson.JsonParser.parseString(param).getAsJsonObject() : new JsonObject();
        f.name = p.has("name") ? p.get("name").getAsString() : f.id;
        f.ext = p.has("ext") ? p.get("ext").getAsString() : "";
        p.addProperty("file_id", f.id);
        int msgType = Integer.parseInt(call.str("msgType"));
        MessagesHandler.Message msg = messages.store(conv, call.user.id, call.str("content"), msgType, p.toString(),
                call.str("clientMsgId"));
        msg.msgLen = call.str("msgLen") == null ? 0 : Integer.parseInt(call.str("msgLen"));
        f.msgId = msg.msgId;
        files.put(f.id, f);
        log("chat file " + f.id + " (" + f.bytes.length + " bytes, type " + msgType + ") in " + conv.groupId
                + " from " + call.user.id);
        JsonObject d = new JsonObject();
        d.addProperty("groupId", conv.groupId);
        d.addProperty("msgId", msg.msgId);
        d.addProperty("sendTime", msg.sendTime);
        d.addProperty("clientMsgId", msg.clientMsgId);
        d.addProperty("unreadUserCount", conv.members.size() - 1);
        return ok(d);
    }

    /**
     * A file message sent into a conversation (send.action, msgType 8, param.file_id a stored
     * file): the file joins the group's files, the file itself when it is in no group yet (an
     * upload), else a copy of it (a file forwarded from another group).
     */
    synchronized void fileSent(String groupId, String userId, String msgId, String param) {
        JsonObject p = param != null && param.trim().startsWith("{")
                ? com.google.gson.JsonParser.parseString(param).getAsJsonObject() : new JsonObject();
        StoredFile sent = p.has("file_id") ? files.get(p.get("file_id").getAsString()) : null;
        if (sent == null || sent.group.equals(groupId)) {
            return;
        }
        StoredFile f = sent;
        if (!sent.group.isEmpty()) {
            f = new StoredFile();
            f.id = sent.id + "-" + msgId;
            f.name = sent.name;
            f.ext = sent.ext;
            f.bytes = sent.bytes;
            f.time = System.currentTimeMillis();
            files.put(f.id, f);
        }
        f.owner = userId;
        f.group = groupId;
        f.msgId = msgId;
        log("group file " + f.id + " " + f.name + " in " + groupId + " from " + userId);
    }

    /** The user's desktop sessions (HasDesktopLoginRequest reads data.devices). */
    private Object desktopSessions(Call call) {
        JsonArray devices = new JsonArray();
        for (JsonObject d : desktops.values()) {
            if (d.get("user").getAsString().equals(call.user.id)) {
                devices.add(d);
            }
        }
        JsonObject data = new JsonObject();
        data.add("devices", devices);
        return ok(data);
    }

    /** Ends one of the user's desktop sessions. */
    private Object kickOutDesktop(Call call) {
        JsonObject d = desktops.get(call.str("deviceId"));
        if (d == null || !d.get("user").getAsString().equals(call.user.id)) {
            return fail(404, "no such desktop session");
        }
        desktops.remove(call.str("deviceId"));
        log("desktop logged out " + d.get("id").getAsString());
        return ok(true);
    }

    /**
     * A desktop's login code: type 1 is the scan (the code is the user's to confirm), type 2 the
     * confirm, which opens the desktop session. A code no desktop shows is refused (404).
     */
    private Object qrLogin(Call call) {
        JsonObject code = desktopCodes.get(String.valueOf(call.str("qrcode")));
        boolean confirm = "2".equals(call.str("type"));
        if (code == null || (confirm && !call.user.id.equals(
                code.has("scannedBy") ? code.get("scannedBy").getAsString() : null))) {
            log("qr login refused for " + call.str("qrcode"));
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.NOT_FOUND, "application/json",
                    fail(404, "no such login code").toString());
        }
        if (!confirm) {
            code.addProperty("scannedBy", call.user.id);
            log("qr login scanned " + code.get("qrcode").getAsString() + " by " + call.user.id);
            return ok(true);
        }
        desktopCodes.remove(code.get("qrcode").getAsString());
        JsonObject session = new JsonObject();
        session.addProperty("id", "pc-" + code.get("qrcode").getAsString());
        session.addProperty("user", call.user.id);
        session.add("deviceName", code.get("deviceName"));
        session.add("clientName", code.get("clientName"));
        desktops.put(session.get("id").getAsString(), session);
        log("desktop logged in " + session.get("id").getAsString() + " for " + call.user.id);
        return ok(true);
    }

    private JsonObject statusOf(Store.User user) {
        JsonObject s = statuses.get(user.id);
        if (s == null) {
            s = new JsonObject();
            s.addProperty("mobilePush", true);
            statuses.put(user.id, s);
        }
        return s;
    }

    /** The asked status: {"<name>": value}. */
    private Object getStatus(Call call) {
        JsonObject answer = new JsonObject();
        String name = call.str("name");
        answer.add(name, statusOf(call.user).get(name));
        return ok(answer);
    }

    /** Sets a status from {"name", "value"}. */
    private Object setStatus(Call call) {
        statusOf(call.user).add(call.str("name"), call.json.get("value"));
        JsonObject answer = new JsonObject();
        answer.add(call.str("name"), call.json.get("value"));
        return ok(answer);
    }

    /** The listing entry of a file, in the shape FileInfo reads. */
    private JsonObject info(StoredFile f) {
        JsonObject o = new JsonObject();
        o.addProperty("fileId", f.id);
        o.addProperty("fileName", f.name);
        o.addProperty("fileExt", f.ext);
        o.addProperty("length", f.bytes.length);
        o.addProperty("uploadTime", String.valueOf(f.time));
        o.addProperty("ownerId", f.owner);
        Store.User owner = state().users.get(f.owner);
        o.addProperty("ownerName", owner == null ? "" : owner.name);
        o.addProperty("userId", f.owner);
        o.addProperty("userName", owner == null ? "" : owner.name);
        o.addProperty("messageId", f.msgId);
        o.addProperty("isDir", false);
        return o;
    }

    private static final java.util.List<String> DOC_EXTS = java.util.Arrays.asList(
            "doc", "docx", "xls", "xlsx", "ppt", "pptx", "pdf", "txt", "csv", "rtf", "wps");
    private static final java.util.List<String> IMG_EXTS = java.util.Arrays.asList(
            "png", "jpg", "jpeg", "gif", "bmp", "webp");

    static String kind(String ext) {
        String e = ext == null ? "" : ext.toLowerCase();
        return DOC_EXTS.contains(e) ? "doc" : IMG_EXTS.contains(e) ? "img" : "other";
    }

    private java.util.List<StoredFile> ofGroup(String group) {
        java.util.List<StoredFile> list = new java.util.ArrayList<>();
        for (StoredFile f : files.values()) {
            if (f.group.equals(group)) {
                list.add(0, f);
            }
        }
        return list;
    }

    private static int intParam(Call call, String key, int fallback) {
        String v = call.str(key);
        try {
            return v == null || v.isEmpty() ? fallback : Integer.parseInt(v);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /**
     * A group's recent files, newest first, in pages (GroupDirResponse: data.data, lastFlag, lastCount);
     * with a userId, that member's files by offset (FileListResponse: data is the FileInfo array).
     */
    private Object groupRecent(Call call) {
        java.util.List<StoredFile> list = ofGroup(call.str("groupId"));
        String userId = call.str("userId");
        if (userId != null && !userId.isEmpty()) {
            JsonArray theirs = new JsonArray();
            int offset = intParam(call, "offset", 0);
            for (StoredFile f : list) {
                if (f.owner.equals(userId) && offset-- <= 0 && theirs.size() < intParam(call, "limit", 20)) {
                    theirs.add(info(f));
                }
            }
            return ok(theirs);
        }
        int from = intParam(call, "lastCount", 0);
        int limit = intParam(call, "limit", 20);
        JsonArray page = new JsonArray();
        for (int i = from; i < list.size() && page.size() < limit; i++) {
            page.add(info(list.get(i)));
        }
        JsonObject d = new JsonObject();
        d.add("data", page);
        d.addProperty("lastCount", from + page.size());
        d.addProperty("lastFlag", from + page.size() < list.size() ? 1 : 0);
        return ok(d);
    }

    private static MessagesHandler messages() {
        for (Handler h : StubServer.HANDLERS) {
            if (h instanceof MessagesHandler) {
                return (MessagesHandler) h;
            }
        }
        return null;
    }

    /** The files sent into the user's conversations (of one group, when named), newest first, with their conversation. */
    private java.util.List<Map.Entry<StoredFile, MessagesHandler.Conversation>> chatFiles(Call call) {
        MessagesHandler messages = messages();
        String group = call.str("groupId");
        java.util.List<Map.Entry<StoredFile, MessagesHandler.Conversation>> out = new java.util.ArrayList<>();
        for (StoredFile f : files.values()) {
            MessagesHandler.Conversation conv = messages.conversations.get(f.group);
            if (conv != null && conv.members.contains(call.user.id) && (group == null || group.isEmpty() || group.equals(f.group))) {
                out.add(0, new java.util.AbstractMap.SimpleEntry<>(f, conv));
            }
        }
        return out;
    }

    /**
     * Chat files by name (SearchFileRequest: word, page from 1, count, and senderId, groupId and
     * fileExt when not empty), newest first: {count, hasMore, list of {message, group}}, each file as
     * the file message that names it.
     */
    private Object searchChatFiles(Call call) {
        String word = String.valueOf(call.str("word")).trim().toLowerCase();
        String sender = call.str("senderId");
        String ext = call.str("fileExt");
        java.util.List<JsonObject> found = new java.util.ArrayList<>();
        for (Map.Entry<StoredFile, MessagesHandler.Conversation> e : chatFiles(call)) {
            StoredFile f = e.getKey();
            if (!word.isEmpty() && f.name.toLowerCase().contains(word)
                    && (sender == null || sender.isEmpty() || sender.equals(f.owner))
                    && (ext == null || ext.isEmpty() || java.util.Arrays.asList(ext.toLowerCase().split(",")).contains(f.ext.toLowerCase()))) {
                JsonObject param = new JsonObject();
                param.addProperty("file_id", f.id);
                param.addProperty("name", f.name);
                param.addProperty("ext", f.ext);
                param.addProperty("size", String.valueOf(f.bytes.length));
                JsonObject m = new JsonObject();
                m.addProperty("msgId", f.msgId);
                m.addProperty("fromUserId", f.owner);
                Store.User owner = state().users.get(f.owner);
                m.addProperty("nickname", owner == null ? "" : owner.name);
                java.text.SimpleDateFormat t = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                t.setTimeZone(java.util.TimeZone.getTimeZone("GMT+8"));
                m.addProperty("sendTime", t.format(new java.util.Date(f.time)));
                m.addProperty("content", f.name);
                m.addProperty("msgType", 8);
                m.add("param", param);
                JsonObject hit = new JsonObject();
                hit.add("message", m);
                hit.add("group", messages().searchGroup(e.getValue(), call.user.id));
                found.add(hit);
            }
        }
        int page = Math.max(1, intParam(call, "page", 1));
        int count = intParam(call, "count", 10);
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * count; i < found.size() && list.size() < count; i++) {
            list.add(found.get(i));
        }
        JsonObject d = new JsonObject();
        d.addProperty("count", found.size());
        d.addProperty("hasMore", found.size() > page * count);
        d.add("list", list);
        return ok(d);
    }

    /** Who sent the user's chat files (FileUploaderSearchRequest: groupId when named), each once: {list of {sender, senderName, id}}. */
    private Object fileUploaders(Call call) {
        JsonArray list = new JsonArray();
        java.util.Set<String> seen = new java.util.HashSet<>();
        for (Map.Entry<StoredFile, MessagesHandler.Conversation> e : chatFiles(call)) {
            String id = e.getKey().owner;
            if (seen.add(id)) {
                Store.User u = state().users.get(id);
                JsonObject o = new JsonObject();
                o.addProperty("sender", id);
                o.addProperty("senderName", u == null ? id : u.name);
                o.addProperty("id", id);
                list.add(o);
            }
        }
        JsonObject d = new JsonObject();
        d.add("list", list);
        return ok(d);
    }

    /** A group's files of one kind (doc, img, other) by offset (GroupFileListResponse: data.content). */
    private Object groupByType(Call call, String kind) {
        java.util.List<StoredFile> list = new java.util.ArrayList<>();
        for (StoredFile f : ofGroup(call.str("groupId"))) {
            if (kind(f.ext).equals(kind)) {
                list.add(f);
            }
        }
        int offset = intParam(call, "offset", 0);
        int limit = intParam(call, "limit", 20);
        JsonArray content = new JsonArray();
        for (int i = offset; i < list.size() && content.size() < limit; i++) {
            content.add(info(list.get(i)));
        }
        JsonObject d = new JsonObject();
        d.add("content", content);
        d.addProperty("fileOffset", offset + content.size());
        d.addProperty("folderOffset", 0);
        return ok(d);
    }

    /**
     * Stores each uploaded part ("file", "file1", "file12", ...) as the user's file; answers, in the
     * order sent, [{fileId, fileName, length, uploadDate}] as UploadFileRequest reads it.
     */
    private Object uploadFile(Call call) throws java.io.IOException {
        JsonArray stored = new JsonArray();
        if (call.files != null) {
            java.util.List<Map.Entry<String, String>> parts = new java.util.ArrayList<>(call.files.entrySet());
            parts.sort(java.util.Comparator.comparing((Map.Entry<String, String> e) -> e.getKey().length())
                    .thenComparing(Map.Entry::getKey));
            for (Map.Entry<String, String> part : parts) {
                StoredFile f = new StoredFile();
                f.id = "up" + (files.size() + 1) + "-" + Long.toString(System.nanoTime() % 100000, 36);
                String name = call.params.get(part.getKey());
                f.name = name == null || name.isEmpty() ? part.getKey() : name;
                f.ext = f.name.lastIndexOf('.') > 0 ? f.name.substring(f.name.lastIndexOf('.') + 1).toLowerCase() : "";
                f.owner = call.user.id;
                f.group = "";
                f.msgId = "";
                f.time = System.currentTimeMillis();
                f.bytes = java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(part.getValue()));
                files.put(f.id, f);
                log("file uploaded " + f.id + " " + f.name + " " + f.bytes.length + " bytes by " + f.owner);
                JsonObject o = new JsonObject();
                o.addProperty("fileId", f.id);
                o.addProperty("fileName", f.name);
                o.addProperty("length", f.bytes.length);
                o.addProperty("uploadDate", String.valueOf(f.time));
                stored.add(o);
            }
        }
        return ok(stored);
    }

    /** Saves a stored file into the root of the user's cloud disk. */
    private Object saveToCloud(Call call) {
        StoredFile f = files.get(String.valueOf(call.str("fileId")));
        if (f == null) {
            return fail(404, "no such file");
        }
        java.util.List<String> mine = cloud.computeIfAbsent(call.user.id, k -> new java.util.ArrayList<>());
        if (!mine.contains(f.id)) {
            mine.add(f.id);
        }
        log("saved to cloud " + f.id + " for " + call.user.id);
        return ok(null);
    }

    /**
     * The cloud disk's list (FileListRequest: data is the FileInfo array): type 1 is the user's own
     * files, newest first; the disk holds no folders, shared or public files here.
     */
    private Object cloudFileList(Call call) {
        JsonArray list = new JsonArray();
        String folder = call.str("pfolder_id");
        if ("1".equals(call.str("type")) && (folder == null || folder.isEmpty())) {
            java.util.List<String> mine = new java.util.ArrayList<>(cloud.getOrDefault(call.user.id, new java.util.ArrayList<>()));
            java.util.Collections.reverse(mine);
            int from = intParam(call, "offset", 0);
            int limit = intParam(call, "limit", 20);
            for (int i = from; i < mine.size() && list.size() < limit; i++) {
                StoredFile f = files.get(mine.get(i));
                if (f != null) {
                    list.add(info(f));
                }
            }
        }
        return ok(list);
    }

    /** The qryType of the my-files lists: 0 documents, 1 pictures, 4 others, anything else all. */
    private static boolean ofQryType(StoredFile f, String qryType) {
        String kind = kind(f.ext);
        return "0".equals(qryType) ? kind.equals("doc") : "1".equals(qryType) ? kind.equals("img")
                : "4".equals(qryType) ? kind.equals("other") : true;
    }

    private boolean readBy(StoredFile f, Store.User user) {
        for (JsonElement r : f.readers) {
            if (r.getAsString().equals(user.id)) {
                return true;
            }
        }
        return false;
    }

    /** One page (pageIndex from 1; 0 is the first page too) of the files, newest first (DocInfoListResponse: data.docInfos). */
    private Object docPage(Call call, java.util.List<StoredFile> list) {
        java.util.Collections.reverse(list);
        int size = intParam(call, "pageSize", 20);
        int from = Math.max(0, intParam(call, "pageIndex", 1) - 1) * size;
        JsonArray docInfos = new JsonArray();
        for (int i = from; i < list.size() && docInfos.size() < size; i++) {
            docInfos.add(info(list.get(i)));
        }
        JsonObject d = new JsonObject();
        d.add("docInfos", docInfos);
        return ok(d);
    }

    /** The user's files by "type": recent (uploaded or downloaded), download, stow (none is collected here). */
    private Object myDocsOfType(Call call) {
        String type = String.valueOf(call.str("type"));
        java.util.List<StoredFile> list = new java.util.ArrayList<>();
        for (StoredFile f : files.values()) {
            boolean mine = f.owner.equals(call.user.id);
            boolean read = readBy(f, call.user);
            if (ofQryType(f, call.str("qryType")) && (type.equals("recent") ? mine || read : type.equals("download") && read)) {
                list.add(f);
            }
        }
        return docPage(call, list);
    }

    /** The files the user uploaded, of the asked qryType. */
    private Object myUploads(Call call) {
        java.util.List<StoredFile> list = new java.util.ArrayList<>();
        for (StoredFile f : files.values()) {
            if (f.owner.equals(call.user.id) && ofQryType(f, call.str("qryType"))) {
                list.add(f);
            }
        }
        return docPage(call, list);
    }

    /** Deletes group files ("ids": [{fileId, messageId}]): the owner's own only. */
    private Object deleteGroupFiles(Call call) {
        JsonArray ids = StubServer.parse(call.str("ids")).getAsJsonArray();
        JsonArray deleted = new JsonArray();
        for (JsonElement e : ids) {
            StoredFile f = files.get(e.getAsJsonObject().get("fileId").getAsString());
            if (f == null || !f.group.equals(call.str("groupId")) || !f.owner.equals(call.user.id)) {
                return fail(403, "not your file");
            }
        }
        for (JsonElement e : ids) {
            String id = e.getAsJsonObject().get("fileId").getAsString();
            files.remove(id);
            deleted.add(id);
            log("file deleted " + id);
        }
        return ok(deleted);
    }

    /** The detail in the shape DocFileDetailRequest reads (FileDetail). */
    private Object detail(Call call) {
        StoredFile f = files.get(call.str("fileId"));
        if (f == null) {
            return fail(404, "no such file");
        }
        JsonObject d = new JsonObject();
        d.addProperty("fileId", f.id);
        d.addProperty("fileName", f.name);
        d.addProperty("fileExt", f.ext);
        d.addProperty("fileLength", f.bytes.length);
        d.addProperty("ownerId", f.owner);
        d.addProperty("isSecret", false);
        int uploads = 0;
        for (StoredFile other : files.values()) {
            if (other.owner.equals(f.owner)) {
                uploads++;
            }
        }
        d.addProperty("uploadCount", uploads);
        d.addProperty("readCount", f.readers.size());
        d.add("users", f.readers);
        return ok(d);
    }

    /** The file's bytes; the reader is counted once. */
    private Object download(Call call) {
        StoredFile f = files.get(call.params.get("fileId"));
        if (f == null) {
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.NOT_FOUND, "text/plain", "no such file");
        }
        boolean read = false;
        for (JsonElement r : f.readers) {
            read |= r.getAsString().equals(call.user.id);
        }
        if (!read) {
            f.readers.add(call.user.id);
        }
        NanoHTTPD.Response r = serveBytes(call, "application/octet-stream", f.bytes);
        try {
            r.addHeader("Content-Disposition", "attachment; filename=" + URLEncoder.encode(f.name, "UTF-8"));
        } catch (Exception ignored) {
            // UTF-8 is always there
        }
        return r;
    }

    /** A stored picture's bytes by the id in its path (thumbnails ask w120 and the like: the bytes as stored). */
    private Object picture(Call call) {
        StoredFile f = files.get(call.path.substring("/docrest/file/downloadfile/".length()));
        if (f == null) {
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.NOT_FOUND, "text/plain", "no such file");
        }
        return serveBytes(call, "image/" + f.ext.toLowerCase(), f.bytes);
    }

    /**
     * A chat picture by its message (BitmapUtils.getImageUrl): the bytes sent with it, at any size.
     * Open, as the pictures above: the image loader sends no token.
     */
    private Object chatImage(Call call) {
        for (StoredFile f : files.values()) {
            if (f.msgId != null && f.msgId.equals(call.params.get("msgId"))) {
                log("chat image " + f.id + " of " + f.msgId);
                return serveBytes(call, "image/jpeg", f.bytes);
            }
        }
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.NOT_FOUND, "text/plain", "no such picture");
    }

    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

    /** The bytes, or the range that the Range header asks for (206 with Content-Range). */
    NanoHTTPD.Response serveBytes(Call call, String mime, byte[] data) {
        String range = call.headers.get("range");
        if (range != null) {
            log("range " + call.path + " " + call.params.get("fileId") + " " + range);
        }
        Matcher m = range == null ? null : RANGE.matcher(range.trim());
        if (m == null || !m.matches() || (m.group(1).isEmpty() && m.group(2).isEmpty())) {
            NanoHTTPD.Response r = StubServer.bytes(mime, data);
            r.addHeader("Accept-Ranges", "bytes");
            return r;
        }
        long start;
        long end;
        if (m.group(1).isEmpty()) {
            start = Math.max(0, data.length - Long.parseLong(m.group(2)));
            end = data.length - 1;
        } else {
            start = Long.parseLong(m.group(1));
            end = m.group(2).isEmpty() ? data.length - 1 : Math.min(data.length - 1, Long.parseLong(m.group(2)));
        }
        if (start >= data.length || start > end) {
            NanoHTTPD.Response r = NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.RANGE_NOT_SATISFIABLE, mime, "");
            r.addHeader("Content-Range", "bytes */" + data.length);
            return r;
        }
        int length = (int) (end - start + 1);
        NanoHTTPD.Response r = NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.PARTIAL_CONTENT, mime,
                new ByteArrayInputStream(data, (int) start, length), length);
        r.addHeader("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
        r.addHeader("Accept-Ranges", "bytes");
        return r;
    }
}
