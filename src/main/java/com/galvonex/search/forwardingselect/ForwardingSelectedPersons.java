/*
 * Runs the bottom selection bar of a multi-select search screen. It shows the chosen people in a
 * horizontal list, keeps the confirm button's label and enabled state in step with their count,
 * and locks out people who are already members of a given group. The constructor binds views found
 * in the hosting activity. Confirm, exclusion and refresh calls cast that activity to
 * SearchCommonActivity, so it must be one. toggleSelectedPerson handles every add and remove: it
 * changes the caller's list in place, then refreshes this bar and the activity's list. In
 * single-select mode the bar is hidden and no views are bound.
 */
package com.galvonex.search.forwardingselect;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hqy.yzj.R;
import com.melvenix.android.ui.adapter.SelectedPersonAdapter;
import com.melvenix.android.ui.view2.HorizontalListView;
import com.melvenix.android.util.DensityUtils;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.search.SearchParam;

import java.util.ArrayList;
import java.util.List;

public class ForwardingSelectedPersons {

    private HorizontalListView selectedPersonsList;
    private TextView confirmButton;

    private SelectedPersonAdapter selectedAdapter;
    /**
     * The caller's list is held by reference, so toggles change it directly and getSelectedPersons
     * returns that same list.
     */
    private List<Person> selectedPersons;

    private ListView mListView;

    private SearchParam searchParam;
    private Activity activity;
    /**
     * Holds the ids of existing group members, filled once from the cache; toggleSelectedPerson
     * ignores any person whose id appears here.
     */
    private List<String> selectedIds = new ArrayList<>();

    public ForwardingSelectedPersons(Activity activity, SearchParam searchParam,
                                     List<Person> selectedPersons) {
        if (activity == null) {
            return;
        }

        this.searchParam = searchParam;
        this.activity = activity;
        // Views, adapter and button are bound only in this branch; in single-select mode
        // selectedAdapter and confirmButton stay null.
        if (searchParam.isMultiSelect()) {
            activity.findViewById(R.id.bottom_select_persons).setVisibility(View.VISIBLE);

            mListView = (ListView) activity.findViewById(R.id.search_listview);

            // Adds a 50dp bottom margin to the search list so its last rows are not covered by the
            // now-visible bottom bar; the cast requires the list's parent to be a RelativeLayout.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mListView.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, DensityUtils.dipToPx(activity, 50.0F));
            mListView.setLayoutParams(layoutParams);

            this.selectedPersons = selectedPersons;

            confirmButton = (TextView) activity.findViewById(R.id.confirm_btn);
            selectedPersonsList = (HorizontalListView) activity.findViewById(R.id.hlv_selected_person);
            selectedAdapter = new SelectedPersonAdapter(activity, this.selectedPersons);
            selectedPersonsList.setAdapter(selectedAdapter);
            // Tapping a person in the horizontal list deselects them. Passing false lets
            // toggleSelectedPerson remove a person who is already selected, and the position is
            // checked against the list's current size first.
            selectedPersonsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    if (null == ForwardingSelectedPersons.this.selectedPersons) {
                        return;
                    }
                    if (position < ForwardingSelectedPersons.this.selectedPersons
                            .size()) {
                        Person person = ForwardingSelectedPersons.this.selectedPersons
                                .get(position);
                        if (null != person) {
                            toggleSelectedPerson(person, false);
                        }
                    }
                }
            });
            // Sets the starting button state: with 3 people the label is ext_113 formatted with 3
            // and the button is enabled; with none it shows ext_212 and is disabled.
            if (null != this.selectedPersons && this.selectedPersons.size() > 0) {
                confirmButton.setText(String.format(
                        CursorUtils.getString(R.string.ext_113),
                        this.selectedPersons.size()));
                confirmButton.setEnabled(true);
            } else {
                confirmButton.setText(R.string.ext_212);
                confirmButton.setEnabled(false);
            }
            confirmButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (activity != null) {
                        ((SearchCommonActivity) activity).finishWithConfirm(true);
                    }
                }

            });

            // When a group id is given, its current members are locked so they cannot be picked
            // again.
            if (!TextUtils.isEmpty(searchParam.getGroupId())) {
                loadCachedPersons(searchParam.getGroupId());
            }

        } else {
            activity.findViewById(R.id.bottom_select_persons).setVisibility(View.GONE);
        }
    }

    /**
     * Appends the cached participant ids of the group, then passes the whole id list to the
     * activity for exclusion; the exclusion call runs even when the cache returns nothing.
     */
    private void loadCachedPersons(String groupId) {
        if (!StringUtils2.isEmpty(groupId)) {
            List<Person> cach = Cache.getGroupParticipants(groupId);
            if (cach != null && cach.size() > 0) {
                for (Person p : cach) {
                    selectedIds.add(p.id);
                }
            }
        }

        ((SearchCommonActivity) activity).excludeIds(selectedIds);
    }

    public List<Person> getSelectedPersons() {
        return selectedPersons;
    }

    /**
     * Returns early for a locked id. An already selected person is removed, unless the tap came
     * from a search result, so result taps never deselect. Anyone else is put at the front,
     * subject to the cap. The adapter, button and activity are refreshed afterwards, even when
     * nothing changed.
     */
    public void toggleSelectedPerson(Person person, boolean isFromSearchResult) {

        if (null != selectedIds && selectedIds.size() > 0 && selectedIds.contains(person.id)) {
            return;
        }

        if (null != selectedPersons && selectedPersons.contains(person)) {
            if (!isFromSearchResult) {
                int index = selectedPersons.indexOf(person);
                selectedPersons.remove(index);
            }
        } else {
            if (null != person && null != selectedPersons) {
                if (null != searchParam && searchParam.isMultiSelect()) {
                    // Caps the selection: with 9 people already chosen, a 10th is refused with a
                    // toast and nothing is refreshed.
                    if (null != selectedPersons && selectedPersons.size() >= 9) {
                        Toast.makeText(activity, R.string.forward_max_count,
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // Inserting at index 0 shows the newest pick first in the horizontal list.
                selectedPersons.add(0, person);
            }
        }
        selectedAdapter.notifyDataSetChanged();

        if (null != selectedPersons && selectedPersons.size() > 0) {
            confirmButton.setText(String.format(
                    CursorUtils.getString(R.string.ext_113),
                    selectedPersons.size()));
            confirmButton.setEnabled(true);
        } else {
            confirmButton.setText(CursorUtils.getString(R.string.ext_212));
            confirmButton.setEnabled(false);
        }

        ((SearchCommonActivity) activity).notifyDataSetChanged();

    }

}
