/*
 * Builds a list of ExtContact partners from a JSON array, one per element.
 */
package com.galvonex.model;

import com.galvonex.domain.ExtContact;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取伙伴列表响应结果实体
 */
public class PartnerList {
    private List<ExtContact> partnerInfos;

    /**
     * Leaves the list null until setPartnerInfos is called.
     */
    public PartnerList() {}

    public PartnerList(JSONArray data) {
        if(data != null){
            partnerInfos = new ArrayList<ExtContact>();
            for(int i = 0 ; i < data.length() ; i++){
                JSONObject vData = data.optJSONObject(i);
                // Elements that are not JSON objects are skipped, so an array of three with one
                // string yields two partners; null data leaves the list null.
                if(vData != null){
                    ExtContact part = new ExtContact(vData);
                    if(part != null){
                        partnerInfos.add(part);
                    }
                }
            }
        }
    }

    public List<ExtContact> getPartnerInfos() {
        return partnerInfos;
    }

    public void setPartnerInfos(List<ExtContact> partnerInfos) {
        this.partnerInfos = partnerInfos;
    }
    
}
