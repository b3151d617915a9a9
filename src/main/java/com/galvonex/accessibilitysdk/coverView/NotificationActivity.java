package com.galvonex.accessibilitysdk.coverView;

import com.hqy.yzj.R;
import com.galvonex.accessibilitysdk.permissionManager.PermissionDirector;

/**
 * Guide: allow notifications.
 */
public class NotificationActivity extends GuideCoverActivity {

    @Override
    protected String getGuideText() {
        return PermissionDirector.getInstance().getNotificationText();
    }

    @Override
    protected int getDefaultTextId() {
        return R.string.accessibility_guide_notification;
    }
}
