/*
 * Listens for a broadcast carrying the finish action and forwards it to the
 * AccessibilityController singleton's onFinish.
 */
package com.galvonex.accessibilitysdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galvonex.accessibilitysdk.AccessibilityController;

public class AccessibilityFinishEventReceiver extends BroadcastReceiver {
	/**
	 * Only this exact action string triggers onFinish; a null action compares false.
	 */
	private String finishAction = "com.galvonex.client.accessibility.finish";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (finishAction.equals(action)) {
			AccessibilityController.getInstance().onFinish();
		}
	}

}
