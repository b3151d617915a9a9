/*
 * Looks up people by the string in extids and can also ask for CRM data through getCrm. Each
 * object in the reply's "extperson" array is read as a ContactPerson and converted to a Person.
 * setParam sets both fields, which are also public.
 */
package com.galvonex.request;

import com.melvenix.android.util.UrlHelper;
import com.dornemex.eas.eclite.model.ContactPerson;
import com.dornemex.eas.eclite.model.Person;
import com.galvonex.networksdk.transport.NetworkResponse2.RequestCallback;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.exception.JsonParseException2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExtPersonsRequest extends BaseRequest<ExtPersonsRequest.ExtPersonsResult> {

    public String extids;
    public boolean getCrm = false;

    public ExtPersonsRequest(RequestCallback<ExtPersonsResult> requestCallback) {
        super(UrlHelper.getUrl("openaccess/extcontact/getextpersonsbyextids"), requestCallback);
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("extids", extids);
        // Sent as a JSON boolean; it stays false unless it is set.
        json.put("getCrm", getCrm);
        return json.toString();
    }

    @Override
    protected ExtPersonsResult parse(String json) throws JsonParseException2 {
        // The result is created before parsing, so the callback always gets an object. persons
        // stays null if the reply cannot be parsed or lacks "extperson", because the list is only
        // created after getJSONArray succeeds and the JSONException is swallowed.
        ExtPersonsResult result = new ExtPersonsResult();
        try {
            JSONObject obj = new JSONObject(json);
            JSONArray arr = obj.getJSONArray("extperson");
            ContactPerson person = null;
            result.persons = new ArrayList<>();
            for (int i = 0; i < arr.length(); i++) {
                // obj is reused for each entry because the outer reply object is no longer needed
                // once "extperson" has been taken. Entries that are not objects are skipped.
                obj = arr.optJSONObject(i);
                if (obj != null) {
                    person = new ContactPerson(obj);
                    result.persons.add(person.parserToPerson(null));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public void setParam(String extids, boolean getCrm) {
        this.extids = extids;
        this.getCrm = getCrm;
    }

    public class ExtPersonsResult {
        public List<Person> persons;
    }
}
