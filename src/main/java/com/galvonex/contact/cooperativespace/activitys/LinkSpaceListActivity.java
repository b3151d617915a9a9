/*
 * Lets the user pick people by first choosing a space from a searchable list. It then opens either
 * a partners screen or a common person list for that space, and returns the built-up selection to
 * its caller. The selection lives in selectedPersons and moves between screens through the shared
 * SelectedPersonStore singleton. It is written to the store before each child screen starts and
 * before finishing, and read back from the store when the activity is created or a child returns.
 * The presenter loads and filters spaces and hands them back through showSpaces, while
 * refreshConfirmState keeps the confirm button's label and enabled state in step with the
 * selection count.
 */
package com.galvonex.contact.cooperativespace.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.prefs.TeamSettings;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.adapter.SelectedPersonAdapter;
import com.melvenix.android.ui.view2.HorizontalListView;
import com.melvenix.android.util.SelectedPersonStore;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.galvonex.contact.commperson.CommonPersonListActivity;
import com.galvonex.contact.commperson.loader.PersonSelectData;
import com.galvonex.contact.cooperativespace.adapter.LinkSpaceAdapter;
import com.galvonex.contact.cooperativespace.presenter.SpaceListContract;
import com.galvonex.contact.cooperativespace.presenter.SpaceListPresenter;
import com.galvonex.contact.domain.SpaceInfo;
import com.galvonex.contact.personselected.helper.BottomBarHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the View2 side of the space list contract, so the presenter delivers full or filtered
 * results through showSpaces.
 */
