/*
 * Wraps a JSON array as a list of UnverifiedUser, one per element, in array order.
 */
package com.galvonex.model;

import com.galvonex.domain.UnverifiedUser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 未认证响应实体
 */
public class UnverifiedUserList {
    private List<UnverifiedUser> unverifiedUserBeanList;
    
    public UnverifiedUserList(JSONArray data){
        if(data != null){
            unverifiedUserBeanList = new ArrayList<UnverifiedUser>();
            for(int i = 0 ; i < data.length() ; i++){
                UnverifiedUser req = new UnverifiedUser(data.optJSONObject(i));
                if(req != null){
                    unverifiedUserBeanList.add(req);
                }
            }
        }
    }

     /**
      * Returns the parsed list, which is null when the array given to the constructor was null.
      */
     public List<UnverifiedUser> getExtIds(){
         return  unverifiedUserBeanList;
    }
}
