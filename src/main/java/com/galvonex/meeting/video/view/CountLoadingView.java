package com.galvonex.meeting.video.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * The count shown while the host's live room is being prepared.
 */
public class CountLoadingView extends AppCompatTextView {

    public CountLoadingView(Context context) {
        super(context);
    }

    public CountLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
