package com.melvenix.android.util;

import android.content.Context;
import android.text.TextUtils;

import com.melvenix.android.domain.DataSignInfoOffLine;
import com.melvenix.android.domain.StatusAttachment;
import com.melvenix.android.exception.WeiboException;
import com.galvonex.checkin.domain.Sign;
import com.galvonex.checkin.request.AmendCheckInRequest;
import com.galvonex.checkin.request.AmendCheckInRequest.AmendCheckInParams;
import com.galvonex.checkin.request.SignRequest;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.transport.NetworkResponse2.RequestCallback;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.request.UploadFileRequest;
import com.melvenix.android.domain.KdFile;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends a check-in that was stored offline (SignOfflineDao) to the server: its photos are uploaded
 * first unless they already carry file ids (as CheckInManager does), then the record goes to the
 * interface it was made for (sign.json for a new sign-in, update_sign.json otherwise). The
 * listener gets the server's Sign, or the error code.
 */
public class AttendanceSync {

    public interface AttendanceSyncListener {
        void onSyncSuccess(Sign result);

        void onSyncError(int errorCode);
    }

    private final Context context;

    public AttendanceSync(Context context) {
        this.context = context;
    }

    public void sync(final DataSignInfoOffLine offline, final AttendanceSyncListener listener) {
        if (offline == null) {
            listener.onSyncError(-1);
            return;
        }
        final ArrayList<StatusAttachment> attachments = offline.attachment;
        if (attachments == null || attachments.isEmpty()) {
            send(offline, null, listener);
            return;
        }
        boolean uploaded = false;
        ArrayList<String> ids = new ArrayList<String>();
        for (StatusAttachment att : attachments) {
            if (!TextUtils.isEmpty(att.getFileId())) {
                uploaded = true;
            }
            ids.add(att.getFileId());
        }
        if (uploaded) {
            send(offline, joinPhotoIds(ids), listener);
            return;
        }
        UploadFileRequest request = new UploadFileRequest(new RequestCallback<List<KdFile>>() {
            @Override
            protected void onSuccess(List<KdFile> result) {
                if (result == null || result.isEmpty()) {
                    listener.onSyncError(-1);
                    return;
                }
                ArrayList<String> fileIds = new ArrayList<String>();
                for (KdFile file : result) {
                    fileIds.add(file.getFileId());
                }
                send(offline, joinPhotoIds(fileIds), listener);
            }

            @Override
            protected void onError(NetworkException exception) {
                listener.onSyncError(exception != null ? exception.getErrorCode() : -1);
            }
        });
        ArrayList<String> paths = new ArrayList<String>();
        for (StatusAttachment att : attachments) {
            // The thumb URL serves as the local file path to upload.
            paths.add(att.getThumbUrl());
        }
        request.setFilePaths(paths);
        RequestManager.getInstance().executeAsync(request);
    }

    private void send(final DataSignInfoOffLine offline, String photoIds, final AttendanceSyncListener listener) {
        RequestCallback<JSONObject> callback = new RequestCallback<JSONObject>() {
            @Override
            protected void onSuccess(JSONObject data) {
                try {
                    Sign sign = new Sign(data);
                    sign.statusAttachments = offline.attachment;
                    listener.onSyncSuccess(sign);
                } catch (WeiboException e) {
                    listener.onSyncError(e.getErrorCode());
                }
            }

            @Override
            protected void onError(NetworkException exception) {
                listener.onSyncError(exception != null ? exception.getErrorCode() : -1);
            }
        };
        String clockInTime = String.valueOf(offline.clockInTime);
        if ("/attendance/sign.json".equals(offline.mInterfaceUrl)) {
            SignRequest request = new SignRequest(offline.ssid, offline.bssid, callback);
            request.setParams(new AmendCheckInParams(offline.remark, offline.clockInType,
                    offline.managerOId, offline.inCompany, clockInTime));
            request.addPhotoIds(photoIds);
            RequestManager.getInstance().executeAsync(request);
        } else {
            AmendCheckInRequest request = new AmendCheckInRequest(callback);
            request.setParams(new AmendCheckInParams(offline.updateSignId, offline.latitude,
                    offline.longtitude, offline.org_latitude, offline.org_longitude,
                    offline.featureName, offline.featurenamedetail, offline.remark,
                    offline.clockInType, clockInTime));
            request.addPhotoIds(photoIds);
            RequestManager.getInstance().executeAsync(request);
        }
    }

    /**
     * Every id is followed by a comma, as the check-in requests send them.
     */
    private static String joinPhotoIds(ArrayList<String> ids) {
        StringBuilder sb = new StringBuilder();
        for (String id : ids) {
            sb.append(id).append(",");
        }
        return sb.toString();
    }
}
