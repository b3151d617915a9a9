/*
 * Builds a SynPerson from one person's Gson JSON object, copying each key only when it is present
 * and not JSON null. The sort letters start as "#" and "Z#" and are replaced by the uppercase
 * first letter of the pinyin name when that letter is A to Z. company and remark are kept as JSON
 * object text or set to null. getValue is a generic element lookup that deserialize itself does
 * not call.
 */
package com.dornemex.eas.eclite.model.json;

import android.text.TextUtils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.melvenix.android.domain.SynPerson;
import com.melvenix.android.util.PinyinUtils;
import com.melvenix.android.util.StringUtils2;

import java.lang.reflect.Type;

/**
 * SynPerson 反序列化返回
 */
public class PersonDeserializer  implements JsonDeserializer<SynPerson> {

    /**
     * Same lookup as in ChatGroupDeserializer: the element under key or null, cast unchecked to T.
     */
    public static <T> T getValue(JsonObject jsonObject, String key) {
        if (key == null || jsonObject == null || jsonObject.isJsonNull()) return null;

        if (jsonObject.has(key) && !jsonObject.get(key).isJsonNull())
            return (T) jsonObject.get(key);

        return null;
    }

    @Override
    public SynPerson deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        SynPerson person = new SynPerson();

        JsonObject jsonObject = json.getAsJsonObject();

        if (GsonHelper.isValueNotNull(jsonObject, "id")) {
            person.id = jsonObject.get("id").getAsString();
        }
        
        if (GsonHelper.isValueNotNull(jsonObject, "wbUserId")) {
        	person.wbUserId = jsonObject.get("wbUserId").getAsString();
        }
        		

        if (GsonHelper.isValueNotNull(jsonObject, "name")) {
        	person.name = jsonObject.get("name").getAsString();
        }

        if (GsonHelper.isValueNotNull(jsonObject, "department")) {
        	person.department = jsonObject.get("department").getAsString();
        }

        if (GsonHelper.isValueNotNull(jsonObject, "photoUrl")) {
        	person.photoUrl = jsonObject.get("photoUrl").getAsString();
        }

        if (GsonHelper.isValueNotNull(jsonObject, "status")) {
        	person.status = jsonObject.get("status").getAsInt();
        }

        if (GsonHelper.isValueNotNull(jsonObject, "extStatus")) {
        	person.extStatus = jsonObject.get("extStatus").getAsInt();
        }

        if (GsonHelper.isValueNotNull(jsonObject, "defaultPhone")) {
        	person.defaultPhone = jsonObject.get("defaultPhone").getAsString();
        }

		// These are the defaults for anyone without a usable letter. "Z#" compares after every
		// single letter "A" to "Z" in string order.
		person.sortLetter = "#";
		person.sortLetterSort = "Z#";
		// Runs only when the fullPinyin key is present and not null, and needs the name read
		// above. "zhangsan" gives "Z" and "3abc" keeps "#". An empty "" is replaced by
		// PinyinUtils.getPinyin(name) when name is not empty. A missing key leaves fullPinyin
		// unset and the defaults in place.
		if (GsonHelper.isValueNotNull(jsonObject, "fullPinyin")) {
			person.fullPinyin = jsonObject.get("fullPinyin").getAsString();
			if (!TextUtils.isEmpty(person.fullPinyin)) {
				String firstStr = person.fullPinyin.substring(0, 1).toUpperCase();
				// After toUpperCase only ASCII letters pass, so a first character like "é" also
				// keeps the defaults.
				if (firstStr.matches("[A-Z]")) {
					person.sortLetter = firstStr;
					person.sortLetterSort = firstStr;
				}
			} else if (!StringUtils2.isEmpty(person.name)) {
				person.fullPinyin = PinyinUtils.getPinyin(person.name);
				String firstStr = person.fullPinyin.substring(0, 1).toUpperCase();
				if (firstStr.matches("[A-Z]")) {
					person.sortLetter = firstStr;
					person.sortLetterSort = firstStr;
				}
			}
		}

		if (GsonHelper.isValueNotNull(jsonObject, "isAdmin")) {
			person.isAdmin = jsonObject.get("isAdmin").getAsInt();
		}

		if (GsonHelper.isValueNotNull(jsonObject, "activeTime")) {
			person.activeTime = jsonObject.get("activeTime").getAsString();
		}

		if (GsonHelper.isValueNotNull(jsonObject, "eid")) {
			person.eid = jsonObject.get("eid").getAsString();
		}

		if (GsonHelper.isValueNotNull(jsonObject, "oid")) {
			person.oid = jsonObject.get("oid").getAsString();
		}

		if (GsonHelper.isValueNotNull(jsonObject, "jobTitle")) {
			person.jobTitle = jsonObject.get("jobTitle").getAsString();
		}

		if (GsonHelper.isValueNotNull(jsonObject, "gender")) {
			person.gender = jsonObject.get("gender").getAsInt();
		}

		// company and remark must be JSON objects, since getAsJsonObject throws
		// IllegalStateException for anything else. A missing key or JSON null sets the field to
		// null.
		if (jsonObject.has("company") && !jsonObject.get("company").isJsonNull()) {
			person.company = jsonObject.get("company").getAsJsonObject().toString();
		} else {
			person.company = null;
		}

		if (jsonObject.has("remark") && !jsonObject.get("remark").isJsonNull()) {
			person.remark = jsonObject.get("remark").getAsJsonObject().toString();
		} else {
			person.remark = null;
		}

		if (GsonHelper.isValueNotNull(jsonObject, "updateTime")) {
			person.updateTime = jsonObject.get("updateTime").getAsString();
		}

		if (GsonHelper.isValueNotNull(jsonObject, "count")) {
			person.count = jsonObject.get("count").getAsInt();
		}

        return person;
    }

}
