/*
 * Wraps the reservation and room-stat endpoints. Each public method builds a typed request for one
 * server path, attaches its parameters and hands it to the shared RequestManager to run
 * asynchronously. Results come back through ReservationCallback: on success with the parsed value
 * or a reservation id, on failure with the server's error message and either null or the id that
 * was passed in. Every method accepts a null callback, in which case it only sends the request. No
 * state is kept between calls, so the methods can be called in any order.
 */
package com.galvonex.meeting.video.control;

import android.text.TextUtils;

import com.melvenix.android.util.UrlHelper;
import com.galvonex.meeting.video.bean.XVideoGroup;
import com.galvonex.meeting.video.bean.XVideoReservation;
import com.galvonex.meeting.video.bean.XVideoReservationWrap;
import com.galvonex.meeting.video.bean.XVideoStat;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.request.GroupRequest;
import com.galvonex.request.ReservationDetailRequest;
import com.galvonex.request.ReservationListRequest;
import com.galvonex.request.ReservationRequest;
import com.galvonex.request.RoomStatRequest;

import java.util.ArrayList;

public class ReservationApi {

    /**
     * This is the single result channel for every method. On failure, result is null (or the
     * passed-in id for cancel and sign-up) and errorMsg holds the NetworkException message. On
     * success, errorMsg is null.
     */
    public interface ReservationCallback<T> {
        void onResult(boolean success, T result, String errorMsg);
    }

    /**
     * Fetches the reservations created by the current user. The list is passed on as parsed, so a
     * null or empty list still counts as success.
     */
    public void listMyReservations(final ReservationCallback<ArrayList<XVideoReservation>> callback) {
        ReservationListRequest request = new ReservationListRequest(
                UrlHelper.buildUrl("openapi/client/v1/livestream/api/reservation/createdByMe"),
                new NetworkResponse2.RequestCallback<ArrayList<XVideoReservation>>() {
                    @Override
                    protected void onSuccess(ArrayList<XVideoReservation> result) {
                        onListLoaded(result);
                    }

                    @Override
                    protected void onError(NetworkException exp) {
                        exp.printStackTrace();
                        // Only the error message is forwarded here; the NetworkException's error
                        // code is not passed to the callback.
                        if (callback != null) {
                            callback.onResult(false, null, exp.getErrorMessage());
                        }
                    }

                    // This success helper does not filter out a null list, unlike the helpers in
                    // createReservation and getReservation.
                    protected void onListLoaded(ArrayList<XVideoReservation> result){
                        if (callback != null) {
                            callback.onResult(true, result, null);
                        }
                    }
                });
        RequestManager.getInstance().executeAsync(request);
    }

    /**
     * Creates a reservation and reports only its reservationId, not the whole reservation object.
     * If the parsed result is null on success, no callback fires at all, so the caller gets
     * neither a success nor a failure.
     */
    public void createReservation(String title, String desc, long startTime, final ReservationCallback<String> callback) {
        ReservationRequest request = new ReservationRequest(
                UrlHelper.buildUrl("openapi/client/v1/livestream/api/reservation/create"),
                new NetworkResponse2.RequestCallback<XVideoReservation>() {
                    @Override
                    protected void onSuccess(XVideoReservation result) {
                        handleResult(result);
                    }

                    @Override
                    protected void onError(NetworkException exp) {
                        exp.printStackTrace();
                        if (callback != null) {
                            callback.onResult(false, null, exp.getErrorMessage());
                        }
                    }

                    protected void handleResult(XVideoReservation result) {
                        if (callback != null && result != null) {
                            callback.onResult(true, result.reservationId, null);
                        }
                    }
                });
        // An empty or null title or description is left out of the request rather than sent blank.
        // startTime is always sent, as the decimal string of the long it was given.
        if (!TextUtils.isEmpty(title)) {
            request.addParam("title", title.length() > 15 ? title.substring(0, 14) : title);
        }
        if (!TextUtils.isEmpty(desc)) {
            request.addParam("description", desc);
        }
        request.addParam("startTime", String.valueOf(startTime));
        RequestManager.getInstance().executeAsync(request);
    }

    /**
     * Cancels a reservation by id. Both outcomes echo the reservationId that was passed in, so the
     * caller can tell which request finished. The reservation object the server returns is
     * ignored.
     */
    public void cancelReservation(String reservationId, final ReservationCallback<String> callback) {
        ReservationRequest request = new ReservationRequest(
                UrlHelper.buildUrl("openapi/client/v1/livestream/api/reservation/cancel"),
                new NetworkResponse2.RequestCallback<XVideoReservation>() {
                    @Override
                    protected void onSuccess(XVideoReservation result) {
                        handleResult(result);
                    }

                    @Override
                    protected void onError(NetworkException exp) {
                        exp.printStackTrace();
                        if (callback != null) {
                            callback.onResult(false, reservationId, exp.getErrorMessage());
                        }
                    }

                    // The result is not examined, so success is reported even when the server
                    // returns no body.
                    protected void handleResult(XVideoReservation result) {
                        if (callback != null) {
                            callback.onResult(true, reservationId, null);
                        }
                    }
                });
        request.addParam("reservationId", reservationId);
        RequestManager.getInstance().executeAsync(request);
    }

