package com.galvonex.accessibilitysdk.coverView;

import com.hqy.yzj.R;

/**
 * Guide: switch on the app's accessibility service.
 */
public class AccessibilityActivity extends GuideCoverActivity {

    @Override
    protected String getGuideText() {
        return null;
    }

    @Override
    protected int getDefaultTextId() {
        return R.string.accessibility_guide_accessibility;
    }
}
