/*
 * Callback for an activity result: it receives the request code, the result code and the returned
 * Intent, and reports a boolean back to its caller.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.webview;

import android.content.Intent;

public interface ActivityResultListener {
	public boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
