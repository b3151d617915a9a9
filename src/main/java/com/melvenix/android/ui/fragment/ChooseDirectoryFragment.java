/*
 * Lets the user pick a destination folder in a group's file area, asks a presenter to move the
 * given files there, and hands the chosen folder back to the calling activity. Arguments are read
 * in onCreateView. Each onStart either looks up the files' current folder id first or goes
 * straight to loading a page. Pages of up to 21 folders come back through onDirectoryList, which
 * appends them to directoryModel, advances offset and sets the footer state that the scroll
 * listener checks before it asks for the next page. A header row standing for the root and a
 * folder row are exclusive choices, and moveToDirectory turns whichever is checked into the target
 * passed to the presenter.
 */
package com.melvenix.android.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welrirex.imagechoose.util.AppUtils;
import com.hqy.yzj.R;
import com.melvenix.android.config.SessionConfig;
import com.melvenix.android.dailog.DialogUtils.DialogClickListener;
import com.melvenix.android.domain.KdFile;
import com.melvenix.android.ui.KDBaseFragment;
import com.melvenix.android.ui.adapter.FileItemAdapter;
import com.melvenix.android.ui.adapter.FileListAdapter;
import com.melvenix.android.ui.adapter.RecyclerViewUtils;
import com.melvenix.android.ui.filemodel.FileSelectionList;
import com.melvenix.android.ui.holder.BaseHolder;
import com.melvenix.android.ui.view2.LoadMoreView;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.DensityUtils;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.eas.eclite.message.GroupFileInFolderRequest;
import com.dornemex.eas.eclite.message.FileListRequest2;
import com.dornemex.eas.eclite.support.dialog.DialogUtils;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.ui.common.CommonListItem;
import com.galvonex.ui.common.CommonListItemView;
import com.galvonex.ui.presenter.AppSortContract;
import com.galvonex.ui.presenter.GroupFilePresenter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ChooseDirectoryFragment extends KDBaseFragment implements
        View.OnClickListener, AppSortContract.View2 {


    private View bottomLayout;
    private TextView moveButton;
    private View createDirButton;
    private View addDirectoryItem;
    private CommonListItem addDirectoryItem2;
    private RecyclerView recyclerView;
    private LoadMoreView loadMoreView;
    private FileListAdapter adapter;
    private GridLayoutManager gridLayoutManager;
    private View tipsView;

    /**
     * Holds the loaded folders and the one checked folder; it feeds the list adapter and supplies
     * the move target.
     */
    private FileSelectionList directoryModel;
    /**
     * Kept in a field so the retry in onMoveResult resends the same target.
     */
    private KdFile targetDirectory;
    private String fromFileId;
    private String[] fileIds;
    private String mGroupId;
    private boolean isRootSource;//是否是根目录
    private String[] messageIds;

    /**
     * Number of folders asked for per request; a reply shorter than this marks the last page, and
     * the page index times this gives the server offset.
     */
    private final int PAGESIZE = 21;
    /**
     * Only decides whether the end-of-list footer shows text: with 8 or fewer folders loaded it
     * stays blank.
     */
    private final int pageSize = 8;
    /**
     * Index of the next page to request; onDirectoryList raises it after each non-empty reply and
     * resetAndLoad sets it back to 0.
     */
    private int offset = 0;
    private boolean firstLoad = true;
    /**
     * True while the root row in the header is checked; moveToDirectory then targets the root.
     */
    private boolean addDirectoryChecked;
    /**
     * When set, onStart first asks the server which folder the files are in before loading
     * folders.
     */
    private boolean refreshFolderId;
    /**
     * Last adapter position seen on screen, written by onScrolled and read by
     * onScrollStateChanged.
     */
    private int lastVisiblePosition;
    private RecyclerView.ItemDecoration itemDecoration;

    private AppSortContract.Presenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fag_choose_directory, container, false);
        initArguments();
        initViews(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The folder lookup runs only when the caller asked for it and a source id exists;
        // otherwise the page at the current offset loads, and the list is cleared only when that
        // offset is 0.
        if (refreshFolderId && fromFileId != null) {
            fetchFromFileId();
        } else {
            loadPage(offset);
        }
    }

    /**
     * Reads the arguments bundle, which must be non-null; the folder lookup also expects the file
     * and message id arrays to hold at least one entry.
     */
    private void initArguments() {
        directoryModel = new FileSelectionList();
        directoryModel.setCheckable(true);
        Bundle bundle = getArguments();
        fileIds = bundle.getStringArray("key_fileid");
        mGroupId = bundle.getString("key_groupid");
        fromFileId = bundle.getString("key_fromFileId");
        messageIds = bundle.getStringArray("key_message_id");
        refreshFolderId = bundle.getBoolean("key_is_refresh_folderid", false);
        // Default presenter; attachPresenter or setPresenter can replace it later.
        presenter = new GroupFilePresenter(this);
        isRootSource = StringUtils2.isEmpty(fromFileId)
                || fromFileId == null;
    }

    private LoadMoreView.LoadState getLoadState() {
        return loadMoreView.getState();
    }

    /**
     * Shows a loading dialog and asks the server about the first file and first message. It stores
     * the returned fileId in fromFileId, then loads the current page, so the same-folder check in
     * moveToDirectory compares against the server's value.
     */
    private void fetchFromFileId() {
        LoadingDialogHelper.getInstance().showResMessage(mActivity, R.string.ext_256);
        GroupFileInFolderRequest request = new GroupFileInFolderRequest(new NetworkResponse2.RequestCallback<JSONObject>() {
            @Override
            protected boolean isCanceled() {
                // Once the activity is finishing, the request counts as canceled and the loading
                // dialog is closed here, so the dialog does not stay up after the screen is gone.
                if (ChooseDirectoryFragment.this != null && !(ActivityUtils.isActivityFinishing(mActivity))) {
                    return super.isCanceled();
                } else {
                    LoadingDialogHelper.getInstance().dismissDialog();
                    return true;
                }
            }

            @Override
            protected void onError(NetworkException networkException) {
                LoadingDialogHelper.getInstance().dismissDialog();
                ToastUtils.showShortToast(mActivity, networkException.getMessage());
                // A failed lookup shows the error and closes the screen, so no folder list is
                // loaded.
                mActivity.finish();
            }

            @Override
            protected void onSuccess(JSONObject data) {
                handleResult(data);
            }

            protected void handleResult(JSONObject result) {
                LoadingDialogHelper.getInstance().dismissDialog();
                fromFileId = result.optString("fileId");
                loadPage(offset);
            }
        });
        if (fromFileId != null) {
            request.setParams(mGroupId, fileIds[0], messageIds[0]);
            RequestManager.getInstance().executeAsync(request);
        }
    }


    private void showTips() {
        tipsView.setVisibility(View.VISIBLE);
    }


    /**
     * Opens a text input dialog. The confirm listener reads the typed name from the clicked view's
     * tag, hides the keyboard, and asks the presenter to create the folder only if isValidDirName
     * accepts the name.
     */
    private void showCreateDirDialog() {
        DialogUtils.showNoticeDialog(
                mActivity,
                mActivity.getResources().getString(R.string.input_dir_name),
                "",
                "",
                mActivity.getResources().getString(R.string.cancel),
                null,
                mActivity.getResources().getString(R.string.confirm),
                new DialogClickListener() {
                    @Override
                    public void onButtonClick(View v) {
                        String path = (String) v.getTag();
                        ActivityUtils.hideKeyboard(mActivity);
                        if (isValidDirName(path)) {
                            presenter.createFolder(path, mGroupId);
                        }
                    }
                }, false);
    }

    /**
     * Returns true only for a non-blank name with no disallowed characters and at most 15
     * characters. Each failure shows its own error dialog and returns false; a 16 character name,
     * for example, fails at the length check.
     */
    private boolean isValidDirName(String dirName) {
        if (DensityUtils.isBlank(dirName)) {
            showErrorDialog(CursorUtils.getStringById(R.string.directory_can_not_empty));
        } else if (!DensityUtils.isValidName(dirName)) {
            showErrorDialog(CursorUtils.getStringById(R.string.dir_can_not_contain_illegal_string));
        } else if (dirName.length() > 15) {
            showErrorDialog(CursorUtils.getStringById(R.string.dir_can_not_more_than_15));
        } else {
            return true;
        }
        return false;
    }

    private void showErrorDialog(String message) {
        DialogUtils.showDialog(mActivity, null, message,
                CursorUtils.getStringById(R.string.btn_dialog_ok),
                null);
    }

    private void showLoadState(LoadMoreView.LoadState state) {
        loadMoreView.setState(state);
        if (LoadMoreView.LoadState.TheEnd == state) {
            // More than 8 loaded folders shows the no-more-files text; with 8 or fewer, say 5, the
            // footer is blanked so a short list ends without a message.
            if (directoryModel.getSize() > pageSize) {
                loadMoreView.setTextResource(R.string.file_chat_nomorefile);
            } else {
                loadMoreView.setText("");
            }
        }
    }

    private void initViews(View view) {
        bottomLayout = view.findViewById(R.id.bottom_ll);
        createDirButton = view.findViewById(R.id.tv_create_dir);
        moveButton = (TextView) view.findViewById(R.id.tv_move);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        itemDecoration = new DividerDecoration(mActivity, R.drawable.bg_listview_diver_v10);

        // Built with three spans and then set to one, so rows lay out as a single column.
        gridLayoutManager = new GridLayoutManager(mActivity, 3);
        gridLayoutManager.setSpanCount(1);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setOnScrollListener(mOnScrollListener);
        recyclerView.addItemDecoration(itemDecoration);

        // The item adapter is wrapped by FileListAdapter, which the header and footer added below
        // go through; refreshAdapter notifies this wrapper.
        FileItemAdapter adapter = new FileItemAdapter(getActivity(),itemClickListener);
        adapter.setItems(directoryModel.getItems());
        this.adapter = new FileListAdapter(adapter);
        recyclerView.setAdapter(this.adapter);


        loadMoreView = new LoadMoreView(mActivity);
        loadMoreView.setTextColor(mActivity.getResources().getColor(R.color.fc2));

        // The header carries the create-folder row, the root choice row and a tips line that stays
        // hidden until the first page comes back empty.
        View headerView = LayoutInflater.from(mActivity).inflate(R.layout.act_chat_choose_directory_listview_head, null);
        addDirectoryItem2 = (CommonListItem) headerView.findViewById(R.id.item_add_directory_choose);
        addDirectoryItem = headerView.findViewById(R.id.item_add_directory);
        tipsView = headerView.findViewById(R.id.tv_show_tips);
        tipsView.setVisibility(View.GONE);
        addDirectoryItem.findViewById(R.id.item_add_directory).setOnClickListener(this);

        RecyclerViewUtils.addHeaderView(recyclerView, headerView);

        RecyclerViewUtils.addFooterView(recyclerView, loadMoreView.getView());

        // The root choice row starts unchecked, with the group files icon and title and its second
        // line hidden.
        addDirectoryItem2.setVisibility(View.VISIBLE);
        addDirectoryItem2.getContactInfoHolder().setLeftCheckImageRes(R.drawable.common_uncheck);
        addDirectoryItem2.getContactInfoHolder().setLeftCheckVisibility(View.VISIBLE);
        CommonListItemView contactItemView = addDirectoryItem2.getContactInfoHolder();
        contactItemView.setAvatarResource(R.drawable.goup_tip_groupfiles);
        contactItemView.setFirstLineTextSafe(CursorUtils.getStringById(R.string.group_file));
        contactItemView.setSecondLayoutVisibility(View.GONE);

        addDirectoryItem2.setOnClickListener(this);
        bottomLayout.setOnClickListener(this);

        createDirButton.setOnClickListener(this);
        moveButton.setOnClickListener(this);
    }

    /**
     * Marks the list finished; the tips line appears only when the first page (offset still 0)
     * came back empty.
     */
    private void onPageEnd(boolean isEmpty) {
        showLoadState(LoadMoreView.LoadState.TheEnd);
        if (offset == 0 && isEmpty) {
            showTips();
        }
    }

    /**
     * Sets the footer to Loading, which also stops the scroll listener from starting another
     * request, then asks the presenter for one page. The page index becomes a row offset: index 2
     * asks for up to 21 rows starting at row 42.
     */
    private void loadPage(int offset) {
        showLoadState(LoadMoreView.LoadState.Loading);
        // A first-page request empties the model and redraws before new data arrives.
        if (offset <= 0) {
            directoryModel.clear();
            refreshAdapter();
        }
        FileListRequest2 request = new FileListRequest2(5);
        request.groupId = mGroupId;
        request.offset = offset * PAGESIZE;
        request.limit = PAGESIZE;
        presenter.loadFileList(request);
    }


    /**
     * Marks the given folder as the checked one in the model; the caller unchecks the root row
     * first.
     */
    private void selectDirectory(KdFile file) {
        List<KdFile> selected = new ArrayList<>();
        selected.add(file);
        directoryModel.checkFile(file);
    }


    public void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }


    /**
     * Starts over from the first page; it runs after a successful move and is part of the view
     * contract the presenter talks to.
     */
    @Override
    public void resetAndLoad() {
        offset = 0;
        directoryModel.clear();
        loadPage(offset);

    }

    /**
     * Requires a checked folder or the checked root row, and otherwise shows the choose-folder
     * error. The target defaults to a root entry with id "0", which the checked folder replaces
     * when there is one. A target equal to the source folder only shows a toast and sends nothing.
     */
    public void moveToDirectory() {
        TrackUtils.reportWithLabel(null,"groupfile_file_move_botton");

        if (directoryModel.getCheckedFile() == null
                && !addDirectoryChecked) {
            showErrorDialog(CursorUtils.getStringById(R.string.choose_dir));
            return;
        }
        targetDirectory = new KdFile();
        targetDirectory.setFileId("0");
        targetDirectory.setFileName("");

        if (directoryModel.getCheckedFile() != null) {
            targetDirectory = directoryModel.getCheckedFile();
        }
        // getFileId() is called without a null check, so a checked folder is expected to carry an
        // id.
        if (fromFileId != null && targetDirectory.getFileId().equals(fromFileId)) {
            ToastUtils.showShortToast(getContext(), CursorUtils.getStringById(R.string.this_file_in_destination_dir));
            return;
        }

        presenter.moveFilesToGroup(mGroupId, fileIds, targetDirectory, messageIds);
    }


    /**
     * Casts the generic presenter from the contract; any object that is not an
     * AppSortContract.Presenter throws ClassCastException here.
     */
    @Override
    public void attachPresenter(Object presenter) {
        setPresenter((AppSortContract.Presenter) presenter);
    }

    public void setPresenter(AppSortContract.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * On success the list reloads from page 0 and the activity finishes with RESULT_OK. On failure
     * a dialog offers a retry that resends the same files, target and message ids.
     */
    @Override
    public void onMoveResult(boolean success, String targetFolderId, final String foldName) {
        if (success) {
            resetAndLoad();
            Intent intent = new Intent();
            intent.putExtra("direct_directory_id", targetFolderId);
            intent.putExtra("direct_directory_name", foldName);
            // The caller receives the target folder's id and name.
            mActivity.setResult(Activity.RESULT_OK, intent);
            mActivity.finish();
        } else {
            DialogUtils.showDialog(mActivity, "",
                    CursorUtils.getStringById(R.string.move_file_fail),
                    CursorUtils.getStringById(R.string.mydialog_btn_vociemeeting_mydialog_btn_left_text),
                    null,
                    CursorUtils.getStringById(R.string.retry),
                    new DialogClickListener() {
                        @Override
                        public void onButtonClick(View v) {
                            //重试
                            presenter.moveFilesToGroup(mGroupId, fileIds, targetDirectory, messageIds);
                        }
                    });
        }
    }


    /**
     * Handles one page from the presenter. A null or empty page ends loading. Otherwise the
     * folders are appended, the footer becomes Idle or TheEnd, the adapter learns what changed,
     * and offset advances. For example, a reply of 21 keeps loading open, while a reply of 7 ends
     * it.
     */
    @Override
    public void onDirectoryList(List<KdFile> list) {
        // The tips line is hidden on every reply and comes back only through an empty first page.
        tipsView.setVisibility(View.GONE);
        if (firstLoad && !isRootSource) {
        }
        firstLoad = false;
        if (list == null || list.isEmpty()) {
            onPageEnd(true);
            return;
        }
        // The size before appending decides between announcing only new rows and a full redraw.
        int lastSize = directoryModel.getSize();

        directoryModel.addFiles(list, false, 6);

        if (list.size() < PAGESIZE) {
            onPageEnd(false);
            showLoadState(LoadMoreView.LoadState.TheEnd);
        } else {
            showLoadState(LoadMoreView.LoadState.Idle);
        }

        // Once a full page is already shown, only the new rows are announced: with 21 loaded and
        // 21 arriving, positions 22 to 42 are inserted. Smaller lists get a full redraw.
        if (lastSize >= PAGESIZE) {
            // the list header occupies the first adapter position
            notifyItemsInserted(lastSize + 1, list.size());
        } else {
            refreshAdapter();
        }
        // Advances only after a non-empty page, so an empty reply does not skip a page index.
        offset++;
    }

    public void notifyItemsInserted(int positionStart, int itemCount) {
        adapter.notifyItemRangeInserted(positionStart, itemCount);
    }


    @Override
    public void showToast(String message) {
        ToastUtils.showShortToast(mActivity, message);
    }


    /**
     * The two create-folder entry points differ only in their tracking label.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_create_dir:
                TrackUtils.reportWithLabel(null,"groupfile_file_move_newfolder_max");
                showCreateDirDialog();
                break;
            case R.id.item_add_directory:
                TrackUtils.reportWithLabel(null,"groupfile_file_move_newfolder_mini");

                showCreateDirDialog();
                break;
            // Toggles the root row. It remembers the old state, clears every check including a
            // checked folder, and checks the root only if it was off, so a second tap leaves
            // nothing selected.
            case R.id.item_add_directory_choose:
                boolean oldChecked = addDirectoryChecked;
                uncheckAddDirectory();
                if (!oldChecked) {
                    checkAddDirectory();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Clears both the folder selection and the root row, which keeps the two choices exclusive.
     */
    private void uncheckAddDirectory() {
        directoryModel.uncheckAll();
        addDirectoryItem2.getContactInfoHolder().setLeftCheckImageRes(R.drawable.common_uncheck);
        addDirectoryChecked = false;
        refreshAdapter();
    }

    /**
     * Sets only the root flag and its icon; the caller clears the folder selection first.
     */
    private void checkAddDirectory() {
        addDirectoryItem2.getContactInfoHolder().setLeftCheckImageRes(R.drawable.common_single_select);
        addDirectoryChecked = true;
    }

    /**
     * Loads the next page when scrolling stops with the last adapter position, the footer, on
     * screen, unless the footer says a load is running or the list has ended.
     */
    RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // The position is updated only while the network is available, so scrolling offline
            // leaves the last recorded value in place.
            if (SessionConfig.isNetworkAvailable()) {
                RecyclerView.LayoutManager layoutManager = recyclerView
                        .getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    lastVisiblePosition = ((LinearLayoutManager) layoutManager)
                            .findLastVisibleItemPosition();
                } else if (layoutManager instanceof GridLayoutManager) {
                    lastVisiblePosition = ((GridLayoutManager) layoutManager)
                            .findLastVisibleItemPosition();
                }
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (getLoadState() == LoadMoreView.LoadState.Loading
                    || getLoadState() == LoadMoreView.LoadState.TheEnd) {
                return;
            }
            RecyclerView.LayoutManager layoutManager = recyclerView
                    .getLayoutManager();
            int visibleItemCount = layoutManager.getChildCount();
            int totalItemCount = layoutManager.getItemCount();

            // The next page loads only once scrolling has stopped, some rows are attached, and the
            // last recorded position equals the final adapter position.
            if (visibleItemCount > 0 && newState == recyclerView.SCROLL_STATE_IDLE
                    && lastVisiblePosition == totalItemCount - 1) {
                loadPage(offset);
            }
        }
    };


    /**
     * Tapping a row clears the root row and any earlier pick, checks the tapped folder and redraws
     * the list.
     */
    private BaseHolder.OnFileItemClickListener itemClickListener = new BaseHolder.OnFileItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            uncheckAddDirectory();
            KdFile item = directoryModel.getFile(position);
            selectDirectory(item);
            refreshAdapter();
        }
    };

    /**
     * ListView列表分割线
     */
    public class DividerDecoration extends RecyclerView.ItemDecoration {

        private Drawable mDivider;
        private int spacing;

        /**
         * Loads the divider drawable; spacing holds 4dp converted to pixels.
         */
        public DividerDecoration(Context context, int drawableResId) {
            this.mDivider = context.getResources().getDrawable(
                    drawableResId);
            spacing = AppUtils.dpToPx(context, 4.0F);
        }


        /**
         * Draws a divider under each attached child from the second one up to the footer views,
         * and stretches it past the child's right edge by the drawable's own width.
         */
        public void drawHorizontal(Canvas c, RecyclerView parent) {
            final int childCount = parent.getChildCount();
            // The bound subtracts the footer count of the outer FileListAdapter, so no divider is
            // drawn under the load-more footer.
            for (int i = 1; i < childCount - adapter.getFooterViewsCount(); i++) {
                final View child = parent.getChildAt(i);
                final RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child
                        .getLayoutParams();
                final int leftLine = child.getLeft() - layoutParams.leftMargin;
                final int rightLine = child.getRight() + layoutParams.rightMargin
                        + mDivider.getIntrinsicWidth();
                final int top = child.getBottom() + layoutParams.bottomMargin;
                final int bottom = top + mDivider.getIntrinsicHeight();
                mDivider.setBounds(leftLine, top, rightLine, bottom);
                mDivider.draw(c);
            }
        }

        @Override
        public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
            RecyclerView.Adapter adapter = parent.getAdapter();
            int itemCount = adapter.getItemCount();
            if (itemPosition!=0&&itemPosition+1!=itemCount) {
                outRect.set(0,0,0,mDivider.getIntrinsicHeight());
            }

        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            drawHorizontal(c, parent);
        }


    }
}
