/*
 * Feeds sign records to a ListView through a CheckinRecordAdapter. bindListView creates the
 * adapter and attaches it. The add, clear and set methods change its records, then call
 * notifyDataSetChanged so the list redraws.
 */
package com.galvonex.checkin.homepage.control;

import android.content.Context;
import android.widget.ListView;

import com.galvonex.checkin.data.CheckinSignListData;
import com.galvonex.checkin.homepage.CheckinRecordAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 签到记录Controller
 *
 */

public class CheckinSignListController {

    /**
     * Stays null until bindListView runs, so addData, clearData and setData must come after it.
     */
    private CheckinRecordAdapter adapter = null;

    public void bindListView(Context context, ListView listview) {
        adapter = new CheckinRecordAdapter(context);
        listview.setAdapter(adapter);
    }

    public void addData(CheckinSignListData signListData) {
        adapter.addRecord(signListData);
        adapter.notifyDataSetChanged();
    }

    public void clearData() {
        adapter.setRecords(new ArrayList<CheckinSignListData>());
        adapter.notifyDataSetChanged();
    }

    public void setData(List<CheckinSignListData> signListData) {
        adapter.setRecords(signListData);
        adapter.notifyDataSetChanged();
    }
}
