/*
 * Decodes a person lookup by running Person.parse on the first element of the data array; an empty
 * array sets personDetail to null.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.support.net.BaseResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取人员信息
 */
public class PersonDetailResponse extends BaseResponse {

    private Person personDetail;

    @Override
    protected void decodeBody(JSONObject body) throws Exception {
        // getJSONArray throws when data is missing or is not an array.
        JSONArray datas = body.getJSONArray("data");
        JSONObject data = null;
        if(datas.length() > 0){
            data = datas.getJSONObject(0);
            personDetail = Person.parse(data);
        }else {
            personDetail = null;
        }
    }

    public Person getPersonDetail() {
        return personDetail;
    }

    public PersonDetailResponse() {
        // Every instance calls setOpen(true) when it is constructed, before any decoding.
        setOpen(true);
    }
}
