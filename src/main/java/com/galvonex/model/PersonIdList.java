/*
 * Extracts the string list under personIds from a JSON object.
 */
package com.galvonex.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PersonIdList {
    private List<String> pList;

    public PersonIdList(JSONObject data){
        if(data != null){
            // The list stays null when data is null or lacks a personIds array; otherwise each
            // array slot is read with optString into one entry.
            JSONArray ids = data.optJSONArray("personIds");
            if(ids != null){
                pList = new ArrayList<String>();
                for(int i =0 ; i < ids.length() ; i++){
                    pList.add(ids.optString(i));
                }
            }
        }
    }

    public List<String> getpList() {
        return pList;
    }
}
