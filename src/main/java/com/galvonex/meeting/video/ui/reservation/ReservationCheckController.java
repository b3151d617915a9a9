/*
 * Shows a reservation that has not started yet, meaning its status is not-start or
 * start-time-close. For any other status, or a null reservation, initView, updateStatusView and
 * showCreatorInfo do nothing. initView styles the title bar, asks the presenter for the creator,
 * inflates the detail stub, fills in the texts and wires the buttons. The creator gets share and
 * start-early actions plus a cancel menu; everyone else gets a sign-up button. Clicks are routed
 * by comparing the button label with string resources. The presenter calls back into
 * showCreatorInfo and markSignedUp.
 */
package com.galvonex.meeting.video.ui.reservation;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.dailog.ActionPopupWindow;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.ui.baseview.impl.MenuItem;
import com.melvenix.android.util.DateFormats;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.dornemex.eas.eclite.ui.util.DateUtils;
import com.galvonex.meeting.video.bean.XVideoReservationWrap;

import java.util.Date;
import java.util.LinkedHashMap;

public class ReservationCheckController implements View.OnClickListener {

    private TextView leftActionButton;
    private TextView rightActionButton;
    private ReservateLiveActivity activity;
    private ReservationPresenter presenter;
    private XVideoReservationWrap reservation;

    /**
     * Computed once in the constructor; a later status change does not update it.
     */
    private boolean isUpcoming;

    public ReservationCheckController(ReservateLiveActivity activity, ReservationPresenter presenter, XVideoReservationWrap reservation) {
        this.activity = activity;
        this.presenter = presenter;
        this.reservation = reservation;
        // A null reservation counts as not upcoming.
        isUpcoming = this.reservation == null ? false : XVideoReservationWrap.ReservationStatus.STATUS_NOT_START == this.reservation.getStatus() ||
                XVideoReservationWrap.ReservationStatus.STATUS_START_TIME_CLOSE == this.reservation.getStatus();
    }

    /**
     * The popup holds items only for the creator; for anyone else the button that opens it is
     * hidden.
     */
    private void showMorePopup() {
        activity.getTitleBar().getPopUpWindow().showBelow(activity.getTitleBar().getTopRightBtn());
    }

    private void updateStatusView(XVideoReservationWrap reservation) {
        if (isUpcoming) {
            switch (reservation.getStatus()) {
                case STATUS_NOT_START:
                    TextView statusTV = (TextView) activity.findViewById(R.id.reservation_check_status_tv);
                    statusTV.setText(R.string.reservation_not_start);
                    // When the reservation has not started, the creator sees share on the left and
                    // start early on the right.
                    if (CurrentUser.get().isCurrentMe(this.reservation.getCreatorUid())) {
                        leftActionButton.setText(R.string.reservation_continue_share);
                        rightActionButton.setText(R.string.reservation_start_early);
                    }
                    break;
                case STATUS_START_TIME_CLOSE:
                    statusTV = (TextView) activity.findViewById(R.id.reservation_check_status_tv);
                    // The millisecond offset becomes minutes rounded up. Example: 150000 ms /
                    // 60000 = 2, plus 1 gives 3 minutes; 59999 ms gives 1.
                    statusTV.setText(CursorUtils.getFormattedString(R.string.reservation_start_in_xx, 1L + reservation.getStartTimeOffset() / 60000L));
                    if (CurrentUser.get().isCurrentMe(this.reservation.getCreatorUid())) {
                        // This case uses the opposite layout: start early moves to the left and
                        // share to the right.
                        rightActionButton.setText(R.string.reservation_continue_share);
                        leftActionButton.setText(R.string.reservation_start_early);
                    }
                    break;
                default:
                    break;
            }

            // Non-creators only have the left button, and its label and enabled state follow the
            // signup flag.
            if (!CurrentUser.get().isCurrentMe(this.reservation.getCreatorUid())) {
                if (this.reservation.signup) {
                    leftActionButton.setText(R.string.reservation_has_signup);
                    leftActionButton.setEnabled(false);
                } else {
                    leftActionButton.setText(R.string.reservation_signup);
                    leftActionButton.setEnabled(true);
                }
            }
        }
    }

    /**
     * A null person, or a reservation that is not upcoming, leaves the views untouched.
     */
    protected void showCreatorInfo(Person person) {
        if (person != null && isUpcoming) {
            ((TextView) activity.findViewById(R.id.reservation_check_creator_name_tv)).setText(person.name);
            ImageLoader.loadDefaultImage(MelvenixApplication.getContext(), ImageLoader.appendSpec(person.photoUrl, 180),
                    (ImageView) activity.findViewById(R.id.reservation_check_creator_avater_im));
        }
    }

