/*
 * Shows a list of Person entries in a RecyclerView, each as a name and an avatar image. The list
 * stays empty until setMembers supplies data. setMembers then redraws every row.
 */
package com.galvonex.ui.activity.f2fCreateGroup;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.image.ImageLoader;
import com.dornemex.eas.eclite.model.Person;

import java.util.List;

public class ParticipantAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private List<Person> members;

    public ParticipantAdapter(Context context) {
        this.mContext = context;
    }


    @Override
    public ParticipantViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ParticipantViewHolder(LayoutInflater.from(mContext).inflate(R.layout.f2f_participant_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ParticipantViewHolder) holder, position);
    }


    /**
     * A null entry returns early, leaving whatever the reused holder already showed. userName is
     * used first and name second. If both are empty, the text is not changed.
     */
    public void bindViewHolder(ParticipantViewHolder holder, int position) {
        Person person = members.get(position);
        if (person == null){
            return;
        }
        if (!TextUtils.isEmpty(person.userName)) {
            holder.nameText.setText(person.userName);
        } else if (!TextUtils.isEmpty(person.name)) {
            holder.nameText.setText(person.name);
        }
        // Loads the avatar with the application context and shows the common person drawable while
        // loading.
        ImageLoader.loadImageWithSmallPlaceholder(MelvenixApplication.getContext(), person.photoUrl,
                holder.avatarView, R.drawable.common_img_people);
    }

    /**
     * Stores the caller's list reference as given and refreshes every row. Changes made to that
     * list later are only shown after another notify call.
     */
    public void setMembers(List<Person> members) {
        this.members = members;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Treating a null list as zero items lets the adapter be attached before any members have
        // arrived.
        return members == null ? 0 : members.size();
    }

    class ParticipantViewHolder extends RecyclerView.ViewHolder {

        TextView nameText;
        ImageView avatarView;

        public ParticipantViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.name);
            avatarView = itemView.findViewById(R.id.avatar);
        }
    }
}
