package com.galvonex.contact.status;

import static com.galvonex.contact.ContactsTestSupport.findText;
import static com.galvonex.contact.ContactsTestSupport.rowWithText;
import static com.galvonex.contact.ContactsTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.galvonex.contact.status.model.WorkStatus;
import com.galvonex.contact.ContactsTestSupport;
import com.galvonex.contact.contactTab.ui.ContactV10Activity;
import com.galvonex.contact.navorg.OrganStructureActivity;
import com.galvonex.contact.personselected.CreateGroupTest;
import com.galvonex.contact.xtuserinfo.XTUserInfoFragmentNewActivity;
import com.hqy.yzj.R;
import com.melvenix.android.prefs.TeamSettings;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The work status: the company turns it on in its settings, the user sets one, and their page shows it. */
@RunWith(RobolectricTestRunner.class)
public class WorkStatusTest {

    private static Intent started(Activity from) {
        Intent[] next = new Intent[1];
        waitFor(() -> {
            Intent i = shadowOf(from).getNextStartedActivity();
            if (i != null && i.getComponent() != null) {
                next[0] = i;
            }
            return next[0] != null;
        });
        return next[0];
    }

    @Test
    public void aStatusSetByTheUserShowsOnTheirPage() throws Exception {
        ContactsTestSupport.start();
        CreateGroupTest.logIn("13800000001", "alice123");
        // the company's settings are fetched after the login and applied at the home screen's next start
        waitFor(() -> TeamSettings.getStringSetting("colleague_data_json") != null);
        Robolectric.buildActivity(HomeMainFragmentActivity.class).setup();
        waitFor(TeamSettings::isNewStatusSetting);

        Activity statuses = Robolectric.buildActivity(PersonalWorkStatusActivity.class).setup().get();
        ListView list = statuses.findViewById(R.id.lv_workstatus);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        WorkStatus picked = (WorkStatus) list.getAdapter().getItem(1);
        list.performItemClick(null, 1, 1);
        waitFor(statuses::isFinishing);

        ContactV10Activity tab = Robolectric.buildActivity(ContactV10Activity.class).setup().get();
        tab.getWindow().getDecorView().findViewById(R.id.navOrgMenu).performClick();
        Activity org = Robolectric.buildActivity(OrganStructureActivity.class, started(tab)).setup().get();
        RecyclerView tree = org.findViewById(R.id.mOrganListview);
        waitFor(() -> rowWithText(tree, "Alice Chen") != null);
        rowWithText(tree, "Alice Chen").findViewById(R.id.common_list_item).performClick();
        ContactsTestSupport.idle();
        Intent person = started(org);
        assertEquals(XTUserInfoFragmentNewActivity.class.getName(), person.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(XTUserInfoFragmentNewActivity.class, person).setup().get();
        View root = page.getWindow().getDecorView();
        waitFor(() -> findText(root, picked.getStatus()) != null);
        assertTrue(findText(root, picked.getStatus()).isShown());
    }
}
