/*
 * Drives a contact-picker screen. It reads launch options from an Intent, picks a person source
 * and presenter, and keeps the running selection. A confirmed selection becomes an activity
 * result, a forward, a share or a new chat group. The screen calls setView and setIntent, then
 * updateTitle, which runs the whole setup in a fixed order; taps then arrive through addItem and
 * sub-screen results through onActivityResult. Selected persons live in two index-aligned lists
 * and pass between screens through the SelectedPersonStore singleton, which the readers here reset
 * after taking the list. On confirm, dispatchResult branches on resultType, which
 * resolveReturnType derives from the launch extras.
 */
package com.galvonex.contact.personselected.callback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.config.ServerConfig;
import com.melvenix.android.dailog.DialogUtils.DialogClickListener;
import com.melvenix.android.dao.GroupCacheDao;
import com.melvenix.android.dao.PersonDataHelper;
import com.melvenix.android.prefs.TeamSettings;
import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.domain.ShareInfo2;
import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.activity.InviteColleagueActivity;
import com.melvenix.android.ui.fragment.OutSideFriendsActivity;
import com.melvenix.android.util.BitmapHelper;
import com.melvenix.android.util.ContactSortUtils;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.SchemeRouter;
import com.melvenix.android.util.SelectedPersonStore;
import com.melvenix.android.util.ShareHelper;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.message.GroupQrcodeShareRequest;
import com.dornemex.eas.eclite.message.ShareInfoResponse;
import com.dornemex.eas.eclite.model.ChatGroup;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.eas.eclite.support.dialog.DialogUtils;
import com.dornemex.eas.eclite.support.net.BaseResponse;
import com.dornemex.eas.eclite.support.net.NetRequestHelper;
import com.dornemex.eas.eclite.ui.GroupSelectListActivity;
import com.dornemex.eas.eclite.ui.callback.ResultCallback;
import com.dornemex.eas.eclite.ui.invites.InvitesPhoneNumberActivity;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.contact.CloudHubContactActivity;
import com.galvonex.contact.cooperativespace.activitys.LinkSpaceListActivity;
import com.galvonex.contact.cooperativespace.request.IsSpaceUserRequest;
import com.galvonex.contact.domain.ContactSelectOptions;
import com.galvonex.contact.domain.SelectBackConfig;
import com.galvonex.contact.helper.SelectionLimitChecker;
import com.galvonex.contact.navorg.OrganStructureActivity;
import com.galvonex.contact.navorg.cache.NavOrgHelper;
import com.galvonex.contact.personselected.PersonContactsSelectActivity;
import com.galvonex.contact.personselected.presenter.PersonSelectPresenter;
import com.galvonex.contact.personselected.presenter.ShareTargetSelector;
import com.galvonex.contact.personselected.strategy.PersonSourceFactory;
import com.galvonex.contact.role.activitys.RoleGroupsMainActivity;
import com.galvonex.domain.UnverifiedUser;
import com.galvonex.framework.router.RouteBuilder;
import com.galvonex.im.chat.message.ChatMessageFactory;
import com.galvonex.im.forward.ForwardHelper;
import com.galvonex.im.forward.ForwardTarget;
import com.galvonex.model.UnverifiedUserList;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.request.CompanyRoleTagRequest;
import com.galvonex.request.CreateBatchUnverifiedUserRequest;
import com.galvonex.request.CreateGroupRequest;
import com.galvonex.request.CreateSingleGroupRequest;
import com.galvonex.ui.activity.ShareToWxCreateGroupActivity;
import com.galvonex.utils.RxUtils;

import io.reactivex.functions.Consumer;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONObject;

