/*
 * Binds an audio/video room entry to a list row. bindViews caches the row's child views once, and
 * bindData fills them from a RoomItem at a given position and restarts the elapsed-time counter. A
 * click on the root view reports the last bound position to the listener. Entries that are not
 * RoomItems leave the row untouched.
 */
package com.melvenix.android.ui.holder;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.ui.filemodel.BaseItem;
import com.melvenix.android.ui.filemodel.RoomItem;
import com.melvenix.android.ui.view2.TimerTextView;

import java.util.List;

public class AvRoomHolder extends BaseHolder implements View.OnClickListener {

    private ImageView avatarImage;

    private ImageView typeIcon;

    private TextView titleText;

    private TextView joinStatusText;

    private TextView numberText;

    private TimerTextView timerText;

    /**
     * Position of the last RoomItem bound; onClick reports this value, not the adapter's current
     * position.
     */
    private int mPos;
    private OnFileItemClickListener listener;
    private Context activity;

    public AvRoomHolder(Activity activity, ViewGroup parent, OnFileItemClickListener listener) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.common_av_room_item, parent, false));
        this.listener = listener;
        this.activity = activity;
    }

    @Override
    public void bindViews(View itemView) {
        typeIcon = (ImageView) itemView.findViewById(R.id.av_type_im);
        titleText = (TextView) itemView.findViewById(R.id.first_line_text);

        joinStatusText = (TextView) itemView.findViewById(R.id.av_join_status_tv);
        numberText = (TextView) itemView.findViewById(R.id.av_number_2);
        timerText = (TimerTextView) itemView.findViewById(R.id.av_timer);

        avatarImage = (ImageView) itemView.findViewById(R.id.avatar);

        // The holder handles the click itself and forwards it through onClick.
        itemView.findViewById(R.id.root_view).setOnClickListener(this);
    }

    @Override
    public void bindData(List<BaseItem> list, int pos) {
        BaseItem item = list.get(pos);
        if (item instanceof RoomItem) {
            mPos = pos;
            RoomItem room = (RoomItem) item;
            ImageLoader.loadDefaultImage(MelvenixApplication.getContext(), room.getRoomAvater(), avatarImage);
            // Type 0 selects the voice icon and colour fc13, and any other type gets the live icon
            // and fc14. The timer's colour expression is written the other way round but gives the
            // same colour as the join text.
            typeIcon.setImageResource(room.getType() == 0 ? R.drawable.av_type_voice : R.drawable.av_type_live);
            joinStatusText.setTextColor(activity.getResources().getColor(room.getType() == 0 ? R.color.fc13 : R.color.fc14));
            timerText.setTextColor(activity.getResources().getColor(room.getType() != 0 ? R.color.fc14 : R.color.fc13));

            titleText.setText(room.getTitleName());
            if (room.isJoin()) {
                joinStatusText.setText(R.string.meeting_has_join);
            } else {
                joinStatusText.setText(R.string.meeting_is_going);
            }
            numberText.setText(String.valueOf(room.getUserCnt()));
            // Stopping first clears any count still running from the room this recycled row showed
            // before.
            timerText.stopTimer();
            // Integer division drops the remainder, so a duration of 90500 becomes 90.
            timerText.startCountUp(room.getDuration() / 1000L);
        }
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onItemClick(v, mPos);
        }
    }
}
