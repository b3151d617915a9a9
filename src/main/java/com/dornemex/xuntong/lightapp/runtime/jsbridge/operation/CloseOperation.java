/*
 * Closes the hosting activity when the page asks, by posting a finish call; no response is set or
 * dispatched.
 */
package com.dornemex.xuntong.lightapp.runtime.jsbridge.operation;

import android.app.Activity;

import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsResponse;

public class CloseOperation extends BaseOperation{
	public CloseOperation(Activity act) {
		super(act);
	}

	@Override
	public void execute(JsRequest request, JsResponse response) throws Exception {
		post(new Runnable() {
			@Override
			public void run() {
				mActivity.finish();
			}
		});
	}
}
