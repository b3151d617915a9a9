package com.melvenix.android.dailog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

/**
 * A dialog around the view a subclass builds in createContentView, with confirm and cancel
 * buttons that call the listener's primary and secondary action.
 */
public abstract class BaseConfirmDialog {

    protected Activity mAct;
    private MenuActionListener listener;
    private AlertDialog dialog;

    public BaseConfirmDialog(Activity act) {
        mAct = act;
    }

    public abstract View createContentView();

    public void setListener(MenuActionListener listener) {
        this.listener = listener;
    }

    public void show() {
        if (dialog == null) {
            dialog = new AlertDialog.Builder(mAct)
                    .setView(createContentView())
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which) {
                            if (listener != null) {
                                listener.onPrimaryAction();
                            }
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which) {
                            if (listener != null) {
                                listener.onSecondaryAction();
                            }
                        }
                    })
                    .create();
        }
        dialog.show();
    }
}
