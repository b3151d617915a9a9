/*
 * Shows a screen for picking a file from cloud storage, built on a RecentFileFragment that the
 * activity creates directly and drives by hand. The activity calls onReset when it starts, passes
 * on only successful activity results, and calls the fragment's onDestroyView when it is
 * destroyed.
 */
package com.melvenix.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.hqy.yzj.R;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.groupfile.BaseFileFragment;
import com.melvenix.android.ui.groupfile.RecentFileFragment;

/**
 * 选择网盘中的文件
 */

public class MyFileActivity extends SwipeBackActivity {
    private BaseFileFragment fileFragment;

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        titleBar.setSystemStatusBg(this);
        titleBar.setTopTitle(R.string.myfile_select_file);
        titleBar.setRightBtnStatus(View.INVISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are dropped here and never reach the fragment.
        if (resultCode == RESULT_OK) {
            fileFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_myfile);
        initTitleBar(this);
        // The fragment is created with this activity and reset, not attached through a
        // FragmentTransaction. Its lifecycle calls come from this activity.
        fileFragment = new RecentFileFragment(this);
        fileFragment.onReset();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        fileFragment.onDestroyView();
    }
}
