/*
 * Pairs a view callback, told when user ids and a portal model finish loading, with an empty
 * presenter interface built on the base presenter.
 */
package com.dornemex.eas.eclite.ui;

import com.melvenix.android.base.BasePresenter;
import com.melvenix.android.base.Callback;
import com.dornemex.eas.eclite.model.PortalModel;

public class AppDetailContract {

    interface AppDetailViewContract extends Callback<BasePresenter> {
        void onIdsLoaded(boolean result, String[] userIds);
        void onPortalLoaded(PortalModel model);
    }

    interface AppDetailPresenterContract extends BasePresenter {

    }
}
