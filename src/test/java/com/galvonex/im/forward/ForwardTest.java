package com.galvonex.im.forward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.dornemex.eas.eclite.model.ChatGroup;
import com.dornemex.eas.eclite.model.Message2;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.xuntong.lightapp.runtime.LightAppSession;
import com.galvonex.im.ImTestSession;
import com.galvonex.im.chat.adapter.MessageAdapter;
import com.galvonex.im.chat.ui.ChatActivity;
import com.galvonex.im.chat.ui.ChatReplyDeleteTest;
import com.galvonex.im.forward.activity.ForwardingSelectActivity;
import com.hqy.yzj.R;
import com.melvenix.android.dao.GroupCacheDao;
import com.melvenix.android.util.IntentHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** A message of one chat forwarded, from the forward picker, to another chat. */
@RunWith(RobolectricTestRunner.class)
public class ForwardTest {

    @Test
    public void aMessageForwardedToAGroupArrivesThere() throws Exception {
        ImTestSession s = ImTestSession.login("13800000001", "alice123");
        ImTestSession.waitFor(() -> GroupCacheDao.loadGroup("g-sales", null) != null, 30000);
        ChatGroup source = GroupCacheDao.loadGroup("g-alice-bob", null);

        // Bob's message in his chat with Alice, forwarded as the chat's menu does
        Message2 msg = new Message2();
        msg.msgId = "00000000000000000001";
        msg.groupId = "g-alice-bob";
        msg.fromUserId = "u2";
        msg.msgType = 2;
        msg.content = "Hi Alice, the Q4 figures are in.";
        IntentHelper.forwardMessageToContacts(s.start, msg, 0, source);
        Intent pick = shadowOf(s.start).getNextStartedActivity();
        assertEquals(ForwardingSelectActivity.class.getName(), pick.getComponent().getClassName());
        ForwardingSelectActivity picker = Robolectric.buildActivity(ForwardingSelectActivity.class, pick).setup().get();

        // the recent chats list Sales Team: pick it
        ListView list = picker.findViewById(R.id.person_list_view);
        ImTestSession.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return position(list, "g-sales") >= 0;
        }, 30000);
        int row = position(list, "g-sales");
        list.performItemClick(list.getChildAt(row), row, row);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ForwardDialog);
        dialog.findViewById(R.id.send).performClick();

        ImTestSession.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            String line = s.server.lastLog("message ");
            return line != null && line.contains(" in g-sales from u1");
        }, 30000);
        assertTrue(s.server.lastLog("message "), s.server.lastLog("message ").endsWith("in g-sales from u1: Hi Alice, the Q4 figures are in."));
        String bobSees = s.requestAs("13800000002", "/xuntong/ecLite/convers/msgList.action",
                "{\"groupId\":\"g-sales\",\"count\":20}");
        assertNotNull(bobSees);
        assertTrue(bobSees, bobSees.contains("Hi Alice, the Q4 figures are in."));
    }

    @Test
    public void twoMessagesPickedInTheChatGoMergedThroughThePickerToAGroup() throws Exception {
        ImTestSession s = ImTestSession.login("13800000001", "alice123");
        ChatActivity chat = ChatReplyDeleteTest.openChat(s, "g-alice-bob", "Great, ping me with any questions.");
        MessageAdapter adapter = ReflectionHelpers.getField(chat, "chatAdapter");
        chat.toggleMultiSelect(ChatReplyDeleteTest.find(chat, "Hi Alice, the Q4 figures are in."), false);
        adapter.toggleSelected(ChatReplyDeleteTest.find(chat, "Great, ping me with any questions."));
        chat.findViewById(R.id.forward_msg).performClick();
        Intent pick = shadowOf(chat).getNextStartedActivity();
        while (pick != null && pick.getComponent() == null) {
            pick = shadowOf(chat).getNextStartedActivity();
        }
        assertEquals(ForwardingSelectActivity.class.getName(), pick.getComponent().getClassName());
        ForwardingSelectActivity picker = Robolectric.buildActivity(ForwardingSelectActivity.class, pick).setup().get();

        ListView list = picker.findViewById(R.id.person_list_view);
        ImTestSession.waitFor(() -> position(list, "g-sales") >= 0, 30000);
        int row = position(list, "g-sales");
        list.performItemClick(list.getChildAt(row), row, row);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ForwardDialog);
        dialog.findViewById(R.id.send).performClick();

        ImTestSession.waitFor(() -> {
            String line = s.server.lastLog("message ");
            return line != null && line.contains(" in g-sales from u1");
        }, 30000);
        assertTrue(s.server.lastLog("merged "), s.server.lastLog("merged ").startsWith("merged 2 messages of g-alice-bob"));
        String bobSees = s.requestAs("13800000002", "/xuntong/ecLite/convers/msgList.action",
                "{\"groupId\":\"g-sales\",\"count\":1}");
        JSONObject record = new JSONObject(bobSees).getJSONObject("data").getJSONArray("list").getJSONObject(0);
        assertEquals(16, record.getInt("msgType"));
        assertTrue(record.toString(), record.getJSONObject("param").getString("content")
                .contains("Hi Alice, the Q4 figures are in."));
    }

    /** Two messages forwarded one by one to a group with a note: both arrive, then the note, once. */
    @Test
    public void twoMessagesForwardedOneByOneWithANoteCarryTheNoteOnceAfterThem() throws Exception {
        ImTestSession s = ImTestSession.login("13800000001", "alice123");
        ImTestSession.waitFor(() -> GroupCacheDao.loadGroup("g-sales", null) != null, 30000);
        java.util.List<SendMessageItem> items = new java.util.ArrayList<>();
        for (String text : new String[]{"Q4 figures are in", "Q1 plan is in"}) {
            SendMessageItem item = new SendMessageItem();
            item.msgType = 2;
            item.content = text;
            items.add(item);
        }
        IntentHelper.forwardMultiple(s.start, items, false, false);
        ForwardingSelectActivity picker = Robolectric.buildActivity(ForwardingSelectActivity.class,
                next(s.start, ForwardingSelectActivity.class)).setup().get();
        ListView list = picker.findViewById(R.id.person_list_view);
        ImTestSession.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return position(list, "g-sales") >= 0;
        }, 30000);
        int row = position(list, "g-sales");
        list.performItemClick(list.getChildAt(row), row, row);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(dialog), dialog instanceof ForwardDialog);
        ((android.widget.EditText) dialog.findViewById(R.id.forward_bottom).findViewById(R.id.extra_forward_text))
                .setText("Please review both");
        int sent = lines(s, "message ").size();
        dialog.findViewById(R.id.send).performClick();
        ImTestSession.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return lines(s, "message ").size() >= sent + 3;
        }, 30000);
        java.util.List<String> arrived = lines(s, "message ").subList(sent, sent + 3);
        assertTrue(arrived.toString(), arrived.get(0).endsWith("in g-sales from u1: Q4 figures are in"));
        assertTrue(arrived.toString(), arrived.get(1).endsWith("in g-sales from u1: Q1 plan is in"));
        assertTrue(arrived.toString(), arrived.get(2).endsWith("in g-sales from u1: Please review both"));
    }

    /** A message forwarded with a note to two chats at once (as the multi-select picker hands them on): both chats get both. */
    @Test
    public void aMessageForwardedWithANoteToTwoChatsArrivesInEach() throws Exception {
        ImTestSession s = ImTestSession.login("13800000001", "alice123");
        ImTestSession.waitFor(() -> GroupCacheDao.loadGroup("g-sales", null) != null, 30000);
        SendMessageItem item = new SendMessageItem();
        item.msgType = 2;
        item.content = "Q4 figures are in";
        java.util.List<ForwardTarget> targets = new java.util.ArrayList<>();
        targets.add(GroupCacheDao.loadGroup("g-sales", null));
        targets.add(GroupCacheDao.loadGroup("g-alice-bob", null));
        ForwardHelper.showFromIntent(s.start, targets, new Intent().putExtra("ShareMsg", item));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(dialog), dialog instanceof ForwardDialog && dialog.isShowing());
        ((android.widget.EditText) dialog.findViewById(R.id.forward_bottom).findViewById(R.id.extra_forward_text))
                .setText("Please review");
        int sent = lines(s, "message ").size();
        dialog.findViewById(R.id.send).performClick();
        for (long end = System.currentTimeMillis() + 30000; lines(s, "message ").size() < sent + 4
                && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        java.util.List<String> arrived = lines(s, "message ");
        arrived = arrived.subList(sent, arrived.size());
        assertEquals(arrived.toString(), 4, arrived.size());
        assertTrue(arrived.toString(), arrived.get(0).endsWith("in g-sales from u1: Q4 figures are in"));
        assertTrue(arrived.toString(), arrived.get(1).endsWith("in g-sales from u1: Please review"));
        assertTrue(arrived.toString(), arrived.get(2).endsWith("in g-alice-bob from u1: Q4 figures are in"));
        assertTrue(arrived.toString(), arrived.get(3).endsWith("in g-alice-bob from u1: Please review"));
    }

    /** The list position (headers counted) of the chat with the group id, or -1. */
    /** A link card shared by a light app (the bridge's share) goes through the picker and the share confirmation. */
    @Test
    public void aLinkSharedFromTheAppGoesThroughThePickerToAGroupChat() throws Exception {
        ImTestSession s = ImTestSession.login("13800000001", "alice123");
        ImTestSession.waitFor(() -> GroupCacheDao.loadGroup("g-sales", null) != null, 30000);
        // Alice's light app Expense Report (app 101)
        com.dornemex.eas.eclite.model.MenuItem app = new com.dornemex.eas.eclite.model.MenuItem();
        app.setAppid("101");
        app.setName("Expense Report");
        com.dornemex.xuntong.lightapp.runtime.LightAppLauncher.openLightApp(s.start, app);
        Intent page = next(s.start, com.dornemex.eas.eclite.ui.NewsWebViewActivity.class);
        android.app.Activity activity = Robolectric.buildActivity(com.dornemex.eas.eclite.ui.NewsWebViewActivity.class, page).setup().get();
        android.webkit.WebView web = LightAppSession.webViewOf(activity);
        LightAppSession.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);

        // the page shares a link card to contacts: the forward picker opens with it
        LightAppSession.send(web, "share", "{\"shareType\":\"3\",\"title\":\"Q4 report\","
                + "\"content\":\"Figures for the quarter\",\"webpageUrl\":\"http://127.0.0.1:18080/q4\"}");
        Intent pick = next(activity, ForwardingSelectActivity.class);
        android.app.Activity picker = Robolectric.buildActivity(ForwardingSelectActivity.class, pick).setup().get();

        // Sales Team, picked from the recent chats, gets the share's confirmation, and Send sends it
        android.widget.ListView list = picker.findViewById(R.id.person_list_view);
        int[] row = {-1};
        LightAppSession.waitFor(() -> {
            for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
                Object item = list.getItemAtPosition(i);
                if (item instanceof com.dornemex.eas.eclite.model.ChatGroup && "g-sales".equals(((com.dornemex.eas.eclite.model.ChatGroup) item).groupId)) {
                    row[0] = i;
                }
            }
            return row[0] >= 0;
        });
        list.performItemClick(list.getChildAt(row[0]), row[0], row[0]);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent confirm = next(picker, com.dornemex.eas.eclite.ui.DialogShareChoiceActivity.class);
        assertEquals("g-sales", confirm.getStringExtra("groupId"));
        Robolectric.buildActivity(com.dornemex.eas.eclite.ui.DialogShareChoiceActivity.class, confirm).setup();
        LightAppSession.waitFor(() -> ShadowDialog.getLatestDialog() instanceof com.galvonex.im.forward.ForwardDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.send).performClick();
        ImTestSession.waitFor(() -> {
            String line = s.server.lastLog("message ");
            return line != null && line.contains(" in g-sales from u1");
        }, 30000);
        assertTrue(s.server.lastLog("message ").endsWith("in g-sales from u1: Q4 report"));
    }

    /** A text shared by a light app (the bridge's share, type 1) arrives in the group chat with its text. */
    @Test
    public void aTextSharedFromTheAppArrivesWithItsText() throws Exception {
        ImTestSession s = ImTestSession.login("13800000001", "alice123");
        ImTestSession.waitFor(() -> GroupCacheDao.loadGroup("g-sales", null) != null, 30000);
        com.dornemex.eas.eclite.model.MenuItem app = new com.dornemex.eas.eclite.model.MenuItem();
        app.setAppid("101");
        app.setName("Expense Report");
        com.dornemex.xuntong.lightapp.runtime.LightAppLauncher.openLightApp(s.start, app);
        android.app.Activity activity = Robolectric.buildActivity(com.dornemex.eas.eclite.ui.NewsWebViewActivity.class,
                next(s.start, com.dornemex.eas.eclite.ui.NewsWebViewActivity.class)).setup().get();
        android.webkit.WebView web = LightAppSession.webViewOf(activity);
        LightAppSession.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        LightAppSession.send(web, "share", "{\"shareType\":\"1\",\"text\":\"Expenses are due Friday\"}");
        ForwardingSelectActivity picker = Robolectric.buildActivity(ForwardingSelectActivity.class,
                next(activity, ForwardingSelectActivity.class)).setup().get();
        ListView list = picker.findViewById(R.id.person_list_view);
        LightAppSession.waitFor(() -> position(list, "g-sales") >= 0);
        int row = position(list, "g-sales");
        list.performItemClick(list.getChildAt(row), row, row);
        shadowOf(Looper.getMainLooper()).idle();
        Robolectric.buildActivity(com.dornemex.eas.eclite.ui.DialogShareChoiceActivity.class,
                next(picker, com.dornemex.eas.eclite.ui.DialogShareChoiceActivity.class)).setup();
        LightAppSession.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ForwardDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.send).performClick();
        ImTestSession.waitFor(() -> {
            String line = s.server.lastLog("message ");
            return line != null && line.contains(" in g-sales from u1");
        }, 30000);
        assertTrue(s.server.lastLog("message "), s.server.lastLog("message ").endsWith("in g-sales from u1: Expenses are due Friday"));
    }

    /** A link shared from another app (ACTION_SEND text/plain) goes through the app's picker to a group chat. */
    @Test
    public void aLinkSharedFromAnotherAppGoesThroughThePickerToAGroupChat() throws Exception {
        ImTestSession s = ImTestSession.login("13800000001", "alice123");
        ImTestSession.waitFor(() -> GroupCacheDao.loadGroup("g-sales", null) != null, 30000);
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, "Q4 figures http://127.0.0.1:18080/q4");
        boolean offered = false;
        for (android.content.pm.ResolveInfo r : s.app.getPackageManager().queryIntentActivities(send, 0)) {
            offered |= com.galvonex.contact.ThirstIntentToPersonContactActivity.class.getName().equals(r.activityInfo.name);
        }
        assertTrue("the app takes text shares", offered);
        send.setClassName(s.app, com.galvonex.contact.ThirstIntentToPersonContactActivity.class.getName());
        send.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        android.app.Activity taker = Robolectric.buildActivity(com.galvonex.contact.ThirstIntentToPersonContactActivity.class, send).setup().get();
        Intent pick = next(taker, ForwardingSelectActivity.class);
        ForwardingSelectActivity picker = Robolectric.buildActivity(ForwardingSelectActivity.class, pick).setup().get();

        ListView list = picker.findViewById(R.id.person_list_view);
        ImTestSession.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return position(list, "g-sales") >= 0;
        }, 30000);
        int row = position(list, "g-sales");
        list.performItemClick(list.getChildAt(row), row, row);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(dialog), dialog instanceof ForwardDialog);
        dialog.findViewById(R.id.send).performClick();
        ImTestSession.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            String line = s.server.lastLog("message ");
            return line != null && line.contains(" in g-sales from u1");
        }, 30000);
        assertTrue(s.server.lastLog("message "), s.server.lastLog("message ").endsWith("in g-sales from u1: Q4 figures http://127.0.0.1:18080/q4"));
    }

    /**
     * A picture, then a file (ACTION_SEND with EXTRA_STREAM from a content provider), then two
     * pictures at once (ACTION_SEND_MULTIPLE), shared from another app: each is copied in, goes up
     * on Send, and arrives in the chosen group chat as a message of its own.
     */
    @Test
    public void picturesAndFilesSharedFromAnotherAppAreUploadedAndSentToTheChosenChat() throws Exception {
        ImTestSession s = ImTestSession.login("13800000001", "alice123");
        ImTestSession.waitFor(() -> GroupCacheDao.loadGroup("g-sales", null) != null, 30000);
        // mime type, names, the message's text, the file's ftype (all go as msgType 8)
        String[][] shares = {{"image/jpeg", "harbour.jpg", "[Image]", "1"},
                {"application/pdf", "q4-report.pdf", "[File] q4-report.pdf", "0"},
                {"image/*", "quay.png,dock.jpg", "[Image]", "1"}};
        for (String[] share : shares) {
            String[] names = share[1].split(",");
            Intent send = new Intent(names.length == 1 ? Intent.ACTION_SEND : Intent.ACTION_SEND_MULTIPLE);
            send.setType(share[0]);
            if (names.length == 1) {
                send.putExtra(Intent.EXTRA_STREAM, stream(s, names[0]));
            } else {
                send.putParcelableArrayListExtra(Intent.EXTRA_STREAM, new java.util.ArrayList<>(
                        java.util.Arrays.asList(stream(s, names[0]), stream(s, names[1]))));
            }
            int sent = lines(s, "message ").size();
            int uploaded = lines(s, "file uploaded ").size();
            shareToSales(s, send);
            ImTestSession.waitFor(() -> lines(s, "message ").size() == sent + names.length, 30000);
            java.util.List<String> uploads = lines(s, "file uploaded ");
            assertEquals(uploaded + names.length, uploads.size());
            JSONArray bobSees = new JSONObject(s.requestAs("13800000002", "/xuntong/ecLite/convers/msgList.action",
                    "{\"groupId\":\"g-sales\",\"count\":" + names.length + "}")).getJSONObject("data").getJSONArray("list");
            for (int i = 0; i < names.length; i++) {
                String upload = uploads.get(uploaded + i);
                assertTrue(upload, upload.matches("file uploaded \\S+ " + names[i].replace(".", "\\.") + " \\d+ bytes by u1"));
                JSONObject record = bobSees.getJSONObject(i);
                assertEquals(record.toString(), share[2], record.getString("content"));
                assertEquals(record.toString(), 8, record.getInt("msgType"));
                assertEquals(record.toString(), upload.split(" ")[2], record.getJSONObject("param").getString("file_id"));
                assertEquals(record.toString(), Integer.parseInt(share[3]), record.getJSONObject("param").getInt("ftype"));
            }
            assertTrue(s.server.lastLog("message "), s.server.lastLog("message ").endsWith(" in g-sales from u1: " + share[2]));
        }
        // the files sent as messages are among the group's files
        Intent files = new Intent(s.app, com.dornemex.eas.eclite.ui.ChatFilesActivity.class).putExtra("extra_groupid", "g-sales");
        android.support.v7.widget.RecyclerView list = Robolectric.buildActivity(com.dornemex.eas.eclite.ui.ChatFilesActivity.class, files)
                .setup().get().findViewById(R.id.fileListRv);
        ImTestSession.waitFor(() -> com.dornemex.eas.eclite.ui.ChatFilesActivityTest.rows(list).contains("q4-report.pdf"), 30000);
        String listed = com.dornemex.eas.eclite.ui.ChatFilesActivityTest.rows(list);
        assertTrue(listed, listed.contains("harbour.jpg") && listed.contains("quay.png") && listed.contains("dock.jpg"));
    }

    /** A content:// stream another app hands out (a small JPEG's bytes; for the pdf only its name counts). */
    private static android.net.Uri stream(ImTestSession s, String name) {
        android.net.Uri uri = android.net.Uri.parse("content://com.example.gallery/shared/" + name);
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, bytes);
        shadowOf(s.app.getContentResolver()).registerInputStreamSupplier(uri,
                () -> new java.io.ByteArrayInputStream(bytes.toByteArray()));
        return uri;
    }

    /** The share goes to the app (as the chooser would send it), Sales Team is picked, and Send tapped. */
    private static void shareToSales(ImTestSession s, Intent send) throws Exception {
        boolean offered = false;
        for (android.content.pm.ResolveInfo r : s.app.getPackageManager().queryIntentActivities(send, 0)) {
            offered |= com.galvonex.contact.ThirstIntentToPersonContactActivity.class.getName().equals(r.activityInfo.name);
        }
        assertTrue("the app takes " + send.getAction() + " " + send.getType(), offered);
        send.setClassName(s.app, com.galvonex.contact.ThirstIntentToPersonContactActivity.class.getName());
        send.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        android.app.Activity taker = Robolectric.buildActivity(com.galvonex.contact.ThirstIntentToPersonContactActivity.class, send).setup().get();
        ForwardingSelectActivity picker = Robolectric.buildActivity(ForwardingSelectActivity.class,
                next(taker, ForwardingSelectActivity.class)).setup().get();
        ListView list = picker.findViewById(R.id.person_list_view);
        ImTestSession.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return position(list, "g-sales") >= 0;
        }, 30000);
        int row = position(list, "g-sales");
        list.performItemClick(list.getChildAt(row), row, row);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(dialog), dialog instanceof ForwardDialog && dialog.isShowing());
        dialog.findViewById(R.id.send).performClick();
    }

    private static java.util.List<String> lines(ImTestSession s, String prefix) {
        synchronized (s.server.log) {
            return s.server.log.stream().filter(l -> l.startsWith(prefix)).collect(java.util.stream.Collectors.toList());
        }
    }

    /**
     * A light app's link shared out (the bridge's socialShare) to WeChat, QQ and Weibo: none of
     * them is installed, and each tap in the share grid shows its "not installed" toast.
     */
    @Test
    public void aLinkSharedOutToWeChatQqOrWeiboShowsThatTheAppIsNotInstalled() throws Exception {
        ImTestSession s = ImTestSession.login("13800000001", "alice123");
        com.dornemex.eas.eclite.model.MenuItem app = new com.dornemex.eas.eclite.model.MenuItem();
        app.setAppid("101");
        app.setName("Expense Report");
        com.dornemex.xuntong.lightapp.runtime.LightAppLauncher.openLightApp(s.start, app);
        Intent page = next(s.start, com.dornemex.eas.eclite.ui.NewsWebViewActivity.class);
        android.app.Activity activity = Robolectric.buildActivity(com.dornemex.eas.eclite.ui.NewsWebViewActivity.class, page).setup().get();
        android.webkit.WebView web = LightAppSession.webViewOf(activity);
        LightAppSession.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);

        int[][] ways = {{R.string.invite_link_share_wx, R.string.toast_54},
                {R.string.invite_link_share_qq, R.string.toast_53},
                {R.string.invite_link_share_wb, R.string.toast_51}};
        for (int[] way : ways) {
            LightAppSession.send(web, "socialShare", new JSONObject().put("shareWay", "wechat,qq,weibo")
                    .put("shareType", 3).put("shareContent", new JSONObject().put("title", "Q4 report")
                            .put("description", "Figures for the quarter")
                            .put("webpageUrl", "http://127.0.0.1:18080/q4").toString()).toString());
            LightAppSession.waitFor(() -> ShadowDialog.getLatestDialog() instanceof com.melvenix.android.dailog.ShareDialog
                    && ShadowDialog.getLatestDialog().isShowing());
            android.widget.GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.share_other_grid);
            assertEquals(3, grid.getCount());
            int at = -1;
            for (int i = 0; i < grid.getCount(); i++) {
                if (((com.melvenix.android.dailog.ShareDialog.ShareItem) grid.getItemAtPosition(i)).labelRes == way[0]) {
                    at = i;
                }
            }
            org.robolectric.shadows.ShadowToast.reset();
            grid.performItemClick(null, at, at);
            String expected = activity.getString(way[1]);
            LightAppSession.waitFor(() -> expected.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
            assertEquals(expected, org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        }
    }

    /** The next screen of the class started (the queue is global: earlier screens' starts are skipped). */
    private static Intent next(android.app.Activity from, Class<?> cls) throws Exception {
        Intent[] found = new Intent[1];
        ImTestSession.waitFor(() -> {
            Intent i = shadowOf(from).getNextStartedActivity();
            if (i != null && i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) {
                found[0] = i;
            }
            return found[0] != null;
        }, 30000);
        return found[0];
    }

    private static int position(ListView list, String groupId) {
        for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof ChatGroup && groupId.equals(((ChatGroup) item).groupId)) {
                return i;
            }
        }
        return -1;
    }
}
