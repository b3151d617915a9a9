/*
 * Shows a group's files as a paged list and opens, previews or shares a file when it is tapped.
 * initViews must run first: it binds the views, builds the wrapped adapter with a load-more
 * footer, and then calls showFileList, which either rebuilds the list from fileList or requests
 * page 0. Each page is requested by loadPage through a FileUploadPresenter, whose onSuccess and
 * onFailure callbacks lead to appendFiles or to the empty view. appendFiles advances pageIndex and
 * sets the footer state. The scroll listener asks for the next page when scrolling stops with the
 * last position visible and the footer is neither loading nor at the end.
 */
package com.melvenix.android.ui.groupfile;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.config.SessionConfig;
import com.melvenix.android.dao.PersonDataHelper;
import com.melvenix.android.prefs.TeamSettings;
import com.melvenix.android.domain.KdFile;
import com.melvenix.android.ui.activity.MultiImagesFrameActivity;
import com.melvenix.android.ui.activity.MyFileActivity;
import com.melvenix.android.ui.adapter.FileListAdapter;
import com.melvenix.android.ui.adapter.FileItemAdapter;
import com.melvenix.android.ui.adapter.RecyclerViewUtils;
import com.melvenix.android.ui.filemodel.BaseItem;
import com.melvenix.android.ui.filemodel.MultiSelectFileItem;
import com.melvenix.android.ui.filemodel.MultiSelectFileList;
import com.melvenix.android.ui.presenter.FileUploadPresenter;
import com.melvenix.android.ui.view2.LoadMoreView;
import com.melvenix.android.ui.view2.LoadMoreView.LoadState;
import com.melvenix.android.ui.holder.BaseHolder;
import com.melvenix.android.util.GalleryImageHelper;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.message.FileListRequest;
import com.dornemex.eas.eclite.model.ChatGroup;
import com.dornemex.eas.eclite.ui.FilePreviewActivity;
import com.dornemex.eas.eclite.ui.MyAllFilesActivity;
import com.dornemex.eas.eclite.ui.MyFileListActivity;
import com.dornemex.eas.eclite.ui.image.util.ImageUtils;
import com.galvonex.ui.activity.KdFileMainActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the file-list callback and the click handler for the upload button, and keeps the list,
 * footer and paging state shared by all the methods below.
 */
public class MyAllFilesPresenter extends BaseFileFragment implements View.OnClickListener, FileUploadPresenter.UploadCallback {

    final private String mUserId;
    private MyAllFilesActivity activity;
    private RecyclerView recyclerView;
    private LoadMoreView loadMoreView;
    private FileListAdapter adapter;
    private int lastVisiblePosition;
    private DividerDecoration dividerDecoration;
    private MultiSelectFileList fileDataList;
    private LinearLayout contentLayout;
    private LinearLayout emptyLayout;
    private TextView uploadButton;
    /**
     * Used both as the request size and as the end test: a response with fewer than 21 files is
     * taken as the last page.
     */
    final private int PAGESIZE = 21;
    private GridLayoutManager gridLayoutManager;
    private FileUploadPresenter fileLoader;
    private List<KdFile> fileList;
    private boolean loadFinished;
    private String mGroupId;
    /**
     * pageIndex counts the responses handled so far, because appendFiles increments it even for an
     * empty page. The "no more files" text is shown only when more than 8 files are listed.
     */
    private int pageIndex = 0, noMoreTipThreshold = 8;
    private Handler mHandler;

