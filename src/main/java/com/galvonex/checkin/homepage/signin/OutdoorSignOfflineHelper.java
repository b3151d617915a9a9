/*
 * Submits an outdoor sign-out and, if it fails, stores it for a later retry. submitSignOut saves
 * the sign fields in member state and posts them with sendOutdoorSignRequest. parseOutdoorResult
 * parses the reply, and offlineCallback routes the outcome. On success, offlineCallback saves the
 * server's record and reports success. Otherwise it fetches a clock token, saves a
 * CheckinSignOfflineData with that token, and reports an error carrying the token and time.
 * retrySignOutOffline is the blocking retry: it uploads local photo paths and then resends the
 * sign with the stored token. setCallback must be called before any submit, because
 * offlineCallback calls callback directly.
 */
package com.galvonex.checkin.homepage.signin;

import android.content.Context;
import android.os.Environment;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.domain.KdFile;
import com.melvenix.android.util.ActivityUtils;
import com.galvonex.checkin.data.CheckinGetClockTokenNetBean;
import com.galvonex.checkin.data.CheckinSignOutNetBean;
import com.galvonex.checkin.data.database.CheckinSignData;
import com.galvonex.checkin.data.database.CheckinSignOfflineData;
import com.galvonex.checkin.homepage.signin.ClockTokenFetcher.ClockTokenCallback;
import com.galvonex.checkin.request.SignOutRequest;
import com.galvonex.logsdk.LogSdk2;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.NetworkResponse2.RequestCallback;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.request.UploadFileRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Outdoor sign-out; when the online request fails, a clock token is fetched and the sign is stored for offline retry.
 */
