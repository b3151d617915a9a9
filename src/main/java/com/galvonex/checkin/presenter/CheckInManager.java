/*
 * Runs the attendance check-in flows and reports their results to registered listeners. It covers
 * indoor check-in, photo check-in, location amendments with or without photos, an attendance-label
 * query and a static network-setting query. Public entry points build requests and hand them to
 * RequestManager. Photo flows first upload files, and the upload callback then sends the sign
 * request with the returned file ids. The chained steps share instance fields (sign, amendParams,
 * attachments, photoSignParams, lastRequestTag, requestId), so a new call overwrites the state
 * that pending callbacks will read. Each outcome goes through dispatchEvent, and failed amend or
 * photo sign steps also save an offline record that is announced to listeners.
 */
package com.galvonex.checkin.presenter;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.config.SessionConfig;
import com.melvenix.android.prefs.AppSettings;
import com.melvenix.android.prefs.TeamSettings;
import com.melvenix.android.domain.DataSignInfoOffLine;
import com.melvenix.android.domain.KdFile;
import com.melvenix.android.domain.StatusAttachment;
import com.melvenix.android.exception.WeiboException;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.AsyncTaskCompat;
import com.galvonex.common.util.NetworkUtils;
import com.melvenix.android.util.SystemUtils;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.galvonex.checkin.dao.SignDao;
import com.galvonex.checkin.dao.SignOfflineDao;
import com.galvonex.checkin.domain.Sign;
import com.galvonex.checkin.domain.SignExtraInfo;
import com.galvonex.checkin.request.AmendCheckInRequest;
import com.galvonex.checkin.request.AmendCheckInRequest.AmendCheckInParams;
import com.galvonex.checkin.request.AttendanceSetInfoRequest;
import com.galvonex.checkin.request.CheckInRequest;
import com.galvonex.checkin.request.NetworkSetRequest;
import com.galvonex.checkin.request.SignRequest;
import com.galvonex.checkin.util.CheckinUtils;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.transport.NetworkResponse2.RequestCallback;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.request.UploadFileRequest;
import com.galvonex.utils.DeviceInfoUtils;
import com.galvonex.utils.Logger;
import com.galvonex.utils.PhoneUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps listeners through weak references, so registering here does not keep a screen alive;
 * entries whose referent has been collected are pruned while dispatching and registering.
 */
public class CheckInManager {

    /**
     * Accessed only by the methods in this class: pruned in dispatchEvent, addListener and
     * removeListener, and appended to in addListener.
     */
    private ArrayList<WeakReference<CheckInListener>> listeners = new ArrayList<WeakReference<CheckInListener>>();
    private Context mContext;

    /**
     * Local store that receives every Sign built from a server response or an offline save, except
     * a check-in result whose status is not 1.
     */
    private SignDao signCache;
    /**
     * Most recent Sign from the server or a successful amend; the amend methods read its id, and
     * getFeatureName reads its featureName, so they need an earlier check-in first.
     */
    private Sign sign;
    private com.galvonex.checkin.domain.SignExtraInfo photoSignParams;
    /**
     * Parameters of the amend or photo flow in progress; the upload callback reads them to build
     * the sign request, and the error paths read them to build the offline record.
     */
    private AmendCheckInParams amendParams;
    private SignOfflineDao offlineInfoStore;
    /**
     * Id returned by the last executeAsync call, so cancelRequest only reaches the newest request;
     * it stays -1 until a request has been sent.
     */
    private long requestId = -1L;
    /**
     * Attachments of the current amend or photo flow; they are copied onto the resulting Sign or
     * the offline record. uploadCheckInPhotos does not set this field.
     */
    private ArrayList<StatusAttachment> attachments;

    /**
     * Static, so every instance and caller sees the value most recently returned by
     * queryNetworkSetting.
     */
    public static boolean networkSetEnabled = false;
    /**
     * Becomes false when the network-setting query fails and true again on the next success; it
     * starts as true.
     */
    public static boolean networkSetEffective = true;

    public enum CheckInEvent {
        PHOTO_CHECK_IN_SUCCESS,
        AMEND_CHECK_IN_SUCCESS,
        CHECK_IN_SUCCESS,
        CHECK_IN_FAIL,
        CHECK_IN_FAIL_DATA_SAVE,
        CHECK_IN_TYPE_GET;
    }

