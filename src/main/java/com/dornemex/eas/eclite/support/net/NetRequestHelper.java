/*
 * Runs a BaseRequest through NetworkSender on an AsyncTask and hands the filled-in BaseResponse
 * back to the caller. execute3 and execute4 wrap the work in a progress task and consult the
 * shared static checker twice. allowStart, on the background thread, decides whether to send at
 * all. allowFinish, on the UI thread, decides through handleError whether the caller's onResult
 * runs. execute2 skips the checker and calls onStart, onResult and onFinish directly.
 */
package com.dornemex.eas.eclite.support.net;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.hqy.yzj.R;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;
import com.melvenix.android.util.IntentHelper;
import com.dornemex.store.prefs.AppPrefs;
import com.dornemex.eas.eclite.support.dialog.ToastDisplay;
import com.dornemex.eas.eclite.ui.callback.ProgressListener;
import com.dornemex.eas.eclite.ui.callback.ProgressTask;
import com.dornemex.eas.eclite.ui.callback.ResultCallback;
import com.dornemex.eas.eclite.ui.util.CacheMigrator;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.guide.GuideActivity;
import com.galvonex.networksdk.transport.NetworkResponse2;

/**
 * 通用的网络请求流程
 */
public class NetRequestHelper {
    static {
        // The NO_OP checker is overwritten on the next line, so only the anonymous checker below
        // is ever in effect.
        callback = ResponseChecker.NO_OP;
        // A static initializer may assign a field declared further down, and that later
        // declaration has no initializer, so this value stays.
        callback = new ResponseChecker() {
            @Override
            public boolean allowFinish(Activity activity, BaseRequest request, BaseResponse response) {
                // A false result suppresses the caller's onResult, because handleError has already
                // shown the error.
                return NetRequestHelper.handleError(activity, response);
            }

            @Override
            public boolean allowStart(Activity activity, BaseRequest request, BaseResponse response) {
                // A request typed -1 is never sent. After the pause the response goes back with
                // type -1 and whatever error code it already held, so handleError treats it as
                // client-built.
                if (request.getType() == BaseResponse.CODE_CLIENT_ERROR) {

                    try {
                        // This sleeps for 2 seconds on whichever thread calls allowStart. From
                        // runRequest that is the background thread, so the UI is not blocked.
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    return false;
                }
                return true;
            }
        };
    }

    private static ResponseChecker callback;

    /**
     * 在指定的端点执行请求，并返回执行的结果，返回的结果在回调方法onResult(BaseResponse response)中
     * 如果有发生异常，则自动将异常信息通过toast显示处理，不调用onResult(BaseResponse response)
     */
    public static AsyncTask<BaseRequest, Integer, BaseResponse> execute4(final Activity activity, final BaseRequest request, final BaseResponse response,
                                                                         final ResultCallback<BaseResponse> resultCallback) {
        // Passes no progress listener, so only the ProgressTask defaults apply.
        return execute3(activity, request, response, resultCallback, null);
    }

    /***
     * end point execute the request, and get the result back.
     *
     * @param activity       -- an activity that creates a progress dialog
     * @param request        -- endpoint requests
     * @param response       -- result
     * @param resultCallback -- callback
     * @param progress       -- update progress listener
     *                       if an exception occurs, then display the message by toast.
     */
    public static AsyncTask<BaseRequest, Integer, BaseResponse> execute3(final Activity activity, final BaseRequest request, final BaseResponse response,
                                                                         final ResultCallback<BaseResponse> resultCallback, final ProgressListener progress) {
        return new ProgressTask<BaseRequest, Integer, BaseResponse>(activity, progress) {

            @Override
            protected BaseResponse doInBackground(BaseRequest... params) {
                return runRequest(params);
            }

            protected void deliver(final BaseResponse result) {
                // super reaches ProgressTask's onPostExecute; calling the overridden onPostExecute
                // here would recurse back into deliver.
                super.onPostExecute(result);
                // When allowFinish returns false, no callback method runs at all, so callers must
                // not rely on onResult for cleanup.
                if (callback.allowFinish(activity, request, result)) {
                    if (resultCallback != null) resultCallback.onResult(result);
                }
            }

            protected BaseResponse runRequest(BaseRequest... params) {
                // The type must be copied before allowStart runs, because allowStart and
                // handleError read the request or response type.
                response.setType(request.getType());
                // When allowStart refuses, the response is returned as it was, never sent.
                if (callback.allowStart(activity, request, response)) {
                    NetworkSender.send(request, response);
                }
                return response;
            }

            @Override
            protected void onPostExecute(BaseResponse result) {
                deliver(result);
            }
        }.execute(request);
    }

    @Deprecated
    public static AsyncTask<BaseRequest, Integer, BaseResponse> execute2(final BaseRequest request, final BaseResponse response,
                                                                         final ResultCallback<BaseResponse> resultCallback) {
        return new AsyncTask<BaseRequest, Integer, BaseResponse>() {

            @Override
            protected BaseResponse doInBackground(BaseRequest... params) {
                return runRequest(params);
            }

            protected void deliver(final BaseResponse result) {
                try {
                    // onFinish sits in finally, so it runs even when onResult throws; unlike in
                    // execute3, resultCallback must not be null here.
                    resultCallback.onResult(result);
                } finally {
                    resultCallback.onFinish(result);
                }
            }

            protected BaseResponse runRequest(BaseRequest... params) {
                response.setType(request.getType());
                NetworkSender.send(request, response);
                return response;
            }

            @Override
            protected void onPostExecute(BaseResponse result) {
                deliver(result);
            }

            @Override
            protected void onPreExecute() {
                // Runs on the UI thread before doInBackground, while the response has not yet been
                // sent.
                resultCallback.onStart(response);
            }

            ;

        }.execute(request);
    }

    /***
     * 具有统一的错误处理
     *
     * @param response 请求返回的结果
     * @return true -- 该网络请求处理正常，交由调用处继续处理, false -- 错误已在此统一处理，不必再进行后边的处理
     */
    private static boolean handleError(final Activity activity, BaseResponse response) {
        // Example: after raiseException("Timeout"), errorCode is -1, so the toast shows "Timeout"
        // and false is returned. A reply with errorCode 0 returns true, and unlisted codes such as
        // 5 also pass through.
        switch (response.getErrorCode()) {
            case BaseResponse.CODE_CLIENT_ERROR:
            case BaseResponse.CODE_ERROR: {

                String errorMsg = response.getError();

                // A blank message is replaced by the no-network string.
                ToastDisplay.showToast(activity, StringUtils2.isBlank(errorMsg) ? CursorUtils.getStringRes(R.string.request_no_network_1) : errorMsg);

                return false;
            }
            case BaseResponse.CODE_SUCCESS: {
                return true;
            }
            case 2: {
                // Only EMP-server replies (type 0 or 1) and client-built ones (type -1) open the
                // re-login dialog.
                if (response.isEMPServerMessage() || response.isFakeMessage()) {
                    ToastDisplay.showConfirmDialog(activity, response.getError(), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // On confirmation, cached data is migrated first. The user then goes
                            // to the guide screen when no login name is stored, or to the login
                            // screen otherwise, and the home screen is closed.
                            CacheMigrator.migrate();
                            if (StringUtils2.isEmpty(AppPrefs.getInstance().getString("login_user_name"))) {
                                GuideActivity.launch(activity, false, false);
                            } else {
                                IntentHelper.startLoginFragment(activity);
                            }


                            HomeMainFragmentActivity.finishHomeMain();
                        }
                    });
                    // Returns as soon as the dialog is shown; the navigation happens only if the
                    // user confirms.
                    return false;
                } else {
                    // 其他来源的消息按普通错误提示
                    String errorMsg = response.getError();

                    ToastDisplay.showToast(activity, StringUtils2.isBlank(errorMsg) ? CursorUtils.getStringRes(R.string.request_no_network_1) : errorMsg);

                    return false;
                }
            }
            default: {
                return true;
            }
        }
    }


    /**
     * @param callback 请求回掉
     * @param listener 进度回掉
     */
    public static NetTask startLoad(NetCallback<NetworkResponse2> callback, final ProgressListener listener) {
        // A new NetTask is created on each call and configured through setCallbacks, whose result
        // is returned.
        NetTask loader = new NetTask();
        return loader.setCallbacks(callback, listener);
    }


}
