package com.dornemex.eas.eclite.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hqy.yzj.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;

import static org.robolectric.Shadows.shadowOf;

import stubserver.StubServer;

/** A group's files are listed from the stand-in and filter by type. */
@RunWith(RobolectricTestRunner.class)
public class ChatFilesActivityTest {

    @Before
    public void logIn() throws Exception {
        StubServer.startFresh();
        FilesSession.logInAs("13800000001", "alice123");
    }

    /** The texts of every row of the list, each bound as the list would bind it. */
    @SuppressWarnings("unchecked")
    public static String rows(RecyclerView list) {
        RecyclerView.Adapter adapter = list.getAdapter();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            collect(holder.itemView, sb);
        }
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append('[').append(((TextView) v).getText()).append(']');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    /** The group's files screen as the group's settings open it. */
    private static ChatFilesActivity openGroupFiles() {
        Bundle bundle = new Bundle();
        bundle.putString("extra_groupid", "g-files");
        bundle.putBoolean("extra_group_isadmin", false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatFilesActivity.class).putExtras(bundle);
        return Robolectric.buildActivity(ChatFilesActivity.class, intent).setup().get();
    }

    /** Opens the menu of the row that shows the text. */
    private static void openRowMenu(RecyclerView list, String text) {
        clickRow(list, text, R.id.right_icon);
    }

    /** Clicks the view of that id in the row that shows the text. */
    private static void clickRow(RecyclerView list, String text, int id) {
        RecyclerView.Adapter adapter = list.getAdapter();
        int row = -1;
        for (int i = 0; i < adapter.getItemCount() && row < 0; i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            StringBuilder sb = new StringBuilder();
            collect(holder.itemView, sb);
            if (sb.toString().contains(text)) {
                row = i;
                holder.itemView.findViewById(id).performClick();
            }
        }
    }

    /** One's own file is deleted from its row's menu, on the stand-in too, and leaves the list. */
    @Test
    public void oneDeletesOnesOwnFile() throws Exception {
        ChatFilesActivity activity = openGroupFiles();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.fileListRv);
        FilesSession.waitFor(() -> rows(list).contains("Budget 2027.xlsx"));
        openRowMenu(list, "Budget 2027.xlsx");
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // forward, delete, move, cancel: her own file may be deleted
        assertEquals(4, menu.getListView().getAdapter().getCount());
        assertEquals(activity.getString(R.string.delete), menu.getListView().getAdapter().getItem(1));
        shadowOf(menu).clickOnItem(1);
        FilesSession.waitFor(() -> StubServer.get().lastLog("file deleted") != null
                && !rows(list).contains("Budget 2027.xlsx") && rows(list).contains("Quarterly report.txt"));
        assertEquals("file deleted f4", StubServer.get().lastLog("file deleted"));
        String left = rows(list);
        assertFalse(left, left.contains("Budget 2027.xlsx"));
        assertTrue(left, left.contains("Quarterly report.txt"));
    }

    /** One's file is moved from its row's menu into a new group folder, chosen on the folder screen. */
    @Test
    public void aFileIsMovedIntoANewFolder() throws Exception {
        ChatFilesActivity activity = openGroupFiles();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.fileListRv);
        FilesSession.waitFor(() -> rows(list).contains("Budget 2027.xlsx"));
        openRowMenu(list, "Budget 2027.xlsx");
        // forward, delete, move, cancel
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChooseDirectoryActivity.class.getName(), next.getComponent().getClassName());
        ChooseDirectoryActivity choose = Robolectric.buildActivity(ChooseDirectoryActivity.class, next).setup().get();
        final RecyclerView folders = (RecyclerView) choose.findViewById(R.id.recyclerView);
        FilesSession.waitFor(() -> StubServer.get().lastLog("folders of g-files") != null);

        choose.findViewById(R.id.tv_create_dir).performClick();
        android.app.Dialog name = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((TextView) name.findViewById(R.id.mydialog_edit)).setText("Plans");
        name.findViewById(R.id.mydialog_btn_right).performClick();
        FilesSession.waitFor(() -> rows(folders).contains("Plans"));
        assertTrue(rows(folders), rows(folders).contains("Plans"));
        clickRow(folders, "Plans", R.id.common_list_item);
        choose.getTitleBar().getTopRightBtn().performClick();
        FilesSession.waitFor(choose::isFinishing);
        assertEquals("file moved f4 to dir1", StubServer.get().lastLog("file moved"));
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(choose).getResultCode());
        assertEquals("dir1", shadowOf(choose).getResultIntent().getStringExtra("direct_directory_id"));
        assertEquals("Plans", shadowOf(choose).getResultIntent().getStringExtra("direct_directory_name"));
    }

    /** A file's owner, tapped in its row, opens that person's files in the group. */
    @Test
    public void aPersonsFilesInTheGroupAreListed() throws Exception {
        ChatFilesActivity activity = openGroupFiles();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.fileListRv);
        FilesSession.waitFor(() -> rows(list).contains("Quarterly report.txt"));
        clickRow(list, "Quarterly report.txt", R.id.tv_fileowner);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyAllFilesActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("u2", next.getStringExtra("extra_user_id"));
        MyAllFilesActivity bobs = Robolectric.buildActivity(MyAllFilesActivity.class, next).setup().get();
        final RecyclerView files = (RecyclerView) bobs.findViewById(R.id.fileListRv);
        FilesSession.waitFor(() -> rows(files).contains("Quarterly report.txt"));
        // Bob's file, not the others' in the group
        String his = rows(files);
        assertTrue(his, his.contains("Quarterly report.txt"));
        assertFalse(his, his.contains("Budget 2027.xlsx") || his.contains("Team photo.png"));
    }

    @Test
    public void theGroupsFilesAreListedAndFilterByType() throws Exception {
        ChatFilesActivity activity = openGroupFiles();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.fileListRv);
        FilesSession.waitFor(() -> rows(list).contains("Quarterly report.txt"));
        String all = rows(list);
        assertTrue(all, all.contains("Quarterly report.txt") && all.contains("Team photo.png") && all.contains("Site-survey.mp4"));

        activity.findViewById(R.id.search_img).performClick();
        // the pictures tab is a grid of the pictures alone, between the list's header and footer
        FilesSession.waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals(3, list.getAdapter().getItemCount());
        String pictures = rows(list);
        assertFalse(pictures, pictures.contains("Quarterly report.txt") || pictures.contains("Site-survey.mp4"));
    }
}
