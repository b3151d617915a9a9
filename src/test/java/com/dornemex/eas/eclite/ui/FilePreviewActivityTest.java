package com.dornemex.eas.eclite.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.dornemex.account.login.LoginHelper;
import com.galvonex.imsdk.mars.service.MarsServiceNative;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.hqy.yzj.R;
import com.melvenix.android.attachment.download.FilePaths;
import com.melvenix.android.domain.KdFile;
import com.melvenix.android.util.FileUtils2;
import com.melvenix.android.ui.activity.StartActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.StubServer;

/** A file from a chat is previewed and downloaded from the stand-in, then opened. */
@RunWith(RobolectricTestRunner.class)
public class FilePreviewActivityTest {

    static final String REPORT = "Northwind quarterly report: sales rose 12 percent, costs fell 3 percent.";

    @Before
    public void logIn() throws Exception {
        StubServer.startFresh();
        FilesSession.logInAs("13800000001", "alice123");
    }

    static KdFile chatFile() {
        KdFile file = new KdFile("f1", "Quarterly report.txt", "txt", REPORT.length(), "");
        file.setGroupId("g-files");
        return file;
    }

    @Test
    public void aChatFileShowsItsDetailDownloadsAndOpens() throws Exception {
        KdFile file = chatFile();
        new File(FilePaths.getFinalPath(file)).delete();
        // the device has room for the file
        ShadowStatFs.registerStats(FileUtils2.getAttachmentDir(), 1000, 1000, 1000);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FilePreviewActivity.class);
        intent.putExtra("previewfile", file);
        FilePreviewActivity activity = Robolectric.buildActivity(FilePreviewActivity.class, intent).setup().get();

        assertEquals("Quarterly report.txt", ((TextView) activity.findViewById(R.id.fileName)).getText().toString());
        final Button action = (Button) activity.findViewById(R.id.actionBtn);
        FilesSession.waitFor(action::isEnabled);
        assertTrue(action.isEnabled());

        action.performClick();
        File saved = new File(FilePaths.getFinalPath(file));
        FilesSession.waitFor(saved::exists);
        assertArrayEquals(REPORT.getBytes(StandardCharsets.UTF_8), Files.readAllBytes(saved.toPath()));
        assertEquals(activity.getString(R.string.file_download_percent, 100),
                ((TextView) activity.findViewById(R.id.tv_filepreview_prograss)).getText().toString());
        // the viewer that the code picks: the system chooser for the downloaded copy
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(Intent.ACTION_CHOOSER, opened.getAction());
    }

    @Test
    public void aFileLargerThanTheFreeSpaceIsNotDownloaded() throws Exception {
        KdFile file = chatFile();
        new File(FilePaths.getFinalPath(file)).delete();
        // no free block left on the device
        ShadowStatFs.registerStats(FileUtils2.getAttachmentDir(), 1000, 0, 0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FilePreviewActivity.class);
        intent.putExtra("previewfile", file);
        FilePreviewActivity activity = Robolectric.buildActivity(FilePreviewActivity.class, intent).setup().get();
        final Button action = (Button) activity.findViewById(R.id.actionBtn);
        FilesSession.waitFor(action::isEnabled);

        action.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.file_tip_no_enough_memory), ShadowToast.getTextOfLatestToast());
        Thread.sleep(300);
        assertTrue(!new File(FilePaths.getTempPath(file)).exists());
        assertTrue(!new File(FilePaths.getFinalPath(file)).exists());
    }
}
