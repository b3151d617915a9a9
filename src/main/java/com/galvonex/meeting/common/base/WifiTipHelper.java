/*
 * Decides whether to warn the user about not being on Wi-Fi and reports the result through
 * WifiConfirmCallback. The result is true when Wi-Fi is connected or OK is pressed, and false on
 * cancel. Calls without an id show the create tip every time. Calls with an id show the changed
 * tip once per id; static fields shared by every caller track this until reset.
 */
package com.galvonex.meeting.common.base;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.hqy.yzj.R;
import com.melvenix.android.dailog.CommonDialog;
import com.dornemex.eas.eclite.support.dialog.DialogUtils;
import com.dornemex.eas.eclite.ui.util.CursorUtils;

public class WifiTipHelper {

    /**
     * Id of the last caller shown the changed tip, and whether it was shown; both are static and
     * shared across activities.
     */
    private static String lastWifiName;
    private static boolean wifiTipShown;

    public static void checkWifi(Activity activity, final WifiConfirmCallback callback) {
        checkWifi(activity, null, callback);
    }

    public static void checkWifi(Activity activity, String id, final WifiConfirmCallback callback) {
        if (CursorUtils.NetworkHelper.isWifiConnected()) {
            callback.onConfirm(true);
        } else if (TextUtils.isEmpty(id)) {
            DialogUtils.showDialog(activity, CursorUtils.getStringById(R.string.tip),
                    CursorUtils.getStringById(R.string.show_tip_wifi_create),
                    CursorUtils.getStringById(R.string.btn_dialog_cancel),
                    new CommonDialog.DialogClickListener() {
                        @Override
                        public void onButtonClick(View view) {
                            callback.onConfirm(false);
                        }
                    },
                    CursorUtils.getStringById(R.string.btn_dialog_ok), new CommonDialog.DialogClickListener() {
                        @Override
                        public void onButtonClick(View view) {
                            callback.onConfirm(true);
                        }
                    }
            );
        } else {
            // Example: the first call with id "A" shows the dialog and stores "A"; a repeat call
            // with "A" confirms true silently; a call with "B" shows it again and replaces the
            // stored id.
            if (TextUtils.equals(id, lastWifiName) && wifiTipShown) {
                callback.onConfirm(true);
            } else {
                // Marked as shown before the user answers, so pressing cancel still suppresses the
                // next prompt for the same id.
                lastWifiName = id;
                wifiTipShown = true;
                DialogUtils.showDialog(activity, CursorUtils.getStringById(R.string.tip),
                        CursorUtils.getStringById(R.string.show_tip_wifi_changed),
                        CursorUtils.getStringById(R.string.btn_dialog_cancel),
                        new CommonDialog.DialogClickListener() {
                            @Override
                            public void onButtonClick(View view) {
                                callback.onConfirm(false);
                            }
                        },
                        CursorUtils.getStringById(R.string.btn_dialog_ok), new CommonDialog.DialogClickListener() {
                            @Override
                            public void onButtonClick(View view) {
                                callback.onConfirm(true);
                            }
                        }
                );
            }
        }
    }

    /**
     * Package-level access lets ConsumptionFlowActivity clear the shared state when it is created.
     */
    protected static void reset() {
        lastWifiName = null;
        wifiTipShown = false;
    }

    public interface WifiConfirmCallback {
        void onConfirm(boolean confirm);
    }
}
