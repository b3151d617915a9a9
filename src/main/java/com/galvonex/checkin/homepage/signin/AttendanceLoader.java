/*
 * Loads the attendance activity and reports the result through NetworkChangeListener.
 * fetchActivity resets state, starts an async request and posts a 300 ms timeout message on the
 * main looper. Whichever comes first among response, error and timeout sets fetched and reports;
 * later arrivals return early. Parsed data is kept for getActivityData, and only a successful
 * parse reports true.
 */
package com.galvonex.checkin.homepage.signin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.melvenix.android.util.ActivityUtils;
import com.galvonex.checkin.data.CheckinAttendanceNetBean;
import com.galvonex.checkin.request.AttendanceActivityRequest;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.utils.Logger;

import org.json.JSONObject;

public class AttendanceLoader {

  private final String TAG = this.getClass().getSimpleName();
  /**
   * Request id from RequestManager. A nonzero value means a request is still outstanding, which
   * the timeout needs before it marks the request as timed out.
   */
  private long pendingRequestId = 0;
  private Context mContext = null;
  private NetworkChangeListener listener = null;
  private CheckinAttendanceNetBean activityData = null;

  /**
   * Set once a result has been reported for the current fetch. This is the flag that stops a late
   * response or error from reporting twice.
   */
  public boolean fetched = false;
  // 超时仍未返回时放弃本次请求
  private Handler mHandler = new Handler(Looper.getMainLooper()) {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      // The timeout reports failure only if the request id is still pending and no result has been
      // reported.
      if (msg != null && msg.what == 1 && !fetched) {
        fetched = true;
        if (pendingRequestId > 0) {
          RequestManager.getInstance().setTimeout(pendingRequestId);
          pendingRequestId = 0;
          if (listener != null) {
            listener.onActivityLoaded(false);
          }
        }
      }
    }
  };

  public AttendanceLoader(Context context) {
    this.mContext = context;
  }

  private void requestActivities() {
    Logger.fine("checkin", "签到活动 开始拉取活动");
    AttendanceActivityRequest attendanceActivityRequest = new AttendanceActivityRequest(
        new NetworkResponse2.RequestCallback() {

          // A JSON parse failure reports false. Otherwise the parsed bean is stored and true is
          // reported.
          protected void handleResponse(JSONObject json) {
            if (fetched) {
              return;
            }
            fetched = true;
            if (mHandler.hasMessages(1)) {
              mHandler.removeMessages(1);
            }
            pendingRequestId = 0;

            Logger.fine("checkin", "签到活动 拉取活动 成功");
            Gson gson = new Gson();
            try {
              activityData = gson.fromJson(json.toString(), CheckinAttendanceNetBean.class);
              if (listener != null) {
                listener.onActivityLoaded(true);
              }
            } catch (JsonSyntaxException e) {
              Logger.fine("checkin", "签到活动 解析活动 失败");
              if (listener != null) {
                listener.onActivityLoaded(false);
              }
            }
          }

          @Override
          protected boolean isCanceled() {
            // Querying cancellation also removes the pending timeout message, so once this runs
            // the 300 ms timeout no longer fires.
            if (mHandler.hasMessages(1)) {
              mHandler.removeMessages(1);
            }
            boolean isCanceled = ActivityUtils.isContextFinishing(mContext);
            if (isCanceled) {
              pendingRequestId = 0;
            }
            return isCanceled;
          }

          @Override
          protected void onError(NetworkException error) {
            if (fetched) {
              return;
            }
            fetched = true;
            if (mHandler.hasMessages(1)) {
              mHandler.removeMessages(1);
            }
            pendingRequestId = 0;

            Logger.fine("checkin", "签到活动 拉取活动 失败");
            if (listener != null) {
              listener.onActivityLoaded(false);
            }
          }

          @Override
          protected void onSuccess(Object data) {
            handleResponse((JSONObject) data);
          }
        });

    pendingRequestId = RequestManager.getInstance().executeAsync(attendanceActivityRequest);
  }

  public void setListener(NetworkChangeListener listener) {
    this.listener = listener;
  }

  public CheckinAttendanceNetBean getActivityData() {
    return activityData;
  }

  /**
   * The flags are reset before the request starts so that this fetch's callbacks are not
   * discarded. pendingRequestId is set only after executeAsync returns.
   */
  public void fetchActivity() {
    fetched = false;
    pendingRequestId = 0;
    requestActivities();

    Message message = new Message();
    message.what = 1;
    mHandler.sendMessageDelayed(message, 300);
  }

  public interface NetworkChangeListener {

    void onActivityLoaded(boolean needBroadcast);

  }
}
