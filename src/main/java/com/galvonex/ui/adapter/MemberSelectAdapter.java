/*
 * Shows selected members in a RecyclerView as a text avatar plus name, with a delete button on
 * each member other than the current user. Framework callbacks forward to createMemberHolder and
 * bindMember, and delete clicks report the bound position to the OnMemberDeleteListener set by
 * setMemberListener.
 */
package com.galvonex.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.model.Person;

import java.util.List;

public class MemberSelectAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<Person> persons;
    OnMemberDeleteListener memberListener;
    /**
     * Five background shapes; setAvatar picks one at random on each bind, so a member's color can
     * change when its row is rebound.
     */
    int[] avatarBackgrounds = new int[]{
            R.drawable.bg_shape_createcompany_member,
            R.drawable.bg_shape_createcompany_member1,
            R.drawable.bg_shape_createcompany_memmber2,
            R.drawable.bg_shape_createcompany_memmber3,
            R.drawable.bg_shape_createcompany_memmber4};

    public MemberSelectAdapter(){

    }

    public MemberSelectAdapter(Context context, List<Person> persons) {
        this.context = context;
        this.persons = persons;
    }

    // Shows the last two characters of the text on a randomly chosen background
    private void setAvatar(TextView mAvater, String name) {

        String avatar = "";
        // Only text longer than two characters produces an avatar: "abcdef" shows "ef", while a
        // two-character or blank value leaves the avatar empty.
        if (!StringUtils2.isNullOrBlank(name) && name.length() > 2) {
            avatar = name.substring(name.length() - 2, name.length());
        }
        // Math.random() is in [0,1), so the index runs from 0 to 4, one for each entry in
        // avatarBackgrounds.
        int index = (int) (5 * Math.random());
        mAvater.setText(avatar);
        mAvater.setBackgroundResource(avatarBackgrounds[index]);
    }

    public void bindMember(final MemberViewHolder holder, final int position) {

        if(persons == null) return;

        final Person person = persons.get(position);
        if(person == null) return;
        // The delete button is hidden for the member whose id matches the current user, or whose
        // defaultPhone equals UserPrefs.getCurrentInputUserName().
        if (!StringUtils2.isNullOrBlank(person.id) && person.id.equals(CurrentUser.get().id)) {
            holder.deleteButton.setVisibility(View.GONE);
        } else if (!StringUtils2.isNullOrBlank(person.defaultPhone) && UserPrefs.getCurrentInputUserName().equals(person.defaultPhone)) {
            holder.deleteButton.setVisibility(View.GONE);
        } else {
            holder.deleteButton.setVisibility(View.VISIBLE);
        }

        // The avatar text is derived from defaultPhone, not from the name.
        setAvatar(holder.avatarText, person.defaultPhone);
        holder.nameText.setText(StringUtils2.isNullOrBlank(person.name) ? "" : person.name);
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the position captured at bind time.
                memberListener.onDelete(position);
            }
        });

    }

    public void setMemberListener(OnMemberDeleteListener memberListener) {
        this.memberListener = memberListener;
    }

    @Override
    public int getItemCount() {
        return persons.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindMember((MemberViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMemberHolder(parent, viewType);
    }

    public MemberViewHolder createMemberHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.createcompany_recycle_item, parent, false);
        return new MemberViewHolder(v);
    }

    public interface OnMemberDeleteListener {
        public void onDelete(int pos);
    }

    public class MemberViewHolder extends RecyclerView.ViewHolder {
        public TextView avatarText;
        public TextView nameText;
        public ImageView deleteButton;

        public MemberViewHolder(View itemView) {
            super(itemView);
            avatarText = itemView.findViewById(R.id.tv_icon);
            nameText = itemView.findViewById(R.id.tv_mid_1st_name);
            deleteButton = itemView.findViewById(R.id.iv_member_del_btn);
        }
    }

}
