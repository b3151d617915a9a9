package com.galvonex.contact.extfriends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.galvonex.scan.SignIn;
import com.hqy.yzj.R;
import com.melvenix.android.ui.activity.MultiImageChooseActivity;
import com.pelrofen.sdk.BCRSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import ru.truba.touchgallery.model.ImageItem;
import ru.truba.touchgallery.model.MediaItem;

@RunWith(RobolectricTestRunner.class)
public class EditExtraFriendRemarkActivityTest {

    /**
     * On an outside contact's remark screen a card picture from the album goes to the card SDK,
     * whose licence check refuses; the screen says the card could not be recognised and the
     * manual entry stays open.
     */
    @Test
    public void aCardPictureMeetsTheCardSdksLicenceRefusal() throws Exception {
        SignIn.as("13800000001", "alice123");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditExtraFriendRemarkActivity.class);
        intent.putExtra("extra_friends_personid", "u2_ext");
        final EditExtraFriendRemarkActivity screen = Robolectric.buildActivity(EditExtraFriendRemarkActivity.class, intent).setup().get();

        screen.findViewById(R.id.rl_card_show).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MultiImageChooseActivity.class.getName(), pick.intent.getComponent().getClassName());
        Bitmap card = Bitmap.createBitmap(360, 220, Bitmap.Config.ARGB_8888);
        card.eraseColor(Color.WHITE);
        File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "card.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            card.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ImageItem item = new ImageItem();
        item.setData(picture.getPath());
        ArrayList<MediaItem> images = new ArrayList<>();
        images.add(item);
        Intent data = new Intent();
        data.putExtra("result", images);
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, data);

        final String refused = screen.getString(R.string.card_recognize_error);
        SignIn.idleUntil(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(refused, ShadowToast.getTextOfLatestToast());
        assertTrue(!screen.isFinishing());
        // The licence check itself: no key, no engine.
        assertEquals(BCRSDK.SDK_INIT_KEY_ERROR, BCRSDK.getInstance().InitEngine(screen, screen.getCacheDir(), null, null, null));
    }
}
