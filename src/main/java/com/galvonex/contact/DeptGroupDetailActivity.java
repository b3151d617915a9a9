package com.galvonex.contact;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.dailog.CommonDialog;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.ToastUtils;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.support.dialog.DialogUtils;
import com.galvonex.ui.adapter.DeptGroupAdapter;
import com.galvonex.ui.presenter.DeptGroupPresenter;
import com.galvonex.ui.view.DeptGroupView;

import java.util.ArrayList;
import java.util.List;

/**
 * A department's group: the department's people, the group managers, and creating or deleting the
 * group. Started by AddSonDepartmentActivity; RESULT_OK tells it to reload the group id.
 */
public class DeptGroupDetailActivity extends SwipeBackActivity implements DeptGroupView {

    public static final String EXTRA_ORG_ID = "intent_dept_group_orgid";
    public static final String EXTRA_GROUP_NAME = "intent_dept_group_name";
    public static final String EXTRA_DEPT_NAME = "intent_dept_group_deptname";
    public static final String EXTRA_MANAGER_IDS = "intent_dept_group_managerids";

    private static final int REQUEST_MANAGERS = 1;
    /** How many of the department's people the member row shows. */
    private static final int MEMBER_PREVIEW_SIZE = 20;

    private String orgId;
    private String groupName;
    private String deptName;

    private TextView deptNameText;
    private TextView memberCountText;
    private TextView managersText;
    private Button actionButton;
    private DeptGroupAdapter memberAdapter;
    private final List<Person> members = new ArrayList<>();
    private final List<Person> managers = new ArrayList<>();

    private DeptGroupPresenter presenter;

    private boolean hasGroup() {
        return !StringUtils2.isEmpty(groupName);
    }

    private void readIntentData() {
        Intent it = getIntent();
        orgId = it.getStringExtra(EXTRA_ORG_ID);
        groupName = it.getStringExtra(EXTRA_GROUP_NAME);
        deptName = it.getStringExtra(EXTRA_DEPT_NAME);
    }

    private void initViews() {
        deptNameText = (TextView) findViewById(R.id.tv_deptgroup_name);
        memberCountText = (TextView) findViewById(R.id.tv_deptgroup_member_count);
        managersText = (TextView) findViewById(R.id.tv_deptgroup_managers);
        actionButton = (Button) findViewById(R.id.btn_deptgroup_action);
        RecyclerView memberList = (RecyclerView) findViewById(R.id.rv_deptgroup_members);

        deptNameText.setText(hasGroup() ? groupName : (deptName == null ? "" : deptName));

        memberList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        memberAdapter = new DeptGroupAdapter(members, this);
        memberList.setAdapter(memberAdapter);

        ((LinearLayout) findViewById(R.id.ll_deptgroup_managers)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openManagers();
            }
        });

        actionButton.setText(hasGroup() ? R.string.deptgroup_delete : R.string.deptgroup_create);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasGroup()) {
                    confirmDelete();
                } else {
                    createGroup();
                }
            }
        });
    }

    private void openManagers() {
        ArrayList<String> ids = new ArrayList<>();
        for (int i = 0; i < managers.size(); i++) {
            ids.add(managers.get(i).id);
        }
        Intent intent = new Intent(this, ShowDeptGroupManagersActivity.class);
        intent.putStringArrayListExtra("intent_dept_group_managerids", ids);
        intent.putExtra("intent_dept_group_orgid", orgId);
        startActivityForResult(intent, REQUEST_MANAGERS);
    }

    /**
     * The group is created with the department's id and name and the managers as its admins; it
     * needs at least one manager.
     */
    private void createGroup() {
        if (managers.isEmpty()) {
            ToastUtils.showShortToast(this, getString(R.string.deptgroup_manager_less_1));
            return;
        }
        presenter.createDeptGroup(orgId, deptName, orgId, managers);
    }

    private void confirmDelete() {
        DialogUtils.showDialog(this, "", getString(R.string.deptgroup_delete_confirm),
                getString(R.string.cancel), null, getString(R.string.extfriend_recommend_confirm),
                new CommonDialog.DialogClickListener() {
                    @Override
                    public void onButtonClick(View v) {
                        presenter.deleteDeptGroup(orgId);
                    }
                });
    }

    private void updateManagersText() {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < managers.size(); i++) {
            if (i > 0) {
                names.append(", ");
            }
            names.append(managers.get(i).name);
        }
        managersText.setText(names.toString());
    }

    @Override
    public void showPersons(List<Person> persons) {
        members.clear();
        members.addAll(persons);
        memberAdapter.notifyDataSetChanged();
    }

    @Override
    public void showTotal(int total) {
        memberCountText.setText(getString(R.string.deptgroup_member_count, total));
    }

    @Override
    public void showManagers(List<Person> list) {
        managers.clear();
        managers.addAll(list);
        updateManagersText();
    }

    @Override
    public void onDeptGroupCreated(boolean exists) {
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        titleBar.setTopTitle(getString(R.string.deptgroup));
        titleBar.setRightBtnStatus(View.INVISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_MANAGERS && resultCode == Activity.RESULT_OK && data != null) {
            List<Person> result = (List<Person>) data.getSerializableExtra("intent_deptgroup_select_resultback");
            if (result != null) {
                showManagers(result);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_deptgroup_detail);
        readIntentData();
        initTitleBar(this);
        initViews();

        presenter = new DeptGroupPresenter(this);
        presenter.attachView(this);
        presenter.loadPersons(orgId, MEMBER_PREVIEW_SIZE);
        // The managers handed in by the department screen come first; an existing group without
        // them reads its admins from the server.
        List<String> managerIds = getIntent().getStringArrayListExtra(EXTRA_MANAGER_IDS);
        if (managerIds != null && !managerIds.isEmpty()) {
            presenter.loadManagersByIds(managerIds);
        } else if (hasGroup()) {
            presenter.loadAdmins(orgId);
        }
    }
}
