package com.dornemex.eas.eclite.ui.invites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dornemex.store.prefs.AppPrefs;
import com.galvonex.contact.personselected.CreateGroupTest;
import com.galvonex.imsdk.mars.service.MarsServiceNative;
import com.galvonex.scan.CameraFetureBizActivity;
import com.galvonex.ui.activity.CompanyIntroduceActivity;
import com.hqy.yzj.R;
import com.melvenix.android.config.LogoutHelper;
import com.melvenix.android.ui.activity.InviteColleagueActivity;
import com.melvenix.android.ui.activity.InviteWebImportActivity;
import com.melvenix.android.ui.activity.MyCompanyActivity;
import com.melvenix.android.ui.activity.MyCompanyTest;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;
import com.melvenix.android.util.IntentHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Inviting a colleague by phone: the stand-in keeps the invitation, and the invited user joins. */
@RunWith(RobolectricTestRunner.class)
public class InviteColleagueTest {

    @Before
    public void setUp() throws Exception {
        StubServer.startFresh();
        startLoggedOut();
    }

    private static void startLoggedOut() {
        Application app = RuntimeEnvironment.getApplication();
        Intent mars = new Intent(app, MarsServiceNative.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(mars, mars.getComponent(),
                Robolectric.buildService(MarsServiceNative.class, mars).create().get().onBind(mars));
        LogoutHelper.logout(app);
        AppPrefs.getInstance().putString("login_user_name", "");
    }

    private static String dialogTexts() {
        return ShadowDialog.getLatestDialog() == null ? "" : MyCompanyTest.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /**
     * The phone's address book (phone rows of the contacts provider): Bob (Northwind Trading), Erin
     * (Northwind Trading and Labs) and Zoe, who has no account.
     */
    public static class AddressBook extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(projection);
            for (String[] person : new String[][] {{"1", "Bob Li", "13800000002", "B"},
                    {"2", "Erin Sun", "13800000005", "E"}, {"3", "Zoe Park", "13900000009", "Z"}}) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < row.length; i++) {
                    String column = projection[i];
                    row[i] = column.equals(Phone.DISPLAY_NAME) ? person[1] : column.equals(Phone.NUMBER) ? person[2]
                            : column.equals(Phone.SORT_KEY_PRIMARY) ? person[3]
                            : column.equals(Phone.MIMETYPE) ? Phone.CONTENT_ITEM_TYPE : person[0];
                }
                c.addRow(row);
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void phoneContactsWithAnAccountInTheCompanyNeedNoInvitation() throws Exception {
        Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
        HomeMainFragmentActivity home = CreateGroupTest.logIn("13800000001", "alice123");
        IntentHelper.openInviteColleague(home, "me");
        InviteColleagueActivity ways = Robolectric.buildActivity(InviteColleagueActivity.class, MyCompanyTest.next(home)).setup().get();
        String joined = ways.getString(R.string.extfriend_recommend_have_add);
        String[] rows = MyCompanyTest.rows(ways.findViewById(R.id.invite_local_contact_listview), joined);
        // the phones went up encrypted; Bob and Erin are members of Northwind Trading, Zoe has no account
        assertEquals("address book of u1 : 3 phones, 2 users", StubServer.get().lastLog("address book of"));
        // the list's first row is the header of the invite ways
        assertEquals(String.join("|", rows), 4, rows.length);
        assertEquals("[" + joined + "][13800000002][Bob Li][B]", rows[1]);
        assertEquals("[" + joined + "][13800000005][Erin Sun][E]", rows[2]);
        assertEquals("[" + ways.getString(R.string.extfriend_recommend_add) + "][13900000009][Zoe Park][Z]", rows[3]);
    }

    @Test
    public void webImportOpensTheScannerAfterItsNotice() throws Exception {
        HomeMainFragmentActivity home = CreateGroupTest.logIn("13800000001", "alice123");
        IntentHelper.openInviteColleague(home, "me");
        InviteColleagueActivity ways = Robolectric.buildActivity(InviteColleagueActivity.class, MyCompanyTest.next(home)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ways.findViewById(R.id.invite_item_webimport).performClick();
        Intent guide = MyCompanyTest.next(ways);
        assertEquals(InviteWebImportActivity.class.getName(), guide.getComponent().getClassName());
        InviteWebImportActivity screen = Robolectric.buildActivity(InviteWebImportActivity.class, guide).setup().get();
        screen.findViewById(R.id.invite_web_import_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialogTexts(), dialogTexts().contains(screen.getString(R.string.invite_web_import_dialog_content)));
        assertTrue(MyCompanyTest.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), screen.getString(R.string.ext_114)));
        assertEquals(CameraFetureBizActivity.class.getName(), MyCompanyTest.next(screen).getComponent().getClassName());
        assertEquals(screen.getString(R.string.invite_web_import_btn_reset), ((TextView) screen.findViewById(R.id.invite_web_import_btn)).getText().toString());
    }

