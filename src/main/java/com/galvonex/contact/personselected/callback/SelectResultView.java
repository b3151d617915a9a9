/*
 * Declares the view operations for a selection result screen. It is seeded with selected ids,
 * removed persons and unioned values. It then refreshes, configures tabs, search, filter,
 * multi-select and editing, and handles returned results.
 */
package com.galvonex.contact.personselected.callback;

import android.content.Intent;

import com.dornemex.eas.eclite.model.Person;

import java.util.ArrayList;
import java.util.List;

public interface SelectResultView {
    void showInitialSelection(List<String> mSelectedPeople, List<Person> mRemovePeople, ArrayList<String> value_unioned, ArrayList<Person> value_result);

    void refreshSelection();

    void showTabs(List<Object> tabs);

    void setTabEnabled(boolean enabled,int index);

    void setSearchEnabled(boolean enabled);

    void showSearchKeyword(String keyword);

    void setFilterEnabled(boolean enabled);

    void setMultiEnabled(boolean enabled);

    void setEditable(boolean editable);

    void handleResult(int resultCode, Intent data);
}
