package com.melvenix.android.ui.activity;

import android.content.Context;
import android.content.Intent;

import com.melvenix.android.base.BasePresenter;
import com.melvenix.android.base.Callback;
import com.dornemex.eas.eclite.model.ChatGroup;
import com.dornemex.eas.eclite.model.Person;

import java.util.List;

/**
 * Groups the view and presenter contracts for the contact selection screen. The interfaces are
 * package-private, so only classes in this package can implement them.
 */
public class ListContract {
 /**
  * The presenter drives the screen through these calls: titles, list refreshes, empty and search
  * views, and the activity result.
  */
 interface   SelectContactView extends Callback<SelectContactPresenter> {
     void setTitleAndCount(String title,String memberCount);
     void refreshMemberList();
     void refreshSelectedList();
     void showSearchResult();
     void hideSearchResult();
     void showEmptyView();
     void hideEmptyView();
     void setEditBtnText(int textResId);
     void setSelectAllBtnText(int selectAllRId);
     void setTopTitle(String title);
     void setRightBtnStatus(int visibility);
     Context getContext();
     void clearSearchInput();
     void setTitleText(String title);
     void showDeleteTips(String deleteTips);
     void putResultExtra(String key,int value);
     void showChooseMemberTips(String chooseMemberTips);
     void showToast(String content);
     void setIsLast(boolean isLast);
     void openActivity(Intent intent);
     void finishWithResult(Intent intent);
     boolean isEditMode();
     boolean isSelectAllMode();
     void setEditBtnVisible(boolean editBtnVisible);
     void setSelectAllBtnVisible(boolean selectAllBtnVisible);
 }

  /**
   * getItemAt takes group and child positions, and getSelectedAt takes an index into the selected
   * list. The host screen forwards its onActivityResult here.
   */
  interface  SelectContactPresenter extends BasePresenter {
     void filterMembers(CharSequence query);
     Person getSelectedAt(int index);
     /**
      * Selection is checked by a person's oid string, not by object identity.
      */
     boolean isSelected(String oid);
     Person getItemAt(int groupPos, int childPos);
     ChatGroup getGroup();
     boolean isMembersDeleted();
     List<Person> getSearchResults();
     void clearSelectedMembers();
     void clearSearchResults();
     List<Person> getSelectedMembers();
     void removeSelectedMembers();
     void toggleSelect(Person person);
     List<Person> getAllMembers();
     void confirmSelection();
     void trySelectMember(Person person);
     void updateConfirmButton();
     void selectAllMembers();
     void cancelRequests();
     void onActivityResult(int requestCode, int resultCode, Intent data);
 }
}
