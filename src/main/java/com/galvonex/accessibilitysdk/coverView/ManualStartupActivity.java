package com.galvonex.accessibilitysdk.coverView;

import com.hqy.yzj.R;
import com.galvonex.accessibilitysdk.permissionManager.PermissionDirector;

/**
 * Guide: allow auto start in the ROM's start-up manager.
 */
public class ManualStartupActivity extends GuideCoverActivity {

    @Override
    protected String getGuideText() {
        return PermissionDirector.getInstance().getStartupText();
    }

    @Override
    protected int getDefaultTextId() {
        return R.string.accessibility_guide_manual_startup;
    }
}
