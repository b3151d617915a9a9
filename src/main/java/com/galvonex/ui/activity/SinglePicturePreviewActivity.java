package com.galvonex.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.hqy.yzj.R;

/**
 * Shows one local picture full screen; a tap closes it.
 */
public class SinglePicturePreviewActivity extends Activity {

    public static void startPreview(Context context, String localPath) {
        Intent intent = new Intent(context, SinglePicturePreviewActivity.class);
        intent.putExtra("extra_local_path", localPath);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_single_picture_preview);
        ImageView imageView = (ImageView) findViewById(R.id.single_picture);
        String path = getIntent().getStringExtra("extra_local_path");
        if (path != null) {
            imageView.setImageBitmap(BitmapFactory.decodeFile(path));
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
