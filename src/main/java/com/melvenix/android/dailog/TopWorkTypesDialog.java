/*
 * Shows a dialog of work types inside the bottom-dialog window setup. onCreate sets the layout and
 * then calls setupViews, which makes both the header and the footer dismiss the dialog when
 * tapped. The only constructor is protected and takes no arguments.
 */
package com.melvenix.android.dailog;

import android.os.Bundle;
import android.view.View;

import com.hqy.yzj.R;
import com.melvenix.android.ui.view2.WorkTypesView;

/**
 * 工作类型弹窗
 */
public class TopWorkTypesDialog extends BaseBottomDialog {

    private WorkTypesView topWorkTypesView;
    private View headerView;
    private View footerView;


    @Override
    protected void setupViews() {
        // The base hook is empty, so calling it changes nothing.
        super.setupViews();

        headerView = findViewById(R.id.dialog_timeline_header);
        footerView = findViewById(R.id.dialog_timeline_footer);
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_top_work_types);
        // Available only after setContentView, because it is looked up in the layout just set.
        topWorkTypesView = (WorkTypesView) findViewById(R.id.dialog_top_content);

        //初始化操作
        setupViews();

    }

    protected TopWorkTypesDialog() {
        super(null);
    }
}
