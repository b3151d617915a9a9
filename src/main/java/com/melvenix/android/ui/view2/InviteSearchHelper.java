/*
 * Manages the "no search results" view of a contact search and what its invite button does for
 * four search modes, chosen by string tags loaded from resources. updateEmptyView decides from the
 * typed text and the mode whether to show the view and the button. A click then either sends a
 * phone invite request, opens an invite screen after a permission check, or opens the phone-number
 * screen for external contacts. Fields set through the setters are read at click time.
 */
package com.melvenix.android.ui.view2;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.config.SessionConfig;
import com.melvenix.android.dailog.CommonDialog;
import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.domain.ShareInfo;
import com.melvenix.android.ui.activity.MobileBindInputActivity;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.DensityUtils;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.ListUtils;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.support.dialog.DialogUtils;
import com.dornemex.eas.eclite.ui.invites.InvitesPhoneNumberActivity;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.store.prefs.ClientConfig;
import com.galvonex.account.register.AccountChecks;
import com.galvonex.utils.Logger;

/**
 * 封装邀请同事跳转内容
 */
public class InviteSearchHelper {
    /**
     * Loaded from string resources when the class is initialized, so modes are compared as
     * localized strings.
     */
    public static final String TAG_SEARCH_CONTACT = CursorUtils.getStringById(R.string.invite_contact_search);// 邀请同事
    public static final String TAG_POSITION_COLLEAGUE = CursorUtils.getStringById(R.string.invite_position_colleague_search);
    public static final String TAG_GROUP_CREATE = CursorUtils.getStringById(R.string.group_search_create);// 创建群组
    public static final String TAG_CONTACT_EXT = CursorUtils.getStringById(R.string.contact_extfriends);// 添加外部联系人

    private TextView emptyTipsView;
    private Activity mActivity;
    private String searchType = TAG_SEARCH_CONTACT;
    private EditText mEditText;
    private TextView inviteButton;
    private View emptyView;
    private boolean multiSelect = false;
    private boolean allowCreate = false;
    private String approveStatus = "1";
    private String groupId;
    private boolean fromCreate = false;