    /**
     * Shared by indoor check-in and the photo-inner flow. It has no tag check, so a response
     * arrives even after a newer request has replaced lastRequestTag.
     */
    RequestCallback<Sign> checkInListener = new RequestCallback<Sign>() {

        @Override
        protected boolean isCanceled() {
            // Responses are dropped once the host activity is finishing, so no listener is called
            // on a dying screen.
            return ActivityUtils.isContextFinishing(mContext);
        }

        @Override
        protected void onError(NetworkException exception) {
            // The error text goes to the exception report with the user's phone masked, in the
            // same format as every other callback here.
            String errMsg = "errCode=" + exception.getErrorCode() + ";errMsg :" + exception.getMessage();
            TrackUtils.reportException("checkIn/" + PhoneUtils.maskPhone(CurrentUser.get().defaultPhone) + "/" + errMsg);
            // Error code 401 shows the local-time toast and reports canSave false; any other error
            // reports canSave true, so the listener can offer an offline save.
            if (exception.getErrorCode() == 401) {
                ToastUtils.showShortToastById(MelvenixApplication.getContext(), R.string.toast_local_time_invalid);
                dispatchEvent(CheckInEvent.CHECK_IN_FAIL, false);
            } else {
                dispatchEvent(CheckInEvent.CHECK_IN_FAIL, true);
            }
        }

        @Override
        protected void onSuccess(Sign data) {
            handleCheckInSuccess(data);
        }

        // Stores the server result as the current sign, caches it when its status is 1, records
        // the check-in time and notifies listeners.
        protected void handleCheckInSuccess(Sign result) {
            sign = result;
            // Only a status of 1 is written to the local cache; results with other statuses go
            // only to listeners.
            if (1 == sign.status) {
                signCache.insertSign(sign);
            }
            // Saves the wall-clock time in milliseconds on every parsed response, even one whose
            // status is not 1.
            TeamSettings.saveLastCheckinTime(new Date().getTime());
            // The first event argument is true when status differs from 1; dispatchEvent sends
            // status 4 to onSignRejected and every other status to onCheckInSuccess.
            dispatchEvent(CheckInEvent.CHECK_IN_SUCCESS,
                    1 != sign.status, sign);
        }
    };
    /**
     * Tag of the newest tagged request; the tag-checking callbacks compare their own tag with it
     * (ignoring case), so only the latest flow reaches listeners. It starts empty.
     */
    private String lastRequestTag = "";

    /**
     * Callback of the amend request that carries photo ids, used both directly and after
     * amendFileListener has uploaded files.
     */
    private RequestCallback<JSONObject> amendListener = new RequestCallback<JSONObject>() {

        @Override
        protected boolean isCanceled() {
            // The tag cast needs the request tag to be the String set just before executeAsync; a
            // request started later changes lastRequestTag and silences this one.
            return ActivityUtils.isContextFinishing(mContext) || !((String) getTag()).equalsIgnoreCase(lastRequestTag);
        }

        @Override
        protected void onError(NetworkException exception) {
            Logger.fine("checkin", "amendcheckin AmendCheckInRequest failed");

            // Saves the offline record first, so CHECK_IN_FAIL_DATA_SAVE is sent before
            // CHECK_IN_FAIL, and the save happens even when exception is null.
            saveOfflineCheckInWithAttachments(amendParams, attachments);
            // With a null exception, only the offline save is announced; no failure event or
            // report follows.
            if (exception != null) {
                Logger.fine("checkin",
                        "amendcheckin AmendCheckInRequest failed: exception: errCode: "
                                + exception.getErrorCode() + " errMsg:" + exception.getMessage());
                dispatchEvent(CheckInEvent.CHECK_IN_FAIL, false);
                String errMsg = "errCode=" + exception.getErrorCode() + ";errMsg :" + exception.getMessage();
                TrackUtils.reportException("amendCheckIn+sign/" + PhoneUtils.maskPhone(CurrentUser.get().defaultPhone) + "/" + errMsg);
            }
        }

        @Override
        protected void onSuccess(JSONObject data) {
            handleResponse(data);
        }

        // Parses the server JSON into a Sign; a WeiboException from the Sign constructor sends the
        // whole amend to offline storage.
        protected void handleResponse(JSONObject result) {

            try {
                sign = new Sign(result);
                // The attachments of this flow go onto the returned Sign before caching, so the
                // cached entry keeps the photos.
                sign.statusAttachments = attachments;
                signCache.insertSign(sign);
                dispatchEvent(CheckInEvent.AMEND_CHECK_IN_SUCCESS, true, sign);
                Logger.fine("checkin", "amendcheckin AmendCheckInRequest success");
            } catch (WeiboException e) {
                dispatchEvent(CheckInEvent.CHECK_IN_FAIL, false);

                saveOfflineCheckInWithAttachments(amendParams, attachments);
                TrackUtils.reportException(
                        "amendCheckIn+sign/" + PhoneUtils.maskPhone(CurrentUser.get().defaultPhone) + "/" +
                                result.toString());

                Logger.fine("checkin", "amendcheckin AmendCheckInRequest exception: e:" + e.toString());
            }
        }

    };


