/*
 * Collects the accounts found under data.list into persons, parsing each element with
 * Person.parse.
 */
package com.dornemex.eas.eclite.message.publicaccount;

import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.support.net.BaseResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 查询公众号信息响应
 */
public class PublicAccountsInfoResponse extends BaseResponse {
    public List<Person> persons;

    @Override
    protected void decodeBody(JSONObject resultObject) throws Exception {
        JSONObject obj = resultObject.optJSONObject("data");
        if (obj != null) {
            JSONArray array = obj.optJSONArray("list");
            // persons is only created when the list has entries, so a missing data object, a
            // missing list or an empty list all leave it null rather than empty; callers must
            // check for null.
            if (array != null && array.length() > 0) {
                persons = new ArrayList<Person>();
                for (int i = 0; i < array.length(); i++) {
                    Person person = Person.parse(array.optJSONObject(i));
                    persons.add(person);
                }
            }
        }
    }
}
