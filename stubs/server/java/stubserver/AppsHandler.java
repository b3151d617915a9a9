/*
 * Part of the backend stand-in (see StubServer): the apps requests.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

class AppsHandler extends Handler {

    @Override
    void register() {
        on("/adware/rest/ad/ads.json", this::ads);
        on("/openaccess/groupAppRest/getAppListByEid", this::groupApps);
        on("/openaccess/lightapp/isHasAppAuth", this::appAuth);
        on("/openaccess/lightapp/V8/userPanelApps", this::panelApps);
    }

    /** The company's ads (CommonAdList.getAdList reads an array): the stand-in runs none. */
    private Object ads(Call call) {
        return ok(new JsonArray());
    }

    /** The group apps of the company (a GroupAppInfo array): none installed in the seed. */
    private Object groupApps(Call call) {
        return ok(new JsonArray());
    }

    /** Whether the user may manage apps (AppAuthStatusResponse): the company's admins may. */
    private Object appAuth(Call call) {
        JsonObject d = new JsonObject();
        d.addProperty("isAppAuth", call.user.admin == 1);
        return ok(d);
    }

    /** The apps on the user's panel (UserPanelAppsResponse reads "apps"): none added yet. */
    private Object panelApps(Call call) {
        JsonObject d = new JsonObject();
        d.addProperty("isAppDisplayCtrl", 0);
        d.add("apps", new JsonArray());
        return ok(d);
    }
}
