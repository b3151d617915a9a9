/*
 * Models one labelled contact field (type code, display label, value) and converts between the
 * SDK's ContactInfo items, stored JSON, and the ContactDetail shape serialized with Gson. dealwith
 * and getJson walk a list of SDK items, sending type 4 items to company handling and every other
 * item through transformFromSDK, which picks the type code and label and drops blank values.
 * getMyContactsFromJson reads the array kept in UserPrefs back through parse and groups it by
 * type. Labels come from string resources held in the nested static classes, and
 * sortChineseNamefirst finds name entries by those same strings.
 */
package com.galvonex.account.login;

import android.support.v4.util.ArrayMap;

import com.google.gson.Gson;
import com.hqy.yzj.R;
import com.pelrofen.sdk.ContactInfo;
import com.melvenix.android.emoji.JsonBean;
import com.melvenix.android.prefs.UserPrefs;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.domain.ContactDetail;
import com.galvonex.request.IProguardKeeper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginContact extends JsonBean implements IProguardKeeper, Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Type codes stored in the type field; the grouping in getJson and getMyContactsFromJson
     * compares them with equals, so a contact whose type matches none of the checked codes is left
     * out there.
     */
    public static final String TYPE_PHONE = "P";
    public static final String TYPE_EMAIL = "E";
    public static final String TYPE_NAME = "N";
    public static final String TYPE_COMPANY = "C";
    public static final String TYPE_COMPANY_ADDRESS = "CA";
    public static final String TYPE_OTHER = "O";

    public static final String MIMETYPE_DATE = "date";
    public static final String MIMETYPE_SCHEMA = "schema";

    /**
     * New contacts default to writable, but parse overwrites permission with whatever the JSON
     * holds, which is an empty string when the key is absent.
     */
    public static final String PERMISSION_READONLY = "R";
    public static final String PERMISSION_WRITABLE = "W";
    public String name;
    public String value;
    public String type;
    public String publicid;
    public String permission = PERMISSION_WRITABLE;
    public String inputType;
    public String uri;

    public LoginContact() {
        super();
    }

    public LoginContact(String type, String name, String value) {
        this.type = type;
        this.name = name;
        this.value = value;
    }

    /**
     * Returns null, not an empty array, when the list is null or empty; otherwise the array holds
     * one element per contact, taken from its toJson() result in list order.
     */
    public static JSONArray constructJSONArray(List<LoginContact> myContacts) {
        JSONArray jsonArray = null;
        if (myContacts != null && !myContacts.isEmpty()) {
            jsonArray = new JSONArray();
            for (LoginContact myContact : myContacts) {
                jsonArray.put(myContact.toJson());
            }

        }
        return jsonArray;
    }

    /**
     * Builds a flat list in input order. Each type 4 item expands into up to three TYPE_COMPANY
     * entries, in company, department and title order. Every other item goes through
     * transformFromSDK and is skipped when that yields null.
     */
    public static List<LoginContact> dealwith(List<ContactInfo.ContactItem> contactItems) {
        List<LoginContact> loginContacts = new ArrayList<LoginContact>();
        for (ContactInfo.ContactItem item : contactItems) {
            if (item.getType() == 4) {
                getLoginContactWithCompany(item, loginContacts);
            } else {
                getLoginContactWithoutCompany(item, loginContacts);
            }
        }
        return loginContacts;
    }

    /**
     * Sets only the company, department and job title parts whose text is non-empty. The item is
     * cast to CompanyItem, so callers pass only type 4 items.
     */
    private static ContactDetail.CompanyInfo getCompanyBean(ContactInfo.ContactItem companyItem) {
        ContactDetail.CompanyInfo company = new ContactDetail.CompanyInfo();
        ContactInfo.CompanyItem item = (ContactInfo.CompanyItem) companyItem;
        if (!StringUtils2.isEmpty(item.getCompany())) {
            company.setCompany(new ContactDetail.ContactItem(CompanyLabels.companyLabel, item.getCompany()));
        }
        if (!StringUtils2.isEmpty(item.getDepartment())) {
            company.setDepartment(new ContactDetail.ContactItem(CompanyLabels.departmentLabel, item.getDepartment()));
        }
        if (!StringUtils2.isEmpty(item.getTitle())) {
            company.setJobtitle(new ContactDetail.ContactItem(CompanyLabels.jobTitleLabel, item.getTitle()));
        }
        return company;
    }

    /**
     * Company items become CompanyInfo entries. Every other item is converted and sorted into the
     * name, phone or email list by its type code. Converted items of any other type, such as
     * addresses, are not included in the JSON.
     */
    public static String getJson(List<ContactInfo.ContactItem> contactItems) {
        List<ContactDetail.CompanyInfo> companys = new ArrayList<>();
        List<ContactDetail.ContactItem> names = new ArrayList<>();
        List<ContactDetail.ContactItem> phones = new ArrayList<>();
        List<ContactDetail.ContactItem> emails = new ArrayList<>();
        for (ContactInfo.ContactItem contactItem : contactItems) {
            if (contactItem.getType() == 4) {   // 公司的不需要转换
                companys.add(getCompanyBean(contactItem));
            } else {
                // This overload never returns null; an unconvertible item comes back with an empty
                // type, which equals none of the checks below, so it is ignored.
                LoginContact loginContact = getLoginContactWithoutCompany(contactItem);
                if (loginContact.type.equals(LoginContact.TYPE_PHONE)) {
                    phones.add(new ContactDetail.ContactItem(loginContact.name, loginContact.value));
                }
                if (loginContact.type.equals(LoginContact.TYPE_NAME)) {
                    names.add(new ContactDetail.ContactItem(loginContact.name, loginContact.value));
                }

                if (loginContact.type.equals(LoginContact.TYPE_EMAIL)) {
                    emails.add(new ContactDetail.ContactItem(loginContact.name, loginContact.value));
                }
            }
        }
        // Each list is set only when non-empty, so an empty category leaves that field as a fresh
        // ContactDetail has it.
        ContactDetail contactDetail = new ContactDetail();
        if (!companys.isEmpty()) {
            contactDetail.setCompanys(companys);
        }
        if (!names.isEmpty()) {
            contactDetail.setNames(names);
        }
        if (!phones.isEmpty()) {
            contactDetail.setPhones(phones);
        }
        if (!emails.isEmpty()) {
            contactDetail.setEmails(emails);
        }
        return new Gson().toJson(contactDetail);
    }

    /**
     * Adds one entry per non-empty company, department and title text, each labelled from
     * CompanyLabels. For example, a company name and a title with an empty department add two
     * entries.
     */
    public static void getLoginContactWithCompany(ContactInfo.ContactItem companyItem, List<LoginContact> loginContacts) {
        ContactInfo.CompanyItem item = (ContactInfo.CompanyItem) companyItem;
        if (!StringUtils2.isEmpty(item.getCompany()))
            loginContacts.add(new LoginContact(LoginContact.TYPE_COMPANY, CompanyLabels.companyLabel, item.getCompany()));
        if (!StringUtils2.isEmpty(item.getDepartment()))
            loginContacts.add(new LoginContact(LoginContact.TYPE_COMPANY, CompanyLabels.departmentLabel, item.getDepartment()));
        if (!StringUtils2.isEmpty(item.getTitle()))
            loginContacts.add(new LoginContact(LoginContact.TYPE_COMPANY, CompanyLabels.jobTitleLabel, item.getTitle()));
    }

    /**
     * Substitutes an empty contact for a null conversion, so getJson can read type without a null
     * check.
     */
    private static LoginContact getLoginContactWithoutCompany(ContactInfo.ContactItem contactItem) {
        LoginContact loginContact = transformFromSDK(contactItem);
        if (loginContact == null)
            return new LoginContact("", "", "");
        else
            return loginContact;
    }

    private static void getLoginContactWithoutCompany(ContactInfo.ContactItem contactItem, List<LoginContact> loginContacts) {
        LoginContact loginContact = transformFromSDK(contactItem);
        if (loginContact != null) {
            loginContacts.add(loginContact);
        }
    }

    /**
     * Groups the contacts saved in UserPrefs under the email, phone and other type keys; names,
     * company fields and addresses are left out. Returns null when the stored string cannot be
     * parsed as an array. If a later element fails, the result is an empty map, because the lists
     * are put only after the loop.
     */
    public static ArrayMap<String, List<LoginContact>> getMyContactsFromJson() {
        ArrayMap<String, List<LoginContact>> contactMap = null;
        String json = UserPrefs.getContactLoginJson();
        try {
            JSONArray jsonArray = new JSONArray(json);
            contactMap = new ArrayMap<String, List<LoginContact>>();
            List<LoginContact> emails = new ArrayList<LoginContact>();
            List<LoginContact> phones = new ArrayList<LoginContact>();
            List<LoginContact> others = new ArrayList<LoginContact>();
            for (int i = 0; i < jsonArray.length(); i++) {
                LoginContact contact = LoginContact.parse(jsonArray
                        .getJSONObject(i));
                if (contact != null) {
                    if (contact.type.equals(LoginContact.TYPE_EMAIL)) {
                        emails.add(contact);
                    } else if (contact.type.equals(LoginContact.TYPE_PHONE)) {
                        phones.add(contact);
                    } else if (contact.type.equals(LoginContact.TYPE_OTHER)) {
                        others.add(contact);
                    }
                }
            }
            // On success all three keys are present, each mapped to a possibly empty list.
            contactMap.put(LoginContact.TYPE_EMAIL, emails);
            contactMap.put(LoginContact.TYPE_PHONE, phones);
            contactMap.put(LoginContact.TYPE_OTHER, others);
        } catch (final Exception e) {
            // parse errors are ignored
        }

        return contactMap;
    }

    /**
     * Every field is read with optString, so a missing key gives an empty string rather than null.
     */
    public static LoginContact parse(JSONObject json) {
        LoginContact loginContact = null;
        try {
            loginContact = new LoginContact();
            loginContact.name = json.optString("name");
            loginContact.type = json.optString("type");
            loginContact.value = json.optString("value");
            loginContact.publicid = json.optString("publicid");
            loginContact.permission = json.optString("permission");
            loginContact.inputType = json.optString("inputType");
            loginContact.uri = json.optString("uri");
        } catch (final Exception e) {
            // parse errors are ignored
        }

        return loginContact;
    }

    /**
     * Swaps the Chinese-name and English-name entries, which reverses their relative order. For
     * example, English at index 0 and Chinese at index 2 become Chinese at 0 and English at 2. If
     * either label is absent the list is unchanged, and when a label repeats its last occurrence
     * is the one used.
     */
    public static void sortChineseNamefirst(List<LoginContact> loginContacts) {
        int chineseNameIndex = -1;
        int englishNameIndex = -1;
        for (int i = 0; i < loginContacts.size(); i++) {
            if (loginContacts.get(i).name.equals(ChineseNameLabels.chineseNameLabel)) {
                chineseNameIndex = i;
            }
            if (loginContacts.get(i).name.equals(ChineseNameLabels.englishNameLabel)) {
                englishNameIndex = i;
            }
        }
        if (chineseNameIndex == -1 || englishNameIndex == -1) {
            return;
        }
        Collections.swap(loginContacts, chineseNameIndex, englishNameIndex);
    }

    /**
     * Chooses the type code from getType() and the label from getType() and getSubType(). Returns
     * null for an English-name item whose text is not English, and for any item whose resulting
     * value is blank.
     */
    private static LoginContact transformFromSDK(ContactInfo.ContactItem contactItem) {
        String type = "";
        String name = "";
        String value = "";
        switch (contactItem.getType()) {
            case 1:
                type = LoginContact.TYPE_NAME;
                name = ChineseNameLabels.chineseNameLabel;
                ContactInfo.NameItem nameItem = (ContactInfo.NameItem) contactItem;
                // Name parts are joined in last, middle, first order with no separator, skipping
                // null parts and the literal text "null" in any case. For example, last "ab",
                // middle "NULL" and first "cd" give "abcd".
                if (nameItem.getLastName() != null && !nameItem.getLastName().equalsIgnoreCase("null")) {
                    value = value + nameItem.getLastName();
                }
                if (nameItem.getMiddleName() != null && !nameItem.getMiddleName().equalsIgnoreCase("null")) {
                    value = value + nameItem.getMiddleName();
                }
                if (nameItem.getFirstName() != null && !nameItem.getFirstName().equalsIgnoreCase("null")) {
                    value = value + nameItem.getFirstName();
                }
                break;
            case 11:
                type = LoginContact.TYPE_NAME;
                name = ChineseNameLabels.englishNameLabel;
                value = contactItem.getValue();
                // An English-name item with non-English text is dropped outright rather than kept
                // with an empty value.
                if (!StringUtils2.isEnglish(value))
                    return null;
                break;
            case 2:
                type = LoginContact.TYPE_EMAIL;
                name = EmailLabels.emailLabel;
                value = contactItem.getValue();
                break;
            case 5:
                type = LoginContact.TYPE_COMPANY_ADDRESS;
                // Subtypes other than 1, 2 and 3 keep an empty label, while the value is still
                // used.
                switch (contactItem.getSubType()) {
                    case 1:
                        name = AddressLabels.homeAddress;
                        break;
                    case 2:
                        name = AddressLabels.companyAddress;
                        break;
                    case 3:
                        name = AddressLabels.otherAddress;
                        break;
                }
                value = contactItem.getValue();
                break;
            case 3:
                type = LoginContact.TYPE_PHONE;
                // Several subtypes share a label; a subtype not listed here leaves the label empty
                // but keeps the phone entry.
                switch (contactItem.getSubType()) {
                    case 2:
                        name = PhoneLabels.departmentPhoneLabel;
                        break;
                    case 3:
                        name = PhoneLabels.telephoneLabel;
                        break;
                    case 4:
                    case 5:
                        name = PhoneLabels.faxLabel;
                        break;
                    case 10:
                        name = PhoneLabels.telephoneLabel;
                        break;
                    case 12:
                        name = PhoneLabels.telephoneLabel;
                        break;
                    case 17:
                        name = PhoneLabels.departmentPhoneLabel;
                        break;
                }
                value = contactItem.getValue();
                break;
            // Unknown types get an empty type and value, so the blank check below returns null for
            // them.
            default:
                name = "";
                value = "";
                break;
        }
        // Applies to every branch: a name built only from skipped parts, or a null or blank SDK
        // value, yields no contact.
        if (StringUtils2.isBlank(value)) {
            return null;
        }
        return new LoginContact(type, name, value);
    }

    /**
     * True when inputType is the date code or the label contains the localized birthday string; a
     * null name is not treated as a date unless inputType says so.
     */
    public boolean isDateType() {
        return MIMETYPE_DATE.equals(inputType)
                || (name != null && name.contains(CursorUtils.getStringById(R.string.userinfo_operate_birthday)));
    }

    /**
     * Each label constant is looked up from string resources through CursorUtils when its holder
     * class is first initialized. These exact strings are what transformFromSDK stores as names.
     */
    public static class EmailLabels {
        public final static String emailLabel = CursorUtils.getStringById(R.string.contact_email);
    }

    public static class AddressLabels {
        public final static String homeAddress = CursorUtils.getStringById(R.string.home_add);
        public final static String companyAddress = CursorUtils.getStringById(R.string.company_add);
        public final static String otherAddress = CursorUtils.getStringById(R.string.other_address);
    }

    public static class CompanyLabels {
        public final static String departmentLabel = CursorUtils.getStringById(R.string.trusted_device_list_header_tv_account_safe_devicename_text);
        public final static String jobTitleLabel = CursorUtils.getStringById(R.string.setting_layout_set_job_left_text);
        public final static String titleLabel = CursorUtils.getStringById(R.string.title);
        public final static String companyLabel = CursorUtils.getStringById(R.string.setting_layout_set_company_left_text);
    }

    public static class PhoneLabels {
        public final static String telephoneLabel = CursorUtils.getStringById(R.string.telphone);
        public final static String faxLabel = CursorUtils.getStringById(R.string.fax);
        public final static String departmentPhoneLabel = CursorUtils.getStringById(R.string.act_userinfo_department_item_contact_text_text);
    }

    /**
     * sortChineseNamefirst finds name entries by equality with these two strings.
     */
    public static class ChineseNameLabels {
        public final static String chineseNameLabel = CursorUtils.getStringById(R.string.outside_friends_invite_list_item_colleague_join_text_text);
        public final static String englishNameLabel = CursorUtils.getStringById(R.string.english_name);
    }
}
