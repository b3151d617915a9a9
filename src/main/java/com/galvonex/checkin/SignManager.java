/*
 * Sits between callers and two presenters for sign groups, group setup and check points. Public
 * methods send requests to the presenters. The presenters report back through the callback
 * overrides, and each override forwards the result to the matching optional listener. Each
 * listener is read when its result arrives, so a listener must be set before that result comes
 * back. Any result whose listener is null is dropped. Both presenters are built with this object
 * as their callback, so every result flows through this class.
 */
package com.galvonex.checkin;

import android.support.annotation.Nullable;

import com.galvonex.checkin.domain.CheckPointInfo;
import com.galvonex.checkin.domain.SignGroupInfo;
import com.galvonex.checkin.domain.SignGroupSetupInfo;
import com.galvonex.checkin.presenter.CheckPointPresenter;
import com.galvonex.checkin.presenter.SignGroupPresenter;

import java.util.List;

public class SignManager implements CheckPointPresenter.CheckPointCallback,
        SignGroupPresenter.SignGroupCallback {

    public interface GroupListListener {
        void onGroupListLoaded(boolean success, List<SignGroupInfo> groups);
    }

    public interface CheckPointListener {
        void onCheckPointLoaded(boolean success, List<CheckPointInfo> checkPoints);
    }

    public interface NamesListener {
        void onNamesLoaded(boolean success, @Nullable List<String> ids,
                           @Nullable List<String> names);
    }

    public interface GroupDetailListener {
        void onDetailSaved(boolean success, SignGroupInfo groupInfo);
    }

    public interface SetupListener {
        void onSetupSaved(boolean success, String message);

        void onSetupLoaded(boolean success, SignGroupSetupInfo setupInfo);
    }

    public interface GroupListener {
        void onGroupUpdated(boolean success, SignGroupInfo groupInfo);
    }

    /**
     * Listener fields are all optional and replaceable at any time; each override null-checks its
     * field, so with no listener set that kind of result is simply lost.
     */
    private CheckPointListener checkPointListener;
    private GroupListener groupListener;

    private NamesListener namesListener;
    private GroupDetailListener detailListener;
    private GroupListListener groupListListener;
    private SetupListener setupListener;

    public void setCheckPointListener(CheckPointListener checkPointListener) {
        this.checkPointListener = checkPointListener;
    }

    public void setGroupListener(GroupListener groupListener) {
        this.groupListener = groupListener;
    }

    public void setNamesListener(NamesListener namesListener) {
        this.namesListener = namesListener;
    }

    public void setDetailListener(GroupDetailListener detailListener) {
        this.detailListener = detailListener;
    }

    public void setGroupListListener(GroupListListener groupListListener) {
        this.groupListListener = groupListListener;
    }

    public void setSetupListener(SetupListener setupListener) {
        this.setupListener = setupListener;
    }

    /**
     * Created during field initialization with this instance as its SignGroupCallback, so group
     * list, group save, group add and setup results come back through the overrides here.
     */
    private SignGroupPresenter groupService = new SignGroupPresenter(this);

    /**
     * Serves requestSetup; its results reach the CheckPointCallback overrides implemented by this
     * class.
     */
    private CheckPointPresenter setupService = new CheckPointPresenter(this);

    @Override
    public void onGroupSaved(boolean success, SignGroupInfo mGroupInfo) {
        if (detailListener != null) {
            detailListener.onDetailSaved(success, mGroupInfo);
        }
    }

    @Override
    public void onGroupSetupSaved(boolean success, String groupSetupResult) {
        // Setup results share one listener: saves arrive as onSetupSaved with a message string,
        // and loads arrive as onSetupLoaded with the setup object.
        if (setupListener != null) {
            setupListener.onSetupSaved(success, groupSetupResult);
        }
    }

    /**
     * Check-point save results are received but not forwarded to any listener.
     */
    @Override
    public void onCheckPointSaved(boolean success, String desc, String result) {

    }

    @Override
    public void onGroupUpdated(boolean success, SignGroupInfo groupInfo) {
        if (groupListener != null) {
            groupListener.onGroupUpdated(success, groupInfo);
        }
    }

    @Override
    public void onGroupListLoaded(boolean success, List<SignGroupInfo> groups) {
        if (groupListListener != null) {
            groupListListener.onGroupListLoaded(success, groups);
        }
    }

    @Override
    public void onCheckPointLoaded(boolean success, List<CheckPointInfo> datas) {
        if (checkPointListener != null) {
            checkPointListener.onCheckPointLoaded(success, datas);
        }
    }

    @Override
    public void onGroupSetupLoaded(boolean success, SignGroupSetupInfo setupInfo) {
        if (setupListener != null) {
            setupListener.onSetupLoaded(success, setupInfo);
        }
    }

    @Override
    public void onGroupAddResult(boolean success, @Nullable List<String> names,
                                 @Nullable List<String> pId) {
        if (namesListener != null) {
            namesListener.onNamesLoaded(success, names, pId);
        }
    }

    /**
     * The page and size values are passed through unchanged, and the result comes back via
     * onGroupListLoaded to the group list listener.
     */
    public void loadGroupPage(int page, int pageSize) {

        groupService.queryGroupList(page, pageSize);
    }

    /**
     * 单独刷新签到组设置，不做其他任何处理
     */
    public void refreshGroups() {
        groupService.queryGroupSetup();
    }

    // 按是否已有 groupId 选择操作类型
    public void saveGroup(SignGroupInfo info) {
        // A null info returns before any presenter call, so no callback and no listener
        // notification follows.
        if (info == null) {
            return;
        }
        // Chooses operation code 0 when the group has no id yet and 1 when it has one; deleteGroup
        // sends 2 through the same updateGroup call.
        if (info.getGroupId() == null) {
            groupService.updateGroup(0, info);
        } else {
            groupService.updateGroup(1, info);
        }
    }

    public void deleteGroup(SignGroupInfo info) {
        if (info == null) {
            return;
        }
        groupService.updateGroup(2, info);
    }

    /**
     * Passes the argument straight to addGroup, without the null guard used by saveGroup and
     * deleteGroup.
     */
    public void submitGroup(SignGroupInfo mGroupInfo) {
        groupService.addGroup(mGroupInfo);
    }

    public void submitGroupSetup(SignGroupSetupInfo sgs) {
        groupService.saveGroupSetup(sgs);
    }

    public void requestSetup(String eid) {
        setupService.queryCheckPoint(eid);
    }
}
