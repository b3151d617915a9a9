/*
 * Drives a contact list screen. It loads cached group participants and imports persons from the
 * server, runs keyword searches, resolves phone-book entries to accounts, and starts calls,
 * colleague invites and external-friend requests. The constructor's type picks the data sources:
 * type 3 enables the cache and server loads in onCreate and the add-friend path. setView, and
 * setGroupId when cache loading is on, must be called before these callbacks fire. Background work
 * uses RequestManager.request, where run does the work and success or fail follows; network calls
 * use the networksdk RequestManager with onSuccess and onError. Most actions cast context to
 * Activity.
 */
package com.galvonex.contact.invite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.hqy.yzj.R;
import com.melvenix.android.prefs.TeamSettings;
import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.dailog.CommonDialog;
import com.melvenix.android.dao.PersonCacheDao;
import com.melvenix.android.dao.PersonDataHelper;
import com.melvenix.android.dao.SecretPersonCacheDao;
import com.melvenix.android.domain.SearchResult;
import com.melvenix.android.model.PersonItem;
import com.melvenix.android.network.RequestManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.activity.FreeCallWaitingActivity;
import com.melvenix.android.ui.activity.MobileBindInputActivity;
import com.melvenix.android.ui.view2.InviteSearchHelper;
import com.melvenix.android.util.ContactSync;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.DensityUtils;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.ToastUtils;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.common.PhoneDialer;
import com.dornemex.eas.eclite.message.openserver.ExtFriendInviteResp;
import com.dornemex.eas.eclite.model.ContactPerson;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.support.dialog.DialogUtils;
import com.dornemex.eas.eclite.support.dialog.ToastWindow;
import com.dornemex.eas.eclite.support.net.BaseResponse;
import com.dornemex.eas.eclite.ui.callback.ResultCallback;
import com.dornemex.eas.eclite.ui.invites.InvitesPhoneNumberActivity;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.dornemex.eas.eclite.ui.util.DateUtils;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.store.prefs.ClientConfig;
import com.galvonex.account.register.AccountChecks;
import com.galvonex.contact.helper.ContactUploader;
import com.galvonex.contact.helper.ExtraPersonImporter;
import com.galvonex.contact.request.CheckCommonUseRequest;
import com.galvonex.contact.request.NotifyNewContactRequest;
import com.galvonex.contact.view.PersonListView;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.request.ExtContactCanAddRequest;
import com.galvonex.search.SearchParam;
import com.galvonex.search.request.DefaultSearchActions;
import com.galvonex.search.request.SearchActions;
import com.galvonex.search.request.SearchDispatcher;
import com.galvonex.search.result.SearchParams;
import com.galvonex.utils.Logger;
import com.galvonex.utils.PersonResolver;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 联系人列表展示，分为展示本地数据和接口更新数据两种
 */
public class PersonContactPresenter {
    /**
     * The constructor overwrites this default; the code compares it against 1, 2 and 3.
     */
    private int type = 2;
    private List<Person> persons;
    private boolean loadFromCache = false;
    private boolean extFlag = false;
    /**
     * Filled only by loadCachedPersons when loadFromCache is set; until then isContact returns
     * false.
     */
    List<Person> cachedPersons = null;
    private String groupId;
    Context context;
    PersonListView view;
    private static final int MSG_REFRESH_LIST_DATA = 3;
    private SearchActions searchEngine;
    private SearchParam searchParams;

    /**
     * The no-argument Handler binds to the Looper of the thread that creates the presenter, so
     * refreshPersonsFromServer can ask for a list refresh from inside run and have it delivered
     * there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH_LIST_DATA: {
                    // The view may not be set yet when the message is handled, so it is checked
                    // here.
                    if (view != null) {
                        view.notifyPersonsChanged();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
    /**
     * Keeps only the results that carry a Person and drops the rest, even though initSearchParams
     * also asks for groups and messages. A null result list and any search error are ignored, and
     * hasMoreResults is not used.
     */
    private SearchDispatcher.SearchResultCallback searchCallback = new SearchDispatcher.SearchResultCallback() {
        @Override
        public void onResult(String query, int searchType, List<SearchResult> searchResults, boolean isPullRefresh, boolean hasMoreResults) {
            if (searchResults != null) {
                List<Person> unregistedUser = new ArrayList<>();
                for (int i = 0; i < searchResults.size(); i++) {
                    Person person = searchResults.get(i).person;
                    if (person != null) {
                        unregistedUser.add(person);
                    }
                }
                view.showSearchResults(unregistedUser,false);
            }
        }

        @Override
        public void onError(int searchType, String error) {

        }
    };

