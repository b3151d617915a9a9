/*
 * Shows a dialog-style screen whose inner panel is sized from the display. It inflates the dialog
 * layout, shrinks the panel to the screen size minus fixed margins chosen by orientation, installs
 * the layout, then gives two of its views click listeners built with this activity.
 */
package com.hpplay.link;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.hpplay.resources.ResourceIds;

public class HpplayCusreActivty extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View dialog = View.inflate(this, ResourceIds.LayoutIds.hpplay_cuser_dialog_layout, null);
        LinearLayout layout = (LinearLayout) dialog.findViewById(ResourceIds.ViewIds.hpplay_cusre_view);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int w = metrics.widthPixels;
        int h = metrics.heightPixels;
        // Portrait subtracts 210 from width and 450 from height, landscape 800 and 160; a
        // 1080x1920 portrait screen gives an 870x1470 panel.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            w -= 210;
            h -= 450;
        } else {
            w -= 800;
            h -= 160;
        }
        // The cast works only when the panel's parent in the inflated layout is a RelativeLayout;
        // the new size is set before setContentView, so the first layout pass already uses it.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout.getLayoutParams();
        params.width = w;
        params.height = h;
        layout.setLayoutParams(params);

        this.setContentView(dialog);
        dialog.findViewById(ResourceIds.ViewIds.hpplay_cusre_cal).setOnClickListener(new CusreCloseListener(HpplayCusreActivty.this));
        dialog.findViewById(ResourceIds.ViewIds.hpplay_cusre_view_back).setOnClickListener(new CusreFinishListener(HpplayCusreActivty.this));
    }

}
