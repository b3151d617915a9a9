package com.galvonex.contact.personselected;

import static com.galvonex.contact.ContactsTestSupport.rowWithText;
import static com.galvonex.contact.ContactsTestSupport.tap;
import static com.galvonex.contact.ContactsTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.TextView;

import com.dornemex.eas.eclite.model.MenuItem;
import com.dornemex.eas.eclite.ui.NewsWebViewActivity;
import com.dornemex.xuntong.lightapp.runtime.LightAppLauncher;
import com.dornemex.xuntong.lightapp.runtime.LightAppSession;
import com.galvonex.contact.ContactsTestSupport;
import com.galvonex.contact.navorg.OrganStructureActivity;
import com.hqy.yzj.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The person picker, asked for by a light app: people picked in the org tree go back to the page, within its limit. */
@RunWith(RobolectricTestRunner.class)
public class PersonPickerTest {

    private static Intent started(Activity from) throws Exception {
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
    public void peoplePickedInTheTreeGoBackToTheLightAppWithinItsLimit() throws Exception {
        LightAppSession.loginAs("13800000001", "alice123");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MenuItem item = new MenuItem();
        item.setAppid("101");
        item.setName("Expense Report");
        LightAppLauncher.openLightApp(host, item);
        NewsWebViewActivity app = Robolectric.buildActivity(NewsWebViewActivity.class, started(host)).setup().get();
        WebView web = LightAppSession.webViewOf(app);
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);

        String call = LightAppSession.send(web, "selectPersons", "{\"isMulti\":true,\"isShowMe\":true,\"maxSelect\":2}");
        Intent pickerIntent = started(app);
        assertEquals(PersonContactsSelectActivity.class.getName(), pickerIntent.getComponent().getClassName());
        Activity picker = Robolectric.buildActivity(PersonContactsSelectActivity.class, pickerIntent).setup().get();
        ContactsTestSupport.idle();
        picker.findViewById(R.id.message_lxr_organization_layout).performClick();
        Intent treeIntent = started(picker);
        assertEquals(OrganStructureActivity.class.getName(), treeIntent.getComponent().getClassName());
        Activity tree = Robolectric.buildActivity(OrganStructureActivity.class, treeIntent).setup().get();
        RecyclerView list = tree.findViewById(R.id.mOrganListview);
        waitFor(() -> rowWithText(list, "Alice Chen") != null);
        tap(rowWithText(list, "Alice Chen"));
        tap(rowWithText(list, "Engineering"));
        waitFor(() -> rowWithText(list, "Carol Wang") != null);
        tap(rowWithText(list, "Carol Wang"));
        tap(rowWithText(list, "Mobile"));
        waitFor(() -> rowWithText(list, "David Zhao") != null);
        // a third pick is over the page's limit of 2 and is refused
        tap(rowWithText(list, "David Zhao"));
        TextView confirm = tree.findViewById(R.id.confirm_btn);
        System.out.println("CONFIRM " + confirm.getText());
        confirm.performClick();
        ContactsTestSupport.idle();
        ShadowActivity treeShadow = shadowOf(tree);
        assertTrue(tree.isFinishing());
        shadowOf(picker).receiveResult(treeIntent, treeShadow.getResultCode(), treeShadow.getResultIntent());
        ContactsTestSupport.idle();
        System.out.println("PICKER finishing " + picker.isFinishing());
        if (!picker.isFinishing()) {
            picker.findViewById(R.id.confirm_btn).performClick();
            ContactsTestSupport.idle();
        }
        assertTrue(picker.isFinishing());
        shadowOf(app).receiveResult(pickerIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        JSONObject answer = LightAppSession.answerTo(web, call);
        System.out.println("ANSWER " + answer);
        assertTrue(answer.toString(), answer.getBoolean("success"));
        String persons = answer.getJSONObject("data").getJSONArray("persons").toString();
        assertTrue(persons, persons.contains("Alice Chen") && persons.contains("Carol Wang"));
        assertFalse(persons, persons.contains("David Zhao"));
    }
}
