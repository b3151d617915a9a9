/*
 * Part of the backend stand-in (see StubServer): the contacts requests. Serves the company's
 * contacts file and people by id, the organisation tree (the Store's departments and users), the
 * user's own departments and work statuses, in the shapes the app's parsers read
 * (PersonInfoUpdater, OrgPersonsRequest, UserListResponse/ContactPerson, GetPersonOrgsRequest,
 * WorkStatus).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;

class ContactsHandler extends Handler {


    @Override
    void register() {
        open("/openaccess/contacts/getChangedAddress", this::changedAddress);
        open("/openaccess/contacts/getPersonInfoById", this::personInfoById);
        open("/openaccess/user/getPersonsByOids", this::personsByOids);
        on("/openaccess/contacts/getOrgAndPersons", this::orgAndPersons);
        on("/openaccess/contacts/getClientOrgCasvirPersons", this::orgAndPersons);
        on("/openaccess/newrest/getPersonOrgs", this::personOrgs);
        on("/api/linkspace/spaceUser/app/isSpaceUser", call -> ok(spacesOf(call.user.eid).size() > 0 ? "Y" : "N"));
        on("/api/linkspace/space/app/spaceList", this::spaceList);
        on("/api/linkspace/spacePartner/app/partnerList", this::partnerList);
        on("/openaccess/mineInfo/getRecentMedal", call -> ok(JsonParser.parseString("{\"totalCount\":0,\"medals\":[]}")));
        on("/gateway/statusNoticeService/user/status", this::statusOf);
        on("/gateway/statusUserService/status/addStatus", this::setStatus);
        on("/gateway/statusUserService/status/saveStatus", this::setStatus);
        on("/gateway/statusUserService/status/getStatus", call -> ok(statusChoices.deepCopy()));
        on("/openaccess/contacts/searchInfoForMobileEnd", this::searchPersons);
        on("/openaccess/newrest/searchExtPersons", this::searchExtPersons);
        on("/openaccess/newrest/getAllowPropertiesByEid", call -> ok(allowProperties));
        open("/openaccess/user/getJobTitle", this::jobTitles);
        open("/openaccess/user/setJobTitle", this::setJobTitle);
        open("/openaccess/newrest/setChildOrgAdmins", this::addDepartment);
        open("/openaccess/newrest/modifyCompanyInfo", this::renameCompany);
        on("/openaccess/newrest/saveSecretInfo", this::editDepartment);
        open("/openaccess/newrest/setOrgAdmins", this::editDepartment);
        open("/openaccess/newrest/getParents", this::leadersOf);
        open("/openaccess/newrest/saveAssignParents", call -> assignLeaders(call, true));
        open("/openaccess/newrest/deleteAssignParents", call -> assignLeaders(call, false));
        open("/openaccess/newrest/getMoveStatus", call -> {
            // an admin's move is done at once, so no person has a move waiting: status 0
            if (userOf(call) == null) {
                return fail(401, "token is missing or no longer valid");
            }
            if (!state().users.containsKey(call.str("personId"))) {
                return fail(400, "no such person");
            }
            JsonObject d = new JsonObject();
            d.addProperty("status", 0);
            return ok(d);
        });
        open("/openaccess/user/moveOrgByManage", this::movePerson);
        on("/3gol/appParamsXT.action", call -> {
            JsonObject d = new JsonObject();
            d.add("params", companyParams);
            return ok(d);
        });
        on("/openaccess/extcontact/canadd", call -> userByPhone(call.str("account")) == null ? fail(1001, "no user has this phone") : ok(null));
        on("/openaccess/extcontact/sendinvite", this::sendExtInvite);
        on("/openaccess/extcontact/getyzjusersbyphones", this::usersByPhones);
        on("/inforecommend/info/getpartner", this::extRequestsTo);
        on("/inforecommend/info/getpartnernum", call -> {
            JsonObject d = new JsonObject();
            d.addProperty("num", extRequests.stream().filter(r -> r[1].equals(call.user.id)).count());
            return ok(d);
        });
        on("/openaccess/extcontact/acceptExtUser", this::acceptExtUser);
        on("/openaccess/extcontact/ignoreExtUser", call -> {
            // the request of "extId" to the caller ("invitedExtId") is dropped
            boolean gone = call.user.id.equals(call.str("invitedExtId"))
                    && extRequests.removeIf(r -> r[0].equals(call.str("extId")) && r[1].equals(call.user.id));
            if (gone) {
                log("ext friend request " + call.str("extId") + " -> " + call.user.id + " ignored");
            }
            return gone ? ok(null) : fail(404, "no such friend request");
        });
        on("/openaccess/extcontact/getExtUserAcceptDetail", call -> {
            // status 2: "userId" asked the caller to be friends and waits for the answer (ExtUserAcceptResult)
            JsonObject d = new JsonObject();
            d.addProperty("status", extRequests.stream().anyMatch(r -> r[0].equals(call.str("userId")) && r[1].equals(call.user.id)) ? 2 : 0);
            return ok(d);
        });
        on("/openaccess/extcontact/getextpersonsbyupdatetime", this::extFriendsFile);
        on("/openaccess/extcontact/getextpersonsbyextids", this::extPersonsByIds);
        on("/openaccess/extcontact/saveremark", this::saveExtRemark);
        on("/openaccess/extcontact/settag", this::setExtTags);
        on("/openaccess/extcontact/getextdefaulttags", call -> {
            // the tags the caller has put on their external friends, each once
            JsonArray tags = new JsonArray();
            for (Map.Entry<String, JsonObject> r : extRemarks.entrySet()) {
                if (r.getKey().startsWith(call.user.id + "/") && r.getValue().has("tags")) {
                    for (JsonElement t : r.getValue().getAsJsonArray("tags")) {
                        if (!tags.contains(t)) {
                            tags.add(t);
                        }
                    }
                }
            }
            return ok(tags);
        });
        on("/openaccess/roletag/hasCompanyRoleTag", call -> ok(String.valueOf(roles.size() > 0 || companyHasAppRoles(call.user.eid))));
        on("/openapi/client/v1/msgassist/dept/getGroupId.json", this::deptGroup);
    }

    /**
     * A department's group and its admins (GroupIdByDeptRequest): the group is the department's
     * "groupId" while that conversation exists, else ""; the admin is the department's leader.
     */
    private Object deptGroup(Call call) {
        JsonObject d = state().departments.get(call.str("orgId"));
        if (d == null) {
            return fail(400, "no such department");
        }
        String groupId = d.has("groupId") ? d.get("groupId").getAsString() : "";
        for (Handler h : StubServer.HANDLERS) {
            if (h instanceof MessagesHandler && !((MessagesHandler) h).conversations.containsKey(groupId)) {
                groupId = "";
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("groupId", groupId);
        JsonArray admins = new JsonArray();
        if (leaderOf(d.get("id").getAsString()) != null) {
            admins.add(leaderOf(d.get("id").getAsString()));
        }
        o.add("adminIds", admins);
        return ok(o);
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
        p.addProperty("department", u.dept == null ? "" : state().departments.get(u.dept).get("name").getAsString());
        p.addProperty("orgId", u.dept == null ? "" : u.dept);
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
                    out.add(personDetail(u));
                }
            }
        }
        return ok(out);
    }

    /** The people of the oids (comma separated) as PersonsByOidsRequest's PersonDetailResponse reads them. */
    private Object personsByOids(Call call) {
        if (userOf(call) == null) {
            return fail(401, "token is missing or no longer valid");
        }
        JsonArray out = new JsonArray();
        for (String oid : String.valueOf(call.str("oids")).split(",")) {
            for (Store.User u : state().users.values()) {
                if (oid.equals(u.oId)) {
                    out.add(personDetail(u));
                }
            }
        }
        return ok(out);
    }

    /** External friend requests waiting for an answer: {from person id, to person id}. */
    private final List<String[]> extRequests = new ArrayList<>();
    /** person id to the leaders an admin assigned to them */
    private final Map<String, List<String>> assignedLeaders = new HashMap<>();

    /** Each person's external friends (person ids), by person id. */
    private final Map<String, List<String>> extFriends = new HashMap<>();

    /** The remarks a user keeps on an external friend ({customRemark, crmType, picId, tags}), by "user id/friend id". */
    private final Map<String, JsonObject> extRemarks = new HashMap<>();

    private Store.User userByPhone(String phone) {
        for (Store.User u : state().users.values()) {
            if (phone.equals(u.phone)) {
                return u;
            }
        }
        return null;
    }

    /** For each phone of "phones" (a JSON array), whether a user has it, as PhonesStatusResponse reads it. */
    private Object usersByPhones(Call call) {
        JsonArray out = new JsonArray();
        int users = 0;
        for (JsonElement phone : JsonParser.parseString(call.str("phones")).getAsJsonArray()) {
            JsonObject s = new JsonObject();
            s.addProperty("phone", phone.getAsString());
            s.addProperty("status", userByPhone(phone.getAsString()) != null);
            users += userByPhone(phone.getAsString()) != null ? 1 : 0;
            out.add(s);
        }
        log("phone contacts of " + userOf(call).id + " : " + out.size() + " phones, " + users + " users");
        return ok(out);
    }

    /** Sends a friend request to each user of "phones" (a JSON map phone to name), as ExtFriendInviteResp reads it. */
    private Object sendExtInvite(Call call) {
        JsonArray list = new JsonArray();
        for (Map.Entry<String, JsonElement> e : JsonParser.parseString(call.str("phones")).getAsJsonObject().entrySet()) {
            Store.User to = userByPhone(e.getKey());
            JsonObject r = new JsonObject();
            r.addProperty("account", e.getKey());
            r.addProperty("success", to != null);
            if (to != null) {
                extRequests.add(new String[]{call.user.id, to.id});
                log("ext friend request " + call.user.id + " -> " + to.id);
            }
            list.add(r);
        }
        JsonObject d = new JsonObject();
        d.add("list", list);
        return ok(d);
    }

    /** The friend requests to the caller, as PartnerList's ExtContact entries. */
    private Object extRequestsTo(Call call) {
        JsonArray out = new JsonArray();
        for (String[] r : extRequests) {
            if (r[1].equals(call.user.id)) {
                Store.User from = state().users.get(r[0]);
                JsonObject c = person(from);
                c.addProperty("userId", from.id);
                c.addProperty("extId", from.id);
                c.addProperty("invitedExtId", call.user.id);
                c.addProperty("status", 2);
                JsonObject company = new JsonObject();
                company.addProperty("name", state().companyName(from.eid));
                c.add("company", company);
                JsonObject msg = new JsonObject();
                msg.addProperty("msgId", "ext-" + r[0] + "-" + r[1]);
                msg.addProperty("msg", "");
                msg.addProperty("fromUserId", r[0]);
                msg.addProperty("toUserId", r[1]);
                msg.addProperty("read", false);
                c.add("lastMsg", msg);
                out.add(c);
            }
        }
        return ok(out);
    }

    /** Accepts the request of "userId" to the caller: each becomes the other's external friend. */
    private Object acceptExtUser(Call call) {
        String from = call.str("userId");
        for (String[] r : extRequests) {
            if (r[0].equals(from) && r[1].equals(call.user.id)) {
                extRequests.remove(r);
                extFriends.computeIfAbsent(from, k -> new ArrayList<>()).add(call.user.id);
                extFriends.computeIfAbsent(call.user.id, k -> new ArrayList<>()).add(from);
                log("ext friends " + from + " and " + call.user.id);
                // the IM socket's "open" notice makes each app fetch its external friends
                JsonObject time = new JsonObject();
                time.addProperty("extContact_change_updateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                JsonObject entry = new JsonObject();
                entry.addProperty("system", "open");
                entry.add("msg", time);
                JsonObject notice = new JsonObject();
                notice.addProperty("cmd", "extSystemMsg");
                notice.add("msgFromSystem", new JsonArray());
                notice.getAsJsonArray("msgFromSystem").add(entry);
                ImSocket.push(java.util.Arrays.asList(from, call.user.id), notice.toString());
                return ok(null);
            }
        }
        return fail(404, "no such friend request");
    }

    /**
     * The caller's external friends as ExtraFriendsSync reads its file: one JSON object a line,
     * first the update time, then one line a friend (the person id with the "_ext" suffix that
     * Person.isExtPerson reads).
     */
    private Object extFriendsFile(Call call) {
        StringBuilder sb = new StringBuilder();
        JsonObject head = new JsonObject();
        head.addProperty("updateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        sb.append(head).append('\n');
        for (String id : extFriends.getOrDefault(userOf(call).id, new ArrayList<>())) {
            JsonObject p = person(state().users.get(id));
            p.addProperty("id", id + "_ext");
            sb.append(p).append('\n');
        }
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "text/plain;charset=utf-8", sb.toString());
    }

    /**
     * The people of "extids" (a JSON array of ids, bare or with the "_ext" suffix), as
     * GetExtPersonsResp reads them: {"extperson":[...]}, each under the id it was asked for.
     */
    private Object extPersonsByIds(Call call) {
        JsonArray out = new JsonArray();
        Store.User me = userOf(call);
        for (JsonElement e : JsonParser.parseString(call.str("extids")).getAsJsonArray()) {
            String id = e.getAsString();
            Store.User u = state().users.get(id.endsWith("_ext") ? id.substring(0, id.length() - 4) : id);
            if (u != null && u.dept != null) {
                JsonObject p = person(u);
                p.addProperty("id", id);
                // to the caller's friend: extStatus 1 and the caller's remarks on them
                if (extFriends.getOrDefault(me.id, new ArrayList<>()).contains(u.id)) {
                    p.addProperty("extStatus", 1);
                    for (Map.Entry<String, JsonElement> r : extRemarks.getOrDefault(me.id + "/" + u.id, new JsonObject()).entrySet()) {
                        p.add(r.getKey(), r.getValue());
                    }
                }
                out.add(p);
            }
        }
        JsonObject d = new JsonObject();
        d.add("extperson", out);
        return ok(d);
    }

    /**
     * Stores the caller's remarks ("customRemark", a JSON array, "crmType", "picId") on the external
     * friend "extId" (the person id with the "_ext" suffix), as SaveContactRemarkRequest sends them.
     */
    private Object saveExtRemark(Call call) {
        String extId = call.str("extId");
        String id = extId != null && extId.endsWith("_ext") ? extId.substring(0, extId.length() - 4) : extId;
        if (!extFriends.getOrDefault(call.user.id, new ArrayList<>()).contains(id)) {
            return fail(404, "not an external friend");
        }
        JsonObject remark = extRemarks.computeIfAbsent(call.user.id + "/" + id, k -> new JsonObject());
        for (String key : new String[]{"customRemark", "crmType", "picId"}) {
            JsonElement v = call.json.get(key);
            if (v != null && !v.isJsonNull()) {
                remark.add(key, "customRemark".equals(key) && v.isJsonPrimitive() ? JsonParser.parseString(v.getAsString()) : v);
            }
        }
        log("ext remark of " + id + " by " + call.user.id + ": " + remark.get("customRemark"));
        return ok(null);
    }

    /** Replaces the caller's tags ("tags", a JSON array) on the external friend "personId", as SetTagsRequest sends them. */
    private Object setExtTags(Call call) {
        String personId = call.str("personId");
        String id = personId != null && personId.endsWith("_ext") ? personId.substring(0, personId.length() - 4) : personId;
        if (!extFriends.getOrDefault(call.user.id, new ArrayList<>()).contains(id)) {
            return fail(404, "not an external friend");
        }
        JsonElement tags = call.json.get("tags");
        JsonArray list = tags == null || tags.isJsonNull() ? new JsonArray()
                : tags.isJsonPrimitive() ? JsonParser.parseString(tags.getAsString()).getAsJsonArray() : tags.getAsJsonArray();
        extRemarks.computeIfAbsent(call.user.id + "/" + id, k -> new JsonObject()).add("tags", list);
        log("ext tags of " + id + " by " + call.user.id + ": " + list);
        return ok(null);
    }

    /** Each user's work status (WorkStatus's keys), by person id. */
    private final Map<String, JsonObject> statuses = new HashMap<>();

    /** Whether the company (eid) has roles to pick people by (AppsHandler's seed "appRoles"). */
    private static boolean companyHasAppRoles(String eid) {
        for (Handler h : StubServer.HANDLERS) {
            if (h instanceof AppsHandler && ((AppsHandler) h).hasRoles(eid)) {
                return true;
            }
        }
        return false;
    }

    /** The company's role tags (seed "roles": id, name, personIds). */
    private final JsonArray roles = new JsonArray();

    /** The spaces linked to a company, with their partner companies (seed "linkSpaces"). */
    private final JsonArray spaces = new JsonArray();

    /** The statuses a user picks from (seed "workStatuses": status, emoji, type). */
    private JsonArray statusChoices = new JsonArray();

    /** The company's settings for its users' apps (seed "companyParams", TeamSettings' keys). */
    private JsonObject companyParams = new JsonObject();

    /** Which of their own properties the company lets its users change (seed "allowProperties"). */
    private JsonObject allowProperties = new JsonObject();

    @Override
    void reset(JsonObject seed) {
        statuses.clear();
        extRequests.clear();
        assignedLeaders.clear();
        extFriends.clear();
        extRemarks.clear();
        statusChoices = seed.has("workStatuses") ? seed.getAsJsonArray("workStatuses").deepCopy() : new JsonArray();
        companyParams = seed.has("companyParams") ? seed.getAsJsonObject("companyParams").deepCopy() : new JsonObject();
        allowProperties = seed.has("allowProperties") ? seed.getAsJsonObject("allowProperties").deepCopy() : new JsonObject();
        while (roles.size() > 0) {
            roles.remove(0);
        }
        if (seed.has("roles")) {
            roles.addAll(seed.getAsJsonArray("roles"));
        }
        while (spaces.size() > 0) {
            spaces.remove(0);
        }
        if (seed.has("linkSpaces")) {
            spaces.addAll(seed.getAsJsonArray("linkSpaces").deepCopy());
        }
    }

    /** The work statuses of the persons in "personId" (comma separated; the caller's when absent). */
    private Object statusOf(Call call) {
        String ids = call.str("personId");
        JsonArray out = new JsonArray();
        for (String id : (ids == null || ids.isEmpty() ? call.user.id : ids).split(",")) {
            JsonObject s = statuses.get(id.trim());
            if (s != null) {
                out.add(s);
            }
        }
        return ok(out);
    }

    /** The caller sets their work status. */
    private Object setStatus(Call call) {
        JsonObject s = new JsonObject();
        s.addProperty("eid", call.user.eid);
        s.addProperty("personId", call.user.id);
        s.addProperty("status", call.str("status"));
        s.addProperty("status_en", call.str("status"));
        s.addProperty("emoji", call.str("emoji"));
        s.addProperty("type", call.str("type") == null ? "custom" : call.str("type"));
        statuses.put(call.user.id, s);
        return ok(s);
    }

    private List<JsonObject> spacesOf(String eid) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement s : spaces) {
            if (eid.equals(s.getAsJsonObject().get("eid").getAsString())) {
                out.add(s.getAsJsonObject());
            }
        }
        return out;
    }

    /** Page "page" (from 1) of "size" of the items whose field holds "key", as {"list":[...]}. */
    private JsonObject page(Call call, List<JsonObject> items, String field) {
        String key = call.str("key") == null ? "" : call.str("key");
        int page = call.str("page") == null ? 1 : Math.max(1, Integer.parseInt(call.str("page")));
        int size = call.str("size") == null ? 20 : Integer.parseInt(call.str("size"));
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject o : items) {
            if (o.get(field).getAsString().contains(key)) {
                found.add(o);
            }
        }
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < found.size() && i < page * size; i++) {
            list.add(found.get(i));
        }
        JsonObject d = new JsonObject();
        d.add("list", list);
        return d;
    }

    /** The spaces linked to the caller's company, as SpaceInfo reads them. */
    private Object spaceList(Call call) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject s : spacesOf(call.user.eid)) {
            JsonObject o = s.deepCopy();
            o.remove("partners");
            o.addProperty("eName", state().companyName(s.get("eid").getAsString()));
            o.addProperty("count", String.valueOf(s.getAsJsonArray("partners").size()));
            out.add(o);
        }
        return ok(page(call, out, "spaceName"));
    }

    /** The partner companies of space "spaceId" of the caller's company, as CooperativePerson reads them. */
    private Object partnerList(Call call) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject s : spacesOf(call.user.eid)) {
            if (s.get("id").getAsString().equals(call.str("spaceId"))) {
                for (JsonElement p : s.getAsJsonArray("partners")) {
                    JsonObject o = p.getAsJsonObject().deepCopy();
                    o.addProperty("spaceId", s.get("id").getAsString());
                    o.addProperty("eid", s.get("eid").getAsString());
                    out.add(o);
                }
            }
        }
        return ok(page(call, out, "partnerName"));
    }

    /** The department of orgId (the company's root when empty): its children, people and parents. */
    private Object orgAndPersons(Call call) {
        String orgId = call.str("orgId");
        JsonObject dept = orgId == null || orgId.isEmpty() ? root() : state().departments.get(orgId);
        if (dept == null) {
            return fail(404, "No such department");
        }
        String id = dept.get("id").getAsString();
        JsonObject d = new JsonObject();
        d.addProperty("id", id);
        d.addProperty("name", dept.get("name").getAsString());
        String parentId = dept.get("parentId").getAsString();
        if (parentId.isEmpty()) {
            d.add("parentId", null);
        } else {
            d.addProperty("parentId", parentId);
        }
        d.addProperty("personCount", String.valueOf(countUnder(id)));
        d.addProperty("unallotPersonCount", 0);
        JsonArray children = new JsonArray();
        for (JsonObject child : childrenOf(id)) {
            JsonObject c = new JsonObject();
            c.addProperty("id", child.get("id").getAsString());
            c.addProperty("name", child.get("name").getAsString());
            c.addProperty("personCount", String.valueOf(countUnder(child.get("id").getAsString())));
            c.addProperty("parentId", id);
            children.add(c);
        }
        d.add("children", children);
        JsonArray persons = new JsonArray();
        for (Store.User u : state().users.values()) {
            if (id.equals(u.dept)) {
                JsonObject p = new JsonObject();
                p.addProperty("personId", u.id);
                p.addProperty("job", u.job);
                p.addProperty("isPartJob", 0);
                p.addProperty("orgUserType", u.id.equals(leaderOf(id)) ? 1 : 0);
                persons.add(p);
            }
        }
        d.add("person", persons);
        List<JsonObject> chain = new ArrayList<>();
        for (JsonObject p = state().departments.get(parentId); p != null;
             p = state().departments.get(p.get("parentId").getAsString())) {
            JsonObject o = new JsonObject();
            o.addProperty("id", p.get("id").getAsString());
            o.addProperty("name", p.get("name").getAsString());
            chain.add(0, o);
        }
        JsonArray parents = new JsonArray();
        chain.forEach(parents::add);
        d.add("parentOrgList", parents);
        return ok(d);
    }

    /**
     * The company's people whose name, pinyin or phone holds "word" (case ignored), page "begin"
     * (from 1) of "count", as SearchContactWebRequest reads them.
     */
    private Object searchPersons(Call call) {
        String word = call.str("word") == null ? "" : call.str("word").trim().toLowerCase();
        int begin = call.str("begin") == null ? 1 : Math.max(1, Integer.parseInt(call.str("begin")));
        int count = call.str("count") == null ? 10 : Integer.parseInt(call.str("count"));
        List<JsonObject> found = new ArrayList<>();
        for (Store.User u : state().users.values()) {
            if (!word.isEmpty() && u.networks.contains(call.user.eid)
                    && (u.name.toLowerCase().contains(word)
                    || u.name.toLowerCase().replace(" ", "").contains(word.replace(" ", ""))
                    || u.phone.contains(word))) {
                found.add(person(u));
            }
        }
        JsonArray list = new JsonArray();
        int from = (begin - 1) * count;
        for (int i = from; i < found.size() && i < from + count; i++) {
            list.add(found.get(i));
        }
        JsonObject d = new JsonObject();
        d.addProperty("hasMore", found.size() > from + count);
        d.add("list", list);
        return ok(d);
    }

    /**
     * The caller's external friends whose name or phone holds the word (SearchExtPersonsWebRequest:
     * word, begin from 1, count), each under its "_ext" id: {hasMore, list}.
     */
    private Object searchExtPersons(Call call) {
        String word = call.str("word") == null ? "" : call.str("word").trim().toLowerCase();
        int begin = call.str("begin") == null ? 1 : Math.max(1, Integer.parseInt(call.str("begin")));
        int count = call.str("count") == null || "0".equals(call.str("count")) ? 10 : Integer.parseInt(call.str("count"));
        List<JsonObject> found = new ArrayList<>();
        for (String id : extFriends.getOrDefault(call.user.id, new ArrayList<>())) {
            Store.User u = state().users.get(id);
            if (!word.isEmpty() && u != null && (u.name.toLowerCase().contains(word) || u.phone.contains(word))) {
                JsonObject p = person(u);
                p.addProperty("id", id + "_ext");
                found.add(p);
            }
        }
        JsonArray list = new JsonArray();
        int from = (begin - 1) * count;
        for (int i = from; i < found.size() && i < from + count; i++) {
            list.add(found.get(i));
        }
        JsonObject d = new JsonObject();
        d.addProperty("hasMore", found.size() > from + count);
        d.add("list", list);
        return ok(d);
    }

    /** The job titles held in the caller's company, once each, as RoleListResponse reads them. */
    private Object jobTitles(Call call) {
        Store.User me = userOf(call);
        if (me == null) {
            return fail(401, "token is missing or no longer valid");
        }
        JsonArray out = new JsonArray();
        for (Store.User u : state().users.values()) {
            if (u.networks.contains(me.eid) && u.job != null && !out.contains(new com.google.gson.JsonPrimitive(u.job))) {
                out.add(u.job);
            }
        }
        return ok(out);
    }

    /** The caller changes their job title, where the company allows it. */
    private Object setJobTitle(Call call) {
        Store.User me = userOf(call);
        if (me == null) {
            return fail(401, "token is missing or no longer valid");
        }
        if (me.admin != 1 && !allowed("jobTitle")) {
            return fail(403, "Changing the job title is not allowed");
        }
        me.job = call.str("jobTitle");
        log("job title of " + me.id + ": " + me.job);
        return ok(null);
    }

    /** An admin adds department "orgName" under "parentId", with "adminUserId" as its leader. */
    private Object addDepartment(Call call) {
        Store.User me = userOf(call);
        if (me == null) {
            return fail(401, "token is missing or no longer valid");
        }
        if (me.admin != 1) {
            return fail(403, "Only an administrator can add a department");
        }
        String name = call.str("orgName");
        if (name == null || name.trim().isEmpty() || !state().departments.containsKey(call.str("parentId"))) {
            return fail(400, "A department needs a name and a parent");
        }
        JsonObject d = new JsonObject();
        d.addProperty("id", "d" + (state().departments.size() + 1));
        d.addProperty("name", name);
        d.addProperty("parentId", call.str("parentId"));
        String leader = call.str("adminUserId");
        if (leader != null && !leader.isEmpty()) {
            d.addProperty("leader", leader.split(",")[0]);
        }
        state().departments.put(d.get("id").getAsString(), d);
        log("department " + d.get("id").getAsString() + " added by " + me.id + ": " + name + " under " + call.str("parentId"));
        return ok(null);
    }

    /**
     * An admin saves a department's settings (saveSecretInfo from the tree's department settings,
     * setOrgAdmins from a light app): its name "orgName" and its leader, the first of "adminUserId".
     */
    private Object editDepartment(Call call) {
        Store.User me = userOf(call);
        if (me == null) {
            return fail(401, "token is missing or no longer valid");
        }
        if (me.admin != 1) {
            return fail(403, "Only an administrator can change a department");
        }
        JsonObject d = state().departments.get(call.str("orgId"));
        String name = call.str("orgName");
        if (d == null || name == null || name.trim().isEmpty()) {
            return fail(400, "A department and its name are needed");
        }
        d.addProperty("name", name.trim());
        String leader = call.str("adminUserId");
        if (leader != null && !leader.isEmpty()) {
            d.addProperty("leader", leader.split(",")[0]);
        } else {
            d.remove("leader");
        }
        log("department " + call.str("orgId") + " saved by " + me.id + ": " + name.trim() + ", leader " + (d.has("leader") ? d.get("leader").getAsString() : "none"));
        return ok(null);
    }

    /** An admin renames the company "eid" to info.name: its network entry and its root department. */
    private Object renameCompany(Call call) {
        Store.User me = userOf(call);
        if (me == null) {
            return fail(401, "token is missing or no longer valid");
        }
        if (me.admin != 1) {
            return fail(403, "Only an administrator can rename the company");
        }
        String eid = call.str("eid");
        JsonObject info = call.json.getAsJsonObject("info");
        String name = info == null || !info.has("name") ? "" : info.get("name").getAsString().trim();
        if (name.isEmpty() || !me.networks.contains(eid)) {
            return fail(400, "The company needs a name");
        }
        for (JsonElement n : state().company.getAsJsonArray("networks")) {
            if (n.getAsJsonObject().get("eid").getAsString().equals(eid)) {
                n.getAsJsonObject().addProperty("name", name);
            }
        }
        if (state().company.get("eid").getAsString().equals(eid)) {
            state().company.addProperty("name", name);
            for (JsonObject d : state().departments.values()) {
                if (d.get("parentId").getAsString().isEmpty()) {
                    d.addProperty("name", name);
                }
            }
        }
        log("company " + eid + " renamed by " + me.id + ": " + name);
        return ok(null);
    }

    /** A person's leaders, as LeaderListResponse reads them: their department's leader and the assigned ones. */
    private Object leadersOf(Call call) {
        if (userOf(call) == null) {
            return fail(401, "token is missing or no longer valid");
        }
        Store.User person = state().users.get(call.str("personId"));
        if (person == null) {
            return fail(404, "no such person");
        }
        JsonArray defaults = new JsonArray();
        JsonObject dept = state().departments.get(person.dept);
        if (dept != null && dept.has("leader") && !dept.get("leader").getAsString().equals(person.id)) {
            JsonObject l = leader(state().users.get(dept.get("leader").getAsString()));
            l.addProperty("ptype", 1);
            defaults.add(l);
        }
        JsonArray assigned = new JsonArray();
        for (String id : assignedLeaders.getOrDefault(person.id, new ArrayList<>())) {
            assigned.add(leader(state().users.get(id)));
        }
        JsonObject d = new JsonObject();
        d.add("defaultParentList", defaults);
        d.add("assignParentList", assigned);
        return ok(d);
    }

    private JsonObject leader(Store.User u) {
        JsonObject l = new JsonObject();
        l.addProperty("personId", u.id);
        l.addProperty("personName", u.name);
        l.addProperty("photoUrl", "");
        return l;
    }

    /** An admin assigns (or takes back) leaders of "personId": "assignParentIds", comma-separated. */
    private Object assignLeaders(Call call, boolean add) {
        Store.User me = userOf(call);
        if (me == null) {
            return fail(401, "token is missing or no longer valid");
        }
        if (me.admin != 1) {
            return fail(403, "Only an administrator can assign leaders");
        }
        String personId = call.str("personId");
        String ids = call.str("assignParentIds");
        if (!state().users.containsKey(personId) || ids == null || ids.isEmpty()) {
            return fail(400, "A person and their leaders are needed");
        }
        List<String> leaders = assignedLeaders.computeIfAbsent(personId, k -> new ArrayList<>());
        for (String id : ids.split(",")) {
            if (!state().users.containsKey(id)) {
                return fail(400, "no such person: " + id);
            }
            if (add && !leaders.contains(id)) {
                leaders.add(id);
            } else if (!add) {
                leaders.remove(id);
            }
        }
        log("leaders of " + personId + " set by " + me.id + ": " + leaders);
        return ok(null);
    }

    /** An admin moves "personId" to the department "orgId"; ProcessStatusResponse reads process 0, the move done. */
    private Object movePerson(Call call) {
        Store.User me = userOf(call);
        if (me == null) {
            return fail(401, "token is missing or no longer valid");
        }
        if (me.admin != 1) {
            return fail(403, "Only an administrator can move people");
        }
        Store.User person = state().users.get(call.str("personId"));
        String orgId = call.str("orgId");
        if (person == null || orgId == null || !state().departments.containsKey(orgId)) {
            return fail(400, "A person and a department are needed");
        }
        person.dept = orgId;
        log("person " + person.id + " moved to " + orgId + " by " + me.id);
        JsonObject d = new JsonObject();
        d.addProperty("process", 0);
        return ok(d);
    }

    private boolean allowed(String property) {
        return allowProperties.has(property) && allowProperties.get(property).getAsBoolean();
    }

    /** The departments the signed-in user belongs to. */
    private Object personOrgs(Call call) {
        JsonArray out = new JsonArray();
        JsonObject dept = state().departments.get(call.user.dept);
        if (dept != null) {
            JsonObject o = new JsonObject();
            o.addProperty("id", dept.get("id").getAsString());
            o.addProperty("name", dept.get("name").getAsString());
            o.addProperty("longName", longName(dept));
            o.addProperty("weights", 0);
            out.add(o);
        }
        return ok(out);
    }

    /** A person as the person page reads them: person(u) with their contacts and positions. */
    JsonObject personDetail(Store.User u) {
        JsonObject p = person(u);
        JsonObject dept = state().departments.get(u.dept);
        p.addProperty("wbNetworkId", u.eid);
        p.addProperty("phones", u.phone);
        p.addProperty("emails", u.email);
        p.addProperty("orgInfoId", u.dept);
        p.addProperty("fulldepartment", dept == null ? "" : longName(dept));
        JsonArray contacts = new JsonArray();
        contacts.add(contact("P", u.phone));
        contacts.add(contact("E", u.email));
        p.add("contact", contacts);
        JsonArray orgInfo = new JsonArray();
        JsonObject job = new JsonObject();
        job.addProperty("orgId", u.dept);
        job.addProperty("orgName", dept == null ? "" : dept.get("name").getAsString());
        job.addProperty("jobTitle", u.job);
        job.addProperty("isPartJob", 0);
        job.addProperty("isOrgHeader", u.id.equals(leaderOf(u.dept)) ? 1 : 0);
        orgInfo.add(job);
        p.add("orgInfo", orgInfo);
        return p;
    }

    private static JsonObject contact(String type, String value) {
        JsonObject c = new JsonObject();
        c.addProperty("type", type);
        c.addProperty("name", "P".equals(type) ? "Mobile" : "E-mail");
        c.addProperty("value", value);
        c.addProperty("permission", "R");
        return c;
    }

    JsonObject root() {
        for (JsonObject d : state().departments.values()) {
            if (d.get("parentId").getAsString().isEmpty()) {
                return d;
            }
        }
        return null;
    }

    List<JsonObject> childrenOf(String id) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject d : state().departments.values()) {
            if (id.equals(d.get("parentId").getAsString())) {
                out.add(d);
            }
        }
        return out;
    }

    int countUnder(String id) {
        int n = 0;
        for (Store.User u : state().users.values()) {
            if (id.equals(u.dept)) {
                n++;
            }
        }
        for (JsonObject child : childrenOf(id)) {
            n += countUnder(child.get("id").getAsString());
        }
        return n;
    }

    /** The leader (the "leader" user id) of a department, or null. */
    String leaderOf(String id) {
        JsonObject d = state().departments.get(id);
        return d == null || !d.has("leader") ? null : d.get("leader").getAsString();
    }

    String longName(JsonObject dept) {
        StringBuilder b = new StringBuilder(dept.get("name").getAsString());
        for (JsonObject p = state().departments.get(dept.get("parentId").getAsString()); p != null;
             p = state().departments.get(p.get("parentId").getAsString())) {
            b.insert(0, p.get("name").getAsString() + "/");
        }
        return b.toString();
    }
}
