/*
 * Renders rows of external contacts, each with an avatar, name, department and job title, company,
 * gender icon, a red unread dot, a bottom message line and one action button. getView chooses a
 * row state from two inputs: whether the entry is a recommended contact, and its numeric status.
 * Each branch sets the button's text, color, background, padding and enabled flags, and it sets
 * the bottom texts. Button taps are forwarded by row position to OnRecommendActionListener. The
 * list is held by reference, so the caller changes it and then notifies the adapter.
 */
package com.galvonex.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.image.BitmapUtils;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.galvonex.domain.ExtContact;
import com.galvonex.utils.ViewVisibilityHelper;

import java.util.List;

public class RecommendFriendAdapter2 extends BaseAdapter {
    private List<ExtContact> recommendList;
    private Context context;
    /**
     * This must be set through setActionListener before the first tap on Add or Accept, because
     * both click handlers call it directly.
     */
    private OnRecommendActionListener actionListener;


    public void setActionListener(OnRecommendActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public RecommendFriendAdapter2(Context c, List<ExtContact> recommendList) {
        context = c;
        this.recommendList = recommendList;
    }

    @Override
    public int getCount() {
        return recommendList.size();
    }

    @Override
    public Object getItem(int position) {
        return recommendList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The contact is read before the view is prepared. The click listeners capture only
        // position, not this reference.
        final ExtContact contact = recommendList.get(position);
        RecommendViewHolder viewHolder;
        View view;
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.recommend_item_new_outer_friend, null);
            viewHolder = new RecommendViewHolder(view);
            // The holder is stored as the tag so that recycled rows skip the findViewById lookups.
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (RecommendViewHolder) convertView.getTag();
        }

        //load avatar
        String url = BitmapUtils.toAvatarUrl(contact.getPhotoUrl());
        // The raw photo path is first turned into an avatar URL by BitmapUtils. common_img_people
        // is the placeholder while the image loads.
        ImageLoader.loadImageWithSmallPlaceholder(context, url, viewHolder.avatarView, R.drawable.common_img_people);

        // Status 6 picks the contact_tip_wai_label drawable, and every other status gets
        // extfriend_tips_grey.
        viewHolder.cardIcon.setImageResource(contact.getStatus() == 6 ? R.drawable.contact_tip_wai_label : R.drawable.extfriend_tips_grey);