public class OutdoorSignOfflineHelper extends BaseCheckinPresenter {
    /**
     * Work durations from the last successful response. parseOutdoorResult resets both to 0 before
     * each parse, so a failed sign leaves 0 here.
     */
    private long innerWorkTime = 0L;
    private long outerWorkTime = 0L;
    /**
     * These fields hold the sign fields of the last submitSignOut. The asynchronous callbacks
     * rebuild the offline record from them, not from their own parameters.
     */
    private double mLat = 0.0D;
    private double mLon = 0.0D;
    private String mRemark = "";
    private String mFeature = "";
    private String mPhotoIds = "";
    private String configId = "";
    private String featureDetail = "";
    /**
     * Set only when a parsed response reports failure. parseOutdoorResult never clears it, so a
     * later network error passes on the code from the last failing response, or empty if there was
     * none.
     */
    private String mErrorCode = "";
    /**
     * The last parsed online response. saveSignRecord copies the local record from it.
     */
    private CheckinSignOutNetBean signOutResult = null;
    /**
     * Set only by retrySignOutOffline. uploadAndSignOut writes the resolved photo ids back into
     * this object, so the caller's record reflects any uploads.
     */
    private CheckinSignOfflineData offlineData = null;
    private OutdoorSignCallback callback = null;
    /**
     * Routes the network outcome to the public callback. A success is saved locally. Every failure
     * first tries to obtain a clock token so the sign can be stored offline.
     */
    private OutdoorSignCallback offlineCallback = new OutdoorSignCallback() {
        @Override
        public void onSignOutResult(CheckinSignOutNetBean signOutResultBean) {
            // A success is written to the local sign table before the caller is told, so the
            // caller can read it from there.
            if(signOutResultBean.isSuccess()) {
                OutdoorSignOfflineHelper.this.saveSignRecord();
                OutdoorSignOfflineHelper.this.callback.onSignOutResult(signOutResultBean);
            } else {
                OutdoorSignOfflineHelper.this.fetchClockToken(new ClockTokenCallback() {
                    @Override
                    public void onTokenLoaded(CheckinGetClockTokenNetBean bean) {
                        // Without a token nothing is stored offline. The error carries zeroed
                        // coordinates and empty strings, including an empty token, which tells the
                        // caller nothing was saved.
                        if(bean == null) {
                            OutdoorSignOfflineHelper.this.callback.onSignOutError(0.0D, 0.0D, "", "", "", "", "", "", 0L, "");
                        } else {
                            // The offline record is built from the member fields. It stores the
                            // server token and time so that retrySignOutOffline can resend the
                            // same token later.
                            OutdoorSignOfflineHelper.this.saveOfflineSign(OutdoorSignOfflineHelper.this.mLat, OutdoorSignOfflineHelper.this.mLon, OutdoorSignOfflineHelper.this.mFeature, OutdoorSignOfflineHelper.this.featureDetail, OutdoorSignOfflineHelper.this.mPhotoIds, OutdoorSignOfflineHelper.this.configId, OutdoorSignOfflineHelper.this.mRemark, bean.getData().getToken(), bean.getData().getTime());
                            // The caller gets the same values plus the token and time. A non-empty
                            // token here means the sign was saved offline.
                            OutdoorSignOfflineHelper.this.callback.onSignOutError(OutdoorSignOfflineHelper.this.mLat, OutdoorSignOfflineHelper.this.mLon, OutdoorSignOfflineHelper.this.mFeature, OutdoorSignOfflineHelper.this.featureDetail, OutdoorSignOfflineHelper.this.mRemark, OutdoorSignOfflineHelper.this.mPhotoIds, OutdoorSignOfflineHelper.this.configId, bean.getData().getToken(), bean.getData().getTime(), OutdoorSignOfflineHelper.this.mErrorCode);
                        }

                    }

                    @Override
                    public void onTokenFailed() {
                        OutdoorSignOfflineHelper.this.callback.onSignOutError(0.0D, 0.0D, "", "", "", "", "", "", 0L, "");
                    }
                });
            }

        }

        @Override
        public void onSignOutError(double lat, double lon, String feature, String featureDetail, String remark, String photoIds, String configId, String token, long time, String errorCode) {
            OutdoorSignOfflineHelper.this.fetchClockToken(new ClockTokenCallback() {
                @Override
                public void onTokenLoaded(CheckinGetClockTokenNetBean bean) {
                    if(bean == null) {
                        // Unlike the token failures in onSignOutResult, this path keeps the
                        // original error code when no token is available.
                        OutdoorSignOfflineHelper.this.callback.onSignOutError(0.0D, 0.0D, "", "", "", "", "", "", 0L, errorCode);
                        return;
                    }

                    OutdoorSignOfflineHelper.this.saveOfflineSign(OutdoorSignOfflineHelper.this.mLat, OutdoorSignOfflineHelper.this.mLon, OutdoorSignOfflineHelper.this.mFeature, OutdoorSignOfflineHelper.this.featureDetail, OutdoorSignOfflineHelper.this.mPhotoIds, OutdoorSignOfflineHelper.this.configId, OutdoorSignOfflineHelper.this.mRemark, bean.getData().getToken(), bean.getData().getTime());
                    OutdoorSignOfflineHelper.this.callback.onSignOutError(OutdoorSignOfflineHelper.this.mLat, OutdoorSignOfflineHelper.this.mLon, OutdoorSignOfflineHelper.this.mFeature, OutdoorSignOfflineHelper.this.featureDetail, OutdoorSignOfflineHelper.this.mRemark, OutdoorSignOfflineHelper.this.mPhotoIds, OutdoorSignOfflineHelper.this.configId, bean.getData().getToken(), bean.getData().getTime(), errorCode);
                }

                @Override
                public void onTokenFailed() {
                    OutdoorSignOfflineHelper.this.callback.onSignOutError(0.0D, 0.0D, "", "", "", "", "", "", 0L, errorCode);
                }
            });
        }
    };

    public OutdoorSignOfflineHelper(Context context) {
        super(context);
    }

