package com.melvenix.android.ui.activity;

import static com.galvonex.contact.ContactsTestSupport.rowWithText;
import static com.galvonex.contact.ContactsTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.galvonex.contact.ContactsTestSupport;
import com.galvonex.contact.contactTab.ui.ContactV10Activity;
import com.galvonex.contact.navorg.OrganStructureActivity;
import com.galvonex.contact.personselected.PersonContactsSelectActivity;
import com.hqy.yzj.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** Organisation management: an admin adds and renames a department from the tree's edit mode; others get no manage button, and the stand-in refuses their changes. */
@RunWith(RobolectricTestRunner.class)
public class AddSonDepartmentActivityTest {

    private static Intent started(Activity from) {
        Intent[] next = new Intent[1];
        waitFor(() -> {
            Intent i = shadowOf(from).getNextStartedActivity();
            if (i != null && i.getComponent() != null) {
                next[0] = i;
            }
            return next[0] != null;
        });
        return next[0];
    }

    /** From the tree: Engineering → Mobile → David's page → the admin's edit button opens EditColleagueInfoActivity. */
    private static Activity editDavid(OrganStructureActivity org) {
        RecyclerView orgList = org.findViewById(R.id.mOrganListview);
        ContactsTestSupport.tap(rowWithText(orgList, "Engineering"));
        waitFor(() -> rowWithText(orgList, "Mobile") != null);
        ContactsTestSupport.tap(rowWithText(orgList, "Mobile"));
        waitFor(() -> rowWithText(orgList, "David Zhao") != null);
        rowWithText(orgList, "David Zhao").findViewById(R.id.common_list_item).performClick();
        ContactsTestSupport.idle();
        Activity page = Robolectric.buildActivity(com.galvonex.contact.xtuserinfo.XTUserInfoFragmentNewActivity.class, started(org)).setup().get();
        View adminButton = page.findViewById(R.id.ll_btn_admin);
        waitFor(() -> adminButton.getVisibility() == View.VISIBLE);
        adminButton.performClick();
        Intent editIntent = started(page);
        assertEquals(com.melvenix.android.ui.userdetail.EditColleagueInfoActivity.class.getName(), editIntent.getComponent().getClassName());
        return Robolectric.buildActivity(com.melvenix.android.ui.userdetail.EditColleagueInfoActivity.class, editIntent).setup().get();
    }

    private static ActivityController<OrganStructureActivity> openTree(String phone, String password) {
        ContactsTestSupport.login(phone, password);
        ContactV10Activity tab = Robolectric.buildActivity(ContactV10Activity.class).setup().get();
        tab.getWindow().getDecorView().findViewById(R.id.navOrgMenu).performClick();
        ActivityController<OrganStructureActivity> org = Robolectric.buildActivity(OrganStructureActivity.class, started(tab)).setup();
        RecyclerView list = org.get().findViewById(R.id.mOrganListview);
        waitFor(() -> rowWithText(list, "Engineering") != null);
        return org;
    }

    @Test
    public void anAdminAddsADepartmentUnderTheCompany() throws Exception {
        StubServer server = ContactsTestSupport.start();
        Activity org = openTree("13800000001", "alice123").get();
        View manage = org.findViewById(R.id.btn_to_navog_management);
        assertEquals(View.VISIBLE, manage.getVisibility());
        manage.performClick();
        Intent editIntent = started(org);
        assertEquals(OrganStructureActivity.class.getName(), editIntent.getComponent().getClassName());
        Activity edit = Robolectric.buildActivity(OrganStructureActivity.class, editIntent).setup().get();
        RecyclerView list = edit.findViewById(R.id.mOrganListview);
        waitFor(() -> rowWithText(list, "Engineering") != null);
        View add = edit.findViewById(R.id.tv_add_sondept);
        waitFor(() -> add.isShown());
        add.performClick();
        Intent addIntent = started(edit);
        assertEquals(AddSonDepartmentActivity.class.getName(), addIntent.getComponent().getClassName());
        Activity addDept = Robolectric.buildActivity(AddSonDepartmentActivity.class, addIntent).setup().get();
        ((EditText) addDept.findViewById(R.id.et_dept_name)).setText("Marketing");
        addDept.findViewById(R.id.btn_right).performClick();
        waitFor(addDept::isFinishing);
        assertEquals("department d5 added by u1: Marketing under d1", server.lastLog("department"));
        ShadowActivity done = shadowOf(addDept);
        assertEquals(Activity.RESULT_OK, done.getResultCode());
        // the tree reloads on the result and lists the new department
        shadowOf(edit).receiveResult(addIntent, done.getResultCode(), done.getResultIntent());
        waitFor(() -> rowWithText(list, "Marketing") != null);
        // the panel works on the reloaded tree: the company's settings, then another sub-department
        // (a start of the screen last started, within 900 ms of clock time, is taken for a double tap: a user's pause first)
        Thread.sleep(1000);
        edit.findViewById(R.id.tv_dept_setting).performClick();
        assertTrue(started(edit).getBooleanExtra("is_from_dept_setting_root_manager", false));
        Thread.sleep(1000);
        add.performClick();
        assertEquals("d1", started(edit).getStringExtra("extra_org_id"));
    }

