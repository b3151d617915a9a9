/*
 * Backs a sectioned, searchable list of phone contacts in which each row has one action button
 * whose label, colour and click behaviour depend on mode flags set before display. getView binds
 * the name and number, highlighting the keyword, and derives the button state from recommendMode,
 * extFriendMode and the contact's own flags. It also shows a sort-key header wherever the key
 * changes from the previous row. A click goes to inviteByMobile when directInvite is set, to
 * inviteViaAccount in recommend mode, and otherwise to requestAddExtFriend, which runs
 * addExtFriend only after a server permission check. Results reach callers through
 * InviteResultListener and ExtFriendListener.
 */
package com.melvenix.android.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.dao.PersonDataHelper;
import com.melvenix.android.domain.PhoneContact;
import com.melvenix.android.domain.ShareInfo;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.ListUtils;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.SystemUtils;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.eas.eclite.message.openserver.ExtFriendInviteResp;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.support.dialog.DialogUtils;
import com.dornemex.eas.eclite.support.net.BaseResponse;
import com.dornemex.eas.eclite.support.net.NetRequestHelper;
import com.dornemex.eas.eclite.ui.callback.ResultCallback;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.dornemex.eas.eclite.support.dialog.ToastDisplay;
import com.dornemex.eas.eclite.ui.util.StringUtils;
import com.dornemex.openaccess.request.CreateUnverifiedUserRequest;
import com.dornemex.openaccess.request.ExtIdResponse;
import com.dornemex.store.prefs.ClientConfig;
import com.galvonex.account.register.AccountChecks;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.request.ExtContactCanAddRequest;
import com.galvonex.utils.AnalyticsHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InviteContactAdapter extends BaseAdapter implements SectionIndexer {
    /**
     * Used as the context for inflating rows, reading strings and colours, and showing dialogs and
     * toasts.
     */
    private Activity activity;
    /**
     * Null-checked before each use except in inviteByMobile's success path.
     */
    private InviteResultListener inviteResultListener = null;
    private List<PhoneContact> contacts;
    /**
     * Matched by defaultPhone against each contact's fixed number in isInFriendList; a null list
     * counts as empty.
     */
    public List<Person> friendList;
    private LayoutInflater mInflater;
    /**
     * Filled in the constructor and sent as the first argument of the account invite request.
     */
    private String currentUserId = null;
    /**
     * Defaults to true and selects both the button state and the click flow; only
     * setRecommendMode(false) turns it off and loads contactDao.
     */
    private boolean recommendMode = true;
    /**
     * Only consulted when recommendMode is false, for both the button state and the branch taken
     * in addExtFriend.
     */
    private boolean extFriendMode = false;
    private String keyword = null;
    /**
     * Replaces the number line with a hit-count tip and picks which tracking label an account
     * invite reports.
     */
    private boolean showHitCount = false;
    private boolean showTitle = true;
    /**
     * When set, a click always takes the inviteByMobile flow, whatever the other modes are.
     */
    private boolean directInvite = false;
    /**
     * In the org invite path, decides whether the first result's extId goes to the listener or the
     * first external contact screen is opened instead.
     */
    private boolean useExtId = false;

    /**
     * Reassigned on every getView call; the click listener captures the row's contact, not this
     * field.
     */
    ContactViewHolder holder = null;

    /**
     * One character per index section, for example "#ABC" gives four sections; it stays empty, and
     * so yields no sections, until setSectionLetters is called.
     */
    private String sectionLetters = "";

    /**
     * Stays null until setRecommendMode(false); getView skips the external-person lookup while it
     * is null.
     */
    private PersonDataHelper contactDao;

    /**
     * Passed to inviteMembersByType when a contact needs an external add.
     */
    private String orgId;
    private String groupId;

    /**
     * Keeps the given list itself rather than a copy, so later changes to it show after
     * notifyDataSetChanged.
     */
    public InviteContactAdapter(Activity activity,
                                List<PhoneContact> contacts) {
        this.activity = activity;
        this.contacts = contacts;
        mInflater = (LayoutInflater) this.activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The value read from ClientConfig here is what sendInviteRequest later receives as the
        // inviting user.
        currentUserId = ClientConfig.getInstance().getIsInviteApprove();
    }

    /**
     * Sends an account invite for one contact and may update the tapped button. The method returns
     * with no callback at all when the network is down or the contact yields no invited-mobiles
     * array. onInviteStart therefore fires only after both checks pass, and that array serves only
     * as a gate.
     */
    private void inviteViaAccount(final Context context,
                                  final PhoneContact contact, final TextView addButton) {
        if (!CursorUtils.NetworkHelper.isNetworkAvailable()) {
            return;
        }

        final org.json.JSONArray invitedMobilesArray = PhoneContact.getInvitedMobilesArray(contact);
        if (invitedMobilesArray == null) {
            return;
        }

        if (inviteResultListener != null) {
            inviteResultListener.onInviteStart(contact);
        }
        // The request carries the "2" type argument, the contact's fixed number and name; the
        // outcome arrives on one of the three callbacks below.
        AccountChecks.getInstance().sendInviteRequest(currentUserId, "2",
                contact.getNumberFixed(),contact.getName(), new AccountChecks.InviteCallback() {
                    @Override
                    public void onFailure(String errorCode,String errorMessage) {
                        // Only the 5017 code whose message equals the localized string is handled.
                        // It toasts the message, switches the button to its disabled done state
                        // and reports onInviteDone as a completed invite. Any other failure
                        // produces no callback.
                        if ("5017".equals(errorCode) && context.getString(R.string.contact_user_have_join_company_by_company).equals(errorMessage)) {
                            ToastUtils.showShortToast(context,errorMessage);
                            addButton.setText(context
                                    .getString(R.string.extfriend_recommend_have_add));
                            addButton.setEnabled(false);
                            addButton
                                    .setTextColor(activity.getResources()
                                            .getColor(R.color.fc2));
                            addButton
                                    .setBackgroundResource(R.drawable.transparent_background);
                            if (inviteResultListener != null) {
                                inviteResultListener.onInviteDone(contact, null,
                                        true,null);
                            }

                        }
                    }

                    @Override
                    public void onSuccess3(ShareInfo info) {
                        // The tracking label depends only on showHitCount, so
                        // recommended-colleague lists and plain contact lists are counted
                        // separately.
                        if (showHitCount) {
                            TrackUtils.reportInviteSend("同事推荐");
                        } else {
                            TrackUtils.reportInviteSend("通讯录");
                        }

                        if (info != null) {

                            // Codes 5018 and 5019 each show a custom toast with their own title
                            // and body, and other codes show nothing. The cast needs context to be
                            // an Activity, which holds because getView passes activity.
                            if (info.errorCode == 5018) {
                                ToastUtils.showCustomToast(
                                        (Activity) context,
                                        context.getResources()
                                                .getString(
                                                        R.string.invite_colleague_invite_send),
                                        context.getResources()
                                                .getString(
                                                        R.string.invite_colleague_errorCode5018));

                            }else if (info.errorCode == 5019) {
                                ToastUtils.showCustomToast(
                                        (Activity) context,
                                        context.getResources()
                                                .getString(
                                                        R.string.invite_colleague_add_success),
                                        context.getResources()
                                                .getString(
                                                        R.string.invite_colleague_errorCode5019));
                            }

                        }
                        // Runs whether or not info is null, so the listener always hears of a
                        // successful send, with info passed through as is.
                        if (inviteResultListener != null) {
                            inviteResultListener.onInviteDone(contact, null,
                                    true,info);
                        }

                    }

                    @Override
                    public void onErrorMessage(String message) {
                        // Only the listener is told; no message is shown to the user on this path.
                        if (inviteResultListener != null) {
                            inviteResultListener.onInviteFailed(contact);
                        }

                    }

                });
    }

    /**
     * onInviteStart is called only by inviteViaAccount. The extId given to onInviteDone is null
     * from the account path, the first result's extId from the org path when useExtId is set, and
     * a trimmed id from inviteByMobile, where useInviteCode is false.
     */
    public interface InviteResultListener {
        public void onInviteDone(PhoneContact contact, String extId,
                                 boolean useInviteCode,ShareInfo info);
        public void onInviteStart(PhoneContact contact);
        public void onInviteFailed(PhoneContact contact);
    }

    /**
     * Compares by char code, returning true when prevChar is at or after behindChar; for example
     * 'C' against 'B' is true and 'A' against 'B' is false. getPositionForSection uses it to find
     * the first contact at or past a section letter.
     */
    public static boolean compareChar(char prevChar, char behindChar) {
        if (prevChar >= behindChar) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Runs after requestAddExtFriend's permission check succeeds. In extFriendMode an existing
     * friend only triggers onExtFriendPreparing, while anyone else is created as an unverified
     * user and, on success, stored locally. Outside extFriendMode the contact is invited into
     * orgId. A contact that needs neither is left untouched, and groupId is not read.
     */
    private void addExtFriend(final PhoneContact contact, String groupId) {
        if (extFriendMode) {
            if (isInFriendList(contact)) {
                if (extFriendListener != null) {
                    extFriendListener.onExtFriendPreparing(contact, null);
                }
            } else {
                // Reaching this branch means recommendMode is false, which only
                // setRecommendMode(false) causes, so contactDao is already loaded for the insert
                // below.
                CreateUnverifiedUserRequest request = new CreateUnverifiedUserRequest();
                request.phone = contact.getNumberFixed();
                request.name = contact.getName();
                NetRequestHelper.execute4(activity, request,
                        new ExtIdResponse(), new ResultCallback() {

                            @Override
                            public void onResult(Object resp) {
                                handleResult((BaseResponse) resp);
                            }

                            public void handleResult(BaseResponse resp) {
                                if (resp.isSuccess()) {
                                    String extId = ((ExtIdResponse) resp).extId;
                                    // Both the ExtFriendListener callback and the local insert are
                                    // skipped when no listener is set or the returned extId is
                                    // empty.
                                    if (extFriendListener != null && !TextUtils.isEmpty(extId)) {
                                        extFriendListener.onExtFriendAdded(contact, extId);

                                        // Builds a local Person keyed by the new extId so the
                                        // store reflects the added contact right away; a blank
                                        // contact name falls back to the phone number.
                                        Person person = new Person();
                                        person.id = extId;
                                        person.defaultPhone = contact.getNumberFixed();
                                        person.name = TextUtils.isEmpty(contact.getName()) ? person.defaultPhone : contact.getName();
                                        person.status = 1;
                                        List<Person> list = new ArrayList<>(1);
                                        list.add(person);
                                        contactDao.insertBatch(list, true, true);
                                    }
                                } else {
                                    // A generic server-error text is shown unless the response
                                    // carries its own non-empty error.
                                    String errorMessage = activity.getString(R.string.contact_error_server);
                                    if (!StringUtils.isNullOrEmpty(resp.getError())) {
                                        errorMessage = resp.getError();
                                    }
                                    ToastDisplay.showOkDialog(activity, errorMessage);
                                }
                            }
                        });
            }
        } else if (contact.isNeedAddExtF()) {
            // A single phone-to-name entry, so the org invite covers exactly this contact under
            // the "CONTACT" type.
            Map<String, String> map = new HashMap<String, String>();
            map.put(contact.getNumberFixed(), contact.getName());
            AccountChecks.inviteMembersByType(activity, map, null, orgId,
                    "CONTACT", new ResultCallback() {

                        @Override
                        public void onResult(Object resp) {
                            handleResult((BaseResponse) resp);
                        }

                        public void handleResult(BaseResponse resp) {
                            if (resp.isSuccess()) {
                                ToastUtils.showCustomToast(
                                        activity,
                                        activity.getString(R.string.contact_have_invited),
                                        activity.getResources()
                                                .getString(
                                                        R.string.invite_colleague_invite_havd_send));
                                ExtFriendInviteResp result = (ExtFriendInviteResp) resp;
                                // All success handling after the toast, including opening the
                                // first external contact, only runs when an InviteResultListener
                                // is set.
                                if (inviteResultListener != null) {
                                    if (useExtId) {
                                        // An empty or null result list still reports success, just
                                        // with a null extId.
                                        if (result.inviteResults != null && result.inviteResults.size() > 0) {
                                            inviteResultListener.onInviteDone(contact,
                                                    result.inviteResults.get(0).extId, true,null);
                                        } else {
                                            inviteResultListener.onInviteDone(contact, null,
                                                    true,null);
                                        }
                                    } else {
                                        inviteResultListener.onInviteDone(contact, null,
                                                true,null);
                                        IntentHelper.openFirstExtContact(activity, result.inviteResults);
                                    }
                                }
                            } else {
                                // On failure the listener hears onInviteFailed before the error
                                // dialog appears, using the server's message when it has one.
                                String errorMessage = activity.getString(R.string.contact_error_server);
                                if (!StringUtils.isNullOrEmpty(resp.getError())) {
                                    errorMessage = resp.getError();
                                }
                                if (inviteResultListener != null) {
                                    inviteResultListener.onInviteFailed(contact);
                                }
                                ToastDisplay
                                        .showOkDialog(activity, errorMessage);
                            }
                        }

                    });
        }
    }

    /**
     * Asks the server whether the contact's number may be added and continues to addExtFriend only
     * on success. Code 1000 shows a permission dialog with a default text when the server sends
     * none. Code 1001 shows a dialog with the number and cancel and send labels, neither of which
     * has a handler. Any other error shows an OK dialog with a generic fallback.
     */
    private void requestAddExtFriend(final PhoneContact contact, final String groupId) {
        ExtContactCanAddRequest request = new ExtContactCanAddRequest(new NetworkResponse2.RequestCallback() {
            @Override
            protected void onError(NetworkException error) {
                String strError = error.getErrorMessage();
                if (error.getErrorCode() == 1000) {
                    if (StringUtils.isNullOrEmpty(strError)) {
                        strError = CursorUtils.getStringById(R.string.contact_add_extfriend_permission_error);
                    }

                    DialogUtils.showDialog(activity,
                            CursorUtils.getStringById(R.string.contact_add_extfriend_permission_error_title),
                            strError,
                            CursorUtils.getStringById(R.string.contact_iknow),
                            null);
                } else if (error.getErrorCode() == 1001) {
                    DialogUtils.showDialog(activity, null,
                            contact.getNumberFixed(), 0,
                            CursorUtils.getStringById(R.string.dialog_extfriend_apply_cancel),
                            null,
                            CursorUtils.getStringById(R.string.dialog_extfriend_apply_send), null, false, false);
                } else {
                    if (StringUtils2.isNullOrBlank(strError)) {
                        strError = SystemUtils.getString2(R.string.request_server_error);
                    }
                    ToastDisplay.showOkDialog(activity, strError);
                }
            }

            protected void onSuccessVoid(Void v) {
                addExtFriend(contact, groupId);
            }

            @Override
            protected void onSuccess(Object v) {
                // The success payload is cast to Void and ignored; only the fact of success
                // matters.
                onSuccessVoid((Void) v);
            }
        });
        // The account checked is the contact's fixed number, the same value later used as the
        // phone in addExtFriend.
        request.setAccount(contact.getNumberFixed());
        RequestManager.getInstance().executeAsync(request);
    }

    /**
     * Linear scan by exact phone string, so the cost grows with friendList; getView calls it up to
     * three times per row in extFriendMode.
     */
    private boolean isInFriendList(PhoneContact contact) {
        if (friendList != null) {
            for (Person person : friendList) {
                if (person.defaultPhone.equals(contact.getNumberFixed())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The direct flow notifies onExtFriendPreparing before any request, then creates an unverified
     * user. On success the listener receives the extId with its last four characters removed; for
     * example an extId "abcdef1234" yields "abcdef". Errors show a dialog and do not call
     * onInviteFailed.
     */
    private void inviteByMobile(final PhoneContact contact) {
        // 第一步：创建未激活用户获取extId
        // 第二步：通过回调返回外部人员ID
        if (extFriendListener != null) {
            extFriendListener.onExtFriendPreparing(contact, null);
        }

        CreateUnverifiedUserRequest request = new CreateUnverifiedUserRequest();
        request.phone = contact.getNumberFixed();
        request.name = contact.getName();
        request.regSourceType = "mc_mobile_add"; // 注册来源
        NetRequestHelper.execute4(activity, request,
                new ExtIdResponse(), new ResultCallback() {

                    @Override
                    public void onResult(Object resp) {
                        handleResult((BaseResponse) resp);
                    }

                    public void handleResult(BaseResponse resp) {
                        if (resp.isSuccess()) {
                            String extId = ((ExtIdResponse) resp).extId;
                            // 去掉extId末尾的4位
                            String uid = extId.substring(0, extId.length() - 4);
                            inviteResultListener.onInviteDone(contact, uid, false,null);
                        } else {
                            String errorMessage = activity.getString(R.string.contact_error_server);
                            if (!StringUtils.isNullOrEmpty(resp.getError())) {
                                errorMessage = resp.getError();
                            }
                            ToastDisplay.showOkDialog(activity, errorMessage);
                        }
                    }
                });
    }

    public void setInviteResultListener(InviteResultListener inviteResultListener) {
        this.inviteResultListener = inviteResultListener;
    }

    /**
     * Affects both what the second text line shows in getView and the tracking label sent after an
     * account invite.
     */
    public void setShowHitCount(boolean showHitCount) {
        this.showHitCount = showHitCount;
    }

    /**
     * Only read in addExtFriend's org invite branch.
     */
    public void setUseExtId(boolean useOid) {
        this.useExtId = useOid;
    }

    public void setDirectInvite(boolean directInvite) {
        this.directInvite = directInvite;
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    /**
     * contactDao is loaded only when turning recommend mode off, and turning it back on keeps the
     * loaded instance.
     */
    public void setRecommendMode(boolean recommendMode) {
        this.recommendMode = recommendMode;
        if (!recommendMode) {
            contactDao = PersonDataHelper.getInstance();
        }
    }

    public void setExtFriendMode(boolean extFriendMode) {
        this.extFriendMode = extFriendMode;
    }

    /**
     * contacts must be non-null here even though getPositionForSection tolerates null.
     */
    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they are not stable when the list is reordered.
        return position;
    }

    /**
     * For the requested section, and then each earlier one in turn, this scans all contacts from
     * the top. '#' matches the first contact whose sort key starts with '#'. Other letters skip
     * keys that start with a special character and match the first key whose first char is at or
     * after the letter. For example, with letters "#ABC", section 2 and keys "A", "B", "C", this
     * returns index 1. The section must be below sectionLetters.length(), and sort keys must be
     * non-empty.
     */
    @Override
    public int getPositionForSection(int section) {

        if (contacts != null && contacts.size() > 0) {
            for (int i = section; i >= 0; i--) {
                for (int j = 0; j < getCount(); j++) {
                    PhoneContact p = contacts.get(j);

                    if (sectionLetters.charAt(i) == '#') {
                        if (p.getSort_key().charAt(0) == sectionLetters.charAt(i)) {
                            return j;
                        }
                    } else {
                        if (StringUtils.isSpecialChar(p.getSort_key().charAt(0))) {
                            continue;
                        }
                        if (compareChar(p.getSort_key().charAt(0), sectionLetters.charAt(i))) {
                            return j;
                        }
                    }

                }
            }
            // Reached when no letter from the requested section down to the first one matches any
            // contact.
            return -1;
        } else {
            return -1;
        }

    }

    @Override
    public int getSectionForPosition(int position) {
        // Every position maps to section 0, so an index scroller cannot highlight the current
        // letter.
        return 0;
    }

    @Override
    public Object[] getSections() {
        String[] sections = new String[sectionLetters.length()];
        for (int i = 0; i < sectionLetters.length(); i++) {
            sections[i] = String.valueOf(sectionLetters.charAt(i));
        }
        return sections;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        //清除背景色
        int cleanDraw = R.drawable.transparent_background;

        // Rows are inflated once and then recycled, with the holder stored as the view's tag, so
        // every visible state below must be set on each bind.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.act_invite_local_contact_item,
                    null);
            holder = new ContactViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ContactViewHolder) convertView.getTag();
        }

        final PhoneContact contact = contacts.get(position);
        // This runs only outside recommend mode once contactDao is loaded. Setting inviteStauts
        // changes the shared contact object in the list, so the change persists past this bind.
        if (contact != null && !recommendMode && !TextUtils.isEmpty(contact.getNumberFixed()) && contactDao != null) {
            boolean locateExtPerson = contactDao.isExtPerson(true, contact.getNumberFixed());
            // 已存在的外部人员设置邀请状态为2
            if (locateExtPerson) {
                contact.inviteStauts = 2;
            }
        }

        ActivityUtils.highlightText(this.holder.nameView, contact.getName(), this.keyword);

        // With showHitCount the line shows the match-count tip instead of the number; otherwise
        // the number is shown plain unless the keyword passes ListUtils.isLongDigits.
        if (!this.showHitCount) {
            if (ListUtils.isLongDigits(this.keyword)) {
                // 纯数字的时候才进行高亮
                ActivityUtils.highlightText(this.holder.mobileView, contact.getNumberFixed(), this.keyword);
            } else {
                this.holder.mobileView.setText(contact.getNumberFixed());
            }
        } else {
            this.holder.mobileView.setText(activity.getString(R.string.invite_contact_match_hitcount_tips,
                    contact.hitcount + ""));
        }

        // An unconfirmed contact gets a disabled unconfirmed label. Otherwise isNotNeedInvite
        // picks between a disabled done state on a clear background and an enabled add button.
        if (recommendMode) {
            if (contact.isNotConfirm()) {
                holder.addButton.setText(activity.getString(R.string.extfriend_recommend_unconfirm));
                holder.addButton.setEnabled(false);
                this.holder.addButton.setTextColor(activity.getResources().getColor(R.color.fc2));
                this.holder.addButton.setBackgroundResource(cleanDraw);
            } else {
                holder.addButton.setText(contact.isNotNeedInvite() ?
                        activity.getString(R.string.extfriend_recommend_have_add) :
                        activity.getString(R.string.extfriend_recommend_add));
                holder.addButton.setEnabled(!contact.isNotNeedInvite());
                this.holder.addButton.setTextColor(contact.isNotNeedInvite() ?
                        activity.getResources().getColor(R.color.fc2) :
                        activity.getResources().getColor(R.color.fc6));
                this.holder.addButton.setBackgroundResource(contact.isNotNeedInvite() ?
                        cleanDraw :
                        R.drawable.v10_btn2_selector);
            }
        } else {
            if (extFriendMode) {
                // Unlike the other branches this one never calls setEnabled, so the button keeps
                // whatever enabled state the recycled view had.
                holder.addButton.setText(isInFriendList(contact) ?
                        activity.getString(R.string.extfriend_recommend_have_add) :
                        activity.getString(R.string.extfriend_recommend_add));
                this.holder.addButton.setTextColor(isInFriendList(contact) ?
                        activity.getResources().getColor(R.color.fc2) :
                        activity.getResources().getColor(R.color.fc6));
                this.holder.addButton.setBackgroundResource(isInFriendList(contact) ?
                        cleanDraw :
                        R.drawable.v10_btn2_selector);
            } else {
                // Here isNeedAddExtF decides everything: an enabled add button when true, a
                // disabled done state on a clear background otherwise.
                holder.addButton.setText(contact.isNeedAddExtF() ?
                        activity.getString(R.string.extfriend_recommend_add) :
                        activity.getString(R.string.extfriend_recommend_have_add));
                holder.addButton.setEnabled(contact.isNeedAddExtF());
                this.holder.addButton.setTextColor(!contact.isNeedAddExtF() ?
                        activity.getResources().getColor(R.color.fc2) :
                        activity.getResources().getColor(R.color.fc6));
                this.holder.addButton.setBackgroundResource(contact.isNeedAddExtF() ?
                        R.drawable.v10_btn2_selector :
                        cleanDraw);
            }
        }

        // Divider and header are reset first because a recycled view may carry the previous row's
        // visibility.
        this.holder.dividerView.setVisibility(View.VISIBLE);
        this.holder.titleLayout.setVisibility(View.GONE);
        // A header shows on the first row and on any later row whose sort key differs from the row
        // before; for example keys A, A, B put headers on rows 0 and 2. The last row of a
        // multi-row list hides its divider.
        if (contacts.size() > 1) {
            if (position == 0) {
                this.holder.titleLayout.setVisibility(View.VISIBLE);
                this.holder.title.setText(contact.getSort_key());
            } else if (position > 0 && position < contacts.size() - 1) {
                if (!contact.getSort_key().equals(contacts.get(position - 1).getSort_key())) {
                    this.holder.titleLayout.setVisibility(View.VISIBLE);
                    this.holder.title.setText(contact.getSort_key());
                } else {
                    this.holder.titleLayout.setVisibility(View.GONE);
                }
            } else if (position == contacts.size() - 1) {
                if (!contact.getSort_key().equals(contacts.get(position - 1).getSort_key())) {
                    this.holder.titleLayout.setVisibility(View.VISIBLE);
                    this.holder.title.setText(contact.getSort_key());
                }
            }

            if (position == contacts.size() - 1) {
                this.holder.dividerView.setVisibility(View.GONE);
            } else {
                this.holder.dividerView.setVisibility(View.VISIBLE);
            }
        } else if (contacts.size() == 1) {
            this.holder.titleLayout.setVisibility(View.VISIBLE);
            this.holder.title.setText(contact.getSort_key());
            this.holder.dividerView.setVisibility(View.GONE);
        }

        // Set again on each bind so the closure holds this row's contact rather than one left over
        // from a recycled view.
        this.holder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Priority order is directInvite, then recommendMode, then the permission-checked
                // external add; the last two also log analytics events.
                if (directInvite) {
                    inviteByMobile(contact);
                } else if (recommendMode) {
                    inviteViaAccount(activity,contact,(TextView) v);
                    AnalyticsHelper.logEvent("invite_colleague_address_invite");
                } else {
                    requestAddExtFriend(contact, groupId);
                    TrackUtils.reportWithLabel("ptner_add", "contact");
                    AnalyticsHelper.logEvent("exfriend_invite_Contacts");
                }
            }
        });
        // Applied last so it overrides every header decision above.
        if (!showTitle){
            this.holder.titleLayout.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Both current callers pass null as extId to onExtFriendPreparing; only onExtFriendAdded
     * carries a real id.
     */
    public static interface ExtFriendListener {
        public void onExtFriendAdded(PhoneContact contact, String extId);

        public void onExtFriendPreparing(PhoneContact contact, String extId);
    }

    /**
     * Public and set directly by callers; null-checked before each use.
     */
    public ExtFriendListener extFriendListener;

    /**
     * Looks up each row's child views once per inflated view so later binds avoid repeated
     * findViewById calls.
     */
    private class ContactViewHolder {
        public ImageView avatar;
        public TextView nameView;
        public TextView mobileView;
        public TextView addButton;
        public TextView title;
        public LinearLayout titleLayout;
        public ImageView dividerView;

        public ContactViewHolder(View v) {
            this.avatar = (ImageView) v.findViewById(R.id.invite_local_contact_avatar);
            this.nameView = (TextView) v.findViewById(R.id.invite_local_contact_name);
            this.mobileView = (TextView) v.findViewById(R.id.invite_local_contact_mobile);
            this.addButton = (TextView) v.findViewById(R.id.invite_local_contact_add);
            this.title = (TextView) v.findViewById(R.id.title);
            this.titleLayout = (LinearLayout) v.findViewById(R.id.titleLayout);
            this.dividerView = (ImageView) v.findViewById(R.id.iv_listview_divider);
        }
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    /**
     * Each character becomes one section; getSections and getPositionForSection both read it.
     */
    public void setSectionLetters(String sectionLetters) {
        this.sectionLetters = sectionLetters;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
}
