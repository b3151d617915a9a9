/*
 * Part of the backend stand-in (see StubServer): the company, departments, users and issued tokens,
 * in memory, seeded from stubs/server/seed.json. Each handler keeps its own area's state and
 * clears it in reset().
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Store {

    public static class User {
        public String id;
        public String oId;
        public String name;
        public String phone;
        public String email;
        public String password;
        public String job;
        public String dept;
        public int admin;
        public String gender;
        public List<String> networks = new ArrayList<>();
        /** The network (eid) the user's current token is for. */
        public String eid;

        JsonObject toJson() {
            return StubServer.GSON.toJsonTree(this).getAsJsonObject();
        }
    }

    public static class Session {
        public final User user;
        public final String eid;
        public final String openToken;
        public final String oauthToken;
        public final String oauthSecret;

        Session(User user, String eid) {
            this.user = user;
            this.eid = eid;
            openToken = UUID.randomUUID().toString().replace("-", "");
            oauthToken = UUID.randomUUID().toString().replace("-", "");
            oauthSecret = UUID.randomUUID().toString().replace("-", "");
        }
    }

    public JsonObject company;
    public final Map<String, JsonObject> departments = new LinkedHashMap<>();
    public final Map<String, User> users = new LinkedHashMap<>();
    /** openToken and oauth_token both map to the session they were issued for. */
    public final Map<String, Session> sessions = Collections.synchronizedMap(new HashMap<>());

    static File seedFile() {
        File f = new File("stubs/server/seed.json");
        return f.exists() ? f : new File(System.getProperty("stub.seed", "seed.json"));
    }

    synchronized void seed() throws IOException {
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(seedFile().toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        company = seed.getAsJsonObject("company");
        departments.clear();
        for (JsonElement d : seed.getAsJsonArray("departments")) {
            departments.put(d.getAsJsonObject().get("id").getAsString(), d.getAsJsonObject());
        }
        users.clear();
        for (JsonElement u : seed.getAsJsonArray("users")) {
            User user = StubServer.GSON.fromJson(u, User.class);
            user.eid = company.get("eid").getAsString();
            users.put(user.id, user);
        }
        sessions.clear();
        for (Handler handler : StubServer.HANDLERS) {
            handler.reset(seed);
        }
    }

    /** The user of a phone number, e-mail or id, or null. */
    public User findUser(String account) {
        if (account == null) {
            return null;
        }
        for (User u : users.values()) {
            if (account.equals(u.phone) || account.equalsIgnoreCase(String.valueOf(u.email)) || account.equals(u.id)) {
                return u;
            }
        }
        return null;
    }

    /**
     * A session of the user in the company of the eid; an eid the user is not a member of (none, or
     * the last user's company) falls back to the user's current company or else the first one.
     */
    public Session startSession(User user, String eid) {
        if (eid == null || !user.networks.contains(eid)) {
            eid = user.networks.contains(user.eid) || user.networks.isEmpty() ? user.eid : user.networks.get(0);
        }
        Session s = new Session(user, eid);
        user.eid = s.eid;
        sessions.put(s.openToken, s);
        sessions.put(s.oauthToken, s);
        return s;
    }

    /** Drops every token of the session that the token belongs to. */
    public void endSession(String token) {
        Session s = sessions.get(token);
        if (s != null) {
            sessions.remove(s.openToken);
            sessions.remove(s.oauthToken);
        }
    }

    User userByToken(String token) {
        Session s = token == null ? null : sessions.get(token);
        return s == null ? null : s.user;
    }

    public String companyName(String eid) {
        for (JsonElement n : company.getAsJsonArray("networks")) {
            if (n.getAsJsonObject().get("eid").getAsString().equals(eid)) {
                return n.getAsJsonObject().get("name").getAsString();
            }
        }
        return company.get("name").getAsString();
    }

    public JsonArray usersOf(String deptId) {
        JsonArray a = new JsonArray();
        for (User u : users.values()) {
            if (deptId.equals(u.dept)) {
                a.add(u.toJson());
            }
        }
        return a;
    }
}
