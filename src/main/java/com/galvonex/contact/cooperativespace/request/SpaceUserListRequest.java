/*
 * Fetches one page of a space's users for a partner and user type, and turns each entry of the
 * response's list array into a Person whose job title is extended with its roles. The setters fill
 * the fields that getPureJSON serialises, so they must be called before the request is executed.
 * Unset ints go out as 0, and under org.json a null String value leaves its key out of the body.
 */
package com.galvonex.contact.cooperativespace.request;

import android.text.TextUtils;

import com.melvenix.android.util.UrlHelper;
import com.dornemex.eas.eclite.model.Person;
import com.galvonex.config.EnvConfig;
import com.galvonex.networksdk.exception.JsonParseException2;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.BaseRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpaceUserListRequest extends BaseRequest<List<Person>> {
    private String spaceId;
    private String partnerId;
    private int page;
    private int size;
    private String userType;

    public SpaceUserListRequest(NetworkResponse2.RequestCallback<List<Person>> cb) {
        super(UrlHelper.buildUrl("api/linkspace/spaceUser/app/userList"), cb);
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();
        headers.put("appkey", "eHVudG9uZw");
        headers.put("signature", EnvConfig.getSignature());
        return headers;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("spaceId", spaceId);
        object.put("partnerId", partnerId);
        object.put("page", page);
        object.put("size", size);
        object.put("userType", userType);
        return object.toString();
    }

    @Override
    protected List<Person> parse(String responseJson) throws JsonParseException2 {
        try {
            JSONObject object = new JSONObject(responseJson);
            if (object != null) {
                JSONArray array = object.optJSONArray("list");
                // A missing or empty list array falls through to return null rather than an empty
                // list.
                if (array != null && array.length() > 0) {
                    List<Person> persons = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject p = array.optJSONObject(i);
                        // Entries that are not JSON objects are skipped.
                        if (p == null) {
                            continue;
                        }
                        Person person = Person.parse(p);
                        person.status = 3;
                        JSONArray r = p.optJSONArray("roles");
                        StringBuilder jobTitle = new StringBuilder();
                        jobTitle.append(person.jobTitle);
                        if (r != null && r.length() > 0) {
                            for (int j = 0; j < r.length(); j++) {
                                // When the person has a job title, the separator goes before every
                                // role; without one it goes only between roles. Title "Lead" with
                                // roles A and B gives "Lead\t\t|\t\tA\t\t|\t\tB", and an empty
                                // title gives "A\t\t|\t\tB".
                                if (!TextUtils.isEmpty(person.jobTitle)) {
                                    jobTitle.append("\t\t|\t\t");
                                } else if (j > 0) {
                                    jobTitle.append("\t\t|\t\t");
                                }
                                jobTitle.append(r.optString(j).toString());
                            }
                        }
                        person.jobTitle = jobTitle.toString();
                        persons.add(person);
                    }
                    return persons;
                }
            }
        } catch (Exception e) {
            // Any failure while reading the JSON, including a body that is not a JSON object, is
            // rethrown as JsonParseException2.
            throw new JsonParseException2(e);
        }
        return null;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setSpaceId(String spaceId) {
        this.spaceId = spaceId;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }
}
