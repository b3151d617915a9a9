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
    static String rows(RecyclerView list) {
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

    @Test
    public void theGroupsFilesAreListedAndFilterByType() throws Exception {
        // as the group's settings open it
        Bundle bundle = new Bundle();
        bundle.putString("extra_groupid", "g-files");
        bundle.putBoolean("extra_group_isadmin", false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatFilesActivity.class).putExtras(bundle);
        ChatFilesActivity activity = Robolectric.buildActivity(ChatFilesActivity.class, intent).setup().get();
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
