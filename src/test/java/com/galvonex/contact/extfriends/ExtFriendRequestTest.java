package com.galvonex.contact.extfriends;

import static com.galvonex.contact.ContactsTestSupport.findText;
import static com.galvonex.contact.ContactsTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;

import com.dornemex.eas.eclite.ui.invites.InviteColleagueTest;
import com.dornemex.eas.eclite.ui.invites.InvitesPhoneNumberActivity;
import com.galvonex.contact.ContactsTestSupport;
import com.hqy.yzj.R;
import com.melvenix.android.ui.activity.ExtraFriednLoacalContactActivity;
import com.melvenix.android.ui.fragment.OutSideFriendsActivity;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** External friends: a request sent by phone reaches the other user, who accepts it. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // run after another login in this JVM, Bob's IM link did not come up: aRequest... runs first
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
        // her page, opened from her request, asks the stand-in whether she waits for him: its bottom offers accept and refuse
        android.widget.ListView pending = (android.widget.ListView) requests.findViewById(R.id.mListView);
        View her = findText(root, "Alice Chen");
        while (her.getParent() != pending) {
            her = (View) her.getParent();
        }
        pending.performItemClick(her, pending.getPositionForView(her), 0);
        do {
            intent = shadowOf(requests).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        Activity asking = Robolectric.buildActivity(com.galvonex.contact.xtuserinfo.XTUserInfoFragmentNewActivity.class, intent).setup().get();
        View apply = asking.findViewById(R.id.layout_bottom_apply_operation);
        waitFor(() -> apply.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, asking.findViewById(R.id.ll_extfriend_apply_accept).getVisibility());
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

        // Bob opens her page from the list and sets a remark through its menu's "edit remarks"
        View row = findText(screen, "Alice Chen");
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        list.performItemClick(row, list.getPositionForView(row), 0);
        do {
            intent = shadowOf(friends).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        assertEquals("u1_ext", intent.getStringExtra("userId"));
        Activity page = Robolectric.buildActivity(com.galvonex.contact.xtuserinfo.XTUserInfoFragmentNewActivity.class, intent).setup().get();
        View menu = page.findViewById(R.id.ll_btn_admin);
        waitFor(() -> menu.getVisibility() == View.VISIBLE); // shown once the page knows she is his friend
        menu.performClick();
        android.widget.ListView items = (android.widget.ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_lv);
        assertEquals(page.getString(R.string.edit_remarks), items.getAdapter().getItem(0));
        items.performItemClick(null, 0, 0);
        Intent edit = shadowOf(page).getNextStartedActivityForResult().intent;
        EditExtraFriendRemarkActivity remarks = Robolectric.buildActivity(EditExtraFriendRemarkActivity.class, edit).setup().get();
        ((EditText) remarks.findViewById(R.id.ll_dynamic_add).findViewById(R.id.et_value)).setText("Met at the fair");
        // and a tag: the tags row opens SetExtFriendTags, whose save hands the typed tag back
        remarks.findViewById(R.id.ll_item_tags).performClick();
        Intent pick = shadowOf(remarks).getNextStartedActivityForResult().intent;
        SetExtFriendTags tags = Robolectric.buildActivity(SetExtFriendTags.class, pick).setup().get();
        ((EditText) tags.findViewById(R.id.input_jobname)).setText("Supplier");
        tags.getTitleBar().getTopRightBtn().performClick();
        assertTrue(tags.isFinishing());
        shadowOf(remarks).receiveResult(pick, Activity.RESULT_OK, shadowOf(tags).getResultIntent());
        assertEquals("Supplier", ((android.widget.TextView) remarks.findViewById(R.id.tv_tags_value)).getText().toString());
        remarks.getTitleBar().getTopRightBtn().performClick();
        waitFor(remarks::isFinishing);
        assertTrue(server.lastLog("ext remark of u1 by u2").contains("Met at the fair"));
        assertEquals("ext tags of u1 by u2: [\"Supplier\"]", server.lastLog("ext tags of"));
        assertEquals(Activity.RESULT_OK, shadowOf(remarks).getResultCode());
        // her page, opened again, shows the remark and the tag
        Activity again = Robolectric.buildActivity(com.galvonex.contact.xtuserinfo.XTUserInfoFragmentNewActivity.class, intent).setup().get();
        waitFor(() -> findText(again.getWindow().getDecorView(), "Met at the fair") != null);
        android.support.v7.widget.RecyclerView rows2 = (android.support.v7.widget.RecyclerView) again.findViewById(R.id.user_info_listview);
        rows2.scrollToPosition(rows2.getAdapter().getItemCount() - 1); // the tags row comes last
        waitFor(() -> findText(again.getWindow().getDecorView(), "Supplier") != null);
    }

    @Test
    public void anAddressBookUserIsAskedAndRefuses() throws Exception {
        Robolectric.setupContentProvider(InviteColleagueTest.AddressBook.class, ContactsContract.AUTHORITY);
        StubServer server = ContactsTestSupport.start();
        ContactsTestSupport.login("13800000001", "alice123");

        Activity outside = Robolectric.buildActivity(OutSideFriendsActivity.class).setup().get();
        outside.findViewById(R.id.ll_editmodel_to_mobile_contacts).performClick();
        Intent intent;
        do {
            intent = shadowOf(outside).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        assertEquals(ExtraFriednLoacalContactActivity.class.getName(), intent.getComponent().getClassName());
        Activity book = Robolectric.buildActivity(ExtraFriednLoacalContactActivity.class, intent).setup().get();
        View root = book.getWindow().getDecorView();
        // Bob and Erin have accounts and come first, under their own title; Zoe has none
        waitFor(() -> findText(root, "Zoe Park") != null);
        assertTrue(((android.view.ViewGroup) book.findViewById(R.id.invite_local_contact_listview)).getChildCount() > 1);
        assertEquals("phone contacts of u1 : 3 phones, 2 users", server.lastLog("phone contacts of"));
        String add = book.getString(R.string.extfriend_recommend_add);
        // each row: its button, number, name, and the section title where a section starts
        assertEquals("[" + add + ", 13800000002, Bob Li, " + book.getString(R.string.contact_user_active_cloudhub)
                + ", " + add + ", 13800000005, Erin Sun, " + add + ", 13900000009, Zoe Park, Z]",
                ContactsTestSupport.texts(book.findViewById(R.id.invite_local_contact_listview)).toString());

        View bob = (View) findText(root, "Bob Li").getParent();
        bob.findViewById(R.id.invite_local_contact_add).performClick();
        waitFor(() -> server.lastLog("ext friend request") != null);
        assertEquals("ext friend request u1 -> u2", server.lastLog("ext friend request"));
        waitFor(() -> book.getString(R.string.extfriend_recommend_have_add).contentEquals(
                ((android.widget.TextView) ((View) findText(root, "Bob Li").getParent())
                        .findViewById(R.id.invite_local_contact_add)).getText()));
    
        // Bob refuses: a long press on Alice's request and the confirm drop it on the stand-in and from his list
        ContactsTestSupport.login("13800000002", "bob123");
        Activity requests = Robolectric.buildActivity(ExtraFriendRecommendActivity.class).setup().get();
        View bobsScreen = requests.getWindow().getDecorView();
        waitFor(() -> findText(bobsScreen, "Alice Chen") != null);
        android.widget.ListView list = (android.widget.ListView) requests.findViewById(R.id.mListView);
        View row = findText(bobsScreen, "Alice Chen");
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        list.getOnItemLongClickListener().onItemLongClick(list, row, list.getPositionForView(row), 0);
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                requests.getString(R.string.extfriend_recommend_confirm)).performClick();
        waitFor(() -> server.lastLog("ext friend request u1 -> u2 ignored") != null);
        waitFor(() -> findText(bobsScreen, "Alice Chen") == null);
    }

    @Test
    public void bTheContactSelectorStopsListeningForInviteResultsOnceClosed() throws Exception {
        ContactsTestSupport.start();
        ContactsTestSupport.login("13800000001", "alice123");
        Activity requests = Robolectric.buildActivity(ExtraFriendRecommendActivity.class).setup().get();
        Intent invite = new Intent("com.galvonex.share.invitejoingroup");
        int listening = shadowOf(requests.getApplication()).getReceiversForIntent(invite).size();
        // the title's add button opens the phone-contact selector
        requests.findViewById(R.id.btn_right).performClick();
        Intent intent;
        do {
            intent = shadowOf(requests).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        assertEquals(com.galvonex.contact.MobileContactSelectorActivity.class.getName(), intent.getComponent().getClassName());
        org.robolectric.android.controller.ActivityController<com.galvonex.contact.MobileContactSelectorActivity> selector =
                Robolectric.buildActivity(com.galvonex.contact.MobileContactSelectorActivity.class, intent).setup();
        assertEquals(listening + 1, shadowOf(requests.getApplication()).getReceiversForIntent(invite).size());
        selector.pause().stop().destroy();
        // a closed selector no longer gets the WeChat invite result
        assertEquals(listening, shadowOf(requests.getApplication()).getReceiversForIntent(invite).size());
    }

    @Test
    public void cANumberWithNoAccountGetsTheRequestTypedInTheSendDialog() throws Exception {
        StubServer server = ContactsTestSupport.start();
        ContactsTestSupport.login("13800000001", "alice123");

        Activity outside = Robolectric.buildActivity(OutSideFriendsActivity.class).setup().get();
        outside.findViewById(R.id.ll_editmodel_input_phonenumber).performClick();
        Intent intent;
        do {
            intent = shadowOf(outside).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        Activity invite = Robolectric.buildActivity(InvitesPhoneNumberActivity.class, intent).setup().get();
        // no user has Zoe's number: the stand-in's check answers 1001, and a dialog offers to send her a request
        ((EditText) invite.findViewById(R.id.input_phone)).setText("13900000009");
        invite.findViewById(R.id.btn_invites).performClick();
        String send = invite.getString(R.string.dialog_extfriend_apply_send);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), send) != null);
        android.app.Dialog ask = ShadowDialog.getLatestDialog();
        EditText message = (EditText) ask.findViewById(R.id.mydialog_edit);
        assertNotNull("the send dialog takes the request's message", message);
        message.setText("Alice from Northwind Trading");
        findText(ask.getWindow().getDecorView(), send).performClick();
        waitFor(() -> server.lastLog("404 POST /openaccess/extcontact/sendVerifyMsg") != null);
        String sent = server.lastLog("404 POST /openaccess/extcontact/sendVerifyMsg");
        assertTrue(sent, sent.contains("\"phone\":\"13900000009\"") && sent.contains("Alice from Northwind Trading"));
    }
}
