/*
 * Shows Person contacts, including external ones, as rows with optional letter section headers,
 * selection checkmarks, a job-title or company line, and a button that reminds an unregistered
 * external contact to register. getView recycles rows through a holder, and bindItem sets each
 * part of the row from the person and the adapter's flags, so a change made through a setter shows
 * on the next bind. Tapping the remind button runs sendRemindRegister, which shows a loading
 * dialog and sends the request. When the result is success or error code 100, it stores today's
 * date in remindRegisterTime and saves the person, so later binds show the already-reminded state.
 * The SectionIndexer methods map the letters given to setSectionLetters onto the first matching
 * row.
 */
package com.melvenix.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.dao.PersonDataHelper;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.ui.fragment.OutSideFriendsActivity;
import com.melvenix.android.util.LoadingDialog;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.SystemUtils;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.eas.eclite.message.openserver.EmptyResponse2;
import com.dornemex.eas.eclite.message.openserver.ExtContactRemindSmsReq;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.support.net.BaseResponse;
import com.dornemex.eas.eclite.support.net.NetRequestHelper;
import com.dornemex.eas.eclite.ui.callback.ResultCallback;
import com.dornemex.eas.eclite.ui.util.DateUtils;
import com.dornemex.eas.eclite.support.dialog.DialogUtils;
import com.dornemex.eas.eclite.support.dialog.ToastDisplay;
import com.galvonex.ui.common.CommonListItem;
import com.galvonex.ui.common.CommonListItemView;
import com.galvonex.ui.common.IndexListItemView;
import com.galvonex.utils.SpaceUserSync;

import java.util.List;

/**
 * 联系人列表（包含外部联系人）
 */
public class ContactListAdapter extends BaseAdapter implements SectionIndexer {

    private Context mContext;
    private List<Person> contacts;
    /**
     * Checked through contains, so a row counts as selected when Person.equals matches an entry;
     * null means nothing is selected.
     */
    private List<Person> selectedContacts;
    private boolean showSection = false; // 是否显示分组
    private boolean selectMode = false; // 是否选择模式
    private boolean showCheckbox = false;
    /**
     * Created anew by each sendRemindRegister call and dismissed when that request's response is
     * handled.
     */
    private LoadingDialog progressDialog = null;
    private boolean showJobTitle = false;
    private boolean showRemindButton = false;
    private boolean showCompany = false;
    /**
     * Letters of the side index; getSections returns one entry per character and
     * getPositionForSection indexes into it, so a section argument must be below its length.
     */
    private String sectionLetters = "";
    private boolean showSmallTitle = false;
    /**
     * Only read when showCheckbox is true.
     */
    private ListStyle listStyle = ListStyle.DEFAULT;

    public ContactListAdapter(Context context, List<Person> contacts, List<Person> selectedContacts,
            boolean showSection, boolean selectMode) {
        this.mContext = context;
        this.contacts = contacts;
        this.selectedContacts = selectedContacts;
        this.showSection = showSection;
        this.selectMode = selectMode;
    }

    public void setListStyle(ListStyle style) {
        listStyle = style;
    }

    public void setShowSmallTitle(boolean showSmallTitle) {
        this.showSmallTitle = showSmallTitle;
    }

    public void setShowCheckbox(boolean showCheckbox) {
        this.showCheckbox = showCheckbox;
    }

