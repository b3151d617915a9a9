package com.melvenix.android.ui.adapter;

import android.app.Activity;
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
import com.melvenix.android.domain.PhoneContact;
import com.melvenix.android.domain.ShareInfo;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.ListUtils;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.dornemex.store.prefs.ClientConfig;
import com.galvonex.account.register.AccountChecks;

import java.util.List;

/**
 * The device contacts of InviteLocalContactFragment, grouped under their sort-key letter. Each row
 * has an invite button (sent through AccountChecks, as InviteContactAdapter does); when a
 * department manager is being picked (deptManagerCallback set), the row toggles the contact in
 * selectedManagers instead.
 */
public class InviteLocalContactAdapter extends BaseAdapter implements SectionIndexer {

    public interface InviteCallback {
        void onInviteSent(PhoneContact contact, String personId, boolean isSendInviteSMS, ShareInfo shareInfo);

        void onInviting(PhoneContact contact);

        void onInviteFailed(PhoneContact contact);
    }

    public interface DeptManagerCallback {
        void onSelect(PhoneContact contact, String id);

        void onUnselect(PhoneContact contact, String id);
    }

    /** Set by the fragment when a department manager is picked; null otherwise. */
    public DeptManagerCallback deptManagerCallback;
    /** The managers picked so far, shared with the fragment; a row is checked when its number is in it. */
    public List<Person> selectedManagers;

    private final Activity activity;
    private final List<PhoneContact> contacts;
    private final LayoutInflater inflater;
    private final String currentUserId;
    private InviteCallback inviteCallback;
    private boolean selectMode = false;
    private boolean showInviteButton = true;
    private String searchKey;
    private String indexLetters = "";

    public InviteLocalContactAdapter(Activity activity, List<PhoneContact> contacts) {
        this.activity = activity;
        this.contacts = contacts;
        this.inflater = LayoutInflater.from(activity);
        this.currentUserId = ClientConfig.getInstance().getIsInviteApprove();
    }

    public void setInviteCallback(InviteCallback inviteCallback) {
        this.inviteCallback = inviteCallback;
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    public void setShowInviteButton(boolean showInviteButton) {
        this.showInviteButton = showInviteButton;
    }

    /** Highlighted in names, and in numbers when the key is all digits. */
    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }

    /** One character a section, for the fast-scroll index. */
    public void setIndexLetters(String indexLetters) {
        this.indexLetters = indexLetters == null ? "" : indexLetters;
    }

    @Override
    public int getCount() {
        return contacts == null ? 0 : contacts.size();
    }

    @Override
    public PhoneContact getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object[] getSections() {
        String[] sections = new String[indexLetters.length()];
        for (int i = 0; i < indexLetters.length(); i++) {
            sections[i] = String.valueOf(indexLetters.charAt(i));
        }
        return sections;
    }

    /** The first contact whose sort key starts with the section's letter, or -1. */
    @Override
    public int getPositionForSection(int section) {
        if (section < 0 || section >= indexLetters.length()) {
            return -1;
        }
        String letter = String.valueOf(indexLetters.charAt(section));
        for (int i = 0; i < getCount(); i++) {
            String key = getItem(i).getSort_key();
            if (key != null && key.toUpperCase().startsWith(letter.toUpperCase())) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        String key = getItem(position).getSort_key();
        if (TextUtils.isEmpty(key)) {
            return 0;
        }
        int index = indexLetters.indexOf(key.toUpperCase().charAt(0));
        return index < 0 ? 0 : index;
    }

    private boolean isSelectedManager(PhoneContact contact) {
        if (selectedManagers == null) {
            return false;
        }
        for (Person person : selectedManagers) {
            if (person != null && TextUtils.equals(person.defaultPhone, contact.getNumberFixed())) {
                return true;
            }
        }
        return false;
    }

    private void invite(final PhoneContact contact) {
        if (!CursorUtils.NetworkHelper.isNetworkAvailable()) {
            return;
        }
        if (inviteCallback != null) {
            inviteCallback.onInviting(contact);
        }
        AccountChecks.getInstance().sendInviteRequest(currentUserId, "2",
                contact.getNumberFixed(), contact.getName(), new AccountChecks.InviteCallback() {
                    @Override
                    public void onSuccess3(ShareInfo info) {
                        if (inviteCallback != null) {
                            inviteCallback.onInviteSent(contact, contact.getId(), true, info);
                        }
                    }

                    @Override
                    public void onErrorMessage(String message) {
                        if (inviteCallback != null) {
                            inviteCallback.onInviteFailed(contact);
                        }
                    }

                    @Override
                    public void onFailure(String code, String msg) {
                        if (inviteCallback != null) {
                            inviteCallback.onInviteFailed(contact);
                        }
                    }
                });
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.act_invite_local_contact_item, parent, false);
        }
        TextView nameView = (TextView) convertView.findViewById(R.id.invite_local_contact_name);
        TextView mobileView = (TextView) convertView.findViewById(R.id.invite_local_contact_mobile);
        TextView addButton = (TextView) convertView.findViewById(R.id.invite_local_contact_add);
        TextView title = (TextView) convertView.findViewById(R.id.title);
        LinearLayout titleLayout = (LinearLayout) convertView.findViewById(R.id.titleLayout);
        ImageView divider = (ImageView) convertView.findViewById(R.id.iv_listview_divider);

        final PhoneContact contact = getItem(position);
        ActivityUtils.highlightText(nameView, contact.getName(), searchKey);
        if (ListUtils.isLongDigits(searchKey)) {
            ActivityUtils.highlightText(mobileView, contact.getNumberFixed(), searchKey);
        } else {
            mobileView.setText(contact.getNumberFixed());
        }

        // A letter header on the first row of each sort key.
        String key = contact.getSort_key();
        boolean newSection = position == 0 || !TextUtils.equals(key, getItem(position - 1).getSort_key());
        titleLayout.setVisibility(newSection ? View.VISIBLE : View.GONE);
        title.setText(key);
        divider.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);

        if (deptManagerCallback != null) {
            final boolean selected = isSelectedManager(contact);
            addButton.setVisibility(View.VISIBLE);
            addButton.setEnabled(true);
            addButton.setText(selected ? R.string.invite_local_contact_unselect : R.string.invite_local_contact_select);
            View.OnClickListener toggle = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selected) {
                        deptManagerCallback.onUnselect(contact, contact.getId());
                    } else {
                        deptManagerCallback.onSelect(contact, contact.getId());
                    }
                }
            };
            addButton.setOnClickListener(toggle);
            convertView.setOnClickListener(toggle);
            return convertView;
        }
        convertView.setOnClickListener(null);
        convertView.setClickable(false);

        if (!showInviteButton) {
            addButton.setVisibility(View.GONE);
            return convertView;
        }
        addButton.setVisibility(View.VISIBLE);
        if (contact.isNotConfirm()) {
            addButton.setText(R.string.extfriend_recommend_unconfirm);
            addButton.setEnabled(false);
        } else if (contact.isNotNeedInvite()) {
            addButton.setText(selectMode ? R.string.invite_local_contact_selected : R.string.extfriend_recommend_have_add);
            addButton.setEnabled(false);
        } else {
            addButton.setText(selectMode ? R.string.invite_local_contact_select : R.string.extfriend_recommend_add);
            addButton.setEnabled(true);
        }
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                invite(contact);
            }
        });
        return convertView;
    }
}
