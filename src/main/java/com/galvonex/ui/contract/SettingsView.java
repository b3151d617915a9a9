/*
 * Extends BasePresenter and takes a ChooseView through setCallback and an Intent through
 * setIntent. Declares contact loading, person selection with a canSelect check, group info updates
 * and onDestory.
 */
package com.galvonex.ui.contract;

import android.content.Intent;

import com.melvenix.android.base.BasePresenter;
import com.dornemex.eas.eclite.model.ChatGroup;
import com.dornemex.eas.eclite.model.Person;
import com.galvonex.ui.view2.ChooseView;

public interface SettingsView extends BasePresenter {

    void loadContacts();

    void selectPerson(Person person);

    boolean canSelect(Person person);

    void setIntent(Intent intent);

    void onDestory();

    void setCallback(ChooseView callback);

    void setGroupInfo(boolean isAdded, ChatGroup groupId);
}
