/*
 * Fragment with no view of its own that launches the camera once on first creation, writing to a
 * file from ImageUtils, and reports the outcome as a CameraEvent on the event bus. A successful
 * shot posts type 1 with the file path after asking the media scanner to index it; an OK result
 * with no known file posts type 2. The output path is kept in the saved instance state, so a
 * fragment recreated while the camera is open can still report the photo.
 */
package com.welrirex.imagechoose.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welrirex.imagechoose.event.CameraEvent;
import com.welrirex.imagechoose.util.AppUtils;
import com.welrirex.imagechoose.util.EventBusHolder;
import com.welrirex.imagechoose.util.ImageUtils;

import java.io.File;

public class CameraFragment extends BaseFragment {
    private File photoFile;

    public static BaseFragment newInstance() {
        return new CameraFragment();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 100, the code used in onCreate, is handled; a canceled or failed
        // result posts no event at all.
        switch (requestCode) {
            case 100:
                if (resultCode == Activity.RESULT_OK) {
                    CameraEvent event = new CameraEvent();
                    // Without a file there is nothing to scan, so type 2 is posted and the break
                    // skips the scan and path steps below.
                    if (photoFile == null) {
                        event.setType(2);
                        EventBusHolder.getInstance().post(event);
                        break;
                    }
                    //扫描文件
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    intent.setData(Uri.fromFile(photoFile));
                    // The scan broadcast lets the new photo appear in the device gallery before
                    // its path is posted.
                    getContext().sendBroadcast(intent);
                    //返回
                    String path = photoFile.getAbsolutePath();
                    event.setType(1);
                    event.setFilePath(path);
                    EventBusHolder.getInstance().post(event);
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera is launched only on first creation; a recreated fragment restores its saved
        // output file and waits for the pending result.
        if (savedInstanceState != null) {
            String savedPath = savedInstanceState.getString("photoFile");
            if (savedPath != null) {
                photoFile = new File(savedPath);
            }
            return;
        }
        photoFile = ImageUtils.getCameraOutputFile();
        Intent intent = AppUtils.createCameraIntent(getContext(), photoFile);
        try {
            // A failure to start the camera is swallowed, so no event is posted and the fragment
            // keeps a photoFile that was never written.
            startActivityForResult(intent, 100);
        } catch (Exception ex) {
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (photoFile != null) {
            // The key "photoFile" must match the one read back in onCreate.
            outState.putString("photoFile", photoFile.getAbsolutePath());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Defers to the base implementation, so no layout is inflated here.
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