public class LinkSpaceListActivity extends SwipeBackActivity
        implements SpaceListContract.View2 {

    //Views
    private TextView emptyView;
    private LinearLayout searchHeader;
    private EditText searchEdit;
    private ImageView searchClearIcon;
    private TextView searchButton;
    private TextView confirmButton;
    private HorizontalListView selectedListView;
    private ListView contactListView;

    //Data
    private List<Person> selectedPersons;
    /**
     * Passed to spaceAdapter at creation; it is cleared and refilled in place rather than
     * reassigned, so notifyDataSetChanged is enough to show new rows.
     */
    private List<SpaceInfo> spaceList;
    private String bottomText;
    /**
     * Read from the launch intent and only passed on to the child selection screens.
     */
    private String groupId;

    //Adapters
    private LinkSpaceAdapter spaceAdapter;
    /**
     * Built over selectedPersons, which is likewise edited in place and followed by
     * notifyDataSetChanged.
     */
    private SelectedPersonAdapter selectedAdapter;

    //Presenter
    SpaceListContract.Presenter presenter;

    /**
     * These defaults match the fallbacks in initIntentData, so they also apply when the activity
     * has no intent.
     */
    private boolean isShowMe = false;
    private boolean isMultiChoice = true;
    private boolean isShowSelectAll = true;
    private boolean isShowBottomBtnWhenEmpty = false;
    private boolean isForwardMultiMode = false;
    /**
     * -1 is both the default and the intent fallback; the value is passed unchanged to the child
     * screens.
     */
    private int maxSelect = -1;

    @Override
    protected void setupTitleBar() {
        // Both the title bar's left action and the system back key finish with confirm set to
        // false, still handing back the current selection.
        super.setupTitleBar();
        titleBar.setTopTitle(R.string.contact_linkspace_choose);
        titleBar.setTopLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishWithResult(false);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_linkspace_list);
        initTitleBar(this);

        // Order matters: intent data supplies bottomText for refreshConfirmState in initAdapters,
        // views must exist before adapters are attached, and the presenter starts last because
        // loadSpaces may call showSpaces, which needs spaceList and spaceAdapter.
        initIntentData();
        initViews();
        initAdapters();
        initListeners();
        initPresenter();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Both child screens are started with this request code, so results from either land
            // here.
            case 0x123:
                if (data != null && RESULT_OK == resultCode) {
                    // A child that ended with confirm makes this screen close too and pass the
                    // confirm flag up to its own caller.
                    boolean isConfirmEnd = data.getBooleanExtra("intent_is_confirm_to_end", false);
                    if (isConfirmEnd) {
                        Intent intent = new Intent();
                        intent.putExtra("intent_is_confirm_to_end", true);
                        // This flag is read from this activity's own launch intent, not from the
                        // child's result.
                        if (getIntent().getBooleanExtra("forward_multi_mode", false)) {
                            intent.putExtra("forward_multi_send", true);
                        }
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        // Otherwise the child left its edited selection in the store; it replaces
                        // the local list, and an empty store leaves the selection empty.
                        List<Person> temp = new ArrayList<>();
                        List items = (List) SelectedPersonStore.getInstance().getObject();
                        if (items != null) {
                            temp.addAll(items);
                        }

                        // Clearing the store after reading means the next screen that reads it
                        // does not pick up this list.
                        SelectedPersonStore.getInstance().setObject(null);
                        this.selectedPersons.clear();
                        this.selectedPersons.addAll(temp);
                        refreshConfirmState();
                    }
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        finishWithResult(false);
    }

    private void initViews() {
        searchHeader = (LinearLayout) findViewById(R.id.search_common_header);
        searchEdit = (EditText) findViewById(R.id.txtSearchedit);
        searchClearIcon = (ImageView) findViewById(R.id.search_header_clear);
        searchButton = (TextView) findViewById(R.id.searchBtn);
        // The search box filters as the user types, so the separate search button is hidden.
        searchButton.setVisibility(View.GONE);
        emptyView = (TextView) findViewById(R.id.tv_empty_data);
        selectedListView = (HorizontalListView) findViewById(R.id.hlv_selected_person);
        confirmButton = (TextView) findViewById(R.id.confirm_btn);
        contactListView = (ListView) findViewById(R.id.contact_linkspace_lv);

        initBottomSelectView();

    }

    private void initIntentData() {
        if (getIntent() != null) {
            isShowMe = getIntent().getBooleanExtra("intent_is_showme", false);
            isMultiChoice = getIntent().getBooleanExtra("is_multiple_choice", true);
            isShowSelectAll = getIntent().getBooleanExtra("intent_is_show_selectAll", true);
            isShowBottomBtnWhenEmpty = getIntent().getBooleanExtra("is_show_bottom_btn_selected_empty", false);
            bottomText = getIntent().getStringExtra("intent_personcontact_bottom_text");
            maxSelect = getIntent().getIntExtra("intent_maxselect_person_count", -1);
            isForwardMultiMode = getIntent().getBooleanExtra("forward_multi_mode", false);
            groupId = getIntent().getStringExtra("intent_extra_groupid");

            // A missing or empty label falls back to the default button text resource, so the
            // confirm label always has text.
            if (TextUtils.isEmpty(bottomText)) {
                bottomText = CursorUtils.getString(R.string.personcontactselect_default_btnText);
            }
        }
    }

    private void initAdapters() {
        //space init
        spaceList = new ArrayList<>();
        spaceAdapter = new LinkSpaceAdapter(this, spaceList);
        contactListView.setAdapter(spaceAdapter);
        //selected person init
        selectedPersons = new ArrayList<>();
        selectedAdapter = new SelectedPersonAdapter(this, selectedPersons);
        selectedListView.setAdapter(selectedAdapter);
        // A selection carried over from the calling screen through the store seeds the list, and
        // the store is then cleared.
        List<Person> items = (List<Person>) SelectedPersonStore.getInstance().getObject();
        if (items != null && items.size() > 0) {
            selectedPersons.clear();
            selectedPersons.addAll(items);

            SelectedPersonStore.getInstance().clear();
        }

        // Runs even with no carried selection, so the button starts disabled with the bare label
        // unless an empty selection is allowed.
        refreshConfirmState();
    }

    private void initPresenter() {
        // The presenter gets this activity both as constructor argument and through setView before
        // it loads spaces.
        presenter = new SpaceListPresenter(this);
        presenter.setView(this);
        presenter.loadSpaces();
    }

    private void initListeners() {
        //search clear icon listener
        searchClearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting empty text fires the text watcher, which hides this icon and re-runs the
                // filter with an empty keyword.
                searchEdit.setText("");
            }
        });

        //search edit box listener
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Only toggles the clear icon; filtering waits for afterTextChanged.
                String keyword = searchEdit.getText().toString();
                if (keyword != null && keyword.length() > 0) {
                    searchClearIcon.setVisibility(View.VISIBLE);
                } else {
                    searchClearIcon.setVisibility(View.GONE);
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Trimming means whitespace-only input filters with an empty keyword, and for
                // example " dev " filters by "dev".
                String keyword = editable.toString().trim();
                presenter.filterSpaces(keyword);
            }
        });

        //confirm button listener
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishWithResult(true);
            }
        });

        //contact item listener
        contactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Adapter positions count any header rows, so they are shifted to index into
                // spaceList; a tap on a header gives a negative index and is ignored.
                i = i - contactListView.getHeaderViewsCount();
                if (i >= 0 && spaceList != null && !spaceList.isEmpty()) {
                    SpaceInfo info = spaceList.get(i);
                    // A user type of "1" opens the partners screen; every other value, including
                    // null, goes to the common person list.
                    if ("1".equals(info.getUserType())) {
                        openPartnersPage(info);
                    } else {
                        openCommonPersonList(info);
                    }
                }
            }
        });

        //selected item listener
        selectedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
                // Tapping a person in the selected strip removes them from the selection, then the
                // strip and the confirm state are refreshed.
                if (selectedPersons != null && selectedPersons.size() > 0) {
                    Person person = selectedPersons.get(i);
                    if (person == null) {
                        return;
                    }
                    selectedPersons.remove(i);
                    selectedAdapter.notifyDataSetChanged();
                    refreshConfirmState();
                }
            }
        });
    }

    /**
     * The selection is put in the store for the caller to read, and RESULT_OK is set whether or
     * not the user confirmed; the intent_is_confirm_to_end flag tells the caller which case it
     * was.
     */
    private void finishWithResult(boolean b) {
        Intent it = new Intent();
        SelectedPersonStore.getInstance().setObject(selectedPersons);
        it.putExtra("intent_is_confirm_to_end", b);
        setResult(RESULT_OK, it);
        super.finish();
    }

    private void openPartnersPage(SpaceInfo info) {
        Intent intent = new Intent();
        // The current selection goes into the store so the partners screen can start from it and
        // return its edits the same way.
        SelectedPersonStore.getInstance().setObject(selectedPersons);
        //空间信息
        intent.setClass(LinkSpaceListActivity.this, LinkSpacePartnersActivity.class);
        intent.putExtra("intent_spaceinfo", info);
        // 是否显示当前用户
        intent.putExtra("intent_is_showme", this.isShowMe);
        // 是否多选
        intent.putExtra("is_multiple_choice", this.isMultiChoice);
        // 是否显示全选
        intent.putExtra("intent_is_show_selectAll", this.isShowSelectAll);
        //put forward data
        Intent it = new Intent();
        // Any message being forwarded is copied from this activity's launch intent into a nested
        // intent, so the partners screen receives it under forward_intent rather than as top-level
        // extras.
        SendMessageItem sendMessageItem = (SendMessageItem) getIntent().getSerializableExtra("ShareMsg");
        List items = (List) getIntent().getSerializableExtra("ShareMergeMsgs");
        if (sendMessageItem != null) {
            it.putExtra("ShareMsg", sendMessageItem);
        }
        if (items != null) {
            it.putExtra("ShareMergeMsgs", (Serializable) items);
        }
        intent.putExtra("forward_intent", it);
        intent.putExtra("intent_maxselect_person_count", maxSelect);
        intent.putExtra("forward_multi_mode", isForwardMultiMode);

        intent.putExtra("is_show_bottom_btn_selected_empty", isShowBottomBtnWhenEmpty);
        intent.putExtra("intent_personcontact_bottom_text", bottomText);
        intent.putExtra("intent_extra_groupid", groupId);

        // The result comes back in onActivityResult under the same request code used for the
        // common person list.
        startActivityForResult(intent, 0x123);
    }

    private void openCommonPersonList(SpaceInfo info) {
        if (info != null) {
            Intent intent = new Intent();
            intent.setClass(LinkSpaceListActivity.this, CommonPersonListActivity.class);
            intent.putExtra("intent_commonperson_list_type", 1);
            intent.putExtra("intent_is_select_model", true);
            intent.putExtra("intent_is_showme", this.isShowMe);
            // The common person list reads the multi-choice flag under a different key than the
            // partners screen does.
            intent.putExtra("intent_is_multi", this.isMultiChoice);
            intent.putExtra("intent_is_show_selectAll", this.isShowSelectAll);

            intent.putExtra("is_show_bottom_btn_selected_empty", isShowBottomBtnWhenEmpty);
            intent.putExtra("intent_personcontact_bottom_text", bottomText);
            intent.putExtra("intent_maxselect_person_count", maxSelect);
            intent.putExtra("intent_extra_groupid", groupId);

            SelectedPersonStore.getInstance().setObject(selectedPersons);
            // Only the space id is copied into a fresh SpaceInfo, with eid set to an empty string
            // and user type "0", and this is wrapped in PersonSelectData as the list's source
            // data.
            SpaceInfo temp = new SpaceInfo();
            temp.setId(info.getId());
            temp.setEid("");
            temp.setUserType("0");
            PersonSelectData personSelectData = new PersonSelectData();
            personSelectData.setObject(temp);
            intent.putExtra("intent_from_data", personSelectData);
            startActivityForResult(intent, 0x123);
        }
    }

    private void refreshConfirmState() {
        // With a label of "Send" and three people selected, the button reads "Send(3)" and is
        // enabled; with none it reads "Send" and is disabled.
        if (selectedPersons != null && selectedPersons.size() > 0) {
            confirmButton.setEnabled(true);
            confirmButton.setClickable(true);
            confirmButton.setText(bottomText + "(" + selectedPersons.size() + ")");
        } else {
            confirmButton.setEnabled(false);
            confirmButton.setClickable(false);
            confirmButton.setText(bottomText);
        }

        // This re-enables the button and makes it clickable again.
        if (isShowBottomBtnWhenEmpty) {
            confirmButton.setEnabled(true);
            confirmButton.setClickable(true);
        }
        // The bottom bar helper receives the same list, flag and label so its view matches the
        // classic button.
        personSelectedBar.updateSelection(selectedPersons, isShowBottomBtnWhenEmpty, bottomText);
        selectedAdapter.notifyDataSetChanged();
    }

    @Override
    public void showSpaces(List<SpaceInfo> list, boolean isSearch) {
        // A search with no matches shows the search-empty message but leaves spaceList and the
        // adapter unchanged, so the earlier rows stay listed.
        if (isSearch) {
            if (list == null || list.isEmpty()) {
                emptyView.setText(CursorUtils.getString(R.string.contact_role_search_empty));
                emptyView.setVisibility(View.VISIBLE);
            } else {
                spaceList.clear();
                spaceList.addAll(list);
                spaceAdapter.notifyDataSetChanged();
                emptyView.setVisibility(View.GONE);
            }
        } else {
            // For a full load, an empty but non-null list clears the rows and hides the empty
            // view; only a null list shows the tips message.
            if (list != null) {
                spaceList.clear();
                spaceList.addAll(list);
                spaceAdapter.notifyDataSetChanged();
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setText(CursorUtils.getString(R.string.contact_dept_group_search_empty_tips));
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Field initializers run before onCreate, so this helper already exists when initViews calls
     * initBottomSelectView.
     */
    BottomBarHelper personSelectedBar = new BottomBarHelper();

    private void initBottomSelectView() {
        // With the new selection style, the old bottom layout is hidden and the helper's bar is
        // added to layout_detail_bottom; otherwise the bar view is not created.
        if (TeamSettings.isNewContactSelectedStyle()) {
            findViewById(R.id.person_select_bottom_layout).setVisibility(View.GONE);
            ((RelativeLayout) findViewById(R.id.layout_detail_bottom)).setVisibility(View.VISIBLE);
            // The bar's confirm action finishes with confirm true, like confirmButton, and tapping
            // its count opens the helper's list of selected people.
            View bottomView = personSelectedBar.createView(new BottomBarHelper.BottomBarCallback() {
                @Override
                public void onConfirmClick() {
                    // 确定
                    finishWithResult(true);
                }

                @Override
                public void onCountClick() {
                    // 展开
                    personSelectedBar.openSelectedList(LinkSpaceListActivity.this);
                }
            });

            ((RelativeLayout) findViewById(R.id.layout_detail_bottom)).addView(bottomView);
        }
    }

}
