package com.galvonex.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dornemex.eas.eclite.ui.FilesSession;
import com.hqy.yzj.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import stubserver.StubServer;

/** Cloud folders: a file shared into the app is uploaded, saved into the user's cloud disk, and found there. */
@RunWith(RobolectricTestRunner.class)
public class CollectionToCloudDiskActivityTest {

    @Before
    public void logIn() throws Exception {
        StubServer.startFresh();
        FilesSession.logInAs("13800000001", "alice123");
    }

    private static String texts(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append('[').append(((TextView) v).getText()).append(']');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    @SuppressWarnings("unchecked")
    private static String rows(RecyclerView list) {
        RecyclerView.Adapter adapter = list.getAdapter();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            sb.append(texts(holder.itemView));
        }
        return sb.toString();
    }

    @Test
    public void aSharedFileIsSavedToTheCloudDiskAndFoundThere() throws Exception {
        // a file that another app shares
        File shared = new File(Environment.getExternalStorageDirectory(), "Download/Minutes.txt");
        shared.getParentFile().mkdirs();
        byte[] bytes = "Minutes of the Monday meeting".getBytes(StandardCharsets.UTF_8);
        try (FileOutputStream out = new FileOutputStream(shared)) {
            out.write(bytes);
        }
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .setClass(RuntimeEnvironment.getApplication(), CollectionToCloudDiskActivity.class)
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shared));
        final CollectionToCloudDiskActivity save = Robolectric.buildActivity(CollectionToCloudDiskActivity.class, share).setup().get();
        FilesSession.waitFor(() -> StubServer.get().lastLog("saved to cloud") != null);
        String uploaded = StubServer.get().lastLog("file uploaded");
        assertTrue(uploaded, uploaded.matches("file uploaded (\\S+) Minutes.txt 29 bytes by u1"));
        String fileId = uploaded.split(" ")[2];
        assertEquals("saved to cloud " + fileId + " for u1", StubServer.get().lastLog("saved to cloud"));

        // the cloud disk's own files
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        KdFileMainActivity.start(home, 1);
        Intent disk = shadowOf(home).getNextStartedActivity();
        KdFileMainActivity main = Robolectric.buildActivity(KdFileMainActivity.class, disk).setup().get();
        final RecyclerView list = (RecyclerView) main.findViewById(R.id.fileListRv);
        FilesSession.waitFor(() -> rows(list).contains("Minutes.txt"));
        assertTrue(rows(list), rows(list).contains("Minutes.txt"));
    }

    /** The cloud disk's "uploaded by me" lists her uploads, and a picked one goes back to the disk's picker. */
    @Test
    public void myUploadsArePickedFromTheCloudDisk() throws Exception {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        KdFileMainActivity.startForFileSelect(home, 1);
        KdFileMainActivity main = Robolectric.buildActivity(KdFileMainActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        main.findViewById(R.id.myfile_upload).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(KdMyFileListActivity.class.getName(), open.intent.getComponent().getClassName());
        KdMyFileListActivity uploads = Robolectric.buildActivity(KdMyFileListActivity.class, open.intent).setup().get();
        final RecyclerView list = (RecyclerView) uploads.findViewById(R.id.fileListRv);
        FilesSession.waitFor(() -> rows(list).contains("Budget 2027.xlsx"));
        assertTrue(rows(list), !rows(list).contains("Whiteboard.png"));
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            if (texts(holder.itemView).contains("Budget 2027.xlsx")) {
                holder.itemView.performClick();
            }
        }
        uploads.findViewById(R.id.myfile_sendFileBtn).performClick();
        assertTrue(uploads.isFinishing());
        shadowOf(main).receiveResult(open.intent, shadowOf(uploads).getResultCode(), shadowOf(uploads).getResultIntent());
        assertTrue(main.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(main).getResultCode());
        java.util.List<?> picked = (java.util.List<?>) shadowOf(main).getResultIntent().getSerializableExtra("fileList");
        assertEquals(1, picked.size());
        assertEquals("f4", ((com.melvenix.android.domain.KdFile) picked.get(0)).getFileId());
    }

    /** A word typed into the cloud-file search finds her file of that name on the stand-in. */
    @Test
    public void theCloudDiskIsSearchedByName() throws Exception {
        com.galvonex.search.yunfile.SearchYunFileActivity search = Robolectric.buildActivity(
                com.galvonex.search.yunfile.SearchYunFileActivity.class).setup().get();
        ((android.widget.EditText) search.findViewById(R.id.common_search_et)).setText("budget");
        final RecyclerView list = (RecyclerView) search.findViewById(R.id.fileListRv);
        long end = System.currentTimeMillis() + 30000;
        while (!rows(list).contains("Budget 2027.xlsx") && System.currentTimeMillis() < end) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertEquals("cloud search for u1 'budget': 1", StubServer.get().lastLog("cloud search"));
        assertTrue(rows(list), rows(list).contains("Budget 2027.xlsx"));
        // picked and sent back
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            if (texts(holder.itemView).contains("Budget 2027.xlsx")) {
                holder.itemView.performClick();
            }
        }
        search.getTitleBar().getTopRightBtn().performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        java.util.List<?> picked = (java.util.List<?>) shadowOf(search).getResultIntent().getSerializableExtra("fileList");
        assertEquals(1, picked.size());
        assertEquals("f4", ((com.melvenix.android.domain.KdFile) picked.get(0)).getTpOrFileId());
    }
}
