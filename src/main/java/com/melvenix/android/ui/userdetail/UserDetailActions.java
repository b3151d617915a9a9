/*
 * Runs the bottom action bar of a person-detail screen: message, call and free-call buttons, an
 * add-external-contact bar, and an accept/reject bar for friend applications. The constructor
 * finds those views in the given activity and registers itself as their only click listener.
 * setArguments and setLoginContacts store the screen inputs, and bindUser then chooses which bar
 * is visible for the bound Person. onClick sends each tap to opening a chat, a free or ordinary
 * call, an add or invite request, or an application answer. Asynchronous results come back through
 * UserUpdateListener, so setListener should run before any request finishes.
 */
package com.melvenix.android.ui.userdetail;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.dailog.DialogUtils.DialogClickListener;
import com.melvenix.android.dao.PersonDataHelper;
import com.melvenix.android.model.ContextHolder;
import com.melvenix.android.network.RequestManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.prefs.TeamSettings;
import com.melvenix.android.ui.activity.FreeCallWaitingActivity;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.util.ContactSync;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.SystemUtils;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.eas.eclite.media.PhotoHolder;
import com.dornemex.eas.eclite.message.openserver.ExtFriendInviteResp;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.support.dialog.DialogUtils;
import com.dornemex.eas.eclite.support.dialog.ToastWindow;
import com.dornemex.eas.eclite.support.net.BaseResponse;
import com.dornemex.eas.eclite.ui.callback.ResultCallback;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.dornemex.eas.eclite.ui.util.DateUtils;
import com.galvonex.account.login.LoginContact;
import com.galvonex.account.register.AccountChecks;
import com.galvonex.assistant.StatisticsTracker;
import com.galvonex.im.chat.ui.ChatActivity;
import com.galvonex.model.SendInviteResult;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.request.AcceptExtUserRequest;
import com.galvonex.request.ExtContactCanAddRequest;
import com.galvonex.request.RefuseExtUserRequest;
import com.galvonex.request.SendInviteNoPhoneRequest;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One instance serves every clickable view it finds, so onClick tells them apart by view id; the
 * state it reads is filled in by setArguments, setLoginContacts and bindUser.
 */
public class UserDetailActions implements View.OnClickListener {
    /**
     * Receives person updates and application-status changes; sendExtFriendInvite checks it for
     * null, but the accept, reject, add and invite callbacks call it directly, so it must be set
     * before those requests complete.
     */
    private UserUpdateListener listener = null;
    private String userId;
    /**
     * Person bound by bindUser; may be null, and the call paths treat null as having no person
     * record.
     */
    private Person user;
    private PhotoHolder.BaseModel headerInfo;
    /**
     * Chosen in onClick: when true, or when the person has no phone, the add button sends a
     * phone-less invite and then opens the chat; otherwise it first checks by phone whether the
     * contact can be added.
     */
    private boolean openChatAfterAdd;
    private String title;
    /**
     * A value of 1 makes openChat finish this screen instead of starting ChatActivity.
     */
    private int entryType;
    /**
     * Copied from the bound person in bindUser; the number used by free calls, direct dialing and
     * the call-choice dialog.
     */
    private String defaultPhone;
    /**
     * Set through setArguments; bindUser shows the accept/reject bar only when this is true.
     */
    private boolean showApplyOperation = false;
    /**
     * Set once a reject succeeds so that later bindUser calls keep the accept/reject bar hidden
     * for the rest of this object's life.
     */
    private boolean extFriendRefused = false;

    private View bottomLayout, addExtFriendLayout, addRootLayout, bottomApplyOperation;
    private TextView addExtFriendText, joinTipText;
    private ImageView addExtFriendIcon;
    private LinearLayout rejectLayout, acceptLayout;
    private TextView acceptText, rejectText, callText, sendMsgText, freeCallText;
    private ImageView callIcon, sendMsgIcon;
    private View applyDivider;
    /**
     * Exposed so the owning screen can reach these buttons; the constructor disables them and
     * nothing in this class enables them again.
     */
    public View moveButton;
    public View voipButton;
    private LinearLayout freeCallLayout;
    private Activity activity;
    private List<LoginContact> mLoginContacts;
    private View contactDivider;

