/*
 * Part of the backend stand-in (see StubServer): the todo requests.
 */
package stubserver;

import com.google.gson.JsonArray;

class TodoHandler extends Handler {

    @Override
    void register() {
        on("/openapi/client/v1/newtodo/mobile/newapplistv10.json", this::tags);
        on("/openapi/client/v1/newtodo/mobile/newapplist.json", this::tags);
    }

    /** The to-do categories (TodoCategoryResult reads the "data" array): none yet. */
    private Object tags(Call call) {
        return ok(new JsonArray());
    }
}
