/*
 * Loads a paged list of partner entries for the current user into partnerList and lets the view
 * act on single entries by their position: invite (after a server can-add check), accept, ignore
 * or delete, plus text filtering. Each action builds a request whose callback runs later through
 * the RequestManager singleton; on success it changes partnerList and redraws the whole list
 * through view. setCallback must be called before start(), because start() creates both lists and
 * at once calls showStatus, which uses view. Page results are appended, so a fresh load needs the
 * lists cleared first, as onReset does.
 */
package com.galvonex.ui.presenter;

import android.app.Activity;
import android.content.Context;

import com.hqy.yzj.R;
import com.melvenix.android.domain.PhoneContact;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.SystemUtils;
import com.melvenix.android.util.ToastUtils;
import com.dornemex.eas.eclite.message.openserver.ExtFriendInviteResp;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.support.dialog.DialogUtils;
import com.dornemex.eas.eclite.support.net.BaseResponse;
import com.dornemex.eas.eclite.ui.callback.ResultCallback;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.dornemex.eas.eclite.ui.util.StringUtils;
import com.galvonex.account.register.AccountChecks;
import com.galvonex.domain.ExtContact;
import com.galvonex.model.PartnerList;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.request.AcceptExtUserRequest;
import com.galvonex.request.ExtContactCanAddRequest;
import com.galvonex.request.IgnoreExtUserRequest;
import com.galvonex.request.IgnorePartnersRequest;
import com.galvonex.request.PartnerListRequest;
import com.galvonex.ui.contract.OrgSelectView;
import com.galvonex.ui.view2.UserGroupView;
import com.galvonex.utils.AnalyticsHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExtFriendRecommendPresenter implements OrgSelectView {
    /**
     * Entries from every loaded page, in arrival order; null until start() runs. The positions the
     * view passes in index into this list.
     */
    List<ExtContact> partnerList;
    private Context context;
    /**
     * Set by setCallback; every request callback draws on it, so it must be set before any request
     * is sent.
     */
    private UserGroupView view;
    private List<PhoneContact> contactList;
    /**
     * Set through setTipVisible; read only when a page response comes back null.
     */
    private boolean autoLoadMore = false ;

    public ExtFriendRecommendPresenter(Context paramContext) {
        context = paramContext;
    }

    /**
     * Runs after a first page that ends the list, and after a null page when autoLoadMore is set.
     */
    private void resetLoadingState() {
        view.setSelectAllEnabled(true);
        view.setSearchEnabled(false);
        LoadingDialogHelper.getInstance().dismissDialog();
    }

    /**
     * A null or blank userId returns before any request is built. On success the entry at position
     * is marked ALREADY_ACCEPT and the full list is redrawn.
     */
    private void acceptInvite(String userId, final int position) {
        if (StringUtils2.isNullOrBlank(userId)) {
            return;
        }
        AcceptExtUserRequest acceptRequest = new AcceptExtUserRequest(new NetworkResponse2.RequestCallback<Void>() {

            @Override
            protected void onError(NetworkException exception) {
                ToastUtils.showShortToast(context, exception.getErrorMessage());
            }

            @Override
            protected void onSuccess(Void result) {
                // Skips all UI work once the screen is finishing, so the view is not drawn into
                // after it closes.
                if (ActivityUtils.isContextFinishing(context)) {
                    return;
                }
                partnerList.get(position).setStatus(ExtContact.InviteStatus.ALREADY_ACCEPT.getValue());
                view.showUsers(partnerList);
                if (LoadingDialogHelper.getInstance().isShowing()) {
                    LoadingDialogHelper.getInstance().dismissDialog();
                }
            }
        });
        acceptRequest.setUserId(userId);
        RequestManager.getInstance().executeAsync(acceptRequest);
    }

    //--检查是否能邀请
    private void checkAndInvite(String account, final int position) {
        // Asks the server whether the account can be added. Success goes on to inviteRecommend for
        // the same position; an error shows one of three messages, chosen by its code.
        ExtContactCanAddRequest canAddRequest = new ExtContactCanAddRequest(new NetworkResponse2.RequestCallback<Void>() {

            @Override
            protected void onError(NetworkException exception) {
                String msg = exception.getErrorMessage();
                if (exception.getErrorCode() == 1000) {//权限控制
                    // Prefers the server's message and falls back to the bundled permission text
                    // when that is blank.
                    String dialogMsg = StringUtils.isBlank(msg) ?
                            CursorUtils.getStringById(R.string.contact_add_extfriend_permission_error) : msg;
                    DialogUtils.showDialog((Activity) context,
                            CursorUtils.getStringById(R.string.contact_add_extfriend_permission_error_title),
                            dialogMsg, CursorUtils.getStringById(R.string.contact_iknow), null);
                } else if (exception.getErrorCode() == 1001) {
                    // Two-button dialog whose message is the account itself; both buttons get null
                    // listeners.
                    DialogUtils.showDialog((Activity) context, "", account, 0, CursorUtils.getStringById(R.string.dialog_extfriend_apply_cancel),
                            null, CursorUtils.getStringById(R.string.dialog_extfriend_apply_send),
                            null, false, false);
                } else {
                    // Any other code shows a toast: the server message, or a generic server-error
                    // string when that is blank.
                    String dialogMsg = StringUtils2.isNullOrBlank(msg) ? SystemUtils.getString2(R.string.request_server_error) : msg;
                    ToastUtils.showShortToast(context, dialogMsg);
                }
            }

            @Override
            protected void onSuccess(Void result) {
                inviteRecommend(position);
            }
        });
        canAddRequest.setAccount(account);
        RequestManager.getInstance().executeAsync(canAddRequest);
    }

    /**
     * Does nothing unless the contact needs adding. Otherwise it sends a one-person invite;
     * success marks the contact, redraws its detail and opens the first contact from the invite
     * results, and failure shows a toast.
     */
    private void showInviteDialog(final PhoneContact contact, final String name) {
        if (contact.isNeedAddExtF()) {
            Map<String, String> params = new HashMap<String, String>();
            // Single entry: the key is the contact's fixed-up number and the value is its name.
            params.put(contact.getNumberFixed(), contact.getName());
            AccountChecks.inviteMembersDefault((Activity) context, params, null, null,
                    new ResultCallback() {

                        @Override
                        public void onResult(Object result) {
                            handleResult((BaseResponse) result);
                        }

                        public void handleResult(BaseResponse cachedResponse) {
                            if (cachedResponse.isSuccess()) {
                                contact.inviteStauts = 5; // 设置已邀请状态
                                view.showDetail(contact);
                                // Relies on a successful response being an ExtFriendInviteResp;
                                // any other BaseResponse type would throw ClassCastException here.
                                ExtFriendInviteResp _resp = (ExtFriendInviteResp) cachedResponse;
                                IntentHelper.openFirstExtContact(context, _resp.inviteResults);
                            } else {
                                // Generic text used when the response carries no error message.
                                String errorStr = context
                                        .getString(R.string.contact_error_server);
                                String errorMsg = StringUtils.isBlank(cachedResponse
                                        .getError()) ? errorStr : cachedResponse.getError();
                                ToastUtils.showShortToast(context, errorMsg);
                            }
                        }
                    });
        }

    }
    //--忽略
    private void cancelInvite(final int position,String extId,String invitedExtId) {
        // Drops an invitation entry, identified by both ext ids. On success the entry that was at
        // position is removed from partnerList.
        final ExtContact entry = partnerList.get(position);
        // The entry is held by reference because remove(Object) on success takes out that object,
        // even if the list was redrawn or reordered while the request was in flight.
        IgnoreExtUserRequest request =  new IgnoreExtUserRequest(new NetworkResponse2.RequestCallback<Void>() {
            @Override
            protected void onError(NetworkException exception) {
                // The error path also checks for finishing before it shows a toast.
                if (ActivityUtils.isContextFinishing(context)) {
                    return;
                }
                ToastUtils.showShortToast(context, exception.getErrorMessage());
                // Dismisses only if a loading dialog is up, since this path does not open one
                // itself.
                if (LoadingDialogHelper.getInstance().isShowing()) {
                    LoadingDialogHelper.getInstance().dismissDialog();
                }
            }

            @Override
            protected void onSuccess(Void result) {
                if (ActivityUtils.isContextFinishing(context)) {
                    return;
                }
                partnerList.remove(entry);
                view.showUsers(partnerList);
                if (LoadingDialogHelper.getInstance().isShowing()) {
                    LoadingDialogHelper.getInstance().dismissDialog();
                }
            }
        });
        request.setExtId(extId);
        request.setInvitedExtId(invitedExtId);
        RequestManager.getInstance().executeAsync(request);
    }

    /**
     * Runs the same can-add check as checkAndInvite, keyed by the contact's fixed-up number;
     * success leads to showInviteDialog instead of a recommend invite.
     */
    private void requestAddExtFriend(final PhoneContact contact, final String name) {
        ExtContactCanAddRequest canAddRequest = new ExtContactCanAddRequest(new NetworkResponse2.RequestCallback<Void>() {

            @Override
            protected void onError(NetworkException exception) {
                String msg = exception.getErrorMessage();
                if (exception.getErrorCode() == 1000) {//权限控制
                    String dialogMsg = StringUtils.isBlank(msg) ?
                            CursorUtils.getStringById(R.string.contact_add_extfriend_permission_error) : msg;

                    DialogUtils.showDialog((Activity) context,
                            CursorUtils.getStringById(R.string.contact_add_extfriend_permission_error_title),
                            dialogMsg, CursorUtils.getStringById(R.string.contact_iknow), null);
                } else if (exception.getErrorCode() == 1001) {
                    // The dialog message is the contact's number, not the account string used in
                    // checkAndInvite.
                    DialogUtils.showDialog((Activity) context, "", contact.getNumberFixed(), 0, CursorUtils.getStringById(R.string.dialog_extfriend_apply_cancel),
                            null, CursorUtils.getStringById(R.string.dialog_extfriend_apply_send),
                            null, false, false);
                } else {
                    String dialogMsg = StringUtils2.isNullOrBlank(msg) ? SystemUtils.getString2(R.string.request_server_error) : msg;
                    ToastUtils.showShortToast(context, dialogMsg);
                }
            }

            @Override
            protected void onSuccess(Void result) {
                showInviteDialog(contact, name);

            }
        });
        canAddRequest.setAccount(contact.getNumberFixed());
        RequestManager.getInstance().executeAsync(canAddRequest);
    }


    /**
     * 拉取推荐列表之后添加
     */
    private void inviteRecommend(final int position) {
        // The invite map has one entry built from the entry at position: phone to name.
        Map<String, String> params = new HashMap<String, String>();
        params.put(partnerList.get(position).getPhone(), partnerList.get(position).getName());
        AccountChecks.inviteMembersDefault((Activity) context, params, null, null, new ResultCallback() {

            @Override
            public void onResult(Object result) {
                handleResult((BaseResponse) result);
            }

            public void handleResult(BaseResponse cachedResponse) {
                // Checked before both branches, so neither a toast nor a dialog appears on a
                // finishing screen.
                if (ActivityUtils.isContextFinishing(context)) {
                    return;
                }
                if (cachedResponse.isSuccess()) {
                    ToastUtils.showCustomToast(context, context.getString(R.string.extfriend_recommend_have_invited), context.getResources().getString(R.string.invite_colleague_invite_havd_send));
                    // On success the entry is flagged as added and given status 6, then the whole
                    // list is redrawn.
                    partnerList.get(position).setAdd(true);
                    partnerList.get(position).setStatus(6);
                    view.showUsers(partnerList);
                    ExtFriendInviteResp _resp = (ExtFriendInviteResp) cachedResponse;
                    IntentHelper.openFirstExtContact(context, _resp.inviteResults);
                } else {
                    // Used raw: the final else shows it in a toast with no fallback text, unlike
                    // the 1000 branch.
                    String errorStr = cachedResponse.getError();

                    // Error codes 1000 and 1001 lead to the same dialogs as in checkAndInvite, but
                    // here they are read from the response rather than from a NetworkException.
                    if (cachedResponse.getErrorCode() == 1000) {//权限控制
                        String dialogMsg = StringUtils.isBlank(errorStr) ?
                                CursorUtils.getStringById(R.string.contact_add_extfriend_permission_error) : errorStr;

                        DialogUtils.showDialog((Activity) context,
                                CursorUtils.getStringById(R.string.contact_add_extfriend_permission_error_title),
                                dialogMsg, CursorUtils.getStringById(R.string.contact_iknow), null);
                    } else if (cachedResponse.getErrorCode() == 1001) {
                        //show send ext request dialog
                        DialogUtils.showDialog((Activity) context, "", partnerList.get(position).getPhone(), 0, CursorUtils.getStringById(R.string.dialog_extfriend_apply_cancel),
                                null, CursorUtils.getStringById(R.string.dialog_extfriend_apply_send),
                                null, false, false);
                    } else ToastUtils.showShortToast(context, cachedResponse.getError());

                }
            }
        });
    }

    private void deleteRecommend(final int position) {
        // The loading dialog opens before the request, and both callbacks close it; onError does
        // only that and shows no message.
        LoadingDialogHelper.getInstance().showDialog(context, context.getString(R.string.contact_please_wait));
        // Held by reference for the same reason as in cancelInvite.
        final ExtContact entry = partnerList.get(position);
        IgnorePartnersRequest ignorePartnersRequest = new IgnorePartnersRequest(new NetworkResponse2.RequestCallback<Void>() {
            @Override
            protected void onError(NetworkException exception) {
                if (LoadingDialogHelper.getInstance().isShowing()) {
                    LoadingDialogHelper.getInstance().dismissDialog();
                }
            }

            @Override
            protected void onSuccess(Void result) {
                if (ActivityUtils.isContextFinishing(context)) {
                    return;
                }
                partnerList.remove(entry);
                view.showUsers(partnerList);
                if (LoadingDialogHelper.getInstance().isShowing()) {
                    LoadingDialogHelper.getInstance().dismissDialog();
                }
            }
        });
        // The request is built from the entry at position. Removal on success uses that same entry.
        ignorePartnersRequest.setUserId(partnerList.get(position).getUserId());
        ignorePartnersRequest.setPhone(partnerList.get(position).getPhone());
        // Sent asynchronously, so partnerList can change before either callback runs.
        RequestManager.getInstance().executeAsync(ignorePartnersRequest);
    }

    /**
     * Does nothing when there are no entries. A match is a case-sensitive substring of the name or
     * the phone. For example, key "138" keeps an entry whose phone is "13800001111", whatever its
     * name.
     */
    private void filterPartners(final String key) {
        if (partnerList == null || partnerList.isEmpty()) {
            return;
        }
        if (StringUtils.isBlank(key)) {
            // A blank key first draws the full list. The loop still runs afterwards, and with ""
            // every entry matches, so the second draw shows the same full list.
            view.showUsers(partnerList);
        }
        final List<ExtContact> searchList = new ArrayList<ExtContact>();
        for (int i = 0; i < partnerList.size(); i++) {
            // A blank or null name or phone becomes "", so contains is never called on null.
            String personName = StringUtils.isBlank(partnerList.get(i).getName()) ? "" : partnerList.get(i).getName();
            String phoneNumber = StringUtils.isBlank(partnerList.get(i).getPhone()) ? "" : partnerList.get(i).getPhone();
            if (personName.contains(key) || phoneNumber.contains(key)) {
                searchList.add(partnerList.get(i));
            }
        }
        view.showUsers(searchList);
    }

    /**
     * Same matching as filterPartners, but over contactList, using the fixed-up number and drawn
     * through showGroups. It does nothing when the list is null or empty.
     */
    private void filterContacts(final String key) {
        if (contactList != null && contactList.size() > 0) {
            if (StringUtils.isBlank(key)) {
                view.showGroups(contactList);
            }
            final List<PhoneContact> searchList = new ArrayList<PhoneContact>();
            for (int i = 0; i < contactList.size(); i++) {
                String personName = StringUtils.isBlank(contactList.get(i).getName()) ? "" : contactList.get(i).getName();
                String phoneNumber = StringUtils.isBlank(contactList.get(i).getNumberFixed()) ? "" : contactList.get(i).getNumberFixed();
                if (personName.contains(key) || phoneNumber.contains(key)) {
                    searchList.add(contactList.get(i));
                }
            }
            view.showGroups(searchList);
        }
    }
    @Override
    public void onReset() {
        // Needs start() to have created both lists. Clearing is required because showStatus
        // appends pages rather than replacing them.
        contactList.clear();
        partnerList.clear();
        showStatus(CurrentUser.get().getUserId(), 1);

    }

    @Override
    public void setCallback(UserGroupView view) {
        this.view = view;
    }

    @Override
    public void updateStatus(String key, boolean flag) {
        // Partners are always filtered; phone contacts are filtered only when flag is false.
        filterPartners(key);
        if (!flag)
            filterContacts(key);
    }

    @Override
    public void showStatus(String relateId, final int pageNo) {
        // The empty state shows at once and is hidden only after a page arrives with a non-null
        // entry list.
        view.showEmpty();//顺便显示空白页
         final PartnerListRequest partnerListRequest = new PartnerListRequest(new NetworkResponse2.RequestCallback<PartnerList>() {

                    @Override
                    protected void onError(NetworkException exception) {
                        LoadingDialogHelper.getInstance().dismissDialog();
                        view.showLoadError();
                    }

                    @Override
                    protected void onSuccess(PartnerList result) {
                        if (ActivityUtils.isContextFinishing(context)) {
                            return;
                        }
                        if (result != null) {
                            // A null entry list turns off confirm and load-more and shows the load
                            // error.
                            if (result.getPartnerInfos() == null || result.getPartnerInfos().size() < 0) {
                                view.setConfirmEnabled(false);
                                view.setLoadMoreEnabled(false);
                                view.showLoadError();
                                LoadingDialogHelper.getInstance().dismissDialog();
                                return;
                            }
                            view.setConfirmEnabled(true);
                            // Appends, so consecutive pages build up one list.
                            partnerList.addAll(result.getPartnerInfos());
                            view.showUsers(partnerList);
                            view.hideEmpty();
                            // Example: page 1 with 7 entries takes this branch: refresh on,
                            // select-all on, search off. Page 1 with 0 entries also turns confirm
                            // and load-more off. Page 1 with 20 entries, or any later page, takes
                            // the else branch: search and refresh off.
                            if (pageNo == 1 && result.getPartnerInfos().size() < 20) {
                                view.setRefreshEnabled(true);
                                resetLoadingState();
                                if (result.getPartnerInfos().size() <= 0) {
                                    view.setConfirmEnabled(false);
                                    view.setLoadMoreEnabled(false);
                                }
                            } else {
                                view.setSearchEnabled(false);
                                view.setRefreshEnabled(false);
                                LoadingDialogHelper.getInstance().dismissDialog();
                            }

                        } else {
                            view.setConfirmEnabled(false);
                            view.setLoadMoreEnabled(false);
                            // autoLoadMore only changes this null-result branch; with it set,
                            // refresh and select-all come back on before the error shows.
                            if(autoLoadMore){
                                view.setRefreshEnabled(true);
                                resetLoadingState();
                            }
                            LoadingDialogHelper.getInstance().dismissDialog();
                            view.showLoadError();
                        }

                    }
                });
        partnerListRequest.setPageNo(pageNo);
        partnerListRequest.setUserId(relateId);
        partnerListRequest.setType(1);
        RequestManager.getInstance().executeAsync(partnerListRequest);
    }

    @Override
    public void setTipVisible(boolean flag) {
        // Stores the flag in autoLoadMore; nothing else reads it except the null-page branch of
        // showStatus.
        autoLoadMore = flag;
    }

    @Override
    public void showDetail(PhoneContact paramPerson) {
        // Starts the can-add check for a phone contact; an invite dialog follows only if the
        // server allows it.
        requestAddExtFriend(paramPerson, null);
    }
    @Override
    public void setTabCount(int position) {
        // Guards against no entries and negative positions. Recommended entries are deleted with
        // deleteRecommend; all others are ignored through cancelInvite with both ext ids.
        if (partnerList == null || partnerList.isEmpty() || position < 0) {
            return;
        }
        ExtContact contact = partnerList.get(position);
        if(contact.isRecommendContact()){
            deleteRecommend(position);
        }else{
            cancelInvite(position,contact.getExtId(),contact.getInvitedExtId());
        }
    }

    @Override
    public void setSelectedTab(int position) {
        // Logs the analytics event only after the guard passes, then runs the can-add check on the
        // entry's phone.
        if (partnerList == null || partnerList.size() <= 0) {
            return;
        }
        AnalyticsHelper.logEvent("exfriend_recommend");
        checkAndInvite(partnerList.get(position).getPhone(), position);
    }
    @Override
    public void setMaxCount(int position) {
        // Accepts the invite of the entry at position, using its user id.
        if (partnerList == null || partnerList.size() <= 0) {
            return;
        }
        acceptInvite(partnerList.get(position).getUserId(), position);
    }

    @Override
    public void start() {
        // Each call makes new empty lists, so any loaded pages are dropped before page 1 loads
        // again.
        partnerList = new ArrayList();
        contactList = new ArrayList();

        showStatus(CurrentUser.get().getUserId(), 1);
    }
}