    /**
     * Handles the file upload of an amend whose attachments had no file ids; on success it sends
     * the amend with the new ids.
     */
    private RequestCallback<List<KdFile>> amendFileListener = new RequestCallback<List<KdFile>>() {

        @Override
        protected boolean isCanceled() {
            return ActivityUtils.isContextFinishing(mContext) || !((String) getTag()).equalsIgnoreCase(lastRequestTag);
        }

        @Override
        protected void onError(NetworkException exception) {
            // Upload errors show the no-network toast; unlike the sign-step callbacks, nothing is
            // saved offline here.
            if (mContext != null) {
                ToastUtils.showShortToastById(mContext, R.string.mobilesign_hasnot_network);
            }

            // The failure event and report only occur with a non-null exception, so a null one
            // just shows the toast.
            if (exception != null) {
                dispatchEvent(CheckInEvent.CHECK_IN_FAIL, false);

                String errMsg = "errCode=" + exception.getErrorCode() + ";errMsg :" + exception.getMessage();
                TrackUtils.reportException("amendCheckIn+load/" + PhoneUtils.maskPhone(CurrentUser.get().defaultPhone) + "/" + errMsg);

                Logger.fine("checkin", "amendcheckin amendcheckinrequest failed: exception:" + errMsg);
            }

        }

        @Override
        protected void onSuccess(List<KdFile> result) {
            // An empty or null file list counts as a failed upload and falls through to the
            // offline save.
            if (result != null && !result.isEmpty()) {

                Logger.fine("checkin", "amendcheckin sendsharelocalfilerequest success: KdFileInfoList:" + result.toString());

                ArrayList<String> ids = new ArrayList<String>();
                // Collects ids in the order the upload returned them; they are joined by
                // joinPhotoIds for the request.
                for (KdFile msg : result) {
                    ids.add(msg.getFileId());
                }

                // Reuses the amendParams saved by amendLocationWithAttachmentsAndType; the new
                // request gets a fresh tag, so amendListener accepts only this request.
                AmendCheckInRequest request = new AmendCheckInRequest(amendListener);
                request.setParams(amendParams);
                request.addPhotoIds(joinPhotoIds(ids));
                lastRequestTag = request.toString();
                request.setTag(lastRequestTag);

                Logger.fine("checkin", "amendcheckin amendcheckinrequest: KdFileInfoList:" + result.toString());
                requestId = RequestManager.getInstance().executeAsync(request);
            } else {
                //保存离线sign
                Logger.fine("checkin", "amendcheckin sendsharelocalfilerequest failed");

                // The empty-result path saves offline but dispatches no CHECK_IN_FAIL, unlike
                // onError.
                saveOfflineCheckInWithAttachments(amendParams, attachments);
                TrackUtils.reportException(
                        "amendCheckIn+load/" + PhoneUtils.maskPhone(CurrentUser.get().defaultPhone) + "/" +
                                "KdFileInfoList is Empty");
            }
        }
    };

    /**
     * Appends a comma after every id, trailing one included: ["a","b"] gives "a,b,", and an empty
     * list gives "".
     */
    private String joinPhotoIds(ArrayList<String> ids) {
        StringBuilder photos = new StringBuilder();
        for (String id : ids) {
            photos.append(id);
            photos.append(",");
        }
        return photos.toString();
    }

    /**
     * Resource lookups run in field initializers, once for each new instance.
     */
    private String mContent = SystemUtils.getString2(R.string.mobilesign_setcheckpoint_pic);
    /**
     * The share text is the check_in_auto string followed directly by mContent, with nothing
     * between them.
     */
    private String shareContent = SystemUtils.getString2(R.string.check_in_auto) + mContent;

    /**
     * Callback of the photo sign request sent after photoUploadListener's upload succeeds; success
     * leads to PHOTO_CHECK_IN_SUCCESS.
     */
    private RequestCallback<JSONObject> photoSignListener = new RequestCallback<JSONObject>() {

        @Override
        protected boolean isCanceled() {
            return ActivityUtils.isContextFinishing(mContext) || !((String) getTag()).equalsIgnoreCase(lastRequestTag);
        }

        @Override
        protected void onError(NetworkException exception) {
            saveOfflineCheckInWithAttachments(amendParams, attachments);

            if (exception != null) {
                dispatchEvent(CheckInEvent.CHECK_IN_FAIL, false);
                String errMsg = "errCode=" + exception.getErrorCode() + ";errMsg :" + exception.getMessage();
                TrackUtils.reportException("picCheckIn+sign/" + PhoneUtils.maskPhone(CurrentUser.get().defaultPhone) + "/" + errMsg);
            }
        }

        @Override
        protected void onSuccess(JSONObject data) {
            handleResponse(data);
        }

        // Parses and caches the Sign with this flow's attachments; a parse failure falls back to
        // the offline save.
        protected void handleResponse(JSONObject result) {
            try {
                sign = new Sign(result);
                sign.statusAttachments = attachments;
                signCache.insertSign(sign);
                // The sign-pic-share value is stored per network. While it is 0 the Sign gets
                // content and share text, and the value becomes 1, so only the first photo
                // check-in on a network gets them.
                if (AppSettings
                        .getSignPicShare(SessionConfig.getNetwork()) == 0) {
                    AppSettings.setSignPicShare(
                            SessionConfig.getNetwork(), 1);
                    sign.content = mContent;
                    sign.mbShare = shareContent;
                }
                // Sent with a single argument, which matches the one-argument check in
                // dispatchEvent.
                dispatchEvent(CheckInEvent.PHOTO_CHECK_IN_SUCCESS, sign);
            } catch (WeiboException e) {
                dispatchEvent(CheckInEvent.CHECK_IN_FAIL, false);

                saveOfflineCheckInWithAttachments(amendParams, attachments);
                TrackUtils.reportException(
                        "picCheckIn+sign/" + PhoneUtils.maskPhone(CurrentUser.get().defaultPhone) + "/" +
                                result.toString());
            }

        }

    };
    /**
     * Upload callback of amendPhotoCheckIn. A success sends a SignRequest with the uploaded ids
     * and the current Wi-Fi identity.
     */
    private RequestCallback<List<KdFile>> photoUploadListener = new RequestCallback<List<KdFile>>() {

        @Override
        protected boolean isCanceled() {
            return ActivityUtils.isContextFinishing(mContext) || !((String) getTag()).equalsIgnoreCase(lastRequestTag);
        }

        @Override
        protected void onError(NetworkException exception) {

            saveOfflineCheckInWithAttachments(amendParams, attachments);
            if (exception != null) {
                dispatchEvent(CheckInEvent.CHECK_IN_FAIL, false);

                String errMsg = "errCode=" + exception.getErrorCode() + ";errMsg :" + exception.getMessage();
                TrackUtils.reportException("picCheckIn+load/" + PhoneUtils.maskPhone(CurrentUser.get().defaultPhone) + "/" + errMsg);
            }
        }

        @Override
        protected void onSuccess(List<KdFile> result) {
            // A null or empty upload result saves offline and reports, but sends no CHECK_IN_FAIL.
            if (result != null && !result.isEmpty()) {

                ArrayList<String> ids = new ArrayList<String>();
                for (KdFile msg : result) {
                    ids.add(msg.getFileId());
                }

                // The BSSID is read for every request; the SSID is added below only when Wi-Fi is
                // usable.
                String bssid = CheckinUtils.getWifiBssid();

                // The SSID stays empty unless a context exists, Wi-Fi is enabled, connection info
                // is present and a network is available.
                String ssid = "";
                if (mContext != null) {
                    WifiManager wifiManager = (WifiManager) mContext.getApplicationContext()
                            .getSystemService(Context.WIFI_SERVICE);
                    boolean wifi = wifiManager.isWifiEnabled();
                    if (wifi) {
                        // A scan is started on each attempt, but the SSID is read at once from the
                        // current connection and not from scan results.
                        wifiManager.startScan();
                        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                        if (wifiInfo != null && NetworkUtils.isNetworkAvailable(mContext)) {
                            ssid = wifiInfo.getSSID();
                        }
                    }
                }
                // The request carries the amendParams built by amendPhotoCheckIn, and its result
                // goes to photoSignListener.
                SignRequest request = new SignRequest(ssid, bssid, photoSignListener);
                //图片参数
                request.setParams(amendParams);
                request.addPhotoIds(joinPhotoIds(ids));
                // Tags the sign request as the newest flow, which makes photoSignListener accept
                // it and silences older tagged callbacks.
                lastRequestTag = request.toString();
                request.setTag(lastRequestTag);

                requestId = RequestManager.getInstance().executeAsync(request);

            } else {
                //保存离线sign
                saveOfflineCheckInWithAttachments(amendParams, attachments);
                TrackUtils.reportException(
                        "picCheckIn+load/" + PhoneUtils.maskPhone(CurrentUser.get().defaultPhone) + "/" +
                                "KdFileInfoList is Empty");
            }
        }

    };

