package com.galvonex.im.chat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.dornemex.eas.eclite.model.ChatGroup;
import com.galvonex.im.ImTestSession;
import com.hqy.yzj.R;
import com.melvenix.android.dao.GroupCacheDao;
import com.melvenix.android.ui.activity.MyFileActivity;
import com.melvenix.android.util.IntentHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/** File transfer to a person: a file of one's own picked in the chat goes to the other member as a file message. */
@RunWith(RobolectricTestRunner.class)
public class ChatFileSendTest {

    @Test
    public void aPickedFileIsSentToThePersonInTheChat() throws Exception {
        ImTestSession s = ImTestSession.login("13800000001", "alice123");
        ImTestSession.waitFor(() -> GroupCacheDao.loadGroup("g-alice-bob", null) != null, 15000);
        ChatGroup group = GroupCacheDao.loadGroup("g-alice-bob", null);
        IntentHelper.openChat(s.start, group, new GroupCacheDao(s.app), null, 0);
        Intent next = shadowOf(s.start).getNextStartedActivity();
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, next).setup().get();

        // the input panel's "file" item opens the chooser of one's files
        ReflectionHelpers.callInstanceMethod(chat, "openFileChooser");
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(MyFileActivity.class.getName(), pick.intent.getComponent().getClassName());
        final MyFileActivity files = Robolectric.buildActivity(MyFileActivity.class, pick.intent).setup().get();
        final ListView recent = (ListView) files.findViewById(R.id.myfile_recent_list);
        // the header row, then the recent documents: her "Budget 2027.xlsx"
        ImTestSession.waitFor(() -> recent.getAdapter().getCount() > 2, 10000);
        recent.performItemClick(null, 1, 1);
        files.findViewById(R.id.myfile_sendFileBtn).performClick();
        assertTrue(files.isFinishing());
        Intent picked = shadowOf(files).getResultIntent();
        assertNotNull(picked);

        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, picked);
        ImTestSession.waitFor(() -> s.server.lastLog("message ") != null, 10000);
        String sent = s.server.lastLog("message ");
        assertTrue(sent, sent.matches("message \\S+ in g-alice-bob from u1: .*"));
    }
}
