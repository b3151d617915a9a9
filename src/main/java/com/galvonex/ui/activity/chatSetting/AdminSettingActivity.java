/*
 * Group administration screen that acts as the view half of ChatSettingContract, with
 * ChatSettingProxy as its presenter. onCreate inflates the layout, sets up the title bar, looks up
 * the views and attaches one shared click listener to them, then binds the group passed in the
 * intent to the presenter. Each switch click asks the presenter to toggle the matching setting.
 * The presenter drives the screen back through showGroup, the set*Switch setters, confirmation
 * dialogs, toasts and onGroupMissing. Returning from the manager-editing screen with the stored
 * request code triggers presenter.refresh().
 */
package com.galvonex.ui.activity.chatSetting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.dailog.DialogUtils;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtils;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.activity.SetGroupManagersActivity;
import com.dornemex.eas.eclite.model.ChatGroup;

public class AdminSettingActivity extends SwipeBackActivity implements ChatSettingContract.View2 {

    private SwitchCompat watermarkSwitch;
    private View dissolveView;
    private SwitchCompat bannedSwitch;
    private TextView changeManagerText;
    private View changeManagerView;
    private SwitchCompat addMemberSwitch;
    private SwitchCompat extFriendSwitch;
    private SwitchCompat editNameSwitch;
    private SwitchCompat exitNoticeSwitch;
    private SwitchCompat atAllSwitch;

    /**
     * Rows and dividers that showGroup hides for external or department groups.
     */
    private View editNameRow;
    private View editNameDivider;
    private View exitNoticeRow;
    private View exitNoticeTips;
    private View extFriendRow;
    private View extFriendLine;
    private View extFriendTips;
    private View unbindGroupView;
    private ChatSettingContract.Presenter presenter;
    /**
     * Request code used to start SetGroupManagersActivity and matched in onActivityResult to
     * decide when to refresh.
     */
    public int requestCode = 1;

    /**
     * The group is null when the intent has no "group" extra, and the presenter is bound with null
     * in that case.
     */
    private void initPresenter() {
        presenter = new ChatSettingProxy(this);
        ChatGroup group = null;
        if (getIntent().hasExtra("group")) {
            group = (ChatGroup) getIntent().getSerializableExtra("group");
        }
        presenter.bindGroup(group);
    }

