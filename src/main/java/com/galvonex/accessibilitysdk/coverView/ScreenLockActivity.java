package com.galvonex.accessibilitysdk.coverView;

import com.hqy.yzj.R;

/**
 * Guide: keep the app running when the screen is locked.
 */
public class ScreenLockActivity extends GuideCoverActivity {

    @Override
    protected String getGuideText() {
        return null;
    }

    @Override
    protected int getDefaultTextId() {
        return R.string.accessibility_guide_screen_lock;
    }
}
