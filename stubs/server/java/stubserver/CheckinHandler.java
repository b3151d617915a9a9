/*
 * Part of the backend stand-in (see StubServer): the checkin requests. Check-points (seed key
 * "checkin") have a place and a range in metres; a sign is in range when the distance from the
 * sent position to the nearest point of the user's network is within that point's range. Signs
 * are kept per user with their time, place and remark.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class CheckinHandler extends Handler {

    static class Point {
        String id;
        String eid;
        String name;
        String address;
        double lat;
        double lon;
        int radius;
        String remark = "";
        /** start-work begin|end, end-work begin|end, "HH:mm" each. */
        String times = "";
        int clockInSectionTimes;
    }

    static class Record {
        String id;
        String userId;
        String eid;
        long datetime;
        int status;
        String featurename = "";
        String featurenameDetail = "";
        double latitude;
        double longitude;
        String clockInType;
        String remark = "";
        String photoIds = "";
        String attendSetId = "";
        /** A late sign-in: minutes after the point's sign-in window, and that window's end. */
        int exceptionMinitues;
        String exceptionType = "";
        String workTime = "";
        /** The user's feedback on a late sign: its type, text and photos. */
        String feedbackType;
        String feedbackContent;
        String feedbackPhotos = "";
    }

    /** A place of the map stand-in (the nearby-place search). */
    static class Place {
        String title;
        String address;
        String province;
        String city;
        String district;
        String street;
        double lat;
        double lon;
    }

    /** A sign reminder of a user, in the shape SignRemindNewInfo reads. */
    static class Reminder {
        String id;
        transient String userId;
        String remindTime;
        int remindWeekDate;
        boolean isRemind;
    }

    /** A Wi-Fi of a check-point (seed "checkin".wifis): a sign sent over it is at that point. */
    static class Wifi {
        String pointId;
        String ssid;
        String bssid;
    }

    /** A clock token: the server's time when a user asked, for a sign that is sent later. */
    static class ClockToken {
        String userId;
        long time;
    }

    final List<Wifi> wifis = new ArrayList<>();
    /** The networks' attendance activities (seed "checkin".activities), in CheckinAttendanceNetBean's shape. */
    final List<JsonObject> activities = new ArrayList<>();
    /** "user id|activity id" of each activity a user has closed. */
    final List<String> blockedActivities = new ArrayList<>();
    /** The clock tokens given out and not yet used, by token. */
    final Map<String, ClockToken> tokens = new HashMap<>();
    final List<Reminder> reminders = new ArrayList<>();
    final List<Point> points = new ArrayList<>();
    final List<Place> places = new ArrayList<>();
    /** The reasons a late sign's feedback offers (seed "checkin".feedbackReasons). */
    final List<String> feedbackReasons = new ArrayList<>();
    final List<Record> records = new ArrayList<>();
    private int nextId;

    @Override
    void register() {
        // The attendance paths carry the network: one set of routes per network of the seed.
        for (String eid : networks()) {
            String base = "/snsapi/" + eid + "/attendance/";
            on(base + "getAttendAdminRole.json", this::adminRole);
            on(base + "attendance-set-info.json", this::setInfo);
            on(base + "sign.json", this::sign);
            on(base + "update_sign.json", this::updateSign);
            on(base + "list_sign.json", this::listSigns);
            on(base + "thirdPartyStatus.json", this::thirdPartyStatus);
            on(base + "saveAttSet.json", this::saveAttSet);
            on(base + "isWiFiClockInAvaliable.json", this::wifiClockInAvailable);
            on(base + "get/clockin_new_remind.json", this::reminders);
            on(base + "set/clockin_new_remind.json", this::setReminder);
            on(base + "attendance-feedback-form.json", this::feedback);
        }
        on("/maprest/c/map/place-search", this::placeSearch);
        on("/attendance-signapi/config/inner/set/signConfig", this::signConfig);
        on("/attendance-signapi/clockdetail/sign/currentlist", this::currentList);
        on("/attendance-signapi/signservice/sign/signIn", this::signIn);
        on("/attendance-signapi/signservice/sign/signOut", this::signOut);
        on("/attendance-signapi/clk/getClkToken", this::clockToken);
        on("/attendance-signapi/signservice/sign/signPhoto", this::signPhoto);
        on("/attendancelight/rest/activity/attendanceActivity", this::attendanceActivity);
        on("/attendancelight/rest/activity/blockActivity", this::blockActivity);
    }

    static List<String> networks() {
        List<String> eids = new ArrayList<>();
        try {
            JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Store.seedFile().toPath()),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            for (JsonElement n : seed.getAsJsonObject("company").getAsJsonArray("networks")) {
                eids.add(n.getAsJsonObject().get("eid").getAsString());
            }
        } catch (Exception e) {
            throw new IllegalStateException("seed.json unreadable", e);
        }
        return eids;
    }

    @Override
    void reset(JsonObject seed) {
        points.clear();
        places.clear();
        records.clear();
        reminders.clear();
        feedbackReasons.clear();
        wifis.clear();
        tokens.clear();
        activities.clear();
        blockedActivities.clear();
        nextId = 1;
        JsonObject checkin = seed.getAsJsonObject("checkin");
        if (checkin != null) {
            for (JsonElement p : checkin.getAsJsonArray("points")) {
                points.add(StubServer.GSON.fromJson(p, Point.class));
            }
            for (JsonElement p : checkin.getAsJsonArray("places")) {
                places.add(StubServer.GSON.fromJson(p, Place.class));
            }
            if (checkin.has("wifis")) {
                for (JsonElement w : checkin.getAsJsonArray("wifis")) {
                    wifis.add(StubServer.GSON.fromJson(w, Wifi.class));
                }
            }
            if (checkin.has("activities")) {
                for (JsonElement a : checkin.getAsJsonArray("activities")) {
                    activities.add(a.getAsJsonObject());
                }
            }
            if (checkin.has("feedbackReasons")) {
                for (JsonElement r : checkin.getAsJsonArray("feedbackReasons")) {
                    feedbackReasons.add(r.getAsString());
                }
            }
        }
    }

    /** Metres between two positions (haversine). */
    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double r = 6371000;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * r * Math.asin(Math.sqrt(a));
    }

    /** The nearest check-point of the network, or null when it has none. */
    Point nearest(String eid, double lat, double lon) {
        Point best = null;
        for (Point p : points) {
            if (p.eid.equals(eid) && (best == null
                    || distance(lat, lon, p.lat, p.lon) < distance(lat, lon, best.lat, best.lon))) {
                best = p;
            }
        }
        return best;
    }

    boolean inRange(Point p, double lat, double lon) {
        return p != null && distance(lat, lon, p.lat, p.lon) <= p.radius;
    }

    private static double num(Call call, String key) {
        String v = call.str(key);
        return v == null || v.isEmpty() ? 0 : Double.parseDouble(v);
    }

    private Object adminRole(Call call) {
        JsonObject d = new JsonObject();
        d.addProperty("isCanSetAttPoint", call.user.admin == 1);
        return ok(d);
    }

    /** attendanceLabel 0: in range of the nearest point; 1: outside every point. */
    private Object setInfo(Call call) {
        double lat = num(call, "latitude");
        double lon = num(call, "longitude");
        Point p = nearest(call.user.eid, lat, lon);
        JsonObject d = new JsonObject();
        d.addProperty("attendanceLabel", inRange(p, lat, lon) ? 0 : 1);
        if (p != null) {
            d.addProperty("attendSetId", p.id);
            d.addProperty("featurename", p.name);
            d.addProperty("distance", Math.round(distance(lat, lon, p.lat, p.lon)));
        }
        return ok(d);
    }

    /**
     * An admin saves a check-point, "name|address|remark|lng|lat|offset", with its sign times. The
     * other points that go with it ("sourceAttSetsStr", when sent) are the network's points that
     * stay; the rest are dropped.
     */
    private Object saveAttSet(Call call) {
        if (call.user.admin != 1) {
            return fail(403, "only an admin sets check-points");
        }
        String[] f = String.valueOf(call.str("positions")).split("\\|", -1);
        if (f.length < 6) {
            return fail(400, "positions: name|address|remark|lng|lat|offset");
        }
        String others = call.str("sourceAttSetsStr");
        if (others != null && !others.trim().isEmpty()) {
            List<String> keep = new ArrayList<>();
            for (JsonElement o : JsonParser.parseString(others).getAsJsonArray()) {
                JsonElement id = o.getAsJsonObject().get("pointId");
                keep.add(id == null || id.isJsonNull() ? "" : id.getAsString());
            }
            points.removeIf(p -> p.eid.equals(call.user.eid) && !keep.contains(p.id));
        }
        Point p = new Point();
        p.id = "p" + (points.size() + 1) + "-" + nextId++;
        p.eid = call.user.eid;
        p.name = f[0];
        p.address = f[1];
        p.remark = f[2];
        p.lon = Double.parseDouble(f[3]);
        p.lat = Double.parseDouble(f[4]);
        p.radius = Integer.parseInt(f[5]);
        p.times = String.valueOf(call.str("attendanceTimes"));
        p.clockInSectionTimes = call.str("clockInSectionTimes") == null ? 2 : (int) num(call, "clockInSectionTimes");
        points.add(p);
        log("saveAttSet " + p.id + " " + p.name + " " + p.lat + "," + p.lon + " range " + p.radius + " times " + p.times);
        JsonObject d = new JsonObject();
        d.addProperty("attendanceSetId", p.id);
        return ok(d);
    }

    /** The user's sign reminders, earliest first. */
    private Object reminders(Call call) {
        JsonArray list = new JsonArray();
        reminders.stream().filter(r -> r.userId.equals(call.user.id))
                .sorted((a, b) -> a.remindTime.compareTo(b.remindTime))
                .forEach(r -> list.add(StubServer.GSON.toJsonTree(r)));
        return ok(list);
    }

    /** operateType 0 adds a reminder (answers its id), 1 updates it, 2 deletes it. */
    private Object setReminder(Call call) {
        String type = String.valueOf(call.str("operateType"));
        Reminder r;
        if ("0".equals(type)) {
            r = new Reminder();
            r.id = "r" + nextId++;
            r.userId = call.user.id;
            reminders.add(r);
        } else {
            r = null;
            for (Reminder each : reminders) {
                if (each.id.equals(call.str("id")) && each.userId.equals(call.user.id)) {
                    r = each;
                }
            }
            if (r == null) {
                return fail(404, "no such reminder");
            }
            if ("2".equals(type)) {
                reminders.remove(r);
                log("remind delete " + r.id + " " + r.userId);
                return ok(r.id);
            }
        }
        r.remindTime = call.str("remindTime");
        r.isRemind = Boolean.parseBoolean(call.str("isRemind"));
        r.remindWeekDate = (int) num(call, "remindWeekDate");
        log("remind " + ("0".equals(type) ? "add " : "update ") + r.id + " " + r.userId + " " + r.remindTime
                + (r.isRemind ? " on " : " off ") + r.remindWeekDate);
        return ok(r.id);
    }

    /** Wi-Fi clock-in for photo signs (type 1): the stand-in offers none (type 0). */
    private Object wifiClockInAvailable(Call call) {
        JsonObject d = new JsonObject();
        d.addProperty("type", 0);
        return ok(d);
    }

    /** No CRM is joined to the stand-in's networks: the visit types stay hidden. */
    private Object thirdPartyStatus(Call call) {
        JsonObject d = new JsonObject();
        d.addProperty("crmVip", false);
        return ok(d);
    }

    /** The network's check-point whose Wi-Fi has the sent BSSID, or null. */
    Point wifiPoint(String eid, String bssid) {
        for (Wifi w : wifis) {
            if (w.bssid.equalsIgnoreCase(String.valueOf(bssid))) {
                for (Point p : points) {
                    if (p.id.equals(w.pointId) && p.eid.equals(eid)) {
                        return p;
                    }
                }
            }
        }
        return null;
    }

    /**
     * In range, or over a Wi-Fi of a point: a record at the point (status 1). Outside: a record
     * (status 0) that waits for its place. An automatic sign with neither asks for a fix (status 3).
     */
    private Object sign(Call call) {
        double lat = num(call, "latitude");
        double lon = num(call, "longitude");
        Point wifi = wifiPoint(call.user.eid, call.str("bssid"));
        Point p = wifi != null ? wifi : nearest(call.user.eid, lat, lon);
        if (wifi == null && "auto".equals(call.str("clockInType"))) {
            log("sign auto " + call.user.id + " over " + call.str("ssid") + " " + call.str("bssid") + ": no Wi-Fi of a point");
            JsonObject d = new JsonObject();
            d.addProperty("status", 3);
            return ok(d);
        }
        Record r = new Record();
        r.id = "s" + nextId++;
        r.userId = call.user.id;
        r.eid = call.user.eid;
        r.datetime = System.currentTimeMillis();
        r.latitude = lat;
        r.longitude = lon;
        r.clockInType = call.str("clockInType");
        if (call.str("photoId") != null) {
            r.photoIds = photoIds(call.str("photoId"));
        }
        if (call.str("remark") != null) {
            r.remark = call.str("remark");
        }
        if (wifi != null || inRange(p, lat, lon)) {
            r.status = 1;
            r.featurename = p.name;
            r.featurenameDetail = p.address;
            r.attendSetId = p.id;
            lateness(r, p);
        }
        records.add(r);
        log("sign " + r.id + " " + call.user.id + " status " + r.status + " at " + lat + "," + lon
                + (wifi == null ? "" : " over " + call.str("ssid") + " " + r.clockInType)
                + (r.photoIds.isEmpty() ? "" : " photo " + r.photoIds + " remark " + r.remark));
        return ok(json(r));
    }

    /**
     * The user's first sign of the day at a point with sign times ("begin|end|..." of the sign-in
     * window) is late when it comes after the window's end: by the minutes begun since then.
     */
    private void lateness(Record r, Point p) {
        String[] times = p.times == null ? new String[0] : p.times.split("\\|");
        if (times.length < 2 || times[1].isEmpty()) {
            return;
        }
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(r.datetime);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        for (Record other : records) {
            if (other.userId.equals(r.userId) && other.datetime >= day.getTimeInMillis()) {
                return;
            }
        }
        String[] hm = times[1].split(":");
        long end = day.getTimeInMillis() + (Integer.parseInt(hm[0]) * 60L + Integer.parseInt(hm[1])) * 60000L;
        if (r.datetime > end) {
            r.exceptionMinitues = (int) ((r.datetime - end + 59999) / 60000);
            r.exceptionType = "LATE";
            r.workTime = times[1];
        }
    }

    /** Feedback on one of the user's late signs: its type, text and the uploaded photos. */
    private Object feedback(Call call) {
        Record r = find(call.user, call.str("signId"));
        if (r == null) {
            return fail(404, "no such sign");
        }
        if (r.exceptionMinitues == 0) {
            return fail(400, "the sign is not late");
        }
        r.feedbackType = call.str("feedbackType");
        r.feedbackContent = call.str("feedbackContent");
        r.feedbackPhotos = call.str("photoId") == null ? "" : photoIds(call.str("photoId"));
        log("feedback " + r.id + " " + r.userId + " " + r.feedbackType + " : " + r.feedbackContent
                + (r.feedbackPhotos.isEmpty() ? "" : " photo " + r.feedbackPhotos));
        return ok(r.id);
    }

    /** Gives a sign its place (picked by the user), remark and photos. */
    private Object updateSign(Call call) {
        Record r = find(call.user, call.str("id"));
        if (r == null) {
            return fail(404, "no such sign");
        }
        r.latitude = num(call, "latitude");
        r.longitude = num(call, "longitude");
        r.featurename = call.str("featurename");
        r.featurenameDetail = call.str("featurenamedetail");
        r.remark = call.str("remark");
        if (call.str("clockInType") != null) {
            r.clockInType = call.str("clockInType");
        }
        if (call.str("photoId") != null) {
            r.photoIds = photoIds(call.str("photoId"));
        }
        log("update_sign " + r.id + " " + r.featurename + " remark " + r.remark);
        return ok(json(r));
    }

    /** Today's signs of the user, newest first. */
    private Object listSigns(Call call) {
        Calendar start = Calendar.getInstance();
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        JsonArray signs = new JsonArray();
        for (int i = records.size() - 1; i >= 0; i--) {
            Record r = records.get(i);
            if (r.userId.equals(call.user.id) && r.datetime >= start.getTimeInMillis()) {
                signs.add(json(r));
            }
        }
        JsonObject d = new JsonObject();
        d.addProperty("time", System.currentTimeMillis());
        d.add("signs", signs);
        return ok(d);
    }

    /**
     * Places within the radius of "lat,lng" whose title or address holds the keyword, nearest
     * first, one page of them; "count" tells how many matched.
     */
    private Object placeSearch(Call call) {
        String[] at = String.valueOf(call.str("location")).split(",");
        double lat = Double.parseDouble(at[0].trim());
        double lon = Double.parseDouble(at[1].trim());
        double radius = call.str("radius") == null ? 500 : num(call, "radius");
        String keyword = call.str("keyword") == null ? "" : call.str("keyword").trim();
        int size = call.str("page_size") == null ? 10 : (int) num(call, "page_size");
        int page = call.str("page_index") == null ? 1 : (int) num(call, "page_index");
        List<Place> found = new ArrayList<>();
        for (Place p : places) {
            if (distance(lat, lon, p.lat, p.lon) <= radius
                    && (p.title.contains(keyword) || String.valueOf(p.address).contains(keyword))) {
                found.add(p);
            }
        }
        found.sort((a, b) -> Double.compare(distance(lat, lon, a.lat, a.lon), distance(lat, lon, b.lat, b.lon)));
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(found.size(), page * size); i++) {
            Place p = found.get(i);
            JsonObject o = new JsonObject();
            JsonObject location = new JsonObject();
            location.addProperty("lat", p.lat);
            location.addProperty("lng", p.lon);
            o.add("location", location);
            o.addProperty("title", p.title);
            o.addProperty("address", p.address);
            o.addProperty("province", p.province);
            o.addProperty("city", p.city);
            o.addProperty("district", p.district);
            o.addProperty("street", p.street);
            data.add(o);
        }
        JsonObject answer = ok(data);
        answer.addProperty("count", found.size());
        return answer;
    }

    /**
     * The newer check-in home's configuration (CheckinSignConfigNetBean): the network's points
     * (offset = range in metres, distance from the sent position) and Wi-Fi; Wi-Fi is matched first
     * where the network has some.
     */
    private Object signConfig(Call call) {
        double lat = num(call, "latitude");
        double lon = num(call, "longitude");
        JsonArray gps = new JsonArray();
        JsonArray wifi = new JsonArray();
        for (Point p : points) {
            if (p.eid.equals(call.user.eid)) {
                JsonObject o = new JsonObject();
                o.addProperty("lat", p.lat);
                o.addProperty("lng", p.lon);
                o.addProperty("offset", p.radius);
                o.addProperty("distance", Math.round(distance(lat, lon, p.lat, p.lon)));
                o.addProperty("feature", p.name);
                gps.add(o);
                for (Wifi w : wifis) {
                    if (w.pointId.equals(p.id)) {
                        wifi.add(StubServer.GSON.toJsonTree(w));
                    }
                }
            }
        }
        JsonObject d = new JsonObject();
        d.addProperty("configId", "cfg-" + call.user.eid);
        d.addProperty("matchPrefer", wifi.size() > 0 ? "WIFI" : "GPS");
        d.add("gpsAttendanceSets", gps);
        d.add("wifiAttendanceSets", wifi);
        return ok(d);
    }

    /** Today's signs of the user, oldest first, in the shape CheckinSignListNetBean reads. */
    private Object currentList(Call call) {
        Calendar start = Calendar.getInstance();
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        JsonArray signs = new JsonArray();
        for (Record r : records) {
            if (r.userId.equals(call.user.id) && r.datetime >= start.getTimeInMillis()) {
                signs.add(signJson(r));
            }
        }
        JsonObject d = new JsonObject();
        d.addProperty("count", signs.size());
        d.addProperty("innerWorkLong", 0);
        d.addProperty("outerWorkLong", 0);
        d.add("signs", signs);
        return ok(d);
    }

    /**
     * An inner sign of the newer home: in range of a point, or over its Wi-Fi (clockInType 1). A
     * sign kept on the phone sends the clock token it was given, and is stored at the token's time.
     */
    private Object signIn(Call call) {
        double lat = num(call, "lat");
        double lon = num(call, "lng");
        String token = call.str("token");
        if (!ownToken(call)) {
            return fail(400, "unknown clock token");
        }
        Point wifi = wifiPoint(call.user.eid, call.str("bssid"));
        Point p = wifi != null ? wifi : nearest(call.user.eid, lat, lon);
        if (wifi == null && !inRange(p, lat, lon)) {
            log("signIn refused " + call.user.id + " at " + lat + "," + lon + " not in range" + tokenNote(token));
            return fail(400, "not in range of a check-point");
        }
        Record r = newRecord(call.user, lat, lon, "1", call.str("photoIds"));
        useToken(call, r);
        r.status = 1;
        r.featurename = p.name;
        r.featurenameDetail = p.address;
        r.attendSetId = p.id;
        records.add(r);
        log("signIn " + r.id + " " + r.userId + " at " + p.name + " " + lat + "," + lon + " config " + call.str("configId")
                + tokenNote(token));
        return ok(signJson(r));
    }

    /**
     * An outer sign of the newer home, at the sent place with its remark (clockInType 2); a kept
     * one is stored at its clock token's time.
     */
    private Object signOut(Call call) {
        if (!ownToken(call)) {
            return fail(400, "unknown clock token");
        }
        Record r = newRecord(call.user, num(call, "lat"), num(call, "lng"), "2", call.str("photoIds"));
        useToken(call, r);
        r.featurename = call.str("feature") == null ? "" : call.str("feature");
        r.featurenameDetail = call.str("featureDetail") == null ? r.featurename : call.str("featureDetail");
        r.remark = call.str("remark") == null ? "" : call.str("remark");
        records.add(r);
        log("signOut " + r.id + " " + r.userId + " at " + r.featurename + " " + r.latitude + "," + r.longitude
                + " remark " + r.remark + tokenNote(call.str("token")));
        return ok(signJson(r));
    }

    /** The first activity of the user's network that the user has not closed; none is no data. */
    private Object attendanceActivity(Call call) {
        for (JsonObject a : activities) {
            String id = a.get("id").getAsString();
            if (a.get("eid").getAsString().equals(call.user.eid) && !blockedActivities.contains(call.user.id + "|" + id)) {
                log("attendanceActivity " + id + " for " + call.user.id);
                JsonObject d = a.deepCopy();
                d.remove("eid");
                return ok(d);
            }
        }
        log("attendanceActivity none for " + call.user.id);
        return ok(null);
    }

    /** The user closed an activity: it is not offered to that user again. */
    private Object blockActivity(Call call) {
        String id = call.str("id");
        for (JsonObject a : activities) {
            if (a.get("id").getAsString().equals(id) && a.get("eid").getAsString().equals(call.user.eid)) {
                if (!blockedActivities.contains(call.user.id + "|" + id)) {
                    blockedActivities.add(call.user.id + "|" + id);
                }
                log("blockActivity " + id + " " + call.user.id);
                return ok(id);
            }
        }
        return fail(404, "no such activity");
    }

    /** A clock token for the user, holding the server's time now (CheckinGetClockTokenNetBean). */
    private Object clockToken(Call call) {
        ClockToken t = new ClockToken();
        t.userId = call.user.id;
        t.time = System.currentTimeMillis();
        String token = "clk" + nextId++;
        tokens.put(token, t);
        log("clkToken " + token + " " + t.userId);
        JsonObject d = new JsonObject();
        d.addProperty("token", token);
        d.addProperty("time", t.time);
        return ok(d);
    }

    /**
     * A photo sign with its uploaded photos (type 1/5 in the office, 2/6 outside; the feature is
     * the remark). It is stored at the time of the clock token sent (which is used up), else at
     * the sent clockTime, else now; a token not given to the user is refused.
     */
    private Object signPhoto(Call call) {
        String token = call.str("token");
        if (!ownToken(call)) {
            return fail(400, "unknown clock token");
        }
        Record r = newRecord(call.user, 0, 0, call.str("type") == null ? "2" : call.str("type"), call.str("photoIds"));
        if ((token == null || token.isEmpty()) && call.str("clockTime") != null) {
            r.datetime = (long) num(call, "clockTime");
        }
        useToken(call, r);
        r.featurename = call.str("feature") == null ? "" : call.str("feature");
        r.remark = r.featurename;
        records.add(r);
        log("signPhoto " + r.id + " " + r.userId + " type " + r.clockInType + " photo " + r.photoIds
                + " remark " + r.remark + tokenNote(token));
        return ok(signJson(r));
    }

    /** True when the sign sends no clock token, or one given to its user and not yet used. */
    private boolean ownToken(Call call) {
        String token = call.str("token");
        if (token == null || token.isEmpty()) {
            return true;
        }
        ClockToken t = tokens.get(token);
        return t != null && t.userId.equals(call.user.id);
    }

    /** A sign kept on the phone with a clock token took place at the token's time; the token is used up. */
    private void useToken(Call call, Record r) {
        String token = call.str("token");
        if (token != null && !token.isEmpty()) {
            r.datetime = tokens.remove(token).time;
        }
    }

    private static String tokenNote(String token) {
        return token == null || token.isEmpty() ? "" : " token " + token;
    }

    private Record newRecord(Store.User user, double lat, double lon, String clockInType, String photoIds) {
        Record r = new Record();
        r.id = "s" + nextId++;
        r.userId = user.id;
        r.eid = user.eid;
        r.datetime = System.currentTimeMillis();
        r.latitude = lat;
        r.longitude = lon;
        r.clockInType = clockInType;
        r.photoIds = photoIds == null ? "" : photoIds(photoIds);
        return r;
    }

    /** A record in the newer home's shape (CheckinSignInNetBean/CheckinSignOutNetBean/list signs). */
    JsonObject signJson(Record r) {
        JsonObject o = new JsonObject();
        o.addProperty("recordId", r.id);
        // Photo signs keep their own types (5 in the office, 6 outside).
        o.addProperty("clockInType", "2".equals(r.clockInType) || "5".equals(r.clockInType) || "6".equals(r.clockInType)
                ? Integer.parseInt(r.clockInType) : 1);
        o.addProperty("feature", r.featurename);
        o.addProperty("featureDetail", r.featurenameDetail);
        o.addProperty("photoIds", r.photoIds);
        o.addProperty("time", r.datetime);
        o.addProperty("innerWorkLong", 0);
        o.addProperty("outerWorkLong", 0);
        return o;
    }

    Record find(Store.User user, String id) {
        for (Record r : records) {
            if (r.id.equals(id) && r.userId.equals(user.id)) {
                return r;
            }
        }
        return null;
    }

    /** The uploaded photos' ids, sent as "id1,id2," (the app ends each id with a comma). */
    static String photoIds(String sent) {
        List<String> ids = new ArrayList<>();
        for (String id : sent.split(",")) {
            if (!id.trim().isEmpty()) {
                ids.add(id.trim());
            }
        }
        return String.join(",", ids);
    }

    /** A record in the shape Sign.constructJson reads. */
    JsonObject json(Record r) {
        JsonObject o = new JsonObject();
        o.addProperty("id", r.id);
        o.addProperty("status", r.status);
        o.addProperty("datetime", r.datetime);
        o.addProperty("featurename", r.featurename);
        o.addProperty("featurenameDetail", r.featurenameDetail);
        o.addProperty("latitude", r.latitude);
        o.addProperty("longitude", r.longitude);
        o.addProperty("clockInType", r.clockInType);
        o.addProperty("content", r.remark);
        o.addProperty("extraRemark", r.remark);
        o.addProperty("photoIds", r.photoIds);
        o.addProperty("attendSetId", r.attendSetId);
        o.addProperty("exceptionMinitues", r.exceptionMinitues);
        o.addProperty("exceptionType", r.exceptionType);
        o.addProperty("workTime", r.workTime);
        o.addProperty("hasLeader", 0);
        o.addProperty("exceptionFeedbackReason", r.exceptionMinitues == 0 ? "" : String.join(",", feedbackReasons));
        return o;
    }
}
