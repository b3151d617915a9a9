/*
 * Client for the live-room endpoints: preparing, establishing, joining, reading, inviting to,
 * updating, quitting and destroying a room, plus pushing an invitation. Each method builds a
 * GroupRequest for one path, adds its parameters and runs it asynchronously through
 * RequestManager. Most methods report through Callback, passing the server error code and message
 * on failure. Establishing or joining a room also initialises the iLive SDK through initSdk2,
 * using SDK ids from the server or else the static fallbacks. The invite, attribute update, quit
 * and push calls return nothing to the caller; they log errors and report nothing back.
 */
package com.galvonex.meeting.video.control;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.melvenix.android.util.TrackUtils;
import com.melvenix.android.util.UrlHelper;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.tencent.ilivesdk.ILiveSDK;
import com.tencent.ilivesdk.adapter.CommonConstants;
import com.galvonex.meeting.video.bean.XVideoGroup;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.request.GroupRequest;

import java.util.ArrayList;

import org.json.JSONArray;

public class RoomApi {

    // fallback ids for the iLive SDK when the server sends none
    private static int sdkAppId = 0;
    private static int accountType = 0;
    /**
     * Guards initSdk2 so the SDK is set up on the first successful establish or join only. Later
     * groups cannot change the ids once this is true.
     */
    private static boolean sdkInited = false;

    /**
     * Sets the IM channel mode, then initialises the iLive SDK with the app context. Server ids
     * replace the fallbacks only when both sdkAppId and accountType are non-zero; a group with one
     * id set and the other zero keeps both fallbacks. The flag is raised after initSdk whether or
     * not the server supplied ids.
     */
    public static void initSdk2(XVideoGroup group) {
        if(!sdkInited) {
            if(group.providerSDKAttrs != null && group.providerSDKAttrs.sdkAppId != 0 && group.providerSDKAttrs.accountType != 0) {
                //初始化服务端返回的appid和accountType
                sdkAppId = group.providerSDKAttrs.sdkAppId;
                accountType = group.providerSDKAttrs.accountType;
            }
            ILiveSDK.getInstance().setChannelMode(CommonConstants.E_ChannelMode.E_ChannelIMSDK);
            ILiveSDK.getInstance().initSdk(CursorUtils.getContext(), sdkAppId, accountType);
            sdkInited = true;
        }
    }

    /**
     * Works like ReservationApi's callback but also carries errorCode, which is 0 on success and
     * the NetworkException code on failure.
     */
    public interface Callback<T> {
        void onResult(boolean success, T result, int errorCode, String errorMsg);
    }

    /**
     * Asks the server to prepare a room and passes the returned group on unchanged. No parameters
     * are sent.
     */
    public void prepareRoom(final Callback<XVideoGroup> callback) {
        GroupRequest request = new GroupRequest(UrlHelper.buildUrl("openapi/client/v1/livestream/api/room/prepare"),
                new NetworkResponse2.RequestCallback<XVideoGroup>() {
                    @Override
                    protected void onSuccess(XVideoGroup result) {
                        handleResult(result);
                    }

                    @Override
                    protected void onError(NetworkException exp) {
                        exp.printStackTrace();
                        if (callback != null) {
                            callback.onResult(false, null, exp.getErrorCode(), exp.getErrorMessage());
                        }
                    }

                    protected void handleResult(XVideoGroup result) {
                        if (callback != null) {
                            callback.onResult(true, result, 0, null);
                        }
                    }
                }
        );
        RequestManager.getInstance().executeAsync(request);
    }

    /**
     * Destroys a room by its yzjRoomId. On success the callback receives a null group even though
     * the server's group is parsed. Failures are forwarded to the callback without being printed
     * here.
     */
    public void destroyRoom(@NonNull String yzjRoomId, final Callback<XVideoGroup> callback) {
        GroupRequest request = new GroupRequest(UrlHelper.buildUrl("openapi/client/v1/livestream/api/room/destroy"),
                new NetworkResponse2.RequestCallback<XVideoGroup>() {
                    @Override
                    protected void onSuccess(XVideoGroup result) {
                        handleResult(result);
                    }

                    @Override
                    protected void onError(NetworkException exp) {
                        if (callback != null) {
                            callback.onResult(false, null, exp.getErrorCode(), exp.getErrorMessage());
                        }
                    }

                    protected void handleResult(XVideoGroup result) {
                        if (callback != null) {
                            callback.onResult(true, null, 0, null);
                        }
                    }
                }
        );
        request.addParam("yzjRoomId", yzjRoomId);
        RequestManager.getInstance().executeAsync(request);
    }

