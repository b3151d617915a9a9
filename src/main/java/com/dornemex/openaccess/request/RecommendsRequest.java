/*
 * Fetches recommendations through a mode-2 signed request whose JSON body carries the current
 * user's id from CurrentUser and the network id from UserPrefs, both read when the body is built.
 */
package com.dornemex.openaccess.request;

import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.support.net.SignedRequest;
import com.melvenix.android.prefs.UserPrefs;

import org.json.JSONObject;

public class RecommendsRequest extends SignedRequest{

	@Override
	public JSONObject getJsonBody() throws Exception{
		JSONObject jb = new JSONObject();

		jb.put("userid",	CurrentUser.get().getUserId());
		jb.put("networkid",	UserPrefs.getNetworkId());

		return jb;
	}

	@Override
	public void init() {
		setMode(2);
		setTypeAndPath(3, "openaccess/newrest/getrecommends");
	}
}
