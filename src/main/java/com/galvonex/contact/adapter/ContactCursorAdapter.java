/*
 * Binds contact rows from a database cursor into a list and lets a side index jump to letter
 * sections. Each row is inflated by newView; bindView then reuses a ViewHolder kept in the view's
 * tag and hands the current Person to bindHolder. bindHolder decides header, divider, checkbox,
 * second line, empty-state and invite button from the flags set through the setters. Section
 * headers come from comparing a row's sortLetter with the one before it. Tapping the invite button
 * calls remindExtFriend, which sends a reminder request and updates that row's button when the
 * reply arrives.
 */
package com.galvonex.contact.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.dao.PersonDataHelper;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.util.LoadingDialog;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.SystemUtils;
import com.melvenix.android.util.TrackUtils;
import com.melvenix.android.ui.fragment.OutSideFriendsActivity;
import com.dornemex.eas.eclite.message.openserver.EmptyResponse2;
import com.dornemex.eas.eclite.message.openserver.ExtContactRemindSmsReq;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.support.net.BaseResponse;
import com.dornemex.eas.eclite.support.net.NetRequestHelper;
import com.dornemex.eas.eclite.ui.callback.ResultCallback;
import com.dornemex.eas.eclite.ui.util.DateUtils;
import com.dornemex.eas.eclite.support.dialog.ToastDisplay;
import com.galvonex.ui.common.CommonListItem;
import com.galvonex.ui.common.CommonListItemView;
import com.galvonex.ui.common.IndexListItemView;
import com.galvonex.utils.SpaceUserSync;

import java.util.ArrayList;
import java.util.List;

/**
 * The cursor is not given at construction and must be supplied later through the base adapter's
 * cursor methods. Until then mCursor is null, and getItem returns null while getPositionForSection
 * returns -1.
 */