    public MyAllFilesPresenter(MyAllFilesActivity activity, String groupId, String mUserId) {
        this.activity = activity;
        this.mGroupId = groupId;
        this.mUserId = mUserId;
        fileLoader = new FileUploadPresenter();
        fileLoader.setCallback(this);
        fileList = new ArrayList<KdFile>();
        mHandler = new Handler();
        gridLayoutManager = new GridLayoutManager(this.activity, 3);
        // Header and footer positions fill the whole row; every other item takes one cell of the
        // three-span grid built here.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // 占满整行
                if (adapter.isHeader(position) || adapter.isFooter(position)) {
                    return gridLayoutManager.getSpanCount();
                }
                return 1;
            }
        });
        // The decoration reads gridLayoutManager when it measures offsets, so it uses whichever
        // manager the field holds at that time.
        dividerDecoration = new DividerDecoration(this.activity, R.drawable.bg_listview_diver_v10);
    }

    private LoadState getLoadState() {
        return loadMoreView.getState();
    }

    /**
     * With no kept files, this starts over at page 0. Otherwise it rebuilds the list from fileList
     * and restores the footer state from loadFinished without a network request.
     */
    private void showFileList() {
        contentLayout.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
        if (fileList == null || fileList.isEmpty()) {
            pageIndex = 0;
            loadPage(pageIndex);
        } else {
            fileDataList.clear();
            fileDataList.addFilesWithOptions(fileList, false, false, false);
            refreshAdapter();
            if (loadFinished) {
                markLoadFinished(false);
            } else {
                updateLoadState(LoadState.Idle);
            }
        }
    }

    private void showEmptyView() {
        contentLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
        uploadButton.setVisibility(View.VISIBLE);
    }

    /**
     * getFileTipResId maps the extension to an icon, and only the big image icon counts as an
     * image. Images open in the gallery unless always is set; every other file goes to the preview
     * screen, with always passed on as the download flag.
     */
    private void openFile(KdFile file, boolean always) {
        if (file == null) {
            return;
        }
        int tipRes = ImageUtils.getFileTipResId(file.getFileExt(), false);
        if (always || tipRes != R.drawable.file_tip_img_big) {
            previewFile(file, always);
        } else {
            openImageGallery(file);
        }
    }

    /**
     * The owner's details come from PersonDataHelper for external groups and from Cache otherwise.
     * The preview starts with request code 99.
     */
    private void previewFile(KdFile file, boolean startDownload) {
        Intent intent = new Intent(activity, FilePreviewActivity.class);
        KdFile preFile = attachGroupId(file);
        intent.putExtra("previewfile", preFile);
        intent.putExtra("startDownload", startDownload);
        intent.putExtra("Extra_File_Is_Encrypted", file.isEncrypted());
        intent.putExtra("fromwherekey", "fromwheremsgvalue");
        if (ChatGroup.isExtGroupByGroupId(mGroupId)) {
            intent.putExtra("filefromdetail", PersonDataHelper.getInstance().getByPersonIdQuery(preFile.getOwnerId(), true));
        } else {
            intent.putExtra("filefromdetail", Cache.getPersonByPersonId(preFile.getOwnerId()));
        }
        activity.startActivityForResult(intent, 99);
    }

    /**
     * The footer text is changed only for TheEnd. For example, with 5 files listed the end text is
     * cleared, while with 9 files the "no more files" string is shown.
     */
    private void updateLoadState(LoadState state) {
        loadMoreView.setState(state);
        if (LoadState.TheEnd == state) {
            if (fileDataList.getSize() > noMoreTipThreshold) {
                loadMoreView.setTextResource(R.string.file_chat_nomorefile);
            } else {
                loadMoreView.setText("");
            }
        }
    }

    /**
     * An empty first response (isError true while pageIndex is still 0) swaps the content for the
     * empty view. An empty later page only closes the footer.
     */
    private void markLoadFinished(boolean isError) {
        updateLoadState(LoadState.TheEnd);
        if (pageIndex == 0 && isError) {
            showEmptyView();
        }
        loadFinished = true;
    }

    /**
     * Any failed request ends paging and shows the empty view, even if earlier pages are already
     * listed.
     */
    @Override
    public void onFailure() {
        updateLoadState(LoadState.TheEnd);
        showEmptyView();
    }

    private void loadNextPage(int curPageIndex) {
        loadPage(pageIndex);
    }

    /**
     * Draws a divider under each visible row and reserves room for it. The first and last rows get
     * no divider, so the footer has no line above it.
     */
    public class DividerDecoration extends RecyclerView.ItemDecoration {

        private Drawable mDivider;
        private int spacing;

        public DividerDecoration(Context context, int drawableId) {
            mDivider = context.getResources().getDrawable(drawableId);
            spacing = com.welrirex.imagechoose.util.AppUtils.dpToPx(context, 4.0F);
        }

        /**
         * The range skips the first and last children among those currently attached, not adapter
         * positions. The line extends past the child's right edge by the divider's intrinsic
         * width.
         */
        public void drawHorizontal(Canvas c, RecyclerView parent) {
            final int childCount = parent.getChildCount();
            for (int i = 1; i < childCount - 1; i++) { //忽略首尾位置的分割线
                final View child = parent.getChildAt(i);
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                final int left = child.getLeft() - params.leftMargin;
                final int right = child.getRight() + params.rightMargin + mDivider.getIntrinsicWidth();
                final int top = child.getBottom() + params.bottomMargin;
                final int bottom = top + mDivider.getIntrinsicHeight();
                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);
            }
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            drawHorizontal(c, parent);
        }

        /**
         * Adds bottom space equal to the divider height, except for adapter positions 0 and count
         * - 1.
         */
        @Override
        public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
            int spanCount = gridLayoutManager.getSpanCount();
            int count = parent.getAdapter().getItemCount();
            if(itemPosition==0||itemPosition+1==count) {  //忽略首尾位置
                return;
            }
            outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
        }
    }

    /**
     * Builds the gallery from image files only, in list order, and opens it at the tapped file.
     * For example, with items [doc, imageA, imageB], tapping imageB gives the list [imageA,
     * imageB] and index 1. Nothing opens if the tapped file is not found among the images.
     */
    private void openImageGallery(KdFile file) {
        if (!fileDataList.isEmpty()) {
            ArrayList<ru.truba.touchgallery.model.PhotoInfo> list = new ArrayList<>();
            int currentIndex = -1;
            for (BaseItem baseItem : fileDataList.getItems()) {
                MultiSelectFileItem item = (MultiSelectFileItem) baseItem;
                KdFile blob = item.getFile();
                if (ImageUtils.getFileTipResId(blob.getFileExt(), false) == R.drawable.file_tip_img_big) {
                    ru.truba.touchgallery.model.PhotoInfo photoInfo = GalleryImageHelper.toGalleryItem(blob, blob.isEncrypted());
                    list.add(photoInfo);
                    if (file.getFileId().equals(blob.getFileId())) {
                        currentIndex = list.size() - 1;
                    }
                }
            }
            if (currentIndex >= 0) {
                // The last argument is true only when the group is not external.
                MultiImagesFrameActivity.launchForward(activity, "", list, currentIndex, !ChatGroup.isExtGroupByGroupId(mGroupId));
            }
        }
    }

    @Override
    public void initViews() {
        contentLayout = (LinearLayout) activity.findViewById(R.id.content_layout);
        emptyLayout = (LinearLayout) activity.findViewById(R.id.fag_nofile_view);
        recyclerView = (RecyclerView) activity.findViewById(R.id.fileListRv);
        recyclerView.setOnScrollListener(mOnScrollListener);
        recyclerView.addItemDecoration(dividerDecoration);
        // The data list must exist before the item adapter takes its items. FileListAdapter wraps
        // that adapter so header and footer positions can be reported.
        fileDataList = new MultiSelectFileList();
        FileItemAdapter fileAdapter = new FileItemAdapter(activity, itemClickListener);
        fileAdapter.setItems(fileDataList.getItems());
        adapter = new FileListAdapter(fileAdapter);
        loadMoreView = new LoadMoreView(activity);
        loadMoreView.setTextColor(activity.getResources().getColor(R.color.fc2));
        recyclerView.setAdapter(adapter);

        // The load-more view becomes the adapter's last position, which the scroll listener
        // compares against.
        RecyclerViewUtils.addFooterView(recyclerView, loadMoreView.getView());
        uploadButton = (TextView) activity.findViewById(R.id.tv_uploadfile);
        uploadButton.setOnClickListener(this);
        // This replaces the grid built in the constructor, and a span count of 1 shows one file
        // per row.
        gridLayoutManager = new GridLayoutManager(activity, 3);
        gridLayoutManager.setSpanCount(1);
        recyclerView.setLayoutManager(gridLayoutManager);
        // This must run last, because it may call loadPage, which needs loadMoreView and
        // fileDataList.
        showFileList();
    }

    private KdFile attachGroupId(KdFile file) {
        file.setGroupId(mGroupId);
        return file;
    }

    /**
     * The footer shows Loading before the request is sent. A page of 0 or less also clears the
     * list first. The offset is curPage * 21; for example, page 2 asks for files 42 to 62.
     */
    public void loadPage(int curPage) {
        updateLoadState(LoadState.Loading);
        if (curPage <= 0) {
            fileDataList.clear();
            refreshAdapter();
        }
        FileListRequest request = new FileListRequest();
        request.userId = mUserId;
        request.groupId = mGroupId;
        request.offset = curPage * PAGESIZE;
        request.limit = PAGESIZE;
        fileLoader.upload(request);
    }

    public void notifyItemsInserted(int insertPosition, int count) {
        adapter.notifyItemRangeInserted(insertPosition, count);
    }

    public void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Loads more only after scrolling settles on the last adapter position. For example, 21 files
     * plus the footer make 22 items, so a load starts when position 21 is visible while idle.
     */
    RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Stops a second request while one is in flight, and stops any request after the end
            // has been reached.
            if (getLoadState() == LoadState.Loading || getLoadState() == LoadState.TheEnd) {
                return;
            }
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

            int visibleItemCount = layoutManager.getChildCount();
            int totalItemCount = layoutManager.getItemCount() - 1;

            if (visibleItemCount > 0 && newState == RecyclerView.SCROLL_STATE_IDLE
                    && lastVisiblePosition == totalItemCount) {
                loadNextPage(pageIndex);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // While offline, lastVisiblePosition is not updated, so a settled scroll does not
            // match the last position and no page is requested.
            if (!SessionConfig.isNetworkAvailable()) {
                return;
            }
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                //获取最后一个可见view的位置
                lastVisiblePosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
            } else if (layoutManager instanceof GridLayoutManager) {
                //获取最后一个可见item的位置
                lastVisiblePosition = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
            }
        }
    };

    /**
     * A tap on the row or its image opens the file without forcing a download. A tap on the owner
     * label opens the owner's shared-file screen instead.
     */
    private BaseHolder.OnFileItemClickListener itemClickListener = new BaseHolder.OnFileItemClickListener() {

        @Override
        public void onItemClick(View view, int position) {
            switch (view.getId()) {
                case R.id.common_list_item:
                case R.id.item_image:
                    openFileItem(fileDataList.getFile(position));
                    onFileSelected(fileDataList.getFile(position));
                    break;
                case R.id.tv_fileowner:
                    onFileSelected(fileDataList.getFile(position));
                    shareFile(fileDataList.getFile(position));
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Opens MyFileListActivity for the file's owner and passes the file with this group's id
     * attached.
     */
    private void shareFile(KdFile file) {
        Intent intent = new Intent(activity, MyFileListActivity.class);
        intent.putExtra("filepersonshareiconkey", true);
        intent.putExtra("extra_wbuserid_key", file.getOwnerId());
        intent.putExtra("filepersonshareiconinfokey", attachGroupId(file));
        activity.startActivity(intent);
    }

    /**
     * Both branches use request code 100. The KdFile picker is used only when
     * TeamSettings.isYunPanEnabled is true.
     */
    public void chooseUploadFile() {
        TrackUtils.reportSimple("msg_myfile");

        if (TeamSettings.isYunPanEnabled()) {
            KdFileMainActivity.startForFileSelect(activity, 100);
        } else {
            Intent intent = new Intent(activity, MyFileActivity.class);
            intent.putExtra("selectFileMode", true);
            activity.startActivityForResult(intent, 100);
        }
    }

    /**
     * Cancels any pending list request when the view is torn down.
     */
    @Override
    public void onDestroyView() {
        fileLoader.cancelRequest();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_uploadfile:
                chooseUploadFile();
                break;
        }
    }

    private void onFileSelected(KdFile file) {
    }

    @Override
    public void onSuccess(Object data) {
        // The loader's result is assumed to be a list of KdFile. This local variable shadows the
        // fileList field, which is left unchanged.
        List<KdFile> fileList = (List<KdFile>) data;
        appendFiles(fileList);
    }

    /**
     * Tags each file with this group's id before listing it. Then it decides the footer state and
     * how the adapter is notified.
     */
    public void appendFiles(List<KdFile> files) {
        for (KdFile blob : files) {
            blob.setGroupId(mGroupId);
        }
        int start = 0;
        if (files == null || files.isEmpty()) {
            markLoadFinished(true);
        } else {
            start = fileDataList.getSize();
            fileDataList.addFilesWithOptions(files, false, false, false);
            // A short page means the server has no more files. For example, a first page of 15
            // files is listed and the footer moves to TheEnd.
            if (files.size() < PAGESIZE) {
                markLoadFinished(false);
                updateLoadState(LoadState.TheEnd);
            } else {
                updateLoadState(LoadState.Idle);
            }
            // Once earlier pages are on screen, only the new range is announced, starting at
            // the old size. For example, after a first page of 21 files, a second page is inserted
            // from position 21. A first page gets a full refresh instead.
            if (start >= PAGESIZE) {
                notifyItemsInserted(start, files.size());
            } else {
                refreshAdapter();
            }
        }
        // Runs for every response, so the next loadPage asks for the following offset.
        pageIndex++;
    }

    private void openFileItem(KdFile file) {
        if (file != null) {
            openFile(file, false);
        }
    }
}
