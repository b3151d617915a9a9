/*
 * Shows the current user's live-stream reservations in a list, dropping any whose status is ended,
 * and switches to an empty-state view when none are left. onReset binds the add button, empty
 * view, adapter and RecyclerView from the host activity. It must run before loadReservations,
 * because refreshList touches those views. loadReservations fetches the list, filters it into the
 * shared reservations field and redraws. A row tap looks up that same field by position and
 * fetches the full reservation before opening it in the check screen, and the add button opens the
 * create screen.
 */
package com.galvonex.meeting.video.ui.reservation;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.hqy.yzj.R;
import com.melvenix.android.ui.adapter.FileItemAdapter;
import com.melvenix.android.ui.filemodel.BaseItem;
import com.melvenix.android.ui.filemodel.VideoReservationItem;
import com.melvenix.android.ui.groupfile.BaseFileFragment;
import com.melvenix.android.ui.holder.BaseHolder;
import com.melvenix.android.util.LoadingDialogHelper;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.galvonex.meeting.video.bean.XVideoReservation;
import com.galvonex.meeting.video.bean.XVideoReservationWrap;
import com.galvonex.meeting.video.control.ReservationApi;

import java.util.ArrayList;
import java.util.List;

/**
 * 预约直播列表
 */

public class ReservationListPresenter extends BaseFileFragment implements View.OnClickListener{

    private View emptyView;
    private RecyclerView mRecyclerView;
    private FileItemAdapter adapter;

    /**
     * Filtered reservations, kept in the same order as the adapter rows, so a tapped row position
     * indexes straight into this list.
     */
    private ArrayList<XVideoReservation> reservations = new ArrayList<>();

    private ReservationListActivity activity;
    public ReservationListPresenter(ReservationListActivity activity){
        this.activity = activity;
    }

    private void refreshList(){
        // When the list is empty the adapter is not touched; only visibility changes, so old rows
        // stay hidden rather than cleared.
        if(reservations.isEmpty()){//当前无预约数据
            emptyView.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        }else {
            emptyView.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);

            List<BaseItem> list = new ArrayList<>();
            //填充预约数据到列表
            for(XVideoReservation reservation : reservations){
                list.add(new VideoReservationItem(reservation));
            }
            adapter.setItems(list);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onViewHidden(){
        // Reloads from the server each time this hook fires.
        loadReservations();
    }

    public void loadReservations(){

        new ReservationApi().listMyReservations(new ReservationApi.ReservationCallback<ArrayList<XVideoReservation>>() {
            @Override
            public void onResult(boolean succ, ArrayList<XVideoReservation> result, String errMsg) {
                // On failure or a null result the previous list is kept, but refreshList still
                // runs below.
                if(succ && result != null){

                    reservations.clear();
                    for(final XVideoReservation reservation : result){

                        XVideoReservationWrap reservationWrap = new XVideoReservationWrap(reservation);
                        // Ended reservations are skipped; for example, three results with one
                        // ended leave two rows.
                        if(XVideoReservationWrap.ReservationStatus.STATUS_HAS_END != reservationWrap.getStatus()){
                            reservations.add(reservation);
                        }
                    }
                }
                refreshList();
            }
        });
    }

    @Override
    public void onReset() {

        activity.findViewById(R.id.live_reservation_addTv).setOnClickListener(this);
        emptyView = activity.findViewById(R.id.live_reservation_no_data);
        adapter = new FileItemAdapter(activity, new BaseHolder.OnFileItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Relies on rows being built in the order of reservations; only the id is taken
                // here, and full details are fetched again.
                openReservation(reservations.get(position).reservationId);
            }
        });

        mRecyclerView = activity.findViewById(R.id.live_reservation_rv);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
    }

    /**
     * The title handed to the create screen is read from the host activity's "titleName" intent
     * extra.
     */
    @Override
    public void onClick(View v) {
        //创建预约直播
        ReservateLiveActivity.startCreateReservation(activity, activity.getIntent().getStringExtra("titleName"));
    }

    public void openReservation(String reservationId){

        LoadingDialogHelper.getInstance().showMessage(activity, CursorUtils.getStringById(R.string.please_waiting), true, false);
        new ReservationApi().getReservation(reservationId, new ReservationApi.ReservationCallback<XVideoReservationWrap>() {
            @Override
            public void onResult(boolean succ, XVideoReservationWrap result, String errMsg) {
                // The waiting dialog is dismissed on every answer; on failure nothing opens and no
                // message is shown.
                LoadingDialogHelper.getInstance().dismissDialog();
                if(succ && result != null){
                    ReservateLiveActivity.startCheckReservation(activity, result);
                }
            }
        });
    }
}
