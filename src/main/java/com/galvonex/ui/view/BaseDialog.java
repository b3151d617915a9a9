package com.galvonex.ui.view;

import android.content.Context;
import android.support.v7.app.AppCompatDialog;
import android.view.Window;

/**
 * Plain untitled dialog frame for a DialogFragment's own content view.
 */
public class BaseDialog extends AppCompatDialog {

    public BaseDialog(Context context) {
        super(context);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
    }
}
