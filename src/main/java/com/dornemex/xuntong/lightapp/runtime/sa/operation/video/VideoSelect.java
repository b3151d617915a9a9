/*
 * Lets the page pick up to nine local videos and returns, for each, its path, duration, size and a
 * thumbnail path. handleData registers for activity results and opens the media chooser with
 * request code 1. When the result is OK, onActivityResult builds the JSON on a computation thread
 * and delivers it on the main thread. A thumbnail is made with createThumbnail only when the
 * chooser's video item yields none.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation.video;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.hqy.yzj.R;
import com.melvenix.android.image.BitmapUtils;
import com.melvenix.android.ui.activity.MultiImageChooseActivity;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.dornemex.xuntong.lightapp.runtime.jsbridge.operation.JsBridgeOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.data.video.VideoSelectData;
import com.dornemex.xuntong.lightapp.runtime.sa.webview.ActivityResultListener;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoSelect extends JsBridgeOperation<VideoSelectData> implements ActivityResultListener {

    @Override
    protected void handleData(VideoSelectData data) {
        mActivityResultModel.addListener(this);
        Intent intent = new Intent();
        intent.setClass(mActivity, MultiImageChooseActivity.class);
        int maxImageNum;
        // Clamps the pick limit to 1..9: 0 or less gives 1, 12 gives 9, and 5 stays 5.
        if (data.maxCount <= 0) {
            maxImageNum = 1;
        } else {
            maxImageNum = data.maxCount > 9 ? 9 : data.maxCount;
        }

        intent.putExtra("max", maxImageNum);
        intent.putExtra("extra_show_type", 2);
        intent.putExtra("extra_video_max_duration",
                data.maxDuration);
        intent.putExtra("extra_video_mini_duration", data.miniDuration);
        // Request code 1 is the one checked in onActivityResult.
        mActivity.startActivityForResult(intent, 1);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, final Intent intent) {

        if (requestCode == 1) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    // 加载图片是耗时操作、放子线程中去做
                    Observable.create(new ObservableOnSubscribe<JSONObject>() {
                        @Override
                        public void subscribe(ObservableEmitter<JSONObject> emitter) throws Exception {
                            // The list extra is read inside subscribe, so building the entries
                            // runs on the computation scheduler set below.
                            boolean result_original = intent.getExtras().getBoolean("result_original");
                            List<ru.truba.touchgallery.model.MediaItem> list = (List<ru.truba.touchgallery.model.MediaItem>) intent.getExtras().get("result");
                            JSONArray array = new JSONArray();
                            JSONObject jsonObject;
                            for (ru.truba.touchgallery.model.MediaItem item : list) {
                                // 3 表示视频类型
                                if (item.getMediaType() == 3) {
                                    ru.truba.touchgallery.model.VideoItem videoItem = (ru.truba.touchgallery.model.VideoItem) item;
                                    jsonObject = new JSONObject();
                                    try {
                                        jsonObject.put("localId", videoItem.getData());
                                        jsonObject.put("duration", videoItem.getDuration());
                                        jsonObject.put("size", videoItem.getSize());
                                        // The stored thumbnail is looked up by the item's id
                                        // first; only when that returns null is one generated from
                                        // the file.
                                        String thumbnailId = ru.truba.touchgallery.model.VideoItem.getVideoThumbnail(mActivity, videoItem.getId() + "");
                                        if (thumbnailId == null) {
                                            thumbnailId = createThumbnail(videoItem.getData());
                                        }
                                        jsonObject.put("thumbnailId", thumbnailId);
                                        // An entry is added only after all its fields are set; a
                                        // JSONException drops that video and the loop goes on.
                                        array.put(jsonObject);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            JSONObject result = new JSONObject();
                            try {
                                result.put("videos", array);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Exactly one result object is emitted, holding a "videos" array that
                            // may be empty.
                            emitter.onNext(result);
                            emitter.onComplete();
                        }
                    }).observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.computation())
                            .subscribe(new Consumer<JSONObject>() {
                                @Override
                                public void accept(JSONObject jsonObject) throws Exception {
                                    // Runs on the main thread because of observeOn above.
                                    callbackSuccess(jsonObject);
                                }
                            });
                    break;
                // A cancel answers the page with the user-cancel message; other result codes give
                // no callback.
                case Activity.RESULT_CANCELED:
                    onFail(CursorUtils.getStringById(R.string.user_cancel));
                    break;
                default:
                    break;
            }
            // Removed for request code 1 whatever the result code, so a later chooser result is
            // not handled twice.
            mActivityResultModel.removeListener(this);
        }
        // Returns true for every request code, including ones this operation did not start.
        return true;
    }

    /**
     * 创建视频缩略图
     */
    private String createThumbnail(String originalUrl) {
        // Stays null when no frame could be taken from the video.
        String thumbnailPath = null;
        Bitmap bitmap = BitmapUtils.createVideoThumbnail(originalUrl, 1);
        if (bitmap != null) {
            // Swaps ".mp4" for ".jpg", or appends ".jpg" when the name has no ".mp4", e.g.
            // /v/clip.mov gives /v/clip.mov.jpg, so the thumbnail never reuses the video's own
            // path.
            thumbnailPath = originalUrl.replace(".mp4", ".jpg");
            if (thumbnailPath.equals(originalUrl)) {
                thumbnailPath = originalUrl + ".jpg";
            }
            try {
                FileOutputStream fout = new FileOutputStream(new File(thumbnailPath));
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fout);
                fout.close();
            } catch (Exception e) {
                // A write error is only logged, and the path computed above is returned either
                // way.
                e.printStackTrace();
            } finally {
                bitmap.recycle();
            }
        }
        return thumbnailPath;
    }
}
