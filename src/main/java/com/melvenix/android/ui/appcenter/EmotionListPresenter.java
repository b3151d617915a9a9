/*
 * Loads the locally stored custom emotions into display items and uploads files to the server,
 * reporting each outcome to weakly held listeners through four events. Both long operations go
 * through RequestManager.request: the callback's run does the work and fills fields on the
 * anonymous callback, and success or fail then reads those fields and calls notifyListeners.
 * onDispatch turns each event and its data array back into a typed listener call, so the argument
 * order given to notifyListeners must match the casts there.
 */
package com.melvenix.android.ui.appcenter;

import android.os.Message;
import android.text.TextUtils;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.dao.EmotionDao;
import com.melvenix.android.emoji.model.EmojiItem;
import com.melvenix.android.emoji.model.EmotionItem;
import com.melvenix.android.domain.EmotionEntity;
import com.melvenix.android.domain.KdFile;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.network.RequestManager;
import com.melvenix.android.network.exception.AbsException;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.request.UploadFileRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EmotionListPresenter extends WeakPresenter<EmotionListPresenter.EmotionListListener, EmotionListPresenter.ListEvent> {
    public enum ListEvent {
        GET_EMOTION_ITEM_LIST_SUCCESS,
        GET_EMOTION_ITEM_LIST_FAIL,
        UPLOAD_FILE_TO_SERVER_SUCCESS,
        UPLOAD_FILE_TO_SERVER_FAIL
    }

    public interface EmotionListListener {
        void onListLoaded(List<EmojiItem> emojiItems, String baseUrl);
        void onLoadFail();
        void onUploadSuccess(String fileName, String fileId);
        void onUploadFail();
    }

    @Override
    protected void handleUiMessage(Message msg) {
    }

    @Override
    protected void onDispatch(EmotionListListener listener, ListEvent event, Object... data) {
        // The data order is fixed per event: the list then the base URL for a loaded list, and the
        // file name then the file id for an upload; any other order fails the casts with
        // ClassCastException.
        switch (event) {
            case GET_EMOTION_ITEM_LIST_SUCCESS: {
                listener.onListLoaded((List<EmojiItem>)data[0], (String)data[1]);
                break;
            }
            case GET_EMOTION_ITEM_LIST_FAIL: {
                listener.onLoadFail();
                break;
            }
            case UPLOAD_FILE_TO_SERVER_SUCCESS: {
                listener.onUploadSuccess((String)data[0], (String)data[1]);
                break;
            }
            case UPLOAD_FILE_TO_SERVER_FAIL: {
                listener.onUploadFail();
                break;
            }
        }
    }

    /**
     * Opens a new EmotionDao on each call and queries synchronously on the caller's thread, using
     * the same "0" literal that EmotionModel.convertDetails stores as the emotion pack.
     */
    public int getEmotionCount() {
        EmotionDao emotionDao = new EmotionDao(MelvenixApplication.getContext());
        return emotionDao.countEmotions("0", null);
    }

    public boolean hasEmotion(String emotionId) {
        EmotionDao emotionDao = new EmotionDao(MelvenixApplication.getContext());
        return emotionDao.hasEmotion(emotionId, "0", null);
    }

    public void loadEmotionList() {
        RequestManager.request(null, new RequestManager.RequestCallback() {
            // Fields of the callback carry results from run to success; the list starts empty, so
            // success reports an empty list when the DAO returns null.
            List<EmojiItem> emojiItems = new ArrayList<>();
            String baseUrl = "";
            @Override
            public void run(Object data) throws AbsException {
                baseUrl = ImageLoader.buildFileUrl("", null);

                EmotionDao emotionDao = new EmotionDao(MelvenixApplication.getContext());
                List<EmotionEntity> entities = emotionDao.getEmotions("0", null);
                if (entities != null) {
                    for (EmotionEntity e : entities) {
                        emojiItems.add(new EmotionItem(e));
                    }
                }
            }

            @Override
            public void success(Object data) {
                notifyListeners(ListEvent.GET_EMOTION_ITEM_LIST_SUCCESS, emojiItems, baseUrl);
            }

            @Override
            public void fail(Object data, AbsException error) {
                notifyListeners(ListEvent.GET_EMOTION_ITEM_LIST_FAIL);
            }
        });
    }
    public void uploadFiles(List<String> filePaths) {
        List<File> files = new ArrayList<>();
        for (String path : filePaths) {
            if (!TextUtils.isEmpty(path)) {
                File file = new File(path);
                if (file.exists()) {
                    files.add(file);
                }
            }
        }
        // The request receives filePaths as passed in and is executed synchronously inside run,
        // with the response kept in a callback field for success to read.
        final UploadFileRequest uploadFileRequest = new UploadFileRequest(null);
        uploadFileRequest.setFilePaths(filePaths);
        RequestManager.request(null, new RequestManager.RequestCallback() {
            NetworkResponse2<List<KdFile>> uploadResponse;
            @Override
            public void run(Object data) throws AbsException {
                // Fully qualified because the simple name RequestManager refers to the imported
                // melvenix class, not the transport class that offers executeSync.
                uploadResponse = com.galvonex.networksdk.transport.RequestManager.getInstance().executeSync(uploadFileRequest);
            }
            @Override
            public void success(Object data) {
                // Only the first returned file is reported, and a successful response with a null
                // or empty result list is treated as a failed upload.
                List<KdFile> kdFileList = uploadResponse.getResult();
                if (uploadResponse.isSuccess()) {
                    if (kdFileList != null && kdFileList.size() > 0) {
                        KdFile file = kdFileList.get(0);
                        notifyListeners(ListEvent.UPLOAD_FILE_TO_SERVER_SUCCESS, file.getFileName(), file.getFileId());
                    } else {
                        notifyListeners(ListEvent.UPLOAD_FILE_TO_SERVER_FAIL);
                    }
                } else {
                    notifyListeners(ListEvent.UPLOAD_FILE_TO_SERVER_FAIL);
                }
            }

            @Override
            public void fail(Object data, AbsException error) {
                notifyListeners(ListEvent.UPLOAD_FILE_TO_SERVER_FAIL);
            }
        }) ;
    }
}
