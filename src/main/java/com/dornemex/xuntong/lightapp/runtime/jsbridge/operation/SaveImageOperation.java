/*
 * Saves an image given by URL into the device's camera album for a page's JavaScript call. execute
 * requires a non-empty "url" and passes it to saveImageFromUrl. That method needs mounted external
 * storage, names a cache file from the URL with the generator, and runs an AsyncTask. The
 * background step downloads through Glide only when that cache file is absent. onPostExecute then
 * copies the file to DCIM/Camera with saveToCameraAlbum, asks the media scanner to index it, and
 * replies with success or failure.
 */
package com.dornemex.xuntong.lightapp.runtime.jsbridge.operation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;

import com.welrirex.imagechoose.naming.FileNameGenerator;
import com.welrirex.imagechoose.naming.Md5FileNameGenerator;
import com.welrirex.imagechoose.naming.ResUtil;
import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsResponse;
import com.galvonex.utils.FileUriUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;

public class SaveImageOperation extends BaseOperation {
  
  /**
   * Derives the cache file name for a URL; saveImageFromUrl treats an empty name as a failure.
   */
  private FileNameGenerator fileNameResolver = new Md5FileNameGenerator();
  
  public SaveImageOperation(Activity activity, Object... args) {
    super(activity, args);
  }
  
  private void showSaveFailed() {
    mResponse.onFail(CursorUtils.getString(R.string.js_save_failed));
  }
  
  private void showSaveSucceeded() {
    mResponse.succeed(null);
  }
  
  /**
   * Copies src to targetPath in 1 KB chunks after creating the parent directories. Returns true
   * only when the copy loop and the flush finish without an IOException; both streams are closed
   * in finally either way.
   */
  private boolean copyFile(String targetPath, File src) {
    boolean result = false;
    FileOutputStream out = null;
    FileInputStream in = null;
    
    if (src == null) {
      try {
        if (out != null)
          out.close();
        if (in != null)
          in.close();
      } catch (IOException e) {}
      return result;
    }
    
    try {
      
      ensureParentDir(targetPath);
      
      out = new FileOutputStream(targetPath);
      in = new FileInputStream(src);
      byte[] buf = new byte[1024];
      int c;
      // read returns -1 at end of file, and the last chunk may be shorter than 1024, so only c
      // bytes are written each time.
      while ((c = in.read(buf)) != -1) {
        out.write(buf, 0, c);
      }
      out.flush();
      result = true;
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      try {
        if (out != null)
          out.close();
        if (in != null)
          in.close();
      } catch (IOException e) {}
    }
    return result;
  }
  
  private void ensureParentDir(String targetPath) {
    File tf = new File(targetPath);
    if (tf != null)
      tf.getParentFile().mkdirs();
  }
  

  @Override
  public void execute(JsRequest request, JsResponse response) throws Exception {
    mResponse.setKeepCallback(true);
    JSONObject jsParam = request.getParams();
    if (jsParam == null) {
      mResponse.onFail(CursorUtils.getString(R.string.js_bridge_2));
      return;
    }
    String imgUrl = jsParam.optString("url");
    if (TextUtils.isEmpty(imgUrl)) {
      mResponse.onFail(CursorUtils.getString(R.string.js_bridge_2));
      return;
    }
    saveImageFromUrl(imgUrl);
  }
  
  /**
   * Returns the album path, or "" when the copy fails. A file already there with the same name
   * counts as saved and is not overwritten, so saving the same URL twice returns the first copy's
   * path.
   */
  String saveToCameraAlbum(Context appContext, File srcFile) {
    // ".jpg" is appended to the cache name whatever format the downloaded image has.
    String name = srcFile.getName() + ".jpg";
    File targetFile = new File(Environment.getExternalStorageDirectory() + File.separator + "DCIM" + File.separator
        + "Camera" + File.separator, name);
    if (targetFile != null && targetFile.exists()) {
      return targetFile.getAbsolutePath();
    } else {
      if (!copyFile(targetFile.getAbsolutePath(), srcFile)) {
        return "";
      }
      // The broadcast and scanFile both ask the media scanner to index the new file so it shows in
      // galleries. The completion callback is empty, so the method returns before scanning
      // finishes.
      Intent scan = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
      scan.setData(FileUriUtils.fromFile(targetFile));
      appContext.sendBroadcast(scan);
      MediaScannerConnection.scanFile(MelvenixApplication.getContext().getApplicationContext(), new String[] { targetFile.toString() },
          null, new MediaScannerConnection.OnScanCompletedListener() {
            
            @Override
            public void onScanCompleted(String path, Uri uri) {
              
            }
          });
      return targetFile.getAbsolutePath();
    }
  }
  
  public void saveImageFromUrl(final String url) {
    File externalBigPicDir = ResUtil.getExternalBigPicDir(mActivity);
    String tf = null;
    if (externalBigPicDir != null) {
      tf = externalBigPicDir.getAbsolutePath();
    }
    
    // Without mounted external storage nothing is downloaded and failure is reported at once.
    boolean b = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    if (!b) {// sdcard不可见
      showSaveFailed();
    } else {
      if (url == null) {
        showSaveFailed();
        return;
      }
      final String fileName = fileNameResolver.generate(url);
      if (TextUtils.isEmpty(fileName)) {
        showSaveFailed();
      } else {
        final String finalTf = tf;
        new AsyncTask<Object, Object, Object>() {
          
          // Both fields are set when the task is created, on the calling thread; doInBackground
          // may replace file with the one Glide returns.
          String path = finalTf + fileName;
          File file = new File(path);
          
          @Override
          protected Object doInBackground(Object... params) {
            try {
              // A cached file from an earlier save skips the download.
              if (file == null || !file.exists()) {
                // get() blocks until the download finishes, which is why this call runs in
                // doInBackground. Integer.MIN_VALUE for both sizes is Glide's value for the
                // original size.
                file = com.bumptech.glide.Glide.with(mActivity).load(url)
                    .downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
              }
              
            } catch (java.lang.OutOfMemoryError e) {
            } catch (Exception e) {
              e.printStackTrace();
            }
            // Any error, including OutOfMemoryError, leaves file as it was, so onPostExecute
            // reports failure unless that file exists.
            return null;
          }
          
          // Runs on the main thread after the background step. path stays null when the file is
          // missing, which leads to the failure reply.
          protected void onPostExecute(Object result) {
            
            String path = null;
            if (file != null && file.exists()) {
              path = saveToCameraAlbum(mActivity, file);
            }
            if (!TextUtils.isEmpty(path)) {
              showSaveSucceeded();
            } else {
              showSaveFailed();
            }
            super.onPostExecute(result);
          }
          
        }.execute();
        
      }
    }
  }

}
