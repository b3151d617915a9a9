/*
 * Adapter for a horizontal strip of person avatars with names, which ManagersAdapter uses for
 * managers. Each bound row loads the person's photo, attaches a badge and opens the person's user
 * info screen when tapped. setPersons replaces the list and redraws every row. The Context must be
 * an Activity, because the tap handler casts it in order to start an activity for a result.
 */
package com.galvonex.contact.navorg.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.ui.view2.BadgeView;
import com.melvenix.android.util.IntentHelper;
import com.dornemex.eas.eclite.model.Person;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.utils.LeaderListUtils;

import java.util.List;

/**
 * 类声明：人员头像列表的 adapter
 */
public class QuickPersonAdapter extends RecyclerView.Adapter {

    Context context;

    List<Person> persons;

    /**
     * Holds only the badge made by the most recent bind; each bind creates a new BadgeView for
     * that row's photo.
     */
    public  BadgeView badgeView;

    public QuickPersonAdapter(List<Person> persons, Context context) {
        this.context = context;
        this.persons = persons;
    }

    /**
     * 绑定指定位置的人员头像、名称和点击事件
     *
     * @param holder   人员的 ViewHolder
     * @param position 人员在列表中的位置
     */
    public void bindPerson(PersonHolder holder, int position) {
        // A null list, or a null entry at this position, returns before the row is touched.
        if(persons == null) return;

        final Person person = persons.get(position);
        if(person == null) return;

        String photoUrl = ImageLoader.getPhotoUrl(person);
        ImageLoader.loadImageWithSmallPlaceholder(context, photoUrl, holder.photoView, R.drawable.common_img_people);
        //显示管理员、离职和名称
        badgeView = new BadgeView(context,holder.photoView);

        LeaderListUtils.updateBadge(badgeView, person);

        ImageLoader.loadCroppedImage(MelvenixApplication.getContext(), photoUrl, holder.photoView, R.drawable.common_img_people,
                false, person.workStatus, 10, 14,20);
        holder.nameText.setVisibility(View.VISIBLE);
        // The name is preferred, then the default phone; for example, a person with no name but a
        // phone number shows the phone number.
        if(!StringUtils2.isEmpty(person.name)){
            holder.nameText.setText(person.name);
        } else if(!StringUtils2.isEmpty(person.defaultPhone)){
            holder.nameText.setText(person.defaultPhone);
        }

        holder.photoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the user info screen with request code 2, and the result comes back to
                // that Activity's onActivityResult.
                IntentHelper.openUserInfoForResult((Activity) context, person, 2);
            }
        });

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPersonHolder(parent, viewType);
    }

    public PersonHolder createPersonHolder(ViewGroup parent,int viewType) {
        // The view is inflated against the parent for its layout params but not attached, because
        // RecyclerView adds it itself.
        View view = LayoutInflater.from(context).inflate(R.layout.xt_nav_org_quick_person_item, parent, false);
        return new PersonHolder(view);
    }

    public void setPersons(List<Person> persons) {
        // Replaces the list reference rather than its contents, then asks for a full rebind.
        this.persons = persons;
        notifyDataSetChanged();
    }

    /**
     * Returns the total number of items in the data set held by the adapter.
     *
     * @return The total number of items in this adapter.
     */
    @Override
    public int getItemCount() {
        return persons.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPerson((PersonHolder)holder,position);
    }

    public class PersonHolder extends RecyclerView.ViewHolder {

        LinearLayout photoLayout;
        ImageView photoView;
        TextView nameText;

        public PersonHolder(View view) {
            super(view);
            photoLayout = view.findViewById(R.id.Layout_Photo);
            photoView = view.findViewById(R.id.photo);
            nameText = view.findViewById(R.id.person_name);

        }

    }

}
