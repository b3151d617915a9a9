/*
 * Shows phone contacts in a ListView with an alphabetical index. Each row shows the contact's name
 * and number, a section header when its sort key differs from the previous row's, an optional
 * selection check and an optional invite button. The index letters come from setSectionLetters,
 * and getPositionForSection maps a letter to a row by scanning the contacts in order. Selection
 * state comes from two lists: selectedContacts is matched by id and extraSelectedContacts by phone
 * number, and the extra list decides when it is non-empty. Setters only change fields, so callers
 * refresh through notifyDataSetChanged, and invite taps reach OnInviteClickListener as a row
 * position.
 */
package com.galvonex.contact.adapter;

import android.content.Context;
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
import com.melvenix.android.ui.activity.SelectReplyContactActivity;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.ui.common.CommonListItem;
import com.galvonex.ui.common.CommonListItemView;

import java.util.List;

public class ContactListAdapter extends BaseAdapter implements SectionIndexer {

    Context context;
    List<PhoneContact> contacts;
    /**
     * Holds the holder of the row being bound; getView reassigns it on every call, so it only has
     * meaning inside that call.
     */
    ContactViewHolder holder = null;
    private LayoutInflater mInflater;
    /**
     * Holds one character per index section, for example "#ABC". getSections splits it into
     * one-letter strings, and getPositionForSection reads it by section index.
     */
    private String sectionLetters = "";
    /**
     * Matched against each row by id through containsById.
     */
    private List<PhoneContact> selectedContacts;
    /**
     * Matched against each row by fixed phone number through containsPhone; when non-empty, it
     * sets the check image after selectedContacts has.
     */
    private List<PhoneContact> extraSelectedContacts;
    private boolean showCheckbox = false;
    private boolean showInviteButton = true;
    private OnInviteClickListener clickListener;


    /**
     * Compares by char value, so isNotBefore('C', 'B') is true and isNotBefore('A', 'B') is false.
     */
    public static boolean isNotBefore(char c1, char c2) {
        return c1 >= c2;
    }


