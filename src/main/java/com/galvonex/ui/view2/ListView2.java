/*
 * Receives ExtTag results, a no-data signal, a loading start and whether more can be loaded.
 */
package com.galvonex.ui.view2;

import com.galvonex.domain.ExtTag;

import java.util.List;

public interface ListView2 {

    void showResults(List<ExtTag> list);

    void showNoData();

    void startLoading();

    void setMoreEnabled(boolean enabled);
}
