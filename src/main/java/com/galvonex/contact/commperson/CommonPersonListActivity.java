/*
 * Shows a list of persons in one of two modes: browsing, where tapping a row opens that user's
 * info, or picking, with single or multi select and a bottom confirm bar. onCreate reads the
 * intent flags, builds the views and listeners, then creates a CommonPersonPresenter that loads
 * persons and calls back showPersons. The selection lives in the selectedPersons list, which is
 * passed to both adapters; toggleSelectPerson changes it and refreshConfirmButton brings the
 * buttons, bottom bar and chip strip in line. On exit, finishWithResult puts the selection in the
 * SelectedPersonStore singleton, and initViews reads back any selection left there.
 */
package com.galvonex.contact.commperson;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.hqy.yzj.R;
import com.melvenix.android.prefs.TeamSettings;
import com.melvenix.android.model.PersonItem;
import com.melvenix.android.util.SelectedPersonStore;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.adapter.PersonListAdapter;
import com.melvenix.android.ui.adapter.SelectedPersonAdapter;
import com.melvenix.android.ui.view2.HorizontalListView;
import com.melvenix.android.ui.view2.IndexableListView;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.galvonex.contact.commperson.loader.PersonSelectData;
import com.galvonex.contact.helper.SelectionLimitChecker;
import com.galvonex.contact.personselected.helper.BottomBarHelper;
import com.galvonex.contact.xtuserinfo.XTUserInfoFragmentNewActivity;

import java.util.ArrayList;
import java.util.List;

