/*
 * Part of the backend stand-in (see StubServer): the contacts requests.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.Date;

import fi.iki.elonen.NanoHTTPD;

class ContactsHandler extends Handler {

    @Override
    void register() {
        open("/openaccess/contacts/getChangedAddress", this::changedAddress);
        open("/openaccess/contacts/getPersonInfoById", this::personInfoById);
    }

    /** The user of the request's token: the signed request's, or the open token in its body. */
    private Store.User userOf(Call call) {
        return call.user != null ? call.user : state().userByToken(call.str("token"));
    }

    /** One person as ContactPerson(JSONObject) and PersonDeserializer read it. */
    JsonObject person(Store.User u) {
        JsonObject p = new JsonObject();
        p.addProperty("id", u.id);
        p.addProperty("wbUserId", u.id);
        p.addProperty("openId", u.id);
        p.addProperty("oId", u.oId);
        p.addProperty("oid", u.oId);
        p.addProperty("eid", u.eid);
        p.addProperty("name", u.name);
        p.addProperty("userName", u.name);
        p.addProperty("fullPinyin", u.name.toLowerCase().replace(" ", ""));
        p.addProperty("department", state().departments.get(u.dept).get("name").getAsString());
        p.addProperty("orgId", u.dept);
        p.addProperty("jobTitle", u.job);
        p.addProperty("defaultPhone", u.phone);
        p.addProperty("phone", u.phone);
        p.addProperty("email", u.email);
        p.addProperty("photoUrl", "");
        p.addProperty("gender", Integer.parseInt(u.gender));
        p.addProperty("isAdmin", u.admin);
        p.addProperty("status", 3);
        p.addProperty("companyName", state().companyName(u.eid));
        return p;
    }

    /**
     * The people of the caller's company since updateTime, as the file PersonInfoUpdater reads:
     * one JSON object a line, first the update time, then one line a person.
     */
    private Object changedAddress(Call call) {
        Store.User me = userOf(call);
        if (me == null) {
            return fail(401, "token is missing or no longer valid");
        }
        StringBuilder sb = new StringBuilder();
        JsonObject head = new JsonObject();
        head.addProperty("updateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        sb.append(head).append('\n');
        for (Store.User u : state().users.values()) {
            if (u.networks.contains(me.eid)) {
                sb.append(person(u)).append('\n');
            }
        }
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "text/plain;charset=utf-8", sb.toString());
    }

    /** The people of the ids (a JSON array of ids) as PersonInfoByIdRequest reads them. */
    private Object personInfoById(Call call) {
        if (userOf(call) == null) {
            return fail(401, "token is missing or no longer valid");
        }
        JsonArray out = new JsonArray();
        String ids = call.str("ids");
        if (ids != null) {
            for (JsonElement id : JsonParser.parseString(ids).getAsJsonArray()) {
                Store.User u = state().users.get(id.getAsString());
                if (u != null) {
                    out.add(person(u));
                }
            }
        }
        return ok(out);
    }
}