public class ContactCursorAdapter extends CursorAdapter implements
        SectionIndexer {
    /**
     * Only WITH_CHECKBOX changes anything, and only when divider padding is enabled: it indents
     * the divider by the 49dp dimension.
     */
    public enum CheckMode {
        WITH_CHECKBOX, DEFAULT
    }

    private Context mContext;
    private List<Person> allContacts;
    private List<Person> preselectedContacts;
    /**
     * checkedContacts and checkedIds are two ways of marking already-picked people; isChecked uses
     * the first one that is non-empty.
     */
    private List<Person> checkedContacts;
    private ArrayList<String> checkedIds;
    private boolean showSectionHeader = false;
    private boolean checkable = false;
    private boolean dividerPaddingEnabled = false;
    /**
     * Holds the dialog of the most recent invite request, and each new request overwrites it, so
     * the reply callback dismisses whichever dialog is current at that moment.
     */
    private LoadingDialog progressDialog = null;
    private boolean showJobTitle = false;
    private boolean showRemind = false;
    private boolean showCompany = false;
    /**
     * Scratch state written on every bind with section headers, not kept across rows.
     */
    private Cursor currentCursor;
    private Person previousContact;

    /**
     * One character per index section, for example "#ABC"; an empty value turns
     * getPositionForSection off and makes getSections return an empty array.
     */
    private String sectionLetters = "";

    private boolean smallTitleEnabled = false;

    private CheckMode checkMode = CheckMode.DEFAULT;
    private LayoutInflater mInflater;

    public ContactCursorAdapter(Context context, List<Person> allContacts,
                                List<Person> preselectedContacts,
                                boolean showSectionHeader, boolean checkableItem) {
        // Passing null with autoRequery false means the base adapter starts with no data and does
        // not requery on its own.
        super(context, null, false);
        this.mContext = context;
        this.allContacts = allContacts;
        this.preselectedContacts = preselectedContacts;
        this.showSectionHeader = showSectionHeader;
        this.checkable = checkableItem;
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * 判断是否被选中（考虑到checkedContacts和checkedId两种方式，这里统一处理）
     */
    private boolean isChecked(Person person) {
        // checkedContacts takes priority over checkedIds when both are non-empty, and empty lists
        // count the same as null. The list uses Person equality, while the id list matches on
        // person.id.
        if (checkedContacts != null && checkedContacts.size() > 0) {
            return checkedContacts.contains(person);
        } else if (checkedIds != null && checkedIds.size() > 0) {
            return checkedIds.contains(person.id);
        } else {
            return false;
        }
    }

    /**
     * The context is cast to Activity for the result dialog, so this adapter must be built with an
     * Activity context whenever showRemind is on.
     */
    private void remindExtFriend(final Person person,
                                 final TextView remindView) {
        // Shows a modal waiting dialog that cannot be dismissed by touching outside it, so the
        // user waits for the reply before tapping again.
        progressDialog = new LoadingDialog(mContext, R.style.v9DialogStyle);
        progressDialog.setMessage(mContext.getString(R.string.contact_extfriend_sending_remind_register_please_waiting));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        ExtContactRemindSmsReq request = new ExtContactRemindSmsReq();
        request.extContactId = person.id;

        NetRequestHelper.execute2(request, new EmptyResponse2(),
                new ResultCallback() {
                    @Override
                    public void onResult(Object o) {
                        BaseResponse response = (BaseResponse) o;
                        handleResponse(response);
                    }

                    public void handleResponse(BaseResponse response) {
                        // On success the reminder date is set to today and saved, so later binds
                        // see today's date and draw the button already disabled.
                        if (response.isOk()) {
                            TrackUtils.reportSimple("exfriend_Reminder_activation");
                            person.remindRegisterTime = DateUtils.getCurrentDate();
                            PersonDataHelper.getInstance().saveOne(person);
                            remindView
                                    .setText(R.string.contact_have_reminded);
                            remindView.setClickable(false);
                            remindView.setEnabled(false);
                            remindView.setTextColor(mContext.getResources()
                                    .getColor(R.color.fc2));
                            remindView
                                    .setBackgroundResource(R.drawable.transparent_background);
                        } else {
                            String result = response.getError();
                            // Error code 100 is handled like success, with the same saved date and
                            // disabled button, but the error dialog below still shows the server's
                            // message.
                            if (response.getErrorCode() == 100) {
                                person.remindRegisterTime = DateUtils.getCurrentDate();
                                PersonDataHelper.getInstance().saveOne(person);
                                remindView
                                        .setText(mContext.getString(R.string.contact_have_reminded));
                                remindView.setClickable(false);
                                remindView.setEnabled(false);
                                remindView.setTextColor(mContext.getResources()
                                        .getColor(R.color.fc2));
                                remindView
                                        .setBackgroundResource(R.drawable.transparent_background);
                            }
                            if (StringUtils2.isNullOrBlank(result)) {
                                result = SystemUtils
                                        .getString2(R.string.request_server_error);
                            }
                            ToastDisplay.showOkDialog((android.app.Activity) mContext, result);
                        }

                        // Runs on both the success and the error path, so the dialog never stays
                        // up after a reply.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                    }
                });
    }

    /**
     * The person has already been read from the cursor at this position. Nothing is bound when the
     * cursor is null or empty, so a recycled view keeps its old content in that case.
     */
    private void bindHolder(final ViewHolder holder, final Person person,
                            int position, Cursor mCursor) {
        String contactName = "";
        String url = "";
        if (mCursor == null || mCursor.getCount() <= 0) {
            return;
        }
        int count = mCursor.getCount();
        // Visibility is reset here because views are recycled; the empty-state branch further down
        // may have hidden contactItem for an earlier row.
        holder.contactItem.setVisibility(View.VISIBLE);
        holder.noRecentContactLayout.setVisibility(View.GONE);
        holder.contactHolder.setThirdTextVisibility(View.GONE);

        // Opened accounts always show their real name. Others show the remark name when one is set
        // and fall back to the real name otherwise.
        if (person.hasOpened()) {
            contactName = person.name;
        } else if (!person.hasOpened()) {
            if (StringUtils2.isNullOrBlank(person.remark_name)) {
                contactName = person.name;
            } else {
                contactName = person.remark_name;
            }
        }
        url = ImageLoader.appendSpec(person.photoUrl, 180);
        holder.contactHolder.loadAvatarWithName(url, person.workStatus);

        if (showSectionHeader) {
            if (count > 0) {
                currentCursor = mCursor;
                previousContact = null;
                // 获取当前位置的上一个联系人
                if (currentCursor.moveToPrevious()) {
                    previousContact = PersonDataHelper.getInstance().readBasic(
                            currentCursor);
                }

                // A header appears on the first row and wherever the letter changes. For rows
                // sorted A, A, B, headers show at positions 0 and 2 and are hidden at 1.
                if (count == 1) {
                    holder.titleItem.setVisibility(View.VISIBLE);
                    holder.titleHolder.setTitle(person.sortLetter);
                } else {
                    // position从0开始
                    if (position == 0) {
                        holder.titleItem.setVisibility(View.VISIBLE);
                        holder.titleHolder.setTitle(person.sortLetter);
                    } else if (position >= 1 && position < count - 1) {
                        if (previousContact != null
                                && !person.sortLetter
                                .equals(previousContact.sortLetter)) {
                            holder.titleItem.setVisibility(View.VISIBLE);
                            holder.titleHolder.setTitle(person.sortLetter);
                        } else {
                            holder.titleItem.setVisibility(View.GONE);
                        }
                    } else if (position == count - 1) {
                        if (previousContact != null
                                && !TextUtils.equals(person.sortLetter, previousContact.sortLetter)) {
                            holder.titleItem.setVisibility(View.VISIBLE);
                            holder.titleHolder.setTitle(person.sortLetter);
                        } else {
                            holder.titleItem.setVisibility(View.GONE);
                        }
                    }

                }
                // 索引去掉最后一个分割线
                if (position == --count) {
                    holder.divider.setVisibility(View.GONE);
                } else {
                    holder.divider.setVisibility(View.VISIBLE);
                }
            } else {
                holder.titleItem.setVisibility(View.GONE);
                holder.divider.setVisibility(View.GONE);
            }
            // 保持好友显示邀请按钮
            if (showRemind && person.isExtPerson() && !person.hasOpened()) {
                holder.contactHolder.setRightButtonVisibility(View.VISIBLE);
                // remindRegisterTime holds the date of the last reminder sent. If it equals
                // today's date the button is drawn disabled, which allows at most one reminder per
                // contact per day from this screen.
                if (DateUtils.getCurrentDate().equals(
                        person.remindRegisterTime)) {
                    holder.contactHolder
                            .setRightButtonText(mContext
                                    .getString(R.string.contact_have_reminded));
                    holder.contactHolder.setRightButtonEnabled(false);
                    holder.contactHolder.setRightButtonClickable(false);
                    holder.contactHolder.setRightButtonTextColor(mContext
                            .getResources().getColor(R.color.fc2));
                    holder.contactHolder
                            .setRightButtonBackground(R.drawable.transparent_background);
                } else {
                    holder.contactHolder
                            .setRightButtonText(mContext
                                    .getString(R.string.contact_extfriend_remind_registe));
                    holder.contactHolder.setRightButtonEnabled(true);
                    holder.contactHolder.setRightButtonClickable(true);
                    holder.contactHolder.setRightButtonTextColor(mContext
                            .getResources().getColor(R.color.fc6));
                    holder.contactHolder
                            .setRightButtonBackground(R.drawable.selector_bg_btn_invite);
                }

                // In pick mode the checkbox takes the place of the invite button, so the button is
                // hidden even for contacts who qualify.
                if (checkable) {
                    holder.contactHolder.setRightButtonVisibility(View.GONE);
                } else {
                    holder.contactHolder.setRightButtonVisibility(View.VISIBLE);
                }
            } else {
                holder.contactHolder.setRightButtonVisibility(View.GONE);
            }
        } else {
            holder.titleItem.setVisibility(View.GONE);
            holder.divider.setVisibility(View.GONE);
        }

        // The padding is only ever set, never reset to zero, so a view keeps the indent once it
        // has received it.
        if (dividerPaddingEnabled) {
            switch (checkMode) {
                case WITH_CHECKBOX:
                    holder.divider.setPadding(mContext.getResources()
                            .getDimensionPixelOffset(
                                    R.dimen.list_divider_padding_left_49dp), 0,
                            0, 0);
                    break;
                default:
                    break;
            }
        }
        if (checkable) {
            holder.contactHolder.setLeftCheckVisibility(View.VISIBLE);
            // The preselected image is applied first; a person who also counts as checked is then
            // redrawn with the disabled check image, so the later call wins.
            if (preselectedContacts != null
                    && preselectedContacts.contains(person)) {
                holder.contactHolder
                        .setLeftCheckImageRes(R.drawable.common_select_check);
            } else {
                holder.contactHolder
                        .setLeftCheckImageRes(R.drawable.common_select_uncheck);
            }
            if (isChecked(person)) {
                holder.contactHolder
                        .setLeftCheckImageRes(R.drawable.common_btn_check_disable);
            }
        } else {
            //非选人显示名字下方管理员，文字显示 （和上方职位显示只留一个地方显示）
            if (!person.isPublicAccount()
                    && person.manager == 1) {
                holder.contactHolder.setThirdTextVisibility(View.VISIBLE);
                holder.contactHolder.setIconManagerVisibility(View.VISIBLE);
            } else {
                holder.contactHolder.setThirdTextVisibility(View.GONE);
                holder.contactHolder.setIconManagerVisibility(View.GONE);
            }

            holder.contactHolder.setLeftCheckVisibility(View.GONE);
        }

        // The literal text "null" is treated as no name, so an empty title is shown instead of
        // that word.
        if (StringUtils2.isNotEmpty(contactName) && !"null".equals(contactName)) {
            holder.contactHolder.setFirstLineTextSafe(contactName.trim());
        } else {
            holder.contactHolder.setFirstLineTextSafe("");
        }

        // When both flags are set, the company name replaces the job title, so only one of the two
        // ever shows.
        if (person != null && (showJobTitle || showCompany)) {
            holder.contactHolder.setSecondLayoutVisibility(View.VISIBLE);
            String temp = person.jobTitle;
            if (showCompany) {
                temp = person.company_name;
            }
            if (StringUtils2.isNullOrBlank(temp)) {
                // A blank value hides the second line for the "XT-10000" id or when isNotShowJob
                // is set; any other person shows the "undefined job title" text instead.
                if ("XT-10000".equals(person.id)) {
                    holder.contactHolder.setSecondLayoutVisibility(View.GONE);
                } else if (person.isNotShowJob) {
                    holder.contactHolder.setSecondLayoutVisibility(View.GONE);
                } else {
                    holder.contactHolder
                            .setSecondLineTextSafe(mContext.getResources()
                                    .getString(R.string.colleague_jobtitle_undefine));
                }
                if (showCompany) {
                    holder.contactHolder.clearSecondLineDrawables();
                }
            } else {
                holder.contactHolder.setSecondLineTextSafe(temp);
                if (showCompany) {

                    // The verification mark is only drawn next to a company name, and only when
                    // that company passes the auth check; every other case clears drawables left
                    // by a recycled row.
                    if (person.isExtPersonCompanyAuth(person)) {
                        holder.contactHolder
                                .setSecondLineDrawableRes(R.drawable.authentication_tip_mark);
                    } else {
                        holder.contactHolder.clearSecondLineDrawables();
                    }
                } else {
                    holder.contactHolder.clearSecondLineDrawables();
                }
            }
        } else {
            holder.contactHolder.setSecondLayoutVisibility(View.GONE);
        }
        holder.contactHolder.loadPersonAvatar(holder.contactHolder.getAvatar(), person, (int) mContext.getResources().getDimension(R.dimen.dimen_36));

        // An identity_postion of "5" marks a placeholder row: the contact layout is hidden and the
        // person's name is shown as the empty-state hint text.
        boolean emptyContactData = "5".equals(person.identity_postion);
        if (emptyContactData) {
            holder.contactItem.setVisibility(View.GONE);
            holder.noRecentContactLayout.setVisibility(View.VISIBLE);
            holder.emptyHint.setText(person.name);
            holder.emptyHint.setClickable(true);
        }

        // A new listener is attached on each bind, so a click always acts on the person bound most
        // recently to this recycled view.
        holder.contactHolder
                .setRightButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        remindExtFriend(person, holder.contactHolder.getRightButton());
                    /*
                     * 更新track添加个人空间标签
                     */
                        if (UserPrefs.isPersonalSpace()) {
                            SpaceUserSync
                                    .checkAndSync("perspace_ext_contact_login");
                        }

                    }

                });
        if (person.isExtPerson()) {
            holder.contactHolder.setOutsideFriendsIconVisibility(View.VISIBLE);
        } else {
            holder.contactHolder.setOutsideFriendsIconVisibility(View.GONE);
        }

    }

    /**
     * 首字母是否不小于索引字母
     */
    public static boolean compareLetter(char A, char B) {

        // Compares UTF-16 code values, so 'C' against 'B' is true and 'A' against 'B' is false.
        return A >= B;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder holder = null;
        // The first bind of a freshly inflated view creates the holder and stores it in the tag;
        // later binds reuse it and skip the view lookups.
        if (view.getTag() == null) {
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        if (smallTitleEnabled) {
            holder.titleHolder.showEnglishIndex();
        }

        // The person is read from the adapter's own cursor, while the position and the cursor used
        // for header checks come from the parameter.
        bindHolder(holder, PersonDataHelper.getInstance().readBasic(mCursor),
                cursor.getPosition(), cursor);

        // Each bound row is left disabled after binding.
        view.setEnabled(false);
    }

    public void setCheckedContacts(List<Person> checkedContacts) {
        this.checkedContacts = checkedContacts;
    }

    public void setSmallTitleEnabled(boolean smallTitleEnabled) {
        this.smallTitleEnabled = smallTitleEnabled;
    }

    public void setDividerPaddingEnabled(boolean dividerPaddingEnabled) {
        this.dividerPaddingEnabled = dividerPaddingEnabled;
    }

    @Override
    public Object getItem(int position) {
        Person contact = null;
        // Moves the shared cursor as a side effect. A negative position or a missing cursor gives
        // null.
        if (position >= 0 && mCursor != null) {
            mCursor.moveToPosition(position);
            contact = PersonDataHelper.getInstance().readBasic(mCursor);
        }
        return contact;
    }

    private class ViewHolder {
        private TextView emptyHint;
        private View noRecentContactLayout;
        private ImageView divider;
        private CommonListItem contactItem;
        private CommonListItem titleItem;
        private CommonListItemView contactHolder;
        private IndexListItemView titleHolder;

        /**
         * contactHolder and titleHolder are parts of the two list-item views, so those two items
         * must exist in the inflated layout.
         */
        public ViewHolder(View view) {
            emptyHint = (TextView) view
                    .findViewById(R.id.common_no_data_hint);
            noRecentContactLayout = view
                    .findViewById(R.id.no_recent_contact_data_layout);
            divider = (ImageView) view.findViewById(R.id.iv_listview_divider);
            contactItem = (CommonListItem) view.findViewById(R.id.common_list_item);
            contactHolder = contactItem.getContactInfoHolder();
            titleItem = (CommonListItem) view.findViewById(R.id.title_item);
            titleHolder = titleItem.getSmallTitleHolder();
        }
    }

    @Override
    public int getPositionForSection(int section) {
        // Without index letters or a cursor, -1 tells the caller there is no position to jump to.
        if (TextUtils.isEmpty(sectionLetters) || mCursor == null) {
            return -1;
        }
        String firstLetter = "";
        int position = -1;
        // If no row matches the requested section, the search is repeated for each earlier section
        // down to index 0. With "#ABC" and rows A, A, C, asking for 'B' returns 2, the first row
        // at or after 'B'.
        while (section >= 0) {
            mCursor.moveToFirst();
            while (!mCursor.isAfterLast()) {
                // position从0开始
                position = mCursor.getPosition();
                firstLetter = PersonDataHelper.getInstance().getStringColumn(
                        mCursor, "sortLetter");
                mCursor.moveToNext();
                // 索引也得判断空
                if (StringUtils2.isNullOrBlank(firstLetter)
                        || firstLetter.equals(OutSideFriendsActivity.unactiveText)) {
                    continue;
                }
                // #筛选
                // 比较字母
                if (sectionLetters.charAt(section) == '#') {
                    if (firstLetter.charAt(0) == sectionLetters.charAt(section))
                        return position;
                } else {
                    // 首字符不小于section所指的字符
                    if (compareLetter(firstLetter.charAt(0),
                            sectionLetters.charAt(section))) {
                        return position;
                    }
                }
            }
            section--;
        }
        return -1;

    }

    @Override
    public int getSectionForPosition(int position) {
        // Always reports the first section, whatever the position.
        return 0;
    }

    @Override
    public Object[] getSections() {
        // Turns each character of sectionLetters into a one-character string, so "#AB" gives "#",
        // "A", "B".
        String[] sections = new String[sectionLetters.length()];
        for (int i = 0; i < sectionLetters.length(); i++) {
            sections[i] = String.valueOf(sectionLetters.charAt(i));
        }
        return sections;
    }

    public void setSectionLetters(String sectionLetters) {
        this.sectionLetters = sectionLetters;
    }

    public void setShowSectionHeader(boolean showSectionHeader) {
        this.showSectionHeader = showSectionHeader;
    }

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    public void setShowRemind(boolean showRemind) {
        this.showRemind = showRemind;
    }

    public void setShowCompany(boolean showCompany) {
        this.showCompany = showCompany;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflating with attachToRoot false keeps the parent's layout params while leaving the
        // list to attach the row itself.
        return mInflater.inflate(R.layout.v8_colleague_list_item, parent, false);
    }

    /**
     * Used by isChecked only when no checked Person list is set or that list is empty.
     */
    public void setCheckedIds(ArrayList<String> checkedIds) {
        this.checkedIds = checkedIds;
    }
}
