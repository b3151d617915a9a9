/*
 * Declares the group-app and message operations a chat screen asks of its presenter. It covers the
 * group-app entry point (checking for updates, listing, opening, marking read and spotting new
 * apps) and message actions (sending files, saving an emotion, deleting messages, moving a file,
 * sharing a location and checking in). setView, setContext, setGroupAndUser and setGroup supply
 * the state these operations use.
 */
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

public interface GroupAppView extends BaseView {
    void setView(MainView view);

    void setGroupAndUser(String groupId, String userId);

    void checkExtendUpdate(String groupId, String type);

    void updateGroupApp(AppGroupInfo groupApp);

    void openGroupApp(GroupAppInfo app, String from,
                      String fromObjStr, int clickPosition, int allSize);

    void setContext(Context context);

    void sendMenuEvent(String groupId, String toUserId, String eventKey, Activity activity);

    boolean hasNewGroupApp(List<GroupAppInfo> appList);

    int getCountFromCode(int random);

    void markGroupAppRead(GroupAppInfo appInfo);

    void getAppList(ChatParams chatParams);

    void setGroup(ChatGroup group);

    void saveAsEmotion(Message2 message);

    void sendFiles(List<KdFile> files);

    /**
     * deleteId is the conversation whose messages are deleted, locally and on the server.
     */
    void deleteChatMessages(List<Message2> msgs, String deleteId,
                         Context context, String source);

    void shareLocation(double lat, double lon, String featureName,
                            String address, String shareId);
    /**
     * Unlike shareLocation, this variant carries the raw result Intent instead of a share id.
     */
    void checkIn(double lat, double lon, String featureName, String address
                          , Intent data);

    /**
     * Takes the Activity and group id with the message, unlike the other message actions.
     */
    void moveFile(Message2 message, Activity activity, String groupId);
    /**
     * Reads the files from a result Intent, where sendFiles takes a ready list of KdFile.
     */
    void sendFilesFromIntent(Intent data);
}