    /**
     * Every id looked up here must exist in the activity's current layout: findViewById returns
     * null for a missing id, and the later setVisibility and setOnClickListener calls would then
     * throw.
     */
    public UserDetailActions(Activity activity) {
        this.activity = activity;
        bottomLayout = activity.findViewById(R.id.bottom_ll);
        addExtFriendLayout = activity.findViewById(R.id.ll_add_extraf);
        addRootLayout = activity.findViewById(R.id.ll_add_root);
        bottomApplyOperation = activity.findViewById(R.id.layout_bottom_apply_operation);
        addExtFriendText = (TextView) activity.findViewById(R.id.tv_add_extfriend);
        addExtFriendIcon = (ImageView) activity.findViewById(R.id.iv_add_extfriend);
        joinTipText = (TextView) activity.findViewById(R.id.tv_show_join_text);

        rejectLayout = (LinearLayout) activity.findViewById(R.id.ll_extfriend_apply_reject);
        acceptLayout = (LinearLayout) activity.findViewById(R.id.ll_extfriend_apply_accept);
        acceptText = (TextView) activity.findViewById(R.id.tv_extfriend_apply_accep);
        rejectText = (TextView) activity.findViewById(R.id.tv_extfriend_apply_reject);
        applyDivider = activity.findViewById(R.id.divider_extfriend_apply);

        callText = (TextView) activity.findViewById(R.id.tv_call);
        sendMsgText = (TextView) activity.findViewById(R.id.tv_sendmsg);
        callIcon = (ImageView) activity.findViewById(R.id.im_call);
        sendMsgIcon = (ImageView) activity.findViewById(R.id.im_sendmsg);

        moveButton = activity.findViewById(R.id.move_btn);
        voipButton = activity.findViewById(R.id.voip_btn);
        freeCallLayout = (LinearLayout) activity.findViewById(R.id.ll_extperson_free_call);
        freeCallText = (TextView) activity.findViewById(R.id.tv_extperson_free_call);
        contactDivider = activity.findViewById(R.id.add_contact_divider);
        // Hidden at start; bindUser shows it only together with the free-call row for an external
        // person who is a contact friend.
        contactDivider.setVisibility(View.GONE);

        // Both stay disabled until the holder of the public fields enables them, so taps on them
        // reach onClick only after that.
        moveButton.setEnabled(false);
        voipButton.setEnabled(false);
        addExtFriendLayout.setOnClickListener(this);
        moveButton.setOnClickListener(this);
        voipButton.setOnClickListener(this);

        // The accept/reject and free-call views share this listener, so their ids must also be
        // handled in onClick's switch.
        acceptLayout.setOnClickListener(this);
        rejectLayout.setOnClickListener(this);
        freeCallLayout.setOnClickListener(this);
    }

