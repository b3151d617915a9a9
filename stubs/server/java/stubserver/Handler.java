/*
 * Part of the backend stand-in (see StubServer): the base of the per-area handlers. A handler
 * registers each path it serves with on(path, endpoint) (open paths with open(...)); a path that
 * ends in "*" serves every path under it. An endpoint answers a JSON envelope (ok/fail) or a
 * NanoHTTPD Response.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Map;

public abstract class Handler {

    /** One request as the handlers read it. */
    public static class Call {
        public String path;
        public String method;
        public Map<String, String> headers;
        /** Query, form and multipart fields. */
        public Map<String, String> params;
        /** The JSON body, with the params added where the body lacks them. */
        public JsonObject json;
        public byte[] body;
        public String bodyText;
        /** Multipart uploads: field name to the temporary file that holds it. */
        public Map<String, String> files;
        public String token;
        /** The user of a valid token, or null. */
        public Store.User user;

        public String str(String key) {
            JsonElement e = json.get(key);
            return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }
    }

    public interface Endpoint {
        Object serve(Call call) throws Exception;
    }

    static class Route {
        final boolean auth;
        final Endpoint endpoint;

        Route(boolean auth, Endpoint endpoint) {
            this.auth = auth;
            this.endpoint = endpoint;
        }
    }

    StubServer server;

    /** Registers this area's paths. */
    abstract void register();

    /** Drops this area's state and takes it again from the seed. */
    void reset(JsonObject seed) {
    }

    /** A path that needs a valid token. */
    void on(String path, Endpoint endpoint) {
        server.routes.put(path, new Route(true, endpoint));
    }

    /** A path open without a token (login, codes, registration). */
    void open(String path, Endpoint endpoint) {
        server.routes.put(path, new Route(false, endpoint));
    }

    Store state() {
        return server.state;
    }

    void log(String line) {
        server.log(line);
    }

    static JsonObject ok(Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        o.addProperty("errorCode", 0);
        if (data instanceof JsonElement) {
            o.add("data", (JsonElement) data);
        } else if (data != null) {
            o.add("data", new JsonPrimitive(String.valueOf(data)));
        }
        return o;
    }

    static JsonObject fail(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("success", false);
        o.addProperty("errorCode", code);
        o.addProperty("error", message);
        return o;
    }
}