    public ContactListAdapter(Context context, List<PhoneContact> contacts) {
        this.context = context;
        this.contacts = contacts;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Scans the list comparing getNumberFixed values with equals, so once both arguments are
     * non-empty the contact's number must not be null.
     */
    private boolean containsPhone(PhoneContact contact, List<PhoneContact> selectedContacts) {
        if (contact == null || selectedContacts == null || selectedContacts.size() <= 0)
            return false;
        for (int i = 0; i < selectedContacts.size(); i++) {
            if (contact.getNumberFixed().equals(selectedContacts.get(i).getNumberFixed())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false for a null contact, an empty list or a blank id. Otherwise it makes sure the
     * contact's id ends with "_yzjend" and compares it exactly with each non-blank stored id, so
     * id "42" matches only a stored "42_yzjend".
     */
    private boolean containsById(PhoneContact contact, List<PhoneContact> selectedContacts) {
        if (contact == null || selectedContacts == null || selectedContacts.size() <= 0)
            return false;
        if (StringUtils2.isNullOrBlank(contact.getId()))
            return false;
        String id = contact.getId();
        // The suffix is appended only when absent, so an id that already carries it is not
        // suffixed twice.
        if (!id.endsWith("_yzjend")) {
            id += "_yzjend";
        }
        for (int i = 0; i < selectedContacts.size(); i++) {
            String temp = selectedContacts.get(i).getId();
            if (StringUtils2.isNullOrBlank(temp))
                continue;
            if (temp.equals(id)) {
                return true;
            }
        }

        return false;
    }

    public void setOnInviteClickListener(OnInviteClickListener l) {
        this.clickListener = l;
    }

    public void setSelectedContacts(List<PhoneContact> selectedContacts) {
        this.selectedContacts = selectedContacts;
    }

    public void setExtraSelectedContacts(List<PhoneContact> extraSelectedContacts) {
        this.extraSelectedContacts = extraSelectedContacts;
    }

    public void setShowInviteButton(boolean visible) {
        this.showInviteButton = visible;
    }

    public int getCount() {
        return contacts.size();
    }

    public Object getItem(int position) {
        return contacts.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Starts at the requested letter and steps back through earlier letters until some row
     * matches, returning that row's index, or -1. Rows with the special sort key are always
     * skipped. Example: letters "#ABC" and sort keys A, C at rows 0 and 1. For 'B', row 0 fails
     * because 'A' comes before 'B', and row 1 matches because 'C' does not, so the result is 1.
     */
    public int getPositionForSection(int section) {

        for (int i = section; i >= 0; i--) {

            for (int j = 0; j < getCount(); j++) {
                PhoneContact contact = contacts.get(j);
                if (SelectReplyContactActivity.SPECIAL_SORT_KEY.equals(contact.getSort_key())) {
                    continue;
                }
                // The '#' section only matches sort keys that begin with '#'. Any other letter
                // skips keys that begin with a special character and takes the first key not
                // before that letter.
                if (sectionLetters.charAt(i) == '#') { // # 位置
                    if (contact.getSort_key().charAt(0) == sectionLetters.charAt(i)) {
                        return j;
                    }
                } else {
                    if (!StringUtils2.isSpecialChar(contact.getSort_key().charAt(0))) {
                        if (isNotBefore(contact.getSort_key().charAt(0), sectionLetters.charAt(i))) {
                            return j;
                        }
                    }
                }

            }
        }
        return -1;
    }


    /**
     * Every position maps to section 0.
     */
    public int getSectionForPosition(int position) {
        return 0;
    }


    /**
     * Builds a new array of one-character strings from sectionLetters on each call.
     */
    public Object[] getSections() {
        // 新建一个数组
        String[] sections = new String[sectionLetters.length()];
        for (int i = 0; i < sectionLetters.length(); i++)
            sections[i] = String.valueOf(sectionLetters.charAt(i));
        return sections;
    }


    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.localmobile_contact_item, null);
            holder = new ContactViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ContactViewHolder) convertView.getTag();
        }


        PhoneContact contact = contacts.get(position);
        holder.contactItem.setSecondLineText(contact.getNumberFixed());
        holder.contactItem.setFirstLineText(contact.getName());
        holder.divider.setVisibility(View.VISIBLE);
        // Header visibility is reset here and then set by the position cases below. The first row
        // gets a header when the list has more than one row, middle and last rows get one only
        // when their sort key differs from the row above, and a one-row list also shows one.
        // Example: keys A, A, B give headers on rows 0 and 2.
        holder.titleLayout.setVisibility(View.GONE);

        //show sorttitle
        if (position == 0 && contacts.size() > 1) {
            holder.titleLayout.setVisibility(View.VISIBLE);
            holder.title.setText(contact.getSort_key());
        } else if (position > 0 && position < contacts.size() - 1) {
            if (!contact.getSort_key().equals(contacts.get(position - 1).getSort_key())) {
                holder.titleLayout.setVisibility(View.VISIBLE);
                holder.title.setText(contact.getSort_key());
            } else {
                holder.titleLayout.setVisibility(View.GONE);
            }

        } else if (position == contacts.size() - 1 && contacts.size() > 1) {
            if (!contact.getSort_key().equals(contacts.get(position - 1).getSort_key())) {
                holder.titleLayout.setVisibility(View.VISIBLE);
                holder.title.setText(contact.getSort_key());
            }
        } else if (contacts.size() == 1) {
            holder.titleLayout.setVisibility(View.VISIBLE);
            holder.title.setText(contact.getSort_key());
        }
        // Only the last row hides its divider; every other row shows it again, since recycled
        // views may have hidden it.
        if (position == contacts.size() - 1)
            holder.divider.setVisibility(View.GONE);
        else
            holder.divider.setVisibility(View.VISIBLE);

        // The id match against selectedContacts sets the check image first, then a non-empty
        // extraSelectedContacts overwrites it by phone match. So when the extra list is non-empty,
        // a contact found only in selectedContacts ends up with the unchecked image.
        if (showCheckbox) {
            holder.contactItem.setLeftCheckVisibility(View.VISIBLE);
            if (selectedContacts != null && selectedContacts.size() > 0) {
                if (containsById(contact, selectedContacts)) {
                    holder.contactItem.setLeftCheckImageRes(R.drawable.common_select_check);
                } else {
                    holder.contactItem.setLeftCheckImageRes(R.drawable.common_select_uncheck);
                }
            } else {
                holder.contactItem.setLeftCheckImageRes(R.drawable.common_select_uncheck);
            }

            if (extraSelectedContacts != null && extraSelectedContacts.size() > 0) {
                if (containsPhone(contact, extraSelectedContacts)) {
                    holder.contactItem.setLeftCheckImageRes(R.drawable.common_select_check);
                } else {
                    holder.contactItem.setLeftCheckImageRes(R.drawable.common_select_uncheck);
                }
            }
        } else {
            holder.contactItem.setLeftCheckVisibility(View.GONE);
        }
        // Unconfirmed contacts get a disabled button on a transparent background. Other contacts
        // get a disabled "added" button when isNotNeedInvite is true, and otherwise an enabled
        // invite button with its selector background.
        if (showInviteButton) {
            holder.contactItem.setRightButtonVisibility(View.VISIBLE);
            if (contact.isNotConfirm()) {
                holder.contactItem.setRightButtonText(context.getString(R.string.extfriend_recommend_unconfirm));
                holder.contactItem.getRightButton().setEnabled(false);
                holder.contactItem.getRightButton().setTextColor(context.getResources().getColor(R.color.fc2));
                holder.contactItem.getRightButton().setBackgroundResource(R.drawable.transparent_background);
            } else {
                holder.contactItem.setRightButtonText(contact.isNotNeedInvite() ? context.getString(R.string.extfriend_recommend_have_add) : context.getString(R.string.extfriend_recommend_add));
                holder.contactItem.getRightButton().setEnabled(!contact.isNotNeedInvite());
                holder.contactItem.getRightButton().setTextColor(contact.isNotNeedInvite() ? context.getResources().getColor(R.color.fc2) : context.getResources().getColor(R.color.fc6));
                holder.contactItem.getRightButton().setBackgroundResource(contact.isNotNeedInvite() ? R.drawable.transparent_background : R.drawable.v10_btn2_selector);
            }

        } else {
            holder.contactItem.setRightButtonVisibility(View.GONE);
        }

        // A new listener is set on each bind so that the tap reports this row's position;
        // clickListener must be set before any button is tapped.
        holder.contactItem.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickListener.onInviteClick(position);
            }
        });

        return convertView;
    }

    /**
     * Must be set before the index is used, because getSections and getPositionForSection read
     * these letters.
     */
    public void setSectionLetters(String sectionLetters) {
        this.sectionLetters = sectionLetters;
    }


    /**
     * 设置是否显示checkbox
     *
     * @param visible
     */
    public void setShowCheckbox(boolean visible) {
        // Takes effect on the next bind; rows already drawn change after notifyDataSetChanged.
        showCheckbox = visible;
    }


    @Override
    public void notifyDataSetChanged() {
        getSections();
        super.notifyDataSetChanged();
    }

    /**
     * Looks up the row's views once per inflated row; contactItem is taken from the
     * CommonListItem's own holder.
     */
    private class ContactViewHolder {
        TextView title;
        LinearLayout titleLayout;
        CommonListItemView contactItem;
        ImageView divider;

        public ContactViewHolder(View parent) {
            contactItem = ((CommonListItem) parent.findViewById(R.id.common_list_item)).getContactInfoHolder();
            title = (TextView) parent.findViewById(R.id.title);
            titleLayout = (LinearLayout) parent.findViewById(R.id.titleLayout);
            divider = (ImageView) parent.findViewById(R.id.iv_listview_divider);
        }
    }

    /**
     * 邀请点击事件监听
     */
    public interface OnInviteClickListener {
        /**
         * Receives the position of the row whose right button was tapped.
         */
        void onInviteClick(int position);
    }


}
