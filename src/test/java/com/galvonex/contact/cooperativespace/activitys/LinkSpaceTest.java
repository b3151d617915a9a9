package com.galvonex.contact.cooperativespace.activitys;

import static com.galvonex.contact.ContactsTestSupport.findText;
import static com.galvonex.contact.ContactsTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.dornemex.eas.eclite.model.MenuItem;
import com.dornemex.eas.eclite.ui.NewsWebViewActivity;
import com.dornemex.xuntong.lightapp.runtime.LightAppLauncher;
import com.dornemex.xuntong.lightapp.runtime.LightAppSession;
import com.galvonex.contact.ContactsTestSupport;
import com.galvonex.contact.personselected.PersonContactsSelectActivity;
import com.hqy.yzj.R;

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
}
