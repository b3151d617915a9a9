/*
 * Static helpers around the live-room SDK for a video meeting: they build JSON parameter strings,
 * send custom commands and text messages to the room group or one user, switch the local member
 * between guest and video roles, start and stop a stream push, poll a server heartbeat, and build
 * host or guest room options. Two static fields hold state shared across calls: pushChannelId
 * links startLivePush to stopPushStream2, and lastVideoStatus lets sendHeartbeat post an event
 * only when the server's video status changes. All SDK and network work completes through
 * asynchronous callbacks.
 */
package com.galvonex.meeting.video.live;

import android.text.TextUtils;
import android.util.Log;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.UrlHelper;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;
import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.ILiveMemStatusLisenter;
import com.tencent.ilivesdk.core.ILiveLoginManager;
import com.tencent.ilivesdk.core.ILivePushOption;
import com.tencent.ilivesdk.core.ILiveRoomManager;
import com.tencent.ilivesdk.core.ILiveRoomOption;
import com.tencent.ilivesdk.data.ILivePushRes;
import com.tencent.ilivesdk.data.msg.ILiveTextMessage;
import com.tencent.livesdk.ILVChangeRoleRes;
import com.tencent.livesdk.ILVCustomCmd;
import com.tencent.livesdk.ILVLiveManager;
import com.tencent.livesdk.ILVLiveRoomOption;
import com.tencent.livesdk.ILVText;
import com.galvonex.meeting.video.bean.XVideoGroup;
import com.galvonex.meeting.video.event.TencentRoomEvent;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.request.GroupRequest;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveRoomHelper {

    private static final String TAG = LiveRoomHelper.class.getSimpleName();

    public interface CmdCallback {
        void onSuccess();

        void onError();
    }

    /**
     * Channel id of the active push, where -1 means none and stopPushStream2 then does nothing;
     * startLivePush resets it to -1 and sets it only when the push succeeds.
     */
    private static long pushChannelId = -1;
    // 记录上次的视频状态，避免反复通知房间状态变更
    private static int lastVideoStatus = -1;

    /**
     * Asks the SDK to drop the local member to the "Guest" role; the outcome goes only to the
     * given callback.
     */
    public static void setGuestRole(ILiveCallBack<ILVChangeRoleRes> callBack) {
        ILVLiveManager.getInstance().downToNorMember("Guest", callBack);
    }


    /**
     * The source type is written as the string "1", not a number; e.g. roomId 7 and uid "u1" give
     * roomId 7, liveMasterUid "u1" and liveMasterSrcType "1". A JSONException is only printed, so
     * the string holds whatever keys were put before it.
     */
    public static String buildLiveMasterParams(int roomId, String liveMasterUserId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("roomId", roomId);
            jsonObject.put("liveMasterUid", liveMasterUserId);
            jsonObject.put("liveMasterSrcType", String.valueOf(1));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * inviteeIds must not be null, since the loop iterates it directly; an empty list yields an
     * empty inviteeIds array, and ids are copied in list order with duplicates kept.
     */
    public static String buildInviteParams(int roomId, List<String> inviteeIds) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("roomId", roomId);
            JSONArray users = new JSONArray();
            for (String invitationId : inviteeIds) {
                users.put(invitationId);
            }
            jsonObject.put("inviteeIds", users);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * e.g. roomId 42 gives {"roomId":42}; sendHeartbeat broadcasts this payload with command 2052.
     */
    public static String buildRoomIdJson(int roomId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("roomId", roomId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public static void upgradeToVideoMember(String uid) {
        upgradeToVideoMemberWithFlags(uid, true, true);
    }

    /**
     * Returns at once; the SDK reports the role change only to the anonymous callback below, so
     * callers receive no result from this method.
     */
    public static void upgradeToVideoMemberWithFlags(String uid, boolean audio, boolean video) {
        ILVLiveManager.getInstance().upToVideoMember(uid, audio, video, new ILiveCallBack<ILVChangeRoleRes>() {
            @Override
            public void onSuccess(ILVChangeRoleRes data) {
                onChangeRole(data);
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
            }

            public void onChangeRole(ILVChangeRoleRes data) {

            }
        });
    }


    /**
     * Addresses cmd to the IM group of the room the SDK is currently in, so a room must already be
     * joined for the group id to be set. callback may be null.
     */
    public static void sendGroupCommandWithCallback(int cmd, String param,
                                                    final CmdCallback callback) {
        ILVCustomCmd lvCustomCmd = new ILVCustomCmd();
        lvCustomCmd.setDestId(ILiveRoomManager.getInstance().getIMGroupId());
        lvCustomCmd.setCmd(cmd);
        lvCustomCmd.setParam(param);
        lvCustomCmd.setType(ILVText.ILVTextType.eGroupMsg);

        sendCustomCmd2(lvCustomCmd, callback);
    }

    public static void sendGroupCommand(int cmd, String param) {
        sendGroupCommandWithCallback(cmd, param, null);
    }


    /**
     * Same as the group form but addressed to one user id as a C2C message, with no callback.
     */
    public static void sendC2CCommand(int cmd, String destUserId, String param) {
        ILVCustomCmd lvCustomCmd = new ILVCustomCmd();
        lvCustomCmd.setDestId(destUserId);
        lvCustomCmd.setCmd(cmd);
        lvCustomCmd.setParam(param);
        lvCustomCmd.setType(ILVText.ILVTextType.eC2CMsg);

        sendCustomCmd2(lvCustomCmd, null);
    }

    /**
     * Adapts the SDK callback to CmdCallback, dropping the result data and error details; a null
     * callback is checked on both paths.
     */
    public static void sendCustomCmd2(ILVCustomCmd cmd, final CmdCallback callback) {
        ILVLiveManager.getInstance().sendCustomCmd(cmd, new ILiveCallBack<Object>() {
            @Override
            public void onSuccess(Object data) {
                if (null != callback) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                if (null != callback) {
                    callback.onError();
                }
            }
        });
    }


    /**
     * buildMsgFromText acts only as a gate here: if the text is too long or cannot be built,
     * nothing is sent and callBack is never called. Otherwise the text is wrapped anew and sent to
     * the group, or for any other type to text.getDestId() as an online C2C message.
     */
    public static void sendTextMessage(ILVText text, ILiveCallBack callBack) {
        if (buildMsgFromText(text) != null) {
            ILiveTextMessage msg = new ILiveTextMessage(text.getText());
            if (ILVText.ILVTextType.eGroupMsg == text.getType()) {
                ILiveRoomManager.getInstance().sendGroupMessage(msg, callBack);
            } else {
                ILiveRoomManager.getInstance().sendC2COnlineMessage(text.getDestId(), msg, callBack);
            }
        }
    }

    // 文本超过 1600 字节或添加元素失败时返回 null
    private static TIMMessage buildMsgFromText(ILVText text) {
        try {
            // The limit counts UTF-8 bytes, not characters: 1600 ASCII letters pass, but 600
            // Chinese characters at three bytes each make 1800 and are rejected.
            if (text.getText().getBytes("utf8").length > 1600) {
                return null;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        TIMMessage msg = new TIMMessage();
        TIMTextElem elem = new TIMTextElem();
        elem.setText(text.getText());
        msg.setPriority(text.getPriority());
        // Only a return of 0 from addElement keeps the message; any other code yields null.
        return msg.addElement(elem) == 0 ? msg : null;
    }

    /**
     * Same role change as setGuestRole, with a callback that keeps the result inside, so the
     * caller gets nothing back.
     */
    public static void downToGuest() {
        setGuestRole(new ILiveCallBack<ILVChangeRoleRes>() {
            @Override
            public void onSuccess(ILVChangeRoleRes data) {
                onChangeRole(data);
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {

            }

            public void onChangeRole(ILVChangeRoleRes data) {

            }
        });
    }

    /**
     * Starts an HLS push that also records HLS, FLV and MP4. The id is cleared first so a stale
     * channel from an earlier push is not stopped later; on success the new channel id is stored,
     * the push URL is requested for yzjRoomId and a toast shown, while on error only a toast
     * appears and the id stays -1.
     */
    public static void startLivePush(final String yzjRoomId) {
        pushChannelId = -1;
        final ILivePushOption pushOption = new ILivePushOption()
                .encode(ILivePushOption.Encode.HLS)
                .setRecordFileType(ILivePushOption.RecordFileType.RECORD_HLS_FLV_MP4)
                .channelName("start_push")
                .channelDesc("start_push");
        ILiveRoomManager.getInstance().startPushStream(pushOption, new ILiveCallBack<ILivePushRes>() {

            @Override
            public void onSuccess(ILivePushRes data) {
                Log.d("NO_VIDEO", "onSuccess: startPushStream");
                onPushResult(data);
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                Log.d("NO_VIDEO", "onError: startPushStream");
                ToastUtils.showShortToastById(MelvenixApplication.getContext(), R.string.live_push_open_error);
            }

            public void onPushResult(ILivePushRes res) {
                pushChannelId = res.getChnlId();
                requestPushUrl(yzjRoomId);
                ToastUtils.showShortToast(MelvenixApplication.getContext(), "start_push");
            }

        });
    }

    public static void stopPushStream2() {
        // Skips the SDK call when no push has succeeded since the last startLivePush; the outcome
        // of the stop is not reported.
        if (-1L != pushChannelId) {
            ILiveRoomManager.getInstance().stopPushStream(pushChannelId, new ILiveCallBack<Object>() {
                @Override
                public void onSuccess(Object data) {
                }

                @Override
                public void onError(String module, int errCode, String errMsg) {
                }
            });
        }
    }


    /**
     * Because no status equals -1, the next heartbeat with status 0, 1 or 3 posts its event again
     * even if the status has not changed.
     */
    public static void resetVideoStatus() {
        lastVideoStatus = -1;
    }


    /**
     * Polls the heartbeat endpoint for yzjRoomId and reacts to the reply; roomId only fills the
     * payload of the rejoin broadcast. A null or empty yzjRoomId sends nothing, and a network
     * error is only printed.
     */
    public static void sendHeartbeat(String yzjRoomId, final int roomId) {
        if (TextUtils.isEmpty(yzjRoomId)) {
            return;
        }
        String url = UrlHelper.buildUrl("openapi/client/v1/livestream/api/room/heartbeat");

        GroupRequest request = new GroupRequest(url, new NetworkResponse2.RequestCallback<XVideoGroup>() {
            @Override
            protected void onSuccess(XVideoGroup info) {
                if (null != info) {

                    Log.d(TAG, "info.videoStatus: " + info.videoStatus);

                    if (info.rejoin) {
                        // rejoin 为 true 时，向房间组播房间变更命令 (2052)
                        sendGroupCommand(2052, buildRoomIdJson(roomId));
                    }
                    if (info.userChange) {
                        // 成员列表发生变化，通知刷新
                        BusProvider.getBus().postToMainThread(new TencentRoomEvent(5, null));
                    }
                    // e.g. with lastVideoStatus 0, a reply of 3 posts event 10 and stores 3, and a
                    // following reply of 3 posts nothing. A status outside 0, 1 and 3 posts no
                    // event but is still stored, so a later return to an earlier value fires
                    // again.
                    if (lastVideoStatus != info.videoStatus) {
                        // 视频状态变化时发送对应的事件
                        switch (info.videoStatus) {
                            case 0:
                                BusProvider.getBus().postToMainThread(new TencentRoomEvent(0, null));
                                break;
                            case 3:
                                BusProvider.getBus().postToMainThread(new TencentRoomEvent(10, null));
                                break;
                            case 1:
                                BusProvider.getBus().postToMainThread(new TencentRoomEvent(11, null));
                                break;
                            default:
                                break;
                        }
                        lastVideoStatus = info.videoStatus;
                    }


                }
            }

            @Override
            protected void onError(NetworkException exception) {
                exception.printStackTrace();
            }
        });
        request.addParam("yzjRoomId", yzjRoomId);

        RequestManager.getInstance().executeAsync(request);
    }

    /**
     * Called from startLivePush after the push channel is stored; sends yzjRoomId to the push-url
     * endpoint, and the reply body is not read here.
     */
    private static void requestPushUrl(String yzjRoomId) {
        String url = UrlHelper.buildUrl("openapi/client/v1/livestream/api/room/url/push");

        GroupRequest request = new GroupRequest(url, new NetworkResponse2.RequestCallback<XVideoGroup>() {
            @Override
            protected void onError(NetworkException exception) {
                exception.printStackTrace();
            }

            @Override
            protected void onSuccess(XVideoGroup info) {
            }
        });
        request.addParam("yzjRoomId", yzjRoomId);

        RequestManager.getInstance().executeAsync(request);
    }


    /**
     * Room options for the local user as host: built on the logged-in user's id, in the
     * "LiveMaster" role with camera 0 on and autofocus. The two listeners are passed straight
     * through, and SDK exceptions are only logged.
     */
    public static ILVLiveRoomOption createHostRoomOption(ILiveMemStatusLisenter memberStatusListener, ILiveRoomOption.onRoomDisconnectListener onRoomDisconnectListener) {
        return new ILVLiveRoomOption(ILiveLoginManager.getInstance().getMyUserId())
                .groupType("ChatRoom")
                .controlRole("LiveMaster")
                .autoFocus(true)
                .autoCamera(true)
                .authBits(-1L)
                .cameraId(0)
                .videoRecvMode(1)
                .videoMode(1)
                .setRoomMemberStatusLisenter(memberStatusListener)
                .roomDisconnectListener(onRoomDisconnectListener)
                .exceptionListener(new ILiveRoomOption.onExceptionListener() {
                    @Override
                    public void onException(int exceptionId, int errCode, String errMsg) {
                        Log.d("NO_VIDEO", "onException: exceptionId=" + exceptionId + ";errCode=" + errCode + ";errMsg=" + errMsg);
                    }


                });


    }


    /**
     * Room options for joining as a guest: built on the given roomId in the "Guest" role with
     * camera and mic off, so the member sends no media at first; upgradeToVideoMember is the
     * helper here that grants audio and video.
     */
    public static ILVLiveRoomOption createGuestRoomOption(String roomId, ILiveMemStatusLisenter memberStatusListener, ILiveRoomOption.onRoomDisconnectListener onRoomDisconnectListener) {
        return new ILVLiveRoomOption(roomId)
                .groupType("ChatRoom")
                .controlRole("Guest")
                .autoCamera(false)
                .autoMic(false)
                .authBits(170L)
                .videoRecvMode(1)
                .videoMode(1)
                .setRoomMemberStatusLisenter(memberStatusListener)
                .roomDisconnectListener(onRoomDisconnectListener);
    }
}
