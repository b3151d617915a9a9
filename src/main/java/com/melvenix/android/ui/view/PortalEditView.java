/*
 * Extends BaseView for managing a list of EnterpriseSortItemWrapper items. It covers showing the
 * whole list, showing and hiding the empty state, and updating or inserting one item at a given
 * list position. It also carries portal actions built from an authorization entry and a
 * PortalModel, portal-specific messages, errors and toasts, and notice of a portal change given by
 * its id.
 */
package com.melvenix.android.ui.view;

import com.dornemex.eas.eclite.message.openserver.AppAuthInfoResponse;
import com.dornemex.eas.eclite.model.PortalModel;
import com.melvenix.android.ui.model.EnterpriseSortItemWrapper;

import java.util.List;

/**
 * Description: 应用管理界面
 *
 */
public interface PortalEditView extends BaseView {

    void showItems(List<EnterpriseSortItemWrapper> items);

    void showEmpty();

    void hideEmpty();

    void showPortalAction(AppAuthInfoResponse.AuthInfo item, PortalModel portal);

    void showPortalMessage(String message);

    void showPortalError(String message);

    void updateItemAt(int position, EnterpriseSortItemWrapper item);

    void insertItemAt(int position, EnterpriseSortItemWrapper item);

    void showPortalToast(String message);

    void onPortalChange(String portalId);
}
