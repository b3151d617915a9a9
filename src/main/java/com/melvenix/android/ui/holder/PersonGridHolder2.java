/*
 * Shows one meeting member as a grid cell with an avatar and a name. The current user is labelled
 * with the "me" string instead of their name. Members whose status is not 1 get the secondary text
 * color and a visible foreground over the avatar. The holder stores itself as the cell view's tag.
 */
package com.melvenix.android.ui.holder;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.ui.filemodel.BaseItem;
import com.melvenix.android.ui.filemodel.MemberItem;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.galvonex.meeting.common.member.MeetingMember;

import java.util.List;

public class PersonGridHolder2 extends BaseHolder {

    public PersonGridHolder2(Activity act, ViewGroup parent, OnFileItemClickListener listener) {
        super(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.live_person_grid_item, parent, false));
    }

    private TextView nameText;
    private ImageView avatarImage, avatarForegroundImage;

    @Override
    public void bindViews(View itemView) {
        avatarImage = itemView.findViewById(R.id.person_grid_item_avatar);
        avatarForegroundImage = itemView.findViewById(R.id.person_grid_item_avatar_foreground);
        nameText = itemView.findViewById(R.id.person_grid_item_name);
        // With the holder as the tag, code that only has the cell view can get back to this
        // holder.
        itemView.setTag(this);
    }

    @Override
    public void bindData(List<BaseItem> dataList, int position) {
        final BaseItem item = dataList.get(position);
        if (item instanceof MemberItem) {
            final MemberItem memberItem = (MemberItem) item;
            MeetingMember member = memberItem.getMember();
            // A null member leaves the cell showing whatever an earlier bind set.
            if (null != member) {
                // isCurrentMe compares the member's account with the signed-in user, so only that
                // user's own cell gets the "me" label.
                if (!CurrentUser.get().isCurrentMe(member.account)) {
                    nameText.setText(member.personDetail.name);
                } else {
                    nameText.setText(R.string.me);
                }
                // Status 1 picks fc1 and hides the foreground. Any other status, such as 0 or 2,
                // picks fc3 and shows the foreground.
                nameText.setTextColor(1 == member.status ? MelvenixApplication.getContext().getResources().getColor(R.color.fc1)
                        : MelvenixApplication.getContext().getResources().getColor(R.color.fc3));
                avatarForegroundImage.setVisibility(1 == member.status ? View.GONE : View.VISIBLE);

                // ImageLoader.appendSpec adds a spec of 180 to the photo URL; personDetail must be
                // non-null here.
                final String photoUrl = ImageLoader.appendSpec(member.personDetail.photoUrl, 180);
                ImageLoader.loadDefaultImage(MelvenixApplication.getContext(), photoUrl, avatarImage);
            }
        }
    }
}
