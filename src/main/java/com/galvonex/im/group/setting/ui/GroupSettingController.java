/*
 * Runs the group settings screen. The activity creates one controller, which builds section,
 * member, switch and loading helpers and a GroupSettingView model, each handed a reference back to
 * it. Click handlers call the open* methods to build intents and launch other screens, many with
 * request codes that onActivityResult later routes to the model or helpers. The confirm* methods
 * show a dialog whose confirm button opens the loading dialog before calling the model, and result
 * callbacks such as updateAdminState and onMemberDeleted close it before refreshing helpers. Group
 * data is always read from the model through getGroup(), never kept here.
 */
package com.galvonex.im.group.setting.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.hqy.yzj.R;
import com.melvenix.android.dailog.DialogUtils;
import com.melvenix.android.util.SelectedPersonStore;
import com.melvenix.android.util.TrackUtils;
import com.melvenix.android.ui.activity.SelectReplyContactActivity;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.model.ChatGroup;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.ui.ChatFilesActivity;
import com.dornemex.eas.eclite.ui.ChatSettingGroupNameModifyActivity;
import com.dornemex.eas.eclite.ui.GroupQRCodeActivity;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.prefs.AppSettings;
import com.galvonex.contact.domain.SelectBackConfig;
import com.galvonex.contact.domain.ContactSelectOptions;
import com.galvonex.contact.personselected.PersonContactsSelectActivity;
import com.galvonex.domain.AppClassify;
import com.galvonex.im.chat.ui.ChatActivity;
import com.galvonex.im.group.setting.GroupSettingConstants;
import com.galvonex.im.group.setting.invite.GroupSettingView;
import com.galvonex.ui.activity.GroupClassifyActivity;
import com.galvonex.ui.activity.SearchAppMsgActivity;
import com.galvonex.ui.activity.announcement.AnnouncementListActivity;
import com.galvonex.ui.activity.announcement.AnnouncementExtra;
import com.galvonex.ui.activity.chatSetting.AdminSettingActivity;

public class GroupSettingController {
    private GroupSettingActivity activity;
    private GroupSettingMemberHelper memberHelper;
    private GroupSettingSectionHelper sectionHelper;
    private GroupSettingSwitchHelper switchHelper;
    // 加载对话框
    private GroupSettingLoadingHelper loadingHelper;
    // 群组信息
    private GroupSettingView groupModel;

    /**
     * The helpers are created before groupModel, so a helper constructor that called getGroup() or
     * getUserId() would hit a null model.
     */
    public GroupSettingController(GroupSettingActivity activity) {
        this.activity = activity;
        sectionHelper = new GroupSettingSectionHelper(this.activity, this);
        memberHelper = new GroupSettingMemberHelper(this.activity, this);
        switchHelper = new GroupSettingSwitchHelper(this.activity, this);
        loadingHelper = new GroupSettingLoadingHelper(this.activity);
        groupModel = new GroupSettingView(this.activity, this);
    }

    //================================================================================
    // 获取数据
    //================================================================================
    public Intent getIntent() {
        return activity.getIntent();
    }

    public String getUserId() {
        return groupModel.getUserId();
    }

    public ChatGroup getGroup() {
        return groupModel.getGroup();
    }

    //================================================================================
    // 界面操作
    //================================================================================

