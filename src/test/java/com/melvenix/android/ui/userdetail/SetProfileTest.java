package com.melvenix.android.ui.userdetail;

import static com.galvonex.contact.ContactsTestSupport.findText;
import static com.galvonex.contact.ContactsTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.dornemex.account.login.LoginHelper;
import com.galvonex.contact.ContactsTestSupport;
import com.galvonex.contact.personselected.CreateGroupTest;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.hqy.yzj.R;
import com.melvenix.android.ui.activity.AccountAndSafeActivity;
import com.melvenix.android.ui.activity.EmailBindActivity;
import com.melvenix.android.ui.activity.MobileBindInputActivity;
import com.melvenix.android.ui.activity.MobileBindReplacePhoneActivity;
import com.melvenix.android.ui.activity.MobileBindVCodeActivity;
import com.melvenix.android.ui.fragment.SetMyJobActivity;
import com.melvenix.android.util.IntentHelper;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** My profile: a job title changed on the profile screen is stored on the stand-in and shown. */
@RunWith(RobolectricTestRunner.class)
public class SetProfileTest {

    @Test
    public void aNewJobTitleIsStoredAndShown() throws Exception {
        ContactsTestSupport.start();
        Activity home = CreateGroupTest.logIn("13800000003", "carol123");
        IntentHelper.openProfileSettings(home, "test");
        Intent next = CreateGroupTest.nextActivity(home);
        while (next != null && next.getComponent() == null) {
            next = CreateGroupTest.nextActivity(home);
        }
        assertEquals(SetProfileActivity.class.getName(), next.getComponent().getClassName());
        Activity profile = Robolectric.buildActivity(SetProfileActivity.class, next).setup().get();
        View root = profile.getWindow().getDecorView();
        waitFor(() -> findText(root, "Engineer") != null);
        // the company lets its users change their job title but not their department
        ContactsTestSupport.waitFor(() -> StubServer.get().lastLog("POST /openaccess/newrest/getAllowPropertiesByEid") != null);
        profile.findViewById(R.id.layout_set_department).performClick();
        ContactsTestSupport.idle();
        // only the screen's permission request (an intent with no component) may have started
        for (Intent i = shadowOf(profile).getNextStartedActivity(); i != null; i = shadowOf(profile).getNextStartedActivity()) {
            assertNull(String.valueOf(i), i.getComponent());
        }
        profile.findViewById(R.id.layout_set_job).performClick();
        ContactsTestSupport.idle();
        Intent jobIntent = shadowOf(profile).getNextStartedActivity();
        assertEquals(SetMyJobActivity.class.getName(), jobIntent.getComponent().getClassName());
        Activity job = Robolectric.buildActivity(SetMyJobActivity.class, jobIntent).setup().get();
        ((EditText) job.findViewById(R.id.input_jobname)).setText("Tech Lead");
        job.findViewById(R.id.btn_right).performClick();
        waitFor(() -> job.isFinishing());
        shadowOf(profile).receiveResult(jobIntent, shadowOf(job).getResultCode(), shadowOf(job).getResultIntent());
        waitFor(() -> findText(root, "Tech Lead") != null);
        assertEquals("job title of u3: Tech Lead", StubServer.get().lastLog("job title of u3"));
    }

