/*
 * Part of the backend stand-in (see StubServer): accounts. Login checks the password (sent
 * DES-encoded under the account name, as LoginEncoder writes it) and issues the open token and the
 * OAuth token pair that later requests carry.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

class AccountHandler extends Handler {

    @Override
    void register() {
        open("/openaccess/user/login", this::login);
        open("/openaccess/user/logout", this::logout);
        open("/openaccess/newrest/authbydotoken", this::loginByToken);
        on("/openaccess/network/getEditionType", this::editionType);
        open("/openaccess/newrest/findNetworkInfoByEid", this::networkInfo);
        on("/snsapi/account/verify_credentials.json", this::verifyCredentials);
        on("/xuntong/authToken.action", this::authToken);
        on("/openaccess/newrest/hasDesktopLogin", this::desktopLogin);
        on("/openaccess/mineInfo/getSnsData", this::snsData);
    }

    /** The user of the request's token: the signed request's, or the open token in its body. */
    Store.User userOf(Call call) {
        return call.user != null ? call.user : state().userByToken(call.str("token"));
    }

    private Object logout(Call call) {
        state().endSession(call.token != null ? call.token : call.str("token"));
        return ok(null);
    }

    /** The company network of an eid, as GetNetworkInfoResp and NetworkInfoRequest read it. */
    private Object networkInfo(Call call) {
        if (userOf(call) == null) {
            return fail(401, "token is missing or no longer valid");
        }
        String eid = call.str("eid");
        int count = 0;
        for (Store.User u : state().users.values()) {
            if (u.networks.contains(eid)) {
                count++;
            }
        }
        JsonObject d = new JsonObject();
        d.addProperty("networkName", state().companyName(eid));
        d.addProperty("networkPhotoUrl", "");
        d.addProperty("userCount", String.valueOf(count));
        d.addProperty("allowMemberCount", true);
        return ok(d);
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
        d.addProperty("department", state().departments.get(user.dept).get("name").getAsString());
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
        return ok(loginData(user, state().startSession(user, call.str("eid"))));
    }

    /** A link's token pair (a session's OAuth token and secret) logs its user in, as UserLoginRequest does. */
    private Object loginByToken(Call call) {
        Store.Session given = state().sessions.get(String.valueOf(call.str("doToken")));
        if (given == null || !given.oauthToken.equals(call.str("doToken"))
                || !given.oauthSecret.equals(call.str("doTokenSecret"))) {
            log("token login refused");
            return fail(1001, "The token is not valid");
        }
        String eid = call.str("networkId");
        return ok(loginData(given.user, state().startSession(given.user, eid == null || eid.isEmpty() ? given.eid : eid)));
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
        d.addProperty("eid", session.eid);
        d.addProperty("wbNetworkId", session.eid);
        d.addProperty("openId", user.id);
        d.addProperty("userId", user.id);
        d.addProperty("wbUserId", user.id);
        d.addProperty("id", user.id);
        d.addProperty("oId", user.oId);
        d.addProperty("orgId", user.dept);
        d.addProperty("name", user.name);
        d.addProperty("userName", user.name);
        d.addProperty("gender", user.gender);
        d.addProperty("photoUrl", "");
        d.addProperty("phones", user.phone);
        d.addProperty("phone", user.phone);
        d.addProperty("bindedPhone", user.phone);
        d.addProperty("bindedEmail", user.email);
        d.addProperty("companyName", state().companyName(session.eid));
        d.addProperty("department", String.valueOf(state().departments.get(user.dept).get("name").getAsString()));
        d.addProperty("jobTitle", user.job);
        d.addProperty("isAdmin", user.admin);
        d.addProperty("networkSubType", "COMPANY");
        return d;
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

    /** The desktop clients signed in as the user (HasDesktopLoginRequest): the stand-in has none. */
    private Object desktopLogin(Call call) {
        JsonObject d = new JsonObject();
        d.add("devices", new com.google.gson.JsonArray());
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
