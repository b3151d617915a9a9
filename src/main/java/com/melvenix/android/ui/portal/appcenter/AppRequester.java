/*
 * Starts two network requests and passes each result to a RequestCallback supplied by the caller.
 * The network layer's onSuccess and onError become success and onError(message, exception).
 * loadHeadCase tags its request with a sub-type when the user is in personal space, while
 * loadCommonApps sends its request as built. Both methods return at once and report later through
 * the callback. The callback may be null, in which case the result is simply dropped.
 */
package com.melvenix.android.ui.portal.appcenter;

import android.text.TextUtils;

import com.melvenix.android.prefs.UserPrefs;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.galvonex.domain.CommonAppBean;
import com.galvonex.domain.HeadCaseBean;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.request.commonapp.CommonAppListRequest;
import com.galvonex.request.commonapp.HeadCaseRequest;

import java.util.List;

public class AppRequester {


    /**
     * success gets the decoded result. onError gets the exception's error message along with the
     * exception itself.
     */
    public interface RequestCallback<T> {

        void success(T t);

        void onError(String errorMsg, NetworkException e);
    }

    public void loadHeadCase(RequestCallback<HeadCaseBean> callback) {

        HeadCaseRequest request = new HeadCaseRequest(new NetworkResponse2.RequestCallback<HeadCaseBean>() {


            @Override
            protected void onError(NetworkException exception) {
                // When the callback is null, the outcome is ignored and no exception is thrown.
                if (callback != null) {
                    callback.onError(exception.getErrorMessage(), exception);
                }
            }

            @Override
            protected void onSuccess(HeadCaseBean headCaseBean) {
                if (callback != null) {
                    callback.success(headCaseBean);
                }
            }
        });
        // networkSubType must be set before executeAsync queues the request. It takes the current
        // user's subType, or "SPACE" when that is null or empty. For example, a subType of ""
        // gives "SPACE" and a subType of "X" gives "X". Outside personal space the field is left
        // as the request built it.
        if (UserPrefs.isPersonalSpace()) {
            request.networkSubType = TextUtils.isEmpty(CurrentUser.get().subType) ? "SPACE" : CurrentUser.get().subType;
        }
        com.galvonex.networksdk.transport.RequestManager.getInstance().executeAsync(request);

    }

    public void loadCommonApps(RequestCallback<List<CommonAppBean>> callback) {
        CommonAppListRequest request = new CommonAppListRequest(new NetworkResponse2.RequestCallback<List<CommonAppBean>>() {
            @Override
            protected void onError(NetworkException exception) {
                if (callback != null) {
                    callback.onError(exception.getErrorMessage(), exception);
                }
            }

            @Override
            protected void onSuccess(List<CommonAppBean> commonAppBeans) {
                if (callback != null) {
                    callback.success(commonAppBeans);
                }
            }
        });
        com.galvonex.networksdk.transport.RequestManager.getInstance().executeAsync(request);
    }


}
