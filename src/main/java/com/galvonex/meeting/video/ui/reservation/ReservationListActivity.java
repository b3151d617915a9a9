/*
 * Lists the user's own reserved live videos through a ReservationListPresenter. The presenter is
 * created in onCreate and bound with onReset after the layout is set. Every onResume, including
 * the first one after onCreate, calls onViewHidden on the presenter.
 */
package com.galvonex.meeting.video.ui.reservation;

import android.os.Bundle;

import com.hqy.yzj.R;
import com.melvenix.android.ui.MelveNixFragmentActivity;
import com.melvenix.android.ui.groupfile.BaseFileFragment;

/**
 * 我预定的视频直播
 */
public class ReservationListActivity extends MelveNixFragmentActivity {

    private BaseFileFragment presenter;

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        getTitleBar().setTopTitle(R.string.reservation_mine);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xt_reservation_list);
        initTitleBar(this);
        // The presenter is held as BaseFileFragment, so only its base methods are called here.
        presenter = new ReservationListPresenter(this);
        presenter.onReset();
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.onViewHidden();
    }
}
