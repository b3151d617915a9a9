/*
 * Handles the invite side of a meeting: listing and adding invitees, turning invitee ids into
 * cached Person objects, and listing or sending reminders by app and by phone. Each network method
 * builds one request with the channel id, runs it asynchronously through RequestManager and
 * reports through InviteCallback. The reminder lists come back as a JSONObject whose data field is
 * parsed with Gson. loadInviteeInfos needs no network: it reads ContactHelper's cache on an io
 * thread and delivers the list on the main thread. sendRemind and sendPhoneRemind ignore their
 * replies.
 */
package com.galvonex.meeting.audio.request;

import com.google.gson.Gson;
import com.melvenix.android.util.UrlHelper;
import com.dornemex.eas.eclite.model.Person;
import com.galvonex.meeting.audio.bean.XVoiceGroup;
import com.galvonex.meeting.common.notification.ContactHelper;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.request.JsonResultRequest;
import com.galvonex.request.VoiceGroupRequest;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MeetingInviteApi {

    /**
     * In every call shown here status is true and message is null, so the result carries all the
     * information.
     */
    public interface InviteCallback<T> {
        void onResult(boolean status, T result, String message);
    }

    /**
     * Delivers the inviteeIds list of the returned XVoiceGroup rather than the whole object.
     */
    public void fetchInvitees(String channelId, final InviteCallback<ArrayList<String>> callback) {
        final VoiceGroupRequest uploadRequest = new VoiceGroupRequest(UrlHelper.buildUrl("openapi/client/v1/meeting/api/mobile/v2/invitees.json"),
                new NetworkResponse2.RequestCallback<XVoiceGroup>() {
                    @Override
                    protected void onError(NetworkException exception) {
                        exception.printStackTrace();
                    }

                    @Override
                    protected void onSuccess(XVoiceGroup result) {
                        if (callback != null) {
                            callback.onResult(true, result.inviteeIds, null);
                        }
                    }
                });

        uploadRequest.addParam("channelId", channelId);
        RequestManager.getInstance().executeAsync(uploadRequest);
    }

    /**
     * Adds userList to the channel; the ids go as a JSON array under userIds, next to channelId.
     */
    public void inviteMembers(String channelId, List<String> userList,
                              final InviteCallback<XVoiceGroup> callback) {
        final VoiceGroupRequest uploadRequest = new VoiceGroupRequest(UrlHelper.buildUrl("openapi/client/v1/meeting/api/mobile/v2/invite.json"),
                new NetworkResponse2.RequestCallback<XVoiceGroup>() {
                    @Override
                    protected void onError(NetworkException exception) {
                        exception.printStackTrace();
                    }

                    @Override
                    protected void onSuccess(XVoiceGroup result) {
                        if (callback != null) {
                            callback.onResult(true, result, null);
                        }
                    }
                });

        uploadRequest.addParam("userIds", new JSONArray(userList));
        uploadRequest.addParam("channelId", channelId);
        RequestManager.getInstance().executeAsync(uploadRequest);
    }

    /**
     * Builds Person objects for idList in its order, skipping ids found in muteIds and ids with no
     * cached user. For example, idList [a, b, c] with muteIds [b] and c uncached yields [a]. A
     * null idList gives an empty list, and a null muteIds skips nothing.
     */
    public void loadInviteeInfos(List<String> muteIds, List<String> idList,
                                 final InviteCallback<ArrayList<Person>> callback) {
        Observable.create(new ObservableOnSubscribe<ArrayList<Person>>() {

            @Override
            public void subscribe(ObservableEmitter<ArrayList<Person>> emitter) throws Exception {
                try {
                    ArrayList<Person> allUsers = new ArrayList<>();
                    if (idList != null) {
                        for (String userId : idList) {
                            if (muteIds == null || !muteIds.contains(userId)) {
                                // Cache lookups run on the io scheduler chosen below, so they
                                // never block the main thread.
                                Person person = ContactHelper.getCachedUser(userId);
                                if (person != null) {
                                    allUsers.add(person);
                                }
                            }
                        }
                    }
                    // If anything above throws, onNext is skipped and onComplete alone ends the
                    // stream, so the callback is not reached.
                    emitter.onNext(allUsers);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    emitter.onComplete();
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ArrayList<Person>>() {
                    @Override
                    public void accept(ArrayList<Person> result) throws Exception {
                        // Runs on the main thread through AndroidSchedulers, so the callback may
                        // touch views.
                        callback.onResult(true, result, null);
                    }
                });
    }

    /**
     * Lists reminder ids for the channel; the callback fires only when the reply's success flag is
     * true.
     */
    public void fetchReminds(String channelId, final InviteCallback<ArrayList<String>> callback) {
        final JsonResultRequest request = new JsonResultRequest(UrlHelper.buildUrl("openapi/client/v1/meeting/api/mobile/listReminds.json"),
                new NetworkResponse2.RequestCallback<JSONObject>() {
                    @Override
                    protected void onError(NetworkException exception) {
                        exception.printStackTrace();
                    }

                    @Override
                    protected void onSuccess(JSONObject result) {
                        try {
                            // The data field is turned back into JSON text and parsed into a raw
                            // ArrayList, so Gson picks element types from the JSON values. A
                            // missing data field throws and is caught below.
                            String json = result.opt("data").toString();
                            Gson gson = new Gson();
                            ArrayList<String> userList = gson.fromJson(json, ArrayList.class);
                            if (result.optBoolean("success")) {
                                if (callback != null) {
                                    callback.onResult(true, userList, null);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

        request.addParam("channelId", channelId);
        RequestManager.getInstance().executeAsync(request);
    }

    /**
     * Works like fetchReminds, but against the phone reminder list.
     */
    public void fetchPhoneReminds(String channelId, final InviteCallback<ArrayList<String>> callback) {
        final JsonResultRequest request = new JsonResultRequest(UrlHelper.buildUrl("openapi/client/v1/meeting/api/mobile/phone/listReminds.json"),
                new NetworkResponse2.RequestCallback<JSONObject>() {
                    @Override
                    protected void onError(NetworkException exception) {
                        exception.printStackTrace();
                    }

                    @Override
                    protected void onSuccess(JSONObject result) {
                        try {
                            String json = result.opt("data").toString();
                            Gson gson = new Gson();
                            ArrayList<String> userList = gson.fromJson(json, ArrayList.class);
                            if (result.optBoolean("success")) {
                                if (callback != null) {
                                    callback.onResult(true, userList, null);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

        request.addParam("channelId", channelId);
        RequestManager.getInstance().executeAsync(request);
    }

    /**
     * Sends a reminder for the channel; both callbacks are empty, so the outcome is never
     * reported.
     */
    public void sendRemind(String channelId) {
        final JsonResultRequest request = new JsonResultRequest(UrlHelper.buildUrl("openapi/client/v1/meeting/api/mobile/remind.json"),
                new NetworkResponse2.RequestCallback<JSONObject>() {
                    @Override
                    protected void onError(NetworkException exception) {
                    }

                    @Override
                    protected void onSuccess(JSONObject result) {
                    }
                });

        request.addParam("channelId", channelId);
        RequestManager.getInstance().executeAsync(request);
    }

    /**
     * Phone counterpart of sendRemind, likewise without any reply handling.
     */
    public void sendPhoneRemind(String channelId) {
        final JsonResultRequest request = new JsonResultRequest(UrlHelper.buildUrl("openapi/client/v1/meeting/api/mobile/phone/remind.json"),
                new NetworkResponse2.RequestCallback<JSONObject>() {
                    @Override
                    protected void onError(NetworkException exception) {
                    }

                    @Override
                    protected void onSuccess(JSONObject result) {
                    }
                });

        request.addParam("channelId", channelId);
        RequestManager.getInstance().executeAsync(request);
    }

}
