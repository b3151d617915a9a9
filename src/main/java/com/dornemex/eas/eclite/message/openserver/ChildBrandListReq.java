/*
 * Builds a signed request for the child brand list, sending only brandId in the body to the
 * openaccess getChildBrandList path with mode 2 and type 3.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.SignedRequest;

import org.json.JSONObject;

/**
 * 获取分支品牌号列表
 */
public class ChildBrandListReq extends SignedRequest {

    public String brandId;

    public ChildBrandListReq() {
        super();
    }

    @Override
    public JSONObject getJsonBody() throws Exception {
        JSONObject json = new JSONObject();
        // A null brandId leaves the key out, since org.json put with a null value removes the
        // entry.
        json.put("brandId", brandId);
        return json;
    }

    @Override
    public void init() {
        setMode(2);
        setTypeAndPath(3, "openaccess/lightapp/getChildBrandList");
    }

}
