/*
 * Maps the data array onto PhoneStatus entries through PhoneStatus.getAllPhonesStatus and exposes
 * them as phonesStatus.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.melvenix.android.domain.PhoneStatus;
import com.dornemex.eas.eclite.support.net.BaseResponse;

import java.util.List;

import org.json.JSONObject;

public class PhonesStatusResponse extends BaseResponse {

    /**
     * Stays null until decodeBody runs with a non-null body.
     */
    public List<PhoneStatus> phonesStatus = null;

    @Override
    protected void decodeBody(JSONObject body) throws Exception {
        if (body != null) {
            phonesStatus = PhoneStatus.getAllPhonesStatus(body.optJSONArray("data"));
        }
    }
}
