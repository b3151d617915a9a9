/*
 * Decodes an app expiry check. decodeBody copies the expiry and admin flags, the notice flag, the
 * order state, the start date and the order URL from the data object. An empty data object marks
 * the response as empty, which isNull reports.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.BaseResponse;

import org.json.JSONObject;

public class ExpireInfoResponse extends BaseResponse{

	/**
	 * 判断是否过期
	 */
	private boolean expired = false;

	/**
	 * 是否提醒管理员
	 */
	private boolean toAdmin = false;
	/**
	 * 商城产品是否过期提醒
	 */
    private boolean appExpiredNoticed = false;
    /**
    * 续费订单跳转页面状态
    */
    private int orderState = 0;

    private String startDate = null;

    private String orderUrl = null;

    @Override
    protected void decodeBody(JSONObject body) throws Exception {
        JSONObject data = null;
        data = body.optJSONObject("data");

        // The opt readers turn missing keys into false, 0 or an empty string, so startDate and
        // orderUrl become empty strings, not null.
        expired = data.optBoolean("isExpire");
        toAdmin = data.optBoolean("isToAdmin");
        appExpiredNoticed = data.optBoolean("appExpiredNoticed");
        orderState = data.optInt("orderState");
        startDate = data.optString("startDate");
        orderUrl = data.optString("orderUrl");
        // An empty object has already produced these defaults, but expired and toAdmin are reset
        // again and empty is set so that isNull returns true.
        if (data.length() == 0){
            empty = true;
            expired = false;
            toAdmin = false;
        }
    }

    /**
     * 是否提醒管理员
     */
    public boolean isToAdmin() {
        return toAdmin;
    }

    /**
    * 商城产品是否过期提醒
    */
    public boolean isAppExpiredNoticed() {
        return appExpiredNoticed;
    }

    /**
     * 判断是否过期
     */
    public boolean isExpired() {
        return expired;
    }

    public int getOrderState() {
        return orderState;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getOrderUrl() {
        return orderUrl;
    }

    public boolean isNull(){
        return empty;
    }

    /**
     * Set to true only by decodeBody for an empty data object; otherwise it keeps its false
     * default.
     */
    private boolean empty;

}
