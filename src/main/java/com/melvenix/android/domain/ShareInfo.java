/*
 * Share content (link, timeline, title, description) plus an error code derived from isExistAcc.
 */
package com.melvenix.android.domain;

import org.json.JSONObject;

public class ShareInfo {
    public String url=null;
    public String timeline=null;
    public String title=null;
    public String description=null;
    public int errorCode=0;
    public boolean isExistAcc=false;
    
    
    public ShareInfo(){
        
    }
    
    /**
     * json must be non-null. errorCode is 5018 when isExistAcc is true and 5019 when it is false
     * or missing.
     */
    public ShareInfo(JSONObject json){
        url=json.optString("url");
        timeline=json.optString("timeline");
        title=json.optString("title");
        description=json.optString("description");
        isExistAcc=json.optBoolean("isExistAcc");
        if(isExistAcc){
        	errorCode = 5018;	
        }else{
        	errorCode = 5019;
        }
        
    }
}