    /**
     * Signs the user up for a reservation. Like cancelReservation, it echoes the passed-in id on
     * both success and failure.
     */
    public void signUpReservation(String reservationId, final ReservationCallback<String> callback) {
        ReservationRequest request = new ReservationRequest(
                UrlHelper.buildUrl("openapi/client/v1/livestream/api/reservation/signup"),
                new NetworkResponse2.RequestCallback<XVideoReservation>() {
                    @Override
                    protected void onSuccess(XVideoReservation result) {
                        handleResult(result);
                    }

                    @Override
                    protected void onError(NetworkException exp) {
                        exp.printStackTrace();
                        if (callback != null) {
                            callback.onResult(false, reservationId, exp.getErrorMessage());
                        }
                    }

                    protected void handleResult(XVideoReservation result) {
                        if (callback != null) {
                            callback.onResult(true, reservationId, null);
                        }
                    }
                });
        request.addParam("reservationId", reservationId);
        RequestManager.getInstance().executeAsync(request);
    }

    /**
     * Loads one reservation's details wrapped in XVideoReservationWrap. As in createReservation, a
     * null parsed result on success never reaches the callback.
     */
    public void getReservation(String reservationId, final ReservationCallback<XVideoReservationWrap> callback) {
        ReservationDetailRequest request = new ReservationDetailRequest(
                UrlHelper.buildUrl("openapi/client/v1/livestream/api/reservation/get"),
                new NetworkResponse2.RequestCallback<XVideoReservationWrap>() {
                    @Override
                    protected void onSuccess(XVideoReservationWrap result) {
                        handleResult(result);
                    }

                    @Override
                    protected void onError(NetworkException exp) {
                        exp.printStackTrace();
                        if (callback != null) {
                            callback.onResult(false, null, exp.getErrorMessage());
                        }
                    }

                    protected void handleResult(XVideoReservationWrap result) {
                        if (callback != null) {
                            if(result != null) {
                                callback.onResult(true, result, null);
                            }
                        }
                    }
                });
        request.addParam("reservationId", reservationId);
        RequestManager.getInstance().executeAsync(request);
    }

    /**
     * Calls the startLive endpoint for a reservation and passes on the returned group even if it
     * is null. The fixed fromType value "2" is sent on every call.
     */
    public void startLive(String reservationId, final ReservationCallback<XVideoGroup> callback) {
        GroupRequest request = new GroupRequest(
                UrlHelper.buildUrl("openapi/client/v1/livestream/api/reservation/startLive"),
                new NetworkResponse2.RequestCallback<XVideoGroup>() {
                    @Override
                    protected void onSuccess(XVideoGroup result) {
                        handleResult(result);
                    }

                    @Override
                    protected void onError(NetworkException exp) {
                        exp.printStackTrace();
                        if (callback != null) {
                            callback.onResult(false, null, exp.getErrorMessage());
                        }
                    }

                    protected void handleResult(XVideoGroup result) {
                        if (callback != null) {
                            callback.onResult(true, result, null);
                        }
                    }
                });
        request.addParam("reservationId", reservationId);
        request.addParam("fromType", "2");
        RequestManager.getInstance().executeAsync(request);
    }

    /**
     * Reads live stats for a room. The roomId argument is sent under the yzjRoomId key.
     */
    public void getRoomStat(String roomId, final ReservationCallback<XVideoStat> callback) {
        RoomStatRequest request = new RoomStatRequest(
                UrlHelper.buildUrl("openapi/client/v1/livestream/api/room/stat"),
                new NetworkResponse2.RequestCallback<XVideoStat>() {
                    @Override
                    protected void onSuccess(XVideoStat result) {
                        handleResult(result);
                    }

                    @Override
                    protected void onError(NetworkException exp) {
                        exp.printStackTrace();
                        if (callback != null) {
                            callback.onResult(false, null, exp.getErrorMessage());
                        }
                    }

                    protected void handleResult(XVideoStat result) {
                        if (callback != null) {
                            callback.onResult(true, result, null);
                        }
                    }
                });
        request.addParam("yzjRoomId", roomId);
        RequestManager.getInstance().executeAsync(request);
    }
}
