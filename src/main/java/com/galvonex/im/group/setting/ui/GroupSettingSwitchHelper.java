/*
 * Binds the group settings rows and switches, and keeps them in step with the presenter's group
 * model. initViews must run first; it looks up each view and registers this object as their click
 * listener. refresh then sets visibility and checked states from the group, chiefly by group type
 * (1 or 2), manager status and invite rules. Switch taps go to presenter.updateGroupInfo under a
 * string key. The presenter reports the result through onSwitchSettingCallback with that same key,
 * and the matching handler re-syncs the switch from the model and shows a toast. Other taps open
 * screens or confirmations through the presenter, whose outcomes return through
 * onClearRecordResult and onQuitResult.
 */
package com.galvonex.im.group.setting.ui;

import android.graphics.Typeface;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtils;
import com.galvonex.domain.AppClassify;
import com.galvonex.ui.common.CommonListItem;
import com.galvonex.utils.Logger;

public class GroupSettingSwitchHelper implements View.OnClickListener {

    private GroupSettingActivity activity;
    private GroupSettingController presenter;

    private TextView groupNameText;
    private TextView groupIconText;
    private View qrCodeRow;
    private CommonListItem classifyItem;
    private View groupSearch;
    private SwitchCompat switchPush;
    private View collectRow;
    private SwitchCompat collectSwitch;
    private SwitchCompat topSwitch;
    private View adminSettingRow;
    private View watermarkRow;
    private SwitchCompat watermarkSwitch;
    private TextView watermarkTipsText;
    private TextView watermarkText;
    private View logoutRow;


    public GroupSettingSwitchHelper(GroupSettingActivity activity, GroupSettingController presenter) {
        this.activity = activity;
        this.presenter = presenter;
    }

    /**
     * Returns false when no activity is held, so the update methods then proceed rather than
     * returning early.
     */
    private boolean isActivityFinishing() {
        return activity != null && activity.isFinishing();
    }

    /**
     * Must run before refresh or any callback, since every later method uses these fields without
     * null checks.
     */
    public void initViews() {
        groupNameText = (TextView) activity.findViewById(R.id.tv_group_name);
        groupIconText = (TextView) activity.findViewById(R.id.tv_group_icon);

        activity.findViewById(R.id.ll_group_name).setOnClickListener(this);

        qrCodeRow = activity.findViewById(R.id.ll_groupQRcode);
        classifyItem = (CommonListItem) activity.findViewById(R.id.group_classify);

        qrCodeRow.setOnClickListener(this);
        groupSearch = activity.findViewById(R.id.group_search);
        groupSearch.setOnClickListener(this);
        TextView content = groupSearch.findViewById(R.id.left_text);

        content.setTypeface(content.getTypeface(), Typeface.BOLD);

        switchPush = (SwitchCompat) activity.findViewById(R.id.switch_push);
        switchPush.setOnClickListener(this);

        collectRow = activity.findViewById(R.id.enable_collect);
        collectSwitch = (SwitchCompat) activity.findViewById(R.id.switch_collect);
        collectSwitch.setOnClickListener(this);

        topSwitch = (SwitchCompat) activity.findViewById(R.id.switch_top);
        topSwitch.setOnClickListener(this);

        adminSettingRow = activity.findViewById(R.id.group_admin_setting);
        adminSettingRow.setOnClickListener(this);

        watermarkRow = activity.findViewById(R.id.ll_group_watermark);
        watermarkSwitch = (SwitchCompat) activity.findViewById(R.id.switch_watermark);
        watermarkTipsText = (TextView) activity.findViewById(R.id.tv_watermark_tips);
        watermarkText = (TextView) activity.findViewById(R.id.tv_watermark);

        classifyItem.setOnClickListener(this);
        watermarkSwitch.setOnClickListener(this);

        CommonListItem recordClearItem = (CommonListItem) activity.findViewById(R.id.delGroupRecord);
        // The clear-record row hides its arrow but keeps its layout space, because it triggers a
        // confirmation instead of opening a screen.
        recordClearItem.getSingleHolder().setArrowVisibility(View.INVISIBLE);
        recordClearItem.setOnClickListener(this);
        logoutRow = activity.findViewById(R.id.logoutGroup);
        logoutRow.setOnClickListener(this);
    }

    /**
     * Shows the quit row only for group type 2. Hides it when there is no group or any other type.
     */
    private void updateLogoutRow() {
        if (isActivityFinishing()) {
            return;
        }
        if (presenter.getGroup() != null) {
            if (presenter.getGroup().groupType == 2) {
                logoutRow.setVisibility(View.VISIBLE);
            } else {
                logoutRow.setVisibility(View.GONE);
            }
        } else {
            logoutRow.setVisibility(View.GONE);
        }
        // Applied after the type check, so a network group of type 2 still ends up with the row
        // hidden.
        if (presenter.getGroup() != null && presenter.getGroup().isNetworkGroup()) {
            // 网络群聊不显示退出入口
            logoutRow.setVisibility(View.GONE);
        }
    }


