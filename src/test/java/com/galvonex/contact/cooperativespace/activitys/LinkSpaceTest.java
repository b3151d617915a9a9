package com.galvonex.contact.cooperativespace.activitys;

import static com.galvonex.contact.ContactsTestSupport.findText;
import static com.galvonex.contact.ContactsTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.dornemex.eas.eclite.model.MenuItem;
import com.dornemex.eas.eclite.ui.NewsWebViewActivity;
import com.dornemex.xuntong.lightapp.runtime.LightAppLauncher;
import com.dornemex.xuntong.lightapp.runtime.LightAppSession;
import com.galvonex.contact.ContactsTestSupport;
import com.galvonex.contact.LocalMobileContactActivty;
import com.dornemex.eas.eclite.ui.invites.InviteColleagueTest;
import com.galvonex.contact.personselected.PersonContactsSelectActivity;
import com.hqy.yzj.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Linked spaces: the picker asked for with the ecosphere lists the company's spaces and a space its partners. */
@RunWith(RobolectricTestRunner.class)
public class LinkSpaceTest {

    private static Intent started(Activity from) {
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
    public void theCompanysSpacesAndASpacesPartnersAreListed() throws Exception {
        LightAppSession.loginAs("13800000001", "alice123");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MenuItem item = new MenuItem();
        item.setAppid("101");
        item.setName("Expense Report");
        LightAppLauncher.openLightApp(host, item);
        NewsWebViewActivity app = Robolectric.buildActivity(NewsWebViewActivity.class, started(host)).setup().get();
        WebView web = LightAppSession.webViewOf(app);
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        LightAppSession.send(web, "selectPersons", "{\"isMulti\":true,\"isShowEcosphere\":true}");
        Intent pickerIntent = started(app);
        Activity picker = Robolectric.buildActivity(PersonContactsSelectActivity.class, pickerIntent).setup().get();
        // the row shows once the stand-in says Alice's company has linked spaces
        View spacesRow = picker.findViewById(R.id.ll_linkspace_root);
        waitFor(() -> spacesRow.getVisibility() == View.VISIBLE);
        spacesRow.performClick();
        Intent listIntent = started(picker);
        assertEquals(LinkSpaceListActivity.class.getName(), listIntent.getComponent().getClassName());
        Activity spaces = Robolectric.buildActivity(LinkSpaceListActivity.class, listIntent).setup().get();
        ListView spaceList = spaces.findViewById(R.id.contact_linkspace_lv);
        waitFor(() -> spaceList.getAdapter().getCount() == 1);
        waitFor(() -> findText(spaceList, "Northwind Supply Chain") != null && findText(spaceList, "2") != null);
        // the name filter runs on the loaded list
        ((android.widget.EditText) spaces.findViewById(R.id.txtSearchedit)).setText("Retail");
        ContactsTestSupport.idle();
        assertEquals(View.VISIBLE, spaces.findViewById(R.id.tv_empty_data).getVisibility());
        ((android.widget.EditText) spaces.findViewById(R.id.txtSearchedit)).setText("");
        ContactsTestSupport.idle();

        spaceList.performItemClick(null, 0, 0);
        Intent partnersIntent = started(spaces);
        assertEquals(LinkSpacePartnersActivity.class.getName(), partnersIntent.getComponent().getClassName());
        Activity partners = Robolectric.buildActivity(LinkSpacePartnersActivity.class, partnersIntent).setup().get();
        ListView partnerList = partners.findViewById(R.id.contact_linkspace_lv);
        waitFor(() -> findText(partnerList, "Contoso Parts") != null && findText(partnerList, "Fabrikam Logistics") != null);
        ((android.widget.EditText) partners.findViewById(R.id.txtSearchedit)).setText("Fabrikam");
        waitFor(() -> findText(partnerList, "Contoso Parts") == null && findText(partnerList, "Fabrikam Logistics") != null);
        assertNull(findText(partnerList, "Contoso Parts"));
    }

    @Test
    public void phoneContactsPickedInALightAppGoBackToItsPage() throws Exception {
        Robolectric.setupContentProvider(InviteColleagueTest.AddressBook.class, ContactsContract.AUTHORITY);
        LightAppSession.loginAs("13800000001", "alice123");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MenuItem item = new MenuItem();
        item.setAppid("101");
        item.setName("Expense Report");
        LightAppLauncher.openLightApp(host, item);
        NewsWebViewActivity app = Robolectric.buildActivity(NewsWebViewActivity.class, started(host)).setup().get();
        WebView web = LightAppSession.webViewOf(app);
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        String call = LightAppSession.send(web, "selectMobileContact", "{\"isMulti\":true,\"min\":1,\"max\":2}");
        Intent bookIntent = started(app);
        assertEquals(LocalMobileContactActivty.class.getName(), bookIntent.getComponent().getClassName());
        Activity book = Robolectric.buildActivity(LocalMobileContactActivty.class, bookIntent).setup().get();
        ListView list = book.findViewById(R.id.lv_cloudhub_all);
        int header = list.getHeaderViewsCount();
        // the device's three contacts are listed, each row with its name and number; nothing goes to the stand-in
        waitFor(() -> list.getAdapter().getCount() == header + 3 + list.getFooterViewsCount());
        StringBuilder rows = new StringBuilder();
        for (int i = header; i < header + 3; i++) {
            rows.append(ContactsTestSupport.texts(list.getAdapter().getView(i, null, list)));
        }
        assertEquals("[Bob Li, 13800000002, B][Erin Sun, 13800000005, E][Zoe Park, 13900000009, Z]", rows.toString());
        // the rows are short enough for all three to be laid out on the screen
        waitFor(() -> list.getChildCount() >= header + 3);
        for (String name : new String[] {"Bob Li", "Zoe Park"}) {
            for (int i = 0; i < list.getAdapter().getCount() - header - list.getFooterViewsCount(); i++) {
                if (name.equals(((com.melvenix.android.domain.PhoneContact) list.getAdapter().getItem(i + header)).getName())) {
                    list.performItemClick(null, i + header, 0);
                }
            }
        }
        android.widget.TextView confirm = book.findViewById(R.id.confirm_btn);
        assertEquals(book.getString(R.string.personcontactselect_btn_text_with_size, 2), confirm.getText().toString());
        confirm.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(book).getResultCode());
        shadowOf(app).receiveResult(bookIntent, Activity.RESULT_OK, shadowOf(book).getResultIntent());
        JSONObject answer = LightAppSession.answerTo(web, call);
        JSONArray contacts = answer.getJSONObject("data").getJSONArray("contacts");
        assertEquals(2, contacts.length());
        assertEquals("Bob Li 13800000002, Zoe Park 13900000009",
                contacts.getJSONObject(0).getString("name") + " " + contacts.getJSONObject(0).getString("phone") + ", "
                        + contacts.getJSONObject(1).getString("name") + " " + contacts.getJSONObject(1).getString("phone"));
    }

