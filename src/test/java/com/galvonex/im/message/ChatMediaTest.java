package com.galvonex.im.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.dornemex.eas.eclite.model.SendMessageItem;
import com.galvonex.im.ImTestSession;
import com.galvonex.im.chat.message.ChatMessageFactory;
import com.melvenix.android.dao.GroupCacheDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Media messages between Alice (the app) and Bob (a second client of the stand-in): a voice clip
 * and a picture, built as the chat builds them (ChatMessageFactory) and sent through its send
 * queue, go up with their bytes; Bob's message page names the stored file and he downloads it.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatMediaTest {

    private static boolean send(SendMessageItem item) throws Exception {
        boolean[] sent = new boolean[2];
        MessageSenderFactory.getInstance().send(SendMessageItem.buildSendMessageItemParam(item), new MessageSendCallback() {
            @Override
            public void onSendResult(boolean isSuccess, String msgId) {
                sent[0] = isSuccess;
                sent[1] = true;
            }

            @Override
            public void onSendFailed(String msgId) {
                sent[1] = true;
            }

            @Override
            public void onNotice(int result, String msg) {
            }

            @Override
            public void onStatusChanged(int progress, String msgId) {
            }
        });
        ImTestSession.waitFor(() -> sent[1], 15000);
        return sent[0];
    }

    @Test
    public void aVoiceClipAndAPictureGoUpWithTheirBytesAndBobGetsThem() throws Exception {
        ImTestSession s = ImTestSession.login("13800000001", "alice123");
        ImTestSession.waitFor(() -> GroupCacheDao.loadGroup("g-alice-bob", null) != null, 15000);

        // a 3-second clip as the recorder leaves it
        File clip = new File(s.app.getCacheDir(), "clip.amr");
        try (FileOutputStream out = new FileOutputStream(clip)) {
            out.write("#!AMR\nthree seconds of voice".getBytes(StandardCharsets.US_ASCII));
        }
        long clipSize = clip.length();
        SendMessageItem voice = ChatMessageFactory.buildVoiceMessage(clip.getPath(), null, 3, UUID.randomUUID().toString());
        voice.groupId = "g-alice-bob";
        assertTrue(send(voice));
        assertEquals("chat file cf1 (" + clipSize + " bytes, type 3) in g-alice-bob from u1", s.server.lastLog("chat file cf1"));

        // a picture from the device, as the picker hands its path to the chat
        File photo = new File(s.app.getCacheDir(), "harbour.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        SendMessageItem picture = ChatMessageFactory.buildFileMessage(photo.getPath(), "g-alice-bob");
        assertEquals(4, picture.msgType);
        assertTrue(send(picture));
        assertTrue(s.server.lastLog("chat file cf2 "), s.server.lastLog("chat file cf2 ").endsWith("type 4) in g-alice-bob from u1"));

        String bobSees = s.requestAs("13800000002", "/xuntong/ecLite/convers/msgList.action",
                "{\"groupId\":\"g-alice-bob\",\"count\":20}");
        assertTrue(bobSees, bobSees.contains("\"file_id\":\"cf1\"") && bobSees.contains("\"msgType\":3"));
        assertTrue(bobSees, bobSees.contains("\"file_id\":\"cf2\"") && bobSees.contains("\"msgType\":4"));
        String picBytes = s.requestAs("13800000002", "/docrest/doc/user/downloadfile?fileId=cf2", "{}");
        assertTrue(picBytes.length() > 0);
    }
}
