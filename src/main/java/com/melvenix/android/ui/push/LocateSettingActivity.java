/*
 * Shows a two-option screen for the location mode, network (0) or GPS (1). onCreate finds the
 * radio group, then setupRadioGroup loads the stored mode and checks the matching button. A
 * listener keeps selectedLocateMode in step with the checked button, and onPause writes that value
 * back to AppSettings.
 */
package com.melvenix.android.ui.push;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import com.hqy.yzj.R;
import com.melvenix.android.prefs.AppSettings;
import com.melvenix.android.ui.SwipeBackActivity;
import com.dornemex.eas.eclite.ui.util.CursorUtils;

/**
 * 定位设置。
 */
public class LocateSettingActivity extends SwipeBackActivity implements View.OnClickListener {

    // 定位模式
    private RadioGroup locationRadioGroup;
    // 0 为网络定位，1 为 GPS 定位
    private int selectedLocateMode;

    /**
     * The listener is attached before check(), so the initial check also runs it and sets the same
     * value again. A stored value other than 0 or 1 checks no button. That value stays in
     * selectedLocateMode until the user picks one, so onPause stores it back unchanged.
     */
    private void setupRadioGroup() {
        locationRadioGroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        if (checkedId == R.id.network_rb) {
                            selectedLocateMode = 0;
                        } else if (checkedId == R.id.gps_rb) {
                            selectedLocateMode = 1;
                        }
                    }
                });
        selectedLocateMode = AppSettings.getLocationModeSdk();
        if (selectedLocateMode == 1) {
            locationRadioGroup.check(R.id.gps_rb);
        } else if (selectedLocateMode == 0) {
            locationRadioGroup.check(R.id.network_rb);
        }

    }

    private void initViews() {
        // 定位模式
        locationRadioGroup = (RadioGroup) findViewById(R.id.location_set);
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        titleBar.setRightBtnStatus(View.INVISIBLE);
        titleBar.setTopTitle(CursorUtils.getString(R.string.about_findbugs_tv_locatesetting_text));
        titleBar.setTopLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.locate_setting);
        initTitleBar(this);
        // Must run after initViews, because setupRadioGroup dereferences locationRadioGroup, which
        // initViews assigns.
        initViews();
        setupRadioGroup();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving on every pause keeps the choice however the screen is left, including through the
        // title-bar button that calls finish().
        AppSettings.setLocationModeSdk(selectedLocateMode);
    }

}
