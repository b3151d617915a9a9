/*
 * Shows one participant of a live video session: name, external icon, avatar, and a right button
 * whose label and enabled state follow the member's video status. bindViews styles the button,
 * hides the second line and arrow, and shows the divider once per holder. bindData then sets only
 * per-member content. A tap on the right button goes to the listener with the position stored by
 * the last bind of a VideoStatusMemberItem.
 */
package com.melvenix.android.ui.holder;

import android.app.Activity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.ui.filemodel.BaseItem;
import com.melvenix.android.ui.filemodel.VideoStatusMemberItem;
import com.dornemex.eas.eclite.model.Person;
import com.galvonex.ui.common.CommonListItem;
import com.galvonex.ui.common.CommonListItemView;

import java.util.List;

public class LiveMemberHolder extends BaseHolder implements View.OnClickListener {

    private CommonListItem listItem;
    private CommonListItemView contactInfoHolder;
    private View dividerView;
    private OnFileItemClickListener itemClickListener;
    private int mPos;

    public LiveMemberHolder(Activity act, ViewGroup parent, OnFileItemClickListener listener) {
        super(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.common_member_item, parent, false));
        itemClickListener = listener;
    }

    @Override
    public void bindViews(View itemView) {
        listItem = itemView.findViewById(R.id.common_list_item);
        contactInfoHolder = listItem.getContactInfoHolder();
        dividerView = itemView.findViewById(R.id.iv_listview_divider);

        // Styling here rather than in bindData means every bind reuses the same text colors, 13sp
        // text size and background without setting them again.
        contactInfoHolder.setRightButtonVisibility(View.VISIBLE);
        contactInfoHolder.getRightButton().setTextColor(MelvenixApplication.getContext().getResources().getColorStateList(R.color.selector_live_connect_color));
        contactInfoHolder.getRightButton().setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        contactInfoHolder.getRightButton().setBackgroundResource(R.drawable.selector_live_member_connect);
        // The cast requires the right button's layout params to be RelativeLayout params. The
        // right margin is set to zero and the params are written back so the change takes effect.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contactInfoHolder.getRightButton().getLayoutParams();
        params.rightMargin = 0;
        contactInfoHolder.getRightButton().setLayoutParams(params);
        // The holder itself is the button's click listener, so onClick receives the button view.
        contactInfoHolder.getRightButton().setOnClickListener(this);
        contactInfoHolder.getSecondLineText().setVisibility(View.GONE);
        contactInfoHolder.setRightArrowVisibility(View.GONE);
        setDividerVisible(true, false);
    }

    @Override
    public void bindData(List<BaseItem> dataList, int position) {
        final BaseItem item = dataList.get(position);
        if (item instanceof VideoStatusMemberItem) {
            // Stored only for VideoStatusMemberItem items; for other items the earlier position
            // stays.
            mPos = position;
            final VideoStatusMemberItem videoMemberItem = (VideoStatusMemberItem) item;
            // personDetail is read without a null check, so each VideoStatusMemberItem must carry
            // a member with details or binding throws.
            final Person person = videoMemberItem.getMember().personDetail;
            contactInfoHolder.setFirstLineTextSafe(person.name);
            int visibility = person.isExtPerson() ? View.VISIBLE : View.GONE;
            contactInfoHolder.setOutsideFriendsIconVisibility(visibility);
            // ImageLoader.appendSpec adds a spec of 180 to the avatar URL before loading.
            final String photoUrl = ImageLoader.appendSpec(person.photoUrl, 180);
            ImageLoader.loadDefaultImage(MelvenixApplication.getContext(), photoUrl, contactInfoHolder.getAvatar());

            // Request shows an enabled connect label. Connecting shows a disabled label so a
            // repeat tap can't be sent. Connected shows an enabled disconnect label. Any other
            // status blanks the text but keeps whatever enabled state an earlier bind left.
            switch (videoMemberItem.getStatus()) {
                case STATUS_VIDEO_REQUEST:
                    contactInfoHolder.getRightButton().setText(R.string.live_connect);
                    contactInfoHolder.getRightButton().setEnabled(true);
                    break;
                case STATUS_VIDEO_CONNECTING:
                    contactInfoHolder.getRightButton().setText(R.string.live_connecting);
                    contactInfoHolder.getRightButton().setEnabled(false);
                    break;
                case STATUS_VIDEO_CONNECTED:
                    contactInfoHolder.getRightButton().setText(R.string.live_disconnect);
                    contactInfoHolder.getRightButton().setEnabled(true);
                    break;
                default:
                    contactInfoHolder.getRightButton().setText("");
                    break;
            }
        }
    }

    /**
     * Only toggles visibility; showEdge has no effect on this layout. Does nothing when the
     * divider view is missing.
     */
    public void setDividerVisible(boolean visible, boolean showEdge) {
        if (dividerView != null) {
            dividerView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // Forwards the button view and stored position. The listener must map that position back
        // to the member to act on its status.
        if (itemClickListener != null) {
            itemClickListener.onItemClick(view, mPos);
        }
    }
}
