/*
 * Decodes an app detail reply. The "data" object fills the developer, brief, function, logo and
 * authorization fields. Each entry of its "list" array goes through PortalModel.parse and is
 * appended to portalModels.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.model.PortalModel;
import com.dornemex.eas.eclite.support.net.BaseResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppDetailResponse extends BaseResponse {

	public String developers;
	public String brief;
	public String func;
	public String devLogo;
	public boolean isAuth;
	/**
	 * Starts empty and is only appended to, so it stays empty when "data" or "list" is missing.
	 */
	public List<PortalModel> portalModels = new ArrayList<>();

	@Override
	protected void decodeBody(JSONObject response) throws Exception {
		JSONObject jsonData = response.optJSONObject("data");
		if (jsonData == null) {
			return;
		}
		developers = jsonData.optString("developers");
		brief = jsonData.optString("brief");
		func = jsonData.optString("func");
		devLogo = jsonData.optString("devLogo");
		// Only the integer 1 counts as authorized; a missing key gives 0 and so false.
		isAuth = jsonData.optInt("isAuth") == 1;

		JSONArray listArray = jsonData.optJSONArray("list");
		if (listArray == null) {
			return;
		}
		for (int i = 0; i < listArray.length(); ++i) {
			JSONObject obj  =listArray.optJSONObject(i);
			PortalModel model = PortalModel.parse(obj);
			// Entries that PortalModel.parse returns as null are skipped.
			if (model != null){
				portalModels.add(model);
			}
		}
	}
}