    /**
     * Upload callback of uploadCheckInPhotos. After a successful upload it sends a normal
     * check-in, so results arrive as CHECK_IN_SUCCESS through checkInListener.
     */
    private RequestCallback<List<KdFile>> photoInnerUploadListener = new RequestCallback<List<KdFile>>() {

        @Override
        protected boolean isCanceled() {
            return ActivityUtils.isContextFinishing(mContext) || !((String) getTag()).equalsIgnoreCase(lastRequestTag);
        }

        @Override
        protected void onError(NetworkException exception) {
            if (mContext != null) {
                ToastUtils.showShortToastById(mContext, R.string.mobilesign_hasnot_network);
            }

            if (exception != null) {
                dispatchEvent(CheckInEvent.CHECK_IN_FAIL, false);

                String errMsg = "errCode=" + exception.getErrorCode() + ";errMsg :" + exception.getMessage();
                TrackUtils.reportException("picCheckIn+load/" + PhoneUtils.maskPhone(CurrentUser.get().defaultPhone) + "/" + errMsg);

                Logger.fine("checkin", "mInnerCheckInPicSendListener failed: error:" + errMsg);
            }

        }

        @Override
        protected void onSuccess(List<KdFile> result) {
            // Any failure here, whether an error or an empty list, only shows a toast and
            // CHECK_IN_FAIL(false); this flow saves no offline record.
            if (result != null && !result.isEmpty()) {

                // Puts commas only between ids, so ["a","b"] gives "a,b", unlike joinPhotoIds.
                StringBuilder builder = new StringBuilder();
                for (int index = 0; index < result.size(); index++) {
                    builder.append(result.get(index).getFileId());
                    if (index != result.size() - 1) {
                        builder.append(",");
                    }
                }

                // Reads the same Wi-Fi identity as signIndoorExpand, so the photo check-in carries
                // the same network data.
                String bssid = CheckinUtils.getWifiBssid();

                String ssid = "";
                if (mContext != null) {
                    WifiManager wifiManager = (WifiManager) mContext.getApplicationContext()
                            .getSystemService(Context.WIFI_SERVICE);
                    boolean wifi = wifiManager.isWifiEnabled();
                    if (wifi) {
                        wifiManager.startScan();
                        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                        if (wifiInfo != null && NetworkUtils.isNetworkAvailable(mContext)) {
                            ssid = wifiInfo.getSSID();
                        }
                    }
                }
                // The request is not tagged and lastRequestTag is left as it is, because
                // checkInListener does not compare tags.
                CheckInRequest request = new CheckInRequest(ssid, bssid, checkInListener);
                // Writes into the photoSignParams built by uploadCheckInPhotos; a later call to
                // that method replaces the object this step reads.
                photoSignParams.setPhotoId(builder.toString());
                photoSignParams.setClockInType("photoInner");

                request.setParams(photoSignParams);
                requestId = RequestManager.getInstance().executeAsync(request);

            } else {
                // An empty upload result is handled like an error, including the toast.
                if (mContext != null) {
                    ToastUtils.showShortToastById(mContext, R.string.mobilesign_hasnot_network);
                }
                dispatchEvent(CheckInEvent.CHECK_IN_FAIL, false);
                TrackUtils.reportException(
                        "picCheckIn+load/" + PhoneUtils.maskPhone(CurrentUser.get().defaultPhone) + "/" +
                                "KdFileInfoList is Empty");
            }
        }

    };

