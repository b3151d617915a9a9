/*
 * Lazily created singleton that owns at most one LoadingDialog at a time. Every show method goes
 * through createDialog, which dismisses a dialog that is still showing and builds a new one that
 * is not cancelable; the variants then apply their own cancel flags and listeners. Exceptions from
 * show are swallowed, and dismissDialog always drops the reference, so isShowing reports false
 * afterwards.
 */
package com.melvenix.android.util;

import android.content.Context;
import android.content.DialogInterface;

import com.hqy.yzj.R;

public class LoadingDialogHelper {

    private static LoadingDialogHelper instance = null;

    private LoadingDialog dialog;

    private LoadingDialogHelper() {
    }

    /**
     * A previous dialog that is not showing is simply replaced without a dismiss call.
     */
    private void createDialog(Context context, String message) {
        if (dialog != null && dialog.isShowing()) {
            dismissDialog();
        }
        dialog = new LoadingDialog(context,R.style.v9DialogStyle);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Creates the instance on first call; there is no locking around the check.
     */
    public static LoadingDialogHelper getInstance() {
        if (instance == null) {
            instance = new LoadingDialogHelper();
        }

        return instance;
    }

    public LoadingDialog showDialog(Context context, String message) {
        createDialog(context, message);
        try {
            // show can throw, for example a WindowManager.BadTokenException when the context's
            // window is gone; the exception is ignored and the dialog is still returned.
            dialog.show();
        } catch (Exception e) {
        }

        return dialog;
    }

    public void dismissDialog() {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
        } catch (Exception e) {
            return;
        } finally {
            // Runs on every path, including a dismiss that threw or a dialog that was not showing,
            // so the reference is always cleared.
            dialog = null;
        }
    }

    public void showWithResId(Context context, int resId, boolean cancelable, boolean outsideCancel) {
        showMessage(context, context.getString(resId), cancelable, outsideCancel);
    }

    public void showWithCancelListener(Context context, String message,
                                       boolean cancelable, boolean outsideCancel, DialogInterface.OnCancelListener listener) {
        createDialog(context, message);
        // Overrides the non-cancelable defaults set by createDialog.
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(outsideCancel);
        dialog.setOnCancelListener(listener);
        try {
            dialog.show();
        } catch (Exception e) {
        }
    }

    public void showWithDismissListener(Context context, String message,
                                        boolean cancelable, boolean outsideCancel, DialogInterface.OnDismissListener listener) {
        createDialog(context, message);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(outsideCancel);
        dialog.setOnDismissListener(listener);
        try {
            dialog.show();
        } catch (Exception e) {
        }
    }

    public void showMessage(Context context, String message, boolean cancelable, boolean outsideCancel) {
        createDialog(context, message);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(outsideCancel);
        try {
            dialog.show();
        } catch (Exception e) {
        }
    }

    public boolean isShowing() {
        return dialog != null ? dialog.isShowing() : false;
    }

    public void showResMessage(Context context, int resId) {
        showDialog(context, context.getString(resId));
    }

}