    /**
     * A shortcut for establishRoom with no share group and the fixed fromType 2.
     */
    public void establishRoomWithShare(@NonNull String providerRoomId, @NonNull String title,
                                       @NonNull ArrayList<String> inviteeIds, boolean muteRing,
                                       final Callback<XVideoGroup> callback) {
        establishRoom(providerRoomId, title, inviteeIds, null, muteRing,
                2, callback);
    }

    /**
     * Creates a room on the server. On success it initialises the SDK from the returned group
     * before telling the callback, so the SDK setup has already been attempted when the callback
     * runs.
     */
    public void establishRoom(@Nullable String providerRoomId, @NonNull String title,
                              @NonNull ArrayList<String> inviteeIds, @Nullable String shareGroupId,
                              boolean muteRing, int fromType, final Callback<XVideoGroup> callback) {

        GroupRequest request = new GroupRequest(UrlHelper.buildUrl("openapi/client/v1/livestream/api/room/establish.json"),
                new NetworkResponse2.RequestCallback<XVideoGroup>() {
                    @Override
                    protected void onSuccess(XVideoGroup result) {
                        handleResult(result);
                    }

                    @Override
                    protected void onError(NetworkException exp) {
                        exp.printStackTrace();
                        if (callback != null) {
                            callback.onResult(false, null, exp.getErrorCode(), exp.getErrorMessage());
                        }
                    }

                    protected void handleResult(XVideoGroup result) {
                        initSdk2(result);
                        if (callback != null) {
                            callback.onResult(true, result, 0, null);
                        }
                    }
                });

        // Optional values are sent only when non-empty, so an absent providerRoomId or
        // shareGroupId never reaches the server as an empty string.
        if (!TextUtils.isEmpty(providerRoomId)) {
            request.addParam("providerRoomId", providerRoomId);
        }

        // title must be non-null here, because length() is called on it without a check.
        request.addParam("title", title.length() > 15 ? title.substring(0, 14) : title);

        if (!TextUtils.isEmpty(shareGroupId)) {
            request.addParam("shareGroupId", shareGroupId);
        }

        // muteRing is sent as "true" or "false". The invitees go as a JSON array built from the
        // list, for example ["a","b"], and privacy is always "0".
        request.addParam("muteRing", String.valueOf(muteRing));
        request.addParam("inviteeIds", new JSONArray(inviteeIds));
        request.addParam("privacy", "0");
        request.addParam("fromType", String.valueOf(fromType));

        RequestManager.getInstance().executeAsync(request);
    }

    /**
     * Establishes a room without a provider room id, leaving the share group and fromType to the
     * caller.
     */
    public void establishRoomWithParams(@NonNull String title,
                                        @NonNull ArrayList<String> inviteeIds, @Nullable String shareGroupId,
                                        boolean muteRing, int fromType, final Callback<XVideoGroup> callback) {
        establishRoom(null, title, inviteeIds, shareGroupId, muteRing, fromType, callback);
    }

    /**
     * Reads the current state of a room by yzjRoomId and forwards the group as parsed.
     */
    public void getRoom(@NonNull String yzjRoomId, final Callback<XVideoGroup> callback) {
        GroupRequest request = new GroupRequest(UrlHelper.buildUrl("openapi/client/v1/livestream/api/room/get"),
                new NetworkResponse2.RequestCallback<XVideoGroup>() {
                    @Override
                    protected void onSuccess(XVideoGroup result) {
                        handleResult(result);
                    }

                    @Override
                    protected void onError(NetworkException exp) {
                        exp.printStackTrace();
                        if (callback != null) {
                            callback.onResult(false, null, exp.getErrorCode(), exp.getErrorMessage());
                        }
                    }

                    protected void handleResult(XVideoGroup result) {
                        if (callback != null) {
                            callback.onResult(true, result, 0, null);
                        }
                    }
                }
        );
        request.addParam("yzjRoomId", yzjRoomId);
        RequestManager.getInstance().executeAsync(request);
    }

    /**
     * Invites the given ids to the room. The outcome is only logged, so the caller learns nothing
     * about success or failure.
     */
    public void inviteUsers(@NonNull String yzjRoomId, @NonNull ArrayList<String> inviteeIds) {
        GroupRequest request = new GroupRequest(UrlHelper.buildUrl("openapi/client/v1/livestream/api/room/invite"),
                new NetworkResponse2.RequestCallback<XVideoGroup>() {
                    @Override
                    protected void onSuccess(XVideoGroup result) {
                        handleResult(result);
                    }

                    @Override
                    protected void onError(NetworkException exp) {
                        exp.printStackTrace();
                    }

                    protected void handleResult(XVideoGroup result) {
                    }
                }
        );
        request.addParam("yzjRoomId", yzjRoomId);
        request.addParam("inviteeIds", new JSONArray(inviteeIds));
        RequestManager.getInstance().executeAsync(request);
    }

