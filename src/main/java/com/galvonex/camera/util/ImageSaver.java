/*
 * Static camera-screen helpers: choosing a preview size by ratio, saving a bitmap as a JPEG after
 * a storage-permission request, placing and animating focus and preview views, opening the image
 * editor, and reading free external storage. saveToAlbum is the main path. It checks the activity
 * and mount state, requests WRITE_EXTERNAL_STORAGE, then calls saveBitmap, passes the saved file
 * to the media scan helper and reports through PictureResultListener. When a write fails,
 * isLowStorageAt and getAvailableStorageSize choose the error code. The cache-path helpers give
 * fresh file names under the local file directory, which capture code such as VideoRecorder uses.
 */
package com.galvonex.camera.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.image.BitmapUtils;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.DensityUtils;
import com.melvenix.android.util.FileUtils2;
import com.melvenix.android.util.ImageSaveUtils;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.OsInfo;
import com.melvenix.android.util.SystemUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.bluetooth.PermissionManager;
import com.galvonex.camera.capture.CaptureController;
import com.galvonex.camera.capture.FlashMode;
import com.galvonex.camera.device.CameraManager;
import com.galvonex.camera.ui.widget.FlashSwitchPopup;
import com.galvonex.utils.ScreenUtils;
import com.galvonex.utils.Logger;
import com.galvonex.permission.PermissionDialogs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import me.kareluo.imaging.IMGEditActivity;

import org.apache.commons.io.FileUtils;

public class ImageSaver {

    public static void shareFile(Activity context, String fileUri){
        // Shows the permission-denied dialog with fileUri as its third argument; saveToAlbum
        // passes a permission message string here.
        PermissionDialogs.showDeniedDialog(context,null,fileUri);
    }
    public static void editPhoto(Activity context,String fileUri) {
        Intent intent = new Intent(context, IMGEditActivity.class);
        intent.putExtra("IMAGE_URI", Uri.fromFile(new File(fileUri)));
        // The edited image goes to a new edit_<nanoTime>.jpg in the local file directory, and the
        // result returns to the activity under request code 37.
        intent.putExtra("IMAGE_SAVE_PATH",new File(FileUtils2.getLocalFileDir(), "edit_"+System.nanoTime() + ".jpg").getAbsolutePath());
        context.startActivityForResult(intent, 37);
    }
    public static Camera.Size chooseSizeByRatio(List<Camera.Size> pivewSizes,int width,int height){
        Camera.Size optimalSize = null;
        // The ratio is width over height in the order given, and it is compared with each size's
        // width over height without reordering, so callers must pass dimensions in the camera's
        // orientation.
        double ratio = (double) width / height;
        if(pivewSizes == null){
            return optimalSize;
        }
        double minDiff = Double.MAX_VALUE;
        for (Camera.Size pivewSize : pivewSizes){
            double camRatio = (double) pivewSize.width / pivewSize.height;
            // Sizes whose ratio differs by more than 0.1 are skipped; for 1920x1080 (1.78),
            // 1280x720 passes and 1440x1080 (1.33) does not.
            if(Math.abs(camRatio - ratio) > 0.1d){
                continue;
            }
            // Among passing sizes, the height closest to the requested height wins, and the strict
            // comparison keeps the first of equal candidates.
            if(Math.abs(pivewSize.height - height) < minDiff){
                optimalSize = pivewSize;
                minDiff = Math.abs(pivewSize.height - height);
            }
        }
        // Falls back to the closest height regardless of ratio; an empty list still returns null.
        if(optimalSize == null){
            minDiff = Double.MAX_VALUE;
            for (Camera.Size mSize : pivewSizes) {
                if (Math.abs(mSize.height - height) < minDiff) {
                    optimalSize = mSize;
                    minDiff = Math.abs(mSize.height - height);
                }
            }
        }
        return optimalSize;
    }


    public static FlashSwitchPopup createCameraWidget(
        Context context, View parent,
        FlashMode flashMode, int frontCameras,
        FlashSwitchPopup.FlashSwitchListener listener) {
        FlashSwitchPopup widget = new FlashSwitchPopup(context, flashMode, frontCameras);
        widget.setListener(listener);
        widget.show(parent);
        return widget;
    }

