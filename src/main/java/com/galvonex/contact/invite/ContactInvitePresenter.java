/*
 * Runs a DeptListView for inviting phone contacts. onCreate starts a new contact list and an
 * asynchronous load through RequestManager. Its run step queries ContactSync for either all
 * contacts or by keyword, depending on includeAll, and its success step adds the results and sends
 * them to the view with their joined sort keys. filterContacts then narrows the loaded list by a
 * name or number substring. Invite actions check device support and invite permission, then open
 * either the colleague invite screen or the phone-number invite screen, which needs a bound phone.
 * setView and setIncludeAll must come before onCreate, because the load reads both.
 */
package com.galvonex.contact.invite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.hqy.yzj.R;
import com.melvenix.android.dailog.DialogUtils;
import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.domain.PhoneContact;
import com.melvenix.android.network.RequestManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.activity.MobileBindInputActivity;
import com.melvenix.android.ui.view2.InviteSearchHelper;
import com.melvenix.android.util.ContactSortUtils;
import com.melvenix.android.util.ContactSync;
import com.melvenix.android.util.DensityUtils;
import com.melvenix.android.util.IntentHelper;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.ui.invites.InvitesPhoneNumberActivity;
import com.dornemex.store.prefs.ClientConfig;
import com.galvonex.contact.view.DeptListView;
import com.galvonex.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class ContactInvitePresenter {

    DeptListView view;
    boolean includeAll;
    Context context;

    /**
     * Created in onCreate and only added to by the load, so filterContacts does nothing until the
     * load returns results.
     */
    List<PhoneContact> contacts;

    public ContactInvitePresenter(Context context) {
        this.context = context;
    }

    private void loadPhoneContacts() {
        // Shows the empty state right away when ContactSync reports no contacts, before the query
        // finishes.
        boolean sign = !ContactSync.getInstance(context).hasContacts(context);
        view.setEmptyVisible(sign);
        RequestManager.request(null, new RequestManager.RequestCallback<Object>() {

            // Written by run and read by success, so the callback object carries the result
            // between the two steps.
            List<PhoneContact> phoneContacts;

            @Override
            public void fail(Object o, AbsException e) {
                Logger.debug("sortPhoneDetails", e.toString());
                view.setEmptyVisible(true);
            }

            @Override
            public void run(Object o) throws AbsException {
                // When includeAll is set, queryContacts is called with that flag; otherwise
                // queryContactsByKeyword is called with a null keyword.
                if (includeAll) {
                    phoneContacts = ContactSync.getInstance(context).queryContacts(context, null, true, includeAll);
                } else {
                    phoneContacts = ContactSync.getInstance(context).queryContactsByKeyword(context, null, true);
                }
            }

            @Override
            public void success(Object o) {

                if (phoneContacts == null || phoneContacts.isEmpty()) {
                    view.setEmptyVisible(true);
                    return;
                }

                // Adds to the list instead of replacing it; onCreate creates a new empty list
                // before each load.
                contacts.addAll(phoneContacts);

                view.showDepts(contacts, false);
                // The sort keys of the loaded contacts, joined by ContactSortUtils, go to the view
                // through showErrorText.
                view.showErrorText(ContactSortUtils.joinSortKeys(contacts));
            }
        });

    }

    public void setView(DeptListView view) {
        this.view = view;
    }

    /**
     * Confirming the dialog opens MobileBindInputActivity; the passed context is cast to Activity,
     * so it must be one.
     */
    public void showBindPhoneDialog(Context context) {
        final String titleStr = context.getString(R.string.personcontatselect_bindphone_title);
        com.dornemex.eas.eclite.support.dialog.DialogUtils.showDialog((Activity) context, context.getString(R.string.personcontactselect_bindphone), titleStr,
                context.getString(R.string.personcontactselect_bindphone_later), null, context.getString(R.string.personcontactselect_bindphone_right_now), new DialogUtils.DialogClickListener() {
                    @Override
                    public void onButtonClick(View view) {
                        Intent intent = new Intent(context, MobileBindInputActivity.class);
                        context.startActivity(intent);
                    }
                });
    }

    /**
     * Without a bound phone, the bind dialog opens instead. Otherwise InvitesPhoneNumberActivity
     * receives the invite-approval setting and, when a field is given, its text as prefilled
     * content.
     */
    private void openInviteActivity(EditText default_text) {
        String mobile = UserPrefs.getBindPhone();
        String isinvitation_approve = ClientConfig.getInstance().getIsInviteApprove();
        if (TextUtils.isEmpty(mobile)) {
            showBindPhoneDialog(context);
        } else {
            Intent intent = new Intent();
            intent.setClass(context, InvitesPhoneNumberActivity.class);
            intent.putExtra("key_isinvitation_approve", isinvitation_approve);
            if (default_text != null) {
                intent.putExtra("extra_f_content", default_text.getText().toString());
            }
            context.startActivity(intent);
        }
    }

    /**
     * The checks run in order: device support first, then permission (admins, or the invitation
     * setting equal to "1"), then the phone-number test. A null field or an invalid number opens
     * the colleague invite screen, and a valid number goes to openInviteActivity.
     */
    public void inviteFromInput(EditText eidittext) {
        if (IntentHelper.showDialogIfNotSupported((Activity) context))
            return;

        if (!CurrentUser.get().isAdmin() && !"1".equals(ClientConfig.getInstance().getInvitation())) {// 普通用户禁止邀请
            IntentHelper.showNotInCompanyDialog((Activity) context);
            return;
        }

        if (eidittext == null || !DensityUtils.isValidPhoneNumber(eidittext.getText().toString())) {
            IntentHelper.openInviteColleague((Activity) context, InviteSearchHelper.TAG_POSITION_COLLEAGUE);
        } else {
            openInviteActivity(eidittext);
        }
    }

    public void setIncludeAll(boolean includeAll) {
        this.includeAll = includeAll;
    }

    public void onCreate() {
        contacts = new ArrayList<>();
        loadPhoneContacts();
    }

    /**
     * Matches a case-sensitive substring against the name or fixed number, treating null fields as
     * "". Load more is enabled only when no contact was filtered out. Example: key "13" over
     * numbers "1380" and "1590" keeps one of two contacts, so load more is disabled.
     */
    public void filterContacts(String key) {
        if (contacts != null && contacts.size() > 0) {

            if (StringUtils2.isEmpty(key)) {
                view.showDepts(contacts, true);
            }

            List<PhoneContact> result = new ArrayList<>();

            for (int i = 0; i < contacts.size(); i++) {
                String name = StringUtils2.isEmpty(contacts.get(i).getName()) ? "" : contacts.get(i).getName();
                String phone = StringUtils2.isEmpty(contacts.get(i).getNumberFixed()) ? "" : contacts.get(i).getNumberFixed();
                if (name.contains(key) || phone.contains(key)) {
                    result.add(contacts.get(i));
                }
            }
            view.setLoadMoreEnabled(contacts.size() == result.size());
            view.showDepts(result, true);
        }
    }


}
