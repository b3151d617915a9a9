package com.melvenix.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;

import com.dornemex.eas.eclite.ui.FilesSession;
import com.hqy.yzj.R;
import com.melvenix.android.domain.ImageUrl;
import com.melvenix.android.util.FileUtils2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** The picture tool: a device picture turned right is saved turned and returned to the caller. */
@RunWith(RobolectricTestRunner.class)
public class PhotoFilterActivityTest {

    @Test
    public void aPictureTurnedRightIsSavedAndReturned() throws Exception {
        // the IM service that the application binds at its start
        FilesSession.bindIm();
        File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/board.png");
        picture.getParentFile().mkdirs();
        Bitmap wide = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        wide.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            wide.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // as the light app's photo step opens it: the picture as its list "sl"
        ArrayList<ImageUrl> sl = new ArrayList<>();
        ImageUrl url = new ImageUrl(picture.getPath());
        url.setThumbUrl(picture.getPath());
        url.setRotateDegree(0);
        sl.add(url);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        caller.startActivityForResult(new Intent(caller, PhotoFilterActivity.class).putExtra("sl", sl), 10);
        ShadowActivity.IntentForResult open = shadowOf(caller).getNextStartedActivityForResult();
        PhotoFilterActivity tool = Robolectric.buildActivity(PhotoFilterActivity.class, open.intent).setup().get();

        tool.findViewById(R.id.ib_turn_right).performClick();
        tool.findViewById(R.id.img_save).performClick();
        assertTrue(tool.isFinishing());
        Intent result = shadowOf(tool).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(tool).getResultCode());
        assertEquals(0, result.getIntExtra("mdp", -1));
        @SuppressWarnings("unchecked")
        ImageUrl returned = ((ArrayList<ImageUrl>) result.getSerializableExtra("sl")).get(0);
        assertEquals(90, returned.getRotateDegree());
        // the turned copy, in the app's pictures
        assertEquals(FileUtils2.imagesDir + "board.png", returned.getThumbUrl());
        assertTrue(new File(returned.getThumbUrl()).length() > 0);
    }
}