    /**
     * The parameter order differs from submitSignOut: here the photo ids come after remark, in the
     * images slot.
     */
    private void setSignParams(double lat, double lon, String feature, String featureDetail, String remark, String images, String configId) {
        this.mLat = lat;
        this.mLon = lon;
        this.mRemark = remark;
        this.mFeature = feature;
        this.mPhotoIds = images;
        this.configId = configId;
        this.featureDetail = featureDetail;
    }

    public void setCallback(OutdoorSignCallback callback) {
        this.callback = callback;
    }

    public CheckinSignOfflineData getOfflineData() {
        return this.offlineData;
    }

    public long getInnerWorkTime() {
        return this.innerWorkTime;
    }

    public long getOuterWorkTime() {
        return this.outerWorkTime;
    }

    /**
     * The fields are stored before the request is sent because every asynchronous callback reads
     * them. The method returns at once, and the outcome arrives through the callback.
     */
    public void submitSignOut(double lat, double lon, String photoIds, String feature, String featureDetail, String remark, String configId) {
        this.setSignParams(lat, lon, feature, featureDetail, remark, photoIds, configId);
        this.sendOutdoorSignRequest(lat, lon, photoIds, feature, featureDetail, remark, configId);
    }

    /**
     * Blocks the calling thread for each upload and for the sign request. It returns true only if
     * the server accepts the sign and never calls the callback. offlineData must not be null, and
     * its photoIds field is overwritten.
     */
    public boolean retrySignOutOffline(CheckinSignOfflineData offlineData) {
        this.offlineData = offlineData;
        return this.uploadAndSignOut(offlineData.lat, offlineData.lng, offlineData.photoIds, offlineData.feature, offlineData.featureDetail, offlineData.remark, offlineData.configId, offlineData.token);
    }

    private void sendOutdoorSignRequest(double lat, double lon, String photoIds, String feature, String featureDetail, String remark, String configId) {
        // Reports the request as canceled once the context is finishing.
        SignOutRequest signRequest = new SignOutRequest(new RequestCallback<JSONObject>() {
            @Override
            protected boolean isCanceled() {
                return ActivityUtils.isContextFinishing(OutdoorSignOfflineHelper.this.mContext);
            }

            @Override
            protected void onSuccess(JSONObject result) {
                LogSdk2.i("checkin", "签到 外勤签到成功");
                Gson gson = new Gson();
                boolean success = false;

                try {
                    // Malformed JSON goes down the offline path with an empty error code.
                    OutdoorSignOfflineHelper.this.signOutResult = gson.fromJson(result.toString(), CheckinSignOutNetBean.class);
                    // Besides deciding success, this stores the work times, or the error code when
                    // the server reports failure.
                    success = OutdoorSignOfflineHelper.this.parseOutdoorResult();
                } catch (JsonSyntaxException e) {
                    LogSdk2.i("checkin", "签到 解析外勤失败");
                    OutdoorSignOfflineHelper.this.offlineCallback.onSignOutError(OutdoorSignOfflineHelper.this.mLat, OutdoorSignOfflineHelper.this.mLon, OutdoorSignOfflineHelper.this.mFeature, OutdoorSignOfflineHelper.this.featureDetail, OutdoorSignOfflineHelper.this.mRemark, OutdoorSignOfflineHelper.this.mPhotoIds, OutdoorSignOfflineHelper.this.configId, "", 0L, "");
                    return;
                }

                if(success) {
                    OutdoorSignOfflineHelper.this.offlineCallback.onSignOutResult(OutdoorSignOfflineHelper.this.signOutResult);
                } else {
                    // Either the server reported failure, with mErrorCode just set, or the
                    // response had no data, with mErrorCode unchanged. Either way, offlineCallback
                    // tries to store the sign with a token.
                    OutdoorSignOfflineHelper.this.offlineCallback.onSignOutError(OutdoorSignOfflineHelper.this.mLat, OutdoorSignOfflineHelper.this.mLon, OutdoorSignOfflineHelper.this.mFeature, OutdoorSignOfflineHelper.this.featureDetail, OutdoorSignOfflineHelper.this.mRemark, OutdoorSignOfflineHelper.this.mPhotoIds, OutdoorSignOfflineHelper.this.configId, "", 0L, OutdoorSignOfflineHelper.this.mErrorCode);
                }

            }

            @Override
            protected void onError(NetworkException networkException) {
                LogSdk2.i("checkin", "签到 外勤签到失败");
                // A transport failure is treated like a rejected sign: a token is fetched and the
                // sign is stored offline.
                OutdoorSignOfflineHelper.this.offlineCallback.onSignOutError(OutdoorSignOfflineHelper.this.mLat, OutdoorSignOfflineHelper.this.mLon, OutdoorSignOfflineHelper.this.mFeature, OutdoorSignOfflineHelper.this.featureDetail, OutdoorSignOfflineHelper.this.mRemark, OutdoorSignOfflineHelper.this.mPhotoIds, OutdoorSignOfflineHelper.this.configId, "", 0L, OutdoorSignOfflineHelper.this.mErrorCode);
            }
        });
        // The empty string fills the token slot, so the first online attempt carries no token. The
        // retry in uploadAndSignOut passes the stored token in that same position.
        signRequest.setParams(lat, lon, photoIds, feature, featureDetail, remark, "", configId);
        RequestManager.getInstance().executeAsync(signRequest);
    }

