/*
 * Turns one business-card JSON object into a contact record. All parsing happens in the
 * constructor, and the getters only return the stored fields. Name, title and email come from the
 * first entry of their arrays. Phone numbers are sorted into cell and work by their first type
 * tag, and company and department are picked from the organization entries. Any field whose key,
 * entry or item is absent stays null.
 */
package com.dornemex.eas.eclite.model;

import com.hqy.yzj.R;

import java.io.Serializable;

import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.melvenix.android.util.StringUtils2;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @ClassName: ContactCard
 * @Description: Contact information parsed from a business card JSON.
 */
public class ContactCard implements Serializable {
    private boolean jobIsOk = false;

    private String name;
    private String job;
    private String company;
    private String department;
    private String email;
    private String cellPhone;
    private String telephone;


    /**
     * obj must not be null. Every other missing key or wrong type is tolerated through the opt
     * accessors.
     */
    public ContactCard(JSONObject obj) {
        JSONArray nameJa = obj.optJSONArray("name");
        if (nameJa != null && nameJa.length() != 0) {
            JSONObject nameJson = nameJa.optJSONObject(0);
            if (nameJson != null) {
                // The parts are joined with no separator, and optString gives "" for a missing
                // part, so family "Li" and given "Wei" give "LiWei".
                name = nameJson.optString("family_name") + nameJson.optString("given_name");
            }
        }
        // When present, formatted_name overrides the name built above, even if its item is missing
        // and optString yields "".
        JSONArray formatted_nameJa = obj.optJSONArray("formatted_name");
        if (formatted_nameJa != null && formatted_nameJa.length() != 0) {
            JSONObject formatted_nameJson = formatted_nameJa.optJSONObject(0);
            if (formatted_nameJson != null) {
                name = formatted_nameJson.optString("item");
            }
        }
        JSONArray telephoneJa = obj.optJSONArray("telephone");
        for (int i = 0; telephoneJa != null && i < telephoneJa.length(); i++) {
            JSONObject jsonObject = telephoneJa.optJSONObject(i);
            if (jsonObject != null) {
                JSONObject item = jsonObject.optJSONObject("item");
                if (item != null) {
                    String number = item.optString("number");

                    JSONArray type = item.optJSONArray("type");
                    // An entry without a type array is skipped, so its number is never kept.
                    if (type == null || type.length() == 0) {
                        continue;
                    }

                    // Only the first type tag counts, so ["work","cellular"] sets only telephone.
                    // Later entries of the same type overwrite earlier ones, so the last cellular
                    // and the last work number win.
                    String typeStr = type.optString(0);
                    if (typeStr.equals("cellular")) {
                        cellPhone = number;
                    }

                    if (typeStr.equals("work")) {
                        telephone = number;
                    }
                }
            }
        }
        JSONArray organizationJa = obj.optJSONArray("organization");
        for (int i = 0; organizationJa != null && i < organizationJa.length(); i++) {
            JSONObject json = organizationJa.optJSONObject(i);
            if (json != null) {
                JSONObject item = json.optJSONObject("item");
                if (item != null) {
                    String organization = item.optString("unit");
                    String cmp = item.optString("name");
                    // Company is set only when the name contains the text of that string resource.
                    // The last matching entry wins, and company stays null if none matches.
                    if (cmp != null && cmp.contains(CursorUtils.getString(R.string.setting_layout_set_company_left_text)))
                        company = cmp;
                    // A non-empty unit always replaces the current department, while an empty unit
                    // only fills an empty one. Units "Sales", "" keep "Sales"; "Sales", "", "R&D"
                    // end as "R&D"; "", "" end as "".
                    if (StringUtils2.isEmpty(department) || StringUtils2.isNotEmpty(organization))
                        department = organization;
                }
            }
        }
        // Title and email read only the first array entry, and later entries are ignored.
        JSONArray titleJa = obj.optJSONArray("title");
        if (titleJa != null && titleJa.length() != 0) {
            JSONObject titleJson = titleJa.optJSONObject(0);
            if (titleJson != null) {
                job = titleJson.optString("item");
            }
        }
        JSONArray emailJa = obj.optJSONArray("email");
        if (emailJa != null && emailJa.length() != 0) {
            JSONObject emailJson = emailJa.optJSONObject(0);
            if (emailJson != null) {
                email = emailJson.optString("item");
            }
        }
    }

    /**
     * Cell phone number
     */
    public String getCellPhone() {
        return cellPhone;
    }

    /**
     * Company name
     */
    public String getCompany() {
        return company;
    }

    /**
     * Department name
     */
    public String getDepartment() {
        return department;
    }

    /**
     * Email address
     */
    public String getEmail() {
        return email;
    }

    /**
     * job
     */
    public String getJob() {
        return job;
    }

    /**
     * Full name
     */
    public String getName() {
        return name;
    }

    /**
     * Work phone
     */
    public String getTelephone() {
        return telephone;
    }
}
