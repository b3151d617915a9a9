package com.galvonex.account.login.activity;

import static com.galvonex.account.login.activity.SmsCodeLoginTest.requestCode;
import static com.galvonex.account.login.activity.SmsCodeLoginTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.model.CodeNameItem;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.hqy.yzj.R;
import com.melvenix.android.config.LogoutHelper;
import com.dornemex.store.prefs.AppPrefs;
import com.galvonex.guide.GuideActivity;
import com.galvonex.imsdk.mars.service.MarsServiceNative;
import com.melvenix.android.ui.activity.StartActivity;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;
import com.galvonex.ui.activity.ChoseTeamTypeAndIndustryActivity;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Store;
import stubserver.StubServer;

/**
 * Registering from the guide's button: a new phone gets a code, the code makes the account, the
 * user sets a password, and the app logs the new account in with it.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the app keeps a login in static state: the one that logs in runs last
public class RegisterTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.startFresh();
        Application app = RuntimeEnvironment.getApplication();
        Intent mars = new Intent(app, MarsServiceNative.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(mars, mars.getComponent(),
                Robolectric.buildService(MarsServiceNative.class, mars).create().get().onBind(mars));
        // the app keeps a login in static state across tests: each starts logged out, as a first run
        LogoutHelper.logout(app);
        AppPrefs.getInstance().putString("login_user_name", "");
    }

    /** The register screen as the guide's button opens it after the app's start. */
    static ECRegisterRealActivity openRegister() {
        Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Intent guideIntent = shadowOf(start).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), guideIntent.getComponent().getClassName());
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, guideIntent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        guide.findViewById(R.id.act_guide_final_open).performClick();
        Intent intent = shadowOf(guide).getNextStartedActivity();
        assertEquals(ECRegisterRealActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ECRegisterRealActivity.class, intent).setup().get();
    }

    static String shownDialogTexts() {
        StringBuilder sb = new StringBuilder();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                sb.append(texts(d.getWindow().getDecorView()));
            }
        }
        return sb.toString();
    }

    /** Clicks the view of a showing dialog whose text is the given one. */
    static void clickDialogText(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                View v = findText(d.getWindow().getDecorView(), text);
                if (v != null) {
                    v.performClick();
                    shadowOf(Looper.getMainLooper()).idle();
                    return;
                }
            }
        }
        throw new AssertionError("no dialog shows " + text + ": " + shownDialogTexts());
    }

    private static View findText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof AdapterView) {
            // a list's row: clicked as the list clicks it
            AdapterView<?> list = (AdapterView<?>) v;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (text.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                    final int position = i;
                    View row = new View(v.getContext()) {
                        @Override
                        public boolean performClick() {
                            return list.performItemClick(this, position, list.getAdapter().getItemId(position));
                        }
                    };
                    return row;
                }
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static String texts(View v) {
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
    public void theNewPhoneRegistersSetsItsPasswordAndLogsIn() throws Exception {
        ECRegisterRealActivity screen = openRegister();
        String code = requestCode(screen, "13900000009");
        ((EditText) screen.findViewById(R.id.et_code)).setText(code);
        screen.findViewById(R.id.btn_login_next).performClick();
        waitFor("the set-password screen", () -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ECSetPwdActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("register", next.getStringExtra("action"));
        assertNotNull(server.state().findUser("13900000009"));

        ECSetPwdActivity setPwd = Robolectric.buildActivity(ECSetPwdActivity.class, next).setup().get();
        // the screen's own rule: 6 to 18 characters
        ((EditText) setPwd.findViewById(R.id.password)).setText("abc");
        setPwd.findViewById(R.id.btn_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(300);
        assertNull(server.lastLog("password set for 13900000009"));

        ((EditText) setPwd.findViewById(R.id.password)).setText("frank123");
        setPwd.findViewById(R.id.btn_next).performClick();
        waitFor("the login with the new password", () -> server.lastLog("login 13900000009") != null);
        assertEquals("frank123", server.state().findUser("13900000009").password);
    }

    @Test
    public void aChosenCountryCodeGoesWithThePhone() throws Exception {
        ECRegisterRealActivity screen = openRegister();
        assertEquals("+86", ((TextView) screen.findViewById(R.id.tv_code)).getText().toString());
        screen.findViewById(R.id.tv_code).performClick();
        Intent pick = SmsCodeLoginTest.nextStarted(CountryCodeActivity.class);
        CountryCodeActivity countries = Robolectric.buildActivity(CountryCodeActivity.class, pick).setup().get();
        ListView list = countries.findViewById(R.id.invite_local_contact_listview);
        waitFor("the countries", () -> list.getAdapter() != null && list.getAdapter().getCount() >= 5);
        int hongKong = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof CodeNameItem && "Hong Kong".equals(((CodeNameItem) item).name)) {
                hongKong = i;
            }
        }
        list.performItemClick(list.getAdapter().getView(hongKong, null, list), hongKong, hongKong);
        assertTrue(countries.isFinishing());
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, shadowOf(countries).getResultIntent());
        assertEquals("+852", ((TextView) screen.findViewById(R.id.tv_code)).getText().toString());

        String code = requestCode(screen, "13900000007", "+852-13900000007");
        assertNotNull(code);
    }

    @Test
    public void aPhoneAlreadyRegisteredIsToldSo() throws Exception {
        ECRegisterRealActivity screen = openRegister();
        ((EditText) screen.findViewById(R.id.et_number)).setText("13800000001");
        screen.findViewById(R.id.reg_phone_number_txt).performClick();
        String told = screen.getString(R.string.mydialog_content_register_exist);
        waitFor("the dialog that says so", () -> shownDialogTexts().contains(told));
        assertNull(server.lastLog("code for 13800000001"));
    }

    /** The next screen that the activity started for a result, skipping permission requests. */
    private static Intent started(Activity activity) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                return next;
            }
        }
        return null;
    }

    @Test
    public void aNewUserNamesHimselfAndCompletesHisProfile() throws Exception {
        ECRegisterRealActivity screen = openRegister();
        String code = requestCode(screen, "13900000009");
        ((EditText) screen.findViewById(R.id.et_code)).setText(code);
        screen.findViewById(R.id.btn_login_next).performClick();
        Intent setPwdIntent = SmsCodeLoginTest.nextStarted(ECSetPwdActivity.class);
        Store.User frank = server.state().findUser("13900000009");
        frank.networks.add("10109"); // the company's manager takes the new member in
        ECSetPwdActivity setPwd = Robolectric.buildActivity(ECSetPwdActivity.class, setPwdIntent).setup().get();
        ((EditText) setPwd.findViewById(R.id.password)).setText("frank123");
        setPwd.findViewById(R.id.btn_next).performClick();
        Intent homeIntent = SmsCodeLoginTest.nextStarted(HomeMainFragmentActivity.class);
        Robolectric.buildActivity(HomeMainFragmentActivity.class, homeIntent).setup();
        // the company's people reach the new member, who has no department yet
        waitFor("the colleagues", () -> Cache.getPersonByAnyId("u2") != null);
        // the first login into a company: home opens the name step, the name being the phone
        Intent namingIntent = SmsCodeLoginTest.nextStarted(ContactCompleteNameActivity.class);
        ContactCompleteNameActivity naming = Robolectric.buildActivity(ContactCompleteNameActivity.class, namingIntent).setup().get();
        ((EditText) naming.findViewById(R.id.password)).setText("Frank Wu");
        naming.findViewById(R.id.btn_next).performClick();
        Intent next = started(naming);
        assertEquals("name of " + frank.id + " : Frank Wu", server.lastLog("name of"));
        assertEquals("Frank Wu", CurrentUser.get().userName);
        assertEquals(ContactPersonInfoCompleteActivity.class.getName(), next.getComponent().getClassName());
        ContactPersonInfoCompleteActivity info = Robolectric.buildActivity(ContactPersonInfoCompleteActivity.class, next).setup().get();
        ViewGroup tags = info.findViewById(R.id.contact_personinfo_complete_tags);
        waitFor("the functions", () -> tags.getChildCount() == 3);
        tags.getChildAt(0).findViewById(R.id.tv_tags_valus).performClick();

        // the company size comes from its list screen
        info.findViewById(R.id.contact_personinfo_complete_guimo).performClick();
        Intent sizes = started(info);
        ShowIndustryAndTypesActivity sizeList = Robolectric.buildActivity(ShowIndustryAndTypesActivity.class, sizes).setup().get();
        ListView list = sizeList.findViewById(R.id.listview);
        waitFor("the sizes", () -> list.getAdapter().getCount() == 3);
        list.performItemClick(null, 1, 1);
        shadowOf(info).receiveResult(sizes, shadowOf(sizeList).getResultCode(), shadowOf(sizeList).getResultIntent());

        // the industry from its grid, which hands back "type##industry"
        info.findViewById(R.id.contact_personinfo_complete_hangye).performClick();
        Intent industries = started(info);
        ChoseTeamTypeAndIndustryActivity industryList = Robolectric.buildActivity(ChoseTeamTypeAndIndustryActivity.class, industries).setup().get();
        android.support.v7.widget.RecyclerView grid = industryList.findViewById(R.id.rv_type_list);
        waitFor("the industries", () -> grid.getAdapter().getItemCount() > 0);
        // Finance, its placeholder, Banking, Insurance
        android.support.v7.widget.RecyclerView.ViewHolder banking = grid.getAdapter().createViewHolder(grid, grid.getAdapter().getItemViewType(2));
        grid.getAdapter().bindViewHolder(banking, 2);
        banking.itemView.performClick();
        shadowOf(info).receiveResult(industries, shadowOf(industryList).getResultCode(), shadowOf(industryList).getResultIntent());
        assertEquals("51-200", ((TextView) info.findViewById(R.id.tv_guimo)).getText().toString());
        assertEquals("Banking", ((TextView) info.findViewById(R.id.tv_hangye)).getText().toString());

        info.findViewById(R.id.contact_personinfo_complete_btn).performClick();
        waitFor("the saved profile", () -> server.lastLog("user infos of") != null);
        assertEquals("user infos of " + frank.id + " : {\"industry\":\"Banking\",\"scale\":\"51-200\",\"functions\":\"Check-in\"}",
                server.lastLog("user infos of"));
    }
}