    @Test
    public void theInviteScreenTakesADepartmentPickedFromTheCompanysTree() throws Exception {
        HomeMainFragmentActivity home = CreateGroupTest.logIn("13800000001", "alice123");
        IntentHelper.openInviteColleague(home, "me");
        InviteColleagueActivity ways = Robolectric.buildActivity(InviteColleagueActivity.class, MyCompanyTest.next(home)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ways.findViewById(R.id.invite_item_mobile).performClick();
        InvitesPhoneNumberActivity screen = Robolectric.buildActivity(InvitesPhoneNumberActivity.class, MyCompanyTest.next(ways)).setup().get();
        screen.findViewById(R.id.rl_department_select).performClick();
        Intent pick = MyCompanyTest.next(screen);
        assertEquals(DepartmentSelectActivity.class.getName(), pick.getComponent().getClassName());

        // the tree opens at the company's top department; a tap goes down to its departments
        DepartmentSelectActivity tree = Robolectric.buildActivity(DepartmentSelectActivity.class, pick).setup().get();
        ListView list = tree.findViewById(R.id.department_list_view);
        String[] rows = MyCompanyTest.rows(list, "Northwind Trading");
        assertEquals(String.join("|", rows), 1, rows.length);
        list.getAdapter().getView(0, null, list).performClick();
        rows = MyCompanyTest.rows(list, "Engineering");
        assertEquals(String.join("|", rows), 2, rows.length);
        assertTrue(rows[0], rows[0].contains("[Sales]"));
        // Sales has no departments under it: a tap picks it, and the button hands it back
        list.getAdapter().getView(0, null, list).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        tree.findViewById(R.id.tv_department_bottom_btn_new).performClick();
        assertTrue(tree.isFinishing());
        assertEquals("d2", shadowOf(tree).getResultIntent().getStringExtra("department_id"));
        shadowOf(screen).receiveResult(pick, shadowOf(tree).getResultCode(), shadowOf(tree).getResultIntent());
        assertEquals("Sales", ((TextView) screen.findViewById(R.id.tv_department_name)).getText().toString());

        ((EditText) screen.findViewById(R.id.input_phone)).setText("13900000009");
        ((EditText) screen.findViewById(R.id.input_name)).setText("Zoe Park");
        screen.findViewById(R.id.btn_invites).performClick();
        for (long end = System.currentTimeMillis() + 30000; StubServer.get().lastLog("invite ") == null
                && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("invite 13900000009 (Zoe Park) to 10109 by u1", StubServer.get().lastLog("invite "));
    }

    @Test
    public void anInvitedPhoneSeesTheCompanyAndJoinsIt() throws Exception {
        CreateGroupTest.logIn("13800000001", "alice123");
        HomeMainFragmentActivity home = MyCompanyTest.switchTo("Northwind Labs");
        IntentHelper.openInviteColleague(home, "me");
        Intent invite = MyCompanyTest.next(home);
        assertEquals(InviteColleagueActivity.class.getName(), invite.getComponent().getClassName());
        InviteColleagueActivity ways = Robolectric.buildActivity(InviteColleagueActivity.class, invite).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ways.findViewById(R.id.invite_item_mobile).performClick();
        Intent byPhone = MyCompanyTest.next(ways);
        assertEquals(InvitesPhoneNumberActivity.class.getName(), byPhone.getComponent().getClassName());

        InvitesPhoneNumberActivity screen = Robolectric.buildActivity(InvitesPhoneNumberActivity.class, byPhone).setup().get();
        // an empty number is refused by the screen: nothing is sent
        screen.findViewById(R.id.btn_invites).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(screen.getString(R.string.contact_error_invitenumber_input_empty), ShadowToast.getTextOfLatestToast());
        assertNull(StubServer.get().lastLog("invite "));

        ((EditText) screen.findViewById(R.id.input_phone)).setText("13800000002");
        ((EditText) screen.findViewById(R.id.input_name)).setText("Bob Li");
        screen.findViewById(R.id.btn_invites).performClick();
        String expected = screen.getString(R.string.invite_colleague_errorCode5018);
        for (long end = System.currentTimeMillis() + 30000; !dialogTexts().contains(expected)
                && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("invite 13800000002 (Bob Li) to 10233 by u1", StubServer.get().lastLog("invite "));
        // Bob already has an account: the screen says the invitation was sent
        assertTrue(dialogTexts(), dialogTexts().contains(expected));

        // Bob's companies list the company that invited him; he opens it and joins at once
        startLoggedOut();
        CreateGroupTest.logIn("13800000002", "bob123");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyCompanyActivity.class);
        intent.putExtra("BUNDLE_MYCOMPANY_FROMMe", true);
        MyCompanyActivity mine = Robolectric.buildActivity(MyCompanyActivity.class, intent).setup().get();
        ListView list = mine.findViewById(R.id.my_company_listview);
        String[] rows = MyCompanyTest.rows(list, "Northwind Labs");
        int row = 0;
        while (row < rows.length && !rows[row].contains("Northwind Labs")) {
            row++;
        }
        assertTrue(String.join("", rows), row < rows.length);
        list.performItemClick(null, row + list.getHeaderViewsCount(), row);
        Intent introduce = MyCompanyTest.next(mine);
        assertEquals(CompanyIntroduceActivity.class.getName(), introduce.getComponent().getClassName());
        CompanyIntroduceActivity company = Robolectric.buildActivity(CompanyIntroduceActivity.class, introduce).setup().get();
        company.findViewById(R.id.company_introduce_btn_join).performClick();
        Intent joined = MyCompanyTest.next(company);
        assertEquals("invitation accepted by u2 : 10233", StubServer.get().lastLog("invitation accepted"));
        assertEquals(MyCompanyActivity.class.getName(), joined.getComponent().getClassName());
        assertTrue(StubServer.get().state().findUser("13800000002").networks.contains("10233"));
    }
}
