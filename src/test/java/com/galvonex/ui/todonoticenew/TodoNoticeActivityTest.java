package com.galvonex.ui.todonoticenew;

import static com.galvonex.checkin.CheckinTestSupport.login;
import static com.galvonex.checkin.CheckinTestSupport.startApp;
import static com.galvonex.checkin.CheckinTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.galvonex.ui.todonoticenew.data.TodoNoticeItem;
import com.hqy.yzj.R;
import com.melvenix.android.domain.TodoNotice;
import com.melvenix.android.prefs.TeamSettings;
import com.melvenix.android.network.RequestManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TodoNoticeActivityTest {

    @Before
    public void setUp() throws Exception {
        startApp();
    }

    /** The titles of the notices a to-do screen lists. */
    static List<String> titles(Activity activity) {
        List<String> titles = new ArrayList<>();
        ListView list = (ListView) activity.findViewById(R.id.listView);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof TodoNoticeItem) {
                titles.add(((TodoNoticeItem) item).title);
            }
        }
        return titles;
    }

    static TodoNoticeActivity open() throws InterruptedException {
        // As the messages tab's to-do row opens it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TodoNoticeActivity.class);
        intent.putExtra("go_to_appid", "");
        TodoNoticeActivity activity = Robolectric.buildActivity(TodoNoticeActivity.class, intent).setup().get();
        // The first fetch can store its rows between the list loader's first query and the moment
        // the loader watches the table; the list then stays empty until the next change (seen on a
        // loaded CI run). Once that first load is in, the list is pulled to refresh, as a user
        // would, and the loader sees the refresh's rows.
        ListView list = (ListView) activity.findViewById(R.id.listView);
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof TodoNoticeFragment && fragment.getView().findViewById(R.id.listView) == list) {
                final TodoNoticeFragment shown = (TodoNoticeFragment) fragment;
                waitFor(() -> !shown.getLoaderManager().hasRunningLoaders());
                shown.onRefresh();
            }
        }
        // (a fetch still on its way could store the undone rows again after a test's changes)
        waitFor(TodoNoticeActivityTest::requestsDone);
        return activity;
    }

    /** Whether the app's requests, the to-do fetches among them, have all come back. */
    private static boolean requestsDone() {
        Object executor = RequestManager.getInstance().getExecutor();
        List<?> running = ReflectionHelpers.getField(executor, "runningTasks");
        List<List<?>> pending = ReflectionHelpers.getField(executor, "priorityQueues");
        synchronized (running) {
            if (!running.isEmpty()) {
                return false;
            }
        }
        synchronized (pending) {
            return pending.stream().allMatch(List::isEmpty);
        }
    }

    @Test
    public void theUndoneNoticesAreListedAndDoneTheyMoveToTheDoneList() throws Exception {
        login("13800000002", "bob123");
        final TodoNoticeActivity activity = open();
        waitFor(() -> titles(activity).size() == 2);
        assertEquals("[Expense report, Travel request]", titles(activity).toString());

        // Done at once: the stand-in marks them done, the undone list empties.
        final StubServer server = StubServer.get();
        activity.findViewById(R.id.todonotice_onekeydone).performClick();
        waitFor(() -> server.lastLog("todo onekeydeal") != null && titles(activity).isEmpty());
        assertEquals("todo onekeydeal u2 2", server.lastLog("todo onekeydeal"));
        assertEquals(0, titles(activity).size());

        activity.openDoneList();
        Intent doneIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        final TodoNoticeDoneActivity done = Robolectric.buildActivity(TodoNoticeDoneActivity.class, doneIntent).setup().get();
        waitFor(() -> titles(done).size() == 3);
        assertEquals("[Expense report, Travel request, Purchase order]", titles(done).toString());
    }

    @Test
    public void theUndoneListIsKeptForTheMessagesTabsToDoRow() throws Exception {
        login("13800000002", "bob123");
        final TodoNoticeActivity activity = open();
        waitFor(() -> titles(activity).size() == 2);
        // the newest undone notice and the count are stored for the messages tab
        TodoNotice kept = TeamSettings.getTodoNoticeParent();
        assertNotNull(kept);
        assertEquals("Expense report", kept.title);
        assertEquals(2, kept.totalcount);
    }

    @Test
    public void anotherUsersNoticesAreNotListed() throws Exception {
        login("13800000003", "carol123");
        final TodoNoticeActivity activity = open();
        waitFor(() -> titles(activity).size() == 1);
        assertEquals("[Leave request]", titles(activity).toString());
    }
}
