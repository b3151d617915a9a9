package com.dornemex.eas.eclite.model;

import android.text.TextUtils;

import com.melvenix.android.config.ServerConfig;
import com.melvenix.android.util.ListUtils;
import com.dornemex.eas.eclite.ui.util.Md5Util;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.media.PhotoHolder.BaseModel;
import com.galvonex.contact.status.model.WorkStatus;
import com.galvonex.im.forward.ForwardTarget;
import com.galvonex.logsdk.LogSdk2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * User person entity
 *
 * @ClassName: Person
 */
public class Person extends BaseModel implements ForwardTarget {
    private static final long serialVersionUID = 1L;

    public String id; // Contact ID
    public String picId;
    public int share = 1;// Share or not
    public int fold = 0; // 1 if folded, 0 otherwise
    public List<MenuItem> menu = new ArrayList<MenuItem>();
    public String menuStr;
    public String name; // name
    public String userName;
    public String pinyin; // Full pinyin of the name
    public String department;// The department
    public String company;// Company info as JSON (vipType, isAuth)
    public String company_name;
    public String jobTitle;// Job title
    public String wbUserId; // User Id, may be null
    public int hasOpened; // 1 if the address book is open, 0 if not, -1 when status is 0; derived from status >> 1
    public int status; // Bit flags: bit 0 activated, bit 1 opened, bit 2 favorited, bit 3 public account
    public int isHidePhone; // Whether to hide the phone number
    public String remark_name;
    public String remark_companyname; // Company name remark
    public int childPosition;
    public int groupPosition;
    public String userId; // The user Id
    public String identity_postion; // Job
    public int canUnsubscribe; // Whether unsubscribing is allowed
    public int isAdminRight; // Administrator privilege, 1 yes 0 no
    public int manager = 0;// Whether the user is an admin
    public String note;// remarks
    public int reply; // Public account whether to reply
    public String clientId;
    public int gender;
    public String remark;
    public int greeted = 0; // Add whether friend has been greeted, 0: no 1: already said hello
    public String eid; // company Id
    public int sychFlag; // Synchronous flag
    public int subscribe;
    public String activeTime; // Activated time
    public String lastUseTime; // Use the recent time
    public String remindRegisterTime;
    /**
     * External friend status, 1 for an external friend
     */
    public int extstatus;
    /**
     * Remarks on the friend, parsed from "remark"
     */
    public String friendRemarks;
    public int ctFlag = 0;
    public boolean isShowInSelectViewBottm = true;// Whether shown at the bottom of the select view
    public String workStatus;
    public boolean isFake = false;
    public String sortLetter;
    public String stort = "";
    public boolean isNotShowJob = false;
    public String i18nNames;
    public String[] pinyins;

    /**
     * Work status as JSON
     */
    public String workStatusJson;
    /**
     * Work status parsed from workStatusJson
     */
    public WorkStatus statusInfo;
    public boolean isFirstAlphabet = false;
    public boolean reject;
    public boolean isContactFriend = false;
    public String contactName;
    public String defaultPhone;
    public String contactNamePY;
    public String contactUserStatus;
    /**
     * The role information
     */
    public String roleInfoStr;
    /**
     * Role information
     */
    public List<String> roleInfo;
    public String longOrgIdsStr;
    public String oid;
    public String eName;
    public String recommend;

    public static String getPersonExtIdById(String wbId) {
        // An id that already ends with the external suffix is returned unchanged, and so is an
        // empty or null one.
        String id = wbId;
        if (!TextUtils.isEmpty(wbId)) {
            if (wbId.endsWith(ServerConfig.extSuffix)) {
                id = wbId;
            } else {
                Person mPerson = Cache.getPersonByWbId(wbId);
                if (mPerson != null) {
                    id = mPerson.getPersonExtId(mPerson);
                } else {
                    // A wbId with no cached person yields null rather than the input.
                    id = null;
                }
            }
        }
        return id;

    }

    /**
     * Missing or null keys give false, 0 or null instead of throwing.
     */
    public static boolean getBoolean(JSONObject json, String key) throws Exception {
        return json.has(key) && !json.isNull(key) ? json.optBoolean(key) : false;
    }

    public static int getInt(JSONObject json, String key) throws Exception {
        return json.has(key) && !json.isNull(key) ? json.getInt(key) : 0;
    }

    public static String getString(JSONObject json, String key) throws Exception {
        return json.has(key) && !json.isNull(key) ? json.getString(key) : null;
    }

