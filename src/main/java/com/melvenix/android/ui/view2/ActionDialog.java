/*
 * Shows a bottom dialog with a grid of undertaker entries, fed through an UnderTakerAdapter, and a
 * cancel view that dismisses the dialog. The adapter exists from construction, so entries can be
 * set before the dialog is shown. The grid, its adapter binding and the cancel handler are only
 * wired in onCreate.
 */
package com.melvenix.android.ui.view2;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.dailog.BaseBottomDialog;
import com.melvenix.android.ui.adapter.UnderTakerAdapter;
import com.dornemex.eas.eclite.message.openapi.operation.params.GetActionUnderTakerParams;

import java.util.List;

public class ActionDialog extends BaseBottomDialog {

    protected TextView titleView;

    protected GridView gridView;

    protected View cancelView;

    /**
     * Created with the dialog rather than in onCreate, so setUnderTakers can fill it before any
     * view exists. onCreate later binds this same instance to the grid.
     */
    private UnderTakerAdapter adapter = new UnderTakerAdapter();

    public ActionDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_light_app_action);
        titleView = (TextView) findViewById(R.id.share_other_title);
        gridView = (GridView) findViewById(R.id.share_other_grid);
        cancelView = findViewById(R.id.share_other_cancel);
        cancelView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dismiss();
            }
        });
        gridView.setAdapter(adapter);
    }

    public void setUnderTakers(List<GetActionUnderTakerParams.UnderTaker> underTakers) {
        // A null list is ignored, so the entries already in the adapter stay on screen.
        if (null != underTakers) {
            adapter.setUnderTakers(underTakers);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * gridView is only assigned in onCreate, so this must be called after the dialog has been
     * created; before that gridView is still null.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        gridView.setOnItemClickListener(listener);
    }

}