    /**
     * Returns true only when the bean and its data exist and isSuccess holds. In that case it
     * copies the work times into the fields and into UserPrefs. A failing bean with no data leaves
     * mErrorCode untouched.
     */
    private boolean parseOutdoorResult() {
        boolean result = false;
        this.innerWorkTime = 0L;
        this.outerWorkTime = 0L;
        if(this.signOutResult != null && this.signOutResult.getData() != null) {
            if(!this.signOutResult.isSuccess()) {
                this.mErrorCode = this.signOutResult.getErrorCode();
            } else {
                this.innerWorkTime = this.signOutResult.getData().getInnerWorkLong();
                this.outerWorkTime = this.signOutResult.getData().getOuterWorkLong();
                UserPrefs.setCheckinSignInnerWorkTime(this.innerWorkTime);
                UserPrefs.setCheckinSignOuterWorkTime(this.outerWorkTime);
                result = true;
            }
        }

        return result;
    }

    /**
     * Example: photoIds "<ext>/a.jpg,f7", where <ext> is the external storage path. The local path
     * is uploaded, and if the server returns file id f9 the list becomes "f9,f7,". If the upload
     * fails, the path stays in the list and no sign is sent.
     */
    private boolean uploadAndSignOut(double lat, double lon, String photoIds, String feature, String featureDetail, String remark, String configId, String token) {
        LogSdk2.i("checkin", "sendSignOutOfflineRequest()");
        boolean result = false;
        // An empty photoIds splits into one empty element, so the rebuilt list becomes ",".
        String[] ids = photoIds.split(",");
        StringBuilder builder = new StringBuilder();

        // Local file paths are uploaded first and replaced by their server file ids
        for(String id : ids) {
            // An entry counts as a local file only if it contains the external storage directory
            // path. Anything else is passed through as a server file id.
            if(id.contains(Environment.getExternalStorageDirectory().getAbsolutePath())) {
                UploadFileRequest request = new UploadFileRequest((RequestCallback)null);
                ArrayList<String> filePaths = new ArrayList<>();
                filePaths.add(id);
                request.setFilePaths(filePaths);
                // Each local file is uploaded in its own blocking request.
                NetworkResponse2 resp = RequestManager.getInstance().executeSync(request);
                // Only the first returned file's id replaces the path. On an empty or null result,
                // the path is kept.
                if(resp != null && resp.getResult() != null && ((List)resp.getResult()).size() > 0) {
                    id = ((KdFile)((List)resp.getResult()).get(0)).getFileId();
                }
            }

            builder.append(id + ",");
        }

        // The ids are written back before the sign is sent. A later retry then skips files that
        // were already uploaded, even if this sign fails.
        this.offlineData.photoIds = builder.toString();
        // A remaining path means at least one upload failed, so the sign is not attempted.
        if(this.offlineData.photoIds.contains(Environment.getExternalStorageDirectory().getAbsolutePath())) {
            return false;
        } else {
            SignOutRequest request = new SignOutRequest((RequestCallback)null);
            // The stored token goes into the token slot, which sendOutdoorSignRequest leaves
            // empty.
            request.setParams(lat, lon, builder.toString(), feature, featureDetail, remark, token, configId);

                try {
                    NetworkResponse2 response = RequestManager.getInstance().executeSync(request);
                    Gson gson = new Gson();
                    // Any exception, such as a null response, a non-JSON result or a parse error,
                    // is caught below and counts as failure.
                    CheckinSignOutNetBean outResult = gson.fromJson(((JSONObject)response.getResult()).toString(), CheckinSignOutNetBean.class);
                    if(outResult.isSuccess()) {
                        LogSdk2.i("checkin", "外勤签到 外勤离线签到 成功");
                        result = true;
                    } else {
                        LogSdk2.i("checkin", "外勤签到 外勤离线签到 失败");
                    }
                } catch (Exception e) {
                    LogSdk2.i("checkin", "外勤签到 外勤离线签到 失败");
                }

            return result;
        }
    }

