/*
 * Moves a customer by sending a JSON body built from eight optional values that callers fill in
 * through setters before the request goes out. Unlike the change requests, it adds no appkey or
 * signature headers, and the reply is ignored, so the callback receives null.
 */
package com.galvonex.request;

import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.exception.JsonParseException2;
import com.melvenix.android.util.UrlHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 移动客户
 */
public class MoveCustomRequest extends BaseRequest<Void> {
	private String crmCompany;
	private String crmType;
	/**
	 * Held as org.json values so they are nested as a real array and object in the body, not as
	 * quoted strings.
	 */
	private JSONArray customRemark;
	private String customerId;
	private String customerPersonId;
	private String customerUserOid;
	private String customerUserid;
	private JSONObject phones;

	/**
	 * The callback type is written out with its full package here because it is not imported.
	 */
	public MoveCustomRequest(com.galvonex.networksdk.transport.NetworkResponse2.RequestCallback<Void> callback) {
		super(UrlHelper.getUrl("openaccess/extcontact/moveCustom"), callback);
	}

	public void setCrmCompany(String crmCompany) {
		this.crmCompany = crmCompany;
	}

	public void setCrmType(String crmType) {
		this.crmType = crmType;
	}

	public void setCustomRemark(JSONArray customRemark) {
		this.customRemark = customRemark;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public void setCustomerPersonId(String customerPersonId) {
		this.customerPersonId = customerPersonId;
	}

	public void setCustomerUserOid(String customerUserOid) {
		this.customerUserOid = customerUserOid;
	}

	public void setCustomerUserid(String customerUserid) {
		this.customerUserid = customerUserid;
	}

	public void setPhones(JSONObject phones) {
		this.phones = phones;
	}

	@Override
	public String getPureJSON() throws JSONException {
		// Setters not called leave fields null, and org.json omits those keys, so a request with
		// no setters called serializes to {}.
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("crmCompany", crmCompany);
		jsonObject.put("crmType", crmType);
		jsonObject.put("customRemark", customRemark);
		jsonObject.put("customerId", customerId);
		jsonObject.put("customerPersonId", customerPersonId);
		jsonObject.put("customerUserOid", customerUserOid);
		jsonObject.put("customerUserid", customerUserid);
		jsonObject.put("phones", phones);
		return jsonObject.toString();
	}

	@Override
	protected Void parse(String response) throws JsonParseException2 {
		return null;
	}
}
