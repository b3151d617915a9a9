package com.melvenix.android.ui.view;

import com.dornemex.eas.eclite.message.openserver.AppAuthInfoResponse;
import com.dornemex.eas.eclite.model.PortalModel;
import com.melvenix.android.ui.model.ListItem;

import java.util.List;

/**
 * Description: 应用管理界面
 *
 */
public interface PortalEditView extends BaseView {

    void showItems(List<ListItem> items);

    void showEmpty();

    void hideEmpty();

    /**
     * Shows actions for a portal app given its auth info.
     */
    void showPortalAction(AppAuthInfoResponse.AuthInfo item, PortalModel portal);

    void showPortalMessage(String message);

    void showPortalError(String message);

    /**
     * Positions are indexes into the list last passed to showItems.
     */
    void updateItemAt(int position, ListItem item);

    /**
     * Inserts before the given index of the shown list.
     */
    void insertItemAt(int position, ListItem item);
}