    public PersonContactPresenter(Context context, int type) {
        this.context = context;
        this.type = type;
    }

    /**
     * Needs a non-empty defaultPhone. With free calling enabled it starts a free call and records
     * the contact itself; otherwise callPhone dials and records.
     */
    private void dialPerson(Person person) {
        if (person == null || TextUtils.isEmpty(person.defaultPhone)) {
            return;
        }
        String targetPhone = person.defaultPhone;
        if (CurrentUser.isFreeCallEnable() && !TextUtils.isEmpty(targetPhone)) {
            startFreeCall(person, targetPhone);
            recordRecentContact((Activity) context, person);
        } else {
            callPhone((Activity) context, targetPhone, person);
        }
    }

    /**
     * Choice 0 goes through dialPerson, which still falls back to a normal call when free calling
     * is off. Choice 1 always dials normally.
     */
    private void showCallChoiceDialog(final Person person) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        String[] choices = new String[]{context.getString(R.string.userinfo_free_call), context.getString(R.string.userinfo_normal_phone)};
        alertDialog.setTitle(context.getString(R.string.userinfo_please_choose)).setItems(choices, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        dialPerson(person);
                        break;
                    case 1:
                        callPhone((Activity) context, person.defaultPhone, person);
                        break;
                }
            }
        });
        alertDialog.create().show();
    }

    /**
     * Only run does work, adding free phones through ContactSync; the success and failure handlers
     * are empty.
     */
    private void refreshLocalInfo() {
        RequestManager.request(null, new RequestManager.RequestCallback() {
            public void syncFreePhones(String loginRequest) throws AbsException {
                ContactSync.getInstance(context).addFreePhones(context);
            }

            public void handleSuccess(String result) {
            }

            public void handleError(String result, AbsException error) {

            }

            @Override
            public void run(Object data) throws AbsException {
                syncFreePhones((String) data);
            }

            @Override
            public void success(Object result) {
                handleSuccess((String) result);
            }

            @Override
            public void fail(Object result, AbsException error) {
                handleError((String) result, error);
            }
        });
    }

    private void loadCachedPersons() {
        RequestManager.request(null, new RequestManager.RequestCallback<Object>() {
            @Override
            public void fail(Object data, AbsException exception) {

            }

            @Override
            public void run(Object data) throws AbsException {
                // The cache is read only when loadFromCache was set beforehand, using the groupId
                // passed to setGroupId.
                if (loadFromCache) {
                    cachedPersons = Cache.getGroupParticipants(groupId);
                }
            }

            @Override
            public void success(Object data) {
                if (null != cachedPersons) {
                    view.showCachedPersons(cachedPersons);
                }
            }

        });
    }

    /**
     * 数据请求,更新本地Db
     */
    private void refreshPersonsFromServer() {
        // Either outcome hides the loading state and re-enables pull-to-refresh, so the list never
        // stays locked after a failed import.
        RequestManager.request(null, new RequestManager.RequestCallback<Object>() {
            @Override
            public void success(Object o) {
                view.hideLoading();
                view.setRefreshEnabled(true);
            }

            @Override
            public void fail(Object o, AbsException e) {
                ToastUtils.showShortToast(context, e.getErrorMessage());
                view.hideLoading();
                view.setRefreshEnabled(true);
            }

            @Override
            public void run(Object o) throws AbsException {
                // A refresh is posted before the import whenever isLocalDataEmpty holds, which for
                // types other than 3 (and other than type 2 in a secret org) is always.
                if (isLocalDataEmpty()) {
                    Message message = handler.obtainMessage();
                    message.what = MSG_REFRESH_LIST_DATA;
                    handler.sendMessage(message);
                }

                String lastUpdateTime = UserPrefs.getContactExtFriendUpdateTime();
                // TextUtils.isEmpty treats null like "", so a missing stored time is sent as "".
                if (TextUtils.isEmpty(lastUpdateTime)) {
                    ExtraPersonImporter.getInstance().importFromServer("");
                } else {
                    ExtraPersonImporter.getInstance().importFromServer(lastUpdateTime);
                }
            }
        });
    }

    /**
     * check common user info
     */
    private boolean isCommonUserCheckDue() {
        // A value of zero or less means no check has been recorded yet, which makes the check due.
        long tLastTime = UserPrefs.getHasCheckCommonDeviceUpdateTime();

        long tTimeNow = System.currentTimeMillis();
        //7天判断一次常用设备是否有更新
        return tLastTime <= 0 || (tTimeNow - tLastTime) >= (24 * 3600 * 1000 * 7L);

    }


    /**
     * Sent from the continue button of the dialog in checkCommonUser. Success is ignored and
     * failure shows a toast.
     */
    private void submitCommonUserCheck() {
        NotifyNewContactRequest Request = new NotifyNewContactRequest(new NetworkResponse2.RequestCallback<Void>() {
            @Override
            protected void onSuccess(Void xGetDefaultOrgIdResponse) {
                //nothing
            }

            @Override
            protected void onError(NetworkException error) {
                ToastUtils.showShortToast(context, error.getErrorMessage());
            }
        });
        com.galvonex.networksdk.transport.RequestManager.getInstance().executeAsync(Request);
    }

    /**
     * Built lazily on the first search; doSearch also copies the page size of 50 into each query.
     */
    private void initSearchParams() {
        searchParams = new SearchParam();
        searchParams.setIncludeLocal(false);
        searchParams.setShowMe(false);
        searchParams.setIncludeLocal(false);
        searchParams.setSearchPerson(true);
        searchParams.setSearchGroups(true);
        searchParams.setSearchMessages(true);
        searchParams.setPageSize(50);
        searchParams.setSearchLocalAll(true);
    }

    private boolean isLocalDataEmpty() {
        // Only type 3 and a secret-org type 2 consult a DAO count; every other combination reports
        // empty. For example, type 1 always returns true.
        if (type == 3) {
            return PersonCacheDao.getInstance().getCount() <= 0;
        } else if (TeamSettings.isSecretOrg() && type == 2) {
            return SecretPersonCacheDao.getInstance().getCount() <= 0;
        } else {
            return true;
        }
    }

    private void startFreeCall(final Person person, String targetPhone) {
        // Refreshes local free-call phones first, then opens the waiting screen with the person's
        // id, or "" when the id is missing.
        refreshLocalInfo();
        if (person != null && !TextUtils.isEmpty(person.id)) {
            FreeCallWaitingActivity.start((Activity) context, targetPhone, person.id);
        } else {
            FreeCallWaitingActivity.start((Activity) context, targetPhone, "");
        }
    }

    /**
     * 解析一个手机号码，确定它是否为注册用户或好友。
     *
     * @param action     操作分类标记
     * @param gloId      手机联系人全局ID
     * @param personItem 手机联系人
     */
    private void resolvePersonByPhone(String action, String gloId, final PersonItem personItem) {
        // Items without a person detail are ignored.
        if (personItem == null || personItem.getPersonDetail() == null) {
            return;
        }

        // Uploads the contact's defaultPhone, passed as both arguments, under the given action and
        // gloId; an empty upload result ends the flow silently.
        ContactUploader uploader = new ContactUploader(context, action, gloId, new ContactUploader.UploadCallback() {
            @Override
            public void onUploaded(List<ContactPerson> contactPersonArray) {
                if (contactPersonArray == null || contactPersonArray.isEmpty()) {
                    return;
                }
                Person person = personItem.getPersonDetail();
                ContactPerson contactPerson = contactPersonArray.get(0);
                // Only the first returned ContactPerson is used. It is merged into the local
                // person, and the local contact name, pinyin and status are then copied back over
                // it.
                Person personReturn = contactPerson.parserToPerson(person);
                personReturn.contactName = personItem.getPersonDetail().contactName;
                personReturn.contactNamePY = personItem.getPersonDetail().contactNamePY;
                personReturn.contactUserStatus = personItem.getPersonDetail().contactUserStatus;
                // The resolved person is stored in the database and the memory cache before any
                // follow-up action, so the later screens see it.
                saveLocalPerson(personReturn, true);
                // The item type chooses the follow-up: 1 offers a call choice, 2 runs the
                // external-friend check on the updated person, 3 opens the user info page, and
                // other values do nothing more.
                switch (personItem.getType()) {
                    case 1:
                        // 拨打电话
                        showCallChoiceDialog(personReturn);
                        break;
                    case 2:
                        // 添加好友
                        personItem.setPersonDetail(personReturn);//更新为返回的Person
                        checkExtPerson(personItem);
                        break;
                    case 3:
                        // 查看人员信息
                        IntentHelper.openUserInfoNoResult(((Activity) context), personReturn);
                        break;
                    default:
                        break;
                }

            }
        });
        uploader.uploadContact(personItem.getPersonDetail().defaultPhone, personItem.getPersonDetail().defaultPhone);
    }

    /**
     * 检查非好友联系人是多类型，如果是外部联系人，且是无效外部联系人，直接申请添加
     */
    private void checkExtPerson(final PersonItem personItem) {
        // This loading dialog is dismissed on the open-info branch below, in addExtFriend's error
        // path, or when requestAddExtFriend gets its response.
        LoadingDialogHelper.getInstance().showDialog(context, "");
        PersonResolver resolver = new PersonResolver(context, personItem.personDetail.id, null, new PersonResolver.Callback2() {

            @Override
            public void onLoaded(Person person, String errMsg) {
                // A resolved person who is internal, or already an external friend, is opened
                // directly; a null or pending external person goes to the add flow, and so does a
                // failed lookup.
                if (person != null && (!person.isExtPerson() || person.isExtFriend())) {
                    LoadingDialogHelper.getInstance().dismissDialog();
                    IntentHelper.openUserInfo(((Activity) context), person);
                } else {
                    addExtFriend(personItem.personDetail);
                }
            }

            @Override
            public void onFailed(Person person) {
                addExtFriend(personItem.personDetail);
            }
        });
        resolver.loadPerson();
    }

    private void openInvitePhoneNumber(EditText tvPhone) {
        String phone = UserPrefs.getBindPhone();
        String isInviteApprove = ClientConfig.getInstance().getIsInviteApprove();
        // Without a bound phone the bind dialog is shown instead of the invite screen.
        if (TextUtils.isEmpty(phone)) {
            showBindPhoneDialog(context);
        } else {
            Intent intent = new Intent();
            intent.setClass(context, InvitesPhoneNumberActivity.class);
            intent.putExtra("key_isinvitation_approve", isInviteApprove);
            // Any typed text is carried over so the invite screen can prefill it.
            if (tvPhone != null)
                intent.putExtra("extra_f_content", tvPhone.getText().toString());
            context.startActivity(intent);
        }
    }

    /**
     * 保存Person 到本地数据库
     *
     * @param isCacheDb 手机通信录人员是否需要缓存DB
     */
    private void saveLocalPerson(final Person person, final boolean isCacheDb) {
        // A null person is ignored.
        if (person == null) {
            return;
        }

        RequestManager.request(null, new RequestManager.RequestCallback<Object>() {
            @Override
            public void success(Object data) {
            }

            @Override
            public void fail(Object data, AbsException exception) {
            }

            @Override
            public void run(Object data) throws AbsException {
                PersonDataHelper.getInstance().saveOne(person);
                // Resolved phone contacts pass true so the memory cache is updated too; the invite
                // flow passes false and writes only the database.
                if (isCacheDb) {
                    //增加写入内存缓存作用
                    PersonCacheDao.getInstance().updatePerson(person);
                }
            }
        });
    }

    private void doSearch(String key) {
        // The engine is created once and keeps a reference to searchParams. resetPage makes every
        // call start again from the first page.
        if (searchEngine == null) {
            searchEngine = new DefaultSearchActions(searchParams, 0, searchCallback);
        }
        searchEngine.resetPage();
        SearchParams params = new SearchParams();
        params.keyword = key;
        params.pageSize = searchParams.getPageSize();
        // Nothing in this class enables the department limit, but it is honoured when set.
        if (searchParams.isLimitDepartment()) {
            params.putExtra("limitType", "department");
        }
        searchEngine.searchWithParams(params);
    }

    private void requestAddExtFriend(final Person person) {
        // Invites exactly one account, the person's id.
        ArrayList<String> oids = new ArrayList<>(1);
        oids.add(person.id);
        AccountChecks.inviteMembersDefault(((Activity)context), null, oids, null, new ResultCallback() {
            @Override
            public void onResult(Object result) {
                handleResponse((BaseResponse)result);
            }
            public void handleResponse(final BaseResponse response) {
                // Closes the loading dialog opened in checkExtPerson, whatever the response.
                LoadingDialogHelper.getInstance().dismissDialog();
                if (response.isSuccess()) {
                    // Casts the successful response to ExtFriendInviteResp to open the external
                    // contact list with its invite results.
                    ExtFriendInviteResp resp = (ExtFriendInviteResp) response;
                    //打开通讯录列表
                    IntentHelper.openFirstExtContact(context, resp.inviteResults);
                    person.extstatus = 1;//本地标记待验证
                    // The pending status is saved to the database only, not to the memory cache.
                    saveLocalPerson(person, false);
                } else {
                    String errorServer = CursorUtils.getStringById(R.string.contact_error_server);
                    String toastErrorMess = "";
                    // The server's error text wins; the fixed resource string is used only when it
                    // is empty.
                    if (!StringUtils2.isEmpty(response.getError())) {
                        toastErrorMess = response.getError();
                    } else {
                        toastErrorMess = errorServer;
                    }
                    com.dornemex.eas.eclite.support.dialog.ToastDisplay.showOkDialog((Activity) context, toastErrorMess);
                }
            }
        });
    }

    /**
     * The add-permission check is keyed on the person's defaultPhone. On success the loading
     * dialog stays open until requestAddExtFriend gets its response.
     */
    private void addExtFriend(final Person person) {
        // 先检测添加外部联系人权限，有权限才开发申请界面
        ExtContactCanAddRequest request = new ExtContactCanAddRequest(new NetworkResponse2.RequestCallback<Void>() {
            @Override
            protected void onSuccess(Void xGetDefaultOrgIdResponse) {
                // check通过，直接申请添加
                requestAddExtFriend(person);
            }

            @Override
            protected void onError(NetworkException error) {
                LoadingDialogHelper.getInstance().dismissDialog();
                String errorMessage = error.getErrorMessage();
                // Code 1000 shows an informational dialog with the server message, or a fallback
                // string when that is empty. Code 1001 shows a dialog built from the person's id
                // and phone whose button does nothing. Any other code opens the user info page.
                if (error.getErrorCode() == 1000) {
                    String showContent = StringUtils2.isEmpty(errorMessage) ? CursorUtils.getStringById(R.string.contact_add_extfriend_permission_error) : errorMessage;
                    DialogUtils.showDialog(((Activity)context), CursorUtils.getStringById(R.string.contact_add_extfriend_permission_error_title),
                            showContent, CursorUtils.getStringById(R.string.contact_iknow), null);
                } else if (error.getErrorCode() == 1001) {
                    String dialogTitle = CursorUtils.getStringById(R.string.dialog_extfriend_apply_cancel);
                    String dialogBtn = CursorUtils.getStringById(R.string.dialog_extfriend_apply_send);
                    DialogUtils.showDialog(((Activity)context), person.id, person.defaultPhone, 0, dialogTitle,
                            null, dialogBtn, new CommonDialog.DialogClickListener() {
                                @Override
                                public void onButtonClick(View button) {
                                    //do nothing
                                }
                            }, false, false);
                } else {
                    IntentHelper.openUserInfo(((Activity) context), person);
                }
            }
        });
        request.setAccount(person.defaultPhone);
        com.galvonex.networksdk.transport.RequestManager.getInstance().executeAsync(request);
    }

    /**
     * Uses the cached group participants, so it is false before loadCachedPersons has filled them.
     * Matching relies on Person.equals.
     */
    public boolean isContact(Person person) {
        if (person == null || cachedPersons == null || cachedPersons.isEmpty()) {
            return false;
        }

        return cachedPersons.contains(person);
    }

    public void setView(PersonListView view) {
        this.view = view;
    }

    /**
     * The second argument is passed on as the gloId.
     */
    public void lookupPersonByPhone(String action, String type, PersonItem personItem) {
        resolvePersonByPhone(action, type, personItem);
    }

    /**
     * Behaves like isContact, but checks a caller-supplied list; an empty list gives false through
     * contains.
     */
    public boolean containsPerson(Person person, List<Person> cachedPersons) {
        if (person == null || cachedPersons == null) {
            return false;
        }
        return cachedPersons.contains(person);
    }

    public void checkCommonUser() {
        // Runs at most once per seven days, per the stored timestamp.
        if (!isCommonUserCheckDue()) {
            return;
        }
        final CheckCommonUseRequest request = new CheckCommonUseRequest(new NetworkResponse2.RequestCallback<Boolean>() {
            @Override
            protected void onSuccess(Boolean isCommonUser) {
                handleCommonUserCheck(isCommonUser);
            }

            protected void handleCommonUserCheck(Boolean isCommon) {
                // The timestamp is written only after a successful response, so a failed request
                // is retried on the next call.
                UserPrefs.setHasCheckCommonDeviceUpdateTime(System.currentTimeMillis());

                // The continue button of this dialog sends submitCommonUserCheck; the other button
                // has no listener.
                if (!isCommon) {
                    DialogUtils.showDialog(((Activity)context), "", CursorUtils.getStringById(R.string.contact_xtuserinfo_check_common_user_tip),
                            CursorUtils.getStringById(R.string.contact_xtuserinfo_check_common_user_no), null,
                            CursorUtils.getStringById(R.string.contact_xtuserinfo_check_common_user_continue),
                            new CommonDialog.DialogClickListener() {
                                @Override
                                public void onButtonClick(View button) {
                                    submitCommonUserCheck();
                                }
                            });

                }
            }

            @Override
            protected void onError(NetworkException error) {
            }
        });
        com.galvonex.networksdk.transport.RequestManager.getInstance().executeAsync(request);
    }

    public void loadOutsideFriendText() {
        RequestManager.request(null, new RequestManager.RequestCallback<Object>() {
            // Holds the sort letters computed in run until success hands them to the view.
            String outsideText;

            @Override
            public void fail(Object data, AbsException exception) {
                Logger.debug("outsidefriendAcivity error==", exception.getMessage());
            }

            @Override
            public void run(Object data) throws AbsException {
                // Type 3 reads PersonCacheDao, a secret-org type 2 reads SecretPersonCacheDao,
                // type 1 reads PersonDataHelper with true, and everything else reads it with
                // false. For example, type 2 outside a secret org uses getSortLetters(false).
                if (type == 3) {
                    outsideText = PersonCacheDao.getInstance().getSortLetters();
                } else if (TeamSettings.isSecretOrg() && type == 2) {
                    outsideText = SecretPersonCacheDao.getInstance().getSortLetters();
                } else if (type == 1) {
                    outsideText = PersonDataHelper.getInstance().getSortLetters(true);
                } else {
                    outsideText = PersonDataHelper.getInstance().getSortLetters(false);
                }

            }

            @Override
            public void success(Object data) {
                // A null or empty result is passed as "", so the view always receives a non-null
                // string.
                if (!TextUtils.isEmpty(outsideText))
                    view.showOutsideFriendText(outsideText);
                else view.showOutsideFriendText("");
            }

        });
    }

    public void callPhone(Activity activity, String phone, Person selectedPerson) {
        // An empty phone neither dials nor records a recent contact.
        if (!TextUtils.isEmpty(phone)) {
            ToastWindow.shown = true;
            PhoneDialer.dial(activity, phone);

            recordRecentContact(activity, selectedPerson);
        }
    }

    public void callPersonDetail(PersonItem personItem) {
        if (personItem != null && personItem.personDetail != null) {
            // A detail without an id is first resolved by phone under the "TEL" action; the item's
            // type then decides what follows.
            if (TextUtils.isEmpty(personItem.personDetail.id)) {
                resolvePersonByPhone("TEL", "TXLSHOUQUAN", personItem);
            } else {
                showCallChoiceDialog(personItem.personDetail);
            }
        }
    }

    public void showBindPhoneDialog(Context context) {
        String content1 = context.getString(R.string.personcontatselect_bindphone_title);
        DialogUtils.showDialog(((Activity) context), context.getString(R.string.personcontactselect_bindphone), content1,
                context.getString(R.string.personcontactselect_bindphone_later), null, context.getString(R.string.personcontactselect_bindphone_right_now),
                new CommonDialog.DialogClickListener() {

                    @Override
                    public void onButtonClick(View button) {
                        // Uses the context parameter, not the field; only the right-now button has
                        // a listener, which opens the phone binding screen.
                        Intent intent = new Intent(context, MobileBindInputActivity.class);
                        context.startActivity(intent);

                    }
                });
    }

    public void recordRecentContact(final Activity activity, final Person selectedPerson) {
        // A null person is skipped entirely.
        if (selectedPerson != null) {
            RequestManager.request(null, new RequestManager.RequestCallback() {
                public void recordLastUseTime(String s) throws AbsException {
                    //更新本地最近联系人
                    PersonDataHelper.getInstance().updateLastUseTime(selectedPerson.id, DateUtils.formatDateTime(new Date()));
                }

                public void broadcastRecentContacts(String s) {
                    //发送广播刷新最近联系人
                    activity.sendBroadcast(new Intent("com.dornemex.xt.recent_contacts"));
                }

                // Failures are swallowed, and since success is not reached no broadcast is sent.
                public void handleError(String s, AbsException e) {

                }

                @Override
                public void run(Object o) throws AbsException {
                    recordLastUseTime((String) o);
                }

                @Override
                public void success(Object o) {
                    // The broadcast goes out only after run has stored the new last-use time, so
                    // receivers read the updated value.
                    broadcastRecentContacts((String) o);
                }

                @Override
                public void fail(Object o, AbsException e) {
                    handleError((String) o, e);
                }
            });
        }
    }

    public void doAddExtFriends(PersonItem personItem) {
        // Only type 3 presenters handle this; other types ignore the call.
        if (personItem != null && personItem.personDetail != null
                && (type == 3)) {
            // Without an id the phone is resolved first under the "MSG" action; with an id the
            // external check runs directly.
            if (TextUtils.isEmpty(personItem.personDetail.id)) {
                resolvePersonByPhone("MSG", "TXLSHOUQUAN", personItem);
            } else {
                // 穿透人员，有oid直接添加好友
                checkExtPerson(personItem);
            }
        }
    }

    public void checkInvitePermission(EditText tvPhone) {
        // Stops when the platform dialog is shown.
        if (IntentHelper.showDialogIfNotSupported(((Activity) context))) {
            return;
        }
        boolean isAdmin = CurrentUser.get().isAdmin();
        String invitation = ClientConfig.getInstance().getInvitation();//  0 :普通人员不能邀请同事  1:普通人员可以邀请同事
        // Admins may always invite; other users only when the invitation setting is "1".
        if (!(isAdmin || "1".equals(invitation))) {
            IntentHelper.showNotInCompanyDialog(((Activity) context));
            return;
        }
        // Text that passes the phone check goes to the phone invite, and that path still needs a
        // bound phone. Anything else opens the colleague invite screen.
        if (tvPhone != null && DensityUtils.isValidPhoneNumber(tvPhone.getText().toString())) {
            openInvitePhoneNumber(tvPhone);
        } else {
            IntentHelper.openInviteColleague(((Activity) context), InviteSearchHelper.TAG_POSITION_COLLEAGUE);
        }
    }

    public void setLoadFromCache(boolean loadFromCache) {
        this.loadFromCache = loadFromCache;
    }

    public void setExtFlag(boolean extFlag) {
        this.extFlag = extFlag;
    }

    public void onCreate() {
        persons = new ArrayList<>();
        // Only type 3 starts the cache load and the server import. The two run independently, so
        // either may finish first.
        if (type == 3) {
            loadCachedPersons();
            refreshPersonsFromServer();
        }
    }

    public void search(String key) {
        // Search parameters are built on first use and kept for later searches.
        if (searchParams == null) {
            initSearchParams();
        }
        doSearch(key);
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
}
