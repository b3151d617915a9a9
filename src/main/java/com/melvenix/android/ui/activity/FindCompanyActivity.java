/*
 * Matches the user's phone contacts against the server and lists the matching companies, switching
 * among four panels for intro, searching, results and no permission. startSearch checks contact
 * access, loads every contact entry on a TaskManager background task, and on success doSearch
 * sends them in a FindCompanyRequest. Only after the server answers successfully are the contacts
 * uploaded, the upload time recorded and the list filled. The search starts by itself once the
 * agree button is no longer shown; otherwise it starts from the agree or opened-settings buttons.
 * onDestroy sets destroyed so late callbacks leave the views alone, and cancels the task and the
 * request.
 */
package com.melvenix.android.ui.activity;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.prefs.AppSettings;
import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.domain.CompanyNetwork;
import com.melvenix.android.domain.ContactDetail;
import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.adapter.CompanyAdapter2;
import com.melvenix.android.ui.view2.LinkSpan;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.ContactSync;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.request.FindCompanyRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看匹配的公司
 */
public class FindCompanyActivity extends SwipeBackActivity {

    /**
     * The order must match the STATE_ constants, because showState uses the state value as the
     * array index.
     */
    private final int[] stateViewIds = {R.id.find_company_part_1,
            R.id.find_company_part_2, R.id.find_company_part_3,
            R.id.find_company_part_4};
    private final int STATE_INIT = 0;
    private final int STATE_SEARCHING = 1;
    private final int STATE_RESULT = 2;
    private final int STATE_NO_PERMISSION = 3;
    private View[] stateViews;
    private TextView searchEdit;
    private TextView openSettingText;
    private ListView listView;
    private List<CompanyNetwork> matchList;
    private List<ContactDetail> contacts = null;
    private ImageView arrowIcon;
    private View emptyTips;
    private CompanyAdapter2 matchAdapter;
    /**
     * Both ids stay -1 until a search starts; onDestroy passes them on either way.
     */
    private int requestId = -1;
    private long searchTaskId = -1;
    private boolean destroyed = false;
    private AnimationDrawable arrowAnim = null;
    private int searchLimit = 22;
    private boolean fromAbout;
    private String fromWhere = null;

