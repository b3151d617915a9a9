/*
 * Pairs a View2 that shows CustomerInfo contacts, recent SearchKeyword entries, a LoadMoreView
 * load-state popup, and refresh and empty states with a Presenter. The Presenter is given that
 * view through attachView and handles loading, keyword filtering and selection.
 */
package com.galvonex.ui.contract;

import com.melvenix.android.domain.SearchKeyword;
import com.melvenix.android.ui.view2.LoadMoreView;
import com.galvonex.domain.CustomerInfo;

import java.util.List;

public interface ContactPickContract {

    interface View2 {

        void setEmptyVisible(boolean visible);

        void setRefreshing(boolean refreshing);

        void showPopup(LoadMoreView.LoadState state);

        void showContacts(List<CustomerInfo> list);

        void showRecent(List<SearchKeyword> list);
    }

    interface Presenter {

        void attachView(View2 view2);

        void loadData();

        void clearSelection();

        void filterByKeyword(String keyword);

        /**
         * The type argument is a plain int, and no constants are declared here to bound its
         * values.
         */
        void setItemState(String id, int type, boolean selected);

        void selectItem(CustomerInfo item, int position);
    }
}
