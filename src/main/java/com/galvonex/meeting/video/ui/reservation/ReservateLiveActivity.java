/*
 * Hosts both creating a live reservation and viewing an existing one. startCreateReservation
 * passes an optional title hint. startCheckReservation passes the reservation itself. The
 * ReservationPresenter built in onCreate drives the screen; the create and check controllers only
 * build their views when the reservation is absent or present, respectively. Only RESULT_OK
 * results are forwarded to the presenter, and onDestroy lets it release its views.
 */
package com.galvonex.meeting.video.ui.reservation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.hqy.yzj.R;
import com.melvenix.android.ui.MelveNixFragmentActivity;
import com.galvonex.meeting.video.bean.XVideoReservationWrap;

public class ReservateLiveActivity extends MelveNixFragmentActivity {

    private ReservationPresenter reservationPresenter;

    public static void startCreateReservation(Activity context, String title) {
        Intent intent = new Intent(context, ReservateLiveActivity.class);
        // Read by ReservationCreateController as the title hint.
        intent.putExtra("titleName", title);
        context.startActivity(intent);
    }

    public static void startCheckReservation(Activity context, XVideoReservationWrap reservation) {
        Intent intent = new Intent(context, ReservateLiveActivity.class);
        intent.putExtra("xvideoReservation", reservation);
        context.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results skip the presenter and go to the default handling.
        if (resultCode == Activity.RESULT_OK) {
            reservationPresenter.onActivityResult(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must exist before onReset, since the controllers find their stubs by id.
        setContentView(R.layout.xt_live_reservation);
        initTitleBar(this);
        reservationPresenter = new ReservationPresenter(this);
        reservationPresenter.onReset();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is created in onCreate, so this assumes onCreate finished.
        reservationPresenter.onDestroyView();
    }
}
