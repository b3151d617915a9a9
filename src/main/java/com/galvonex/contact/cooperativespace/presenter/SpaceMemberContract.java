/*
 * Declares the presenter that pages through a space's CooperativePerson members by key, and the
 * view callbacks it drives: a loading state, an empty state, the users, and load-more
 * availability.
 */
package com.galvonex.contact.cooperativespace.presenter;

import com.galvonex.contact.domain.CooperativePerson;

import java.util.List;

public interface SpaceMemberContract {
    interface Presenter {
        void setView(View2 view);

        void loadUsers(String spaceId, String filter, int page, int size, boolean isLoadMore, boolean isRefresh);
    }

    interface View2 {

        void showLoading();

        void showEmpty();

        void showUsers(List<CooperativePerson> users, boolean isLoadMore, boolean hasEmpty);

        void updateLoadMore(boolean isLoadMore, boolean canLoadMore);
    }
}
