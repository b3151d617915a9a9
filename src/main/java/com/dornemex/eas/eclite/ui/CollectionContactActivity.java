/*
 * Lets the user pick people from a candidate list and returns the picks through
 * SelectedPersonStore when the screen closes. The candidates come either from the intent or, when
 * that list is empty, from a background request that loads group members or unassigned persons.
 * onCreate runs initViews, initData and bindListeners in that order, and initData builds both
 * adapters over the shared originalList and selectedList. Row taps, taps on the selected strip and
 * the select-all header all change selectedList, then refresh the confirm button, the bottom bar
 * and the adapters. Confirming ends in confirmAndFinish, while the overridden finish also stores
 * the selection with RESULT_OK, so leaving by back still returns the current picks.
 */
package com.dornemex.eas.eclite.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.prefs.TeamSettings;
import com.melvenix.android.dailog.CommonDialog;
import com.melvenix.android.dao.GroupCacheDao;
import com.melvenix.android.dao.PersonDataHelper;
import com.melvenix.android.network.RequestManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.adapter.PersonListAdapter;
import com.melvenix.android.ui.adapter.SelectedPersonAdapter;
import com.melvenix.android.ui.view2.HorizontalListView;
import com.melvenix.android.ui.view2.IndexableListView;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.PinyinUtils;
import com.melvenix.android.util.SelectedPersonStore;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.cache.GroupCacheItem;
import com.dornemex.eas.eclite.message.openserver.OrgDetailResponse2;
import com.dornemex.eas.eclite.message.openserver.OrgPersonsRequest;
import com.dornemex.eas.eclite.model.ChatGroup;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.model.OrgInfo;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.support.dialog.DialogUtils;
import com.dornemex.eas.eclite.support.net.NetworkSender;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.dornemex.eas.eclite.ui.util.StringUtils;
import com.galvonex.contact.helper.SelectionLimitChecker;
import com.galvonex.contact.personselected.callback.PersonSelectController;
import com.galvonex.contact.personselected.helper.BottomBarHelper;
import com.galvonex.meeting.common.notification.ContactHelper;
import com.galvonex.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CollectionContactActivity extends SwipeBackActivity {
    /**
     * Indexable list of the candidates in originalList, with fast scroll turned on in initViews.
     */
    private IndexableListView personListView;
    /**
     * Built over originalList and selectedList, so notifyDataSetChanged shows changes to either
     * list; mergeSelectedList hands it the new selectedList through setSelectedMembers.
     */
    private PersonListAdapter contactAdapter;
    /**
     * 选择的人List
     **/
    private List<Person> selectedList;

    /**
     * Horizontal strip of chosen people; tapping one of them calls toggleSelection, which removes
     * that person again.
     */
    private HorizontalListView selectedListView;
    private SelectedPersonAdapter selectedAdapter;

    private ImageView selectAllIcon;
    private LinearLayout departmentHeaderLayout;
    private TextView confirmButton;
    private View emptyView;

    /**
     * State of the select-all header; toggleSelectAll flips it, while refreshSelectAllState and
     * the group-load success recompute it from the two lists.
     */
    private boolean allSelected ;
    /**
     * Candidate people shown in the list; after the blacklist filter in initData, background
     * callbacks fill this same instance in place so contactAdapter keeps seeing it.
     */
    private List<Person> originalList;
    /**
     * People preselected on entry, read from SelectedPersonStore or, when a selected_person id
     * list is passed, looked up through PersonDataHelper.
     */
    private List<Person> initialSelected;

    private String orgName = "";

    private String sourceFrom;

    /**
     * Id of the most recent background request; -1 means none, and onDestroy cancels only positive
     * ids, so a second request overwrites the first id.
     */
    private  int groupTaskId = -1;

    /**
     * When false, toggleSelection clears the current pick before adding the new one, and initData
     * disables the select-all header.
     */
    private boolean multipleChoice = true;
    /**
     * When set, confirmAndFinish passes forwardIntent to IntentHelper.buildForwardIntent and flags
     * the result with forward_multi_send.
     */
    private boolean multiSend;

    private Intent forwardIntent;

    /**
     * Confirm button label; the count is appended in parentheses, so "Send" with 3 picks shows
     * "Send(3)"; an empty extra falls back to a string resource.
     */
    private String bottomText;

    private TextView openedDepartmentText;
    private RelativeLayout bottomLayout;
    /** 从聊天界面进入选人 */
    private boolean fromChatting = false;
    /**
     * Read from the intent only when fromChatting is set, otherwise it stays "", and both
     * background requests pass it to Cache.getGroupParticipants.
     */
    private String groupId = "";
    /** 群的成员列表 */
    private List<Person> chatMemberList = new ArrayList<Person>();
    private String fromWhere = "";
    /**
     * 未指派进入人员选择页面
     */
    private boolean fromUnallot = false;

    private boolean showMyself = false;// 默认隐藏自己


    private boolean        confirmToShare = false;// 是否需要弹对话框

    /** 最多选择人数 */
    private int limitCount = 0;
    /** 是否是指派领导的流程 */
    private boolean fromAssignLeader ;
    /**
     * Ids of people who cannot be picked when fromAssignLeader is set; they are marked
     * unselectable during the group and unassigned loads.
     */
    ArrayList<String> leaderIds;
    private boolean showSelectAll = true;
    /**
     * When true, the confirm button stays enabled even with nothing selected.
     */
    private boolean showEmptyBottomButton = false;

    /**
     * When false, updateBottomState hides select-all for group member lists of more than 100
     * people.
     */
    private boolean showSelectAllOver100=true;

    /**
     * Bottom bar used in the new selection style; every change to the selection ends with
     * updateSelection on it.
     */
    BottomBarHelper personSelectView = new BottomBarHelper();

    /**
     * Defaults to -1 when the extra is absent and is passed unchanged to SelectionLimitChecker in
     * toggleSelection.
     */
    private int maxSelectCount;
    private List<String> selectedPersonIds;
    public final int defaultViewMode = 1;

    /**
     * Empties the title and hides the right button; the left button calls the overridden finish,
     * so the current picks are stored with RESULT_OK.
     */
    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        titleBar.setTopTitle("");
        titleBar.setRightBtnStatus(View.INVISIBLE);
        titleBar.setTopLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Refreshes contactAdapter when a message has arg1 == 1; sortByPinyin posts such a message
     * when it is given an empty or null list.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.arg1 == 1) {
                if (contactAdapter != null) {
                    contactAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    /** 泛分享  选择后弹框确认 */
    View.OnClickListener bottomClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Joins the selected names with "、" for the dialog body, so A, B, C give "A、B、C" and
            // an empty selection gives ""; only the sure button's listener goes on to
            // confirmAndFinish.
            if (confirmToShare) {
                String title = getString(R.string.ext_530);
                String content = "";
                int all = selectedList.size();
                for (int i = 0; i < all; i++) {
                    if (i != all - 1) {
                        content = content + selectedList.get(i).name + "、";
                    } else {
                        content = content + selectedList.get(i).name;
                    }
                }
                DialogUtils.showDialog(CollectionContactActivity.this, title, "", selectedList, content,
                        getString(R.string.cancel), null, getString(R.string.sure),
                        new CommonDialog.DialogClickListener() {
                            @Override
                            public void onButtonClick(View v) {
                                confirmAndFinish();
                            }
                        });
            } else {
                confirmAndFinish();
            }
        }
    };

    /**
     * Must run before initData, which uses departmentHeaderLayout, confirmButton and the other
     * views found here; it also builds the new-style bottom bar.
     */
    private void initViews() {
        confirmButton = (TextView) findViewById(R.id.confirm_btn);
        openedDepartmentText = (TextView) findViewById(R.id.opened_deparment);
        departmentHeaderLayout = (LinearLayout) findViewById(R.id.department_header_layout);
        bottomLayout = (RelativeLayout) findViewById(R.id.person_select_bottom_layout);
        selectAllIcon = (ImageView) findViewById(R.id.choose_tick);
        personListView = (IndexableListView) findViewById(R.id.collection_person_list_view);
        personListView.setFastScrollEnabled(true);
        emptyView = findViewById(R.id.nav_org_empty_member);
        initBottomView();
    }

    /**
     * Reads every intent extra, builds the adapters, seeds the selection, and starts background
     * loading only when no candidates were passed.
     */
    private void initData() {

        multipleChoice = getIntent().getBooleanExtra("is_multiple_choice", true);
        // 人员选择（默认已选）
        initialSelected = (List<Person>) SelectedPersonStore.getInstance().getObject();
        // The store is emptied right after reading, so it holds nothing from the caller until this
        // screen writes its own result there.
        SelectedPersonStore.getInstance().clear();

        // May be null; it is replaced by an empty list further down before the adapter is built.
        originalList = (List<Person>) getIntent().getSerializableExtra("intent_original_datas");
        confirmToShare = getIntent().getBooleanExtra("intent_is_confirm_to_share", false);
        sourceFrom = getIntent().getStringExtra("intent_is_from_what");
        orgName = getIntent().getStringExtra("intent_org_name");

        fromChatting = getIntent().getBooleanExtra("intent_extra_from_chatting", false);
        forwardIntent = getIntent().getParcelableExtra("forward_intent");
        showSelectAll = getIntent().getBooleanExtra("intent_is_show_selectAll", true);

        bottomText = getIntent().getStringExtra("intent_personcontact_bottom_text");
        maxSelectCount = getIntent().getIntExtra("intent_maxselect_person_count", -1);
        showSelectAllOver100 = getIntent().getBooleanExtra("intent_is_show_selectAll_bigger_100", true);
        if (TextUtils.isEmpty(bottomText)) {
            bottomText = CursorUtils.getString(R.string.personcontactselect_default_btnText);
        }

        // Outside the chat flow groupId stays "", and that value is what the background requests
        // use to look up chatMemberList.
        if (fromChatting) {
            groupId = getIntent().getStringExtra("extra_intent_groupid_from_chat");
        }

        fromUnallot = getIntent().getBooleanExtra("IS_FROM_UnallotPersonSelect", false);

        showMyself = getIntent().getBooleanExtra("is_show_myself", false);

        fromAssignLeader = getIntent().getBooleanExtra("intent_is_from_assign_leader", false);
        leaderIds = (ArrayList<String>) getIntent().getSerializableExtra("intent_leaderid_list");

        // Replaced with "" so the title bar always gets a non-null title.
        if (sourceFrom == null) {
            sourceFrom = "";

        }
        this.getTitleBar().setTopTitle(sourceFrom);
        multiSend = getIntent().getBooleanExtra("forward_multi_mode", false);
        limitCount = getIntent().getIntExtra("limit_count", 0);
        selectedPersonIds = getIntent().getStringArrayListExtra("selected_person");
        // A passed id list takes priority and replaces whatever SelectedPersonStore supplied as
        // the preselection.
        if(selectedPersonIds != null){
            initialSelected = PersonDataHelper.getInstance().queryByOids(selectedPersonIds);
        }
        showEmptyBottomButton = getIntent().getBooleanExtra("is_show_bottom_btn_selected_empty", false);
        if (!multipleChoice) {
            departmentHeaderLayout.setEnabled(false);
        }

        // In the onCreate flow this field is still null here, so a fresh empty list is created.
        if (selectedList == null)
            selectedList = new ArrayList<Person>();
        selectedListView = (HorizontalListView) findViewById(R.id.hlv_selected_person);
        selectedAdapter = new SelectedPersonAdapter(this, selectedList);
        selectedListView.setAdapter(selectedAdapter);

        selectedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Guards against a tap position at or past the end of selectedList.
                if (position < selectedList.size()) {
                    Person p = selectedList.get(position);
                    if (p != null) {
                        toggleSelection(p);
                    }
                }
            }
        });

        if (originalList == null) {
            originalList = new ArrayList<Person>();
        }
        // The filtered list replaces originalList before contactAdapter is built, so the adapter
        // and every later in-place update share this one instance.
        originalList = PersonSelectController.filterBlacklist(originalList);

        contactAdapter = new PersonListAdapter(this, originalList, selectedList);
        contactAdapter.setShowCheckBox(true);
        personListView.setDivider(null);
        personListView.setDividerHeight(0);
        personListView.setAdapter(contactAdapter);

        updateBottomState();
        titleBar.setRightBtnStatus(View.INVISIBLE);
        confirmButton.setVisibility(View.VISIBLE);
        // The confirm button starts disabled; seeding the preselection below enables it when there
        // is at least one person to show.
        confirmButton.setEnabled(false);
        confirmButton.setOnClickListener(bottomClickListener);
        // The new style merges the preselection through ContactHelper; the old style appends each
        // preselected person who is not yet selected and is selectable.
        if (TeamSettings.isNewContactSelectedStyle()) {
            mergeSelectedList(initialSelected);
        } else {
            addListToSelected(initialSelected);
        }
        // Has an effect only if updateBottomState left the header visible.
        refreshSelectAllState();

        fromWhere = getIntent().getExtras().getString("fromwhere");

        if (showSelectAll) {
            departmentHeaderLayout.setVisibility(View.VISIBLE);
        } else {
            departmentHeaderLayout.setVisibility(View.GONE);
        }

        // 数据
        // 群聊的选人
        if (originalList == null || originalList.isEmpty()) {
            // Loading group members starts only when this extra is set and the passed candidate
            // list was empty.
            final String extraGroupId = getIntent().getStringExtra("extra_intent_groupid");
            if (!TextUtils.isEmpty(extraGroupId)) {
                groupTaskId = RequestManager.request(null, new RequestManager.RequestCallback<Object>() {
                    // Filled by run and read by success, which copies it into originalList.
                    List<Person> participants;

                    @Override
                    public void fail(Object appData, AbsException exception) {
                        Logger.debug("collectionfaileGroup", exception.getErrorMessage());
                    }

                    @Override
                    public void run(Object requestData) throws AbsException {
                        // Loads members from the group cache; fetchMissingParticipants then
                        // fetches any members without a name, and a non-empty id list triggers a
                        // second cache read so those names appear.
                        participants = GroupCacheItem.loadPaticipant(extraGroupId);
                        ChatGroup chatGroup = new ChatGroup();
                        chatGroup.groupId = extraGroupId;
                        chatGroup.paticipant = participants;

                        // 有成员缺少名字时已重新拉取，需重新读取缓存
                        List<String> list = fetchMissingParticipants(chatGroup);
                        if (list != null && list.size() > 0) {
                            participants = GroupCacheItem.loadPaticipant(extraGroupId);
                        }
                        participants = PersonSelectController.filterBlacklist(participants);
                        // Looks up the current chat's members with groupId, which is separate from
                        // extraGroupId.
                        chatMemberList = Cache.getGroupParticipants(groupId);

                        if (participants != null && !participants.isEmpty()) {
                            // Chat members, or else leaders in the assign-leader flow, get
                            // isShowInSelectViewBottm = false; row clicks and select-all check
                            // that flag and refuse to pick them. The two branches are exclusive,
                            // so leaders are marked only when the chat branch is not taken.
                            if (fromChatting && chatMemberList != null && chatMemberList.size() > 0) { // 群聊选人
                                for (int i = 0; i < participants.size(); i++) {
                                    if (chatMemberList.contains(participants.get(i))) {
                                        participants.get(i).isShowInSelectViewBottm = false;
                                    }
                                }
                            } else if (fromAssignLeader && leaderIds != null && leaderIds.size() > 0) {
                                // 指派领导时领导不可被选择
                                for (int i = 0; i < participants.size(); i++) {
                                    if (leaderIds.contains(participants.get(i).id)) {
                                        participants.get(i).isShowInSelectViewBottm = false;
                                    }
                                }
                            }
                            sortByPinyin(participants);
                        }

                    }

                    @Override
                    public void success(Object appData) {
                        // A null result hides the empty view, while a loaded but empty result
                        // shows it.
                        if (participants != null) {
                            if(originalList == null){
                                originalList = new ArrayList<Person>();
                            }
                            // Clearing and refilling keeps the same list instance that
                            // contactAdapter holds.
                            originalList.clear();
                            originalList.addAll(participants);
                            // 是否全选按钮
                            allSelected = isAllSelected(selectedList, originalList);
                            if (allSelected) {
                                selectAllIcon.setImageResource(R.drawable.common_select_check);
                            } else {
                                selectAllIcon.setImageResource(R.drawable.common_select_uncheck);
                            }
                            if (contactAdapter != null) {
                                contactAdapter.notifyDataSetChanged();
                            }

                            if (participants.isEmpty()) {
                                emptyView.setVisibility(View.VISIBLE);
                            } else {
                                emptyView.setVisibility(View.GONE);
                            }
                        } else {
                            emptyView.setVisibility(View.GONE);
                        }
                        updateBottomState();
                    }
                });
            }

            // A second load of unassigned persons runs when the orgName extra equals the
            // unassigned-department string; this check runs whether or not the group request above
            // was started.
            if (getResources().getString(R.string.org_unallot_department).equals(getIntent().getStringExtra("orgName"))) {

                // Overwrites any group request id, so onDestroy can cancel only this later
                // request.
                groupTaskId = RequestManager.request(null, new RequestManager.RequestCallback<Object>() {

                    List<Person> participants;
                    // Collects the people to add and is appended to originalList in success.
                    List<Person> loaded = new ArrayList<Person>();

                    @Override
                    public void fail(Object appData, AbsException exception) {
                        Logger.debug("collectionfail", exception.getErrorMessage());
                    }

                    @Override
                    public void run(Object requestData) {
                        // 未指派人员
                        OrgPersonsRequest request = new OrgPersonsRequest();
                        // Requests the unassigned list; each returned personId is resolved through
                        // Cache.getPersonByWbId, and ids with no cached person are dropped.
                        request.orgId = "unallotPersons";
                        OrgDetailResponse2 response = new OrgDetailResponse2();
                        NetworkSender.send(request, response);
                        // Nothing is loaded unless the response is ok and carries a list, in which
                        // case success appends nothing.
                        if (response.isOk() && response.unallotPersons != null) {
                            participants = new ArrayList<Person>();
                            for (OrgInfo org : response.unallotPersons) {
                                Person p = Cache.getPersonByWbId(org.personId);
                                if (p != null) {
                                    participants.add(p);
                                }
                            }
                            participants = PersonSelectController.filterBlacklist(participants);
                            chatMemberList = Cache.getGroupParticipants(groupId);

                            if (participants != null) {
                                if (showMyself) {
                                    // Here participants are collected into a separate list on the
                                    // worker thread; the current user is left out unless
                                    // showMyself is set.
                                    loaded.addAll(participants);
                                } else {
                                    // Drops the current user by id, so [me, A, B] becomes [A, B].
                                    for (int i = 0; i < participants.size(); i++) {
                                        if (!participants.get(i).id.equals(CurrentUser.get().id)) {
                                            loaded.add(participants.get(i));
                                        }
                                    }
                                }

                                // Same marking as in the group load: chat members, or else
                                // assigned leaders, become unselectable.
                                if (fromChatting && chatMemberList != null && chatMemberList.size() > 0) { // 群聊选人
                                    for (int i = 0; i < loaded.size(); i++) {
                                        if (chatMemberList.contains(loaded.get(i))) {
                                            loaded.get(i).isShowInSelectViewBottm = false;
                                        }
                                    }
                                } else if (fromAssignLeader && leaderIds != null && leaderIds.size() > 0) {
                                    for (int i = 0; i < loaded.size(); i++) {
                                        if (leaderIds.contains(loaded.get(i).id)) {
                                            loaded.get(i).isShowInSelectViewBottm = false;
                                        }
                                    }
                                }

                                // Sorts the loaded list in place, so the order is already set
                                // when success() adds it to originalList on the UI thread.
                                sortByPinyin(loaded);

                            }
                        }
                    }

                    @Override
                    public void success(Object appData) {
                        // Appends rather than replaces; this branch runs only when originalList
                        // was empty on entry.
                        originalList.addAll(loaded);
                        if (originalList.isEmpty()) {
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            emptyView.setVisibility(View.GONE);
                        }
                        refreshSelectAllState();
                        updateBottomState();
                    }
                });

            } else {

                // The empty view is shown at once; if a group request was started above, its
                // success hides the view again once members arrive.
                emptyView.setVisibility(View.VISIBLE);
            }

        }

    }

    /** 人员选择确认按钮 */
    private void confirmAndFinish() {
        Intent data = new Intent();
        SelectedPersonStore.getInstance().setObject(selectedList);
        data.putExtra("intent_is_confirm_to_end", true);
        if (multiSend) {
            IntentHelper.buildForwardIntent(this, forwardIntent);
            data.putExtra("forward_multi_send", true);
        }
        setResult(RESULT_OK, data);
        super.finish();
    }

    /**
     * 保存当前选择结果
     */
    private void saveSelectionResult() {
        Intent data = new Intent();
                SelectedPersonStore.getInstance().setObject(selectedList);
        setResult(RESULT_OK, data);
    }

    /**
     * Row position indexes originalList directly, and rows whose isShowInSelectViewBottm is false
     * ignore taps.
     */
    private void bindListeners() {
        personListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (originalList.get(position).isShowInSelectViewBottm) {
                    toggleSelection(originalList.get(position));

                }
            }
        });

        // After toggling every candidate, it passes selectedList back into merge or add so the
        // confirm text, enabled state and bottom bar reflect the new selection; in the old style
        // nothing new gets added.
        departmentHeaderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSelectAll(originalList);
                if (TeamSettings.isNewContactSelectedStyle()) {
                    mergeSelectedList(selectedList);
                } else {
                    addListToSelected(selectedList);
                }
            }
        });
    }

    /** 初始化底部view */
    private void initBottomView() {
        // Only the new selection style hides the old bottom layout, shows layout_detail_bottom and
        // inserts the BottomBarHelper view; its confirm callback repeats the dialog path of
        // bottomClickListener.
        if (TeamSettings.isNewContactSelectedStyle()) {
            findViewById(R.id.person_select_bottom_layout).setVisibility(View.GONE);
            ((RelativeLayout) findViewById(R.id.layout_detail_bottom)).setVisibility(View.VISIBLE);
            View bottomView = personSelectView.createView(new BottomBarHelper.BottomBarCallback() {
                @Override
                public void onConfirmClick() {
                    if (confirmToShare) {
                        String title = getString(R.string.ext_530);
                        String content = "";
                        int all = selectedList.size();
                        for (int i = 0; i < all; i++) {
                            if (i != all - 1) {
                                content = content + selectedList.get(i).name + "、";
                            } else {
                                content = content + selectedList.get(i).name;
                            }
                        }
                        DialogUtils.showDialog(CollectionContactActivity.this, title, "", selectedList, content,
                                getString(R.string.cancel), null, getString(R.string.sure),
                                new CommonDialog.DialogClickListener() {
                                    @Override
                                    public void onButtonClick(View v) {
                                        confirmAndFinish();
                                    }
                                });
                    } else {
                        confirmAndFinish();
                    }
                }

                @Override
                public void onCountClick() {
                    // Tapping the count in the bottom bar opens the list of current picks.
                    personSelectView.openSelectedList(CollectionContactActivity.this);
                }
            });

            ((RelativeLayout) findViewById(R.id.layout_detail_bottom)).addView(bottomView);
        }

    }

    /**
     * Runs 100 ms later, after the caller has notified selectedAdapter, and selects the last
     * position so the newest pick is in view; with no items it does nothing.
     */
    private void scrollToLastSelected() {
        selectedListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (selectedAdapter != null && selectedAdapter.getCount() > 0) {
                    selectedListView.setSelection(selectedAdapter.getCount() - 1);
                }
            }

        }, 100);
    }

    /** 更新 底部view和组织架构状态(全选按钮 等) */
    private void updateBottomState() {
        // Shows orgName, or a default string when orgName is blank; the unassigned flow always
        // shows the default string. The old bottom layout is shown only when there are candidates.
        if (originalList != null && originalList.size() > 0) {
            openedDepartmentText.setText(StringUtils2.isNotBlank(orgName) ? orgName : getString(R.string.ext_526));
            if (fromUnallot) {
                openedDepartmentText.setText(getString(R.string.ext_526));
            }
            if (!TeamSettings.isNewContactSelectedStyle()) {
                bottomLayout.setVisibility(View.VISIBLE);
            }
        }

        // Decides header visibility from multipleChoice and limitCount; the block after it sets
        // the visibility again.
        if (multipleChoice && originalList != null && originalList.size() > 0 && (limitCount == 0)) {
            departmentHeaderLayout.setVisibility(View.VISIBLE);
        } else {
            departmentHeaderLayout.setVisibility(View.GONE);
        }

        // The header shows when showSelectAll is set and there are candidates, unless the list
        // came from a group, has more than 100 people and showSelectAllOver100 is false. So 150
        // group members with that flag false hide it, while exactly 100 still show it.
        if (showSelectAll && originalList != null && originalList.size() > 0) {
            String groupId2 = getIntent().getStringExtra("extra_intent_groupid");// 群聊
            // 在聊天界面 群成员超过100 后 ，不显示 ‘全部选择’ 按钮
            if (StringUtils2.isBlank(groupId2) || originalList.size() <= 100 || showSelectAllOver100) {
                departmentHeaderLayout.setVisibility(View.VISIBLE);
            } else {
                departmentHeaderLayout.setVisibility(View.GONE);
            }
        } else {
            departmentHeaderLayout.setVisibility(View.GONE);
        }

        // Refreshes the list after every bottom-state update so rows match the current lists.
        if (contactAdapter != null) {
            contactAdapter.notifyDataSetChanged();
        }
    }

    /** 刷新全选按钮状态 */
    private void refreshSelectAllState() {
        // With the header hidden, both allSelected and the icon keep their earlier values.
        if (departmentHeaderLayout.getVisibility() == View.VISIBLE) {
            allSelected = isAllSelected(selectedList, originalList);
            if (allSelected) {
                selectAllIcon.setImageResource(R.drawable.common_select_check);
            } else {
                selectAllIcon.setImageResource(R.drawable.common_select_uncheck);
            }
        }
    }

    /** 刷新通讯录 列表 */
    private void refreshSortedList() {
        sortByPinyin(originalList);
    }

    /**
     * Acts on the stored allSelected flag instead of recomputing it. Deselect removes every
     * candidate in persons, while select adds only selectable people who are not chat members. It
     * checks neither limitCount nor maxSelectCount.
     */
    private void toggleSelectAll(List<Person> persons) {
        if (allSelected) {
            for (Person p : persons) {
                if ((p != null) && selectedList.contains(p)) {
                    selectedList.remove(p);
                }
            }
            // The icon and flag follow the toggle even when some candidates were skipped as
            // unselectable.
            selectAllIcon.setImageResource(R.drawable.common_select_uncheck);
            allSelected = false;
        } else {
            for (Person p : persons) {
                if ((p != null) && !selectedList.contains(p)) {
                    if (fromChatting && chatMemberList != null && chatMemberList.size() > 0) { // 群聊选人
                        if (!chatMemberList.contains(p)) {
                            if (p.isShowInSelectViewBottm) {
                                selectedList.add(p);
                            }
                        }
                    } else {
                        if (p.isShowInSelectViewBottm) {
                            selectedList.add(p);
                        }
                    }
                }
            }
            selectAllIcon.setImageResource(R.drawable.common_select_check);
            allSelected = true;
        }
    }

    /**
     * A null list only refreshes the rows. Otherwise it adds selectable people not yet chosen,
     * then labels the button with the size of persons; for example, passing [A, B] shows
     * "Label(2)".
     */
    private void addListToSelected(List<Person> persons) {
        if (persons == null) {
            contactAdapter.notifyDataSetChanged();
        } else {
            for (int i = 0; i < persons.size(); i++) {
                Person person = persons.get(i);
                if (!selectedList.contains(person)) {
                    if (person.isShowInSelectViewBottm) {
                        selectedList.add(person);
                    }
                }
            }
            selectedAdapter.notifyDataSetChanged();
            if (persons.size() > 0) {
                confirmButton.setText(bottomText + "(" + persons.size() + ")");
                confirmButton.setEnabled(true);
                bottomLayout.postInvalidate();
            } else {
                confirmButton.setText(bottomText);
                confirmButton.setEnabled(false);
            }
            // Overrides the disabled state set above when empty confirmation is allowed.
            if (showEmptyBottomButton) {
                confirmButton.setEnabled(true);
            }
            personSelectView.updateSelection(selectedList, showEmptyBottomButton, bottomText);
            contactAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Replaces selectedList with the result of ContactHelper.mergeUsers, passing the larger of the
     * two lists first. The new instance is then handed to contactAdapter, and the count comes from
     * the merged list.
     */
    private void mergeSelectedList(List<Person> persons) {
        if (persons == null) {
            contactAdapter.notifyDataSetChanged();
        } else {
            if (selectedList.size() > persons.size()) {
                selectedList = ContactHelper.mergeUsers(selectedList, persons);
            } else {
                selectedList = ContactHelper.mergeUsers(persons, selectedList);
            }
            contactAdapter.setSelectedMembers(selectedList);
            selectedAdapter.notifyDataSetChanged();
            if (selectedList.size() > 0) {
                confirmButton.setText(bottomText + "(" + selectedList.size() + ")");
                confirmButton.setEnabled(true);
                bottomLayout.postInvalidate();
            } else {
                confirmButton.setText(bottomText);
                confirmButton.setEnabled(false);
            }
            if (showEmptyBottomButton) {
                confirmButton.setEnabled(true);
            }
            personSelectView.updateSelection(selectedList, showEmptyBottomButton, bottomText);
            contactAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Sorts persons in place: it copies the list, clears it and re-adds every person, so callers
     * and adapters holding this instance see the new order. It first sets each person's
     * sortLetter.
     */
    private void sortByPinyin(final List<Person> persons) {
        if (persons != null && persons.size() > 0) {
            List<Person> datas = new ArrayList<Person>();
            datas.addAll(persons);
            persons.clear();

            // The sort letter is the first letter of pinyin, or else of PinyinUtils on the name,
            // uppercased; for example "zhang" gives "Z", while "1abc", a blank name or no usable
            // letter gives "#".
            for (Person p : datas) {
                if (p.pinyin != null && p.pinyin.length() > 0) {
                    String headerPinyin = p.pinyin.substring(0, 1).toUpperCase();
                    if (headerPinyin.matches("[A-Z]")) {
                        p.sortLetter = headerPinyin;
                    } else {
                        p.sortLetter = "#";
                    }
                } else if (!StringUtils.isBlank(p.name)) {
                    String headerPinyin = PinyinUtils.getPinyin(p.name).substring(0, 1).toUpperCase();
                    if (headerPinyin.matches("[A-Z]")) {
                        p.sortLetter = headerPinyin;
                    } else {
                        p.sortLetter = "#";
                    }
                } else {
                    p.sortLetter = "#";
                }
                persons.add(p);
            }

            Collections.sort(persons, new Comparator<Person>() {
                /** "#" 排在字母之后，其余按拼音排序 */
                public int compareByPinyin(Person p1, Person p2) {
                    // Starts at -1, which is the result when only p2 is "#", so lettered people
                    // come first; two "#" entries compare equal.
                    int result = -1;
                    if (!p2.sortLetter.equals("#")) {
                        if (p1.sortLetter.equals("#")) {
                            result = 1;
                        } else if (p2 != null && p1 != null) {
                            if (StringUtils.isBlank(p1.pinyin)) {
                                // Blank pinyin is filled from the name and kept on the Person
                                // object, so later comparisons reuse it.
                                p1.pinyin = PinyinUtils.getPinyin(p1.name);
                            }
                            if (StringUtils.isBlank(p2.pinyin)) {
                                p2.pinyin = PinyinUtils.getPinyin(p2.name);
                            }
                            // Compares without case, so "Li" sorts before "liu".
                            result = p1.pinyin.toLowerCase().compareTo(p2.pinyin.toLowerCase());
                        }
                    } else if (p1.sortLetter.equals("#")) {
                        result = 0;
                    }
                    return result;
                }

                @Override
                public int compare(Person p1, Person p2) {
                    return compareByPinyin(p1, p2);
                }
            });
        } else {
            // With nothing to sort it still asks the handler to refresh contactAdapter.
            Message msg = handler.obtainMessage();
            msg.arg1 = 1;
            handler.sendMessage(msg);
        }
    }

    /**
     * Removes a person who is already selected; otherwise single choice clears first, then the
     * limits are checked, and the person is added only if neither check blocks. Because of the
     * clear, single choice never hits limitCount 1.
     */
    private void toggleSelection(Person person) {
        if (selectedList.contains(person)) {
            int pos = selectedList.indexOf(person);
            selectedList.remove(pos);
        } else {
            if (!multipleChoice) {
                selectedList.clear();
            }
            // With limitCount 3 and 3 people chosen, a tip dialog shows the limit and nothing is
            // added or refreshed.
            if (limitCount != 0 && selectedList.size() >= limitCount) {
                DialogUtils.showDialog(CollectionContactActivity.this, getString(R.string.tip),
                        String.format(getString(R.string.ext_529), limitCount), getString(R.string.sure), null, true, true);
                return;
            }

            // A true result from the checker blocks the add and skips the refresh below.
            if (SelectionLimitChecker.getInstance().checkMaxSelected(this, maxSelectCount, selectedList)) {
                return;
            }
            selectedList.add(person);
        }

        refreshSelectAllState();

        if (selectedList.size() > 0) {
            confirmButton.setText(bottomText + "(" + selectedList.size() + ")");
            confirmButton.setEnabled(true);
        } else {
            confirmButton.setText(bottomText);
            confirmButton.setEnabled(false);
        }
        if (showEmptyBottomButton) {
            confirmButton.setEnabled(true);
        }
        contactAdapter.notifyDataSetChanged();
        selectedAdapter.notifyDataSetChanged();
        // Runs after both adapters are notified, so the strip already holds the new item when it
        // scrolls.
        scrollToLastSelected();

        personSelectView.updateSelection(selectedList, showEmptyBottomButton, bottomText);
    }

    /**
     * Returns true only when every non-null candidate is in selected; an empty candidate list
     * counts as not all selected, so the header stays unchecked.
     */
    private boolean isAllSelected(List<Person> selected, List<Person> candidates) {
        if ((candidates != null) && (candidates.size() == 0)) {
            return false;
        }

        for (Person contact : candidates) {
            if ((contact != null) && !selected.contains(contact)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Order matters: the title bar comes first, initViews then finds the views that initData
     * fills, and bindListeners attaches click handlers last, after the lists exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.collection_contact_layout);
        initTitleBar(this);
        initViews();
        initData();
        bindListeners();
    }

    /**
     * Every exit through finish stores the current picks and sets RESULT_OK before closing.
     */
    @Override
    public void finish() {
        saveSelectionResult();
        super.finish();
    }

    /**
     * For request 291, the returned picks are read from SelectedPersonStore and the store is
     * cleared. If that screen confirmed with intent_is_confirm_to_end, this screen confirms too,
     * with the share dialog when confirmToShare is set.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null || (resultCode != RESULT_OK)) {
            return;
        }

        switch (requestCode) {
            case 291:
                if (data != null) {
                    List<Person> result = new ArrayList<Person>();
                    List<Person> selected = (List<Person>) SelectedPersonStore.getInstance().getObject();
                    if (selected != null) {
                        result.addAll(selected);
                    }
                    boolean isConfirmToEnd = data.getBooleanExtra("intent_is_confirm_to_end", false);
                    // Cleared and refilled in place so the adapters keep the same list.
                    selectedList.clear();
                    if (result != null && result.size() > 0) {
                        selectedList.addAll(result);
                    }
                    SelectedPersonStore.getInstance().clear();
                    refreshSelectAllState();
                    if (TeamSettings.isNewContactSelectedStyle()) {
                        mergeSelectedList(selectedList);
                    } else {
                        addListToSelected(selectedList);
                    }
                    if (isConfirmToEnd) {
                        if (confirmToShare) {
                            String title = getString(R.string.ext_530);
                            String content = "";
                            int all = selectedList.size();
                            for (int i = 0; i < all; i++) {
                                if (i != all - 1) {
                                    content = content + selectedList.get(i).name + "、";
                                } else {
                                    content = content + selectedList.get(i).name;
                                }
                            }
                            DialogUtils.showDialog(this, title, "", selectedList, content, getString(R.string.cancel), null,
                                    getString(R.string.sure), new CommonDialog.DialogClickListener() {
                                        @Override
                                        public void onButtonClick(View v) {
                                            confirmAndFinish();
                                        }
                                    });
                        } else {
                            confirmAndFinish();
                        }
                    }
                    break;
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back runs the overridden finish so the selection is stored before the default key
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the pending load so it does not update this screen's views after destroy.
        if (groupTaskId > 0) {
            RequestManager.getInstance().getExecutor().cancelTask(groupTaskId, true);
        }
    }

    /** 收集缺少名字的群成员id，并按每批50个拉取成员信息 */
    private List<String> fetchMissingParticipants(ChatGroup group) {
        // Collects ids of members that have an id but an empty name, reading the group from
        // GroupCacheDao when it has no participants. It fetches them in batches of 50, so 120 ids
        // go out as [0,50), [50,100) and [100,120). With no ids, fetchAndSaveMembers is still
        // called once with an empty list, and the returned ids tell the caller whether to reload
        // the cache.
        List<String> ids = new ArrayList<String>();
        if (group.paticipant == null || group.paticipant.isEmpty()) {
            group.paticipant = GroupCacheDao.loadPaticipant(group.groupId);
        }
        if (group.paticipant != null && !group.paticipant.isEmpty()) {
            for (Person p : group.paticipant) {
                if (p != null && p.id != null && TextUtils.isEmpty(p.name)) {
                    ids.add(p.id);
                }
            }
            if (ids.size() <= 50) {
                IntentHelper.fetchAndSaveMembers(group, ids);
            } else {
                for (int i = 0; i < ids.size(); i += 50) {
                    int end = i + 50;
                    if (end > ids.size())
                        end = ids.size();

                    IntentHelper.fetchAndSaveMembers(group, ids.subList(i, end));
                }
            }
        }
        return ids;
    }

}
