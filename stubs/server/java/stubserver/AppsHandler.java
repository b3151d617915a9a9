/*
 * Part of the backend stand-in (see StubServer): the apps requests. The company's light apps are
 * seeded from seed.json ("lightApps", in the shape PortalModel.parse reads); their pages live
 * under /lightapp/<appId>/ here. Opening one acquires a ticket for the signed-in user, which the
 * page's address carries; a page asked for without a valid ticket of its app is refused. A paid
 * app marked "expired" in the seed gets no ticket. Also the public accounts ("publicAccounts"):
 * the list with each user's follows, one account or several by id, follow and unfollow, and an app's service account
 * (the app's seed "service").
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import fi.iki.elonen.NanoHTTPD;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

class AppsHandler extends Handler {

    /** One issued ticket: whose it is and for which app. */
    static class Ticket {
        final Store.User user;
        final String appId;

        Ticket(Store.User user, String appId) {
            this.user = user;
            this.appId = appId;
        }
    }

    static final String BASE = "http://127.0.0.1:" + StubServer.PORT;

    final Map<String, JsonObject> apps = new LinkedHashMap<>();
    final Map<String, Ticket> tickets = new HashMap<>();
    /** Each user's own apps (the work table), in the order added. */
    final Map<String, java.util.List<String>> userApps = new HashMap<>();
    /** The company's public accounts (seed "publicAccounts", in the shape Person.parse reads). */
    final Map<String, JsonObject> publicAccounts = new LinkedHashMap<>();
    /** Each user's followed accounts that may be unfollowed; the others are followed by everyone. */
    final Map<String, java.util.Set<String>> follows = new HashMap<>();
    /** The company's roles (seed "appRoles", in the shape AppRole reads). */
    final java.util.List<JsonObject> roles = new java.util.ArrayList<>();
    /** For each app opened for the company: to whom (openType and the ids that setOpenAppAuth sent). */
    final Map<String, JsonObject> openedFor = new LinkedHashMap<>();
    /** Each app's service public account (seed "service" on the app: pubId, eventData, optional useService). */
    final Map<String, JsonObject> services = new HashMap<>();
    /** The company's group-panel apps (seed "groupApps", in the shape GroupAppInfo reads). */
    JsonArray groupApps = new JsonArray();
    /** Each group's panel: its group-app FIDs in order (a group not here shows all of "groupApps"). */
    final Map<String, java.util.List<String>> panels = new HashMap<>();

    @Override
    void reset(JsonObject seed) {
        apps.clear();
        tickets.clear();
        userApps.clear();
        publicAccounts.clear();
        follows.clear();
        roles.clear();
        openedFor.clear();
        services.clear();
        panels.clear();
        groupApps = seed.has("groupApps") ? seed.getAsJsonArray("groupApps").deepCopy() : new JsonArray();
        if (seed.has("appRoles")) {
            for (JsonElement e : seed.getAsJsonArray("appRoles")) {
                roles.add(e.getAsJsonObject().deepCopy());
            }
        }
        if (seed.has("publicAccounts")) {
            for (JsonElement e : seed.getAsJsonArray("publicAccounts")) {
                JsonObject account = e.getAsJsonObject().deepCopy();
                publicAccounts.put(account.get("id").getAsString(), account);
            }
        }
        if (seed.has("lightApps")) {
            for (JsonElement e : seed.getAsJsonArray("lightApps")) {
                JsonObject app = e.getAsJsonObject().deepCopy();
                apps.put(app.get("appId").getAsString(), app);
                if (app.has("openedFor")) {
                    openedFor.put(app.get("appId").getAsString(), app.remove("openedFor").getAsJsonObject());
                }
                if (app.has("service")) {
                    services.put(app.get("appId").getAsString(), app.remove("service").getAsJsonObject());
                }
            }
        }
    }

    @Override
    void register() {
        on("/openapi/v1/ticket/acquire.json", this::acquire);
        on("/openapi/v1/ticket/acquireticket.json", this::acquireTicket);
        open("/lightapp/*", this::page);
        on("/adware/rest/ad/ads.json", this::ads);
        on("/openaccess/groupAppRest/getAppListByEid", this::groupApps);
        on("/openaccess/groupAppRest/getPanelByGroupId", this::panel);
        on("/openaccess/groupAppRest/sortPanel", this::sortPanel);
        on("/openaccess/groupAppRest/delFromPanel", this::delFromPanel);
        on("/openaccess/lightapp/isHasAppAuth", this::appAuth);
        on("/openaccess/lightapp/V8/userPanelApps", this::panelApps);
        on("/openaccess/lightapp/queryPersonalMoreAppList", this::allApps);
        on("/3gol/addAppToUser.action", this::addApps);
        on("/openaccess/lightapp/removeApp", this::removeApp);
        on("/3gol/appOrder.action", this::appOrder);
        on("/openaccess/lightapp/getLightInfo", this::lightInfo);
        on("/openaccess/lightapp/isExpireByFeeApp", this::expireByFee);
        on("/openaccess/lightapp/getLastDayByEidAndAppid", this::lastDay);
        on("/openaccess/hybrid/getEnableHybridApp", this::enableHybridApp);
        on("/openaccess/roletag/getRoleByGroupIdForMobile", call -> ok(rolesArray(call.str("groupId"))));
        on("/openaccess/roletag/getRoleTagGroup", this::roleTagGroup);
        on("/openaccess/roletag/getPersonByRoleId", this::personsOfRole);
        on("/openaccess/newrest/getAllSignAdminByToken", this::memberIdsOfRole);
        on("/openaccess/lightapp/setOpenAppAuth", this::setOpenAppAuth);
        on("/openaccess/lightapp/openApp", this::openApp);
        on("/openaccess/lightapp/getOpenAppAuth", this::openAppAuth);
        on("/openaccess/lightapp/combineAppUrl", this::combineAppUrl);
        open("/hybrid/*", this::hybridPackage);
        open("/hybrid-publish/*", this::publishHybrid);
        on("/xuntong/ecLite/convers/pubacct/publicAccountList.action", this::publicAccountList);
        on("/xuntong/ecLite/convers/pubacct/subscribePublicAccount.action", this::subscribe);
        open("/pubacc-publish/*", this::publishToFollowers);
        on("/openaccess/lightapp/getCsPubByAppid", this::servicePub);
        on("/openapi/client/v1/actionundertaker/getactionundertakers", this::undertakers);
        on("/openapi/client/v1/intent/getundertakerurl", this::undertakerUrl);
        on("/xuntong/ecLite/convers/pubacct/publicAccountInfo.action", this::publicAccountInfo);
        on("/xuntong/ecLite/convers/pubacct/publicAccountsInfo.action", this::publicAccountsInfo);
        on("/openaccess/newrest/getAdminByEid", this::admins);
        on("/openaccess/lightapp/custAllAppList", call -> ok(appsOpened(true)));
        on("/openaccess/lightapp/RecommendAppList", call -> ok(appsOpened(false)));
        on("/openaccess/lightapp/getCustAppStatus", this::custAppStatus);
    }

    /**
     * AllAppListRequest / RecommendAppListRequest (PortalModel.parse): the company's apps that are
     * opened for it (openStatus 0, canOpen 1), or those not yet opened, which a manager may open
     * (openStatus 1, canOpen 0).
     */
    private JsonArray appsOpened(boolean opened) {
        JsonArray a = new JsonArray();
        for (JsonObject app : apps.values()) {
            if (openedFor.containsKey(app.get("appId").getAsString()) == opened) {
                JsonObject p = app.deepCopy();
                p.addProperty("openStatus", opened ? 0 : 1);
                p.addProperty("canOpen", opened ? 1 : 0);
                a.add(p);
            }
        }
        return a;
    }

    /** AppStatusRequest (AppStatus): whether the app is opened for the company; no data is authorised to apps here. */
    private Object custAppStatus(Call call) {
        String appId = call.str("appId");
        if (appId == null || !apps.containsKey(appId)) {
            return fail(404, "no such app: " + appId);
        }
        JsonObject d = new JsonObject();
        d.addProperty("isOpen", openedFor.containsKey(appId));
        d.add("authDatas", new JsonArray());
        log("status of app " + appId + ": " + (openedFor.containsKey(appId) ? "open" : "not open"));
        return ok(d);
    }

    /**
     * GetActionUnderTakersReq (GetActionUnderTakerParams): the company's apps, other than the asking
     * one, that take the action (their seed "actions").
     */
    private Object undertakers(Call call) {
        JsonArray list = new JsonArray();
        for (JsonObject app : apps.values()) {
            String appId = app.get("appId").getAsString();
            if (app.has("actions") && app.getAsJsonArray("actions").contains(new com.google.gson.JsonPrimitive(String.valueOf(call.str("action"))))
                    && !appId.equals(call.str("appId"))) {
                JsonObject u = new JsonObject();
                u.addProperty("appId", appId);
                u.addProperty("name", app.get("appName").getAsString());
                u.addProperty("icon", "");
                u.addProperty("extras", "");
                list.add(u);
            }
        }
        log("undertakers of " + call.str("action") + ": " + list.size());
        JsonObject d = new JsonObject();
        d.add("undertakers", list);
        return ok(d);
    }

    /** GetUnderTakerUrlReq (GetUnderTakerUrlResp): the undertaking app's page with a ticket and the caller's sn. */
    private Object undertakerUrl(Call call) {
        JsonObject app = apps.get(String.valueOf(call.str("id")));
        if (app == null || expired(app)) {
            return fail(404, "no such app: " + call.str("id"));
        }
        String url = app.get("webURL").getAsString();
        JsonObject d = new JsonObject();
        d.addProperty("url", url + (url.contains("?") ? "&" : "?") + "ticket=" + issue(call.user, call.str("id")) + "&sn=" + call.str("sn"));
        d.addProperty("extras", call.str("extras") == null ? "" : call.str("extras"));
        return ok(d);
    }

    /**
     * CsPubByAppIdRequest (SerPubResponse): the app's service public account, fUseService 1 with its
     * id and the event its chat sends; an app with none (or one not seeded, such as check-in's 900001)
     * answers fUseService 0 and fConfig false.
     */
    private Object servicePub(Call call) {
        JsonObject service = services.get(call.str("appId"));
        JsonObject d = new JsonObject();
        d.addProperty("fUseService", service == null ? 0 : service.has("useService") ? service.get("useService").getAsInt() : 1);
        d.addProperty("fConfig", service != null);
        if (service != null) {
            d.addProperty("fSerPubID", service.get("pubId").getAsString());
            d.addProperty("fEventData", service.get("eventData").getAsString());
        }
        log("service account of app " + call.str("appId") + ": " + (service == null ? "none" : service.get("pubId").getAsString()));
        return ok(d);
    }

    /** AdminRequest (AdminResponse: a list of {openId}): the admins of the company asked for. */
    private Object admins(Call call) {
        JsonArray list = new JsonArray();
        for (Store.User u : state().users.values()) {
            if (u.admin == 1 && u.networks.contains(call.str("eid"))) {
                JsonObject a = new JsonObject();
                a.addProperty("openId", u.oId);
                list.add(a);
            }
        }
        log("admins of " + call.str("eid") + ": " + list.size());
        return ok(list);
    }

    /** PublicAccountInfoRequest (PersonDetailResponse: a person): one account, with the user's follow. */
    private Object publicAccountInfo(Call call) {
        JsonObject account = publicAccounts.get(call.str("id"));
        if (account == null) {
            return fail(1, "no such public account: " + call.str("id"));
        }
        JsonObject p = account.deepCopy();
        p.addProperty("subscribe", follows(call.user, account));
        return ok(p);
    }

    /**
     * PublicAccountsInfoRequest (PublicAccountsInfoResponse reads data.list, persons): the accounts
     * that "ids" names, with the user's follow; ids of no account are left out, and none found fails.
     */
    private Object publicAccountsInfo(Call call) {
        JsonArray list = new JsonArray();
        for (JsonElement id : call.json.getAsJsonArray("ids")) {
            JsonObject account = publicAccounts.get(id.getAsString());
            if (account != null) {
                JsonObject p = account.deepCopy();
                p.addProperty("subscribe", follows(call.user, account));
                list.add(p);
            }
        }
        log("public accounts info for " + call.user.id + ": " + call.json.get("ids") + " found " + list.size());
        if (list.size() == 0) {
            return fail(1, "no such public accounts: " + call.json.get("ids"));
        }
        JsonObject d = new JsonObject();
        d.add("list", list);
        return ok(d);
    }

    private java.util.Set<String> followsOf(Store.User user) {
        return follows.computeIfAbsent(user.id, k -> new java.util.TreeSet<>());
    }

    private boolean follows(Store.User user, JsonObject account) {
        return !account.get("canUnsubscribe").getAsBoolean() || followsOf(user).contains(account.get("id").getAsString());
    }

    /** PublicAccountListRequest (PublicAccountListResponse: an array of persons): every account, with the user's follow. */
    private Object publicAccountList(Call call) {
        JsonArray a = new JsonArray();
        for (JsonObject account : publicAccounts.values()) {
            JsonObject p = account.deepCopy();
            p.addProperty("subscribe", follows(call.user, account));
            a.add(p);
        }
        return ok(a);
    }

    /** SubscribePublicAccountRequest: data 1 follows the account, 0 unfollows it. */
    private Object subscribe(Call call) {
        JsonObject account = publicAccounts.get(call.str("id"));
        if (account == null) {
            return fail(1, "no such public account: " + call.str("id"));
        }
        if (!account.get("canUnsubscribe").getAsBoolean()) {
            return fail(1, "the company's account can't be unfollowed: " + call.str("id"));
        }
        if ("1".equals(call.str("data"))) {
            followsOf(call.user).add(call.str("id"));
        } else {
            followsOf(call.user).remove(call.str("id"));
        }
        log("public accounts of " + call.user.id + ": " + followsOf(call.user));
        return ok(new JsonObject());
    }

    /**
     * The account's editor sends a message, /pubacc-publish/<accountId>?text=... (no request of the
     * app's own): each follower's conversation with the account (groupType 3, in the messages area)
     * stores it, and the follower's IM link hears of it.
     */
    private Object publishToFollowers(Call call) {
        JsonObject account = publicAccounts.get(call.path.substring("/pubacc-publish/".length()));
        if (account == null) {
            return fail(404, "no such public account: " + call.path);
        }
        String id = account.get("id").getAsString();
        MessagesHandler messages = null;
        for (Handler h : StubServer.HANDLERS) {
            messages = h instanceof MessagesHandler ? (MessagesHandler) h : messages;
        }
        for (Store.User user : state().users.values()) {
            if (follows(user, account)) {
                MessagesHandler.Conversation conv = messages.publicConversation(id, account.get("name").getAsString(), user.id);
                messages.store(conv, id, call.str("text"), 2, null, null);
            }
        }
        return ok(new JsonObject());
    }

    /**
     * RoleTagGroupRequest: the company's (eid) roles grouped by their seed "group", one role tag a
     * group, in the shape RoleTypeTags reads (groupId and roleName are the group's name,
     * roleTagCount its number of roles).
     */
    private Object roleTagGroup(Call call) {
        String eid = call.str("eid");
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (JsonObject role : roles) {
            if ((eid == null || eid.equals(role.get("eid").getAsString())) && role.has("group")) {
                counts.merge(role.get("group").getAsString(), 1, Integer::sum);
            }
        }
        JsonArray tags = new JsonArray();
        for (Map.Entry<String, Integer> e : counts.entrySet()) {
            JsonObject tag = new JsonObject();
            tag.addProperty("roleName", e.getKey());
            tag.addProperty("groupId", e.getKey());
            tag.addProperty("roleTagCount", e.getValue());
            tags.add(tag);
        }
        JsonObject group = new JsonObject();
        group.addProperty("roleTypeName", "Roles");
        group.addProperty("appId", call.str("appIds") == null ? "SYS" : call.str("appIds"));
        group.add("roleTags", tags);
        JsonArray groups = new JsonArray();
        if (tags.size() > 0) {
            groups.add(group);
        }
        log("role groups of " + eid + ": " + counts);
        return ok(groups);
    }

    /** PersonByRoleIdRequest: the members of one role of the company (seed "personIds"), as Person reads them. */
    private Object personsOfRole(Call call) {
        String roleId = call.str("roleId");
        String eid = call.str("eid");
        for (JsonObject role : roles) {
            if (role.get("id").getAsString().equals(roleId) && (eid == null || eid.equals(role.get("eid").getAsString()))) {
                JsonArray people = new JsonArray();
                for (Store.User u : membersOf(role)) {
                    JsonObject p = new JsonObject();
                    p.addProperty("id", u.id);
                    p.addProperty("oid", u.oId);
                    p.addProperty("name", u.name);
                    p.addProperty("jobTitle", u.job);
                    p.addProperty("department", state().departments.get(u.dept).get("name").getAsString());
                    p.addProperty("defaultPhone", u.phone);
                    p.addProperty("email", u.email);
                    p.addProperty("photoUrl", "");
                    p.addProperty("status", 3);
                    people.add(p);
                }
                log("members of role " + roleId + ": " + people.size());
                return ok(people);
            }
        }
        return fail(1, "no such role: " + roleId);
    }

    /** Whether the company (eid) has any role. */
    boolean hasRoles(String eid) {
        for (JsonObject role : roles) {
            if (eid == null || eid.equals(role.get("eid").getAsString())) {
                return true;
            }
        }
        return false;
    }

    /**
     * SignAdminsRequest (RoleMemberPresenter.loadRoleMembers, the picker's list of a role): the ids
     * of the role's members (seed "personIds"), as a bare array of strings.
     */
    private Object memberIdsOfRole(Call call) {
        String roleId = call.str("roleId");
        String eid = call.str("eid");
        for (JsonObject role : roles) {
            if (role.get("id").getAsString().equals(roleId) && (eid == null || eid.equals(role.get("eid").getAsString()))) {
                JsonArray ids = new JsonArray();
                for (Store.User u : membersOf(role)) {
                    ids.add(u.id);
                }
                log("member ids of role " + roleId + ": " + ids);
                return ok(ids);
            }
        }
        return fail(1, "no such role: " + roleId);
    }

    /** The seeded users that a role's "personIds" names. */
    private java.util.List<Store.User> membersOf(JsonObject role) {
        java.util.List<Store.User> members = new java.util.ArrayList<>();
        if (role.has("personIds")) {
            for (JsonElement id : role.getAsJsonArray("personIds")) {
                Store.User u = state().users.get(id.getAsString());
                if (u != null) {
                    members.add(u);
                }
            }
        }
        return members;
    }

    /** The roles of one group (seed "group"), or all of them when no group is asked for. */
    private JsonArray rolesArray(String groupId) {
        JsonArray a = new JsonArray();
        for (JsonObject role : roles) {
            if (groupId == null || groupId.isEmpty() || (role.has("group") && groupId.equals(role.get("group").getAsString()))) {
                a.add(role);
            }
        }
        return a;
    }

    /**
     * OpenAppAuthRequest2: an app manager opens the app for the company: openType 0 everyone,
     * 1 only the manager, 2 departments (orgIds), 3 persons (personIds), 4 roles (roleIds).
     */
    private Object setOpenAppAuth(Call call) {
        String appId = call.str("appId");
        if (appId == null || !apps.containsKey(appId)) {
            return fail(1, "no such app: " + appId);
        }
        if (call.user.admin != 1) {
            return fail(1, "not an app manager: " + call.user.id);
        }
        JsonObject auth = new JsonObject();
        for (String key : new String[]{"openType", "orgIds", "personIds", "roleIds", "state", "auto"}) {
            auth.addProperty(key, call.str(key) == null ? "" : call.str(key));
        }
        openedFor.put(appId, auth);
        log("app " + appId + " opened for " + auth);
        return ok(new JsonObject());
    }

    /** CombineAppUrlRequest: the app's own link, which its share QR code carries. */
    private Object combineAppUrl(Call call) {
        JsonObject app = apps.get(call.str("appId"));
        if (app == null) {
            return fail(404, "no such app: " + call.str("appId"));
        }
        JsonObject d = new JsonObject();
        d.addProperty("url", app.get("webURL").getAsString());
        return ok(d);
    }

    /** OpenAppAuthRequest (AppAuthInfoResponse.AuthInfo): to whom the app is opened, its ids as lists. */
    private Object openAppAuth(Call call) {
        JsonObject auth = openedFor.get(call.str("appId"));
        if (auth == null) {
            return fail(1, "app not opened for the company: " + call.str("appId"));
        }
        JsonObject d = new JsonObject();
        d.addProperty("openType", auth.get("openType").getAsString());
        d.addProperty("auto", auth.has("auto") && !auth.get("auto").getAsString().isEmpty() ? auth.get("auto").getAsInt() : 0);
        for (String key : new String[]{"orgIds", "personIds", "roleIds"}) {
            JsonArray ids = new JsonArray();
            for (String id : (auth.has(key) ? auth.get(key).getAsString() : "").split(",")) {
                if (!id.trim().isEmpty()) {
                    ids.add(id.trim());
                }
            }
            d.add(key, ids);
        }
        return ok(d);
    }

    /** OpenAppRequest: the manager opens the app for themself after setting who may see it. */
    private Object openApp(Call call) {
        String appId = call.str("appId");
        if (appId == null || !openedFor.containsKey(appId)) {
            return fail(1, "app not opened for the company: " + appId);
        }
        log("app " + appId + " opened by " + call.user.id);
        return ok(new JsonObject());
    }

    /** LightInfoRequest: the app's PortalModel. */
    private Object lightInfo(Call call) {
        JsonObject app = apps.get(call.str("appId"));
        if (app == null) {
            return fail(404, "no such app: " + call.str("appId"));
        }
        if (!app.has("hybrid")) {
            return ok(app);
        }
        JsonObject d = app.deepCopy();
        d.remove("hybrid");
        d.addProperty("isEnableHybrid", true);
        d.add("hybridInfo", hybridInfo(call.str("appId")));
        return ok(d);
    }

    /**
     * A hybrid app's package (seed "hybrid": ver, channel, files): a zip of its files and the
     * conf.txt that says which addresses it serves (interceptPath) and its first page (appIndex).
     */
    private byte[] hybridZip(String appId) {
        JsonObject hybrid = apps.get(appId).getAsJsonObject("hybrid");
        String base = BASE + "/hybrid/" + appId + "/";
        JsonObject conf = new JsonObject();
        conf.addProperty("interceptPath", base);
        conf.addProperty("appIndex", base + "index.html");
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(out)) {
            zip.putNextEntry(new java.util.zip.ZipEntry("conf.txt"));
            zip.write(conf.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
            for (Map.Entry<String, JsonElement> f : hybrid.getAsJsonObject("files").entrySet()) {
                zip.putNextEntry(new java.util.zip.ZipEntry(f.getKey()));
                zip.write(f.getValue().getAsString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** The package's description as HybridInfo / GetEnableHybridAppReq.ResponseData read it. */
    private JsonObject hybridInfo(String appId) {
        JsonObject hybrid = apps.get(appId).getAsJsonObject("hybrid");
        byte[] zip = hybridZip(appId);
        JsonObject d = new JsonObject();
        d.addProperty("ver", hybrid.get("ver").getAsInt());
        d.addProperty("channel", hybrid.get("channel").getAsInt());
        d.addProperty("codeVer", "1");
        d.addProperty("appIndex", BASE + "/hybrid/" + appId + "/index.html");
        d.addProperty("fileUrl", BASE + "/hybrid/" + appId + "/package.zip?ver=" + hybrid.get("ver").getAsInt());
        d.addProperty("size", String.valueOf(zip.length));
        try {
            StringBuilder md5 = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("MD5").digest(zip)) {
                md5.append(String.format("%02x", b));
            }
            d.addProperty("MD5", md5.toString());
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        return d;
    }

    /** GetEnableHybridAppReq: the app's current package; no data (the app is no hybrid app) for an app without one. */
    private Object enableHybridApp(Call call) {
        String appId = call.str("appId");
        if (appId == null || !apps.containsKey(appId)) {
            return fail(404, "no such app: " + appId);
        }
        if (!apps.get(appId).has("hybrid")) {
            return ok(null);
        }
        return ok(hybridInfo(appId));
    }

    /**
     * The app's developer publishes a new package version, /hybrid-publish/<appId>?<file>=<text>
     * (no request of the app's own): the given files replace theirs and the version goes up.
     */
    private Object publishHybrid(Call call) {
        String appId = call.path.substring("/hybrid-publish/".length());
        if (!apps.containsKey(appId) || !apps.get(appId).has("hybrid")) {
            return fail(404, "no hybrid app: " + appId);
        }
        JsonObject hybrid = apps.get(appId).getAsJsonObject("hybrid");
        for (Map.Entry<String, String> f : call.params.entrySet()) {
            hybrid.getAsJsonObject("files").addProperty(f.getKey(), f.getValue());
        }
        hybrid.addProperty("ver", hybrid.get("ver").getAsInt() + 1);
        log("hybrid " + appId + " published v" + hybrid.get("ver").getAsInt());
        return ok(new JsonObject());
    }

    /** The hybrid package download, /hybrid/<appId>/package.zip, and its files online (/hybrid/<appId>/<file>). */
    private Object hybridPackage(Call call) {
        String rest = call.path.substring("/hybrid/".length());
        String appId = rest.contains("/") ? rest.substring(0, rest.indexOf('/')) : rest;
        String file = rest.substring(appId.length()).replaceFirst("^/", "");
        if (!apps.containsKey(appId) || !apps.get(appId).has("hybrid")) {
            log("404 hybrid " + call.path);
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.NOT_FOUND, "text/plain", "not found");
        }
        JsonObject files = apps.get(appId).getAsJsonObject("hybrid").getAsJsonObject("files");
        if (!file.equals("package.zip")) {
            log("hybrid online " + call.path);
            return files.has(file)
                    ? NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "text/html;charset=utf-8", files.get(file).getAsString())
                    : NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.NOT_FOUND, "text/plain", "not found");
        }
        log("hybrid package " + appId + " v" + apps.get(appId).getAsJsonObject("hybrid").get("ver").getAsInt());
        return StubServer.bytes("application/zip", hybridZip(appId));
    }

    private static boolean expired(JsonObject app) {
        return app.has("expired") && app.get("expired").getAsBoolean();
    }

    /** ExpireByFeeAppRequest (ExpireInfoResponse): whether the company's paid app has expired. */
    private Object expireByFee(Call call) {
        JsonObject app = apps.get(call.str("appId"));
        if (app == null) {
            return fail(404, "no such app: " + call.str("appId"));
        }
        JsonObject d = new JsonObject();
        d.addProperty("isExpire", expired(app));
        d.addProperty("isToAdmin", call.user.admin == 1);
        d.addProperty("appExpiredNoticed", false);
        d.addProperty("orderState", app.has("orderState") ? app.get("orderState").getAsInt() : 0);
        d.addProperty("startDate", "");
        d.addProperty("orderUrl", "");
        return ok(d);
    }

    /** GetLastDayReq (GetLastDayResp reads data.lastDay): the days left of a paid app, -1 for none. */
    private Object lastDay(Call call) {
        JsonObject app = apps.get(call.str("appId"));
        if (app == null) {
            return fail(404, "no such app: " + call.str("appId"));
        }
        JsonObject d = new JsonObject();
        d.addProperty("lastDay", app.has("lastDay") && !expired(app) ? app.get("lastDay").getAsInt() : -1);
        return ok(d);
    }

    private java.util.List<String> appsOf(Store.User user) {
        return userApps.computeIfAbsent(user.id, k -> new java.util.ArrayList<>());
    }

    /** AddAppToUserRequest: adds the apps to the user's own (StatusResponse reads data.code/msg). */
    private Object addApps(Call call) {
        String ids = call.str("appIds");
        if (ids == null || ids.isEmpty()) {
            return fail(1, "appIds is missing");
        }
        for (String id : ids.split(",")) {
            if (!apps.containsKey(id)) {
                return fail(1, "no such app: " + id);
            }
        }
        for (String id : ids.split(",")) {
            if (!appsOf(call.user).contains(id)) {
                appsOf(call.user).add(id);
            }
        }
        log("apps of " + call.user.id + ": " + appsOf(call.user));
        JsonObject d = new JsonObject();
        d.addProperty("code", 0);
        d.addProperty("msg", "ok");
        return ok(d);
    }

    /** RemoveAppRequest: takes the app off the user's own. */
    private Object removeApp(Call call) {
        if (!appsOf(call.user).remove(call.str("appId"))) {
            return fail(1, "not among the user's apps: " + call.str("appId"));
        }
        log("apps of " + call.user.id + ": " + appsOf(call.user));
        return ok(new JsonObject());
    }

    /**
     * AppOrderRequest: "apps" is a JSON string of {appId, seq} in the order shown; seq restarts in
     * each group when the list is grouped (style 1), so the user's own apps take the array's order.
     */
    private Object appOrder(Call call) {
        Map<String, Integer> seq = new HashMap<>();
        for (JsonElement e : com.google.gson.JsonParser.parseString(call.str("apps")).getAsJsonArray()) {
            seq.put(e.getAsJsonObject().get("appId").getAsString(), seq.size());
        }
        appsOf(call.user).sort(java.util.Comparator.comparing(id -> seq.getOrDefault(id, Integer.MAX_VALUE)));
        log("apps of " + call.user.id + " in order: " + appsOf(call.user));
        return ok(new JsonObject());
    }

    /** The company's apps (PersonalMoreAppListResponse reads a PortalModel array), by seq. */
    private Object allApps(Call call) {
        JsonArray a = new JsonArray();
        for (JsonObject app : apps.values()) {
            a.add(app);
        }
        return ok(a);
    }

    private String issue(Store.User user, String appId) {
        String ticket = UUID.randomUUID().toString().replace("-", "");
        tickets.put(ticket, new Ticket(user, appId));
        log("ticket " + ticket + " for " + user.id + " app " + appId);
        return ticket;
    }

    /** AcquireTicketWithMidRequest / AppRequest: the app's page address with a ticket. */
    private Object acquire(Call call) {
        String appId = call.str("appid");
        JsonObject app = appId == null ? null : apps.get(appId);
        if (app == null) {
            return fail(404, "no such app: " + appId);
        }
        if (expired(app)) {
            log("ticket refused for expired app " + appId);
            return fail(403, "app expired: " + appId);
        }
        String url = app.get("webURL").getAsString();
        String ticket = issue(call.user, appId);
        JsonObject d = new JsonObject();
        d.addProperty("url", url + (url.contains("?") ? "&" : "?") + "ticket=" + ticket);
        d.addProperty("titleBgColor", app.has("titleBgColor") ? app.get("titleBgColor").getAsString() : "");
        d.addProperty("titlePbColor", app.has("titlePbColor") ? app.get("titlePbColor").getAsString() : "");
        return ok(d);
    }

    /** AcquireTicketRequest: a ticket alone (TicketResponse). */
    private Object acquireTicket(Call call) {
        String appId = call.str("appid");
        if (appId == null || !apps.containsKey(appId)) {
            return fail(404, "no such app: " + appId);
        }
        if (expired(apps.get(appId))) {
            log("ticket refused for expired app " + appId);
            return fail(403, "app expired: " + appId);
        }
        JsonObject d = new JsonObject();
        d.addProperty("ticket", issue(call.user, appId));
        return ok(d);
    }

    /** A light app's page: served only with a valid ticket of that app, and greets its user. */
    private Object page(Call call) {
        String rest = call.path.substring("/lightapp/".length());
        String appId = rest.contains("/") ? rest.substring(0, rest.indexOf('/')) : rest;
        JsonObject app = apps.get(appId);
        Ticket ticket = tickets.get(String.valueOf(call.params.get("ticket")));
        if (app == null || ticket == null || !ticket.appId.equals(appId)) {
            log("ticket refused for " + call.path + " " + call.params.get("ticket"));
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.FORBIDDEN, "text/html",
                    "<html><head><title>Refused</title></head><body>ticket refused</body></html>");
        }
        String name = app.get("appName").getAsString();
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "text/html;charset=utf-8",
                "<html><head><title>" + name + "</title>"
                        + "<script src=\"./cloudhub-js-bridge-android.js\"></script></head>"
                        + "<body><h1>" + name + "</h1><p>" + ticket.user.name + "</p></body></html>");
    }

    /** The company's ads (CommonAdList.getAdList reads an array): the stand-in runs none. */
    private Object ads(Call call) {
        return ok(new JsonArray());
    }

    /** The group apps of the company (a GroupAppInfo array): the seed's "groupApps". */
    private Object groupApps(Call call) {
        return ok(groupApps);
    }

    private java.util.List<String> panelOf(String groupId) {
        return panels.computeIfAbsent(groupId, g -> {
            java.util.List<String> fids = new java.util.ArrayList<>();
            for (JsonElement e : groupApps) {
                fids.add(e.getAsJsonObject().get("groupAppFID").getAsString());
            }
            return fids;
        });
    }

    /** A group's panel (GroupAppList: "appList" holds the text of {"appList":[{groupAppFID, updateTimeStamp}]}). */
    private Object panel(Call call) {
        JsonArray list = new JsonArray();
        for (String fid : panelOf(call.str("groupId"))) {
            for (JsonElement e : groupApps) {
                if (fid.equals(e.getAsJsonObject().get("groupAppFID").getAsString())) {
                    JsonObject item = new JsonObject();
                    item.addProperty("groupAppFID", fid);
                    item.add("updateTimeStamp", e.getAsJsonObject().get("updateTimeStamp"));
                    list.add(item);
                }
            }
        }
        JsonObject text = new JsonObject();
        text.add("appList", list);
        JsonObject d = new JsonObject();
        d.addProperty("groupId", call.str("groupId"));
        d.addProperty("appList", text.toString());
        return ok(d);
    }

    /** Puts a group's panel in the order of "groupAppFIDs" (comma separated); FIDs not sent keep their place after. */
    private Object sortPanel(Call call) {
        java.util.List<String> order = java.util.Arrays.asList(call.str("groupAppFIDs").split(","));
        panelOf(call.str("groupId")).sort(java.util.Comparator.comparing(
                fid -> order.contains(fid) ? order.indexOf(fid) : Integer.MAX_VALUE));
        log("panel of " + call.str("groupId") + " in order: " + panels.get(call.str("groupId")));
        for (Handler h : StubServer.HANDLERS) {
            if (h instanceof MessagesHandler) {
                ((MessagesHandler) h).panelChanged(call.str("groupId"));
            }
        }
        return ok(new JsonObject());
    }

    /** Removes the apps "groupAppFIDs" (comma separated) from a group's panel. */
    private Object delFromPanel(Call call) {
        panelOf(call.str("groupId")).removeAll(java.util.Arrays.asList(call.str("groupAppFIDs").split(",")));
        log("panel of " + call.str("groupId") + " now: " + panels.get(call.str("groupId")));
        for (Handler h : StubServer.HANDLERS) {
            if (h instanceof MessagesHandler) {
                ((MessagesHandler) h).panelChanged(call.str("groupId"));
            }
        }
        return ok(new JsonObject());
    }

    /** Whether the user may manage apps (AppAuthStatusResponse): the company's admins may. */
    private Object appAuth(Call call) {
        JsonObject d = new JsonObject();
        d.addProperty("isAppAuth", call.user.admin == 1);
        return ok(d);
    }

    /** The apps on the user's panel (UserPanelAppsResponse reads "apps"): those the user added. */
    private Object panelApps(Call call) {
        JsonObject d = new JsonObject();
        d.addProperty("isAppDisplayCtrl", 0);
        JsonArray a = new JsonArray();
        for (String id : appsOf(call.user)) {
            a.add(apps.get(id));
        }
        d.add("apps", a);
        return ok(d);
    }
}
