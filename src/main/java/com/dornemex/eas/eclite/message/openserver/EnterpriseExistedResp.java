/*
 * Decodes the enterprise-existence check. eid is read whenever a non-null data object is present,
 * while the full CompanyNetwork is built from that same object only when the response error code
 * matches one of two enterprise-existed codes.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.melvenix.android.domain.CompanyNetwork;
import com.melvenix.android.exception.ExceptionCodeMessage;
import com.dornemex.eas.eclite.support.net.BaseResponse;

import org.json.JSONObject;

/**
 * 判断eid是否存在返回类
 */
public class EnterpriseExistedResp extends BaseResponse {
    public String eid;
    public CompanyNetwork enterpriseInfo;

    @Override
    protected void decodeBody(JSONObject json) throws Exception {
        if (json.has("data") && !json.isNull("data")) {
            JSONObject data = json.getJSONObject("data");
            if (data != null) {
                eid = data.optString("eid");
                // Only these two error codes lead to enterpriseInfo being built from data; with
                // any other code it stays null even though eid was set.
                if (getErrorCode() == ExceptionCodeMessage.ERR_CODE_ENTERPRISE_EXISTED || getErrorCode() == ExceptionCodeMessage.ERR_CODE_ENTERPRISE_EXISTED_YZJ) {
                    enterpriseInfo = new CompanyNetwork(data);
                }
            }
        }
    }
}
