/*
 * Person source that parses the JSON array of ids given at construction and queries the local
 * person store for them; the keyword is ignored.
 */
package com.galvonex.contact.personselected.strategy;

import com.melvenix.android.dao.PersonDataHelper;
import com.dornemex.eas.eclite.model.Person;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.contact.personselected.callback.PersonSource;
import com.galvonex.utils.Logger;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;

public class IdListSource implements PersonSource {
    public IdListSource(String json) {
        this.json = json;
    }

    private String json;
    /**
     * Keeps its value between calls and is reassigned only when the parsed array is non-empty.
     */
    List<String> ids;

    @Override
    public List<Person> load(String keyword) {
        // Returns null when the JSON is empty, fails to parse, is an empty array, or the query
        // yields null; parse errors are only logged.
        LinkedList<Person> persons = null;
        if (!StringUtils2.isEmpty(json)) {
            try {
                JSONArray arr = new JSONArray(json);
                if (arr != null && arr.length() > 0) {
                    ids = new ArrayList<String>();
                    for (int i = 0; i < arr.length(); i++) {
                        // optString converts non-string elements to strings, so numeric ids are
                        // queried as text.
                        String id = arr.optString(i);
                        ids.add(id);
                    }
                }
                if (ids != null && ids.size() > 0) {
                    persons = PersonDataHelper.getInstance().queryByOids(ids);
                }
            } catch (Exception e) {
                Logger.d(e.toString());
            }
        }
        return persons;
    }

}
