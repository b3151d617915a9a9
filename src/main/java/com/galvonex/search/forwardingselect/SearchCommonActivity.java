/*
 * Full-screen search used to pick contacts, groups or files, often for forwarding. It reads a
 * SearchParam from the launching intent and starts a SearchTask, which hands back a presenter
 * through onResult; each non-blank keyword goes to that presenter. Results arrive through
 * onSearchResult and are appended to a SearchResultAdapter. Scrolling to the end, and
 * SearchTypeEvent posts from EventBus, request more file results through applyFileModel. Selected
 * persons pass in and out through SelectedPersonStore, and every finish() ends in
 * finishWithConfirm, which sets the activity result.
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
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.hqy.yzj.R;
import com.melvenix.android.domain.SearchResult;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.SelectedPersonStore;
import com.melvenix.android.util.TrackUtils;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.view2.LoadMoreView;
import com.dornemex.eas.eclite.model.Person;
import com.galvonex.common.util.ContextUtils;
import com.galvonex.common.util.MainThreadHelper;
import com.galvonex.common.util.NetworkUtils;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.search.SearchParam;
import com.galvonex.search.SearchResultAdapter;
import com.galvonex.search.SearchResultClickListener;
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

public class SearchCommonActivity extends SwipeBackActivity implements SearchContract.SearchView {

    /**
     * Holds the batch selection. It is created in onCreate after initView, so the contacts list it
     * shares already exists.
     */
    private ForwardingSelectedPersons selectHelper;
    private EditText searchEditText;

    private TextView cancelButton;
    private ImageView clearButton;

    private View searchBoxView;
    private View mEmptyView;

    private TextView searchingView;

    private ListView mListView;
    private SearchResultAdapter adapter;

    private LoadMoreView loadMoreFooter;

    /**
     * Assigned only through setPresenter, which onResult calls. The text watcher, the scroll
     * listener and searchMore all dereference it.
     */
    private SearchContract.SearchController presenter;
    private SearchParam searchParam;
    private SearchTask searchTask;

    /**
     * Persons already selected when the screen opened, shared by the adapter and the selection
     * helper.
     */
    private List<Person> contacts;
    /**
     * Lets onDestroy try unregisterReceiver only after registration.
     */
    private boolean receiverRegistered = false;

    private BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any sender of this action closes the screen. The RESULT_OK set here is replaced,
            // because finish() goes through finishWithConfirm, which sets the result again.
            if ("please_finish_yourself".equals(intent.getAction())) {
                if (!isFinishing()) {
                    SearchCommonActivity.this.setResult(RESULT_OK);
                    finish();
                }
            }
        }
    };

    private void startSearchTask() {
        searchTask = new SearchTask(this, searchParam);
        searchTask.start();
    }

    private void readSearchParam() {
        // Without a "search_param" extra, falls back to contacts, groups and files with a header
        // and a page size of 10.
        searchParam = getIntent().getParcelableExtra("search_param");

        if (searchParam == null) {
            searchParam = new SearchParam();
            searchParam.setShowContacts(true);
            searchParam.setShowFiles(true);
            searchParam.setPageSize(10);
            searchParam.setShowHeader(true);
            searchParam.setShowGroups(true);
        }
    }

    private void registerSearchReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("please_finish_yourself");
        registerReceiver(myBroadcastReceiver, filter);
        receiverRegistered = true;
    }

    private void initListView() {
        // Touching the list hides the keyboard; returning false leaves the touch to the list's own
        // scrolling and clicks.
        mListView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (ContextUtils.isSoftInputShown(SearchCommonActivity.this)) {
                    ContextUtils.hideSoftInput(SearchCommonActivity.this);
                }
                return false;
            }
        });

        adapter = new SearchResultAdapter(this, searchParam);
        contacts = new ArrayList<>();

        //将已选择的联系人添加
        if (SelectedPersonStore.getInstance().getObject() instanceof java.util.List) {
            List<Person> select = (List<Person>) SelectedPersonStore.getInstance().getObject();
            if (select != null) contacts.addAll(select);
        }
        SelectedPersonStore.getInstance().clear();

        adapter.setContactList(contacts);
        mListView.setAdapter(adapter);
    }

    private void bindTextWatcher() {
        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Checks the field's untrimmed text, so an entry of only spaces still shows the
                // clear button.
                if (searchEditText.getText().toString().length() <= 0) {
                    clearButton.setVisibility(View.GONE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed, so "  " counts as empty: all types are re-enabled, the progress and
                // empty views hide, and the adapter is cleared instead of searching.
                String text = s.toString().trim();
                searchParam.setKeyWord(text);
                updateListVisibility();
                if (text.length() > 0) {
                    presenter.search(text);
                } else {

                    resetSearchType();

                    searchingView.setVisibility(View.GONE);
                    mEmptyView.setVisibility(View.GONE);
                    presenter.setSearching(false);
                    adapter.reset();
                }

            }
        });
    }

    /**
     * Re-enables every result type after searchMore has narrowed it, and gives the same param to
     * the presenter and the adapter so they agree.
     */
    private void resetSearchType() {
        searchParam.setPersonTypeEnabled(true);
        searchParam.setGroupTypeEnabled(true);
        searchParam.setFileTypeEnabled(true);

        presenter.setSearchModel(searchParam);
        adapter.setSearchParams(searchParam);
    }

    private void initFooter() {
        loadMoreFooter = new LoadMoreView(this);
        mListView.addFooterView(loadMoreFooter.getView(), null, false);
        // The scroll listener ignores both TheEnd and Loading, so paging starts only after
        // onDialogDismiss sets another state.
        loadMoreFooter.setState(LoadMoreView.LoadState.TheEnd);
    }

    private void initSelectHelper() {
        //批量选择助手类
        selectHelper = new ForwardingSelectedPersons(this, searchParam, contacts);
    }

    private void selectWithPermissionCheck(final Person person, final boolean checked) {
        // The toggle waits for the server's answer. person and checked are captured, so the late
        // callback applies the choice the user made, and only when the answer is true.
        IsSubPersonRequest request = new IsSubPersonRequest(new NetworkResponse2.RequestCallback<Boolean>() {
            @Override
            protected void onSuccess(Boolean result) {
                handleSubPerson(result);
            }

            @Override
            protected void onError(NetworkException exception) {
                Toast.makeText(SearchCommonActivity.this, exception.getErrorMessage(), Toast.LENGTH_SHORT).show();
            }

            protected void handleSubPerson(Boolean result) {
                if (result) {
                    selectHelper.toggleSelectedPerson(person, checked);
                } else {
                    Toast.makeText(SearchCommonActivity.this, SearchCommonActivity.this.getString(R.string.contact_error_concern_no_permission), Toast.LENGTH_SHORT).show();
                }
            }
        });

        request.setPersonId(person.id);
        RequestManager.getInstance().executeAsync(request);
    }

    private void initView() {
        searchBoxView = findViewById(R.id.search_common_searchbox);
        mEmptyView = findViewById(R.id.search_common_noresult);
        mListView = (ListView) findViewById(R.id.search_listview);
        searchEditText = (EditText) findViewById(R.id.txtSearchedit);
        cancelButton = (TextView) findViewById(R.id.searchBtn);
        clearButton = (ImageView) findViewById(R.id.search_header_clear);

        // The list starts hidden and is shown only when results arrive or updateListVisibility
        // finds rows.
        searchBoxView.setVisibility(View.VISIBLE);
        mEmptyView.setVisibility(View.GONE);
        mListView.setVisibility(View.GONE);


        cancelButton.setText(R.string.btn_cancel);
        cancelButton.setVisibility(View.VISIBLE);

        searchingView = (TextView) findViewById(R.id.tv_searching);
        searchingView.setVisibility(View.GONE);
        // initListView needs mListView found above, and initFooter follows it because it adds to
        // the same list.
        initListView();
        initFooter();
    }

    protected void bindListeners() {
        clearButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);

        /**
         * 输入框監聽
         * */
        searchEditText.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Enter only hides the keyboard; returning false passes the key on to the field's
                // default handling, and the text watcher drives the search.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (ContextUtils.isSoftInputShown(SearchCommonActivity.this)) {
                        ContextUtils.hideSoftInput(SearchCommonActivity.this);
                    }
                }
                return false;
            }
        });

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {}

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // When the param asks to load data into an empty list, scrolling never requests
                // more results. resetSearch and onDialogDismiss also leave the footer alone in
                // that mode.
                boolean isLoadDataIfEmptyListView = searchParam.isLoadDataIfEmptyListView();
                if (isLoadDataIfEmptyListView) {
                    return;
                }
                if (NetworkUtils.isConnected()) {
                    if (searchParam != null) {
                        // A load in flight or a finished list blocks further requests, so repeated
                        // scroll callbacks do not send duplicates.
                        if (loadMoreFooter.getState() == LoadMoreView.LoadState.Loading || loadMoreFooter.getState() == LoadMoreView.LoadState.TheEnd) {
                            return;
                        }
                        // Fires when the last row is visible, the list has rows beyond its headers
                        // and footer, and it counts at least 10 rows including the footer.
                        // Example: 11 rows with one footer and no header, first visible 5, 6
                        // visible: 5+6=11 ≥ 11, 11 ≠ 1 and 11 ≥ 10, so the next file page is
                        // requested.
                        if (firstVisibleItem + visibleItemCount >= totalItemCount && totalItemCount != 0 &&
                                totalItemCount != mListView.getHeaderViewsCount() + mListView.getFooterViewsCount()
                                && mListView.getCount() >= 10) {
                            FileSearchParam param = new FileSearchParam(searchParam.getFileParam());
                            presenter.applyFileModel(param);
                            // Marking Loading at once stops the next onScroll from firing the same
                            // request.
                            loadMoreFooter.setState(LoadMoreView.LoadState.Loading);
                        }
                    }
                }
            }
        });

        SearchResultClickListener itemClickListener = new SearchResultClickListener(this, adapter, searchParam);
        mListView.setOnItemClickListener(itemClickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.searchBtn:
                    // Goes through the overridden finish(), so cancel also sets the result through
                    // finishWithConfirm.
                    finish();
                    return;
                case R.id.search_header_clear:
                    // Clearing the text triggers the text watcher, which resets the search state.
                    searchEditText.setText("");
                    return;
                default:
                    break;
            }
        }
    };

    /**
     * 通过setResult，finish，setResult(RESULT_OK, intent)
     */
    public void finishWithIntent(Intent intent) {
        // Calls super.finish directly and bypasses finishWithConfirm, so the given intent becomes
        // the result and no selection is written to the store.
        setResult(RESULT_OK, intent);
        super.finish();
    }

    @Override
    public void onResult(SearchContract.SearchController controller) {
        setPresenter(controller);
    }

    @Override
    public void onResultsAvailable(List<SearchResult> contacts, String text) {}

    @Override
    public synchronized void onSearchResult(int searchType, List<SearchResult> data, String keyWord, boolean isBuddy) {
        // Synchronized on the activity; results that arrive after finishing has started are
        // ignored.
        if (isFinishing())
            return;
        if (adapter != null) {
            searchingView.setVisibility(View.GONE);
            if (data != null && data.size() > 0) {
                adapter.appendItems(data, false);
                // Duplicate persons are removed only while the adapter holds fewer than 30 rows
                // after appending. Example: 25 rows plus 10 new gives 35, so no removal is done.
                if (adapter.getCount() < 30) {
                    SearchResultUtils.removeDuplicatePerson(adapter.getDataList());
                }
                adapter.notifyDataSetChanged();
                mEmptyView.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
            } else {
                // An empty batch shows the empty view only when nothing is listed yet, so a later
                // empty page keeps earlier results visible.
                if (adapter.getCount() <= 0) {
                    mEmptyView.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                }
            }
        }
    }

    public void setPresenter(SearchContract.SearchController presenter) {
        this.presenter = presenter;
    }

    protected void updateListVisibility() {
        if (adapter == null || adapter.getCount() <= 0) {
            mListView.setVisibility(View.GONE);
        } else {
            mListView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void resetSearch() {
        // The view changes are posted to each view's queue and run on the UI thread after the
        // current message, whereas the adapter reset below runs at once.
        searchingView.post(new Runnable() {
            @Override
            public void run() {
                searchingView.setVisibility(View.VISIBLE);
            }
        });
        mEmptyView.post(new Runnable() {
            @Override
            public void run() {
                mEmptyView.setVisibility(View.GONE);
            }
        });

        // Scrolls back to the top. Outside load-if-empty mode it also marks the footer Loading, so
        // scroll paging stays off until onDialogDismiss reports the load's end state.
        adapter.reset();
        mListView.setSelection(0);
        if (!searchParam.isLoadDataIfEmptyListView()) {
            loadMoreFooter.setState(LoadMoreView.LoadState.Loading);
        }
    }

    @Override
    public void onDialogDismiss(LoadMoreView.LoadState state) {
        // Ignored once the screen is finishing, and in load-if-empty mode, where the footer is
        // never updated.
        if (!isFinishing() && loadMoreFooter != null && !searchParam.isLoadDataIfEmptyListView()) {
            loadMoreFooter.setState(state);
        }
    }

    /**
     * 选择和取消选择联系人
     */
    public void selectContact(Person person, boolean checked) {
        if (selectHelper != null) {
            // With sub-person checking, selection waits for a server check; otherwise it toggles
            // at once. Nothing happens while selectHelper is null.
            if (searchParam != null && searchParam.isNeedSubPersonCheck()) {
                selectWithPermissionCheck(person, checked);
            } else {
                selectHelper.toggleSelectedPerson(person, checked);
            }

        }
    }

    public void finishWithConfirm(boolean isConfirm) {
        // Outside select mode the result is RESULT_OK without data. In select mode the current
        // selection is stored first, so the caller can read it back.
        if (searchParam != null && searchParam.isSelectMode()) {
            Intent data = new Intent();
            if (selectHelper != null) {
                SelectedPersonStore.getInstance().setObject(selectHelper.getSelectedPersons());
            }
            if (isConfirm) {
                // With sub-person checking the caller gets only a confirm flag; otherwise it gets
                // a forward intent built from the param's intent. Without confirmation the result
                // carries an empty intent.
                if (searchParam.isNeedSubPersonCheck()) {
                    data.putExtra("intent_is_confirm_to_end", true);
                } else {
                    data = IntentHelper.buildForwardIntent(this, searchParam.getIntent());
                }
            }
            setResult(RESULT_OK, data);
        } else {
            setResult(RESULT_OK);
        }

        super.finish();
    }

    @Override
    public void finish() {
        // Every finish(), whether from cancel, back or the finish broadcast, counts as not
        // confirmed.
        finishWithConfirm(false);
    }

    public void excludeIds(List<String> ids) {
        if (adapter != null)
            adapter.setKeywords(ids);
    }


    public void notifyDataSetChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * ********************************************* 生命周期函数 *********************************************
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fag_search_common);

        // Order matters: initView builds the adapter and contacts list that bindListeners and
        // initSelectHelper use, and all of these read the searchParam loaded here.
        readSearchParam();//读取传入的搜索参数
        initView();//初始化布局
        bindListeners();//绑定各种监听器
        bindTextWatcher();//绑定搜索框文本变化事件
        startSearchTask();//开始搜索任务
        initSelectHelper();//初始化选择管理对象
        registerSearchReceiver();//注册广播


        // 350 毫秒后自动弹出软键盘
        MainThreadHelper.getMainHandler().postDelayed(new Runnable() {

            @Override
            public void run() {
                ContextUtils.showSoftInput(SearchCommonActivity.this);
            }
        }, 350);
        // Registered last and removed in onDestroy; searchMore runs on the main thread.
        EventBus.getDefault().register(SearchCommonActivity.this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (searchEditText != null) {
            // Reports the final search text when the screen is destroyed.
            TrackUtils.reportContactSearchDefault(searchEditText.getText().toString());
        }
        if (presenter != null) {
            presenter.setSearching(true);
        }

        // A failed unregister is ignored, and the flag is cleared either way.
        if (receiverRegistered) {
            try {
                unregisterReceiver(myBroadcastReceiver);
            } catch (Exception e) {
            }
        }
        receiverRegistered = false;
        EventBus.getDefault().unregister(SearchCommonActivity.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (ContextUtils.isSoftInputShown(this)) {
            ContextUtils.hideSoftInput(this);
        }
    }

    /**********************************************
     * event
     *********************************************
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void searchMore(SearchTypeEvent e) {
        boolean netState;
        // Without a connection only a toast is shown, and the search types stay unchanged.
        if (!NetworkUtils.isConnected()) {
            netState = false;
        } else {
            netState = true;
        }
        if (!netState) {
            Toast.makeText(this, R.string.search_toast_tips_net_available, Toast.LENGTH_SHORT).show();
        } else {
            // Narrows the results to one type: 0 for persons, 1 for groups, 3 for files. Any other
            // value keeps the current flags but still reapplies the model and file paging below.
            switch (e.searchType) {
                case 0:
                    searchParam.setPersonTypeEnabled(true);
                    searchParam.setGroupTypeEnabled(false);
                    searchParam.setFileTypeEnabled(false);
                    break;
                case 1:
                    searchParam.setPersonTypeEnabled(false);
                    searchParam.setGroupTypeEnabled(true);
                    searchParam.setFileTypeEnabled(false);
                    break;
                case 3:
                    searchParam.setPersonTypeEnabled(false);
                    searchParam.setGroupTypeEnabled(false);
                    searchParam.setFileTypeEnabled(true);
                    break;
            }
            presenter.setSearchModel(searchParam);
            adapter.setSearchParams(searchParam);
            // A fresh FileSearchParam copied from the current file param is applied, so the
            // narrowed type loads at once.
            FileSearchParam param = new FileSearchParam(searchParam.getFileParam());
            presenter.applyFileModel(param);
        }
    }
}
