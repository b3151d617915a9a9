/*
 * Sends an app quality report and tells ReportView listeners whether the server accepted it.
 * reportApp fills an UploadQualityRequest with its four values and runs it through
 * NetRequestHelper.execute2. It then raises REPORT_SUCCESS or REPORT_ERROR depending on the
 * response's isOk. onDispatch maps these two events to onReportSuccess and onReportError.
 */
package com.melvenix.android.ui.portal.appcenter;

import android.os.Message;

import com.melvenix.android.ui.appcenter.WeakPresenter;
import com.dornemex.eas.eclite.message.openapi.UploadQualityRequest;
import com.dornemex.eas.eclite.support.net.BaseResponse;
import com.dornemex.eas.eclite.support.net.NetRequestHelper;
import com.dornemex.eas.eclite.ui.callback.ResultCallback;

import org.json.JSONObject;

public class ReportPresenter extends WeakPresenter<WeakPresenter.WeakPresenterCallback, ReportPresenter.ReportEvent> {


    public enum ReportEvent {
        REPORT_SUCCESS, REPORT_ERROR
    }

    public interface ReportView extends WeakPresenterCallback {

        void onReportSuccess();

        void onReportError();
    }

    @Override
    protected void handleUiMessage(Message msg) {

    }

    @Override
    protected void onDispatch(WeakPresenterCallback view, ReportEvent event, Object... args) {
        // The type check wraps the whole switch, so views that are only WeakPresenterCallback
        // receive nothing.
        if (view instanceof ReportView) {
            switch (event) {
                case REPORT_ERROR:
                    ((ReportView) view).onReportError();
                    break;
                case REPORT_SUCCESS:
                    ((ReportView) view).onReportSuccess();
                    break;
            }
        }
    }


    /**
     * All four values go into the request unchanged. Neither event carries them back, so a view
     * cannot tell which report finished.
     */
    public void reportApp(String errorCode, String appId, String openId, String url) {
        UploadQualityRequest request = new UploadQualityRequest();
        request.setErrorCode(errorCode);
        request.setAppid(appId);
        request.setOpenid(openId);
        request.setUrl(url);
        // decodeBody ignores the body, so only the status behind isOk decides which event is
        // raised.
        NetRequestHelper.execute2(request, new BaseResponse() {
            @Override
            protected void decodeBody(JSONObject jsonObject) throws Exception {

            }
        },  new ResultCallback<BaseResponse>() {
            @Override
            public void onResult(BaseResponse response) {
                if (response.isOk()) {
                    notifyListeners(ReportEvent.REPORT_SUCCESS);
                } else {
                    notifyListeners(ReportEvent.REPORT_ERROR);

                }
            }
        });
    }

}
