package com.welrirex.imagechoose.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.welrirex.imagechoose.event.ImageChooseEvent;
import com.welrirex.imagechoose.model.ImageUrl2;
import com.welrirex.imagechoose.util.EventBusHolder;
import com.welrirex.imagechoose.util.FilePathResolver;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment with no layout of its own that opens the system picture picker as soon as it is
 * created and reports the picture picked (an empty list when none is).
 */
public class PictureChooseFragment extends BaseFragment {
    private static final int REQUEST_PICK = 101;

    public static BaseFragment newInstance() {
        return new PictureChooseFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        try {
            startActivityForResult(intent, REQUEST_PICK);
        } catch (Exception ex) {
            post(new ArrayList<ImageUrl2>());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the saved state from being empty, so a recreated fragment waits for the pick.
        outState.putBoolean("picking", true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK) {
            return;
        }
        List<ImageUrl2> urls = new ArrayList<>();
        if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            Uri uri = data.getData();
            String path = FilePathResolver.getPath(getContext(), uri);
            if (path != null) {
                urls.add(new ImageUrl2(path));
            }
        }
        post(urls);
    }

    private void post(List<ImageUrl2> urls) {
        ImageChooseEvent event = new ImageChooseEvent();
        event.setEventType(0);
        event.setImageUrls(urls);
        EventBusHolder.getInstance().post(event);
    }
}
