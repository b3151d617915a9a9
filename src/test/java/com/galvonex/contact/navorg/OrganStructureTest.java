package com.galvonex.contact.navorg;

import static com.galvonex.contact.ContactsTestSupport.findText;
import static com.galvonex.contact.ContactsTestSupport.rowWithText;
import static com.galvonex.contact.ContactsTestSupport.tap;
import static com.galvonex.contact.ContactsTestSupport.texts;
import static com.galvonex.contact.ContactsTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galvonex.contact.ContactsTestSupport;
import com.galvonex.contact.contactTab.ui.ContactV10Activity;
import com.galvonex.contact.xtuserinfo.XTUserInfoFragmentNewActivity;
import com.galvonex.im.chat.ui.ChatActivity;
import com.hqy.yzj.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OrganStructureTest {

    @Test
    public void theTreePagesFromTheCompanyToADepartmentToAPersonsPage() throws Exception {
        ContactsTestSupport.start();
        ContactsTestSupport.login("13800000001", "alice123");
        ContactV10Activity tab = Robolectric.buildActivity(ContactV10Activity.class).setup().get();
        tab.getWindow().getDecorView().findViewById(R.id.navOrgMenu).performClick();
        Intent next = shadowOf(tab).getNextStartedActivity();
        assertEquals(OrganStructureActivity.class.getName(), next.getComponent().getClassName());
        Activity org = Robolectric.buildActivity(OrganStructureActivity.class, next).setup().get();
        final RecyclerView list = org.findViewById(R.id.mOrganListview);
        // The company lists its people and its departments; a department its people and its own.
        waitFor(() -> rowWithText(list, "Alice Chen") != null);
        tap(rowWithText(list, "Engineering"));
        waitFor(() -> rowWithText(list, "Carol Wang") != null);
        tap(rowWithText(list, "Mobile"));
        waitFor(() -> rowWithText(list, "David Zhao") != null);
        assertTrue(texts(org.findViewById(R.id.listview_department)).containsAll(
                Arrays.asList("Northwind Trading", "Engineering", "Mobile")));
        rowWithText(list, "David Zhao").findViewById(R.id.common_list_item).performClick();
        ContactsTestSupport.idle();

        Intent person = shadowOf(org).getNextStartedActivity();
        assertEquals(XTUserInfoFragmentNewActivity.class.getName(), person.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(XTUserInfoFragmentNewActivity.class, person).setup().get();
        final View root = page.getWindow().getDecorView();
        waitFor(() -> findText(root, "david@northwind.test") != null);
        List<String> shown = texts(root);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList(
                "David Zhao", "Android Developer", "Mobile", "13800000004", "david@northwind.test")));
        // The send-message button opens the chat with the person.
        root.findViewById(R.id.move_btn).performClick();
        ContactsTestSupport.idle();
        Intent chat = shadowOf(page).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The call button dials the person's phone (phone calls allowed).
        shadowOf(page.getApplication()).grantPermissions(android.Manifest.permission.CALL_PHONE);
        root.findViewById(R.id.voip_btn).performClick();
        ContactsTestSupport.idle();
        Intent dial = shadowOf(page).getNextStartedActivity();
        assertEquals("tel:13800000004", String.valueOf(dial == null ? null : dial.getData()));
    }

    @Test
    public void myDepartmentsListTheUsersDepartmentAndOpenIt() throws Exception {
        ContactsTestSupport.start();
        ContactsTestSupport.login("13800000002", "bob123");
        ContactV10Activity tab = Robolectric.buildActivity(ContactV10Activity.class).setup().get();
        final View tabRoot = tab.getWindow().getDecorView();
        tabRoot.findViewById(R.id.rl_show_orglist_root).performClick();
        waitFor(() -> findText(tabRoot.findViewById(R.id.ll_myorginfo_list), "Sales") != null);
        tabRoot.findViewById(R.id.rl_contain_root).performClick();
        Intent next = shadowOf(tab).getNextStartedActivity();
        assertEquals(OrganStructureActivity.class.getName(), next.getComponent().getClassName());
        Activity org = Robolectric.buildActivity(OrganStructureActivity.class, next).setup().get();
        final RecyclerView list = org.findViewById(R.id.mOrganListview);
        waitFor(() -> rowWithText(list, "Bob Li") != null && rowWithText(list, "Erin Sun") != null);
    }

    @Test
    public void thePersonalSpaceContactsTabOpensTheTreeFromItsOrgMenu() throws Exception {
        ContactsTestSupport.start();
        ContactsTestSupport.login("13800000001", "alice123");
        // a login into a personal space (network sub type SPACE) sets this; the stand-in only serves companies
        com.melvenix.android.prefs.UserPrefs.setPersonalSpace(true);
        ContactV10Activity tab = Robolectric.buildActivity(ContactV10Activity.class).setup().get();
        tab.getWindow().getDecorView().findViewById(R.id.navOrgMenu).performClick();
        Intent next = shadowOf(tab).getNextStartedActivity();
        assertEquals(OrganStructureActivity.class.getName(), next == null ? null : next.getComponent().getClassName());
    }
}
