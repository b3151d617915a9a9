/*
 * Receives PhoneContact items with a checkbox flag, the selected contacts and members, group
 * additions, item removal, a hint, a title and confirm visibility. It also answers hasSelection
 * for callers.
 */
package com.galvonex.ui.view2;

import com.melvenix.android.domain.PhoneContact;
import com.dornemex.eas.eclite.model.ChatGroup;
import com.dornemex.eas.eclite.model.Person;

import java.util.List;

public interface SelectableListView {

    boolean hasSelection();

    void showItems(List<PhoneContact> showPhoneContacts, boolean showCheckBox);

    void addGroup(ChatGroup group);

    void removeItem(PhoneContact currentItem);

    void showHint(String reason);

    void showSelectedItems(List<PhoneContact> selectedItems);

    void showSelectedMembers(List<Person> members);

    void setConfirmVisible(boolean isVisible);

    void showTitle(String title);
}
