/*
 * Collects a title, content, three button texts with listeners, and cancel flags through chained
 * setters, then turns them into a CommonDialog. createDialog applies the flags and an optional
 * content icon, then passes every text and listener to showThreeButtonDialog. type is never
 * changed from 0 here, so createDialog always takes the CommonDialog branch.
 */
package com.melvenix.android.dailog;

import android.app.Activity;
import android.app.Dialog;
import android.support.annotation.NonNull;

public class DialogBuilder {
    private String title = null;
    private String content = null;

    private DialogUtils.DialogClickListener firstButtonListener;
    private DialogUtils.DialogClickListener secondButtonListener;
    private DialogUtils.DialogClickListener thirdButtonListener;

    /**
     * Passed to setContentIcon only when positive, so the default 0 makes no icon call.
     */
    private int themeResId = 0;
    private String firstButtonText = null;
    private String secondButtonText = null;
    private String thirdButtonText = null;

    /**
     * By default, back press cancels but a touch outside does not.
     */
    private boolean cancelable = true;
    private boolean canceledOnTouchOutside = false;

    private int type = 0; // 0: 三个按钮

    /**
     * Each setter returns this so calls can be chained.
     */
    public DialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public DialogBuilder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
        return this;
    }

    public DialogBuilder setFirstButtonListener(DialogUtils.DialogClickListener firstButtonListener) {
        this.firstButtonListener = firstButtonListener;
        return this;
    }

    public DialogBuilder setThirdButtonListener(DialogUtils.DialogClickListener thirdButtonListener) {
        this.thirdButtonListener = thirdButtonListener;
        return this;
    }

    public DialogBuilder setTitle(@NonNull String title) {
        this.title = title;
        return this;
    }

    public DialogBuilder setContent(@NonNull String content) {
        this.content = content;
        return this;
    }

    public DialogBuilder setFirstButtonText(@NonNull String firstButtonText) {
        this.firstButtonText = firstButtonText;
        return this;
    }

    public DialogBuilder setThirdButtonText(@NonNull String thirdButtonText) {
        this.thirdButtonText = thirdButtonText;
        return this;
    }

    public Dialog createDialog(Activity activity) {
        // Stays null and is returned as null if type is anything other than 0.
        CommonDialog commonDialog = null;

        if (type == 0) {
            commonDialog = new CommonDialog(activity);
            // The flags are applied before showThreeButtonDialog runs.
            commonDialog.setCancelable(cancelable);
            commonDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);

            if (themeResId > 0) {
                commonDialog.setContentIcon(themeResId);
            }

            // Texts and listeners that were never set are passed as null.
            commonDialog.showThreeButtonDialog(title, content, firstButtonText, firstButtonListener,
                    secondButtonText, secondButtonListener, thirdButtonText, thirdButtonListener);
        }

        return commonDialog;
    }
}
