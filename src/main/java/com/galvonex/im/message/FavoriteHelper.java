/*
 * Sends chat messages to the server as favorites: a single message, a batch from a group, or a
 * message loaded from the local cache by group and message id. Each entry point checks its input
 * and shows a toast on failure. It then shows a waiting dialog, builds a FavoriteRequest, runs it
 * through RequestManager and handles the reply on the Android main thread. The single-message
 * paths first pass the message through stripMediaParams, which trims its paramJson. The dialog is
 * dismissed only inside the reply consumer, or on an early return taken after it was shown.
 */
package com.galvonex.im.message;

import android.content.Context;
import android.text.TextUtils;

import com.hqy.yzj.R;
import com.melvenix.android.util.LoadingDialog;
import com.melvenix.android.util.ToastUtils;
import com.dornemex.eas.eclite.cache.MsgCacheItem;
import com.dornemex.eas.eclite.model.Message2;
import com.dornemex.eas.eclite.support.dialog.DialogUtils;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.request.FavoriteRequest;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteHelper {

    /**
     * Lets a caller replace the default success toast; it is invoked on the main thread only when
     * the request reports success.
     */
    public interface CollectCallback {
        void onCollected();
    }

    /**
     * Removes the keys oriPath, sendOriginImg, msgType, width and height from the message's
     * paramJson and writes the result back into the same Message2, which is also returned. An
     * empty paramJson is left as it is. If it does not parse as JSON it is kept unchanged, because
     * the exception is swallowed. For example {"width":10} becomes {}.
     */
    private static Message2 stripMediaParams(Message2 msg) {
        String paramJson = msg.paramJson;
        if (!TextUtils.isEmpty(paramJson)) {
            try {
                JSONObject json = new JSONObject(paramJson);
                if (json.has("oriPath")) {
                    json.remove("oriPath");
                }
                if (json.has("sendOriginImg")) {
                    json.remove("sendOriginImg");
                }
                if (json.has("msgType")) {
                    json.remove("msgType");
                }
                if (json.has("width")) {
                    json.remove("width");
                }
                if (json.has("height")) {
                    json.remove("height");
                }
                paramJson = json.toString();
            } catch (JSONException e) {
            }
        }
        msg.paramJson = paramJson;
        return msg;
    }

    public static void collectMessage(final Context context, Message2 msg, final CollectCallback callback) {
        // Same as collectMessageWithParams with no extra property and no sender information.
        collectMessageWithParams(context, msg, null, null, callback);
    }

    public static void collectMessageWithParams(final Context context, Message2 msg, String extProperty,
        String fromWho, final CollectCallback callback) {
        if (msg == null) {
            ToastUtils.showShortToast(context, context.getString(R.string.collection_fail));
            return;
        }
        // Status 5 is the value MessageCacheHelper.handleSendResult stores for a failed send, so
        // such messages are refused before any dialog appears.
        if (msg.status == 5) {
            ToastUtils.showShortToast(context, context.getString(R.string.send_fail_cannot_collection));
            return;
        }
        final LoadingDialog dialog = DialogUtils.createWaitDialog(context, context.getString(R.string.favorite_loading));
        dialog.show();

        FavoriteRequest request = new FavoriteRequest(null);
        // stripMediaParams edits msg itself, so the caller's object loses those keys too.
        request.setParam(stripMediaParams(msg), extProperty, fromWho);
        RequestManager.getInstance().executeObservable(request).observeOn(AndroidSchedulers.mainThread()).subscribe(
            new Consumer<NetworkResponse2<FavoriteRequest.FavoriteResult>>() {
                @Override
                public void accept(NetworkResponse2<FavoriteRequest.FavoriteResult> result) throws Exception {
                    if (result != null) {
                        if (result.isSuccess()) {
                            // A non-null callback takes the place of the success toast; error
                            // replies still get a toast with the server's error message.
                            if (callback != null) {
                                callback.onCollected();
                            } else {
                                ToastUtils.showShortToast(context, context.getString(R.string.collection_succ));
                            }
                        } else {
                            ToastUtils.showShortToast(context, result.getError().getErrorMessage());
                        }
                    } else {
                        ToastUtils.showShortToast(context, context.getString(R.string.collection_fail));
                    }
                    // Reached for every reply the consumer receives, so the dialog closes whether
                    // or not the collect succeeded.
                    dialog.dismiss();
                }
            });
    }

    public static void collectMessages(final Context context, List<Message2> msgList, String groupId,
        String publicId, String initialMsgId, final CollectCallback callback) {
        // Only a null list and an empty groupId are rejected here; an empty list goes on to the
        // batch request.
        if (msgList == null || TextUtils.isEmpty(groupId)) {
            ToastUtils.showShortToast(context, context.getString(R.string.collection_fail));
            return;
        }

        // A single message goes through the single-message path, so groupId, publicId and
        // initialMsgId are not sent in that case.
        if (msgList.size() == 1) {
            collectMessage(context, msgList.get(0), callback);
            return;
        }

        final LoadingDialog dialog = DialogUtils.createWaitDialog(context, context.getString(R.string.favorite_loading));
        dialog.show();

        FavoriteRequest request = new FavoriteRequest(null);
        // Unlike the single-message paths, the listed messages are passed on without
        // stripMediaParams.
        request.setParam(msgList, groupId, publicId, initialMsgId);
        RequestManager.getInstance().executeObservable(request).observeOn(AndroidSchedulers.mainThread()).subscribe(
            new Consumer<NetworkResponse2<FavoriteRequest.FavoriteResult>>() {
                @Override
                public void accept(NetworkResponse2<FavoriteRequest.FavoriteResult> result) throws Exception {
                    if (result != null) {
                        if (result.isSuccess()) {
                            if (callback != null) {
                                callback.onCollected();
                            } else {
                                ToastUtils.showShortToast(context, context.getString(R.string.collection_succ));
                            }
                        } else {
                            ToastUtils.showShortToast(context, result.getError().getErrorMessage());
                        }
                    } else {
                        ToastUtils.showShortToast(context, context.getString(R.string.collection_fail));
                    }
                    dialog.dismiss();
                }
            });
    }

    public static void collectMessageById(final Context context, String groupId, String msgId) {
        if (TextUtils.isEmpty(groupId) || TextUtils.isEmpty(msgId)) {
            ToastUtils.showShortToast(context, context.getString(R.string.collection_fail));
            return;
        }
        // The dialog is shown before the cache lookup, so each early return below must dismiss it
        // itself.
        final LoadingDialog dialog = DialogUtils.createWaitDialog(context, context.getString(R.string.favorite_loading));
        dialog.show();

        // Loads the message from the local cache; a miss ends with the generic failure toast.
        Message2 msg = MsgCacheItem.loadMsg(groupId, msgId);
        if (msg == null) {
            ToastUtils.showShortToast(context, context.getString(R.string.collection_fail));
            dialog.dismiss();
            return;
        }
        if (msg.status == 5) {
            ToastUtils.showShortToast(context, context.getString(R.string.send_fail_cannot_collection));
            dialog.dismiss();
            return;
        }

        Message2 collectMsg = stripMediaParams(msg);

        FavoriteRequest request = new FavoriteRequest(null);
        request.setParam(collectMsg);
        RequestManager.getInstance().executeObservable(request).observeOn(AndroidSchedulers.mainThread()).subscribe(
            new Consumer<NetworkResponse2<FavoriteRequest.FavoriteResult>>() {
                @Override
                public void accept(NetworkResponse2<FavoriteRequest.FavoriteResult> result) throws Exception {
                    if (result != null) {
                        if (result.isSuccess()) {
                            // This path takes no callback, so a success always shows the toast.
                            ToastUtils.showShortToast(context, context.getString(R.string.collection_succ));
                        } else {
                            ToastUtils.showShortToast(context, result.getError().getErrorMessage());
                        }
                    } else {
                        ToastUtils.showShortToast(context, context.getString(R.string.collection_fail));
                    }
                    dialog.dismiss();
                }
            });
    }
}
