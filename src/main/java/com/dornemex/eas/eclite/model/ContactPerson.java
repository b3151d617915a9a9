/*
 * Holds a contact's profile, filled from one JSON object by the JSON constructor. The constructor
 * copies plain fields with opt* defaults and builds the contact, part-time job, org info, leader,
 * role, custom remark and tag lists only when those arrays are present. After parsing,
 * getAllContacts merges the two contact lists, and equals matches persons by id or by a non-blank
 * wbUserId. parserToPerson copies selected fields onto a Person taken from Cache or newly created.
 * isExtPerson reads no field and only tests the eid it is given against ServerConfig.extSuffix.
 */
package com.dornemex.eas.eclite.model;

import android.text.TextUtils;

import com.melvenix.android.config.ServerConfig;
import com.melvenix.android.domain.AssignLeader;
import com.melvenix.android.domain.DefaultLeader;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.model.group.JobInfo;
import com.dornemex.eas.eclite.ui.util.Md5Util;
import com.galvonex.account.login.LoginContact;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactPerson implements Serializable {

    public String birthday;
    public String phone;
    public String fullPinyinCode;
    public String lastUpdateTime;
    public String eid;
    public String phones;
    public int gender;
    /**
     * Filled from the JSON key "description", not "friendRemarks", and later copied into
     * Person.friendRemarks by parserToPerson.
     */
    public String friendRemarks;
    public String firstPinyin;
    public String officePhone2;
    public String officePhone1;
    public String orgInfoId;
    public String emails;
    public String weights;
    public String email;
    public String activeTime;
    public int isAdmin;
    public String wbNetworkId;
    public String oId;
    public int orgUserType;
    public String openId;
    public String id;
    public String name;
    public String userName;
    public String jobTitle;
    public String jobNo;
    public String department;
    public String fulldepartment;
    public String photoId;
    public String photoUrl;
    public String picId;// 图片信息
    public String defaultPhone;
    public String fullPinyin;
    public int status = 0;
    public int extStatus = 0;
    public String orgId;
    public String eName;
    public String identityId;
    public String positiveDate;
    public String hireDate;
    public int isHidePhone;
    public int isAdminRight;
    /**
     * Both contact lists are created together, only when the JSON has a "contact" array; entries
     * whose type is "O" go to mOtherContacts and all others go here, so both stay null when the
     * array is absent.
     */
    public List<LoginContact> mLoginContacts;
    public List<LoginContact> mOtherContacts;

    // 有没有联系过
    public boolean isContactFriend = false;

    /**
     * Raw JSON text of the "remark" object; parserToPerson copies it only when remarkBean was also
     * parsed from that same object.
     */
    public String remark;
    public PersonInfo remarkBean;
    /**
     * Raw JSON text of the "company" object, set together with company_name taken from that
     * object's "name" key.
     */
    public String company;

    /**
     * 好友的所在公司名称
     */
    public String company_name;
    public String selectEid;
    public String wbUserId;
    public int permission = 0;
    public boolean verified = false;

    public List<JobInfo> mPersonOrgInfo; // 此人对应的组织机构信息

    public List<DefaultLeader> defaultLeaderList;
    public List<AssignLeader> assignLeaderList;
    public List<String> roleInfo;
    /**
     * The roleInfo entries joined by changeRoleInfoToStr; set only when the "roleInfo" array is
     * non-empty, otherwise null.
     */
    public String roleInfoStr;
    /**
     * Raw JSON text of the "customRemark" array, while customRemarks holds its parsed entries
     * minus any that LoginContact.parse returns as null.
     */
    public String customRemarkStr;
    public List<LoginContact> customRemarks;
    public List<ParttimeJob> mParttimeJobs;

    /**
     * 扩展字段，该联系人被设置的标签数组
     */
    public List<String> extTags;

    /**
     * CRM行业
     */
    public String crmCompany;

    /**
     * CRM联系人类型
     */
    public String crmType;

    /**
     * true：可以删除联系人，false：不能删除联系人
     */
    public boolean move;


    public String customerId;

    public String contactName;

    public ContactPerson() {
    }

    /**
     * Missing keys never throw here: optString gives an empty string and optInt gives 0. List
     * fields stay null unless their array is present, and most of them also require the array to
     * be non-empty.
     */
    public ContactPerson(JSONObject json) {
        birthday = json.optString("birthday");
        phone = json.optString("phone");
        fullPinyinCode = json.optString("fullPinyinCode");
        lastUpdateTime = json.optString("lastUpdateTime");
        eid = json.optString("eid");
        phones = json.optString("phones");
        gender = json.optInt("gender");
        friendRemarks = json.optString("description"); //好友备注
        firstPinyin = json.optString("firstPinyin");
        officePhone2 = json.optString("officePhone2");
        officePhone1 = json.optString("officePhone1");
        orgInfoId = json.optString("orgInfoId");
        emails = json.optString("emails");
        weights = json.optString("weights");
        email = json.optString("email");
        activeTime = json.optString("activeTime");
        isAdmin = json.optInt("isAdmin");
        wbNetworkId = json.optString("wbNetworkId");
        oId = json.optString("oId");
        orgUserType = json.optInt("orgUserType");
        openId = json.optString("openId");
        id = json.optString("id");
        name = json.optString("name");
        userName = json.optString("userName");
        jobTitle = json.optString("jobTitle");
        jobNo = json.optString("jobNo");
        department = json.optString("department");
        fulldepartment = json.optString("fulldepartment");
        photoId = json.optString("photoId");
        photoUrl = json.optString("photoUrl");
        picId = json.optString("picId");
        defaultPhone = json.optString("defaultPhone");
        fullPinyin = json.optString("fullPinyin");
        status = json.optInt("status");
        extStatus = json.optInt("extStatus");
        orgId = json.optString("orgId");
        eName = json.optString("eName");
        // Falls back to "companyName" when "eName" is missing or empty; for example,
        // {"companyName":"X"} gives eName "X".
        if (TextUtils.isEmpty(eName)) {
            eName = json.optString("companyName");
        }
        isHidePhone = json.optInt("isHidePhone");
        isAdminRight = json.optInt("isAdminRight");
        identityId = json.optString("identityId");
        hireDate = json.optString("hireDate");
        positiveDate = json.optString("positiveDate");

        JSONArray contacts = json.optJSONArray("contact");
        if (contacts != null) {
            mLoginContacts = new ArrayList<LoginContact>();
            mOtherContacts = new ArrayList<LoginContact>();
            // Array slots that are not objects, and entries LoginContact.parse rejects as null,
            // are skipped without stopping the loop.
            for (int i = 0; i < contacts.length(); ++i) {
                JSONObject itemDoc = contacts.optJSONObject(i);
                if (itemDoc != null) {
                    LoginContact contact = LoginContact.parse(itemDoc);
                    if (contact != null) {
                        if ("O".equals(contact.type)) {
                            mOtherContacts.add(contact);
                        } else {
                            mLoginContacts.add(contact);
                        }
                    }
                }
            }
        }

        JSONArray parttime = json.optJSONArray("parttimejob");
        if (parttime != null) {
            mParttimeJobs = ParttimeJob.getParttimejobFromJson(parttime);
        }

        JSONObject remarkJson = json.optJSONObject("remark");
        if (remarkJson != null) {
            remark = remarkJson.toString();
            remarkBean = PersonInfo.parse(remarkJson);
        }
        JSONObject companyJson = json.optJSONObject("company");
        if (companyJson != null) {
            company = companyJson.toString();
            company_name = companyJson.optString("name");
        }

        JSONArray jsonArray = json.optJSONArray("orgInfo");
        if (jsonArray != null && jsonArray.length() > 0) {
            int count = jsonArray.length();
            mPersonOrgInfo = new ArrayList<JobInfo>(count);
            for (int i = 0; i < count; i++) {
                // Each orgInfo entry is parsed on its own; getJSONObject throws JSONException for
                // a non-object slot, which is caught and printed so the remaining entries still
                // load.
                try {
                    if (jsonArray.getJSONObject(i) != null) {
                        JobInfo jobInfo = JobInfo.parseFromJson(jsonArray.getJSONObject(i));
                        mPersonOrgInfo.add(jobInfo);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        wbUserId = json.optString("wbUserId");

        JSONArray defaultParentList = json.optJSONArray("defaultParentList");
        if (defaultParentList != null&&defaultParentList.length()>0) {
            // The list is created as soon as the array is non-empty, even if getDefaultLeaderList
            // returns null or empty, so defaultLeaderList can be an empty list rather than null;
            // assignLeaderList below follows the same rule.
            defaultLeaderList = new ArrayList<>();
           List<DefaultLeader> defaultLeaders = DefaultLeader.getDefaultLeaderList(defaultParentList);
            if (defaultLeaders != null&&defaultLeaders.size()>0) {
                defaultLeaderList.addAll(defaultLeaders);
            }
        }
        JSONArray assignParentList = json.optJSONArray("assignParentList");
        if (assignParentList != null&&assignParentList.length()>0) {
            assignLeaderList = new ArrayList<>();
            List<AssignLeader> assignLeaders = AssignLeader.getAssignLeaderList(assignParentList);
            if (assignLeaders != null&&assignLeaders.size()>0) {
                assignLeaderList.addAll(assignLeaders);
            }
        }

        JSONArray roleInfoArr = json.optJSONArray("roleInfo");
        if (roleInfoArr != null&&roleInfoArr.length()>0) {
            roleInfo = new ArrayList<String>();
            for (int i = 0; i < roleInfoArr.length(); i++) {
                // optString turns non-string entries, such as numbers, into their string form
                // instead of skipping them.
                roleInfo.add(roleInfoArr.optString(i));
            }
            roleInfoStr = changeRoleInfoToStr(roleInfo);
        }

        JSONArray myRemarks = json.optJSONArray("customRemark");
        if (myRemarks != null&&myRemarks.length()>0) {
            customRemarkStr = myRemarks.toString();
            customRemarks = new ArrayList<LoginContact>();
            for (int i = 0; i < myRemarks.length(); i++) {
                LoginContact myRemark = LoginContact.parse(myRemarks.optJSONObject(i));
                if (myRemark != null) {
                    customRemarks.add(myRemark);
                }
            }
        }

        //联系人有标的数组
        JSONArray externalTags = json.optJSONArray("tags");
        if (externalTags != null&&externalTags.length()>0) {
            extTags = new ArrayList<String>();
            for (int i = 0; i < externalTags.length(); i++) {
                // Each tag is stored as the string form of whatever value sits in the array slot.
                extTags.add(externalTags.opt(i).toString());
            }
        }

        crmCompany = json.optString("crmCompany");
        crmType = json.optString("crmType");
        move = json.optBoolean("move", false);
        customerId = json.optString("customerId");

        // This local shadows the status field, so the field keeps the value read from "status"
        // earlier; isContactFriend is true only when "isContactFriend" is exactly 1.
        int status = json.optInt("isContactFriend", 0);
        isContactFriend = status == 1;
        contactName = json.optString("contactName");
        permission = json.optInt("permission", 0);

        verified = json.optBoolean("verified", false);
        // Defaults to an empty string when the key is missing.
        selectEid = json.optString("selectEid", "");
    }

    /**
     * Puts "、" between entries and none after the last; for example, ["A","B","C"] gives "A、B、C"
     * and a single ["A"] gives "A". The constructor calls it only with a non-empty list.
     */
    private String changeRoleInfoToStr(List<String> roleInfoList) {
        StringBuilder sb = new StringBuilder();
        if (roleInfoList != null || roleInfoList.size() > 0) {
            for (int i = 0; i < roleInfoList.size(); i++) {
                sb.append(roleInfoList.get(i));
                if (i != (roleInfoList.size() - 1)) {
                    sb.append("、");
                }
            }
            return sb.toString();
        } else {
            return "";
        }
    }

    /**
     * Matches when this id is non-null and equals the other's id, or when this wbUserId equals the
     * other's and is not blank. Otherwise, and for non-ContactPerson arguments, it falls back to
     * super.equals, which for this class is Object identity.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof ContactPerson) {
            ContactPerson p = (ContactPerson) o;
            if (this.id != null && this.id.equals(p.id)) {
                return true;
            }
            /**
             * 内部好友的WbuserId是null
             * 先用过滤掉WbuserId为空的
             */
            if (this.wbUserId != null) {
                if (this.wbUserId.equals(p.wbUserId)) {
                    return !StringUtils2.isBlank(this.wbUserId);
                }
            }
        }
        return super.equals(o);
    }

    /**
     * Returns a new list of mLoginContacts followed by other contacts, or mLoginContacts itself
     * when there are no other contacts. When there
     * are no login contacts, mOtherContacts is returned directly. The result may be null.
     */
    public List<LoginContact> getAllContacts() {
        // The merged copy is built only when both lists are non-empty. In every other case the
        // returned list is one of the fields itself, so changes to it change this object.
        List<LoginContact> allContacts = mLoginContacts;
        if (allContacts == null || allContacts.isEmpty()) {
            allContacts = mOtherContacts;
        } else {
            if (mOtherContacts != null && !mOtherContacts.isEmpty()) {
                allContacts = new ArrayList<LoginContact>(mLoginContacts);
                allContacts.addAll(mOtherContacts);
            }
        }
        return allContacts;
    }

    /**
     * Looks only at the argument, not this.eid, and returns false when StringUtils2.isEmpty
     * reports it empty.
     */
    public boolean isExtPerson(String eid) {
        if (StringUtils2.isEmpty(eid)) {
            return false;
        }
        return eid.endsWith(ServerConfig.extSuffix);
    }

    /**
     * 获取联系人，用此联系人的信息解析出一个“联系人”对象
     */
    public Person parserToPerson(Person p) {
        // Starts from the cached Person whose wb id equals this.id, so any Person field not set
        // below keeps its cached value; a fresh Person is used when nothing is cached.
        Person person = Cache.getPersonByWbId(this.id);
        if (person == null) {
            person = new Person();
        }
        person.id = this.id;
        // name, defaultPhone, department and jobTitle are trimmed, and null becomes "", so the
        // Person never gets null for these four.
        person.name = this.name != null ? this.name.trim() : "";
        person.pinyin = this.fullPinyin;
        person.defaultPhone = this.defaultPhone != null ? this.defaultPhone.trim() : "";
        person.department = this.department != null ? this.department.trim()
                : "";
        person.jobTitle = this.jobTitle != null ? this.jobTitle.trim() : "";
        person.photoUrl = this.photoUrl;
        person.manager = this.isAdmin;
        person.gender = this.gender;
        person.friendRemarks = this.friendRemarks;
        person.wbUserId = this.wbUserId;
        // 头像网址
        if (this.photoUrl != null) {
            // photoId is the MD5 of photoUrl; when photoUrl is null, photoId keeps whatever the
            // cached Person already had.
            person.photoId = Md5Util.md5(this.photoUrl);
        }

        person.oid = this.oId;

        // The remark fields are copied only when remarkBean was parsed, which happens only when a
        // "remark" object was present in the JSON.
        if (this.remarkBean != null) {
            person.remark = this.remark;
            person.remark_name = this.remarkBean.name;
            person.remark_companyname = this.remarkBean.companyName;
        }
        person.extstatus = this.extStatus;
        person.status = this.status;
        person.isHidePhone = this.isHidePhone;
        person.isAdminRight = this.isAdminRight;

        // eid and remindRegisterTime come from p, with this.eid used only when p's eid is empty;
        // when p is null, both are left as cached.
        if (p != null) {
            person.eid = p.eid;
            if (TextUtils.isEmpty(person.eid)) {
                person.eid = this.eid;
            }
            person.remindRegisterTime = p.remindRegisterTime;
        }
        // company_name is null only when no "company" object was parsed, since optString never
        // returns null, so this copies both company fields whenever that object was present.
        if (this.company_name != null) {
            person.company_name = this.company_name;
            person.company = this.company;
        }

        person.roleInfo = this.roleInfo;
        person.roleInfoStr = this.roleInfoStr;
        person.picId = this.picId;
        person.isContactFriend = this.isContactFriend;
        person.contactName = this.contactName;

        return person;
    }
}
