/*
 * Fetches cached pop-up ads and shows the first eligible one in the shared ad dialog. loadAds must
 * be the entry point because it stores the context that the result handler and the dialog use; the
 * request's run step queries the cache and its success step hands the list to showPopAd. showPopAd
 * skips ads already marked in ad preferences or lacking a picture, prepares the dialog, and
 * displays it only when two settings flags are both off.
 */
package com.galvonex.popad;

import android.content.Context;
import android.text.TextUtils;

import com.melvenix.android.dao.CommonAdCache;
import com.melvenix.android.network.RequestManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.prefs.AdPrefs;
import com.melvenix.android.prefs.AppSettings;
import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.eas.eclite.model.CommonAd;
import com.dornemex.eas.eclite.model.CommonAdList;
import com.galvonex.popad.dialog.PopAdDialog;
import com.galvonex.utils.Logger;

import java.util.List;

public class PopAdLoader {
    private int requestId = 1;
    private Context context;
    private List<CommonAdList> popAds = null;

    private void loadPopAds() {
        requestId = RequestManager.request(null,
                new RequestManager.RequestCallback() {

                    List<CommonAdList> ads;

                    public void queryAds(String param) throws AbsException {
                        ads = CommonAdCache.getInstance().queryAds(
                                "pop", false);
                    }

                    public void handleResult(String result) {
                        // Drops the result if the screen that started the load is finishing, so no
                        // dialog is prepared for a closing activity.
                        if (ActivityUtils.isContextFinishing(PopAdLoader.this.context))
                            return;
                        popAds = ads;
                        if (popAds == null || popAds.isEmpty())
                            return;

                        try {
                            // Any exception while building or showing the dialog is logged and
                            // swallowed so it does not escape the callback.
                            showPopAd(popAds);
                        } catch (Exception e) {
                            Logger.debug("CommonAd", "CommonAd 报错了", e);
                        }
                    }

                    public void onError(String event_guid, AbsException e) {
                    }

                    @Override
                    public void run(Object param) throws AbsException {
                        queryAds((String) param);
                    }

                    @Override
                    public void success(Object result) {
                        handleResult((String) result);
                    }

                    @Override
                    public void fail(Object error_code, AbsException e) {
                        onError((String) error_code, e);
                    }

                });
    }

    private void showPopAd(List<CommonAdList> ads) {
        List<CommonAd> popAds = CommonAdList
                .getCommonAdsByModule(ads, "pop");
        if (popAds == null || popAds.isEmpty())
            return;
        // Only the first ad of the pop module is considered; if it is ineligible, later ones are
        // not tried.
        CommonAd ad = popAds.get(0);
        // An ad whose key is marked true in ad preferences was already shown with close type 1, so
        // it is skipped here.
        if (ad == null || AdPrefs.getBoolean(ad.key)
                || TextUtils.isEmpty(ad.pictureUrl))
            return;

        TrackUtils.reportAdType("pop", ad.key);
        PopAdDialog checkinAdDialog = PopAdDialog.getInstance(context);
        // showAd only stores the ad, with no dismiss listener, and marks the dialog ready; it does
        // not display it.
        checkinAdDialog.showAd(ad, null);

        if (!AppSettings.isEnableV9() && !UserPrefs.isUnusedFlagOff()) {
            PopAdDialog.getInstance(context).show();
        }

        // Close type 1 marks the ad key once the ad has been prepared, so the check above skips it
        // on every later load.
        if (1 == ad.closeType) {
            AdPrefs.putBoolean(ad.key, true);
        }
    }

    public void loadAds(Context ctx) {
        context = ctx;
        loadPopAds();
    }
}
