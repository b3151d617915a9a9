/*
 * Shows ContactPerson records in a RecyclerView for choosing invitees: each row has a photo, a
 * name, a company and a check image that shows whether the person is in the selection list.
 * onCreateViewHolder and onBindViewHolder hand off to createInviteViewHolder and bindItem. Tapping
 * the check image only reports the person and position to the listener, so the caller keeps the
 * selection, passes it through setSelectedInvitees and refreshes the adapter.
 */
package com.galvonex.contact.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.image.ImageLoader;
import com.dornemex.eas.eclite.model.ContactPerson;

import java.util.List;

public class OneKeyInviteAdapter extends RecyclerView.Adapter {

    /**
     * Stored as given; getItemCount and bindItem read this same list.
     */
    private List<ContactPerson> people;
    private OnInviteItemClickListener listener;
    private Context context;
    /**
     * Supplied by the caller; while it is null, every row shows the unchecked image.
     */
    private List<ContactPerson> selectedInvitees;

    public OneKeyInviteAdapter(List<ContactPerson> people, Context context) {
        this.context = context;
        this.people = people;
    }

    public void setOnInviteItemClickListener(OnInviteItemClickListener listener) {
        this.listener = listener;
    }


    public void bindItem(InviteViewHolder holder, final int position) {

        // An empty list returns before anything is bound to the holder.
        if (people == null | !(people.size() > 0))
            return;

        final ContactPerson person = people.get(position);
        // Passes the generic person drawable as the placeholder for the photo load.
        ImageLoader.loadImageWithSmallPlaceholder(context, person.photoUrl, holder.photo, R.drawable.common_img_people);

        // Empty fields hide their view instead of showing blank text, and both branches set
        // visibility because holders are reused for other people.
        if (TextUtils.isEmpty(person.company_name)) {
            holder.companyText.setVisibility(View.GONE);
        } else {
            holder.companyText.setVisibility(View.VISIBLE);
            holder.companyText.setText(person.company_name);
        }

        if (TextUtils.isEmpty(person.name)) {
            holder.nameText.setVisibility(View.GONE);
        } else {
            holder.nameText.setVisibility(View.VISIBLE);
            holder.nameText.setText(person.name);
        }

        // Membership uses List.contains, so it relies on ContactPerson.equals. When the selection
        // is null or empty, the check background is set to unchecked.
        if (selectedInvitees != null && selectedInvitees.contains(person)) {
            holder.checkView.setBackgroundResource(R.drawable.onekey_invite_checked);
        } else {
            holder.checkView.setBackgroundResource(R.drawable.onekey_invite_uncheck);
        }

        // The listener is replaced on each bind so that it holds this row's person and position;
        // listener must be set before the check image is tapped.
        holder.checkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(person, position);
            }
        });

    }

    public InviteViewHolder createInviteViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the parent but without attaching, so layout params fit the RecyclerView
        // while the RecyclerView adds the view itself.
        return new InviteViewHolder(LayoutInflater.from(context).inflate(R.layout.onekey_invite_recycle_item, parent, false));
    }

    public void setSelectedInvitees(List<ContactPerson> selectedInvitees) {
        this.selectedInvitees = selectedInvitees;
    }

    @Override
    public int getItemCount() {
        return people.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((InviteViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createInviteViewHolder(parent, viewType);
    }

    public class InviteViewHolder extends RecyclerView.ViewHolder {
        ImageView photo;
        ImageView checkView;
        TextView nameText;
        TextView companyText;

        public InviteViewHolder(View itemView) {
            super(itemView);
            photo = (ImageView) itemView.findViewById(R.id.iv_famous_photo);
            checkView = (ImageView) itemView.findViewById(R.id.iv_onekey_invite_check);
            nameText = (TextView) itemView.findViewById(R.id.tv_famous_name);
            companyText = (TextView) itemView.findViewById(R.id.tv_famous_company);
        }
    }

    public interface OnInviteItemClickListener {
        void onItemClick(ContactPerson person, int position);
    }
}
