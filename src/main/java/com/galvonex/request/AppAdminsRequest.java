/*
 * Loads the list of app administrators, sending an empty JSON object as the body. parse walks the
 * reply array and looks up each entry's personId in the local person store. When no local record
 * exists, it builds a Person from the reply's own fields. Every returned Person gets the same
 * sortLetter, taken from a string resource.
 */
package com.galvonex.request;

import com.hqy.yzj.R;
import com.melvenix.android.dao.PersonDataHelper;
import com.melvenix.android.util.UrlHelper;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.exception.JsonParseException2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppAdminsRequest extends BaseRequest<AppAdminsRequest.AppAdminsResult> {

    public AppAdminsRequest(NetworkResponse2.RequestCallback<AppAdminsResult> requestCallback) {
        super(UrlHelper.getUrl("openaccess/lightapp/findAppAdmin"), requestCallback);
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject jo = new JSONObject();
        return jo.toString();
    }

    @Override
    protected AppAdminsResult parse(String result) throws JsonParseException2 {
        AppAdminsResult appAdminsResult = new AppAdminsResult();
        try {
            JSONArray ja = new JSONArray(result);
            List<Person> persons = new ArrayList<>();
            for (int i = 0; i < ja.length(); i++) {
                JSONObject joPerson = ja.getJSONObject(i);
                String personId = joPerson.optString("personId");
                // Entries with an empty or missing personId are skipped, so the admin list can be
                // shorter than the reply array.
                if (StringUtils2.isEmpty(personId))
                    continue;
                // A local record takes precedence: when one is found, the reply's oid, eid and
                // personName are not read for that entry.
                Person person = PersonDataHelper.getInstance().getByPersonId(personId);
                if (person == null) {
                    person = new Person();
                    person.oid = joPerson.optString("oid");
                    person.id = joPerson.optString("personId");
                    person.eid = joPerson.optString("eid");
                    person.name = joPerson.optString("personName");
                    person.sortLetter = CursorUtils.getString(R.string.ext_266);
                    persons.add(person);
                } else {
                    // Both branches assign the same resource string, so all admins in the result
                    // share one sort key.
                    person.sortLetter = CursorUtils.getString(R.string.ext_266);
                    persons.add(person);
                }
            }
            appAdminsResult.admins = persons;
        } catch (Exception e) {
            // Any failure, including one from the local lookup, is rethrown as
            // JsonParseException2, and no partial list is returned.
            throw new JsonParseException2(e);
        }

        return appAdminsResult;
    }


    public class AppAdminsResult {
        public List<Person> admins;
    }
}