    @Test
    public void aRolesMembersAreListedAndOneOpensTheirPage() throws Exception {
        LightAppSession.loginAs("13800000001", "alice123");
        // the roles' screen lists the company's role groups; a group lists its roles, a role its members
        Activity groups = Robolectric.buildActivity(com.galvonex.contact.role.activitys.RoleGroupsMainActivity.class).setup().get();
        ListView groupList = groups.findViewById(R.id.mListView);
        int groupHeader = groupList.getHeaderViewsCount();
        waitFor(() -> groupList.getAdapter() != null && groupList.getAdapter().getCount() > groupHeader);
        assertEquals("[Roles, Positions, 2]", ContactsTestSupport.texts(groupList.getAdapter().getView(groupHeader, null, groupList)).toString());
        groupList.performItemClick(null, groupHeader, 0);
        Intent infoIntent = started(groups);
        Activity info = Robolectric.buildActivity(com.galvonex.contact.role.activitys.RoleGroupInfoActivity.class, infoIntent).setup().get();
        ListView roleList = info.findViewById(R.id.mListView);
        int roleHeader = roleList.getHeaderViewsCount();
        waitFor(() -> roleList.getAdapter() != null && roleList.getAdapter().getCount() >= roleHeader + 2);
        StringBuilder roleRows = new StringBuilder();
        for (int i = roleHeader; i < roleHeader + 2; i++) {
            roleRows.append(ContactsTestSupport.texts(roleList.getAdapter().getView(i, null, roleList)));
        }
        assertEquals("[Sales, 2][Managers, 1]", roleRows.toString());
        roleList.performItemClick(null, roleHeader, 0);
        Intent intent = started(info);
        assertEquals("r1", intent.getStringExtra("intent_roleid"));
        Activity members = Robolectric.buildActivity(com.galvonex.contact.role.activitys.RoleAllPersonsActivity.class, intent).setup().get();
        ListView list = members.findViewById(R.id.mListView);
        int header = list.getHeaderViewsCount();
        waitFor(() -> list.getAdapter().getCount() == header + 2 + list.getFooterViewsCount());
        StringBuilder rows = new StringBuilder();
        for (int i = header; i < header + 2; i++) {
            rows.append(ContactsTestSupport.texts(list.getAdapter().getView(i, null, list)));
        }
        assertEquals("[Bob Li, Sales Lead][Erin Sun, Account Manager]", rows.toString());
        list.performItemClick(null, header + 1, 0);
        Intent page = started(members);
        assertEquals(com.galvonex.contact.xtuserinfo.XTUserInfoFragmentNewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("u5", page.getStringExtra("userId"));
    }
}
