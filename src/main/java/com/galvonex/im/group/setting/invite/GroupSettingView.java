/*
 * Loads a chat group's settings, runs the edit and membership requests for it, and hands results
 * back to the `GroupSettingController` it was built with. The constructor reads `groupId`,
 * `userId` and the set-name flag from the controller's intent, then starts a `GroupLoader`. It
 * also sets up a `GroupSettingRequests` client and a `GroupMemberInviter`, whose callbacks update
 * the shared `group` and the controller. The flags `markAllAsRead`, `deleteAll` and `quitGroup`
 * build up while the screen is open, and `finishWithResult` packs them into the result intent.
 * `group` may stay null until the loader calls `setGroup` or `updateGroup`, so most actions check
 * it first.
 */
package com.galvonex.im.group.setting.invite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.dao.GroupCacheDao;
import com.melvenix.android.network.RequestManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.model.ChatGroup;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.galvonex.domain.AppClassify;
import com.galvonex.im.group.setting.ui.GroupSettingController;
import com.galvonex.meeting.audio.control.AgoraManager;
import com.galvonex.search.navigation.SearchNavigator;
import com.galvonex.utils.Logger;

public class GroupSettingView {

    private GroupSettingController view;
    private Activity mActivity;
    private ChatGroup group;
    private GroupLoader service;
    private boolean setNameMode = false;
    boolean markAllAsRead = false;
    boolean deleteAll = false;
    private boolean quitGroup = false;

    private int searchType = -1;
    private GroupMemberInviter navigator;
    private GroupSettingRequests modifier;
    private boolean membersLoaded = false;

    private String groupId;
    private String userId;
    private AppClassify groupExtra;

    public GroupSettingView(Activity activity, GroupSettingController groupSettingController) {
        this.view = groupSettingController;
        mActivity = activity;
        // Must run before the loader is created, because `loadGroup` uses `groupId` and `userId`
        // from the extras.
        loadExtras();
        service = new GroupLoader(this);
        service.loadGroup(groupId, userId);
        modifier = new GroupSettingRequests(new GroupSettingRequests.Callback() {

            @Override
            public void onSwitchResult(boolean isSuccess, String returnMsg, int clearSel) {
                // Stores the chosen option as the group's status and writes it to the group cache
                // only on success; the controller is told the outcome either way.
                if (isSuccess && group != null) {
                    group.status = clearSel;
                    GroupCacheDao dao = new GroupCacheDao(MelvenixApplication.getContext());
                    dao.updateGroup(group);
                }
                view.updateAdminState(isSuccess, returnMsg);
            }

            @Override
            public void onSwitchFailed() {
                // Reloads the settings from the controller so the UI no longer shows the change
                // that failed.
                view.loadSettingsData();
            }

            @Override
            public void onQuitResult(boolean deleteAll) {
                // Kept so that `finishWithResult` reports it under "DeleteAll".
                GroupSettingView.this.deleteAll = deleteAll;
                view.setNotifyState(deleteAll);
            }

            @Override
            public void onNameUpdateResult(boolean isSuccess, String nameGroup) {
                if (isSuccess) {
                    group.groupName = nameGroup;
                    GroupCacheDao dao = new GroupCacheDao(MelvenixApplication.getContext());
                    // Picks the cache table by whether the group is external before the upsert, so
                    // the renamed group is written to the table it belongs to.
                    dao.useGroupCacheTable(group.isExtGroup());
                    dao.insertOrUpdateGroup(group);
                    view.refreshSettingsIfAlive();

                    // 群聊修改群名称点击成功埋点
                    TrackUtils.reportSimple("session_settings_namemodify_ok");
                } else {
                    view.showTip(CursorUtils.getStringById(R.string.ext_515));
                }
                // In set-name mode the screen closes after the rename attempt, whether or not it
                // worked.
                if (setNameMode) {
                    finishWithResult(null);
                }
            }

            @Override
            public void onMemberUpdateResult(boolean isQuitSelf, String uId) {
                boolean isCurrentUser = false;
                // Only the current user leaving the group logs out of audio, clears the cached
                // group (an empty id when `group` is null) and sets `quitGroup` for the result
                // intent.
                if (isQuitSelf && CurrentUser.get().isCurrentMe(uId)) {
                    //登出声波系统
                    AgoraManager.getInstance().logout();

                    service.clearGroupCache(group != null ? group.groupId : "");
                    quitGroup = true;
                    isCurrentUser = true;
                }
                view.onMemberDeleted(isQuitSelf, isCurrentUser, uId);
            }
        });
        navigator = new GroupMemberInviter(
                activity,
                this,
                new GroupMemberInviter.InviteCallback() {
                    @Override
                    public void openNewGroup() {
                        view.startChatAndFinish();
                    }

                    @Override
                    public void refreshParticipants() {
                        view.refreshMemberCard();
                    }

                    @Override
                    public void refreshGroupInfo() {
                        view.refresh();
                    }
                });
    }