    /**
     * Copies the server's record fields into a CheckinSignData and inserts it through
     * attendanceModel. Nothing is written when the result or its data is null.
     */
    private void saveSignRecord() {
        if(this.signOutResult != null && this.signOutResult.getData() != null) {
            CheckinSignData record = new CheckinSignData();
            record.photoIds = this.signOutResult.getData().getPhotoIds();
            record.clockInType = this.signOutResult.getData().getClockInType();
            record.time = this.signOutResult.getData().getTime();
            record.feature = this.signOutResult.getData().getFeature();
            record.featureDetail = this.signOutResult.getData().getFeatureDetail();
            record.recordId = this.signOutResult.getData().getRecordId();
            attendanceModel.insertSignData(record);
        }

    }

    /**
     * The parameter order differs from setSignParams: picIds precedes configId, and remarks
     * follows it.
     */
    private void saveOfflineSign(double lat, double lon, String feature, String featureDetail, String picIds, String configId, String remarks, String token, long time) {
        CheckinSignOfflineData record = new CheckinSignOfflineData();
        record.lat = lat;
        record.lng = lon;
        record.feature = feature;
        record.featureDetail = featureDetail;
        record.photoIds = picIds;
        record.configId = configId;
        record.remark = remarks;
        record.token = token;
        record.time = time;
        // Every offline record written by this class gets clockInType 2.
        record.clockInType = 2;
        attendanceModel.insertSignOfflineData(record);
    }

    /**
     * Wraps clockTokenModel so both the token and the failure are passed to the given callback
     * unchanged.
     */
    @Nullable
    private void fetchClockToken(ClockTokenCallback tokenCallback) {
        // The token arrives asynchronously, so the wrapped callback runs after this method has
        // returned.
        clockTokenModel.requestClockTokenAsync(new ClockTokenCallback() {
            @Override
            public void onTokenLoaded(CheckinGetClockTokenNetBean bean) {
                tokenCallback.onTokenLoaded(bean);
            }

            @Override
            public void onTokenFailed() {
                tokenCallback.onTokenFailed();
            }
        });
    }

    /**
     * Receives the outcome of submitSignOut. In onSignOutError, a non-empty token means an offline
     * record was saved; zeroed coordinates with empty strings mean nothing was stored.
     */
    public interface OutdoorSignCallback {
        void onSignOutError(double lat, double lon, String feature, String featureDetail, String remark, String photoIds, String configId, String token, long time, String errorCode);

        void onSignOutResult(CheckinSignOutNetBean result);
    }
}
