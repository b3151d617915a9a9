/*
 * Row model wrapping one live text message.
 */
package com.melvenix.android.ui.filemodel;

import com.galvonex.meeting.video.event.TencentMsgEvent;

public class LiveTextItem extends  BaseItem{
    private TencentMsgEvent.LiveTextMsg liveText;

    public LiveTextItem(TencentMsgEvent.LiveTextMsg liveText) {
        super();
        this.liveText = liveText;
    }

    public TencentMsgEvent.LiveTextMsg getLiveText() {
        return liveText;
    }

    @Override
    public int getItemType() {
        // Every message type returns 9, but getType is still called, so a null message throws
        // here.
        switch (liveText.getType()){
            default:
                return 9;
        }
    }
}
