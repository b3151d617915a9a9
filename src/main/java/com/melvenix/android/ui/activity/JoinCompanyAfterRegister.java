/*
 * Screen with a single entry to search for and join a company. Tapping it opens the find-company
 * flow tagged "SETCOMPANY". onCreate calls setupTitleBar itself after setContentView, because the
 * title bar is looked up in the inflated layout; its left button just finishes.
 */
package com.melvenix.android.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.hqy.yzj.R;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.view2.TitleBar;
import com.melvenix.android.util.IntentHelper;

public class JoinCompanyAfterRegister extends SwipeBackActivity {
    protected TitleBar titleBar;
    private LinearLayout searchJoinLayout;

    @Override
    protected void setupTitleBar() {
        // findViewById needs the content view, so this only works after setContentView.
        titleBar = (TitleBar)this.findViewById(R.id.titlebar);
        titleBar.setBtnStyleDark(true);
        titleBar.setLeftBtnIconAndText(R.drawable.selector_nav_btn_back_dark, "");
        titleBar.setTopTitle(R.string.menu_left_join_team);
        titleBar.setTopLeftClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    protected void initView() {
        searchJoinLayout = (LinearLayout) findViewById(R.id.ll_search_and_join_company);
        searchJoinLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // "SETCOMPANY" is the tag passed to the find-company screen.
                IntentHelper.openFindCompany(JoinCompanyAfterRegister.this, "SETCOMPANY");
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_join_into_company);
        setupTitleBar();
        initView();
    }

}
