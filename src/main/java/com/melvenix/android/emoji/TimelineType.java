/*
 * Enumerates timeline kinds, each pairing a constant with a display name read from string
 * resources.
 */
package com.melvenix.android.emoji;

import com.hqy.yzj.R;
import com.dornemex.eas.eclite.ui.util.CursorUtils;

public enum TimelineType
{
    // 微博
    publicTimeline(CursorUtils.getString(R.string.fag_myself_moreview_148902877864457333_text)),
    friendsTimeline(CursorUtils.getString(R.string.timeline_type_follow)),
    hotsTimeline(CursorUtils.getString(R.string.timeline_type_discussion)),

    // 公告
    bulletinTimeline(CursorUtils.getString(R.string.timeline_type_bulletin));

    /**
     * Fixed at construction; getDisplayName returns this cached string.
     */
    private String mDisplayName;

    TimelineType(String displayName)
    {
        this.mDisplayName = displayName;
    }

    public String getDisplayName()
    {
        return mDisplayName;
    }
}
