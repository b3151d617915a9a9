/*
 * Thin static helpers that show a two-button confirm dialog, a single-button message dialog or a
 * short toast.
 */
package com.dornemex.eas.eclite.support.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

import com.hqy.yzj.R;
import com.melvenix.android.dailog.CommonDialog;
import com.melvenix.android.util.SystemUtils;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.melvenix.android.util.StringUtils2;

public class ToastDisplay {

	public static void showConfirmDialog(final Activity act, final String errorStr, final DialogInterface.OnClickListener listener) {
		// A blank errorStr falls back to the no-network string; the cancel slot gets a null
		// listener, and OK forwards to listener.onClick with a null dialog and which set to 0.
		DialogUtils.showDialog(
				act,
				null,
				StringUtils2.isBlank(errorStr) ? CursorUtils.getStringById(R.string.request_no_network_1) : errorStr,
				CursorUtils.getStringById(R.string.btn_dialog_cancel),
				null,
				CursorUtils.getStringById(R.string.btn_dialog_ok),
				new CommonDialog.DialogClickListener() {

					@Override
					public void onButtonClick(View buttonView) {
						if (listener != null) {
							listener.onClick(null, 0);
						}
					}
				}
		);
	}

	public static void showOkDialog(final Activity act, final String errorStr) {
		// One OK button and no click listener; unlike showConfirmDialog, a blank errorStr is
		// passed through unchanged.
		DialogUtils.showDialog(
				act,
				null,
				errorStr,
				SystemUtils.getString2(R.string.btn_dialog_ok),
				null
		);
	}

	/**
	 * Short toast with the given text.
	 */
	public static void showToast(final Activity act, final String text) {
		Toast.makeText(act, text, Toast.LENGTH_SHORT).show();
	}

}