    @Test
    public void aUserWhoIsNotAnAdminGetsNoManageButton() throws Exception {
        ContactsTestSupport.start();
        ActivityController<OrganStructureActivity> org = openTree("13800000002", "bob123");
        assertEquals(View.GONE, org.get().findViewById(R.id.btn_to_navog_management).getVisibility());
        // leaving the tree releases its header, which keeps the screen it was made for
        org.pause().stop().destroy();
    }

    @Test
    public void anAdminRenamesTheCompanyFromTheManagementPage() throws Exception {
        StubServer server = ContactsTestSupport.start();
        ActivityController<OrganStructureActivity> tree = openTree("13800000001", "alice123");
        Activity org = tree.get();
        org.findViewById(R.id.btn_right).performClick();
        Intent manageIntent = started(org);
        assertEquals(NavOrgManagementActivity.class.getName(), manageIntent.getComponent().getClassName());
        Activity manage = Robolectric.buildActivity(NavOrgManagementActivity.class, manageIntent).setup().get();
        manage.findViewById(R.id.layout_org_rename).performClick();
        Intent renameIntent = started(manage);
        assertEquals(SetNavorgNameActivity.class.getName(), renameIntent.getComponent().getClassName());
        Activity rename = Robolectric.buildActivity(SetNavorgNameActivity.class, renameIntent).setup().get();
        ((EditText) rename.findViewById(R.id.input_company)).setText("Northwind Holdings");
        rename.findViewById(R.id.input_complete).performClick();
        waitFor(rename::isFinishing);
        assertEquals("company 10109 renamed by u1: Northwind Holdings", server.lastLog("company"));
        assertEquals(Activity.RESULT_OK, shadowOf(rename).getResultCode());
        // the tree read again from the stand-in shows the new name at its root
        tree.pause().stop().destroy();
        ActivityController<OrganStructureActivity> again = openTree("13800000001", "alice123");
        waitFor(() -> ContactsTestSupport.findText(again.get().getWindow().getDecorView(), "Northwind Holdings") != null);
        again.pause().stop().destroy();
    }

