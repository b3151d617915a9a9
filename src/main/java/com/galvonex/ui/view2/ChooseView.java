/*
 * Receives selected people with their ids as an ArrayList, a ChatGroup's info, an error reason and
 * a call to clear everything.
 */
package com.galvonex.ui.view2;

import com.dornemex.eas.eclite.model.ChatGroup;
import com.dornemex.eas.eclite.model.Person;

import java.util.ArrayList;
import java.util.List;

public interface ChooseView {

    void clearAll();

    void showSelected(List<Person> names, ArrayList<String> ids);

    void showGroupInfo(ChatGroup groupId);

    void showError(String reason);
}
