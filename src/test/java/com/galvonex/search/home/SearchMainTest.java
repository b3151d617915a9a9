package com.galvonex.search.home;

import static com.galvonex.contact.ContactsTestSupport.findText;
import static com.galvonex.contact.ContactsTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.galvonex.contact.ContactsTestSupport;
import com.galvonex.contact.personselected.CreateGroupTest;
import com.galvonex.contact.xtuserinfo.XTUserInfoFragmentNewActivity;
import com.galvonex.search.navigation.SearchNavigator;
import com.hqy.yzj.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;


/** The search from the message tab: a word finds people, each result opening its screen. */
@RunWith(RobolectricTestRunner.class)
public class SearchMainTest {

    @Test
    public void aNameFindsThePersonAndTheResultOpensTheirPage() throws Exception {
        ContactsTestSupport.start();
        Activity home = CreateGroupTest.logIn("13800000001", "alice123");
        SearchNavigator.openSearchMain(home, true, false);
        Intent next = CreateGroupTest.nextActivity(home);
        while (next != null && next.getComponent() == null) {
            next = CreateGroupTest.nextActivity(home);
        }
        assertEquals(SearchMainActivity.class.getName(), next.getComponent().getClassName());
        Activity search = Robolectric.buildActivity(SearchMainActivity.class, next).setup().get();
        ContactsTestSupport.idle();
        // the Contacts tab
        ((android.support.v4.view.ViewPager) search.findViewById(R.id.search_main_vp)).setCurrentItem(1);
        ContactsTestSupport.idle();
        ((EditText) search.findViewById(R.id.search_main_et)).setText("Carol");
        View root = search.getWindow().getDecorView();
        waitFor(() -> findText(root, "Carol Wang") != null);
        // the tab's list: Carol's row opens her page
        ListView list = null;
        for (View v = findText(root, "Carol Wang"); list == null; v = (View) v.getParent()) {
            if (v.getParent() instanceof ListView) {
                list = (ListView) v.getParent();
                list.performItemClick(v, list.getPositionForView(v), 0);
            }
        }
        ContactsTestSupport.idle();
        Intent page = shadowOf(search).getNextStartedActivity();
        assertEquals(XTUserInfoFragmentNewActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(StubServer.get().lastLog("POST /openaccess/contacts/searchInfoForMobileEnd") != null);
    }

    @Test
    public void theAllTabFindsAPersonAndTheGroupsTabAGroup() throws Exception {
        ContactsTestSupport.start();
        Activity home = CreateGroupTest.logIn("13800000001", "alice123");
        SearchNavigator.openSearchMain(home, true, false);
        Intent next = CreateGroupTest.nextActivity(home);
        while (next != null && next.getComponent() == null) {
            next = CreateGroupTest.nextActivity(home);
        }
        Activity search = Robolectric.buildActivity(SearchMainActivity.class, next).setup().get();
        ContactsTestSupport.idle();
        android.support.v4.view.ViewPager pager = search.findViewById(R.id.search_main_vp);
        View root = search.getWindow().getDecorView();
        pager.setCurrentItem(0);
        ContactsTestSupport.idle();
        ((EditText) search.findViewById(R.id.search_main_et)).setText("Erin");
        waitFor(() -> findText(root, "Erin Sun") != null);
        pager.setCurrentItem(2);
        ContactsTestSupport.idle();
        ((EditText) search.findViewById(R.id.search_main_et)).setText("Sales");
        waitFor(() -> findText(root, "Sales Team") != null);
    }

    @Test
    public void aWordFindsTheChatRecordsOfAGroup() throws Exception {
        ContactsTestSupport.start();
        Activity home = CreateGroupTest.logIn("13800000001", "alice123");
        // the chat's "search chat history"
        SearchNavigator.openGroupSearch(home, "g-sales", null, "Sales Team", false);
        Intent next = CreateGroupTest.nextActivity(home);
        assertEquals(com.galvonex.search.ingroup.SearchInGroupActivity.class.getName(), next.getComponent().getClassName());
        Activity search = Robolectric.buildActivity(com.galvonex.search.ingroup.SearchInGroupActivity.class, next).setup().get();
        ContactsTestSupport.idle();
        ((EditText) search.findViewById(R.id.search_in_group_et)).setText("friday");
        View root = search.getWindow().getDecorView();
        waitFor(() -> !records(root).isEmpty());
        assertEquals("[The weekly meeting moves to Friday.]", records(root).toString());
    }

    @Test
    public void aWordFindsAFileSentIntoAGroup() throws Exception {
        ContactsTestSupport.start();
        Activity home = CreateGroupTest.logIn("13800000001", "alice123");
        SearchNavigator.openSearchMain(home, true, false);
        Intent next = CreateGroupTest.nextActivity(home);
        while (next != null && next.getComponent() == null) {
            next = CreateGroupTest.nextActivity(home);
        }
        Activity search = Robolectric.buildActivity(SearchMainActivity.class, next).setup().get();
        ContactsTestSupport.idle();
        // the Files tab: Bob's plan in the sales group
        ((android.support.v4.view.ViewPager) search.findViewById(R.id.search_main_vp)).setCurrentItem(3);
        ContactsTestSupport.idle();
        ((EditText) search.findViewById(R.id.search_main_et)).setText("plan");
        View root = search.getWindow().getDecorView();
        waitFor(() -> records(root).contains("Sales plan 2027.docx"));
    }

    @Test
    public void aGroupsRecordListShowsThatGroupsHits() throws Exception {
        ContactsTestSupport.start();
        Activity home = CreateGroupTest.logIn("13800000001", "alice123");
        // what a chat-record hit with two matches in the sales group opens
        com.galvonex.search.SearchParam param = new com.galvonex.search.SearchParam();
        param.setKeyWord("the");
        param.setSearchGroupChat(true);
        param.setMessageNumFound(2);
        param.setGroupId("g-sales");
        param.setGroupName("Sales Team");
        Intent intent = new Intent(home, com.galvonex.search.groupchat.SearchGroupChatRecordMoreActivity.class);
        intent.putExtra("search_param", param);
        Activity more = Robolectric.buildActivity(com.galvonex.search.groupchat.SearchGroupChatRecordMoreActivity.class, intent).setup().get();
        View root = more.getWindow().getDecorView();
        waitFor(() -> !records(root).isEmpty());
        assertEquals("[The weekly meeting moves to Friday., The agenda is in the shared folder.]", records(root).toString());
    }

    @Test
    public void aGroupsRecordListKeepsEarlierPagesWhenItLoadsMore() throws Exception {
        ContactsTestSupport.start();
        Activity home = CreateGroupTest.logIn("13800000001", "alice123");
        // eleven hits: ten on the first page, one on the next
        for (int i = 1; i <= 11; i++) {
            postAs("13800000002", "/xuntong/ecLite/convers/send.action",
                    "{\"groupId\":\"g-sales\",\"msgType\":2,\"content\":\"Minutes part " + i + "\"}");
        }
        com.galvonex.search.SearchParam param = new com.galvonex.search.SearchParam();
        param.setKeyWord("minutes");
        param.setSearchGroupChat(true);
        param.setMessageNumFound(11);
        param.setGroupId("g-sales");
        param.setGroupName("Sales Team");
        Intent intent = new Intent(home, com.galvonex.search.groupchat.SearchGroupChatRecordMoreActivity.class);
        intent.putExtra("search_param", param);
        Activity more = Robolectric.buildActivity(com.galvonex.search.groupchat.SearchGroupChatRecordMoreActivity.class, intent).setup().get();
        View root = more.getWindow().getDecorView();
        waitFor(() -> records(root).size() == 10);
        // scrolled to the end, the list loads the next page
        ListView list = more.findViewById(R.id.search_listview);
        list.setSelectionFromTop(list.getCount() - 2, list.getHeight() / 2 - list.getChildAt(0).getHeight());
        waitFor(() -> records(root).size() != 10);
        assertEquals(11, records(root).size());
    }

    /** A request of another member to the stand-in, with that member's own session. */
    private static void postAs(String phone, String path, String json) throws Exception {
        stubserver.Store.Session session = StubServer.get().state().startSession(StubServer.get().state().findUser(phone), null);
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:" + StubServer.PORT + path).openConnection();
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        c.setRequestProperty("Content-Type", "application/json");
        c.setRequestProperty("openToken", session.openToken);
        try (java.io.OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
    }

    /** The chat records (and chat files) that the lists under the view hold. */
    private static java.util.List<String> records(View v) {
        java.util.List<String> out = new java.util.ArrayList<>();
        if (v instanceof ListView && ((ListView) v).getAdapter() != null) {
            android.widget.ListAdapter a = ((ListView) v).getAdapter();
            for (int i = 0; i < a.getCount(); i++) {
                if (a.getItem(i) instanceof com.melvenix.android.domain.SearchResult
                        && ((com.melvenix.android.domain.SearchResult) a.getItem(i)).message != null) {
                    out.add(((com.melvenix.android.domain.SearchResult) a.getItem(i)).message.content);
                }
            }
        }
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            out.addAll(records(((android.view.ViewGroup) v).getChildAt(i)));
        }
        return out;
    }
}