    @Test
    public void anAdminAssignsALeaderPickedInTheTree() throws Exception {
        StubServer server = ContactsTestSupport.start();
        // the tree → Engineering → Mobile → David's page → the admin's edit button → his leaders
        ActivityController<OrganStructureActivity> org = openTree("13800000001", "alice123");
        Activity edit = editDavid(org.get());
        edit.findViewById(R.id.layout_assign_parent).performClick();
        Intent open = started(edit);
        assertEquals(EstablishLeaderActivity.class.getName(), open.getComponent().getClassName());
        Activity leaders = Robolectric.buildActivity(EstablishLeaderActivity.class, open).setup().get();
        waitFor(() -> leaders.findViewById(R.id.ll_footer_addLeader) != null);
        leaders.findViewById(R.id.ll_footer_addLeader).performClick();
        Intent pickerIntent = started(leaders);
        assertEquals(PersonContactsSelectActivity.class.getName(), pickerIntent.getComponent().getClassName());
        Activity picker = Robolectric.buildActivity(PersonContactsSelectActivity.class, pickerIntent).setup().get();
        ContactsTestSupport.idle();
        picker.findViewById(R.id.message_lxr_organization_layout).performClick();
        Intent treeIntent = started(picker);
        Activity tree = Robolectric.buildActivity(OrganStructureActivity.class, treeIntent).setup().get();
        RecyclerView list = tree.findViewById(R.id.mOrganListview);
        waitFor(() -> rowWithText(list, "Engineering") != null);
        ContactsTestSupport.tap(rowWithText(list, "Engineering"));
        waitFor(() -> rowWithText(list, "Carol Wang") != null);
        ContactsTestSupport.tap(rowWithText(list, "Carol Wang"));
        tree.findViewById(R.id.confirm_btn).performClick();
        waitFor(tree::isFinishing);
        shadowOf(picker).receiveResult(treeIntent, shadowOf(tree).getResultCode(), shadowOf(tree).getResultIntent());
        ContactsTestSupport.idle();
        if (!picker.isFinishing()) {
            picker.findViewById(R.id.confirm_btn).performClick();
        }
        waitFor(picker::isFinishing);
        shadowOf(leaders).receiveResult(pickerIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        waitFor(() -> server.lastLog("leaders of") != null);
        assertEquals("leaders of u4 set by u1: [u3]", server.lastLog("leaders of"));
        // read again from the stand-in, David's leaders list Carol
        Activity again = Robolectric.buildActivity(EstablishLeaderActivity.class, open).setup().get();
        waitFor(() -> ContactsTestSupport.findText(again.findViewById(R.id.lv_leader), "Carol Wang") != null);
        org.pause().stop().destroy();
    }

    @Test
    public void anAdminMovesAPersonToAnotherDepartment() throws Exception {
        StubServer server = ContactsTestSupport.start();
        ActivityController<OrganStructureActivity> org = openTree("13800000001", "alice123");
        Activity edit = editDavid(org.get());
        View department = edit.findViewById(R.id.layout_set_department);
        waitFor(department::isEnabled); // once getMoveStatus has answered
        department.performClick();
        Intent pick = started(edit);
        assertEquals(com.dornemex.eas.eclite.ui.invites.DepartmentSelectActivity.class.getName(), pick.getComponent().getClassName());
        Activity tree = Robolectric.buildActivity(com.dornemex.eas.eclite.ui.invites.DepartmentSelectActivity.class, pick).setup().get();
        android.widget.ListView list = tree.findViewById(R.id.department_list_view);
        // the company first, then its departments: Sales has none under it, so a tap picks it
        MyCompanyTest.rows(list, "Northwind Trading");
        list.getAdapter().getView(0, null, list).performClick();
        String[] rows = MyCompanyTest.rows(list, "Sales");
        assertTrue(rows[0], rows[0].contains("Sales"));
        list.getAdapter().getView(0, null, list).performClick();
        ContactsTestSupport.idle();
        // the move is confirmed in a dialog before the pick goes back
        tree.findViewById(R.id.tv_department_bottom_btn_new).performClick();
        ContactsTestSupport.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                tree.getString(R.string.confirm)).performClick();
        assertTrue(tree.isFinishing());
        shadowOf(edit).receiveResult(pick, shadowOf(tree).getResultCode(), shadowOf(tree).getResultIntent());
        waitFor(() -> server.lastLog("person u4 moved") != null);
        assertEquals("person u4 moved to d2 by u1", server.lastLog("person u4 moved"));
        waitFor(() -> "Sales".contentEquals(((android.widget.TextView) edit.findViewById(R.id.tv_department)).getText()));
        org.pause().stop().destroy();
    }

    @Test
    public void anAdminRenamesADepartmentFromItsSettings() throws Exception {
        StubServer server = ContactsTestSupport.start();
        ActivityController<OrganStructureActivity> tree = openTree("13800000001", "alice123");
        Activity top = tree.get();
        // the manage button opens the tree in edit mode; Engineering's settings open its edit page
        top.findViewById(R.id.btn_to_navog_management).performClick();
        Intent editIntent = started(top);
        ActivityController<OrganStructureActivity> editing = Robolectric.buildActivity(OrganStructureActivity.class, editIntent).setup();
        Activity edit = editing.get();
        RecyclerView list = edit.findViewById(R.id.mOrganListview);
        waitFor(() -> rowWithText(list, "Engineering") != null);
        ContactsTestSupport.tap(rowWithText(list, "Engineering"));
        waitFor(() -> rowWithText(list, "Mobile") != null);
        View settings = edit.findViewById(R.id.tv_dept_setting);
        waitFor(settings::isShown);
        settings.performClick();
        Intent settingIntent = started(edit);
        assertEquals(AddSonDepartmentActivity.class.getName(), settingIntent.getComponent().getClassName());
        Activity dept = Robolectric.buildActivity(AddSonDepartmentActivity.class, settingIntent).setup().get();
        EditText name = dept.findViewById(R.id.et_dept_name);
        assertEquals("Engineering", name.getText().toString());
        name.setText("Research");
        dept.findViewById(R.id.btn_right).performClick();
        waitFor(dept::isFinishing);
        assertEquals("department d3 saved by u1: Research, leader none", server.lastLog("department d3"));
        assertEquals(Activity.RESULT_OK, shadowOf(dept).getResultCode());
        // back on the tree, its company level lists the department by its new name
        shadowOf(edit).receiveResult(settingIntent, Activity.RESULT_OK, shadowOf(dept).getResultIntent());
        // the tree reloads the department on the result, under its loading dialog: back once it has
        // come (an answer that came after the back's own would show the department again)
        waitFor(() -> !com.melvenix.android.util.LoadingDialogHelper.getInstance().isShowing());
        edit.onBackPressed();
        waitFor(() -> rowWithText(list, "Research") != null);
        assertTrue(rowWithText(list, "Engineering") == null);
        // leaving the trees releases their header, which keeps the screen it was made for
        editing.pause().stop().destroy();
        tree.pause().stop().destroy();
    }

