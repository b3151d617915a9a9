/*
 * Backs a list of people in which each row shows an avatar, a name and a job title, and reuses row
 * views through a holder stored as the view's tag. The list is held by reference and must not be
 * null, since getCount calls its size directly.
 */
package com.galvonex.contact.role.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.image.BitmapUtils;
import com.melvenix.android.image.ImageLoader;
import com.galvonex.contact.domain.Person;

import java.util.List;

/**
 * Function: 第三级 部门/人员，头像 姓名 职位适配器
 */
public class PersonAdapter extends BaseAdapter {
    private Context mContext;
    private List<Person> persons;

    public PersonAdapter(Context context, List<Person> data) {
        this.mContext = context;
        this.persons = data;
    }

    @Override
    public int getCount() {
        return persons.size();
    }

    @Override
    public Object getItem(int position) {
        return persons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A recycled row still carries the previous person's state, so each check below sets
     * visibility both ways instead of only hiding.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PersonViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.role_listview_person_item, null);
            holder = new PersonViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (PersonViewHolder) convertView.getTag();
        }
        Person person = persons.get(position);

        // The stored photo value is turned into an avatar URL before it is loaded into the row
        // icon.
        String photoUrl = BitmapUtils.toAvatarUrl(person.getPhotoUrl());
        ImageLoader.loadCroppedImage(MelvenixApplication.getContext(), photoUrl, holder.avatar, R.drawable.common_img_people, false, "", 12, 20, 35);

        // A null or empty title hides the view entirely rather than showing blank text. The name
        // below follows the same rule.
        if (TextUtils.isEmpty(person.getJobTitle())) {
            holder.jobTitleText.setVisibility(View.GONE);
        } else {
            holder.jobTitleText.setVisibility(View.VISIBLE);
            holder.jobTitleText.setText(person.getJobTitle());
        }

        if (TextUtils.isEmpty(person.getName())) {
            holder.nameText.setVisibility(View.GONE);
        } else {
            holder.nameText.setVisibility(View.VISIBLE);
            holder.nameText.setText(person.getName());
        }

        // Only the last row drops its divider. With five people, row 4 hides it and rows 0 to 3
        // show it.
        if (position == persons.size() - 1) {//末条数据
            holder.bottomDivider.setVisibility(View.GONE);
        } else {
            holder.bottomDivider.setVisibility(View.VISIBLE);
        }
        return convertView;

    }

    /**
     * Views are looked up once per inflated row, not on every bind.
     */
    public class PersonViewHolder {
        private ImageView avatar;
        private TextView nameText, jobTitleText;
        private View bottomDivider;

        public PersonViewHolder(View itemView) {
            avatar = (ImageView) itemView.findViewById(R.id.iv_icon);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            jobTitleText = (TextView) itemView.findViewById(R.id.tv_jobtitle);
            bottomDivider = itemView.findViewById(R.id.divider_bottom);
        }
    }
}
