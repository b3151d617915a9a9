/*
 * Lists company people, each row showing an avatar, a name and an admin or manager tag. setPersons
 * replaces the list and refreshes it. onCreateViewHolder and onBindViewHolder delegate to the
 * public createHolder and bindPerson, which inflate the person row and fill its three views.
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
import com.melvenix.android.image.ImageLoader;
import com.galvonex.model.PersonInfo;

import java.util.ArrayList;
import java.util.List;

public class CompanyPersonAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private List<PersonInfo> personList = new ArrayList<>();

    /**
     * Finds the row's avatar, name and tag views once per inflated row, so binding does not look
     * them up again.
     */
    public class PersonHolder extends RecyclerView.ViewHolder {
        public ImageView avatarView;

        public TextView nameView;

        public TextView tipsView;

        public PersonHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_user_avatar);
            nameView = (TextView) itemView.findViewById(R.id.tv_user_name);
            tipsView = (TextView) itemView.findViewById(R.id.common_mask_tips_text);
        }
    }

    public CompanyPersonAdapter(Context context) {
        this.mContext = context;
    }

    public PersonHolder createHolder(ViewGroup parent, int viewType) {
        return new PersonHolder(LayoutInflater.from(mContext).inflate(R.layout.company_introduce_person_item, parent, false));
    }

    public void bindPerson(PersonHolder holder, int position) {
        PersonInfo personInfo = personList.get(position);
        ImageLoader.loadDefaultImage(mContext, personInfo.getPhotoUrl(), holder.avatarView);
        // Concatenating with "" gives a String for setText; a null name shows as the text "null".
        holder.nameView.setText("" + personInfo.getName());
        // Admin takes priority over manager, so a person who is both shows only the admin tag. The
        // final else hides and clears the tag, so a recycled row drops the previous person's tag.
        if (personInfo.isAdmin()) {
            holder.tipsView.setVisibility(View.VISIBLE);
            holder.tipsView.setText(R.string.common_mask_tips_admin);
        } else if (personInfo.isManager()) {
            holder.tipsView.setVisibility(View.VISIBLE);
            holder.tipsView.setText(R.string.common_mask_tips_manager);
        } else {
            holder.tipsView.setVisibility(View.GONE);
            holder.tipsView.setText("");
        }

    }

    /**
     * The list is stored by reference. A refresh is requested only when the new list is non-null.
     */
    public void setPersons(List<PersonInfo> personInfos) {
        this.personList = personInfos;
        if (personList != null) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return personList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPerson((PersonHolder) holder, position);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }
}