public class PersonSelectController implements PersonSelectView,
        SelectResultView, PersonListCallback {
    /**
     * Static, so the list one launch sets is seen by every instance and by the static helpers
     * isBlocked and filterBlacklist. It holds organisation ids matched against Person.oid. Each
     * readIntentExtras call replaces it, possibly with null, and release clears it.
     */
    private static ArrayList<String> blacklistLightApps;
    /**
     * Organisation ids whose persons loadWhitelistApps looks up with queryByOids and appends to
     * the selection.
     */
    private ArrayList<String> whitelistLightApps;
    /**
     * Static person-id blacklist taken from ContactSelectOptions. isBlackPerson matches it against
     * Person.id, and release clears it for all instances at once.
     */
    private static List<String> blackPersonIds;
    /**
     * Full list shown on the page. onPersonsLoaded replaces its contents in place, while
     * updateSelectRange and setTitle build filtered copies from it for searches.
     */
    private List<Person> allPersons;
    private List<Person> pendingPersons;
    /**
     * selectedPersons and selectedIds are kept index-aligned: every add appends to both and
     * addItem removes the same index from both, so entry i of one matches entry i of the other.
     * showInitialSelection can swap in lists owned by the caller.
     */
    private List<Person> selectedPersons;
    /**
     * Subset of the selection whose persons report isExtPerson; only addItem keeps it up to date.
     */
    private List<Person> selectedExtPersons = new ArrayList<>();
    private List<String> selectedIds;
    /**
     * outContacts and outContactIds hold the selected persons whose pinyin equals
     * ServerConfig.extSuffix, plus persons created by createWxGroup. They travel with the
     * selection to the share selector and into result intents as personIdOutContact.
     */
    private ArrayList<Person> outContacts;
    private List<SendMessageItem> shareMsgs = new ArrayList<>();
    private ArrayList<String> outContactIds;
    /**
     * Items to forward; when non-empty, returnSelectionResult forces actionType to 1 and takes the
     * forward path.
     */
    private ArrayList<Object> shareObjects;
    private List<Person> cachePersons;
    /**
     * Selection mode. "A" lets onPersonsLoaded enable multi-select (except in forward-multi mode),
     * and "B" makes loaded persons take the general-contact string as their sortLetter.
     */
    private String selectType = "A";
    private String chatGroupId = "";
    /**
     * Holds "create" when confirming should build a group. It is set by a light-app launch, the
     * "sale" group class, a "share" Uri host or showSearchKeyword, and it is emptied once a
     * concrete group id is known.
     */
    private String createGroup = "";
    private String appid = "";
    private String orgId = "";
    private boolean isFromAssignLeader = false;
    private boolean isFromChatting = false;
    private boolean isFromChatSettingExtGroup = false;
    private boolean isFromDeptAddManager = false;
    private boolean isFromDeptAddPeople = false;
    private boolean showExtRecentList = false;
    private boolean showExtRecentListWithoutMe = false;
    private boolean isComeFromCreateGroup = false;
    private boolean sendLocalFile = false;
    private boolean multipleChoice = true;
    private boolean forwardMultiMode = false;
    public boolean isExtFriend = false;
    private boolean isFromLightAppSelect = false;
    private ArrayList<String> leaderIds;
    private boolean showMe = false;
    private boolean showSelectAll = true;
    private String selectPersonsRange = null;
    private boolean createExtGroupRemind = false;
    private boolean isFromCreateGroupChat = false;
    private boolean isFromFindAppAdmin = false;
    private String bottomBtnText = CursorUtils.getResString(R.string.personcontactselect_default_btnText);
    /**
     * Read from ContactSelectOptions; the -1 default is passed unchanged to SelectionLimitChecker
     * and as intent_maxselect_person_count to each sub-picker.
     */
    private int maxSelect = -1;
    /**
     * Launch intent set by setIntent and replaced by handleResult. readIntentExtras, the forward
     * handlers and each sub-picker's forward_intent read it, so it must be set before updateTitle
     * runs.
     */
    Intent intent;
    /**
     * The value 1 selects forward/share handling. startPicker and startConfirm pass 1 ==
     * actionType as intent_is_confirm_to_share, and returnSelectionResult forwards when it is 1.
     */
    private int actionType = 0;
    private int taskId = -1;
    /**
     * Ids returned by TaskManager.request, kept so release can cancel the background queries.
     */
    private int whitelistRequestId = -2;
    private int whitePersonRequestId = -3;
    public int progressWhat = 0;
    /**
     * The four values resultType can take; dispatchResult switches on them after confirmation.
     */
    private final int typePersonList = 1;
    private final int typeOperateBusiness = 2;
    private final int typeGroup = 3;
    private final int typeSelectPersonId = 4;
    /**
     * Starts as a person-list result. resolveReturnType normally overwrites it, and handleResult,
     * handleSelectResult and createGroupAndShare can switch it later.
     */
    private int resultType = 1;
    /**
     * Target chat group for the share path. It comes from a shareGroupId result or a created
     * group, and is looked up in Cache when the selection goes to listView.handleIntent.
     */
    private String groupId;
    private String groupClass;
    private String intentFromType;
    /**
     * Launch extras, kept because restoreSelection and resolveReturnType read them again after
     * readIntentExtras.
     */
    private Bundle extras;
    private Uri mUri;
    /**
     * Created lazily on the first shareWebpage call and reused afterwards.
     */
    private ShareHelper shareHelper = null;
    private PersonListView listView;
    private PersonSourceFactory dataSource;
    private boolean isNewMsgFragmentSelect = false;
    private ContactSelectOptions selectOptions;
    private boolean initSelectOnCreate;
    /**
     * Forward/share helper built in initShareSelector. Several confirm paths hand it the selection
     * lists together with the out-contact lists.
     */
    private ShareTargetSelector shareSelector;
    Context context;
    private final int emptyFlag = 0;
    private PersonSelectPresenter presenter;
    private SelectBackConfig selectBackConfig;
    /**
     * Set once createGroupAndShare adopts a new group. After that, returnSelectionResult hands the
     * selection to that group instead of resolving contacts.
     */
    private boolean groupCreated;
    /**
     * Set through setShowBottom. When true, setAdminResult ends the screen with comma-joined
     * wbUserIds and names instead of the normal result.
     */
    private boolean setAdmins;
    /**
     * Passed to IntentHelper.sendMessageTo when a file is sent to a chosen group.
     */
    private boolean notFinishItself;

    /**
     * Only the context and the mode are fixed here; the rest is set up by updateTitle after
     * setView and setIntent.
     */
    public PersonSelectController(Context context, String type) {
        this.context = context;
        this.selectType = type;
    }

    /**
     * updateTitle calls this first, so a rerun from request code 2 starts from empty lists and
     * drops any lists an earlier showInitialSelection installed.
     */
    private void initLists() {
        allPersons = new ArrayList<Person>();
        cachePersons = new ArrayList<Person>();
        pendingPersons = new ArrayList<Person>();
        shareObjects = new ArrayList<Object>();
        selectedPersons = new ArrayList<Person>();
        selectedIds = new ArrayList<String>();
        outContacts = new ArrayList<Person>();
        outContactIds = new ArrayList<String>();
    }

    /**
     * Rebuilds the selection from persons, deduplicated by id, through RxUtils.subscribe. The
     * consumer then shows it and, when refresh is true, confirms it. This is the async counterpart
     * of addPersons and is picked in handleSelectResult when TeamSettings.isAsyncLoad() is on.
     */
    private void loadPersons(final List<Person> persons, final boolean refresh) {
        // The loading dialog appears only for large lists; for example, 1200 persons show it and
        // 999 do not. The consumer dismisses it.
        if (persons != null && persons.size() >= 1000) {
            LoadingDialogHelper.getInstance().showDialog(context, "");
        }

        RxUtils.subscribe(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> e) throws Exception {
                // Copies the input first, so the loop below does not iterate the caller's list
                // directly.
                List<Person> tempList = new ArrayList<Person>();
                if (persons != null) {
                    tempList.addAll(persons);
                }
                // The old selection is dropped even for null input. Then the early return skips
                // onNext, so the consumer never runs, the view is not refreshed and no result is
                // dispatched.
                selectedIds.clear();
                selectedPersons.clear();

                if (persons == null) {
                    return;
                }
                String targetId;
                for (Person tmpPerson : tempList) {
                    if (selectType.equals("B")) {
                        tmpPerson.sortLetter = CursorUtils.getResString(R.string.contact_general_contact);
                    }
                    targetId = tmpPerson.id;
                    // Keeps the first person for each id. For [p1, p2, p1'] where p1' shares p1's
                    // id, the selection becomes [p1, p2].
                    if (!selectedIds.contains(targetId)) {
                        selectedIds.add(targetId);
                        selectedPersons.add(tmpPerson);
                    }
                }

                e.onNext(new Object());
                e.onComplete();
            }
        }, new Consumer<Object>() {
            @Override
            public void accept(Object result) throws Exception {
                // Passes 1 as the refresh flag, as every other showSelected call here does except
                // the one in addItem.
                listView.showSelected(selectedPersons, selectedIds, 1);

                LoadingDialogHelper.getInstance().dismissDialog();

                // refresh carries intent_is_confirm_to_end. setSelectedPersons rebuilds the lists
                // without deduplicating and also fills the out-contact lists, and dispatchResult
                // then finishes the flow.
                if (refresh) {
                    setSelectedPersons(persons);
                    dispatchResult();
                }
            }
        });
    }

    /**
     * Every type value reaches the default branch, so the JSON's contents never change the
     * outcome: a confirm dialog with empty title and message is shown.
     */
    private void handleDialogType(JSONObject json) {
        int type = json.optInt("type");
        switch (type) {
            default:
                showDefaultConfirm("", "");
                break;
        }
    }

    /**
     * Handles request code 30 from the phone-number screen and turns its name and phone extras
     * into an ad-hoc person.
     */
    private void addPhoneResult(Intent data) {
        String name = data.getStringExtra("result_name_back");
        String phone = data.getStringExtra("result_phone_back");
        Person p = new Person();
        // A time-based id such as 12345_yzjend. The _yzjend suffix is how finishWithSelection and
        // createWxGroup recognise persons entered by phone.
        p.id = System.currentTimeMillis() + "_yzjend";
        p.defaultPhone = phone;
        // An empty name falls back to the phone number, so the person always has a visible label.
        p.name = StringUtils2.isEmpty(name) ? phone : name;
        // Goes through addItem, so the toggle, single-choice, forward cap and maxSelect rules all
        // apply to this person too.
        addItem(p.id, p, 1, false, 0);
    }

    // a light app launch always creates a group
    private void checkLightAppLaunch() {
        // Only launches with an appId switch to group creation and route the launch intent through
        // SchemeRouter.
        if (!StringUtils2.isBlank(appid)) {
            createGroup = "create";
            SchemeRouter.handleLaunchIntent((Activity) context);
        }
    }

    /**
     * Returns true when the person's top organisation id is in the light-app blacklist or the
     * person id is in blackPersonIds. When the light-app blacklist is null or empty it returns
     * false at once, without checking person ids.
     */
    public static boolean isBlocked(Person person) {
        if (blacklistLightApps == null || blacklistLightApps.isEmpty()) {
            return false;
        }
        if (person == null) {
            return false;
        }
        // A null or empty oid skips the organisation check and falls through to the person-id
        // check.
        String topOrgId = person.oid;
        if (!StringUtils2.isEmpty(topOrgId) && blacklistLightApps.contains(topOrgId)) {
            return true;
        }

        return isBlackPerson(person);
    }

    // read the info passed in by intent
    private void readIntentExtras(Intent data) {
        // With no intent, nothing is read, so the fields keep their defaults and createDataSource
        // later takes its default branch.
        if (data == null) {
            return;
        }
        isExtFriend = data.getBooleanExtra("intent_extra_extfriend", false);
        chatGroupId = data.getStringExtra("intent_extra_groupid");
        // Overwrites the static list for every instance, with null when the extra is absent.
        blacklistLightApps = data.getStringArrayListExtra("extra_blacklist_lightapp");
        whitelistLightApps = data.getStringArrayListExtra("extra_whitelist_lightapp");
        isFromAssignLeader = data.getBooleanExtra("intent_is_from_assign_leader", false);
        // Unchecked cast: the extra is expected to be a serialized ArrayList of ids. It is passed
        // on to the presenter and to each sub-picker.
        leaderIds = (ArrayList<String>) data.getSerializableExtra("intent_leaderid_list");
        isFromChatting = data.getBooleanExtra("intent_extra_from_chatting", false);
        isFromChatSettingExtGroup = data.getBooleanExtra("is_from_chatsetting_and_ext_group", false);
        isFromDeptAddPeople = data.getBooleanExtra("IS_FROM_DEPT_ADD_PEOPLE", false);
        isFromFindAppAdmin = data.getBooleanExtra("is_from_find_app_admin", false);
        showExtRecentList = data.getBooleanExtra("is_show_ext_recent_list", false);
        showExtRecentListWithoutMe = data.getBooleanExtra("is_show_ext_recent_list_without_me", false);
        isComeFromCreateGroup = data.getBooleanExtra("is_come_from_create_group", false);
        isFromDeptAddManager = data.getBooleanExtra("IS_FROM_DEPT_ADD_MANAGER", false);
        createExtGroupRemind = data.getBooleanExtra("CREATE_EXT_GROUP_REMIND", false);
        isFromCreateGroupChat = data.getBooleanExtra("is_from_create_groupchat", false);
        groupClass = data.getStringExtra("groupClass");
        isNewMsgFragmentSelect = data.getBooleanExtra("is_new_msg_fragment_to_select", false);
        forwardMultiMode = data.getBooleanExtra("forward_multi_mode", false);
        notFinishItself = data.getBooleanExtra("not_finish_itself", false);

        orgId = data.getStringExtra("OrgId");


        // The department add-people and add-manager flows force mode "A" and show the footer
        // whatever type the constructor got. listView must already be set here.
        if (isFromDeptAddPeople || isFromDeptAddManager) {
            selectType = "A";
            listView.setShowFooter(true);
        }

        // When the options are absent, blackPersonIds keeps its previous static value and
        // maxSelect stays -1.
        selectOptions = (ContactSelectOptions) data.getSerializableExtra("intent_personcontact_select_personcontactuiinfo");
        if (selectOptions != null) {
            blackPersonIds = selectOptions.getBlackPersonIds();
            showSelectAll = selectOptions.isShowSelectAll();

            // An empty button text from the options falls back to the default resource string.
            bottomBtnText = selectOptions.getBottomBtnText();
            if (TextUtils.isEmpty(bottomBtnText)) {
                bottomBtnText = CursorUtils.getResString(R.string.personcontactselect_default_btnText);
            }

            maxSelect = selectOptions.getMaxSelect();
        }
        // The Uri is only consulted for the appId when there are no extras, and again in
        // resolveReturnType for the "share" host.
        mUri = data.getData();
        extras = data.getExtras();
        actionType = data.getIntExtra("ActionType", 0);
        // Defaults to multiple choice. False makes addItem clear the selection before each add.
        multipleChoice = data.getBooleanExtra("is_multiple_choice", true);

        initSelectOnCreate = data.getBooleanExtra("is_initselectpersononcreate_choice", false);

        // When extras exist, the Uri's appId is ignored. Either way checkLightAppLaunch runs after
        // appid is set, because it reads that field.
        if (extras != null) {
            createGroup = extras.getString("grouplist");
            appid = extras.getString("appId");
            intentFromType = extras.getString("intent_is_from_type_key");
            isFromLightAppSelect = extras.getBoolean("intent_isfrom_light_app_selectPerson", false);
            selectPersonsRange = extras.getString("js_selectpersons_range");
            checkLightAppLaunch();
        } else if (mUri != null) {
            appid = mUri.getQueryParameter("appId");
            checkLightAppLaunch();
        }

        // The "sale" group class forces group creation. resolveReturnType runs afterwards and
        // reaches the same typeOperateBusiness through createGroup when no back config exists.
        if (TextUtils.equals(groupClass, "sale")) {
            resultType = typeOperateBusiness;
            createGroup = "create";
        }

        // check and assign the title for this select page
        applyAssignTitle();
        // get the determined return type
        resolveReturnType();
        // set up the top right button in forward mode
        setupForwardTopRightButton();
    }

    /**
     * Callers must pass a non-null person; isBlocked checks for null before delegating here.
     */
    public static boolean isBlackPerson(Person person) {
        if (blackPersonIds == null || blackPersonIds.isEmpty()) {
            return false;
        }

        return blackPersonIds.contains(person.id);
    }

    /**
     * Filters only when the light-app blacklist is non-empty. If only blackPersonIds is set, the
     * input list is returned as is, and null or empty input is also returned unchanged.
     */
    public static List<Person> filterBlacklist(List<Person> allPersons) {
        if (allPersons == null || allPersons.isEmpty() || (blacklistLightApps == null || blacklistLightApps.isEmpty())) {
            return allPersons;
        }

        List<Person> filtered = new ArrayList<Person>();

        for (Person p : allPersons) {
            if (!PersonSelectController.isBlocked(p)) {
                filtered.add(p);
            }
        }

        return filtered;
    }

    // handle for result of person select page in forward mode
    private void handleForwardResult(Activity activity, Intent data, List<Person> p) {
        // Exits when there is neither a result intent nor selected persons, and also when the
        // launch intent is missing or the activity is already finishing.
        if (data == null && p.isEmpty()) {
            return;
        }
        if (intent == null || activity == null || activity.isFinishing()) {
            return;
        }

        boolean multiForwardSend = false;
        // check multi forward status
        if (data != null) {
            // forward_multi_send decides whether the forward dialog opens at the end; without it,
            // only the selection is synced.
            multiForwardSend = data.getBooleanExtra("forward_multi_send", false);
        }
        // generate the forward content
        SendMessageItem shareMsg = null;
        List<SendMessageItem> shareMergeMsgs = null;
        if (data != null) {
            // The message extras are read from the launch intent, not from data. When neither is
            // present, data is replaced by the launch intent's forward_intent extra.
            shareMsg = (SendMessageItem) intent.getSerializableExtra("ShareMsg");
            shareMergeMsgs = (List<SendMessageItem>) intent.getSerializableExtra("ShareMergeMsgs");
        }
        if (shareMsg == null && shareMergeMsgs == null) {
            data = (Intent) intent.getParcelableExtra("forward_intent");
        }

        // the result of person select page
        List<Person> personList = new ArrayList<Person>();

        // An empty argument falls back to the list a sub-picker left in SelectedPersonStore. The
        // store is reset afterwards, so the list is consumed once.
        if (p == null || p.isEmpty()) {
            p = (List<Person>) SelectedPersonStore.getInstance().getObject();
        }
        if (p != null) {
            personList.addAll(p);
        }
        SelectedPersonStore.getInstance().setObject(null);

        // sync list
        if (personList.size() > 0) {
            selectedPersons.clear();
            selectedIds.clear();
            selectedPersons.addAll(personList);
            for (Person person : personList) {
                selectedIds.add(person.id);
            }
        } else {
            personList = selectedPersons;
        }
        listView.showSelected(personList, selectedIds, 1);

        if (multiForwardSend && personList != null) {
            // Forwarding is capped at 9 targets; with 10 selected, a toast is shown and nothing is
            // sent. addItem applies the same cap while selecting.
            if (personList.size() > 9) {
                ToastUtils.showShortToast(activity, activity.getString(R.string.forward_max_count));
                return;
            }

            // send the shared objects one by one
            if (shareObjects != null && shareObjects.size() > 0) {
                List<SendMessageItem> msgs = ChatMessageFactory.buildMessagesFromSelection(shareObjects, groupId);
                data = new Intent();
                data.putExtra("BundleShareManyMsgAlone", (Serializable) msgs);
                data.putExtra("toChat", intent.getBooleanExtra("toChat", false));
            }

            List<ForwardTarget> mNeedShow = new ArrayList<ForwardTarget>();
            // The persons are added as ForwardTarget values, so Person must be assignable to
            // ForwardTarget for this to compile.
            mNeedShow.addAll(personList);
            ForwardHelper.showFromIntent(activity, mNeedShow, data);
        }
    }

    // handle for result of person select page when not in forward mode
    private void handleSelectResult(Intent data, Activity activity, List<Person> p) {
        // Handles results from the group list, external-friend and other pickers when not in
        // forward mode; a null intent is ignored.
        if (data == null) {
            return;
        }
        String id = data != null ? data.getStringExtra("shareGroupId") : "";
        // A returned shareGroupId retargets confirmation to that existing group: group creation is
        // dropped and resultType becomes typeOperateBusiness.
        if (!TextUtils.isEmpty(id)) {
            groupId = id;
            createGroup = "";
            resultType = typeOperateBusiness;
        }
        ChatGroup group = data != null ? (ChatGroup) data.getSerializableExtra("is_from_shareobjects") : null;
        SendMessageItem msgItem = data != null ? (SendMessageItem) data.getSerializableExtra("intent_sendlocalfile_sharemsg") : null;
        // forward to target
        if (group != null) {
            if (msgItem != null) {
                IntentHelper.sendMessageTo(activity, msgItem, group, shareSelector.shareMergeMsgs, shareSelector.shareMergeGroupId, shareSelector.shareMergeGroupName, shareSelector.shareMergeGroupType, notFinishItself);
            } else {
                shareSelector.shareToGroup(activity, group, null);
            }
        } else {
            List<Person> personList = new ArrayList<Person>();
            // Same fallback as in handleForwardResult: an empty argument means the persons are
            // taken from SelectedPersonStore, which is reset afterwards.
            if (p == null || p.isEmpty()) {
                p = (List<Person>) SelectedPersonStore.getInstance().getObject();
            }
            if (p != null) {
                personList.addAll(p);
            }
            SelectedPersonStore.getInstance().setObject(null);

            // In set-admins mode this ends the screen with the admin result; the code below still
            // runs afterwards.
            setAdminResult(activity, personList);

            // intent_is_confirm_to_end means the sub-picker's confirm button should finish the
            // whole flow, not just update the selection.
            boolean isConfirmToEnd = data != null ? data.getBooleanExtra("intent_is_confirm_to_end", false) : false;

            // Mode "B" relabels every loaded person with the general-contact sort letter, as
            // addPersons does for selected persons.
            if (TextUtils.equals(selectType, "B") && allPersons != null && !allPersons.isEmpty()) {
                for (int i = 0; i < allPersons.size(); i++) {
                    allPersons.get(i).sortLetter = CursorUtils.getResString(R.string.contact_general_contact);
                }
            }

            // Synchronous path: replace the selection, then confirm at once if asked. The async
            // path hands both steps to loadPersons.
            if (!TeamSettings.isAsyncLoad()) {
                addPersons(personList, true);
                if (isConfirmToEnd) {
                    setSelectedPersons(personList);
                    dispatchResult();
                }
            } else {
                loadPersons(personList, isConfirmToEnd);
            }
        }
    }

    /**
     * Shares the group's invite page through ShareHelper. The response supplies the URL, title and
     * description, and the app icon becomes the thumbnail.
     */
    private void shareWebpage(ShareInfoResponse response, String shareKey) {
        if (shareHelper == null) {
            shareHelper = new ShareHelper(context);
        }
        ShareInfo2 info = new ShareInfo2();
        // Target and type codes are fixed values passed to ShareHelper as is.
        info.shareTarget = 2;
        info.isShareToFriendCircle = false;
        info.shareType = 3;
        info.shareUrl = response.url;
        info.shareTitle = response.weixinTitle;
        info.shareContent = response.weixinDesc;
        // decodeResource can return null. In that case the share goes out without thumbnail bytes.
        Bitmap cb = BitmapFactory.decodeResource(context.getResources(), R.drawable.app_icon);
        if (cb != null)
            info.thumbData = BitmapHelper.toPngBytes(cb, true);
        shareHelper.shareByTarget(info, shareKey);
    }

    /**
     * Department add-people shows its unassigned warning. Otherwise a JS-supplied range forces
     * mode "A" with a divider and the assign warning; with neither, nothing changes.
     */
    private void applyAssignTitle() {
        if (isFromDeptAddPeople) {
            listView.showWarning(context.getResources().getString(R.string.personcontactselect_unallot_persons));
        } else if (!StringUtils2.isEmpty(selectPersonsRange)) {
            selectType = "A";
            listView.setShowDivider(true);
            listView.showWarning(context.getResources().getString(R.string.personcontactselect_person_assing_person));
        }
    }

    // 决定点击完成按钮后，联系人列表的返回类型
    // resolve the return type while click the ok button
    private void resolveReturnType() {

        // A SelectBackConfig from the caller takes precedence over every inferred rule below.
        if (extras != null) {
            selectBackConfig = (SelectBackConfig) extras.getSerializable("personcontactselect_needresult_type");
        }
        if (selectBackConfig == null) {
            // Without a config, forward mode (actionType 1) or a pending "create" gives a business
            // result; every other case, including the task and light-app origins, returns the
            // person list.
            if (1 == actionType) {
                resultType = typeOperateBusiness;
            } else if (!StringUtils2.isBlank(createGroup) && "create".equals(createGroup)) {
                resultType = typeOperateBusiness;
            } else if ("is_from_create_task".equals(intentFromType)) {
                resultType = typePersonList;
            } else if ("is_from_lightapp".equals(intentFromType)) {
                resultType = typePersonList;
            } else {
                resultType = typePersonList;
            }
        } else {
            // Flags are checked in order and the first true one wins. If none is set, resultType
            // keeps its earlier value, for example typeOperateBusiness from the "sale" group
            // class.
            if (selectBackConfig.isNeedPersonListBack()) {
                resultType = typePersonList;
            } else if (selectBackConfig.isNeedOperateBusinessBack()) {
                resultType = typeOperateBusiness;
            } else if (selectBackConfig.isNeedGroupBack()) {
                resultType = typeGroup;
            } else if (selectBackConfig.isNeedSelectPersonId()) {
                resultType = typeSelectPersonId;
            }
        }

        if (mUri != null) {
            // A Uri whose host is "share" overrides everything above. For example, a config asking
            // for the person list still ends as typeOperateBusiness with createGroup "create".
            if ("share".equals(mUri.getHost())) {
                createGroup = "create";
                resultType = typeOperateBusiness;
            }
        }
    }

    private void returnSelectionResult() {
        // Falls back to the share selector's objects when none were set through showTabs.
        if (shareObjects == null || shareObjects.size() == 0) {
            shareObjects = shareSelector.shareObjects;
        }

        // forward content
        if (shareObjects != null && shareObjects.size() > 0) {
            actionType = 1;
            shareSelector.actionType = 1;
        } else {
            shareSelector.shareAsFile = false;
        }

        if (1 == actionType) {
            // Builds the confirm message from the names joined by "、"; selected persons Ann, Bo
            // and Cy give "Ann、Bo、Cy". An empty selection sends nothing.
            if (selectedPersons != null && selectedPersons.size() > 0) {
                String msg = "";
                String title = CursorUtils.getResString(R.string.personcontact_select_make_sure_share_to_new_group);
                int len = selectedPersons.size();
                for (int i = 0; i < len; i++) {
                    msg = i != len - 1 ? msg + selectedPersons.get(i).name + "、" : msg + selectedPersons.get(i).name;
                }
                shareSelector.forwardToTargets(title, msg, false, selectedIds, selectedPersons, outContactIds, outContacts);
            }
        } else if (!StringUtils2.isBlank(createGroup) && "create".equals(createGroup)) {
            // prepareOutContacts rebuilds selectedIds and the out-contact lists from
            // selectedPersons before they are handed on.
            prepareOutContacts();
            // A light-app launch opens the selector's person-selection handling with the ids as an
            // array. Other launches resolve the contacts and share.
            if (!StringUtils2.isBlank(appid)) {
                shareSelector.openPersonSelection((Activity) context, selectedIds.toArray(new String[selectedIds.size()]), selectedPersons);
            } else {
                shareSelector.resolveAndShare(false, selectedIds, selectedPersons, outContactIds, outContacts);
            }
            if (isExtFriend) {
                TrackUtils.reportSimple("new_businesschat_confirm");
            }
        } else {
            // After createGroupAndShare has adopted a group, the selection is handed to
            // listView.handleIntent for that group. A cache miss is replaced by a stub ChatGroup
            // carrying only the id.
            if (groupCreated) {
                Intent tmpIntent = new Intent();
                tmpIntent.putExtra("personId", selectedIds.toArray(new String[selectedIds.size()]));
                tmpIntent.putExtra("intent_from_selectReplyContact_addGroupUsers", (Serializable) selectedPersons);
                if (outContactIds != null && !outContactIds.isEmpty()) {
                    tmpIntent.putExtra("personIdOutContact", (Serializable) outContactIds);
                }
                ChatGroup g = Cache.loadGroup(groupId);
                if (g == null) {
                    g = new ChatGroup();
                    g.groupId = groupId;
                }
                listView.handleIntent(tmpIntent, g, 2, null, true);
            } else if (!TextUtils.isEmpty(groupId)) {
                shareSelector.resolveExtContacts(selectedIds, selectedPersons, outContactIds, outContacts, true);
            }
        }
    }

    /**
     * Rebuilds selectedIds from selectedPersons and splits out the external persons, recognised by
     * pinyin equal to ServerConfig.extSuffix. Existing out-contact lists are cleared and reused
     * rather than replaced.
     */
    private void prepareOutContacts() {
        if (outContactIds == null) {
            outContactIds = new ArrayList<String>();
        } else {
            outContactIds.clear();
        }
        if (outContacts == null) {
            outContacts = new ArrayList<Person>();
        } else {
            outContacts.clear();
        }
        selectedIds.clear();
        for (Person p : selectedPersons) {
            selectedIds.add(p.id);
            if (ServerConfig.extSuffix.equals(p.pinyin)) {
                outContacts.add(p);
                outContactIds.add(p.id);
            }
        }
        // Department add-people confirms are also reported to TrackUtils.
        if (isFromDeptAddPeople) {
            TrackUtils.reportSimple("contact_mem_add_confirm");
            TrackUtils.reportWithLabel("contact_mem_add_tap", "联系人");
        }
    }

    // after clicking ok button
    private void dispatchResult() {
        // Runs after confirmation. typeGroup has no action here, so a group-only back config
        // leaves the screen open.
        switch (resultType) {
            case typePersonList:
                handleCommonDialog((Activity) context);
                break;
            case typeOperateBusiness:
                returnSelectionResult();
                break;
            case typeGroup:
                break;
            case typeSelectPersonId:
                finishWithSelection((Activity) context);
                break;
            default:
                break;
        }
    }

    private void loadFilterOptions() {
        // Runs only for the create-group-chat flow or when the options ask to hide empty header
        // sections.
        if (isFromCreateGroupChat || (selectOptions != null && selectOptions.isFilterEmptyHeaderView())) {
            TaskManager.request(null, new TaskManager.TaskCallback<Object>() {
                // The callback's fields carry the query results from run into success or fail.
                boolean hideOrganization = false;
                boolean noExtFriends = false;
                boolean hideGroup = false;

                @Override
                public void run(Object data) throws AbsException {
                    // Hides each header section that has no data: no department cache, no
                    // external-friend status or no cached groups.
                    hideOrganization = !Cache.hasDeptCache();
                    noExtFriends = PersonDataHelper.getInstance().countExtStatus() <= 0;
                    hideGroup = GroupCacheDao.getGroupCount() <= 0;
                }

                @Override
                public void success(Object data) {
                    if (selectOptions == null) {
                        selectOptions = new ContactSelectOptions();
                    }
                    // A section with data is turned on when the options already enabled it or when
                    // coming from create-group-chat; otherwise its option value is left as is.
                    if (hideOrganization) {
                        selectOptions.setShowOrganizationView(false);
                    } else if (selectOptions.isShowOrganizationView() || isFromCreateGroupChat) {
                        selectOptions.setShowOrganizationView(true);
                    }
                    if (hideGroup) {
                        selectOptions.setShowGroupView(false);
                    } else if (selectOptions.isShowGroupView() || isFromCreateGroupChat) {
                        selectOptions.setShowGroupView(true);
                    }
                    if (noExtFriends) {
                        selectOptions.setShowExtraFriendView(false);
                    } else if (selectOptions.isShowExtraFriendView()) {
                        selectOptions.setShowExtraFriendView(true);
                    }

                    // The create-group-chat flow always hides both role-tag areas.
                    if (isFromCreateGroupChat) {
                        selectOptions.setShowNavOrgActivityRoleTags(false);
                        selectOptions.setShowHeaderCompanyRoleTags(false);
                    }
                    listView.showDetail(selectOptions);
                }

                @Override
                public void fail(Object data, AbsException e) {
                    // On failure, fresh options are built that show every section that has data
                    // and hide both role-tag areas, and the caller's options are not modified.
                    ContactSelectOptions tempOptions = new ContactSelectOptions();
                    if (hideOrganization) {
                        tempOptions.setShowOrganizationView(false);
                    } else {
                        tempOptions.setShowOrganizationView(true);
                    }
                    if (hideGroup) {
                        tempOptions.setShowGroupView(false);
                    } else {
                        tempOptions.setShowGroupView(true);
                    }
                    if (noExtFriends) {
                        tempOptions.setShowExtraFriendView(false);
                    } else {
                        tempOptions.setShowExtraFriendView(true);
                    }
                    tempOptions.setShowNavOrgActivityRoleTags(false);
                    tempOptions.setShowHeaderCompanyRoleTags(false);
                    listView.showDetail(tempOptions);
                }
            });
        }
    }

    private void loadCompanyRoleTags() {
        // When the options hide the company role tags, no request is sent and the count is hidden.
        // With no options the request is always sent.
        if (selectOptions != null) {
            if (!selectOptions.isShowHeaderCompanyRoleTags()) {
                listView.setShowCount(false);
                return;
            }
        }
        CompanyRoleTagRequest request = new CompanyRoleTagRequest(new NetworkResponse2.RequestCallback<Boolean>() {
            @Override
            protected void onSuccess(Boolean isCompanyUser) {
                applyState(isCompanyUser);
            }

            @Override
            protected void onError(NetworkException error) {
                // A failed request hides the count, the same as a negative answer.
                listView.setShowCount(false);
            }

            private void applyState(Boolean isCompanyUser) {
                listView.setShowCount(isCompanyUser);
            }
        });
        RequestManager.getInstance().executeAsync(request);
    }

    private void loadLinkSpaceState() {
        // The space-user request is sent only when the options ask for the link-space entry;
        // otherwise, and on error, loading is switched off.
        if (selectOptions != null && selectOptions.isShowLinkSpace()) {
            IsSpaceUserRequest action = new IsSpaceUserRequest(new NetworkResponse2.RequestCallback<Boolean>() {
                @Override
                protected void onSuccess(Boolean isLinkSpace) {
                    applyState(isLinkSpace);
                }

                @Override
                protected void onError(NetworkException error) {
                    listView.setLoading(false);
                }

                private void applyState(Boolean isLinkSpace) {
                    listView.setLoading(isLinkSpace);
                }
            });
            RequestManager.getInstance().executeAsync(action);
        } else {
            listView.setLoading(false);
        }
    }

    private void handleMultiForwardAndFinish() {
        // Reads the launch intent directly, so it needs setIntent to have been called. When
        // multi_forward_and_finish is set, the launch intent itself is treated as a multi-send
        // forward result.
        boolean multiForwardFlag = intent.getBooleanExtra("multi_forward_and_finish", false);
        if (!multiForwardFlag) {
            return;
        }
        intent.putExtra("forward_multi_send", true);
        handleForwardResult((Activity) context, intent, null);
    }

    private void initPresenter() {
        // The presenter loads the persons and reports back through this controller as listener.
        // The chat group id doubles as its keyword.
        presenter = new PersonSelectPresenter(context, selectType, isFromChatting, isFromAssignLeader, leaderIds);
        presenter.setDataSource(dataSource);
        presenter.setListener(this);
        presenter.setKeyword(chatGroupId);
        // Search mode follows forward-multi mode, but personal space or the find-app-admin flow
        // turns it on regardless.
        presenter.setSearchMode(forwardMultiMode);
        if (UserPrefs.isPersonalSpace() || isFromFindAppAdmin) {
            presenter.setSearchMode(true);
        }
        presenter.start();
    }

    private void initShareSelector() {
        // The selector is started and asked to process its own result before groupClass and the
        // new-chat flag are set, so those values are not present during start.
        shareSelector = new ShareTargetSelector(intent, context);
        shareSelector.setView(this);
        shareSelector.start();
        shareSelector.handleSelectionResult();
        shareSelector.setGroupClass(groupClass);
        shareSelector.setNewChatConfirm(isNewMsgFragmentSelect);
    }

    private void createDataSource() {
        // The first matching condition decides the person source, and each branch passes its own
        // fixed code to PersonSourceFactory. Personal space is checked first, and the default
        // branch uses code 3.
        if (UserPrefs.isPersonalSpace()) {
            dataSource = new PersonSourceFactory(7);
        } else if (isFromFindAppAdmin) {
            dataSource = new PersonSourceFactory(9);
        } else if (isFromDeptAddPeople) { //是否显示未分配人员
            showMe = true;
            dataSource = new PersonSourceFactory(1);
        } else if (isFromDeptAddManager) {
            showMe = true;
            dataSource = new PersonSourceFactory(2);
        } else if (!StringUtils2.isEmpty(selectPersonsRange)) {
            dataSource = new PersonSourceFactory(4, selectPersonsRange);
        } else if (showExtRecentList) {
            // Mode "B" passes an extra argument to the recent-list source: "true" here, and the
            // isExtFriend value in the without-me branch below.
            if ("B".equals(selectType)) {
                dataSource = new PersonSourceFactory(5, "true");
            } else {
                dataSource = new PersonSourceFactory(5);
            }
        } else if (showExtRecentListWithoutMe) {
            showMe = true;
            if ("B".equals(selectType)) {
                dataSource = new PersonSourceFactory(8, String.valueOf(isExtFriend));
            } else {
                dataSource = new PersonSourceFactory(8);
            }

        } else if (forwardMultiMode) {
            dataSource = new PersonSourceFactory(6);
        } else {
            // Without special flags, options asking to show the current user switch to source 2
            // with the footer; otherwise, and with no options, source 3 is used.
            if (selectOptions != null) {
                if (selectOptions.isShowMe()) {
                    showMe = true;
                    dataSource = new PersonSourceFactory(2);
                    listView.setShowFooter(true);
                } else {
                    showMe = false;
                    dataSource = new PersonSourceFactory(3);
                }
            } else {
                showMe = false;
                dataSource = new PersonSourceFactory(3);
            }
        }
    }

    private void setupForwardTopRightButton() {
        // forward mode, set the top right button
        if (forwardMultiMode) {
            // Only works when the view is a PersonContactsSelectActivity; other views get no
            // single-choice button.
            PersonContactsSelectActivity forwardActivity = null;
            if (listView != null && listView instanceof PersonContactsSelectActivity) {
                forwardActivity = (PersonContactsSelectActivity) this.listView;
            }
            if (forwardActivity != null) {
                forwardActivity.getTitleBar().setRightBtnStatus(View.VISIBLE);
                forwardActivity.getTitleBar().setRightBtnText(CursorUtils.getResString(R.string.personcontact_select_single_choice));
                final PersonContactsSelectActivity forwardActivity_tmp = forwardActivity;
                ((PersonContactsSelectActivity) this.listView).getTitleBar().setTopRightClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The single-choice button closes this page and empties
                        // SelectedPersonStore, so no stale selection reaches the next screen.
                        TrackUtils.reportSimple("msg_forward_single");
                        forwardActivity_tmp.finish();
                        SelectedPersonStore.getInstance().clear();
                    }
                });
            }
        }
    }

    private void handleCommonDialog(Activity activity) {
        // With a common dialog configured, non-empty content is parsed as JSON and the dialog is
        // shown. Empty content or a parse exception returns the persons directly instead.
        if (selectOptions != null && selectOptions.isShowCommonDialog()) {
            try {
                if (!StringUtils2.isEmpty(selectOptions.getCommonDialogContent())) {
                    JSONObject jsonObject = new JSONObject(selectOptions.getCommonDialogContent());
                    if (jsonObject != null) {
                        handleDialogType(jsonObject);
                    }
                } else {
                    returnSelectedPersons(activity);
                }
            } catch (Exception e) {
                returnSelectedPersons(activity);
            }
        } else {
            returnSelectedPersons(activity);
        }
    }

    /**
     * Hands the selection back through SelectedPersonStore, not the result intent, which stays
     * empty. It then finishes the activity and reports success for the launch intent's
     * callback_id.
     */
    private void returnSelectedPersons(Activity activity) {
        Intent result = new Intent();
        SelectedPersonStore.getInstance().setObject(selectedPersons);

        activity.setResult(Activity.RESULT_OK, result);
        finishActivity(activity);

        RouteBuilder.deliverSuccess(intent.getStringExtra("callback_id"), null);
    }

    /**
     * If any selected person was entered by phone (id ending in _yzjend), the selector first
     * resolves the external contacts. Otherwise external persons are checked before finishing.
     */
    private void finishWithSelection(Activity activity) {
        List<Person> extrPersons = new ArrayList<Person>();
        if (selectedPersons != null && selectedPersons.size() > 0) {
            for (int i = 0; i < selectedPersons.size(); i++) {
                if (selectedPersons.get(i).id.endsWith("_yzjend")) {
                    extrPersons.add(selectedPersons.get(i));
                }
            }
        }

        if (extrPersons.size() > 0) {
            shareSelector.resolveExtContacts(selectedIds, selectedPersons, outContactIds, outContacts, false);
        } else {
            checkExtPersonsAndFinish(isFromCreateGroupChat, selectedPersons);
        }
    }

    /**
     * Both branches call finish.
     */
    private void finishActivity(Activity activity) {
        if (activity instanceof PersonContactsSelectActivity) {
            ((PersonContactsSelectActivity) activity).finish();
        } else {
            activity.finish();
        }
    }

    /**
     * Cancel has no listener; confirm returns the selection.
     */
    private void showDefaultConfirm(String personNum, String confirmMethods) {
        DialogClickListener listener = new DialogClickListener() {
            @Override
            public void onButtonClick(View v) {
                returnSelectedPersons((Activity) context);
            }
        };
        DialogUtils.showDialogWithOptions((Activity) context, personNum, confirmMethods,
                CursorUtils.getResString(R.string.cancel), null,
                CursorUtils.getResString(R.string.confirm), listener, false, false);
    }

    // set the currently selected list
    private void setSelectedPersons(List<Person> list) {
        // Replaces the selection with list in order, without deduplicating, and rebuilds the
        // out-contact lists. A null list leaves the selection empty and the out-contact lists
        // untouched.
        selectedIds.clear();
        selectedPersons.clear();
        if (list != null) {
            if (outContactIds == null) {
                outContactIds = new ArrayList<String>();
            } else {
                outContactIds.clear();
            }
            if (outContacts == null) {
                outContacts = new ArrayList<Person>();
            } else {
                outContacts.clear();
            }
            for (Person p : list) {
                selectedIds.add(p.id);
                selectedPersons.add(p);
                if (ServerConfig.extSuffix.equals(p.pinyin)) {
                    outContacts.add(p);
                    outContactIds.add(p.id);
                }
            }
        }
    }

    /**
     * Handles request code 4 from the colleague search. "Finish" true ends the flow with the
     * returned persons; otherwise the returned list replaces the selection and the screen stays
     * open.
     */
    private void handleFinishIntent(Activity activity, Intent data) {
        if (data == null) {
            return;
        }
        if (data.getBooleanExtra("Finish", false)) {
            List<Person> dataPersons = new ArrayList<Person>();
            // The store is reset after reading, so the list is consumed once.
            List<Person> tmpDataPersons = (List<Person>) SelectedPersonStore.getInstance().getObject();

            if (tmpDataPersons != null) {
                dataPersons.addAll(tmpDataPersons);
            }
            SelectedPersonStore.getInstance().setObject(null);

            // Only selectedPersons is replaced in this branch, and the persons are what
            // returnSelectedPersons hands back.
            selectedPersons.clear();
            if (dataPersons != null) {
                selectedPersons.addAll(dataPersons);
            }

            handleCommonDialog((Activity) context);
            // finishActivity is also called here when no common dialog is configured.
            if (selectOptions == null || !selectOptions.isShowCommonDialog()) {
                finishActivity(activity);
            }
        } else {
            List<Person> newPersons = new ArrayList<Person>();
            List<Person> tmpNewPersons = (List<Person>) SelectedPersonStore.getInstance().getObject();

            if (tmpNewPersons != null) {
                newPersons.addAll(tmpNewPersons);
            }
            SelectedPersonStore.getInstance().setObject(null);

            // Rebuilds both lists from the returned persons so they stay index-aligned.
            selectedPersons.clear();
            selectedIds.clear();
            if (newPersons != null) {
                selectedPersons.addAll(newPersons);
                for (Person person : newPersons) {
                    selectedIds.add(person.id);
                }
            }
            listView.showSelected(selectedPersons, selectedIds, 1);
        }
    }

    /**
     * In set-admins mode, returns ids and names as comma-terminated strings and finishes. Persons
     * with wbUserId u1 and u2 give "u1,u2,". Otherwise it does nothing.
     */
    private void setAdminResult(Activity activity, List<Person> dp) {
        if (!setAdmins) {
            return;
        }
        StringBuilder ids = new StringBuilder();
        StringBuilder names = new StringBuilder();
        for (Person p : dp) {
            ids.append(p.wbUserId).append(",");
            names.append(p.name).append(",");
        }

        Intent data = new Intent();
        data.putExtra("key_set_admins", ids.toString());
        data.putExtra("key_set_adminsnames", names.toString());
        activity.setResult(Activity.RESULT_OK, data);
        finishActivity(activity);
    }

    /**
     * Asks the server for the group's share info. On success the group becomes the confirm target
     * and its page is shared.
     */
    private void createGroupAndShare(final ChatGroup group, final String shareKey) {
        GroupQrcodeShareRequest request = new GroupQrcodeShareRequest();
        // A null group sends a null groupId.
        request.groupId = group == null ? null : group.groupId;
        request.extId = CurrentUser.get().getExtId();

        final ShareInfoResponse result = new ShareInfoResponse();
        NetRequestHelper.execute4((Activity) context, request, result, new ResultCallback() {
            @Override
            public void onResult(Object o) {
                handleResponse((BaseResponse) o);
            }

            public void handleResponse(BaseResponse k) {
                // The list selection is cleared whatever the outcome. A failed response reports a
                // null group to the view.
                listView.clearSelection();
                if (k.isSuccess()) {
                    listView.onPersonClick(group);

                    ShareInfoResponse response = (ShareInfoResponse) k;
                    String mailListGroupId = group != null ? group.groupId : null;
                    // A group with an id becomes the new target. rebuildPresenter receives
                    // selectedPersons before both selection lists are cleared, and the empty
                    // selection is then shown.
                    if (!TextUtils.isEmpty(mailListGroupId)) {
                        groupId = mailListGroupId;
                        createGroup = "";
                        resultType = typeOperateBusiness;
                        groupCreated = true;
                        chatGroupId = groupId;
                        rebuildPresenter(selectedPersons);
                        if (selectedIds != null) {
                            selectedIds.clear();
                        }
                        if (selectedPersons != null) {
                            selectedPersons.clear();
                        }
                        listView.showSelected(selectedPersons, selectedIds, 1);
                    }
                    // The webpage is shared even when the group had no id.
                    shareWebpage(response, shareKey);
                } else {
                    listView.onPersonClick(null);
                }
            }
        });
    }

    /**
     * Looks up the whitelisted person ids in the background and appends found persons to the
     * selection without clearing it. Null or empty input sends no query.
     */
    private void loadWhitePersonIds(final ContactSelectOptions selectOptions) {
        if (selectOptions == null || selectOptions.getWhitePersonIds() == null || selectOptions.getWhitePersonIds().size() <= 0) {
            return;
        }
        whitePersonRequestId = TaskManager.request(null, new TaskManager.TaskCallback<Object>() {
            List<Person> pList = null;

            @Override
            public void run(Object data) throws AbsException {
                pList = PersonDataHelper.getInstance().queryByIds(selectOptions.getWhitePersonIds());
            }

            @Override
            public void success(Object data) {
                if (pList != null && !pList.isEmpty()) {
                    addPersons(pList, false);
                }
            }

            // Failures are ignored; the selection stays as it was.
            @Override
            public void fail(Object data, AbsException e) {

            }
        });
    }

    /**
     * Creates accounts for the persons entered by phone, then either opens the group screen with
     * wxGroupId (toWxGroup) or creates a group from the selection.
     */
    private void createWxGroup(final boolean toWxGroup, final String wxGroupId, final String shareKey) {
        List<Person> filterPersons = ShareTargetSelector.filterYzjEndContacts(selectedPersons);
        // When the filter yields nothing, no accounts are requested and the next step runs at once
        // with the current selection.
        if (filterPersons == null || filterPersons.size() <= 0) {
            if (toWxGroup) {
                listView.clearSelection();
                Intent intent = new Intent(context, ShareToWxCreateGroupActivity.class);
                intent.putExtra("wx_share_group_id", wxGroupId);
                SelectedPersonStore.getInstance().setObject(selectedIds);
                context.startActivity(intent);
            } else {
                createGroupFromSelection(shareKey);
            }
            return;
        }

        String buildContacts = ShareTargetSelector.buildContactsJson(filterPersons);
        // An empty JSON payload stops here without any next step or view update.
        if (StringUtils2.isEmpty(buildContacts)) {
            return;
        }
        CreateBatchUnverifiedUserRequest temRequest = new CreateBatchUnverifiedUserRequest(new NetworkResponse2.RequestCallback<UnverifiedUserList>() {
            @Override
            protected void onSuccess(UnverifiedUserList result) {
                List<UnverifiedUser> extNetContacts = result.getExtIds();
                // An empty server answer stops silently: no group is created and the selection is
                // unchanged.
                if (extNetContacts == null || extNetContacts.isEmpty()) {
                    return;
                }

                List<String> tmpOuterPersonIds = new ArrayList<String>();
                List<Person> tmpOuterPersons = new ArrayList<Person>();

                for (int i = 0; i < extNetContacts.size(); i++) {
                    Person tmpP = ShareTargetSelector.toContact(extNetContacts.get(i));
                    Person p;
                    if (tmpP != null) {
                        // Reuses a locally stored person with the same id; otherwise saves the new
                        // one. Either way it is appended to both the field out-contact lists and
                        // the temporary lists.
                        p = PersonDataHelper.getInstance().getByPersonId(tmpP.id);
                        if (p == null) {
                            PersonDataHelper.getInstance().saveOne(tmpP);
                            p = tmpP;
                        }
                        outContacts.add(p);
                        tmpOuterPersons.add(p);
                    } else {
                        continue;
                    }

                    outContactIds.add(p.id);
                    tmpOuterPersonIds.add(p.id);
                }
                List<Person> tmpPersons = new ArrayList<Person>();
                List<String> tmpPersonsIds = new ArrayList<String>();
                // Rebuilds the selection without the _yzjend persons and appends the newly created
                // ones. For example, [p1, 12345_yzjend] plus returned e1 becomes [p1, e1].
                for (int k = 0; k < selectedPersons.size(); k++) {
                    if (selectedPersons.get(k).id.endsWith("_yzjend")) {
                        continue;
                    }
                    tmpPersons.add(selectedPersons.get(k));
                    tmpPersonsIds.add(selectedPersons.get(k).id);
                }

                if (tmpOuterPersons != null && tmpOuterPersons.size() > 0) {
                    tmpPersons.addAll(tmpOuterPersons);
                }
                if (tmpOuterPersonIds != null && tmpOuterPersonIds.size() > 0) {
                    tmpPersonsIds.addAll(tmpOuterPersonIds);
                }
                if (tmpPersons != null && selectedPersons != null) {
                    selectedPersons.clear();
                    selectedPersons.addAll(tmpPersons);
                }
                if (tmpPersonsIds != null && selectedIds != null) {
                    selectedIds.clear();
                    selectedIds.addAll(tmpPersonsIds);
                }

                // Continues exactly as the no-account path above, now with the resolved selection.
                if (toWxGroup) {
                    listView.clearSelection();
                    Intent intent = new Intent(context, ShareToWxCreateGroupActivity.class);
                    intent.putExtra("wx_share_group_id", wxGroupId);
                    SelectedPersonStore.getInstance().setObject(selectedIds);
                    context.startActivity(intent);
                } else {
                    createGroupFromSelection(shareKey);
                }
            }

            @Override
            protected void onError(NetworkException error) {
                // On error, only the list selection is cleared and neither next step runs.
                listView.clearSelection();
            }
        });
        // The contacts JSON goes out Base64-encoded in the platform default charset, with
        // createSpace set to 1.
        temRequest.setUserStr(new String(Base64.encodeBase64(buildContacts.getBytes())));
        temRequest.setCreateSpace(1);
        RequestManager.getInstance().executeAsync(temRequest);
    }

    private void loadWhiteWbUsers(final ContactSelectOptions selectOptions) {
        if (selectOptions == null || selectOptions.getWhiteWbUserId() == null || selectOptions.getWhiteWbUserId().size() <= 0) {
            return;
        }
        // Same as loadWhitePersonIds but keyed by wbUserId, and the external-friend option is
        // passed to the lookup. It stores its task id in the same field.
        whitePersonRequestId = TaskManager.request(null, new TaskManager.TaskCallback<Object>() {
            List<Person> pList = null;

            @Override
            public void run(Object data) throws AbsException {
                pList = PersonDataHelper.getInstance().getByWbUserIds(selectOptions.getWhiteWbUserId(), selectOptions.isShowExtraFriendView());
            }

            @Override
            public void success(Object data) {
                if (pList != null && !pList.isEmpty()) {
                    addPersons(pList, false);
                }
            }

            @Override
            public void fail(Object data, AbsException e) {
            }
        });
    }

    /**
     * Same setup as initPresenter, but first seeds the new presenter with the given persons
     * through setExtraPersons.
     */
    private void rebuildPresenter(List<Person> allAfterChoose) {
        presenter = new PersonSelectPresenter(context, selectType, isFromChatting, isFromAssignLeader, leaderIds);
        presenter.setExtraPersons(allAfterChoose);
        presenter.setDataSource(dataSource);
        presenter.setListener(this);
        presenter.setKeyword(chatGroupId);
        presenter.setSearchMode(forwardMultiMode);
        if (UserPrefs.isPersonalSpace() || isFromFindAppAdmin) {
            presenter.setSearchMode(true);
        }
        presenter.start();
    }

    /**
     * When createGroup is true, collects up to two external persons. Only the first name and
     * whether there is more than one are needed for the message.
     */
    private void checkExtPersonsAndFinish(boolean createGroup, List<Person> extrPersons) {
        List<Person> extContacts = new ArrayList<Person>();
        if (createGroup && extrPersons != null && extrPersons.size() > 0) {
            for (int i = 0; i < extrPersons.size(); i++) {
                if (extrPersons.get(i).isExtPerson()) {
                    extContacts.add(extrPersons.get(i));
                }
                if (extContacts.size() == 2) {
                    break;
                }
            }
        }

        // 如果有外部联系人，弹出对话框提示
        if (extContacts.size() > 0 && !isFromChatSettingExtGroup) {
            StringBuilder contentReason = new StringBuilder();
            contentReason.append(CursorUtils.getResString(R.string.contact_reason)).append(extContacts.get(0).name);
            // Two external persons append the "so on" string after the first name.
            if (extContacts.size() > 1) {
                contentReason.append(CursorUtils.getResString(R.string.contact_so_on));
            }
            contentReason.append(CursorUtils.getResString(R.string.personcontact_select_create_a_group_because_extperson));
            DialogUtils.showDialogWithOptions((Activity) context, "",
                    contentReason.toString(),
                    CursorUtils.getResString(R.string.cancel), null,
                    CursorUtils.getResString(R.string.confirm), new DialogClickListener() {
                        @Override
                        public void onButtonClick(View v) {
                            finishWithPersons((Activity) context, true);
                        }
                    }, false, false);
        } else {
            finishWithPersons((Activity) context, false);
        }
    }

    /**
     * Returns ids, persons and the create-group flag in the result intent. The external ids are
     * added only when non-empty.
     */
    private void finishWithPersons(Activity activity, boolean needCreateGroup) {
        Intent result = new Intent();
        result.putExtra("personId", selectedIds.toArray(new String[selectedIds.size()]));
        result.putExtra("intent_from_group_setting_need_create_group", needCreateGroup);
        result.putExtra("intent_from_selectReplyContact_addGroupUsers", (Serializable) selectedPersons);
        if (outContactIds != null && !outContactIds.isEmpty()) {
            result.putExtra("personIdOutContact", (Serializable) outContactIds);
        }
        activity.setResult(Activity.RESULT_OK, result);
        finishActivity(activity);
    }

    private void createGroupFromSelection(final String shareKey) {
        // The participant list starts with the current user's extId followed by the selected ids,
        // but only the multi-person request uses it.
        List<String> participants = new ArrayList<String>();
        participants.add(CurrentUser.get().getExtId());
        if (selectedIds != null) {
            participants.addAll(selectedIds);
        }
        // Exactly one selected id creates a single chat from selectedIds alone; any other count
        // creates a group with the current user included.
        if (selectedIds.size() == 1) {
            CreateSingleGroupRequest action = new CreateSingleGroupRequest(new NetworkResponse2.RequestCallback<ChatGroup>() {
                @Override
                protected void onSuccess(ChatGroup group) {
                    handleGroup(group);
                }

                @Override
                protected boolean isCanceled() {
                    // Cancellation of the request is tied to listView.isMultiSelect().
                    return listView.isMultiSelect();
                }

                @Override
                protected void onError(NetworkException error) {
                    listView.clearSelection();
                    listView.showError(error.getErrorMessage());
                }

                // A returned group is reported to the view and then shared through
                // createGroupAndShare. The list selection is cleared either way.
                protected void handleGroup(ChatGroup group) {
                    if (group != null) {
                        listView.onPersonClick(group);
                        createGroupAndShare(group, shareKey);
                    }
                    listView.clearSelection();
                }
            });
            action.setParam("", selectedIds);
            RequestManager.getInstance().executeAsync(action);
        } else {
            CreateGroupRequest cgAction = new CreateGroupRequest(new NetworkResponse2.RequestCallback<CreateGroupRequest.CreateGroupResult>() {
                @Override
                protected void onSuccess(CreateGroupRequest.CreateGroupResult result) {
                    handleCreated(result);
                }

                @Override
                protected boolean isCanceled() {
                    return listView.isMultiSelect();
                }

                @Override
                protected void onError(NetworkException error) {
                    listView.clearSelection();
                    listView.showError(error.getErrorMessage());
                }

                protected void handleCreated(CreateGroupRequest.CreateGroupResult result) {
                    // A created group also turns on the empty hint before being reported and
                    // shared.
                    if (result != null && result.group != null) {
                        listView.setShowEmptyHint(true);
                        listView.onPersonClick(result.group);
                        createGroupAndShare(result.group, shareKey);
                    }
                    listView.clearSelection();
                }

            });
            cgAction.setParams("", "", participants, true, null);
            RequestManager.getInstance().executeAsync(cgAction);
        }
    }

    @Override
    public void handleResult(int type, Intent data) {
        // The screen passes a new result type and intent here. Later dispatches and forwards use
        // them.
        resultType = type;
        intent = data;
    }

    @Override
    public void showTipDialog(String wxGroupId, String wxGroupName, String shareKey) {
        // Ignored without a context or a target group id. Otherwise phone-entered persons get
        // accounts before the group screen opens.
        if (context != null && !TextUtils.isEmpty(wxGroupId)) {
            createWxGroup(true, wxGroupId, shareKey);
        }
    }

    @Override
    public void refreshList() {
        // Confirm entry point. In forward-multi mode it marks the launch intent as a multi-send
        // and forwards; otherwise it applies set-admins mode and then dispatches by resultType.
        if (forwardMultiMode) {
            intent.putExtra("forward_multi_send", true);
            handleForwardResult((Activity) context, intent, null);
        } else {
            setAdminResult((Activity) context, selectedPersons);
            dispatchResult();
        }
    }

    @Override
    public void addPerson(ChatGroup group, String shareKey) {
        // Skips selection handling and goes straight to fetching share info for the given group.
        createGroupAndShare(group, shareKey);
    }

    @Override
    public void setView(PersonListView listView) {
        // Must be called before updateTitle, since readIntentExtras and createDataSource already
        // use the view.
        this.listView = listView;
    }

    @Override
    public void showInitialSelection(List<String> selectedIds, List<Person> selectedPersons,
                                     ArrayList<String> outContactIds, ArrayList<Person> outContacts) {
        // Adopts the caller's lists by reference; a null argument keeps the current list.
        if (selectedPersons != null) {
            this.selectedPersons = selectedPersons;
        }
        if (selectedIds != null) {
            this.selectedIds = selectedIds;
        }
        if (outContactIds != null) {
            this.outContactIds = outContactIds;
        }
        if (outContacts != null) {
            this.outContacts = outContacts;
        }
    }

    @Override
    public void showEmpty() {
        // Opens the phone-number invite screen with request code 30; onActivityResult turns its
        // result into a person through addPhoneResult.
        Intent intentConfirm = new Intent();
        intentConfirm.setClass(context, InvitesPhoneNumberActivity.class);
        intentConfirm.putExtra("intent_is_from_mobilecontactselector", true);
        intentConfirm.putExtra("is_show_bottom_btn_selected_empty", selectOptions != null ? selectOptions.isShowBottomBtnEmptySelected() : false);
        ((Activity) context).startActivityForResult(intentConfirm, 30);
    }

    @Override
    public void startPicker(Activity activity) {
        if (forwardMultiMode) {
            TrackUtils.reportSimple("forward_more_friends");
        }
        // Opens the external-friend picker with request code 291. The current selection travels
        // through SelectedPersonStore and the onActivityResult handler for 291 reads it back.
        Intent intentExtFriends = new Intent();
        intentExtFriends.putExtra("isEditModle", true);
        intentExtFriends.setClass(activity, OutSideFriendsActivity.class);
        intentExtFriends.putExtra("is_multiple_choice", multipleChoice);
        intentExtFriends.putExtra("intent_is_from_person_select", true);
        intentExtFriends.putExtra("intent_is_confirm_to_share", 1 == actionType);
        intentExtFriends.putExtra("is_show_ext_recent_list", showExtRecentList);
        intentExtFriends.putExtra("is_come_from_create_group", isComeFromCreateGroup);
        intentExtFriends.putExtra("is_from_create_groupchat", isFromCreateGroupChat);
        intentExtFriends.putExtra("forward_intent", intent);
        intentExtFriends.putExtra("is_show_bottom_btn_selected_empty", selectOptions != null ? selectOptions.isShowBottomBtnEmptySelected() : false);
        intentExtFriends.putExtra("intent_maxselect_person_count", maxSelect);
        SelectedPersonStore.getInstance().setObject(selectedPersons);
        // Chat context and leader ids are only passed when their flows are active.
        if (isFromChatting) {
            intentExtFriends.putExtra("intent_extra_from_chatting", isFromChatting);
            intentExtFriends.putExtra("intent_extra_groupid", chatGroupId);
        }
        if (isFromAssignLeader) {
            intentExtFriends.putExtra("intent_is_from_assign_leader", true);
            intentExtFriends.putExtra("intent_leaderid_list", leaderIds);
        }
        intentExtFriends.putExtra("forward_multi_mode", forwardMultiMode);
        intentExtFriends.putExtra("intent_personcontact_bottom_text", bottomBtnText);
        activity.startActivityForResult(intentExtFriends, 291);
    }

    @Override
    public void startSearch(Activity activity) {
        // Opens the colleague search with request code 4; handleFinishIntent processes its result.
        // The selection travels through SelectedPersonStore.
        Intent intentSearch = new Intent();
        intentSearch.setClass(activity, InviteColleagueActivity.class);
        SelectedPersonStore.getInstance().setObject(selectedPersons);
        intentSearch.putExtra("IS_FROM_DEPT_ADD_PEOPLE", isFromDeptAddPeople);
        intentSearch.putExtra("IS_FROM_DEPT_ADD_MOBILE", true);
        intentSearch.putExtra("intent_is_from_selectmodel", true);
        intentSearch.putExtra("IS_FROM_DEPT_ADD_MANAGER", isFromDeptAddManager);
        intentSearch.putExtra("is_show_bottom_btn_selected_empty", selectOptions != null ? selectOptions.isShowBottomBtnEmptySelected() : false);
        intentSearch.putExtra("orgId", orgId);
        intentSearch.putExtra("intent_personcontact_bottom_text", bottomBtnText);
        activity.startActivityForResult(intentSearch, 4);
    }

    /**
     * Restores a preselection: from the extras list unless coming from chatting, then from
     * SelectedPersonStore when initSelectOnCreate is set.
     */
    public void restoreSelection() {
        if (extras != null) {
            intentFromType = extras.getString("intent_is_from_type_key");
            List<Person> selectedList = (List<Person>) extras.getSerializable("selected_person_key");
            if (!isFromChatting) {
                addPersons(selectedList, true);
            }
        }

        if (initSelectOnCreate) {
            if (!isFromDeptAddPeople) { // 部门详情，添加人员 不需要从全局贮藏中同步已选择联系人
                // The store is cleared after reading. setSelectedPersons fills the out-contact
                // lists, then addPersons rebuilds the selection deduplicated and shows it.
                List<Person> tempList = (List<Person>) SelectedPersonStore.getInstance().getObject();
                SelectedPersonStore.getInstance().clear();
                setSelectedPersons(tempList);
                addPersons(tempList, true);
            }
        }
    }

    /**
     * Runs the whole setup in dependency order. The flags read from the intent choose the data
     * source, the presenter needs that source, and the async loads use the options. The share
     * selector is built after the selection is restored, and the multi-forward check runs last.
     */
    @Override
    public void updateTitle() {
        initLists();
        readIntentExtras(intent);
        createDataSource();
        initPresenter();
        loadFilterOptions();
        loadCompanyRoleTags();
        loadLinkSpaceState();
        loadWhitelistApps(whitelistLightApps);
        loadWhitePersonIds(selectOptions);
        loadWhiteWbUsers(selectOptions);
        restoreSelection();
        initShareSelector();
        handleMultiForwardAndFinish();
    }

    @Override
    public void updateSelectRange(String keyword) {
        // Range search: an empty keyword shows the whole list. Otherwise it matches name, pinyin
        // or phone ignoring case, so "an" matches the name "Ann".
        if (allPersons == null) {
            return;
        }
        if (StringUtils2.isEmpty(keyword)) {
            listView.updateList(allPersons);
            return;
        }
        List<Person> matched = new ArrayList<Person>();
        for (Person person : allPersons) {
            if (person != null && (contains(person.name, keyword) || contains(person.pinyin, keyword)
                    || contains(person.defaultPhone, keyword))) {
                matched.add(person);
            }
        }
        listView.showSearchResult(matched);
    }

    /**
     * A null field never matches; both sides are lower-cased before the substring check.
     */
    private static boolean contains(String text, String keyword) {
        return text != null && text.toLowerCase().contains(keyword.toLowerCase());
    }

    @Override
    public void release() {
        // Cancels the background queries, then clears the static blacklists. Because they are
        // static, this also empties them for any other live instance.
        TaskManager.getInstance().getExecutor().cancelTask(taskId, true);
        TaskManager.getInstance().getExecutor().cancelTask(whitelistRequestId, true);
        TaskManager.getInstance().getExecutor().cancelTask(whitePersonRequestId, true);
        if (blacklistLightApps != null) {
            blacklistLightApps.clear();
            blacklistLightApps = null;
        }

        if (blackPersonIds != null) {
            blackPersonIds.clear();
            blackPersonIds = null;
        }
    }

    @Override
    public void refreshAdapter() {
        // Opens the external-contact picker with request code 31, whose result goes through
        // handleSelectResult. The bottom-button flag is put twice with the same value.
        Intent intentExtFriend = new Intent();
        intentExtFriend.setClass(context, CloudHubContactActivity.class);
        intentExtFriend.putExtra("intent_isfrom_personcontactselect", true);
        intentExtFriend.putExtra("is_show_bottom_btn_selected_empty", selectOptions != null ? selectOptions.isShowBottomBtnEmptySelected() : false);
        SelectedPersonStore.getInstance().setObject(selectedPersons);
        intentExtFriend.putExtra("intent_is_selected_model", true);
        intentExtFriend.putExtra("intent_from_extfriend_activity", true);
        intentExtFriend.putExtra("intent_is_multi", multipleChoice);
        intentExtFriend.putExtra("is_show_bottom_btn_selected_empty", selectOptions != null ? selectOptions.isShowBottomBtnEmptySelected() : false);
        intentExtFriend.putExtra("intent_is_show_myself", showMe);
        intentExtFriend.putExtra("intent_extra_groupid", chatGroupId);
        intentExtFriend.putExtra("intent_personcontact_bottom_text", bottomBtnText);
        ((Activity) context).startActivityForResult(intentExtFriend, 31);
    }

    @Override
    public void showSearchBar() {
        // Shows the full list and its sort-letter index again.
        listView.updateList(allPersons);
        listView.showHint(ContactSortUtils.joinSortLetters(allPersons));
    }

    /**
     * Leaving the range search shows the whole range again, as showSearchBar does.
     */
    @Override
    public void hideSearchBar() {
        showSearchBar();
    }

    @Override
    public void refreshSelection() {
        // Hands the selection to listView.handleIntent for groupId, the same as the groupCreated
        // branch of returnSelectionResult, with a stub group on a cache miss.
        Intent result = new Intent();
        result.putExtra("personId", selectedIds.toArray(new String[selectedIds.size()]));
        result.putExtra("intent_from_selectReplyContact_addGroupUsers", (Serializable) selectedPersons);
        if (outContactIds != null && !outContactIds.isEmpty()) {
            result.putExtra("personIdOutContact", (Serializable) outContactIds);
        }
        ChatGroup cg = Cache.loadGroup(groupId);
        if (cg == null) {
            cg = new ChatGroup();
            cg.groupId = groupId;
        }
        listView.handleIntent(result, cg,
                2, null, true);
    }

    @Override
    public void startConfirm(Activity activity) {
        // Opens the link-space list with request code 291 and the same options as the
        // external-friend picker.
        Intent intentConfirm = new Intent();
        intentConfirm.putExtra("isEditModle", true);
        intentConfirm.setClass(activity, LinkSpaceListActivity.class);
        intentConfirm.putExtra("is_multiple_choice", multipleChoice);
        intentConfirm.putExtra("intent_is_from_person_select", true);
        intentConfirm.putExtra("intent_is_confirm_to_share", 1 == actionType);
        intentConfirm.putExtra("is_show_ext_recent_list", showExtRecentList);
        intentConfirm.putExtra("is_come_from_create_group", isComeFromCreateGroup);
        intentConfirm.putExtra("is_from_create_groupchat", isFromCreateGroupChat);
        intentConfirm.putExtra("forward_intent", intent);
        intentConfirm.putExtra("is_show_bottom_btn_selected_empty", selectOptions != null ? selectOptions.isShowBottomBtnEmptySelected() : false);
        intentConfirm.putExtra("intent_maxselect_person_count", maxSelect);
        SelectedPersonStore.getInstance().setObject(selectedPersons);
        if (isFromChatting) {
            intentConfirm.putExtra("intent_extra_from_chatting", isFromChatting);
            intentConfirm.putExtra("intent_extra_groupid", chatGroupId);
        }
        if (isFromAssignLeader) {
            intentConfirm.putExtra("intent_is_from_assign_leader", true);
            intentConfirm.putExtra("intent_leaderid_list", leaderIds);
        }
        intentConfirm.putExtra("forward_multi_mode", forwardMultiMode);
        intentConfirm.putExtra("intent_personcontact_bottom_text", bottomBtnText);
        activity.startActivityForResult(intentConfirm, 291);
    }

    @Override
    public void startGroupPicker(Activity activity) {
        // forwardToTargets is called with an empty selectedPersons but selectedIds unchanged,
        // passing true as the third argument. Afterwards the persons are put back into the same
        // list.
        List<Person> tempPersons = new ArrayList<Person>();
        if (selectedPersons != null && selectedPersons.size() > 0) {
            tempPersons.addAll(selectedPersons);
            selectedPersons.clear();
        }

        String title = activity.getResources().getString(R.string.personcontactselect_confirm_tofilehelper_title);
        String msg = activity.getResources().getString(R.string.personcontactselect_confirm_filehelper_content);
        shareSelector.forwardToTargets(title, msg, true, selectedIds, selectedPersons, outContactIds, outContacts);
        if (tempPersons != null && tempPersons.size() > 0) {
            selectedPersons.addAll(tempPersons);
        }
    }

    @Override
    public void startMultiPicker(Activity activity) {
        // Opens the role-group picker with request code 291, passing the selection through
        // SelectedPersonStore.
        Intent intentRole = new Intent();
        SelectedPersonStore.getInstance().setObject(selectedPersons);
        intentRole.setClass(context, RoleGroupsMainActivity.class);
        intentRole.putExtra("intent_is_showme", showMe);
        intentRole.putExtra("is_multiple_choice", multipleChoice);
        intentRole.putExtra("intent_is_show_selectAll", showSelectAll);
        intentRole.putExtra("intent_from_personcontact_selected", true);
        Intent shareIntent = new Intent();
        SendMessageItem oneMsg = (SendMessageItem) intentRole.getSerializableExtra("ShareMsg");
        List<SendMessageItem> mergeMsgs = (List<SendMessageItem>) intentRole.getSerializableExtra("ShareMergeMsgs");
        if (oneMsg != null) {
            shareIntent.putExtra("ShareMsg", oneMsg);
        }
        if (mergeMsgs != null) {
            shareIntent.putExtra("ShareMergeMsgs", (Serializable) mergeMsgs);
        }
        intentRole.putExtra("forward_intent", shareIntent);
        intentRole.putExtra("intent_maxselect_person_count", maxSelect);
        intentRole.putExtra("forward_multi_mode", forwardMultiMode);
        intentRole.putExtra("is_show_bottom_btn_selected_empty", selectOptions != null ? selectOptions.isShowBottomBtnEmptySelected() : false);
        intentRole.putExtra("intent_personcontact_bottom_text", bottomBtnText);
        activity.startActivityForResult(intentRole, 291);
    }

    @Override
    public void removePerson(ChatGroup group, String shareKey) {
        // With a selection, it shows a group-creating message and builds a new group from the
        // selection; with none, it shares the given group directly.
        if (selectedIds != null && selectedIds.size() > 0) {
            listView.onPersonClick(null);
            listView.showError(CursorUtils.getResString(R.string.personcontact_select_group_creating));
            createWxGroup(false, "", shareKey);
        } else {
            addPerson(group, shareKey);
        }
    }

    @Override
    public void addItem(String id, Person item, int refreshSelect, boolean single, int fromType) {
        if (selectedIds.contains(id)) {
            int index = selectedIds.indexOf(id);
            selectedPersons.remove(index);
            selectedIds.remove(id);

            if (selectedExtPersons.contains(item)) {
                selectedExtPersons.remove(item);
            }
            NavOrgHelper.removeLongOrgIds(item);
        } else {
            if (item != null) {
                // An item equal to one in the selection but under a different id is also
                // deselected, at its index in selectedPersons.
                if (selectedPersons != null && selectedPersons.contains(item)) {
                    int index = selectedPersons.indexOf(item);
                    if (index >= 0) {
                        selectedPersons.remove(index);
                        selectedIds.remove(index);
                    }
                    if (selectedExtPersons.contains(item)) {
                        selectedExtPersons.remove(item);
                    }
                } else {
                    // Single choice replaces the selection. With a selected and b tapped, the
                    // result is [b].
                    if (!multipleChoice) {
                        selectedIds.clear();
                        selectedPersons.clear();
                        selectedExtPersons.clear();
                    }

                    if (forwardMultiMode) {
                        // Forward-multi mode rejects a tenth person with a toast, matching the cap
                        // in handleForwardResult.
                        if (selectedIds.size() >= 9) {
                            ToastUtils.showShortToast(MelvenixApplication.getContext(), CursorUtils.getResString(R.string.forward_max_count));
                            return;
                        }
                    }
                    // A true return from the checker rejects the add; the view is not refreshed in
                    // that case.
                    if (SelectionLimitChecker.getInstance().checkMaxSelected(context, maxSelect, selectedPersons)) {
                        return;
                    }
                    selectedIds.add(id);
                    selectedPersons.add(item);

                    if (item.isExtPerson()) {
                        selectedExtPersons.add(item);
                    }
                }
            }
        }
        // When item is null and the id is not selected, nothing changes but the view is still
        // refreshed.
        listView.showSelected(selectedPersons, selectedIds, refreshSelect);
    }

    @Override
    public void showTabs(List<Object> shareObjects) {
        // Copies the given objects; a null argument keeps the current ones.
        if (shareObjects != null) {
            if (this.shareObjects == null) {
                this.shareObjects = new ArrayList<Object>();
            }
            this.shareObjects.clear();
            this.shareObjects.addAll(shareObjects);
        }
    }

    @Override
    public void onPersonsLoaded(List<Person> allPersons) {
        // Copies into allPersons rather than keeping the caller's list, then shows the index and
        // the list.
        if (allPersons != null) {
            if (this.allPersons != null) {
                this.allPersons.clear();
                this.allPersons.addAll(allPersons);
            } else {
                this.allPersons = new ArrayList<Person>();
                this.allPersons.addAll(allPersons);
            }
            listView.showHint(ContactSortUtils.joinSortLetters(this.allPersons));
            listView.updateList(this.allPersons);

            // Multi-select is allowed in personal space, and in mode "A" unless forward-multi
            // mode; every other case is single.
            if (UserPrefs.isPersonalSpace()) {
                listView.setAllowMulti(true);
            } else if ("A".equals(this.selectType)) {
                if (forwardMultiMode) {
                    listView.setAllowMulti(false);
                } else {
                    listView.setAllowMulti(true);
                }
            } else {
                listView.setAllowMulti(false);
            }
        } else {
            // The argument is null here, so the view receives null.
            listView.updateList(allPersons);
        }
    }

    @Override
    public void onExcludedLoaded(List<Person> excludedList) {
        // Shows the received list through the search-result view; null is ignored.
        if (excludedList != null) {
            listView.showSearchResult(excludedList);
        }
    }

    @Override
    public void closePage(Activity activity, boolean conformToStructure) {
        // forward mode, the hit is different
        if (forwardMultiMode) {
            TrackUtils.reportSimple("forward_more_structure");
        }

        Intent organizationIntent = new Intent();
        organizationIntent.setClass(activity, OrganStructureActivity.class);
        organizationIntent.putExtra("is_multiple_choice", multipleChoice);
        organizationIntent.putExtra("intent_is_selectmodel", true);
        organizationIntent.putExtra("intent_is_from_person_select", true);
        organizationIntent.putExtra("forward_intent", intent);
        organizationIntent.putExtra("fromwhere", "organization");
        SelectedPersonStore.getInstance().setObject(selectedPersons);
        organizationIntent.putExtra("intent_isfrom_light_app_selectPerson", isFromLightAppSelect);
        organizationIntent.putExtra("intent_is_show_selectAll", showSelectAll);
        organizationIntent.putExtra("is_show_bottom_btn_selected_empty", selectOptions != null ? selectOptions.isShowBottomBtnEmptySelected() : false);

        organizationIntent.putExtra("intent_is_showMe", showMe);

        organizationIntent.putExtra("intent_maxselect_person_count", maxSelect);
        if (isFromChatting) {
            organizationIntent.putExtra("intent_extra_from_chatting", isFromChatting);
            organizationIntent.putExtra("intent_extra_groupid", chatGroupId);
        }
        // Department flows always show the current user, overriding the showMe value put above.
        if (isFromDeptAddPeople || isFromDeptAddManager) {
            organizationIntent.putExtra("intent_is_showMe", true);
            organizationIntent.putExtra("IS_FROM_DEPT_ADD_MANAGER", isFromDeptAddManager);
        }

        if (isFromDeptAddPeople) {
            organizationIntent.putExtra("IS_FROM_DEPT_ADD_PEOPLE", true);
        }

        if (isFromAssignLeader) {
            organizationIntent.putExtra("intent_is_from_assign_leader", true);
            organizationIntent.putExtra("intent_leaderid_list", leaderIds);
        }
        organizationIntent.putExtra("forward_multi_mode", forwardMultiMode);
        organizationIntent.putExtra("intent_personcontact_bottom_text", bottomBtnText);
        activity.startActivityForResult(organizationIntent, 291);
    }

    @Override
    public void returnResult(Activity activity, boolean isContainMeGroup) {
        if (forwardMultiMode) {
            TrackUtils.reportSimple("forward_more_groups");
        }

        // Copies the forward intent as the group picker's launch intent, so the extras added
        // here do not change it.
        Intent groupSelectIntent = new Intent(intent);
        groupSelectIntent.putExtra("is_multiple_choice", multipleChoice);
        groupSelectIntent.putExtra("intent_is_from_person_select", true);
        SelectedPersonStore.getInstance().setObject(selectedPersons);

        groupSelectIntent.putExtra("appId", appid);
        groupSelectIntent.putExtra("intent_sendlocalfile", sendLocalFile);
        groupSelectIntent.putExtra("intent_sendlocalfile_object", shareObjects);
        groupSelectIntent.putExtra("is_from_forward", isContainMeGroup);
        groupSelectIntent.putExtra("forward_multi_mode", forwardMultiMode);
        groupSelectIntent.putExtra("is_show_bottom_btn_selected_empty", selectOptions != null ? selectOptions.isShowBottomBtnEmptySelected() : false);
        if (isFromChatting) {
            groupSelectIntent.putExtra("intent_extra_from_chatting", isFromChatting);
            groupSelectIntent.putExtra("intent_extra_groupid", chatGroupId);
        }
        if (isFromAssignLeader) {
            groupSelectIntent.putExtra("intent_is_from_assign_leader", true);
            groupSelectIntent.putExtra("intent_leaderid_list", leaderIds);
        }
        // Without options, the select-all entry for groups larger than 100 is shown.
        groupSelectIntent.putExtra("intent_is_show_selectAll_bigger_100",
                selectOptions != null ? selectOptions.isShowGroupSelectAllBigger100() : true);
        // Only the single and merged share messages from the launch intent are repackaged as the
        // picker's forward_intent.
        Intent shareIntent = new Intent();
        SendMessageItem oneMsg = (SendMessageItem) intent.getSerializableExtra("ShareMsg");
        List<SendMessageItem> mergeMsgs = (List<SendMessageItem>) intent.getSerializableExtra("ShareMergeMsgs");
        if (oneMsg != null) {
            shareIntent.putExtra("ShareMsg", oneMsg);
        }
        if (mergeMsgs != null) {
            shareIntent.putExtra("ShareMergeMsgs", (Serializable) mergeMsgs);
        }
        groupSelectIntent.putExtra("forward_intent", shareIntent);
        groupSelectIntent.putExtra("is_from_find_app_admin", isFromFindAppAdmin);
        groupSelectIntent.putExtra("intent_is_show_selectAll", showSelectAll);
        groupSelectIntent.putExtra("intent_personcontact_bottom_text", bottomBtnText);
        groupSelectIntent.putExtra("intent_maxselect_person_count", maxSelect);
        groupSelectIntent.setClass(activity, GroupSelectListActivity.class);
        activity
                .startActivityForResult(groupSelectIntent, 291);
        activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    @Override
    public void setTabEnabled(boolean sendLocal, int type) {
        // Sets the local-file flag passed to the group picker and the action type that chooses the
        // forward path.
        sendLocalFile = sendLocal;
        actionType = type;
    }

    @Override
    public void setSearchEnabled(boolean b) {
        listView.setAllowSearch(b);
    }

    @Override
    public void setShowBottom(boolean b) {
        // Turns set-admins mode on or off.
        setAdmins = b;
    }

    @Override
    public void setFilterEnabled(boolean b) {
        listView.setShowHeader(b);
    }

    @Override
    public void setMultiEnabled(boolean b) {
        // True finishes the screen; false does nothing.
        if (b) {
            finishActivity((Activity) context);
        }
    }

    @Override
    public void setEditable(boolean b) {
        // True checks the selection for external persons, with a prompt when group-creation
        // reminders are on, and then finishes.
        if (b) {
            checkExtPersonsAndFinish(createExtGroupRemind, selectedPersons);
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        List<Person> dataPersons;
        // Request codes match the launchers in this class: 4 is the colleague search, 30 the phone
        // screen, 31 the external-contact picker and 291 every other sub-picker. Code 2 reruns the
        // whole setup.
        switch (requestCode) {
            case 1:
                // A successful result for request code 1 closes this screen too.
                if (Activity.RESULT_OK == resultCode) {
                    finishActivity(activity);
                }
                break;
            case 2:
                updateTitle();
                break;
            case 4:
                if (data != null && Activity.RESULT_OK == resultCode) {
                    handleFinishIntent(activity, data);
                }
                break;
            case 30:
                if (data != null && Activity.RESULT_OK == resultCode) {
                    addPhoneResult(data);
                }
                break;
            case 31:
                if (data != null && Activity.RESULT_OK == resultCode) {
                    handleSelectResult(data, activity, null);
                }
                break;
            case 291:
                // selected person
                List<Person> selectedList = new ArrayList<Person>();
                // The sub-picker's selection is read from SelectedPersonStore and the store is
                // reset.
                dataPersons = (List<Person>) SelectedPersonStore.getInstance().getObject();
                if (dataPersons != null) {
                    selectedList.addAll(dataPersons);
                }
                SelectedPersonStore.getInstance().setObject(null);
                // selectedList is a new list, so the condition is always true and the handlers run
                // for every result code. Each one returns early on missing data.
                if (data != null && Activity.RESULT_OK == resultCode || selectedList != null) {
                    if (forwardMultiMode) {
                        handleForwardResult(activity, data, selectedList);
                    } else {
                        handleSelectResult(data, activity, selectedList);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void setTitle(String key) {
        // Name search: with no loaded persons nothing happens. An empty key clears the hint and
        // shows an empty list.
        if (!(allPersons != null && !allPersons.isEmpty())) {
            return;
        }
        List<Person> filterPersons = new ArrayList<>();

        listView.showHint("");
        if (StringUtils2.isEmpty(key)) {
            listView.updateList(filterPersons);
        } else {
            // Case-sensitive substring match on name, then phone, then pinyin; the else-if chain
            // adds each person at most once.
            for (int i = 0; i < allPersons.size(); i++) {
                Person curPerson = allPersons.get(i);
                if (!StringUtils2.isEmpty(curPerson.name) && curPerson.name.contains(key)) {
                    filterPersons.add(curPerson);
                } else if (!StringUtils2.isEmpty(curPerson.defaultPhone) && curPerson.defaultPhone.contains(key)) {
                    filterPersons.add(curPerson);
                } else if (!StringUtils2.isEmpty(curPerson.pinyin) && curPerson.pinyin.contains(key)) {
                    filterPersons.add(curPerson);
                }
            }
            listView.updateList(filterPersons);
        }
    }

    @Override
    public void showSearchKeyword(String key) {
        // The keyword is stored as the create-group marker. "create" switches
        // returnSelectionResult to the group-creation branch, but resultType is not recomputed
        // here.
        createGroup = key;
    }

    public void loadWhitelistApps(final ArrayList<String> whitelist) {
        // The task is always queued, but the lookup only runs for a non-empty list. Found persons
        // are appended without clearing the selection, and failures are ignored.
        whitelistRequestId = TaskManager.request(null, new TaskManager.TaskCallback<Object>() {
            List<Person> pList = null;

            @Override
            public void run(Object data) throws AbsException {
                if (whitelist != null && !whitelist.isEmpty()) {
                    pList = PersonDataHelper.getInstance().queryByOids(whitelist);
                }
            }

            @Override
            public void success(Object data) {
                if (pList != null && !pList.isEmpty()) {
                    addPersons(pList, false);
                }
            }

            @Override
            public void fail(Object data, AbsException e) {

            }
        });
    }

    @Override
    public void setIntent(Intent data) {
        // Must be called before updateTitle, which reads the launch options from this intent.
        this.intent = data;
    }

    /**
     * Adds persons to the selection, deduplicated by id, and shows it. clear true replaces the
     * selection, while clear false keeps existing entries; an id already selected is skipped.
     */
    public void addPersons(List<Person> personList, boolean clear) {
        List<Person> tempList = new ArrayList<Person>();
        if (personList != null) {
            tempList.addAll(personList);
        }

        // clear the current selection first
        if (clear) {
            selectedIds.clear();
            selectedPersons.clear();
        }

        // A null list still clears the selection when clear is true, but the view is not
        // refreshed.
        if (personList == null) {
            return;
        }

        String targetId;
        for (Person tmpPerson : tempList) {
            if (selectType.equals("B")) {
                tmpPerson.sortLetter = CursorUtils.getResString(R.string.contact_general_contact);
            }
            targetId = tmpPerson.id;
            if (!selectedIds.contains(targetId)) {
                selectedIds.add(targetId);
                selectedPersons.add(tmpPerson);
            }
        }
        listView.showSelected(selectedPersons, selectedIds, 1);
    }
}
