/*
 * Extends BaseView with callbacks for a loading state, a notice, app info, a GroupAppInfo list
 * with an optional footer, user and group info, an entry item, the refresh state and warnings.
 * getCurrentTitle is the only method that returns data to the caller. refreshUserInfo differs from
 * showUserInfo in that it also takes a flag for whether to show the info.
 */
package com.melvenix.android.ui.view;

import com.dornemex.eas.eclite.model.Message2;
import com.dornemex.eas.eclite.model.MenuItem;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.galvonex.domain.DynamicMessage;
import com.galvonex.domain.GroupAppInfo;

import java.util.List;

public interface MainView extends BaseView {

    void showLoading();

    void showNotice(String noticeContent);

    void showAppInfo(Message2 msg);

    String getCurrentTitle();

    void showList(List<GroupAppInfo> datas, boolean showFooter);

    void showUserInfo(DynamicMessage msg);

    void showEntry(SendMessageItem item);

    void refreshUserInfo(DynamicMessage msg, boolean isShow);

    void showGroupInfo(MenuItem groupName, String atGroupsCount);

    void setRefreshing(boolean isRefreshing);

    void showWarning(String warnInfo);
}
