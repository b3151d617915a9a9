/*
 * Screen-level layer over ReservationApi and the cached contact lookup. Each public call starts
 * one request and routes its result to a specific Listener method, so the screen receives created,
 * cancelled, signed-up, group, stat and contact results separately. A null listener is allowed,
 * and then every result is ignored.
 */
package com.galvonex.meeting.video.control;

import com.dornemex.eas.eclite.model.Person;
import com.galvonex.meeting.common.notification.ContactHelper;
import com.galvonex.meeting.video.bean.XVideoGroup;
import com.galvonex.meeting.video.bean.XVideoStat;

public class VideoRoomController {

    public interface Listener {
        void onReservationCreated(boolean success, String reservationId, String errorMsg);

        void onReservationCancelled(boolean success, String reservationId, String errorMsg);

        void onReservationSignedUp(boolean success, String reservationId, String errorMsg);

        void onGroupResult(boolean success, XVideoGroup group, String errorMsg);

        void onContactLoaded(Person person);

        void onStatResult(boolean success, XVideoStat stat, String errorMsg);
    }

    /**
     * ReservationApi keeps no state between calls, so a single instance serves every request this
     * controller makes.
     */
    private ReservationApi reservationApi = new ReservationApi();

    private Listener listener;

    public VideoRoomController(Listener listener) {
        this.listener = listener;
    }

    /**
     * Creates a reservation; on success, onReservationCreated receives the reservationId assigned
     * by the server.
     */
    public void scheduleReservation(String title, String desc, long startTime) {
        reservationApi.createReservation(title, desc, startTime, new ReservationApi.ReservationCallback<String>() {
            @Override
            public void onResult(boolean success, String result, String errorMsg) {
                handleReservationResult(success, result, errorMsg);
            }
        });
    }

    public void cancelReservation(String reservationId) {
        reservationApi.cancelReservation(reservationId, new ReservationApi.ReservationCallback<String>() {
            @Override
            public void onResult(boolean success, String result, String errorMsg) {
                if (listener != null) {
                    listener.onReservationCancelled(success, result, errorMsg);
                }
            }
        });
    }

    public void signUpReservation(String reservationId) {
        reservationApi.signUpReservation(reservationId, new ReservationApi.ReservationCallback<String>() {
            @Override
            public void onResult(boolean success, String result, String errorMsg) {
                if (listener != null) {
                    listener.onReservationSignedUp(success, result, errorMsg);
                }
            }
        });
    }

    /**
     * The yzjRoomNum argument goes to startLive as its reservationId parameter.
     */
    public void loadRoom(String yzjRoomNum) {
        reservationApi.startLive(yzjRoomNum, new ReservationApi.ReservationCallback<XVideoGroup>() {
            @Override
            public void onResult(boolean success, XVideoGroup result, String errorMsg) {
                // A null group is only dropped on success; failures carry a null group and
                // still reach onGroupResult.
                if (listener != null && (result != null || !success)) {
                    listener.onGroupResult(success, result, errorMsg);
                }
            }
        });
    }

    /**
     * The yzjRoomNum argument goes to getRoomStat as its roomId.
     */
    public void loadRoomStat(String yzjRoomNum) {
        reservationApi.getRoomStat(yzjRoomNum, new ReservationApi.ReservationCallback<XVideoStat>() {
            @Override
            public void onResult(boolean success, XVideoStat result, String errorMsg) {
                // The same check here lets onStatResult receive failures as well.
                if (listener != null && (result != null || !success)) {
                    listener.onStatResult(success, result, errorMsg);
                }
            }
        });
    }

    /**
     * The contact comes from ContactHelper's cached lookup, not from ReservationApi. The eid
     * argument is ignored and only the person is passed on.
     */
    public void loadContact(String userId) {
        ContactHelper.loadUserCached(userId, new ContactHelper.ContactCallback() {
            @Override
            public void onUserLoaded(String eid, Person person) {
                if (listener != null) {
                    listener.onContactLoaded(person);
                }
            }
        });
    }

    /**
     * Routes creation results from scheduleReservation to onReservationCreated, skipping the call
     * when no listener is set.
     */
    private void handleReservationResult(boolean success, String reservationId, String errorMsg) {
        if (listener != null) {
            listener.onReservationCreated(success, reservationId, errorMsg);
        }
    }
}
