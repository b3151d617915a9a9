package com.galvonex.contact.extfriends;

import static com.galvonex.contact.ContactsTestSupport.findText;
import static com.galvonex.contact.ContactsTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.dornemex.eas.eclite.ui.invites.InvitesPhoneNumberActivity;
import com.galvonex.contact.ContactsTestSupport;
import com.hqy.yzj.R;
import com.melvenix.android.ui.fragment.OutSideFriendsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** External friends: a request sent by phone reaches the other user, who accepts it. */
@RunWith(RobolectricTestRunner.class)
public class ExtFriendRequestTest {

    @Test
    public void aRequestByPhoneIsAcceptedByTheOtherUser() throws Exception {
        StubServer server = ContactsTestSupport.start();
        ContactsTestSupport.login("13800000001", "alice123");

        Activity outside = Robolectric.buildActivity(OutSideFriendsActivity.class).setup().get();
        outside.findViewById(R.id.ll_editmodel_input_phonenumber).performClick();
        Intent intent;
        do {
            intent = shadowOf(outside).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        assertEquals(InvitesPhoneNumberActivity.class.getName(), intent.getComponent().getClassName());
        Activity invite = Robolectric.buildActivity(InvitesPhoneNumberActivity.class, intent).setup().get();
        ((EditText) invite.findViewById(R.id.input_phone)).setText("13800000002");
        invite.findViewById(R.id.btn_invites).performClick();
        waitFor(() -> server.lastLog("ext friend request") != null);
        assertEquals("ext friend request u1 -> u2", server.lastLog("ext friend request"));

        ContactsTestSupport.login("13800000002", "bob123");
        waitFor(() -> server.lastLog("fullGroupList for u2") != null); // Bob's IM socket is open
        Activity requests = Robolectric.buildActivity(ExtraFriendRecommendActivity.class).setup().get();
        View root = requests.getWindow().getDecorView();
        waitFor(() -> findText(root, "Alice Chen") != null && findText(root, "Accept") != null);
        findText(root, "Accept").performClick();
        waitFor(() -> server.lastLog("ext friends") != null);
        assertEquals("ext friends u1 and u2", server.lastLog("ext friends"));
        waitFor(() -> findText(root, "Already add") != null);
        assertNotNull(findText(root, "Alice Chen"));

        // the IM socket's notice makes the app fetch Bob's external friends; then his list shows Alice
        waitFor(() -> shadowOf(requests.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "define_extcontact_add_friend".equals(i.getAction())));
        Activity friends = Robolectric.buildActivity(OutSideFriendsActivity.class).setup().get();
        android.widget.ListView list = (android.widget.ListView) friends.findViewById(R.id.colleague_list);
        android.widget.ListAdapter rows = ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        waitFor(() -> rows.getCount() == 1);
        assertEquals("Alice Chen", ((com.dornemex.eas.eclite.model.Person) rows.getItem(0)).name);
        // and the list draws her row on the screen
        View screen = friends.getWindow().getDecorView();
        waitFor(() -> findText(screen, "Alice Chen") != null);
        android.graphics.Rect shown = new android.graphics.Rect();
        assertTrue(findText(screen, "Alice Chen").getGlobalVisibleRect(shown));
        assertTrue(shown.height() > 0 && shown.bottom <= screen.getHeight());
    }
}
