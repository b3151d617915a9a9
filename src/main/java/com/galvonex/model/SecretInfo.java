/*
 * Parses privacy settings from JSON: hide, visibility and secret types, two messages, a fee flag,
 * and two lists of SearchResult people tied to the hide and visibility settings.
 */
package com.galvonex.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 权限设置实体
 */
public class SecretInfo {
	public String hidetype;// 隐身类型
	public String visitype;// 可见类型
	public String isSecret;// 是否加密
	public List<SearchResult> hidePerson;
	public List<SearchResult> visiPerson;
	public String msg;
	public String msgNew;
	public boolean isFeeStart;

	public SecretInfo(JSONObject data) {
	    // With null data every field stays null and isFeeStart false.
	    if(data == null){
	        return;
	    }
        hidetype = data.optString("hidetype");
        visitype = data.optString("visitype");
        isSecret = data.optString("isSecret");
        msg = data.optString("msg");
        msgNew = data.optString("msgNew");
        isFeeStart = data.optBoolean("isFeeStart");
        
        JSONArray hideP = data.optJSONArray("hidePerson");
        // The list is created only for a non-empty array, so an empty or missing hidePerson leaves
        // it null rather than empty.
        if(hideP != null && hideP.length()>0){
            hidePerson = new ArrayList<SearchResult>();
            for(int i = 0 ; i < hideP.length() ; i++){
                // Every element must be a JSON object, because SearchResult reads the value passed
                // to it directly.
                SearchResult sr = new SearchResult(hideP.optJSONObject(i));
                if(sr != null){
                    hidePerson.add(sr);
                }
            }
        }

        JSONArray visiP = data.optJSONArray("visiPerson");
        if(visiP != null && visiP.length()>0){
            visiPerson = new ArrayList<SearchResult>();
            for(int i = 0 ; i < visiP.length() ; i++){
                SearchResult sr = new SearchResult(visiP.optJSONObject(i));
                if(sr != null){
                    visiPerson.add(sr);
                }
            }
        }
        
    }
}
