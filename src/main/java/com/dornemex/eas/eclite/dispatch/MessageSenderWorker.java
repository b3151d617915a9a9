/*
 * Sends chat messages on the sender worker thread. Each SEND_MESSAGE carries a SendMessageItem,
 * which is sent as a plain message request, sent as a file request, or uploaded first and then
 * sent as one or more share messages. While a send is being handled, the group-sync flag stays
 * raised so that fetches for the open group wait. Outcomes, including upload failures, are
 * reported to SEND_MESSAGE listeners with an item attached to the response, so callers can match
 * it to what they sent.
 */
package com.dornemex.eas.eclite.dispatch;

import android.text.TextUtils;

import com.hqy.yzj.R;
import com.melvenix.android.domain.KdFile;
import com.melvenix.android.util.FileUtils2;
import com.melvenix.android.attachment.download.FilePaths;
import com.dornemex.eas.eclite.cache.MsgCacheItem;
import com.dornemex.eas.eclite.message.SendFileRequest;
import com.dornemex.eas.eclite.message.SendMessageRequest;
import com.dornemex.eas.eclite.message.SendMessageResponse;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.eas.eclite.support.net.NetworkSender;
import com.dornemex.eas.eclite.ui.EContactApplication;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.melvenix.android.util.ToastUtils;
import com.dornemex.eas.eclite.ui.util.StringUtils;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.request.UploadFileRequest;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

public class MessageSenderWorker extends DispatchThread {
    /**
     * Also serves as the listener type; EcLiteDispatcher keeps a single listener for it.
     */
    public static final int    SEND_MESSAGE                     = 6;

    @Override
    void handleMessage(DispatchMessage msg) {
        switch (msg.what) {
            case SEND_MESSAGE:
                // The finally block clears the flag even when the send throws. Without it, fetches
                // for the open group would be posted again every 100 ms indefinitely.
                EcLiteDispatcher.setGroupSyncing(true);
                try {
                    processSendMessage(msg);
                } finally {
                    EcLiteDispatcher.setGroupSyncing(false);
                }
                break;
        }
    }

    @Override
    public void shutdown() {
        super.shutdown();
        MsgCacheItem.cancelAllSending();
    }

    public void processSendMessage(DispatchMessage msg){
        SendMessageItem sendMsg = (SendMessageItem) msg.get("SendMsg");
        SendMessageResponse resp = null;

        // A message without an item is ignored, and no listener is told.
        if (sendMsg != null) {
            resp = new SendMessageResponse();
            // Type 3 takes its file path from the bundle's Voice entry and sends that file.
            if (sendMsg.msgType == 3) {
                String filePath = sendMsg.getBundle().getString("Voice");
                SendFileRequest req = new SendFileRequest(sendMsg, filePath);
                NetworkSender.send(req, resp);
            } else if(sendMsg.msgType == 4){
                // Types 4 and 8 with isVideo return early. They upload first, and listeners are
                // notified from the upload callbacks, not at the end of this method.
                String filePath = sendMsg.localPath;
                List<String> filePathList = new ArrayList<String>();
                filePathList.add(filePath);
                sendMsg.filePath = filePathList;
                sendFiles(sendMsg.filePath, sendMsg.publicId, sendMsg.groupId, sendMsg.toUserId, false, sendMsg);
                return;
            } else if (sendMsg.msgType == 14 && sendMsg.isTracelessImage()){
                // 阅后即焚图片：优先上传大图，没有则上传本地图片
                String filePath = sendMsg.getBundle().getString("BigImg");
                filePath = TextUtils.isEmpty(filePath) ? sendMsg.localPath :filePath;
                SendFileRequest req = new SendFileRequest(sendMsg, filePath);
                NetworkSender.send(req, resp);
            } else if (sendMsg.msgType == 8 && sendMsg.isVideo){
                sendFiles(sendMsg.filePath, sendMsg.publicId, sendMsg.groupId, sendMsg.toUserId, sendMsg.isVideo, sendMsg);
                return;
            } else if (StringUtils.isBlank(sendMsg.groupId) && StringUtils.isBlank(sendMsg.toUserId) && StringUtils.isBlank(sendMsg.publicId)) {
                ToastUtils.showShortToast(EContactApplication.getInstance().getApplicationContext(), CursorUtils.getString(R.string.ext_272));
            } else {
                SendMessageRequest req = new SendMessageRequest();
                req.setMessage(sendMsg);
                NetworkSender.send(req, resp);
            }
            resp.setMessage(sendMsg); // need this in callback
            notifyListeners(SEND_MESSAGE, resp);
        }
    }

