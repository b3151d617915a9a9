package com.pelrofen.sdk;

import android.util.Base64;

import com.pelrofen.nativelib.BCREngine;
import com.pelrofen.vcard.VCardEntry;
import com.pelrofen.vcard.VCardParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A recognized business card: a list of items (name, phones, e-mails, companies, addresses, ...).
 * Phone, e-mail and address sub-types are the contacts provider's types (for example phone 2
 * mobile, 3 work, 4 work fax; address 1 home, 2 work, 3 other).
 */
public class ContactInfo implements Serializable {
    public static final int TYPE_NAME = 1;
    public static final int TYPE_EMAIL = 2;
    public static final int TYPE_PHONE = 3;
    public static final int TYPE_COMPANY = 4;
    public static final int TYPE_ADDRESS = 5;
    public static final int TYPE_WEB = 6;
    public static final int TYPE_NOTE = 7;
    public static final int TYPE_IM = 8;
    public static final int TYPE_OTHER_NAME = 11;

    /** One field of the card. */
    public static class ContactItem implements Serializable {
        protected final int type;
        protected final int subType;
        protected String value;

        public ContactItem(int type, int subType, String value) {
            this.type = type;
            this.subType = subType;
            this.value = value;
        }

        public int getType() {
            return type;
        }

        public int getSubType() {
            return subType;
        }

        public String getValue() {
            return value;
        }

