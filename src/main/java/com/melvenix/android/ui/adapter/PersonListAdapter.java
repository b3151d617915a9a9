/*
 * Binds Person rows for member and contact pickers. Optional features are alphabetic section
 * headers, selection check marks, a delete or custom right button, work-status emoji and a
 * contact-info mode that shows phone numbers. getView recycles a ContactViewHolder, calls
 * bindMember for the name, check, avatar and second line, then applies headers, dividers and
 * buttons from the show flags. When built with the id of an external group, the constructor starts
 * a RequestManager task that fills userMap with work-status data and refreshes the list, after
 * which names gain a team suffix. Taps are sent as PersonItem events through BusProvider, not
 * through listener callbacks.
 */
package com.melvenix.android.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.dao.PersonDataHelper;
import com.melvenix.android.model.PersonItem;
import com.melvenix.android.network.RequestManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.activity.SelectReplyContactActivity;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.util.EmojiHelper;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.model.ChatGroup;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.galvonex.contact.status.model.WorkStatus;
import com.galvonex.domain.PersonInfo;

import java.util.HashMap;
import java.util.List;

public class PersonListAdapter extends BaseAdapter implements SectionIndexer {
    private List<Person> members;
    private List<Person> selectedMembers;
    private String groupId;
    /**
     * Holds one character per section for the fast-scroll index. An empty string makes
     * getPositionForSection return 0, and getSections return null.
     */
    private String sectionLetters = "";
    private boolean showSections = false;
    private Context mContext;
    private boolean showCheckBox = false;
    /**
     * PersonInfo entries keyed by wbUserId. The map stays null until set or loaded, and every
     * lookup is guarded by hasUserMap.
     */
    private HashMap<String, PersonInfo> userMap = null;
    /**
     * Scratch slot overwritten with the matched entry on each bind that finds one in userMap.
     */
    private PersonInfo currentUser;
    /**
     * Id from RequestManager.request, or -1 while no load was started.
     */
    private int loadTaskId = -1;
    private boolean showDelete = false;
    private boolean showDivider = false;
    private boolean showWorkStatus = false;
    private boolean showExtra = false;
    private boolean showCustomButton = false;
    private String customButtonText = null;
    private boolean showContactInfo = false;
    /**
     * Five backgrounds for the text placeholder avatar, picked by the hash of that text in
     * setAvatarText.
     */
    int avatarBackgrounds[] = {R.drawable.bg_shape_createcompany_member, R.drawable.bg_shape_createcompany_member1, R.drawable.bg_shape_createcompany_memmber2,
            R.drawable.bg_shape_createcompany_memmber3, R.drawable.bg_shape_createcompany_memmber4};
    private boolean showExtTag = false;
    private boolean showArrow = false;

    public PersonListAdapter(Context mContext, List<Person> members, List<Person> selectedMembers) {
        this.mContext = mContext;
        this.members = members;
        this.selectedMembers = selectedMembers;
    }

    /**
     * A non-blank group id also triggers the asynchronous userMap load in loadGroupMembers.
     */
    public PersonListAdapter(final Context mContext, List<Person> members, List<Person> selectedMembers, String groupId) {
        this.mContext = mContext;
        this.members = members;
        this.selectedMembers = selectedMembers;
        this.groupId = groupId;

        loadGroupMembers(groupId);
    }

    private boolean hasUserMap() {
        return userMap != null;
    }

    /**
     * Text longer than two characters is cut to its last two, so "abcde" gives "de", while text of
     * one or two characters gives an empty label.
     */
    private void setAvatarText(TextView textView, String avatarText) {
        String text = "";
        if (!StringUtils2.isNullOrBlank(avatarText)) {
            if (avatarText.length() > 2) {
                text = avatarText.substring(avatarText.length() - 2, avatarText.length());
            }
        }

        textView.setText(text);

        // Java's % keeps the sign of the dividend, so a negative hashCode yields -4..-1 and falls
        // back to index 0. The empty label hashes to 0, which also gives index 0.
        int index = text.hashCode() % avatarBackgrounds.length;
        if (index < 0 || index > avatarBackgrounds.length - 1) {
            index = 0;
        }

        textView.setBackgroundResource(avatarBackgrounds[index]);
    }