    /**
     * 选择人员
     */
    public void openPersonSelect(int groupType) {
        // Every step below reads the group's fields, so nothing is launched until the group is
        // loaded.
        if (getGroup() == null) return;
        Intent intent = new Intent();
        intent.setClass(activity, PersonContactsSelectActivity.class);
        if (getGroup().groupId != null) {
            if (getGroup().isExtGroup()) {
                intent.putExtra("intent_extra_extfriend", true);// 是否显示 外部好友。
            }
        } else if (ChatGroup.isExtGroupByGroupId(getUserId())) {
            intent.putExtra("intent_extra_extfriend", true);
        }
        // The group object goes to the SelectedPersonStore singleton rather than into the intent.
        SelectedPersonStore.getInstance().setObject(getGroup());
        intent.putExtra("is_from_chatsetting_and_ext_group", getGroup().isExtGroup());
        intent.putExtra("intent_extra_extfriend", true);// 是否显示 外部好友。
        intent.putExtra("intent_extra_groupid", getGroup().groupId);
        intent.putExtra("intent_extra_from_chatting", true);
        Bundle bundle = new Bundle();

        boolean showPerson = true;
        ContactSelectOptions contactSelectOptions = new ContactSelectOptions();
        // External groups and any group whose own type is not 2 get all four contact sources. For
        // a type 2 internal group they appear only if externals may be added or the current user
        // is a manager. Example: type 2, not external, isCanAddExt false, user not a manager, so
        // all four are hidden.
        if (getGroup().isExtGroup() || getGroup().groupType != 2) {
            contactSelectOptions.setShowMobileContactSelector(true);
            contactSelectOptions.setShowExtraFriendView(true);
            contactSelectOptions.setShowOrganizationView(true);
            contactSelectOptions.setShowGroupView(true);
        } else {
            intent.putExtra("CREATE_EXT_GROUP_REMIND", true);
            intent.putExtra("intent_extra_extfriend", getGroup().isCanAddExt() || getGroup().isManager(CurrentUser.get().id));
            if (getGroup().isCanAddExt() || getGroup().isManager(CurrentUser.get().id)) {
                contactSelectOptions.setShowMobileContactSelector(true);
                contactSelectOptions.setShowExtraFriendView(true);
                contactSelectOptions.setShowOrganizationView(true);
                contactSelectOptions.setShowGroupView(true);
            } else {
                contactSelectOptions.setShowMobileContactSelector(false);
                contactSelectOptions.setShowExtraFriendView(false);
                contactSelectOptions.setShowOrganizationView(false);
                contactSelectOptions.setShowGroupView(false);
            }
        }
        contactSelectOptions.setShowGroupSelectAllBigger100(false);
        contactSelectOptions.setBottomBtnText(CursorUtils.getString(R.string.personcontactselect_btnText_confirm));
        contactSelectOptions.setShowHeaderCompanyRoleTags(false);
        if (getGroup() != null && getGroup().isLinkSpaceGroup()) {
            contactSelectOptions.setShowLinkSpace(true);
        } else {
            contactSelectOptions.setShowLinkSpace(false);
        }

        bundle.putSerializable("intent_personcontact_select_personcontactuiinfo", contactSelectOptions);
        // The groupType parameter, not the group's own type, picks the recent-list extra and the
        // "grouplist" value: 2 gives the without-me list and "add", any other value gives the
        // plain list and "creates".
        if (groupType == 2) {
            intent.putExtra("is_show_ext_recent_list_without_me", true);
        } else {
            intent.putExtra("is_show_ext_recent_list", true);
        }
        intent.putExtra("grouplist", groupType == 2 ? "add" : "creates");
        intent.putExtra("is_from_create_groupchat", showPerson);
        intent.putExtra("is_from_group_add_persons", true);
        if (getGroup().isCanAddExt()) {
            ContactSelectOptions personContactUIInfo = new ContactSelectOptions();
            personContactUIInfo.setShowMobileContactSelector(false);
            personContactUIInfo.setShowExtraFriendView(false);
            intent.putExtra("intent_personcontact_select_personcontactuiinfo", personContactUIInfo);
        }
        // Asks the picker to return the ids of the selected people.
        SelectBackConfig selectBackInfo = new SelectBackConfig();
        selectBackInfo.setNeedSelectPersonId(true);
        bundle.putSerializable("personcontactselect_needresult_type", selectBackInfo);
        intent.putExtras(bundle);
        // groupType doubles as the request code, so 1 or 2 come back to the onActivityResult
        // branch that calls handleNavigationResult, and only on RESULT_OK.
        activity.startActivityForResult(intent, groupType);
        activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    /**
     * 群成员消息识别的适配界面
     */
    public void openSelectReplyContact() {
        // Its result, sent with requestCodeSecond, only reloads the group, whatever the result
        // code. Without a group an empty groupId is sent.
        Intent intent = new Intent();
        intent.setClass(activity,
                SelectReplyContactActivity.class);
        intent.putExtra("title", activity.getString(R.string.ext_500));
        intent.putExtra("intent_from_chatsetting_showgroupparticitpan", true);
        intent.putExtra("groupId", getGroup() != null ? getGroup().groupId : "");
        intent.putExtra("intent_from_chatsetting_userid", groupModel.getUserId());
        activity.startActivityForResult(intent, GroupSettingConstants.requestCodeSecond);
        TrackUtils.reportSimple("session_settings_user");
    }

    /**
     * 对话记录
     */
    public void confirmClearChatRecord() {
        // Without a group nothing is cleared, so the loading dialog would never be dismissed.
        if (getGroup() == null) return;
        // The cancel button has no listener. Only the confirm button shows the loading dialog and
        // then calls dismissGroup on the model.
        com.dornemex.eas.eclite.support.dialog.DialogUtils.showDialog(activity, activity.getString(R.string.tip),
                activity.getString(R.string.ext_521), activity
                        .getString(R.string.cancel), null,
                activity.getString(R.string.sure),
                new DialogUtils.DialogClickListener() {

                    @Override
                    public void onButtonClick(View view) {
                        showLoadingDialog(activity
                                .getString(R.string.clear_chat_record));
                        groupModel.dismissGroup();
                    }
                });
    }

    public void openSearchMessage() {
        if (getGroup() == null) return;
        Intent _IntentS = new Intent();
        _IntentS.setClass(activity, SearchAppMsgActivity.class);
        _IntentS.putExtra("groupId", getGroup().groupId);
        activity.startActivity(_IntentS);
    }

    /**
     * 群二维码
     */
    public void openGroupQRCode() {
        // No null check here, so callers must only offer this once the group is loaded.
        Intent intent = new Intent();
        intent.putExtra("intent_groupId", getGroup().groupId);
        intent.setClass(activity, GroupQRCodeActivity.class);
        activity.startActivity(intent);
        TrackUtils.reportSimple("session_businesschat_code");
    }

    // 群分类设置
    public void openGroupClassify(GroupSettingActivity activity, AppClassify oldTag) {
        // Starts from the activity passed in, not the field. The requestCodeThird result updates
        // the classify label and the model's extra.
        GroupClassifyActivity.start(activity, oldTag, groupModel.getGroup().groupId, GroupSettingConstants.requestCodeThird);
    }

    //群设置
    public void openAdminSetting() {
        // Request code 5 makes onActivityResult reload the group on any result code.
        AdminSettingActivity.start(activity, getGroup(), 5);
    }

    // 群公告列表
    public void openAnnouncement() {
        Intent intent = new Intent(activity, AnnouncementListActivity.class);
        AnnouncementExtra bean = new AnnouncementExtra();
        // Manager features are flagged only when a group exists and the current user manages it.
        bean.setFlagged(getGroup() != null && getGroup().isGroupManagerIsMe());
        bean.setGroupId(getGroup() != null ? getGroup().groupId : "");
        intent.putExtra(AnnouncementExtra.class.getName(), bean);
        activity.startActivity(intent);
        TrackUtils.reportSimple("session_settings_groupnotice");
    }
    /**
     * 群聊文件
     */
    public void openChatFiles(int position) {
        // Request code 4: on RESULT_OK the red dot is reset, and if data came back the screen
        // finishes with it.
        Bundle bundle = new Bundle();
        bundle.putString("extra_groupid", getGroup().groupId);
        bundle.putSerializable("extra_group_isadmin", getGroup().isGroupManagerIsMe());
        bundle.putInt("tab_position", position);
        IntentHelper.startActivityForResultWithBundle(activity, ChatFilesActivity.class, bundle, 4);
    }

    /**
     * 修改群名称
     */
    public void openGroupNameModify() {
        // Request code 3 passes every result to handleNameResult, along with whether it was
        // RESULT_OK.
        Intent modifyIntent = new Intent();
        modifyIntent.putExtra("groupname", getGroup().groupName);
        modifyIntent.setClass(activity,
                ChatSettingGroupNameModifyActivity.class);
        activity.startActivityForResult(modifyIntent, 3);
        activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    //================================================================================
    // 数据请求
    //================================================================================

    public void updateAdminState(boolean isLoading, String state) {
        // The result callbacks close any open loading dialog before the switch helper applies the
        // new state.
        dismissLoading();
        //更新群主或管理员刷新本页面
        switchHelper.onSwitchSettingCallback(isLoading, state);
    }

    public void setNotifyState(boolean isLoading) {
        dismissLoading();
        switchHelper.onClearRecordResult(isLoading);
    }

    public void showTip(String tip) {
        loadingHelper.showToast(tip);
    }

    public void updateGroupInfo(boolean isLoading, String msg) {
        if (getGroup() == null) return;
        // Unlike the other callbacks, this one opens the loading dialog with an empty tip and
        // leaves closing it to a later call.
        showLoadingDialog("");
        groupModel.handleQuitResult(isLoading, msg);
    }

    public void onMemberDeleted(boolean isLoading, boolean isSuccess, String memberId) {
        dismissLoading();
        switchHelper.onQuitResult(isLoading, isSuccess);
        // Runs only for a finished request on a group whose participant list exists. memberId must
        // then be non-null, since equals is called on it.
        if (!isLoading && getGroup() != null && getGroup().paticipant != null) {
            for (Person person : getGroup().paticipant) {
                if (memberId.equals(person.id)) {
                    getGroup().paticipant.remove(person);
                    // Stopping right after the removal matters: going on with a for-each over a
                    // standard list after removing from it throws ConcurrentModificationException.
                    break;
                }
            }
            memberHelper.refresh();
        }
    }

    public void openGroupSearch() {
        groupModel.openGroupSearch();
    }

    public void dismissLoading() {
        loadingHelper.dismissLoading();
    }

    public void release() {
        // Re-runs view setup and click binding on the three view helpers. loadingHelper and
        // groupModel are left as they are.
        memberHelper.initViews();
        sectionHelper.bindClickListeners();
        switchHelper.initViews();
    }

    public void updateFromIntent(Intent data) {
        // A null result finishes through the model with no data. A non-null one finishes the
        // activity with that intent as its result.
        if (data == null) {
            groupModel.finishWithResult(null);
        } else {
            activity.finishWithResult(data);
        }
    }

    public void loadSettingsData() {
        // 群设置数据加载
        dismissLoading();
        switchHelper.refresh();
    }

    public void startChatAndFinish() {
        // Needs a loaded group with a non-null participant list.
        ChatGroup chatGroup = groupModel.getGroup();
        Intent mainIntent = new Intent();
        mainIntent.setClass(activity, ChatActivity.class);
        // If a ChatActivity is already in the task, the activities above it are cleared.
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mainIntent.putExtra("isCreate", true);
        mainIntent.putExtra("groupId", chatGroup.groupId);
        mainIntent.putExtra("header", chatGroup);
        mainIntent.putExtra("title", chatGroup.groupName);
        // A peer userId is added only for a single participant. One member sends that member's id;
        // two or more send none.
        if (chatGroup.paticipant.size() == 1) {
            mainIntent.putExtra("userId", chatGroup.paticipant.get(0).id);
        }
        activity.startActivity(mainIntent);
        activity.finish();
    }

    public AppClassify getGroupClassify() {
        return groupModel.getGroupExtra();
    }

    public void refreshGroupMembers() {
        groupModel.reloadGroup();
    }

    public void refreshSettingsIfAlive() {
        // The isFinishing guard keeps callbacks that arrive after the screen closes from
        // refreshing its views.
        if (activity != null && !activity.isFinishing()) {
            switchHelper.refresh();
        }
    }

    public void refreshMemberCard() {
        if (activity != null && !activity.isFinishing()) {
            memberHelper.refreshView();
        }
    }

    public void confirmQuitGroup() {
        if (getGroup() == null) return;
        // The dialog has an empty title. Confirming shows the quit loading text, then calls
        // updateMemberNickname on the model.
        com.dornemex.eas.eclite.support.dialog.DialogUtils.showDialog(activity, "", activity.getString(R.string.ext_518), activity.getString(R.string.cancel), null, activity.getString(R.string.sure),
                new DialogUtils.DialogClickListener() {
                    @Override
                    public void onButtonClick(View v) {
                        showLoadingDialog(activity.getString(R.string.quit_group_loading));// 显示加载动画
                        // 退出群组
                        groupModel.updateMemberNickname();
                    }
                });
    }

    public void showLoadingDialog(String tip) {
        loadingHelper.showLoading(tip);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Routes results by request code: 3 name change, 1 and 2 person picker, 4 chat files,
        // requestCodeFirst quit or member deletion, requestCodeSecond and 5 reload,
        // requestCodeThird classify, 6 finish with data.
        if (requestCode == 3) {
            groupModel.handleNameResult((Activity.RESULT_OK == resultCode), data);
        } else if (requestCode == 2 || requestCode == 1) {
            if (Activity.RESULT_OK == resultCode) {
                groupModel.handleNavigationResult(data, requestCode, false);
            }
        } else if (requestCode == 4) {// 群聊文件是否点击
            if (Activity.RESULT_OK == resultCode) {
                //点击了红点之后，清除角标。
                activity.findViewById(R.id.iv_red_point).setVisibility(AppSettings.isFirstUseGroupFileMultiSelect() ? View.VISIBLE : View.GONE);
                if (data != null) {
                    // The returned intent is tagged, then finished through the model with a
                    // slide-back animation.
                    data.putExtra("hasChatFiles", true);
                    groupModel.finishWithResult(data);
                    activity.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                }
            }
        } else if (requestCode == GroupSettingConstants.requestCodeFirst) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                boolean isQuitGroup = data.getBooleanExtra("isQuitGroup", false);
                boolean isDeleteMember = data.getBooleanExtra("isDeleteMember", false);
                // If both flags are set, quitting wins. The model is marked as quit and the screen
                // finishes without data.
                if (isQuitGroup) {
                    groupModel.setQuitGroup(true);
                    groupModel.finishWithResult(null);
                } else if (isDeleteMember) {
                    String groupId = data.getStringExtra("groupChangeId");
                    // The cached copy replaces the model's group only if the cache has it, but
                    // members are reloaded either way.
                    ChatGroup group = Cache.loadGroup(groupId);
                    if (group != null) {
                        groupModel.updateGroup(group);
                    }
                    refreshGroupMembers();
                }
            }
        } else if (requestCode == GroupSettingConstants.requestCodeSecond || requestCode == 5) {
            refreshGroupMembers();
        } else if (requestCode == GroupSettingConstants.requestCodeThird && Activity.RESULT_OK == resultCode) {
            AppClassify classify = (AppClassify) data.getSerializableExtra("tag_change_classify");
            // Falls back to the "none" string when no classify came back or its name is empty. The
            // model still receives classify even when it is null.
            String changeText = activity.getString(R.string.none);
            if (classify != null && !StringUtils2.isEmpty(classify.name)) {
                changeText = classify.name;
            }
            switchHelper.setClassifyName(changeText);
            groupModel.setGroupExtra(classify);
        }else if (requestCode == 6) {
            // Only a successful result with data finishes this screen, passing that data on.
            if (Activity.RESULT_OK == resultCode && data != null) {
                activity.finishWithResult(data);
            }
        }
    }

    public void onDestroy() {
        // Closes the loading dialog so it is not left attached to a destroyed activity's window.
        loadingHelper.dismissLoading();
    }

    public void refresh(){
        // Refreshes all three view helpers only while the activity is still alive.
        if (activity != null && !activity.isFinishing()) {
            memberHelper.refresh();
            switchHelper.refresh();
            sectionHelper.refresh();
        }
    }

}
