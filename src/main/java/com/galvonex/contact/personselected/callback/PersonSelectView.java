/*
 * Declares the page-level operations of person selection. These cover adding or removing a person
 * id within a chat group and refreshing the adapter, list and title. They also toggle the search
 * bar and empty state, start the confirm, picker, multi-picker, group-picker and search flows from
 * an Activity, and forward activity results. The page finishes either by returning a result or by
 * closing, and both take a flag for whether a sub-group was selected. An implementation is tied to
 * a PersonListView through setView.
 */
package com.galvonex.contact.personselected.callback;

import android.app.Activity;
import android.content.Intent;

import com.dornemex.eas.eclite.model.ChatGroup;
import com.dornemex.eas.eclite.model.Person;

public interface PersonSelectView {
    void setShowBottom(boolean show);// 是否显示已选择人员显示
    void setView(com.galvonex.contact.personselected.callback.PersonListView view);

    void addPerson(ChatGroup group, String personId);

    void removePerson(ChatGroup group, String personId);

    void refreshAdapter();

    void refreshList();

    void updateTitle();

    void showSearchBar();

    void hideSearchBar();

    void showEmpty();


    void addItem(String index,Person p, int what,boolean singleSelect, int showBottomView);

    void setTitle(String mTitle);

    void setIntent(Intent intent);

    void returnResult(Activity activity, boolean mIsSubGroupSelected);

    void closePage(Activity activity, boolean isSubGroupSelected);

    void startConfirm(Activity activity);

    void startMultiPicker(Activity activity);

    void startPicker(Activity activity);

    void startGroupPicker(Activity activity);

    void startSearch(Activity activity);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void showTipDialog(String content, String title, String confirm);

    /**
     * Stops the page's background work; called when the page is destroyed.
     */
    void release();

    /**
     * With a select range, filters the range's persons by the keyword; empty shows them all.
     */
    void updateSelectRange(String keyword);
}
