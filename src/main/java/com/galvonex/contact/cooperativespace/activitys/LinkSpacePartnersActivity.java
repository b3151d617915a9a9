/*
 * Lets the user pick people from the partners of a cooperative space: partners load in pages
 * through the presenter, and typing in the search box restarts loading in search mode. Tapping a
 * partner opens a person-list picker for that partner, and the current selection travels to and
 * from it through the SelectedPersonStore singleton. The presenter calls back into the View2
 * methods (showUsers, showLoading, showEmpty, updateLoadMore), which drive the list and a
 * load-more footer whose state decides whether scrolling may fetch more. Every exit goes through
 * finishWithResult, which leaves the selection in the store and returns RESULT_OK with a flag
 * saying whether the user confirmed.
 */
package com.galvonex.contact.cooperativespace.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.config.SessionConfig;
import com.melvenix.android.prefs.TeamSettings;
import com.melvenix.android.util.SelectedPersonStore;
import com.melvenix.android.util.SystemUtils;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.adapter.SelectedPersonAdapter;
import com.melvenix.android.ui.view2.HorizontalListView;
import com.melvenix.android.ui.view2.LoadMoreView;
import com.dornemex.eas.eclite.model.Person;
import com.galvonex.contact.commperson.CommonPersonListActivity;
import com.galvonex.contact.commperson.loader.PersonSelectData;
import com.galvonex.contact.cooperativespace.adapter.PartnerListAdapter;
import com.galvonex.contact.cooperativespace.presenter.SpaceMemberContract;
import com.galvonex.contact.cooperativespace.presenter.SpaceMemberPresenter;
import com.galvonex.contact.domain.CooperativePerson;
import com.galvonex.contact.domain.SpaceInfo;
import com.galvonex.contact.personselected.helper.BottomBarHelper;

import java.util.ArrayList;
import java.util.List;

public class LinkSpacePartnersActivity extends SwipeBackActivity implements SpaceMemberContract.View2 {

    /**
     * Read from the intent; loadPartners dereferences it directly, so the first load needs it
     * present, while every later load uses spaceId, which stays null without it.
     */
    private SpaceInfo spaceInfo;
    private String spaceId;
    /**
     * Trimmed search text; when empty or null the activity is in browse mode, which decides both
     * the page counter used and the search flag sent to the presenter.
     */
    private String keyword;

    private SpaceMemberContract.Presenter presenter;

    private LinearLayout searchHeader;
    private EditText searchEdit;
    private ImageView clearButton;
    private TextView searchButton;

    private TextView emptyView;

    private HorizontalListView selectedListView;
    private TextView confirmButton;

    private ListView contactListView;
    private LoadMoreView loadMoreFooter;

    /**
     * Two independent 1-based page counters, one for browsing and one for search, advanced only by
     * a successful updateLoadMore; e.g. two successful browse loads leave page at 3.
     */
    private final int pageSize = 20;
    private int searchPage = 1;
    private int page = 1;

    private boolean isShowMe = false;
    private boolean isMultiChoice = true;
    private boolean showSelectAll = true;
    private boolean showBottomBtnWhenEmpty = false;

    private String bottomText;
    private boolean forwardMultiMode = false;
    /**
     * -1 when the caller supplies no limit; it is only forwarded unchanged to the picker.
     */
    private int maxSelect = -1;
    private String groupId;


    /**
     * Selected people shown in the horizontal strip; this same list object is put into
     * SelectedPersonStore before opening the picker and when finishing.
     */
    private List<Person> selectedList;
    private SelectedPersonAdapter selectedAdapter;