    private void updateQrCodeRow() {
        if (isActivityFinishing()) {
            return;
        }
        // 非普通群聊不显示二维码入口
        if (presenter.getGroup() != null && presenter.getGroup().groupType == 2) {
            qrCodeRow.setVisibility(View.VISIBLE);
            //if only manager can add member, only the manager can see it.
            if (!presenter.getGroup().isGroupManagerIsMe() && presenter.getGroup().isOnlyManagerCanAddMember()) {
                qrCodeRow.setVisibility(View.GONE);
            }
        } else {
            qrCodeRow.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike the other update methods, this one has no finishing check, but it returns early when
     * there is no presenter or group.
     */
    public void updateGroupName() {
        if (presenter == null || presenter.getGroup() == null) {
            return;
        }
        groupNameText.setText(presenter.getGroup().groupName);
        // The checks run in order, so a group that is both link-space and business shows the
        // link-space label.
        if (presenter.getGroup().isLinkSpaceGroup()) {
            groupIconText.setVisibility(View.VISIBLE);
            groupIconText.setText(R.string.ext_588_2);
            groupIconText.setBackgroundResource(R.drawable.bg_linkspace_group_icon);
        } else if (presenter.getGroup().isBusinessGroup()) {
            groupIconText.setVisibility(View.VISIBLE);
            groupIconText.setText(R.string.ext_588_3);
            groupIconText.setBackgroundResource(R.drawable.bg_linkspace_group_icon);
        } else if (presenter.getGroup().isExtGroup()) {
            groupIconText.setVisibility(View.VISIBLE);
        } else {
            groupIconText.setVisibility(View.GONE);
        }
    }

    /**
     * 更新群分类
     */
    private void updateClassify() {
        if (isActivityFinishing()) {
            return;
        }
        // 仅普通群聊显示群分类
        if (presenter.getGroup() != null && presenter.getGroup().groupType == 2) {
            classifyItem.setVisibility(View.VISIBLE);
            AppClassify groupClassify = presenter.getGroupClassify();
            String classifyName;
            if (groupClassify == null) {
                classifyName = activity.getString(R.string.no_classify);
            } else {
                classifyName = groupClassify.name;
            }
            classifyItem.getSingleHolder().setRightText(classifyName);
        }
    }

    /**
     * 群分类修改后回调
     *
     * @param name 返回的当前分类
     */
    public void setClassifyName(String name) {
        classifyItem.getSingleHolder().setRightText(name);
    }

    /**
     * 更新消息通知开关
     */
    private void updatePushSwitch() {
        if (isActivityFinishing()) {
            return;
        }
        // The push switch is drawn inverted: it is checked when push is disabled. Like
        // updateTopSwitch, it assumes getGroup() is non-null.
        switchPush.setChecked(!presenter.getGroup().isEnablePush());
    }

    /**
     * 更新消息置顶开关
     */
    private void updateTopSwitch() {
        if (isActivityFinishing()) {
            return;
        }
        if (presenter.getGroup().groupType == 1) {
        }
        topSwitch.setChecked(presenter.getGroup().isTop());
    }

    private void updateCollectRow() {
        if (isActivityFinishing()) {
            return;
        }
        //仅普通群聊可收藏
        if (presenter.getGroup() != null && presenter.getGroup().groupType == 2) {
            collectRow.setVisibility(View.VISIBLE);
            collectSwitch.setChecked(presenter.getGroup().isCollected());
        } else {
            collectRow.setVisibility(View.GONE);
        }
    }

    private void updateAdminSettingRow() {
        if (isActivityFinishing()) {
            return;
        }
        //仅普通群聊管理员可以设置
        if (presenter.getGroup() != null && presenter.getGroup().groupType == 2
                && presenter.getGroup().isGroupManagerIsMe()) {
            adminSettingRow.setVisibility(View.VISIBLE);
        } else {
            adminSettingRow.setVisibility(View.GONE);
        }
    }

    /**
     * Type 1 shows an interactive switch that reflects safe mode. Type 2 non-managers see a
     * read-only text instead, with the switch hidden. A type 2 manager's row is left as already
     * set.
     */
    private void updateWatermark() {
        if (isActivityFinishing()) {
            return;
        }
        if (presenter.getGroup() != null && presenter.getGroup().groupType == 1) {
            if (presenter.getGroup().isSafeMode()) {
                watermarkSwitch.setChecked(true);
            } else {
                watermarkSwitch.setChecked(false);
            }
            watermarkRow.setVisibility(View.VISIBLE);
            watermarkTipsText.setVisibility(View.VISIBLE);
        }
        if (presenter.getGroup() != null && presenter.getGroup().groupType == 2 && !presenter.getGroup().isGroupManagerIsMe()) {
            watermarkRow.setVisibility(View.VISIBLE);
            watermarkTipsText.setVisibility(View.VISIBLE);
            // The member text is chosen only when safe mode is on; otherwise the closed text is
            // shown.
            watermarkText.setText(presenter.getGroup().isSafeMode() ? R.string.chat_setting_watermark_tips_member : R.string.chat_setting_watermark_close);
            watermarkSwitch.setVisibility(View.GONE);
        }
    }


    /**
     * Runs each row update in sequence. updateTopSwitch and updatePushSwitch dereference the group
     * without a check, so refresh expects the presenter to hold a group.
     */
    public void refresh() {
        updateGroupName();
        updateQrCodeRow();
        updateClassify();
        updateCollectRow();
        updateAdminSettingRow();
        updateWatermark();
        updateTopSwitch();
        updatePushSwitch();
        updateLogoutRow();
    }


    private boolean canEditGroupName() {
        return presenter.getGroup() != null && presenter.getGroup().isCanEditGroupName();
    }

    /**
     * Group type 1 is treated as a one-to-one chat, which changes what tapping the name row does.
     */
    private boolean isSingleChat() {
        return presenter.getGroup() != null && presenter.getGroup().groupType == 1;
    }

    public void showGroupIdNullToast() {
        ToastUtils.showShortToastById(activity, R.string.group_id_is_null);
    }

    public void onClearRecordResult(boolean success) {
        if (!success) {
            ToastUtils.showShortToastById(activity, R.string.ext_511);
        } else {
            ToastUtils.showShortToastById(activity, R.string.ext_510);
            TrackUtils.reportSimple("session_settings_clear");
        }
    }

    public void onQuitResult(boolean success, boolean isMe) {
        if (success) {
            ToastUtils.showShortToastById(activity, R.string.ext_509);
            // 如果是自己退出
            if (isMe) {
                TrackUtils.reportSimple("session_settings_quit");
                // Passing null to updateFromIntent is how the presenter is told to reset after the
                // user leaves; removing someone else only records a different tracking event.
                presenter.updateFromIntent(null);
            } else {
                TrackUtils.reportSimple("session_settings_cutdownuser");
            }
        } else {
            ToastUtils.showShortToastById(activity, R.string.toast_66);
        }
    }

    /**
     * An empty key is logged and ignored, and unknown keys fall through silently. The keys match
     * those sent by onClick.
     */
    public void onSwitchSettingCallback(boolean isSuccess, String key) {
        if (TextUtils.isEmpty(key)) {
            Logger.fine("chatsetting", "error: *SettingLayoutViewGroup* switchSettingCallBack key is null");
            return;
        }
        switch (key) {
            case "favorite":
                handleCollectCallback(isSuccess);
                break;
            case "top":
                handleTopCallback(isSuccess);
                break;
            case "push":
                handlePushCallback(isSuccess);
                break;
            case "watermark":
                handleWatermarkCallback(isSuccess);
                break;
            default:
                break;
        }
    }

    private void handleWatermarkCallback(boolean isSuccess) {
        // Re-syncs from the model first, whether or not the request succeeded, so the switch shows
        // whatever the group holds. The failure toast is then chosen by that model state.
        watermarkSwitch.setChecked(presenter.getGroup().isSafeMode());
        if (!isSuccess) {
            if (presenter.getGroup().isSafeMode()) {
                ToastUtils.showShortToastById(activity, R.string.ext_507);
            } else {
                ToastUtils.showShortToastById(activity, R.string.ext_508);
            }
        }
    }

    private void handleTopCallback(boolean isSuccess) {
        topSwitch.setChecked(presenter.getGroup().isTop());
        if (isSuccess) {
            // On success, the toast wording follows the model's resulting top state, not the
            // switch position.
            int resId = presenter.getGroup().isTop() ? R.string.chat_setting_session_top_tip : R.string.chat_setting_session_untop_tip;
            ToastUtils.showShortToastById(activity, resId);
        } else {
            ToastUtils.showShortToastById(activity, R.string.toast_66);
        }
    }

    private void handlePushCallback(boolean isSuccess) {
        Logger.fine("chatsetting", "pro: *SettingLayoutViewGroup* switchPushCallBack isSuccess:" + isSuccess);
        // Same inversion as updatePushSwitch: checked means push disabled. The success toast and
        // tracking label follow isEnablePush.
        switchPush.setChecked(!presenter.getGroup().isEnablePush());
        if (isSuccess) {
            if (presenter.getGroup().isEnablePush()) {
                Logger.fine("chatsetting", "pro: *SettingLayoutViewGroup* switchPushCallBack " + activity.getString(R.string.ext_512));
                ToastUtils.showShortToastById(activity, R.string.ext_512);
                TrackUtils.reportWithLabel("session_settings_alert", "已开启");
            } else {
                Logger.fine("chatsetting", "pro: *SettingLayoutViewGroup* switchPushCallBack " + activity.getString(R.string.ext_513));
                ToastUtils.showShortToastById(activity, R.string.ext_513);
                TrackUtils.reportWithLabel("session_settings_alert", "已关闭");
            }
        } else {
            Logger.fine("chatsetting", "pro: *SettingLayoutViewGroup* switchPushCallBack " + activity.getString(R.string.ext_514));
            ToastUtils.showShortToastById(activity, R.string.ext_514);
        }
    }

    private void handleCollectCallback(boolean isSuccess) {
        // Re-syncs the switch from the model and only then picks the toast, so the message matches
        // the stored favourite state.
        collectSwitch.setChecked(presenter.getGroup().isCollected());
        if (isSuccess) {
            if (presenter.getGroup().isCollected()) {
                ToastUtils.showShortToastById(activity, R.string.setting_succ);
                TrackUtils.reportWithLabel("session_settings_favorite", "已开启");

            } else {
                ToastUtils.showShortToastById(activity, R.string.toast_65);
                TrackUtils.reportWithLabel("session_settings_favorite", "已关闭");
            }
        } else {
            ToastUtils.showShortToastById(activity, R.string.toast_66);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.group_search: // 群聊搜索
                //统计
                TrackUtils.reportWithLabel("session_setting_func_open", "搜索");
                // The tap is reported under two tracking keys before the group search opens.
                TrackUtils.reportWithLabel("session_filter", "搜索");
                presenter.openGroupSearch();
                break;
            case R.id.ll_group_name:
                // In a one-to-one chat, the name row opens a profile instead of renaming, and it
                // never reaches the rename check.
                if (isSingleChat()) {
                    // For a fake group, the group id itself is passed as the person id.
                    if (presenter.getGroup().isFake) {
                        openPersonDetail(presenter.getGroup().groupId);
                        break;
                    }
                    // Opens a profile only when there is exactly one participant id; with none or
                    // several, the tap does nothing.
                    if (presenter.getGroup().paticipantIds != null && presenter.getGroup().paticipantIds.size() == 1) {
                        String personId = presenter.getGroup().paticipantIds.get(0);
                        openPersonDetail(personId);
                    }
                    return;
                }
                // Opens the rename screen only when the model allows name editing; otherwise the
                // tap is ignored.
                if (canEditGroupName()) {
                    presenter.openGroupNameModify();
                }
                break;
            case R.id.ll_groupQRcode:
                presenter.openGroupQRCode();
                break;
            case R.id.group_classify:
                presenter.openGroupClassify(activity, presenter.getGroupClassify());
                break;
            case R.id.delGroupRecord:
                presenter.confirmClearChatRecord();
                break;
            case R.id.group_admin_setting:
                presenter.openAdminSetting();
                break;
            case R.id.switch_watermark:
                // Tracking reads the switch's checked state at click time to pick between the open
                // and close events.
                if (watermarkSwitch.isChecked()) {
                    TrackUtils.reportSimple("session_manager_markopen");
                } else {
                    TrackUtils.reportSimple("session_manager_markclose");
                }
                // Each switch key passes the inverse of the state its switch now shows, in feature
                // terms. The push switch is drawn inverted, so its raw checked value below already
                // carries that meaning.
                presenter.updateGroupInfo(!watermarkSwitch.isChecked(), "watermark");
                break;
            case R.id.switch_push: //消息推送开关
                Logger.fine("chatsetting", "pro: *SettingLayoutViewGroup* onClick switch_push");
                presenter.updateGroupInfo(switchPush.isChecked(), "push");
                break;
            case R.id.switch_collect:
                presenter.updateGroupInfo(!collectSwitch.isChecked(), "favorite");
                break;
            case R.id.switch_top:
                presenter.updateGroupInfo(!topSwitch.isChecked(), "top");
                break;
            case R.id.logoutGroup: // 退出群聊
                presenter.confirmQuitGroup();
                break;
            default:
                break;
        }
    }

    private void openPersonDetail(String personId) {
        IntentHelper.openUserInfoNoNotify(activity, personId);
    }

}
