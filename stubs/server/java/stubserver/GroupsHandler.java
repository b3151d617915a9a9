/*
 * Part of the backend stand-in (see StubServer): the groups requests.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

class GroupsHandler extends Handler {

    @Override
    void register() {
        on("/openapi/client/v1/groupassist/classify/listClassify", this::classifies);
    }

    /** The user's group classifications (ClassifyListRequest reads "list"): none yet. */
    private Object classifies(Call call) {
        JsonObject d = new JsonObject();
        d.add("list", new JsonArray());
        return ok(d);
    }
}
