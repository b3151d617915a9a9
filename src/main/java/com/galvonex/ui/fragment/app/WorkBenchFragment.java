package com.galvonex.ui.fragment.app;

import com.melvenix.android.ui.fragment.XTApplicationFragment;

/**
 * The app tab of the home screen when the team's app tab is on: the app centre shown inside the
 * home screen (not standalone, unlike WorkTableActivity's).
 */
public class WorkBenchFragment extends XTApplicationFragment {

    public static WorkBenchFragment newInstance() {
        return new WorkBenchFragment();
    }
}
