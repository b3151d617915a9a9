/*
 * Lets the user browse folders of remote files page by page and either pick up to ten of them,
 * returned to the calling activity, or open them for preview. The constructor reads its settings
 * from the hosting activity's intent and seeds a stack with the root folder; initViews builds the
 * list and requests the first page. FileLoadPresenter answers through onSearchResult, which
 * appends the page to both the top stack entry's cache and the shown FileList. Entering a folder
 * pushes a stack entry and loads its first page. Going back pops an entry and redraws the parent
 * from its cache without a new request.
 */
package com.galvonex.ui.filelist;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.hqy.yzj.R;
import com.melvenix.android.config.SessionConfig;
import com.melvenix.android.domain.KdFile;
import com.melvenix.android.ui.activity.MultiImagesFrameActivity;
import com.melvenix.android.ui.adapter.FileItemAdapter;
import com.melvenix.android.ui.adapter.FileListAdapter;
import com.melvenix.android.ui.adapter.RecyclerViewUtils;
import com.melvenix.android.ui.filemodel.BaseItem;
import com.melvenix.android.ui.filemodel.FileItem;
import com.melvenix.android.ui.filemodel.FileList;
import com.melvenix.android.ui.groupfile.BaseFileFragment;
import com.melvenix.android.ui.view2.LoadMoreView;
import com.melvenix.android.ui.view2.LoadMoreView.LoadState;
import com.melvenix.android.ui.holder.BaseHolder.OnFileItemClickListener;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.ToastUtils;
import com.dornemex.eas.eclite.ui.FilePreviewActivity;
import com.dornemex.eas.eclite.ui.util.FileShareHelper;
import com.dornemex.eas.eclite.ui.image.util.ImageUtils;
import com.galvonex.domain.SubFolderFileList;
import com.galvonex.ui.activity.KdNormalFileListActivity;
import com.galvonex.ui.filelist.FileShareModel.ShareType;
import com.galvonex.ui.presenter.FileLoadPresenter;
import ru.truba.touchgallery.model.PhotoInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class FileSelectFragment extends BaseFileFragment implements FileLoadPresenter.FileLoadCallback {
    private FileLoadPresenter loadPresenter;
    /**
     * Files chosen so far, seeded from the "fileList" extra so an earlier selection survives
     * reopening, and matched by id in indexOfFile rather than by object identity.
     */
    private List<KdFile> selectedFiles;
    private boolean selectFileMode = true;
    /**
     * Running count shown on the send button and checked against the cap of 10; it starts from the
     * "selectSize" extra, not from the size of selectedFiles.
     */
    private int selectedCount;
    /**
     * Adapter position of the last visible row, updated while scrolling and read when scrolling
     * stops to decide whether to fetch the next page.
     */
    private int lastVisiblePosition;
    private ShareType requestType;
    private LoadMoreView loadMoreFooter;
    private boolean wpsShare = false;
    private KdNormalFileListActivity activity;
    /**
     * Items per request. A reply shorter than this marks the folder as fully loaded.
     */
    private final int PAGE_SIZE = 20;
    private final int maxSelectedFolderCount = 8;
    private final int initialPageNum = 1;
    private RecyclerView fileListView;
    private LinearLayout emptyView;
    private FileList fileItemList;
    private FileListAdapter fileAdapter;
    /**
     * One entry per opened folder, with the root at the bottom; the top entry holds the current
     * folder's id, next page number, cached files and whether everything has loaded.
     */
    private Stack<SubFolderFileList> folderStack;

    public FileSelectFragment(KdNormalFileListActivity activity) {
        this.activity = activity;

        selectFileMode = activity.getIntent().getBooleanExtra("selectFileMode", true);
        wpsShare = activity.getIntent().getBooleanExtra("wpsShare", false);
        requestType = sourceTypeOf(activity.getIntent().getIntExtra("requestType", 0));
        selectedCount = this.activity.getIntent().getIntExtra("selectSize", 0);
        selectedFiles = (List) this.activity.getIntent().getSerializableExtra("fileList");
        if (selectedFiles == null) {
            selectedFiles = new ArrayList<>();
        }
        // FileList takes the select mode, and the constructor's own list of items is later shared
        // with FileItemAdapter.
        fileItemList = new FileList(selectFileMode);
        folderStack = new Stack<>();
        folderStack.add(new SubFolderFileList(activity.getIntent().getStringExtra("folderId")));
        loadPresenter = new FileLoadPresenter();
        // Registers this fragment as the presenter's callback, so onSearchResult and onFilterKey
        // receive the load results.
        loadPresenter.setSearchListener(this);
    }

    /**
     * Routes clicks by the id of the tapped view. The check icons always toggle selection, and the
     * thumbnail always opens the file. A tap anywhere else enters a folder, or, for a plain file,
     * toggles it in select mode and opens it otherwise.
     */
    private OnFileItemClickListener itemClickListener = new OnFileItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {

            // Guards against taps on the footer row or on stale positions after the list was
            // cleared.
            if (fileItemList.isEmpty() || position >= fileItemList.getSize()) {
                return;
            }
            KdFile file = fileItemList.getFile(position);
            switch (view.getId()) {
                case R.id.left_check_icon:
                case R.id.item_check:
                    toggleSelect(position);
                    break;
                case R.id.item_image:
                    if (null != file) {
                        openFile(file);
                    }
                    break;
                default:
                    if (file.isFolder()) {
                        //进入文件夹
                        enterFolder(file);
                    } else {
                        if (selectFileMode) {
                            toggleSelect(position);
                        } else {
                            openFile(file);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Returns false once the root entry itself has been popped, so the caller can run its normal
     * back handling. Otherwise the parent's cached files are shown again, checked against the
     * current selection, and the footer resumes from the parent's saved load state.
     */
    public boolean handleBackPressed() {
        folderStack.pop();
        if (folderStack.isEmpty()) {
            return false;
        }
        fileItemList.clear();
        fileItemList.addFilesMarkingSharedWithShareType(folderStack.peek().fileInfoList, selectedFiles, requestType);
        updateEmptyView();
        fileAdapter.notifyDataSetChanged();
        setLoadState(folderStack.peek().isLoadAll ? LoadState.TheEnd : LoadState.Idle);
        return true;
    }

    /**
     * Only resets the footer to Idle when the activity is still alive, so a later scroll can retry
     * the load.
     */
    @Override
    public void onFilterKey(String msg, int requestType) {
        if (!ActivityUtils.isActivityFinishing(activity)) {
            setLoadState(LoadState.Idle);
        }
    }

    @Override
    public void onSearchResult(List<KdFile> files, String title, int requestType) {
        // Results can arrive after the activity started finishing; touching its views then is
        // skipped.
        if (ActivityUtils.isActivityFinishing(activity)) {
            return;
        }

        // An empty reply ends paging; passing true lets onLoadEnd show the empty view when nothing
        // was loaded for this folder.
        if (files == null || files.isEmpty()) {
            onLoadEnd(true);
            return;
        }

        folderStack.peek().fileInfoList.addAll(files);
        int curPage = folderStack.peek().pageNum;
        // pageNum moves forward only on a non-empty page, so onLoadEnd can tell that no page
        // arrived while it still equals initialPageNum.
        folderStack.peek().pageNum = curPage + 1;

        // Taken before appending so it gives the adapter position of the first new row.
        int startIndex = fileItemList.getSize();
        fileItemList.addFilesMarkingSharedWithShareType(files, selectedFiles, this.requestType);

        // For example, a reply of 13 files is less than 20, so the folder is marked fully loaded
        // and no further scroll fetches it.
        if (files.size() < PAGE_SIZE) {
            onLoadEnd(false);
        } else {
            setLoadState(LoadState.Idle);
        }

        // The footer row sits after the items, so appended rows start at startIndex; the
        // first page (startIndex 0) instead redraws everything because the list was just cleared
        // in loadPage.
        if (startIndex >= PAGE_SIZE) {
            fileAdapter.notifyItemRangeInserted(startIndex, files.size());
        } else {
            fileAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void initViews() {
        fileListView = (RecyclerView) activity.findViewById(R.id.fileListRv);
        // A one-column grid. The scroll listener reads the last visible position from it.
        fileListView.setLayoutManager(new GridLayoutManager(activity, 1));
        fileListView.setOnScrollListener(mOnScrollListener);
        FileItemAdapter itemAdapter = new FileItemAdapter(activity, itemClickListener);
        itemAdapter.setItems(fileItemList.getItems());
        // FileListAdapter wraps the item adapter so that RecyclerViewUtils can attach the
        // load-more footer below the items.
        fileAdapter = new FileListAdapter(itemAdapter);

        loadMoreFooter = new LoadMoreView(activity);
        loadMoreFooter.setTextColor(activity.getResources().getColor(R.color.fc2));

        fileListView.setAdapter(fileAdapter);
        RecyclerViewUtils.addFooterView(fileListView, loadMoreFooter.getView());

        activity.findViewById(R.id.search_layout).setVisibility(View.GONE);
        activity.findViewById(R.id.ll_myfile_header).setVisibility(View.GONE);
        emptyView = (LinearLayout) activity.findViewById(R.id.fag_nofile_view);

        updateSendButton(selectedCount);


        // Resets the root to page 1 so loadPage clears the list and asks for offset 0.
        folderStack.peek().pageNum = initialPageNum;
        loadPage(sourceCodeOf(requestType));
    }

    private LoadState getLoadState() {
        return loadMoreFooter.getState();
    }

    /**
     * Pairs with onScrolled: onScrolled records the last visible row, and this method fetches the
     * next page once scrolling stops with that row at the end. It does nothing while a load is
     * running or after the folder is exhausted.
     */
    RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (getLoadState() == LoadState.Loading || getLoadState() == LoadState.TheEnd) {
                return;
            }
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

            int visibleItemCount = layoutManager.getChildCount();
            int totalItemCount = layoutManager.getItemCount();
            // The last adapter position is the footer, so a fetch starts only when the footer is
            // actually on screen.
            if (visibleItemCount > 0
                    && newState == RecyclerView.SCROLL_STATE_IDLE
                    && lastVisiblePosition == totalItemCount - 1) {
                //加载更多
                loadMore(sourceCodeOf(requestType));
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Without a network the position is not updated, which keeps the stored value from
            // reaching the footer and starting a request.
            if (!SessionConfig.isNetworkAvailable()) {
                return;
            }
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                lastVisiblePosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
            } else if (layoutManager instanceof GridLayoutManager) {
                lastVisiblePosition = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
            }
        }
    };

    private void loadMore(int sourceType) {
        loadPage(sourceType);
    }

    /**
     * Records that the current folder is exhausted, so returning to it later through
     * handleBackPressed shows the footer in its end state.
     */
    private void onLoadEnd(boolean isAlone) {
        setLoadState(LoadState.TheEnd);

        // Shows the empty view only if the folder's first reply had no files; running out on a
        // later page keeps the list visible.
        if (initialPageNum == folderStack.peek().pageNum && isAlone) {
            emptyView.setVisibility(View.VISIBLE);
        }

        folderStack.peek().isLoadAll = true;
    }


    private void setLoadState(LoadState state) {
        loadMoreFooter.setState(state);

        // The "no more files" text appears only when more than 8 items are loaded; shorter lists
        // end with a blank footer.
        if (LoadState.TheEnd == state) {
            if (fileItemList.getSize() > maxSelectedFolderCount) {
                loadMoreFooter.setTextResource(R.string.file_chat_nomorefile);
            } else {
                loadMoreFooter.setText("");
            }
        }
    }

    /**
     * Requests the top folder's current page. The offset is (pageNum - 1) * PAGE_SIZE, so page 3
     * asks for 20 items from offset 40.
     */
    private void loadPage(int sourceType) {
        setLoadState(LoadState.Loading);

        emptyView.setVisibility(View.GONE);

        // A first-page load clears the shown list and its adapter first, so the new folder's rows
        // do not mix with the previous folder's.
        if (folderStack.peek().pageNum <= initialPageNum) {
            fileItemList.clear();
            fileAdapter.notifyDataSetChanged();
        }

        loadPresenter.search(folderStack.peek().pFolderId, sourceType, (folderStack.peek().pageNum - 1) * PAGE_SIZE, PAGE_SIZE);
    }

    private void openFile(KdFile file) {
        if (null != file) {
            // In share mode a file already on the device is returned by its path at once.
            // Otherwise it is previewed with downloading started, and the result comes back to the
            // activity under request code 20.
            if (wpsShare) {
                String path = FileShareHelper.getLocalFilePath(file);
                if (path != null) {
                    Intent intent = new Intent();
                    intent.putExtra("extra_share_file", path);
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                } else {
                    startPreviewForResult(file, 20);
                }
                return;
            }
            int icon_res = ImageUtils.getFileTipResId(file.getFileExt(), false);
            // Files whose extension maps to the big image icon open in the image gallery.
            // Everything else opens in the single-file preview.
            if (icon_res == R.drawable.file_tip_img_big) {
                previewImages(file);
            } else {
                startPreview(file);
            }
        }
    }

    private void startPreviewForResult(KdFile file, int requestCode) {
        Intent intent = new Intent(activity, FilePreviewActivity.class);
        intent.putExtra("previewfile", file);
        intent.putExtra("wpsShare", wpsShare);
        intent.putExtra("startDownload", true);
        activity.startActivityForResult(intent, requestCode);
    }

    private void startPreview(KdFile file) {
        Intent intent = new Intent(activity, FilePreviewActivity.class);
        intent.putExtra("previewfile", file);
        activity.startActivity(intent);
    }

    /**
     * Collects every image in the current list into gallery entries and opens the gallery at the
     * tapped one. For example, with items [doc, imgA, pdf, imgB], tapping imgB gives photos [imgA,
     * imgB] and start position 1.
     */
    private void previewImages(KdFile file) {
        if (fileItemList.isEmpty()) {
            return;
        }
        ArrayList<PhotoInfo> photos = new ArrayList<>();
        int pos = -1;
        for (BaseItem item : fileItemList.getItems()) {
            FileItem iItem = (FileItem) item;
            KdFile ite = iItem.getFile();
            if (ite == null) {
                continue;
            }
            int icon_res = ImageUtils.getFileTipResId(ite.getFileExt(), false);
            if (icon_res == R.drawable.file_tip_img_big) {
                PhotoInfo photo = new PhotoInfo();
                photo.idOnServer = ite.getFileId();
                if (ite.getFileExt().toLowerCase().endsWith("gif")) {
                    photo.isGifType = 1;
                } else {
                    photo.isGifType = 0;
                }
                photo.mSize = ite.getFileLength();
                photo.fromServer = 1;
                photos.add(photo);
                if (file.getFileId().equals(ite.getFileId())) {
                    pos = photos.size() - 1;
                }
            }
        }
        // If the tapped file is not found among the images, no gallery is opened.
        if (pos >= 0) {
            MultiImagesFrameActivity.launch(activity, "", photos, pos);
        }
    }

    /**
     * Matches by getTpOrFileId ignoring case and returns that entry's index in the list, or -1
     * when there is no match.
     */
    private int indexOfFile(List<KdFile> files, KdFile f) {
        for (KdFile ff : files) {
            if (ff.getTpOrFileId().equalsIgnoreCase(f.getTpOrFileId())) {
                return files.indexOf(ff);
            }
        }
        return -1;
    }

    /**
     * Works on the shared selectedFiles list and on the item's checked flag together, so the list
     * and the check marks stay in step. Adding is refused with a toast once selectedCount reaches
     * 10. Removing has no such check.
     */
    private void toggleSelect(int position) {
        KdFile file = fileItemList.getFile(position);
        int idx = indexOfFile(selectedFiles, file);
        if (idx >= 0) {
            selectedFiles.remove(idx);
            fileItemList.getItem(position).setChecked(false);
            selectedCount--;
        } else {
            if (10 == selectedCount) {
                ToastUtils.showShortToastById(activity, R.string.choose_at_most_10);
                return;
            }
            selectedFiles.add(file);
            fileItemList.getItem(position).setChecked(true);
            selectedCount++;
        }
        updateSendButton(selectedCount);
    }

    /**
     * Inverse of sourceTypeOf: shared files map to 2, public files to 3, and every other type to
     * 1.
     */
    private int sourceCodeOf(ShareType shareType) {
        if (shareType == ShareType.TYPE_SHARE_FILE) {
            return 2;
        } else if (shareType == ShareType.TYPE_PUBLIC_FILE) {
            return 3;
        } else {
            return 1;
        }
    }

    /**
     * Hands the selection back to the caller, and passes the "pLink" and "type" extras through
     * unchanged from the starting intent.
     */
    public void finishWithResult(int result) {
        Intent intent = new Intent();

        intent.putExtra("fileList", (Serializable) selectedFiles);
        intent.putExtra("pLink", activity.getIntent().getBooleanExtra("pLink", false));
        intent.putExtra("type", activity.getIntent().getStringExtra("type"));
        activity.setResult(result, intent);
        activity.finish();
    }

    private void updateSendButton(int selectedCount) {
        // The send button is disabled with no count shown when nothing is selected; otherwise its
        // label includes the count.
        if (selectedCount == 0) {
            activity.getTitleBar().getTopRightBtn().setEnabled(false);
            activity.getTitleBar().setRightBtnText(R.string.file_send);
        } else {
            activity.getTitleBar().getTopRightBtn().setEnabled(true);
            activity.getTitleBar().setRightBtnText(activity.getString(R.string.file_send_size, selectedCount));
        }
    }

    private void updateEmptyView() {
        List<BaseItem> itemList = fileItemList.getItems();
        if (null != itemList && itemList.size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Pushes the folder by its getTpFileId, retitles the bar with the folder name, and loads the
     * folder's first page using the same source type as the root.
     */
    private void enterFolder(KdFile file) {
        folderStack.add(new SubFolderFileList(file.getTpFileId()));
        activity.getTitleBar().setTopTitle(file.getFileName());
        loadPage(sourceCodeOf(requestType));
    }

    /**
     * Maps the "requestType" extra to a share type. Codes 1 to 3 each map to one type, and any
     * other value, including the missing-extra default 0, falls back to TYPE_MYFILE.
     */
    private ShareType sourceTypeOf(int shareCode) {
        switch (shareCode) {
            case 1:
                return ShareType.TYPE_MYFILE;
            case 2:
                return ShareType.TYPE_SHARE_FILE;
            case 3:
                return ShareType.TYPE_PUBLIC_FILE;
            default:
                return ShareType.TYPE_MYFILE;
        }
    }
}
