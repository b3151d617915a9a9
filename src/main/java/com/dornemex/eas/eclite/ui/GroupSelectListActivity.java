/*
 * Lets the user pick one or more chat groups from a locally cached list, then, depending on flags
 * read from the launching intent, either returns the picks to the caller, forwards or shares
 * content into a group, adds people to a group, opens a member picker, or opens the group chat.
 * onCreate reads the extras, registers a receiver that closes the screen, builds the list with a
 * search header and a loading footer, and loads groups through TaskManager. Row clicks and results
 * from the search, share-choice and member-picker screens are routed through forwardToGroup,
 * openGroupChat, openCollectionContact or togglePerson. The current selection lives in
 * selectedContacts and is handed to and from the other screens through the SelectedPersonStore
 * singleton, which each receiver reads and then clears or overwrites. Every finish() call is
 * redirected to finishSelection(false), so a result is set before the screen closes.
 */
package com.dornemex.eas.eclite.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welrirex.imagechoose.util.FilePathResolver;
import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.dailog.CommonDialog;
import com.melvenix.android.dao.GroupCacheDao;
import com.melvenix.android.domain.KdFile;
import com.melvenix.android.exception.ExceptionCodeMessage;
import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.adapter.SelectedPersonAdapter;
import com.melvenix.android.ui.view.SwitchView;
import com.melvenix.android.ui.presenter.ChatListView;
import com.melvenix.android.ui.view2.HorizontalListView;
import com.melvenix.android.ui.view2.LoadMoreView;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.LoadingDialog;
import com.melvenix.android.util.SelectedPersonStore;
import com.melvenix.android.util.ToastUtils;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.cache.ParticipantCacheItem;
import com.dornemex.eas.eclite.message.AddGroupUserRequest;
import com.dornemex.eas.eclite.message.GroupParticipantsSync;
import com.dornemex.eas.eclite.model.ChatGroup;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.eas.eclite.support.dialog.DialogUtils;
import com.dornemex.eas.eclite.support.net.BaseResponse;
import com.dornemex.eas.eclite.support.net.NetRequestHelper;
import com.dornemex.eas.eclite.ui.callback.ResultCallback;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.account.register.AccountChecks;
import com.galvonex.domain.LocalFile;
import com.galvonex.im.chat.message.ChatMessageFactory;
import com.galvonex.im.chat.ui.ChatActivity;
import com.galvonex.im.forward.ForwardDialog;
import com.galvonex.im.forward.ForwardHelper;
import com.galvonex.im.forward.ForwardSender;
import com.galvonex.im.forward.ForwardTarget;
import com.galvonex.im.forward.activity.ShareForwardPresenter;
import com.galvonex.im.group.classify.NoGroupFilterView;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.ProgressRequestBody;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.request.UploadFileRequest;
import com.galvonex.search.SearchParam;
import com.galvonex.search.forwardingselect.SearchCommonActivity;
import com.galvonex.ui.adapter.GroupSelectAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GroupSelectListActivity extends SwipeBackActivity implements SwitchView {

    /**
     * Set only through the SwitchView callback setChecked. Together with the is_from_forward extra
     * and forwardMsg, it decides whether a picked group goes to forwardHelper and whether search
     * is started with request code 4 instead of 2.
     */
    private boolean forwardFlag;
    /**
     * Filled by loadGroups and handed to the adapter. The row click handler indexes this same list
     * after subtracting the header count.
     */
    private List<ChatGroup> groups;
    private GroupSelectAdapter groupAdapter;
    private ListView groupListView;
    private TextView searchEdit;
    private LinearLayout mHeaderLayout;
    private Bundle extras;
    /**
     * The group most recently clicked in the list or returned by the search screen.
     */
    private ChatGroup selectedGroup;
    private String tag;
    /**
     * Read from the appId extra only when the intent has extras. When non-empty, a group pick or a
     * successful member add leads to startShareChoice instead of opening the chat.
     */
    private String appid;
    /**
     * The chosen entries. Groups are stored here as Person objects, either via
     * GroupSelectAdapter.toPerson or as hand-built entries. The same list object is given to both
     * adapters, and result handling mutates it with clear and addAll rather than assigning a new
     * list.
     */
    private List<Person> selectedContacts;
    private HorizontalListView selectedPersonList;
    private SelectedPersonAdapter selectedPersonAdapter;
    private TextView confirmButton;
    private String mergeGroupName = "";

    /**
     * From the filter_group_choose extra. Turns on multi-select with the bottom bar, and on
     * confirm the picks are synced through NoGroupFilterView instead of being returned.
     */
    private boolean filterGroupChoose;

    private Dialog progressDialog;
    private boolean findAppAdmin = false;
    /**
     * 是否转发消息
     */
    private boolean forwardMsg = false;
    private boolean notFinishItself;
    /**
     * Footer row whose state is set to Loading when the group load starts and to TheEnd when it
     * succeeds or fails.
     */
    private LoadMoreView footerLoader;
    /**
     * Built from the launching intent in initForwardHelper. In forward mode it receives the chosen
     * group through setChatGroup instead of this screen opening a chat.
     */
    private ChatListView forwardHelper;
    /**
     * From intent_maxselect_person_count, defaulting to -1, and passed unchanged to the member
     * picker.
     */
    private int maxSelectCount = -1;

    /**
     * 本应用分享参数
     */
    private SendMessageItem shareMsg = null;

    /**
     * 聊天记录分享、转发
     */
    private List<SendMessageItem> shareMergeMsgs = new ArrayList<SendMessageItem>();

    /**
     * From the ActionType extra. 1 and 2 select the forward branches in openGroupChat; any other
     * value falls through to the forward-mode or open-chat branches.
     */
    private int actionType = 0;

    private boolean isFromForward = false;

    /**
     * Parcelable intent from the forward_intent extra. It is handed to the search screen and used
     * by IntentHelper.buildForwardIntent when a multi-forward is confirmed.
     */
    private Intent forwardIntent;

    /**
     * When set, a single group pick is wrapped as a Person entry and returned to the caller at
     * once instead of opening anything.
     */
    private boolean fromSelectGroupsBridge = false;
    private String keyword;
    /**
     * Items may be Uri or LocalFile objects. forwardLocalFiles resolves each one to a file path
     * and skips any other type.
     */
    private ArrayList<Object> localFileObjects;
    private boolean sendLocalFile;
    /**
     * From the personId string array in the extras. When non-empty, picking a group offers to add
     * these users to it instead of opening it.
     */
    private String[] personIds = null;
    private boolean personSelectMode;
    private boolean multipleChoice = true;
    /**
     * The chat group this screen was opened from. It is passed to the member picker only when
     * fromChatting is set.
     */
    private String groupId = "";
    private boolean fromChatting = false;
    private boolean assignLeader = false;
    private boolean extFriend;

    ArrayList<String> leaderIdList;
    //是否转发消息
    private boolean forwardMultiMode = false;

    private boolean toChat;

    /**
     * Stays -1 until loadGroups stores the TaskManager task id. onDestroy cancels that id.
     */
    private int requestTaskId = -1;

    private boolean showBottomBtnEmpty = false;

    private boolean showSelectAll = true;

    private boolean selectAllBigger100 = true;

    private String bottomText;

    /**
     * Id of the async file upload started from the forward dialog. The dialog's dismiss listener
     * passes it to RequestManager.setTimeout.
     */
    private long taskId;

    /**
     * Reuses this activity's own intent, so all of its extras travel to the share-choice screen.
     * It is started with request code 1, and an OK result there makes onActivityResult finish this
     * screen.
     */
    private void startShareChoice(ChatGroup group) {
        Intent intent = getIntent();
        intent.putExtra("groupId", group.groupId);
        // For a one-member group, for example a one-to-one chat, the participant's id is passed as
        // userId as well.
        if (group.paticipant.size() == 1)
            intent.putExtra("userId", group.paticipant.get(0).id);

        intent.setClass(this, DialogShareChoiceActivity.class);
        startActivityForResult(intent, 1);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    private void initForwardHelper() {
        if (getIntent() != null) {
            forwardHelper = new ShareForwardPresenter(getIntent(), this);
            forwardHelper.setSwitchView(this);
            // Loads the presenter's chat data as soon as it is created, before the rest of the
            // screen is built.
            forwardHelper.refreshChats();
        }
    }

    /**
     * Either action closes the screen through the overridden finish(), so finishSelection(false)
     * still sets a result. The isFinishing checks stop a second finish when a broadcast arrives
     * during close.
     */
    private BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("light_app_share")) {
                if (!isFinishing()) {
                    finish();
                }
                return;
            }

            if ("please_finish_yourself".equals(intent.getAction())) {
                if (!isFinishing()) {
                    finish();
                }
            }
        }

    };

    /**
     * Message code 16 only refreshes the group adapter; any other code is ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 16:
                    groupAdapter.notifyDataSetChanged();

                    break;
                default:
                    break;
            }
        }
    };

    /**
     * With 3 selected, the label is formatted with 3 and the button is enabled. With none
     * selected, the label switches to the empty-state string and the button is disabled. It does
     * nothing before the list or the button exists.
     */
    private void updateConfirmButton() {
        if (selectedContacts == null || confirmButton == null) {
            return;
        }

        if (selectedContacts.size() > 0) {
            confirmButton.setText(
                    String.format(getString(R.string.ext_528), Integer.valueOf(selectedContacts.size())));
            confirmButton.setEnabled(true);
        } else {
            confirmButton.setText(R.string.ext_527);
            confirmButton.setEnabled(false);
        }
    }

    /**
     * The bottom bar of picks and the confirm button appear only in forwardMultiMode or
     * filterGroupChoose. In the other modes the bar is hidden and no listeners are set. It must
     * run after confirmButton is looked up and selectedContacts is created, which onCreate ensures
     * by calling it last.
     */
    private void initBottomPersons() {
        if (!forwardMultiMode && !filterGroupChoose) {
            findViewById(R.id.bottom_select_persons).setVisibility(View.GONE);
            return;
        } else {
            findViewById(R.id.bottom_select_persons).setVisibility(View.VISIBLE);
        }

        selectedPersonList = (HorizontalListView) findViewById(R.id.hlv_selected_person);
        selectedPersonAdapter = new SelectedPersonAdapter(this, selectedContacts);
        selectedPersonList.setAdapter(selectedPersonAdapter);
        selectedPersonList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Guards against a stale position after the list shrinks.
                if (position < selectedContacts.size()) {
                    Person person = selectedContacts.get(position);
                    if (person != null) {
                        // A tap on a chip removes it, since the entry is already selected and
                        // tryOnly is false.
                        togglePerson(person, false);
                    }
                }
            }
        });

        updateConfirmButton();
        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The confirm button finishes with confirm true, which returns, forwards or syncs
                // the picks depending on the mode.
                finishSelection(true);
            }

        });
    }

    /**
     * Runs Cache.loadGroupsWithLimit with extFriend and a limit of 500 inside the task's run step.
     * The success and fail callbacks then update the footer and adapter.
     */
    private void loadGroups() {
        footerLoader.setState(LoadMoreView.LoadState.Loading);

        requestTaskId = TaskManager.request(null, new TaskManager.TaskCallback() {

            @Override
            public void run(Object o) throws AbsException {
                // Assigned to the field rather than to a local, so the click handler and the
                // adapter share one list.
                groups = Cache.loadGroupsWithLimit(extFriend, 500);
            }

            @Override
            public void success(Object o) {
                footerLoader.setState(LoadMoreView.LoadState.TheEnd);
                // An empty or null result leaves the adapter as it was. The footer has already
                // been set to TheEnd.
                if (groups == null || groups.size() == 0) {
                    return;
                }

                groupAdapter.setGroups(groups);
            }

            @Override
            public void fail(Object o, AbsException e) {
                footerLoader.setState(LoadMoreView.LoadState.TheEnd);
            }
        });
    }

    // 添加headerview
    private void initSearchHeader() {
        // The header is inflated with no parent and then attached to the list as a header view.
        mHeaderLayout = (LinearLayout) ((LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.colleague_search_static_header, null);
        searchEdit = (TextView) mHeaderLayout.findViewById(R.id.txtSearchedit);
        searchEdit.setHint(getResources().getString(R.string.search_group_already_have));

        // Called from onCreate before setAdapter, so the header is in place when the adapter is
        // attached.
        groupListView.addHeaderView(mHeaderLayout);

        searchEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openSearch("");
            }
        });
        // When the bridge caller supplied a keyword, search opens right away with that keyword.
        if (fromSelectGroupsBridge && !TextUtils.isEmpty(keyword)) {
            openSearch(keyword);
        }
    }

    // 返回按钮
    private void finishWithResult() {
        // Back navigation returns OK with an empty intent. The selection is handed back through
        // SelectedPersonStore unless filterGroupChoose is set. It calls super.finish, so the
        // overridden finish and finishSelection are skipped.
        Intent local = new Intent();
        if (!filterGroupChoose) {
            SelectedPersonStore.getInstance().setObject(selectedContacts);
        }
        setResult(Activity.RESULT_OK, local);
        super.finish();
    }

    /**
     * Asks for confirmation, then sends an AddGroupUserRequest carrying every id in userIds. The
     * response chooses between a local member update, a second confirmation that retries through
     * AccountChecks.addGroupMembers, or a failure toast that closes the screen.
     */
    private void confirmSendToGroup(final ChatGroup group, final String[] userIds) {
        if (group == null)
            return;
        DialogUtils.showDialog(this, getString(R.string.tip), getString(R.string.ext_548), getString(R.string.cancel),
                null, getString(R.string.sure), new CommonDialog.DialogClickListener() {

                    @Override
                    public void onButtonClick(View v) {
                        AddGroupUserRequest request = new AddGroupUserRequest();
                        request.setGroupId(group.groupId);
                        for (int i = 0; i < userIds.length; i++) {
                            request.addUserId(userIds[i]);
                        }
                        NetRequestHelper.execute4(GroupSelectListActivity.this,
                                request, new GroupParticipantsSync(), new ResultCallback() {

                                    @Override
                                    public void onResult(Object object) {
                                        BaseResponse response = (BaseResponse) object;
                                        // On success the new members are added to the cached
                                        // group. When appid is set, the share-choice screen is
                                        // also opened.
                                        if (response.isSuccess()) {
                                            CursorUtils.showToast(getString(R.string.ext_549));
                                            addMembersToGroup(group, userIds);
                                            if (!StringUtils2.isEmpty(appid))
                                                startShareChoice(group);
                                        } else if (ExceptionCodeMessage.isCreateExtGroup(response.getErrorCode())) {
                                            DialogUtils.showDialog(GroupSelectListActivity.this,
                                                    getString(R.string.ext_550), getString(R.string.ext_551),
                                                    getString(R.string.ext_552), null,
                                                    getString(R.string.ext_553),
                                                    new CommonDialog.DialogClickListener() {

                                                        @Override
                                                        public void onButtonClick(View v) {
                                                            AccountChecks.addGroupMembers(group, userIds,
                                                                    new AccountChecks.GroupResultCallback() {

                                                                        @Override
                                                                        public void onFail(String errorString) {
                                                                            ToastUtils.showShortToast(
                                                                                    GroupSelectListActivity.this,
                                                                                    errorString);
                                                                        }

                                                                        @Override
                                                                        public void onLoaded(
                                                                                ChatGroup returnGroup) {
                                                                            startShareChoice(returnGroup);
                                                                        }
                                                                    });

                                                        }

                                                    });
                                        } else {
                                            // Any other failure shows a toast and closes the
                                            // screen with its slide-out animation, without setting
                                            // a result.
                                            CursorUtils.showToast(getString(R.string.ext_554));
                                            closeActivity();
                                        }
                                    }
                                });
                    }
                });
    }

    /**
     * 转发本地文件
     */
    private void forwardLocalFiles(final String msgType, final String userName, final ChatGroup group) {
        // Builds messages from localFileObjects and shows the forward dialog for the single target
        // group. Nothing happens when there are no files or no messages could be built.
        if (localFileObjects == null || localFileObjects.size() == 0) {
            return;
        }

        List<SendMessageItem> msgList = ChatMessageFactory.buildMessagesFromFiles(localFileObjects,
                this);
        if (msgList == null || msgList.size() == 0) {
            return;
        }

        final Intent intent = new Intent();
        intent.putExtra("BundleShareManyMsgAlone", (Serializable) msgList);

        List<ForwardTarget> targets = new ArrayList<ForwardTarget>();
        targets.add(group);
        // When the first message has type 2, the dialog is shown without a send callback. For
        // other types, pressing send first uploads the files and then forwards the uploaded
        // results.
        if (msgList.get(0).msgType == 2) {
            ForwardHelper.showFromIntent(this, targets, intent);
        } else {
            final ForwardDialog forwardDialog = ForwardHelper.showFromIntent(this, targets,
                    intent);
            final Activity activity = this;
            forwardDialog.setSendCallback(new ForwardDialog.SendCallback() {
                @Override
                public void onSendMessage(final String userMsg) {
                    // While uploading, the left button and the search are disabled and the
                    // progress bar is shown. The left button is enabled again on failure or on an
                    // empty result.
                    final View leftView = forwardDialog.getLeftView();
                    leftView.setEnabled(false);
                    final ProgressBar progressBar = forwardDialog.getProgressBar();
                    forwardDialog.setSearchEnabled(false);
                    progressBar.setVisibility(View.VISIBLE);
                    List<String> filePaths = new ArrayList<String>();
                    // Uri items are turned into a path by FilePathResolver and LocalFile items
                    // give their own path. Items of any other type add no path.
                    for (int i = 0; i < localFileObjects.size(); i++) {
                        Object obj = localFileObjects.get(i);
                        if (obj instanceof Uri) {
                            filePaths.add(FilePathResolver.getPathFromString(activity, obj.toString()));
                        } else if (obj instanceof LocalFile) {
                            filePaths.add(((LocalFile) obj).getPath());
                        }
                    }
                    UploadFileRequest request = new UploadFileRequest(
                            new NetworkResponse2.RequestCallback<List<KdFile>>() {
                                @Override
                                protected boolean isCanceled() {
                                    return ActivityUtils.isContextFinishing(activity);
                                }

                                @Override
                                protected void onSuccess(List<KdFile> result) {
                                    forwardDialog.dismiss();

                                    // An empty upload result is reported as a send failure.
                                    if (result == null || result.isEmpty()) {
                                        ToastUtils.showShortToast(activity,
                                                activity.getString(R.string.file_send_fail));
                                        forwardDialog.dismiss();
                                        leftView.setEnabled(true);
                                        return;
                                    }
                                    List<SendMessageItem> itemList = new ArrayList<>();
                                    // Each uploaded file becomes a share item, and null
                                    // conversions are skipped. The shareMsg field is overwritten
                                    // on every pass, so it ends up holding the last item.
                                    for (KdFile kdFile : result) {
                                        shareMsg = SendMessageItem.fromFileForShare(kdFile);
                                        if (shareMsg != null) {
                                            itemList.add(shareMsg);
                                        }
                                    }
                                    ForwardSender sender = new ForwardSender();
                                    sender.setOpenChatAfterSend(toChat);
                                    sender.setContext(activity);
                                    sender.setExtraText(userMsg);
                                    List<ForwardTarget> targets = new ArrayList<>();
                                    targets.add(group);
                                    sender.setTargets(targets);
                                    sender.setSource(itemList, "");
                                    // After sending, the please_finish_yourself broadcast closes
                                    // this screen through its own receiver, along with any other
                                    // screen listening for it.
                                    sender.doForward();

                                    MelvenixApplication.getContext()
                                            .sendBroadcast(new Intent("please_finish_yourself"));
                                    CursorUtils.getContext().sendBroadcast(new Intent(
                                            "finish_thirstIntent_to_personcontactivity"));
                                }

                                @Override
                                protected void onError(NetworkException exception) {
                                    ToastUtils.showShortToast(activity,
                                            activity.getString(R.string.file_send_fail));
                                    forwardDialog.dismiss();
                                    leftView.setEnabled(true);
                                }
                            });
                    // Upload progress is posted to the UI thread before the progress bar is
                    // updated.
                    request.setProgressListener(new ProgressRequestBody.ProgressListener() {
                        @Override
                        public void onProgress(final int progress) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressBar.setProgress(progress);
                                }
                            });
                        }
                    });
                    request.setFilePaths(filePaths);
                    // The id is kept so that dismissing the dialog can time out the running
                    // upload.
                    taskId = RequestManager.getInstance().executeAsync(request);
                }
            });
            forwardDialog.setDismissListener(new ForwardDialog.DismissListener() {
                @Override
                public void dismiss() {
                    RequestManager.getInstance().setTimeout(taskId);
                }
            });
        }
    }

    /**
     * Each id is looked up with Cache.getPersonByWbId and appended to the group's participants,
     * and the whole participant list is then saved. The chat is opened only when no appid is set.
     */
    private void addMembersToGroup(ChatGroup group, String[] userIds) {
        // add member local
        for (int i = 0; i < userIds.length; i++) {
            Person person = Cache.getPersonByWbId(userIds[i]);
            group.paticipant.add(person);
        }
        ParticipantCacheItem.updateGroupParticipant(group.groupId, group.paticipant);

        if (StringUtils2.isEmpty(appid))
            openGroupChat(group);
    }

    /**
     * If the entry is already selected, it is removed unless tryOnly is set. A new non-null entry
     * is inserted at the front. In forwardMultiMode, with 9 already selected, a tenth shows a
     * limit toast and returns before any view is refreshed. Membership is decided by contains and
     * equals.
     */
    private void togglePerson(Person person, boolean tryOnly) {

        if (selectedContacts.contains(person)) {
            if (!tryOnly) {
                int index = selectedContacts.indexOf(person);
                selectedContacts.remove(index);
            }
        } else if (person != null) {
            if (forwardMultiMode && selectedContacts != null && selectedContacts.size() >= 9) {
                ToastUtils.showShortToast(this,
                        CursorUtils.getStringById(R.string.forward_max_count));
                return;
            } else {
                selectedContacts.add(0, person);
            }
        }

        selectedPersonAdapter.notifyDataSetChanged();
        updateConfirmButton();
        groupAdapter.notifyDataSetChanged();
    }

    /**
     * Copies every mode flag from the intent. Nothing is read when the intent is null, which is
     * why onCreate recreates selectedContacts if needed.
     */
    private void readIntentExtras(Intent intent) {
        if (intent != null) {
            shareMsg = (SendMessageItem) intent.getSerializableExtra("ShareMsg");
            shareMergeMsgs = (List<SendMessageItem>) intent.getSerializableExtra("ShareMergeMsgs");
            mergeGroupName = intent.getStringExtra("ShareMergeMsgGroupName");
            actionType = intent.getIntExtra("ActionType", 0);
            isFromForward = intent.getBooleanExtra("is_from_forward", false);
            toChat = intent.getBooleanExtra("toChat", false);
            extFriend = intent.getBooleanExtra("intent_extra_extfriend", false);
            sendLocalFile = intent.getBooleanExtra("intent_sendlocalfile", false);
            localFileObjects = (ArrayList<Object>) intent.getSerializableExtra("intent_sendlocalfile_object");
            groupId = intent.getStringExtra("intent_extra_groupid");
            fromChatting = intent.getBooleanExtra("intent_extra_from_chatting", false);
            assignLeader = intent.getBooleanExtra("intent_is_from_assign_leader", false);
            leaderIdList = (ArrayList<String>) intent.getSerializableExtra("intent_leaderid_list");
            extras = intent.getExtras();
            multipleChoice = intent.getBooleanExtra("is_multiple_choice", true);
            personSelectMode = intent.getBooleanExtra("intent_is_from_person_select",
                    false);
            forwardMultiMode = intent.getBooleanExtra("forward_multi_mode", false);
            showSelectAll = intent.getBooleanExtra("intent_is_show_selectAll", true);
            // The caller's preselection arrives through SelectedPersonStore. It is copied into a
            // new list and the store is cleared, so each handoff is read once.
            List list = (List) SelectedPersonStore.getInstance().getObject();
            selectedContacts = new ArrayList<>();
            if (list != null) {
                selectedContacts.addAll(list);
            }
            SelectedPersonStore.getInstance().clear();
            findAppAdmin = intent.getBooleanExtra("is_from_find_app_admin", false);

            fromSelectGroupsBridge = intent.getBooleanExtra("from_select_groups_bridge", false);
            keyword = intent.getStringExtra("keyword");
            showBottomBtnEmpty = intent.getBooleanExtra("is_show_bottom_btn_selected_empty", false);
            notFinishItself = intent.getBooleanExtra("not_finish_itself", false);
            bottomText = intent.getStringExtra("intent_personcontact_bottom_text");
            selectAllBigger100 = intent.getBooleanExtra("intent_is_show_selectAll_bigger_100", true);
            // Uses the default button text when the caller gave none or gave an empty one.
            if (TextUtils.isEmpty(bottomText)) {
                bottomText = CursorUtils
                        .getStringById(R.string.personcontactselect_default_btnText);
            }
        }
    }

    /**
     * Retargets this activity's own intent to the search screen, so the search receives every
     * extra this screen got plus a SearchParam set to group-only results. The class of the intent
     * returned by getIntent() is changed, and its extras are still read afterwards.
     */
    private void openSearch(String kw) {
        Intent i = getIntent();
        i.setClass(this, SearchCommonActivity.class);
        SearchParam param = new SearchParam();
        param.setSearchPerson(false);
        param.setSearchGroup(true);
        param.setSearchGroupOnly(true);
        param.setChooseGroupMode(true);
        param.setSearchExtPerson(extFriend);
        // The search allows several picks in the same modes where this list does.
        param.setMultiSelect(forwardMultiMode || filterGroupChoose);
        param.setIntent(forwardIntent);
        if (!TextUtils.isEmpty(kw)) {
            param.setKeyWord(kw);
        }
        param.setSearchType(0);
        param.setForwardMsg(forwardMsg);
        param.setFromForward(getIntent().getBooleanExtra("is_from_forward",
                false));
        param.setShareMergeMsgGroupId(getIntent().getStringExtra("shareMergeMsgGroupId"));

        if (forwardMultiMode)
            param.setConfirmToEnd(false);

        // The search runs in forward mode only when all three forward conditions hold. The same
        // test picks request code 4 below, which onActivityResult hands to forwardHelper.
        if (this.getIntent() != null
                && this.getIntent().getBooleanExtra("is_from_forward", false) &&
                forwardFlag
                && forwardMsg) {
            param.setForwardMode(true);
        }

        i.putExtra("search_param", param);
        // The store is reset to the current selection so the search screen starts from it, and the
        // search's result is read back from the store.
        SelectedPersonStore.getInstance().clear();
        SelectedPersonStore.getInstance().setObject(selectedContacts);
        if (this.getIntent() != null && this.getIntent().getBooleanExtra("is_from_forward", false) &&
                forwardFlag && forwardMsg) {
            startActivityForResult(i, 4);
        } else {
            startActivityForResult(i, 2);
        }
    }

    /**
     * Chooses what a group pick does. With actionType 1 or 2 it forwards or sends files. In
     * forward mode it passes the group to the presenter. Otherwise it opens ChatActivity and
     * closes this screen and any listeners of please_finish_yourself.
     */
    private void openGroupChat(ChatGroup group) {
        if (group != null) {
            GroupCacheDao.countParticipants(group.groupId);
        }
        if (1 == actionType) {
            List<ForwardTarget> targets = new ArrayList<>();
            targets.add(group);
            // Without local files, the forward dialog is built from this activity's own intent
            // extras.
            if (!sendLocalFile) {
                ForwardHelper.showFromIntent(this, targets, getIntent());
            } else {
                forwardLocalFiles("", "", group);
            }
        } else if (2 == actionType) {
            String msgType = getString(R.string.ext_542);

            // 获取名称
            String userName = group.groupName;
            if (!sendLocalFile) {
                // With sendLocalFile false, the message list is built from the selection objects
                // for this group id, and nothing is shown when there are none.
                if (localFileObjects != null && localFileObjects.size() > 0) {
                    List<SendMessageItem> msgList = ChatMessageFactory.buildMessagesFromSelection(
                            localFileObjects, group.groupId);
                    final Intent intent = new Intent();
                    intent.putExtra("BundleShareManyMsgAlone", (Serializable) msgList);
                    intent.putExtra("toChat", toChat);
                    List<ForwardTarget> targets = new ArrayList<ForwardTarget>();
                    targets.add(group);
                    ForwardHelper.showFromIntent(this, targets, intent);
                }
            } else {
                forwardLocalFiles(msgType, userName, group);
            }
        } else if (this.getIntent() != null
                && this.getIntent().getBooleanExtra("is_from_forward", false) &&
                forwardFlag
                && forwardMsg) {
            // 聊天记录new转发
            if (forwardHelper != null)
                forwardHelper.setChatGroup(group);
        } else {
            // CLEAR_TOP together with the broadcast below closes screens stacked above an existing
            // chat before the new chat is shown.
            Intent intent = new Intent();
            intent.setClass(this,
                    ChatActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("groupId", group.groupId);
            intent.putExtra("header", group);
            intent.putExtra("title", group.groupName);
            intent.putExtra("tag", tag);
            if (group.paticipant.size() == 1) {
                intent.putExtra("userId", group.paticipant.get(0).id);
            }
            startActivity(intent);
            this.finish();
            MelvenixApplication.getContext().sendBroadcast(new Intent("please_finish_yourself"));
        }
    }

    /**
     * Opens the member picker for the group with request code 291. The current selection is handed
     * over through SelectedPersonStore. In single-choice mode select-all is always hidden;
     * otherwise the caller's showSelectAll flag decides.
     */
    private void openCollectionContact(ChatGroup group) {
        Intent intent = new Intent();
        intent.setClass(this, CollectionContactActivity.class);
        intent.putExtra("is_multiple_choice", multipleChoice);
        SelectedPersonStore.getInstance().setObject(selectedContacts);
        intent.putExtra("intent_maxselect_person_count", maxSelectCount);
        intent.putExtra("extra_intent_groupid", group.groupId);
        intent.putExtra("intent_is_from_what", group.groupName);
        intent.putExtra("fromwhere", "existing_multisession");
        if (!multipleChoice) {
            intent.putExtra("intent_is_show_selectAll", false);
        } else {
            intent.putExtra("intent_is_show_selectAll", showSelectAll);
        }
        intent.putExtra("is_show_bottom_btn_selected_empty", showBottomBtnEmpty);
        if (fromChatting) {
            intent.putExtra("intent_extra_from_chatting", true);
            intent.putExtra("extra_intent_groupid_from_chat", groupId);
        }
        if (assignLeader) {
            intent.putExtra("intent_is_from_assign_leader", true);
            intent.putExtra("intent_leaderid_list", leaderIdList);
        }

        intent.putExtra("intent_personcontact_bottom_text", bottomText);
        intent.putExtra("intent_is_show_selectAll_bigger_100", selectAllBigger100);

        startActivityForResult(intent, 291);
    }

    /**
     * Keeps only the personIds that are neither the current user nor already in the group. For
     * example, with personIds [me, a, b] and a group holding a, only b remains and
     * confirmSendToGroup is asked for b. If every id is filtered out, a toast is shown. With no
     * personIds, the group goes to share choice when appid is set and is opened otherwise.
     */
    private void forwardToGroup(ChatGroup group) {
        Set<String> userIds = new HashSet<String>();
        // intent extra中personId匹配group
        if (personIds != null && personIds.length > 0) {
            for (int i = 0; i < personIds.length; i++) {
                if (CurrentUser.get().id.equals(personIds[i]))
                    continue; // exclude current user

                boolean contain = false;
                // paticipants
                if (group != null && group.paticipant != null) {
                    for (Person person : group.paticipant) {
                        if (personIds[i].equals(person.id)) {
                            contain = true;
                            break;
                        }
                    }

                }
                if (!contain) {
                    userIds.add(personIds[i]);
                }
            }

            // When the only ids were the current user or existing members, the set is empty and
            // the toast is shown.
            if (userIds.size() == 0 && personIds.length > 0) {
                CursorUtils.showToast(getString(R.string.ext_541));
            } else if (userIds.size() > 0) {
                confirmSendToGroup(group, userIds.toArray(new String[userIds.size()]));
            }
        } else {
            if (!StringUtils2.isEmpty(appid)) {
                startShareChoice(group);
            } else {
                openGroupChat(group);
            }
        }

    }

    /**
     * Calls super.finish, so the overridden finish and finishSelection are skipped and no result
     * is set. It then plays the slide-back animation.
     */
    public void closeActivity() {
        super.finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    /**
     * Callback from the forward presenter's switch. It only records the state used by the
     * forward-mode checks.
     */
    @Override
    public void setChecked(boolean checked) {
        this.forwardFlag = checked;
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        // The right button is hidden and the title is cleared here; onCreate sets the real title
        // afterwards.
        titleBar.setRightBtnStatus(View.INVISIBLE);
        titleBar.setTopTitle("");
        titleBar.setTopLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });
    }


    /**
     * In bridge mode with confirm, the selection is returned through the store. In
     * forwardMultiMode the selection is stored, and on confirm the result is marked as a
     * multi-send and the forward intent is built. In filterGroupChoose with confirm, the groups
     * are synced first and the screen closes only after a successful callback. Otherwise the
     * selection is stored only for findAppAdmin, and OK is returned.
     */
    public void finishSelection(boolean confirm) {
        if (fromSelectGroupsBridge && confirm) {
            Intent local = new Intent();
            SelectedPersonStore.getInstance().setObject(selectedContacts);
            setResult(Activity.RESULT_OK, local);
            super.finish();
        } else {

            if (forwardMultiMode) {
                Intent intent = new Intent();
                SelectedPersonStore.getInstance().setObject(selectedContacts);
                if (confirm) {
                    intent.putExtra("forward_multi_send", true);
                    IntentHelper.buildForwardIntent(this, forwardIntent);
                }
                setResult(Activity.RESULT_OK, intent);
            } else if (filterGroupChoose && confirm) {
                final LoadingDialog dialog = DialogUtils.createWaitDialog(this,
                        getString(R.string.setting_wait));
                dialog.show();
                NoGroupFilterView.syncGroups(selectedContacts, new NoGroupFilterView.ResultCallback() {
                    @Override
                    public void onResult(boolean bRet, String msg) {
                        // The callback may arrive after the screen has closed, in which case the
                        // dialog and the result are left alone. On failure the screen stays open
                        // with a toast so the user can retry.
                        if (!isFinishing()) {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            if (bRet) {
                                SelectedPersonStore.getInstance().clear();
                                closeActivity();
                            } else {
                                ToastUtils.showShortToast(MelvenixApplication.getContext(), msg);
                            }
                        }
                    }
                });
                // Returns here so that super.finish below is not reached while the sync is still
                // running.
                return;
            } else {
                if (findAppAdmin)
                    SelectedPersonStore.getInstance().setObject(selectedContacts);

                setResult(Activity.RESULT_OK);
            }
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            super.finish();
        }
    }

    /**
     * Every finish() call made in this class, including those from the receiver and openGroupChat,
     * goes through finishSelection(false). The internal finish paths that skip this call
     * super.finish directly.
     */
    @Override
    public void finish() {
        finishSelection(false);
    }

    /**
     * Only OK results are handled. Code 1 comes from share choice, 291 from the member picker, 2
     * from the group search and 4 from the forward-mode search.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK == resultCode) {
            if (requestCode == 1) {
                finish();
            } else if (requestCode == 291) {
                if (data != null) {
                    if (data.getBooleanExtra("intent_is_confirm_to_end", false)) {
                        setResult(Activity.RESULT_OK, data);
                        super.finish();
                    } else {
                        List finalList = new ArrayList<Person>();
                        List temp = (List) SelectedPersonStore.getInstance().getObject();
                        if (temp != null) {
                            finalList.addAll(temp);
                        }
                        SelectedPersonStore.getInstance().setObject(null);

                        if (temp != null && selectedContacts != null) {
                            selectedContacts.clear();
                            selectedContacts.addAll(finalList);
                        }
                    }
                }
            } else if (requestCode == 2) {
                // A search started in forward context reports the chosen group and a
                // shareMergeMsgGroupId, which is copied into this intent so later searches pass it
                // on. forward_msg then decides between forwarding and the member picker.
                if (data != null
                        && data.getBooleanExtra("is_from_forward", false)) {
                    selectedGroup = (ChatGroup) data
                            .getSerializableExtra("group_selected_choosed");
                    getIntent().putExtra("shareMergeMsgGroupId", data
                            .getStringExtra("shareMergeMsgGroupId"));

                    boolean forwardMsg = data.getBooleanExtra("forward_msg", false);
                    if (forwardMsg)
                        forwardToGroup(selectedGroup);
                    else
                        openCollectionContact(selectedGroup);
                } else if (forwardMultiMode || filterGroupChoose) {
                    List finalList = new ArrayList<Person>();
                    List temp = (List) SelectedPersonStore.getInstance().getObject();
                    if (temp != null) {
                        finalList.addAll(temp);
                    }
                    SelectedPersonStore.getInstance().setObject(null);

                    if (temp != null && selectedContacts != null) {
                        selectedContacts.clear();
                        selectedContacts.addAll(finalList);
                    }
                    groupAdapter.notifyDataSetChanged();
                    selectedPersonAdapter.notifyDataSetChanged();
                    updateConfirmButton();

                    if (fromSelectGroupsBridge) {
                        finishSelection(true);
                    } else {
                        if (data != null) {
                            boolean forwardMultiSend = data.getBooleanExtra("forward_multi_send", false);
                            if (forwardMultiSend) {
                                finishSelection(forwardMultiSend);
                            }
                        }
                    }
                } else {
                    if (data != null) {
                        ChatGroup chatGroup = (ChatGroup) data
                                .getSerializableExtra("group_selected_choosed");
                        if (chatGroup != null) {
                            selectedGroup = chatGroup;
                            // In bridge mode the returned group is appended as a Person carrying
                            // the group id and name, and the result is returned right away.
                            if (fromSelectGroupsBridge) {
                                Person person = new Person();
                                person.id = selectedGroup.groupId;
                                person.name = selectedGroup.groupName;
                                selectedContacts.add(person);

                                finishSelection(true);
                            } else {
                                // In person-select mode without an appId, actionType 2 forwards
                                // directly and any other value opens the member picker.
                                if (personSelectMode && getIntent().getStringExtra("appId") == null) {
                                    if (2 == actionType) {
                                        forwardToGroup(chatGroup);
                                    } else {
                                        openCollectionContact(chatGroup);
                                    }
                                } else {
                                    forwardToGroup(chatGroup);
                                }
                            }
                        }
                    }
                }
            } else if (requestCode == 4 && data != null && resultCode == Activity.RESULT_OK) {
                // The forward-mode search returns a group, which is handed to the presenter.
                ChatGroup chatGroup = (ChatGroup) data
                        .getSerializableExtra("group_selected_choosed");
                if (chatGroup != null) {
                    forwardHelper.setChatGroup(chatGroup);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finishWithResult();
    }

    /**
     * Intent flags are read before any view is built, because the adapter, the search header and
     * the bottom bar depend on them. The header is added before the footer and both before
     * setAdapter. The bottom bar is set up last because it needs confirmButton and
     * selectedContacts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fag_xtpublic_account_group_list_activity);
        initTitleBar(this);

        // 获取传递过来intent的相关信息
        readIntentExtras(getIntent());
        initForwardHelper();

        // readIntentExtras skips everything when the intent is null, so the list is created here
        // in that case.
        if (selectedContacts == null)
            selectedContacts = new ArrayList<>();
        if (extras != null) {
            appid = this.getIntent().getStringExtra("appId");
            personIds = extras.getStringArray("personId");
        }

        forwardIntent = (Intent) this.getIntent().getParcelableExtra("forward_intent");
        forwardMsg = this.getIntent().getBooleanExtra("forward_msg", false);
        filterGroupChoose = this.getIntent().getBooleanExtra("filter_group_choose", false);
        maxSelectCount = this.getIntent().getIntExtra("intent_maxselect_person_count", -1);
        // 接收广播注册监听
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("light_app_share");
        myIntentFilter.addAction("please_finish_yourself");
        // Registered here and unregistered in onDestroy.
        registerReceiver(myBroadcastReceiver, myIntentFilter);

        confirmButton = (TextView) findViewById(R.id.confirm_btn);
        // The last argument turns on multi-select in the same modes that show the bottom bar.
        groupAdapter = new GroupSelectAdapter(this, selectedContacts, null, forwardMultiMode || filterGroupChoose);
        groupListView = (ListView) findViewById(R.id.list_group);


        // 设置header
        initSearchHeader();

        footerLoader = new LoadMoreView(this);
        groupListView.addFooterView(footerLoader.getView(), null, false);

        groupListView.setAdapter(groupAdapter);
        groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int whichButton, long id) {

                // 过滤掉搜索headerview的点击事件
                if (view == mHeaderLayout) {
                    return;
                }
                int count = groupListView.getHeaderViewsCount();
                if (whichButton - count < 0) {
                    return;
                }

                ChatGroup group = groups.get(whichButton - count);
                selectedGroup = group;
                // A single bridge pick replaces the whole selection with one Person marked isFake,
                // stores it, and returns at once.
                if (fromSelectGroupsBridge && !forwardMultiMode) {
                    selectedContacts.clear();
                    Person person = new Person();
                    person.id = group.groupId;
                    person.name = group.groupName;
                    person.isFake = true; // 群标识
                    selectedContacts.add(person);

                    SelectedPersonStore.getInstance().clear();
                    SelectedPersonStore.getInstance().setObject(selectedContacts);
                    Intent local = new Intent();
                    setResult(Activity.RESULT_OK, local);

                    finishSelection(true);
                } else if (findAppAdmin) {
                    openCollectionContact(group);
                } else if (forwardMultiMode || filterGroupChoose) {
                    // In multi modes a click toggles the group's Person form in the selection
                    // instead of opening anything.
                    togglePerson(GroupSelectAdapter.toPerson(selectedGroup), false);
                } else {
                    // In forward context, forwardMsg decides between sending to the group and
                    // choosing members in it.
                    if (GroupSelectListActivity.this.getIntent().getBooleanExtra("is_from_forward", false)) {
                        if (forwardMsg) {
                            forwardToGroup(group);
                        } else {
                            // 分享到多人选人界面
                            openCollectionContact(group);
                        }
                    } else if (personSelectMode && getIntent().getStringExtra("appId") == null) {
                        // In person-select mode without an appId, a direct action type 1 or 2
                        // sends to the group, and any other case opens the member picker.
                        if (!isFromForward &&
                                (1 == actionType ||
                                2 == actionType)) {
                            forwardToGroup(group);
                        } else {
                            openCollectionContact(group);
                        }
                    } else {
                        forwardToGroup(group);
                    }
                }

            }
        });

        loadGroups();
        if (personSelectMode) {
            titleBar.setTopTitle(R.string.ext_546);
        } else if (filterGroupChoose) {
            titleBar.setTopTitle(R.string.select_group_title);
        } else {
            titleBar.setTopTitle(R.string.ext_547);
        }

        initBottomPersons();
    }

    @Override
    protected void onDestroy() {
        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(myBroadcastReceiver);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
        // Cancels a group load that may still be running, so its callbacks do not touch the closed
        // screen. Before any load has started, the id is still -1.
        TaskManager.getInstance().getExecutor().cancelTask(requestTaskId, true);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Marks the app as not visible while this screen is paused.
        EContactApplication.setActivityInvisible();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks the app as visible again when this screen resumes.
        EContactApplication.setActivityVisible();
    }
}
