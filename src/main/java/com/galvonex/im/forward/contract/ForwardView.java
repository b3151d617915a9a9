package com.galvonex.im.forward.contract;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A part of the forward dialog (target, content, detail or input panel) that builds its views into
 * the container the dialog gives it.
 */
public interface ForwardView {
    void createView(Context context, FrameLayout parent);
}
