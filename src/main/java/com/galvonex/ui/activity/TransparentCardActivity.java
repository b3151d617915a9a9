/*
 * Shows one image, named by an id from the intent, upright in portrait or rotated by a quarter
 * turn in landscape, and closes when the background or the rotated image is tapped. The first
 * render uses the display's rotation. After that an OrientationEventListener sends each reading
 * through a Handler, which ignores readings while system auto-rotate is off, maps degrees to a
 * Surface rotation and re-renders only when that rotation changes. Each render loads the original
 * file again, shows a loading dialog and dismisses it on success or failure. The rotate button
 * shows the rotated form whatever the current rotation.
 */
package com.galvonex.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.hqy.yzj.R;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.util.LoadingDialogHelper;

public class TransparentCardActivity extends Activity implements View.OnClickListener {
    private ImageView cardImage;
    private ImageView rotateButton;
    private RelativeLayout rootLayout;
    private ImageView fullImage;
    private String imageId;
    private OrientationEventListener mOrientationListener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_transparent);

        Intent intent = getIntent();
        imageId = intent.getStringExtra("tag_img_id");

        cardImage = findViewById(R.id.iv_card);
        rootLayout = findViewById(R.id.rl_root);
        rotateButton = findViewById(R.id.iv_rotate);
        fullImage = findViewById(R.id.iv_max);

        rootLayout.setOnClickListener(this);
        fullImage.setOnClickListener(this);
        rotateButton.setOnClickListener(this);

        Display display = getWindowManager().getDefaultDisplay();
        // Seeds screenRotation so the first render matches how the device is already held.
        screenRotation = display.getRotation();

        refreshImageForRotation();

        // The second argument is the sensor rate for the listener.
        mOrientationListener = new OrientationEventListener(this, 3) {

            @Override
            public void onOrientationChanged(int orientation) {
                // Each reading is boxed into a Message so the handler, not the sensor callback,
                // updates the views.
                Message msg = new Message();
                msg.obj = orientation;
                rotationHandler.sendMessage(msg);
            }
        };
        // Without an orientation sensor the image keeps the form chosen from the initial rotation.
        if (mOrientationListener.canDetectOrientation())
            mOrientationListener.enable();
        else
            mOrientationListener.disable();
    }

    /**
     * 0	表示 竖屏，portrait
     * 1	表示横屏，landscape
     * 2	表示 竖屏，旋转了180度，reverse portrait
     * 3	表示 横屏，旋转了180度，reverse landscape
     */

    private int screenRotation;

    /**
     * 显示竖直方向的保存名片
     */
    private void showCardImage() {
        // Both image views and the rotate button stay hidden until the load finishes, with the
        // loading dialog shown instead.
        fullImage.setVisibility(View.GONE);
        LoadingDialogHelper.getInstance().showResMessage(TransparentCardActivity.this, R.string.ext_256);
        cardImage.setVisibility(View.GONE);
        rotateButton.setVisibility(View.GONE);
        ImageLoader.loadBitmapWithProgress(TransparentCardActivity.this,
                ImageLoader.buildFileUrl(imageId, "original"), R.drawable.no_photo, new ImageLoader.BitmapLoadCallback() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
                        LoadingDialogHelper.getInstance().dismissDialog();
                        cardImage.setImageBitmap(resource);
                        cardImage.setVisibility(View.VISIBLE);
                        // The rotate button appears only for images wider than tall, e.g. 800x600
                        // shows it and 600x800 does not.
                        if (resource.getHeight() < resource.getWidth()) {
                            rotateButton.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onLoadStarted() {

                    }

                    @Override
                    public void onLoadFailed() {
                        LoadingDialogHelper.getInstance().dismissDialog();
                        cardImage.setImageResource(R.drawable.no_photo);
                        cardImage.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadCleared() {

                    }

                    @Override
                    public void onProgress(long progress, long max) {

                    }
                });
    }

    private void showRotatedOriginal() {
        cardImage.setVisibility(View.GONE);
        rotateButton.setVisibility(View.GONE);
        LoadingDialogHelper.getInstance().showResMessage(TransparentCardActivity.this, R.string.ext_256);
        ImageLoader.loadBitmapWithProgress(TransparentCardActivity.this,
                ImageLoader.buildFileUrl(imageId, "original"), R.drawable.no_photo, new ImageLoader.BitmapLoadCallback() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
                        // Turns by 90 degrees unless the screen is at ROTATION_90, which uses 270.
                        // Example: ROTATION_270 or a button press in portrait gives 90.
                        int degrees = 90;
                        if (screenRotation == Surface.ROTATION_90) {
                            degrees = 270;
                        }
                        Matrix matrix = new Matrix();
                        matrix.postRotate(degrees);
                        // Rotating with the matrix swaps the bitmap's size, so 800x600 becomes
                        // 600x800 and fills the landscape screen.
                        Bitmap bitmap1 = Bitmap.createBitmap(resource, 0, 0, resource.getWidth(),
                                resource.getHeight(), matrix, true);
                        LoadingDialogHelper.getInstance().dismissDialog();
                        fullImage.setImageBitmap(bitmap1);
                        fullImage.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadStarted() {

                    }

                    @Override
                    public void onLoadFailed() {
                        LoadingDialogHelper.getInstance().dismissDialog();
                        fullImage.setImageResource(R.drawable.no_photo);
                        fullImage.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadCleared() {

                    }

                    @Override
                    public void onProgress(long progress, long max) {

                    }
                });
    }

    private Handler rotationHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A missing setting counts as 0, meaning auto-rotate is off, so every reading is
            // ignored.
            if (Settings.System.getInt(getContentResolver(),
                    Settings.System.ACCELEROMETER_ROTATION, 0) == 0) {//没有设置自动旋转
                return;
            }
            int orientation = (Integer) msg.obj;

            // Re-rendering only on a change avoids a reload for every reading. Example: 300
            // degrees maps to ROTATION_90; if screenRotation was 0, the image reloads in rotated
            // form.
            if (screenRotation != rotationFromOrientation(orientation)) {
                screenRotation = rotationFromOrientation(orientation);

                refreshImageForRotation();
            }

        }
    };

    /**
     * Degrees 226–314 map to ROTATION_90 and 46–134 to ROTATION_270. All other values map to
     * ROTATION_0, including upside-down and ORIENTATION_UNKNOWN (-1). For example, 300 gives
     * ROTATION_90 and 180 gives ROTATION_0.
     */
    private int rotationFromOrientation(int orientation) {
        // 0	表示 竖屏，portrait
        // 1	表示横屏，landscape
        // 2	表示 竖屏，旋转了180度，reverse portrait
        // 3 表示 横屏，旋转了180度，reverse landscape
        if (orientation > 225 && orientation < 315) {
            return Surface.ROTATION_90;
        } else if (orientation > 45 && orientation < 135) {
            return Surface.ROTATION_270;
        }
        return Surface.ROTATION_0;
    }

    private void refreshImageForRotation() {
        // 0 and 2 are the portrait rotations; 1 and 3 are landscape. The degree mapping never
        // yields 2, so only the initial display rotation can produce it.
        if (screenRotation == 0 || screenRotation == 2) {
            showCardImage();
        } else {
            showRotatedOriginal();
        }
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_max:
            // Tapping the background or the rotated image closes the screen.
            case R.id.rl_root:
                finish();
                break;

            case R.id.iv_rotate:
                // screenRotation is left as it is, so the next mapped rotation change renders
                // again from the sensor.
                showRotatedOriginal();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops sensor readings once the screen is gone.
        mOrientationListener.disable();
    }
}
