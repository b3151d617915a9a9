/*
 * A search screen for picking forwarding recipients. onCreate reads the SearchParam from the
 * intent and builds the views. The adapter is seeded with the selected people handed over through
 * SelectedPersonStore. It then wires listeners, starts a SearchTask, and registers a broadcast
 * receiver and an EventBus subscriber. Typed keywords go to the search controller set through
 * onResult, and results come back through onSearchResult, which appends them to the adapter.
 * finish() is routed through finishWithConfirm, which sets the result; a multi-select confirm
 * builds the forward intent.
 */
package com.galvonex.search.forwardingselect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.hqy.yzj.R;
import com.melvenix.android.domain.SearchResult;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.view2.LoadMoreView;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.SelectedPersonStore;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.eas.eclite.model.Person;
import com.galvonex.common.util.ContextUtils;
import com.galvonex.common.util.NetworkUtils;
import com.galvonex.search.SearchResultAdapter;
import com.galvonex.search.SearchResultClickListener;
import com.galvonex.search.SearchParam;
import com.galvonex.search.SearchTask;
import com.galvonex.search.base.SearchContract;
import com.galvonex.search.file.FileSearchParam;
import com.galvonex.search.home.event.SearchTypeEvent;
import com.galvonex.search.result2.SearchResultUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchForwardingSelectActivity extends SwipeBackActivity implements SearchContract.SearchView {

    private SearchParam searchParam;
    private SearchResultAdapter resultAdapter;
    private SearchContract.SearchController searchController;
    private SearchTask searchTask;

    private View searchBoxView;
    private View mEmptyView;
    private ListView mListView;
    private EditText searchEditText;
    private ImageView clearButton;
    private TextView cancelButton, tipsView;

    private List<Person> selectedList;

    /**
     * Tracks registration so onDestroy unregisters only a receiver that was registered;
     * unregistering one that never was throws IllegalArgumentException.
     */
    private boolean receiverRegistered = false;


    /**
     * Another screen can close this one by broadcasting "please_finish_yourself". The isFinishing
     * check skips a screen that is already closing, and finish() then replaces this RESULT_OK with
     * the one finishWithConfirm(false) sets.
     */
    private BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("please_finish_yourself".equals(intent
                    .getAction())
                    && !isFinishing()) {
                SearchForwardingSelectActivity.this.setResult(RESULT_OK);
                finish();
            }
        }
    };

    /**
     * The text watcher and searchMore both call searchController, which is assigned only through
     * onResult or setSearchController.
     */
    private void startSearch() {
        searchTask = new SearchTask(this, searchParam);
        searchTask.start();
    }

    private void readSearchParam() {
        Intent intent = getIntent();
        // The launching screen must put the SearchParam under "search_param"; the adapter,
        // listeners and search all use it.
        searchParam = intent.getParcelableExtra("search_param");
    }

    private void registerFinishReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("please_finish_yourself");
        this.registerReceiver(myBroadcastReceiver, filter);
        receiverRegistered = true;
    }

    private void initListAdapter() {
        // Hides the soft keyboard when the list is touched; returning false leaves scrolling and
        // item clicks to the list.
        mListView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (getCurrentFocus() != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus()
                            .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                return false;
            }
        });
        resultAdapter = new SearchResultAdapter(this, searchParam);

        // 转发搜索过来的 已选成员
        List forwardingPersons = (List) SelectedPersonStore.getInstance().getObject();
        // The store's contents are copied into a new list before the store is cleared, so this
        // screen keeps the selection while the store is emptied.
        selectedList = new ArrayList<>();
        if (forwardingPersons != null) {
            selectedList.addAll(forwardingPersons);
        }
        // 清空持有的已选成员，并设置进resultAdapter
        SelectedPersonStore.getInstance().clear();
        resultAdapter.setContactList(selectedList);

        mListView.setAdapter(resultAdapter);
    }

    private void addSearchTextWatcher() {
        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // The clear button shows for any non-empty text, including spaces only.
                String text = searchEditText.getText().toString();
                if (text != null && text.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trims before searching: "  ab " searches "ab", and spaces-only input takes the
                // empty path below.
                String text = s.toString().trim();
                searchParam.setKeyWord(text);
                updateListVisibility();
                if (text.length() > 0) {
                    tipsView.setVisibility(View.GONE);
                    searchController.search(text);
                } else {
                    // For empty text this restores all categories, hides the no-result view, marks
                    // the controller idle and drops the old results.
                    resetSearchType();
                    mEmptyView.setVisibility(View.GONE);
                    searchController.setSearching(false);
                    resultAdapter.reset();
                }

            }
        });

    }

    private void resetSearchType() {
        //恢复到全部搜索
        searchParam.setSearchPerson(true);
        searchParam.setSearchOrg(true);
        searchParam.setSearchFiles(true);
        searchController.setSearchModel(searchParam);
        resultAdapter.setSearchParams(searchParam);
    }


    private void initView() {
        searchBoxView = findViewById(R.id.search_common_searchbox);
        mEmptyView = findViewById(R.id.search_common_noresult);
        mListView = (ListView) findViewById(R.id.search_listview);
        searchEditText = (EditText) findViewById(R.id.txtSearchedit);
        cancelButton = (TextView) findViewById(R.id.searchBtn);
        clearButton = (ImageView) findViewById(R.id.search_header_clear);
        tipsView = (TextView) findViewById(R.id.search_tips);

        searchBoxView.setVisibility(View.VISIBLE);
        mEmptyView.setVisibility(View.GONE);
        mListView.setVisibility(View.GONE);
        cancelButton.setText(R.string.btn_cancel);
        cancelButton.setVisibility(View.VISIBLE);

        initListAdapter();
    }

    /**
     * Clearing the text fires afterTextChanged, which resets the search; cancel calls finish(),
     * which goes through finishWithConfirm(false).
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.search_header_clear:
                    searchEditText.setText("");
                    break;
                case R.id.searchBtn:
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    protected void bindListeners() {
        clearButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);

        searchEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter only hides the keyboard, because searching already runs on every text
                // change; returning false lets the EditText still handle the key.
                if (keyCode == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    ContextUtils.hideSoftInput(SearchForwardingSelectActivity.this);
                }
                return false;
            }
        });

        // Item taps go to a shared listener that is given the same adapter and SearchParam as this
        // screen.
        SearchResultClickListener listener = new SearchResultClickListener(this,
                resultAdapter, searchParam);
        mListView.setOnItemClickListener(listener);

    }

    /**
     * Calls super.finish directly, skipping finishWithConfirm, so the given intent becomes the
     * result unchanged.
     */
    public void finishWithResult(Intent intent) {
        setResult(RESULT_OK, intent);
        super.finish();
    }


    @Override
    public void onResultsAvailable(List<SearchResult> list, String searchFrom) {
    }

    @Override
    public void onDialogDismiss(LoadMoreView.LoadState loadState) {

    }

    @Override
    public void resetSearch() {
        resultAdapter.reset();
        mListView.setSelection(0);
    }

    @Override
    public void onResult(SearchContract.SearchController t) {
        setSearchController(t);
    }

    @Override
    public synchronized void onSearchResult(int searchType, List<SearchResult> list, String searchFrom, boolean forceUpdate) {
        if (!this.isFinishing() && resultAdapter != null) {
            if (list != null && list.size() > 0) {
                resultAdapter.appendItems(list, false);
                if (resultAdapter.getCount() < 30) {
                    SearchResultUtils.removeDuplicatePerson(resultAdapter.getDataList());
                }
                resultAdapter.notifyDataSetChanged();
                mEmptyView.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
            } else if (resultAdapter.getCount() <= 0) {
                mEmptyView.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
            }
        }
    }

    protected void updateListVisibility() {
        if (resultAdapter != null && resultAdapter.getCount() > 0) {
            mListView.setVisibility(View.VISIBLE);
        } else {

            mListView.setVisibility(View.GONE);
        }
    }


    public void setSearchController(SearchContract.SearchController controller) {
        searchController = controller;
    }


    /**
     * Every path returns RESULT_OK. A multi-select confirm with confirmToEnd sends only that flag;
     * any other multi-select confirm sends the forward intent built from the param's intent; a
     * multi-select exit without confirm sends an empty intent; single select sends no data.
     */
    public void finishWithConfirm(boolean withConfirm) {
        if (searchParam != null && searchParam.isMultiSelect()) {
            Intent intent = new Intent();
            if (withConfirm) {
                if (searchParam.isConfirmToEnd()) {
                    intent.putExtra("intent_is_confirm_to_end", true);
                } else {
                    intent = IntentHelper.buildForwardIntent(this, searchParam.getIntent());
                }
            }
            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_OK);
        }
        super.finish();
    }

    /**
     * Routes every finish() call through finishWithConfirm(false), which calls super.finish and so
     * avoids recursion.
     */
    @Override
    public void finish() {
        finishWithConfirm(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fag_search_forward);

        // The param must be read first because the adapter and listeners use it. initView must
        // come before bindListeners, since that is where the views and resultAdapter are created.
        readSearchParam();
        initView();
        bindListeners();
        addSearchTextWatcher();
        startSearch();

        registerFinishReceiver();
        // Registration lets searchMore receive SearchTypeEvent on the main thread; onDestroy
        // unregisters it.
        EventBus.getDefault().register(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (searchEditText != null) {
            // Reports whatever text is left in the search box when the screen closes.
            TrackUtils.reportContactSearchDefault(searchEditText.getText().toString());
        }
        if (searchController != null) {
            searchController.setSearching(true);
        }
        if (receiverRegistered) {
            this.unregisterReceiver(myBroadcastReceiver);
        }
        receiverRegistered = false;
        EventBus.getDefault().unregister(this);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void searchMore(SearchTypeEvent event) {
        // With no network a toast is shown and the search scope is left unchanged.
        if (!NetworkUtils.isConnected()) {
            Toast.makeText(this, R.string.search_toast_tips_net_available, Toast.LENGTH_SHORT).show();
            return;
        }
        // Type 0 limits the search to people, 1 to organisations and 3 to files. Any other value
        // leaves the flags as they were but still pushes the param to the controller and adapter.
        switch (event.searchType) {
            case 0: {
                searchParam.setSearchPerson(true);
                searchParam.setSearchOrg(false);
                searchParam.setSearchFiles(false);
            }
            break;
            case 1: {
                searchParam.setSearchPerson(false);
                searchParam.setSearchOrg(true);
                searchParam.setSearchFiles(false);
            }
            break;
            case 3: {
                searchParam.setSearchPerson(false);
                searchParam.setSearchOrg(false);
                searchParam.setSearchFiles(true);
            }
            break;
        }
        searchController.setSearchModel(searchParam);
        resultAdapter.setSearchParams(searchParam);
        // The file model is rebuilt from the param's file search key on each event.
        FileSearchParam fileSearchParam = new FileSearchParam(searchParam.getFileSearchKey());
        searchController.setFileModel(fileSearchParam);
    }
}
