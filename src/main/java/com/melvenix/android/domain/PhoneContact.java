/*
 * Represents one phone contact for invitation, together with helpers that parse contacts from
 * JSON, merge server user data, and build invite payloads. Every phone number is kept in two
 * forms: the raw number and numberFixed, which has spaces, dashes and "+86" stripped. Only the
 * JSON constructor and setNumber keep these two forms in step. The invite state lives in
 * inviteStauts, and the isNeedAddExtF, isNotConfirm and isNotNeedInvite predicates read it. The
 * static helpers compare contacts, join their fixed numbers, and classify number strings.
 */
package com.melvenix.android.domain;

import android.text.TextUtils;

import com.melvenix.android.util.StringUtils2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhoneContact implements Serializable {

    public static final String RTYPE_HOTTEST = "HOTTEST";
    public static final String RTYPE_LOCAL = "LOCAL";

    /**
     * Codes stored in inviteStauts. No constant exists for the value 4.
     */
    public static final int INVITE_STATUS_NORMAL = 0;
    public static final int INVITE_STATUS_SENDING = 1;
    public static final int INVITE_STATUS_SENT = 2;
    public static final int INVITE_STATUS_FAILED = 3;
    public static final int INVITE_STATUS_NO_CONFIRM = 5;
    private String name = "";
    private String number = "";
    private String sort_key = "";
    private String id = "";
    private boolean isChecked = false;
    public boolean isCloudHudPhoneStatus;

    public boolean isInvited = false;
    public boolean isKdUser = false;
    public int inviteStauts = 0;// 0-normal, 1-sending, 2-sent, 3-failed 5: no confirm
    public int uploadFlag = 0;
    public String activedStatus;
    public String unstatus = null;
    public String photourl = null;
    public String userId = null;
    public int hitcount;
    public String rreason;

    /**
     * Derived from number by getFixedNumber. It stays null after the no-arg constructor until
     * setNumber is called, even though number starts as "".
     */
    private String numberFixed;

    public PhoneContact() {

    }

    /**
     * json must be non-null, or optString throws a NullPointerException. A contact built this way
     * is always flagged as invited and has only its number and activedStatus set.
     */
    public PhoneContact(JSONObject json) {
        isInvited = true;
        number = json.optString("mobile");
        numberFixed = getFixedNumber(number);
        activedStatus = json.optString("status");
    }

    /**
     * Key built from id and raw number. For example, id "7" and number "138 0000 0000" give "7_138
     * 0000 0000", and the default empty id gives "_" followed by the number.
     */
    public String getMapKey() {
        return id + "_" + number;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        // Going through this setter is what keeps numberFixed consistent. Assigning number any
        // other way would leave the fixed form stale.
        this.number = number;
        this.numberFixed = getFixedNumber(number);
    }

    // 处理带格式的号码（有空格，横线的去掉）
    public static String getFixedNumber(String originNumber) {
        // Example: "+86 138-0000-0000" loses its spaces, then its dashes, giving "+8613800000000",
        // and then "13800000000". The replace call removes every "+86" in the string, not only a
        // leading one.
        if (originNumber == null) {
            return null;
        }
        return originNumber.replaceAll(" ", "").replaceAll("-", "").replace("+86", "");
    }

    public String getNumberFixed() {
        return numberFixed;
    }

    public String getSort_key() {
        return sort_key;
    }

    public void setSort_key(String sort_key) {
        this.sort_key = sort_key;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public boolean isNeedAddExtF() {
        // True while no invite is pending or sent, meaning a normal or failed status.
        return inviteStauts == INVITE_STATUS_FAILED || inviteStauts == INVITE_STATUS_NORMAL;
    }

    public boolean isNotConfirm() {
        return inviteStauts == INVITE_STATUS_NO_CONFIRM;
    }

    public boolean isNotNeedInvite() {
        // An invite is skipped when one is already sending or sent, or when the server status says
        // the person has already joined or applied.
        return
                inviteStauts == INVITE_STATUS_SENDING ||
                        inviteStauts == INVITE_STATUS_SENT ||
                        "JOINED".equals(unstatus) ||
                        "APPLYED".equals(unstatus);
    }

    /**
     * Server fields always overwrite the local ones, while name and number are filled only if
     * still empty. Going through setNumber also updates numberFixed. A null serverUser changes
     * nothing.
     */
    public void initFromServerUser(NetworkUser serverUser) {
        if (serverUser != null) {
            unstatus = serverUser.unstatus;
            photourl = serverUser.photoUrl;
            userId = serverUser.userId;
            hitcount = serverUser.hitcount;
            rreason = serverUser.rreason;
            if (TextUtils.isEmpty(this.name)) {
                this.name = serverUser.name;
            }
            if (TextUtils.isEmpty(this.number)) {
                setNumber(serverUser.phone);
            }
        }
    }

    /**
     * Builds one invited contact per array element. Each element must be a JSON object, because a
     * null from optJSONObject would fail in the constructor.
     */
    public static List<PhoneContact> listPhonePeoples(JSONArray accestTokenJSONArray) {

        final int count = accestTokenJSONArray.length();
        List<PhoneContact> list = new ArrayList<PhoneContact>(count);

        for (int i = 0; i < count; i++) {
            PhoneContact phoneContact = new PhoneContact(accestTokenJSONArray.optJSONObject(i));
            list.add(phoneContact);
        }


        return list;
    }

    /**
     * Returns null rather than an empty list for no users. The break runs after the add, so up to
     * 11 contacts are returned: once the 11th is added, the size 11 is greater than 10.
     */
    public static List<PhoneContact> getHottestPeoples(List<NetworkUser> userList) {
        if (userList == null || userList.isEmpty()) {
            return null;
        }
        List<PhoneContact> list = new ArrayList<PhoneContact>();
        for (NetworkUser user : userList) {
            PhoneContact phoneContact = new PhoneContact();
            phoneContact.initFromServerUser(user);
            list.add(phoneContact);
            if (list.size() > 10)
                break;
        }

        return list;
    }


    //得到所有邀请的手机号，以逗号分隔
    public static String getAllInvitedMobiles(List<PhoneContact> phoneList) {
        String mobiles = null;
        if (phoneList != null && phoneList.size() != 0) {
            StringBuffer bf = new StringBuffer();
            for (PhoneContact contacts : phoneList) {
                if (contacts == null) {
                    continue;
                }
                mobiles = contacts.getNumberFixed();
                if (mobiles != null) {
                    bf.append(mobiles);
                    bf.append(",");
                }
            }
            if (bf.length() > 0) {
                mobiles = bf.substring(0, bf.length() - 1);
            }
        }
        return mobiles;
    }

    /**
     * Returns null for a null contact. Otherwise it returns an array holding one {phone, name}
     * object, or an empty array when the fixed number is null.
     */
    public static JSONArray getInvitedMobilesArray(PhoneContact contact) {
        if (contact == null) {
            return null;
        }
        JSONArray array = new JSONArray();
        if (contact != null) {
            String number = contact.getNumberFixed();
            String name = contact.getName();
            if (number != null) {
                JSONObject o = new JSONObject();
                try {
                    o.put("phone", number);
                    o.put("name", name);
                    array.put(o);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return array;
    }

    /**
     * Despite the plural name, only the first user's name is returned. Null or empty input gives
     * null.
     */
    public static String getRecommendsNames(List<NetworkUser> userList) {
        if (userList == null || userList.isEmpty()) {
            return null;
        }
        final NetworkUser first = userList.get(0);
        return first.name;
    }

    /**
     * Both the fixed number and the name must be non-null and equal, so two contacts with the same
     * number but different names are not the same.
     */
    public static boolean isSamePeople(PhoneContact l, PhoneContact r) {
        if (l == null || r == null) {
            return false;
        }

        String lPhone = l.getNumberFixed();
        String lName = l.getName();
        String rPhone = r.getNumberFixed();
        String rName = r.getName();

        return lPhone != null && lPhone.equals(rPhone) && lName != null && lName.equals(rName);
    }

    /**
     * Plain string equality with no normalization, so "138-0000-0000" and "13800000000" differ.
     */
    public static boolean ifSameNumber(String pinnedTel, String friendTel) {
        if (pinnedTel == null || friendTel == null) {
            return false;
        }
        return pinnedTel.equals(friendTel);
    }

    public static boolean isMobileNumber(String tel) {
        if (StringUtils2.isEmpty(tel)) {
            return false;
        }
        // Any 11-character string starting with "1" counts as mobile, without a digit check.
        if (tel.length() == 11 && tel.startsWith("1")) {

            return true;
        } else {
            // Landline form: a 0 followed by a 2–3 digit area code, an optional dash or space, a
            // 7–8 digit number starting 2–9, and an optional dash with a 1–4 digit extension. For
            // example, "0571-88888888-123" matches.
            String phone = "^(0[0-9]{2,3}(\\-|\\s)?)([2-9][0-9]{6,7})+(\\-[0-9]{1,4})?$";
            if (Pattern.compile(phone).matcher(tel).matches()) {
                return true;
            }
            return false;
        }
    }

    public static boolean isNotMobileNo(String tel) {
        // Checks only the 11-character, leading-"1" rule. A landline such as "010-62345678" is
        // accepted by isMobileNumber, yet this method still returns true for it.
        if (tel == null || tel.length() != 11 || !tel.startsWith("1")) {
            return true;
        }
        return false;
    }

}
