package com.melvenix.android.ui.activity;

import static com.galvonex.checkin.CheckinTestSupport.startApp;
import static com.galvonex.checkin.CheckinTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dornemex.eas.eclite.model.Person;
import com.galvonex.contact.personselected.PersonContactsSelectActivity;
import com.hqy.yzj.R;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.SelectedPersonStore;
import com.melvenix.android.domain.TodoMessage;
import com.melvenix.android.ui.fragment.CreateTaskFragment;
import com.melvenix.android.ui.fragment.DiscussTaskFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TodoActivityTest {

    @Before
    public void setUp() throws Exception {
        startApp();
        // the login screen's login, which leaves the session's user (the task page reads its id)
        com.galvonex.contact.personselected.CreateGroupTest.logIn("13800000003", "carol123");
    }

    static List<String> tasks(Activity activity) {
        List<String> titles = new ArrayList<>();
        ListView list = (ListView) activity.findViewById(R.id.listView);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof TodoMessage) {
                titles.add(((TodoMessage) item).getContent());
            }
        }
        return titles;
    }

    static <T extends View> T find(ViewGroup group, Class<T> type) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            if (child instanceof ViewGroup) {
                T found = find((ViewGroup) child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static Person person(String id, String name) {
        Person p = new Person();
        p.id = id;
        p.wbUserId = id;
        p.name = name;
        return p;
    }

    @Test
    public void aCreatedTaskShowsInTheUndoList() throws Exception {
        final TodoActivity activity = Robolectric.buildActivity(TodoActivity.class).setup().get();
        activity.findViewById(R.id.btn_right).performClick();
        Intent createIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        final CreateTaskFragment create = Robolectric.buildActivity(CreateTaskFragment.class, createIntent).setup().get();
        ((EditText) create.findViewById(R.id.content)).setText("Prepare the quarterly report");

        // The executors come from the person picker, opened from the grid's add cell.
        GridView executors = find((ViewGroup) create.findViewById(R.id.task_executors_grid), GridView.class);
        shadowOf(executors).performItemClick(executors.getAdapter().getCount() - 1);
        Intent pickIntent = shadowOf(create).getNextStartedActivityForResult().intent;
        assertEquals(PersonContactsSelectActivity.class.getName(), pickIntent.getComponent().getClassName());
        SelectedPersonStore.getInstance().setObject(new ArrayList<>(Arrays.asList(person("u4", "David Zhao"), person("u3", "Carol Wang"))));
        shadowOf(create).receiveResult(pickIntent, Activity.RESULT_OK, new Intent());

        create.findViewById(R.id.btn_task_create).performClick();
        waitFor(create::isFinishing);
        assertTrue(create.isFinishing());
        String log = StubServer.get().lastLog("task ");
        assertTrue(log, log.startsWith("task task1 by u3 for [u4, u3] due "));
        assertTrue(log, log.endsWith(": Prepare the quarterly report"));
        shadowOf(activity).receiveResult(createIntent, Activity.RESULT_OK, null);

        // Its executors find it in their to-do list.
        final TodoActivity again = Robolectric.buildActivity(TodoActivity.class).setup().get();
        waitFor(() -> tasks(again).size() == 1);
        assertEquals("[Prepare the quarterly report]", tasks(again).toString());


        // Carol opens it from the list, comments on it and finishes it.
        ListView list = again.findViewById(R.id.listView);
        int row = 0;
        while (!(list.getAdapter().getItem(row) instanceof TodoMessage)) {
            row++;
        }
        list.getAdapter().getView(row, null, list).findViewById(R.id.layout_workcontent).performClick();
        Intent open = shadowOf(again).getNextStartedActivity();
        assertEquals(DiscussTaskFragment.class.getName(), open.getComponent().getClassName());
        DiscussTaskFragment discuss = Robolectric.buildActivity(DiscussTaskFragment.class, open).setup().get();
        View content = ReflectionHelpers.getField(discuss, "workContentView");
        waitFor(() -> String.valueOf(((android.widget.TextView) content).getText()).contains("Prepare the quarterly report"));
        ((EditText) discuss.findViewById(R.id.discuss_task_textContent)).setText("Figures are in the shared folder");
        discuss.findViewById(R.id.discuss_task_send).performClick();
        waitFor(() -> StubServer.get().lastLog("task task1 comment") != null);
        assertEquals("task task1 comment by u3: Figures are in the shared folder", StubServer.get().lastLog("task task1 comment"));
        ((View) ReflectionHelpers.getField(discuss, "doneImageView")).performClick();
        waitFor(() -> StubServer.get().lastLog("task task1 finished") != null);
        assertEquals("task task1 finished by u3, done [u3] of [u4, u3]", StubServer.get().lastLog("task task1 finished"));
    }

    @Test
    public void aFinishTimeCanStillBePickedAfterTheTimePickerWasCancelled() throws Exception {
        final TodoActivity activity = Robolectric.buildActivity(TodoActivity.class).setup().get();
        activity.findViewById(R.id.btn_right).performClick();
        Intent createIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        final CreateTaskFragment create = Robolectric.buildActivity(CreateTaskFragment.class, createIntent).setup().get();

        // Carol picks a day, then backs out of the time picker.
        create.findViewById(R.id.task_finish_date).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog firstTime = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(firstTime), firstTime instanceof TimePickerDialog);
        firstTime.cancel();
        shadowOf(Looper.getMainLooper()).idle();

        // She tries again: the time picker opens again and the picked date and time are shown.
        create.findViewById(R.id.task_finish_date).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2027, 0, 15);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog time = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(time), time instanceof TimePickerDialog && time != firstTime);
        ((TimePickerDialog) time).updateTime(9, 30);
        ((TimePickerDialog) time).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2027-01-15 09:30", String.valueOf(((TextView) ReflectionHelpers.getField(create, "tvFinishDate")).getText()));
    }

    @Test
    public void theCreatorWhoDoesNotExecuteATaskFinishesItFromItsPage() throws Exception {
        final TodoActivity activity = Robolectric.buildActivity(TodoActivity.class).setup().get();
        activity.findViewById(R.id.btn_right).performClick();
        Intent createIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        final CreateTaskFragment create = Robolectric.buildActivity(CreateTaskFragment.class, createIntent).setup().get();
        ((EditText) create.findViewById(R.id.content)).setText("Book the training room for Friday");
        GridView executors = find((ViewGroup) create.findViewById(R.id.task_executors_grid), GridView.class);
        shadowOf(executors).performItemClick(executors.getAdapter().getCount() - 1);
        Intent pickIntent = shadowOf(create).getNextStartedActivityForResult().intent;
        SelectedPersonStore.getInstance().setObject(new ArrayList<>(Arrays.asList(person("u5", "Erin Sun"))));
        shadowOf(create).receiveResult(pickIntent, Activity.RESULT_OK, new Intent());
        create.findViewById(R.id.btn_task_create).performClick();
        waitFor(create::isFinishing);
        assertTrue(StubServer.get().lastLog("task "), StubServer.get().lastLog("task ").startsWith("task task1 by u3 for [u5] due "));

        // Carol, its creator but not its executor, opens its page (as a task link does) and taps Done
        IntentHelper.openTaskDetail(activity, "task1");
        DiscussTaskFragment discuss = Robolectric.buildActivity(DiscussTaskFragment.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        View content = ReflectionHelpers.getField(discuss, "workContentView");
        waitFor(() -> String.valueOf(((android.widget.TextView) content).getText()).contains("Book the training room"));
        ((View) ReflectionHelpers.getField(discuss, "doneImageView")).performClick();
        waitFor(() -> StubServer.get().lastLog("task task1 finished") != null);
        assertEquals("task task1 finished by u3, done [u5] of [u5]", StubServer.get().lastLog("task task1 finished"));
        waitFor(() -> (boolean) ReflectionHelpers.getField(discuss, "isDone"));
        assertTrue((boolean) ReflectionHelpers.getField(discuss, "isDone"));
    }

    @Test
    public void aTaskWithACommentOpensWithTheComment() throws Exception {
        // Bob gives Carol a task and comments on it before she opens it
        postAs("13800000002", "/snsapi/10109/task/create.json", "{\"content\":\"Count the stock\",\"executors\":\"u3\"}");
        postAs("13800000002", "/snsapi/10109/taskNew/comment.json", "{\"taskNewId\":\"task1\",\"content\":\"The shelves are done\"}");
        final TodoActivity todo = Robolectric.buildActivity(TodoActivity.class).setup().get();
        waitFor(() -> tasks(todo).size() == 1);
        ListView list = todo.findViewById(R.id.listView);
        int row = 0;
        while (!(list.getAdapter().getItem(row) instanceof TodoMessage)) {
            row++;
        }
        list.getAdapter().getView(row, null, list).findViewById(R.id.layout_workcontent).performClick();
        DiscussTaskFragment discuss = Robolectric.buildActivity(DiscussTaskFragment.class, shadowOf(todo).getNextStartedActivity()).setup().visible().get();
        ViewGroup screen = (ViewGroup) discuss.getWindow().getDecorView();
        // the list shows the loaded comments a few seconds after they come
        waitFor(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            return shownText(screen).toString().contains("The shelves are done");
        });
        assertTrue(shownText(screen).toString(), shownText(screen).toString().contains("The shelves are done"));
    }

    @Test
    public void aTasksOlderCommentsComeWithTheNextPage() throws Exception {
        // Bob gives Carol a task and leaves 21 comments on it, one more than a page holds
        postAs("13800000002", "/snsapi/10109/task/create.json", "{\"content\":\"Count the stock\",\"executors\":\"u3\"}");
        for (int i = 1; i <= 21; i++) {
            postAs("13800000002", "/snsapi/10109/taskNew/comment.json", "{\"taskNewId\":\"task1\",\"content\":\"Shelf " + i + " is done\"}");
        }
        final TodoActivity todo = Robolectric.buildActivity(TodoActivity.class).setup().get();
        IntentHelper.openTaskDetail(todo, "task1");
        DiscussTaskFragment discuss = Robolectric.buildActivity(DiscussTaskFragment.class,
                shadowOf(todo).getNextStartedActivity()).setup().visible().get();
        android.widget.TextView count = ReflectionHelpers.getField(discuss, "workCommentsView");
        waitFor(() -> "Comments (20)".contentEquals(count.getText()));
        assertEquals("Comments (20)", String.valueOf(count.getText()));
        // pulling up for older comments brings the 21st
        discuss.loadOlder();
        waitFor(() -> "Comments (21)".contentEquals(count.getText()));
        assertEquals("Comments (21)", String.valueOf(count.getText()));
    }

    static List<String> shownText(ViewGroup group) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof android.widget.TextView && child.isShown()) {
                texts.add(String.valueOf(((android.widget.TextView) child).getText()));
            } else if (child instanceof ViewGroup) {
                texts.addAll(shownText((ViewGroup) child));
            }
        }
        return texts;
    }

    static void postAs(String phone, String path, String json) throws Exception {
        stubserver.Store.Session session = StubServer.get().state().startSession(StubServer.get().state().findUser(phone), null);
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:" + StubServer.PORT + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.setRequestProperty("openToken", session.openToken);
        c.getOutputStream().write(json.getBytes("UTF-8"));
        assertEquals(200, c.getResponseCode());
    }
}