    /**
     * The caller's requestCode is separate from the field of the same name; it only decides how
     * the caller sees this screen's result.
     */
    public static void start(Activity activity, ChatGroup group, int requestCode) {
        Intent intent = new Intent(activity, AdminSettingActivity.class);
        if (group != null) {
            intent.putExtra("group", group);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Runs before initPresenter in onCreate, so every view the presenter may touch through
     * callbacks is already looked up.
     */
    private void initView() {
        bannedSwitch = (SwitchCompat) findViewById(R.id.switch_banned);
        bannedSwitch.setOnClickListener(clickListener);
        dissolveView = findViewById(R.id.dissolveGroup);
        dissolveView.setOnClickListener(clickListener);
        changeManagerView = findViewById(R.id.ll_change_manager);
        changeManagerText = (TextView) findViewById(R.id.tv_change_manager);
        changeManagerView.setOnClickListener(clickListener);
        editNameRow = findViewById(R.id.ll_edit_groupname_only_managers);
        addMemberSwitch = (SwitchCompat) findViewById(R.id.switch_open_addmember_by_manager);
        addMemberSwitch.setOnClickListener(clickListener);
        editNameDivider = findViewById(R.id.divider_edit_groupname);
        watermarkSwitch = (SwitchCompat) findViewById(R.id.switch_watermark);
        watermarkSwitch.setOnClickListener(clickListener);
        extFriendSwitch = (SwitchCompat) findViewById(R.id.switch_group_add_ext_friend);
        extFriendSwitch.setOnClickListener(clickListener);
        extFriendRow = findViewById(R.id.ll_group_add_ext_friend);
        extFriendLine = findViewById(R.id.group_add_ext_friend_line);
        extFriendTips = findViewById(R.id.group_add_ext_friend_tips);
        unbindGroupView = findViewById(R.id.unbind_group);
        unbindGroupView.setOnClickListener(clickListener);
        editNameSwitch = (SwitchCompat) findViewById(R.id.switch_only_manager_edit_group_name);
        editNameSwitch.setOnClickListener(clickListener);
        exitNoticeSwitch = (SwitchCompat) findViewById(R.id.switch_exit_group_notice);
        exitNoticeSwitch.setOnClickListener(clickListener);
        exitNoticeRow = findViewById(R.id.exit_group_notice);
        exitNoticeTips = findViewById(R.id.exit_group_notice_tips);
        atAllSwitch = (SwitchCompat) findViewById(R.id.switch_only_manager_at);
        atAllSwitch.setOnClickListener(clickListener);
    }

    @Override
    public void showGroup(ChatGroup group) {
        // A null group leaves the views unchanged. The external-friend tips are hidden for any
        // group, and external groups also lose the external-friend and exit-notice rows.
        if (group != null) {
            extFriendTips.setVisibility(View.GONE);
            if (group.isExtGroup()) {
                extFriendRow.setVisibility(View.GONE);
                exitNoticeRow.setVisibility(View.GONE);
                exitNoticeTips.setVisibility(View.GONE);
            }
            if (group.managerList != null) {
                // Shows the manager count against a fixed 5; for example, three managers display
                // as "3/5".
                changeManagerText.setText(String.format("%1$d/%2$d", group.managerList.size(), 5));
            }
            addMemberSwitch.setChecked(group.isOnylManagerCanAddMember());
            bannedSwitch.setChecked(group.isGroupBanned());
            watermarkSwitch.setChecked(group.isSafeMode());
            // The switch shows the inverse of "can add external members"
            extFriendSwitch.setChecked(!group.isCanAddExt());
            editNameSwitch.setChecked(group.isOnlyManagerCanEditGroupName());
            exitNoticeSwitch.setChecked(group.isExitGroupNotice());
            atAllSwitch.setChecked(group.isOnlyManagerCanAtAll());
            // dissolveView is cast to Button, so the layout must use a Button for dissolveGroup.
            // Department groups get the department dissolve label and lose the edit-name divider.
            if (group.isDepartGroup()) {
                ((Button) dissolveView).setText(R.string.navorg_deptgroup_dissolve);
                editNameDivider.setVisibility(View.GONE);
            } else {
                ((Button) dissolveView).setText(R.string.fag_xtchat_setting_footer_dissolveGroup_text);
                editNameDivider.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onGroupMissing() {
        finish();
    }

    /**
     * One listener serves every clickable view and dispatches on the view id; each switch case
     * calls only the matching presenter toggle.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_change_manager:
                    openChangeManager();
                    break;
                case R.id.switch_open_addmember_by_manager:
                    presenter.toggleAddMember();
                    break;
                case R.id.switch_only_manager_edit_group_name:
                    presenter.toggleEditName();
                    break;
                case R.id.switch_only_manager_at:
                    presenter.toggleMemberAtAll();
                    break;
                case R.id.switch_group_add_ext_friend:
                    presenter.toggleCovertGroup();
                    break;
                case R.id.switch_exit_group_notice:
                    TrackUtils.reportSimple("groupsettings_manage_fireleave");
                    presenter.toggleExitNotice();
                    break;
                case R.id.switch_banned:
                    presenter.toggleBanned();
                    break;
                case R.id.switch_watermark:
                    presenter.toggleWatermark();
                    // A SwitchCompat flips its own checked state before onClick runs, so this
                    // reports the state the user chose unless toggleWatermark changed it through
                    // setWatermarkSwitch.
                    if (watermarkSwitch.isChecked()) {
                        TrackUtils.reportSimple("session_manager_markopen");
                    } else {
                        TrackUtils.reportSimple("session_manager_markclose");
                    }
                    break;
                case R.id.dissolveGroup:
                    presenter.dismissGroup();
                    break;
            }
        }
    };

    /**
     * Reads the group from the intent again instead of asking the presenter. It needs a non-empty
     * groupId, otherwise it only shows a short toast.
     */
    public void openChangeManager() {
        ChatGroup g = (ChatGroup) getIntent().getSerializableExtra("group");
        if (g != null && !TextUtils.isEmpty(g.groupId)) {
            TrackUtils.reportSimple("session_manager_transfer");
            Intent intent = new Intent();
            intent.setClass(AdminSettingActivity.this, SetGroupManagersActivity.class);
            intent.putExtra("groupId", g.groupId);
            // Uses the field requestCode, so onActivityResult refreshes the presenter when the
            // manager screen returns.
            startActivityForResult(intent, requestCode);
            TrackUtils.reportSimple("session_settings_manager");
        } else {
            ToastUtils.showShortToast(this, "群组数据异常");
        }
    }

    @Override
    public void showDismissDialog() {
        // Only the confirm button has a listener, and it asks the presenter to quit the group.
        com.dornemex.eas.eclite.support.dialog.DialogUtils.showDialog(this, null,
                getString(R.string.ext_519),
                getString(R.string.cancel),
                null,
                getString(R.string.ext_520),
                new DialogUtils.DialogClickListener() {
                    @Override
                    public void onButtonClick(View id) {
                        presenter.quitGroup();
                    }
                });
    }

    @Override
    public void onExitSuccess() {
        // Sends a broadcast with the "light_app_share" action once the presenter reports a
        // successful exit.
        sendBroadcast(new Intent("light_app_share"));
    }

    @Override
    public void showDepartGroupHint() {
        // Confirming asks the presenter to unbind the department from the group.
        com.dornemex.eas.eclite.support.dialog.DialogUtils.showDialog(this, null,
                getString(R.string.navorg_dept_disbind_dept_group),
                getString(R.string.cancel),
                null,
                getString(R.string.navorg_deptgroup_dissolve),
                new DialogUtils.DialogClickListener() {
                    @Override
                    public void onButtonClick(View id) {
                        presenter.unbindDepartment();
                    }
                });
    }

    /**
     * Exposes isFinishing() through the contract so the presenter can check it.
     */
    @Override
    public boolean isFinishing2() {
        return this.isFinishing();
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        // Runs after the base setup, replacing the default title with the admin-setting title.
        titleBar.setTopTitle(R.string.admin_setting);
    }

    @Override
    public void showToast(String content) {
        ToastUtils.showShortToast(this, content);
    }

    /**
     * This setter and the ones after it let the presenter set each switch directly, writing the
     * value without going through the click listener.
     */
    @Override
    public void setWatermarkSwitch(boolean b) {
        watermarkSwitch.setChecked(b);
    }

    @Override
    public void setCovertSwitch(boolean b) {
        // Uses the same inversion as showGroup: true leaves the external-friend switch unchecked.
        extFriendSwitch.setChecked(!b);
    }

    @Override
    public void setAddMemberSwitch(boolean b) {
        addMemberSwitch.setChecked(b);
    }

    @Override
    public void setEditNameSwitch(boolean b) {
        editNameSwitch.setChecked(b);
    }

    @Override
    public void setExitNoticeSwitch(boolean b) {
        exitNoticeSwitch.setChecked(b);
    }

    @Override
    public void setBannedSwitch(boolean b) {
        bannedSwitch.setChecked(b);
    }

    @Override
    public void setAtAllSwitch(boolean b) {
        atAllSwitch.setChecked(b);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Refreshes whatever the resultCode is, so leaving the manager screen with a cancel still
        // reloads the group.
        if (requestCode == this.requestCode) {
            presenter.refresh();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_admin_setting);
        initTitleBar(this);
        initView();
        // Comes last because the presenter may call back into views that initView has just looked
        // up.
        initPresenter();
    }
}
