package com.galvonex.accessibilitysdk.coverView;

import com.hqy.yzj.R;

/**
 * Guide: grant the permissions the app needs.
 */
public class PermissionActivity extends GuideCoverActivity {

    @Override
    protected String getGuideText() {
        return null;
    }

    @Override
    protected int getDefaultTextId() {
        return R.string.accessibility_guide_permission;
    }
}
