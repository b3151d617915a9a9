/*
 * Fetches the sign clock time and token from the server in three ways. startRequest runs async and
 * reports through TimeCallback with the stored syncType. fetchClockTokenSync blocks and returns
 * the bean or null. requestClockTokenAsync runs the blocking request inside a RequestManager task
 * and reports through ClockTokenCallback. Each path stores the last parsed bean in clockTokenBean,
 * which getTime and getToken read.
 */
package com.galvonex.checkin.homepage.signin;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.util.ActivityUtils;
import com.galvonex.checkin.data.CheckinGetClockTokenNetBean;
import com.galvonex.checkin.request.ClockTokenRequest;
import com.galvonex.logsdk.LogSdk2;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;

import org.json.JSONObject;

public class ClockTokenFetcher {

  private Context mContext;
  /**
   * Read when the response arrives rather than captured per request. Overlapping startRequest
   * calls therefore report with the latest value.
   */
  private int syncType = 0;
  private CheckinGetClockTokenNetBean clockTokenBean = null;
  private TimeCallback callback = null;

  /**
   * Forwards to whatever callback is set when the result arrives, so a callback set after
   * startRequest is still called. With no callback, the result is dropped.
   */
  private TimeCallback internalCallback = new TimeCallback() {
    @Override
    public void onResult(boolean success, int type) {
      if (callback != null) {
        callback.onResult(success, type);
      }
    }
  };

  public ClockTokenFetcher(Context context) {
    this.mContext = context;
  }

  /**
   * 拉取签到时钟
   */
  private void requestClockToken() {

    ClockTokenRequest clockTokenRequest = new ClockTokenRequest(new NetworkResponse2.RequestCallback() {

      protected void handleResponse(JSONObject json) {
        LogSdk2.i("CheckinGetClockTokenModel", "签到时钟 拉取时钟数据 成功");
        Gson gson = new Gson();
        try {
          // A parse failure reports false. Success here means only that the JSON parsed; the
          // bean's isSuccess is not checked on this path.
          clockTokenBean = gson.fromJson(json.toString(), CheckinGetClockTokenNetBean.class);
        } catch (JsonSyntaxException e) {
          internalCallback.onResult(false, syncType);
          return;
        }
        internalCallback.onResult(true, syncType);
      }

      @Override
      protected boolean isCanceled() {
        return ActivityUtils.isContextFinishing(mContext);
      }

      @Override
      protected void onError(NetworkException error) {
        LogSdk2.i("CheckinGetClockTokenModel", "签到时钟 拉取时钟数据 失败");
        internalCallback.onResult(false, syncType);

      }

      @Override
      protected void onSuccess(Object data) {
        handleResponse((JSONObject) data);
      }
    });

    RequestManager.getInstance().executeAsync(clockTokenRequest);
  }

  public void setCallback(TimeCallback callback) {
    this.callback = callback;
  }

  /**
   * Returns null when any exception occurs, such as a non-JSONObject result, or when the bean
   * reports failure. A failed bean is still stored, so getTime and getToken may read it.
   */
  public CheckinGetClockTokenNetBean fetchClockTokenSync() {
    ClockTokenRequest clockTokenRequest = new ClockTokenRequest(null);
    try {
      NetworkResponse2 response = RequestManager.getInstance()
          .executeSync(clockTokenRequest);
      Gson gson = new Gson();
      clockTokenBean = gson
          .fromJson(((JSONObject) response.getResult()).toString(),
              CheckinGetClockTokenNetBean.class);
      if (clockTokenBean.isSuccess()) {
        return clockTokenBean;
      }
    } catch (Exception e) {
      LogSdk2.i("CheckinGetClockTokenModel", "签到时钟 拉取时钟数据 失败");
    }
    return null;
  }

  /**
   * The fail and success hooks do nothing. The outcome reaches the callback only from run, on the
   * thread where the request manager executes it.
   */
  public void requestClockTokenAsync(final ClockTokenCallback callback) {
    com.melvenix.android.network.RequestManager
        .request(null, new com.melvenix.android.network.RequestManager.RequestCallback<Void>() {

          @Override
          public void fail(Void paramT, AbsException exception) {
          }

          @Override
          public void success(Void paramT) {
          }

          @Override
          public void run(Void paramT) throws AbsException {
            ClockTokenRequest clockTokenRequest = new ClockTokenRequest(null);
            try {
              NetworkResponse2 response = RequestManager.getInstance()
                  .executeSync(clockTokenRequest);
              Gson gson = new Gson();
              clockTokenBean = gson
                  .fromJson(((JSONObject) response.getResult()).toString(),
                      CheckinGetClockTokenNetBean.class);
              // The bean is stored before isSuccess is checked; a bean that reports failure leads
              // to onTokenFailed.
              if (clockTokenBean.isSuccess()) {
                callback.onTokenLoaded(clockTokenBean);
                return;
              }
            } catch (Exception e) {
              LogSdk2.i("CheckinGetClockTokenModel", "签到时钟 拉取时钟数据 失败");
            }
            callback.onTokenFailed();
          }
        });
  }

  /**
   * Returns 0 when no bean or no data has been stored; getToken returns "" in the same case.
   */
  public long getTime() {
    return clockTokenBean != null && clockTokenBean.getData() != null ? clockTokenBean.getData()
        .getTime() : 0;
  }

  public String getToken() {
    return clockTokenBean != null && clockTokenBean.getData() != null ? clockTokenBean.getData()
        .getToken() : "";
  }

  public void startRequest(int syncType) {
    this.syncType = syncType;
    requestClockToken();
  }

  public interface TimeCallback {

    void onResult(boolean success, int syncType);
  }

  public interface ClockTokenCallback {

    void onTokenLoaded(CheckinGetClockTokenNetBean clockTokenBean);

    void onTokenFailed();
  }

}