    private void bindListeners() {
        findViewById(R.id.btn_agree_find).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The flag is cleared before searching, so later visits start the search
                        // automatically from initView.
                        AppSettings.setShowAgreeBtn(false);
                        startSearch();
                    }
                });
        findViewById(R.id.btn_hasopensetting).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startSearch();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (fromAbout) {//从关于页面进来时不响应点击
                    return;
                }
                // Click positions include header rows, so the header count is subtracted to index
                // matchList.
                CompanyNetwork p = matchList.get(position
                        - listView.getHeaderViewsCount());
                if (p != null) {
                    IntentHelper
                            .openCompanyIntroduce(FindCompanyActivity.this, p, 1, fromWhere);
                }
            }
        });

        ActivityUtils.setClickableText(
                (TextView) findViewById(R.id.find_company_other_ways_set),
                getString(R.string.find_company_tips_otherways),
                new LinkSpan.OnLinkClickListener() {

                    @Override
                    public void onClick(String text) {
                        finish();

                    }
                });
        searchEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                IntentHelper.openFindCompanySearch(FindCompanyActivity.this, fromWhere);
            }
        });
    }


    private void startSearch() {
        // Without contact access the no-permission panel is shown and no background task is
        // started.
        if (!ContactSync.getInstance(this).hasContacts(this)) {
            showState(STATE_NO_PERMISSION);
        } else {
            showState(STATE_SEARCHING);

            // The parameter is null, so every callback receives null; the handlers below ignore
            // it.
            requestId = TaskManager.request(null,
                    new TaskManager.TaskCallback() {

                        @Override
                        public void run(Object param) throws AbsException {
                            loadContacts((String) param);
                        }

                        @Override
                        public void success(Object param) {
                            startMatch((String) param);
                        }

                        @Override
                        public void fail(Object param, AbsException exception) {
                            onLoadFailed((String) param, exception);
                        }

                    });
        }
    }

    private void loadContacts(String param) throws AbsException {
        // Fills the contacts field on the background task; doSearch reads it later in the success
        // callback.
        contacts = ContactSync.getInstance(this).queryAllContactEntries(this);
    }

    private void startMatch(String param) {
        doSearch();
    }

    private void onLoadFailed(String param, AbsException exception) {
        showState(STATE_NO_PERMISSION);
    }

    private void doSearch() {
        // Taken before the request, so the stored upload time is the moment the search began, not
        // when the response arrived.
        final long searchStart = System.currentTimeMillis();
        emptyTips.setVisibility(View.GONE);
        TrackUtils.reportSimple("invite_company_search_match");
        FindCompanyRequest request = new FindCompanyRequest(
                new NetworkResponse2.RequestCallback<List<CompanyNetwork>>() {

                    @Override
                    protected void onError(NetworkException error) {
                        // Once onDestroy has run, results are dropped without touching views.
                        if (destroyed) return;
                        showState(STATE_RESULT);
                        emptyTips.setVisibility(View.VISIBLE);
                    }

                    @Override
                    protected void onSuccess(List<CompanyNetwork> data) {
                        if (destroyed) return;
                        // The contact upload and its timestamp happen only after a successful
                        // match response, never on error.
                        ContactSync.getInstance(
                                FindCompanyActivity.this).sendContactsToServer(
                                FindCompanyActivity.this, contacts);
                        UserPrefs.setLastUploadContactTime(searchStart);

                        showState(STATE_RESULT);
                        if (data != null && !data.isEmpty()) {
                            emptyTips.setVisibility(View.GONE);
                            // Clearing first makes a repeated search replace the previous matches
                            // instead of appending to them.
                            matchList.clear();
                            matchList.addAll(data);
                            matchAdapter.notifyDataSetChanged();
                        } else {
                            emptyTips.setVisibility(View.VISIBLE);
                        }

                    }
                });
        request.setParams(CurrentUser.get().getUserId(), contacts, "true");
        searchTaskId = RequestManager.getInstance().executeAsync(request);
    }

    private void initView() {
        // stateViews must be filled before the first showState call; STATE_INIT shows panel 0.
        stateViews = new View[stateViewIds.length];
        for (int i = 0; i < stateViewIds.length; i++) {
            stateViews[i] = findViewById(stateViewIds[i]);
        }
        showState(STATE_INIT);

        emptyTips = findViewById(R.id.find_company_match_tips_null);
        listView = (ListView) findViewById(R.id.find_company_listview);
        matchList = new ArrayList<CompanyNetwork>();
        matchAdapter = new CompanyAdapter2(this, matchList);
        listView.setAdapter(matchAdapter);

        arrowIcon = (ImageView) findViewById(R.id.find_company_arrow);
        arrowAnim = (AnimationDrawable) arrowIcon.getDrawable();
        // The arrow animation only runs when the image drawable is an AnimationDrawable; onDestroy
        // stops it under the same null check.
        if (arrowAnim != null) arrowAnim.start();

        // 如果不是关于页面进来的，就显示搜索
        findViewById(R.id.search_header).setVisibility(fromAbout ? View.GONE : View.VISIBLE);
        searchEdit = (TextView) findViewById(R.id.txtSearchedit);
        searchEdit.setHint(R.string.find_company_search_hint);

        openSettingText = (TextView) findViewById(R.id.find_company_opensetting);
        String totalString = getString(
                R.string.find_company_tips_opensetting,
                getString(R.string.find_company_tips_opensetting_highlight));
        ActivityUtils
                .setLinkText(
                        openSettingText,
                        totalString,
                        getString(R.string.find_company_tips_opensetting_highlight),
                        null, R.color.black, false);

        // The auto-start runs here, after emptyTips and the adapter exist, because doSearch uses
        // them.
        if (!AppSettings.isShowAgreeBtn()) {
            startSearch();
        }

    }

    private void showState(int state) {
        for (int i = 0; i < stateViewIds.length; i++) {
            // For example, showState(STATE_RESULT) shows find_company_part_3 and hides the other
            // three panels.
            if (state == i) {
                stateViews[i].setVisibility(View.VISIBLE);
            } else {
                stateViews[i].setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        titleBar.setTopTitle(R.string.find_company_title);
        titleBar.setRightBtnStatus(View.INVISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_find_company);
        initTitleBar(this);
        // fromAbout is read before initView, which uses it to hide the search header, and before
        // clicks, which it disables.
        fromAbout = getIntent().getBooleanExtra("extra_from_about",
                false);
        fromWhere = getIntent().getStringExtra("BUNDLE_COMPANY_DETAILS_FROMWHERE");
        initView();
        // Listeners are bound after initView because they use listView and searchEdit, which are
        // assigned there.
        bindListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set after super.onDestroy; the request callbacks check it before updating views.
        destroyed = true;
        TaskManager.getInstance().getExecutor()
                .cancelTask(requestId, true);
        RequestManager.getInstance().setTimeout(searchTaskId);
        if (arrowAnim != null) arrowAnim.stop();
    }

}