    /**
     * Sets the call labels from the team phone style: style 1 uses the non-free label, styles 0
     * and 2 use the general call label, and any other value leaves the current labels unchanged.
     */
    private void refreshCallButtons() {
        switch (TeamSettings.getContactPhoneStyle()) {
            case 0: {
                callText.setText(R.string.act_xtuserinfo_view_bottom_tv_call_text);
                freeCallText.setText(R.string.act_xtuserinfo_view_bottom_tv_call_text);
                break;
            }
            case 1: {
                callText.setText(R.string.contact_xtuserinfo_bottom_freecall_no_free);
                freeCallText.setText(R.string.contact_xtuserinfo_bottom_freecall_no_free);
                break;
            }
            case 2: {
                callText.setText(R.string.act_xtuserinfo_view_bottom_tv_call_text);
                freeCallText.setText(R.string.act_xtuserinfo_view_bottom_tv_call_text);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Puts userId, header, title and defaultPhone on the intent. When entryType is 1 it only
     * finishes this screen; otherwise FLAG_ACTIVITY_CLEAR_TOP brings an existing ChatActivity to
     * the top and clears the activities above it instead of stacking another one.
     */
    private void openChat() {
        Intent intent = new Intent();
        intent.putExtra("userId", userId);
        // The header passed to setArguments wins; the bound Person is the fallback, and both may
        // be null.
        intent.putExtra("header", headerInfo != null ? headerInfo : user);
        intent.putExtra("title", title);
        intent.putExtra("defaultPhone", defaultPhone);
        if (1 == entryType) {
            activity.finish();
        } else {
            intent.setClass(activity, ChatActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
        }
    }

    /**
     * 执行拨打电话， 包括普通和免费电话
     */
    private void startCall() {
        // The statistic is set before the style is checked, so it is recorded even when an unknown
        // style means no call is placed.
        StatisticsTracker.getInstance().getUserInfoData().setCallFreePhone(true);
        // Style 0 goes through callUser's free-call rules, style 1 dials defaultPhone directly if
        // it is not blank, and style 2 lets the user choose. For example, with style 2 and item 1
        // picked, the dialog calls dialPhone(activity, defaultPhone).
        switch (TeamSettings.getContactPhoneStyle()) {
            case 0: {
                this.callUser();
                break;
            }
            case 1: {
                if(!StringUtils2.isNullOrBlank(defaultPhone))
                    dialPhone(activity, defaultPhone);
                break;
            }
            case 2: {
                this.showCallChoiceDialog();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Three branches. A free call is used when the person is unknown or has opened the app, free
     * calls are enabled and a default phone exists. An unopened person with a non-blank number is
     * dialed directly. Anything else falls back to the login contacts. For example, user opened
     * and free calls disabled leads to callContacts(activity, mLoginContacts).
     */
    private void callUser() {
        if ((user == null || user.hasOpened()) && CurrentUser.isFreeCallEnable() && !TextUtils.isEmpty(defaultPhone)) {
            // The partner and external-friend call events are reported only for external friends,
            // and only on the free-call branch.
            if (user != null && user.isExtFriend()) {
                TrackUtils.reportSimple("ptner_detail_call");
                TrackUtils.reportSimple("exfriend_detail_call");
            }

            freeCall(defaultPhone);
            // recordRecentContact does nothing when user is null, so calls to an unknown person
            // leave no recent-contact entry.
            recordRecentContact(activity);
        } else if (user != null && !user.hasOpened()) {
            if(!StringUtils2.isNullOrBlank(defaultPhone))
                dialPhone(activity, defaultPhone);
        } else {
            callContacts(activity, mLoginContacts);
        }
    }

    /**
     * The order of choices matters: onClick maps index 0 to the free-call path and index 1 to
     * direct dialing.
     */
    private void showCallChoiceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        String[] choices = new String[]{activity.getString(R.string.userinfo_free_call),
                activity.getString(R.string.userinfo_normal_phone)
        };
        builder.setTitle(activity.getString(R.string.userinfo_please_choose))
                .setItems(choices, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0: {
                                callUser();
                                break;
                            }
                            case 1: {
                                if(!StringUtils2.isNullOrBlank(defaultPhone)) {
                                    dialPhone(activity, defaultPhone);
                                    // The local-phone statistic is recorded only when a number was
                                    // actually dialed.
                                    StatisticsTracker.getInstance().getUserInfoData().setCallLocalPhone(true);
                                }
                                break;
                            }
                            default:
                                break;
                        }
                    }
                });
        builder.create().show();
    }

    /**
     * Passes ContactSync's addFreePhones to RequestManager.request through its run callback. Both
     * result callbacks are empty, so freeCall never looks at whether the sync worked.
     */
    private void prepareFreeCall() {
        RequestManager.request(null, new RequestManager.RequestCallback<String>() {

            @Override
            public void success(String result) {

            }

            @Override
            public void fail(String errorCode, AbsException e) {

            }

            @Override
            public void run(String param) throws AbsException {
                ContactSync.getInstance(activity).addFreePhones(activity);
            }
        });
    }

    /**
     * Values 0 and 1 both get the male drawable and 2 gets the female one. Any other value keeps
     * whatever background the bars already had.
     */
    private void setBackgroundByGender(int gender) {
        switch (gender) {
            case 0:
                bottomLayout.setBackgroundResource(R.drawable.profile_tabbar_male_normal);
                addRootLayout.setBackgroundResource(R.drawable.profile_tabbar_male_normal);
                break;
            case 1:
                bottomLayout.setBackgroundResource(R.drawable.profile_tabbar_male_normal);
                addRootLayout.setBackgroundResource(R.drawable.profile_tabbar_male_normal);
                break;
            case 2:
                bottomLayout.setBackgroundResource(R.drawable.profile_tabbar_female_normal);
                addRootLayout.setBackgroundResource(R.drawable.profile_tabbar_female_normal);
                break;
            default:
                break;
        }
    }

    public void setListener(UserUpdateListener listener) {
        this.listener = listener;
    }

    public void setLoginContacts(List<LoginContact> loginContacts) {
        this.mLoginContacts = loginContacts;
    }

    /**
     * Only stores values and does not refresh views; bindUser reads showApplyOperation, and
     * openChat reads userId, title and headerInfo, so call this before bindUser and before any
     * taps.
     */
    public void setArguments(String userId, PhotoHolder.BaseModel headerInfo, String title, int entryType, boolean openChatAfterAdd, boolean showApplyOperation) {
        this.userId = userId;
        this.openChatAfterAdd = openChatAfterAdd;
        this.title = title;
        this.entryType = entryType;
        this.headerInfo = headerInfo;
        this.showApplyOperation = showApplyOperation;
    }

    /**
     * 呼叫此人
     */
    public void callContacts(final Activity activity, List<LoginContact> loginContacts) {
        if (loginContacts != null) {
            final List<String> phones = new ArrayList<>();
            for (LoginContact contact : loginContacts) {
                // Every contact's type must be non-null, because equals is called on it.
                if (contact.type.equals("P")) {
                    if (!StringUtils2.isNullOrBlank(contact.value))
                        phones.add(contact.value);
                }
            }
            if (phones != null && phones.size() > 0) {
                if (phones.size() == 1) {
                    dialPhone(activity, phones.get(0));
                } else {
                    // The array keeps the list's order, so a picker index maps straight back into
                    // phones.
                    String[] str = phones.toArray(new String[0]);
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(CursorUtils.getStringById(R.string.contact_phone_dailing))
                            .setItems(str, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialPhone(activity, phones.get(which));
                                }
                            });
                    builder.create().show();
                }
            }
        }
    }

    /**
     * Does not start the dialer itself. It posts a ContextHolder with the number and the activity
     * to the main-thread bus for a subscriber to handle, then records the person as a recent
     * contact. Null or empty numbers are ignored.
     */
    public void dialPhone(final Activity activity, String phoneNumber) {
        if (!TextUtils.isEmpty(phoneNumber)) {
            ToastWindow.shown = true;
            TrackUtils.reportSimple("contact_info_phone");
            BusProvider.postToMainThread(new ContextHolder(phoneNumber, activity));
            recordRecentContact(activity);
        }
    }

    public void setBottomVisibility(int visibility) {
        bottomLayout.setVisibility(visibility);
    }

    /**
     * Each call first hides the add button and the join tip and then rebuilds the visibility from
     * scratch, so rebinding after a status change gives a consistent bar. With a null user, only
     * the accept/reject section below runs.
     */
    public void bindUser(Person user) {
        this.user = user;

        addExtFriendLayout.setVisibility(View.GONE);
        joinTipText.setVisibility(View.GONE);
        if (this.user != null) {

            setBackgroundByGender(this.user.gender);
            this.defaultPhone = this.user.defaultPhone;

            // The VoIP button is hidden only when the person has no default phone and the team
            // does not allow calling users whose phone is hidden.
            if (StringUtils2.isBlank(this.user.defaultPhone) && !TeamSettings.isAllowHidePhoneUserCall()) {
                voipButton.setVisibility(View.GONE);
            } else {
                voipButton.setVisibility(View.VISIBLE);
            }


            // An external non-friend gets the add bar and no message bar. Example: external, not a
            // friend, not opened, contact friend gives the add bar, the join tip, the free-call
            // row and its divider.
            if (this.user.isExtPerson()) {
                if (!this.user.isExtFriend()) {
                    addRootLayout.setVisibility(View.VISIBLE);
                    addExtFriendLayout.setVisibility(View.VISIBLE);
                    bottomLayout.setVisibility(View.GONE);


                    if (!this.user.hasOpened()) {
                        joinTipText.setVisibility(View.VISIBLE);
                        joinTipText.setText(CursorUtils.getStringById(R.string.act_xtuserinfo_layout_main_show_unopen_tips));
                    } else {
                        joinTipText.setVisibility(View.GONE);
                    }

                    //同事免费电话
                    if (this.user.isContactFriend) {
                        contactDivider.setVisibility(View.VISIBLE);
                        freeCallLayout.setVisibility(View.VISIBLE);
                    } else {
                        contactDivider.setVisibility(View.GONE);
                        freeCallLayout.setVisibility(View.GONE);
                    }
                } else {
                    addRootLayout.setVisibility(View.GONE);
                    addExtFriendLayout.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.VISIBLE);

                    joinTipText.setVisibility(View.GONE);
                }
                TrackUtils.reportSimple("ptner_detail_open");
                TrackUtils.reportSimple("exfriend_detail_open");
            } else {
                // For internal colleagues the bottom bar is hidden for inactive accounts and for
                // the signed-in user's own profile, so nobody can message or call themselves.
                if (!this.user.isAcitived() || CurrentUser.get().isCurrentMe(this.user.id)) {
                    bottomLayout.setVisibility(View.GONE);

                } else {
                    bottomLayout.setVisibility(View.VISIBLE);

                }
                addRootLayout.setVisibility(View.GONE);
            }


            // Anyone who is internal, an external friend or a contact friend gets the send-message
            // label and icon; only external strangers see the add-contact wording.
            if (!this.user.isExtPerson() || this.user.isExtFriend() || this.user.isContactFriend) {
                addExtFriendText.setText(CursorUtils.getStringById(R.string.act_xtuserinfo_view_bottom_tv_sendmsg_text));
                addExtFriendIcon.setImageResource(R.drawable.profile_tip_message_male_bg);
            } else {
                addExtFriendText.setText(CursorUtils.getStringById(R.string.contact_add_extfriend));
                addExtFriendIcon.setImageResource(R.drawable.profile_btn_phone_normal);
            }

            // An unopened account always shows the non-free label, whatever the team phone style
            // is.
            if (!this.user.hasOpened()) {
                callText.setText(R.string.contact_xtuserinfo_bottom_freecall_no_free);
                freeCallText.setText(R.string.contact_xtuserinfo_bottom_freecall_no_free);
            } else {
                refreshCallButtons();
            }

        }

        // The accept/reject bar appears only if it was requested, no reject has succeeded yet, and
        // the person is known, is not the current user, is external and is not yet a friend. When
        // shown, it replaces both other bars. The null check comes first, so isCurrentMe never
        // sees a null user.
        if (showApplyOperation) {
            if (extFriendRefused
                    || this.user == null || CurrentUser.get().isCurrentMe(this.user.id)
                    || !this.user.isExtPerson()
                    || this.user.isExtFriend()) {
                bottomApplyOperation.setVisibility(View.GONE);
            } else {
                bottomLayout.setVisibility(View.GONE);
                addRootLayout.setVisibility(View.GONE);
                bottomApplyOperation.setVisibility(View.VISIBLE);
            }
        } else {
            bottomApplyOperation.setVisibility(View.GONE);
        }
    }


