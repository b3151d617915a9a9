/*
 * Part of the backend stand-in (see StubServer): accounts. Login checks the password (sent
 * DES-encoded under the account name, as LoginEncoder writes it) and issues the open token and the
 * OAuth token pair that later requests carry. SMS codes are never sent: each issued code is logged
 * as "code for PHONE : CODE" and lives codeLifeMs(); a device asks for a code with the code token
 * that getCodeToken gave it (sent as md5(token + key)).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

class AccountHandler extends Handler {

    /** How long an issued SMS code stays good (system property stub.codeLifeMs, else 5 minutes). */
    static long codeLifeMs() {
        return Long.getLong("stub.codeLifeMs", 5 * 60 * 1000);
    }
    /** The key that getCodeToken hands out with each code token. */
    static final String CODE_KEY = "stubkey1";

    /** An SMS code issued to a phone; flag names it for a resend. */
    static class Code {
        String value;
        long issued;
        String flag;
    }

    private final Set<String> devices = new HashSet<>();
    /** phone to the code token that getCodeToken issued for it */
    private final Map<String, String> codeTokens = new HashMap<>();
    private final Map<String, Code> codes = new HashMap<>();
    /** phone to the code that passed the code screen, good for setting the password once */
    private final Map<String, String> checkedCodes = new HashMap<>();
    /** new phones that asked for a register code */
    private final Set<String> pending = new HashSet<>();
    /** users registered here whose first login into a company is still to come */
    private final Set<String> firstLogins = new HashSet<>();
    /**
     * user id to the devices the user trusts (seed "trustedDevices"); a user who trusts some
     * device has each other device checked by a phone code at login.
     */
    private final Map<String, List<JsonObject>> trusted = new HashMap<>();
    /** open token to the device (id, model) that logged in with it */
    private final Map<String, String[]> loginDevices = new HashMap<>();
    private final Random random = new Random();
    /** company (eid) to the users who asked to join it and wait for its managers */
    private final Map<String, Set<String>> applications = new HashMap<>();
    /** invitations (getShortLink with a phone): phone, name, eid and the inviter's id */
    private final List<JsonObject> invitations = new ArrayList<>();
    /** user id to the key of the user's uploaded address book (seed "contactKeys", as AppPaths.getContactKey derives it) */
    private final Map<String, String> contactKeys = new HashMap<>();
    /** user id to the phone numbers of the user's address book uploaded so far */
    private final Map<String, Set<String>> addressBooks = new HashMap<>();
    /** the lists a new user picks from (seed "industries", "scales", "followFunctions") */
    private JsonObject catalog;
    /** user id to the industry, scale and functions that the user's profile step saved */
    private final Map<String, JsonObject> userInfos = new HashMap<>();
    /** company (eid) to its authentication application (custauth/save), under review once sent */
    private final Map<String, JsonObject> authApplications = new HashMap<>();

    @Override
    void reset(JsonObject seed) {
        devices.clear();
        codeTokens.clear();
        codes.clear();
        checkedCodes.clear();
        pending.clear();
        firstLogins.clear();
        trusted.clear();
        loginDevices.clear();
        applications.clear();
        invitations.clear();
        addressBooks.clear();
        userInfos.clear();
        authApplications.clear();
        catalog = seed;
        contactKeys.clear();
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("contactKeys").entrySet()) {
            contactKeys.put(e.getKey(), e.getValue().getAsString());
        }
        if (seed.has("trustedDevices")) {
            for (JsonElement e : seed.getAsJsonArray("trustedDevices")) {
                JsonObject device = e.getAsJsonObject().deepCopy();
                trusted.computeIfAbsent(device.get("userid").getAsString(), k -> new ArrayList<>()).add(device);
            }
        }
    }

    @Override
    void register() {
        open("/openaccess/user/login", this::login);
        open("/openaccess/newrest/getUUID", this::getUuid);
        open("/openaccess/newrest/getCodeToken", this::getCodeToken);
        open("/openaccess/newrest/sendMsgByCodeLogin", this::sendLoginCode);
        open("/openaccess/newrest/sendByToken", this::sendByToken);
        open("/openaccess/newrest/sendMsgAndCreateUnactiveUser", this::sendRegisterCode);
        open("/openaccess/user/register", this::registerByCode);
        open("/openaccess/newrest/changePassword", this::changePassword);
        open("/openaccess/newrest/sendEmailToResetPassword", this::sendResetMail);
        open("/openaccess/user/logout", this::logout);
        open("/openaccess/newrest/authbydotoken", this::loginByToken);
        on("/openaccess/user/phonebind/fetchcode", this::fetchCode);
        on("/openaccess/newrest/bindPhone", this::bindPhone);
        on("/openaccess/user/bindAccountByCode", this::bindAccountByCode);
        on("/openaccess/tokenauth/getTrustedDevice", this::trustedDevices);
        on("/openaccess/tokenauth/delTrustedDevice", this::deleteTrustedDevice);
        on("/openaccess/network/getEditionType", this::editionType);
        open("/openaccess/newrest/findNetworkInfoByEid", this::networkInfo);
        on("/snsapi/account/verify_credentials.json", this::verifyCredentials);
        on("/xuntong/authToken.action", this::authToken);
        on("/openaccess/mineInfo/getSnsData", this::snsData);
        on("/openaccess/newrest/getmynetworks", this::myNetworks);
        on("/openapi/client/v1/msgassist/relation/defaultNetworkId.json", this::defaultNetwork);
        on("/openaccess/newrest/searchnetworks", this::searchNetworks);
        on("/openaccess/newrest/applyJoinNetwork", this::applyToJoin);
        on("/openaccess/user/quitNetwork", this::quitNetwork);
        on("/openaccess/newrest/joinRequestRemind", this::remindManagers);
        on("/openaccess/newrest/joinRequestCancel", this::cancelJoinRequest);
        on("/openaccess/user/getPersonsByNetworkId", this::networkMembers);
        on("/openaccess/newrest/createcompanyForV9", this::createCompany);
        on("/snsapi/invite/getShortLink.json", this::invite);
        on("/openaccess/org/getorgbyorgid", this::orgsUnder);
        on("/openaccess/newrest/getlocalreccontact", this::addressBookUsers);
        on("/openaccess/newrest/findCompanyByContacts", this::companiesOfContacts);
        open("/openaccess/user/changeUserName", this::changeUserName);
        open("/openaccess/user/bindemail", this::bindEmail);
        on("/openaccess/newrest/checkUpdatePhone", this::checkUpdatePhone);
        on("/openaccess/newrest/getFollowFunctions", call -> ok(catalog.get("followFunctions")));
        on("/openaccess/cust/getIndustryData", call -> ok(catalog.get("industries")));
        on("/openaccess/cust/getunderlinebycode", this::listByCode);
        on("/openaccess/newrest/saveUserInfos", this::saveUserInfos);
        on("/openaccess/custauth/status", this::authStatus);
        on("/openaccess/custauth/save", this::applyForAuth);
    }

    private Object getUuid(Call call) {
        devices.add(md5(call.str("uuid")));
        return ok(null);
    }

    private Object getCodeToken(Call call) {
        if (!devices.contains(call.str("uuidKey"))) {
            return fail(1101, "This device is not registered");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        codeTokens.put(call.str("phone"), token);
        JsonObject keyInfo = new JsonObject();
        keyInfo.addProperty("key", CODE_KEY);
        keyInfo.addProperty("keyUpdateTime", "1");
        JsonObject d = new JsonObject();
        d.addProperty("token", token);
        d.add("keyInfo", keyInfo);
        return ok(d);
    }

    /** The check of a code request: a known device and the phone's code token. */
    private JsonObject refuseCodeRequest(Call call) {
        String token = codeTokens.get(call.str("phone"));
        if (!devices.contains(call.str("uuidKey")) || token == null
                || !md5(token + CODE_KEY).equals(call.str("token"))) {
            return fail(1102, "The request for a code is not valid");
        }
        return null;
    }

    /** Issues a new code to the phone, logs it and answers its flag. */
    private JsonObject issueCode(String phone, String flag) {
        Code code = new Code();
        code.value = String.format("%06d", random.nextInt(1000000));
        code.issued = System.currentTimeMillis();
        code.flag = flag != null ? flag : UUID.randomUUID().toString().replace("-", "");
        codes.put(phone, code);
        log("code for " + phone + " : " + code.value);
        JsonObject d = new JsonObject();
        d.addProperty("flag", code.flag);
        return ok(d);
    }

    /**
     * Why the code (sent DES-encoded under the phone) is refused, or null when it is the phone's
     * live code; a code that passes is used up.
     */
    private String refuseCode(String phone, String encoded) {
        Code code = codes.get(phone);
        String plain = decode(phone, encoded);
        if (code == null || plain == null || !plain.equals(code.value)) {
            return "The verification code is wrong";
        }
        if (System.currentTimeMillis() - code.issued > codeLifeMs()) {
            return "The verification code has expired";
        }
        codes.remove(phone);
        checkedCodes.put(phone, code.value);
        return null;
    }

    private Object sendLoginCode(Call call) {
        JsonObject refused = refuseCodeRequest(call);
        if (refused != null) {
            return refused;
        }
        String phone = call.str("phone");
        if (state().findUser(phone) == null) {
            return fail(1103, "This phone number is not registered");
        }
        return issueCode(phone, null);
    }

    private Object sendByToken(Call call) {
        String phone = call.str("phone");
        Code code = codes.get(phone);
        if (code == null || !code.flag.equals(call.str("flag"))) {
            return fail(1104, "Ask for a new code");
        }
        return issueCode(phone, code.flag);
    }

    /** A register code goes only to a phone that has no account yet. */
    private Object sendRegisterCode(Call call) {
        JsonObject refused = refuseCodeRequest(call);
        if (refused != null) {
            return refused;
        }
        String phone = call.str("phone");
        if (state().findUser(phone) != null) {
            log("already registered: " + phone);
            return fail(2029, "This phone number is already registered");
        }
        pending.add(phone);
        return issueCode(phone, null);
    }

    /**
     * The code screen's next step (the password field holds the code): the code logs a phone's
     * account in, and makes the account of a new phone that asked for a register code.
     */
    private Object registerByCode(Call call) {
        String phone = call.str("phone");
        String refused = refuseCode(phone, call.str("password"));
        if (refused != null) {
            log("code refused for " + phone);
            return fail(2000, refused);
        }
        Store.User user = state().findUser(phone);
        if (user == null && pending.remove(phone)) {
            user = new Store.User();
            user.id = "u" + (state().users.size() + 1);
            user.oId = "o" + (state().users.size() + 1);
            user.phone = phone;
            user.name = phone;
            user.gender = "0";
            state().users.put(user.id, user);
            firstLogins.add(user.id);
            log("registered " + phone + " as " + user.id);
        }
        if (user == null) {
            return fail(1103, "This phone number is not registered");
        }
        log("code login for " + phone);
        return ok(loginData(user, state().startSession(user, null)));
    }

    /**
     * A token pair (a session's OAuth token and secret, from a link or the login before the device
     * check) logs its user in, as UserLoginRequest does.
     */
    private Object loginByToken(Call call) {
        Store.Session earlier = state().sessions.get(String.valueOf(call.str("doToken")));
        if (earlier == null || !earlier.oauthToken.equals(call.str("doToken"))
                || !earlier.oauthSecret.equals(call.str("doTokenSecret"))) {
            log("token login refused");
            return fail(1001, "The token is not valid");
        }
        String eid = call.str("networkId");
        Store.Session session = state().startSession(earlier.user, eid == null || eid.isEmpty() ? earlier.eid : eid);
        loginDevices.put(session.openToken, new String[] {call.str("deviceId"), call.str("deviceType")});
        log("token login for " + earlier.user.id);
        return ok(loginData(earlier.user, session));
    }

    /**
     * A code to a phone of the signed-in user (FetchCodeRequest): the account's own phone for the
     * device check (TrustedDevicePhoneActivity, the code screen's "trust" resend), a new phone
     * that no other user has for a bind or change (MobileBindFrameActivity, then bindPhone).
     */
    private Object fetchCode(Call call) {
        String phone = call.str("phone");
        Store.User holder = state().findUser(phone);
        if (phone == null || phone.isEmpty() || holder != null && holder != call.user) {
            log("phone code refused for " + call.user.id + " : " + phone);
            return fail(1106, "This phone number is already bound to another account");
        }
        return issueCode(phone, null);
    }

    /**
     * The bind or change step after the code (BindPhoneApiRequest: phone and the code DES-encoded
     * under it): the phone, which no other user has, becomes the account's; the old one no
     * longer logs in.
     */
    private Object bindPhone(Call call) {
        String phone = call.str("phone");
        Store.User holder = state().findUser(phone);
        if (phone == null || phone.isEmpty() || holder != null && holder != call.user) {
            log("phone bind refused for " + call.user.id + " : " + phone);
            return fail(1113, "This phone number is already bound to another account");
        }
        String refused = refuseCode(phone, call.str("checkCode"));
        if (refused != null) {
            log("code refused for " + phone);
            return fail(2000, refused);
        }
        call.user.phone = phone;
        log("phone of " + call.user.id + " : " + phone);
        return ok(null);
    }

    /** The code of the device check: type "2" trusts the device that logged in with the open token. */
    private Object bindAccountByCode(Call call) {
        String phone = call.str("account");
        String refused = refuseCode(phone, call.str("checkCode"));
        if (refused != null) {
            log("code refused for " + phone);
            return fail(2000, refused);
        }
        String[] device = loginDevices.get(call.str("token"));
        if ("2".equals(call.str("type")) && device != null && device[0] != null) {
            JsonObject d = new JsonObject();
            d.addProperty("userid", call.user.id);
            d.addProperty("deviceId", device[0]);
            d.addProperty("deviceName", device[1] == null ? "Android" : device[1]);
            d.addProperty("deviceOSVersion", "15");
            d.addProperty("deviceBrand", "Android");
            d.addProperty("deviceOS", "Android");
            d.addProperty("deviceIdentifier", device[0]);
            trusted.computeIfAbsent(call.user.id, k -> new ArrayList<>()).add(d);
            log("trusted " + device[0] + " for " + call.user.id);
        }
        return ok(null);
    }

    private Object trustedDevices(Call call) {
        JsonArray a = new JsonArray();
        for (JsonObject d : trusted.getOrDefault(call.user.id, new ArrayList<>())) {
            a.add(d);
        }
        return ok(a);
    }

    private Object deleteTrustedDevice(Call call) {
        List<JsonObject> devices = trusted.getOrDefault(call.user.id, new ArrayList<>());
        String id = call.str("deviceId");
        if (!devices.removeIf(d -> d.get("deviceId").getAsString().equals(id))) {
            return fail(1107, "No such trusted device");
        }
        log("untrusted " + id + " for " + call.user.id);
        return ok(null);
    }

    /** Drops the session of the token (the signed request's, or the open token of the body). */
    private Object logout(Call call) {
        Store.User user = userOf(call);
        state().endSession(call.token != null ? call.token : call.str("token"));
        if (call.str("token") != null) {
            state().endSession(call.str("token"));
        }
        log("logout " + (user == null ? "" : user.id));
        return ok(null);
    }

    /** The reset mail is never sent: its link is logged as "reset mail for EMAIL : LINK". */
    private Object sendResetMail(Call call) {
        String email = call.str("email");
        Store.User user = email == null ? null : state().findUser(email);
        if (user == null || !email.equalsIgnoreCase(user.email)) {
            return fail(1105, "No account has this e-mail address");
        }
        log("reset mail for " + email + " : http://127.0.0.1:" + StubServer.PORT + "/reset/"
                + UUID.randomUUID().toString().replace("-", ""));
        return ok(null);
    }

    /** Sets the password of the phone whose code just passed the code screen. */
    private Object changePassword(Call call) {
        String phone = call.str("phone");
        String checked = checkedCodes.get(phone);
        Store.User user = state().findUser(phone);
        if (user == null || checked == null || !checked.equals(decode(phone, call.str("checkCode")))) {
            return fail(2000, "The verification code is wrong");
        }
        checkedCodes.remove(phone);
        user.password = decode(phone, call.str("password"));
        log("password set for " + phone);
        return ok(null);
    }

    /** The users who belong to a company. */
    private List<Store.User> membersOf(String eid) {
        List<Store.User> members = new ArrayList<>();
        for (Store.User u : state().users.values()) {
            if (u.networks.contains(eid)) {
                members.add(u);
            }
        }
        return members;
    }

    /** A company as CompanyNetwork reads it, with the user's standing in it (JOINED, APPLYED or ""). */
    private JsonObject network(String eid, Store.User user) {
        JsonArray managers = new JsonArray();
        for (Store.User u : membersOf(eid)) {
            if (u.admin == 1) {
                JsonObject m = new JsonObject();
                m.addProperty("userid", u.id);
                m.addProperty("name", u.name);
                m.addProperty("phone", u.phone);
                m.addProperty("photourl", "");
                managers.add(m);
            }
        }
        JsonObject n = new JsonObject();
        n.addProperty("networkid", eid);
        n.addProperty("eid", eid);
        n.addProperty("networkname", state().companyName(eid));
        n.addProperty("networkphotourl", "");
        n.addProperty("networkSubType", "COMPANY");
        n.addProperty("usercount", String.valueOf(membersOf(eid).size()));
        n.add("managers", managers);
        boolean joined = user.networks.contains(eid);
        if (invitedTo(eid, user) != null) {
            n.addProperty("applydata", "invited by " + state().findUser(invitedTo(eid, user).get("inviter").getAsString()).name);
        }
        n.addProperty("unstatus", joined ? "JOINED"
                : applications.getOrDefault(eid, new HashSet<>()).contains(user.id) ? "APPLYED" : "");
        n.addProperty("joinable", !joined);
        n.addProperty("defNetwork", joined && eid.equals(user.networks.get(0)));
        return n;
    }

    /** The companies the user belongs to or asked to join, as GetCompanyContactsResp reads them (CompanyNetwork). */
    private Object myNetworks(Call call) {
        JsonArray a = new JsonArray();
        for (String eid : call.user.networks) {
            a.add(network(eid, call.user));
        }
        for (Map.Entry<String, Set<String>> e : applications.entrySet()) {
            if (e.getValue().contains(call.user.id)) {
                a.add(network(e.getKey(), call.user));
            }
        }
        Set<String> listed = new HashSet<>();
        for (JsonObject i : invitations) {
            String eid = i.get("eid").getAsString();
            if (i.get("phone").getAsString().equals(call.user.phone) && !call.user.networks.contains(eid)
                    && !applications.getOrDefault(eid, new HashSet<>()).contains(call.user.id) && listed.add(eid)) {
                a.add(network(eid, call.user));
            }
        }
        return ok(a);
    }

    /** Companies whose name holds the keywords, one page (begin, count) at a time. */
    private Object searchNetworks(Call call) {
        String keywords = String.valueOf(call.str("keywords")).trim().toLowerCase();
        int begin = Integer.parseInt(call.str("begin") == null ? "0" : call.str("begin"));
        int count = Integer.parseInt(call.str("count") == null ? "20" : call.str("count"));
        JsonArray a = new JsonArray();
        int found = 0;
        for (JsonElement e : state().company.getAsJsonArray("networks")) {
            String eid = e.getAsJsonObject().get("eid").getAsString();
            if (!keywords.isEmpty() && state().companyName(eid).toLowerCase().contains(keywords)
                    && found++ >= begin && a.size() < count) {
                a.add(network(eid, call.user));
            }
        }
        log("search companies '" + keywords + "' : " + a.size());
        return ok(a);
    }

    /** QuitNetworkRequest: the user leaves the company "networkId" (QuitNetworkResponse reads nothing). */
    private Object quitNetwork(Call call) {
        String eid = call.str("networkId");
        if (!call.user.networks.remove(eid)) {
            return fail(400, "not a member of " + eid);
        }
        log("user " + call.user.id + " quit company " + eid);
        return ok(null);
    }

    /**
     * A request to join a company waits for its managers (100030); a member is told so (100031).
     * The answer carries the company as NetworkInfoResponse reads it.
     */
    private Object applyToJoin(Call call) {
        String eid = call.str("networkid");
        if (eid == null || !hasNetwork(eid)) {
            return fail(1108, "No such company");
        }
        JsonObject answer;
        if (!call.user.networks.contains(eid) && invitedTo(eid, call.user) != null) {
            // an invited user joins at once
            call.user.networks.add(eid);
            log("invitation accepted by " + call.user.id + " : " + eid);
        }
        if (call.user.networks.contains(eid)) {
            answer = ok(networkData(eid));
            answer.addProperty("errorCode", 100031);
        } else {
            applications.computeIfAbsent(eid, k -> new HashSet<>()).add(call.user.id);
            log("join request from " + call.user.id + " to " + eid + " (" + call.str("type") + ") : " + call.str("msg"));
            answer = ok(networkData(eid));
            answer.addProperty("errorCode", 100030);
        }
        return answer;
    }

    /** The user's waiting request to join: its company's managers are reminded of it. */
    private Object remindManagers(Call call) {
        String eid = call.str("networkid");
        if (!applications.getOrDefault(eid, new HashSet<>()).contains(call.user.id)) {
            return fail(1110, "There is no request to join this company");
        }
        List<String> managers = new ArrayList<>();
        for (Store.User u : membersOf(eid)) {
            if (u.admin == 1) {
                managers.add(u.id);
            }
        }
        log("remind " + managers + " of the request from " + call.user.id + " to join " + eid);
        return ok(null);
    }

    /** The user takes back the request to join. */
    private Object cancelJoinRequest(Call call) {
        String eid = call.str("networkid");
        if (!applications.getOrDefault(eid, new HashSet<>()).remove(call.user.id)) {
            return fail(1110, "There is no request to join this company");
        }
        log("request from " + call.user.id + " to join " + eid + " cancelled");
        return ok(null);
    }

    private boolean hasNetwork(String eid) {
        for (JsonElement e : state().company.getAsJsonArray("networks")) {
            if (e.getAsJsonObject().get("eid").getAsString().equals(eid)) {
                return true;
            }
        }
        return false;
    }

    /** The invitation of the user's phone to the company, or null. */
    private JsonObject invitedTo(String eid, Store.User user) {
        for (JsonObject i : invitations) {
            if (i.get("eid").getAsString().equals(eid) && i.get("phone").getAsString().equals(user.phone)) {
                return i;
            }
        }
        return null;
    }

    /**
     * The invitation link of the user's company (ShareInfo); with invite_phone the phone is invited,
     * and isExistAcc tells whether it already has an account.
     */
    private Object invite(Call call) {
        String eid = state().sessions.get(call.token).eid;
        String code = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
        String phone = call.str("invite_phone");
        JsonObject d = new JsonObject();
        d.addProperty("url", "http://127.0.0.1:" + StubServer.PORT + "/invite/" + code);
        d.addProperty("title", state().companyName(eid));
        d.addProperty("description", call.user.name + " invites you to " + state().companyName(eid));
        if (phone != null && !phone.isEmpty()) {
            JsonObject i = new JsonObject();
            i.addProperty("phone", phone);
            i.addProperty("name", call.str("invite_name") == null ? "" : call.str("invite_name"));
            i.addProperty("eid", eid);
            i.addProperty("inviter", call.user.id);
            i.addProperty("code", code);
            invitations.add(i);
            d.addProperty("isExistAcc", state().findUser(phone) != null);
            log("invite " + phone + " (" + i.get("name").getAsString() + ") to " + eid + " by " + call.user.id);
        }
        return ok(d);
    }

    /**
     * The department picker's tree (GetOrgByOrgIdRequest): without orgId the company's top
     * department, else the departments right under orgId.
     */
    private Object orgsUnder(Call call) {
        String orgId = call.str("orgId");
        JsonArray a = new JsonArray();
        for (JsonObject d : state().departments.values()) {
            String parent = d.get("parentId").getAsString();
            if (orgId == null || orgId.isEmpty() ? parent.isEmpty() : orgId.equals(parent)) {
                String id = d.get("id").getAsString();
                boolean leaf = true;
                for (JsonObject c : state().departments.values()) {
                    leaf &= !id.equals(c.get("parentId").getAsString());
                }
                JsonObject o = new JsonObject();
                o.addProperty("id", id);
                o.addProperty("orgName", d.get("name").getAsString());
                o.addProperty("parentId", parent);
                o.addProperty("isLeaf", leaf);
                a.add(o);
            }
        }
        return ok(a);
    }

    /**
     * The contacts that the app uploads from the phone's address book (RecentContactsRequest: a JSON
     * list of ContactDetail, AES/ECB zero-padded under the user's contact key) are kept, since each
     * is sent once; the answer lists the users among all of them, each JOINED or APPLYED as the
     * session's company holds them, else "".
     */
    private Object addressBookUsers(Call call) throws Exception {
        String content = call.str("contacts");
        Set<String> book = addressBook(call.user, content == null || content.isEmpty() ? null : decrypt(call.user, content));
        String eid = state().sessions.get(call.token).eid;
        JsonArray a = new JsonArray();
        for (String phone : book) {
            Store.User u = state().findUser(phone);
            if (u != null) {
                JsonObject m = new JsonObject();
                m.addProperty("userid", u.id);
                m.addProperty("name", u.name);
                m.addProperty("phone", u.phone);
                m.addProperty("photourl", "");
                m.addProperty("unstatus", u.networks.contains(eid) ? "JOINED"
                        : applications.getOrDefault(eid, new HashSet<>()).contains(u.id) ? "APPLYED" : "");
                a.add(m);
            }
        }
        log("address book of " + call.user.id + " : " + book.size() + " phones, " + a.size() + " users");
        return ok(a);
    }

    private String decrypt(Store.User user, String content) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(String.valueOf(contactKeys.get(user.id))
                .getBytes(StandardCharsets.UTF_8), "AES"));
        return new String(cipher.doFinal(Base64.getMimeDecoder().decode(content)), StandardCharsets.UTF_8).trim();
    }

    /** The user's uploaded address book, with the phones of the ContactDetail list (JSON) added. */
    private Set<String> addressBook(Store.User user, String contacts) {
        Set<String> book = addressBooks.computeIfAbsent(user.id, k -> new LinkedHashSet<>());
        if (contacts != null) {
            for (JsonElement c : JsonParser.parseString(contacts).getAsJsonArray()) {
                if (c.getAsJsonObject().has("phones")) {
                    for (JsonElement phone : c.getAsJsonObject().getAsJsonArray("phones")) {
                        book.add(phone.getAsString());
                    }
                }
            }
        }
        return book;
    }

    /**
     * The companies that the users in the address book (FindCompanyRequest sends it as plain JSON)
     * belong to, each with those users and their count (hitcount), as CompanyNetwork reads them.
     */
    private Object companiesOfContacts(Call call) {
        Map<String, JsonArray> found = new LinkedHashMap<>();
        for (String phone : addressBook(call.user, call.str("contacts"))) {
            Store.User u = state().findUser(phone);
            for (String eid : u == null ? new ArrayList<String>() : u.networks) {
                JsonObject m = new JsonObject();
                m.addProperty("userid", u.id);
                m.addProperty("name", u.name);
                m.addProperty("phone", u.phone);
                m.addProperty("photourl", "");
                found.computeIfAbsent(eid, k -> new JsonArray()).add(m);
            }
        }
        JsonArray a = new JsonArray();
        for (Map.Entry<String, JsonArray> e : found.entrySet()) {
            JsonObject n = network(e.getKey(), call.user);
            n.add("users", e.getValue());
            n.addProperty("hitcount", e.getValue().size());
            a.add(n);
        }
        log("companies of the contacts of " + call.user.id + " : " + found.keySet());
        return ok(a);
    }

    /** The name step after registration (ChangeUserNameRequest carries the token in its body). */
    private Object changeUserName(Call call) {
        Store.User user = userOf(call);
        String name = call.str("userName");
        if (user == null) {
            return fail(401, "token is missing or no longer valid");
        }
        if (name == null || name.trim().isEmpty()) {
            return fail(1111, "The name is empty");
        }
        user.name = name.trim();
        log("name of " + user.id + " : " + user.name);
        return ok(null);
    }

    /**
     * Binds an e-mail to the account (BindEmailRequest: token, email and the account's password
     * DES-encoded under the e-mail): the password must be the account's and the e-mail no other
     * user's; the e-mail then logs the user in too.
     */
    private Object bindEmail(Call call) {
        Store.User user = userOf(call);
        String email = call.str("email");
        if (user == null) {
            return fail(401, "token is missing or no longer valid");
        }
        Store.User holder = state().findUser(email);
        if (email == null || !email.contains("@") || holder != null && holder != user) {
            return fail(1112, "This e-mail is already bound to another account");
        }
        if (!user.password.equals(decode(email, call.str("password")))) {
            return fail(1001, "The password is wrong");
        }
        user.email = email;
        log("email of " + user.id + " : " + email);
        return ok(null);
    }

    /** Whether the user may change to the phone (CheckUpdatePhoneRequest): not when another user has it. */
    private Object checkUpdatePhone(Call call) {
        String phone = call.str("phone");
        Store.User holder = state().findUser(phone);
        if (phone == null || phone.isEmpty() || holder != null && holder != call.user) {
            log("phone change refused for " + call.user.id + " : " + phone);
            return fail(1113, "This phone number is already bound to another account");
        }
        log("phone change allowed for " + call.user.id + " : " + phone);
        return ok(null);
    }

    /** The industries or the company sizes (code "industry" / "scale"), as Industry reads them (id, name). */
    private Object listByCode(Call call) {
        JsonArray a = new JsonArray();
        for (JsonElement e : catalog.getAsJsonArray("scale".equals(call.str("code")) ? "scales" : "industries")) {
            JsonObject i = new JsonObject();
            i.add("id", e.getAsJsonObject().get("id"));
            i.add("name", e.getAsJsonObject().get("name"));
            a.add(i);
        }
        return ok(a);
    }

    /** The profile step after registration: industry, company size and the functions the user follows. */
    private Object saveUserInfos(Call call) {
        JsonObject info = new JsonObject();
        for (String key : new String[] {"industry", "scale", "functions"}) {
            info.addProperty(key, call.str(key) == null ? "" : call.str(key));
        }
        userInfos.put(call.user.id, info);
        log("user infos of " + call.user.id + " : " + info);
        return ok(null);
    }

    /**
     * The session company's authentication as AuthCheckResponse reads it: status -1 (none) or 0
     * (under review: the stand-in never decides), whether the user is an admin, and its benefits.
     */
    private Object authStatus(Call call) {
        JsonObject d = new JsonObject();
        d.addProperty("status", authApplications.containsKey(state().sessions.get(call.token).eid) ? 0 : -1);
        d.addProperty("isAuth", false);
        d.addProperty("isAdmin", call.user.admin == 1);
        d.add("features", catalog.get("authFeatures"));
        return ok(d);
    }

    /** An admin's application to authenticate the session's company. */
    private Object applyForAuth(Call call) {
        String eid = state().sessions.get(call.token).eid;
        if (call.user.admin != 1) {
            return fail(1112, "Only an admin can apply");
        }
        authApplications.put(eid, call.json);
        log("authentication of " + eid + " asked by " + call.user.id + " : " + call.str("companyName")
                + " / " + call.str("organCode") + " / " + call.str("applyer"));
        return ok(null);
    }

    /** A new company (the next free eid) with the signed-in user as its first member. */
    private Object createCompany(Call call) {
        String name = call.str("companyname");
        if (name == null || name.trim().isEmpty()) {
            return fail(1109, "The company needs a name");
        }
        long eid = 0;
        for (JsonElement e : state().company.getAsJsonArray("networks")) {
            eid = Math.max(eid, Long.parseLong(e.getAsJsonObject().get("eid").getAsString()));
        }
        JsonObject n = new JsonObject();
        n.addProperty("eid", String.valueOf(eid + 1));
        n.addProperty("name", name.trim());
        n.addProperty("subType", "COMPANY");
        state().company.getAsJsonArray("networks").add(n);
        call.user.networks.add(String.valueOf(eid + 1));
        log("company " + (eid + 1) + " '" + name.trim() + "' created by " + call.user.id);
        return ok(null);
    }

    /** The members of a company, as PersonsByNetworkIdRequest reads them (PersonInfo). */
    private Object networkMembers(Call call) {
        JsonArray a = new JsonArray();
        for (Store.User u : membersOf(String.valueOf(call.str("networkId")))) {
            JsonObject p = new JsonObject();
            p.addProperty("name", u.name);
            p.addProperty("isAdmin", u.admin == 1);
            p.addProperty("isManager", u.admin == 1);
            p.addProperty("photoUrl", "");
            a.add(p);
        }
        return ok(a);
    }

    /** The user's default company: the first one the user joined. */
    private Object defaultNetwork(Call call) {
        JsonObject d = new JsonObject();
        d.addProperty("defNetworkId", call.user.networks.isEmpty() ? "" : call.user.networks.get(0));
        return ok(d);
    }

    /** The user of the request's token: the signed request's, or the open token in its body. */
    Store.User userOf(Call call) {
        return call.user != null ? call.user : state().userByToken(call.str("token"));
    }

    /** The company network of an eid, as GetNetworkInfoResp and NetworkInfoRequest read it. */
    private Object networkInfo(Call call) {
        if (userOf(call) == null) {
            return fail(401, "token is missing or no longer valid");
        }
        return ok(networkData(call.str("eid")));
    }

    /** A company as GetNetworkInfoResp and NetworkInfoResponse read it. */
    private JsonObject networkData(String eid) {
        JsonObject d = new JsonObject();
        d.addProperty("networkName", state().companyName(eid));
        d.addProperty("networkPhotoUrl", "");
        d.addProperty("userCount", String.valueOf(membersOf(eid).size()));
        d.addProperty("allowMemberCount", true);
        return d;
    }

    /** The signed-in user, bare (no envelope), as VerifyCredentialsRequest hands it to User(JSONObject). */
    private Object verifyCredentials(Call call) {
        Store.User user = call.user;
        String eid = user.eid;
        JsonObject d = new JsonObject();
        d.addProperty("id", user.id);
        d.addProperty("name", user.name);
        d.addProperty("screen_name", user.name);
        d.addProperty("user_name", user.phone);
        d.addProperty("email", user.email);
        d.addProperty("department", user.dept == null ? "" : state().departments.get(user.dept).get("name").getAsString());
        d.addProperty("job_title", user.job);
        d.addProperty("profile_image_url", "");
        d.addProperty("companyName", state().companyName(eid));
        d.addProperty("domainName", "");
        d.addProperty("publicUser", false);
        d.addProperty("networkType", "COMPANY");
        return d;
    }

    private Object login(Call call) {
        String account = call.str("userName");
        Store.User user = state().findUser(account);
        String password = decode(account, call.str("password"));
        if (user == null || !user.password.equals(password)) {
            log("login refused for " + account);
            return fail(1001, "The account or password is wrong");
        }
        log("login " + account);
        if (user.networks.isEmpty()) {
            // no company yet: the answer still carries the login, and the app goes on to find one
            JsonObject answer = fail(2025, "You have not joined a company yet");
            answer.add("data", loginData(user, state().startSession(user, null)));
            return answer;
        }
        Store.Session session = state().startSession(user, call.str("eid"));
        JsonObject data = loginData(user, session);
        loginDevices.put(session.openToken, new String[] {call.str("deviceId"), call.str("deviceType")});
        List<JsonObject> devices = trusted.get(user.id);
        if (devices != null && !devices.isEmpty()) {
            boolean known = false;
            for (JsonObject d : devices) {
                known |= d.get("deviceId").getAsString().equals(call.str("deviceId"));
            }
            data.addProperty("isTrustedDevice", known);
            if (!known) {
                log("untrusted device for " + account + ": " + call.str("deviceId"));
            }
        }
        return ok(data);
    }

    /** The company's paid edition (EditionTypeRequest) is a licence matter: the stand-in always refuses. */
    private Object editionType(Call call) {
        log("edition refused for " + call.str("eid"));
        return fail(403, "No edition licence");
    }

    /** The login answer in the shape BaseLoginRequest.LoginResponse reads. */
    JsonObject loginData(Store.User user, Store.Session session) {
        JsonObject d = new JsonObject();
        d.addProperty("token", session.openToken);
        d.addProperty("oauth_token", session.oauthToken);
        d.addProperty("oauth_token_secret", session.oauthSecret);
        d.addProperty("eid", session.eid == null ? "" : session.eid);
        d.addProperty("wbNetworkId", session.eid == null ? "" : session.eid);
        d.addProperty("openId", user.id);
        d.addProperty("userId", user.id);
        d.addProperty("wbUserId", user.id);
        d.addProperty("id", user.id);
        d.addProperty("oId", user.oId);
        d.addProperty("orgId", user.dept == null ? "" : user.dept);
        d.addProperty("name", user.name);
        d.addProperty("userName", user.name);
        d.addProperty("gender", user.gender);
        d.addProperty("photoUrl", "");
        d.addProperty("phones", user.phone);
        d.addProperty("phone", user.phone);
        d.addProperty("bindedPhone", user.phone);
        d.addProperty("bindedEmail", user.email == null ? "" : user.email);
        d.addProperty("companyName", session.eid == null ? "" : state().companyName(session.eid));
        d.addProperty("department", user.dept == null ? "" : state().departments.get(user.dept).get("name").getAsString());
        d.addProperty("jobTitle", user.job == null ? "" : user.job);
        d.addProperty("isAdmin", user.admin);
        d.addProperty("networkSubType", "COMPANY");
        // the first login of a registered user into a company: the app then asks for the name
        d.addProperty("isMobileFirstLogin", user.networks.contains(session.eid) && firstLogins.remove(user.id));
        return d;
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(String.valueOf(s).getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Reverses LoginEncoder.encryptDes: the key (and IV) is the account's first 8 bytes. */
    static String decode(String account, String secret) {
        if (account == null || secret == null) {
            return null;
        }
        try {
            byte[] key = new byte[8];
            byte[] a = account.getBytes(StandardCharsets.UTF_8);
            System.arraycopy(a, 0, key, 0, Math.min(8, a.length));
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DES"), new IvParameterSpec(key));
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(secret)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /** The IM side accepts the open token (AuthTokenRequest): no own home page, organisation visible. */
    private Object authToken(Call call) {
        JsonObject extra = new JsonObject();
        extra.addProperty("tab", 0);
        extra.addProperty("searchSummary", "");
        extra.addProperty("hasOrgPermission", true);
        JsonObject d = new JsonObject();
        d.addProperty("homePage", "");
        d.add("extraData", extra);
        return ok(d);
    }

    /** The user's social counts (SnsData): nothing unread in the stand-in. */
    private Object snsData(Call call) {
        JsonObject d = new JsonObject();
        d.addProperty("news", 0);
        d.addProperty("energy", 0);
        d.addProperty("medal", 0);
        d.addProperty("redPacket", 0);
        return ok(d);
    }
}