    public void sendFiles(final List<String> filePaths, final String publicId, final String groupId, final String toUserId, final boolean isVideo, final SendMessageItem sendMsg){
        // All the paths go into one upload request.
        UploadFileRequest uploadFileRequest = new UploadFileRequest(null);
        uploadFileRequest.setFilePaths(filePaths);
        if (isVideo) {
            // The upload is subscribed here without a scheduler; upload errors are passed to listeners.
            uploadVideoFiles(uploadFileRequest, publicId, groupId, toUserId, sendMsg).subscribe(new Consumer<List<SendMessageItem>>() {
                @Override
                public void accept(List<SendMessageItem> items) throws Exception {
                    uploadedFiles(items);
                }

                // This checks the targets on the original item, whereas the non-video path checks
                // each built item.
                public void uploadedFiles(List<SendMessageItem> items) throws Exception {
                    if (items != null && items.size() > 0) {
                        if (!StringUtils.isBlank(sendMsg.groupId) || !StringUtils.isBlank(sendMsg.toUserId) || !StringUtils.isBlank(sendMsg.publicId)) {
                            for (int i = 0; i < items.size(); i++) {// 批量发送多媒体消息
                                sendMessageResult(items.get(i));
                            }
                        }
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    // On an upload error, listeners get the original item together with the group
                    // id.
                    notifyUploadFailed(sendMsg, groupId);
                }
            });
        } else {
            uploadFiles(uploadFileRequest, publicId, groupId, toUserId,sendMsg).subscribe(new Consumer<SendMessageItem>() {
                @Override
                public void accept(SendMessageItem item) throws Exception {
                    sendResult(item);
                }

                // Each emitted item is sent as soon as it arrives, so an upload of three files
                // produces three sends and three notifications.
                public void sendResult(SendMessageItem item) throws Exception{
                    if (item != null) {
                        if (!StringUtils.isBlank(item.groupId) || !StringUtils.isBlank(item.toUserId) || !StringUtils.isBlank(item.publicId)) {
                            sendMessageResult(item);
                        }
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    notifyUploadFailed(sendMsg, groupId);
                }
            });
        }
    }

    /**
     * No network send happens here. The response carries only the group id and the item, so that
     * listeners can match it.
     */
    private void notifyUploadFailed(SendMessageItem sendMsg, String groupId) {
        SendMessageResponse resp = new SendMessageResponse();
        resp.setGroupId(groupId);
        resp.setMessage(sendMsg); // need this in callback
        notifyListeners(SEND_MESSAGE, resp);
    }

    /**
     * 第1步： 上传文件，并构造发送消息
     */
    public Observable<SendMessageItem> uploadFiles(UploadFileRequest uploadFileRequest, final String publicId, final String groupId, final String toUserId, final SendMessageItem sendMessageItem) {
        // flatMap turns the upload response into a stream of share items, one per uploaded file.
        return RequestManager.getInstance().executeObservable(uploadFileRequest).flatMap(new Function<NetworkResponse2, ObservableSource<SendMessageItem>>() {
            @Override
            public ObservableSource<SendMessageItem> apply(NetworkResponse2 networkResponse) throws Exception {
                List<SendMessageItem> items = new ArrayList<>();
                if (networkResponse != null && networkResponse.isSuccess()) {
                    List<KdFile> files = (List<KdFile>) networkResponse.getResult();
                    items = buildShareMessages(files, publicId, groupId, toUserId, sendMessageItem);
                } else {
                    // On failure, the target fields are copied onto the original item and
                    // listeners are told. The list returned below is then empty, so it emits
                    // nothing and no send follows.
                    SendMessageResponse resp = new SendMessageResponse();
                    sendMessageItem.publicId = publicId;
                    sendMessageItem.groupId = groupId;
                    sendMessageItem.toUserId = toUserId;
                    resp.setMessage(sendMessageItem);

                    resp.setGroupId(groupId);
                    resp.setMessage(sendMessageItem); // need this in callback
                    notifyListeners(SEND_MESSAGE, resp);
                }
                // The item list can be null when the result has no files; the error then reaches
                // the subscriber's error handler, which reports the send as failed.
                return Observable.fromIterable(items);
            }
        });
    }

    /**
     * 第1步： 上传视频文件，并构造发送消息
     */
    public Observable<List<SendMessageItem>> uploadVideoFiles(UploadFileRequest uploadFileRequest, final String publicId, final String groupId, final String toUserId, final SendMessageItem sendMessageItem) {
        // Emits the whole item list as one value, and the subscriber sends each entry in turn.
        return RequestManager.getInstance().executeObservable(uploadFileRequest).flatMap(new Function<NetworkResponse2, ObservableSource<List<SendMessageItem>>>() {
            @Override
            public ObservableSource<List<SendMessageItem>> apply(NetworkResponse2 networkResponse) throws Exception {
                List<SendMessageItem> items = new ArrayList<>();
                if (networkResponse != null && networkResponse.isSuccess()) {
                    List<KdFile> files = (List<KdFile>) networkResponse.getResult();
                    // At least two files are needed: index 0 supplies the video's file id, and
                    // index 1 is the thumbnail the share item is built from. With fewer files, the
                    // emitted list is empty, so neither a send nor a notification follows.
                    if (files.size() > 1) {

                        KdFile thumbFile = files.get(1);
                        // The thumbnail is moved from the attachment directory to its final path
                        // before the item refers to it.
                        FilePaths.renameFile(FileUtils2.getAttachmentDir() + thumbFile.getFileName(), FilePaths.getFinalPath(thumbFile));
                        SendMessageItem item = SendMessageItem.fromVideoForShare(files.get(1), files.get(0).getFileId(), 3, sendMessageItem);
                        item.publicId = publicId;
                        item.groupId = groupId;
                        item.toUserId = toUserId;
                        items.add(item);
                    }

                } else {
                    // Handles failure the same way as uploadFiles: the targets are copied onto the
                    // original item, listeners are told, and the emitted list is empty.
                    SendMessageResponse resp = new SendMessageResponse();
                    sendMessageItem.publicId = publicId;
                    sendMessageItem.groupId = groupId;
                    sendMessageItem.toUserId = toUserId;
                    resp.setMessage(sendMessageItem);

                    resp.setGroupId(groupId);
                    resp.setMessage(sendMessageItem); // need this in callback
                    notifyListeners(SEND_MESSAGE, resp);
                }
                // Passing a single list argument to fromArray emits that list once.
                return Observable.fromArray(items);
            }
        });
    }

    private List<SendMessageItem> buildShareMessages(List<KdFile> files, String publicId, String groupId, String toUserId, SendMessageItem sendMessageItem) {
        // A null file list returns null rather than an empty list.
        List<SendMessageItem> items = null;
        if (files == null){
            return items;
        }
        items = new ArrayList<>();
        for (int i = 0; i < files.size(); i++){
            // Each file becomes one item derived from the original, then pointed at the same
            // group, user and public targets.
            SendMessageItem item = SendMessageItem.fromFileForShare(files.get(i), sendMessageItem);
            item.publicId = publicId;
            item.groupId = groupId;
            item.toUserId = toUserId;
            items.add(item);
        }
        return items;
    }

    /**
     * Sends one built item, then reports its filled response to listeners.
     */
    private void sendMessageResult(SendMessageItem item) {
        SendMessageRequest req = new SendMessageRequest();
        req.setMessage(item);
        SendMessageResponse resp = new SendMessageResponse();
        NetworkSender.send(req, resp);
        resp.setMessage(item); // need this in callback
        notifyListeners(SEND_MESSAGE, resp);
    }
}
