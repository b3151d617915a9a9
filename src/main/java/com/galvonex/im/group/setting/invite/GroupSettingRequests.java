/*
 * Sends group-setting requests (rename, remove one member, toggle a keyed status, quit) through
 * RequestManager.executeObservable and reports each outcome on the main thread through Callback. A
 * missing group id, member id or key makes the method return without any request. Only a missing
 * groupId in switchSetting is reported, through onSwitchFailed. quitGroup also clears the group's
 * last message and cached messages before reporting a successful quit.
 */
package com.galvonex.im.group.setting.invite;

import android.text.TextUtils;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.dao.GroupCacheDao;
import com.dornemex.eas.eclite.cache.MsgCacheItem;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.request.DeleteGroupRecordRequest;
import com.galvonex.request.DeleteGroupRecordRequest.DeleteGroupRecordResult;
import com.galvonex.request.DeleteGroupUsersRequest;
import com.galvonex.request.DeleteGroupUsersRequest.DeleteGroupUsersResult;
import com.galvonex.request.SetGroupStatusRequest;
import com.galvonex.request.SetGroupStatusRequest.GroupStatus;
import com.galvonex.request.UpdateGroupNameRequest;
import com.galvonex.request.UpdateGroupNameRequest.UpdateGroupNameResult;
import com.galvonex.utils.Logger;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class GroupSettingRequests {

    private Callback callback;

    public GroupSettingRequests(Callback callback) {
        this.callback = callback;
    }

    /**
     * An empty groupId returns silently; the name itself is not checked and is handed back
     * unchanged so the caller can apply it after a success.
     */
    public void updateGroupName(String groupId, final String name) {
        if (TextUtils.isEmpty(groupId)) {
            return;
        }

        UpdateGroupNameRequest request = new UpdateGroupNameRequest(null);
        request.setParam(groupId, name);

        RequestManager.getInstance().executeObservable(request)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<NetworkResponse2<UpdateGroupNameResult>>() {
                    @Override
                    public void accept(NetworkResponse2<UpdateGroupNameResult> response) throws Exception {
                        callback.onNameUpdateResult(response.isSuccess(), name);
                    }
                });
    }

    /**
     * Sends a delete-users request whose list holds only memberId, and passes memberId back so the
     * caller knows which member the result refers to.
     */
    public void updateMemberList(final String memberId, final String groupId) {
        if (TextUtils.isEmpty(groupId) || TextUtils.isEmpty(memberId)) {
            return;
        }

        DeleteGroupUsersRequest request = new DeleteGroupUsersRequest(null);

        List<String> ids = new ArrayList<String>();
        ids.add(memberId);

        request.setParam(groupId, ids);

        RequestManager.getInstance().executeObservable(request)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<NetworkResponse2<DeleteGroupUsersResult>>() {
                    @Override
                    public void accept(NetworkResponse2<DeleteGroupUsersResult> response) throws Exception {
                        callback.onMemberUpdateResult(response.isSuccess(), memberId);
                    }
                });
    }


    /**
     * An empty key only logs and never calls back, while an empty groupId logs and calls
     * onSwitchFailed. Otherwise onSwitchResult always fires with the key and a status.
     */
    public void switchSetting(final boolean flag, final String key, String groupId) {
        if (TextUtils.isEmpty(key)) {
            Logger.fine("chatsetting", "error: *RequestModel* switchSetting key is null");
            return;
        }

        if (TextUtils.isEmpty(groupId)) {
            Logger.fine("chatsetting", "error: *RequestModel* switchSetting groupId is null");
            callback.onSwitchFailed();
            return;
        }

        SetGroupStatusRequest request = new SetGroupStatusRequest(null);
        // The value sent inverts flag: true sends 0 and false sends 1.
        request.setParams(groupId, key, flag ? 0 : 1);

        RequestManager.getInstance().executeObservable(request)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<NetworkResponse2<GroupStatus>>() {
                    @Override
                    public void accept(NetworkResponse2<GroupStatus> response) throws Exception {
                        // Fallback kept only when the request fails; it is the opposite of the
                        // value sent, so flag true sends 0 but reports 1 on failure. On success
                        // the server's status replaces it.
                        int status = flag ? 1 : 0;
                        if (response.isSuccess()) {
                            status = response.getResult().status;
                        }
                        Logger.fine("chatsetting", "pro: *RequestModel* switchSetting network finish");
                        callback.onSwitchResult(response.isSuccess(), key, status);
                    }
                });
    }

    public void quitGroup(final String groupId) {
        if (TextUtils.isEmpty(groupId)) {
            return;
        }

        DeleteGroupRecordRequest request = new DeleteGroupRecordRequest(null);
        request.setParam(groupId);

        RequestManager.getInstance().executeObservable(request)
                .map(new Function<NetworkResponse2<DeleteGroupRecordResult>, Boolean>() {
                    @Override
                    public Boolean apply(NetworkResponse2<DeleteGroupRecordResult> response) throws Exception {

                        return response.isSuccess();
                    }


                })
                .map(new Function<Boolean, Boolean>() {
                    // Runs before observeOn, so the cleanup happens on whatever thread the request
                    // emits on. It finishes before onQuitResult fires, and it does so only on
                    // success.
                    @Override
                    public Boolean apply(Boolean success) throws Exception {
                        if (success) {
                            // Clears the last message through the store created with 0, then
                            // removes the group's cached messages.
                            new GroupCacheDao(MelvenixApplication.getContext(), 0, null).clearLastMsg(groupId);
                            MsgCacheItem.delMessage(groupId);
                        }
                        return success;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean success) throws Exception {
                        callback.onQuitResult(success);
                    }
                });
    }

    /**
     * Each request reports through its own method. onSwitchFailed is used only when switchSetting
     * has no groupId; a failed network switch goes through onSwitchResult with isSuccess false.
     */
    public interface Callback {
        void onSwitchResult(boolean isSuccess, String key, int status);
        void onSwitchFailed();
        void onMemberUpdateResult(boolean isSuccess, String memberId);
        void onNameUpdateResult(boolean isSuccess, String name);
        void onQuitResult(boolean isSuccess);
    }
}
