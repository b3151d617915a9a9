/*
 * Lists the recent chats that a message or a shared item can be forwarded to, with header
 * shortcuts for the file helper, a new chat, group selection and search. onCreateView runs a fixed
 * order: it copies the host intent's extras into fields, builds the list and the cursor source,
 * starts the loader, binds the listeners, then creates the ShareForwardPresenter and the title
 * button. The cursor from GroupCacheDao reaches the adapter through the loader callbacks. A pick
 * is added to the presenter in multi-select mode. Otherwise it goes to ForwardHelper for message
 * forwarding, or to IntentHelper.openShareChoice when appId is set or the request came from a
 * light app.
 */
package com.galvonex.im.forward.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.dao.GroupCacheDao;
import com.melvenix.android.ui.KDBaseFragment;
import com.melvenix.android.ui.view.SwitchView;
import com.melvenix.android.ui.presenter.ChatListView;
import com.melvenix.android.ui.view2.LoadMoreView;
import com.melvenix.android.ui.view2.TitleBar;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.SchemeRouter;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.model.ChatGroup;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.ui.DialogShareChoiceActivity;
import com.dornemex.eas.eclite.ui.GroupSelectListActivity;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.contact.domain.ContactSelectOptions;
import com.galvonex.contact.domain.SelectBackConfig;
import com.galvonex.contact.personselected.PersonContactsSelectActivity;
import com.galvonex.im.chat.entity.MessageDirectionHelper;
import com.galvonex.im.forward.ForwardHelper;
import com.galvonex.im.forward.ForwardTarget;
import com.galvonex.search.SearchParam;
import com.galvonex.search.forwardingselect.SearchForwardingSelectActivity;

import java.util.ArrayList;
import java.util.List;

public class ForwardingSelectFragment extends KDBaseFragment implements LoaderManager.LoaderCallbacks, SwitchView {

    private ForwardingSelectAdapter adapter;

    private ListView listView;

    private View headerView;

    private LoadMoreView footerView;

    /**
     * Created in initViews. Its cursor loader is the one returned by onCreateLoader and fed into
     * the adapter.
     */
    private GroupCacheDao cursorHelper;

    private String selectedGroupId;

    /**
     * Taken first from the intent_extra_extfriend extra. initViews overwrites it whenever appId is
     * blank.
     */
    private boolean showExtFriend = false;
    private String appId = "";//lightApp
    /**
     * Read from is_show_forward_warning in readArguments.
     */
    private boolean showForwardWarning2 = false;

    private Intent forwardIntent;
    private Bundle arguments;
    private boolean notFinishItself;
    /**
     * The Intent object returned by mActivity.getIntent(). Extras put on it here and in
     * startGroupSelect and initViews stay on the host activity's intent for every later launch
     * that reuses it.
     */
    Intent intent;
    private boolean showMultiForwarding;
    private boolean toChat;
    // 来自于轻应用点击的分享
    private boolean fromLightApp;

    /**
     * Matched in onActivityResult, where both codes are handled the same way. The search screen in
     * multi-select mode is started with 1, so its result arrives in the first case.
     */
    public final int requestCodeGroupSelect = 1;
    public final int requestCodeGroupSelectAlt = 2;

    /**
     * Holds the ShareForwardPresenter. Multi-select picks are added to it with setChatGroup, and
     * its chat items are passed on as out_share_object.
     */
    private ChatListView forwardHelper;

    /**
     * Changed only through setChecked, the SwitchView method of this fragment that is registered
     * with the presenter. It decides whether a tap adds to the selection or forwards at once.
     */
    private boolean multiSelect = false;

    private View searchHeader;

