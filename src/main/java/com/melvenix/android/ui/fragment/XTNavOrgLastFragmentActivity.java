/*
 * Lists the members of one org unit. onCreate reads the extras, binds a ColleagueAdapter to
 * personList in a watermarked list, and starts loadOrgPersons. The task builds people either from
 * the OrgInfo entries passed in or, for the unallotted department title, from an
 * OrgPersonsRequest. Each personId is looked up in Cache, and the current user is dropped unless
 * isOrgItemClick is set. On success personList is refilled and the adapter notified; tapping a row
 * opens that person's info.
 */
package com.melvenix.android.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.hqy.yzj.R;
import com.melvenix.android.network.RequestManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.adapter.ColleagueAdapter;
import com.melvenix.android.ui.view2.WaterMarkListView;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.WatermarkHelper;
import com.dornemex.store.prefs.ClientConfig;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.message.openserver.OrgDetailResponse2;
import com.dornemex.eas.eclite.message.openserver.OrgPersonsRequest;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.model.OrgInfo;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.support.net.NetworkSender;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 部门成员信息
 */
public class XTNavOrgLastFragmentActivity extends SwipeBackActivity implements AdapterView.OnItemClickListener {

    /**
     * Org entries from the "person" extra. When this is non-null and non-empty, no request is sent
     * and loadedPersons is built from these entries.
     */
    private ArrayList<OrgInfo> persons;
    /**
     * onLoaded refills this same instance, which the adapter was constructed with, and then
     * notifies the adapter.
     */
    private List<Person> personList;
    /**
     * Id of the load task, cancelled in onDestroy.
     */
    private int requestId;
    private String orgName;
    private ColleagueAdapter adapter;
    private WaterMarkListView listView;
    /**
     * When true, the current user stays in the list; otherwise the current user is removed.
     */
    private boolean isOrgItemClick = false;

    private void loadOrgPersons() {
        // The request argument is null, so every id passed to the hooks is null. showLoadError
        // ignores its arguments.
        requestId = RequestManager.request(null, new RequestManager.RequestCallback() {

            List<Person> loadedPersons;
            OrgDetailResponse2 response;

            public void showLoadError(String id, AbsException e) {
                Toast.makeText(XTNavOrgLastFragmentActivity.this, R.string.contact_load_navorg_fail, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void fail(Object busResult, AbsException e) {
                showLoadError((String) busResult, e);
            }

            public void onLoaded(String id) {
                // A null or empty result shows the failure toast and keeps the current rows. This
                // happens, for example, when no entries were passed and the title is not the
                // unallotted department.
                if (loadedPersons != null && !loadedPersons.isEmpty()) {
                    personList.clear();
                    personList.addAll(loadedPersons);
                    adapter.notifyDataSetChanged();
                } else {
                    showLoadError(id, null);
                }
            }

            public void loadPersons(String id) throws AbsException {
                if (persons == null || persons.isEmpty()) {
                    // With no passed entries, only the localized unallotted department title
                    // triggers a request, using org id "unallotPersons". The list is built only
                    // when the response is ok and carries unallotPersons.
                    if (getString(R.string.org_unallot_department).equals(orgName)) {
                        OrgPersonsRequest request = new OrgPersonsRequest();
                        request.orgId = "unallotPersons";
                        response = new OrgDetailResponse2();
                        NetworkSender.send(request, response);
                        if (response.isOk() && response.unallotPersons != null) {
                            Person person;
                            loadedPersons = new ArrayList<Person>();
                            for (OrgInfo orgInfo : response.unallotPersons) {
                                // Entries whose person is not in the cache are skipped.
                                person = Cache.getPersonByWbId(orgInfo.personId);
                                if (isOrgItemClick) {
                                    if (person != null) {
                                        loadedPersons.add(person);
                                    }
                                } else {
                                    // 排除当前用户
                                    if (person != null && !person.id.equals(CurrentUser.get().id)) {
                                        loadedPersons.add(person);
                                    }
                                }
                            }
                        }
                    }

                } else {
                    Person person;
                    loadedPersons = new ArrayList<Person>();
                    for (OrgInfo orgInfo : persons) {
                        person = Cache.getPersonByWbId(orgInfo.personId);
                        // A person is kept when cached and either isOrgItemClick is true or the
                        // person is not the current user. With isOrgItemClick false and entries
                        // for the current user and one colleague, only the colleague is added.
                        if (person != null && (isOrgItemClick || !person.id.equals(CurrentUser.get().id))) {
                            loadedPersons.add(person);
                        }
                    }
                }
            }

            @Override
            public void run(Object busResult) throws AbsException {
                loadPersons((String) busResult);
            }

            @Override
            public void success(Object busResult) {
                onLoaded((String) busResult);
            }
        });
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        getTitleBar().setTopTitle(getString(R.string.org_root_title));
        getTitleBar().setRightBtnText(getString(R.string.contact_close));
        getTitleBar().setTopLeftClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Leaves without setting a result, while the right button sets RESULT_OK, so the
                // caller can tell the two apart.
                finish();
            }
        });
        getTitleBar().setTopRightClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });

    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xt_nav_org_last);

        initTitleBar(this);
        Bundle bundle = getIntent().getExtras();
        orgName = bundle.getString("orgName");
        isOrgItemClick = bundle.getBoolean("isOrgItemClick");
        // A missing orgName shows an empty title instead of null.
        getTitleBar().setTopTitle(orgName != null ? orgName : "");
        persons = (ArrayList<OrgInfo>) bundle.getSerializable("person");
        personList = new ArrayList<Person>();
        adapter = new ColleagueAdapter(XTNavOrgLastFragmentActivity.this, personList, true, false, true);
        // PersonMap from the extras is passed to the adapter as its title map.
        adapter.setTitleMap((HashMap) bundle.getSerializable("PersonMap"));
        listView = (WaterMarkListView) findViewById(R.id.org_last_listview);
        listView.setBackgroundColor(getResources().getColor(R.color.fc6));
        // The adapter's watermark flag is always set. The list's company and user name watermark
        // is set only when ClientConfig enables it.
        adapter.setIsShowWaterMark(true);
        if (ClientConfig.getInstance().isWaterMarkEnabled()) {
            listView.setWaterMarkCompanyName(getString(R.string.watermark_company));
            listView.setWaterMarkUserName(WatermarkHelper.getDisplayAccount(CurrentUser.get().name));
            listView.setIsShowWaterMark(true);
        }
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(XTNavOrgLastFragmentActivity.this);
        loadOrgPersons();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RequestManager.getInstance().getExecutor().cancelTask(requestId, true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes personList directly, the list the adapter displays.
        IntentHelper.openUserInfoNoResult(XTNavOrgLastFragmentActivity.this, personList.get(position));
    }
}
