package com.galvonex.contact;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.ToastUtils;
import com.dornemex.eas.eclite.model.Person;
import com.galvonex.ui.presenter.DeptGroupPresenter;
import com.galvonex.ui.view.DeptGroupView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks dept-group managers among the department's people. The current managers arrive in
 * "intent_deptgroup_selected_persons" and start ticked; confirming returns the ticked people in
 * "intent_select_persons_result" (read by ShowDeptGroupManagersActivity).
 */
public class DeptGroupCommonPersonsActivity extends SwipeBackActivity implements DeptGroupView {

    /** The managers screen allows at most five managers. */
    private static final int MAX_MANAGERS = 5;
    private static final int PAGE_SIZE = 2000;

    private String orgId;
    private ListView personListView;
    private TextView totalText;
    private ArrayAdapter<String> personAdapter;
    private final List<Person> persons = new ArrayList<>();
    private final List<String> names = new ArrayList<>();
    private final List<Person> selected = new ArrayList<>();

    private int indexOf(List<Person> list, Person person) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).id != null && list.get(i).id.equals(person.id)) {
                return i;
            }
        }
        return -1;
    }

    private void readIntentData() {
        Intent it = getIntent();
        orgId = it.getStringExtra("intent_deptgroup_orgid");
        List<Person> current = (List<Person>) it.getSerializableExtra("intent_deptgroup_selected_persons");
        if (current != null) {
            selected.addAll(current);
        }
    }

    private void initViews() {
        totalText = (TextView) findViewById(R.id.tv_deptgroup_persons_total);
        personListView = (ListView) findViewById(R.id.lv_deptgroup_persons);
        personListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        personAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names);
        personListView.setAdapter(personAdapter);
        personListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Person person = persons.get(position);
                int index = indexOf(selected, person);
                if (index >= 0) {
                    selected.remove(index);
                } else if (selected.size() >= MAX_MANAGERS) {
                    personListView.setItemChecked(position, false);
                    ToastUtils.showShortToast(DeptGroupCommonPersonsActivity.this,
                            getString(R.string.deptgroup_manager_size, selected.size(), MAX_MANAGERS));
                } else {
                    selected.add(person);
                }
            }
        });
    }

    private void returnResult() {
        Intent result = new Intent();
        result.putExtra("intent_select_persons_result", (Serializable) new ArrayList<>(selected));
        setResult(Activity.RESULT_OK, result);
        finish();
    }

    @Override
    public void showPersons(List<Person> list) {
        persons.clear();
        persons.addAll(list);
        names.clear();
        for (int i = 0; i < persons.size(); i++) {
            names.add(persons.get(i).name);
        }
        personAdapter.notifyDataSetChanged();
        for (int i = 0; i < persons.size(); i++) {
            personListView.setItemChecked(i, indexOf(selected, persons.get(i)) >= 0);
        }
    }

    @Override
    public void showTotal(int total) {
        totalText.setText(getString(R.string.deptgroup_member_count, total));
    }

    @Override
    public void showManagers(List<Person> managers) {
        selected.clear();
        selected.addAll(managers);
    }

    @Override
    public void onDeptGroupCreated(boolean exists) {
        // This screen only picks people; it creates no group.
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        titleBar.setTopTitle(getString(R.string.deptgroup_manager_setting));
        titleBar.setRightBtnText(getString(R.string.extfriend_recommend_confirm));
        titleBar.setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnResult();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_deptgroup_common_persons);
        readIntentData();
        initTitleBar(this);
        initViews();

        DeptGroupPresenter presenter = new DeptGroupPresenter(this);
        presenter.attachView(this);
        presenter.loadPersons(orgId, PAGE_SIZE);
    }
}
