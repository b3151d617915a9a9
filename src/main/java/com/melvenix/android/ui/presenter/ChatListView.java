/*
 * Declares a chat list screen's hooks for refreshing chats, reading its items and receiving a
 * switch view and chat group.
 */
package com.melvenix.android.ui.presenter;

import com.dornemex.eas.eclite.model.ChatGroup;
import com.melvenix.android.ui.view.SwitchView;

import java.util.ArrayList;

public interface ChatListView {
    void refreshChats();
    ArrayList<Object> getChatItems();
    void setSwitchView(SwitchView switchView);
    void setChatGroup(ChatGroup data);
}