    /**
     * Backs the partner adapter; showUsers appends to it, clearing it first only on a full
     * refresh.
     */
    private List<CooperativePerson> personList;
    private PartnerListAdapter personAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_linkspace_partners);

        initTitleBar(this);

        initTitleBar(this);

        // Must run first: refreshConfirmButton inside initAdapters needs bottomText, and
        // loadPartners needs spaceInfo.
        readIntent();

        initViews();

        // Runs after initViews because the adapters attach to list views found there and
        // refreshConfirmButton touches confirmButton.
        initAdapters();

        bindListeners();

        // Creates the presenter that the scroll and search listeners call, then requests the first
        // browse page.
        loadPartners();
    }

    private void initAdapters() {
        personList = new ArrayList<>();
        personAdapter = new PartnerListAdapter(this, personList);
        contactListView.setAdapter(personAdapter);


        selectedList = new ArrayList<>();
        selectedAdapter = new SelectedPersonAdapter(this, selectedList);
        selectedListView.setAdapter(selectedAdapter);

        // Picks up a selection a caller may have left in the store, copies it into selectedList
        // and clears the store so the same object is not read again later.
        List<Person> personList = (List<Person>) SelectedPersonStore.getInstance().getObject();
        if (personList != null && personList.size() > 0) {
            selectedList.clear();
            selectedList.addAll(personList);
            SelectedPersonStore.getInstance().clear();
        }
        refreshConfirmButton();
    }

    private void loadPartners() {
        presenter = new SpaceMemberPresenter(this);
        presenter.setView(this);
        // Uses an empty keyword and false for both flags, matching a scroll-triggered browse load;
        // only text changes pass true as the last argument.
        presenter.loadUsers(spaceInfo.getId(), "", page, pageSize, false, false);
    }

    private void initViews() {
        searchHeader = findViewById(R.id.search_common_header);

        searchEdit = findViewById(R.id.txtSearchedit);
        clearButton = findViewById(R.id.search_header_clear);
        searchButton = findViewById(R.id.searchBtn);
        // Hidden because searching happens on every text change rather than on a button press.
        searchButton.setVisibility(View.GONE);

        emptyView = findViewById(R.id.tv_empty_data);
        emptyView.setVisibility(View.GONE);

        selectedListView = findViewById(R.id.hlv_selected_person);

        confirmButton = findViewById(R.id.confirm_btn);

        contactListView = findViewById(R.id.contact_linkspace_lv);
        loadMoreFooter = new LoadMoreView(this);
        // Added as non-selectable so taps on it do not count as items; its Idle, Loading and
        // TheEnd states gate loading in onScroll.
        contactListView.addFooterView(loadMoreFooter.getView(), null, false);
        loadMoreFooter.setState(LoadMoreView.LoadState.Idle);

        initBottomBar();
    }

    private void bindListeners() {
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult(true);
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEdit.setText("");
            }
        });
        contactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter position counts header rows, so the header count is subtracted to
                // index personList.
                int index = position - contactListView.getHeaderViewsCount();
                if (index >= 0 && personList != null && !personList.isEmpty()) {
                    openPersonPicker(personList.get(index));
                }
            }
        });
        selectedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a person in the strip removes them, and refreshConfirmButton then
                // updates the count label and bottom bar.
                if (selectedList != null && selectedList.size() > 0) {
                    Person person = selectedList.get(position);
                    if (person != null) {
                        selectedList.remove(position);
                        selectedAdapter.notifyDataSetChanged();
                        refreshConfirmButton();
                    }
                }
            }
        });

        contactListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Loads the next page only when the network is up, the footer is neither Loading
                // nor TheEnd, the last row is visible, the list holds more than header and footer,
                // and getCount (footer included) reaches pageSize; e.g. 20 rows plus the footer
                // give 21, which qualifies, but 15 rows give 16, so a short first page never
                // triggers more.
                if (!SessionConfig.isNetworkAvailable())
                    return;
                if (loadMoreFooter.getState() == LoadMoreView.LoadState.Loading
                        || loadMoreFooter.getState() == LoadMoreView.LoadState.TheEnd) {
                    return;
                }
                if (firstVisibleItem + visibleItemCount >= totalItemCount
                        && totalItemCount != 0
                        && totalItemCount != contactListView.getHeaderViewsCount()
                        + contactListView.getFooterViewsCount()
                        && contactListView.getCount() >= pageSize) {
                    // The keyword picks which counter and search flag are used, so browse and
                    // search paging never disturb each other.
                    if (TextUtils.isEmpty(keyword)) {
                        presenter.loadUsers(spaceId, keyword, page, pageSize, false, false);
                    } else {
                        presenter.loadUsers(spaceId, keyword, searchPage, pageSize, true, false);
                    }
                }
            }
        });


        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button shows only while there is text to clear.
                String content = searchEdit.getText().toString();
                if (content != null && content.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                String key = s.toString().trim();
                keyword = key;
                // Every edit restarts the search at page 1; the browse counter is reset only when
                // the text is cleared, and both paths pass true as the last argument, unlike
                // scroll loads.
                searchPage = 1;
                if (!TextUtils.isEmpty(keyword)) {
                    presenter.loadUsers(spaceId, keyword, searchPage, pageSize, true, true);
                } else {
                    page = 1;
                    presenter.loadUsers(spaceId, keyword, page, pageSize, false, true);
                }

            }
        });
    }

    private void readIntent() {
        Intent intent = getIntent();
        spaceInfo = (SpaceInfo) intent.getSerializableExtra("intent_spaceinfo");
        isShowMe = intent.getBooleanExtra("intent_is_showme", false);
        isMultiChoice = intent.getBooleanExtra("is_multiple_choice", true);
        showSelectAll = intent.getBooleanExtra("intent_is_show_selectAll", true);
        showBottomBtnWhenEmpty = intent.getBooleanExtra("is_show_bottom_btn_selected_empty", false);

        bottomText = intent.getStringExtra("intent_personcontact_bottom_text");
        // Defaults to -1 when the caller sets no limit.
        maxSelect = intent.getIntExtra("intent_maxselect_person_count", -1);
        forwardMultiMode = intent.getBooleanExtra("forward_multi_mode", false);
        groupId = intent.getStringExtra("intent_extra_groupid");


        // Falls back to a string resource when the caller gives no button label.
        if (TextUtils.isEmpty(bottomText)) {
            bottomText = SystemUtils.getString2(R.string.personcontactselect_default_btnText);
        }

        if (spaceInfo != null) {
            spaceId = spaceInfo.getId();
        }

    }

    @Override
    public void updateLoadMore(boolean searchMore, boolean isSucccess) {
        // The footer returns to Idle whether or not the load succeeded, so scrolling can retry,
        // but only success advances the counter for the mode that loaded.
        loadMoreFooter.setState(LoadMoreView.LoadState.Idle);
        if (isSucccess) {
            if (searchMore) {
                searchPage = searchPage + 1;
            } else {
                page = page + 1;
            }
        }
    }

    @Override
    public void showLoading() {
        loadMoreFooter.setState(LoadMoreView.LoadState.Loading);
    }

    @Override
    public void showEmpty() {
        // TheEnd makes onScroll stop requesting further pages.
        loadMoreFooter.setState(LoadMoreView.LoadState.TheEnd);
    }

    /**
     * Created by the field initializer before onCreate runs, so refreshConfirmButton can call it
     * even when the new-style bar is never shown.
     */
    BottomBarHelper bottomBar = new BottomBarHelper();

    private void initBottomBar() {
        // In the new style the old bottom layout is hidden and the helper's view is added instead;
        // its confirm tap ends like the confirm button, and its count tap opens the selected list.
        if (TeamSettings.isNewContactSelectedStyle()) {

            findViewById(R.id.person_select_bottom_layout).setVisibility(View.GONE);
            ((RelativeLayout) findViewById(R.id.layout_detail_bottom)).setVisibility(View.VISIBLE);
            View bottomView = bottomBar.createView(new BottomBarHelper.BottomBarCallback() {
                @Override
                public void onConfirmClick() {
                    finishWithResult(true);
                }

                @Override
                public void onCountClick() {
                    bottomBar.openSelectedList(LinkSpacePartnersActivity.this);
                }
            });
            ((RelativeLayout) findViewById(R.id.layout_detail_bottom)).addView(bottomView);
        }

    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        titleBar.setTopTitle(R.string.contact_linkspace_partners);
        // The back arrow ends with confirm false, the same as onBackPressed.
        titleBar.setTopLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult(false);
            }
        });
    }

    private void openPersonPicker(CooperativePerson partner) {
        Intent intent = new Intent();
        intent.setClass(this, CommonPersonListActivity.class);
        intent.putExtra("intent_commonperson_list_type", 1);

        intent.putExtra("intent_is_select_model", true);
        intent.putExtra("intent_is_showme", isShowMe);
        intent.putExtra("intent_is_multi", isMultiChoice);
        intent.putExtra("intent_is_show_selectAll", showSelectAll);
        intent.putExtra("is_show_bottom_btn_selected_empty", showBottomBtnWhenEmpty);

        intent.putExtra("intent_personcontact_bottom_text", bottomText);
        intent.putExtra("intent_maxselect_person_count", maxSelect);
        intent.putExtra("intent_extra_groupid", groupId);
        // Hands the current selection to the picker through the store so it starts with those
        // people already chosen.
        SelectedPersonStore.getInstance().setObject(selectedList);

        // Describes the tapped partner for the picker: the partner's space id as id, the partner
        // id as eid and a fixed user type value.
        SpaceInfo info = new SpaceInfo();
        info.setId(partner.getSpaceId());
        info.setEid(partner.getId());
        info.setUserType("1");
        PersonSelectData data = new PersonSelectData();
        data.setObject(info);
        intent.putExtra("intent_from_data", data);

        // request code handled in onActivityResult
        startActivityForResult(intent, 291);
    }

    private void refreshConfirmButton() {
        if (selectedList != null && selectedList.size() > 0) {
            confirmButton.setEnabled(true);
            confirmButton.setClickable(true);

            // Shows the count after the label; e.g. with a label Done and three people the button
            // reads Done(3).
            confirmButton.setText(bottomText + "(" + selectedList.size() + ")");
        } else {
            confirmButton.setEnabled(false);
            confirmButton.setClickable(false);
            confirmButton.setText(bottomText);
        }
        // When the caller allows confirming with nothing picked, the button is re-enabled after
        // the empty branch turned it off. It is made clickable again as well.
        if (showBottomBtnWhenEmpty) {
            confirmButton.setEnabled(true);
            confirmButton.setClickable(true);
        }
        // Keeps the new-style bottom bar in step with the same selection and label.
        bottomBar.updateSelection(selectedList, showBottomBtnWhenEmpty, bottomText);
        selectedAdapter.notifyDataSetChanged();
    }

    @Override
    public void showUsers(List<CooperativePerson> users, boolean isRefreshAll, boolean isShowEmpty) {
        // An empty or null result leaves the current rows in place, and isShowEmpty decides only
        // whether the empty message appears.
        if (users != null && !users.isEmpty()) {
            emptyView.setVisibility(View.GONE);
            if (isRefreshAll) {
                personList.clear();
            }
            personList.addAll(users);
            personAdapter.notifyDataSetChanged();
        } else {
            if (isShowEmpty) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 291:
                if (data != null && RESULT_OK == resultCode) {
                    // When the picker confirmed to the end, this activity also finishes with that
                    // flag, and adds forward_multi_send if its own caller asked for
                    // forward_multi_mode.
                    boolean isConfirmToEnd = data.getBooleanExtra("intent_is_confirm_to_end", false);
                    if (isConfirmToEnd) {
                        Intent result = new Intent();
                        // 终止并返回
                        result.putExtra("intent_is_confirm_to_end", true);
                        if (getIntent().getBooleanExtra("forward_multi_mode", false)) {
                            result.putExtra("forward_multi_send", true);
                        }
                        setResult(RESULT_OK, result);
                        finish();
                    } else {
                        // 重置已选人员数据
                        List<Person> lastList = new ArrayList<>();
                        // The store may hold the very list object passed in openPersonPicker, so
                        // the selection is copied into lastList before selectedList is cleared;
                        // clearing first could empty the source too.
                        List<Person> selectedPersonList = (List<Person>) SelectedPersonStore.getInstance().getObject();
                        if (selectedPersonList != null) {
                            lastList.addAll(selectedPersonList);
                        }
                        // Clears the store so a stale selection is not picked up later.
                        SelectedPersonStore.getInstance().setObject(null);
                        selectedList.clear();
                        selectedList.addAll(lastList);

                        refreshConfirmButton();
                    }
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        finishWithResult(false);
    }

    private void finishWithResult(boolean isClickConfirm) {
        Intent intent = new Intent();
        // The selection is left in the store for the caller to read; the result is always
        // RESULT_OK, even on back, and the confirm flag tells the two cases apart.
        SelectedPersonStore.getInstance().setObject(selectedList);
        intent.putExtra("intent_is_confirm_to_end", isClickConfirm);
        setResult(RESULT_OK, intent);
        super.finish();
    }
}
