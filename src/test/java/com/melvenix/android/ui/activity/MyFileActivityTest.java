package com.melvenix.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dornemex.eas.eclite.ui.FilesSession;
import com.dornemex.eas.eclite.ui.MyFileListActivity;
import com.dornemex.xuntong.lightapp.runtime.LightAppLauncher;
import com.hqy.yzj.R;
import com.melvenix.android.prefs.TeamSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** My files: the user's recent files and the files uploaded by the user, by type, from the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MyFileActivityTest {

    @Before
    public void logIn() throws Exception {
        StubServer.startFresh();
        FilesSession.logInAs("13800000001", "alice123");
    }

    private static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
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

    private static String rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        StringBuilder sb = new StringBuilder();
        for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
            sb.append(texts(adapter.getView(i, null, list)));
        }
        return sb.toString();
    }

    @SuppressWarnings("unchecked")
    static String rows(RecyclerView list) {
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
    public void myRecentAndUploadedFilesAreListedByType() throws Exception {
        // as the app centre's "my files" opens it
        TeamSettings.setMyFileGuideShown(false);
        MyFileActivity launcher = Robolectric.buildActivity(MyFileActivity.class).get();
        LightAppLauncher.openMyFileByType(launcher, "myFile");
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MyFileActivity.class.getName(), intent.getComponent().getClassName());
        MyFileActivity activity = Robolectric.buildActivity(MyFileActivity.class, intent).setup().get();

        final ListView recent = (ListView) activity.findViewById(R.id.myfile_recent_list);
        FilesSession.waitFor(() -> rows(recent).contains("Budget 2027.xlsx"));
        // the recent documents: hers, not the group's other files, not her picture
        String files = rows(recent);
        assertTrue(files, files.contains("Budget 2027.xlsx"));
        assertFalse(files, files.contains("Quarterly report.txt") || files.contains("Whiteboard.png"));

        // "uploaded by me"
        recent.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        recent.layout(0, 0, 480, 2000);
        activity.findViewById(R.id.myfile_upload).performClick();
        Intent uploads = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyFileListActivity.class.getName(), uploads.getComponent().getClassName());
        MyFileListActivity list = Robolectric.buildActivity(MyFileListActivity.class, uploads).setup().get();
        final RecyclerView docs = (RecyclerView) list.findViewById(R.id.fileListRv);
        FilesSession.waitFor(() -> rows(docs).contains("Budget 2027.xlsx"));
        String docRows = rows(docs);
        assertTrue(docRows, docRows.contains("Budget 2027.xlsx"));
        assertFalse(docRows, docRows.contains("Whiteboard.png"));

        list.findViewById(R.id.search_img).performClick();
        FilesSession.waitFor(() -> rows(docs).contains("Whiteboard.png") || !rows(docs).contains("Budget"));
        String pictures = rows(docs);
        assertFalse(pictures, pictures.contains("Budget 2027.xlsx"));
    }
}
