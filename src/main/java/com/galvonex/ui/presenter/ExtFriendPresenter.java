/*
 * Drives a contact-chooser screen through the ChooseView callback. start() creates empty lists and
 * reads flags from the intent passed to setIntent; in edit mode it loads group participants and
 * leader ids on a background request so the view can mark them as selected. selectPerson asks the
 * server to delete an external contact and, once that succeeds, drops the person locally and
 * clears their external status in the person caches. setGroupInfo marks a chat group deleted in
 * the group caches and asks the view to refresh its group info. onDestory cancels the tracked
 * background requests, and the view must be set before any success callback reaches it.
 */
package com.galvonex.ui.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.hqy.yzj.R;
import com.melvenix.android.dao.GroupCacheDao;
import com.melvenix.android.dao.PersonCacheDao2;
import com.melvenix.android.dao.PersonDataHelper;
import com.melvenix.android.network.RequestManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.ShareHelper;
import com.melvenix.android.util.ToastUtils;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.message.GroupInfoRequest;
import com.dornemex.eas.eclite.message.GroupInfoResponse;
import com.dornemex.eas.eclite.message.openserver.DeleteExtContactRequest;
import com.dornemex.eas.eclite.message.openserver.EmptyResponse2;
import com.dornemex.eas.eclite.model.ChatGroup;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.support.net.BaseResponse;
import com.dornemex.eas.eclite.support.net.NetRequestHelper;
import com.dornemex.eas.eclite.ui.callback.ResultCallback;
import com.galvonex.domain.ExtContact;
import com.galvonex.ui.contract.SettingsView;
import com.galvonex.ui.view2.ChooseView;
import com.galvonex.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class ExtFriendPresenter implements SettingsView {
    List<Person> friendList;
    List<ExtContact> departments;
    List<Person> selectedFriends = null;
    private int contactsRequestId = -1;
    /**
     * Receives the id returned by loadContacts's request, so onDestory can cancel that task.
     */
    private int outsideRequestId = 1;
    private boolean fromChatting = false;
    private boolean fromAssignLeader = false;
    private ShareHelper wxHelper = null;
    private boolean editMode = false;
    ChooseView view;
    private Intent intent;

    Context context;
    /**
     * Created lazily inside removeLocalFriend's background step and reused by later removals.
     */
    PersonCacheDao2 extFriendDao = null;
    ArrayList<String> leaderIds;
    private String groupId;
    private List<Person> groupMembers;

    private AtomicBoolean isRunning = new AtomicBoolean(false);

    public ExtFriendPresenter(Context context) {
        this.context = context;
    }


    @Override
    public void start() {
        // The lists must exist before any request that touches friendList can start.
        initLists();
        readIntent();
    }

    private void initLists() {
        friendList = new ArrayList<>();
        departments = new ArrayList<>();
        wxHelper = new ShareHelper(context);
    }

    private void readIntent() {
        // Without an intent, no flags are read and no members load, so editMode stays false and
        // canSelect has nothing to match.
        if (intent != null) {
            fromChatting = intent.getBooleanExtra("intent_extra_from_chatting", false);
            editMode = intent.getBooleanExtra("isEditModle", false);
            loadGroupMembers();
        }
    }

    /**
     * Runs only after the server confirms the deletion. The background step updates memory and
     * both stores; the UI steps close the loading dialog that selectPerson opened. On failure, the
     * dialog is closed without any toast.
     */
    private void removeLocalFriend(final Person person) {
        RequestManager.request(null, new RequestManager.RequestCallback<Object>() {
            @Override
            public void run(Object arg) throws AbsException {
                // remove relies on Person equality, so an instance that matches nothing leaves the
                // list unchanged.
                friendList.remove(person);
                Person cachePerson = Cache.getPersonByWbId(person.id);
                // An extstatus of 0 is written to the cached copy, which is then saved through
                // both PersonDataHelper and the external-friend store.
                cachePerson.extstatus = 0;
                PersonDataHelper.getInstance().saveOne(cachePerson);
                if (extFriendDao == null) {
                    extFriendDao = new PersonCacheDao2(context, true);
                }
                extFriendDao.updatePerson(cachePerson);
            }

            @Override
            public void success(Object arg) {
                LoadingDialogHelper.getInstance().dismissDialog();
                ToastUtils.showShortToast(context, context.getString(R.string.userinfo_delete_extfriend_success));
            }

            @Override
            public void fail(Object arg, AbsException exception) {
                if (LoadingDialogHelper.getInstance().isShowing()) {
                    LoadingDialogHelper.getInstance().dismissDialog();
                }

            }
        });

    }

    /**
     * Outside edit mode nothing loads. Group participants are read only when the screen was opened
     * from a chat. The assign-leader flag and the leader id list are always read, so either value
     * handed to showSelected may be null. Failures are ignored.
     */
    private void loadGroupMembers() {
        if (editMode) {

            RequestManager.request(null, new RequestManager.RequestCallback<Object>() {
                @Override
                public void run(Object arg) throws AbsException {
                    if (fromChatting) {
                        groupId = intent.getStringExtra("intent_extra_groupid");
                        groupMembers = Cache.getGroupParticipants(groupId);
                    }
                    fromAssignLeader = intent.getBooleanExtra("intent_is_from_assign_leader", false);
                    // getSerializableExtra returns null when the extra is absent, which leaves
                    // leaderIds null.
                    leaderIds = (ArrayList<String>) intent.getSerializableExtra("intent_leaderid_list");
                }

                @Override
                public void success(Object arg) {
                    view.showSelected(groupMembers, leaderIds);
                }

                @Override
                public void fail(Object arg, AbsException exception) {

                }
            });

        }
    }

    @Override
    public boolean canSelect(Person person) {
        if (groupMembers != null && groupMembers.size() > 0) {
            return groupMembers.contains(person);
        } else if (leaderIds != null && leaderIds.size() > 0) {
            // Leaders are matched by the person's id string, not by Person equality.
            return leaderIds.contains(person.id);
        }
        return false;
    }

    @Override
    public void selectPerson(final Person person) {
        if (person != null) {
            LoadingDialogHelper.getInstance().showDialog(context, context.getString(R.string.userinfo_delete_extfriend));
            final String id = person.id;
            DeleteExtContactRequest reqeust = new DeleteExtContactRequest();
            reqeust.extContactId = id;

            NetRequestHelper.execute4((Activity) context, reqeust, new EmptyResponse2(), new ResultCallback() {
                @Override
                public void onResult(Object result) {
                    BaseResponse response = (BaseResponse) result;
                    handleResponse(response);
                }

                public void handleResponse(BaseResponse response) {
                    if (response.isSuccess()) {
                        removeLocalFriend(person);
                    } else {
                        LoadingDialogHelper.getInstance().dismissDialog();
                    }
                }
            });
        }
    }

    @Override
    public void setCallback(ChooseView view) {
        this.view = view;
    }

    @Override
    public void loadContacts() {

        // The returned id is kept for cancellation. Sort letters are computed off the UI thread
        // and handed to view.showError only when they are non-empty.
        outsideRequestId = RequestManager.request(null, new RequestManager.RequestCallback<Object>() {
            String sortLetters;

            @Override
            public void run(Object arg) throws AbsException {
                sortLetters = PersonDataHelper.getInstance().getSortLetters(true);
            }

            @Override
            public void success(Object arg) {
                if (!TextUtils.isEmpty(sortLetters)) {
                    view.showError(sortLetters);
                }
            }

            @Override
            public void fail(Object arg, AbsException exception) {
                Logger.debug("outsidefriendAcivity error==", exception.getMessage());
            }
        });


    }

    @Override
    public void setGroupInfo(boolean isException, ChatGroup chatGroup) {
        if (this.view != null) {
            if (!isException && chatGroup != null) {
                Activity activity = (Activity) this.view;
                GroupCacheDao groupDao = new GroupCacheDao(activity, 0, null);
                groupDao.markDeleted(chatGroup);
                if (chatGroup.isExtGroup()) {
                    groupDao = new GroupCacheDao(activity, 4, null);
                    groupDao.markDeleted(chatGroup);
                }
                if (chatGroup.paticipant != null && chatGroup.paticipant.size() > 0) {
                    PersonDataHelper.getInstance().clearLastUseTime(chatGroup.paticipant.get(0).id);
                }
                activity.sendBroadcast(new Intent("com.dornemex.xt.recent_contacts"));
                GroupInfoRequest requestForGetGroup = new GroupInfoRequest();
                requestForGetGroup.setGroupId(chatGroup.groupId);
                NetRequestHelper.execute2(requestForGetGroup, new GroupInfoResponse(), new ResultCallback() {
                    @Override
                    public void onResult(Object result) {
                        BaseResponse response = (BaseResponse) result;
                        handleResponse(response);
                    }

                    public void handleResponse(BaseResponse response) {
                        view.showGroupInfo(null);

                    }

                });
            } else {
                this.view.clearAll();
            }
        }
    }

    @Override
    public void onDestory() {
        // Both stored ids are cancelled with the interrupt flag set to true.
        RequestManager.getInstance().getExecutor().cancelTask(contactsRequestId, true);
        RequestManager.getInstance().getExecutor().cancelTask(outsideRequestId, true);
    }


    @Override
    public void setIntent(Intent intent) {
        this.intent = intent;
    }
}
