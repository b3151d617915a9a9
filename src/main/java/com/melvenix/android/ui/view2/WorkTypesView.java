package com.melvenix.android.ui.view2;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Content area of the work-types dialog (TopWorkTypesDialog), a vertical row container declared
 * in dialog_top_work_types.
 */
public class WorkTypesView extends LinearLayout {

    public WorkTypesView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public WorkTypesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }
}
