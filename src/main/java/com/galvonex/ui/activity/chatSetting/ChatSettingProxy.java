/*
 * Adapts the screen's View2 to the Presenter interface so that ChatSettingPresenter can call back
 * into the screen. Screen actions such as binding, toggling, quitting and refreshing go to the
 * presenter this proxy owns. Display callbacks go straight to the view. The constructor creates
 * the presenter and passes this proxy in as its callback target, so calls in both directions pass
 * through one object.
 */
package com.galvonex.ui.activity.chatSetting;

import com.dornemex.eas.eclite.model.ChatGroup;

public class ChatSettingProxy implements ChatSettingContract.Presenter {
    private ChatSettingContract.View2 view;
    private ChatSettingPresenter presenter;

    /**
     * view is assigned before the presenter is created. The presenter's constructor only stores
     * this reference, so no callback can reach a null view.
     */
    public ChatSettingProxy(ChatSettingContract.View2 view) {
        this.view = view;
        presenter = new ChatSettingPresenter(this);
    }

    @Override
    public void showGroup(ChatGroup group) {
        // Called by the presenter both when a group is bound and again when the cached copy
        // arrives.
        view.showGroup(group);
    }

    @Override
    public void bindGroup(ChatGroup group) {
        presenter.bindGroup(group);
    }

    @Override
    public void toggleBanned() {
        presenter.toggleBanned();
    }

    @Override
    public void toggleAddMember() {
        presenter.toggleAddMember();
    }

    @Override
    public void dismissGroup() {
        presenter.dismissGroup();
    }

    @Override
    public void quitGroup() {
        presenter.quitGroup();
    }

    @Override
    public void showDepartGroupHint() {
        // Goes to the view, not the presenter. The presenter calls it from dismissGroup for
        // department groups.
        view.showDepartGroupHint();
    }

    @Override
    public void unbindDepartment() {
        presenter.unbindDepartment();
    }

    @Override
    public void onGroupMissing() {
        view.onGroupMissing();
    }

    @Override
    public void showDismissDialog() {
        view.showDismissDialog();
    }

    @Override
    public void onExitSuccess() {
        view.onExitSuccess();
    }

    @Override
    public void refresh() {
        presenter.refresh();
    }

    @Override
    public void toggleCovertGroup() {
        presenter.toggleCovertGroup();
    }

    @Override
    public void toggleExitNotice() {
        presenter.toggleExitNotice();
    }

    @Override
    public void toggleMemberAtAll() {
        presenter.toggleMemberAtAll();
    }

    @Override
    public void toggleEditName() {
        presenter.toggleEditName();
    }

    @Override
    public void toggleWatermark() {
        presenter.toggleWatermark();
    }

    /**
     * Maps to the view's isFinishing2. The presenter reads it to skip screen updates once the
     * screen is closing.
     */
    @Override
    public boolean isFinishing() {
        return view.isFinishing2();
    }

    @Override
    public void showToast(String content) {
        view.showToast(content);
    }

    @Override
    public void setWatermarkSwitch(boolean open) {
        view.setWatermarkSwitch(open);
    }

    @Override
    public void setCovertSwitch(boolean open) {
        view.setCovertSwitch(open);
    }

    @Override
    public void setAddMemberSwitch(boolean open) {
        view.setAddMemberSwitch(open);
    }

    @Override
    public void setEditNameSwitch(boolean open) {
        view.setEditNameSwitch(open);
    }

    @Override
    public void setExitNoticeSwitch(boolean open) {
        view.setExitNoticeSwitch(open);
    }

    @Override
    public void setBannedSwitch(boolean open) {
        view.setBannedSwitch(open);
    }

    @Override
    public void setAtAllSwitch(boolean open) {
        view.setAtAllSwitch(open);
    }
}
