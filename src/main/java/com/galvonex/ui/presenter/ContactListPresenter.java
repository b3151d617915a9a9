/*
 * Drives a contact-picking screen. loadData reads up to 20 recent keywords of type "1" from
 * SearchHistoryDao, filterByKeyword saves new keywords under the same type, and clearSelection
 * deletes them. setItemState runs a paged customer search whose results collect in contactList,
 * and selectItem sends a follow request for one row of that list and updates that row's status by
 * position. When the follow is not yet in place, shareApplyMessage sends an approval message to
 * the approver and opens a chat with them. attachView must be called before the other methods,
 * because it sets the view and creates the DAO they use.
 */
package com.galvonex.ui.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.hqy.yzj.R;
import com.melvenix.android.dao.PersonDataHelper;
import com.melvenix.android.dao.SearchHistoryDao;
import com.melvenix.android.domain.SearchKeyword;
import com.melvenix.android.model.ReloadEvent;
import com.melvenix.android.network.RequestManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.view2.LoadMoreView;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.BusProvider;
import com.dornemex.eas.eclite.ui.util.StringUtils;
import com.melvenix.android.util.ToastUtils;
import com.dornemex.eas.eclite.message.SendMessageRequest;
import com.dornemex.eas.eclite.message.SendMessageResponse;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.eas.eclite.support.net.BaseResponse;
import com.dornemex.eas.eclite.support.net.NetRequestHelper;
import com.dornemex.eas.eclite.ui.callback.ResultCallback;
import com.dornemex.eas.eclite.ui.util.Base64Utils;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.domain.ApprovalInfo;
import com.galvonex.domain.CustomerInfo;
import com.galvonex.im.chat.ui.ChatActivity;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.request.ApplyFollowRequest;
import com.galvonex.request.CustomerSearchRequest;
import com.galvonex.ui.contract.ContactPickContract;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactListPresenter implements ContactPickContract.Presenter {

    /**
     * Set by attachView; every callback writes to it without a null check.
     */
    ContactPickContract.View2 view;
    Context context;

    private SearchHistoryDao contactDao;

    private List<SearchKeyword> recentContacts;
    /**
     * Holds the rows passed to showContacts. Search pages are appended to it or replace it, and
     * selectItem indexes into it by the position it is given, so positions must refer to this
     * list.
     */
    private List<CustomerInfo> contactList = new ArrayList<>();
    /**
     * Id returned by executeAsync for the last search; it stays -1 until the first search runs.
     */
    private long searchRequestId = -1;
    /**
     * Recipient resolved in shareApplyMessage and read again by its send callback, so it and
     * personDetail are fields rather than locals.
     */
    private String toUserId;
    private Person personDetail = null;

    public ContactListPresenter(Context context) {
        this.context = context;
    }

    @Override
    public void attachView(ContactPickContract.View2 view) {
        this.view = view;
        contactDao = new SearchHistoryDao();
    }

    @Override
    public void loadData() {
        // run fills recentContacts from the DAO, and success then chooses which list the view
        // shows. Both outcomes are skipped once the context is finishing.
        RequestManager.request(null, new RequestManager.RequestCallback<String>() {
            @Override
            public void run(String s) throws AbsException {
                // Type "1" is the same key that filterByKeyword saves under and clearSelection
                // deletes.
                recentContacts = contactDao.getRecentByType(20, "1");
            }

            @Override
            public void success(String s) {
                handleSuccess(s);
            }

            @Override
            public void fail(String s, AbsException e) {
                handleFailure(s, e);
            }

            private void handleSuccess(String s) {
                if (!ActivityUtils.isContextFinishing(context)) {
                    // A null or empty result falls through to showing an emptied contactList.
                    if (recentContacts != null && !recentContacts.isEmpty()) {
                        // 有最近联系人并展示他们
                        view.setEmptyVisible(true);
                        view.showRecent(recentContacts);
                    } else {
                        // 无最近联系人时
                        view.setEmptyVisible(false);
                        contactList.clear();
                        view.showContacts(contactList);
                    }
                }
            }

            private void handleFailure(String s, AbsException e) {
                if (!ActivityUtils.isContextFinishing(context)) {
                    view.setEmptyVisible(false);
                }
            }
        });
    }

    @Override
    public void clearSelection() {
        // Deletes the stored type "1" entries and also clears the in-memory list, so the view
        // matches without a reload. If loadData has not yet filled recentContacts, only the stored
        // entries are removed.
        contactDao.deleteByType("1");
        if (recentContacts != null) {
            recentContacts.clear();
            view.showRecent(recentContacts);
        }
    }

    @Override
    public void selectItem(final CustomerInfo customerInfo, final int position) {

        // Rows without an id send no request.
        if (customerInfo == null || StringUtils2.isNullOrBlank(customerInfo.id)) return;

        ApplyFollowRequest request = new ApplyFollowRequest(new NetworkResponse2.RequestCallback<ApprovalInfo>() {
            @Override
            protected void onSuccess(ApprovalInfo approvalInfo) {
                handleFollowResult(approvalInfo);
            }

            @Override
            protected void onError(NetworkException exception) {
                handleFailure(exception);
            }

            protected void handleFollowResult(ApprovalInfo approvalInfo) {
                if (approvalInfo != null) {
                    // If the customer is already followed, the row gets status 1 and a ReloadEvent
                    // is posted; otherwise the row gets status 3 and the approval message is
                    // shared. The size check stops a stale position, e.g. 5 in a 3-row list, from
                    // throwing.
                    if (approvalInfo.isHasFollowed()) {
                        if (contactList != null && contactList.size() > position) {
                            contactList.get(position).status = 1;
                            view.showContacts(contactList);
                        }
                        BusProvider.postToMainThread(new ReloadEvent());
                    } else {
                        if (contactList != null && contactList.size() > position) {
                            contactList.get(position).status = 3;
                            view.showContacts(contactList);
                        }
                        shareApplyMessage(approvalInfo);
                    }
                }
            }

            protected void handleFailure(NetworkException exception) {
                ToastUtils.showShortToast(context, exception.getErrorMessage());
            }
        });
        // Parameters come from the signed-in user plus the chosen customer id.
        request.setParams(CurrentUser.get().open_eid, CurrentUser.get().oId, customerInfo.id);
        com.galvonex.networksdk.transport.RequestManager.getInstance().executeAsync(request);
    }


    @Override
    public void filterByKeyword(String keyword) {
        // Null or empty keywords are not stored.
        if (TextUtils.isEmpty(keyword)) return;
        RequestManager.request(keyword, new RequestManager.RequestCallback<String>() {
            @Override
            public void run(String keyword) throws AbsException {
                // Saved under type "1"; success and failure both leave the view unchanged.
                persistKeyword(keyword);
            }

            @Override
            public void success(String s) {
                handleSuccess(s);
            }

            @Override
            public void fail(String s, AbsException e) {
                handleFailure(s, e);
            }

            private void handleSuccess(String keyword) {

            }

            private void handleFailure(String keyword, AbsException e) {

            }

            private void persistKeyword(String keyword) {
                contactDao.saveKeyword(keyword, "1");
            }
        });
    }

    @Override
    public void setItemState(final String keyword, final int startPage, final boolean isAdd) {
        // A blank keyword runs no search; it only resets the empty state and the refreshing flag.
        if (StringUtils2.isNullOrBlank(keyword)) {
            view.setEmptyVisible(true);
            view.setRefreshing(false);
        } else {
            com.galvonex.networksdk.transport.RequestManager requestManager = com.galvonex.networksdk.transport.RequestManager.getInstance();
            // Passes the id of the previous search, or -1 before the first one, to setTimeout
            // before a new search is issued.
            requestManager.setTimeout(searchRequestId);

            view.showPopup(LoadMoreView.LoadState.Loading);

            final CustomerSearchRequest request = new CustomerSearchRequest(new NetworkResponse2.RequestCallback<List<CustomerInfo>>() {
                @Override
                protected void onSuccess(List<CustomerInfo> list) {
                    handleSuccess(list);
                }

                @Override
                protected void onError(NetworkException exception) {
                    view.showPopup(LoadMoreView.LoadState.Idle);
                    view.setRefreshing(true);
                    ToastUtils.showShortToast(context, exception.getErrorMessage());
                }

                protected void handleSuccess(List<CustomerInfo> list) {
                    view.showPopup(LoadMoreView.LoadState.Idle);
                    if (list != null) {
                        // isAdd appends a further page; otherwise the list is replaced, as for a
                        // first page. Pages hold 10 rows, so an appended page with any other
                        // count, e.g. 7, marks the list as at its end.
                        if (isAdd) {
                            contactList.addAll(list);
                            if (list.size() != 10) {
                                view.showPopup(LoadMoreView.LoadState.TheEnd);
                            }
                        } else {
                            contactList.clear();
                            contactList.addAll(list);
                        }
                        view.showContacts(contactList);
                    }
                    // setRefreshing(true) goes with an empty list and false with a non-empty one;
                    // onError also passes true.
                    if (contactList.isEmpty()) {
                        view.setRefreshing(true);
                    } else {
                        view.setRefreshing(false);
                    }
                }
            });
            // The page size of 10 must match the size check in handleSuccess.
            request.setParams(CurrentUser.get().open_eid, startPage, 10, keyword);
            // Stored so that the next setItemState call can pass it to setTimeout.
            searchRequestId = requestManager.executeAsync(request);
        }
    }

    public void shareApplyMessage(ApprovalInfo info) {
        // Without an apply-message block, nothing is sent.
        if (info == null || info.getApplyMsgInfo() == null) return;
        String oid = info.getApprovalOid();
        toUserId = info.getApprovalPId();
        // With no approver person id, the approver is looked up locally by org id, and the message
        // is dropped with a toast if no one is found. Otherwise the person record is fetched by
        // id; it may be null, which openChat handles.
        if (StringUtils2.isNullOrBlank(toUserId)) {
            personDetail = PersonDataHelper.getInstance().getByOid(oid);
            if (personDetail == null) {
                ToastUtils.showShortToast(context, context.getString(R.string.contact_crm_customer_approval_error));
                return;
            }
            toUserId = personDetail.id;
        } else {
            personDetail = PersonDataHelper.getInstance().getByPersonId(toUserId);
        }
        // Link to the light app, built from the apply message's app id and url param.
        final String MSG_LINK = "cloudhub://lightapp?appid=" + info.getApplyMsgInfo().getAppId()
                + "&urlparam=" + info.getApplyMsgInfo().getUrlParam();
        SendMessageResponse response = new SendMessageResponse();
        SendMessageRequest request = new SendMessageRequest();
        SendMessageItem message = new SendMessageItem();
        JSONObject params = new JSONObject();
        // If a put throws, the catch only logs it, and the message is still sent with whatever
        // fields were set before the failure.
        try {
            params.put("title", info.getApplyMsgInfo().getTitle());
            params.put("appId", "");
            params.put("appName", CursorUtils.getStringById(R.string.contact_crm_customer_crm));//应用名称-写死
            params.put("unreadMonitor", 1);
            // The thumbnail is the bundled square client icon, JPEG-encoded by compressBitmap and
            // then turned into Base64; a blank encoding is sent as an empty string.
            Bitmap defaultBmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.item_client_square);
            String picBase64 = Base64Utils.encode(compressBitmap(defaultBmp));
            picBase64 = StringUtils.isBlank(picBase64) ? "" : picBase64;
            params.put("thumbData", picBase64);
            params.put("webpageUrl", MSG_LINK);
            params.put("content", info.getApplyMsgInfo().getContent());
            params.put("thumbUrl", info.getApplyMsgInfo().getLogoUrl());
            // msgType 7 goes with the JSON in param; the content is also carried as plain text.
            message.msgType = 7;
            message.content = info.getApplyMsgInfo().getContent();
            message.groupId = "";
            message.toUserId = toUserId;
            message.param = params.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        request.setMessage(message);
        // Casting context to Activity requires that this presenter was built with an Activity. On
        // an OK response the chat with the approver opens and the current screen finishes;
        // otherwise a share-failed toast is shown.
        NetRequestHelper.execute4((Activity) context, request, response, new ResultCallback() {
            @Override
            public void onResult(Object result) {
                BaseResponse response = (BaseResponse) result;
                if (response.isOk()) {
                    openChat(personDetail, toUserId);
                    ((Activity) context).finish();
                } else {
                    CursorUtils.showToast(CursorUtils.getStringById(R.string.contact_share_fail));
                }
            }
        });
        response.setMessage(message);
    }

    /**
     * Returns null for a null bitmap, or if an IOException occurs before toByteArray; otherwise it
     * returns the JPEG bytes at full quality. Closing a ByteArrayOutputStream has no effect, so
     * toByteArray still returns the written bytes after close.
     */
    private byte[] compressBitmap(Bitmap bitmap) {
        byte[] buffer = null;
        ByteArrayOutputStream bo = null;
        if (bitmap != null) {
            try {
                bo = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bo);
                bo.flush();
                bo.close();
                buffer = bo.toByteArray();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (bo != null) {
                    try {
                        bo.flush();
                        bo.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return buffer;
    }

    /**
     * Person extras are added only when a record was found; userId is always set.
     */
    private void openChat(Person p, String userId) {
        Intent intent = new Intent();
        if (p != null) {
            intent.putExtra("header", p);
            intent.putExtra("title", p.name);
            intent.putExtra("defaultPhone", p.defaultPhone);
        }
        intent.putExtra("userId", userId);
        intent.setClass(context, ChatActivity.class);
        context.startActivity(intent);
    }
}
