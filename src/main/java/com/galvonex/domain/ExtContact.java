/*
 * Holds one external contact: identity, photo, company details, and the last message exchanged, if
 * there is one. The JSON constructor flattens the nested company and lastMsg objects into flat
 * fields. It also marks the contact as a recommendation whenever lastMsg is absent. InviteStatus
 * lists the integer friend-request states that the status field can carry.
 */
package com.galvonex.domain;

import org.json.JSONObject;

public class ExtContact {
    private String company_name;

    private String contactsName;

    private String department;

    private String extId;

    private String fromUserId;

    private String gender;

    private String id;

    private String invitedExtId;

    private boolean isAuth;

    /**
     * The JSON constructor never sets this; it stays false until setAdd is called.
     */
    private boolean isAdd;

    /**
     * Defaults to true, so a contact with no last message counts as read.
     */
    private boolean isRead = true;

    private boolean isRecommendContact = false;

    private String jobTitle;

    private String msg;

    private String msgId;

    private String name;

    private String phone;

    private String photoId;

    private String photoUrl;

    private int status;

    private int vipType;

    private String creatTime;

    /**
     * Holds the whole company JSON object as text, while the name, isAuth and vipType are copied
     * out into their own fields.
     */
    private String company;

    private String toUserId;

    private String userId;

    public ExtContact() {

    }

    /**
     * Missing string keys become "" and a missing status becomes 0. The company fields are filled
     * only when "company" is a JSON object. Otherwise company and company_name stay null, isAuth
     * stays false and vipType stays 0. A null argument leaves every field at its default.
     */
    public ExtContact(JSONObject jsonObject) {
        if (jsonObject != null) {
            id = jsonObject.optString("id");
            userId = jsonObject.optString("userId");
            name = jsonObject.optString("name");
            phone = jsonObject.optString("phone");
            photoId = jsonObject.optString("photoId");
            photoUrl = jsonObject.optString("photoUrl");
            status = jsonObject.optInt("status");
            contactsName = jsonObject.optString("contactsName");
            JSONObject companyObj = jsonObject.optJSONObject("company");
            if(companyObj != null){
                company = companyObj.toString();
                company_name = companyObj.optString("name");
                isAuth = companyObj.optBoolean("isAuth");
                vipType = companyObj.optInt("vipType");
            }
            gender = jsonObject.optString("gender");
            department = jsonObject.optString("department");
            jobTitle = jsonObject.optString("jobTitle");
            JSONObject lastMSgObj = jsonObject.optJSONObject("lastMsg");
            if(lastMSgObj != null){
                msgId = lastMSgObj.optString("msgId");
                msg = lastMSgObj.optString("msg");
                toUserId = lastMSgObj.optString("toUserId");
                fromUserId = lastMSgObj.optString("fromUserId");
                creatTime = lastMSgObj.optString("creatTime");
                // Treats a missing "read" key as read, to match the field's default.
                isRead = lastMSgObj.optBoolean("read", true);
            }
            extId = jsonObject.optString("extId");
            invitedExtId = jsonObject.optString("invitedExtId");

            // Uses has() and not the optJSONObject result above. So {"lastMsg": null} counts as
            // not a recommendation even though every message field stays null. Only a lastMsg key
            // that is wholly absent gives true.
            if (jsonObject.has("lastMsg")) {
                isRecommendContact = false;
            } else {
                isRecommendContact = true;
            }
        }
    }

    public String getCompany() {
        return company;
    }

    public String getCompanyName() {
        return company_name;
    }

    public String getContactsName() {
        return contactsName;
    }

    public String getCreatTime() {
        return creatTime;
    }

    public String getDepartment() {
        return department;
    }

    public String getExtId() {
        return extId;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public String getGender() {
        return gender;
    }

    public String getId() {
        return id;
    }

    public String getInvitedExtId() {
        return invitedExtId;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public String getMsg() {
        return msg;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getPhotoId() {
        return photoId;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public int getStatus() {
        return status;
    }

    public String getToUserId() {
        return toUserId;
    }

    public String getUserId() {
        return userId;
    }

    public int getVipType() {
        return vipType;
    }

    public boolean isAdd() {
        return isAdd;
    }

    public boolean isAuth() {
        return isAuth;
    }

    public boolean isRead() {
        return isRead;
    }

    public boolean isRecommendContact() {
        return isRecommendContact;
    }

    public void setAdd(boolean add) {
        isAdd = add;
    }

    public void setAuth(boolean auth) {
        isAuth = auth;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    /**
     * Changes only the name. The company JSON text, isAuth and vipType keep their values, so the
     * fields can fall out of step with each other.
     */
    public void setCompany_name(String company_name) {
        this.company_name = company_name;
    }

    public void setContactsName(String contactsName) {
        this.contactsName = contactsName;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPhotoId(String photoId) {
        this.photoId = photoId;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public void setRead(boolean read) {
        isRead = read;
    }

    public void setRecommendContact(boolean recommendContact) {
        isRecommendContact = recommendContact;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setVipType(int vipType) {
        this.vipType = vipType;
    }

    /**
     * The codes are not contiguous: 3 and 5 have no constant. So code that matches a raw status
     * must compare it with getValue() and not with ordinal(). For example, REJECT has ordinal 3
     * but value 4.
     */
    public enum InviteStatus{
        /**
         * 加好友状态(0-未添加，1-已添加待处理，2-已同意，4-已拒绝，6-加好友成功并且已同意)
         */
        ADD(0), WAIT_CONFIRM(1), ACCEPT(2), REJECT(4), ALREADY_ACCEPT(6);
        private final int value;
        InviteStatus(int value){
            this.value = value;
        }

        public int getValue() {
            return value;
        }

    }
}
