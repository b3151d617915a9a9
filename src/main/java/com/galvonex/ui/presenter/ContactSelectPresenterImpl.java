package com.galvonex.ui.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.hqy.yzj.R;
import com.melvenix.android.domain.PhoneContact;
import com.melvenix.android.network.RequestManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.util.ContactSortUtils;
import com.melvenix.android.util.ContactSync;
import com.melvenix.android.util.SelectedPersonStore;
import com.dornemex.eas.eclite.model.ChatGroup;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.ui.GroupQRCodeActivity;
import com.dornemex.eas.eclite.ui.invites.InvitesPhoneNumberActivity;
import com.galvonex.account.register.AccountChecks;
import com.galvonex.ui.contract.PersonSelectView;
import com.galvonex.ui.view2.SelectableListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone-contact picker of MobileContactSelectorActivity and InviteExtfriendFragment: loads the
 * address book, filters it by keyword, tracks the selection and runs the invite actions of the
 * screen (by number, by QR card, adding the chosen members to a group). Results go to the
 * SelectableListView given to setCallback.
 */
public class ContactSelectPresenterImpl implements PersonSelectView {

    private final Context context;
    private SelectableListView callback;
    private final List<PhoneContact> contacts = new ArrayList<>();
    private ChatGroup group;

    public ContactSelectPresenterImpl(Context context) {
        this.context = context;
    }

    @Override
    public void setCallback(SelectableListView callback) {
        this.callback = callback;
    }

    /**
     * Shows or hides the screen's empty-address-book (permission) footer.
     */
    @Override
    public void setEmpty(boolean empty) {
        if (callback != null) {
            callback.setConfirmVisible(empty);
        }
    }

    /**
     * Loads the address book; the rows show check boxes when showCheckBox is set.
     */
    @Override
    public void setLoading(boolean showCheckBox) {
        loadContacts(showCheckBox);
    }

    /**
     * Loads the address book for picking members (with check boxes).
     */
    @Override
    public void loadRecent() {
        loadContacts(true);
    }

    private void loadContacts(final boolean showCheckBox) {
        RequestManager.request(null, new RequestManager.RequestCallback<Object>() {
            List<PhoneContact> phoneContacts;

            @Override
            public void run(Object o) throws AbsException {
                phoneContacts = ContactSync.getInstance(context).queryContactsByKeyword(context, null, true);
            }

            @Override
            public void success(Object o) {
                contacts.clear();
                if (phoneContacts != null) {
                    contacts.addAll(phoneContacts);
                }
                // hasSelection answers whether the screen is already going away.
                if (callback != null && !callback.hasSelection()) {
                    callback.setConfirmVisible(contacts.isEmpty());
                    callback.showItems(contacts, showCheckBox);
                    callback.showHint(ContactSortUtils.joinSortKeys(contacts));
                }
            }

            @Override
            public void fail(Object o, AbsException e) {
                if (callback != null) {
                    callback.showItems(contacts, true);
                }
            }
        });
    }

    /**
     * Filters the loaded contacts by name or number; an empty keyword shows them all.
     */
    @Override
    public void showError(String keyword) {
        if (callback == null) {
            return;
        }
        if (TextUtils.isEmpty(keyword)) {
            callback.showItems(contacts, true);
            return;
        }
        List<PhoneContact> result = new ArrayList<>();
        for (PhoneContact contact : contacts) {
            String name = contact.getName() == null ? "" : contact.getName();
            String number = contact.getNumber() == null ? "" : contact.getNumber();
            if (name.contains(keyword) || number.contains(keyword)) {
                result.add(contact);
            }
        }
        callback.showItems(result, true);
    }

    /**
     * Invites one contact by its number.
     */
    @Override
    public void removeItem(PhoneContact contact) {
        Intent intent = new Intent(context, InvitesPhoneNumberActivity.class);
        intent.putExtra("intent_is_from_mobilecontactselector", true);
        intent.putExtra("extra_f_content", contact.getNumber());
        context.startActivity(intent);
    }

    /**
     * Invites by a typed number.
     */
    @Override
    public void loadMembers() {
        Intent intent = new Intent(context, InvitesPhoneNumberActivity.class);
        intent.putExtra("intent_is_from_mobilecontactselector", true);
        context.startActivity(intent);
    }

    /**
     * Invites an external friend through the user's own QR card (shared to WeChat from there).
     */
    @Override
    public void loadGroups() {
        Intent intent = new Intent(context, GroupQRCodeActivity.class);
        intent.putExtra("intent_is_from_person_qrcode", true);
        context.startActivity(intent);
    }

    /**
     * Invites into the group through its QR code (shared to WeChat from there).
     */
    @Override
    public void removeGroup(ChatGroup group) {
        Intent intent = new Intent(context, GroupQRCodeActivity.class);
        intent.putExtra("intent_is_from_invite_qrcode", true);
        if (group != null) {
            intent.putExtra("intent_groupId", group.groupId);
        }
        context.startActivity(intent);
    }

    /**
     * The group the next showMemberList adds to.
     */
    @Override
    public void addGroup(ChatGroup group) {
        this.group = group;
    }

    /**
     * Adds the chosen members to the group set by addGroup; with no group the choice is handed
     * back to the caller through SelectedPersonStore.
     */
    @Override
    public void showMemberList(final List<Person> members) {
        if (group == null || members == null) {
            SelectedPersonStore.getInstance().setObject(members);
            if (context instanceof Activity) {
                Intent data = new Intent();
                data.putExtra("intent_is_confirm_to_end", true);
                ((Activity) context).setResult(Activity.RESULT_OK, data);
                ((Activity) context).finish();
            }
            return;
        }
        String[] ids = new String[members.size()];
        for (int i = 0; i < members.size(); i++) {
            ids[i] = members.get(i).id;
        }
        AccountChecks.addGroupMembers(group, ids, new AccountChecks.GroupResultCallback() {
            @Override
            public void onLoaded(ChatGroup result) {
                if (callback != null) {
                    callback.showTitle(context.getString(R.string.add_succ));
                }
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }

            @Override
            public void onFail(String message) {
                if (callback != null) {
                    callback.showTitle(TextUtils.isEmpty(message) ? context.getString(R.string.add_fail) : message);
                }
            }
        });
    }

    /**
     * The result of an invitation into the group, told by broadcast.
     */
    @Override
    public void setGroupState(boolean success, ChatGroup group) {
        if (callback != null) {
            callback.showTitle(context.getString(success
                    ? R.string.contact_invite_success_wait_for_wechatfriend_join : R.string.add_fail));
        }
    }

    @Override
    public Person toMember(PhoneContact contact) {
        if (contact == null) {
            return null;
        }
        Person person = new Person();
        person.id = contact.getId();
        person.name = contact.getName();
        person.defaultPhone = contact.getNumber();
        person.photoUrl = contact.photourl;
        return person;
    }

    @Override
    public boolean isItemSelected(PhoneContact contact, List<PhoneContact> selected) {
        if (contact == null || selected == null) {
            return false;
        }
        for (PhoneContact item : selected) {
            if (item != null && TextUtils.equals(item.getId(), contact.getId())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isMemberSelected(Person person, List<Person> selected) {
        if (person == null || selected == null) {
            return false;
        }
        for (Person item : selected) {
            if (item != null && TextUtils.equals(item.id, person.id)) {
                return true;
            }
        }
        return false;
    }
}
