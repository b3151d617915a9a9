package com.galvonex.request.commonapp;

import com.melvenix.android.util.UrlHelper;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.xuntong.lightapp.runtime.sa.utils.ConfigUtils;
import com.galvonex.domain.HeadCaseBean;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.ApiRequest;
import com.galvonex.networksdk.exception.JsonParseException2;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads the app centre's header case of the current company (form POST, like
 * CommonAppListRequest). networkSubType is sent only when set (personal space).
 */
public class HeadCaseRequest extends ApiRequest<HeadCaseBean> {
    public String networkSubType;

    public HeadCaseRequest(NetworkResponse2.RequestCallback<HeadCaseBean> requestCallback) {
        super(1, UrlHelper.buildUrl("/cardapi/third/v1/appservice/comApp/getHeadCase"), requestCallback);
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> map = new HashMap<>();
        map.put("oid", CurrentUser.get().oId);
        map.put("eid", CurrentUser.get().open_eid);
        if (networkSubType != null) {
            map.put("networkSubType", networkSubType);
        }
        return map;
    }

    @Override
    protected HeadCaseBean parse(String response) throws JsonParseException2 {
        try {
            return ConfigUtils.getGson().fromJson(response, HeadCaseBean.class);
        } catch (Exception e) {
            throw new JsonParseException2(e);
        }
    }
}