    @Test
    public void aUserWhoIsNotAnAdminIsRefusedADepartmentChangeFromALightApp() throws Exception {
        // Bob has no manage button, but a light app's setDepartmentHeader opens the same settings page
        com.dornemex.xuntong.lightapp.runtime.LightAppSession.loginAs("13800000002", "bob123");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        com.dornemex.eas.eclite.model.MenuItem item = new com.dornemex.eas.eclite.model.MenuItem();
        item.setAppid("101");
        item.setName("Expense Report");
        com.dornemex.xuntong.lightapp.runtime.LightAppLauncher.openLightApp(host, item);
        Activity app = Robolectric.buildActivity(com.dornemex.eas.eclite.ui.NewsWebViewActivity.class, started(host)).setup().get();
        android.webkit.WebView web = com.dornemex.xuntong.lightapp.runtime.LightAppSession.webViewOf(app);
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        com.dornemex.xuntong.lightapp.runtime.LightAppSession.send(web, "setDepartmentHeader", "{\"orgId\":\"d3\"}");
        Intent treeIntent = started(app);
        ActivityController<OrganStructureActivity> tree = Robolectric.buildActivity(OrganStructureActivity.class, treeIntent).setup();
        Intent settingIntent = started(tree.get());
        assertEquals(AddSonDepartmentActivity.class.getName(), settingIntent.getComponent().getClassName());
        Activity dept = Robolectric.buildActivity(AddSonDepartmentActivity.class, settingIntent).setup().get();
        ((EditText) dept.findViewById(R.id.et_dept_name)).setText("Research");
        dept.findViewById(R.id.btn_right).performClick();
        // the stand-in refuses (403), the page says so and stays open, and the department keeps its name;
        // the page's own secret-info load may toast its error after
        waitFor(() -> org.robolectric.shadows.ShadowToast.showedToast(dept.getString(R.string.navorg_dept_setting_fail)));
        assertTrue(!dept.isFinishing());
        assertEquals("Engineering", StubServer.get().state().departments.get("d3").get("name").getAsString());
        tree.pause().stop().destroy();
    }

    @Test
    public void aDepartmentsSettingsShowThatItHasAGroup() throws Exception {
        ContactsTestSupport.start();
        Activity top = openTree("13800000001", "alice123").get();
        top.findViewById(R.id.btn_to_navog_management).performClick();
        Activity edit = Robolectric.buildActivity(OrganStructureActivity.class, started(top)).setup().get();
        RecyclerView list = edit.findViewById(R.id.mOrganListview);
        waitFor(() -> rowWithText(list, "Sales") != null);
        ContactsTestSupport.tap(rowWithText(list, "Sales"));
        waitFor(() -> rowWithText(list, "Bob Li") != null);
        View settings = edit.findViewById(R.id.tv_dept_setting);
        waitFor(settings::isShown);
        settings.performClick();
        Activity dept = Robolectric.buildActivity(AddSonDepartmentActivity.class, started(edit)).setup().get();
        // Sales has the group g-sales: the stand-in names it and the page says it is set
        android.widget.TextView group = dept.findViewById(R.id.tv_dept_group_name);
        waitFor(() -> dept.getString(R.string.contact_have_setted).contentEquals(group.getText()));
    }
}
