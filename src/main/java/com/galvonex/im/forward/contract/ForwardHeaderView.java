/*
 * Header contract exposing header and footer views, expansion state and action callbacks.
 */
package com.galvonex.im.forward.contract;

import android.view.View;

public interface ForwardHeaderView extends ForwardView{
    void setListener(ForwardActionListener listener);
    View getHeaderView();
    View getFooterView();
    void setExpanded(boolean expanded);
}
