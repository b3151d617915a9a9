/*
 * Downloads an image by URL for the page through the app's ImageLoader and tells JS whether the
 * file became available. An empty picUrl fails immediately with code "-1". Otherwise the load
 * starts on the UI thread, and its ready or failed callback sends the reply.
 */
package com.dornemex.xuntong.lightapp.runtime.jsbridge.operation.cloudoffice;

import android.text.TextUtils;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.util.SystemUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.common.JsCallDispatcher;
import com.dornemex.xuntong.lightapp.runtime.jsbridge.operation.JsBridgeOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.data.DownloadPicData;

import java.io.File;

public class DownloadPicture extends JsBridgeOperation<DownloadPicData> {

  @Override
  protected void handleData(final DownloadPicData data) {
    // Only the URL field is checked; data itself is dereferenced directly.
    if (TextUtils.isEmpty(data.picUrl)) {
      JsCallDispatcher.getInstance().callback(webView, callbackId, buildResponse(false, SystemUtils
          .getString2(R.string.js_bridge_2), "-1", null));
    } else {

      // The loader is started through mUiHandler so it runs on the main thread.
      mUiHandler.post(new Runnable() {
        @Override
        public void run() {
          ImageLoader.loadFileWithProgress(MelvenixApplication.getContext(), data.picUrl,
              new ImageLoader.FileLoadCallback() {

                @Override
                public void onLoadStarted() {

                }

                @Override
                public void onResourceReady(File file, com.bumptech.glide.request.animation.GlideAnimation<? super File> transition) {
                  // The downloaded File is not sent back; JS only learns that the download
                  // succeeded.
                  JsCallDispatcher.getInstance().callback(webView, callbackId, buildResponse(true, "", "1",
                      null));
                }

                @Override
                public void onLoadFailed() {
                  JsCallDispatcher.getInstance().callback(webView, callbackId, buildResponse(false, "", "-1",
                      null));
                }

                @Override
                public void onLoadCleared() {
                }

                // Start, clear and progress events send nothing, so the page receives no progress
                // updates.
                @Override
                public void onProgress(long current, long total) {

                }
              });
        }
      });

    }
  }
}