    public static Person parse(JSONObject json) throws Exception {
        Person p;
        // The id-only form reads the person from the cache. If nothing is cached, a person holding
        // only the id is created.
        if (json.has("id") && !json.has("name")) {
            // Only the contact ID is given, no contact details.
            p = Cache.getPersonByWbId(getString(json, "id"));
            if (p == null) {
                p = new Person();
                p.id = getString(json, "id");
            }
            p.pinyin = "";
        } else {
            p = new Person();
            p.eName = getString(json, "eName");
            p.share = json.optBoolean("share", true) ? 1 : 0;
            p.id = getString(json, "id");
            p.name = getString(json, "name");
            p.userName = getString(json, "userName");
            p.pinyin = getString(json, "fullPinyin");
            p.defaultPhone = getString(json, "defaultPhone");
            p.department = getString(json, "department");
            p.jobTitle = getString(json, "jobTitle");
            p.photoUrl = getString(json, "photoUrl");
            p.photoId = getString(json, "photoId");
            // The photoId just read is always overwritten by the MD5 of photoUrl, or by "" when
            // there is no URL.
            p.photoId = StringUtils2.isEmpty(p.photoUrl) ? "" : Md5Util.md5(p.photoUrl);
            p.hasOpened = getBoolean(json, "hasOpened") ? 1 : 0;
            p.isHidePhone = getInt(json, "isHidePhone");
            // status overrides the hasOpened flag: 0 gives -1, otherwise status shifted right by
            // one. For example, status 10 (binary 1010) gives 5, not just bit 1.
            if (json.has("status")) {
                int xi = getInt(json, "status");
                if (xi == 0) {
                    p.hasOpened = -1;
                } else {
                    p.hasOpened = (xi >> 1);
                }
            }
            p.status = getInt(json, "status");
            if (json.has("activeTime")) {
                p.activeTime = getString(json, "activeTime");
            }
            p.greeted = getInt(json, "greeted");
            p.clientId = getString(json, "clientId");
            p.menuStr = getString(json, "menu");
            // get menus
            if (json.has("menu") && !json.isNull("menu")) {
                JSONArray array = json.getJSONArray("menu");
                for (int i = 0; i < array.length(); i++) {
                    p.menu.add(MenuItem.parse(array.getJSONObject(i)));
                }
            }
            if (json.has("subscribe")) {
                // The meaning is inverted: subscribed true is stored as 0 and false as 1.
                p.subscribe = getBoolean(json, "subscribe") ? 0 : 1;// Stored as 1 when not subscribed
            }
            if (json.has("fold")) {
                p.fold = getBoolean(json, "fold") ? 1 : 0;
            }
            if (json.has("manager")) {
                p.manager = getBoolean(json, "manager") ? 1 : 0;
            }
            // This relies on status being set above, because isPublicAccount reads it. For a
            // non-public account isAdmin overrides manager.
            if (json.has("isAdmin") && !p.isPublicAccount()) {// isAdmin applies only to non-public accounts
                p.manager = json.optInt("isAdmin", 0);
            }
            p.reply = getBoolean(json, "reply") ? 1 : 0;
            p.canUnsubscribe = getBoolean(json, "canUnsubscribe") ? 1 : 0;
            p.note = getString(json, "note");
            p.wbUserId = getString(json, "wbUserId");
            // These use optString and optInt, so a missing key gives "" or 0, unlike the getString
            // fields above, which give null.
            p.eid = json.optString("eid");
            p.oid = json.optString("oid");
            p.gender = json.optInt("gender");
            p.friendRemarks = json.optString("remark");
            p.extstatus = json.optInt("extStatus");
            p.reject = getBoolean(json, "reject");
        }
        return p;
    }

    /**
     * Whether the address book is open, from bit 1 of status.
     */
    public boolean hasOpened() {
        return ((status >> 1) & 1) == 1;
    }

    /**
     * Whether the account is activated, from bit 0 of status.
     */
    public boolean isAcitived() {
        return ((status) & 1) == 1;
    }

    /**
     * Whether to get CRM administrator privileges
     *
     * @return boolean
     */
    public boolean isAdminRight() {
        return isAdminRight == 1;
    }

    /**
     * Whether to share
     */
    public boolean isCanShare(String personOwner) {
        // personOwner is not used. Non-public accounts can always share; public ones only when
        // share is 1.
        return !isPublicAccount() || share == 1;

    }

