package com.galvonex.contact.personselected;

import static com.galvonex.contact.ContactsTestSupport.rowWithText;
import static com.galvonex.contact.ContactsTestSupport.tap;
import static com.galvonex.contact.ContactsTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.dornemex.eas.eclite.model.MenuItem;
import com.dornemex.eas.eclite.ui.NewsWebViewActivity;
import com.dornemex.xuntong.lightapp.runtime.LightAppLauncher;
import com.dornemex.xuntong.lightapp.runtime.LightAppSession;
import com.galvonex.contact.ContactsTestSupport;
import com.galvonex.contact.extfriends.ExtfriendTagsDetailActivity;
import com.galvonex.contact.navorg.OrganStructureActivity;
import com.galvonex.contact.role.activitys.PersonContactRolesActivity;
import com.galvonex.contact.role.activitys.RoleGroupsMainActivity;
import com.hqy.yzj.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;

import stubserver.StubServer;

/** The person picker, asked for by a light app: people picked in the org tree go back to the page, within its limit. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PersonPickerTest.ResultAtFinish.class)
public class PersonPickerTest {

    /** Keeps the result a screen had when it first finished: Android hands that one back, a later setResult is dropped. */
    @Implements(Activity.class)
    public static class ResultAtFinish extends ShadowActivity {
        boolean finished;
        int code;
        Intent data;

        @Implementation
        protected void finish() {
            if (!finished) {
                finished = true;
                code = getResultCode();
                data = getResultIntent();
            }
            super.finish();
        }
    }

    private static Intent started(Activity from) throws Exception {
        Intent[] next = new Intent[1];
        waitFor(() -> {
            Intent i = shadowOf(from).getNextStartedActivity();
            // a permission request may come first
            if (i != null && i.getComponent() != null) {
                next[0] = i;
            }
            return next[0] != null;
        });
        return next[0];
    }

    @Test
    public void peoplePickedInTheTreeGoBackToTheLightAppWithinItsLimit() throws Exception {
        LightAppSession.loginAs("13800000001", "alice123");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MenuItem item = new MenuItem();
        item.setAppid("101");
        item.setName("Expense Report");
        LightAppLauncher.openLightApp(host, item);
        NewsWebViewActivity app = Robolectric.buildActivity(NewsWebViewActivity.class, started(host)).setup().get();
        WebView web = LightAppSession.webViewOf(app);
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);

        String call = LightAppSession.send(web, "selectPersons", "{\"isMulti\":true,\"isShowMe\":true,\"maxSelect\":2}");
        Intent pickerIntent = started(app);
        assertEquals(PersonContactsSelectActivity.class.getName(), pickerIntent.getComponent().getClassName());
        Activity picker = Robolectric.buildActivity(PersonContactsSelectActivity.class, pickerIntent).setup().get();
        ContactsTestSupport.idle();
        picker.findViewById(R.id.message_lxr_organization_layout).performClick();
        Intent treeIntent = started(picker);
        assertEquals(OrganStructureActivity.class.getName(), treeIntent.getComponent().getClassName());
        Activity tree = Robolectric.buildActivity(OrganStructureActivity.class, treeIntent).setup().get();
        RecyclerView list = tree.findViewById(R.id.mOrganListview);
        waitFor(() -> rowWithText(list, "Alice Chen") != null);
        tap(rowWithText(list, "Alice Chen"));
        tap(rowWithText(list, "Engineering"));
        waitFor(() -> rowWithText(list, "Carol Wang") != null);
        tap(rowWithText(list, "Carol Wang"));
        tap(rowWithText(list, "Mobile"));
        waitFor(() -> rowWithText(list, "David Zhao") != null);
        // a third pick is over the page's limit of 2 and is refused
        tap(rowWithText(list, "David Zhao"));
        TextView confirm = tree.findViewById(R.id.confirm_btn);
        System.out.println("CONFIRM " + confirm.getText());
        confirm.performClick();
        ContactsTestSupport.idle();
        ShadowActivity treeShadow = shadowOf(tree);
        assertTrue(tree.isFinishing());
        shadowOf(picker).receiveResult(treeIntent, treeShadow.getResultCode(), treeShadow.getResultIntent());
        ContactsTestSupport.idle();
        System.out.println("PICKER finishing " + picker.isFinishing());
        if (!picker.isFinishing()) {
            picker.findViewById(R.id.confirm_btn).performClick();
            ContactsTestSupport.idle();
        }
        assertTrue(picker.isFinishing());
        shadowOf(app).receiveResult(pickerIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        JSONObject answer = LightAppSession.answerTo(web, call);
        System.out.println("ANSWER " + answer);
        assertTrue(answer.toString(), answer.getBoolean("success"));
        String persons = answer.getJSONObject("data").getJSONArray("persons").toString();
        assertTrue(persons, persons.contains("Alice Chen") && persons.contains("Carol Wang"));
        assertFalse(persons, persons.contains("David Zhao"));
    }

    @Test
    public void peoplePickedByRoleGoBackToTheLightAppWithinItsLimit() throws Exception {
        // a role's list shows the members the phone has stored, so Alice logs in through home
        StubServer server = ContactsTestSupport.start();
        Activity home = CreateGroupTest.logIn("13800000001", "alice123");
        MenuItem item = new MenuItem();
        item.setAppid("101");
        item.setName("Expense Report");
        LightAppLauncher.openLightApp(home, item);
        NewsWebViewActivity app = Robolectric.buildActivity(NewsWebViewActivity.class, started(home)).setup().get();
        waitFor(() -> shadowOf(LightAppSession.webViewOf(app)).getLastLoadedUrl() != null);
        WebView web = LightAppSession.webViewOf(app);
        String call = LightAppSession.send(web, "selectPersons", "{\"isMulti\":true,\"maxSelect\":1}");
        Intent pickerIntent = started(app);
        Activity picker = Robolectric.buildActivity(PersonContactsSelectActivity.class, pickerIntent).setup().get();
        // the roles entry shows once the stand-in says the company has roles
        View rolesEntry = picker.findViewById(R.id.ll_to_companyRoleTags);
        waitFor(() -> rolesEntry.getVisibility() == View.VISIBLE);
        rolesEntry.performClick();
        Intent groupsIntent = started(picker);
        assertEquals(RoleGroupsMainActivity.class.getName(), groupsIntent.getComponent().getClassName());
        Activity groups = Robolectric.buildActivity(RoleGroupsMainActivity.class, groupsIntent).setup().get();
        ListView groupList = groups.findViewById(R.id.mListView);
        int groupHeader = groupList.getHeaderViewsCount();
        waitFor(() -> groupList.getAdapter() != null && groupList.getAdapter().getCount() > groupHeader);
        groupList.performItemClick(null, groupHeader, 0);
        Intent rolesIntent = started(groups);
        assertEquals(PersonContactRolesActivity.class.getName(), rolesIntent.getComponent().getClassName());
        Activity roles = Robolectric.buildActivity(PersonContactRolesActivity.class, rolesIntent).setup().get();
        ListView roleList = roles.findViewById(R.id.lv_roles);
        int roleHeader = roleList.getHeaderViewsCount();
        waitFor(() -> roleList.getAdapter().getCount() >= roleHeader + 2);
        StringBuilder roleRows = new StringBuilder();
        for (int i = roleHeader; i < roleHeader + 2; i++) {
            roleRows.append(ContactsTestSupport.texts(roleList.getAdapter().getView(i, null, roleList)));
        }
        assertEquals("[Sales][Managers]", roleRows.toString());
        roleList.performItemClick(null, roleHeader, 0);
        Intent membersIntent = started(roles);
        assertEquals(ExtfriendTagsDetailActivity.class.getName(), membersIntent.getComponent().getClassName());
        Activity members = Robolectric.buildActivity(ExtfriendTagsDetailActivity.class, membersIntent).setup().get();
        ListView memberList = members.findViewById(R.id.lv_tags_persons);
        int memberHeader = memberList.getHeaderViewsCount();
        waitFor(() -> memberList.getAdapter().getCount() >= memberHeader + 2);
        StringBuilder memberRows = new StringBuilder();
        for (int i = memberHeader; i < memberHeader + 2; i++) {
            memberRows.append(ContactsTestSupport.texts(memberList.getAdapter().getView(i, null, memberList)));
        }
        assertEquals("[B, Bob Li, Sales Lead][E, Erin Sun, Account Manager]", memberRows.toString());
        assertEquals("member ids of role r1: [\"u2\",\"u5\"]", server.lastLog("member ids of role"));
        memberList.performItemClick(null, memberHeader, 0);
        // a second pick is over the page's limit of 1 and is refused
        memberList.performItemClick(null, memberHeader + 1, 0);
        TextView confirm = members.findViewById(R.id.confirm_btn);
        assertTrue(confirm.getText().toString(), confirm.getText().toString().endsWith("(1)"));
        confirm.performClick();
        assertTrue(members.isFinishing());
        shadowOf(roles).receiveResult(membersIntent, shadowOf(members).getResultCode(), shadowOf(members).getResultIntent());
        assertTrue(roles.isFinishing());
        shadowOf(groups).receiveResult(rolesIntent, shadowOf(roles).getResultCode(), shadowOf(roles).getResultIntent());
        assertTrue(groups.isFinishing());
        shadowOf(picker).receiveResult(groupsIntent, shadowOf(groups).getResultCode(), shadowOf(groups).getResultIntent());
        ContactsTestSupport.idle();
        assertTrue(picker.isFinishing());
        shadowOf(app).receiveResult(pickerIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        JSONObject answer = LightAppSession.answerTo(web, call);
        assertTrue(answer.toString(), answer.getBoolean("success"));
        String persons = answer.getJSONObject("data").getJSONArray("persons").toString();
        assertTrue(persons, persons.contains("Bob Li"));
        assertFalse(persons, persons.contains("Erin Sun"));
    }

    @Test
    public void backOnTheRoleGroupsHandsTheSelectionBackToThePicker() throws Exception {
        ContactsTestSupport.start();
        Activity home = CreateGroupTest.logIn("13800000001", "alice123");
        MenuItem item = new MenuItem();
        item.setAppid("101");
        item.setName("Expense Report");
        LightAppLauncher.openLightApp(home, item);
        NewsWebViewActivity app = Robolectric.buildActivity(NewsWebViewActivity.class, started(home)).setup().get();
        waitFor(() -> shadowOf(LightAppSession.webViewOf(app)).getLastLoadedUrl() != null);
        LightAppSession.send(LightAppSession.webViewOf(app), "selectPersons", "{\"isMulti\":true}");
        Activity picker = Robolectric.buildActivity(PersonContactsSelectActivity.class, started(app)).setup().get();
        View rolesEntry = picker.findViewById(R.id.ll_to_companyRoleTags);
        waitFor(() -> rolesEntry.getVisibility() == View.VISIBLE);
        rolesEntry.performClick();
        Activity groups = Robolectric.buildActivity(RoleGroupsMainActivity.class, started(picker)).setup().get();
        groups.onBackPressed();
        ResultAtFinish handed = Shadow.extract(groups);
        assertTrue(groups.isFinishing());
        // the picker keeps the selection only from an OK result that says the flow goes on
        assertEquals(Activity.RESULT_OK, handed.code);
        assertFalse(handed.data.getBooleanExtra("intent_is_confirm_to_end", true));
    }

    @Test
    public void backOnThePhoneContactsHandsTheSelectionBackToThePicker() throws Exception {
        LightAppSession.loginAs("13800000001", "alice123");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MenuItem item = new MenuItem();
        item.setAppid("101");
        item.setName("Expense Report");
        LightAppLauncher.openLightApp(host, item);
        NewsWebViewActivity app = Robolectric.buildActivity(NewsWebViewActivity.class, started(host)).setup().get();
        waitFor(() -> shadowOf(LightAppSession.webViewOf(app)).getLastLoadedUrl() != null);
        LightAppSession.send(LightAppSession.webViewOf(app), "selectPersons", "{\"isMulti\":true}");
        Activity picker = Robolectric.buildActivity(PersonContactsSelectActivity.class, started(app)).setup().get();
        ContactsTestSupport.idle();
        picker.findViewById(R.id.ll_mobile_contacts).performClick();
        Intent contactsIntent = started(picker);
        assertEquals(com.galvonex.contact.CloudHubContactActivity.class.getName(), contactsIntent.getComponent().getClassName());
        Activity contacts = Robolectric.buildActivity(com.galvonex.contact.CloudHubContactActivity.class, contactsIntent).setup().get();
        ContactsTestSupport.idle();
        contacts.onBackPressed();
        ResultAtFinish handed = Shadow.extract(contacts);
        assertTrue(contacts.isFinishing());
        // the picker (request 31) takes the selection only from an OK result
        assertEquals(Activity.RESULT_OK, handed.code);
        assertFalse(handed.data.getBooleanExtra("intent_is_confirm_to_end", true));
    }

    @Test
    public void aRolesMembersShowCheckMarksWhilePickingForALightApp() throws Exception {
        ContactsTestSupport.start();
        Activity home = CreateGroupTest.logIn("13800000001", "alice123");
        MenuItem item = new MenuItem();
        item.setAppid("101");
        item.setName("Expense Report");
        LightAppLauncher.openLightApp(home, item);
        NewsWebViewActivity app = Robolectric.buildActivity(NewsWebViewActivity.class, started(home)).setup().get();
        waitFor(() -> shadowOf(LightAppSession.webViewOf(app)).getLastLoadedUrl() != null);
        LightAppSession.send(LightAppSession.webViewOf(app), "selectPersons", "{\"isMulti\":true}");
        Activity picker = Robolectric.buildActivity(PersonContactsSelectActivity.class, started(app)).setup().get();
        View rolesEntry = picker.findViewById(R.id.ll_to_companyRoleTags);
        waitFor(() -> rolesEntry.getVisibility() == View.VISIBLE);
        rolesEntry.performClick();
        Activity groups = Robolectric.buildActivity(RoleGroupsMainActivity.class, started(picker)).setup().get();
        ListView groupList = groups.findViewById(R.id.mListView);
        int groupHeader = groupList.getHeaderViewsCount();
        waitFor(() -> groupList.getAdapter() != null && groupList.getAdapter().getCount() > groupHeader);
        groupList.performItemClick(null, groupHeader, 0);
        Activity roles = Robolectric.buildActivity(PersonContactRolesActivity.class, started(groups)).setup().get();
        ListView roleList = roles.findViewById(R.id.lv_roles);
        int roleHeader = roleList.getHeaderViewsCount();
        waitFor(() -> roleList.getAdapter().getCount() >= roleHeader + 2);
        roleList.performItemClick(null, roleHeader, 0);
        Activity members = Robolectric.buildActivity(ExtfriendTagsDetailActivity.class, started(roles)).setup().get();
        ListView memberList = members.findViewById(R.id.lv_tags_persons);
        int memberHeader = memberList.getHeaderViewsCount();
        waitFor(() -> memberList.getAdapter().getCount() >= memberHeader + 2);
        // the role's members are picked here: each row shows its check mark
        View bob = memberList.getAdapter().getView(memberHeader, null, memberList);
        assertEquals(View.VISIBLE, bob.findViewById(R.id.left_check_icon).getVisibility());
    }
}
