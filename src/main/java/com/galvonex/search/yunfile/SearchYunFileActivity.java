/*
 * Lets the user search files by keyword and pick up to 10 to hand back to the caller. Typed text
 * goes through an InputDebouncer; settled non-empty text starts a SearchTask search, whose pages
 * arrive in onSearchResult and are appended to a FileList shown through a FileListAdapter with a
 * load-more footer. Stopping on the last row requests the next page. Taps toggle selection, kept
 * in selectedFiles and reflected on the title bar send button; send returns the list with
 * RESULT_OK, while cancel, back and the left title button return code 10086 with no data.
 */
package com.galvonex.search.yunfile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hqy.yzj.R;
import com.melvenix.android.domain.KdFile;
import com.melvenix.android.domain.SearchResult;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.adapter.FileItemAdapter;
import com.melvenix.android.ui.adapter.FileListAdapter;
import com.melvenix.android.ui.adapter.RecyclerViewUtils;
import com.melvenix.android.ui.filemodel.FileList;
import com.melvenix.android.ui.holder.BaseHolder;
import com.melvenix.android.ui.view2.LoadMoreView;
import com.galvonex.common.util.ContextUtils;
import com.galvonex.common.util.MainThreadHelper;
import com.galvonex.common.util.NetworkUtils;
import com.galvonex.common.util.ViewFinder;
import com.galvonex.search.SearchTask;
import com.galvonex.search.SearchParam;
import com.galvonex.search.base.SearchContract;
import com.galvonex.search.file.FileSearchParam;
import com.galvonex.search.result2.InputDebouncer;
import com.galvonex.search.result2.SearchResultUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SearchYunFileActivity extends SwipeBackActivity implements SearchContract.SearchView {

    private EditText searchEdit;
    private TextView cancelButton;
    private ImageView clearButton;
    private RecyclerView fileList;
    private LinearLayout emptyView;

    private SearchTask searchController;
    private SearchParam searchOptions;
    private String keyword;

    private FileListAdapter fileAdapter;
    private LoadMoreView loadStateView;

    private FileList selectionManager;
    /**
     * When true, a tap on any part of a row other than its check views or image also toggles
     * selection; the same flag configures the FileList.
     */
    private boolean selectOnTap = true;

    /**
     * Dispatches by the id of the clicked view: check views always toggle, the image does nothing,
     * and anything else toggles only if selectOnTap is set.
     */
    private BaseHolder.OnFileItemClickListener itemClickListener = new BaseHolder.OnFileItemClickListener() {
        @Override
        public void onItemClick(View view, int index) {
            // Drops taps for indexes past the current list, e.g. one that arrives after the clear
            // button emptied it.
            if (selectionManager.isEmpty() || index >= selectionManager.getSize()) return;

            selectionManager.getFile(index);
            switch (view.getId()) {
                case R.id.item_check:
                case R.id.left_check_icon:
                    toggleSelection(index);
                    break;
                case R.id.item_image:
                    break;
                default:
                    if (selectOnTap) {
                        toggleSelection(index);
                    }
                    break;
            }
        }
    };

    /**
     * Always moves in step with selectedFiles inside toggleSelection, which caps it at 10.
     */
    private int selectedCount = 0;
    /**
     * Kept apart from the FileList, so selections survive resetSearch and the clear button, both
     * of which empty only the list; onSearchResult re-checks rows against it by id.
     */
    private List<KdFile> selectedFiles = new ArrayList<>();
    /**
     * Last visible position, refreshed on each scroll while online and read when scrolling stops.
     */
    private int lastVisiblePosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_activity_yunfile_search);
        initTitleBar(this);

        bindViews(getWindow().getDecorView());

        // Init components
        initSearchComponents();
        initViews();
        setupListeners();

        MainThreadHelper.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ContextUtils.showSoftInput(SearchYunFileActivity.this);
            }
        }, 150);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the keyboard opened in onCreate when the screen leaves the foreground.
        if (ContextUtils.isSoftInputShown(SearchYunFileActivity.this)) {
            ContextUtils.hideSoftInput(SearchYunFileActivity.this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every onStart, so the search task is started again each time the activity
        // returns to view.
        searchController.start();
    }

    private void initSearchComponents() {
        selectionManager = new FileList(selectOnTap);
        searchOptions = new SearchParam();
        // Results are limited to files and requested 50 per page.
        searchOptions.setFileOnly(true);
        searchOptions.setPageSize(50);

        // This activity is the SearchContract.SearchView, so the task's callbacks arrive in the
        // view methods below.
        searchController = new SearchTask(this, searchOptions);
    }

    private void finishWithResult(int resultCode, Intent data) {
        setResult(resultCode, data);
        super.finish();
        // Passing 0 and 0 right after finish turns off the exit transition animation.
        overridePendingTransition(0, 0);
    }

    private LoadMoreView.LoadState getLoadState() {
        return loadStateView.getState();
    }

    private void setupListeners() {
        InputDebouncer inputDebouncer = new InputDebouncer();
        inputDebouncer.setListener(new InputDebouncer.DebounceListener() {
            @Override
            public void onTextInput(String keyword) {
                // Runs on each keystroke, before the debounce settles, so the clear button tracks
                // the text at once.
                clearButton.setVisibility(TextUtils.isEmpty(keyword) ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onInputSettled(String keyword) {
                // Settled empty text leaves the previous keyword and results on screen; only the
                // clear button empties the list.
                if (!TextUtils.isEmpty(keyword)) {
                    SearchYunFileActivity.this.keyword = keyword;
                    searchController.search(SearchYunFileActivity.this.keyword);
                }
            }
        });
        searchEdit.addTextChangedListener(inputDebouncer);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel reports 10086 with no data, the same as back and the left title button.
                finishWithResult(10086, null);
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empties the text and the list but keeps selectedFiles, so earlier choices remain
                // part of what send returns.
                searchEdit.setText("");
                selectionManager.clear();
                fileAdapter.notifyDataSetChanged();
            }
        });

        fileList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // While offline the stored position is left as it was.
                if (!NetworkUtils.isConnected()) {
                    return;
                }
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                // GridLayoutManager extends LinearLayoutManager, so the one-column grid from
                // initViews takes this first branch.
                if (layoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager linearManager = (LinearLayoutManager) layoutManager;
                    lastVisiblePosition = linearManager.findLastVisibleItemPosition();
                } else if (layoutManager instanceof GridLayoutManager) {
                    GridLayoutManager gridManager = (GridLayoutManager) layoutManager;
                    lastVisiblePosition = gridManager.findLastVisibleItemPosition();
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Returns while a page is loading or the end is reached, so one request is in
                // flight at a time.
                if (getLoadState() == LoadMoreView.LoadState.Loading || getLoadState() == LoadMoreView.LoadState.TheEnd) {
                    return;
                }

                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                // A page is requested only when scrolling has stopped, more than one child is laid
                // out and the last visible position is the final item, e.g. position 49 of 50
                // items.
                if ((visibleItemCount > 1) && (newState == RecyclerView.SCROLL_STATE_IDLE)
                        && (lastVisiblePosition == totalItemCount - 1)) {
                    loadStateView.setState(LoadMoreView.LoadState.Loading);
                    // The footer is set to Loading first, so later idle events hit the check above
                    // until onDialogDismiss sets a new state; the page is asked for with the
                    // current keyword.
                    searchController.applyFileModel(new FileSearchParam(keyword));
                }
            }
        });
    }

    private void bindViews(View view) {
        searchEdit = (EditText) ViewFinder.findView(view, R.id.common_search_et);
        cancelButton = (TextView) ViewFinder.findView(view, R.id.common_search_cancel_tv);
        clearButton = (ImageView) ViewFinder.findView(view, R.id.common_search_clear_iv);
        fileList = (RecyclerView) ViewFinder.findView(view, R.id.fileListRv);
        emptyView = (LinearLayout) ViewFinder.findView(view, R.id.fag_nofile_view);
    }

    /**
     * Matches on getTpOrFileId ignoring case rather than object identity, so a file from a new
     * page matches an earlier pick with the same id; ids in the list must be non-null, and -1
     * means no match.
     */
    private int indexOfFile(List<KdFile> fileList, KdFile file) {
        for (KdFile f : fileList) {
            if (f.getTpOrFileId().equalsIgnoreCase(file.getTpOrFileId())) {
                return fileList.indexOf(f);
            }
        }
        return -1;
    }

    private void toggleSelection(int position) {
        KdFile file = selectionManager.getFile(position);
        int index = indexOfFile(selectedFiles, file);

        // Already selected: remove it, uncheck the row and lower the count.
        if (index >= 0) {
            selectedFiles.remove(index);
            selectionManager.getItem(position).setChecked(false);
            selectedCount--;
        } else {
            // Adding is refused with a toast once 10 files are picked; the Integer is unboxed, so
            // this is a plain numeric test.
            if (Integer.valueOf(10) == selectedCount) {
                Toast.makeText(this, R.string.choose_at_most_10, Toast.LENGTH_SHORT).show();
                return;
            }
            selectedFiles.add(file);
            selectionManager.getItem(position).setChecked(true);
            selectedCount++;
        }
        updateSendButton(selectedCount);
    }

    private void initViews() {
        // A grid of one column, so rows stack as in a list.
        fileList.setLayoutManager(new GridLayoutManager(this, 1));
        FileItemAdapter fileItemAdapter = new FileItemAdapter(this, itemClickListener);
        fileItemAdapter.setItems(selectionManager.getItems());
        fileAdapter = new FileListAdapter(fileItemAdapter);

        loadStateView = new LoadMoreView(this);
        loadStateView.setTextColor(getResources().getColor(R.color.fc2));
        fileList.setAdapter(fileAdapter);
        // The LoadMoreView footer sits below the rows and shows the paging state.
        RecyclerViewUtils.addFooterView(fileList, loadStateView.getView());
    }

    private void finishWithSelection(int resultCode) {
        Intent data = new Intent();
        // ArrayList is Serializable; its KdFile elements must be too for the extra to be written.
        data.putExtra("fileList", (Serializable) selectedFiles);
        finishWithResult(resultCode, data);
    }

    private void updateSendButton(int selectedCount) {
        // Zero selections disable send with the plain label; otherwise the label carries the
        // count, e.g. file_send_size formatted with 3.
        if (selectedCount == 0) {
            getTitleBar().getTopRightBtn().setEnabled(false);
            getTitleBar().setRightBtnText(R.string.file_send);
        } else {
            getTitleBar().getTopRightBtn().setEnabled(true);
            getTitleBar().setRightBtnText(getString(R.string.file_send_size, selectedCount));
        }
    }

    @Override
    public void onResult(SearchContract.SearchController result) {
        setController(result);
    }

    public void setController(SearchContract.SearchController result) {

    }

    @Override
    public void onSearchResult(int ec, List<SearchResult> result, String keyword, boolean finished) {
        // Results that arrive while the activity is finishing are dropped.
        if (!isFinishing()) {
            // An empty page shows the empty view only if the list has nothing yet, so an empty
            // later page leaves earlier results visible.
            if (result == null || result.isEmpty()) {
                if (selectionManager.getSize() <= 0) {
                    emptyView.setVisibility(View.VISIBLE);
                }
                return;
            } else {
                List<KdFile> fileList = SearchResultUtils.extractFiles(result);

                // Appends the new page, then re-checks every row against selectedFiles by id so
                // earlier picks stay checked across searches.
                selectionManager.addFiles(fileList);
                for (int i = 0; i < selectionManager.getSize(); i++) {
                    selectionManager.getItem(i).setChecked(indexOfFile(selectedFiles, selectionManager.getFile(i)) >= 0);
                }
                fileAdapter.notifyDataSetChanged();
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onResultsAvailable(List<SearchResult> result, String keyword) {

    }

    @Override
    public void resetSearch() {
        // Clears the list and sets the footer to Loading for a new search; selectedFiles is kept.
        loadStateView.setState(LoadMoreView.LoadState.Loading);
        emptyView.setVisibility(View.GONE);

        selectionManager.clear();
        fileAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDialogDismiss(LoadMoreView.LoadState state) {
        if (!isFinishing()) {
            // Applies the footer state the search reports, which lets paging resume unless it is
            // TheEnd.
            loadStateView.setState(state);
        }
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        titleBar.setTitleBgColorAndStyle(R.color.titlebar_common_background, true, true);
        titleBar.setTopTextColor(R.color.fc1);
        titleBar.setLeftBtnIcon(R.drawable.selector_nav_btn_back_dark);
        titleBar.setTopLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult(10086, null);
            }
        });

        titleBar.setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Send returns the selected files with RESULT_OK.
                finishWithSelection(Activity.RESULT_OK);
            }
        });
        titleBar.setTopTitle(R.string.myfile_yunpan);
        titleBar.setRightBtnText(R.string.file_send);
        // Send starts disabled; updateSendButton enables it once a file is picked.
        titleBar.setRightBtnEnable(false);
    }

    @Override
    public void onBackPressed() {
        // Back finishes with 10086 and no data instead of the default finish.
        finishWithResult(10086, null);
    }
}
