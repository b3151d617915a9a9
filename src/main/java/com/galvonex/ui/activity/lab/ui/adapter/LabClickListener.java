package com.galvonex.ui.activity.lab.ui.adapter;

/**
 * Callback that receives the LabItem of the row that was tapped.
 */
public interface LabClickListener {
    /*点击该item*/
    void onItemClick(LabItem item);
}