    /**
     * Whether this is an external friend
     */
    public boolean isExtFriend() {
        return extstatus == 1;
    }

    public int getExtPersonCompanyVipType(Person p) {
        int num = 0;
        if (p != null) {
            String p_company = p.company;
            if (!StringUtils2.isEmpty(p_company)) {
                try {
                    JSONObject jsonObject = new JSONObject(p_company);
                    num = jsonObject.optInt("vipType");
                } catch (Exception exp) {
                    LogSdk2.d("Persondetail error", exp.getMessage());
                }
            }
        }
        return num;
    }

    public boolean isExtFriendCompanyVip(Person p) {
        int vipType = getExtPersonCompanyVipType(p);
        // If the company VIP, return true
        return vipType > 0;
    }

    /**
     * Whether this is an external person
     */
    public boolean isExtPerson() {
        return this.id != null && this.id.endsWith(ServerConfig.extSuffix);
    }

    public String getExtPersonWbUserId() {
        if (!isExtPerson()) {
            return this.wbUserId;
        }

        String wbId = this.wbUserId;
        // With no wbUserId, it is taken from the id before the last suffix. For example, if the
        // suffix is "_ext", the id "abc_ext" gives "abc".
        if (ListUtils.isEmpty(wbId) && id != null && id.contains(ServerConfig.extSuffix)) {
            int index = id.lastIndexOf(ServerConfig.extSuffix);
            wbId = id.substring(0, index);
        }
        return wbId;

    }

    /**
     * This reads the argument, not this instance, and gives "" when p or its wbUserId is empty.
     */
    public String getPersonExtId(Person p) {
        if (null == p) {
            return "";
        }
        if (StringUtils2.isEmpty(p.wbUserId)) {
            return "";
        } else {
            return p.wbUserId + ServerConfig.extSuffix;
        }
    }

    /**
     * company holds a JSON string; a parse failure is logged and treated as not certified.
     */
    public boolean isExtPersonCompanyAuth(Person p) {
        // Whether certified or not
        boolean isAuth = false;
        if (p != null) {
            String p_company = p.company;
            if (!StringUtils2.isEmpty(p_company)) {
                try {
                    JSONObject jsonObject = new JSONObject(p_company);
                    isAuth = jsonObject.optBoolean("isAuth");
                } catch (Exception exp) {
                    LogSdk2.d("Persondetail error", exp.getMessage());
                }
            }
        }

        return isAuth;
    }

    @Override
    public boolean isFake() {
        return isFake;
    }

    /**
     * Whether or not your favorite account
     */
    public boolean isFavorited() {
        return ((status >> 2) & 1) == 1;
    }

    // Safe mode: a public account that does not allow sharing
    public boolean isPubSafeMode() {
        return isPublicAccount() && share == 0;
    }

    /**
     * Whether or not you are a public account
     */
    public boolean isPublicAccount() {
        return ((status >> 3) & 1) == 1;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Person) {
            Person p = (Person) obj;
            // An id match counts as equal. Otherwise a wbUserId match counts only when it is not
            // blank.
            if (id != null && id.equals(p.id)) {
                return true;
            }

            if (wbUserId != null && wbUserId.equals(p.wbUserId)) {
                return !StringUtils2.isBlank(wbUserId) ? true : false;
            }
        }
        // Falling back to the parent equals keeps objects without a usable key equal only by that
        // rule.
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // equals also matches persons with different ids on the wbUserId, so the wbUserId is
        // hashed first. A person's id is its wbUserId, or the wbUserId plus the external suffix,
        // from which getExtPersonWbUserId takes it back, so persons equal by id hash alike too.
        String wbId = getExtPersonWbUserId();
        if (!StringUtils2.isBlank(wbId)) {
            return wbId.hashCode();
        } else if (!TextUtils.isEmpty(id)) {
            return id.hashCode();
        }

        return super.hashCode();
    }

    public WorkStatus getStatusInfo() {
        // Each call re-parses workStatusJson. If the JSON is empty or invalid, the earlier
        // statusInfo is returned unchanged.
        if (!TextUtils.isEmpty(workStatusJson)) {
            try {
                JSONObject jobj = new JSONObject(workStatusJson);
                if (jobj != null) {
                    statusInfo = new WorkStatus(jobj);
                }
            } catch (Exception e) {
            }
        }
        return statusInfo;
    }

    @Override
    public String getTargetId() {
        return id;
    }

    @Override
    public String getPhotoUrl() {
        return photoUrl;
    }
}
