/*
 * Submits a photo sign-in, either asynchronously or through a blocking retry. uploadAttachments
 * uploads the attachment thumbnails on a background task. uploadCallback then joins the returned
 * file ids and calls signWithPhotoIds, which stores the sign fields and posts a SignPhotoRequest.
 * Each outcome goes through dispatchSign into PhotoSignParams and dispatchCallback, which saves
 * the server record on success before forwarding to the public callback. If the upload fails, an
 * offline record is saved instead. signWithAttachments runs the blocking path, uploading local
 * files and sending the sign, and returns whether the server accepted it.
 */
package com.galvonex.checkin.homepage.signin;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.domain.KdFile;
import com.melvenix.android.domain.StatusAttachment;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.AsyncTaskCompat;
import com.galvonex.checkin.data.CheckinSignPhotoNetBean;
import com.galvonex.checkin.data.database.CheckinSignData;
import com.galvonex.checkin.data.database.CheckinSignOfflineData;
import com.galvonex.checkin.request.SignPhotoRequest;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.NetworkResponse2.RequestCallback;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.request.UploadFileRequest;
import com.galvonex.utils.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * Photo sign-in: uploads the photos, then submits the sign with the resulting file ids.
 */
public class PhotoSignHelper extends BaseCheckinPresenter {
    /**
     * Filled by updateWorkTimes from the last parsed online response; both are 0 when that
     * response has no data.
     */
    private long innerWorkTime = 0L;
    private long outerWorkTime = 0L;
    /**
     * This field is static, so every instance shares it. It holds the tag of the most recent
     * upload. Starting an upload in any instance makes uploadCallback treat earlier uploads as
     * canceled.
     */
    private static String uploadTag = "";
    /**
     * These fields hold the sign fields of the current request, kept for the asynchronous upload
     * and sign callbacks.
     */
    private int mType = 0;
    private String mRemark = "";
    private String mConfigId = "";
    private long signTime = 0L;
    private ArrayList<StatusAttachment> mAttachments = null;
    /**
     * The last parsed sign response from either the asynchronous or the blocking path. It is
     * stored even when the server reported failure.
     */
    private CheckinSignPhotoNetBean photoSignResult = null;
    private PhotoSignHelper.PhotoSignCallback callback = null;
    /**
     * Upload callback for uploadAttachments. On success the joined file ids go straight into
     * signWithPhotoIds; a failure saves the sign offline, as saveOfflinePhotoSign does.
     */
    private RequestCallback<List<KdFile>> uploadCallback = new RequestCallback<List<KdFile>>() {
        @Override
        protected boolean isCanceled() {
            // Canceled only when both the tag and the context are set and either the context is
            // finishing or the tag no longer matches uploadTag, ignoring case. Without a tag or
            // context, the upload is never canceled.
            return this.getTag() != null && PhotoSignHelper.this.mContext != null?ActivityUtils.isContextFinishing(PhotoSignHelper.this.mContext) || !((String)this.getTag()).equalsIgnoreCase(PhotoSignHelper.uploadTag):false;
        }

        @Override
        protected void onSuccess(List<KdFile> result) {
            StringBuilder sb = new StringBuilder();
            Iterator iterator = result.iterator();

            while(iterator.hasNext()) {
                KdFile file = (KdFile)iterator.next();
                sb.append(file.getFileId() + ",");
            }

            // Drops the trailing comma; for example, files f1 and f2 give "f1,f2".
            sb.deleteCharAt(sb.length() - 1);
            // signWithPhotoIds stores these same values again before sending the sign request.
            PhotoSignHelper.this.signWithPhotoIds(sb.toString(), PhotoSignHelper.this.mType, PhotoSignHelper.this.mRemark, PhotoSignHelper.this.mConfigId, PhotoSignHelper.this.signTime);
        }

        @Override
        protected void onError(NetworkException networkException) {
            // The config id and an empty string land in the address and geolocation parameters,
            // which saveOfflinePhotoSign does not store.
            PhotoSignHelper.this.saveOfflinePhotoSign(PhotoSignHelper.this.mAttachments, PhotoSignHelper.this.mRemark, PhotoSignHelper.this.mType, PhotoSignHelper.this.signTime, PhotoSignHelper.this.mConfigId, "");
        }
    };
    /**
     * Every dispatched outcome passes through here. A success saves the server record locally
     * first, and a failure is forwarded unchanged.
     */
    private PhotoSignCallback dispatchCallback = new PhotoSignCallback() {
        @Override
        public void onSignSuccess(PhotoSignParams params) {
            PhotoSignHelper.this.savePhotoSignRecord();
            PhotoSignHelper.this.callback.onSignSuccess(params);
        }

        @Override
        public void onSignFailure(PhotoSignParams params) {
            PhotoSignHelper.this.callback.onSignFailure(params);
        }
    };

