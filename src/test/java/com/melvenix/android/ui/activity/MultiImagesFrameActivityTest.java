package com.melvenix.android.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dornemex.eas.eclite.ui.FilesSession;
import com.hqy.yzj.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import ru.truba.touchgallery.TouchView.KDGalleryView;
import ru.truba.touchgallery.model.PhotoInfo;
import stubserver.StubServer;

/** The gallery: a stored picture opens full screen and is saved to the device's camera album. */
@RunWith(RobolectricTestRunner.class)
public class MultiImagesFrameActivityTest {

    @Before
    public void logIn() throws Exception {
        StubServer.startFresh();
        FilesSession.logInAs("13800000001", "alice123");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // the device's storage is there
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private static ListView listIn(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView found = listIn(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aStoredPictureOpensFullScreenAndIsSavedToTheAlbum() throws Exception {
        // as the my-files lists open a picture of the server's: by its file id
        PhotoInfo picture = new PhotoInfo();
        picture.idOnServer = "f5";
        picture.fromServer = 1;
        picture.isGifType = 0;
        ArrayList<PhotoInfo> photos = new ArrayList<>();
        photos.add(picture);
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        MultiImagesFrameActivity.launch(list, "", photos, 0);
        Intent intent = shadowOf(list).getNextStartedActivity();
        MultiImagesFrameActivity gallery = Robolectric.buildActivity(MultiImagesFrameActivity.class, intent).setup().get();
        KDGalleryView view = gallery.findViewById(R.id.gallery);
        assertEquals(1, view.getData().size());

        // "more", then "save to the device"
        view.saveButton.performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        ListView items = listIn(menu.getWindow().getDecorView());
        int save = -1;
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (gallery.getString(R.string.save_to_local).equals(String.valueOf(items.getAdapter().getItem(i)))) {
                save = i;
            }
        }
        assertTrue("no save item", save >= 0);
        items.performItemClick(items.getAdapter().getView(save, null, items), save, save);
        FilesSession.waitFor(() -> gallery.getString(R.string.gallery_view_2).equals(ShadowToast.getTextOfLatestToast())
                || gallery.getString(R.string.gallery_view_3).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(gallery.getString(R.string.gallery_view_2), ShadowToast.getTextOfLatestToast());
        File[] album = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera").listFiles();
        assertEquals(1, album.length);
        assertArrayEquals("a whiteboard picture".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(album[0].toPath()));
    }
}