public class CommonPersonListActivity extends SwipeBackActivity implements
        CommonPersonContract.PersonView {

    RelativeLayout bottomSelectLayout;
    ImageView searchClearIcon;
    private PersonListAdapter personAdapter;
    BottomBarHelper selectedPersonsView = new BottomBarHelper();
    /**
     * Rows currently shown. showPersons clears and refills this same list instance instead of
     * replacing it.
     */
    private List<Person> displayPersons;
    private IndexableListView personListView;
    /**
     * Current selection. It is cleared and refilled, never reassigned after readIntentExtras,
     * because the adapters and, for list type 2, the PersonSelectData are given this instance.
     */
    private List<Person> selectedPersons;
    private TextView confirmButton;
    private LinearLayout selectAllLayout;
    private TextView emptyView;
    private ImageView selectAllIcon;
    private TextView selectAllTitle;
    private LinearLayout searchRoot;
    private TextView searchButton;
    private HorizontalListView selectedListView;
    private SelectedPersonAdapter selectedPersonAdapter;
    private EditText searchEdit;
    private CommonPersonContract.Presenter presenter;
    private int listType;
    private String groupId;

    private boolean enableRefresh = true;
    private boolean showSelectAll = true;
    private boolean showBottomBtnWhenEmpty = false;
    private boolean selectMode = false;
    private boolean multiSelect = true;
    private boolean isShowMe = false;
    private String bottomText;
    /**
     * Defaults to -1 when the intent has no extra, and is only passed to SelectionLimitChecker.
     */
    private int maxSelectCount = -1;
    private boolean showDivider = false;

    /**
     * Comes from the intent, is replaced in initViews for list type 2, and is the only argument
     * given to loadPersons.
     */
    private PersonSelectData commonPersonData = null;

    /**
     * The order matters. loadPersons calls view.showLoading at once and its failure path toasts
     * with the context, so the view and context are set first. setListType builds the loader
     * factory the load uses, and the group id must be set before the load hides group members.
     */
    private void initPresenter() {
        presenter = new CommonPersonPresenter();
        presenter.setContext(this);
        presenter.setView(this);
        presenter.setListType(listType);
        presenter.setGroupId(groupId);
        presenter.loadPersons(commonPersonData);
    }

    private void initViews() {
        personListView = (IndexableListView) findViewById(R.id.contact_common_persons_lv);
        searchRoot = (LinearLayout) findViewById(R.id.search_root);
        searchButton = (TextView) findViewById(R.id.searchBtn);
        searchButton.setVisibility(View.GONE);
        searchEdit = (EditText) findViewById(R.id.txtSearchedit);
        searchClearIcon = (ImageView) findViewById(R.id.search_header_clear);
        emptyView = (TextView) findViewById(R.id.tv_empty_data);
        selectAllIcon = (ImageView) findViewById(R.id.iv_selectAll);
        selectAllTitle = (TextView) findViewById(R.id.tv_selectall_title);

        LayoutInflater layoutinflater = (LayoutInflater) getSystemService("layout_inflater");
        personAdapter = new PersonListAdapter(this, displayPersons, selectedPersons);
        // Checkboxes follow select mode here, but list type 2 forces them on further below in
        // either mode.
        if (selectMode) {
            personAdapter.setShowCheckBox(true);
        } else {
            personAdapter.setShowCheckBox(false);
        }
        personAdapter.setShowSections(false);
        personListView.setFastScrollEnabled(true);
        personListView.setDivider(null);
        personListView.setDividerHeight(0);
        personListView.setAdapter(personAdapter);

        confirmButton = (TextView) findViewById(R.id.confirm_btn);
        bottomSelectLayout = (RelativeLayout) findViewById(R.id.bottom_select_persons);
        selectedListView = (HorizontalListView) findViewById(R.id.hlv_selected_person);
        selectAllLayout = (LinearLayout) findViewById(R.id.ll_select_all);
        selectedPersonAdapter = new SelectedPersonAdapter(this, selectedPersons);
        selectedListView.setAdapter(selectedPersonAdapter);

        // In select mode the bottom bar shows, and select-all shows only for multi-select with
        // showSelectAll. Browse mode also hides the search row.
        if (selectMode) {
            bottomSelectLayout.setVisibility(View.VISIBLE);
            if (multiSelect) {
                if (showSelectAll) {
                    selectAllLayout.setVisibility(View.VISIBLE);
                } else {
                    selectAllLayout.setVisibility(View.GONE);
                }
            } else {
                selectAllLayout.setVisibility(View.GONE);
            }
        } else {
            searchRoot.setVisibility(View.GONE);
            selectAllLayout.setVisibility(View.GONE);
            bottomSelectLayout.setVisibility(View.GONE);
        }

        // 临时把选择的人取出来存到样例里面
        List<Person> cachedSelectedPersons = (List<Person>) SelectedPersonStore.getInstance()
                .getObject();
        // A selection left in the store replaces the current one, and the store is cleared so it
        // is used once. A null or empty stored list leaves both the selection and the store as
        // they are.
        if (cachedSelectedPersons != null && cachedSelectedPersons.size() > 0) {
            selectedPersons.clear();
            selectedPersons.addAll(cachedSelectedPersons);
            SelectedPersonStore.getInstance().clear();
        }
        // For list type 2, the intent's PersonSelectData is replaced by one wrapping
        // selectedPersons, after the restore above, so the loader receives the restored selection.
        if (listType == 2) {
            commonPersonData = new PersonSelectData();
            commonPersonData.setObject(selectedPersons);
            personAdapter.setShowExtra(true);
            personAdapter.setShowCheckBox(true);
            personAdapter.setShowExtTag(true);
        }
        // refreshConfirmButton pushes the selection into the bottom bar when the new style is on,
        // so initBottomView builds that bar first.
        initBottomView();
        refreshConfirmButton();
        setDividerEnabled(showDivider);
    }

    private void initListeners() {
        // 清除搜索内容按钮
        searchClearIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                searchEdit.setText("");
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {

            // A non-empty keyword hides select-all. Clearing the text shows it again only under
            // the same three flags initViews uses.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String search = searchEdit.getText().toString();
                if (search != null && search.length() > 0) {
                    searchClearIcon.setVisibility(View.VISIBLE);
                    selectAllLayout.setVisibility(View.GONE);
                } else {
                    searchClearIcon.setVisibility(View.GONE);
                    if (selectMode && multiSelect && showSelectAll) {
                        selectAllLayout.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // The key is trimmed, so text made only of spaces counts as empty and the presenter
            // restores the initial list.
            @Override
            public void afterTextChanged(Editable s) {
                String key = s.toString().trim();
                presenter.filterPersons(key);
            }
        });

        personListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions include header views. A negative index means a header was tapped,
                // which is ignored.
                int index = position - personListView.getHeaderViewsCount();
                if (index < 0) {
                    return;
                }
                if (displayPersons == null || displayPersons.isEmpty()) {
                    return;
                }
                // Only rows whose isShowInSelectViewBottm flag is set can be toggled; the
                // presenter clears it for group members. The toggle also runs only when
                // checkMaxSelected returns false.
                if (selectMode) {
                    if (displayPersons.get(index).isShowInSelectViewBottm
                            && !SelectionLimitChecker.getInstance().checkMaxSelected(
                            CommonPersonListActivity.this, maxSelectCount, selectedPersons)) {
                        toggleSelectPerson(displayPersons.get(index));
                    }
                } else {
                    // In browse mode the tapped person's id goes to the user-info screen as the
                    // "userId" extra.
                    Intent intent = new Intent();
                    intent.setClass(CommonPersonListActivity.this,
                            XTUserInfoFragmentNewActivity.class);
                    intent.putExtra("userId", displayPersons.get(index).id);
                    CommonPersonListActivity.this.startActivity(intent);
                }

            }
        });

        selectedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a chip toggles that person. In multi-select this removes them; in
                // single-select toggleSelectPerson clears the selection and adds the same person
                // back.
                if (selectedPersons == null || selectedPersons.size() <= 0) {
                    return;
                }
                Person person = selectedPersons.get(position);
                if (person != null) {
                    toggleSelectPerson(person);
                }

            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finishWithResult(true);
            }
        });

        selectAllIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (displayPersons == null || displayPersons.isEmpty()) {
                    return;
                }
                // Each selectable displayed row that is not yet selected is added; rows already
                // selected stay selected.
                selectAllIcon.setImageResource(R.drawable.common_select_check);
                for (int i = 0; i < displayPersons.size(); i++) {
                    if (displayPersons.get(i).isShowInSelectViewBottm
                            && !selectedPersons.contains(displayPersons.get(i))) {
                        toggleSelectPerson(displayPersons.get(i));
                    }
                }
            }
        });
    }

    /**
     * Creates the lists before initViews uses them. Without extras the screen is in browse mode,
     * multi-select, select-all on, empty-state button hidden, maxSelectCount -1 and listType -1.
     */
    private void readIntentExtras() {
        selectedPersons = new ArrayList<Person>();
        displayPersons = new ArrayList<Person>();
        personAdapter = new PersonListAdapter(this, displayPersons, selectedPersons);
        selectedPersonAdapter = new SelectedPersonAdapter(this, selectedPersons);
        if (getIntent() != null) {
            selectMode = getIntent().getBooleanExtra("intent_is_select_model", false);
            isShowMe = getIntent().getBooleanExtra("intent_is_showme", false);
            multiSelect = getIntent().getBooleanExtra("intent_is_multi", true);
            showSelectAll = getIntent().getBooleanExtra("intent_is_show_selectAll", true);
            showBottomBtnWhenEmpty = getIntent().getBooleanExtra(
                    "is_show_bottom_btn_selected_empty", false);
            bottomText = getIntent().getStringExtra("intent_personcontact_bottom_text");
            maxSelectCount = getIntent().getIntExtra("intent_maxselect_person_count", -1);
            listType = getIntent().getIntExtra("intent_commonperson_list_type", -1);
            // An empty or missing label falls back to the default button text resource.
            if (TextUtils.isEmpty(bottomText)) {
                bottomText = CursorUtils.getStringById(R.string.personcontactselect_default_btnText);
            }
            // If the extra is absent this stays null, and loadPersons then gets a one-element args
            // array holding null.
            commonPersonData = (PersonSelectData) getIntent()
                    .getSerializableExtra("intent_from_data");
            groupId = getIntent().getStringExtra("intent_extra_groupid");
            showDivider = getIntent().getBooleanExtra("intetn_is_show_divider_listview", false);
        }
    }

    /**
     * 选取或者取消选取某人
     */
    private void toggleSelectPerson(Person person) {
        // In multi-select this flips membership, and removing anyone unchecks the select-all icon.
        // In single-select the selection is replaced by this one person. A null person leaves the
        // selection unchanged, but the list and buttons are still refreshed.
        if (person != null && displayPersons != null) {
            if (multiSelect) {
                if (selectedPersons.contains(person)) {
                    selectedPersons.remove(person);
                    selectAllIcon.setImageResource(R.drawable.common_select_uncheck);
                } else {
                    selectedPersons.add(person);
                }
            } else {
                selectedPersons.clear();
                selectedPersons.add(person);
            }
        }
        personAdapter.notifyDataSetChanged();
        refreshConfirmButton();
    }

    // 初始化底部布局样式
    private void initBottomView() {
        // Applies only when the team setting enables the new style and the screen is in select
        // mode. The old bottom layout is hidden and a BottomBarHelper bar is added whose confirm
        // does the same as confirmButton.
        if (TeamSettings.isNewContactSelectedStyle() && selectMode) {
            findViewById(R.id.person_select_bottom_layout).setVisibility(View.GONE);
            ((RelativeLayout) findViewById(R.id.layout_detail_bottom)).setVisibility(View.VISIBLE);

            View view = selectedPersonsView
                    .createView(new BottomBarHelper.BottomBarCallback() {
                        @Override
                        public void onConfirmClick() {
                            finishWithResult(true);
                        }

                        @Override
                        public void onCountClick() {
                            selectedPersonsView.openSelectedList(CommonPersonListActivity.this);
                        }
                    });
            ((RelativeLayout) findViewById(R.id.layout_detail_bottom)).addView(view);
        }
    }

    /**
     * With three persons selected the label becomes bottomText followed by "(3)", and the button
     * is enabled. With none it shows bottomText alone and is disabled, unless
     * showBottomBtnWhenEmpty re-enables it afterwards.
     */
    private void refreshConfirmButton() {
        if (selectedPersons != null && selectedPersons.size() > 0) {
            confirmButton.setEnabled(true);
            confirmButton.setClickable(true);
            confirmButton.setText(bottomText + "(" + selectedPersons.size() + ")");
        } else {
            confirmButton.setEnabled(false);
            confirmButton.setClickable(false);
            confirmButton.setText(bottomText);
        }
        if (showBottomBtnWhenEmpty) {
            confirmButton.setEnabled(true);
            confirmButton.setClickable(true);
        }
        if (selectMode && TeamSettings.isNewContactSelectedStyle()) {
            selectedPersonsView.updateSelection(selectedPersons, showBottomBtnWhenEmpty, bottomText);
        }
        selectedPersonAdapter.notifyDataSetChanged();
    }

    /**
     * Unless isShowMe is set, returns a new list without the current user. For example, five
     * persons including the current user give four. A null or empty input, or isShowMe, returns
     * the same list object unchanged.
     */
    private List<Person> filterSelf(List<Person> persons) {
        if (persons != null && !persons.isEmpty() && !isShowMe) {
            List<Person> result = new ArrayList<Person>();
            for (int i = 0, j = persons.size(); i < j; i++) {
                Person p = persons.get(i);
                if (!CurrentUser.get().isCurrentMe(p.id)) {
                    result.add(p);
                }
            }
            return result;
        }
        return persons;
    }

    /**
     * The selection is handed back through the SelectedPersonStore singleton, not the intent. The
     * result is always RESULT_OK, and the "intent_is_confirm_to_end" flag tells a confirm apart
     * from back or the title-bar left button.
     */
    private void finishWithResult(boolean isConfirm) {
        Intent intent = new Intent();
        // 临时存取
        SelectedPersonStore.getInstance().setObject(selectedPersons);
        intent.putExtra("intent_is_confirm_to_end", isConfirm);
        setResult(RESULT_OK, intent);
        super.finish();

    }

    /**
     * Runs after initViews has turned sections off, so the intent's divider flag decides the final
     * setting.
     */
    private void setDividerEnabled(boolean enable) {
        if (enable) {
            personAdapter.setShowSections(true);
        } else {
            personAdapter.setShowSections(false);
        }
    }

    private void applyListType(int type) {
    }


    /**
     * Otto event, received only while registered, between onCreate and onDestroy. The presenter
     * removes the person from its full list and redraws, then toggleSelectPerson flips that
     * person's selection state.
     */
    @Subscribe
    public void doDeleteSelectedPersons(PersonItem item) {
        if (presenter != null && item != null) {
            presenter.deletePerson(item);
            toggleSelectPerson(item.getPersonDetail());
        }
    }

    /**
     * For list type 2 the title shows the selection count, which showPersons later overwrites with
     * the number of displayed rows. Other types get a fixed title. The left button ends the screen
     * without confirming.
     */
    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        if (listType == 2) {
            if (selectedPersons != null && !selectedPersons.isEmpty()) {
                String newStr = String.format(getResources().getString(
                        R.string.personcontact_select_common_view_title), selectedPersons.size()
                        + "");
                titleBar.setTopTitle(newStr);
            } else {
                String newStr = String.format(getResources().getString(
                        R.string.personcontact_select_common_view_title), "0");
                titleBar.setTopTitle(newStr);
            }
        } else {
            titleBar.setTopTitle(R.string.contact_linkspace_partners);
        }
        titleBar.setTopLeftClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finishWithResult(false);
            }
        });
    }


    /**
     * The loading dialog is shown with an empty message.
     */
    @Override
    public void showLoading(boolean show) {
        if (show) {
            LoadingDialogHelper.getInstance().showDialog(this, "");
        } else {
            LoadingDialogHelper.getInstance().dismissDialog();
        }
    }

    /**
     * Back ends the screen like the title-bar left button: RESULT_OK with the confirm flag false.
     */
    @Override
    public void onBackPressed() {
        finishWithResult(false);
    }

    /**
     * Intent extras are read first because initViews needs the lists and flags. Listeners need the
     * views, and the presenter comes last so its callbacks find the views ready.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_contact_commonpersons);

        readIntentExtras();
        initTitleBar(this);
        initViews();
        initListeners();
        initPresenter();
        applyListType(listType);
        BusProvider.register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BusProvider.unregister(this);
    }


    /**
     * filterSelf runs on both search and full results. A search with no hits shows the empty text
     * but keeps the previous rows. A full load that is null shows the tip, while an empty non-null
     * list clears the rows and hides the empty view.
     */
    @Override
    public void showPersons(List<Person> persons, boolean isSearch) {
        persons = filterSelf(persons);
        if (isSearch) {
            if (persons != null && !persons.isEmpty()) {
                emptyView.setVisibility(View.GONE);
                displayPersons.clear();
                displayPersons.addAll(persons);
                personAdapter.notifyDataSetChanged();
            } else {
                emptyView
                        .setText(CursorUtils.getStringById(R.string.contact_role_search_empty));
                emptyView.setVisibility(View.VISIBLE);
            }
        } else {
            if (persons != null) {
                emptyView.setVisibility(View.GONE);
                displayPersons.clear();
                displayPersons.addAll(persons);
                personAdapter.notifyDataSetChanged();
            } else {
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setText(CursorUtils
                        .getStringById(R.string.contact_dept_group_search_empty_tips));
            }
        }

        // The select-all icon is updated only when both the selection and the displayed rows are
        // non-empty; otherwise it keeps its last state.
        if (selectMode) {
            if (selectedPersons != null && !selectedPersons.isEmpty()) {
                if (displayPersons != null && !displayPersons.isEmpty()) {
                    if (selectedPersons.containsAll(displayPersons)) {
                        selectAllIcon.setImageResource(R.drawable.common_select_check);
                    } else {
                        selectAllIcon.setImageResource(R.drawable.common_select_uncheck);
                    }
                }
            }
        }
        // 刷新title

        if (listType == 2) {
            if (displayPersons != null && !displayPersons.isEmpty()) {
                String newStr = String.format(getResources().getString(
                        R.string.personcontact_select_common_view_title), displayPersons.size()
                        + "");
                titleBar.setTopTitle(newStr);
            } else {
                String newStr = String.format(getResources().getString(
                        R.string.personcontact_select_common_view_title), "0");
                titleBar.setTopTitle(newStr);
            }
        }

    }
}
