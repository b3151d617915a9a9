package com.melvenix.android.ui.activity;

import static com.galvonex.contact.ContactsTestSupport.rowWithText;
import static com.galvonex.contact.ContactsTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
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

import stubserver.StubServer;

/** Organisation management: an admin adds a department from the tree's edit mode; others get no manage button. */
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
        RecyclerView orgList = org.get().findViewById(R.id.mOrganListview);
        ContactsTestSupport.tap(rowWithText(orgList, "Engineering"));
        waitFor(() -> rowWithText(orgList, "Mobile") != null);
        ContactsTestSupport.tap(rowWithText(orgList, "Mobile"));
        waitFor(() -> rowWithText(orgList, "David Zhao") != null);
        rowWithText(orgList, "David Zhao").findViewById(R.id.common_list_item).performClick();
        ContactsTestSupport.idle();
        Activity page = Robolectric.buildActivity(com.galvonex.contact.xtuserinfo.XTUserInfoFragmentNewActivity.class, started(org.get())).setup().get();
        View adminButton = page.findViewById(R.id.ll_btn_admin);
        waitFor(() -> adminButton.getVisibility() == View.VISIBLE);
        adminButton.performClick();
        Intent editIntent = started(page);
        assertEquals(com.melvenix.android.ui.userdetail.EditColleagueInfoActivity.class.getName(), editIntent.getComponent().getClassName());
        Activity edit = Robolectric.buildActivity(com.melvenix.android.ui.userdetail.EditColleagueInfoActivity.class, editIntent).setup().get();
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
}
