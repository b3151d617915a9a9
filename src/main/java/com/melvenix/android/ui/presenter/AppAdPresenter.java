/*
 * Loads the ads for the "application" location from the local ad cache through a RequestManager
 * task. It drops inactive ads, ads whose key is stored as true in AdPrefs and ads closed through
 * addCloseKey, then hands the rest to the PortalView, or null when none remain. The running flag
 * is set in the task's run step and cleared in both the success and failure callbacks, and loadAds
 * returns early while it is set. Reloads start from refresh and from bus events for ads of the
 * same location, so onCreate or registerBus must register with the bus first, and onDestroy or
 * onDestroyView cancel the task and unregister.
 */
package com.melvenix.android.ui.presenter;

import com.melvenix.android.dao.CommonAdCache;
import com.melvenix.android.network.RequestManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.prefs.AdPrefs;
import com.melvenix.android.ui.view.PortalView;
import com.melvenix.android.util.AdCache;
import com.melvenix.android.util.BusProvider;
import com.dornemex.eas.eclite.model.CommonAd;
import com.dornemex.eas.eclite.model.CommonAdList;
import com.squareup.otto.Subscribe;
import com.galvonex.utils.AdDisplayPolicy;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class AppAdPresenter implements BaseView {

    /**
     * Target of every showAds call; it must be set through setView before a load finishes, because
     * the callbacks use it without a null check.
     */
    private PortalView view;
    /**
     * Id returned by RequestManager.request for the latest load; onDestroy and onDestroyView
     * cancel that task by this id, and it keeps its default of 0 if no load was ever started.
     */
    private int loadingTaskId;
    /**
     * Marked volatile because it is written in the request's run step and read by whichever thread
     * calls loadAds.
     */
    private volatile boolean running = false;
    /**
     * LinkedHashSet keeps keys in insertion order and ignores duplicates; matching ads are
     * filtered out of every later load.
     */
    private Set<String> closeKeys = new LinkedHashSet<>();

    private void loadAds() {
        // A call made while an earlier load has not reached success or fail is skipped outright;
        // no retry is queued.
        if (running) return;
        loadingTaskId = RequestManager.request(null, new RequestManager.RequestCallback<String>() {

            // Each loadAds call creates a new callback object, so loadedAds starts empty for every
            // load and nothing carries over from an earlier one.
            List<CommonAdList> adLists;
            List<CommonAd> loadedAds = new ArrayList<>();

            @Override
            public void run(String type) throws AbsException {
                loadInBackground(type);
            }


            @Override
            public void success(String type) {
                handleResult(type);
            }

            @Override
            public void fail(String type, AbsException exception) {
                handleFailure(type, exception);
            }

            public void loadInBackground(String type) throws AbsException {
                // Set here rather than in loadAds, so the guard takes effect only once the task
                // has actually started running.
                running = true;
                adLists = CommonAdCache.getInstance().queryAdsByLocation("application");
                // No cached lists leaves loadedAds empty, which handleResult turns into
                // showAds(null).
                if (adLists == null || adLists.isEmpty()) {
                    return;
                }

                for (int i = 0; i < adLists.size(); i++) {
                    CommonAdList list = adLists.get(i);
                    if (list == null || list.ads == null || list.ads.isEmpty()) {
                        continue;
                    }
                    for (CommonAd ad : list.ads) {
                        // Filters run in order: inactive by AdDisplayPolicy, key stored as true in
                        // AdPrefs, then key closed via addCloseKey. An ad with a null key passes
                        // the last two checks, because addCloseKey never stores null.
                        if (!AdDisplayPolicy.isAdActive(ad)) continue;
                        if (ad.key != null && AdPrefs.getBoolean(ad.key)) continue;
                        if (closeKeys.contains(ad.key)) continue;

                        loadedAds.add(ad);
                    }
                }
            }

            public void handleResult(String type) {
                // An empty result is reported as null, so the view receives either null or a
                // non-empty list.
                if (loadedAds == null || loadedAds.isEmpty()) {
                    view.showAds(null);
                } else {
                    List<CommonAd> result = loadedAds;
                    view.showAds(result);
                }

                // Cleared only after the view is updated, so a loadAds call made from inside
                // showAds is still skipped.
                running = false;
            }

            public void handleFailure(String type, AbsException exception) {
                // A failure clears the flag first and then shows no ads, the same outcome as an
                // empty result.
                running = false;
                view.showAds(null);
            }
        });
    }


    /**
     * Reloads from the cache immediately; when the policy says a refresh is due, it also asks
     * AdCache to fetch ads for the location, but the load started here only sees what is cached at
     * this moment.
     */
    public void refresh() {
        loadAds();
        if (AdDisplayPolicy.isRefreshDue()) {
            AdCache.fetchAllAds("application");
        }
    }

    @Override
    public void onAttach() {

    }

    @Override
    public void onDetach() {

    }

    public void setView(PortalView view) {
        this.view = view;
    }

    public PortalView getView() {
        return view;
    }

    public int getLoadingTaskId() {
        return loadingTaskId;
    }

    /**
     * Null keys are ignored. A new key takes effect on the next load; ads already handed to the
     * view stay until then.
     */
    public void addCloseKey(String key) {
        if (key != null) {
            closeKeys.add(key);
        }
    }

    /**
     * Lets equals reject subclasses that override this method, which keeps equality symmetric.
     */
    protected boolean canEqual(Object other) {
        return other instanceof AppAdPresenter;
    }

    public Set<String> getCloseKeys() {
        return closeKeys;
    }

    @Override
    public int hashCode() {
        // Combines view, task id, running flag and close keys with multiplier 59, using 43 for a
        // null reference and 79 or 97 for true or false. Null view, id 0, not running and an empty
        // set give (((1*59+43)*59+0)*59+97)*59+0 = 20954381. Since running and closeKeys change,
        // one presenter's hash changes over its life.
        int PRIME = 59;
        int result = 1;
        Object $view = this.getView();
        result = result * PRIME + ($view == null ? 43 : $view.hashCode());
        result = result * PRIME + this.getLoadingTaskId();
        result = result * PRIME + (this.isRunning() ? 79 : 97);
        Object $closeKeyArray = this.getCloseKeys();
        result = result * PRIME + ($closeKeyArray == null ? 43 : $closeKeyArray.hashCode());
        return result;
    }

    public boolean isRunning() {
        return running;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof AppAdPresenter)) {
            return false;
        } else {
            AppAdPresenter other = (AppAdPresenter) o;
            // Asks the other object whether it accepts this one, so a subclass that narrows
            // canEqual is never equal to a plain AppAdPresenter.
            if (!other.canEqual(this)) {
                return false;
            } else {
                Object this$view = this.getView();
                Object other$view = other.getView();
                if (this$view == null) {
                    if (other$view != null) {
                        return false;
                    }
                } else if (!this$view.equals(other$view)) {
                    return false;
                }

                if (this.getLoadingTaskId() != other.getLoadingTaskId()) {
                    return false;
                } else if (this.isRunning() != other.isRunning()) {
                    return false;
                } else {
                    Object this$closeKeyArray = this.getCloseKeys();
                    Object other$closeKeyArray = other.getCloseKeys();
                    if (this$closeKeyArray == null) {
                        if (other$closeKeyArray != null) {
                            return false;
                        }
                    } else if (!this$closeKeyArray.equals(other$closeKeyArray)) {
                        return false;
                    }

                    return true;
                }
            }
        }
    }

    @Subscribe
    public void onADLoaded(CommonAd ad) {
        // Reacts only to events carrying an ad whose location is "application" in any letter case;
        // null events and other locations are ignored.
        if (ad != null && "application".equalsIgnoreCase(ad.location)) {
            loadAds();
        }
    }

    @Override
    public void onCreate() {
        // Registers this object for onADLoaded; registerBus does the same.
        BusProvider.register(this);
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {
        RequestManager.getInstance().getExecutor().cancelTask(loadingTaskId, true);
        BusProvider.unregister(this);
    }

    @Override
    public void onDestroyView() {
        // Same teardown as onDestroy.
        RequestManager.getInstance().getExecutor().cancelTask(loadingTaskId, true);
        BusProvider.unregister(this);
    }

    @Override
    public void registerBus() {
        BusProvider.register(this);
    }

    @Override
    public String toString() {
        return "AppAdPresenter(mView=" + this.getView() + ", mLoadingTaskId=" + this.getLoadingTaskId() + ", bRunning=" + this.isRunning() + ", mCloseKeyArray=" + this.getCloseKeys() + ")";
    }
}
