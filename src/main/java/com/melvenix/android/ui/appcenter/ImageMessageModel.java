/*
 * Sends one or more chat images as a single background request. sendImages walks the list and
 * turns each Uri or String path into a SendMessageItem through sendImage. sendImage optionally
 * compresses the image, records the file size, gif flag and large-image path, then hands the item
 * to EcLiteDispatcher through sendSavedMessage. One shared instance is obtained through
 * getInstance. The caller's SendImagesCallback hears start before the loop, then onComplete or
 * fail from the request outcome, and sendImagesToDefaultGroup supplies a fixed recipient id and
 * the group cached for it.
 */
package com.melvenix.android.ui.appcenter;

import android.net.Uri;
import android.os.Message;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.image.BitmapUtils;
import com.melvenix.android.network.RequestManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.util.IntentHelper;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.dispatch.EcLiteDispatcher;
import com.dornemex.eas.eclite.model.Message2;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.galvonex.utils.Logger;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * Process-wide singleton sending chat images. The callback and event types are placeholders,
 * because onDispatch and handleUiMessage do nothing here.
 */
public class ImageMessageModel extends WeakPresenter<ImageMessageModel.SendImagesCallback, ImageMessageModel.ImageMessageState> {
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * object to other threads.
     */
    private static volatile ImageMessageModel instance;
    public SimpleDateFormat dateFormat;
    private String bgType;

    /**
     * The unlocked check skips synchronization after first creation; the inner check stops two
     * threads that both saw null from each building an instance.
     */
    public static ImageMessageModel getInstance() {
        if (instance == null) {
            synchronized (ImageMessageModel.class) {
                if (instance == null) {
                    instance = new ImageMessageModel();
                }
            }
        }
        return instance;
    }


    public ImageMessageModel() {
        // Default background type, written into the param JSON of every image sent.
        bgType = "0";
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    }

    /**
     * Sets the given publicId on the item and passes it to the dispatcher, which does the actual
     * sending.
     */
    private void sendSavedMessage(SendMessageItem sendMessageItem, String response_id, String group_id) {
        sendMessageItem.publicId = response_id;
        EcLiteDispatcher.sendMessage(sendMessageItem);
    }

    /**
     * 发送图片消息
     */
    private void sendImage(String imagePath, String group_id, String toUserid, boolean istraceLess, boolean isOriginImage) {
        SendMessageItem sendMessageItem = new SendMessageItem();
        sendMessageItem.groupId = group_id;
        sendMessageItem.toUserId = toUserid;
        // Traceless images use message type 14 with the traceless placeholder content; normal
        // images use type 4.
        sendMessageItem.msgType = istraceLess ? 14 : 4;
        sendMessageItem.content = istraceLess ? SendMessageItem.TRACELESS_NORMAL_CONTENT : SendMessageItem.IMAGE_NORMAL_CONTENT;
        sendMessageItem.traceless = istraceLess;
        // %2d pads the number to width two, so bgType "0" yields {"bgType":"0","msgType": 4},
        // which is still valid JSON.
        sendMessageItem.param = String.format("{\"bgType\":\"%1s\",\"msgType\":%2d}", bgType, 4);

        // Starts from the original path; the compressed file replaces it only when a non-original
        // image is requested and compression returns a path.
        sendMessageItem.localPath = imagePath;
        if (!isOriginImage) {
            String extImg = BitmapUtils.compressImage(imagePath);
            if (extImg != null) {
                sendMessageItem.localPath = extImg;
            }
        }
        // The gif check reads the original imagePath, not the compressed copy.
        sendMessageItem.isGif = IntentHelper.isGifUri(MelvenixApplication.getContext(), imagePath) ? 1 : 0;

        // The Message2 record built here is only used to derive the big-image file path below.
        Message2 msg = sendMessageItem.changeToRec(null);
        File file = new File(sendMessageItem.localPath);
        // msgLen is the byte length of whichever file localPath now points to; parseInt throws
        // NumberFormatException if that length exceeds Integer.MAX_VALUE.
        sendMessageItem.msgLen = Integer.parseInt(file.length() + "");
        sendMessageItem.getBundle().putString("BigImg", IntentHelper.getMessageFilePath(MelvenixApplication.getContext(), msg, file));
        sendMessageItem.getBundle().putBoolean("isOriginImage", isOriginImage);
        sendSavedMessage(sendMessageItem, "", group_id);
    }

    @Override
    protected void onDispatch(SendImagesCallback listener, ImageMessageState event, Object... eventArgs) {

    }

    @Override
    protected void handleUiMessage(Message msg) {

    }


    /**
     * 发送图片消息,异步操作
     *
     * @param images          路径集合；支持 Uri，String;
     * @param group_id        群id；
     * @param toUserid        发送给用户的id；
     * @param istraceLess     是否阅后即焚；
     * @param isOrigin        是否图片原图格式；
     * @param listener 执行结果回调
     */
    public void sendImages(final List<Object> images, final String group_id, final String toUserid, final boolean istraceLess, final boolean isOrigin, final SendImagesCallback listener) {
        // A null list returns at once without touching the listener, while an empty list still
        // goes through the request and simply sends nothing.
        if (images == null) {
            return;
        }
        RequestManager.request(null, new RequestManager.RequestCallback<String>() {

            @Override
            public void run(String param) throws AbsException {
                // start is called inside run, before any image is sent.
                if (listener != null) {
                    listener.start();
                }
                // Items are sent one after another in list order; an item of an unsupported type
                // is logged and skipped without failing the batch.
                for (int i = 0; i < images.size(); i++) {
                    if (images.get(i) instanceof Uri) {
                        // Only the Uri's path component is passed on as the image path.
                        sendImage(((Uri) images.get(i)).getPath(), group_id, toUserid, istraceLess, isOrigin);
                    } else if (images.get(i) instanceof String) {
                        sendImage((String) images.get(i), group_id, toUserid, istraceLess, isOrigin);
                    } else {
                        Logger.w("MessageModel  sendImages:不支持的类型");
                    }
                }
            }

            @Override
            public void success(String param) {
                onSucceed(param);
            }

            @Override
            public void fail(String errorCode, AbsException exception) {
                // Only the error code reaches the listener; the exception itself is not forwarded.
                onFail(errorCode, exception);
            }

            void onSucceed(String param) {
                if (listener != null) {
                    listener.onComplete();
                }
            }

            void onFail(String errorCode, AbsException exception) {
                if (listener != null) {
                    listener.fail(errorCode);
                }
            }
        });

    }

    public void sendImagesToDefaultGroup(final List<Object> images, final boolean istraceLess, final boolean isOrigin, final SendImagesCallback listener) {
        // Looks up the cached group for the fixed recipient id; a missing entry becomes an empty
        // group id, and the images are still sent to that user id.
        String group_from = Cache.getSingleGroupIdByKey("XT-0060b6fb-b5e9-4764-a36d-e3be66276586");
        if (group_from == null) {
            group_from = "";
        }
        sendImages(images, group_from, "XT-0060b6fb-b5e9-4764-a36d-e3be66276586", istraceLess, isOrigin, listener);
    }


    /**
     * 发送图片任务操作回调
     */
    public static abstract class SendImagesCallback {
        /**
         * Every hook defaults to a no-op, so callers override only the ones they need.
         */
        public void onComplete() {
        }

        public void fail(String errorCode) {

        }

        public void start() {
        }

    }


    public enum ImageMessageState {

    }

}