    @Test
    public void aDeptSchemeGoesThroughTheDepartmentRowsChecks() throws Exception {
        ContactsTestSupport.start();
        Activity home = CreateGroupTest.logIn("13800000003", "carol123");
        Intent open = new Intent(home, SetProfileActivity.class);
        open.putExtra(SetProfileActivity.intentSchemeFunctionKey, "dept");
        Activity profile = Robolectric.buildActivity(SetProfileActivity.class, open).setup().get();
        // the company does not let its users change their department: the row's check says so
        String refused = profile.getString(R.string.not_support_change);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), refused) != null);
        // and the department picker never opened
        for (Intent i = shadowOf(profile).getNextStartedActivity(); i != null; i = shadowOf(profile).getNextStartedActivity()) {
            assertNull(String.valueOf(i), i.getComponent());
        }
    }

    @Test
    public void anEmailIsBoundAndANewPhoneIsCheckedFromAccountAndSafety() throws Exception {
        ContactsTestSupport.start();
        CreateGroupTest.logIn("13800000003", "carol123");
        AccountAndSafeActivity safe = Robolectric.buildActivity(AccountAndSafeActivity.class).setup().get();
        safe.findViewById(R.id.layout_bind_email).performClick();
        Intent emailIntent = shadowOf(safe).getNextStartedActivity();
        assertEquals(EmailBindActivity.class.getName(), emailIntent.getComponent().getClassName());
        Activity email = Robolectric.buildActivity(EmailBindActivity.class, emailIntent).setup().get();
        ((EditText) email.findViewById(R.id.email_verify_edit_accout)).setText("carol.li@example.test");
        ((EditText) email.findViewById(R.id.email_verify_edit_pwd)).setText("carol123");
        email.findViewById(R.id.email_verify_btn_ok).performClick();
        waitFor(() -> StubServer.get().lastLog("email of u3") != null);
        assertEquals("email of u3 : carol.li@example.test", StubServer.get().lastLog("email of u3"));
        assertEquals("u3", StubServer.get().state().findUser("carol.li@example.test").id);

        // a new phone: the stand-in lets it be changed to a number that no one has
        safe.findViewById(R.id.layout_bind_phone).performClick();
        Intent replaceIntent = shadowOf(safe).getNextStartedActivity();
        assertEquals(MobileBindReplacePhoneActivity.class.getName(), replaceIntent.getComponent().getClassName());
        Activity replace = Robolectric.buildActivity(MobileBindReplacePhoneActivity.class, replaceIntent).setup().get();
        replace.findViewById(R.id.replace_mobile_phone_btn).performClick();
        Intent input = shadowOf(replace).getNextStartedActivity();
        Activity phone = Robolectric.buildActivity(MobileBindInputActivity.class, input).setup().get();
        ((EditText) phone.findViewById(R.id.et_number)).setText("13800000009");
        phone.findViewById(R.id.mobile_bind_btn_next).performClick();
        // the new number goes out as typed, under the default country code (+86), with no "-" before it
        waitFor(() -> StubServer.get().lastLog("phone change allowed for u3") != null);
        assertEquals("phone change allowed for u3 : 13800000009", StubServer.get().lastLog("phone change allowed for u3"));
    }

    @Test
    public void aChangedPhoneTakesTheCodeAndOnlyTheNewNumberLogsIn() throws Exception {
        StubServer server = ContactsTestSupport.start();
        CreateGroupTest.logIn("13800000005", "erin123");
        AccountAndSafeActivity safe = Robolectric.buildActivity(AccountAndSafeActivity.class).setup().get();
        safe.findViewById(R.id.layout_bind_phone).performClick();
        Activity replace = Robolectric.buildActivity(MobileBindReplacePhoneActivity.class,
                shadowOf(safe).getNextStartedActivity()).setup().get();
        replace.findViewById(R.id.replace_mobile_phone_btn).performClick();
        Activity phone = Robolectric.buildActivity(MobileBindInputActivity.class,
                shadowOf(replace).getNextStartedActivity()).setup().get();
        ((EditText) phone.findViewById(R.id.et_number)).setText("13700000015");
        phone.findViewById(R.id.mobile_bind_btn_next).performClick();
        // the number passes the check; the app asks whether to send the code to it
        String ask = String.format(phone.getString(R.string.reg_code102_str_message), "13700000015");
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ask) != null);
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), phone.getString(R.string.btn_dialog_ok)).performClick();
        // the code goes to the new number, and the code step opens
        waitFor(() -> server.lastLog("code for 13700000015") != null);
        String line = server.lastLog("code for 13700000015");
        Intent[] codeIntent = new Intent[1];
        waitFor(() -> {
            for (Intent i = shadowOf(phone).getNextStartedActivity(); i != null; i = shadowOf(phone).getNextStartedActivity()) {
                if (i.getComponent() != null && MobileBindVCodeActivity.class.getName().equals(i.getComponent().getClassName())) {
                    codeIntent[0] = i;
                }
            }
            return codeIntent[0] != null;
        });
        Activity code = Robolectric.buildActivity(MobileBindVCodeActivity.class, codeIntent[0]).setup().get();
        ((EditText) code.findViewById(R.id.et_code)).setText(line.substring(line.lastIndexOf(' ') + 1));
        code.findViewById(R.id.btn_next).performClick();
        waitFor(() -> server.lastLog("phone of u5") != null);
        assertEquals("phone of u5 : 13700000015", server.lastLog("phone of u5"));

        // the app's own login: the old number is refused, the new one logs Erin in
        assertFalse(login(code, "13800000005", "erin123").isSuccess());
        assertEquals("login refused for 13800000005", server.lastLog("login refused"));
        assertTrue(login(code, "13700000015", "erin123").isSuccess());
        assertEquals("login 13700000015", server.lastLog("login 13"));
    }

    private static NetworkResponse2 login(Activity activity, String phone, String password) {
        AtomicReference<NetworkResponse2> answer = new AtomicReference<>();
        LoginHelper.loginWithAccount(activity, "", new LoginHelper.LoginCallback() {
            @Override
            public boolean onResultReceived(NetworkResponse2 response) {
                answer.set(response);
                return true;
            }
        }, "", phone, password);
        waitFor(() -> answer.get() != null);
        return answer.get();
    }
}
