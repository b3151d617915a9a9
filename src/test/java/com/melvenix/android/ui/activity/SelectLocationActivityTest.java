package com.melvenix.android.ui.activity;

import static com.galvonex.checkin.CheckinTestSupport.forgetLocationHelper;
import static com.galvonex.checkin.CheckinTestSupport.login;
import static com.galvonex.checkin.CheckinTestSupport.moveTo;
import static com.galvonex.checkin.CheckinTestSupport.startApp;
import static com.galvonex.checkin.CheckinTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.galvonex.checkin.domain.KDLocation;
import com.galvonex.ui.activity.SearchLocationActivityV2;
import com.hqy.yzj.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SelectLocationActivityTest {

    @Before
    public void setUp() throws Exception {
        startApp();
        login("13800000004", "david123");
    }

    private static KDLocation at(double lat, double lon) {
        KDLocation location = new KDLocation();
        location.setLatitude(lat);
        location.setLongitude(lon);
        return location;
    }

    private static SelectLocationActivity openPicker(KDLocation location) {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), SelectLocationActivity.class);
        intent.putExtra("sign_location", location);
        intent.putExtra("fromwhere", "fromsign");
        return Robolectric.buildActivity(SelectLocationActivity.class, intent).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        forgetLocationHelper();
    }

    @Test
    public void theNearbyPlacesAreListedNearestFirstAndASearchedOneReturnsToTheCaller() throws Exception {
        final SelectLocationActivity picker = openPicker(at(31.2800, 121.5600));
        final ListView places = (ListView) picker.findViewById(R.id.list_address);
        waitFor(() -> places.getAdapter().getCount() > 3);
        // Three places lie within 500 m (the list's footer row follows them); the cafe is kilometres away.
        assertEquals(4, places.getAdapter().getCount());
        assertEquals("Riverside Client Office", ((KDLocation) places.getAdapter().getItem(0)).getFeatureName());
        assertEquals("Pudong Library", ((KDLocation) places.getAdapter().getItem(1)).getFeatureName());
        assertEquals("River Lane Market", ((KDLocation) places.getAdapter().getItem(2)).getFeatureName());

        // The search screen looks the keyword up around the same place.
        picker.findViewById(R.id.txtSearchedit).performClick();
        Intent searchIntent = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(SearchLocationActivityV2.class.getName(), searchIntent.getComponent().getClassName());
        final SearchLocationActivityV2 search = Robolectric.buildActivity(SearchLocationActivityV2.class, searchIntent).setup().get();
        EditText keyword = (EditText) search.findViewById(R.id.txtSearchedit);
        keyword.setText("Market");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        final RecyclerView results = (RecyclerView) search.findViewById(R.id.recycler_view);
        waitFor(() -> {
            results.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            results.layout(0, 0, 1080, 1920);
            RecyclerView.ViewHolder first = results.findViewHolderForAdapterPosition(0);
            return first != null && first.itemView.findViewById(R.id.tv_feature) != null
                    && "River Lane Market".equals(String.valueOf(((TextView) first.itemView.findViewById(R.id.tv_feature)).getText()));
        });
        results.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(search.isFinishing());
        shadowOf(picker).receiveResult(searchIntent, Activity.RESULT_OK, shadowOf(search).getResultIntent());

        // The searched place goes straight back to the picker's caller.
        assertTrue(picker.isFinishing());
        KDLocation chosen = (KDLocation) shadowOf(picker).getResultIntent().getSerializableExtra("location");
        assertEquals("River Lane Market", chosen.getFeatureName());
        assertEquals(31.2812, chosen.getLatitude(), 1e-9);
        assertEquals(121.5612, chosen.getLongitude(), 1e-9);
    }

    @Test
    public void withoutASignLocationTheFirstFixListsThePlacesAround() throws Exception {
        final SelectLocationActivity picker = openPicker(null);
        final ListView places = (ListView) picker.findViewById(R.id.list_address);
        moveTo(31.2800, 121.5600);
        waitFor(() -> places.getAdapter().getCount() > 3);
        assertEquals(4, places.getAdapter().getCount());
        assertEquals("Riverside Client Office", ((KDLocation) places.getAdapter().getItem(0)).getFeatureName());
        assertFalse(picker.isFinishing());
    }

    @Test
    public void farFromEveryPlaceTheListIsEmpty() throws Exception {
        final SelectLocationActivity picker = openPicker(at(30.0, 120.0));
        final ListView places = (ListView) picker.findViewById(R.id.list_address);
        waitFor(() -> picker.findViewById(R.id.loadingLayout).getVisibility() == View.GONE);
        assertEquals(View.GONE, picker.findViewById(R.id.loadingLayout).getVisibility());
        assertEquals(1, places.getAdapter().getCount());
    }
}
