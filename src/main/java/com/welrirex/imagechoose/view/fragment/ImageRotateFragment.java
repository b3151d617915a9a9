package com.welrirex.imagechoose.view.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welrirex.imagechoose.event.ImageRotateEvent;
import com.welrirex.imagechoose.naming.ImageChooseStorage;
import com.welrirex.imagechoose.util.EventBusHolder;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Shows a picture that can be turned by quarter turns. Done saves the turned picture as a new
 * JPEG in the picker's folder and reports it (type 1); back reports no picture (type 2).
 */
public class ImageRotateFragment extends BaseFragment {
    private static final String KEY_URL = "key_url";

    private String url;
    private Bitmap bitmap;
    private int degrees;
    private ImageView imageView;

    public static BaseFragment newInstance(String url) {
        ImageRotateFragment fragment = new ImageRotateFragment();
        Bundle args = new Bundle();
        args.putString(KEY_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        url = getArguments() == null ? null : getArguments().getString(KEY_URL);
        bitmap = url == null ? null : BitmapFactory.decodeFile(url);
        FrameLayout root = new FrameLayout(getContext());
        imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageBitmap(bitmap);
        root.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        LinearLayout buttons = new LinearLayout(getContext());
        Button rotate = new Button(getContext());
        rotate.setText("\u21bb");
        rotate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                degrees = (degrees + 90) % 360;
                imageView.setRotation(degrees);
            }
        });
        Button done = new Button(getContext());
        done.setText(android.R.string.ok);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishRotate();
            }
        });
        buttons.addView(rotate);
        buttons.addView(done);
        root.addView(buttons, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        return root;
    }

    void finishRotate() {
        ImageRotateEvent event = new ImageRotateEvent();
        String saved = bitmap == null ? null : save();
        if (saved != null) {
            event.setType(1);
            event.setUrl(saved);
        } else {
            event.setType(2);
        }
        EventBusHolder.getInstance().post(event);
    }

    /** Writes the turned picture; answers its path, or null when it cannot be written. */
    private String save() {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap turned = degrees == 0 ? bitmap : Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        File file = new File(ImageChooseStorage.getImageDir(getContext()), "rotate_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            return turned.compress(Bitmap.CompressFormat.JPEG, 95, out) ? file.getAbsolutePath() : null;
        } catch (Exception e) {
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
