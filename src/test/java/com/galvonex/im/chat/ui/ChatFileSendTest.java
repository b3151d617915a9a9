package com.galvonex.im.chat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.dornemex.eas.eclite.model.ChatGroup;
import com.galvonex.im.ImTestSession;
import com.dornemex.xuntong.lightapp.runtime.LightAppLauncher;
import com.hqy.yzj.R;
import com.melvenix.android.dao.GroupCacheDao;
import com.melvenix.android.prefs.TeamSettings;
import com.melvenix.android.ui.activity.MyFileActivity;
import com.melvenix.android.ui.activity.MyFileTmpActivity;
import com.melvenix.android.util.IntentHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/** File transfer to a person or to one's desktop: a file of one's own picked in the chat goes to the other member as a file message. */
@RunWith(RobolectricTestRunner.class)
public class ChatFileSendTest {

    @Test
    public void aPickedFileIsSentToThePersonInTheChat() throws Exception {
        ImTestSession s = ImTestSession.login("13800000001", "alice123");
        ImTestSession.waitFor(() -> GroupCacheDao.loadGroup("g-alice-bob", null) != null, 30000);
        ChatGroup group = GroupCacheDao.loadGroup("g-alice-bob", null);
        IntentHelper.openChat(s.start, group, new GroupCacheDao(s.app), null, 0);
        Intent next = shadowOf(s.start).getNextStartedActivity();
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, next).setup().get();

        pickAndSend(chat);
        ImTestSession.waitFor(() -> s.server.lastLog("message ") != null, 30000);
        String sent = s.server.lastLog("message ");
        assertTrue(sent, sent.matches("message \\S+ in g-alice-bob from u1: .*"));
    }

    /** The file-transfer chat ("my computer" in my files) sends the file to the user's own desktop. */
    @Test
    public void aPickedFileGoesToTheDesktop() throws Exception {
        ImTestSession s = ImTestSession.login("13800000001", "alice123");
        TeamSettings.setMyFileGuideShown(false);
        LightAppLauncher.openMyFileByType(s.start, "myFile");
        Intent opened = next(s.start, null);
        // (the guide's flag is kept under the user and company that the login's background work
        // may still be setting, so the guide can show once; my files then opens the next time)
        if (MyFileTmpActivity.class.getName().equals(opened.getComponent().getClassName())) {
            LightAppLauncher.openMyFileByType(s.start, "myFile");
            opened = next(s.start, MyFileActivity.class);
        }
        MyFileActivity myFiles = Robolectric.buildActivity(MyFileActivity.class, opened).setup().get();
        ListView recent = (ListView) myFiles.findViewById(R.id.myfile_recent_list);
        recent.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        recent.layout(0, 0, 480, 2000);
        myFiles.findViewById(R.id.myfile_topc).performClick();
        Intent next = next(myFiles, ChatActivity.class);
        assertEquals(FILE_HELPER, next.getStringExtra("userId"));
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, next).setup().get();
        pickAndSend(chat);

        ImTestSession.waitFor(() -> s.server.lastLog("message ") != null, 30000);
        String sent = s.server.lastLog("message ");
        assertTrue(sent, sent.matches("message \\S+ in \\S+" + FILE_HELPER + " from u1: .*Budget 2027.xlsx"));
        // the desktop, her other client, finds the file in the same chat
        String desktop = s.requestAs("13800000001", "/xuntong/ecLite/convers/msgList.action",
                "{\"userId\":\"" + FILE_HELPER + "\"}");
        assertTrue(desktop, desktop.contains("Budget 2027.xlsx") && desktop.contains("\"f4\""));
    }

    private static final String FILE_HELPER = "XT-0060b6fb-b5e9-4764-a36d-e3be66276586";

    /** The next started screen, past permission requests (intents with no component), of the class if one is given. */
    private static Intent next(Activity from, Class<?> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        while (next != null && next.getComponent() == null) {
            next = shadowOf(from).getNextStartedActivity();
        }
        assertNotNull(next);
        if (expected != null) {
            assertEquals(expected.getName(), next.getComponent().getClassName());
        }
        return next;
    }

    /** The input panel's "file" item: picks her "Budget 2027.xlsx" in my files and sends it. */
    private static void pickAndSend(ChatActivity chat) throws Exception {
        // the input panel's "file" item opens the chooser of one's files
        ReflectionHelpers.callInstanceMethod(chat, "openFileChooser");
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(MyFileActivity.class.getName(), pick.intent.getComponent().getClassName());
        final MyFileActivity files = Robolectric.buildActivity(MyFileActivity.class, pick.intent).setup().get();
        final ListView recent = (ListView) files.findViewById(R.id.myfile_recent_list);
        // the header row, then the recent documents: her "Budget 2027.xlsx"
        ImTestSession.waitFor(() -> recent.getAdapter().getCount() > 2, 30000);
        recent.performItemClick(null, 1, 1);
        files.findViewById(R.id.myfile_sendFileBtn).performClick();
        assertTrue(files.isFinishing());
        Intent picked = shadowOf(files).getResultIntent();
        assertNotNull(picked);

        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, picked);
    }
}
