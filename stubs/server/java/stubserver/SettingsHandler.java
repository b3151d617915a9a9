/*
 * Part of the backend stand-in (see StubServer): the settings requests.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

class SettingsHandler extends Handler {

    /** Each user's screenshot settings (GetScreenReq / SetAutoUploadScreenShotReq): "hasPop", "openSwith". */
    private final Map<String, JsonObject> screen = new HashMap<>();
    /** The holiday activity menu, if the seed names one ("holidayMenu"). */
    private JsonObject holidayMenu;

    @Override
    void register() {
        on("/openapi/client/v1/securitycenter/user/getScreen.json", this::getScreen);
        on("/openapi/client/v1/securitycenter/user/setScreen.json", this::setScreen);
        on("/holidayactivity/menu/info", this::holidayMenu);
    }

    @Override
    void reset(JsonObject seed) {
        screen.clear();
        holidayMenu = seed.has("holidayMenu") ? seed.getAsJsonObject("holidayMenu") : null;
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
}
