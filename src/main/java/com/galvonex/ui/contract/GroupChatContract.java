/*
 * Declares a View2 that extends BasePresenter and a Presenter that extends Callback typed on
 * View2. View2 shows group members under a title, checks names and receives an Intent. The
 * Presenter handles first page and refresh loads, member selection and removal by id, keyword
 * changes, and save and search clicks.
 */
package com.galvonex.ui.contract;

import android.content.Intent;

import com.melvenix.android.base.BasePresenter;
import com.melvenix.android.base.Callback;
import com.galvonex.domain.GroupAppInfo;

import java.util.List;

public interface GroupChatContract {

    interface View2 extends BasePresenter {

        void showGroupMembers(String title, List<GroupAppInfo> list);

        boolean isNameValid(String name);

        void setIntent(Intent intent);
    }

    interface Presenter extends Callback<View2> {

        void loadFirstPage();

        void refresh();

        void onMembersSelected(List<GroupAppInfo> members);

        void onKeywordChanged(String text);

        void removeMember(String id);

        void onSaveClicked();

        void onSearchClicked();
    }
}
