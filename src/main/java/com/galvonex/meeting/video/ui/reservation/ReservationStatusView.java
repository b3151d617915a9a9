/*
 * Fills and drives the status panel, inflated from a ViewStub in the host activity, for
 * reservations that are not in the not-started or start-time-close states. The constructor decides
 * once whether the status is displayable. initViews then inflates the panel, requests the
 * creator's contact and applies the status. bindMasterPerson and showStat fill in data that
 * returns later through ReservationPresenter. The bottom button either starts the live for the
 * creator or opens the creator's profile for anyone else.
 */
package com.galvonex.meeting.video.ui.reservation;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.util.DateFormats;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.image.ImageLoader;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.dornemex.eas.eclite.ui.util.DateUtils;
import com.galvonex.meeting.video.bean.XVideoReservationWrap;
import com.galvonex.meeting.video.bean.XVideoStat;

import java.util.Date;

public class ReservationStatusView implements View.OnClickListener{

    private ReservationPresenter presenter;
    private ReservateLiveActivity activity;

    private XVideoReservationWrap reservationWrap;

    private View spaceView, endInfoLayout, bottomLayout;

    private ImageView statusImage;
    private TextView statusText, bottomButton;

    private Person mMasterPerson;

    /**
     * False for a null reservation or the not-started and start-time-close states; while false,
     * initViews and bindMasterPerson touch no views, so the view fields stay null.
     */
    private boolean hasValidStatus;

    public ReservationStatusView(ReservateLiveActivity activity, ReservationPresenter presenter, XVideoReservationWrap reservation){
        this.activity = activity;
        this.presenter = presenter;
        this.reservationWrap = reservation;
        hasValidStatus = this.reservationWrap != null
                && XVideoReservationWrap.ReservationStatus.STATUS_NOT_START != this.reservationWrap.getStatus()
                && XVideoReservationWrap.ReservationStatus.STATUS_START_TIME_CLOSE != this.reservationWrap.getStatus();
    }

    /**
     * amCreator picks the role-specific texts and whether the bottom bar or the spacer is shown;
     * statuses outside these cases only set the button text.
     */
    private void updateStatus(XVideoReservationWrap.ReservationStatus status, boolean amCreator){
        switch (status){
            case STATUS_START_TIME_OUT:
                statusImage.setImageResource(R.drawable.live_reservation_time_out);
                // The creator is told guests are coming, everyone else that the creator is coming;
                // both see the bottom bar with their own button.
                statusText.setText(amCreator ? R.string.reservation_guest_is_coming : R.string.reservation_master_is_coming);
                bottomLayout.setVisibility(View.VISIBLE);
                spaceView.setVisibility(View.GONE);
                break;
            case STATUS_HAS_END:
                statusImage.setImageResource(R.drawable.live_end_im);
                statusText.setText(R.string.reservation_has_end);
                endInfoLayout.setVisibility(View.VISIBLE);
                // For an ended reservation the creator gets a spacer instead of the button bar,
                // while others keep the connect button.
                bottomLayout.setVisibility(amCreator ? View.GONE : View.VISIBLE);
                spaceView.setVisibility(amCreator ? View.VISIBLE : View.GONE);
                // Duration and viewer count are filled in later through showStat.
                presenter.loadLiveStat(reservationWrap.getLiveYzjId());
                break;
            case STATUS_HAS_CANCEL:
                statusImage.setImageResource(R.drawable.live_cancel_im);
                statusText.setText(R.string.reservation_has_cancel);
                bottomLayout.setVisibility(amCreator ? View.GONE : View.VISIBLE);
                spaceView.setVisibility(amCreator ? View.VISIBLE : View.GONE);
                break;
        }
        bottomButton.setText(amCreator ? R.string.live_start_live : R.string.connect_master);
    }

    private void onBottomButtonClick(){
        // Creator status is checked again against the current user at click time.
        if(CurrentUser.get().isCurrentMe(reservationWrap.getCreatorUid())){
            presenter.startLive(reservationWrap.getReservationId());
        }else {
            // Until the creator's contact has loaded, a click here does nothing.
            if(mMasterPerson != null){
                IntentHelper.openUserInfo(activity, mMasterPerson);
            }
        }
    }

    protected void bindMasterPerson(Person person){
        this.mMasterPerson = person;
        // The person is stored even when not shown, so the bottom button can still open the
        // profile.
        if(person != null && hasValidStatus){
            ((TextView) activity.findViewById(R.id.reservation_status_creator_name_tv)).setText(person.name);
            ImageLoader.loadDefaultImage(MelvenixApplication.getContext(),
                    ImageLoader.appendSpec(person.photoUrl, 180),
                    ((ImageView) activity.findViewById(R.id.reservation_status_creator_avater_im))
            );
        }
    }

    protected void initViews(){

        if(hasValidStatus){
            activity.getTitleBar().setTitleBgColorAndStyle(R.color.transparent, false, true);
            activity.getTitleBar().setLeftBtnIconAndText(R.drawable.selector_nav_btn_close_white, "");

            //加载直播创建者数据
            presenter.loadMasterPerson(reservationWrap.getCreatorUid());

            ViewStub viewStub = activity.findViewById(R.id.reservation_status_vs);
            // The panel's views exist only after inflation, so every lookup below must follow it;
            // once inflated the stub is gone, so this method is meant to run once.
            viewStub.inflate();

            ((TextView) activity.findViewById(R.id.reservation_status_title_tv)).setText(reservationWrap.getTitle());
            ((TextView) activity.findViewById(R.id.reservation_status_datetime_tv)).setText(
                    DateUtils.formatDate(new Date(reservationWrap.getStartTime()), DateFormats.DATE_FORMAT)
            );
            spaceView = activity.findViewById(R.id.reservation_status_space_view);

            endInfoLayout = activity.findViewById(R.id.reservation_status_end_info_rl);
            // The end-info block starts hidden and is shown only for an ended reservation.
            endInfoLayout.setVisibility(View.GONE);

            bottomLayout = activity.findViewById(R.id.reservation_status_bottom_ll);
            bottomButton = activity.findViewById(R.id.reservation_status_bottom_tv);
            bottomButton.setOnClickListener(this);
            statusImage = activity.findViewById(R.id.reservation_status_live_status_im);
            statusText = activity.findViewById(R.id.reservation_status_live_status_tv);

            updateStatus(reservationWrap.getStatus(), CurrentUser.get().isCurrentMe(reservationWrap.getCreatorUid()));
        }
    }

    /**
     * Duration is the whole minutes from create to destroy plus one: a difference of 150000 gives
     * 150000 / 60000 = 2 by integer division, shown as 3, and a zero difference shows 1.
     */
    protected void showStat(XVideoStat stat){

        ((TextView)activity.findViewById(R.id.reservation_status_duration_tv))
                .setText(CursorUtils.getFormattedString(R.string.live_duration_xx,
                        1L + (stat.destroyTime - stat.createTime) / (60 * 1000)));

        ((TextView)activity.findViewById(R.id.reservation_status_num_tv))
                .setText(CursorUtils.getFormattedString(R.string.live_see_num_xx, stat.totalNumber));
    }

    @Override
    public void onClick(View v) {
        // Only the bottom button registers this listener, so only its id is handled.
        switch (v.getId()){
            case R.id.reservation_status_bottom_tv:
                onBottomButtonClick();
                break;
        }
    }
}
