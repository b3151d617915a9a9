/*
 * Holds one company network parsed from a server JSON object, along with string key constants and
 * integer source codes. The JSON constructor fills the fields. It hands the users and managers
 * arrays to NetworkUser.getUsers and keeps each array's raw text next to the parsed list.
 * getCompanyContacts applies that constructor to every element of an array. selected is derived at
 * parse time by comparing the parsed id with the id stored in UserPrefs. The static and instance
 * helpers turn the user lists into display text or a comma-joined id string.
 */
package com.melvenix.android.domain;

import android.text.TextUtils;

import com.hqy.yzj.R;
import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.util.SystemUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CompanyNetwork implements Serializable {

    private static final long serialVersionUID = -3123056183948168265L;

    public static final String COMPANY_SEARCH_VALUES = "company_search_values";
    public static final String NETWORK_TYPE_TEAM = "TEAM";
    public static final String NETWORK_TYPE_SPACE = "SPACE";
    public static final String STATUS_JOINED = "JOINED"; // 已加入
    public static final String STATUS_APPLYED = "APPLYED"; // 申请中
    public static final String STATUS_OTHER = "OTHER"; // 其他， 不进入任何状态和页面

    /**
     * Resolved once, when the class is first initialised, and kept as that looked-up string from
     * then on.
     */
    public static final String SPLIT_STRING = SystemUtils.getString2(R.string.contact_or);

    public static final String SPLIT_MATCH = "|";

    public static final String COMPANY_DETAILS_FROMWHERE_MYCOMPANY = "MYCOMPANY";

    public static final String COMPANY_DETAILS_FROMWHERE_SETCOMPANY = "SETCOMPANY";
    // 企业详情页面来自哪里
    public static final String BUNDLE_COMPANY_DETAILS_FROMWHERE = "BUNDLE_COMPANY_DETAILS_FROMWHERE";
    // 是否来自于创建企业的跳转
    public static final String COMPANY_DETAILS_FROM_CREATEENTERPREISE_FIRST = "company_details_from_createenterpreise_first";
    // 是否需要刷新 我的公司_新的
    public static final String BUNDLE_MYCOMPANY_IFNEEDREFRESH = "BUNDLE_MYCOMPANY_IFNEEDREFRESH";
    public static final String IS_FIRST_GO_TO = "ISFIRSTGOTO";
    public static final String BUNDLE_MYCOMPANY_FROMME = "BUNDLE_MYCOMPANY_FROMMe";
    //记录从哪个页面进入通讯录
    public static final String BUNDLE_FROM_TYPE = "BUNDLE_FROM_TYPE";

    //加入企业统计来源
    public static final int FROM_TYPE_MY_COMPANY = 0;
    /**
     * These codes are the cases getStatisticsSourceByFromType turns into text; any other value
     * becomes "unknown".
     */
    public static final int FROM_TYPE_MATCH_CONTACTS = 1;
    public static final int FROM_TYPE_SEARCH_COMPANY = 2;

    //标记我是从哪个页面跳到通讯录的
    public static final String BUNDLE_COMPANYCONTACT = "BUNDLE_COMPANYCONTACT";
    //创建企业时带入的名称
    public static final String BUNDLE_CREATE_COMPANY_NAME = "BUNDLE_CREATE_COMPANY_NAME";
    // 是否来自于登陆
    public static final String BUNDLE_COME_FROM_LOGIN = "BUNDLE_COM_FROM_LOGIN";

    public String networkId; // 网络编号
    public String eid; // 企业号
    public String networkPhotoUrl;// 头像
    public String networkName; // 网络名称
    public String creatorId; // 创建者Id
    public String creatorName; // "创建者名称" ,
    public String networkSubType;// TEAM

    public int hitcount; // 匹配度

    public String applydata;// 申请人
    public String sendmsguserids;// 发推送的人员

    public String usercount; // 人员数量
    public boolean joinable;// 是否可加入
    /**
     * Raw JSON text of the users array, set only when the key is present; users holds the parsed
     * list and is null when the array is missing or empty.
     */
    public String usersJson;// 加入成员
    public List<NetworkUser> users;// 加入成员

    public String managersJson;// 管理员
    public List<NetworkUser> managers;// 管理员

    /**
     * Computed once in the JSON constructor: 1 when networkId equals the network id in UserPrefs
     * at that moment, otherwise 0.
     */
    public int selected = 0;// 当前用户选择网络
    public String applyExtraContent;// 申请信息
    public String regdate;
    public String unstatus;
    public int verified;
    /**
     * Set to 1 or 0 from the JSON boolean defNetwork; verified is stored the same way.
     */
    public int defNetwork = 0;

    /**
     * The JSON constructor assigns none of isCanChangeCompanyName, hasBind or applyExtraContent,
     * so they keep these defaults until set directly.
     */
    public boolean isCanChangeCompanyName = false;
    public int vipType;// 企业类型
    public boolean hasBind = false;
    /**
     * Stays true when the JSON omits allowMemberCount, because the constructor passes true as the
     * fallback.
     */
    public boolean allowMemberCount = true;


    public CompanyNetwork() {
    }

    public CompanyNetwork(JSONObject json) {
        // A null object leaves every field at its default, so networkId stays null;
        // getCompanyContacts relies on that to drop such entries.
        if (json != null) {
            // optString yields an empty string, not null, for a missing key, so any object parsed
            // from non-null JSON has a non-null networkId.
            networkId = json.optString("networkid");
            eid = json.optString("eid");
            networkPhotoUrl = json.optString("networkphotourl");
            networkName = json.optString("networkname");
            creatorId = json.optString("creatorId");
            creatorName = json.optString("creatorName");
            networkSubType = json.optString("networkSubType");
            JSONArray usersJsonArray = json.optJSONArray("users");
            if (usersJsonArray != null) {
                usersJson = usersJsonArray.toString();
            }
            // Called even when the array is null; getUsers then returns null, so users is null for
            // a missing or empty array.
            users = NetworkUser.getUsers(usersJsonArray);
            JSONArray managersJsonArray = json.optJSONArray("managers");
            if (managersJsonArray != null) {
                managersJson = managersJsonArray.toString();
            }
            managers = NetworkUser.getUsers(managersJsonArray);
            applydata = json.optString("applydata");
            sendmsguserids = json.optString("sendmsguserids");
            hitcount = json.optInt("hitcount");
            usercount = json.optString("usercount");
            joinable = json.optBoolean("joinable");
            regdate = json.optString("regdate");
            unstatus = json.optString("unstatus");
            // The local networkId shadows the field; this.networkId is the value just parsed. If
            // UserPrefs has no stored id, selected keeps its default 0.
            String networkId = UserPrefs.getNetworkId();
            if (networkId != null) {
                selected = networkId.equals(this.networkId) ? 1 : 0;
            }
            // optBoolean is false when the key is absent, so a missing key gives 0.
            verified = json.optBoolean("verified") ? 1 : 0;
            vipType = json.optInt("vipType");
            defNetwork = json.optBoolean("defNetwork") ? 1 : 0;
            allowMemberCount = json.optBoolean("allowMemberCount", true);
        }
    }

    /**
     * Returns null, not an empty list, when the array is null or empty, so callers must check for
     * null. Elements that are not JSON objects produce a network with a null networkId and are
     * skipped, so the result can be shorter than the input.
     */
    public static List<CompanyNetwork> getCompanyContacts(JSONArray networksJsonArray) {
        if (networksJsonArray != null && networksJsonArray.length() > 0) {
            List<CompanyNetwork> networks = new ArrayList<CompanyNetwork>();
            for (int i = 0; i < networksJsonArray.length(); i++) {
                JSONObject userJson = networksJsonArray.optJSONObject(i);
                CompanyNetwork network = new CompanyNetwork(userJson);
                if (network != null && network.networkId != null) {
                    networks.add(network);
                }
            }
            return networks;
        }
        return null;
    }

    // 最多拼接三个名字，超过的以英文省略号结束
    public static String getManagersOrUsersStrs(List<NetworkUser> managersOrUsers, String splitStr) {
        // Returns an empty string for a null or empty list, and also when no entry has a non-empty
        // name.
        if (managersOrUsers == null || managersOrUsers.isEmpty()) {
            return "";
        }
        StringBuffer manageStrBuffer = null;
        int count = 0;
        boolean isAddEllipsis = false;
        String manageStr = null;
        for (int i = 0; i < managersOrUsers.size(); i++) {
            // Null entries and entries with an empty name are skipped and do not count toward the
            // limit of three.
            if (managersOrUsers.get(i) == null || TextUtils.isEmpty(managersOrUsers.get(i).name)) {
                continue;
            }
            if (manageStrBuffer == null) {
                manageStrBuffer = new StringBuffer();
            }
            manageStrBuffer.append(managersOrUsers.get(i).name);
            manageStrBuffer.append(splitStr);
            ++count;
            // The flag is set as soon as the third name is appended. With splitStr "," and names
            // A, B, C, D, the buffer is "A,B,C," and the result is "A,B,C..."; the names A, B, C
            // alone give the same text.
            if (count >= 3) {
                isAddEllipsis = true;
                break;
            }
        }
        if (manageStrBuffer != null && manageStrBuffer.length() > 0) {
            // Drops one trailing character, which removes the whole separator when splitStr is a
            // single character such as SPLIT_MATCH.
            manageStr = manageStrBuffer.substring(0, manageStrBuffer.length() - 1);
            if (isAddEllipsis) {
                manageStr += "...";
            }
        }
        return manageStr != null ? manageStr : "";
    }


    public static String getStatisticsSourceByFromType(int fromType) {
        // Maps the FROM_TYPE codes to labels read from string resources; any other code yields the
        // literal "unknown".
        String fromStr = "";
        switch (fromType) {
            case FROM_TYPE_MY_COMPANY:
                fromStr = SystemUtils.getString2(R.string.contact_my_company);
                break;
            case FROM_TYPE_MATCH_CONTACTS:
                fromStr = SystemUtils.getString2(R.string.contact_matching_company);
                break;
            case FROM_TYPE_SEARCH_COMPANY:
                fromStr = SystemUtils.getString2(R.string.contact_search_company);
                break;
            default:
                fromStr = "unknown";
                break;
        }
        return fromStr;
    }

    public String getSendMsgUserIds() {
        // Returns null rather than an empty string when there are no users, or when every entry is
        // null.
        if (users == null || users.isEmpty()) {
            return null;
        }

        StringBuffer manageStrBuffer = null;
        for (NetworkUser user : users) {
            if (user == null) {
                continue;
            }

            if (manageStrBuffer == null) {
                manageStrBuffer = new StringBuffer();
            }
            // userId is appended as is. From parsed JSON it is never null but can be empty, which
            // still adds a field: ids "7", "", "9" give "7,,9".
            manageStrBuffer.append(user.userId);
            manageStrBuffer.append(",");
        }
        if (manageStrBuffer != null && manageStrBuffer.length() > 0) {
            // Removing the last character strips the trailing comma: ids 7 and 9 build "7,9," and
            // return "7,9".
            return manageStrBuffer.substring(0, manageStrBuffer.length() - 1)
                    .toString();
        }
        return null;
    }
}
