/*
 * Drives a screen of customer lists split into four server-paged tabs, with indexes 0 to 3 and one
 * tab current at a time. loadPage fetches the current tab's next page, appends it, and marks the
 * tab ended when a page comes back short. Results go to the ListView2 view. checkExternalOrg
 * reports whether the user has an organisation id. followItem follows a customer. When approval is
 * needed, shareApplyMessage sends the apply message to the approver as a chat message and opens
 * that chat. The callbacks use view without a null check, so setView must be called before any
 * request.
 */
package com.galvonex.ui.extfriend;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.hqy.yzj.R;
import com.melvenix.android.dao.PersonDataHelper;
import com.melvenix.android.model.ReloadEvent;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.store.prefs.AppPrefs;
import com.dornemex.eas.eclite.message.SendMessageRequest;
import com.dornemex.eas.eclite.message.SendMessageResponse;
import com.dornemex.eas.eclite.model.ContactPerson;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.eas.eclite.support.net.BaseResponse;
import com.dornemex.eas.eclite.support.net.NetRequestHelper;
import com.dornemex.eas.eclite.ui.callback.ResultCallback;
import com.dornemex.eas.eclite.ui.util.Base64Utils;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.galvonex.domain.ApprovalInfo;
import com.galvonex.domain.CustomerInfo;
import com.galvonex.im.chat.ui.ChatActivity;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.request.ApplyFollowRequest;
import com.galvonex.request.CustomerListRequest;
import com.galvonex.request.PersonInfoByIdRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FollowListPresenter {
    /**
     * Serves both as the page size sent to the server and as the end test: a page with fewer than
     * 20 items ends its tab.
     */
    private final int PAGE_SIZE = 20;

    private ListView2 view;
    private Context context;
    private PageState allTab;
    private PageState myTab;
    private PageState partTab;
    private PageState followTab;

    /**
     * Searched by tabByIndex. Each tab's index equals its position here.
     */
    private List<PageState> tabs;

    /**
     * Every getter reads this field, so it must never be null when they are called.
     */
    private PageState currentTab;

    public interface ListView2 {
        void onPageLoaded(boolean success, boolean refresh, boolean ended);

        void showError(String error);

        void refreshList();

        void showExternalState(boolean isExternal);
    }

    public void setView(ListView2 view) {
        this.view = view;
    }

    public FollowListPresenter(Context context) {
        this.context = context;
        currentTab = null;

        allTab = new PageState(0);
        myTab = new PageState(1);
        partTab = new PageState(2);
        followTab = new PageState(3);

        tabs = new ArrayList<>();
        tabs.add(allTab);
        tabs.add(myTab);
        tabs.add(partTab);
        tabs.add(followTab);

        currentTab = allTab;
    }

    /**
     * Indexes 0, 1 and 2 map to their own find types. Index 3 and any other value fall to the
     * follow type.
     */
    private String findTypeForTab(int index) {
        switch (index) {
            case 0:
                return CustomerListRequest.FIND_TYPE_ALL;
            case 1:
                return CustomerListRequest.FIND_TYPE_MY;
            case 2:
                return CustomerListRequest.FIND_TYPE_PART;
            default:
                return CustomerListRequest.FIND_TYPE_FOLLOW;
        }
    }

    public int getItemCount() {
        return currentTab.items.size();
    }

    public boolean isLastPage() {
        return currentTab.loadState == PageState.LoadState.End;
    }

    /**
     * Returns the tab's own list, so changes made by the caller change the tab.
     */
    public List<CustomerInfo> getItems() {
        return currentTab.items;
    }

    /**
     * Asks the server for the current user's person record. A non-blank orgId means not external,
     * and a blank one means external. If the request fails, the decision falls back to the orgId
     * cached on CurrentUser. An empty result is shown as an error instead.
     */
    public void checkExternalOrg() {
        List<String> personIds = new ArrayList<>();
        personIds.add(CurrentUser.get().id);
        PersonInfoByIdRequest checkRequest = new PersonInfoByIdRequest(new NetworkResponse2.RequestCallback<List<ContactPerson>>() {
            @Override
            protected void onError(NetworkException exception) {
                if (!com.melvenix.android.util.StringUtils2.isNullOrBlank(CurrentUser.get().orgId)) {
                    view.showExternalState(false);
                } else {
                    view.showExternalState(true);
                }
            }

            @Override
            protected void onSuccess(List<ContactPerson> result) {
                if (result.size() == 0) {
                    view.showError(CursorUtils.getStringById(R.string.ext_269));
                } else {
                    if (!com.melvenix.android.util.StringUtils2.isNullOrBlank(result.get(0).orgId)) {
                        view.showExternalState(false);
                    } else {
                        view.showExternalState(true);
                    }
                }
            }
        });
        // The ids go as a JSON array string holding only the current user's id, for example
        // ["id1"].
        checkRequest.setParams(AppPrefs.getInstance().getOpenToken(), new JSONArray(personIds).toString());
        RequestManager.getInstance().executeAsync(checkRequest);
    }

    public int getCurrentIndex() {
        return currentTab.index;
    }

    /**
     * Returns null for an index outside 0 to 3. setCurrentIndex would then leave currentTab null,
     * so callers must pass 0 to 3.
     */
    private PageState tabByIndex(int index) {
        for (PageState tab : tabs) {
            if (tab.index == index) {
                return tab;
            }
        }
        return null;
    }

    /**
     * Holds the id that executeAsync returned for the latest loadPage request, and -1 before the
     * first one.
     */
    private long requestId = -1;

    public void loadPage(final boolean refresh) {
        // An ended tab stops further paging until a refresh resets it.
        if (currentTab.loadState == PageState.LoadState.End && !refresh) {
            return;
        }

        RequestManager.getInstance().setTimeout(requestId);
        if (refresh) {
            // Only the page number is reset here. The items are cleared in onSuccess, so a failed
            // refresh leaves the old items in place.
            currentTab.page = 1;
        }
        final PageState tab = currentTab;

        CustomerListRequest request = new CustomerListRequest(new NetworkResponse2.RequestCallback<List<CustomerInfo>>() {
            @Override
            protected void onError(NetworkException exception) {
                // A failed load is reported to the view as ended.
                view.onPageLoaded(false, refresh, true);
                view.showError(exception.getErrorMessage());
            }

            @Override
            protected void onSuccess(List<CustomerInfo> result) {
                // page only advances on success. The tab that issued the request is kept, so
                // a tab switch during loading still puts the result into that tab.
                tab.page += 1;
                // Clearing happens here rather than before the request, so the list is replaced
                // only once new data has arrived. The End flag is also reset, letting paging
                // continue.
                if (refresh) {
                    tab.items.clear();
                    tab.loadState = PageState.LoadState.Idle;
                }
                tab.items.addAll(result);

                // For example, a first page of 20 items leaves the tab Idle with page 2. A later
                // page of 7 items marks it End.
                if (result.size() < PAGE_SIZE) {
                    tab.loadState = PageState.LoadState.End;
                }
                // isLastPage reads the tab current at callback time, which can differ from tab if
                // the user switched tabs meanwhile.
                view.onPageLoaded(true, refresh, isLastPage());
            }
        });

        // The page and find type come from the tab current when the request is built.
        request.setParams(CurrentUser.get().open_eid,
                CurrentUser.get().oId, currentTab.page, PAGE_SIZE, findTypeForTab(currentTab.index));
        requestId = RequestManager.getInstance().executeAsync(request);
    }

    /**
     * position must be valid in the current tab's list, or get throws. An item that is null or has
     * a blank id is ignored.
     */
    public void followItem(final int position) {
        CustomerInfo info = getItems().get(position);
        if (info == null || com.melvenix.android.util.StringUtils2.isNullOrBlank(info.id)) {
            return;
        }

        //关注或取关该item
        final ApplyFollowRequest request = new ApplyFollowRequest(new NetworkResponse2.RequestCallback() {
            @Override
            protected void onError(NetworkException exception) {
                view.showError(exception.getErrorMessage());
            }

            protected void handleApproval(ApprovalInfo result) {
                if (result != null) {
                    // Already followed: only refresh and broadcast ReloadEvent. Otherwise
                    // the item is marked status 3 and the apply message is shared with the
                    // approver.
                    if (result.isHasFollowed()) {
                        // The position is checked again because the list may have been refreshed
                        // or shortened while the request was in flight.
                        if (getItems() != null && getItems().size() > position) {
                            CustomerInfo customerInfo = getItems().get(position);
                            view.refreshList();
                        }
                        // Posted on the main thread so that other subscribers reload their data.
                        BusProvider.postToMainThread(new ReloadEvent());
                    } else {
                        if (getItems() != null && getItems().size() > position) {
                            CustomerInfo customerInfo = getItems().get(position);
                            customerInfo.status = 3;
                            view.refreshList();
                        }
                        shareApplyMessage(result);
                    }
                }
            }

            @Override
            protected void onSuccess(Object result) {
                handleApproval((ApprovalInfo) result);
            }
        });

        request.setParams(CurrentUser.get().open_eid,
                CurrentUser.get().oId, info.id);
        RequestManager.getInstance().executeAsync(request);
    }

    /**
     * Needs the apply message info and an approver found in local person data by approval oid.
     * Otherwise it returns, or shows an error. It builds a JSON param holding the title, app name,
     * a Base64 JPEG thumbnail, a light-app URL, the content and the logo URL. This is sent as a
     * msgType 7 item to the approver through NetRequestHelper.
     */
    public void shareApplyMessage(ApprovalInfo approvalInfo) {
        if (approvalInfo == null || approvalInfo.getApplyMsgInfo() == null) {
            return;
        }
        String approvalID = approvalInfo.getApprovalOid();
        final Person person = PersonDataHelper.getInstance().getByOid(approvalID);
        if (person == null) {
            view.showError(CursorUtils.getStringById(R.string.contact_crm_customer_approval_error));
            return;
        }
        // The appId and urlParam are appended as given. For example, appId A and urlParam B give
        // "...?appid=A&urlparam=B".
        String lightAppUrl = "cloudhub://lightapp?appid=" + approvalInfo.getApplyMsgInfo().getAppId()
                + "&urlparam=" + approvalInfo.getApplyMsgInfo().getUrlParam();

        SendMessageResponse resp = new SendMessageResponse();
        final SendMessageRequest req = new SendMessageRequest();

        SendMessageItem msgItem = new SendMessageItem();

        JSONObject msg = new JSONObject();
        try {
            msg.put("title", approvalInfo.getApplyMsgInfo().getTitle());
            msg.put("appId", "");
            msg.put("appName", CursorUtils.getStringById(R.string.contact_crm_customer_crm));
            msg.put("unreadMonitor", 1);

            // The thumbnail comes from a bundled drawable and goes through compressToJpeg and then
            // Base64.
            Bitmap thumpBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.item_client_square);
            byte[] thumpData = compressToJpeg(thumpBitmap);
            String thumpString = Base64Utils.encode(thumpData);
            thumpString = StringUtils2.isNullOrBlank(thumpString) ? "" : thumpString;
            msg.put("thumbData", thumpString);
            msg.put("webpageUrl", lightAppUrl);
            msg.put("content", approvalInfo.getApplyMsgInfo().getContent());
            msg.put("thumbUrl", approvalInfo.getApplyMsgInfo().getLogoUrl());
            msgItem.msgType = 7;
            msgItem.content = approvalInfo.getApplyMsgInfo().getContent();
            msgItem.groupId = "";
            msgItem.toUserId = person.id;
            msgItem.param = msg.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        req.setMessage(msgItem);
        // context is cast to Activity here and in the result handler, so the presenter must be
        // built with an Activity.
        NetRequestHelper.execute4((Activity) context, req, resp, new ResultCallback() {

            @Override
            public void onResult(Object result) {
                handleResponse((BaseResponse) result);
            }

            public void handleResponse(BaseResponse result) {
                // On success it opens the chat with the approver and then finishes the current
                // activity. Otherwise it shows a share-failure toast.
                if (result.isOk()) {
                    // 消息发送完成转跳到聊天窗口
                    openChat(person);
                    ((Activity) context).finish();
                } else {
                    CursorUtils.showToast(CursorUtils.getStringById(R.string.contact_share_fail));
                }
            }

        });

        resp.setMessage(msgItem);
    }

    private void openChat(Person person) {
        Intent it;
        it = new Intent();
        // The chat screen receives the approver's id, the whole Person as header, the name as
        // title and the default phone.
        it.putExtra("userId", person.id);
        it.putExtra("header", person);
        it.putExtra("title", person.name);
        it.putExtra("defaultPhone", person.defaultPhone);
        it.setClass(context, ChatActivity.class);
        context.startActivity(it);
    }

    /**
     * Returns null when bitmap is null. Otherwise it encodes at JPEG quality 100. Closing a
     * ByteArrayOutputStream has no effect, so toByteArray still works after close, and closing
     * again in finally is harmless.
     */
    private byte[] compressToJpeg(Bitmap bitmap) {
        byte[] jpegByte = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                baos.flush();
                baos.close();
                jpegByte = baos.toByteArray();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (baos != null) {
                try {
                    baos.flush();
                    baos.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return jpegByte;
    }

    /**
     * Only switches tabs and does not load. Each tab keeps its own items, page and End state, so
     * switching back shows what was already loaded.
     */
    public void setCurrentIndex(int currentIndex) {
        currentTab = tabByIndex(currentIndex);
    }
}