    /**
     * Sends an event to every live listener and removes entries whose referent has been collected.
     * The arguments depend on the event: photo takes (Sign), amend and check-in success take
     * (Boolean, Sign), fail takes (Boolean), data save takes (Sign), and type takes (Integer).
     */
    private void dispatchEvent(CheckInEvent event, Object... objects) {
        Iterator<WeakReference<CheckInListener>> iter = listeners.iterator();
        while (iter.hasNext()) {
            // A null referent means the listener was collected; the else branch removes it through
            // the iterator, so the loop can go on.
            CheckInListener listener = iter.next().get();
            if (listener != null) {
                switch (event) {
                    case PHOTO_CHECK_IN_SUCCESS:
                        // Too few arguments are only logged and the listener is skipped, so a
                        // wrong call never throws here; a wrong argument type would still fail at
                        // the cast.
                        if (objects != null && objects.length >= 1) {
                            listener.onPhotoSuccess((Sign) objects[0]);
                        } else {
                            Logger.error("parameter error");
                        }
                        break;
                    case AMEND_CHECK_IN_SUCCESS:
                        if (objects != null && objects.length >= 2) {
                            listener.onAmendSuccess((Boolean) objects[0], (Sign) objects[1]);
                        } else {
                            Logger.error("parameter error");
                        }
                        break;
                    // Objects[1] may be null; a null Sign goes to onCheckInSuccess, because only a
                    // non-null status of 4 is sent to onSignRejected.
                    case CHECK_IN_SUCCESS:
                        if (objects != null && objects.length >= 2) {
                            final Sign tempSign = (Sign) objects[1];
                            // For example, a result with status 4 reaches onSignRejected, and
                            // status 2 reaches onCheckInSuccess(true, sign).
                            if (tempSign != null && tempSign.status == 4) {
                                listener.onSignRejected(tempSign);
                            } else {
                                listener.onCheckInSuccess((Boolean) objects[0], tempSign);
                            }
                        } else {
                            Logger.error("parameter error");
                        }
                        break;
                    case CHECK_IN_FAIL:
                        if (objects != null && objects.length > 0) {
                            listener.onCheckInFailed((Boolean) objects[0]);
                        } else {
                            Logger.error("parameter error");
                        }
                        break;
                    case CHECK_IN_FAIL_DATA_SAVE:
                        if (objects != null && objects.length > 0) {
                            listener.onOfflineSaved((Sign) objects[0]);
                        } else {
                            Logger.error("parameter error");
                        }
                        break;
                    case CHECK_IN_TYPE_GET:
                        if (objects != null && objects.length > 0) {
                            // The boxed Integer is unboxed here; queryAttendanceLabel sends -1 on
                            // error or the server's label on success.
                            listener.onCheckInTypeGet((int) objects[0]);
                        } else {
                            Logger.error("parameter error");
                        }
                        break;
                    default:
                        break;
                }
            } else {
                iter.remove();
            }
        }
    }

    /**
     * Keeps the given context for toasts, Wi-Fi access and the finishing checks; the context may
     * be null, and the toast and Wi-Fi steps check for that.
     */
    public CheckInManager(Context context) {
        super();
        this.mContext = context;

        signCache = new SignDao("");
        offlineInfoStore = new SignOfflineDao("");
    }

    /**
     * Receives results on the thread that runs the request callbacks.
     */
    public interface CheckInListener {

        void onPhotoSuccess(Sign sign);

        void onOfflineSaved(Sign sign);

        void onSignRejected(Sign sign);

        /**
         * The value is false for 401 errors and for every failure outside checkInListener.
         */
        void onCheckInFailed(boolean canSave);

        /**
         * In the check-in path the first value is true when the result status is not 1; in amend
         * success it is always true.
         */
        void onCheckInSuccess(boolean fail, Sign sign);

        void onAmendSuccess(boolean fail, Sign sign);

        void onCheckInTypeGet(int type);
    }

    /**
     * Asks the server whether the network setting is on and writes the result into the two static
     * flags; no listener is told.
     */
    public static void queryNetworkSetting() {
        NetworkSetRequest request = new NetworkSetRequest(new RequestCallback<Boolean>() {

            @Override
            protected void onError(NetworkException exception) {
                Logger.fine("checkin", "Attendance_NetworkSet_Effect:false");
                // Only the effective flag changes on error, so networkSetEnabled keeps its last
                // value.
                networkSetEffective = false;
            }

            @Override
            protected void onSuccess(Boolean data) {
                handleNetworkSet(data);
            }

            protected void handleNetworkSet(Boolean result) {
                Logger.fine("checkin", "Attendance_NetworkSet:" + result);
                // The Boolean result is unboxed here.
                networkSetEnabled = result;
                networkSetEffective = true;
            }

        });
        RequestManager.getInstance().executeAsync(request);
    }

