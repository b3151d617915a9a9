/*
 * Builds one of two signed enterprise-certification calls, chosen at construction: a status query
 * or a save of the applicant and company details. The constructor stores the mode and then calls
 * init, which picks the endpoint path. getJsonBody fills the public fields only in save mode, so a
 * query sends an empty JSON object.
 */
package com.dornemex.openaccess.request;

import org.json.JSONObject;

import com.dornemex.eas.eclite.support.net.Header;
import com.dornemex.eas.eclite.support.net.SignedRequest;

public class CustAuthRequest extends SignedRequest {

	/**
	 * The constructor overwrites this initial value; MODE_QUERY is a compile-time constant, so it
	 * is already 1 here even though it is declared below.
	 */
	private int mode = MODE_QUERY;

	private static final int MODE_QUERY = 1;
	private static final int MODE_SAVE = 2;


	public CustAuthRequest(int mode){
		this.mode = mode;
		// init reads mode, so it must run after mode is assigned; a mode other than 1 or 2 leaves
		// no path set by this class.
		init();
	}

	@Override
	public void init(){
		switch (this.mode) {
			case MODE_QUERY:
				setTypeAndPath(3, "openaccess/custauth/status");
				break;
			case MODE_SAVE:
				setTypeAndPath(3, "openaccess/custauth/save");
				break;
			default:
				break;
		}
	}

	public static CustAuthRequest newStatusQuery(){
		return new CustAuthRequest(MODE_QUERY);
	}

	public static CustAuthRequest newSaveRequest(){
		return new CustAuthRequest(MODE_SAVE);
	}

	@Override
	public Header[] getParams() {
		return Header.EMPTY;
	}

	@Override
	public JSONObject getJsonBody() throws Exception {
		JSONObject params = new JSONObject();
		if(this.mode == MODE_SAVE){
			params.put("applyer",applyer);
			params.put("identification",identification);
			params.put("handIdPicId",handIdPicId);
			params.put("companyName",companyName);
			params.put("address",address);
			params.put("industry",industry);
			params.put("licensePicId",licensePicId);
			params.put("size",size);
			params.put("organCode",organCode);
			params.put("instCode",instCode);
			params.put("instCredPicId",instCredPicId);
			params.put("ltd",ltd);

		}
		return params;
	}

	public String applyer; //联系人
	public String identification; //联系人身份证号
	public String handIdPicId; //联系人持身份证照
	public String companyName;//企业名称
	public String address; //企业地址
	public String industry;//企业所属行业
	public String licensePicId;//营业执照照片
	public String size;//企业规模
	public String organCode; //社会统一信息代码
	public String instCode;//组织机构代码
	public String instCredPicId; //证书照
	public String ltd; //注册资本




}
