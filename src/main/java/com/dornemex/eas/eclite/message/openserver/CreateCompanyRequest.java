/*
 * Assembles the body for the "openaccess/newrest/createcompanyForV9" path: account, name and
 * companyname at the top level, descriptive attributes nested in an "info" object, then the
 * persons array and the join source pair, all taken from public fields set before sending.
 */
package com.dornemex.eas.eclite.message.openserver;

import org.json.JSONArray;
import org.json.JSONObject;

import com.dornemex.eas.eclite.support.net.SignedRequest;

public class CreateCompanyRequest extends SignedRequest {

    public String account;
    public String name;
    public String companyName;
    public String industry;
    public String scale;
    public String type;
    public boolean freeService;
    public String area;
    public String joinSourceType;
    public String joinSource;
    public JSONArray persons;

    @Override
    public JSONObject getJsonBody()
            throws Exception {
        JSONObject body = new JSONObject();

        body.put("account", this.account);
        body.put("name", this.name);
        // The wire key is all lowercase "companyname" although the field is camel-cased.
        body.put("companyname", this.companyName);

        // With org.json, putting a null value removes the key, so unset String fields are simply
        // absent from "info"; freeService is a primitive and is always sent.
        JSONObject info = new JSONObject();
        info.put("industry", this.industry);
        info.put("scale", this.scale);
        info.put("type", this.type);
        info.put("freeService", this.freeService);
        info.put("area", this.area);
        body.put("info", info);

        body.put("persons", this.persons);

        body.put("joinSourceType", this.joinSourceType);
        body.put("joinSource", this.joinSource);

        return body;
    }

    @Override
    public void init() {
        setTypeAndPath(3, "openaccess/newrest/createcompanyForV9");
    }
}
