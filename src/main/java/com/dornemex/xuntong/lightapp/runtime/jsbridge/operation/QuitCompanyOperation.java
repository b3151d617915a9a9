package com.dornemex.xuntong.lightapp.runtime.jsbridge.operation;

import android.app.Activity;
import android.text.TextUtils;

import com.dornemex.eas.eclite.message.openserver.network.QuitNetworkRequest;
import com.dornemex.eas.eclite.message.openserver.network.QuitNetworkResponse;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.support.net.BaseResponse;
import com.dornemex.eas.eclite.support.net.NetRequestHelper;
import com.dornemex.eas.eclite.ui.callback.ResultCallback;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsResponse;

import org.json.JSONObject;

/**
 * Leaves a company: the one the page names in "eid", else the current one. The page gets the
 * server's answer.
 */
public class QuitCompanyOperation extends BaseOperation {

    public QuitCompanyOperation(Activity activity) {
        super(activity);
    }

    @Override
    public void execute(JsRequest request, JsResponse response) throws Exception {
        JSONObject params = request.getParams();
        String networkId = params == null ? null : params.optString("eid");
        if (TextUtils.isEmpty(networkId)) {
            networkId = CurrentUser.get().open_eid;
        }
        mResponse.setKeepCallback(true);
        QuitNetworkRequest quitRequest = new QuitNetworkRequest();
        quitRequest.setNetworkId(networkId);
        NetRequestHelper.execute2(quitRequest, new QuitNetworkResponse(), new ResultCallback() {
            @Override
            public void onResult(Object result) {
                BaseResponse quitResponse = (BaseResponse) result;
                if (quitResponse.isOk()) {
                    mResponse.succeed(null);
                } else {
                    mResponse.onFail(quitResponse.getError());
                }
            }
        });
    }
}
