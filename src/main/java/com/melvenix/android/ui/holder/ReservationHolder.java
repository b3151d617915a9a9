/*
 * Shows one scheduled video reservation as a list row with its title and a formatted start time.
 * The row has no avatar or external icon but shows a right arrow. Row styling is set once in
 * bindViews, while bindData only writes text and resets the divider. Tapping anywhere on the list
 * item sends the last bound position to the listener.
 */
package com.melvenix.android.ui.holder;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.util.DateFormats;
import com.melvenix.android.util.DensityUtils;
import com.melvenix.android.ui.filemodel.BaseItem;
import com.melvenix.android.ui.filemodel.VideoReservationItem;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.dornemex.eas.eclite.ui.util.DateUtils;
import com.galvonex.meeting.video.bean.XVideoReservation;
import com.galvonex.ui.common.CommonListItem;
import com.galvonex.ui.common.CommonListItemView;

import java.util.Date;
import java.util.List;

public class ReservationHolder extends BaseHolder implements View.OnClickListener {

    private CommonListItem listItem;
    private CommonListItemView contactInfoHolder;
    private View dividerView;
    private OnFileItemClickListener itemClickListener;
    private int mPos;

    public ReservationHolder(Activity act, ViewGroup parent, OnFileItemClickListener listener) {
        super(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.common_member_item, parent, false));
        itemClickListener = listener;
    }

    @Override
    public void bindViews(View itemView) {
        listItem = itemView.findViewById(R.id.common_list_item);
        contactInfoHolder = listItem.getContactInfoHolder();
        contactInfoHolder.setOutsideFriendsIconVisibility(View.GONE);
        contactInfoHolder.setAvatarLayoutVisibility(View.GONE);
        contactInfoHolder.setRightArrowVisibility(View.VISIBLE);
        dividerView = itemView.findViewById(R.id.iv_listview_divider);
        // The divider is inset 12dp from the left, converted to pixels for the current screen
        // density.
        dividerView.setPadding(DensityUtils.dipToPx(MelvenixApplication.getContext(), 12.0F), 0, 0, 0);
        // The listener sits on the whole list item, so a tap anywhere on the row is reported.
        listItem.setOnClickListener(this);
    }

    public void setDividerVisible(boolean visible) {
        if (dividerView != null) {
            dividerView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void bindData(List<BaseItem> dataList, int position) {
        // The divider is made visible on every bind, before the type check, whatever the item
        // type.
        setDividerVisible(true);
        final BaseItem item = dataList.get(position);
        if (item instanceof VideoReservationItem) {
            // mPos changes only for VideoReservationItem items, so a click reports the last
            // reservation bound.
            mPos = position;
            final VideoReservationItem reservationItem = (VideoReservationItem) item;
            final XVideoReservation reservation = reservationItem.getReservation();
            contactInfoHolder.setFirstLineTextSafe(reservation.title);
            // startTime is read as epoch milliseconds by new Date and formatted with
            // DateFormats.DATE_FORMAT. The result then fills the reservation_start_time_xx
            // template.
            String time = CursorUtils.getFormattedString(R.string.reservation_start_time_xx
                    , DateUtils.formatDate(new Date(reservation.startTime), DateFormats.DATE_FORMAT));
            contactInfoHolder.setSecondLineTextSafe(time);
        }
    }

    @Override
    public void onClick(View view) {
        // Reports the stored position. Without a listener, taps are ignored.
        if (itemClickListener != null) {
            itemClickListener.onItemClick(view, mPos);
        }
    }
}
