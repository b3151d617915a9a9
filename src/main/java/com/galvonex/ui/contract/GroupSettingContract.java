/*
 * Declares two nested interfaces. GroupMemberContract extends BasePresenter and takes a group id,
 * member roles, ShareMessage details and creation results. GroupMemberView extends Callback typed
 * on GroupMemberContract and covers load-state dialogs, loading, paging and refreshing groups,
 * search, position selection and filtered AppInfo lists.
 */
package com.galvonex.ui.contract;

import com.melvenix.android.base.BasePresenter;
import com.melvenix.android.base.Callback;
import com.melvenix.android.domain.AppInfo;
import com.melvenix.android.domain.ShareMessage;
import com.melvenix.android.ui.view2.LoadMoreView;
import com.galvonex.ui.adapter.SearchMsgAdapter;

import java.util.List;

public interface GroupSettingContract {
    interface GroupMemberContract extends BasePresenter {


        void showMemberRole(String groupId, String name, boolean isOwner);

        void showGroupDetail(ShareMessage shareMessage);

        /**
         * The two trailing booleans are told apart only by position, so callers must keep their
         * order.
         */
        void showGroupCreated(String id, String groupId, int index, boolean value, boolean save);

        void setGroupId(String groupId);
    }

    interface GroupMemberView extends Callback<GroupMemberContract> {

        void showDialog(LoadMoreView.LoadState state);

        void loadGroupList();

        void loadMoreGroups();

        void clearSearch();

        /**
         * Returns a SearchMsgAdapter rather than wrapping its calls in this interface.
         */
        SearchMsgAdapter getAdapter();

        void refreshGroups();

        void selectPosition(int index);

        void setFilteredGroups(List<AppInfo> list);

        void onSearchStart();

        boolean hasMore();
    }
}