    protected void initView() {
        if (isUpcoming) {
            activity.getTitleBar().setTitleBgColorAndStyle(R.color.fc6, false, true);
            activity.getTitleBar().setLeftBtnIconAndText(R.drawable.selector_nav_btn_back_dark, "");
            activity.getTitleBar().setRightBtnText(R.string.more);
            activity.getTitleBar().setRightBtnTextColor(R.color.fc1);

            presenter.loadMasterPerson(reservation.getCreatorUid());
            ((ViewStub) activity.findViewById(R.id.reservation_check_vs)).inflate();
            ((TextView)activity.findViewById(R.id.reservation_check_title_tv)).setText(reservation.getTitle());
            ((TextView)activity.findViewById(R.id.reservation_check_datetime_tv)).setText(
                    DateUtils.formatDate(new Date(reservation.getStartTime()), DateFormats.DATE_FORMAT));
            // An empty description is replaced by the no-more-info text.
            String descripText = TextUtils.isEmpty(reservation.getDescription()) ? CursorUtils.getStringById(R.string.no_more_info) : reservation.getDescription();
            ((TextView)activity.findViewById(R.id.reservation_check_descrip_tv)).setText(descripText);
            // These buttons exist only after the stub is inflated above.
            leftActionButton = (TextView) activity.findViewById(R.id.reservation_check_bottom_tv1);
            rightActionButton = (TextView) activity.findViewById(R.id.reservation_check_bottom_tv2);

            leftActionButton.setOnClickListener(this);
            rightActionButton.setOnClickListener(this);
            activity.getTitleBar().getTopRightBtn().setOnClickListener(this);
            // Non-creators lose the right button and the More button, so only the left action
            // remains.
            if (!CurrentUser.get().isCurrentMe(reservation.getCreatorUid())) {
                rightActionButton.setVisibility(View.GONE);
                activity.getTitleBar().getTopRightBtn().setVisibility(View.GONE);
            } else {
                // A single menu entry. Picking it closes the popup and asks the presenter to
                // confirm the cancellation.
                LinkedHashMap<Integer, Integer> items = new LinkedHashMap<>();
                items.put(R.string.cancel_reservation, null);
                activity.getTitleBar().getPopUpWindow().setActionItemsFromMap(activity, items, new ActionPopupWindow.ItemActionListener() {
                    @Override
                    public void onItemAction(MenuItem item, int position) {
                        activity.getTitleBar().getPopUpWindow().dismiss();
                        presenter.confirmCancel(reservation.getReservationId());
                    }
                });
                activity.getTitleBar().getPopUpWindow().setListBackground(R.drawable.message_bg_list);
                activity.getTitleBar().getPopUpWindow().setListMargins(
                        activity.getResources().getDimensionPixelOffset(R.dimen.popmenu_margin_top),
                        activity.getResources().getDimensionPixelOffset(R.dimen.popmenu_margin_right),
                        0);
            }
            // The labels are set last. onClick reads them to decide which action to run.
            updateStatusView(reservation);
        }
    }

    /**
     * Does not check isUpcoming, so it relies on initView having assigned leftActionButton.
     */
    protected void markSignedUp() {
        leftActionButton.setText(R.string.reservation_has_signup);
        leftActionButton.setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_right:
                showMorePopup();
                break;
            case R.id.reservation_check_bottom_tv1:
                // The action depends on the button's current text, not its position. Changing one
                // of these strings changes which branch matches. Sharing passes request code
                // 10002.
                if (CursorUtils.getStringById(R.string.reservation_continue_share).equals(leftActionButton.getText())) {
                    presenter.shareReservation(reservation.getReservationId(), reservation.videoReservation, 10002);
                } else if (CursorUtils.getStringById(R.string.reservation_start_early).equals(leftActionButton.getText())) {
                    presenter.confirmEarlyStart(reservation.getReservationId());
                } else if (CursorUtils.getStringById(R.string.reservation_signup).equals(leftActionButton.getText())) {
                    // A has-signed-up label matches no branch, so nothing happens.
                    presenter.loadStat(reservation.getReservationId());
                }
                break;
            case R.id.reservation_check_bottom_tv2:
                if (CursorUtils.getStringById(R.string.reservation_continue_share).equals(rightActionButton.getText())) {
                    presenter.shareReservation(reservation.getReservationId(), reservation.videoReservation, 10002);
                } else if (CursorUtils.getStringById(R.string.reservation_start_early).equals(rightActionButton.getText())) {
                    presenter.confirmEarlyStart(reservation.getReservationId());
                }
                break;
            default:
                break;
        }
    }
}
