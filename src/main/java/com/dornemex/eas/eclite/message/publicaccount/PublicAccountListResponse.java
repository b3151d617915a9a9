/*
 * Replaces the locally stored public accounts with those in the reply. Each entry of the data
 * array is parsed into a Person and saved one by one through PersonDataHelper.
 */
package com.dornemex.eas.eclite.message.publicaccount;

import com.melvenix.android.dao.PersonDataHelper;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.support.net.BaseResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 公共号列表响应
 * 
 */
public class PublicAccountListResponse extends BaseResponse {


    @Override
    protected void decodeBody(JSONObject json) throws Exception {
        JSONArray jsonArray = json.optJSONArray("data");

        // The delete runs only when at least one entry arrived, so a missing or empty array leaves
        // the stored accounts as they were.
        if (jsonArray != null && jsonArray.length() > 0) {

            PersonDataHelper.getInstance().deleteXtPersons();

            for (int i = 0; i < jsonArray.length(); i++) {
                Person p = Person.parse(jsonArray.getJSONObject(i));
                PersonDataHelper.getInstance().saveOne(p);
            }
        }
    }

}
