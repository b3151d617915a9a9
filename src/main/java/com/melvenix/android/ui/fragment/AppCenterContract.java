/*
 * Declares the presenter and view pair for the app center screen. The view methods are the calls
 * the presenter makes to push load state, ads, the total count and footer visibility.
 */
package com.melvenix.android.ui.fragment;

import com.melvenix.android.base.BasePresenter;
import com.melvenix.android.base.Callback;
import com.melvenix.android.ui.view2.LoadMoreView;
import com.dornemex.eas.eclite.model.CommonAd;

import java.util.List;

public class AppCenterContract {

    /**
     * Adds nothing to BasePresenter, so any BasePresenter contract applies unchanged.
     */
    interface AppCenterPresenter extends BasePresenter {

    }

    interface AppCenterView extends Callback<BasePresenter> {

        void setLoadState(LoadMoreView.LoadState state);

        void showAds(List<CommonAd> commonAdList);

        void setTotalCount(int total);

        void setFooterVisibility(int visibility);
    }
}