    private void bindMember(final ContactViewHolder holder, final Person member, final int position) {
        // The arrow is set before the null check, so even a row with a null member gets its
        // recycled arrow state reset.
        holder.contactInfoHolder.setRightArrowVisibility(showArrow ? View.VISIBLE : View.GONE);

        if (member == null) {
            return;
        }

        String name = null;
        // With a userMap entry, the name gains the team name when the two differ: member "A" with
        // team "B" shows "A(B)". The entry's work status is also written onto the shared Person
        // object.
        if (hasUserMap()) {
            if (member != null && userMap.get(member.wbUserId) != null) {
                currentUser = userMap.get(member.wbUserId);
                name = member.name;
                if (!TextUtils.isEmpty(currentUser.teamName) && !TextUtils.isEmpty(member.name) && !currentUser.teamName.equals(member.name)) {
                    name = member.name + "(" + currentUser.teamName + ")";
                }
                member.workStatus = StringUtils2.isNullOrBlank(currentUser.workStatus) ? "" : currentUser.workStatus;
            }
        }

        // Falls back to the plain member name when there is no map or no matching entry.
        if (TextUtils.isEmpty(name)) {
            name = member.name;
        }

        String jobTitle = member.jobTitle;
        if (StringUtils2.isNotEmpty(name) && !"null".equals(name)) {
            holder.contactInfoHolder.setFirstLineText(name);
        } else {
            holder.contactInfoHolder.setFirstLineText("");
        }

        // Selection is decided by List.contains, so Person equality determines which rows show as
        // checked.
        if (selectedMembers != null && selectedMembers.contains(member)) {
            holder.contactInfoHolder.setLeftCheckImageRes(R.drawable.common_select_check);
        } else {
            holder.contactInfoHolder.setLeftCheckImageRes(R.drawable.common_select_uncheck);
        }
        // A member flagged false for the select view bottom always shows the disabled check image,
        // whatever the selection.
        if (!member.isShowInSelectViewBottm) {
            holder.contactInfoHolder.setLeftCheckImageRes(R.drawable.common_btn_check_disable);
        }

        // The outside-friend icon is possible only in checkbox mode. It shows for an external
        // person who is missing from a loaded userMap, or for any external person when showExtTag
        // is set.
        if (showCheckBox) {
            if (hasUserMap() && isNotInUserMap(member.wbUserId) && member.isExtPerson()) {
                holder.contactInfoHolder.setOutsideFriendsIconVisibility(View.VISIBLE);
            } else if (showExtTag && member.isExtPerson()) {
                holder.contactInfoHolder.setOutsideFriendsIconVisibility(View.VISIBLE);
            } else {
                holder.contactInfoHolder.setOutsideFriendsIconVisibility(View.GONE);
            }
        } else {
            holder.contactInfoHolder.setOutsideFriendsIconVisibility(View.GONE);
        }

        // This visibility is provisional, because getView sets the left check again from
        // showCheckBox after bindMember returns.
        holder.contactInfoHolder.setLeftCheckVisibility(View.VISIBLE);
        // An external person with status 0 gets status 1 written onto the shared Person instance.
        if (member != null && member.status == 0 && member.isExtPerson()) {
            member.status = 1;
        }

        holder.contactInfoHolder.getContactPersonIcon().setVisibility(View.GONE);
        holder.contactInfoHolder.getAvatar().setVisibility(View.VISIBLE);
        String photoUrl = ImageLoader.appendSpec(member.photoUrl, 180);
        holder.contactInfoHolder.loadAvatarWithName(photoUrl, member.workStatus);
        // Contact mode puts the contact name (or the display name) first and the phone number
        // second. Its right button posts a type 1 PersonItem and the right operate view posts type
        // 2, both capturing this position and member.
        if (showContactInfo) {
            String phone = member.defaultPhone;
            String contactName = member.contactName;
            if (!TextUtils.isEmpty(contactName)) {
                holder.contactInfoHolder.setFirstLineText(contactName);
            } else {
                holder.contactInfoHolder.setFirstLineText(name);
            }
            if (StringUtils2.isNotEmpty(phone) && !"null".equals(phone)) {
                holder.contactInfoHolder.setSecondLayoutVisibility(View.VISIBLE);
                holder.contactInfoHolder.setSecondLineText(phone);
            } else {
                holder.contactInfoHolder.setSecondLineText("");
                holder.contactInfoHolder.setSecondLayoutVisibility(View.GONE);
            }
            holder.contactInfoHolder.getRightButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PersonItem addItem = new PersonItem();
                    addItem.setPosition(position);
                    addItem.setPersonDetail(member);
                    addItem.setType(1);
                    BusProvider.postToMainThread(addItem);
                }
            });
            holder.contactInfoHolder.getRightOperateView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PersonItem detailItem = new PersonItem();
                    detailItem.setPosition(position);
                    detailItem.setPersonDetail(member);
                    detailItem.setType(2);
                    BusProvider.postToMainThread(detailItem);
                }
            });

            // Without a photo URL, a text avatar built from the last two characters of the default
            // phone replaces the image.
            if (TextUtils.isEmpty(member.photoUrl)) {
                holder.contactInfoHolder.getContactPersonIcon().setVisibility(View.VISIBLE);
                holder.contactInfoHolder.getAvatar().setVisibility(View.GONE);
                setAvatarText(holder.contactInfoHolder.getContactPersonIcon(), member.defaultPhone);
            }

            if (showCheckBox) {
                holder.contactInfoHolder.getFreeCallAndSendMsgRoot().setVisibility(View.VISIBLE);
                holder.contactInfoHolder.getContactStatusIcon().setVisibility(View.GONE);
            } else {
                holder.contactInfoHolder.getFreeCallAndSendMsgRoot().setVisibility(View.GONE);
                holder.contactInfoHolder.getContactStatusIcon().setVisibility(View.GONE);
            }
        } else {
            // Outside contact mode the second line shows the job title, and a badge sized from
            // dimen_36 is updated for the member.
            if (StringUtils2.isNotEmpty(jobTitle) && !"null".equals(jobTitle)) {
                holder.contactInfoHolder.setSecondLayoutVisibility(View.VISIBLE);
                holder.contactInfoHolder.setSecondLineText(jobTitle);
            } else {
                holder.contactInfoHolder.setSecondLineText("");
                holder.contactInfoHolder.setSecondLayoutVisibility(View.GONE);
            }

            int width = (int) mContext.getResources().getDimension(R.dimen.dimen_36);
            holder.contactInfoHolder.updateBadge(holder.contactInfoHolder.badgeView, member, width);
        }
    }

    /**
     * Compares UTF-16 code values, so the result follows character order, not locale order.
     */
    public static boolean isCharGreaterOrEqual(char a, char b) {
        return a >= b;
    }

    /**
     * A null id counts as present, so this returns true only for a non-null id with no map entry.
     * The caller must have checked hasUserMap first.
     */
    private boolean isNotInUserMap(String wbUserId) {
        return wbUserId != null && userMap.get(wbUserId) == null;
    }

    /**
     * The "-" sort letter is the recommend group and is shown with its localized title, while any
     * other letters are shown as they are.
     */
    private String getSectionTitle(String letters) {
        if (TextUtils.equals("-", letters)) {
            return CursorUtils.getStringById(R.string.group_at_recommend);
        } else {
            return letters;
        }
    }

    /**
     * Loads only for a non-blank id whose cached group is external. run fills userMap through
     * setUserMap and success refreshes the list. onError is empty, so a failure leaves the list
     * without team names.
     */
    private void loadGroupMembers(String groupId) {
        if (!StringUtils2.isNullOrBlank(groupId)) {
            final ChatGroup group = Cache.loadGroup(groupId);
            if (group != null && group.isExtGroup()) {
                loadTaskId = RequestManager.request(null, new RequestManager.RequestCallback() {

                    public void onError(String error, AbsException exception) {
                    }

                    @Override
                    public void fail(Object result, AbsException exception) {
                        onError((String) result, exception);
                    }

                    public void refreshList(String tips) {
                        notifyDataSetChanged();
                    }

                    public void loadUserMap(String tip) throws AbsException {
                        HashMap<String, PersonInfo> map = PersonDataHelper.getInstance().getWorkStatusMap(group);
                        setUserMap(map);
                    }

                    @Override
                    public void run(Object tip) throws AbsException {
                        loadUserMap((String) tip);
                    }

                    @Override
                    public void success(Object result) {
                        refreshList((String) result);
                    }
                });
            }
        }
    }

    /**
     * None of these setters notify, so the caller must call notifyDataSetChanged for visible rows
     * to change.
     */
    public void setSelectedMembers(List<Person> selectedMembers) {
        this.selectedMembers = selectedMembers;
    }

    public void setMembers(List<Person> members) {
        this.members = members;
    }

    public void setUserMap(HashMap<String, PersonInfo> userMap) {
        this.userMap = userMap;
    }

    public void setShowCheckBox(boolean showCheckBox) {
        this.showCheckBox = showCheckBox;
    }

    public void setShowSections(boolean showSections) {
        this.showSections = showSections;
    }

    public void setShowDelete(boolean showDelete) {
        this.showDelete = showDelete;
    }

    public void setShowDivider(boolean showDivider) {
        this.showDivider = showDivider;
    }

    public void setShowWorkStatus(boolean showWorkStatus) {
        this.showWorkStatus = showWorkStatus;
    }

    public void setShowExtra(boolean showExtra) {
        this.showExtra = showExtra;
    }

    public void setShowExtTag(boolean showExtTag) {
        this.showExtTag = showExtTag;
    }

    public void setShowArrow(boolean showArrow) {
        this.showArrow = showArrow;
    }

    @Override
    public int getCount() {
        // The count is null-safe, but getView reads members directly, so rows are bound only while
        // the list is non-null.
        return members != null ? members.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return members != null ? members.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Tries the requested section, then each earlier one, and returns the first member index
     * matching that letter. '#' needs an exact first-character match, and other letters match any
     * first character at or after them. Members with an empty or administrator sort letter are
     * skipped. Example: letters "#ABC", section 2 ('B'), members "A","C" gives index 1. The result
     * is -1 if no section matches and 0 if there are no letters.
     */
    @Override
    public int getPositionForSection(int section) {
        if (sectionLetters != null && sectionLetters.length() > 0) {
            for (int i = section; i >= 0; i--) {
                for (int j = 0; j < getCount(); j++) {
                    Person p = members.get(j);
                    if (TextUtils.isEmpty(p.sortLetter)) {
                        continue;
                    } else if (SelectReplyContactActivity.administratorText.equals(p.sortLetter)) {
                        continue;
                    }
                    char c2 = sectionLetters.charAt(i);
                    boolean match1 = false;
                    if (c2 == '#') {
                        match1 = p.sortLetter.charAt(0) == sectionLetters.charAt(i);
                    } else {
                        match1 = isCharGreaterOrEqual(p.sortLetter.charAt(0), sectionLetters.charAt(i));
                    }
                    if (match1) {
                        return j;
                    }
                }
            }
            return -1;
        }
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    /**
     * Returns each section letter as a one-character String, or null when no letters are set.
     */
    @Override
    public Object[] getSections() {
        String[] sections = null;
        if (sectionLetters != null && sectionLetters.length() > 0) {
            sections = new String[sectionLetters.length()];
            for (int i = 0; i < sectionLetters.length(); i++) {
                sections[i] = String.valueOf(sectionLetters.charAt(i));
            }
        }

        return sections;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ContactViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.common_member_item, null);
            holder = new ContactViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ContactViewHolder) convertView.getTag();
        }

        final Person member = members.get(position);
        bindMember(holder, member, position);

        // A header opens at row 0 and wherever the sort letter differs from the previous row's,
        // when both are non-empty. The member divider shows at the top and just after the "-"
        // recommend section.
        if (showSections) {
            if (members.size() > 0) {
                String sort = members.get(position).sortLetter;
                if (position == 0) {
                    holder.titleLayout.setVisibility(View.VISIBLE);
                    holder.titleView.setText(getSectionTitle(sort));
                    holder.memberDivider.setVisibility(View.VISIBLE);
                } else {
                    String lastCatalog = members.get(position - 1).sortLetter;
                    if (!TextUtils.isEmpty(sort) && !TextUtils.isEmpty(lastCatalog) && !sort.equals(lastCatalog)) {
                        holder.titleLayout.setVisibility(View.VISIBLE);
                        holder.titleView.setText(getSectionTitle(sort));
                        if (TextUtils.equals(lastCatalog, "-")) {
                            holder.memberDivider.setVisibility(View.VISIBLE);
                        } else {
                            holder.memberDivider.setVisibility(View.GONE);
                        }
                    } else {
                        holder.titleLayout.setVisibility(View.GONE);
                        holder.memberDivider.setVisibility(View.GONE);
                    }
                }

                // The divider is hidden on the last row, and on the last row whose sort letter
                // equals the recommend title string before a different one.
                if (position == members.size() - 1) {
                    holder.dividerImage.setVisibility(View.GONE);
                } else if (TextUtils.equals(CursorUtils.getStringById(R.string.group_at_recommend), sort) && !TextUtils.equals(CursorUtils.getStringById(R.string.group_at_recommend), members.get(position + 1).sortLetter)) {
                    holder.dividerImage.setVisibility(View.GONE);
                } else {
                    holder.dividerImage.setVisibility(View.VISIBLE);
                }
            } else {
                holder.memberDivider.setVisibility(View.GONE);
                holder.titleLayout.setVisibility(View.GONE);
                holder.dividerImage.setVisibility(View.GONE);
            }
        } else {
            holder.memberDivider.setVisibility(View.GONE);
            holder.titleLayout.setVisibility(View.GONE);
            if (showDivider) {
                holder.dividerImage.setVisibility(View.VISIBLE);
            } else {
                holder.dividerImage.setVisibility(View.GONE);
            }
        }

        // This decides the final check visibility, overriding the VISIBLE set in bindMember.
        if (showCheckBox) {
            holder.contactInfoHolder.setLeftCheckVisibility(View.VISIBLE);
        } else {
            holder.contactInfoHolder.setLeftCheckVisibility(View.GONE);
        }

        // Delete takes priority, and the custom button shows only when its flag is on and its text
        // is non-empty.
        if (showDelete) {
            holder.contactInfoHolder.setRightButtonVisibility(View.VISIBLE);
            holder.contactInfoHolder.setRightButtonText(CursorUtils.getStringById(R.string.delete));
            holder.contactInfoHolder.setRightButtonBackground(R.drawable.bg_red_btn);
        } else if (showCustomButton && !TextUtils.isEmpty(customButtonText)) {
            holder.contactInfoHolder.setRightButtonVisibility(View.VISIBLE);
            holder.contactInfoHolder.setRightButtonText(customButtonText);
            holder.contactInfoHolder.setRightButtonBackground(R.drawable.bg_male_btn);
        } else {
            holder.contactInfoHolder.setRightButtonVisibility(View.GONE);
        }

        if (showExtra) {
            holder.contactInfoHolder.getRightOperateView().setVisibility(View.VISIBLE);
        } else {
            holder.contactInfoHolder.getRightOperateView().setVisibility(View.GONE);
        }

        // The status area is hidden first and shown again only for a non-empty emoji with a type
        // that is non-empty and not "custom". An emoji missing from compactEmojiResMap hides the
        // icon but keeps the area and its text.
        holder.contactInfoHolder.getContactStatusRoot().setVisibility(View.GONE);
        if (showWorkStatus && !TextUtils.isEmpty(members.get(position).workStatusJson)) {
            WorkStatus working = new WorkStatus(members.get(position).workStatusJson);
            if (working != null && !TextUtils.isEmpty(working.getEmoji()) && !TextUtils.isEmpty(working.getType()) && !TextUtils.equals(working.getType(), "custom")) {
                holder.contactInfoHolder.getContactStatusRoot().setVisibility(View.VISIBLE);

                Integer resource = EmojiHelper.compactEmojiResMap.get(working.getEmoji());
                if (resource != null && resource >= 0) {
                    holder.contactInfoHolder.getContactStatusIcon().setVisibility(View.VISIBLE);
                    holder.contactInfoHolder.getContactStatusIcon().setImageResource(resource);
                } else {
                    holder.contactInfoHolder.getContactStatusIcon().setVisibility(View.GONE);
                    holder.contactInfoHolder.getContactStatusRoot().setVisibility(View.VISIBLE);
                }

                if (!TextUtils.isEmpty(working.getStatus())) {
                    holder.contactInfoHolder.getContactStatusContent().setVisibility(View.VISIBLE);
                    holder.contactInfoHolder.getContactStatusContent().setText(working.getStatus());
                } else {
                    holder.contactInfoHolder.getContactStatusContent().setVisibility(View.GONE);
                }
            }
        }

        // Listeners are rebuilt on each bind to capture the current position. The member is read
        // at click time from the current list. In contact mode the right operate view keeps the
        // detail listener that bindMember set.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String id = members.get(position).id;
                Person personPerson = members.get(position);
                BusProvider.postToMainThread(new PersonItem(id, personPerson));
            }
        });

        // Outside contact mode, the right operate view posts the same PersonItem(id, person) event
        // as tapping the row.
        if (!showContactInfo) {
            holder.contactInfoHolder.getRightOperateView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String id = members.get(position).id;
                    Person personPerson = members.get(position);
                    BusProvider.postToMainThread(new PersonItem(id, personPerson));
                }
            });
        }

        return convertView;
    }

    /**
     * Affects only getSections and getPositionForSection, and no refresh is done.
     */
    public void setSectionLetters(String sectionLetters) {
        this.sectionLetters = sectionLetters;
    }

}
