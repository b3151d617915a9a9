package com.galvonex.contact.navorg;

import static com.galvonex.contact.ContactsTestSupport.findText;
import static com.galvonex.contact.ContactsTestSupport.texts;
import static com.galvonex.contact.ContactsTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.galvonex.contact.ContactsTestSupport;
import com.hqy.yzj.R;
import com.galvonex.contact.contactTab.ui.ContactV10Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class OrganStructureTest {

    @Test
    public void theTreePagesFromTheCompanyToADepartmentToAPerson() throws Exception {
        StubServer server = ContactsTestSupport.start();
        ContactsTestSupport.login("13800000001", "alice123");
        ContactV10Activity tab = Robolectric.buildActivity(ContactV10Activity.class).setup().get();
        final View tabRoot = tab.getWindow().getDecorView();
        System.out.println("TAB " + texts(tabRoot));
        tabRoot.findViewById(R.id.navOrgMenu).performClick();
        Intent next = shadowOf(tab).getNextStartedActivity();
        assertEquals(OrganStructureActivity.class.getName(), next.getComponent().getClassName());
        Activity org = Robolectric.buildActivity(OrganStructureActivity.class, next).setup().get();
        final View orgRoot = org.getWindow().getDecorView();
        try {
            waitFor(() -> findText(orgRoot, "Engineering") != null);
        } finally {
            android.support.v7.widget.RecyclerView rv = orgRoot.findViewById(R.id.mOrganListview);
            System.out.println("ORG " + texts(orgRoot) + " items " + rv.getAdapter().getItemCount() + " children " + rv.getChildCount() + " h " + rv.getHeight() + " root " + orgRoot.getWidth() + "x" + orgRoot.getHeight() + " lm " + rv.getLayoutManager() + " parent " + rv.getParent() + " " + ((View) rv.getParent()).getHeight() + " vis " + rv.getVisibility() + " attached " + rv.isAttachedToWindow());
            android.view.ViewGroup pp = (android.view.ViewGroup) rv.getParent();
            for (int i = 0; i < pp.getChildCount(); i++) {
                View c = pp.getChildAt(i);
                System.out.println("  CHILD " + c.getClass().getSimpleName() + " " + c.getWidth() + "x" + c.getHeight() + " vis " + c.getVisibility());
            }
            for (View v = rv; v != null && v.getParent() instanceof View; v = (View) v.getParent()) {
                System.out.println("  UP " + v.getClass().getSimpleName() + " " + v.getWidth() + "x" + v.getHeight() + " vis " + v.getVisibility());
            }
        }
        System.out.println("ORG " + texts(orgRoot));
        System.out.println("LOG " + server.log);
    }
}
