package com.galvonex.accessibilitysdk.coverView;

import com.hqy.yzj.R;
import com.galvonex.accessibilitysdk.permissionManager.PermissionDirector;

/**
 * Guide: allow the app to start by itself.
 */
public class AutoStartupActivity extends GuideCoverActivity {

    @Override
    protected String getGuideText() {
        return PermissionDirector.getInstance().getStartupText();
    }

    @Override
    protected int getDefaultTextId() {
        return R.string.accessibility_guide_auto_startup;
    }
}
