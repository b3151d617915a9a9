/*
 * Parses per-phone JSON results, each a phone number with a boolean status, into PhoneStatus
 * objects.
 */
package com.melvenix.android.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhoneStatus implements Serializable {
    public String phone;
    public boolean status;

    /**
     * A null object leaves phone null and status false. optBoolean also gives false for an absent
     * key.
     */
    public PhoneStatus(JSONObject jsonObject) {
        if (jsonObject != null) {
            phone = jsonObject.optString("phone");
            status = jsonObject.optBoolean("status");
        }
    }

    /**
     * Returns null for a null or empty array. Elements that are not objects end with a null phone
     * and are dropped.
     */
    public static List<PhoneStatus> getAllPhonesStatus(JSONArray sends) {
        List<PhoneStatus> statuss = null;
        if (sends != null && sends.length() > 0) {
            statuss = new ArrayList<PhoneStatus>();
            for (int i = 0; i < sends.length(); i++) {
                PhoneStatus send = new PhoneStatus(sends.optJSONObject(i));
                if (send != null && send.phone != null)
                    statuss.add(send);
            }
        }
        return statuss;
    }
}
