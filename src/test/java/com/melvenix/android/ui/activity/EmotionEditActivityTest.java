package com.melvenix.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dornemex.eas.eclite.model.ChatGroup;
import com.galvonex.im.ImTestSession;
import com.galvonex.im.chat.ui.ChatActivity;
import com.hqy.yzj.R;
import com.melvenix.android.dao.GroupCacheDao;
import com.melvenix.android.ui.model.ContactFolder;
import com.melvenix.android.ui.view.emotion.EmotionRecyclerView;
import com.melvenix.android.util.IntentHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/**
 * The user's own emoji: the chat's emoji panel opens the edit screen, a picture from the device
 * is uploaded and added to the user's set on the stand-in, the set is synced into the local
 * store, and the chat's panel then offers it to send.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EmotionEditActivityTest {

    @Test
    public void aPictureAddedFromTheChatsPanelIsStoredListedAndSent() throws Exception {
        ImTestSession s = ImTestSession.login("13800000001", "alice123");
        shadowOf(s.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DeviceMedia media = DeviceMedia.install();
        String smile = media.addPicture("DCIM/Camera", "smile.png", Color.YELLOW, 1000L);
        // the picture's bytes, as the media store hands them out by its uri
        Uri picture = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1");
        shadowOf(s.app.getContentResolver()).registerInputStreamSupplier(picture, () -> {
            try {
                return new java.io.FileInputStream(smile);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        });
        ImTestSession.waitFor(() -> GroupCacheDao.loadGroup("g-alice-bob", null) != null, 30000);

        // the chat's emoji panel: the saved-emoji tab's first tile is "manage"
        ChatActivity chat = openChat(s);
        tapEmoji(chat, 0);
        Intent next = nextStarted(chat);
        assertEquals(EmotionEditActivity.class.getName(), next.getComponent().getClassName());
        EmotionEditActivity edit = Robolectric.buildActivity(EmotionEditActivity.class, next).setup().get();
        RecyclerView grid = edit.findViewById(R.id.gallery_grid);
        ImTestSession.waitFor(() -> grid.getAdapter().getItemCount() == 1, 30000);

        // the add tile opens the device's pictures; the one picked is uploaded and added
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent pick = nextStarted(edit);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        ImTestSession.waitFor(() -> s.server.lastLog("emoji added ") != null, 30000, Duration.ofMillis(50));
        String upload = s.server.lastLog("file uploaded ");
        assertNotNull(upload);
        String fileId = upload.split(" ")[2];
        assertTrue(s.server.lastLog("emoji added "), s.server.lastLog("emoji added ").startsWith("emoji added " + fileId + " "));

        // the sync stores it and the list shows it after the add tile
        ImTestSession.waitFor(() -> grid.getAdapter().getItemCount() == 2, 30000, Duration.ofMillis(50));
        ContactFolder added = ((com.melvenix.android.ui.adapter.EmotionEditAdapter) grid.getAdapter()).getData().get(1);
        assertEquals(fileId, added.getEmotionDataItem().getFileId());

        // the chat opened again offers it in the panel, and a tap sends it
        edit.finish();
        ChatActivity again = openChat(s);
        tapEmoji(again, 1);
        ImTestSession.waitFor(() -> s.server.lastLog("message ") != null, 30000, Duration.ofMillis(50));
        assertTrue(s.server.lastLog("message "), s.server.lastLog("message ").contains(" in g-alice-bob from u1: "));
        // Bob's client reads the emoji message with the picture's file id
        String bobs = s.requestAs("13800000002", "/xuntong/ecLite/convers/msgList.action", "{\"groupId\":\"g-alice-bob\"}");
        assertTrue(bobs, bobs.contains(fileId));
    }

    private static ChatActivity openChat(ImTestSession s) throws Exception {
        ChatGroup group = GroupCacheDao.loadGroup("g-alice-bob", null);
        IntentHelper.openChat(s.start, group, new GroupCacheDao(s.app), null, 0);
        Intent next = nextStarted(s.start);
        assertEquals(ChatActivity.class.getName(), next.getComponent().getClassName());
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, next).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return chat;
    }

    /** Opens the emoji panel on the saved-emoji tab and taps its tile at the position. */
    private static void tapEmoji(ChatActivity chat, int position) throws Exception {
        chat.findViewById(R.id.chat_bottom_btn_face).performClick();
        ImTestSession.waitFor(() -> true, 1000, Duration.ofMillis(200));
        ViewPager packets = chat.findViewById(R.id.epp_emotion);
        // the recently used page comes first, then the default emoji, then the saved ones
        packets.setCurrentItem(2, false);
        final EmotionRecyclerView[] grid = new EmotionRecyclerView[1];
        ImTestSession.waitFor(() -> (grid[0] = findGrid(packets)) != null && grid[0].getChildCount() > position,
                30000, Duration.ofMillis(50));
        View tile = grid[0].getChildAt(position);
        int[] at = new int[2];
        tile.getLocationInWindow(at);
        int[] gridAt = new int[2];
        grid[0].getLocationInWindow(gridAt);
        float x = at[0] - gridAt[0] + tile.getWidth() / 2f;
        float y = at[1] - gridAt[1] + tile.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        grid[0].dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        grid[0].dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The saved-emoji tab's grid: the one of four columns. */
    private static EmotionRecyclerView findGrid(View v) {
        if (v instanceof EmotionRecyclerView && ((EmotionRecyclerView) v).getLayoutManager() instanceof GridLayoutManager
                && ((GridLayoutManager) ((EmotionRecyclerView) v).getLayoutManager()).getSpanCount() == 4) {
            return (EmotionRecyclerView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EmotionRecyclerView found = findGrid(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The next screen started, past the permission requests (intents with no component). */
    private static Intent nextStarted(Activity from) {
        Intent next;
        do {
            next = shadowOf(from).getNextStartedActivity();
        } while (next != null && next.getComponent() == null
                && "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction()));
        assertNotNull(next);
        return next;
    }
}
