/*
 * Shows the persons who hold one role, fetched asynchronously with PersonByRoleIdRequest from the
 * app id and role id in the Intent plus the current user's eid. Tapping a person opens
 * XTUserInfoFragmentNewActivity with that person's id as "userId". The empty layout stays hidden
 * until the request reports an error or an empty result.
 */
package com.galvonex.contact.role.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.hqy.yzj.R;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.ui.SwipeBackActivity;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.galvonex.contact.domain.Person;
import com.galvonex.contact.role.adapter.PersonAdapter;
import com.galvonex.contact.role.request.PersonByRoleIdRequest;
import com.galvonex.contact.xtuserinfo.XTUserInfoFragmentNewActivity;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;

import java.util.ArrayList;
import java.util.List;

public class RoleAllPersonsActivity extends SwipeBackActivity {

    private ListView mListView;
    /**
     * Persons of the role; getId() is passed on as the user id.
     */
    private List<Person> roles;
    private PersonAdapter adapter;
    private RelativeLayout emptyLayout;
    private String appId;
    private String roleId;
    private String roleName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.role_show_all_persons_list);
        // Views are found before initData, which binds the adapter to mListView.
        initViews();
        initData();
        initTitleBar(this);
        loadPersons();
    }

    private void initData() {
        roles = new ArrayList<Person>();
        appId = getIntent().getStringExtra("intent_appid");
        roleId = getIntent().getStringExtra("intent_roleid");
        roleName = getIntent().getStringExtra("intent_rolename");
        // The adapter wraps this list instance, so onSuccess refills it in place.
        adapter = new PersonAdapter(this,roles);
        mListView.setAdapter(adapter);
    }

    private void initViews() {
        mListView = (ListView) findViewById(R.id.mListView);
        emptyLayout = (RelativeLayout) findViewById(R.id.layout_empty_person);
        emptyLayout.setVisibility(View.GONE);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtracting the header count turns the tap into an index in roles; header taps
                // give a negative value and are skipped.
                position = position - mListView.getHeaderViewsCount();
                if(position >=0 ){
                    Person role = roles.get(position);
                    Intent intent = new Intent();
                    intent.setClass(RoleAllPersonsActivity.this, XTUserInfoFragmentNewActivity.class);
                    intent.putExtra("userId", role.getId());
                    startActivity(intent);
                }
            }
        });

    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        titleBar.setTopTitle(roleName);
    }

    private void loadPersons(){
        // The loading dialog is dismissed in both the error and the success callback.
        LoadingDialogHelper.getInstance().showDialog(this,"");
        PersonByRoleIdRequest request = new PersonByRoleIdRequest(new NetworkResponse2.RequestCallback<List<Person>>() {
            @Override
            protected void onError(NetworkException error) {
                // On error, the message is toasted and the empty layout is shown, and any rows
                // already in the list remain.
                ToastUtils.showShortToast(RoleAllPersonsActivity.this,error.getErrorMessage());
                LoadingDialogHelper.getInstance().dismissDialog();
                emptyLayout.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onSuccess(List<Person> appRoles) {
                // A null or empty result shows the empty layout without clearing rows from an
                // earlier load.
                if(appRoles != null && !appRoles.isEmpty()) {
                    emptyLayout.setVisibility(View.GONE);
                    roles.clear();
                    roles.addAll(appRoles);
                    adapter.notifyDataSetChanged();
                }else{
                    emptyLayout.setVisibility(View.VISIBLE);
                }
                LoadingDialogHelper.getInstance().dismissDialog();
            }
        });
        request.setAppId(appId);
        request.setEid(CurrentUser.get().open_eid);
        request.setRoleId(roleId);
        // Runs asynchronously, so the list fills only when a callback arrives.
        RequestManager.getInstance().executeAsync(request);
    }

}
