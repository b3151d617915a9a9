/*
 * Shows the original-size image for the file id passed in the intent, with a loading dialog while
 * it downloads. Once loaded, the bitmap is kept in a field. The rotate button then draws a rotated
 * copy into a second, initially hidden image view, and a tap on that view hides it again.
 */
package com.galvonex.ui.activity;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.hqy.yzj.R;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.LoadingDialogHelper;

public class CardPicCheckActivity extends SwipeBackActivity {

    private ImageView normalImage;// 查看原图
    private ImageView maxImage;// 大图
    private ImageView rotateButton;
    /**
     * Set only in onResourceReady; it stays null before loading finishes or after a failure, so
     * the rotate button does nothing then.
     */
    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_card_pic_check);
        String fileId = getIntent().getStringExtra("fileid");
        normalImage = (ImageView) findViewById(R.id.iv_card_normal);
        rotateButton = (ImageView) findViewById(R.id.btn_rotate);
        maxImage = (ImageView) findViewById(R.id.iv_card_max);
        maxImage.setVisibility(View.GONE);

        rotateButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each tap rotates the loaded bitmap itself by 90 degrees, not the last rotated
                // copy, so repeated taps keep showing the same quarter turn.
                if (bitmap == null) {
                    return;
                }
                Matrix matrix = new Matrix();
                matrix.postRotate(90);
                // Produces a new, filtered bitmap with width and height swapped; for example,
                // 800x600 becomes 600x800.
                Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                        bitmap.getHeight(), matrix, true);
                maxImage.setImageBitmap(rotatedBitmap);
                maxImage.setVisibility(View.VISIBLE);

            }
        });
        maxImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                maxImage.setVisibility(View.GONE);
            }
        });
        pickOriginalFile(fileId);
    }

    private void pickOriginalFile(String fileId) {
        // Requests the "original" variant of the file's URL.
        final String originalFile = ImageLoader.buildFileUrl(fileId, "original");
        // The dialog is dismissed in onResourceReady, onLoadFailed or onLoadCleared.
        LoadingDialogHelper.getInstance().showDialog(this,getString(R.string.ext_256));
        ImageLoader.loadBitmapWithProgress(this, originalFile, R.drawable.no_photo, new ImageLoader.BitmapLoadCallback() {
            @Override
            public void onLoadStarted() {

            }

            @Override
            public void onLoadFailed() {
                LoadingDialogHelper.getInstance().dismissDialog();
            }

            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> animation) {
                LoadingDialogHelper.getInstance().dismissDialog();
                // Stored for the rotate button; the on-screen view shows the same bitmap.
                bitmap = resource;
                normalImage.setImageBitmap(resource);
            }

            @Override
            public void onLoadCleared() {
                LoadingDialogHelper.getInstance().dismissDialog();
            }

            @Override
            public void onProgress(long loaded, long total) {

            }
        });
    }
}
