package com.melvenix.android.ui.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.melvenix.android.domain.KdFile;
import com.melvenix.android.ui.view.MainView;
import com.dornemex.eas.eclite.model.ChatGroup;
import com.dornemex.eas.eclite.model.Message2;
import com.galvonex.domain.GroupAppInfo;
import com.galvonex.im.chat.info.AppGroupInfo;
import com.galvonex.im.chat.info.ChatParams;

import java.util.List;

/**
 * Contract for the group-app presenter; the MainView passed to setView is the surface the other
 * calls act on.
 */
public interface GroupAppView extends BaseView {
    void setView(MainView view);

    void onAppAdded(String appId, String title);

    void onAppRemoved(String appId, String title);

    void updateGroupApp(AppGroupInfo groupApp);

    void showGroupApp(GroupAppInfo app, String myUserId,
                      String groupId, int size, int index);

    void setContext(Context context);

    void openApp(String appid, String appName, String content, Activity activity);

    boolean hasAppInList(List<GroupAppInfo> appList);

    int getItemType(int position);

    void removeGroupApp(GroupAppInfo appInfo);

    void getAppList(ChatParams chatParams);

    void showChatGroup(ChatGroup group);

    void markMessage(Message2 message);

    void showFiles(List<KdFile> files);

    /**
     * staffIdList is a single String, so several recipients travel as one encoded value rather
     * than a list.
     */
    void forwardMessages(List<Message2> selectList, String staffIdList,
                         Context context, String groupId);

    void onLocationSelected(double longitude, double latitude, String name,
                            String address, String appinfo);
    /**
     * Unlike onLocationSelected, this variant carries the raw result Intent instead of an app-info
     * string.
     */
    void onLocationPicked(double longitude, double latitude, String name, String address
                          , Intent data);

    void handleMessage(Message2 message, Activity activity, String userId);
    void handleIntent(Intent intent);
}
