/*
 * Builds a signed request to openaccess/lightapp/isHasAppAuth whose JSON body is always an empty
 * object, so the request carries no fields of its own.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.SignedRequest;

import org.json.JSONObject;

/**
 * 判断用户是否有应用权限
 *
 */
public class AppAuthCheckRequest extends SignedRequest {


    @Override
    public JSONObject getJsonBody() throws Exception {

        return new JSONObject();
    }

    @Override
    public void init() {
        setMode(2);
        setTypeAndPath(3, "openaccess/lightapp/isHasAppAuth");
    }


}