    /**
     * Joins an existing room. Like establishRoom, it initialises the SDK from the returned group
     * before the callback runs.
     */
    public void joinRoom(@NonNull String yzjRoomId, final Callback<XVideoGroup> callback) {
        GroupRequest request = new GroupRequest(UrlHelper.buildUrl("openapi/client/v1/livestream/api/room/join"),
                new NetworkResponse2.RequestCallback<XVideoGroup>() {
                    @Override
                    protected void onSuccess(XVideoGroup result) {
                        handleResult(result);
                    }

                    @Override
                    protected void onError(NetworkException exp) {
                        exp.printStackTrace();
                        if (callback != null) {
                            callback.onResult(false, null, exp.getErrorCode(), exp.getErrorMessage());
                        }
                    }

                    protected void handleResult(XVideoGroup result) {
                        initSdk2(result);
                        if (callback != null) {
                            callback.onResult(true, result, 0, null);
                        }
                    }
                }
        );
        request.addParam("yzjRoomId", yzjRoomId);
        RequestManager.getInstance().executeAsync(request);
    }

    /**
     * Sends liveMasterUid as the room's live master, always with liveMasterSrcType 1. Errors are
     * only logged.
     */
    public void updateRoomAttrs(@NonNull String yzjRoomId, @NonNull String liveMasterUid) {
        GroupRequest request = new GroupRequest(UrlHelper.buildUrl("openapi/client/v1/livestream/api/room/attrs/update"),
                new NetworkResponse2.RequestCallback<XVideoGroup>() {
                    @Override
                    protected void onSuccess(XVideoGroup result) {
                        handleResult(result);
                    }

                    @Override
                    protected void onError(NetworkException exp) {
                        exp.printStackTrace();
                    }

                    protected void handleResult(XVideoGroup result) {
                    }
                }
        );
        request.addParam("yzjRoomId", yzjRoomId);
        request.addParam("liveMasterUid", liveMasterUid);
        request.addParam("liveMasterSrcType", String.valueOf(1));
        RequestManager.getInstance().executeAsync(request);
    }

    /**
     * Fetches the ids already invited to a room. The response is parsed as a group, and only its
     * inviteeIds list is passed on.
     */
    public void getInvitations(@NonNull String yzjRoomId, final Callback<ArrayList<String>> callback) {
        GroupRequest request = new GroupRequest(UrlHelper.buildUrl("openapi/client/v1/livestream/api/room/invitations"),
                new NetworkResponse2.RequestCallback<XVideoGroup>() {
                    @Override
                    protected void onSuccess(XVideoGroup result) {
                        handleResult(result);
                    }

                    // Errors are logged and passed on to the callback with the server error
                    // code and message.
                    @Override
                    protected void onError(NetworkException exp) {
                        exp.printStackTrace();
                        if (callback != null) {
                            callback.onResult(false, null, exp.getErrorCode(), exp.getErrorMessage());
                        }
                    }

                    protected void handleResult(XVideoGroup result) {
                        if (callback != null) {
                            callback.onResult(true, result.inviteeIds, 0, null);
                        }
                    }
                }
        );
        request.addParam("yzjRoomId", yzjRoomId);
        RequestManager.getInstance().executeAsync(request);
    }

    /**
     * Tells the server the user has left the room. There is no callback, and errors are only
     * logged.
     */
    public void quitRoom(@NonNull String yzjRoomId) {
        GroupRequest request = new GroupRequest(UrlHelper.buildUrl("openapi/client/v1/livestream/api/room/quit"),
                new NetworkResponse2.RequestCallback<XVideoGroup>() {
                    @Override
                    protected void onSuccess(XVideoGroup result) {
                        handleResult(result);
                    }

                    @Override
                    protected void onError(NetworkException exp) {
                        exp.printStackTrace();
                    }

                    protected void handleResult(XVideoGroup result) {
                    }
                }
        );
        request.addParam("yzjRoomId", yzjRoomId);
        RequestManager.getInstance().executeAsync(request);
    }


    /**
     * Asks the server to push the invitation identified by invitationId. A failure is logged and
     * also reported as a tracking event.
     */
    public void pushInvite(@NonNull String invitationId) {
        GroupRequest request = new GroupRequest(UrlHelper.buildUrl("openapi/client/v1/livestream/api/room/pushinvite.json"),
                new NetworkResponse2.RequestCallback<XVideoGroup>() {
                    @Override
                    protected void onSuccess(XVideoGroup result) {
                        handleResult(result);
                    }

                    @Override
                    protected void onError(NetworkException exp) {
                        exp.printStackTrace();
                        TrackUtils.reportSimple("Creator_PushViceoConferenceInvite_Failed");
                    }

                    protected void handleResult(XVideoGroup result) {

                    }
                }
        );
        request.addParam("invitationId", invitationId);
        RequestManager.getInstance().executeAsync(request);
    }
}
