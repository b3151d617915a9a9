/*
 * Drives the group chat settings screen. It holds the current ChatGroup and sends each setting
 * change, quit or unbind request to the server. On success it copies the returned status into that
 * group and writes the group to the local group cache. Results reach the screen only through the
 * callback object given to the constructor, which in this package is ChatSettingProxy forwarding
 * to the real view. bindGroup must run first, since it stores the group that the toggle, refresh,
 * quit and dismiss calls read. Reply callbacks read the group field when they run, so they act on
 * whichever instance loadGroup last stored.
 */
package com.galvonex.ui.activity.chatSetting;

import android.text.TextUtils;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.dao.GroupCacheDao;
import com.melvenix.android.util.SystemUtils;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.message.GroupStatusResponse;
import com.dornemex.eas.eclite.model.ChatGroup;
import com.dornemex.eas.eclite.support.net.BaseResponse;
import com.dornemex.eas.eclite.support.net.NetRequestHelper;
import com.dornemex.eas.eclite.ui.callback.ResultCallback;
import com.dornemex.eas.eclite.ui.contact.request.UnbindDeptGroupRequest;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.request.DissolveGroupRequest;
import com.galvonex.request.SetGroupStatusRequest;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class ChatSettingPresenter {
    private static final String TAG = ChatSettingPresenter.class.getSimpleName();
    /**
     * Callback target for every screen update. Despite its type it plays the view role:
     * ChatSettingProxy creates this presenter and passes itself in here.
     */
    private ChatSettingContract.Presenter view;
    /**
     * Group being edited. It stays null until bindGroup gets a non-null group, and loadGroup later
     * replaces it with the cached copy. quitGroup reads it without a null check, so it needs a
     * bound group.
     */
    private ChatGroup group;

    public ChatSettingPresenter(ChatSettingContract.Presenter view) {
        this.view = view;
    }

    /**
     * A null group goes straight to onGroupMissing and leaves the field unchanged. Otherwise the
     * passed group is shown at once. loadGroup then looks it up in the cache by id and shows it a
     * second time if the cache has it.
     */
    public void bindGroup(ChatGroup group) {
        if (group == null) {
            view.onGroupMissing();
        } else {
            this.group = group;
            view.showGroup(group);
            loadGroup(group.groupId);
        }
    }

    /**
     * Sends a DissolveGroupRequest carrying the group id, and handles the reply on the main
     * thread. On success it shows a toast and, when the id is non-empty, deletes the group's
     * participants through two GroupCacheDao instances built with different int arguments. On
     * failure it shows the error message from the response.
     */
    public void quitGroup() {
        DissolveGroupRequest request = new DissolveGroupRequest(null);
        request.setParam(group.groupId);
        RequestManager.getInstance().executeObservable(request)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<NetworkResponse2>() {
                    @Override
                    public void accept(NetworkResponse2 networkResponse) throws Exception {
                        if (networkResponse != null && networkResponse.isSuccess()) {
                            view.showToast(SystemUtils.getString2(R.string.toast_67));
                            if (!TextUtils.isEmpty(group.groupId)) {// 删除本地缓存的群信息
                                new GroupCacheDao(MelvenixApplication.getContext(), 0, null)
                                        .deleteParticipants(group.groupId);
                                new GroupCacheDao(MelvenixApplication.getContext(), 4, null)
                                        .deleteParticipants(group.groupId);
                                // The success toast is shown even when the screen is finishing;
                                // only these two screen callbacks are guarded. onExitSuccess is
                                // called before onGroupMissing.
                                if (!view.isFinishing()) {
                                    view.onExitSuccess();
                                    view.onGroupMissing();
                                }
                            }
                        } else {
                            if (!view.isFinishing()) {
                                view.showToast(networkResponse.getError().getErrorMessage());
                            }
                        }

                    }
                });
    }

    /**
     * Runs only for a bound group with a non-empty id. On success the group's groupClass is set to
     * an empty string, the screen redraws from the changed object and the cache is updated. On
     * error the exception message is shown. The request is started only after setGroupId has
     * stored the id.
     */
    public void unbindDepartment() {
        if (group != null && !TextUtils.isEmpty(group.groupId)) {
            UnbindDeptGroupRequest request = new UnbindDeptGroupRequest(new NetworkResponse2.RequestCallback<Void>() {
                @Override
                protected void onError(NetworkException exception) {
                    view.showToast(exception.getErrorMessage());
                }

                @Override
                protected void onSuccess(Void result) {
                    view.showToast(SystemUtils.getString2(R.string.navorg_dept_group_unbind_success_tips));
                    // Changing the local object lets showGroup reflect the unbind without another
                    // cache load.
                    group.groupClass = "";
                    view.showGroup(group);
                    new GroupCacheDao(MelvenixApplication.getContext()).updateGroup(group);
                }
            });
            request.setGroupId(group.groupId);
            RequestManager.getInstance().executeAsync(request);
        }
    }

    /**
     * Requests the opposite of the current banned state: a group that is not banned sends
     * banned=1, and a banned one sends 0. The reply is handled on the main thread and ignored
     * entirely if the screen is finishing.
     */
    public void toggleBanned() {
        if (group != null) {
            SetGroupStatusRequest request = new SetGroupStatusRequest(null);
            boolean isBanned = !group.isGroupBanned();
            int value = isBanned ? 1 : 0;
            request.setParams(group.groupId, "banned", value);
            RequestManager.getInstance().executeObservable(request)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<NetworkResponse2<SetGroupStatusRequest.GroupStatus>>() {
                        @Override
                        public void accept(NetworkResponse2<SetGroupStatusRequest.GroupStatus> response) throws Exception {
                            if (!view.isFinishing()) {
                                if (response == null || !response.isSuccess()) {
                                    view.showToast(response.getError().getErrorMessage());

                                } else {
                                    // The server's status replaces the local one. The toast and
                                    // the switch therefore follow what the server reports, not the
                                    // value that was requested.
                                    group.status = response.getResult().status;
                                    if (group.isGroupBanned()) {
                                        view.showToast(SystemUtils.getString2(R.string.toast_62));
                                    } else {
                                        view.showToast(SystemUtils.getString2(R.string.toast_63));
                                    }
                                    new GroupCacheDao(MelvenixApplication.getContext()).updateGroup(group);
                                }
                                // Runs after both outcomes. After a failure the local status is
                                // untouched, so the switch is pushed back to the old state; after
                                // a success it matches the new status.
                                view.setBannedSwitch(group.isGroupBanned());
                            }
                        }
                    });
        }
    }

    /**
     * Reloads the group from the cache by id. Does nothing before a group is bound, and loadGroup
     * reports the group missing if the id is empty.
     */
    public void refresh() {
        if (group != null) {
            loadGroup(group.groupId);
        }
    }

    /**
     * Sends key forbidCovertGroup with 1 when isCanAddExt is currently true and 0 when it is
     * false. On success only the status and the cache change: no toast and no switch call. On
     * failure the sent value picks one of two messages, and the switch is set back to the previous
     * isCanAddExt value. For example, true sends 1, and a failure sets the switch to true.
     */
    public void toggleCovertGroup() {
        if (group !=null) {
            com.dornemex.eas.eclite.message.SetGroupStatusRequest request = new com.dornemex.eas.eclite.message.SetGroupStatusRequest();
            GroupStatusResponse response = new GroupStatusResponse();
            final int cannAddExt = !group.isCanAddExt() ? 0 : 1;
            request.groupId = group.groupId;
            request.value = cannAddExt;
            request.key = "forbidCovertGroup";
            NetRequestHelper.execute2(request, response, new ResultCallback() {
                @Override
                public void onResult(Object o) {
                    // The result is cast to BaseResponse, and on success to GroupStatusResponse.
                    // Either cast throws if execute2 hands back another type.
                    handleResult((BaseResponse) o);
                }

                private void handleResult(BaseResponse response) {
                    if (response.isSuccess()) {
                        GroupStatusResponse gresponse = (GroupStatusResponse) response;
                        group.status = gresponse.status;
                        new GroupCacheDao(MelvenixApplication.getContext()).updateGroup(group);
                    } else {
                        if (cannAddExt == 1) {
                            view.showToast(SystemUtils.getString2(R.string.open_add_ext_premission_fail));
                        } else {
                            view.showToast(SystemUtils.getString2(R.string.close_add_ext_premission_fail));
                        }
                        view.setCovertSwitch(cannAddExt == 1);
                    }
                }
            });
        }
    }

    /**
     * Sends exitGroupSendMsg as the inverse of the current flag: on sends 0, off sends 1. On
     * failure the local status is unchanged, so isExitGroupNotice still gives the old value. The
     * toast then reports a failed close if the flag was on and a failed open if it was off, and
     * the switch is restored to that old value.
     */
    public void toggleExitNotice() {
        if (group != null && !TextUtils.isEmpty(group.groupId)) {
            SetGroupStatusRequest request = new SetGroupStatusRequest(null);
            int value = group.isExitGroupNotice() ? 0 : 1;
            request.setParams(group.groupId, "exitGroupSendMsg", value);
            RequestManager.getInstance().executeObservable(request)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<NetworkResponse2<SetGroupStatusRequest.GroupStatus>>() {
                        @Override
                        public void accept(NetworkResponse2<SetGroupStatusRequest.GroupStatus> response) throws Exception {
                            if (response.isSuccess()) {
                                group.status = response.getResult().status;
                                new GroupCacheDao(MelvenixApplication.getContext()).updateGroup(group);
                            } else {
                                view.showToast(group.isExitGroupNotice() ? SystemUtils.getString2(R.string.close_failed) : SystemUtils.getString2(R.string.open_failed));
                                view.setExitNoticeSwitch(group.isExitGroupNotice());
                            }
                        }
                    });
        }
    }

    /**
     * The value sent under memberAtAll equals the current isOnlyManagerCanAtAll flag: true sends
     * 1, false sends 0. Success stores the returned status and caches it. On failure the toast is
     * picked from the unchanged flag and the switch is restored to it, as in toggleExitNotice.
     */
    public void toggleMemberAtAll() {
        if (group != null && !TextUtils.isEmpty(group.groupId)){
            SetGroupStatusRequest request = new SetGroupStatusRequest(null);
            int value = group.isOnlyManagerCanAtAll() ? 1 : 0;
            request.setParams(group.groupId, "memberAtAll", value);
            RequestManager.getInstance().executeObservable(request)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<NetworkResponse2<SetGroupStatusRequest.GroupStatus>>() {
                        @Override
                        public void accept(NetworkResponse2<SetGroupStatusRequest.GroupStatus> response) throws Exception {
                            if (response.isSuccess()) {
                                group.status = response.getResult().status;
                                new GroupCacheDao(MelvenixApplication.getContext()).updateGroup(group);
                            } else {
                                view.showToast(group.isOnlyManagerCanAtAll() ? SystemUtils.getString2(R.string.close_failed) : SystemUtils.getString2(R.string.open_failed));
                                view.setAtAllSwitch(group.isOnlyManagerCanAtAll());
                            }
                        }
                    });
        }
    }

    /**
     * Sends forbidChangeName as the inverse of isOnlyManagerCanEditGroupName: true sends 0 and
     * false sends 1. The reply is handled the same way as in toggleExitNotice, with the switch
     * restored from the unchanged flag on failure.
     */
    public void toggleEditName() {
        if (group != null && !TextUtils.isEmpty(group.groupId)) {
            boolean b = group.isOnlyManagerCanEditGroupName();
            SetGroupStatusRequest request = new SetGroupStatusRequest(null);
            request.setParams(group.groupId, "forbidChangeName", b ? 0 : 1);
            RequestManager.getInstance().executeObservable(request)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<NetworkResponse2<SetGroupStatusRequest.GroupStatus>>() {
                        @Override
                        public void accept(NetworkResponse2<SetGroupStatusRequest.GroupStatus> response) throws Exception {
                            if (response.isSuccess()) {
                                group.status = response.getResult().status;
                                new GroupCacheDao(MelvenixApplication.getContext()).updateGroup(group);
                            } else {
                                view.showToast(group.isOnlyManagerCanEditGroupName() ? SystemUtils.getString2(R.string.close_failed) : SystemUtils.getString2(R.string.open_failed));
                                view.setEditNameSwitch(group.isOnlyManagerCanEditGroupName());
                            }
                        }
                    });
        }
    }

    /**
     * With an empty id no request is sent: the switch is reset to the current isSafeMode value and
     * an error toast is shown. Otherwise the key watermark is sent with 1 when isSafeMode is false
     * and 0 when it is true. Here the local cannAddExt holds that watermark value.
     */
    public void toggleWatermark() {
        if (group !=null) {
            if (TextUtils.isEmpty(group.groupId)) {
                view.setWatermarkSwitch(group.isSafeMode());
                view.showToast(SystemUtils.getString2(R.string.group_id_is_null));
            } else {
                com.dornemex.eas.eclite.message.SetGroupStatusRequest request = new com.dornemex.eas.eclite.message.SetGroupStatusRequest();
                GroupStatusResponse response = new GroupStatusResponse();
                final int cannAddExt = !group.isSafeMode() ? 1 : 0;
                request.groupId = group.groupId;
                request.value = cannAddExt;
                request.key = "watermark";
                NetRequestHelper.execute2(request, response, new ResultCallback() {
                    @Override
                    public void onResult(Object o) {
                        handleResult((BaseResponse) o);
                    }

                    private void handleResult(BaseResponse response) {
                        if (response.isSuccess()) {
                            GroupStatusResponse gresponse = (GroupStatusResponse) response;
                            group.status = gresponse.status;
                            new GroupCacheDao(MelvenixApplication.getContext()).updateGroup(group);
                        } else {
                            if (cannAddExt == 1) {
                                view.showToast(SystemUtils.getString2(R.string.ext_507));
                            } else {
                                view.showToast(SystemUtils.getString2(R.string.ext_508));
                            }
                            // Restores the prior state. A sent value of 1 means isSafeMode was
                            // false, so the switch is set to false; a sent 0 sets it to true.
                            view.setWatermarkSwitch(cannAddExt!= 1);
                        }
                    }
                });
            }

        }
    }

    /**
     * Sends addusermark as 1 when isOnylManagerCanAddMember is false and 0 when it is true. On
     * success the returned status is cached, and a tracking event records whether the flag is now
     * on or off; the new status decides this, not the sent value. On failure the sent value picks
     * the toast, and the switch goes back to the previous flag.
     */
    public void toggleAddMember() {
        if (group != null) {
            com.dornemex.eas.eclite.message.SetGroupStatusRequest request = new com.dornemex.eas.eclite.message.SetGroupStatusRequest();
            GroupStatusResponse response = new GroupStatusResponse();
            final int cannAddMem = !group.isOnylManagerCanAddMember() ? 1 : 0;
            request.groupId = group.groupId;
            request.value = cannAddMem;
            request.key = "addusermark";

            NetRequestHelper.execute2(request, response, new ResultCallback() {
                @Override
                public void onResult(Object o) {
                    handleResult((BaseResponse) o);
                }

                private void handleResult(BaseResponse response) {
                    if (response.isSuccess()) {
                        GroupStatusResponse gresponse = (GroupStatusResponse) response;
                        group.status = gresponse.status;
                        new GroupCacheDao(MelvenixApplication.getContext()).updateGroup(group);
                        if (group.isOnylManagerCanAddMember()) {
                            TrackUtils.reportWithLabel("event_session_manager_addusermarkopen", "已开启");
                        } else {
                            TrackUtils.reportWithLabel("event_session_manager_addusermarkopen", "已关闭");
                        }
                    } else {
                        if (cannAddMem == 1) {
                            view.showToast(SystemUtils.getString2(R.string.ext_505));
                        } else {
                            view.showToast(SystemUtils.getString2(R.string.ext_506));
                        }
                        view.setAddMemberSwitch(cannAddMem != 1);
                    }
                }
            });
        }
    }

    /**
     * Acts only on a bound group with a non-empty id and sends no request itself. A department
     * group gets the hint and no tracking event. Any other group opens the dismiss dialog and
     * reports the dismiss event.
     */
    public void dismissGroup() {
        if (group != null && !TextUtils.isEmpty(group.groupId)) {
            if (group.isDepartGroup()) {
                view.showDepartGroupHint();
            } else {
                view.showDismissDialog();
                TrackUtils.reportSimple("session_settings_dismiss");
            }
        }

    }

    /**
     * 通过群ID从数据库中加载群信息，并在界面中展示
     *
     * @param groupId 群Id
     */
    public void loadGroup(String groupId) {
        // An empty id reports the group missing and leaves the field untouched.
        if (TextUtils.isEmpty(groupId)) {
            view.onGroupMissing();
        } else {
            // Cache.loadGroup runs on the io scheduler and the result is delivered on the main
            // thread, so the group field is only replaced there.
            Observable.create(new ObservableOnSubscribe<ChatGroup>() {
                @Override
                public void subscribe(ObservableEmitter<ChatGroup> e) throws Exception {
                    // This writes a local, not the presenter field. On a cache miss no item is
                    // emitted, so the field and the screen keep what they had.
                    ChatGroup loaded = Cache.loadGroup(groupId);
                    if (loaded != null) {
                        e.onNext(loaded);
                    }
                    e.onComplete();
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<ChatGroup>() {
                        @Override
                        public void accept(ChatGroup group) throws Exception {
                            // The parameter shadows the field; it is the instance just loaded from
                            // cache, and it is stored in the field here on the main thread.
                            ChatSettingPresenter.this.group = group;
                            view.showGroup(group);
                        }
                    });
        }
    }
}
