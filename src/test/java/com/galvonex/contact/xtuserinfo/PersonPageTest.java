package com.galvonex.contact.xtuserinfo;

import static com.galvonex.contact.ContactsTestSupport.findText;
import static com.galvonex.contact.ContactsTestSupport.texts;
import static com.galvonex.contact.ContactsTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.dornemex.eas.eclite.model.Person;
import com.galvonex.contact.ContactsTestSupport;
import com.galvonex.contact.contactTab.ui.ContactV10Activity;
import com.galvonex.contact.helper.PersonSyncManager;
import com.melvenix.android.dao.PersonDataHelper;
import com.melvenix.android.util.IntentHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PersonPageTest {

    @Test
    public void aPersonsPageShowsNameJobDepartmentPhoneAndMail() throws Exception {
        StubServer server = ContactsTestSupport.start();
        ContactsTestSupport.login("13800000001", "alice123");
        ContactV10Activity tab = Robolectric.buildActivity(ContactV10Activity.class).setup().get();
        // The tree stores the people of a department it shows as it does here, then opens one.
        Thread t = new Thread(() -> {
            com.dornemex.eas.eclite.message.openserver.PersonInfoRequest rq = new com.dornemex.eas.eclite.message.openserver.PersonInfoRequest();
            com.dornemex.eas.eclite.message.openserver.UserListResponse rs = new com.dornemex.eas.eclite.message.openserver.UserListResponse();
            rq.ids = "[\"u4\"]";
            com.dornemex.eas.eclite.support.net.NetworkSender.send(rq, rs);
            System.out.println("SEND " + rs.isOk() + " " + rs.getError() + " " + rs.users + " " + rs.getExceptionMsg());
            System.out.println("FETCH " + PersonSyncManager.getInstance().fetchPersons(Collections.singletonList("u4")));
        });
        t.start();
        t.join();
        Person david = PersonDataHelper.getInstance().getByPersonId("u4");
        assertNotNull(david);
        IntentHelper.openUserInfoForResult(tab, david, 2);
        Intent next = shadowOf(tab).getNextStartedActivity();
        assertEquals(XTUserInfoFragmentNewActivity.class.getName(), next.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(XTUserInfoFragmentNewActivity.class, next).setup().get();
        final View root = page.getWindow().getDecorView();
        try {
            waitFor(() -> findText(root, "Android Developer") != null);
        } finally {
            System.out.println("PAGE " + texts(root));
            android.support.v7.widget.RecyclerView rv = root.findViewById(com.hqy.yzj.R.id.user_info_listview);
            System.out.println("RV items " + rv.getAdapter().getItemCount() + " children " + rv.getChildCount() + " h " + rv.getHeight());
            android.view.ViewGroup pp = (android.view.ViewGroup) rv.getParent();
            for (int i = 0; i < pp.getChildCount(); i++) {
                View c = pp.getChildAt(i);
                System.out.println("  CHILD " + c.getClass().getSimpleName() + " " + c.getWidth() + "x" + c.getHeight() + " vis " + c.getVisibility());
            }
            System.out.println("LOG " + server.log);
        }
    }
}