    /**
     * Turns the failed amend or photo parameters into an offline record, stores it, mirrors it as
     * an offline Sign in the cache and announces it with CHECK_IN_FAIL_DATA_SAVE.
     */
    private void saveOfflineCheckInWithAttachments(final AmendCheckInParams params, ArrayList<StatusAttachment> attachments) {
        DataSignInfoOffLine offLineInfo = DataSignInfoOffLine.saveDataSignInfoOffline(params);
        // Null attachments leave the record's attachment field as saveDataSignInfoOffline set it.
        if (attachments != null) {
            offLineInfo.attachment = attachments;
        }

        // The record is stored before the mirror Sign is built, and the mirror copies its id after
        // insertion.
        offlineInfoStore.insertOffline(offLineInfo);

        // The mirror Sign copies time, feature name, remark and clock-in type and is marked
        // offline, so listeners can show it among the server entries.
        Sign offlineSign = new Sign();
        offlineSign.datetime = offLineInfo.getClockInTime();
        offlineSign.featureName = offLineInfo.getFeatureName();
        offlineSign.extraRemark = offLineInfo.getRemark();
        offlineSign.clockInType = offLineInfo.getClockInType();
        offlineSign.isOffLine = true;
        offlineSign.id = offLineInfo.id;
        signCache.insertSign(offlineSign);

        // Sends the mirror Sign; listeners receive onOfflineSaved with it.
        dispatchEvent(CheckInEvent.CHECK_IN_FAIL_DATA_SAVE, offlineSign);
    }

    /**
     * Used where a flow has no attachments, that is in the plain amendOutdoorCheckIn path.
     */
    private void saveOfflineCheckIn(final AmendCheckInParams params) {
        saveOfflineCheckInWithAttachments(params, null);
    }

    /**
     * Sends an amend without photos for the current sign, using the given type; it does nothing
     * when no sign has been recorded yet.
     */
    public void amendOutdoorCheckIn(double currentLat, double currentLon, double amendLat, double amendLon, String featureName, String remark, String address, String type) {
        // The amend refers to sign.id, so there must be an earlier check-in result or amend in
        // this instance.
        if (sign != null) {
            final AmendCheckInParams params = new AmendCheckInParams(sign.id, currentLat, currentLon, amendLat, amendLon, featureName, address, remark, type);
            AmendCheckInRequest request = new AmendCheckInRequest(new RequestCallback<JSONObject>() {

                // This request is not tagged, so only a finishing context drops its result.
                @Override
                protected boolean isCanceled() {
                    return ActivityUtils.isContextFinishing(mContext);
                }

                @Override
                protected void onError(NetworkException exception) {
                    if (mContext != null) {
                        ToastUtils.showShortToastById(mContext, R.string.mobilesign_hasnot_network);
                    }

                    if (exception != null) {
                        dispatchEvent(CheckInEvent.CHECK_IN_FAIL, false);

                        String errMsg = "errCode=" + exception.getErrorCode() + ";errMsg :" + exception.getMessage();
                        TrackUtils.reportException("amendCheckIn/" + PhoneUtils.maskPhone(CurrentUser.get().defaultPhone) + "/" + errMsg);
                    }
                }

                @Override
                protected void onSuccess(JSONObject data) {
                    handleResponse(data);
                }

                protected void handleResponse(JSONObject result) {
                    try {
                        // A successful amend replaces the current sign, so a later amend builds on
                        // the new id.
                        sign = new Sign(result);
                        signCache.insertSign(sign);
                        dispatchEvent(CheckInEvent.AMEND_CHECK_IN_SUCCESS, true, sign);
                    } catch (WeiboException e) {
                        // The offline save goes out before CHECK_IN_FAIL, so listeners get
                        // onOfflineSaved first; network errors in onError do not save offline.
                        saveOfflineCheckIn(params);
                        dispatchEvent(CheckInEvent.CHECK_IN_FAIL, false);

                        TrackUtils.reportException("amendCheckIn/" + PhoneUtils.maskPhone(CurrentUser.get().defaultPhone) + "/" + result.toString());
                    }
                }

            });
            request.setParams(params);


            Logger.fine("checkin", "外勤签到 amendcheckinrequest: lat:" + currentLat + " lon:" + currentLon
                    + " oldLat:" + amendLat + " oldLon:" + amendLon + " clockInType:" + type
                    + " detailAddress:" + address + " featurename:" + featureName + " remark:" + remark);
            // Overwrites requestId, so cancelRequest will reach this request.
            requestId = RequestManager.getInstance().executeAsync(request);
        }
    }

    /**
     * Uses the fixed type "manual"; everything else comes from amendOutdoorCheckIn.
     */
    public void amendLocation(double currentLat, double currentLon, double amendLat, double amendLon, String featureName, String remark, String address) {
        amendOutdoorCheckIn(currentLat, currentLon, amendLat, amendLon, featureName, remark, address, "manual");
    }


    /**
     * Passes "manual" as the type; empty attachments make it a plain manual amend.
     */
    public void amendLocationWithAttachments(final double currentLat, final double currentLon, final double amendLat, final double amendLon, String featureName, String remark, String address, ArrayList<StatusAttachment> atts) {
        amendLocationWithAttachmentsAndType(currentLat, currentLon, amendLat, amendLon, featureName, remark, address, atts, "manual");
    }