    /**
     * Views are looked up inside spContainer when it is given, otherwise in the activity's own
     * layout.
     */
    public InviteSearchHelper(Activity mActivity, View spContainer, final EditText editText, String type, boolean allowCreate) {
        this.mActivity = mActivity;
        mEditText = editText;
        this.allowCreate = allowCreate;
        if (spContainer == null) {
            emptyView = mActivity.findViewById(R.id.invite_local_contact_null);
            emptyTipsView = (TextView) mActivity.findViewById(R.id.invite_local_contact_search_null_tips);
            inviteButton = (TextView) mActivity.findViewById(R.id.invite_local_contact_search_null_btn_invite);
        } else {
            emptyView = spContainer.findViewById(R.id.invite_local_contact_null);
            emptyTipsView = (TextView) spContainer.findViewById(R.id.invite_local_contact_search_null_tips);
            inviteButton = (TextView) spContainer.findViewById(R.id.invite_local_contact_search_null_btn_invite);
        }
        // The handler reads searchType when clicked, so assigning the type after this registration
        // still takes effect.
        inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 邀请手机号入企
                if (searchType.equals(TAG_SEARCH_CONTACT)) {
                    if (mEditText != null) {
                        // Sends the request for the trimmed text and clears the field straight
                        // away, without waiting for the reply.
                        queryPhoneNumber(mEditText.getText().toString().trim());
                        mEditText.setText("");
                    }
                } else if (searchType.equals(TAG_POSITION_COLLEAGUE) || searchType.equals(TAG_GROUP_CREATE)) {
                    // Stops here when the helper reports the feature as unsupported and shows its
                    // dialog.
                    if (IntentHelper.showDialogIfNotSupported(mActivity))
                        return;
                    boolean isAdmin = CurrentUser.get().isAdmin();
                    String invitation = ClientConfig.getInstance().getInvitation();
                    // Allowed for admins or when the client invitation setting equals "1";
                    // everyone else gets the not-in-company dialog.
                    if (isAdmin || "1".equals(invitation)) {
                        // Text that passes the phone check goes to the phone-invite screen;
                        // anything else opens the general invite-colleague flow for this mode.
                        if (editText != null && DensityUtils.isValidPhoneNumber(editText.getText().toString())) {
                            startInvitePhoneActivity();
                        } else {
                            IntentHelper.openInviteColleague(mActivity, searchType);
                        }
                        hideEmptyView();
                    } else {
                        showPermissionDenied();
                    }
                } else if (searchType.equals(TAG_CONTACT_EXT)) {
                    // 添加外部联系人
                    if (mEditText != null) {
                        // Hands over the typed text, group id, multi-select and allow-create
                        // flags, with the external-friend string as the last argument.
                        InvitesPhoneNumberActivity.launch(mActivity, mEditText.getText().toString(), groupId, multiSelect, false, allowCreate,
                                mActivity.getResources().getString(R.string.extraFriend));
                        mEditText.setText("");
                    }
                }

            }
        });
        // The empty view starts hidden until updateEmptyView shows it.
        emptyView.setVisibility(View.GONE);
        this.searchType = type;
    }

    private void showPermissionDenied() {
        IntentHelper.showNotInCompanyDialog(mActivity);
    }

    /**
     * Opens the phone-invite screen with the typed text, or asks the user to bind a phone when no
     * bound phone is stored.
     */
    private void startInvitePhoneActivity() {
        String phone = UserPrefs.getBindPhone();
        // Consumes the shared syncing flag once: it is cleared globally, and fromCreate stays true
        // for the rest of this helper's life.
        if (SessionConfig.isSyncing) {
            fromCreate = true;
            SessionConfig.isSyncing = false;
        }

        // Re-read on each call so the extra reflects the current approval setting.
        approveStatus = ClientConfig.getInstance().getIsInviteApprove();

        if (TextUtils.isEmpty(phone)) {
            showBindPhoneDialog();
        } else {
            Intent intent = new Intent();
            intent.setClass(mActivity, InvitesPhoneNumberActivity.class);
            intent.putExtra("key_isinvitation_approve", approveStatus);
            intent.putExtra("BUNDLE_FROMCREATE", fromCreate);
            if (mEditText != null) {
                intent.putExtra("extra_f_content", mEditText.getText().toString());
            }
            mActivity.startActivity(intent);

            // The slide transition must follow startActivity to apply to this launch.
            mActivity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }

    }

    /**
     * 邀请同事
     * 
     * @param phone
     */
    private void queryPhoneNumber(String phone) {
        // Blank input only hides the empty view; exceptions thrown while building or sending the
        // request are logged, not rethrown.
        try {
            if (StringUtils2.isBlank(phone)) {
                emptyView.setVisibility(View.GONE);
                return;
            }
            AccountChecks.getInstance().sendInviteRequest(ClientConfig.getInstance().getIsInviteApprove(), "2", phone, null, new AccountChecks.InviteCallback() {

                @Override
                public void onSuccess3(ShareInfo result) {
                    // Replies arriving after the activity has started finishing are dropped, so no
                    // toast or view change reaches a dead screen.
                    if (ActivityUtils.isActivityFinishing(mActivity)) {
                        return;
                    }
                    TrackUtils.reportInviteSend("手机号");
                    // Error code 5018 and 5019 each get their own message; any other code is
                    // reported as sent.
                    if (result.errorCode == 5018) {
                        ToastUtils.showShortToast(mActivity, mActivity.getResources().getString(R.string.invite_colleague_errorCode5018));
                    } else {
                        if (result.errorCode == 5019) {
                            ToastUtils.showShortToast(mActivity, mActivity.getResources().getString(R.string.invite_colleague_errorCode5019));

                        } else {
                            ToastUtils.showShortToast(mActivity, mActivity.getResources().getString(R.string.invite_colleague_invite_send));
                        }

                    }
                    // Tracked with the admin flag, approval setting and the position-colleague
                    // label, regardless of which toast was shown.
                    TrackUtils.reportInviteSendNew(CurrentUser.get().isAdmin(), ClientConfig.getInstance().getIsInviteApprove(),
                            mActivity.getResources().getString(R.string.invite_position_colleague_search), "手机号");
                    if (mEditText != null) {
                        mEditText.setText("");
                    }
                }

                @Override
                public void onFailure(String errorCode, String errorMessage) {

                }

                @Override
                public void onErrorMessage(String message) {
                    if (ActivityUtils.isActivityFinishing(mActivity)) {
                        return;
                    }
                    ToastUtils.showShortToast(mActivity, message);
                }
            });
        } catch (Exception e) {
            Logger.error("InvitesPhone", "InvitesPhone:" + e.getMessage(), e);
        }

    }

    public void showBindPhoneDialog() {
        String title = CursorUtils.getStringById(R.string.personcontatselect_bindphone_title);
        DialogUtils.showDialog(mActivity, CursorUtils.getStringById(R.string.personcontactselect_bindphone), title, CursorUtils
                .getStringById(R.string.personcontactselect_bindphone_later), null, CursorUtils
                        .getStringById(R.string.personcontactselect_bindphone_right_now), new CommonDialog.DialogClickListener() {
                            @Override
                            public void onButtonClick(View v) {
                                Intent intent = new Intent(mActivity, MobileBindInputActivity.class);
                                // The bind screen's result comes back to the hosting activity's
                                // onActivityResult with request code 108.
                                mActivity.startActivityForResult(intent, 108);
                            }
                        });
    }

    public void hideEmptyView() {
        // Only writes visibility when it would change.
        if (emptyView.getVisibility() != View.GONE) {
            emptyView.setVisibility(View.GONE);
        }
    }

    public void setMultiSelect(boolean isMulti) {
        multiSelect = isMulti;
    }

    /**
     * Shows the empty view with the default tip and hidden button, then per mode may switch to the
     * invite tip and show the button.
     */
    public void updateEmptyView(String name) {
        if (ListUtils.isEmpty(name)) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            emptyTipsView.setText(R.string.invite_colleague_search_tips_null);
            inviteButton.setVisibility(View.GONE);
            if (searchType.equals(TAG_SEARCH_CONTACT)) {
                // Contact mode offers an invite only for an 11-character numeric string such as
                // "12345678901".
                if (ListUtils.isNumeric(name) && name.length() == 11) {
                    emptyTipsView.setText(R.string.invite_colleague_search_tips_null_invite);
                    inviteButton.setVisibility(View.VISIBLE);
                }
            } else if (searchType.equals(TAG_GROUP_CREATE) || searchType.equals(TAG_POSITION_COLLEAGUE)) {
                // Group and position modes offer the invite only when the company-open flag is
                // false.
                if (!IntentHelper.isCompanyOpenFlag()) {
                    emptyTipsView.setText(R.string.invite_colleague_search_tips_null_invite);
                    inviteButton.setVisibility(View.VISIBLE);
                }
            } else if (searchType.equals(TAG_CONTACT_EXT)) {
                emptyTipsView.setText(R.string.invite_colleague_search_tips_null_invite);
                inviteButton.setVisibility(View.VISIBLE);
                // External-contact mode always offers the button, relabelled as an add action.
                inviteButton.setText(R.string.invite_colleague_search_btn_add);
            }
        }
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
}
