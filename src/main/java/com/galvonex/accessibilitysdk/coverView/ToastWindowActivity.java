package com.galvonex.accessibilitysdk.coverView;

import com.hqy.yzj.R;

/**
 * Guide: allow pop-up windows.
 */
public class ToastWindowActivity extends GuideCoverActivity {

    @Override
    protected String getGuideText() {
        return null;
    }

    @Override
    protected int getDefaultTextId() {
        return R.string.accessibility_guide_toast_window;
    }
}
