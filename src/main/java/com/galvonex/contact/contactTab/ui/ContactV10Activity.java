/*
 * Hosts the contact screen in a single fragment container, choosing the fragment by whether the
 * user is in personal space.
 */
package com.galvonex.contact.contactTab.ui;

import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.hqy.yzj.R;
import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.WindowBarUtils;

public class ContactV10Activity extends SwipeBackActivity {

    /**
     * On API 23 and up this lays the content out beneath the status bar, then makes the status bar
     * transparent.
     */
    private void initSystemUi() {
        //让布局延伸到状态栏下
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int flag = getWindow().getDecorView().getSystemUiVisibility();
            flag = flag | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            getWindow().getDecorView().setSystemUiVisibility(flag);
        }
        WindowBarUtils.setStatusBarColor2(this, R.color.transparent, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_contact);
        initSystemUi();

        // Runs only on first creation; after recreation the fragment manager restores the existing
        // fragment, so adding it again would stack a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.act_contact_fl, UserPrefs.isPersonalSpace() ? new XTPersonalSpaceColleagueFragment() : new XTColleagueFragment())
                    .commitAllowingStateLoss();
        }
    }
}