    public void setShowJobTitle(boolean showJobTitle) {
        this.showJobTitle = showJobTitle;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so getView and bindItem are not asked for any position.
        return (contacts != null) ? contacts.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return (contacts != null) ? contacts.get(position) : null;
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Person person = contacts.get(position);
        ContactViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext)
                    .inflate(R.layout.v8_colleague_list_item, parent, false);
            holder = new ContactViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ContactViewHolder) convertView.getTag();
        }

        // Switches the header of this row to its English index form.
        if (showSmallTitle) {
            holder.smallTitleHolder.showEnglishIndex();
        }
        // bindItem must run after the holder is attached, since it writes to every view the holder
        // caches.
        bindItem(holder, person, position);
        convertView.setEnabled(false);
        return convertView;
    }

    /**
     * 判断pLetter是否大于或等于mLetter
     */
    public static boolean isCharGreaterOrEqual(char pLetter, char mLetter) {
        return pLetter >= mLetter;
    }

    private void bindItem(final ContactViewHolder holder, final Person person, final int position) {

        // These three views are reset at the start because a recycled row may still show the
        // empty-data layout or the third text from another person.
        holder.listItem.setVisibility(View.VISIBLE);
        holder.noRecentContactLayout.setVisibility(View.GONE);
        holder.contactView.setThirdTextVisibility(View.GONE);

        // People who have opened an account always show their name; others show remark_name unless
        // it is null or blank, in which case name is used.
        String name = "";
        if (person.hasOpened()) { // 已开通人员不显示remark_name
            name = person.name;
        } else if (!person.hasOpened()) {
            name = StringUtils2.isNullOrBlank(person.remark_name) ? person.name
                    : person.remark_name;
        }
        // Requests the avatar through ImageLoader.appendSpec with spec 180 before loading it
        // together with the work status.
        String imageUri = ImageLoader.appendSpec(person.photoUrl, 180);
        holder.contactView.loadAvatarWithName(imageUri, person.workStatus);

        // A header is shown on the first row and on any row whose sortLetter differs from the row
        // above. For sortLetters A, A, B this gives header A at position 0, none at 1 and header B
        // at 2. sortLetter must be non-null for rows after the first, since equals is called on
        // it.
        if (showSection) { // 显示分组
            if (contacts.size() > 0) {
                if (contacts.size() == 1) { // 只有一条记录时
                    holder.titleItem.setVisibility(View.VISIBLE);
                    holder.smallTitleHolder.setTitle(contacts.get(position).sortLetter);
                } else if (position == 0) { // 首页的记录始终要显示字母
                    holder.titleItem.setVisibility(View.VISIBLE);
                    holder.smallTitleHolder.setTitle(contacts.get(position).sortLetter);
                } else if (position >= 1 && position < contacts.size() - 1) {
                    if (!contacts.get(position).sortLetter
                            .equals(contacts.get(position - 1).sortLetter)) { // 如果当前位置的item与前一个item的sortLetter不相同，则显示sortLetter
                        holder.titleItem.setVisibility(View.VISIBLE);
                        holder.smallTitleHolder.setTitle(contacts.get(position).sortLetter);
                    } else
                        holder.titleItem.setVisibility(View.GONE);
                } else if (position == contacts.size() - 1) {// 尾页
                    if (!contacts.get(position).sortLetter
                            .equals(contacts.get(position - 1).sortLetter)) { // 如果当前位置的item与前一个item的sortLetter不相同，则显示sortLetter
                        holder.titleItem.setVisibility(View.VISIBLE);
                        holder.smallTitleHolder.setTitle(contacts.get(position).sortLetter);
                    } else {
                        holder.titleItem.setVisibility(View.GONE);
                    }
                }
                // The divider is hidden under the last row only.
                if (position == contacts.size() - 1) {
                    holder.dividerView.setVisibility(View.GONE);
                } else {
                    holder.dividerView.setVisibility(View.VISIBLE);
                }
            } else {
                holder.titleItem.setVisibility(View.GONE);
                holder.dividerView.setVisibility(View.GONE);
            }
            // The remind button is only considered when section mode is on, and only for an
            // external person who has not opened an account. remindRegisterTime is compared with
            // today's date from DateUtils.getCurrentDate; if they are equal, the button shows the
            // disabled contact_have_reminded look, otherwise the enabled invite look. Select mode
            // hides the button in either case.
            if (showRemindButton) {
                if (person.isExtPerson() && !person.hasOpened()) {
                    holder.contactView.setRightButtonVisibility(View.VISIBLE);
                    if (DateUtils.getCurrentDate().equals(person.remindRegisterTime)) {
                        holder.contactView
                                .setRightButtonText(mContext.getString(R.string.contact_have_reminded));
                        holder.contactView.setRightButtonEnabled(false);
                        holder.contactView.setRightButtonClickable(false);
                        holder.contactView.setRightButtonTextColor(mContext.getResources()
                                .getColor(R.color.fc2));
                        holder.contactView.setRightButtonBackground(R.drawable.transparent_background);

                    } else {
                        holder.contactView
                                .setRightButtonText(mContext
                                        .getString(R.string.contact_extfriend_remind_registe));
                        holder.contactView.setRightButtonEnabled(true);
                        holder.contactView.setRightButtonClickable(true);
                        holder.contactView.setRightButtonTextColor(mContext.getResources()
                                .getColor(R.color.fc6));
                        holder.contactView.setRightButtonBackground(R.drawable.selector_bg_btn_invite);
                    }
                    if (selectMode) {
                        holder.contactView.setRightButtonVisibility(View.GONE);
                    } else {
                        holder.contactView.setRightButtonVisibility(View.VISIBLE);
                    }
                } else {
                    holder.contactView.setRightButtonVisibility(View.GONE);
                }
            } else {
                holder.contactView.setRightButtonVisibility(View.GONE);
            }

        } else { // 不显示分组
            holder.titleItem.setVisibility(View.GONE);
            holder.dividerView.setVisibility(View.GONE);

        }
        // The divider gets the 49dp left inset only when checkboxes are shown and the style is
        // WITH_CHECKBOX; with any other combination its padding is not changed here.
        if (showCheckbox) {
            switch (listStyle) {
                case WITH_CHECKBOX:
                    holder.dividerView.setPadding(
                            mContext.getResources().getDimensionPixelOffset(
                                    R.dimen.list_divider_padding_left_49dp), 0, 0, 0);
                    break;
                default:
                    break;
            }
        }
        // The disabled check image is set last, so it overrides checked or unchecked whenever
        // isShowInSelectViewBottm is false, even for a selected person.
        if (selectMode) {
            holder.contactView.setLeftCheckVisibility(View.VISIBLE);
            if (selectedContacts != null && selectedContacts.contains(person)) {
                holder.contactView.setLeftCheckImageRes(R.drawable.common_select_check);
            } else {
                holder.contactView.setLeftCheckImageRes(R.drawable.common_select_uncheck);
            }

            if (!person.isShowInSelectViewBottm) {
                holder.contactView.setLeftCheckImageRes(R.drawable.common_btn_check_disable);
            }
        } else {

            // The manager icon and third text appear only for a person with manager equal to 1 who
            // is not a public account.
            if (person.isPublicAccount() || (person.manager != 1)) {
                holder.contactView.setThirdTextVisibility(View.GONE);
                holder.contactView.setIconManagerVisibility(View.GONE);
            } else {
                holder.contactView.setThirdTextVisibility(View.VISIBLE);
                holder.contactView.setIconManagerVisibility(View.VISIBLE);
            }

            holder.contactView.setLeftCheckVisibility(View.GONE);// 只有选人的时候才显示左边的选人图标item
        }
        // A name that is empty or the literal text "null" is shown as an empty string; other names
        // are trimmed.
        if (StringUtils2.isNotEmpty(name) && !"null".equals(name)) {
            holder.contactView.setFirstLineTextSafe(name.trim());
        } else {
            holder.contactView.setFirstLineTextSafe("");
        }
        // The second line stays hidden unless job title or company display is on. When showCompany
        // is true, company_name replaces the job title.
        if (person == null || (!showJobTitle && !showCompany)) {
            holder.contactView.setSecondLayoutVisibility(View.GONE);
        } else {
            holder.contactView.setSecondLayoutVisibility(View.VISIBLE);
            String jobTitle = person.jobTitle;
            if (showCompany) {
                jobTitle = person.company_name;
            }
            // For a blank value the line is hidden for id "XT-10000" or when isNotShowJob is set;
            // otherwise it shows the colleague_jobtitle_undefine string.
            if (StringUtils2.isNullOrBlank(jobTitle)) {
                if ("XT-10000".equals(person.id)) {
                    holder.contactView.setSecondLayoutVisibility(View.GONE);
                } else if (person.isNotShowJob) {
                    holder.contactView.setSecondLayoutVisibility(View.GONE);
                } else {
                    holder.contactView.setSecondLineTextSafe(mContext.getResources().getString(
                            R.string.colleague_jobtitle_undefine));
                }
                if (showCompany)
                    holder.contactView.clearSecondLineDrawables();

            } else {
                holder.contactView.setSecondLineTextSafe(jobTitle);
                // The authentication mark appears only when showing the company of a person for
                // whom isExtPersonCompanyAuth is true; all other cases clear the drawables so
                // recycled rows lose any old mark.
                if (showCompany) {
                    if (person.isExtPersonCompanyAuth(person)) {
                        holder.contactView.setSecondLineDrawableRes(R.drawable.authentication_tip_mark);
                    } else {
                        holder.contactView.clearSecondLineDrawables();
                    }
                } else {
                    holder.contactView.clearSecondLineDrawables();
                }
            }
        }
        // The badge is sized from the dimen_36 dimension, converted to an int.
        holder.contactView.updateBadge(holder.contactView.badgeView, person,
                (int) mContext.getResources().getDimension(R.dimen.dimen_36));
        // A person whose identity_postion is "5" acts as a placeholder row: the contact item is
        // hidden and the empty-data layout shows the person's name as the hint text.
        if ("5".equals(person.identity_postion)) {// 空数据页
            holder.listItem.setVisibility(View.GONE);
            holder.noRecentContactLayout.setVisibility(View.VISIBLE);
            holder.noDataHintView.setText(person.name);
            holder.noDataHintView.setClickable(true);
        }
        // The listener is replaced on every bind, so a recycled button always acts on the person
        // bound last. After starting the reminder it also triggers SpaceUserSync when UserPrefs
        // reports a personal space.
        holder.contactView.setRightButtonClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendRemindRegister(person, holder.contactView.getRightButton());
                if (UserPrefs.isPersonalSpace()) {
                    SpaceUserSync.checkAndSync("perspace_ext_contact_login");
                }
            }
        });
        // External people get the outside-friends icon; it is cleared for others because rows are
        // recycled.
        if (person.isExtPerson()) {
            holder.contactView.setOutsideFriendsIconVisibility(View.VISIBLE);
        } else {
            holder.contactView.setOutsideFriendsIconVisibility(View.GONE);
        }
    }

    // 发送邀请通知
    private void sendRemindRegister(final Person person, final TextView textview) {
        // The dialog cannot be dismissed by touching outside it, so it stays up until
        // handleResponse dismisses it after either outcome.
        progressDialog = new LoadingDialog(mContext, R.style.v9DialogStyle);
        progressDialog.setMessage(mContext
                .getString(R.string.contact_extfriend_sending_remind_register_please_waiting));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        ExtContactRemindSmsReq req = new ExtContactRemindSmsReq();
        req.extContactId = person.id;
        // The response arrives as Object and is cast to BaseResponse before handling.
        NetRequestHelper.execute2(req, new EmptyResponse2(), new ResultCallback() {

            @Override
            public void onResult(Object res) {
                handleResponse((BaseResponse) res);
            }

            public void handleResponse(BaseResponse res) {
                // On success the button is changed directly to the same reminded look that
                // bindItem gives when remindRegisterTime is today. The saved date keeps that look
                // after the row is rebound.
                if (res.isOk()) {
                    TrackUtils.reportSimple("exfriend_Reminder_activation");
                    person.remindRegisterTime = DateUtils.getCurrentDate();
                    PersonDataHelper.getInstance().saveOne(person);
                    textview.setText(R.string.contact_have_reminded);
                    textview.setClickable(false);
                    textview.setEnabled(false);
                    textview.setTextColor(mContext.getResources().getColor(R.color.fc2));
                    textview.setBackgroundResource(R.drawable.transparent_background);
                } else {
                    String errorMsg = res.getError();
                    // Error code 100 gets the same date, save and reminded button as success, yet
                    // the error dialog below is still shown.
                    if (res.getErrorCode() == 100) {
                        person.remindRegisterTime = DateUtils.getCurrentDate();
                        PersonDataHelper.getInstance().saveOne(person);

                        textview.setText(mContext.getString(R.string.contact_have_reminded));
                        textview.setClickable(false);
                        textview.setEnabled(false);
                        textview.setTextColor(mContext.getResources().getColor(R.color.fc2));
                        textview.setBackgroundResource(R.drawable.transparent_background);
                    }
                    // A blank server message is replaced by request_server_error. The dialog needs
                    // mContext to be an Activity, since it is cast to one.
                    if (StringUtils2.isNullOrBlank(errorMsg)) {
                        errorMsg = SystemUtils.getString2(R.string.request_server_error);
                    }
                    ToastDisplay.showOkDialog((android.app.Activity) mContext, errorMsg);

                }
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    @Override
    public int getPositionForSection(int section) {

        // Starts at the requested letter and moves to earlier letters until one matches. For each
        // letter it scans rows from the top, skipping null rows, blank sortLetters and those equal
        // to OutSideFriendsActivity.unactiveText. '#' needs an exact first-char match, while any
        // other letter matches the first row whose first char is at or after it. Example:
        // sectionLetters "ABC#", section 1 ('B') and rows sorted A, A, C return row 2. When no
        // letter matches, the result is -1.
        for (int i = section; i >= 0; i--) {

            for (int j = 0; j < getCount(); j++) {
                Person model = contacts.get(j);

                if (model != null && !StringUtils2.isNullOrBlank(model.sortLetter)
                        && !model.sortLetter.equals(OutSideFriendsActivity.unactiveText)) {
                    if (sectionLetters.charAt(i) == '#') {
                        if (model.sortLetter.charAt(0) == sectionLetters.charAt(i)) {
                            return j;
                        }
                    } else if (isCharGreaterOrEqual(model.sortLetter.charAt(0),
                            sectionLetters.charAt(i))) {
                        return j;
                    }
                }
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Every position reports section 0.
        return 0;
    }

    @Override
    public Object[] getSections() {
        // Splits sectionLetters into one-character strings; an empty string gives an empty array.
        String[] sections = new String[sectionLetters.length()];
        for (int i = 0; i < sectionLetters.length(); i++) {
            sections[i] = String.valueOf(sectionLetters.charAt(i));
        }
        return sections;
    }

    /**
     * Holds the views of one row; contactView and smallTitleHolder are taken from their enclosing
     * CommonListItem containers rather than looked up by id.
     */
    private class ContactViewHolder {
        private TextView noDataHintView;
        private View noRecentContactLayout;
        private ImageView dividerView;
        private CommonListItem listItem;
        private CommonListItem titleItem;
        private IndexListItemView smallTitleHolder;
        private CommonListItemView contactView;

        public ContactViewHolder(View convertView) {
            noDataHintView = (TextView) convertView.findViewById(R.id.common_no_data_hint);
            noRecentContactLayout = convertView.findViewById(R.id.no_recent_contact_data_layout);
            dividerView = (ImageView) convertView.findViewById(R.id.iv_listview_divider);
            listItem = (CommonListItem) convertView.findViewById(R.id.common_list_item);
            contactView = listItem.getContactInfoHolder();
            titleItem = (CommonListItem) convertView.findViewById(R.id.title_item);
            smallTitleHolder = titleItem.getSmallTitleHolder();
        }
    }

    public enum ListStyle {
        WITH_CHECKBOX, DEFAULT
    }

    /**
     * Must be called before the index strip is used; the default empty string gives no sections.
     */
    public void setSectionLetters(String sectionLetters) {
        this.sectionLetters = sectionLetters;
    }
}
