/*
 * Builds LoginContact objects with write permission "W". It also serialises contact lists into a
 * JSONArray with one object per contact, holding the name, value, permission, publicid, type and
 * uri keys.
 */
package com.galvonex.utils;

import com.galvonex.account.login.LoginContact;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginContactUtils {

    public static LoginContact createContact(String name, String value, String type) {
        LoginContact contact = new LoginContact();
        contact.name = name;
        contact.value = value;
        contact.value = value;
        contact.type = type;
        contact.permission = "W";
        return contact;
    }

    public static JSONArray contactsToJson(List<LoginContact> contacts) {
        JSONArray jsonArray = null;
        // A null or empty list gives null rather than an empty array, and null entries are
        // skipped.
        if (contacts != null && contacts.size() > 0) {
            jsonArray = new JSONArray();
            for (int i = 0; i < contacts.size(); i++) {
                LoginContact contact = contacts.get(i);
                if (contact != null) {
                    JSONObject object = new JSONObject();
                    try {
                        // org.json's put removes the key when the value is null, so null fields
                        // are left out of the object rather than written as null.
                        object.put("name", contact.name);
                        object.put("value", contact.value);
                        object.put("permission", contact.permission);
                        object.put("publicid", contact.publicid);
                        object.put("type", contact.type);
                        object.put("uri", contact.uri);
                        jsonArray.put(object);
                    } catch (Exception e) {
                        // 单个联系人写入失败时跳过
                    }
                }
            }
        }
        return jsonArray;
    }

}
