/*
 * Decodes the response's data object into the recommend and receivedTokenType strings, which start
 * out empty.
 */
package com.galvonex.account;

import com.dornemex.eas.eclite.support.net.BaseResponse;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.utils.Logger;

import org.json.JSONObject;

public class RecommendTokenResponse extends BaseResponse{
    private String recommend = "";
    private String receivedTokenType = "";
    private void setRecommend(String recommend)
    {
        this.recommend = recommend;
    }
    public RecommendTokenResponse()
    {
    }
    @Override
    protected void decodeBody(JSONObject jsonObject) throws Exception {
        Logger.i("dalvikvm-T9",jsonObject.toString());
        // getString throws when data or either key is absent, so decodeBody fails instead of
        // keeping the empty defaults.
        JSONObject jsonObjectTemp = jsonObject.getJSONObject("data");
        recommend = jsonObjectTemp.getString("recommend");
        receivedTokenType = jsonObjectTemp.getString("receivedTokenType");
        if(!StringUtils2.isEmpty(recommend))
            setRecommend(recommend);
    }
}
