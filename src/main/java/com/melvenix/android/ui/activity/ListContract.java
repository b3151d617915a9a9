/*
 * Declares the contract between a contact-selection screen and its presenter. The view interface
 * lists the calls the presenter makes to drive the screen. The presenter interface lists the calls
 * the view makes to read member data and to pass on user actions. Members are looked up by Person,
 * by oid string, by flat index or by a group and child position.
 */
package com.melvenix.android.ui.activity;

import android.content.Context;
import android.content.Intent;

import com.melvenix.android.base.BasePresenter;
import com.melvenix.android.base.Callback;
import com.dornemex.eas.eclite.model.ChatGroup;
import com.dornemex.eas.eclite.model.Person;

import java.util.List;

/**
 * Only groups the two interfaces. Both have no access modifier, so only code in this package can
 * implement or use them.
 */
public class ListContract {
 /**
  * The presenter drives the screen through these calls: titles, list refreshes, the select-all
  * and confirm controls, dialogs, and the activity result.
  */
 interface   SelectContactView extends Callback<SelectContactPresenter> {
     void setTopTitle(String title);
     void setRightBtnStatus(int flag);
     Context getContext();
     void showToast(String text, int duration);
     void finishWithResult(Intent data);
     void applySearchFilter(String query);
     void bindListeners();
     void closePage();
     void confirmDeleteMember();
     void showLoading(String text);
     void dismissLoading();
     void hideSelectAll();
     boolean isAllSelected();
     boolean isOnline();
     void refreshParticipants();
     void refreshSelected();
     void selectAll(boolean b);
     void setAllSelectedState(boolean selected);
     void setBottomLayoutVisibility(int visibility);
     void setConfirmEnabled(boolean enable);
     void setConfirmText(String text);
     void setSelectAllVisibility(int visibility);
     void showConfirmDialog(String title, String text);
     void showMessage(String message);
     void startAndFinish(Intent data);
 }

  /**
   * Holds the full member list, the search results and the current selection. The view reads these
   * lists and hands user actions back through the action methods. onActivityResult and
   * cancelRequests let the hosting screen pass its own lifecycle events on.
   */
  interface  SelectContactPresenter extends BasePresenter {
     void filterMembers(CharSequence query);
     Person getSelectedAt(int index);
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
