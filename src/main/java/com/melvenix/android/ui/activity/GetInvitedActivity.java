/*
 * Shows a static invitation screen: onCreate inflates the layout and builds the swipe-back title
 * bar, and the setupTitleBar override sets the invitation title and hides the right button.
 */
package com.melvenix.android.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.hqy.yzj.R;
import com.melvenix.android.ui.SwipeBackActivity;

public class GetInvitedActivity extends SwipeBackActivity {

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        titleBar.setTopTitle(R.string.get_invited_title);
        titleBar.setRightBtnStatus(View.INVISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_get_invited);
        initTitleBar(this);
    }
}
