/*
 * Loads the ads stored under "appcenter" and hands them to the views. loadAds calls
 * AdCache.fetchAllAds and then starts a RequestManager request. The request's run step reads the
 * ad list from CommonAdCache into a field of the callback. success raises GET_AD_SUCCESS with that
 * list, and fail raises GET_AD_FAIL. onDispatch turns these events into AdView calls and skips
 * views that implement only AppCenterView.
 */
package com.melvenix.android.ui.portal.appcenter;

import android.os.Message;

import com.melvenix.android.dao.CommonAdCache;
import com.melvenix.android.network.RequestManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.appcenter.WeakPresenter;
import com.melvenix.android.util.AdCache;
import com.dornemex.eas.eclite.model.CommonAdList;

import java.util.List;

public class AppCenterPresenter extends WeakPresenter<AppCenterPresenter.AppCenterView, AppCenterPresenter.AdEvent> {


    public enum AdEvent {
        GET_AD_SUCCESS, GET_AD_FAIL
    }

    public interface AppCenterView {

        void reloadPortal();
    }


    public interface AdView extends AppCenterView {

        void onAdsLoaded(List<CommonAdList> adList);

        void onAdLoadFail();

    }


    @Override
    protected void handleUiMessage(Message msg) {

    }

    public void loadAds() {
        AdCache.fetchAllAds("appcenter");
        RequestManager.request(null, new RequestManager.RequestCallback<Object>() {

            // run fills this field and success reads it. Each loadAds call builds a new callback,
            // so each call has its own list.
            List<CommonAdList> adList = null;


            @Override
            public void run(Object param) throws AbsException {
                adList = CommonAdCache.getInstance().queryAds("appcenter", true);
            }

            @Override
            public void success(Object param) {
                // If the query returns null, no event is raised, so the view gets neither
                // onAdsLoaded nor onAdLoadFail.
                if (adList != null) {
                    notifyListeners(AdEvent.GET_AD_SUCCESS, new Object[]{adList});

                }
            }

            @Override
            public void fail(Object param, AbsException e) {
                notifyListeners(AdEvent.GET_AD_FAIL);
            }
        });

    }

    @Override
    protected void onDispatch(AppCenterView view, AdEvent event, Object... args) {
        switch (event) {
            case GET_AD_SUCCESS:
                // args[0] must be the List<CommonAdList> that success wraps in the Object array,
                // because the cast is unchecked.
                if (view instanceof AdView) {
                    ((AdView) view).onAdsLoaded((List<CommonAdList>) args[0]);
                }
                break;
            case GET_AD_FAIL:
                if (view instanceof AdView) {
                    ((AdView) view).onAdLoadFail();
                }
                break;
        }
    }
}