        JSONObject toJson() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("type", type);
            json.put("subType", subType);
            json.put("value", value);
            return json;
        }
    }

    /** The person's name in parts. */
    public static class NameItem extends ContactItem {
        private String firstName;
        private String middleName;
        private String lastName;

        public NameItem(String firstName, String middleName, String lastName) {
            super(TYPE_NAME, 0, null);
            this.firstName = firstName;
            this.middleName = middleName;
            this.lastName = lastName;
        }

        public String getFirstName() {
            return firstName;
        }

        public String getMiddleName() {
            return middleName;
        }

        public String getLastName() {
            return lastName;
        }

        @Override
        public String getValue() {
            StringBuilder builder = new StringBuilder();
            for (String part : new String[]{lastName, middleName, firstName}) {
                if (part != null) {
                    builder.append(part);
                }
            }
            return builder.toString();
        }

        @Override
        JSONObject toJson() throws JSONException {
            JSONObject json = super.toJson();
            json.put("firstName", firstName);
            json.put("middleName", middleName);
            json.put("lastName", lastName);
            return json;
        }
    }

    /** A company with the person's department and title there. */
    public static class CompanyItem extends ContactItem {
        private String company;
        private String department;
        private String title;

        public CompanyItem(String company, String department, String title) {
            super(TYPE_COMPANY, 0, company);
            this.company = company;
            this.department = department;
            this.title = title;
        }

        public String getCompany() {
            return company;
        }

        public String getDepartment() {
            return department;
        }

        public String getTitle() {
            return title;
        }

        @Override
        JSONObject toJson() throws JSONException {
            JSONObject json = super.toJson();
            json.put("company", company);
            json.put("department", department);
            json.put("title", title);
            return json;
        }
    }

    private final ArrayList<ContactItem> items = new ArrayList<>();
    private String personId;
    private byte[] feature;

    private ContactInfo() {
    }

    /** The card the recognition engine read. */
    public ContactInfo(BCREngine.Result result) {
        if (result == null || result.getContactInfo() == null) {
            return;
        }
        feature = result.feature;
        NameItem name = null;
        CompanyItem company = null;
        for (BCREngine.ResultItem item : result.getContactInfo()) {
            String content = item.getContent();
            if (content == null || content.length() == 0) {
                continue;
            }
            switch (item.getType()) {
                case BCREngine.AttrbStyle_NAME:
                    items.add(new NameItem(null, null, content));
                    break;
                case BCREngine.AttrbStyle_FIRST_NAME:
                case BCREngine.AttrbStyle_LAST_NAME:
                    if (name == null) {
                        name = new NameItem(null, null, null);
                        items.add(name);
                    }
                    if (item.getType() == BCREngine.AttrbStyle_FIRST_NAME) {
                        name.firstName = content;
                    } else {
                        name.lastName = content;
                    }
                    break;
                case BCREngine.AttrbStyle_WORKTEL:
                    items.add(new ContactItem(TYPE_PHONE, 3, content));
                    break;
                case BCREngine.AttrbStyle_HOMETEL:
                    items.add(new ContactItem(TYPE_PHONE, 1, content));
                    break;
                case BCREngine.AttrbStyle_FAX:
                    items.add(new ContactItem(TYPE_PHONE, 4, content));
                    break;
                case BCREngine.AttrbStyle_MOBILE:
                    items.add(new ContactItem(TYPE_PHONE, 2, content));
                    break;
                case BCREngine.AttrbStyle_EMAIL:
                    items.add(new ContactItem(TYPE_EMAIL, 2, content));
                    break;
                case BCREngine.AttrbStyle_WEB:
                case BCREngine.AttrbStyle_SNS:
                    items.add(new ContactItem(TYPE_WEB, 0, content));
                    break;
                case BCREngine.AttrbStyle_COMPANY:
                case BCREngine.AttrbStyle_DEPARTMENT:
                case BCREngine.AttrbStyle_JOBTITLE:
                    company = addToCompany(company, item.getType(), content);
                    break;
                case BCREngine.AttrbStyle_ADDRESS:
                    items.add(new ContactItem(TYPE_ADDRESS, 2, content));
                    break;
                case BCREngine.AttrbStyle_NOTE:
                    items.add(new ContactItem(TYPE_NOTE, 0, content));
                    break;
                case BCREngine.AttrbStyle_IM:
                    items.add(new ContactItem(TYPE_IM, 0, content));
                    break;
                case BCREngine.AttrbStyle_OTHERNAME:
                    items.add(new ContactItem(TYPE_OTHER_NAME, 0, content));
                    break;
                default:
                    break;
            }
        }
    }

    /** Fills the company's field, or starts the next company when that field is already set. */
    private CompanyItem addToCompany(CompanyItem company, int style, String content) {
        boolean taken = company != null && (style == BCREngine.AttrbStyle_COMPANY ? company.company != null
                : style == BCREngine.AttrbStyle_DEPARTMENT ? company.department != null : company.title != null);
        if (company == null || taken) {
            company = new CompanyItem(null, null, null);
            items.add(company);
        }
        if (style == BCREngine.AttrbStyle_COMPANY) {
            company.company = content;
            company.value = content;
        } else if (style == BCREngine.AttrbStyle_DEPARTMENT) {
            company.department = content;
        } else {
            company.title = content;
        }
        return company;
    }

    /** A card as the card service sends it back (see toJSONObject). */
    public ContactInfo(JSONObject json) {
        personId = json.optString("person_id", null);
        JSONArray array = json.optJSONArray("items");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item == null) {
                continue;
            }
            int type = item.optInt("type");
            if (type == TYPE_NAME) {
                items.add(new NameItem(item.optString("firstName", null), item.optString("middleName", null),
                        item.optString("lastName", null)));
            } else if (type == TYPE_COMPANY) {
                items.add(new CompanyItem(item.optString("company", null), item.optString("department", null),
                        item.optString("title", null)));
            } else {
                items.add(new ContactItem(type, item.optInt("subType"), item.optString("value", null)));
            }
        }
    }

    public ArrayList<ContactItem> getItems() {
        return items;
    }

    public String getPersonId() {
        return personId;
    }

    public boolean hasFeature() {
        return feature != null && feature.length > 0;
    }

    public String getFeatureBase64() {
        return hasFeature() ? Base64.encodeToString(feature, Base64.NO_WRAP) : null;
    }

    /** The card as JSON text: person_id and the items. */
    public String toJSONObject() {
        JSONObject json = new JSONObject();
        try {
            if (personId != null) {
                json.put("person_id", personId);
            }
            JSONArray array = new JSONArray();
            for (ContactItem item : items) {
                array.put(item.toJson());
            }
            json.put("items", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /** Builds a card from vCard text. */
    public static class Builder {
        private final ContactInfo info = new ContactInfo();

        public Builder appendVcf(String vcf) {
            VCardEntry entry = VCardParser.parse(vcf);
            VCardEntry.NameData name = entry.getNameData();
            if (name != null && !name.isEmpty()) {
                info.items.add(new NameItem(name.givenName, name.middleName, name.familyName));
            }
            add(entry.getPhoneList(), TYPE_PHONE);
            add(entry.getEmailList(), TYPE_EMAIL);
            List<VCardEntry.OrganizationData> organizations = entry.getOrganizationList();
            if (organizations != null) {
                for (VCardEntry.OrganizationData org : organizations) {
                    info.items.add(new CompanyItem(org.companyName, org.departmentName, org.titleName));
                }
            }
            List<VCardEntry.PostalData> postals = entry.getPostalList();
            if (postals != null) {
                for (VCardEntry.PostalData postal : postals) {
                    info.items.add(new ContactItem(TYPE_ADDRESS, postal.type, postal.getFormattedAddress2(0)));
                }
            }
            return this;
        }

        private void add(List<? extends VCardEntry.BaseData> list, int type) {
            if (list == null) {
                return;
            }
            for (VCardEntry.BaseData data : list) {
                if (data instanceof VCardEntry.PhoneData) {
                    VCardEntry.PhoneData phone = (VCardEntry.PhoneData) data;
                    info.items.add(new ContactItem(type, phone.type, phone.data));
                } else if (data instanceof VCardEntry.EmailData) {
                    VCardEntry.EmailData email = (VCardEntry.EmailData) data;
                    info.items.add(new ContactItem(type, email.type, email.data));
                }
            }
        }

        public ContactInfo create() {
            return info;
        }
    }
}
