/*
 * Builds ListView cards for phone contacts suggested as friends. Each card has a two-character
 * text avatar on a randomly chosen background, the contact's name and an add button. Every bind
 * forces a fixed layout (hidden photo, sex, column and company-icon views, and a disabled card
 * body). It then sets the button to either a disabled pending label or an enabled add action,
 * depending on isNotConfirm. Tapping the add button reports the row position to the
 * OnRecommendAddListener set through setListener.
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
import com.melvenix.android.domain.PhoneContact;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.SystemUtils;

import java.util.List;

public class RecommendFriendAdapter extends BaseAdapter {

    private Context context;
    private List<PhoneContact> friends;

    private OnRecommendAddListener listener;

    /**
     * Five avatar background drawables, one of which setAvatarText picks at random on each bind.
     */
    int[] backgrounds = new int[]{R.drawable.bg_shape_createcompany_member, R.drawable.bg_shape_createcompany_member1, R.drawable.bg_shape_createcompany_memmber2,
            R.drawable.bg_shape_createcompany_memmber3, R.drawable.bg_shape_createcompany_memmber4};


    /**
     * The list is kept as given and read on every getCount and getView call, so later changes to
     * it appear once the list is redrawn.
     */
    public RecommendFriendAdapter(Context context, List<PhoneContact> friends) {
        this.context = context;
        this.friends = friends;
    }

    /**
     * Shows the last two characters of the number only when it is longer than two characters. For
     * "13812345678" that is "78", while a blank, one-character or two-character number gives empty
     * text.
     */
    private void setAvatarText(TextView numberView, String number) {
        String num = "";
        if (!StringUtils2.isNullOrBlank(number) && number.length() > 2) {
            num = number.substring(number.length() - 2, number.length());
        }
        // Math.random() lies in [0, 1), so the index runs from 0 to 4; for example, 0.73 times 5
        // is 3.65, truncated to 3. Because the pick is random, a row may show another colour each
        // time it is rebound.
        int index = (int) (Math.random() * 5);
        numberView.setText(num);
        numberView.setBackgroundResource(backgrounds[index]);
    }

    public void setListener(OnRecommendAddListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return friends.size();
    }

    @Override
    public Object getItem(int position) {
        return friends.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        PhoneContact contact = friends.get(position);

        RecommendViewHolder vh;
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.recommend_item_new_outer_friend, null);
            vh = new RecommendViewHolder(convertView);
            convertView.setTag(vh);
        } else {
            vh = (RecommendViewHolder) convertView.getTag();
        }

        // Each of these children is set explicitly on every bind, since a recycled card keeps the
        // visibility and text of the contact it showed before.
        vh.redPointView.setVisibility(View.INVISIBLE);
        vh.sexView.setVisibility(View.GONE);
        vh.col1ContentView.setVisibility(View.GONE);
        vh.col2ContentView.setVisibility(View.GONE);
        vh.divideLineView.setVisibility(View.GONE);
        vh.companyIconView.setVisibility(View.GONE);
        vh.avatarView.setVisibility(View.GONE);
        vh.avatarTextView.setVisibility(View.VISIBLE);
        setAvatarText(vh.avatarTextView, contact.getNumberFixed());
        vh.nameView.setText(contact.getName());
        vh.cardView.setImageResource(R.drawable.extfriend_tips_grey);
        vh.companyNameView.setText(SystemUtils.getString2(R.string.user_not_use_yzj));

        // The card body is made neither enabled, clickable nor focusable, so the body itself takes
        // no taps or focus here.
        vh.itemMainLayout.setBackgroundResource(R.drawable.common_extfriend_card_bg);
        vh.itemMainLayout.setEnabled(false);
        vh.itemMainLayout.setClickable(false);
        vh.itemMainLayout.setFocusable(false);

        // Pending contacts get a disabled, background-free label in a different text colour with
        // zero right padding. Others get the enabled add button, whose right padding mirrors the
        // left. Both branches set every one of these properties, so recycling cannot mix them.
        if (contact.isNotConfirm()) {
            // 待确认
            vh.itemButton.setText(context.getString(R.string.extfriend_recommend_unconfirm));
            vh.itemButton.setEnabled(false);
            vh.itemButton.setClickable(false);
            vh.itemButton.setFocusable(false);
            vh.itemButton.setBackgroundResource(0);
            vh.itemButton.setTextColor(context.getResources().getColor(R.color.fc3));
            vh.itemButton.setPadding(vh.itemButton.getPaddingLeft(), vh.itemButton.getPaddingTop(), 0, vh.itemButton.getPaddingBottom());
        } else {
            vh.itemButton.setText(context.getString(R.string.extfriend_recommend_add));
            vh.itemButton.setEnabled(true);
            vh.itemButton.setClickable(true);
            vh.itemButton.setFocusable(true);
            vh.itemButton.setTextColor(context.getResources().getColor(R.color.fc1));
            vh.itemButton.setBackgroundResource(R.drawable.bg_btn_common);
            vh.itemButton.setPadding(vh.itemButton.getPaddingLeft(), vh.itemButton.getPaddingTop(), vh.itemButton.getPaddingLeft(), vh.itemButton.getPaddingBottom());
        }

        // Falls back to the fixed-format number when the contact has no name.
        if (StringUtils2.isNullOrBlank(contact.getName())) {
            vh.bottomContentView.setText(SystemUtils.getString2(R.string.contact_friend) + ":" + contact.getNumberFixed());
        } else {
            vh.bottomContentView.setText(SystemUtils.getString2(R.string.contact_friend) + ":" + contact.getName());
        }

        // 设置点击监听器
        vh.itemButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onAddClick(position);
            }
        });

        return convertView;
    }

    // 添加按钮监听
    public interface OnRecommendAddListener {
        void onAddClick(int index);
    }

    /**
     * Holds the card's child views, found once per inflated card and kept as the card's tag.
     */
    private class RecommendViewHolder {

        private LinearLayout itemMainLayout;
        // 头像
        private ImageView avatarView;
        private TextView avatarTextView;
        private ImageView redPointView;

        private TextView nameView; // 名字

        private ImageView cardView; // 名片图片
        private ImageView sexView; // 性别
        private TextView col1ContentView; // first col
        private View divideLineView; // divide line
        private TextView col2ContentView; // second col

        private TextView companyNameView; // 公司名字
        private ImageView companyIconView; // 公司图标

        private TextView itemButton; // 下部按钮
        // --下部--
        private View deptNameLineView;
        private TextView bottomTitleView;
        private TextView bottomContentView;

        public RecommendViewHolder(View view) {

            itemMainLayout = (LinearLayout) view.findViewById(R.id.lv_item_main);
            avatarView = (ImageView) view.findViewById(R.id.iv_avatar);
            avatarTextView = (TextView) view.findViewById(R.id.tv_avatar);
            redPointView = (ImageView) view.findViewById(R.id.iv_red_point);

            nameView = (TextView) view.findViewById(R.id.tv_mid_1st_name);

            cardView = (ImageView) view.findViewById(R.id.iv_mid_1st_card);
            sexView = (ImageView) view.findViewById(R.id.iv_mid_1st_sex);
            col1ContentView = (TextView) view.findViewById(R.id.tv_mid_sec_col_1_content);
            divideLineView = view.findViewById(R.id.tv_mid_sec_col_divide_line);
            col2ContentView = (TextView) view.findViewById(R.id.tv_mid_sec_col_2_content);

            companyNameView = (TextView) view.findViewById(R.id.tv_mid_3rd_company_name);
            companyIconView = (ImageView) view.findViewById(R.id.iv_mid_3rd_company_icon);

            itemButton = (TextView) view.findViewById(R.id.item_button);

            deptNameLineView = view.findViewById(R.id.ll_dept_name_line);
            bottomTitleView = (TextView) view.findViewById(R.id.tv_bottom_title);
            bottomContentView = (TextView) view.findViewById(R.id.tv_bottom_content);
        }
    }

}
