/*
 * Declares paging through loadNextPage and takes a ListView2 through setCallback.
 */
package com.galvonex.ui.contract;

import com.galvonex.ui.view2.ListView2;

public interface LoadListContract {

    void loadNextPage();

    void setCallback(ListView2 callback);
}
