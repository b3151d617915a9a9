/*
 * Builds a ContactExtPersons from a JSON object by copying a fixed set of keys, then fills in what
 * the JSON may lack. A missing id is made from phone and name, and ctFlag is set to 1. sortLetter
 * and sortLetterSort come from the first letter of the pinyin, which is derived from name when
 * absent. deserialize only forwards to parsePersons, so Gson and direct callers get the same
 * result.
 */
package com.galvonex.contact.domain;

import android.text.TextUtils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.melvenix.android.util.PinyinUtils;
import com.dornemex.eas.eclite.model.json.GsonHelper;
import com.melvenix.android.util.StringUtils2;

import java.lang.reflect.Type;

public class ContactExtPersonsDeserializer implements JsonDeserializer<ContactExtPersons> {
    @Override
    public ContactExtPersons deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException {
        return parsePersons(json, typeOfT, context);
    }


    public ContactExtPersons parsePersons(final JsonElement jsonElement, final Type type, final JsonDeserializationContext context) throws JsonParseException {
        ContactExtPersons eventResult = new ContactExtPersons();
        // getAsJsonObject throws IllegalStateException for an element that is not an object. Keys
        // such as department, jobTitle, company, gender and remark are not read, so those fields
        // keep their defaults.
        final JsonObject jsonObj = jsonElement.getAsJsonObject();
        // Each key is copied only when GsonHelper.isValueNotNull passes for it; otherwise the
        // field keeps its constructor default, e.g. contactUserStatus stays empty.
        if (GsonHelper.isValueNotNull(jsonObj, "id")) {
            eventResult.id = jsonObj.get("id").getAsString();
        }
        if (GsonHelper.isValueNotNull(jsonObj, "wbUserId")) {
            eventResult.wbUserId = jsonObj.get("wbUserId").getAsString();
        }
        if (GsonHelper.isValueNotNull(jsonObj, "name")) {
            eventResult.name = jsonObj.get("name").getAsString();
        }

        if (GsonHelper.isValueNotNull(jsonObj, "photoUrl")) {
            eventResult.photoUrl = jsonObj.get("photoUrl").getAsString();
        }
        if (GsonHelper.isValueNotNull(jsonObj, "status")) {
            // getAsInt throws for a value that is not numeric, which ends the whole parse.
            eventResult.status = jsonObj.get("status").getAsInt();
        }
        if (GsonHelper.isValueNotNull(jsonObj, "defaultPhone")) {
            eventResult.defaultPhone = jsonObj.get("defaultPhone").getAsString();
        }
        if (GsonHelper.isValueNotNull(jsonObj, "fullPinyin")) {
            eventResult.fullPinyin = jsonObj.get("fullPinyin").getAsString();
        }
        if (GsonHelper.isValueNotNull(jsonObj, "eid")) {
            eventResult.eid = jsonObj.get("eid").getAsString();
        }
        if (GsonHelper.isValueNotNull(jsonObj, "oid")) {
            eventResult.oid = jsonObj.get("oid").getAsString();
        }
        if (GsonHelper.isValueNotNull(jsonObj, "updateTime")) {
            eventResult.updateTime = jsonObj.get("updateTime").getAsString();
        }
        if (GsonHelper.isValueNotNull(jsonObj, "contactName")) {
            eventResult.contactName = jsonObj.get("contactName").getAsString();
        }
        if (GsonHelper.isValueNotNull(jsonObj, "count")) {
            eventResult.count = jsonObj.get("count").getAsInt();
        }
        if (GsonHelper.isValueNotNull(jsonObj, "contactNamePY")) {
            eventResult.contactNamePY = jsonObj.get("contactNamePY").getAsString();
        }
        if (GsonHelper.isValueNotNull(jsonObj, "contactUserStatus")) {
            eventResult.contactUserStatus = jsonObj.get("contactUserStatus").getAsString();
        }
        // The made-up id is defaultPhone, then the hashCode of contactName (or of defaultPhone
        // when contactName is empty), then _yzjend. Example: defaultPhone 138 and no contactName
        // give namekey "138", hash 48726, and id "13848726_yzjend". A null defaultPhone is
        // concatenated as the text null.
        if (TextUtils.isEmpty(eventResult.id)) {
            String namekey = "";
            if (TextUtils.isEmpty(eventResult.contactName)) {
                namekey += eventResult.defaultPhone;
            } else {
                namekey += eventResult.contactName;
            }
            eventResult.id = eventResult.defaultPhone + namekey.hashCode() + "_yzjend";
        }
        // Set regardless of the JSON, since ctFlag is never read from it.
        eventResult.ctFlag = 1;

        // These are the fallback values. As a string, Z# compares after every single letter A to
        // Z, so these entries come last when ordered by sortLetterSort.
        eventResult.sortLetter = "#";
        eventResult.sortLetterSort = "Z#";
        if (!TextUtils.isEmpty(eventResult.contactNamePY)) {
            // Only the first character counts, upper-cased: zhangsan gives Z, while a digit or
            // symbol fails [A-Z] and keeps the # defaults.
            final String zm = eventResult.contactNamePY.substring(0, 1).toUpperCase();
            if (zm.matches("[A-Z]")) {
                eventResult.sortLetter = zm;
                eventResult.sortLetterSort = zm;
            }
        } else {
            // The derived value is kept in contactNamePY, so toCotentValues writes it too; this
            // fallback reads name, not contactName.
            if (!StringUtils2.isEmpty(eventResult.name)) {
                // no pinyin given: derive it from the name
                eventResult.contactNamePY = PinyinUtils.getPinyin(eventResult.name);
                final String zm = eventResult.contactNamePY.substring(0, 1).toUpperCase();
                if (zm.matches("[A-Z]")) {
                    eventResult.sortLetter = zm;
                    eventResult.sortLetterSort = zm;
                }
            }
        }
        return eventResult;
    }

}
