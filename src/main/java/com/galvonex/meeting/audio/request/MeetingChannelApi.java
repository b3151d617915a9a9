/*
 * Wraps the server's meeting channel endpoints. Each method builds a VoiceGroupRequest for one
 * path, adds its parameters and runs it asynchronously through RequestManager. Replies become
 * ChannelCallback.onResult calls: status true and error 0 on success, status false with the
 * exception's error code on failure. startMeeting and joinMeeting also parse the error body into
 * an XVoiceGroup, which lets VoiceMeetingLauncher find an already running meeting. Instances hold
 * no state, so a fresh one per call, as the launcher uses, is enough.
 */
package com.galvonex.meeting.audio.request;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.melvenix.android.util.UrlHelper;
import com.galvonex.meeting.audio.bean.XVoiceGroup;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.request.VoiceGroupRequest;

import java.util.List;

import org.json.JSONArray;

public class MeetingChannelApi {

    /**
     * status reports success; result may be null on failure, and error is 0 whenever status is
     * true.
     */
    public interface ChannelCallback<T> {
        void onResult(boolean status, T result, int error);
    }

    /**
     * Fetches the details of one channel; failures report a null result.
     */
    public void fetchChannelInfo(String channelId, final ChannelCallback<XVoiceGroup> callback) {
        final VoiceGroupRequest uploadRequest = new VoiceGroupRequest(UrlHelper.buildUrl("openapi/client/v1/meeting/api/mobile/v2/channelInfo.json"),
                new NetworkResponse2.RequestCallback<XVoiceGroup>() {
                    @Override
                    protected void onError(NetworkException exception) {
                        exception.printStackTrace();
                        // A null callback makes the call fire-and-forget; the same check guards
                        // every callback in this class.
                        if (callback != null) {
                            callback.onResult(false, null, exception.getErrorCode());
                        }
                    }

                    @Override
                    protected void onSuccess(XVoiceGroup result) {
                        if (callback != null) {
                            callback.onResult(true, result, 0);
                        }
                    }
                });

        uploadRequest.addParam("channelId", channelId);
        RequestManager.getInstance().executeAsync(uploadRequest);
    }

    /**
     * Asks the server to start a meeting. A null userList omits the invitees, and an empty groupId
     * or title is left out entirely.
     */
    public void startMeeting(boolean muteRing, String groupId, String title, List<String> userList,
                             int fromType, boolean isAlert, final ChannelCallback<XVoiceGroup> callback) {
        final VoiceGroupRequest uploadRequest = new VoiceGroupRequest(UrlHelper.buildUrl("openapi/client/v1/meeting/api/mobile/v2/start.json"),
                new NetworkResponse2.RequestCallback<XVoiceGroup>() {
                    @Override
                    protected void onError(NetworkException exception) {
                        exception.printStackTrace();
                        if (callback != null) {
                            XVoiceGroup voiceGroup = null;
                            try {
                                // The error body may describe the meeting the user is already in;
                                // VoiceMeetingLauncher uses its channelId when the code is 101.
                                if (exception.getDataJson() != null) {
                                    Gson gson = new Gson();
                                    voiceGroup = gson.fromJson(exception.getDataJson(), XVoiceGroup.class);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                // Placed in finally, so the callback fires once even when Gson
                                // fails, and then with a null result.
                                callback.onResult(false, voiceGroup, exception.getErrorCode());
                            }
                        }
                    }

                    @Override
                    protected void onSuccess(XVoiceGroup result) {
                        if (callback != null) {
                            callback.onResult(true, result, 0);
                        }
                    }
                });

        uploadRequest.addParam("whole", String.valueOf(muteRing));
        if (!TextUtils.isEmpty(groupId)) {
            uploadRequest.addParam("groupId", groupId);
        }
        uploadRequest.addParam("muteRing", String.valueOf(isAlert));
        if (!TextUtils.isEmpty(title)) {
            title = title.length() > 15 ? title.substring(0, 14) : title;
            uploadRequest.addParam("title", title);
        }
        if (userList != null) {
            // Invitees go as a JSON array of ids.
            uploadRequest.addParam("inviteeIds", new JSONArray(userList));
        }
        uploadRequest.addParam("fromType", String.valueOf(fromType));
        RequestManager.getInstance().executeAsync(uploadRequest);
    }

    /**
     * Joins an existing channel. Errors are parsed as in startMeeting, so a caller can still read
     * server data from a failed join.
     */
    public void joinMeeting(String channelId, final ChannelCallback<XVoiceGroup> callback) {
        final VoiceGroupRequest uploadRequest = new VoiceGroupRequest(UrlHelper.buildUrl("openapi/client/v1/meeting/api/mobile/v2/join.json"),
                new NetworkResponse2.RequestCallback<XVoiceGroup>() {
                    @Override
                    protected void onError(NetworkException exception) {
                        exception.printStackTrace();
                        if (callback != null) {
                            XVoiceGroup voiceGroup = null;
                            try {
                                if (exception.getDataJson() != null) {
                                    Gson gson = new Gson();
                                    voiceGroup = gson.fromJson(exception.getDataJson(), XVoiceGroup.class);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                callback.onResult(false, voiceGroup, exception.getErrorCode());
                            }
                        }
                    }

                    @Override
                    protected void onSuccess(XVoiceGroup result) {
                        if (callback != null) {
                            callback.onResult(true, result, 0);
                        }
                    }
                });

        uploadRequest.addParam("channelId", channelId);
        RequestManager.getInstance().executeAsync(uploadRequest);
    }

    /**
     * Leaves a channel without ending it for others; VoiceMeetingLauncher calls it for
     * non-creators after AgoraManager.leaveChannel.
     */
    public void quitMeeting(String channelId, final ChannelCallback<XVoiceGroup> callback) {
        final VoiceGroupRequest uploadRequest = new VoiceGroupRequest(UrlHelper.buildUrl("openapi/client/v1/meeting/api/mobile/v2/quit.json"),
                new NetworkResponse2.RequestCallback<XVoiceGroup>() {
                    @Override
                    protected void onError(NetworkException exception) {
                        exception.printStackTrace();
                        if (callback != null) {
                            callback.onResult(false, null, exception.getErrorCode());
                        }
                    }

                    @Override
                    protected void onSuccess(XVoiceGroup result) {
                        if (callback != null) {
                            callback.onResult(true, result, 0);
                        }
                    }
                });

        uploadRequest.addParam("channelId", channelId);
        RequestManager.getInstance().executeAsync(uploadRequest);
    }

    /**
     * Ends the channel for everyone; the creator calls it after AgoraManager.forceQuit. Unlike the
     * other methods, it does not print the error.
     */
    public void endMeeting(String channelId, final ChannelCallback<XVoiceGroup> callback) {
        final VoiceGroupRequest uploadRequest = new VoiceGroupRequest(UrlHelper.buildUrl("openapi/client/v1/meeting/api/mobile/v2/end.json"),
                new NetworkResponse2.RequestCallback<XVoiceGroup>() {
                    @Override
                    protected void onError(NetworkException exception) {
                        if (callback != null) {
                            callback.onResult(false, null, exception.getErrorCode());
                        }
                    }

                    @Override
                    protected void onSuccess(XVoiceGroup result) {
                        if (callback != null) {
                            callback.onResult(true, result, 0);
                        }
                    }
                });

        uploadRequest.addParam("channelId", channelId);
        RequestManager.getInstance().executeAsync(uploadRequest);
    }

}
