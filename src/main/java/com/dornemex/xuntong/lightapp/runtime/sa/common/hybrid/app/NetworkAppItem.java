/*
 * Provides an AppItem whose page is a URL fetched at runtime rather than an unpacked package.
 * setupByAppId sends an AppRequest carrying the app id and the current user's open_eid
 * asynchronously. On success the returned URL becomes the first load URL and the callback gets
 * onAvailable; on a network error it gets onSetupError. Apart from the first load URL, the getters
 * return fixed values (null, 0 or an empty path), and setup, setBaseServerPath and setRouters do
 * nothing.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.app;

import android.content.Context;
import android.util.Pair;

import com.melvenix.android.domain.AppPackageInfo;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.HybridCallback;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.request.AppRequest;

import java.util.List;

public class NetworkAppItem implements AppItem {
    /**
     * Set only by setFirstLoadUrl or by a successful setupByAppId response; null until then.
     */
    private String firstLoadUrl;

    @Override
    public boolean isUnZip() {
        return false;
    }

    @Override
    public List<Pair<String, String>> getRouterList() {
        return null;
    }

    @Override
    public String getAppId() {
        return null;
    }

    @Override
    public String getBaseServerPath() {
        return null;
    }

    @Override
    public String getFirstLoadUrl() {
        return firstLoadUrl;
    }

    @Override
    public Integer getVersion() {
        return null;
    }

    @Override
    public Integer getChannel() {
        return 0;
    }

    @Override
    public String getZipPath() {
        return "";
    }

    @Override
    public String getTitlePbColor() {
        return null;
    }

    @Override
    public String getTitleBgColor() {
        return null;
    }

    @Override
    public String getAppDir() {
        return null;
    }

    @Override
    public void setBaseServerPath(String path) {

    }

    @Override
    public void setFirstLoadUrl(String firstLoadUrl) {
        this.firstLoadUrl = firstLoadUrl;
    }

    @Override
    public void setRouters(String routers) {

    }

    @Override
    public void setup(Context context, String env, AppPackageInfo appInfo, HybridCallback callback) {

    }

    @Override
    public void setupByAppId(Context context, String env, String appId, final HybridCallback callback) {
        // A network error reports code 500 with no AppItem, as WebAppManager does for its own
        // requests.
        AppRequest request = new AppRequest(new NetworkResponse2.RequestCallback() {

            @Override
            protected void onError(NetworkException e) {
                e.printStackTrace();
                if (callback != null) {
                    callback.onSetupError(500, e.getErrorMessage(), null);
                }
            }

            @Override
            protected void onSuccess(Object result) {
                // The response must be an AppRequest.TicketResult; any other type throws
                // ClassCastException here.
                handleResult((AppRequest.TicketResult) result);
            }

            protected void handleResult(AppRequest.TicketResult result) {
                String url = result.getUrl();
                String bgColor = result.getTitleBgColor();
                String pbColor = result.getTitlePbColor();

                // Stored before onAvailable so that the callback can already read it through
                // getFirstLoadUrl.
                NetworkAppItem.this.firstLoadUrl = url;

                if (callback != null) {
                    callback.onAvailable(NetworkAppItem.this);
                }
            }
        });

        request.setAppid(appId);
        // CurrentUser.get() must return a user at this point, since its open_eid goes into the
        // request.
        request.setMid(CurrentUser.get().open_eid);
        // Returns at once; the outcome only reaches the caller through the callback above.
        RequestManager.getInstance().executeAsync(request);
    }
}