    /**
     * Returns path, or null after an IOException; that failure is reported to the listener with a
     * code chosen by isLowStorageAt.
     */
    private static String saveBitmap(String path, Bitmap bitmap, CameraManager.PictureResultListener listener) {
        File target = new File(path);
        String sTarget = null;
        FileOutputStream stream = null;
        try {
            // Commons IO creates missing parent directories before it opens the stream.
            stream = FileUtils.openOutputStream(target);
            if (!bitmap.isRecycled()) {
                // Writes at JPEG quality 100; a recycled bitmap is not compressed.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            }
            sTarget = path;
        } catch (IOException e) {
            Logger.debug("CaptureUtils", "save Photo to album failed at IO.");
            if (listener != null) {
                listener.onPhotoTaken(false, null, isLowStorageAt(path) ?
                    10004 :
                    10009);
            }
        } finally {
            // The stream is closed even after a failed write, and errors from close are only
            // printed.
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sTarget;
    }

    public static void saveToAlbum(final Activity activity, final Bitmap bitmap, final String path,
                                   final CameraManager.PictureResultListener listener) {
        // A finishing activity returns without calling the listener.
        if(ActivityUtils.isActivityFinishing(activity)){
            return;
        }
        // Without mounted external storage, the listener gets 10002 and no permission is
        // requested.
        if (!Environment.MEDIA_MOUNTED.equals(Environment
            .getExternalStorageState())) {
            if (listener != null) {
                listener.onPhotoTaken(false, null,
                    10002);
            }
            return;
        }
        // The save runs inside the permission callback, so the bitmap is written only after
        // WRITE_EXTERNAL_STORAGE is granted.
        PermissionManager.getInstance().requestPermissions2(activity, 0, new PermissionManager.PermissionCallback() {
            @Override
            public void onSuccess() {
                String sPath = saveBitmap(path, bitmap, listener);
                boolean isSuccess = TextUtils.isEmpty(sPath) ? false : true;
                if (isSuccess) {
                    ImageSaveUtils.scanMediaFile(sPath);
                }
                // sPath is null only after an IOException, which saveBitmap has already reported,
                // so only success is reported here.
                if (isSuccess && listener != null) {
                    listener.onPhotoTaken(isSuccess, bitmap, isSuccess ? 0 : 10009);
                }
            }

            @Override
            public void onDenied() {
                // Shows the denied dialog with the storage-permission message before reporting
                // 10002.
                shareFile(activity,SystemUtils.getString2(R.string.permission_storage));
                if (listener != null) {
                    listener.onPhotoTaken(false, null, 10002);
                }
            }
        },Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static void showFocusFrame(Activity activity,
                                      View topPanel,View bottomPanel,View focusFrame,int x,int y){
        Resources resources = MelvenixApplication.getContext().getResources();
        int focusSize = resources.getDimensionPixelSize(R.dimen.video_focus_frame_size);
        // Centers a square of focusSize pixels on the tap point.
        int left = x - focusSize/2;
        int top = y - focusSize/2;
        // The usable height leaves out the status bar and both panels. top is clamped so the
        // frame's bottom stays inside it, then both margins are clamped at zero; for example,
        // focusSize 100 and y 30 give top -20, which is stored as 0.
        int maxHeight = OsInfo.getScreenHeight(activity) - IntentHelper.getStatusBarHeight(activity)
            - topPanel.getHeight() - bottomPanel.getHeight() ;
        if(top > maxHeight - focusSize){
            top = maxHeight - focusSize;
        }
        FrameLayout.LayoutParams focusLp = (FrameLayout.LayoutParams) focusFrame.getLayoutParams();
        focusLp.leftMargin = left <= 0 ? 0 : left;
        focusLp.topMargin = top <= 0 ? 0 : top;
        focusFrame.setLayoutParams(focusLp);
        focusFrame.setVisibility(View.VISIBLE);
        Animation anim = AnimationUtils.loadAnimation(activity, R.anim.scale_home_operation_up);
        focusFrame.startAnimation(anim);
    }
    public static void adjustPreviewLayout(ImageView image,CaptureController controller){
        FrameLayout.LayoutParams previewLp = (FrameLayout.LayoutParams) image.getLayoutParams();
        Point videoSize = controller.getControllerPreviewSize();
        if(videoSize != null){
            previewLp.width = ScreenUtils.getScreenWidth(MelvenixApplication.getContext());
            // The height follows the preview's long-to-short ratio at full screen width; a
            // 1280x720 preview on a 1080-pixel-wide screen gives 1080 * 1.777… = 1920. A null size
            // leaves the params unchanged.
            previewLp.height = (int) ( ((float) Math.max(videoSize.x, videoSize.y) / Math.min(videoSize.x, videoSize.y))
                * previewLp.width );
        }
        image.setLayoutParams(previewLp);
    }


    public static long getAvailableStorageSize(){
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        // The result is in kilobytes; both values are long, so the product is taken before
        // dividing.
        long availableSize = availableBlocks * blockSize;
        return availableSize / 1024;
    }

    public static String getVideoCachePath(){
        // Each call builds a new file name in the local file directory, so repeated calls give
        // different paths only as far as createVideoFileName does.
        return new File(FileUtils2.getLocalFileDir(),DensityUtils.createVideoFileName()).getAbsolutePath();
    }

    public static String getPhotoCachePath(){
        return new File(FileUtils2.getLocalFileDir(),DensityUtils.createImageFileName()).getAbsolutePath();
    }

    public static void hideViewAnimated(final ImageView view,boolean animated){
        // Without animation the view is hidden at once; otherwise it becomes GONE only when the
        // fade-out ends.
        if(!animated){
            view.setVisibility(View.GONE);
        } else {
            Animation outAnim = AnimationUtils.loadAnimation(MelvenixApplication.getContext(),R.anim.alpha_out);
            outAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    view.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            view.startAnimation(outAnim);
        }
    }
    public static boolean isLowStorageAt(String photoPath) {
        boolean ret = false;
        File externalDir = Environment.getExternalStorageDirectory();
        String externalPath = externalDir.getAbsolutePath();
        if (externalPath != null) {
            if (DensityUtils.isExternalStorageMounted() && !TextUtils.isEmpty(externalPath)) {
                // Only paths under the external storage root are checked; the threshold of 512 is
                // in the kilobyte units of getAvailableStorageSize, and photoPath must be non-null
                // to get this far.
                if (photoPath.startsWith(externalPath)) {
                    ret = getAvailableStorageSize() <= 512;
                }
            }
        }
        return ret;
    }

}
