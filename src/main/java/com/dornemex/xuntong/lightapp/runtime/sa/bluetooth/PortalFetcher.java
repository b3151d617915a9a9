/*
 * Supplies app portal data and hybrid-enable status to callers through callbacks. fetchPortal
 * answers from the local PortalModelDao when a record for the app id exists. Otherwise it requests
 * the record over the network and writes the fetched model through the DAO before passing it on.
 * checkHybridEnabled asks the server, using the current user's open_eid and the app id, and
 * reports whether any response data came back. Both methods work asynchronously and return
 * nothing, and either callback may be null.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.bluetooth;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.melvenix.android.dao.PortalModelDao;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.model.PortalModel;
import com.galvonex.lightapp.LightInfoRequest;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.request.GetEnableHybridAppReq;

public class PortalFetcher {
    private Handler mUiHandler = new Handler(Looper.getMainLooper());

    public void fetchPortal(@NonNull String appId, final PortalCallback callback) {
        PortalModelDao portalModelDao = new PortalModelDao("");
        final PortalModel local = portalModelDao.findByAppId(appId);
        // Only a missing local record triggers a request; a stored one is returned as is, without
        // refreshing from the server.
        if (local == null) {
            LightInfoRequest req = new LightInfoRequest(appId, new NetworkResponse2.RequestCallback<PortalModel>() {
                @Override
                protected void onSuccess(PortalModel portal) {
                    handleSuccess(portal);
                }

                @Override
                protected void onError(NetworkException error) {
                    if (callback != null) {
                        callback.onFail(error.getErrorMessage());
                    }
                }

                // Writes the fetched portal through the DAO before notifying the callback.
                protected void handleSuccess(PortalModel portal) {
                    PortalModelDao portalModelDao = new PortalModelDao("");
                    portalModelDao.updateItem(portal);
                    if (callback != null) {
                        callback.onPortal(portal);
                    }
                }
            });
            RequestManager.getInstance().executeAsync(req);
        }
        else {
            if (callback != null) {
                // Posting to the main looper delivers the stored result on the UI thread and
                // deferred, like the network path.
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onPortal(local);
                    }
                });
            }
        }
    }

    public interface PortalCallback {
        void onPortal(PortalModel portal);

        void onFail(String error);
    }

    public void checkHybridEnabled(String appId, final HybridCheckCallback callback) {
        NetworkResponse2.RequestCallback<GetEnableHybridAppReq.ResponseData> stub = new NetworkResponse2.RequestCallback<GetEnableHybridAppReq.ResponseData>() {

            @Override
            protected void onSuccess(GetEnableHybridAppReq.ResponseData data) {
                handleSuccess(data);
            }

            @Override
            protected void onError(NetworkException error) {
                if (callback != null) {
                    callback.onFail(error.getErrorMessage());
                }
            }

            protected void handleSuccess(GetEnableHybridAppReq.ResponseData result) {
                if (callback != null) {
                    // Enabled means only that the response carried data; its fields are not
                    // inspected, so any non-null payload counts as enabled.
                    callback.onResult(result != null);
                }
            }
        };

        GetEnableHybridAppReq req = new GetEnableHybridAppReq(stub);
        // The request is scoped by the current user's open_eid, read when this method runs.
        req.setEId(CurrentUser.get().open_eid);
        req.setAppId(appId);

        RequestManager.getInstance().executeAsync(req);
    }

    public interface HybridCheckCallback {
        void onResult(boolean enabled);

        void onFail(String error);
    }
}