    /**
     * Picks the person to call. If the local store has a person for this phone, the first match's
     * id is used. Otherwise, when hidden-phone calls are allowed and a person is bound, that
     * person's own phone and id are used. In every other case the given number goes with an empty
     * id.
     */
    public void freeCall(String defaultPhone) {
        TrackUtils.reportSimple("freecall_callback");
        this.prepareFreeCall();
        List<Person> persons = user == null ? null : PersonDataHelper.getInstance()
                .queryByDefaultPhones(user.id, defaultPhone);
        if (persons != null && !persons.isEmpty()) {
            Person person = persons.get(0);
            FreeCallWaitingActivity.start(activity, defaultPhone, person.id);
        } else {
            if (TeamSettings.isAllowHidePhoneUserCall()) {
                if (user != null) {
                    FreeCallWaitingActivity.start(activity, user.defaultPhone, user.id);
                } else {
                    FreeCallWaitingActivity.start(activity, defaultPhone, "");
                }
            } else {
                FreeCallWaitingActivity.start(activity, defaultPhone, "");
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.move_btn:
                StatisticsTracker.getInstance().getUserInfoData().setSendMessage(true);
                TrackUtils.reportSimple("contact_info_sendmsg");

                if (user != null && user.isExtFriend()) {
                    TrackUtils.reportSimple("ptner_detail_msg");
                    TrackUtils.reportSimple("exfriend_detail_msg");
                }

                openChat();
                break;
            case R.id.voip_btn:
            // The VoIP button and the external free-call row share one path. Without a bound
            // person or phone, a free call is placed only if the team allows calling hidden-phone
            // users; otherwise startCall applies the team phone style.
            case R.id.ll_extperson_free_call:
                if (user == null || TextUtils.isEmpty(user.defaultPhone)) {
                    if (TeamSettings.isAllowHidePhoneUserCall()) {
                        freeCall(defaultPhone);
                        recordRecentContact(activity);
                    }
                } else {
                    startCall();
                }
                break;
            case R.id.ll_add_extraf:
                if (user != null) {
                    // A person with a phone, when no chat should follow, is first checked with
                    // requestAddExtFriend. Everyone else gets a phone-less invite, which is
                    // counted as an entry click first.
                    if (!StringUtils2.isNullOrBlank(user.defaultPhone) && !openChatAfterAdd) {
                        requestAddExtFriend(user);
                    } else { //发送外部邀请
                        TrackUtils.reportWithKeyValue(activity.getResources().getString(R.string.extfriend_invite_umengkey),
                                "入口点击量：" + activity.getResources().getString(R.string.extfriend_invite_wxshequ),
                                "exfriend_invite");

                        sendExtFriendInvite(user);
                    }
                }

                break;
            case R.id.ll_extfriend_apply_reject:
                if (user != null) {
                    // Application answers use wbUserId, not the person id; a blank wbUserId is
                    // dropped silently inside both answer methods.
                    rejectExtFriendApply(user.wbUserId);
                }

                break;
            case R.id.ll_extfriend_apply_accept:
                if (user != null) {
                    acceptExtFriendApply(user.wbUserId);
                }
                break;

            default:
                break;
        }
    }

    /**
     * On success it only notifies the listener, with the current person and true, and leaves any
     * view refresh to the listener; errors show the server message as a toast.
     */
    private void acceptExtFriendApply(String wbUserId) {
        if (StringUtils2.isNullOrBlank(wbUserId)) {
            return;
        }
        AcceptExtUserRequest request = new AcceptExtUserRequest(
                new NetworkResponse2.RequestCallback<Void>() {
                    @Override
                    protected void onError(NetworkException c1) {
                        ToastUtils.showShortToast(activity, c1.getErrorMessage());
                    }

                    @Override
                    protected void onSuccess(Void response) {
                        handleAccepted(response);
                    }

                    protected void handleAccepted(Void response) {
                        listener.onUserUpdated(user);
                        listener.onApplyStatusChanged(true);
                    }
                });
        request.setUserId(wbUserId);
        com.galvonex.networksdk.transport.RequestManager.getInstance().executeAsync(request);
    }

    /**
     * On success it hides the accept/reject bar, shows the add bar and sets extFriendRefused so a
     * later bindUser keeps the bar hidden. It reports true to the listener, the same value accept
     * sends.
     */
    private void rejectExtFriendApply(String wbUserId) {
        if (StringUtils2.isNullOrBlank(wbUserId)) {
            return;
        }
        RefuseExtUserRequest request = new RefuseExtUserRequest(new NetworkResponse2.RequestCallback<Void>() {
            @Override
            protected void onError(NetworkException c1) {
                ToastUtils.showShortToast(activity, c1.getErrorMessage());
            }

            @Override
            protected void onSuccess(Void response) {
                handleRefused(response);
            }

            protected void handleRefused(Void response) {
                ToastUtils.showShortToast(activity, activity.getString(R.string.userinfo_extfriend_refuse_tips));
                bottomApplyOperation.setVisibility(View.GONE);
                addRootLayout.setVisibility(View.VISIBLE);
                extFriendRefused = true;

                listener.onApplyStatusChanged(true);
            }
        });
        request.setUserId(wbUserId);
        com.galvonex.networksdk.transport.RequestManager.getInstance().executeAsync(request);
    }

    /**
     * Does nothing for a null, internal or id-less person. The request carries the external id, an
     * empty group id, "android" as the source and an empty invite type.
     */
    private void sendExtFriendInvite(final Person userInfo) {
        if (userInfo == null || !userInfo.isExtPerson()
                || StringUtils2.isNullOrBlank(userInfo.id)) {
            return;
        }
        SendInviteNoPhoneRequest request = new SendInviteNoPhoneRequest(
                new NetworkResponse2.RequestCallback<SendInviteResult>() {
                    @Override
                    protected void onError(NetworkException c1) {
                        ToastUtils.showShortToast(activity, c1.getErrorMessage());
                    }

                    @Override
                    protected void onSuccess(SendInviteResult response) {
                        handleInvited(response);
                    }

                    protected void handleInvited(SendInviteResult response) {
                        // With openChatAfterAdd, the chat is opened and this screen finishes 300
                        // ms later through a main-looper Handler. Otherwise the add bar is swapped
                        // for the message bar in place.
                        if (openChatAfterAdd) {
                            ToastUtils.showShortToast(activity, CursorUtils.getStringById(R.string.contact_extfriend_add_success_and_say_hello));
                            openChat();

                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    activity.finish();
                                }
                            }, 300);
                        } else {
                            addRootLayout.setVisibility(View.GONE);
                            joinTipText.setVisibility(View.GONE);
                            bottomLayout.setVisibility(View.VISIBLE);
                            // extstatus is set to 1 and saved locally before the listener hears of
                            // it, so a listener that reloads the person from the store sees the
                            // new value.
                            userInfo.extstatus = 1;
                            PersonDataHelper.getInstance().saveOne(userInfo);
                            if (listener != null) {
                                listener.onUserUpdated(userInfo);
                            }
                            TrackUtils.reportWithKeyValue(activity.getResources().getString(R.string.extfriend_invite_umengkey),
                                    "成功添加人次：" + activity.getResources().getString(R.string.extfriend_invite_wxshequ),
                                    "exfriend_invite");
                        }
                    }
                });
        request.setExtids(userInfo.id);
        request.setGroupid("");
        request.setInviteFrom("android");

        request.setInvitetype("");
        com.galvonex.networksdk.transport.RequestManager.getInstance().executeAsync(request);
    }


    /**
     * Sends a one-element id list through AccountChecks.inviteMembersDefault. A success response
     * is cast to ExtFriendInviteResp and its inviteResults decide which external contact opens. A
     * failure shows the server error, or a generic error when that is blank.
     */
    private void inviteExtPerson(final Person person) {
        ArrayList<String> ids = new ArrayList<>(1);
        ids.add(person.id);
        AccountChecks.inviteMembersDefault(activity,
                null, ids, null, new ResultCallback() {
                    @Override
                    public void onResult(Object result) {
                        handleResult((BaseResponse) result);
                    }

                    public void handleResult(BaseResponse res) {
                        if (res.isSuccess()) {
                            listener.onUserUpdated(user);
                            ExtFriendInviteResp resp = (ExtFriendInviteResp) res;
                            IntentHelper.openFirstExtContact(activity, resp.inviteResults);
                        } else {
                            String error = CursorUtils.getStringById(R.string.contact_error_server);
                            if (!com.melvenix.android.util.StringUtils2.isNullOrBlank(res.getError())) {
                                error = res.getError();
                            }
                            com.dornemex.eas.eclite.support.dialog.ToastDisplay.showOkDialog(activity, error);
                        }
                    }
                });

    }

    /**
     * Checks by the person's default phone whether they can be added, and on success goes on to
     * inviteExtPerson. Error code 1000 shows the permission-error dialog, using the default text
     * when the message is blank. Code 1001 shows a cancel/send dialog whose send button only
     * notifies the listener. Any other code shows the server message, or a generic server error
     * when that is blank.
     */
    private void requestAddExtFriend(final Person person) {
        ExtContactCanAddRequest request = new ExtContactCanAddRequest(
                new NetworkResponse2.RequestCallback<Void>() {
                    @Override
                    protected void onError(NetworkException c1) {
                        String errorMessage = c1.getErrorMessage();

                        if (c1.getErrorCode() == 1000) {
                            if (com.melvenix.android.util.StringUtils2.isNullOrBlank(errorMessage)) {
                                errorMessage = CursorUtils.getStringById(R.string.contact_add_extfriend_permission_error);
                            }
                            DialogUtils.showDialog(activity,
                                    CursorUtils.getStringById(R.string.contact_add_extfriend_permission_error_title),
                                    errorMessage, CursorUtils.getStringById(R.string.contact_iknow), null);
                        } else if (c1.getErrorCode() == 1001) {
                            DialogUtils.showDialog(activity, userId, person.defaultPhone, 0,
                                    CursorUtils.getStringById(R.string.dialog_extfriend_apply_cancel), null,
                                    CursorUtils.getStringById(R.string.dialog_extfriend_apply_send), new DialogClickListener() {
                                        @Override
                                        public void onButtonClick(View v) {
                                            listener.onUserUpdated(person);
                                        }
                                    }, false, false);

                        } else {
                            String error;
                            if (StringUtils2.isNullOrBlank(errorMessage)) {
                                error = SystemUtils.getString2(R.string.request_server_error);
                            } else {
                                error = errorMessage;
                            }

                            com.dornemex.eas.eclite.support.dialog.ToastDisplay.showOkDialog(activity, error);
                        }
                    }

                    @Override
                    protected void onSuccess(Void response) {
                        handleSuccess(response);
                    }

                    protected void handleSuccess(Void response) {
                        inviteExtPerson(person);
                    }
                });
        request.setAccount(person.defaultPhone);
        com.galvonex.networksdk.transport.RequestManager.getInstance().executeAsync(request);

    }

    /**
     * Implemented by the owning screen: onUserUpdated carries the person to show again, and
     * onApplyStatusChanged is called after an accept or a reject succeeds.
     */
    public interface UserUpdateListener {
        void onUserUpdated(Person user);

        void onApplyStatusChanged(boolean passed);
    }


    /**
     * Works only for a bound person. It writes the current time, formatted by DateUtils, as the
     * person's last-use time in the local store, and on success broadcasts the recent-contacts
     * action; failures are ignored.
     */
    public void recordRecentContact(final Activity activity) {

        if (user != null) {
            RequestManager.request(null, new RequestManager.RequestCallback<String>() {

                @Override
                public void success(String result) {
                    activity.sendBroadcast(new Intent("com.dornemex.xt.recent_contacts"));
                }

                @Override
                public void fail(String errorCode, AbsException e) {

                }

                @Override
                public void run(String param) throws AbsException {
                    PersonDataHelper.getInstance().updateLastUseTime(user.id, DateUtils.formatDateTime(new Date()));
                }
            });
        }

    }
}
