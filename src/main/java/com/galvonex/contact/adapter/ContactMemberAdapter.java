/*
 * Binds person rows from a cursor into a member list, with optional letter headers, check marks,
 * an external-contact marker, a phone mode and a right-hand button. newView inflates the row;
 * bindView reads the current and previous rows, passes the current one to bindMemberItem, then
 * sets headers, dividers, the check box and the right button from the show flags. Clicks are
 * posted as PersonItem events through BusProvider. For an external group, the constructor starts a
 * request whose callback fills userInfoMap and refreshes the list, which changes the displayed
 * names and markers.
 */
package com.galvonex.contact.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.dao.PersonDataHelper;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.model.PersonItem;
import com.melvenix.android.network.RequestManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.adapter.ContactViewHolder;
import com.melvenix.android.ui.fragment.OutSideFriendsActivity;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.model.ChatGroup;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.galvonex.domain.PersonInfo;

import java.util.HashMap;
import java.util.List;

/**
 * Also acts as a SectionIndexer whose sections are the single characters of sectionLetters.
 */
public class ContactMemberAdapter extends CursorAdapter implements
        SectionIndexer {

    /**
     * Each character is one section; while this is empty, getPositionForSection returns -1.
     */
    private String sectionLetters = "";// 首字母: A,B,C,D⋯Z,#
    private boolean showSection = false;
    private boolean showExtFlag = false;// 显示对外标记
    /**
     * Keyed by wbUserId; only null counts as unset, so an empty map still enables the
     * external-marker check.
     */
    private HashMap<String, PersonInfo> userInfoMap = null;

    private Context mContext;
    private List<Person> memberList;
    private List<Person> selectedList;
    private List<Person> disabledPersons;
    private String groupId;
    private LayoutInflater mInflater;
    /**
     * Stays -1 unless loadGroupInfo starts a request.
     */
    private int groupRequestId = -1;
    /**
     * Holds the cursor from the latest bindView, which is left one row back after reading the
     * previous person.
     */
    private Cursor currentCursor;
    private PersonInfo cachedPerson;

    private boolean showDeleteButton = false;// 显示右边删除按钮
    private boolean showDivider = false;// 显示分割线--此属性只针对非联系人标题,即showSection = false时
    /**
     * Scratch values for comparing the current row's sortLetter with the previous row's.
     */
    private String curLetter = "";
    private String prevLetter = "";
    private boolean showCustomAction = false;// 显示右边自定义按钮
    private String customActionText = null;// 右边按钮的文字提示
    private boolean showPhone = false;
    /**
     * The row before the one being bound; null on the first row.
     */
    private Person previousPerson;// 上一个联系人

    public ContactMemberAdapter(Context context, List<Person> memberList,
                                List<Person> selectedList, String groupId) {
        // Starts with no cursor, so mCursor stays null until one is supplied; getItem and
        // getPositionForSection check for that.
        super(context, null, false);
        this.mContext = context;
        this.memberList = memberList;
        this.selectedList = selectedList;
        this.groupId = groupId;
        mInflater = LayoutInflater.from(this.mContext);
        // May start the asynchronous user-info load for external groups.
        loadGroupInfo(groupId);
    }

    /**
     * 判断联系人是否限制显示和选择
     */
    private boolean isDisabled(Person person) {
        // A null person, or a null or empty list, is never disabled; otherwise membership goes
        // through List.contains.
        return person == null || disabledPersons == null || disabledPersons.isEmpty() ? false : disabledPersons.contains(person);
    }

    /**
     * 是否设置了UserInfoMap
     */
    private boolean hasUserInfoMap() {
        return userInfoMap != null;
    }

    // 默认头像背景
    int[] avatarBackgrounds = new int[]{
            R.drawable.bg_shape_createcompany_member,
            R.drawable.bg_shape_createcompany_member1,
            R.drawable.bg_shape_createcompany_memmber2,
            R.drawable.bg_shape_createcompany_memmber3,
            R.drawable.bg_shape_createcompany_memmber4
    };

    // 设置默认头像内容
    private void setAvatarText(TextView view, String text) {
        // Only text longer than two characters yields its last two characters; shorter or blank
        // text gives an empty label, whose hash 0 selects the first background. For example
        // "13800001234" gives "34", hash 1633, 1633 % 5 = 3, the fourth drawable.
        String avatarText = "";
        if (!StringUtils2.isNullOrBlank(text) && text.length() > 2) {
            avatarText = text.substring(text.length() - 2, text.length());
        }
        view.setText(avatarText);
        int iCount = avatarText.hashCode();
        int iIndex = iCount % avatarBackgrounds.length;
        // Java's % keeps the sign of the dividend, so a negative hash gives a negative index,
        // which is reset to 0.
        if (iIndex < 0 || iIndex > avatarBackgrounds.length - 1) {
            iIndex = 0;
        }
        view.setBackgroundResource(avatarBackgrounds[iIndex]);
    }

    /**
     * Fills one row from memberInfo and also writes back into it: workStatus is copied from
     * userInfoMap, and status 0 becomes 1 for external persons.
     */
    private void bindMemberItem(ContactViewHolder holder, Person memberInfo, int position) {
        holder.contactInfoHolder.setTopIconVisibility(View.GONE);

        if (memberInfo != null) {
            String myContactName = null;
            if (userInfoMap != null && userInfoMap.get(memberInfo.wbUserId) != null) {
                cachedPerson = userInfoMap.get(memberInfo.wbUserId);
                myContactName = memberInfo.name;
                // With a map entry whose teamName differs from the name, the line reads
                // teamName(name), e.g. "Ops" and "Li" give "Ops(Li)".
                if (!TextUtils.isEmpty(cachedPerson.teamName) && !TextUtils.isEmpty(memberInfo.name) && !cachedPerson.teamName.equals(memberInfo.name)) {
                    myContactName = cachedPerson.teamName + "(" + memberInfo.name + ")";
                }
                memberInfo.workStatus = StringUtils2.isNullOrBlank(cachedPerson.workStatus) ? "" : cachedPerson.workStatus;
            }
            if (TextUtils.isEmpty(myContactName)) {
                myContactName = memberInfo.name;
            }
            String jobTitle = memberInfo.jobTitle;

            // The literal string "null" is treated like an empty name.
            if (StringUtils2.isNotEmpty(myContactName) && !"null".equals(myContactName)) {
                holder.contactInfoHolder.setFirstLineText(myContactName);
            } else {
                holder.contactInfoHolder.setFirstLineText("");
            }
            //checkbox选中状态
            if (selectedList == null ? false : selectedList.contains(memberInfo)) {
                holder.contactInfoHolder.setLeftCheckImageRes(R.drawable.common_select_check);
            } else {
                holder.contactInfoHolder.setLeftCheckImageRes(R.drawable.common_select_uncheck);
            }
            // Set after the checked or unchecked image so that a disabled person always shows the
            // disabled icon.
            if (isDisabled(memberInfo)) {
                holder.contactInfoHolder.setLeftCheckImageRes(R.drawable.common_btn_check_disable);
            }

            if (this.showExtFlag) {
                // The external marker needs a map, no map entry for this wbUserId, and
                // isExtPerson; a null wbUserId never gets it.
                if (hasUserInfoMap() && hasNoUserInfo(memberInfo.wbUserId) && memberInfo.isExtPerson()) {
                    holder.contactInfoHolder.setOutsideFriendsIconVisibility(View.VISIBLE);
                } else {
                    holder.contactInfoHolder.setOutsideFriendsIconVisibility(View.GONE);
                }
            } else {
                holder.contactInfoHolder.setOutsideFriendsIconVisibility(View.GONE);
            }

            // bindView sets this visibility again afterwards from showExtFlag.
            holder.contactInfoHolder.setLeftCheckVisibility(View.VISIBLE);

            if (memberInfo != null && memberInfo.status == 0 && memberInfo.isExtPerson()) {
                memberInfo.status = 1;
            }

            holder.contactInfoHolder.getContactPersonIcon().setVisibility(View.GONE);
            holder.contactInfoHolder.getAvatar().setVisibility(View.VISIBLE);
            String urlStr = ImageLoader.appendSpec(memberInfo.photoUrl, 180);
            holder.contactInfoHolder.loadAvatarWithName(urlStr, memberInfo.workStatus);
            // Phone mode: the first line prefers contactName, the second line shows defaultPhone,
            // and the call and message icons are wired.
            if (showPhone) {
                String phoneNumber = memberInfo.defaultPhone;
                String contactNameTemp = memberInfo.contactName;
                if (!TextUtils.isEmpty(contactNameTemp)) {
                    holder.contactInfoHolder.setFirstLineText(contactNameTemp);
                } else {
                    holder.contactInfoHolder.setFirstLineText(myContactName);
                }
                if (StringUtils2.isNotEmpty(phoneNumber) && !"null".equals(phoneNumber)) {
                    holder.contactInfoHolder.setSecondLayoutVisibility(View.VISIBLE);
                    holder.contactInfoHolder.setSecondLineText(phoneNumber);
                } else {
                    holder.contactInfoHolder.setSecondLineText("");
                    holder.contactInfoHolder.setSecondLayoutVisibility(View.GONE);
                }

                //拨打电话 事件响应
                holder.contactInfoHolder.getFreeCallIcon().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PersonItem personItem = new PersonItem();
                        personItem.setPosition(position);
                        personItem.setPersonDetail(memberInfo);
                        // Type 1 marks a call request and type 2 a message request for whoever
                        // receives the event.
                        personItem.setType(1);//拨打电话
                        BusProvider.postToMainThread(personItem);
                    }
                });

                //短信 事件响应
                holder.contactInfoHolder.getSendMsgIcon().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PersonItem personItem = new PersonItem();
                        personItem.setPosition(position);
                        personItem.setPersonDetail(memberInfo);
                        personItem.setType(2);//发送短信
                        BusProvider.postToMainThread(personItem);
                    }
                });

                //头像显示
                if (TextUtils.isEmpty(memberInfo.photoUrl)) {//无头像
                    holder.contactInfoHolder.getContactPersonIcon().setVisibility(View.VISIBLE);
                    holder.contactInfoHolder.getAvatar().setVisibility(View.GONE);
                    setAvatarText(holder.contactInfoHolder.getContactPersonIcon(), memberInfo.defaultPhone);
                }

                //对外标识
                if (this.showExtFlag) {
                    holder.contactInfoHolder.getFreeCallAndSendMsgRoot().setVisibility(View.VISIBLE);
                    holder.contactInfoHolder.getContactStatusIcon().setVisibility(View.GONE);
                } else {
                    holder.contactInfoHolder.getFreeCallAndSendMsgRoot().setVisibility(View.GONE);
                    holder.contactInfoHolder.getContactStatusIcon().setVisibility(View.GONE);
                }
            } else {
                // 底部文本-职位
                if (StringUtils2.isNotEmpty(jobTitle) && !"null".equals(jobTitle)) {
                    holder.contactInfoHolder.setSecondLayoutVisibility(View.VISIBLE);
                    holder.contactInfoHolder.setSecondLineText(jobTitle);
                } else {
                    holder.contactInfoHolder.setSecondLineText("");
                    holder.contactInfoHolder.setSecondLayoutVisibility(View.GONE);
                }
                holder.contactInfoHolder.loadPersonAvatar(holder.contactInfoHolder.getAvatar(), memberInfo, (int) mContext.getResources().getDimension(R.dimen.dimen_36));
            }
        }
    }

    /**
     * True when first is at or after second in char code order, e.g. ('C','B') is true and
     * ('A','B') false.
     */
    public static boolean compareChar(char first, char second) {
        return  first>=second?true:false;
    }

    private boolean hasNoUserInfo(String myContactId) {
        return ((myContactId != null) && (userInfoMap.get(myContactId) == null));
    }


    /**
     * Returns early for a blank id, a group missing from Cache, or a group that is not external.
     */
    private void loadGroupInfo(String groupId) {
        if (
                StringUtils2.isNullOrBlank(groupId)) return;
        final ChatGroup chatGroup = Cache.loadGroup(groupId);
        if (chatGroup == null) {
            return;
        }

        if (chatGroup.isExtGroup() == true) {
            this.groupRequestId = RequestManager.request(null, new RequestManager.RequestCallback() {

                public void onFail(String data, com.melvenix.android.network.exception.AbsException exception) {
                }

                @Override
                public void fail(Object data, com.melvenix.android.network.exception.AbsException exception) {
                    onFail((String) data, exception);
                }

                public void notifyChanged(String data) {
                    ContactMemberAdapter.this.notifyDataSetChanged();
                }

                // Replaces the adapter's whole map with the work-status map built for this group.
                public void queryUserInfo(String data) throws AbsException {
                    HashMap<String, PersonInfo> userInfoMap = PersonDataHelper.getInstance().getWorkStatusMap(chatGroup);
                    ContactMemberAdapter.this.setUserInfoMap(userInfoMap);
                }

                @Override
                public void run(Object data) throws AbsException {
                    queryUserInfo((String) data);
                }

                @Override
                public void success(Object data) {
                    // Refreshes the list so rows bind again with the names and markers from the
                    // new map.
                    notifyChanged((String) data);

                }
            });
        }
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ContactViewHolder holder = null;
        if (view.getTag() == null) {
            holder = new ContactViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ContactViewHolder) view.getTag();
        }

        int count = 0;
        // Position is taken before the cursor moves back; CursorAdapter positions the cursor again
        // before each bindView.
        int position = cursor.getPosition();
        count = mCursor.getCount();
        Person person = PersonDataHelper.getInstance().readBasic(cursor);
        // 将cursor向上移动一个单位, 读取上一个联系人
        currentCursor = cursor;
        previousPerson = null;
        // Fails on the first row, leaving previousPerson null.
        if (currentCursor.moveToPrevious()) {
            previousPerson = PersonDataHelper.getInstance().readBasic(currentCursor);
        }
        bindMemberItem(holder, person, position);
        // 分割、联系人标题显示处理
        if (showSection) {
            if (count > 0) {
                if (count == 1) {// 总数为1
                    holder.titleLayout.setVisibility(View.VISIBLE);
                    holder.titleView.setText(person.sortLetter);
                } else if (position == 0) {// 第一个
                    holder.titleLayout.setVisibility(View.VISIBLE);
                    holder.titleView.setText(person.sortLetter);
                } else if (position >= 1 && position < count - 1) {
                    curLetter = person.sortLetter;
                    // previousPerson is non-null here because position is at least 1, so
                    // moveToPrevious succeeded.
                    prevLetter = previousPerson.sortLetter;
                    if (TextUtils.isEmpty(curLetter) || TextUtils.isEmpty(prevLetter) || curLetter.equals(prevLetter)) {
                        holder.titleLayout.setVisibility(View.GONE);
                    } else {
                        holder.titleLayout.setVisibility(View.VISIBLE);
                        holder.titleView.setText(person.sortLetter);
                    }
                } else if (position == count - 1) {
                    curLetter = person.sortLetter;
                    prevLetter = previousPerson.sortLetter;
                    if (TextUtils.isEmpty(curLetter) || TextUtils.isEmpty(prevLetter) || curLetter.equals(prevLetter)) {
                        holder.titleLayout.setVisibility(View.GONE);
                    } else {
                        holder.titleLayout.setVisibility(View.VISIBLE);
                        holder.titleView.setText(person.sortLetter);
                    }
                }

                // The last row never shows a divider.
                if (position == count - 1) {
                    holder.dividerImage.setVisibility(View.GONE);
                } else {
                    holder.dividerImage.setVisibility(View.VISIBLE);
                }
            } else {// 总数为0,数据处理异常
                holder.titleLayout.setVisibility(View.GONE);
                holder.dividerImage.setVisibility(View.GONE);
            }
        } else {
            holder.titleLayout.setVisibility(View.GONE);
            // showDivider applies only when sections are off.
            if (showDivider) {// 显示分割线
                holder.dividerImage.setVisibility(View.VISIBLE);
            } else {
                holder.dividerImage.setVisibility(View.GONE);
            }
        }

        // 对外时只显示标签, 不显示勾选框
        if (this.showExtFlag) {
            holder.contactInfoHolder.setLeftCheckVisibility(View.GONE);
        } else {
            holder.contactInfoHolder.setLeftCheckVisibility(View.VISIBLE);
        }

        // Delete wins over the custom action, and the custom action needs non-empty text.
        if (showDeleteButton) {
            holder.contactInfoHolder.setRightButtonVisibility(View.VISIBLE);
            holder.contactInfoHolder.setRightButtonText(CursorUtils.getStringById(R.string.delete));
            holder.contactInfoHolder.setRightButtonBackground(R.drawable.bg_red_btn);
        } else if (showCustomAction && !TextUtils.isEmpty(customActionText)) {
            holder.contactInfoHolder.setRightButtonVisibility(View.VISIBLE);
            holder.contactInfoHolder.setRightButtonText(customActionText);
            holder.contactInfoHolder.setRightButtonBackground(R.drawable.bg_male_btn);
        } else {
            holder.contactInfoHolder.setRightButtonVisibility(View.GONE);
        }

        // The listener is attached even when the button is hidden; it posts the person's id and
        // record.
        holder.contactInfoHolder.setRightButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String personId = person.id;
                BusProvider.postToMainThread(new PersonItem(personId, person));
            }
        });
    }

    /**
     * Does not refresh the list; the external-group callback calls notifyDataSetChanged after
     * this.
     */
    public void setUserInfoMap(HashMap<String, PersonInfo> userInfoMap) {
        this.userInfoMap = userInfoMap;
    }


    public void setShowExtFlag(boolean showExtFlag) {
        this.showExtFlag = showExtFlag;
    }

    public void setShowSection(boolean showSection) {
        this.showSection = showSection;
    }

    public void setDisabledPersons(List<Person> disabledPersons) {
        this.disabledPersons = disabledPersons;
    }

    /**
     * Moves mCursor to the position; a negative position or a missing cursor returns null.
     */
    @Override
    public Object getItem(int position) {
        Person person = null;
        if (position >= 0 && mCursor != null) {
            mCursor.moveToPosition(position);
            person = PersonDataHelper.getInstance().readBasic(mCursor);
        }
        return person;
    }

    /**
     * 取出每个首字母第一次出现的位置
     */
    @Override
    public int getPositionForSection(int section) {
        if (TextUtils.isEmpty(sectionLetters) || mCursor == null) {
            return -1;
        }
        String sortLetter = null;
        for (int i = section; i >= 0; i--) {
            mCursor.moveToPosition(-1);
            while (mCursor.moveToNext()) {
                int position = mCursor.getPosition();
                sortLetter = PersonDataHelper.getInstance().getStringColumn(mCursor, "sortLetter");
                if (StringUtils2.isNullOrBlank(sortLetter) || sortLetter.equals(OutSideFriendsActivity.unactiveText)) {
                    continue;
                }
                //字母开头加上“#”开头
                if (sectionLetters.charAt(i) == '#') {
                    if (sortLetter.charAt(0) == sectionLetters.charAt(i)) {
                        return position;
                    }
                } else {
                    if (compareChar(sortLetter.charAt(0), sectionLetters.charAt(i))) {
                        return position;
                    }
                }
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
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

    /**
     * 设置字母表
     */
    public void setSectionLetters(String sectionLetters) {
        this.sectionLetters = sectionLetters;
    }

    public void setShowPhone(boolean showPhone) {
        this.showPhone = showPhone;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return mInflater.inflate(R.layout.common_member_item, parent, false);
    }

}