    // lifecycle
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fag_forwarding_select, container, false);

        // The order matters. readArguments fills intent, appId and the flags that initViews reads.
        // initViews creates footerView, listView and headerView, which the loader step and
        // bindClickListeners use. setupTopRightButton reads showMultiForwarding after initViews
        // may have turned it off.
        readArguments();
        initViews(inflater, v);
        initLoaderAndShowLoading();
        bindClickListeners();
        setupForwardHelper();
        setupTopRightButton();
        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Both request codes read the chosen ChatGroup from group_selected_choosed and add it to
        // the presenter. A missing intent, a non-OK result or a missing group leaves the selection
        // as it is.
        switch (requestCode) {
        case requestCodeGroupSelect:
            if (null == intent) {
                break;
            }
            if (resultCode != Activity.RESULT_OK) {
                break;
            }
            ChatGroup data = (ChatGroup) intent.getSerializableExtra("group_selected_choosed");
            if (data != null) {
                forwardHelper.setChatGroup(data);
            }
            break;
        case requestCodeGroupSelectAlt:
            if (null == intent) {
                break;
            }
            if (resultCode != Activity.RESULT_OK) {
                break;
            }
            ChatGroup groupResult = (ChatGroup) intent.getSerializableExtra("group_selected_choosed");
            if (groupResult != null) {
                forwardHelper.setChatGroup(groupResult);
            }
            break;
        }
    }


    // loader interface implementaion
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The id and args are ignored. The single loader started with id 0 always comes from
        // cursorHelper.
        return cursorHelper.getCursorLoader();
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        showCursorData(loader, (Cursor) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        //data is not available anymore, delete reference
        adapter.changeCursor(null);
    }

    // other public methods
    public void showCursorData(Loader<Cursor> loader, Cursor c) {
        // A null cursor still switches the footer to TheEnd so the loading state stops. The
        // adapter keeps whatever cursor it already had.
        if (c == null) {
            footerView.setState(LoadMoreView.LoadState.TheEnd);
        } else {
            if (c.getCount() >= 0) {
                footerView.setState(LoadMoreView.LoadState.TheEnd);
            }
            // CursorAdapter.changeCursor closes the cursor it held before, so only the newest
            // loader cursor stays open here.
            adapter.changeCursor(c);
        }
    }

    /**
     * Puts its extras on the shared activity intent, so they stay there after the launch. The
     * second put of is_from_forward replaces the first, so the group list receives true.
     */
    public void startGroupSelect(Activity context) {
        intent.putExtra("intent_is_from_person_select", true);
        intent.putExtra("appId", appId);
        intent.putExtra("is_from_forward", false);

        intent.putExtra("bundle_search_to_forwarding", true);
        intent.putExtra("forward_multi_mode", false);
        intent.putExtra("forward_msg", true);
        intent.putExtra("is_from_forward", true);
        intent.putExtra("not_finish_itself", notFinishItself);
        intent.putExtra("ActionType", 1);
        intent.setClass(context, GroupSelectListActivity.class);
        // The current multi-select picks travel with the intent only when at least one exists.
        if (forwardHelper != null && forwardHelper.getChatItems() != null && forwardHelper.getChatItems().size() > 0) {
            intent.putExtra("out_share_object", forwardHelper.getChatItems());
        }
        // Started without a result, so this launch does not come back through onActivityResult.
        context.startActivity(intent);
        context.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    /**
     * selectedGroupId comes first: it opens the share dialog for that group and finishes the host.
     * Otherwise a selectedPersonId opens the dialog for that person and leaves the picker open.
     * With neither id present, the list is shown as usual.
     */
    public void handleSelectedArguments() {
        if (arguments == null) {
            return;
        }
        selectedGroupId = arguments.getString("selectedGroupId");
        if (!TextUtils.isEmpty(selectedGroupId)) {
            if (mActivity != null) {
                startShareChoiceForGroup(mActivity, selectedGroupId);
            }
            return;
        }
        String selectedPerson = arguments.getString("selectedPersonId");
        String groupClass = arguments.getString("groupClass");
        if (!TextUtils.isEmpty(selectedPerson)) {
            if (mActivity != null) {
                startShareChoiceForPerson(mActivity, selectedPerson, groupClass);
            }
        }
    }

    // private methods
    private void setupForwardHelper() {
        // Built on the shared intent. Registering this fragment as its SwitchView lets the
        // presenter switch multi-select through setChecked.
        forwardHelper = new ShareForwardPresenter(intent, mActivity);
        forwardHelper.setSwitchView(this);
        forwardHelper.refreshChats();
    }

    private void bindClickListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                if (mActivity != null) {
                    TrackUtils.reportSimple("forward_recentchat");
                    // ListView positions count the header row. The header was added as not
                    // selectable, so a click here is always on a chat row, and subtracting the
                    // header count gives the adapter index.
                    ChatGroup group = (ChatGroup) adapter.getItem(position
                            - listView.getHeaderViewsCount());

                    // In multi-select the group only joins the selection. Otherwise, message
                    // forwarding (blank appId and not from a light app) hands a one-item target
                    // list and the activity's intent to ForwardHelper, and sharing opens the
                    // share-choice screen.
                    if (multiSelect) {
                        forwardHelper.setChatGroup(group);
                    } else {
                        if (!fromLightApp && StringUtils2.isBlank(appId)) {
                            List<ForwardTarget> groups = new ArrayList<>();
                            groups.add(group);
                            ForwardHelper.showFromIntent(mActivity, groups, mActivity.getIntent());
                        } else {
                            IntentHelper.openShareChoice(mActivity, group);
                        }
                    }
                }
            }
        });

        headerView.findViewById(R.id.message_lxr_filehelper_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mActivity != null) {
                    // Looks up the cached file-helper chat by a fixed key. When it is not cached,
                    // group is null and each branch below builds a local object from the fixed id,
                    // the header image and FILE_HELPER_NAME.
                    ChatGroup group = Cache.loadGroup(Cache.getSingleGroupIdByKey("XT-0060b6fb-b5e9-4764-a36d-e3be66276586"));

                    if (!fromLightApp && StringUtils2.isBlank(appId)) {
                        if (multiSelect) {
                            if (group == null) {
                                // In multi-select a missing chat is added to the presenter as a
                                // ChatGroup flagged isFake.
                                group = new ChatGroup();
                                group.groupId = "XT-0060b6fb-b5e9-4764-a36d-e3be66276586";
                                group.headerUrl = "https://static.example/pubacc/public/data/17/06/12/EUQWPSjZ.png";
                                group.groupName = MessageDirectionHelper.FILE_HELPER_NAME;
                                group.isFake = true;
                            }
                            forwardHelper.setChatGroup(group);
                        } else {
                            List<ForwardTarget> groups = new ArrayList<>();
                            if (group == null) {
                                // Direct forwarding accepts a Person as well as a ChatGroup,
                                // because both go into the ForwardTarget list.
                                Person co = new Person();
                                co.id = "XT-0060b6fb-b5e9-4764-a36d-e3be66276586";
                                co.photoUrl = "https://static.example/pubacc/public/data/17/06/12/EUQWPSjZ.png";
                                co.name = MessageDirectionHelper.FILE_HELPER_NAME;
                                groups.add(co);
                            } else {
                                groups.add(group);
                            }

                            ForwardHelper.showFromIntent(mActivity, groups, mActivity.getIntent());
                            TrackUtils.reportSimple("forward_file");

                        }
                    } else {
                        if (group != null) {
                            IntentHelper.openShareChoice(mActivity, group);
                        } else {
                            // The share-choice path needs a ChatGroup, so the built group lists
                            // the file helper as its only participant, both by id in paticipantIds
                            // and as a Person in paticipant.
                            group = new ChatGroup();
                            group.groupName = MessageDirectionHelper.FILE_HELPER_NAME;
                            group.headerUrl = "https://static.example/pubacc/public/data/17/06/12/EUQWPSjZ.png";
                            group.paticipantIds.add("XT-0060b6fb-b5e9-4764-a36d-e3be66276586");
                            group.groupId = "XT-0060b6fb-b5e9-4764-a36d-e3be66276586";
                            Person co = new Person();
                            co.id = "XT-0060b6fb-b5e9-4764-a36d-e3be66276586";
                            co.photoUrl = "https://static.example/pubacc/public/data/17/06/12/EUQWPSjZ.png";
                            co.name = MessageDirectionHelper.FILE_HELPER_NAME;
                            group.paticipant.add(co);
                            IntentHelper.openShareChoice(mActivity, group);
                        }
                    }

                }

            }
        });

        headerView.findViewById(R.id.create_new_chat_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mActivity != null) {
                    TrackUtils.reportSimple("forward_newchat");

                    // Changes and reuses the activity's own intent, so the share flags set below
                    // also remain on it after the contact picker opens.
                    Intent intent = mActivity.getIntent();
                    intent.setClass(mActivity, PersonContactsSelectActivity.class);
                    intent.putExtra("share_to_other", true);
                    intent.putExtra("forward_msg", false);
                    intent.putExtra("is_from_forward", true);

                    intent.putExtra("bundle_search_to_forwarding", false);
                    intent.putExtra("forward_multi_mode", false);
                    intent.putExtra("intent_extra_from_chatting", true);

                    if (forwardHelper != null && forwardHelper.getChatItems() != null && forwardHelper.getChatItems().size() > 0) {
                        intent.putExtra("out_share_object", forwardHelper.getChatItems());
                    }

                    // The contact picker shows organization, role tags and groups, and shows
                    // external friends only according to showExtFriend.
                    ContactSelectOptions uiInfo = new ContactSelectOptions();
                    uiInfo.setShowOrganizationView(true);
                    uiInfo.setShowNavOrgActivityRoleTags(true);
                    uiInfo.setShowExtraFriendView(showExtFriend);
                    uiInfo.setShowGroupView(true);
                    uiInfo.setShowFileHelperView(false);//新建群组不显示
                    // The picker is told not to return a person list but to report back through
                    // the business-operation path.
                    SelectBackConfig backConfig = new SelectBackConfig();
                    backConfig.setNeedPersonListBack(false);
                    backConfig.setNeedOperateBusinessBack(true);
                    Bundle args = new Bundle();
                    args.putSerializable("personcontactselect_needresult_type", backConfig);
                    intent.putExtras(args);

                    intent.putExtra("intent_personcontact_select_personcontactuiinfo", uiInfo);
                    // When the host has to stay open, the host's ActionType (0 when absent) is
                    // passed on to the picker.
                    if (notFinishItself) {
                        intent.putExtra("ActionType", mActivity.getIntent().getIntExtra("ActionType", 0));
                    }
                    IntentHelper.startIntent(mActivity, intent);
                }

            }
        });

        headerView.findViewById(R.id.group_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null == mActivity) {
                    return;
                }
                startGroupSelect(mActivity);
            }
        });

        searchHeader = headerView.findViewById(R.id.search_header);
        ((TextView) searchHeader.findViewById(R.id.txtSearchedit)).setHint(R.string.forward_search_hint);

        searchHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null == mActivity) {
                    return;
                }
                // Search covers groups, persons, contacts, the file helper, external groups, group
                // chats and organizations. It returns at most 10 groups and 10 persons, excludes
                // the current user and shows no history.
                SearchParam param = new SearchParam();
                Intent intent = mActivity.getIntent();
                intent.setClass(mActivity, SearchForwardingSelectActivity.class);
                intent.putExtra("forward_multi_mode", false);
                param.setShowHistory(false);
                param.setGroupLimit(10);
                param.setPersonLimit(10);
                param.setSearchGroup(true);
                param.setSearchPerson(true);
                param.setSearchContacts(true);
                param.setSearchFileHelper(true);
                param.setSearchExtGroup(true);
                param.setSearchGroupChat(true);
                param.setShowExtFriend(showExtFriend);
                param.setShowMe(false);
                param.setSearchOrg(true);

                if (UserPrefs.isSingleCompanyMode()) {
                    param.setSearchOrg(true);
                }
                // Multi-select search is started for a result with code 1, which onActivityResult
                // handles as requestCodeGroupSelect. Single mode runs in forward mode and is
                // started without a result.
                if (multiSelect) {
                    param.setMultiSelect(true);
                } else {
                    param.setForwardMode(true);
                }
                param.setAppId(appId);

                intent.putExtra("search_param", param);
                if (multiSelect) {
                    startActivityForResult(intent, 1);
                }else {
                    mActivity.startActivity(intent);
                }

                mActivity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                TrackUtils.reportSimple("search_share_click");

            }
        });
    }

    /**
     * Runs only when the fragment has an activity. When the intent has no extras, every flag keeps
     * its initial value: appId stays an empty string and showMultiForwarding stays false.
     */
    private void readArguments() {
        if (mActivity != null) {
            intent = mActivity.getIntent();
            arguments = intent.getExtras();
            if (arguments != null) {
                showExtFriend = intent.getBooleanExtra("intent_extra_extfriend", false);
                appId = arguments.getString("appId");//用于区分消息转发和轻应用转发
                showForwardWarning2 = arguments.getBoolean("is_show_forward_warning", false);

                forwardIntent = (Intent) intent.getParcelableExtra("forward_intent");

                notFinishItself = intent.getBooleanExtra("not_finish_itself", false);

                // Multi-forwarding is shown by default when the extra is absent.
                showMultiForwarding = intent.getBooleanExtra("is_show_multi_forwarding", true);
                toChat = intent.getBooleanExtra("toChat", false);
                // Marks a share started from a light app, which sends taps to the share-choice
                // path even when appId is blank.
                fromLightApp = intent.getBooleanExtra("is_from_light_app", false);

                showForwardWarning();
            }

        }
    }

    private void showForwardWarning() {
        // The launch intent is handed to SchemeRouter only for light-app shares, that is, when
        // appId is non-blank.
        if (!StringUtils2.isBlank(appId)) {
            SchemeRouter.handleLaunchIntent(mActivity);
        }
    }

    private void initLoaderAndShowLoading() {
        // The first cursor arrives in onLoadFinished, which moves the footer from Loading to
        // TheEnd.
        getLoaderManager().initLoader(0, null, this);
        footerView.setState(LoadMoreView.LoadState.Loading);
    }

    private void startShareChoiceForGroup(Activity context, String groupId) {
        // Adds groupId to the activity's own intent before reusing it for the dialog. Unlike the
        // person variant, this one also finishes the picker right after the launch.
        Intent intent = context.getIntent();
        intent.putExtra("groupId", groupId);
        intent.setClass(mActivity, DialogShareChoiceActivity.class);
        context.startActivityForResult(intent, 1);
        context.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        mActivity.finish();
    }

    private void startShareChoiceForPerson(Activity context, String personId, String groupClass) {
        // Writes the person id and groupClass onto the shared intent. The picker stays open behind
        // the dialog.
        Intent intent = context.getIntent();
        intent.putExtra("selectedPersonId", personId);
        intent.putExtra("groupClass", groupClass);
        intent.setClass(context, DialogShareChoiceActivity.class);
        context.startActivityForResult(intent, 1);
        context.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    private void initViews(LayoutInflater inflater, View v) {
        // The cursor source is created first so that setShowHidden can be applied to it before any
        // load.
        cursorHelper = new GroupCacheDao(mActivity, 6, null);

        // Message forwarding shows external friends unless the intent marks a group QR-code
        // forward, and it writes that choice back into the shared intent for later screens.
        // Light-app sharing instead turns off the multi-select button.
        if (StringUtils2.isBlank(appId)) {

            showExtFriend = true;

            if (mActivity.getIntent().getBooleanExtra("forward_group_qrcode", false)) {

                showExtFriend = false;
            }
            intent.putExtra("intent_extra_extfriend", showExtFriend);
        } else {

            showMultiForwarding = false;
        }

        // Whether hidden groups are loaded follows showExtFriend.
        cursorHelper.setShowHidden(showExtFriend);

        adapter = new ForwardingSelectAdapter(mActivity);

        listView = (ListView) v.findViewById(R.id.person_list_view);

        //add footer
        footerView = new LoadMoreView(mActivity);
        // The footer and the header are both added before setAdapter and both as not selectable,
        // which is why click positions are shifted by the header count.
        listView.addFooterView(footerView.getView(), null, false);

        //add header
        headerView = inflater.inflate(R.layout.fag_forwarding_select_header, null);
        listView.addHeaderView(headerView, null, false);

        listView.setAdapter(adapter);

        // Runs last, once the list exists, and can launch the share dialog before the loader has
        // even started.
        handleSelectedArguments();
    }

    private void setupTopRightButton() {
        // The multi-select button appears only when multi-forwarding is allowed and single-company
        // mode is off. Tapping it hands forward_intent to IntentHelper.buildForwardIntent.
        if (showMultiForwarding && !UserPrefs.isSingleCompanyMode()) {
            getTitleBar().setRightBtnText(getString(R.string.mutil_select));
            getTitleBar().setTopRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TrackUtils.reportSimple("msg_forward_more");
                    IntentHelper.buildForwardIntent(mActivity, forwardIntent);

                }
            });
        }
    }

    public TitleBar getTitleBar() {
        // Returns null when the fragment is detached or is hosted by any other activity.
        if (mActivity != null && mActivity instanceof ForwardingSelectActivity) {
            return ((ForwardingSelectActivity) mActivity).getTitleBar();
        }
        return null;
    }

    @Override
    public void setChecked(boolean check) {
        // Called by the presenter that setupForwardHelper registers. It only changes how later
        // taps and searches behave.
        this.multiSelect = check;
    }
}
