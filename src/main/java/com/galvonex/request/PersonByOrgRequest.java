/*
 * Fetches up to count people of one organisation for the current user's open_eid and parses them
 * into a PersonPage. setOrgId and setCount feed getPureJSON, and count is sent as 0 if never set.
 * parse returns null for an empty reply. Otherwise it returns a PersonPage holding the total and a
 * person list that is never null.
 */
package com.galvonex.request;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.melvenix.android.util.UrlHelper;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.model.Person;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.domain.PersonPage;
import com.galvonex.networksdk.transport.NetworkResponse2.RequestCallback;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.exception.JsonParseException2;

public class PersonByOrgRequest extends BaseRequest<PersonPage> {
    private String orgId;
    private int count;

    public PersonByOrgRequest(RequestCallback<PersonPage> callback) {
        super(UrlHelper.getUrl("openaccess/user/getPersonByOrgId"), callback);
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("eid", CurrentUser.get().open_eid);
        object.put("orgId", orgId);
        object.put("count", count);
        return object.toString();
    }

    @Override
    protected PersonPage parse(String result) throws JsonParseException2 {
        PersonPage rst = null;
        try {
            // A null or empty reply gives null rather than an empty page.
            if (StringUtils2.isEmpty(result)) {
                return rst;
            }

            rst = new PersonPage();
            JSONObject o = new JSONObject(result);
            if (null != o) {
                // total is taken as sent and is independent of how many entries personList holds;
                // when absent it is 0.
                rst.setTotal(o.optInt("total",0));
                
                JSONArray persons = o.optJSONArray("personList");
                // The list is created before the check, so a missing or empty personList still
                // passes an empty list, not null, to setPersonsList.
                List<Person> persons2 = new ArrayList<Person>();
                if (null != persons && persons.length() > 0) {
                    for (int i = 0; i < persons.length(); i++) {
                        JSONObject po = persons.optJSONObject(i);
                        // Non-object entries are skipped, so the list can be shorter than the
                        // array.
                        if (null != po) {
                            persons2.add(Person.parse(po));
                        }
                    }
                }
                rst.setPersonsList(persons2);
            }
        } catch (Exception e) {
            throw new JsonParseException2(e);
        }
        return rst;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }
}