    private void loadExtras() {
        Bundle bundle = view.getIntent().getExtras();
        // "IsSetName" defaults to false, which gives the normal settings screen instead of the
        // rename-and-close flow.
        setNameMode = bundle.getBoolean("IsSetName", false);
        groupId = bundle.getString("groupId");
        userId = bundle.getString("userId");
    }

    public void dismissLoading() {
        view.dismissLoading();
    }

    public ChatGroup getGroup() {
        return group;
    }

    public void setGroup(ChatGroup g) {
        group = g;
    }

    public void finishWithResult(Intent data) {
        // A null `data` gets a fresh intent, so callers can pass null just to report the flags;
        // `groupId` is added only when a group is loaded.
        if (data == null) {
            data = new Intent();
        }
        if (group != null) {
            data.putExtra("groupId", group.groupId);
        }
        data.putExtra("MarkAllAsRead", markAllAsRead);
        data.putExtra("DeleteAll", deleteAll);
        data.putExtra("QuitGroup", quitGroup);
        data.putExtra("SearchType", searchType);

        view.updateFromIntent(data);
    }

    public void handleNavigationResult(Intent data, int type, boolean isCreate) {
        navigator.handleContactResult(data, group, type, userId, isCreate);
    }

    public void handleNameResult(boolean success, Intent data) {
        // A cancelled rename closes the screen only in set-name mode; otherwise nothing changes.
        if (!success) {
            if (setNameMode) {
                finishWithResult(null);
            }
            return;
        }

        // The request is sent only when a group is loaded, it allows name edits and the returned
        // intent carries "groupname". The id sent comes from the launch extras, not from `group`.
        if (group != null
                && group.isCanEditGroupName()
                && data.hasExtra("groupname")) {
            String nameGroup = data.getStringExtra("groupname");
            modifier.updateGroupName(groupId, nameGroup);
        }
    }

    public void updateGroup(ChatGroup group) {
        this.group = group;
        view.refresh();

        //群成员为空时，从服务器拉取群成员
        if (!membersLoaded
                && this.group != null
                && this.group.groupType == 2
                && (this.group.paticipantIds == null || this.group.paticipantIds.size() == 0)) {
            membersLoaded = true;
            service.refreshGroupFromServer(this.group.groupId);
        }
    }

    public void openGroupSearch() {
        if (mActivity != null) {

            // 群组管理-搜索
            SearchNavigator.openGroupSearch(mActivity, groupId, null, null, false);
            mActivity.overridePendingTransition(
                    R.anim.in_from_right, R.anim.out_to_left);

            TrackUtils.reportWithOptions("group_search_click", null, null);
        }
    }

    public void reloadGroup() {
        RequestManager.request(null, new RequestManager.RequestCallback<Object>() {

            ChatGroup loadedGroup;

            @Override
            public void fail(Object request, AbsException e) {
                Logger.error(e.getMessage());
            }

            @Override
            public void run(Object request) throws AbsException {
                // Looks up the cached group by the current group's id; with no current group,
                // `loadedGroup` stays null.
                if (group != null) {
                    loadedGroup =
                            Cache.loadGroup(
                                    group.groupId);
                }
            }

            @Override
            public void success(Object result) {
                // A failed lookup keeps the existing group instead of clearing it, and the UI
                // refreshes only when some group is present.
                if (loadedGroup != null) {
                    group = loadedGroup;
                }
                if (group != null) {
                    view.refresh();
                }

            }
        });
    }


    public void dismissGroup() {
        if (group != null) {
            modifier.quitGroup(group.groupId);
        }
    }

    public void updateMemberNickname() {
        if (group == null) {
            return;
        }

        String userId;
        // External groups are keyed by the user's external id, internal ones by the plain user id.
        if (group.isExtGroup()) {
            userId = CurrentUser.get().getExtId();
        } else {
            userId = CurrentUser.get().id;
        }
        modifier.updateMemberList(userId, group.groupId);
    }

    public AppClassify getGroupExtra() {
        return groupExtra;
    }

    public void setGroupExtra(AppClassify groupExtra) {
        this.groupExtra = groupExtra;
    }

    public void showToast(String tip) {
        view.showTip(tip);
    }

    public String getUserId() {
        return userId;
    }


    public void showLoading(String prompt) {
        view.showLoadingDialog(prompt);
    }

    public void setQuitGroup(boolean quitGroup) {
        // Also set to true by `onMemberUpdateResult` when the current user leaves.
        this.quitGroup = quitGroup;
    }

    public void handleQuitResult(boolean hasError, String result) {
        // Does nothing when no group is loaded yet.
        if (group != null) {
            modifier.switchSetting(hasError, result, group.groupId);
        }
    }
}
