/*
 * Pairs a presenter that loads and keyword-filters a list of SpaceInfo with a view that displays
 * it, flagging filtered results.
 */
package com.galvonex.contact.cooperativespace.presenter;

import com.galvonex.contact.domain.SpaceInfo;

import java.util.List;

public interface SpaceListContract {
    interface Presenter {
        void setView(View2 view);

        void loadSpaces();

        void filterSpaces(String keyword);
    }

    interface View2 {
        void showSpaces(List<SpaceInfo> spaces, boolean filter);
    }
}
