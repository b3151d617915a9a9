package com.galvonex.im.message;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;

import com.dornemex.eas.eclite.model.Message2;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.galvonex.checkin.domain.KDLocation;
import com.galvonex.checkin.selectlocation.ChatSelectLocationActivity;
import com.galvonex.checkin.selectlocation.ChatShowLocationActivity;
import com.galvonex.im.chat.adapter.MessageAdapter;
import com.galvonex.im.chat.entity.ShareMsg;
import com.galvonex.im.chat.ui.ChatActivity;
import com.galvonex.im.ImTestSession;
import com.galvonex.im.chat.message.ChatMessageFactory;
import com.galvonex.meeting.audio.ui.voiceMeeting.AgoraVoiceActivityTest;
import com.hqy.yzj.R;
import com.melvenix.android.dao.GroupCacheDao;
import com.melvenix.android.ui.activity.MultiImagesFrameActivity;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.SchemeRouter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import ru.truba.touchgallery.TouchView.KDGalleryView;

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
        ImTestSession.waitFor(() -> sent[1], 30000);
        return sent[0];
    }

    @Test
    public void aVoiceClipAndAPictureGoUpWithTheirBytesAndBobGetsThem() throws Exception {
        ImTestSession s = ImTestSession.login("13800000001", "alice123");
        ImTestSession.waitFor(() -> GroupCacheDao.loadGroup("g-alice-bob", null) != null, 30000);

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
        assertTrue(bobSees, bobSees.contains("\"content\":\"" + picture.content + "\""));
        String picBytes = s.requestAs("13800000002", "/docrest/doc/user/downloadfile?fileId=cf2", "{}");
        assertTrue(picBytes.length() > 0);
    }

    @Test
    public void aClipHeldOnTheTalkButtonGoesToBob() throws Exception {
        ImTestSession s = ImTestSession.login("13800000001", "alice123");
        ImTestSession.waitFor(() -> GroupCacheDao.loadGroup("g-alice-bob", null) != null, 30000);
        shadowOf(s.app).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        // the microphone hands over a 440 Hz tone at its pace (16 kHz, 16-bit mono: 32 bytes a millisecond)
        org.robolectric.shadows.ShadowAudioRecord.setSource(new org.robolectric.shadows.ShadowAudioRecord.AudioRecordSource() {
            private int sample;

            @Override
            public int readInByteArray(byte[] buf, int offset, int size, boolean blocking) {
                for (int i = offset; i + 1 < offset + size; i += 2, sample++) {
                    short v = (short) (8000 * Math.sin(2 * Math.PI * 440 * sample / 16000.0));
                    buf[i] = (byte) v;
                    buf[i + 1] = (byte) (v >> 8);
                }
                try {
                    Thread.sleep(size / 32);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
        IntentHelper.openChat(s.start, GroupCacheDao.loadGroup("g-alice-bob", null), new GroupCacheDao(s.app), null, 0);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(s.start).getNextStartedActivity()).setup().visible().get();

        // the voice switch shows the talk button, held for two and a half seconds and let go on it
        chat.findViewById(R.id.chat_bottom_btn_keyboard).performClick();
        android.widget.TextView talk = chat.findViewById(R.id.chat_bottom_btn_voice_send);
        assertTrue(talk.isShown() && talk.getText().length() > 0);
        long down = android.os.SystemClock.uptimeMillis();
        talk.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        long held = System.currentTimeMillis() + 2500;
        ImTestSession.waitFor(() -> System.currentTimeMillis() > held, 10000);
        talk.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + 2500, android.view.MotionEvent.ACTION_UP, 10, 10, 0));

        // the iFlytek stand-in turns no text out, so the clip goes up without any, two seconds long
        ImTestSession.waitFor(() -> s.server.lastLog("chat file ") != null, 30000);
        assertTrue(s.server.lastLog("chat file "), s.server.lastLog("chat file ").endsWith(" type 3) in g-alice-bob from u1"));
        Message2 clip = newest(chat, 3);
        assertTrue(String.valueOf(clip.msgLen), clip.msgLen >= 1 && clip.msgLen <= 2);
        String bobSees = s.requestAs("13800000002", "/xuntong/ecLite/convers/msgList.action",
                "{\"groupId\":\"g-alice-bob\",\"count\":1}");
        assertTrue(bobSees, bobSees.contains("\"msgType\":3") && bobSees.contains("\"file_id\":\"cf1\""));

        // "to text" on the clip: the speech engine refuses, and the page says so
        IntentHelper.openVoiceChangeText(chat, clip.msgId, "");
        com.galvonex.ui.iflytek.VoiceChangeTextActivity page = Robolectric.buildActivity(
                com.galvonex.ui.iflytek.VoiceChangeTextActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
        ImTestSession.waitFor(() -> page.findViewById(R.id.rl_fail_page).isShown(), 30000);
        assertTrue(shows(page, page.getString(R.string.audio_transform_failed_text)));
    }

    @Test
    public void aPhotoFromThePanelsCameraGoesToBob() throws Exception {
        // the camera item asks for mounted storage; the app keeps the photo in its cache folder there
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        ImTestSession s = ImTestSession.login("13800000001", "alice123");
        // Robolectric gives each test its own folders: the app's folders and the file provider's roots are taken
        // afresh, as in a new process (kept from an earlier test, the photo's folder lay outside this test's roots)
        ReflectionHelpers.setStaticField(android.support.v4.content.FileProvider.class, "sCache", new java.util.HashMap<>());
        com.melvenix.android.util.FileUtils2.refreshDirs();
        ImTestSession.waitFor(() -> GroupCacheDao.loadGroup("g-alice-bob", null) != null, 30000);
        IntentHelper.openChat(s.start, GroupCacheDao.loadGroup("g-alice-bob", null), new GroupCacheDao(s.app), null, 0);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(s.start).getNextStartedActivity()).setup().get();

        // the input panel's "camera" item hands the camera an address to write the photo to
        android.widget.AdapterView.OnItemClickListener panel = ReflectionHelpers.getField(
                ReflectionHelpers.getField(chat, "inputPanel"), "itemClickListener");
        android.view.View item = new android.view.View(chat);
        android.view.View label = new android.view.View(chat);
        label.setTag(R.string.multexpression_item_camera);
        item.setTag(label);
        panel.onItemClick(null, item, 0, 0);
        org.robolectric.shadows.ShadowActivity.IntentForResult camera = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        android.net.Uri output = camera.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());

        // the camera writes a 40x30 photo there and answers OK
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
        try (java.io.OutputStream out = chat.getContentResolver().openOutputStream(output)) {
            out.write(jpeg.toByteArray());
        }
        shadowOf(chat).receiveResult(camera.intent, android.app.Activity.RESULT_OK, null);
        ImTestSession.waitFor(() -> s.server.lastLog("chat file ") != null, 30000);
        assertTrue(s.server.lastLog("chat file "), s.server.lastLog("chat file ").endsWith("type 4) in g-alice-bob from u1"));
        String bobSees = s.requestAs("13800000002", "/xuntong/ecLite/convers/msgList.action",
                "{\"groupId\":\"g-alice-bob\",\"count\":1}");
        assertTrue(bobSees, bobSees.contains("\"msgType\":4") && bobSees.contains("\"file_id\":\"cf1\""));
    }

    @Test
    public void aPlacePickedOnTheMapIsSentWithItsShot() throws Exception {
        ImTestSession s = ImTestSession.login("13800000001", "alice123");
        ImTestSession.waitFor(() -> GroupCacheDao.loadGroup("g-alice-bob", null) != null, 30000);
        shadowOf(s.app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        com.galvonex.checkin.CheckinTestSupport.forgetLocationHelper();
        IntentHelper.openChat(s.start, GroupCacheDao.loadGroup("g-alice-bob", null), new GroupCacheDao(s.app), null, 0);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(s.start).getNextStartedActivity()).setup().get();
        ReflectionHelpers.callInstanceMethod(chat, "openLocationSelect");
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        ChatSelectLocationActivity picker = Robolectric.buildActivity(ChatSelectLocationActivity.class, pick.intent).setup().visible().get();

        // the device finds itself by the river; the picker lists the places nearby, the nearest first
        com.galvonex.checkin.CheckinTestSupport.moveTo(31.2800, 121.5600);
        android.widget.ListView places = picker.findViewById(R.id.list_address);
        ImTestSession.waitFor(() -> places.getAdapter().getCount() > 1, 30000, java.time.Duration.ofMillis(100));

        // Send asks the map for its picture, which the map takes as it next draws
        com.melvenix.android.ui.view2.TitleBar bar = ReflectionHelpers.getField(picker, "titleBar");
        bar.getTopRightBtn().performClick();
        android.view.View screen = picker.getWindow().getDecorView();
        screen.draw(new android.graphics.Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        ImTestSession.waitFor(picker::isFinishing, 30000, java.time.Duration.ofMillis(100));
        Intent picked = shadowOf(picker).getResultIntent();
        assertTrue(s.server.lastLog("file uploaded "), s.server.lastLog("file uploaded ").startsWith(
                "file uploaded " + picked.getStringExtra("picid") + " "));

        shadowOf(chat).receiveResult(pick.intent, android.app.Activity.RESULT_OK, picked);
        ImTestSession.waitFor(() -> s.server.lastLog("message ") != null, 30000);
        assertTrue(s.server.lastLog("message "), s.server.lastLog("message ").endsWith("in g-alice-bob from u1: Riverside Client Office"));
        String bobSees = s.requestAs("13800000002", "/xuntong/ecLite/convers/msgList.action",
                "{\"groupId\":\"g-alice-bob\",\"count\":1}");
        assertTrue(bobSees, bobSees.contains("\"msgType\":7") && bobSees.contains("clockid=" + picked.getStringExtra("picid"))
                && bobSees.contains("&featurename=Riverside Client Office&address=5 River Lane"));
    }

    /** A chat message with its file, as Alice's other device uploads it (multipart sendFile.action). */
    private static void sendFileAs(ImTestSession s, String phone, String groupId, int msgType, String param, byte[] bytes)
            throws Exception {
        stubserver.Store.Session session = s.server.state().startSession(s.server.state().findUser(phone), null);
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:"
                + stubserver.StubServer.PORT + "/xuntong/ecLite/convers/sendFile.action").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("openToken", session.openToken);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=b0undary");
        try (java.io.OutputStream out = c.getOutputStream()) {
            String[][] fields = {{"groupId", groupId}, {"msgType", "" + msgType}, {"content", ""}, {"param", param},
                    {"msgLen", "" + bytes.length}};
            for (String[] f : fields) {
                out.write(("--b0undary\r\nContent-Disposition: form-data; name=\"" + f[0] + "\"\r\n\r\n" + f[1] + "\r\n")
                        .getBytes(StandardCharsets.UTF_8));
            }
            out.write(("--b0undary\r\nContent-Disposition: form-data; name=\"upload\"; filename=\"harbour.jpg\"\r\n"
                    + "Content-Type: image/jpeg\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            out.write(bytes);
            out.write("\r\n--b0undary--\r\n".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
    }

    /** The newest message of the type in the chat's list, or null. */
    private static Message2 newest(ChatActivity chat, int msgType) {
        MessageAdapter adapter = ReflectionHelpers.getField(chat, "chatAdapter");
        Message2 found = null;
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Message2 m = adapter.getMessageAt(i);
            if (m != null && m.msgType == msgType) {
                found = m;
            }
        }
        return found;
    }

    @Test
    public void bobOpensAlicesPictureFullScreenAndHerPlaceOnTheMap() throws Exception {
        ImTestSession s = ImTestSession.login("13800000002", "bob123");
        ImTestSession.waitFor(() -> GroupCacheDao.loadGroup("g-alice-bob", null) != null, 30000);
        // Alice's other device sends a picture and the place she chose (as ChatPresenter.shareLocation builds it).
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        sendFileAs(s, "13800000001", "g-alice-bob", 4, "{\"ext\":\"jpg\",\"name\":\"harbour.jpg\"}", jpeg.toByteArray());
        s.requestAs("13800000001", "/xuntong/ecLite/convers/send.action", "{\"groupId\":\"g-alice-bob\",\"msgType\":7,"
                + "\"content\":\"Harbour Cafe\",\"param\":\"{\\\"title\\\":\\\"Harbour Cafe\\\",\\\"customStyle\\\":2,"
                + "\\\"webpageUrl\\\":\\\"cloudhub://sharelocation?lat=31.231&lon=121.474&featurename=Harbour Cafe"
                + "&address=90 Harbour Road\\\"}\"}");

        IntentHelper.openChat(s.start, GroupCacheDao.loadGroup("g-alice-bob", null), new GroupCacheDao(s.app), null, 0);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(s.start).getNextStartedActivity()).setup().get();
        ImTestSession.waitFor(() -> newest(chat, 4) != null && newest(chat, 7) != null, 30000);

        // The picture, tapped, opens full screen at the address of its message.
        Message2 picture = newest(chat, 4);
        chat.showImageGallery(picture.msgId);
        Intent gallery = shadowOf(chat).getNextStartedActivity();
        assertEquals(MultiImagesFrameActivity.class.getName(), gallery.getComponent().getClassName());
        MultiImagesFrameActivity viewer = Robolectric.buildActivity(MultiImagesFrameActivity.class, gallery).setup().get();
        KDGalleryView pages = viewer.findViewById(R.id.gallery);
        assertEquals(1, pages.getData().size());
        // the address the viewer loads (its image loader sends no token) answers Alice's bytes
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(pages.getData().get(0).getData()).openConnection();
        try (java.io.InputStream in = c.getInputStream()) {
            assertArrayEquals(jpeg.toByteArray(), readAll(in));
        }
        assertEquals("chat image cf1 of " + picture.msgId, s.server.lastLog("chat image "));

        // The place, tapped, shows on the map with its name and address.
        SchemeRouter.routeUri(chat, new ShareMsg(newest(chat, 7)).webpageUrl, null, null);
        Intent map = shadowOf(chat).getNextStartedActivity();
        assertEquals(ChatShowLocationActivity.class.getName(), map.getComponent().getClassName());
        ChatShowLocationActivity place = Robolectric.buildActivity(ChatShowLocationActivity.class, map).setup().get();
        assertTrue(shows(place, "Harbour Cafe") && shows(place, "90 Harbour Road"));
    }

    /** The company's group apps, which the chat's panel shows, as the home screen fetches them at its start. */
    private static void companysGroupApps() throws Exception {
        com.galvonex.utils.AppListManager.refreshAppList(true);
        ImTestSession.waitFor(com.dornemex.eas.eclite.cache.AppListCacheItem::hasAppConfig, 30000);
    }

    @Test
    public void aPlaceChosenInTheChatGoesToBobAsALocationMessage() throws Exception {
        ImTestSession s = ImTestSession.login("13800000001", "alice123");
        ImTestSession.waitFor(() -> GroupCacheDao.loadGroup("g-alice-bob", null) != null, 30000);
        companysGroupApps();
        IntentHelper.openChat(s.start, GroupCacheDao.loadGroup("g-alice-bob", null), new GroupCacheDao(s.app), null, 0);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(s.start).getNextStartedActivity()).setup().get();

        // the panel's "Location" app offers to send a place: the place picker hands back the chosen place
        shadowOf(s.app).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION);
        AgoraVoiceActivityTest.panelItem(chat, "Location").performClick();
        android.widget.ListView offer = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.dialog_lv);
        offer.performItemClick(null, 1, 1);
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(ChatSelectLocationActivity.class.getName(), pick.intent.getComponent().getClassName());
        KDLocation cafe = new KDLocation(31.231, 121.474);
        cafe.setFeatureName("Harbour Cafe");
        cafe.setAddress("90 Harbour Road");
        shadowOf(chat).receiveResult(pick.intent, android.app.Activity.RESULT_OK,
                new Intent().putExtra("picid", "").putExtra("location", cafe));
        ImTestSession.waitFor(() -> s.server.lastLog("message ") != null, 30000);
        assertTrue(s.server.lastLog("message "), s.server.lastLog("message ").endsWith("in g-alice-bob from u1: Harbour Cafe"));

        String bobSees = s.requestAs("13800000002", "/xuntong/ecLite/convers/msgList.action",
                "{\"groupId\":\"g-alice-bob\",\"count\":1}");
        assertTrue(bobSees, bobSees.contains("\"msgType\":7") && bobSees.contains(
                "cloudhub://sharelocation?lat=31.231&lon=121.474&featurename=Harbour Cafe&address=90 Harbour Road"));
    }

    @Test
    public void aFieldCheckInFromTheChatKeepsItsChatType() throws Exception {
        ImTestSession s = ImTestSession.login("13800000001", "alice123");
        ImTestSession.waitFor(() -> GroupCacheDao.loadGroup("g-alice-bob", null) != null, 30000);
        companysGroupApps();
        IntentHelper.openChat(s.start, GroupCacheDao.loadGroup("g-alice-bob", null), new GroupCacheDao(s.app), null, 0);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(s.start).getNextStartedActivity()).setup().get();

        // the panel's "Location" app offers a field check-in: the place picker hands back the place
        shadowOf(s.app).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION);
        AgoraVoiceActivityTest.panelItem(chat, "Location").performClick();
        android.widget.ListView offer = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.dialog_lv);
        offer.performItemClick(null, 0, 0);
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(com.galvonex.ui.activity.SelectLocationActivityV2.class.getName(), pick.intent.getComponent().getClassName());
        KDLocation office = new KDLocation(31.2801, 121.5601);
        office.setFeatureName("Riverside Client Office");
        office.setAddress("5 River Lane");
        shadowOf(chat).receiveResult(pick.intent, android.app.Activity.RESULT_OK, new Intent().putExtra("location", office));

        // then the remark, with no photo
        org.robolectric.shadows.ShadowActivity.IntentForResult remarkFor = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(com.galvonex.checkin.mobilesign.MobileSignAddRemarkActivity.class.getName(), remarkFor.intent.getComponent().getClassName());
        com.galvonex.checkin.mobilesign.MobileSignAddRemarkActivity remark = Robolectric.buildActivity(
                com.galvonex.checkin.mobilesign.MobileSignAddRemarkActivity.class, remarkFor.intent).setup().get();
        ((android.widget.EditText) remark.findViewById(R.id.add_remark_et_remark)).setText("Visiting the client");
        remark.findViewById(R.id.btn_right).performClick();
        ImTestSession.waitFor(remark::isFinishing, 30000);
        shadowOf(chat).receiveResult(remarkFor.intent, android.app.Activity.RESULT_OK, shadowOf(remark).getResultIntent());

        // the sign is outside every point, so the chat gives it its place: the record stays a chat check-in
        ImTestSession.waitFor(() -> s.server.lastLog("update_sign ") != null, 30000);
        assertEquals("update_sign s1 Riverside Client Office remark Visiting the client", s.server.lastLog("update_sign "));
        String signs = s.requestAs("13800000001", "/snsapi/10109/attendance/list_sign.json", "{}");
        assertTrue(signs, signs.contains("\"clockInType\":\"session\""));
    }

    @Test
    public void aShortVideoFromTheCameraGoesUpAndBobGetsItsPreviewAndFile() throws Exception {
        ImTestSession s = ImTestSession.login("13800000001", "alice123");
        ImTestSession.waitFor(() -> GroupCacheDao.loadGroup("g-alice-bob", null) != null, 30000);
        shadowOf(s.app).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO);
        companysGroupApps();
        IntentHelper.openChat(s.start, GroupCacheDao.loadGroup("g-alice-bob", null), new GroupCacheDao(s.app), null, 0);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(s.start).getNextStartedActivity()).setup().get();

        // the panel's "Video" app opens the camera for a short video
        AgoraVoiceActivityTest.panelItem(chat, "Video").performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult camera = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(com.galvonex.camera.ui.activity.CameraCaptureActivity.class.getName(),
                camera.intent.getComponent().getClassName());

        // the camera hands back a 3-second clip, its thumbnail saved beside it (CompleteVideoActivity)
        File clip = new File(s.app.getCacheDir(), "VID_harbour.mp4");
        byte[] video = "....ftypmp42 three seconds of the harbour".getBytes(StandardCharsets.US_ASCII);
        try (FileOutputStream out = new FileOutputStream(clip)) {
            out.write(video);
        }
        java.io.ByteArrayOutputStream thumb = new java.io.ByteArrayOutputStream();
        Bitmap.createBitmap(48, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, thumb);
        try (FileOutputStream out = new FileOutputStream(new File(s.app.getCacheDir(), "VID_harbour.jpg"))) {
            out.write(thumb.toByteArray());
        }
        shadowOf(chat).receiveResult(camera.intent, android.app.Activity.RESULT_OK, new Intent()
                .putExtra("intent_the_path_of_video", clip.getPath())
                .putExtra("intent_the_time_of_video", 3)
                .putExtra("intent_the_size_of_video", (long) video.length));
        ImTestSession.waitFor(() -> s.server.lastLog("message ") != null, 30000);
        assertTrue(s.server.lastLog("message "), s.server.lastLog("message ").endsWith("in g-alice-bob from u1: "
                + "[" + chat.getString(R.string.multexpression_item_video) + "]"));
        assertTrue(s.server.lastLog("file uploaded "), s.server.lastLog("file uploaded ").contains(
                " VID_harbour.mp4 " + video.length + " bytes by u1"));
        // the chat shows the video, sent
        ImTestSession.waitFor(() -> newest(chat, 8).percent == 100, 30000);
        Message2 shown = newest(chat, 8);
        assertEquals(100, shown.percent);
        assertEquals(shown.paramJson, 3, new com.galvonex.im.chat.entity.FileMessageWrapper(shown).ftype);

        // Bob's list holds a video (ftype 3) that names the two stored files, not Alice's paths
        String bobSees = s.requestAs("13800000002", "/xuntong/ecLite/convers/msgList.action",
                "{\"groupId\":\"g-alice-bob\",\"count\":1}");
        com.google.gson.JsonObject msg = com.google.gson.JsonParser.parseString(bobSees).getAsJsonObject()
                .getAsJsonObject("data").getAsJsonArray("list").get(0).getAsJsonObject();
        assertEquals(bobSees, 8, msg.get("msgType").getAsInt());
        com.galvonex.im.chat.entity.FileMessageWrapper file = new com.galvonex.im.chat.entity.FileMessageWrapper();
        file.paramJson = msg.get("param").isJsonPrimitive() ? msg.get("param").getAsString() : msg.get("param").toString();
        file.parseParam();
        assertEquals(3, file.ftype);
        assertTrue(file.paramJson, !file.paramJson.contains(s.app.getCacheDir().getPath()));
        // the preview his chat row loads (VideoMsgHolder) and the video's own address give Alice's bytes
        assertArrayEquals(thumb.toByteArray(), fetch(com.melvenix.android.image.ImageLoader.buildFileUrl(file.previewId, "w280")));
        assertArrayEquals(video, fetch(com.melvenix.android.image.ImageLoader.buildFileUrl(file.fileId, null)));
    }

    private static byte[] fetch(String url) throws java.io.IOException {
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            return readAll(in);
        }
    }

    private static byte[] readAll(java.io.InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Whether a text view of the screen shows the text. */
    private static boolean shows(android.app.Activity screen, String text) {
        java.util.ArrayDeque<android.view.View> views = new java.util.ArrayDeque<>();
        views.add(screen.getWindow().getDecorView());
        while (!views.isEmpty()) {
            android.view.View v = views.poll();
            if (v instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) v).getText())) {
                return true;
            }
            if (v instanceof android.view.ViewGroup) {
                for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                    views.add(((android.view.ViewGroup) v).getChildAt(i));
                }
            }
        }
        return false;
    }
}
