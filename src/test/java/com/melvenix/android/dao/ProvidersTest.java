package com.melvenix.android.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.galvonex.contact.personselected.CreateGroupTest;
import com.galvonex.imsdk.mars.service.MarsServiceNative;
import com.dornemex.store.prefs.AppPrefs;
import com.melvenix.android.config.LogoutHelper;
import com.melvenix.android.domain.AppCategory;
import com.melvenix.android.domain.Status;
import com.melvenix.android.emoji.TimelineType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import stubserver.StubServer;

/** The manifest's content providers answer the queries the app's DAOs make through the resolver. */
@RunWith(RobolectricTestRunner.class)
public class ProvidersTest {

    @Before
    public void startLoggedOut() {
        Application app = RuntimeEnvironment.getApplication();
        Intent mars = new Intent(app, MarsServiceNative.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(mars, mars.getComponent(),
                Robolectric.buildService(MarsServiceNative.class, mars).create().get().onBind(mars));
        LogoutHelper.logout(app);
        AppPrefs.getInstance().putString("login_user_name", "");
    }

    @Test
    public void eachProviderAnswersTheQueriesOfItsDao() throws Exception {
        StubServer.startFresh();
        CreateGroupTest.logIn("13800000002", "bob123");
        Application app = RuntimeEnvironment.getApplication();

        // MelvenixProvider: the app-centre categories.
        AppCategoryDao categories = new AppCategoryDao(app);
        AppCategory category = new AppCategory();
        category.categoryId = "c1";
        category.categoryName = "Office";
        categories.saveCategories(Collections.singletonList(category));
        assertEquals("Office", categories.queryCategory("c1").categoryName);

        // XTMelvenixProvider: a light app's local storage.
        HybridStorageDao storage = new HybridStorageDao(app);
        assertTrue(storage.save("102", "theme", "dark"));
        assertEquals("dark", storage.getValue("102", "theme"));

        // YZJkdweiboProvider: the contact list's person query.
        Cursor persons = app.getContentResolver().query(YZJkdweiboProvider.PERSON_URI, null,
                "personId != 'XT-10000' and ((status)&1)==1 and sychFlag=1 and personId not like 'EXT_%' and personId not like 'XT_%'",
                null, "sortLetterSort ASC,pinyin ASC");
        assertNotNull(persons);
        persons.close();
    }

    @Test
    public void everyTableTheAppNamesByUriCanBeRead() throws Exception {
        StubServer.startFresh();
        CreateGroupTest.logIn("13800000002", "bob123");
        Application app = RuntimeEnvironment.getApplication();
        Uri[] used = {MelvenixProvider.statusUri, MelvenixProvider.todoUri, MelvenixProvider.myCompanyUri,
                MelvenixProvider.phonePeopleUri, MelvenixProvider.appCenterUri, MelvenixProvider.appCategoryUri,
                MelvenixProvider.outGroupListUri, MelvenixProvider.outMsgListUri, MelvenixProvider.outParticipantUri,
                MelvenixProvider.outPersonUri, MelvenixProvider.emotionUri, MelvenixProvider.contactPersonUri,
                XTMelvenixProvider.MESSAGE_URI, XTMelvenixProvider.MSG_CACHE_URI, XTMelvenixProvider.PARTICIPANT_URI,
                XTMelvenixProvider.PUBLIC_GROUP_URI, XTMelvenixProvider.TODO_NOTICE_URI, XTMelvenixProvider.TAG_URI,
                XTMelvenixProvider.TODO_NOTICE_TAG_URI, XTMelvenixProvider.TODO_NOTICE_NEW_URI,
                XTMelvenixProvider.HYBRID_STORAGE_URI, XTMelvenixProvider.CHECKIN_CONFIG_URI,
                XTMelvenixProvider.CHECKIN_SIGN_URI, XTMelvenixProvider.CHECKIN_SIGN_OFFLINE_URI,
                YZJkdweiboProvider.PERSON_URI, YZJkdweiboProvider.SECRET_PERSON_URI};
        StringBuilder failed = new StringBuilder();
        for (Uri uri : used) {
            try {
                app.getContentResolver().query(uri, null, null, null, null).close();
            } catch (Exception e) {
                failed.append(uri).append(": ").append(e).append('\n');
            }
        }
        assertEquals("", failed.toString());
    }

    @Test
    public void theStatusTimelineKeepsTheStatusesItIsGiven() throws Exception {
        StubServer.startFresh();
        CreateGroupTest.logIn("13800000002", "bob123");
        Application app = RuntimeEnvironment.getApplication();

        StatusTimelineDao timeline = new StatusTimelineDao(app, TimelineType.friendsTimeline);
        Status status = new Status();
        status.id = "101";
        status.text = "hello";
        timeline.saveAll(Collections.singletonList(status));
        assertEquals("hello", timeline.getStatus("101").text);
    }
}
