/*
 * Loads an app's details by id, then opens one of two activation screens and answers the page
 * asynchronously. execute keeps the callback open, stores the requested type and asks the
 * AppExpirePresenter, which is registered in the constructor, for the app detail. The presenter
 * answers through onAppDetailLoaded or onGetAppDetailFail. Type 0 opens DredgeAppActivity
 * directly, while type 1 first fetches the app's open authorization and passes it to
 * DredgeAppChangeActivity. Each path ends by dispatching mResponse.
 */
package com.dornemex.xuntong.lightapp.runtime.jsbridge.operation;

import android.app.Activity;
import android.content.Intent;

import com.hqy.yzj.R;
import com.melvenix.android.ui.activity.DredgeAppActivity;
import com.melvenix.android.ui.activity.DredgeAppChangeActivity;
import com.melvenix.android.ui.appcenter.AppExpirePresenter;
import com.melvenix.android.ui.appcenter.OpenAppPresenter;
import com.melvenix.android.util.SystemUtils;
import com.dornemex.eas.eclite.message.openserver.AppAuthInfoResponse.AuthInfo;
import com.dornemex.eas.eclite.model.PortalModel;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsResponse;

import org.json.JSONObject;

public class DredgeAppOperation extends BaseOperation implements AppExpirePresenter.AppDetailView {

    /**
     * Written by execute and read later in onAppDetailLoaded. The value held when the detail
     * arrives decides which screen opens.
     */
    private int type = 0;
    /**
     * Registered with this operation as its view in the constructor, so the detail callbacks
     * arrive on this object.
     */
    private AppExpirePresenter appDetailLoader = new AppExpirePresenter();

    public DredgeAppOperation(Activity activity) {
        super(activity);
        appDetailLoader.register(this);
    }

    @Override
    public void execute(JsRequest request, JsResponse response) throws Exception {
        // Kept open before anything else because the result is dispatched later from a presenter
        // callback, not from this method.
        response.setKeepCallback(true);
        JSONObject params = request.getParams();
        if (params == null) {
            response.setSuccess(false);
            response.setError(SystemUtils.getString2(R.string.js_bridge_2));
            response.setErrorCode(1);
            response.dispatch();
        } else {
            // Defaults to 0 when missing. Values other than 0 or 1 match no case in
            // onAppDetailLoaded, so nothing is dispatched for them.
            type = params.optInt("type", 0);
            String appId = params.optString("appId");
            int appType = params.optInt("appType");
            String appName = params.optString("appName");
            appDetailLoader.getAppDetail(appId);
        }
    }

    @Override
    public void onGetAppDetailFail() {
        mResponse.setSuccess(false);
        mResponse.setError(SystemUtils.getString2(R.string.get_app_error));
        mResponse.setErrorCode(1);
        mResponse.dispatch();
    }

    @Override
    public void onAppDetailLoaded(final PortalModel portal) {
        // For example, type 1 with a loaded portal calls fetchOpenAppAuth with that portal's app
        // id. On success, the returned auth info travels to the next screen as
        // extra_app_permission_detail.
        switch (type) {
            case 0: {
                Intent intent = new Intent();
                intent.putExtra("extra_app_portal", portal);
                intent.putExtra("extra_app_category", "");
                intent.setClass(mActivity, DredgeAppActivity.class);
                mActivity.startActivity(intent);
                // The response is dispatched right after the screen is started, without waiting
                // for that screen to finish.
                mResponse.setSuccess(true);
                mResponse.setError("");
                mResponse.setErrorCode(1);
                mResponse.dispatch();
                break;
            }
            case 1: {
                final OpenAppPresenter presenter = new OpenAppPresenter();
                presenter.fetchOpenAppAuth(portal.getAppId(), new OpenAppPresenter.OpenAppAuthCallback() {
                    @Override
                    public void onSuccess(AuthInfo mAuthInfo) {
                        Intent intent = new Intent();
                        intent.setClass(mActivity, DredgeAppChangeActivity.class);
                        intent.putExtra("extra_app_portal", portal);
                        intent.putExtra("extra_app_permission_detail", mAuthInfo);
                        mActivity.startActivity(intent);
                        mResponse.setSuccess(true);
                        mResponse.setError("");
                        mResponse.setErrorCode(1);
                        mResponse.dispatch();
                    }

                    @Override
                    public void onFail(int errorCode, String errorMsg) {
                        mResponse.setSuccess(false);
                        mResponse.setError(SystemUtils.getString2(R.string.get_app_error));
                        mResponse.setErrorCode(1);
                        mResponse.dispatch();
                    }
                });
                break;
            }
        }
    }
}