        //department
        ViewVisibilityHelper.setTextIfNotEmpty(contact.getDepartment(), viewHolder.departmentText);
        //job title
        ViewVisibilityHelper.setTextIfNotEmpty(contact.getJobTitle(), viewHolder.jobTitleText);
        //divider line between department and jobTitle
        if ((contact.getJobTitle() != null && !StringUtils2.isNullOrBlank(contact.getJobTitle())) &&
                (contact.getDepartment() != null && !StringUtils2.isNullOrBlank(contact.getDepartment()))) {
            // The divider shows only when both department and job title have non-blank text, so it
            // never sits beside an empty field.
            viewHolder.departmentDivider.setVisibility(View.VISIBLE);
        } else {
            viewHolder.departmentDivider.setVisibility(View.GONE);
        }
        // A company name that is blank, or that equals the extfriend_recommend_unsetting string,
        // counts as absent, and the not_join_team text is shown in its place. Either way the
        // company text view is made visible.
        boolean hasCompanyInfo = !StringUtils2.isNullOrBlank(contact.getCompanyName()) && !CursorUtils.getStringById(R.string.extfriend_recommend_unsetting).equals(contact.getCompanyName());
        String companyName = hasCompanyInfo ? contact.getCompanyName() : CursorUtils.getStringById(R.string.not_join_team);
        ViewVisibilityHelper.setTextVisible(true, companyName, viewHolder.companyNameText);
        //company auth icon
        ViewVisibilityHelper.setImageVisible(contact.isAuth() && !StringUtils2.isNullOrBlank(contact.getCompanyName()), R.drawable.authentication_tip_mark, viewHolder.companyIcon);
        //sex icon
        if (contact.getGender() != null && !StringUtils2.isNullOrBlank(contact.getGender())) {
            // MALE and FEMALE show their icons, and SECRECY hides the icon. The switch uses String
            // equality on the exact upper-case values.
            switch (contact.getGender()) {
                case "MALE":
                    ViewVisibilityHelper.setImageVisible(true, R.drawable.profile_tip_male, viewHolder.sexIcon);
                    break;
                case "FEMALE":
                    ViewVisibilityHelper.setImageVisible(true, R.drawable.profile_tip_female, viewHolder.sexIcon);
                    break;
                case "SECRECY":
                    viewHolder.sexIcon.setVisibility(View.GONE);
                    break;
            }

        } else {
            viewHolder.sexIcon.setVisibility(View.GONE);
        }
        // Recommended contacts always hide the red dot and the gender icon, which overrides what
        // the switch above set. They clear the title line and show the friend's name in the
        // content line. The button is a disabled label for status 1 or 6, and the Add button for
        // any other status.
        if (contact.isRecommendContact()) {
            viewHolder.redPointView.setVisibility(View.INVISIBLE);
            viewHolder.sexIcon.setVisibility(View.GONE);
            ViewVisibilityHelper.setTextIfNotEmpty(null, viewHolder.bottomTitleText);
            ViewVisibilityHelper.setTextIfNotEmpty(CursorUtils.getStringById(R.string.contact_friend) + ": " + contact.getName(), viewHolder.bottomContentText);
            if (contact.getStatus() == 1) {
                //等待验证
                viewHolder.actionButton.setText(CursorUtils.getStringById(R.string.extfriend_recommend_unconfirm));
                // Each disabled state sets enabled, clickable and focusable to false together. Any
                // listener left from an earlier bind stays attached, but a disabled view does not
                // deliver clicks.
                viewHolder.actionButton.setEnabled(false);
                viewHolder.actionButton.setClickable(false);
                viewHolder.actionButton.setFocusable(false);
                viewHolder.actionButton.setTextColor(context.getResources().getColor(R.color.fc3_50));
                viewHolder.actionButton.setBackgroundResource(0);
                // Right padding drops to 0 because the label has no button background.
                // bindAddButton and the Accept state copy left padding back into right padding, so
                // every branch sets padding for rows recycled from another state.
                viewHolder.actionButton.setPadding(viewHolder.actionButton.getPaddingLeft(), viewHolder.actionButton.getPaddingTop(), 0, viewHolder.actionButton.getPaddingBottom());

            } else if (contact.getStatus() == 6) {
                //已添加
                viewHolder.actionButton.setText(CursorUtils.getStringById(R.string.already_add));
                viewHolder.actionButton.setEnabled(false);
                viewHolder.actionButton.setClickable(false);
                viewHolder.actionButton.setFocusable(false);
                viewHolder.actionButton.setBackgroundResource(0);
                viewHolder.actionButton.setTextColor(context.getResources().getColor(R.color.fc3));
                viewHolder.actionButton.setPadding(viewHolder.actionButton.getPaddingLeft(), viewHolder.actionButton.getPaddingTop(), 0, viewHolder.actionButton.getPaddingBottom());
            } else {
                // Recommended contacts with a status other than 1 or 6, for example 0, get the
                // clickable Add button.
                bindAddButton(position, viewHolder);
            }
        } else {
            // The dot stays hidden when the entry is read or when the current user sent it. For
            // example, an unread entry from someone else shows the dot, and an unread entry from
            // the current user does not.
            if (contact.isRead() || (!contact.isRead() && CurrentUser.get().getUserId().equals(contact.getFromUserId()))) {
                viewHolder.redPointView.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.redPointView.setVisibility(View.VISIBLE);
            }
            // A non-blank message is prefixed with the me label when the current user is the
            // sender and with the other label otherwise. The title line is cleared in both cases.
            if (contact.getMsg() != null && !StringUtils2.isNullOrBlank(contact.getMsg())) {


                if (CurrentUser.get().getUserId().equals(contact.getFromUserId())) {
                    ViewVisibilityHelper.setTextIfNotEmpty(null, viewHolder.bottomTitleText);
                    ViewVisibilityHelper.setTextIfNotEmpty("" + CursorUtils.getStringById(R.string.me) + ": " + contact.getMsg(), viewHolder.bottomContentText);
                } else {
                    ViewVisibilityHelper.setTextIfNotEmpty(null, viewHolder.bottomTitleText);
                    ViewVisibilityHelper.setTextIfNotEmpty("" + CursorUtils.getStringById(R.string.other) + ": " + contact.getMsg(), viewHolder.bottomContentText);
                }
            } else {
                // Here the message is null or blank. A non-null blank message is passed on with a
                // leading space, and null is passed as null.
                ViewVisibilityHelper.setTextIfNotEmpty(contact.getMsg() == null ? null : " " + contact.getMsg(), viewHolder.bottomContentText);
            }

            // Only statuses 0, 1, 2, 4 and 6 are handled. Text written in a case replaces the
            // bottom line chosen above.
            switch (contact.getStatus()) {
                case 0:
                    // Status 0 offers Add. When there is no message, the content line falls back
                    // to the friend-name line.
                    bindAddButton(position, viewHolder);
                    if (contact.getMsg() == null || StringUtils2.isNullOrBlank(contact.getMsg())) {
                        ViewVisibilityHelper.setTextIfNotEmpty(null, viewHolder.bottomTitleText);
                        ViewVisibilityHelper.setTextIfNotEmpty(CursorUtils.getStringById(R.string.contact_friend) + ": " + contact.getName(), viewHolder.bottomContentText);
                    }
                    break;
                case 1:
                    // Status 1 offers Add as well. The friend-name line is used when the contact
                    // has no ext id. The sender check runs last, so when the current user sent the
                    // request, the already-sent notice wins over both earlier texts.
                    bindAddButton(position, viewHolder);
                    if (contact.getExtId() == null || StringUtils2.isNullOrBlank(contact.getExtId())) {
                        ViewVisibilityHelper.setTextIfNotEmpty(null, viewHolder.bottomTitleText);
                        ViewVisibilityHelper.setTextIfNotEmpty(CursorUtils.getStringById(R.string.contact_friend) + ": " + contact.getName(), viewHolder.bottomContentText);
                    }
                    if (CurrentUser.get().getUserId().equals(contact.getFromUserId())) {
                        //单向添加
                        ViewVisibilityHelper.setTextIfNotEmpty(null, viewHolder.bottomTitleText);
                        ViewVisibilityHelper.setTextIfNotEmpty(CursorUtils.getStringById(R.string.new_outer_friend_list_add_already_send), viewHolder.bottomContentText);
                    }
                    break;
                // Status 6 shows the same disabled already_add label as in the recommended branch.
                case 6:
                    //已添加
                    viewHolder.actionButton.setText(CursorUtils.getStringById(R.string.already_add));
                    viewHolder.actionButton.setEnabled(false);
                    viewHolder.actionButton.setClickable(false);
                    viewHolder.actionButton.setFocusable(false);
                    viewHolder.actionButton.setBackgroundResource(0);
                    viewHolder.actionButton.setTextColor(context.getResources().getColor(R.color.fc3));
                    viewHolder.actionButton.setPadding(viewHolder.actionButton.getPaddingLeft(), viewHolder.actionButton.getPaddingTop(), 0, viewHolder.actionButton.getPaddingBottom());
                    // When the current user's ext id equals the contact's ext id, the accept
                    // notice replaces the message line.
                    if (CurrentUser.get().getExtId().equals(contact.getExtId())) {
                        //被添加
                        ViewVisibilityHelper.setTextIfNotEmpty(null, viewHolder.bottomTitleText);
                        ViewVisibilityHelper.setTextIfNotEmpty(CursorUtils.getStringById(R.string.new_outer_friend_list_accept), viewHolder.bottomContentText);
                    }
                    break;
                case 2:
                    // Status 2 is the only state that shows the Accept button. Its new listener
                    // replaces any Add listener left on a recycled row and reports the captured
                    // position to onAcceptClick.
                    viewHolder.actionButton.setText(CursorUtils.getStringById(R.string.accept));
                    viewHolder.actionButton.setEnabled(true);
                    viewHolder.actionButton.setClickable(true);
                    viewHolder.actionButton.setFocusable(true);
                    // Right padding is copied from left padding to give the button symmetric
                    // horizontal padding.
                    viewHolder.actionButton.setPadding(viewHolder.actionButton.getPaddingLeft(), viewHolder.actionButton.getPaddingTop(), viewHolder.actionButton.getPaddingLeft(), viewHolder.actionButton.getPaddingBottom());
                    viewHolder.actionButton.setTextColor(context.getResources().getColor(R.color.fc6));
                    viewHolder.actionButton.setBackgroundResource(R.drawable.bg_male_btn);
                    viewHolder.actionButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            actionListener.onAcceptClick(position);
                        }
                    });
                    break;
                case 4:
                    // When the current user's ext id equals the invited ext id, a disabled
                    // already_reject label is shown. Otherwise Add is offered again, and the
                    // bottom line shows the reject notice.
                    if (CurrentUser.get().getExtId().equals(contact.getInvitedExtId())) {
                        viewHolder.actionButton.setText(CursorUtils.getStringById(R.string.already_reject));
                        viewHolder.actionButton.setEnabled(false);
                        viewHolder.actionButton.setClickable(false);
                        viewHolder.actionButton.setFocusable(false);
                        viewHolder.actionButton.setTextColor(context.getResources().getColor(R.color.fc3_50));
                        viewHolder.actionButton.setBackgroundResource(0);
                        viewHolder.actionButton.setPadding(viewHolder.actionButton.getPaddingLeft(), viewHolder.actionButton.getPaddingTop(), 0, viewHolder.actionButton.getPaddingBottom());
                    } else {
                        bindAddButton(position, viewHolder);
                        ViewVisibilityHelper.setTextIfNotEmpty(null, viewHolder.bottomTitleText);
                        ViewVisibilityHelper.setTextIfNotEmpty(CursorUtils.getStringById(R.string.new_outer_friend_list_reject), viewHolder.bottomContentText);

                    }
                    break;
            }
        }


        //set name text
        String name = StringUtils2.isNullOrBlank(contact.getName()) ? contact.getName() : contact.getName();
        // The name view is always made visible and gets the contact's name as it is.
        ViewVisibilityHelper.setTextVisible(true, name, viewHolder.nameText);
        return view;
    }

    /**
     * Puts the button into its enabled Add state: common background, fc1 text color, right padding
     * copied from left, and a listener that reports the row position to onAddClick. The position
     * is captured on each bind, so a recycled row reports its current position.
     */
    private void bindAddButton(final int position, RecommendViewHolder viewHolder) {
        viewHolder.actionButton.setText(CursorUtils.getStringById(R.string.extfriend_recommend_add));
        viewHolder.actionButton.setEnabled(true);
        viewHolder.actionButton.setClickable(true);
        viewHolder.actionButton.setFocusable(true);
        viewHolder.actionButton.setTextColor(context.getResources().getColor(R.color.fc1));
        viewHolder.actionButton.setBackgroundResource(R.drawable.bg_btn_common);
        viewHolder.actionButton.setPadding(viewHolder.actionButton.getPaddingLeft(), viewHolder.actionButton.getPaddingTop(), viewHolder.actionButton.getPaddingLeft(), viewHolder.actionButton.getPaddingBottom());
        viewHolder.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.onAddClick(position);
            }
        });
    }


    /**
     * Resolves the row's child views once when a row is inflated. After that, getView only reads
     * these fields.
     */
    private class RecommendViewHolder {

        private LinearLayout mainLayout;
        private ImageView avatarView;
        private ImageView redPointView;
        private TextView nameText;


        private ImageView cardIcon;
        private ImageView sexIcon;

        private TextView departmentText;
        private View departmentDivider;
        private TextView jobTitleText;
        private TextView companyNameText;
        private ImageView companyIcon;

        private TextView actionButton;

        private View deptNameLine;
        private TextView bottomTitleText;
        private TextView bottomContentText;

        public RecommendViewHolder(View view) {
            mainLayout = (LinearLayout) view.findViewById(R.id.lv_item_main);
            avatarView = (ImageView) view.findViewById(R.id.iv_avatar);
            redPointView = (ImageView) view.findViewById(R.id.iv_red_point);
            nameText = (TextView) view.findViewById(R.id.tv_mid_1st_name);
            cardIcon = (ImageView) view.findViewById(R.id.iv_mid_1st_card);
            sexIcon = (ImageView) view.findViewById(R.id.iv_mid_1st_sex);
            departmentText = (TextView) view.findViewById(R.id.tv_mid_sec_col_1_content);
            departmentDivider = view.findViewById(R.id.tv_mid_sec_col_divide_line);
            jobTitleText = (TextView) view.findViewById(R.id.tv_mid_sec_col_2_content);
            companyNameText = (TextView) view.findViewById(R.id.tv_mid_3rd_company_name);
            companyIcon = (ImageView) view.findViewById(R.id.iv_mid_3rd_company_icon);
            actionButton = (TextView) view.findViewById(R.id.item_button);
            deptNameLine = view.findViewById(R.id.ll_dept_name_line);
            bottomTitleText = (TextView) view.findViewById(R.id.tv_bottom_title);
            bottomContentText = (TextView) view.findViewById(R.id.tv_bottom_content);
        }
    }

    /**
     * Both callbacks receive the adapter position, which the caller maps back to its own list, for
     * example through getItem.
     */
    public interface OnRecommendActionListener {
        void onAddClick(int position);

        void onAcceptClick(int position);
    }
}
