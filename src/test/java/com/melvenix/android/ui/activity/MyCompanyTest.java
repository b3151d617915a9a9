package com.melvenix.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dornemex.account.login.LoginHelper;
import com.galvonex.account.login.activity.LoginActivity;
import com.galvonex.contact.personselected.CreateGroupTest;
import com.galvonex.ui.activity.CompanyIntroduceActivity;
import com.galvonex.imsdk.mars.service.MarsServiceNative;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.hqy.yzj.R;
import com.melvenix.android.config.LogoutHelper;
import com.dornemex.store.prefs.AppPrefs;
import com.dornemex.eas.eclite.ui.invites.InviteColleagueTest;
import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicReference;

import stubserver.StubServer;

/**
 * My companies, opened from the me tab: the list shows each company the user belongs to, and a tap
 * on another one switches the session to it.
 */
@RunWith(RobolectricTestRunner.class)
public class MyCompanyTest {

    @Before
    public void setUp() throws Exception {
        StubServer.startFresh();
        Application app = RuntimeEnvironment.getApplication();
        Intent mars = new Intent(app, MarsServiceNative.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(mars, mars.getComponent(),
                Robolectric.buildService(MarsServiceNative.class, mars).create().get().onBind(mars));
        // the app keeps a login in static state across tests: each starts logged out, as a first run
        LogoutHelper.logout(app);
        AppPrefs.getInstance().putString("login_user_name", "");
    }

    public static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView) {
            sb.append('[').append(((TextView) v).getText()).append(']');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    @Test
    public void myCompaniesListsEachCompanyOfTheUser() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AtomicReference<NetworkResponse2> answer = new AtomicReference<>();
        LoginHelper.loginWithAccount(login, "", new LoginHelper.LoginCallback() {
            @Override
            public boolean onResultReceived(NetworkResponse2 response) {
                answer.set(response);
                return true;
            }
        }, "", "13800000001", "alice123");
        for (long end = System.currentTimeMillis() + 30000; answer.get() == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(answer.get().isSuccess());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyCompanyActivity.class);
        intent.putExtra("BUNDLE_MYCOMPANY_FROMMe", true);
        MyCompanyActivity screen = Robolectric.buildActivity(MyCompanyActivity.class, intent).setup().get();
        ListView list = screen.findViewById(R.id.my_company_listview);
        String shown = "";
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            StringBuilder sb = new StringBuilder();
            if (list.getAdapter() != null) {
                for (int i = 0; i < list.getAdapter().getCount(); i++) {
                    sb.append(texts(list.getAdapter().getView(i, null, list)));
                }
            }
            shown = sb.toString();
            if (shown.contains("Northwind Labs")) {
                break;
            }
        }
        assertTrue(shown, shown.contains("Northwind Trading") && shown.contains("Northwind Labs"));
    }

    /** The list's rows as texts, once a row shows the wanted text (or after the time limit). */
    public static String[] rows(ListView list, String wanted) throws InterruptedException {
        String[] rows = new String[0];
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            int n = list.getAdapter() == null ? 0 : list.getAdapter().getCount();
            rows = new String[n];
            for (int i = 0; i < n; i++) {
                rows[i] = texts(list.getAdapter().getView(i, null, list));
            }
            if (String.join("", rows).contains(wanted)) {
                break;
            }
        }
        return rows;
    }

    /** The next screen started, skipping permission requests; the looper clock runs on as it waits. */
    public static Intent next(android.app.Activity activity) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                return next;
            }
        }
        return null;
    }

    /**
     * Switches the logged-in user to the company of that name from my companies (opened from the
     * me tab) and opens the home screen that the switch starts.
     */
    public static HomeMainFragmentActivity switchTo(String company) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyCompanyActivity.class);
        intent.putExtra("BUNDLE_MYCOMPANY_FROMMe", true);
        MyCompanyActivity screen = Robolectric.buildActivity(MyCompanyActivity.class, intent).setup().get();
        ListView list = screen.findViewById(R.id.my_company_listview);
        String[] rows = rows(list, company);
        int row = 0;
        while (row < rows.length && !rows[row].contains(company)) {
            row++;
        }
        int position = row + list.getHeaderViewsCount();
        list.performItemClick(null, position, position);

        Intent switching = next(screen);
        assertEquals(SwitchCompanyActivity.class.getName(), switching.getComponent().getClassName());
        SwitchCompanyActivity switcher = Robolectric.buildActivity(SwitchCompanyActivity.class, switching).setup().get();
        Intent home = next(switcher);
        assertEquals(HomeMainFragmentActivity.class.getName(), home.getComponent().getClassName());
        HomeMainFragmentActivity reloaded = Robolectric.buildActivity(HomeMainFragmentActivity.class, home).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return reloaded;
    }

    @Test
    public void switchingToTheOtherCompanyReloadsHomeForIt() throws Exception {
        CreateGroupTest.logIn("13800000001", "alice123");
        assertEquals("10109", UserPrefs.getNetworkId());

        HomeMainFragmentActivity reloaded = switchTo("Northwind Labs");
        assertEquals("10233", UserPrefs.getNetworkId());
        assertEquals("10233", StubServer.get().state().sessions.get(UserPrefs.getToken()).eid);
        // the me tab names the company that the session is now for
        String shown = texts(reloaded.getWindow().getDecorView());
        assertTrue(shown, shown.contains("[Alice Chen][Northwind Labs]"));
    }

    /** Clicks the view of the tree that shows the text; false when there is none. */
    public static boolean click(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v.performClick();
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (click(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void aCompanyFoundByNameGetsTheUsersRequestToJoin() throws Exception {
        askToJoinLabs();
    }

    /** Bob finds Northwind Labs by name and asks to join it; my companies then lists his request. */
    private static MyCompanyActivity askToJoinLabs() throws Exception {
        CreateGroupTest.logIn("13800000002", "bob123");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyCompanyActivity.class);
        intent.putExtra("BUNDLE_MYCOMPANY_FROMMe", true);
        MyCompanyActivity mine = Robolectric.buildActivity(MyCompanyActivity.class, intent).setup().get();
        rows(mine.findViewById(R.id.my_company_listview), "Northwind Trading");
        mine.findViewById(R.id.tv_joincompany).performClick();
        Intent find = next(mine);
        assertEquals(FindCompanyActivity.class.getName(), find.getComponent().getClassName());
        FindCompanyActivity finder = Robolectric.buildActivity(FindCompanyActivity.class, find).setup().get();
        finder.findViewById(R.id.txtSearchedit).performClick();
        Intent search = next(finder);
        assertEquals(FindCompanySearchActivity.class.getName(), search.getComponent().getClassName());

        FindCompanySearchActivity searcher = Robolectric.buildActivity(FindCompanySearchActivity.class, search).setup().get();
        EditText keywords = searcher.findViewById(R.id.txtSearchedit);
        keywords.setText("labs");
        keywords.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView found = searcher.findViewById(R.id.find_company_search_listview);
        String[] rows = rows(found, "Northwind Labs");
        assertEquals(1, rows.length - found.getFooterViewsCount());
        assertTrue(rows[0], rows[0].contains("Northwind Labs"));
        found.performItemClick(null, found.getHeaderViewsCount(), 0);
        Intent introduce = next(searcher);
        assertEquals(CompanyIntroduceActivity.class.getName(), introduce.getComponent().getClassName());

        CompanyIntroduceActivity company = Robolectric.buildActivity(CompanyIntroduceActivity.class, introduce).setup().get();
        ((EditText) company.findViewById(R.id.company_introduce_edit_description)).setText("Bob from Sales");
        company.findViewById(R.id.company_introduce_btn_join).performClick();
        // the dialog names the company's manager; its confirm goes back to my companies, which lists the request
        String shown = "";
        for (long end = System.currentTimeMillis() + 30000; !shown.contains("Alice Chen")
                && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            shown = ShadowDialog.getLatestDialog() == null ? "" : texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        }
        assertEquals("join request from u2 to 10233 (SEARCH) : Bob from Sales", StubServer.get().lastLog("join request"));
        assertTrue(shown, shown.contains("Alice Chen"));
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(click(dialog, company.getString(R.string.confirm)));
        Intent back = next(company);
        assertEquals(MyCompanyActivity.class.getName(), back.getComponent().getClassName());
        MyCompanyActivity listed = Robolectric.buildActivity(MyCompanyActivity.class, back).setup().get();
        shown = String.join("", rows(listed.findViewById(R.id.my_company_listview), "Northwind Labs"));
        assertTrue(shown, shown.contains("Northwind Trading") && shown.contains("Northwind Labs"));
        return listed;
    }

    @Test
    public void aWaitingRequestRemindsTheManagersAndCanBeCancelled() throws Exception {
        MyCompanyActivity listed = askToJoinLabs();
        ListView list = listed.findViewById(R.id.my_company_listview);
        String[] rows = rows(list, "Northwind Labs");
        int row = 0;
        while (row < rows.length && !rows[row].contains("Northwind Labs")) {
            row++;
        }
        list.performItemClick(null, row + list.getHeaderViewsCount(), row);
        Intent introduce = next(listed);
        assertEquals(CompanyIntroduceActivity.class.getName(), introduce.getComponent().getClassName());
        CompanyIntroduceActivity company = Robolectric.buildActivity(CompanyIntroduceActivity.class, introduce).setup().get();
        company.findViewById(R.id.company_introduce_btn_rejoin).performClick();
        String reminded = company.getString(R.string.company_validate_dialog_tips_remind, "Alice Chen");
        String shown = "";
        for (long end = System.currentTimeMillis() + 30000; !shown.contains(reminded)
                && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            shown = ShadowDialog.getLatestDialog() == null ? "" : texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        }
        assertEquals("remind [u1] of the request from u2 to join 10233", StubServer.get().lastLog("remind"));
        assertTrue(shown, shown.contains(reminded));

        company.findViewById(R.id.company_cancle_apply).performClick();
        String cancelled = company.getString(R.string.company_validate_dialog_tips_cancel, "Northwind Labs");
        for (long end = System.currentTimeMillis() + 30000; !shown.contains(cancelled)
                && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            shown = ShadowDialog.getLatestDialog() == null ? "" : texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        }
        assertEquals("request from u2 to join 10233 cancelled", StubServer.get().lastLog("request from"));
        assertTrue(shown, shown.contains(cancelled));
        // the request is gone: my companies lists Northwind Trading only
        MyCompanyActivity mine = Robolectric.buildActivity(MyCompanyActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyCompanyActivity.class).putExtra("BUNDLE_MYCOMPANY_FROMMe", true)).setup().get();
        shown = String.join("", rows(mine.findViewById(R.id.my_company_listview), "Northwind Trading"));
        assertTrue(shown, shown.contains("Northwind Trading") && !shown.contains("Northwind Labs"));
    }

    @Test
    public void findCompanyListsTheCompaniesOfThePhonesContacts() throws Exception {
        Robolectric.setupContentProvider(InviteColleagueTest.AddressBook.class, ContactsContract.AUTHORITY);
        CreateGroupTest.logIn("13800000002", "bob123");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyCompanyActivity.class);
        intent.putExtra("BUNDLE_MYCOMPANY_FROMMe", true);
        MyCompanyActivity mine = Robolectric.buildActivity(MyCompanyActivity.class, intent).setup().get();
        rows(mine.findViewById(R.id.my_company_listview), "Northwind Trading");
        mine.findViewById(R.id.tv_joincompany).performClick();
        FindCompanyActivity finder = Robolectric.buildActivity(FindCompanyActivity.class, next(mine)).setup().get();
        finder.findViewById(R.id.btn_agree_find).performClick();
        String[] rows = rows(finder.findViewById(R.id.find_company_listview), "Northwind Labs");
        // Erin, in Bob's address book, is at both companies; Zoe has no account
        assertEquals("companies of the contacts of u2 : [10109, 10233]", StubServer.get().lastLog("companies of the contacts"));
        assertEquals(String.join("|", rows), 2, rows.length);
        assertTrue(rows[1], rows[1].contains("[Northwind Labs]")
                && rows[1].contains(finder.getString(R.string.find_company_tips_users_count, 1)));
    }

    @Test
    public void anAdminAppliesToAuthenticateTheCompany() throws Exception {
        CreateGroupTest.logIn("13800000001", "alice123");
        // the app link opens the authentication screen through home
        StartActivity start = Robolectric.buildActivity(StartActivity.class,
                new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("cloudhub://enterpriseauth"))).setup().get();
        HomeMainFragmentActivity home = Robolectric.buildActivity(HomeMainFragmentActivity.class, next(start)).setup().get();
        Intent open = next(home);
        assertEquals(CompanyAuthenticationActivity.class.getName(), open.getComponent().getClassName());
        CompanyAuthenticationActivity screen = Robolectric.buildActivity(CompanyAuthenticationActivity.class, open).setup().get();
        TextView button = screen.findViewById(R.id.authentication_main_bottom);
        String apply = screen.getString(R.string.company_authentication_apply_auth);
        for (long end = System.currentTimeMillis() + 30000; !apply.contentEquals(button.getText())
                && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        button.performClick();
        Intent types = next(screen);
        EnterpriseAuthTypeActivity typeList = Robolectric.buildActivity(EnterpriseAuthTypeActivity.class, types).setup().get();
        ListView list = typeList.findViewById(R.id.listview);
        list.getAdapter().getView(0, null, list).findViewById(R.id.ll_clicked).performClick();
        Intent form = next(typeList);
        EnterpriseAuthInputActivity input = Robolectric.buildActivity(EnterpriseAuthInputActivity.class, form).setup().get();
        // the code and the applicant are required: nothing is sent without them
        ((EditText) input.findViewById(R.id.et_company_name)).setText("Northwind Trading Ltd");
        input.findViewById(R.id.btn_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(input.getString(R.string.enterprise_auth_input_required), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        ((EditText) input.findViewById(R.id.et_organ_code)).setText("91310000MA1K000001");
        ((EditText) input.findViewById(R.id.et_applyer)).setText("Alice Chen");
        input.findViewById(R.id.btn_submit).performClick();
        for (long end = System.currentTimeMillis() + 30000; !input.isFinishing() && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("authentication of 10109 asked by u1 : Northwind Trading Ltd / 91310000MA1K000001 / Alice Chen",
                StubServer.get().lastLog("authentication of"));
        // the result goes back past the type screen; the status reloads as under review
        shadowOf(screen).receiveResult(types, android.app.Activity.RESULT_OK, null);
        String checking = screen.getString(R.string.company_authentication_checking);
        for (long end = System.currentTimeMillis() + 30000; !checking.contentEquals(button.getText())
                && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(checking, button.getText().toString());
        assertTrue(!button.isEnabled());
    }
}