    /**
     * With no attachments this falls back to amendOutdoorCheckIn with the given type. With no Sign
     * nothing happens.
     */
    public void amendLocationWithAttachmentsAndType(final double currentLat, final double currentLon, final double amendLat, final double amendLon, String featureName, String remark, String address, ArrayList<StatusAttachment> atts, String type) {
        // Null or empty attachments go straight to the photo-less amend, which does its own sign
        // check.
        if (atts == null || atts.isEmpty()) {
            amendOutdoorCheckIn(currentLat, currentLon, amendLat, amendLon, featureName, remark, address, type);
            return;
        }

        // With attachments but no current sign, nothing is sent and no event is raised.
        if (sign == null) {
            return;
        }
        // Saves params and attachments in fields, because the callbacks that finish this flow read
        // them from there.
        amendParams = new AmendCheckInParams(sign.id, currentLat, currentLon, amendLat, amendLon, featureName, address, remark, type);
        attachments = atts;
        // The request is built and sent on a background thread; the field writes inside it follow
        // the writes just above.
        AsyncTaskCompat.executeCompat(new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... arg0) {

                // The flag turns true if any attachment has a file id, for example one of three;
                // then the ids of all three are sent, including empty ones.
                boolean flag = false;
                for (StatusAttachment att : attachments) {
                    if (!TextUtils.isEmpty(att.getFileId())) {
                        flag = true;
                    }
                }
                if (flag) {
                    // Already-uploaded attachments skip the upload and go straight to the amend
                    // with their existing ids.
                    ArrayList<String> ids = new ArrayList<String>();
                    for (StatusAttachment att : attachments) {
                        ids.add(att.getFileId());
                    }

                    AmendCheckInRequest request = new AmendCheckInRequest(amendListener);
                    request.setParams(amendParams);
                    request.addPhotoIds(joinPhotoIds(ids));
                    lastRequestTag = request.toString();
                    request.setTag(lastRequestTag);
                    requestId = RequestManager.getInstance().executeAsync(request);
                } else {
                    // Without any file id, the thumbnails are uploaded first and amendFileListener
                    // continues the flow.
                    UploadFileRequest request = new UploadFileRequest(amendFileListener);

                    ArrayList<String> paths = new ArrayList<String>();
                    for (StatusAttachment att : attachments) {
                        // The upload sends the local thumbnail paths, one per attachment, in list
                        // order.
                        paths.add(att.getThumbUrl());
                    }
                    request.setFilePaths(paths);
                    lastRequestTag = request.toString();
                    request.setTag(lastRequestTag);

                    Logger.fine("checkin", "amendcheckin sendsharelocalfilerequest: filePath:" + paths);
                    requestId = RequestManager.getInstance().executeAsync(request);
                }
                return null;
            }
        }, new Void[0]);
    }


    /**
     * Starts a photo check-in: it saves location, expand flag and device info, then uploads the
     * thumbnails, and photoInnerUploadListener sends the check-in.
     */
    public void uploadCheckInPhotos(final double lat, final double lon, final boolean isExpand, final ArrayList<StatusAttachment> attachments) {

        AsyncTaskCompat.executeCompat(new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... arg0) {
                // A new SignExtraInfo is made on each call, so a second call before the upload
                // ends replaces the params the first upload's callback will use.
                photoSignParams = new SignExtraInfo();
                photoSignParams.setDeviceInfo(DeviceInfoUtils.getDeviceInfo());
                photoSignParams.setLat(lat);
                photoSignParams.setLon(lon);
                photoSignParams.setExpand(isExpand);

                // Tagged below, so a newer tagged request makes this upload's callback ignore the
                // result.
                UploadFileRequest request = new UploadFileRequest(photoInnerUploadListener);

                ArrayList<String> paths = new ArrayList<String>();
                // Reads the parameter list and not the attachments field, so no offline-save path
                // would see these photos.
                for (StatusAttachment att : attachments) {
                    paths.add(att.getThumbUrl());
                }
                request.setFilePaths(paths);

                lastRequestTag = request.toString();
                request.setTag(lastRequestTag);
                requestId = RequestManager.getInstance().executeAsync(request);
                return null;
            }
        }, new Void[0]);
    }

    /**
     * Starts a photo amend: it uploads the thumbnails, then photoUploadListener sends a
     * SignRequest, and photoSignListener reports PHOTO_CHECK_IN_SUCCESS or saves offline.
     */
    public void amendPhotoCheckIn(String photoId, String type, int attendanceLabel, ArrayList<StatusAttachment> atts) {

        // Unlike the location amend, this needs no current sign; the photoId and the "photo" kind
        // come from the caller.
        amendParams = new AmendCheckInParams(photoId, "photo", type, attendanceLabel);
        attachments = atts;
        AsyncTaskCompat.executeCompat(new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... arg0) {
                // An upload error goes to photoUploadListener, which saves offline with these
                // amendParams.
                UploadFileRequest request = new UploadFileRequest(photoUploadListener);

                ArrayList<String> paths = new ArrayList<String>();
                for (StatusAttachment att : attachments) {
                    paths.add(att.getThumbUrl());
                }
                request.setFilePaths(paths);

                lastRequestTag = request.toString();
                request.setTag(lastRequestTag);
                requestId = RequestManager.getInstance().executeAsync(request);
                return null;
            }
        }, new Void[0]);
    }


    /**
     * Applies a timeout to the most recently sent request only; before any request it is passed
     * -1.
     */
    public void cancelRequest() {
        // Earlier requests are unaffected, since each new request overwrites requestId.
        RequestManager.getInstance().setTimeout(requestId);
    }

    /**
     * Sends a plain indoor check-in with expand off.
     */
    public void signIndoor(double lat, double lon, String clockInType) {
        signIndoorExpand(lat, lon, clockInType, false);

    }

    /**
     * Sends an indoor check-in with location, clock-in type, expand flag, device info and the
     * current Wi-Fi identity; the result goes to checkInListener.
     */
    public void signIndoorExpand(double lat, double lon, String clockInType, boolean isExpand) {

        // The BSSID comes from CheckinUtils even when Wi-Fi is off, while the SSID below depends
        // on Wi-Fi being usable.
        String bssid = CheckinUtils.getWifiBssid();

        // Same SSID rule as the photo callbacks: empty unless a context exists, Wi-Fi is on,
        // connection info is present and a network is available.
        String ssid = "";
        if (mContext != null) {
            WifiManager wifiManager = (WifiManager) mContext.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            boolean wifi = wifiManager.isWifiEnabled();
            if (wifi) {
                wifiManager.startScan();
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if (wifiInfo != null && NetworkUtils.isNetworkAvailable(mContext)) {
                    ssid = wifiInfo.getSSID();
                }
            }
        }
        // Not tagged, so a newer tagged request does not suppress this result.
        CheckInRequest request = new CheckInRequest(ssid, bssid, checkInListener);
        request.setParams(lat, lon, clockInType, isExpand, DeviceInfoUtils.getDeviceInfo());
        Logger.fine("checkin", "内勤签到 checkinrequest: bssid:" + bssid + " ssid:" + ssid + " lat:" + lat + " lon:" + lon
                + " clockInType:" + clockInType + " isExpand:" + isExpand
                + " DeviceName:" + DeviceInfoUtils.getDeviceInfo().getDeviceName() + " DeviceIsRoot:" + DeviceInfoUtils.getDeviceInfo().isRoot());
        // Overwrites requestId, so cancelRequest now reaches this check-in.
        requestId = RequestManager.getInstance().executeAsync(request);

    }

    /**
     * Same as signIndoorExpand with the clock-in type "manual".
     */
    public void signIndoorManual(double lat, double lon, boolean isExpand) {
        signIndoorExpand(lat, lon, "manual", isExpand);
    }

    /**
     * Adds a listener once, compared by identity; null is ignored. The scan also prunes collected
     * entries.
     */
    public void addListener(CheckInListener listener) {
        if (listener != null) {
            int size = listeners.size();
            // The loop runs backwards, so removing an index never skips the next entry.
            for (int i = size - 1; i >= 0; i--) {
                CheckInListener tmp = listeners.get(i).get();
                if (tmp == null) {
                    listeners.remove(i);
                } else {
                    // A duplicate returns at once, which leaves collected entries at lower indices
                    // unpruned until a later call.
                    if (tmp == listener) {
                        return;
                    }
                }
            }
            // New listeners go at the end, so dispatch order follows registration order.
            listeners.add(new WeakReference<CheckInListener>(listener));
        }
    }

    /**
     * Removes every entry that holds this listener, and any collected ones, walking backwards for
     * the same index reason.
     */
    public void removeListener(CheckInListener listener) {
        int size = listeners.size();
        for (int i = size - 1; i >= 0; i--) {
            CheckInListener tmp = listeners.get(i).get();
            if (tmp == null) {
                listeners.remove(i);
            } else {
                // No early return, so duplicates would all be removed; a null argument removes
                // nothing but collected entries.
                if (tmp == listener) {
                    listeners.remove(i);
                }
            }
        }
    }

    /**
     * Returns an empty string before any sign is recorded; otherwise it returns the current sign's
     * feature name, which can itself be null.
     */
    public String getFeatureName() {
        return sign == null ? "" : sign.featureName;
    }


    /**
     * Asks the server for the attendance label at this location and Wi-Fi BSSID and reports it as
     * CHECK_IN_TYPE_GET.
     */
    public void queryAttendanceLabel(double lat, double lon) {
        String bssid = CheckinUtils.getWifiBssid();
        AttendanceSetInfoRequest request = new AttendanceSetInfoRequest(bssid, new RequestCallback<JSONObject>() {

            @Override
            protected boolean isCanceled() {
                return ActivityUtils.isContextFinishing(mContext);
            }

            @Override
            protected void onError(NetworkException exception) {
                // Request errors are reported as label -1, so listeners always hear back after a
                // network failure.
                dispatchEvent(CheckInEvent.CHECK_IN_TYPE_GET, -1);
            }

            @Override
            protected void onSuccess(JSONObject data) {
                handleResponse(data);
            }

            protected void handleResponse(JSONObject result) {
                try {
                    // A reply without an int attendanceLabel throws JSONException, and then no
                    // event is sent at all.
                    int type = result.getInt("attendanceLabel");
                    dispatchEvent(CheckInEvent.CHECK_IN_TYPE_GET, type);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        request.setParams(lat, lon);
        requestId = RequestManager.getInstance().executeAsync(request);
    }
}