    public PhotoSignHelper(Context context) {
        super(context);
    }

    public void setCallback(PhotoSignCallback callback) {
        this.callback = callback;
    }

    /**
     * Returns immediately; the outcome reaches the callback through dispatchSign.
     */
    public void signWithPhotoIds(String photoIds, int type, String remark, String configId, long signTime) {
        this.mType = type;
        this.mRemark = remark;
        this.mConfigId = configId;
        this.signTime = signTime;
        this.submitPhotoSign(photoIds, type, remark, configId, signTime);
    }

    /**
     * Each attachment's thumbnail URL is used as the local file path to upload. The list is read
     * later on the background thread.
     */
    public void uploadAttachments(final ArrayList<StatusAttachment> attachments, int type, String remark, String configId, long signTime) {
        this.mType = type;
        this.mRemark = remark;
        this.mConfigId = configId;
        this.signTime = signTime;
        this.mAttachments = attachments;
        // The request is built and queued off the calling thread. The upload itself runs through
        // executeAsync and reports to uploadCallback.
        AsyncTaskCompat.executeCompat(new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                UploadFileRequest request = new UploadFileRequest(PhotoSignHelper.this.uploadCallback);
                ArrayList<String> filePaths = new ArrayList<>();

                for(StatusAttachment attachment : attachments) {
                    filePaths.add(attachment.getThumbUrl());
                }

                request.setFilePaths(filePaths);
                // The tag lets the upload callback ignore responses of superseded uploads
                PhotoSignHelper.uploadTag = request.toString();
                request.setTag(PhotoSignHelper.uploadTag);
                RequestManager.getInstance().executeAsync(request);
                return null;
            }
        }, new Void[0]);
    }

    /**
     * Blocks until the upload and sign finish. Unlike signWithPhotoIds, it sends address and
     * geolocation instead of a config id, and it never calls the callback.
     */
    public boolean signWithAttachments(final int type, String remark, long signTime, String address, String geolocation, String photoIds, final List<StatusAttachment> attachments) {
        return this.uploadPhotosAndSign(type, remark, signTime, address, geolocation, photoIds, attachments);
    }

    /**
     * Parameters are final because the anonymous callback reads them after this method returns.
     */
    private void submitPhotoSign(final String photoIds, final int type, final String remark, String configId, final long signTime) {
        SignPhotoRequest request = new SignPhotoRequest(new RequestCallback<JSONObject>() {
            @Override
            protected boolean isCanceled() {
                return ActivityUtils.isContextFinishing(PhotoSignHelper.this.mContext);
            }

            @Override
            protected void onSuccess(JSONObject result) {
                Logger.info("checkin", "签到 拍照签到成功");
                Gson gson = new Gson();

                try {
                    PhotoSignHelper.this.photoSignResult = gson.fromJson(result.toString(), CheckinSignPhotoNetBean.class);
                    // Once parsing succeeds the sign is dispatched as a success, and the work
                    // times are refreshed from the parsed data.
                    PhotoSignHelper.this.updateWorkTimes();
                } catch (JsonSyntaxException e) {
                    Logger.info("checkin", "签到 解析拍照失败");
                    // A parse failure is reported with signOffline true, although this path writes
                    // no offline record.
                    PhotoSignHelper.this.dispatchSign(false, photoIds, (ArrayList)null, remark, type, signTime, true);
                    return;
                }

                // Attachments are null because the photos are already server ids. The remark is
                // passed into dispatchSign's feature slot.
                PhotoSignHelper.this.dispatchSign(true, photoIds, (ArrayList)null, remark, type, signTime, false);
            }

            @Override
            protected void onError(NetworkException networkException) {
                Logger.info("checkin", "签到 拍照签到失败");
                PhotoSignHelper.this.dispatchSign(false, photoIds, (ArrayList)null, remark, type, signTime, true);
            }
        });
        // Here the address slot is empty and the config id fills the fifth slot. sendPhotoSign
        // puts address and geolocation in those same positions.
        request.setParams(photoIds, "", type, remark, configId, signTime);
        RequestManager.getInstance().executeAsync(request);
    }

    /**
     * Wraps the outcome in PhotoSignParams and picks the success or failure path of
     * dispatchCallback. Callers pass the remark as feature.
     */
    public void dispatchSign(boolean success, String photoIds, ArrayList<StatusAttachment> attachments, String feature, int clockInType, long time, boolean signOffline) {
        PhotoSignParams params = new PhotoSignParams();
        params.attachments = attachments;
        params.clockInType = clockInType;
        params.feature = feature;
        params.signOffline = signOffline;
        params.time = time;
        params.photoIds = photoIds;
        if(success) {
            this.dispatchCallback.onSignSuccess(params);
        } else {
            this.dispatchCallback.onSignFailure(params);
        }

    }

    /**
     * Non-null attachments take priority, and photoIds is then ignored. For example, photoIds
     * "<ext>/a.jpg,f7" gives picPaths [a.jpg] and serverPositive [f7]. If the upload returns f9,
     * the ids "f9,f7," are signed.
     */
    private boolean uploadPhotosAndSign(int type, String remark, long signTime, String address, String geolocation, String photoIds, List<StatusAttachment> attachments) {
        boolean result = false;
        UploadFileRequest request = new UploadFileRequest((RequestCallback)null);
        ArrayList<String> picPaths = new ArrayList<>();
        ArrayList<String> serverPositive = new ArrayList<>();
        if(attachments != null) {
            for(StatusAttachment attachment : attachments) {
                // Attachments whose thumbnail file no longer exists are skipped.
                if((new File(attachment.getThumbUrl())).exists()) {
                    picPaths.add(attachment.getThumbUrl());
                }
            }
        } else if(!TextUtils.isEmpty(photoIds)) {
            // Local file paths still need uploading; everything else is already a server file id
            for(String file : photoIds.split(",")) {
                if(file.contains(Environment.getExternalStorageDirectory().getAbsolutePath())) {
                    picPaths.add(file);
                } else {
                    serverPositive.add(file);
                }
            }
        }

        // With nothing to upload and no server ids, the method returns true without sending any
        // request. This includes the case where every attachment file is missing.
        if(picPaths.size() <= 0 && serverPositive.size() <= 0) {
            result = true;
        } else if(picPaths.size() > 0) {
            request.setFilePaths(picPaths);

            try {
                // Blocks on the upload. Any exception, including a null response or result, skips
                // the sign and returns false.
                NetworkResponse2 response = RequestManager.getInstance().executeSync(request);
                List uploaded = (List)response.getResult();
                StringBuilder sb1 = new StringBuilder();
                Iterator iterator = uploaded.iterator();

                while(iterator.hasNext()) {
                    KdFile file = (KdFile)iterator.next();
                    sb1.append(file.getFileId() + ",");
                }

                // Server ids follow the newly uploaded ids, and the trailing comma is kept.
                if(serverPositive.size() > 0) {
                    for(String id : serverPositive) {
                        sb1.append(id + ",");
                    }
                }

                result = this.sendPhotoSign(type, remark, signTime, address, geolocation, sb1.toString());
            } catch (Exception e) {
                Logger.info("checkin", "拍照签到 拍照离线签到 失败");
            }
        } else {
            // Only server ids remain, so the sign is sent without an upload.
            StringBuilder sb2 = new StringBuilder();
            if(serverPositive.size() > 0) {
                for(String id : serverPositive) {
                    sb2.append(id + ",");
                }
            }

            result = this.sendPhotoSign(type, remark, signTime, address, geolocation, sb2.toString());
        }

        return result;
    }

    /**
     * The first parameter fills the type slot of SignPhotoRequest. It returns true only when the
     * parsed bean reports success.
     */
    private boolean sendPhotoSign(int feature, String remark, long signTime, String address, String geolocation, String photoIds) {
        boolean result = false;
        SignPhotoRequest request = new SignPhotoRequest((RequestCallback)null);
        request.setParams(photoIds, address, feature, remark, geolocation, signTime);

        try {
            NetworkResponse2 response = RequestManager.getInstance().executeSync(request);
            Gson gson = new Gson();
            this.photoSignResult = gson.fromJson(((JSONObject)response.getResult()).toString(), CheckinSignPhotoNetBean.class);
            if(this.photoSignResult.isSuccess()) {
                Logger.info("checkin", "拍照签到 拍照离线签到 成功");
                result = true;
            }
        } catch (Exception e) {
            Logger.info("checkin", "拍照签到 拍照离线签到 失败");
        }

        return result;
    }

    /**
     * Copies the server record into the local sign table. featureDetail is not set, unlike the
     * outdoor record. Nothing is written if the result or its data is null.
     */
    private void savePhotoSignRecord() {
        if(this.photoSignResult != null && this.photoSignResult.getData() != null) {
            CheckinSignData record = new CheckinSignData();
            record.photoIds = this.photoSignResult.getData().getPhotoIds();
            record.clockInType = this.photoSignResult.getData().getClockInType();
            record.time = this.photoSignResult.getData().getTime();
            record.feature = this.photoSignResult.getData().getFeature();
            record.recordId = this.photoSignResult.getData().getRecordId();
            attendanceModel.insertSignData(record);
        }

    }

    public CheckinSignPhotoNetBean getPhotoSignResult() {
        return this.photoSignResult;
    }

    /**
     * addressDetail is stored as both remark and feature, while address and geolocation are not
     * stored. attachmentToJson runs before the insert, after which a failure with signOffline true
     * and empty photoIds is dispatched.
     */
    public void saveOfflinePhotoSign(ArrayList<StatusAttachment> attachment, String addressDetail, int type, long signTime, String address, String geolocation) {
        CheckinSignOfflineData record = new CheckinSignOfflineData();
        record.attachment = attachment;
        record.clockInType = type;
        record.remark = addressDetail;
        record.feature = addressDetail;
        record.time = signTime;
        record.attachmentToJson();
        attendanceModel.insertSignOfflineData(record);
        this.dispatchSign(false, "", attachment, addressDetail, type, signTime, true);
    }

    /**
     * Resets both times to 0, then copies them from the response data into the fields and
     * UserPrefs when data is present. isSuccess is not checked here.
     */
    private void updateWorkTimes() {
        this.innerWorkTime = 0L;
        this.outerWorkTime = 0L;
        if(this.photoSignResult != null && this.photoSignResult.getData() != null) {
            this.innerWorkTime = this.photoSignResult.getData().getInnerWorkLong();
            this.outerWorkTime = this.photoSignResult.getData().getOuterWorkLong();
            UserPrefs.setCheckinSignInnerWorkTime(this.innerWorkTime);
            UserPrefs.setCheckinSignOuterWorkTime(this.outerWorkTime);
        }

    }

    /**
     * Built only by dispatchSign. After saveOfflinePhotoSign, attachments is set and photoIds is
     * empty. On the online paths, attachments is null.
     */
    public static class PhotoSignParams {
        public long time;
        public String feature;
        public int clockInType = 0;
        public boolean signOffline = false;
        public List<StatusAttachment> attachments;
        public String photoIds;

        public PhotoSignParams() {
        }

        public List<StatusAttachment> getAttachments() {
            return this.attachments;
        }

        public int getClockInType() {
            return this.clockInType;
        }

        public String getFeature() {
            return this.feature;
        }

        public String getPhotoIds() {
            return this.photoIds;
        }

        public long getTime() {
            return this.time;
        }

        public boolean isSignOffline() {
            return this.signOffline;
        }
    }

    /**
     * Receives every photo sign outcome. isSignOffline on the params is true for failures
     * dispatched from saveOfflinePhotoSign and from the asynchronous sign request.
     */
    public interface PhotoSignCallback {
        void onSignSuccess(PhotoSignParams params);

        void onSignFailure(PhotoSignParams params);
    }
}
