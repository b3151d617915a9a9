package com.galvonex.accessibilitysdk.coverView;

import com.hqy.yzj.R;
import com.galvonex.accessibilitysdk.permissionManager.PermissionDirector;

/**
 * Guide: allow access to the calendar.
 */
public class CalendarActivity extends GuideCoverActivity {

    @Override
    protected String getGuideText() {
        return PermissionDirector.getInstance().getCalendarText();
    }

    @Override
    protected int getDefaultTextId() {
        return R.string.accessibility_guide_calendar;
    }
}
