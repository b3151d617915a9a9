/*
 * Part of the backend stand-in (see StubServer): settings and updates. The update check compares
 * the app's versionCode with the newest package of the channel (seed.json "updates"), forces it on
 * an app below the channel's minVersionCode, and serves that package's bytes, with Range requests for a resumed download.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import fi.iki.elonen.NanoHTTPD;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

class SettingsHandler extends Handler {

    private static final String PACKAGES = "/version-control/download/";

    private final Map<String, JsonObject> updates = new HashMap<>();
    /** Each user's screenshot settings (GetScreenReq / SetAutoUploadScreenShotReq): "hasPop", "openSwith". */
    private final Map<String, JsonObject> screen = new HashMap<>();
    /** The holiday activity menu, if the seed names one ("holidayMenu"). */
    private JsonObject holidayMenu;
    /** Each user's language, as the language screen saves it. */
    final Map<String, String> languages = new HashMap<>();

    @Override
    void reset(JsonObject seed) {
        updates.clear();
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("updates").entrySet()) {
            updates.put(e.getKey(), e.getValue().getAsJsonObject());
        }
        screen.clear();
        languages.clear();
        holidayMenu = seed.has("holidayMenu") ? seed.getAsJsonObject("holidayMenu") : null;
    }

    @Override
    void register() {
        open("/version-control/rest/updateV/updateVs.json", this::checkUpdate);
        open(PACKAGES + "*", this::downloadPackage);
        on("/openapi/client/v1/securitycenter/user/getScreen.json", this::getScreen);
        on("/openapi/client/v1/securitycenter/user/setScreen.json", this::setScreen);
        on("/holidayactivity/menu/info", this::holidayMenu);
        on("/openaccess/newrest/saveUserExtendOfUserLanguage", this::saveLanguage);
    }

    private Object checkUpdate(Call call) throws Exception {
        String channel = call.str("channel");
        JsonObject latest = updates.get(channel);
        JsonObject data = new JsonObject();
        long current = Long.parseLong(call.str("versionCode"));
        data.addProperty("hasNew", latest != null && Long.parseLong(latest.get("versionCode").getAsString()) > current);
        if (data.get("hasNew").getAsBoolean()) {
            for (Map.Entry<String, JsonElement> e : latest.entrySet()) {
                data.add(e.getKey(), e.getValue());
            }
            data.addProperty("channel", channel);
            data.addProperty("packageName", call.str("packageName"));
            data.addProperty("downloadUrl", "http://127.0.0.1:" + StubServer.PORT + PACKAGES + channel + ".apk");
            data.addProperty("checksum", md5(packageOf(latest)));
            // An app older than the channel's oldest supported version must update.
            data.addProperty("force", current < Long.parseLong(latest.get("minVersionCode").getAsString()));
        }
        return ok(data);
    }

    private Object downloadPackage(Call call) {
        String channel = call.path.substring(PACKAGES.length()).replace(".apk", "");
        JsonObject latest = updates.get(channel);
        if (latest == null) {
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.NOT_FOUND, "text/plain", channel);
        }
        byte[] data = packageOf(latest);
        String range = call.headers.get("range");
        if (range == null || !range.startsWith("bytes=")) {
            return StubServer.bytes("application/vnd.android.package-archive", data);
        }
        String[] ends = range.substring("bytes=".length()).split("-");
        int from = Integer.parseInt(ends[0].trim());
        int to = ends.length > 1 && !ends[1].trim().isEmpty() ? Math.min(Integer.parseInt(ends[1].trim()), data.length - 1) : data.length - 1;
        NanoHTTPD.Response r = NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.PARTIAL_CONTENT,
                "application/vnd.android.package-archive", new ByteArrayInputStream(data, from, to - from + 1), to - from + 1);
        r.addHeader("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
        return r;
    }

    /** The package's bytes: its version's text repeated to the seeded size. */
    private static byte[] packageOf(JsonObject latest) {
        byte[] unit = ("package " + latest.get("version").getAsString() + "\n").getBytes(StandardCharsets.UTF_8);
        byte[] data = new byte[latest.get("size").getAsInt()];
        for (int i = 0; i < data.length; i++) {
            data[i] = unit[i % unit.length];
        }
        return data;
    }

    private static String md5(byte[] data) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }

    private JsonObject screenOf(Store.User user) {
        JsonObject s = screen.get(user.id);
        if (s == null) {
            s = new JsonObject();
            s.addProperty("hasPop", "0");
            s.addProperty("openSwith", "0");
            screen.put(user.id, s);
        }
        return s;
    }

    private Object getScreen(Call call) {
        return ok(screenOf(call.user));
    }

    private Object setScreen(Call call) {
        JsonObject s = screenOf(call.user);
        if (call.str("hasPop") != null) {
            s.addProperty("hasPop", call.str("hasPop"));
        }
        if (call.str("openSwith") != null) {
            s.addProperty("openSwith", call.str("openSwith"));
        }
        log("screenshot settings of " + call.user.id + ": " + s);
        return ok(null);
    }

    /** As HolidayMenuInfoRequest reads it: no activity shows no menu. */
    private Object holidayMenu(Call call) {
        JsonObject d = holidayMenu == null ? new JsonObject() : holidayMenu.deepCopy();
        d.addProperty("userId", call.user.id);
        if (!d.has("showMenu")) {
            d.addProperty("showMenu", false);
        }
        return ok(d);
    }

    private Object saveLanguage(Call call) {
        languages.put(call.user.id, call.str("language"));
        return ok("");
    }
}
