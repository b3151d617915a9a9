/*
 * Shows and edits the managers of a department group, starting from manager ids passed in the
 * launching intent and handing the edited list back to the caller when the user leaves. onCreate
 * builds the views first, then readIntentData looks up Person records for those ids and replaces
 * the shared managers list that the adapter displays. That list is changed in place by the
 * selection screen's result, by long-press removal and by bus delete events. Each of these paths
 * refreshes the adapter, the count text and whether the add row is enabled. Back press and the
 * title bar's left button both return the current list as RESULT_OK and finish.
 */
package com.galvonex.contact;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.dailog.CommonDialog;
import com.melvenix.android.dao.PersonDataHelper;
import com.melvenix.android.event.PersonDeleteEvent;
import com.melvenix.android.network.RequestManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.adapter.PersonListAdapter;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.util.IntentHelper;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.support.dialog.DialogUtils;
import com.melvenix.android.util.StringUtils2;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ShowDeptGroupManagersActivity extends SwipeBackActivity {

    TextView managerCountText;
    TextView addManagerTitleText;

    ListView managersListView;
    LinearLayout addManagerLayout;
    PersonListAdapter managersAdapter;

    /**
     * Taken from the launching intent and forwarded unchanged to the selection screen.
     */
    public String orgId;

    /**
     * Used both to start the selection screen and as the case label in onActivityResult, so it
     * must stay a compile-time constant.
     */
    private final int requestCodeSelect = 1;
    private final int resultCodeSelect = 2;
    private final int selectLimit = 10;

    /**
     * Value of editMode for normal mode; editMode switches between this and defaultMode + 1.
     */
    public final int defaultMode = 1;/** 表示现在是普通模式 */

    /**
     * Passed to toggleEditMode by the title bar's right button, which works out the next mode from
     * it.
     */
    private int editMode = defaultMode;
    /**
     * Replaced wholesale by readIntentData and may become null if the intent has no such extra.
     */
    List<String> managerIds = new ArrayList<>();
    /**
     * The adapter is built over this list, and every change to it here is followed by
     * notifyDataSetChanged.
     */
    List<Person> managers = new ArrayList<>();

    /** 更新管理员列表 */
    private void updateManagers(List<Person> pers, boolean isAll) {
        if (managers == null) {
            managers = new ArrayList<>();
        }
        if (managers != null) {
            // With isAll the current contents are replaced by pers; otherwise pers is appended, so
            // duplicates are not filtered.
            if (isAll) {
                managers.clear();
            }
            managers.addAll(pers);
            managersAdapter.notifyDataSetChanged();
            // Shows the current size against a fixed limit of 5, for example 3 and 5 after loading
            // three managers.
            managerCountText.setText(getString(R.string.deptgroup_manager_size,
                    managers.size(),
                    5));

            // At 5 or more managers the add row turns colour fc3 and is disabled; below 5 it uses
            // fc5 and is enabled again, so removing one of 5 re-enables it.
            if (managers.size() >= 5) {
                addManagerTitleText.setTextColor(
                        getResources().getColor(R.color.fc3));
                addManagerLayout.setEnabled(false);
            } else {
                addManagerTitleText.setTextColor(getResources().getColor(R.color.fc5));
                addManagerLayout.setEnabled(true);
            }
        }
    }

    /**
     * If the intent has no id list, managerIds becomes null and loadManagersByIds returns without
     * loading anything.
     */
    private void readIntentData() {
        Intent it = getIntent();
        if (it != null) {
            managerIds = it.getStringArrayListExtra("intent_dept_group_managerids");
            orgId = it.getStringExtra("intent_dept_group_orgid");

            loadManagersByIds(managerIds);
        }
    }

    /**
     * Must run before readIntentData, because the load's success path uses managersAdapter and the
     * text views assigned here.
     */
    private void initViews() {
        managerCountText = (TextView) findViewById(R.id.tv_managers);
        managersListView = (ListView) findViewById(R.id.listview_managers);
        addManagerLayout = (LinearLayout) findViewById(R.id.ll_add_group_manager);
        addManagerTitleText = (TextView) findViewById(R.id.tv_add_group_manager);

        managersAdapter = new PersonListAdapter(this, managers, null);
        managersAdapter.setShowDelete(false);
        managersAdapter.setShowCheckBox(false);
        managersListView.setAdapter(managersAdapter);

        addManagerLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Opens the selection screen with the current managers preselected, the edit flag
                // and orgId; its answer arrives in onActivityResult under requestCodeSelect.
                Intent intent = new Intent();
                intent.putExtra("intent_deptgroup_selected_persons", (Serializable) managers);
                intent.putExtra("intent_is_from_editmodel", true);
                intent.putExtra("intent_deptgroup_orgid", orgId);
                intent.setClass(ShowDeptGroupManagersActivity.this, DeptGroupCommonPersonsActivity.class);
                startActivityForResult(intent, requestCodeSelect);
            }
        });

        managersListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes managers directly because the adapter shows that list.
                Person per = managers.get(position);
                if (per != null) {
                    IntentHelper.openUserInfoNoResult(ShowDeptGroupManagersActivity.this, per);
                }
            }
        });

        managersListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, final View view, final int position, final long id) {
                // With exactly one manager left, only an informational dialog appears and nothing
                // is removed, so the list can't be emptied this way.
                if (managers.size() == 1) {
                    DialogUtils
                            .showDialog(ShowDeptGroupManagersActivity.this, "", getString(R.string.deptgroup_manager_less_1),
                                    getString(R.string.extfriend_recommend_confirm), null);
                } else {
                    DialogUtils.showDialog(ShowDeptGroupManagersActivity.this, "",
                            getString(R.string.deptgroup_manager_delete_warning), getString(R.string.cancel),
                            null, getString(R.string.extfriend_recommend_confirm),
                            new CommonDialog.DialogClickListener() {
                                @Override
                                public void onButtonClick(View v) {
                                    // On confirm, the item at the pressed position is removed and
                                    // the count and add-row state are refreshed by the same rules
                                    // as updateManagers.
                                    if (position >= 0 && managers.size() > 0) {
                                        managers.remove(position);
                                        managersAdapter.notifyDataSetChanged();
                                        managerCountText.setText(getString(R.string.deptgroup_manager_size,
                                                managers.size(),
                                                5));
                                        if (managers.size() >= 5) {
                                            addManagerTitleText
                                                    .setTextColor(getResources().getColor(R.color.fc3));
                                            addManagerLayout.setEnabled(false);
                                        } else {
                                            addManagerTitleText
                                                    .setTextColor(getResources().getColor(R.color.fc5));
                                            addManagerLayout.setEnabled(true);
                                        }
                                    }
                                }
                            });
                }
                // Returning true consumes the long press, so the normal item click does not also
                // fire.
                return true;
            }
        });
    }

    /**
     * Always reports RESULT_OK with the current list, whether or not anything changed, and then
     * finishes.
     */
    private void returnResult() {
        Intent itResult = new Intent();
        itResult.putExtra("intent_deptgroup_select_resultback", (Serializable) managers);
        setResult(Activity.RESULT_OK, itResult);
        finish();
    }

    /**
     * A null id list does nothing; otherwise run fills members from PersonDataHelper, and success
     * replaces the displayed list when the query returned non-null. Failures are ignored and leave
     * the list as it is.
     */
    private void loadManagersByIds(final List<String> ids) {
        if (ids == null) {
            return;
        } else {
            RequestManager.request(null, new RequestManager.RequestCallback<Object>() {

                List<Person> members;

                @Override
                public void run(Object data) throws AbsException {
                    members = PersonDataHelper.getInstance().queryByIdList(ids, false, false);
                }

                @Override
                public void success(Object data) {
                    if (members != null) {
                        updateManagers(members, true);
                    }
                }

                @Override
                public void fail(Object data, AbsException e) {

                }
            });
        }
    }

    /**
     * Takes the current mode: from normal it shows delete controls, sets the right button to the
     * complete text, disables the add row and moves editMode to 2; any other value restores normal
     * mode and editMode 1.
     */
    private void toggleEditMode(int mode) {

        if (mode == defaultMode) {
            titleBar.setRightBtnText(getString(R.string.contact_complete));
            managersAdapter.setShowDelete(true);
            managersAdapter.notifyDataSetChanged();

            addManagerLayout.setEnabled(false);
            addManagerTitleText.setTextColor(
                    getResources().getColor(R.color.fc3));

            editMode = defaultMode + 1;
        } else {
            titleBar.setRightBtnText(getString(R.string.contact_edit));
            managersAdapter.setShowDelete(false);
            managersAdapter.notifyDataSetChanged();

            addManagerLayout.setEnabled(true);
            addManagerTitleText.setTextColor(getResources().getColor(R.color.fc5));
            editMode = defaultMode;
        }
    }

    /**
     * The right button starts with the edit text to match editMode's initial normal value.
     */
    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        titleBar.setLeftBtnIconAndText(R.drawable.selector_nav_btn_back_dark, "");
        titleBar.setTopTitle(getString(R.string.deptgroup_manager_setting));

        titleBar.setRightBtnText(getString(R.string.contact_edit));

        titleBar.setTopLeftClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The left button goes through returnResult, so the caller gets the list just as
                // with a back press.
                returnResult();
            }
        });

        titleBar.setTopRightClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toggleEditMode(editMode);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only requestCodeSelect is handled; a cancelled result, missing data or a missing extra
        // leaves the list unchanged, and an OK result replaces it entirely.
        switch (requestCode) {
            case requestCodeSelect:
                if (data != null) {
                    if (resultCode == Activity.RESULT_OK) {
                        List<Person> pers = (List<Person>) data.getSerializableExtra(
                                "intent_select_persons_result");
                        if (pers != null) {
                            updateManagers(pers, true);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Overrides the default finish so the caller always receives the current list.
        returnResult();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_set_groupmanagers);
        initTitleBar(this);

        initViews();

        // Runs after initViews because the asynchronous load updates views created there.
        readIntentData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The bus is registered only while the screen is resumed, so PersonDeleteEvent is handled
        // only while it is in front.
        BusProvider.unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        BusProvider.register(this);
    }

    // 远程删除管理员
    @Subscribe
    public void remoteDeleteManager(final PersonDeleteEvent personItem) {
        // Ignores null events and blank personId values, applies the same one-manager rule and
        // confirmation as a long press, and on confirm removes the matching manager.
        if (personItem != null) {
            if (!StringUtils2.isBlank(personItem.personId) && managers != null) {
                if (managers.size() == 1) {
                    DialogUtils.showDialog(ShowDeptGroupManagersActivity.this, "",
                            getString(R.string.deptgroup_manager_less_1), getString(R.string.extfriend_recommend_confirm),
                            null);
                } else {
                    DialogUtils.showDialog(ShowDeptGroupManagersActivity.this, "",
                            getString(R.string.deptgroup_manager_delete_warning),
                            getString(R.string.cancel),
                            null, getString(R.string.extfriend_recommend_confirm),
                            new CommonDialog.DialogClickListener() {

                                @Override
                                public void onButtonClick(View v) {
                                    if (managers.size() > 0) {
                                        int index = -1;
                                        for (int i = 0; i < managers.size(); i++) {
                                            Person p = managers.get(i);
                                            // Only the first manager whose id matches is removed;
                                            // if none matches, the list stays the same but the
                                            // views are still refreshed.
                                            if (p.id.equals(personItem.personId)) {
                                                index = i;
                                                break;
                                            }
                                        }
                                        if (index >= 0) {
                                            managers.remove(index);
                                        }
                                        managersAdapter.notifyDataSetChanged();
                                        managerCountText.setText(getString(R.string.deptgroup_manager_size,
                                                managers.size(),
                                                5));
                                        if (managers.size() >= 5) {
                                            addManagerTitleText
                                                    .setTextColor(getResources().getColor(R.color.fc3));
                                            addManagerLayout.setEnabled(false);
                                        } else {
                                            addManagerTitleText
                                                    .setTextColor(getResources().getColor(R.color.fc5));
                                            addManagerLayout.setEnabled(true);
                                        }
                                    }
                                }
                            });
                }
            }
        }
    }

}
