/*
 * Lists recently active contacts and lets the user open a contact's profile, open a light app from
 * the report link, mark everyone as greeted from the title bar, or leave. loadNewMembers fills the
 * list from SwitchCompanyFilter's active contacts through a RequestManager callback: its run step
 * gets the data and its success step hands it to the adapter. Both the title bar action and finish
 * set greeted to 1 on each listed person and save them through PersonDataHelper. Leaving also
 * disables SwitchCompanyFilter.
 */
package com.melvenix.android.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.dao.PersonDataHelper;
import com.melvenix.android.prefs.AppSettings;
import com.melvenix.android.network.RequestManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.adapter.NewMemberAdapter;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.eas.eclite.model.MenuItem;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.search.SwitchCompanyFilter;
import com.dornemex.store.prefs.AppPrefs;
import com.dornemex.xuntong.lightapp.runtime.LightAppLauncher;
import com.galvonex.im.chat.ui.ChatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 新同事
 *
 */
public class ColleagueNewMembersActivity extends SwipeBackActivity {
    /**
     * People currently shown. loadNewMembers replaces it, the mark-all action clears it, and
     * finish saves whatever it still holds.
     */
    private List<Person> members;
    private NewMemberAdapter adapter;
    private ListView listView;
    private TextView reportView;
    /**
     * App id and URL value passed to the light app opened by the report link.
     */
    private final String object ="10171";
    private final String source="source=newbie";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xt_nav_org_last);
        initTitleBar(this);
        members = new ArrayList<>();
        adapter = new NewMemberAdapter(this, members);
        listView = (ListView) findViewById(R.id.org_last_listview);
        reportView=(TextView)findViewById(R.id.tv_newmember_report);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtracting the header count turns the ListView position into an index into
                // members.
                IntentHelper.openUserInfoNoResult(ColleagueNewMembersActivity.this, members.get(position - listView.getHeaderViewsCount()));
            }
        });

        listView.setAdapter(adapter);
        loadNewMembers();

        reportView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackUtils.reportSimple("sayhello_checkin");
                openLightApp(object,source);
            }
        });
    }

    private void loadNewMembers() {
        RequestManager.request(null, new RequestManager.RequestCallback<Object>() {
            @Override
            public void run(Object request) throws AbsException {
                // newMembers is a field of this callback and starts null, so the clear only acts
                // if run executes again on the same callback.
                if (newMembers != null) {
                    newMembers.clear();
                }
                newMembers = SwitchCompanyFilter.getInstance().getActiveContacts();
            }

            List<Person> newMembers;

            @Override
            public void fail(Object request, AbsException e) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void success(Object request) {
                if (adapter != null) {
                    // The fetched list replaces members and goes to the adapter; the report link
                    // becomes visible only when at least one person came back.
                    members = newMembers;
                    if (members != null && members.size() > 0) {
                        reportView.setVisibility(View.VISIBLE);
                    }
                    adapter.setMembers(members);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void openLightApp(String object, String source) {
        MenuItem menuItem = new MenuItem();
        menuItem.setAppid(object);
        menuItem.setUrl(source);
         LightAppLauncher.openLightApp(this,menuItem);
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        getTitleBar().setTopTitle(R.string.ext_280);
        getTitleBar().setTopLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getTitleBar().setRightBtnText(getString(R.string.ext_281));
        getTitleBar().setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent when there is no one to mark.
                if (members == null || members.isEmpty()) {
                    return;
                }
                RequestManager.request(null, new RequestManager.RequestCallback<Object>() {
                    @Override
                    public void run(Object request) throws AbsException {
                        // Each member is flagged greeted and saved. The list is cleared in success,
                        // on the UI thread the adapter draws on; fail only refreshes the adapter.
                        for (Person p : members) {
                            p.greeted = 1;
                            PersonDataHelper.getInstance().updatePerson(p, false);
                        }
                    }

                    @Override
                    public void fail(Object request, AbsException e) {
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void success(Object request) {
                        if (members != null) {
                            members.clear();
                        }
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        // The latest active time is stored under the current company only when the
                        // filter has recorded a value above zero.
                        if (SwitchCompanyFilter.getInstance().lastActiveTime > 0) {
                            AppSettings.setContactLatestTime(AppPrefs.getInstance().getString("switch_company_current"), SwitchCompanyFilter.getInstance().lastActiveTime);
                        }
                    }
                });
            }
        });
    }

    /**
     * Starts a request that marks everyone still listed as greeted, then disables the filter and
     * calls super.finish() right after starting it.
     */
    @Override
    public void finish() {

        RequestManager.request(null, new RequestManager.RequestCallback<Object>() {
            // Copying into lastMembers means the loop walks its own list even if members is
            // cleared or replaced meanwhile.
            List<Person> lastMembers = new ArrayList<>();

            @Override
            public void run(Object request) throws AbsException {
                if (members != null) {
                    lastMembers.addAll(members);
                }
                for (Person p : lastMembers) {
                    p.greeted = 1;
                    PersonDataHelper.getInstance().updatePerson(p, false);
                }
            }

            @Override
            public void fail(Object request, AbsException e) {
            }

            @Override
            public void success(Object request) {
            }
        });
        SwitchCompanyFilter.getInstance().setEnabled(false);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Disabling again here keeps the filter off even when the activity is destroyed without
        // going through finish().
        SwitchCompanyFilter.getInstance().setEnabled(false);
        super.onDestroy();
    }

    /**
     * Opens a chat with the given person and passes id, person, title and opened flag;
     * FLAG_ACTIVITY_CLEAR_TOP brings an existing ChatActivity forward and closes the activities
     * above it.
     */
    public void openChat(Person p) {
        Intent intent = new Intent();
        intent.putExtra("isFromNewMembers", true);
        intent.putExtra("userId", p.id);
        intent.putExtra("header", p);
        intent.putExtra("title", p.name);
        intent.putExtra("hasOpened", p.hasOpened);
        intent.setClass(this, ChatActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }


}
