package com.galvonex.ui.presenter;

import android.content.Context;

import com.melvenix.android.base.BasePresenter;
import com.melvenix.android.ui.view2.LoadMoreView;
import com.galvonex.domain.CustomerInfo;

import java.util.List;

/**
 * The CRM customer list screen and its presenter (CrmTabPresenter), as they call each other.
 */
public interface GroupSettingsContract {

    interface Presenter extends BasePresenter {

        void loadGroupInfo();

        void toggleNotify();

        void toggleTop();

        void clearChatHistory();

        void startGroupChat(Context context);

        void updateNotifyLevel(int index);

        void updateViewMode(int position);

        void updateSortOrder(int position);
    }

    interface View2 {

        /**
         * Hands the view its presenter; data is a Presenter.
         */
        void onResult(Object data);

        Context getContext();

        void showLoading();

        void hideLoading();

        void showEmpty();

        void showToast(String msg);

        void showMembers(List<CustomerInfo> members);

        void showMemberCount(int count);

        void showMemberPicker(LoadMoreView.LoadState loadState);

        void setNotifyEnabled(boolean enabled);

        void setMuteEnabled(boolean enabled);

        void setTopEnabled(boolean enabled);

        void setEditable(boolean enabled);

        void setSearchVisible(boolean visible);

        void setShareEnabled(boolean enabled);
    }
}
