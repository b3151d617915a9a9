/*
 * Shows the user's files in a paged list with doc, image and other tabs, and lets the user open,
 * preview or pick files to hand back to the hosting activity. The constructor reads the launch
 * intent for selection mode, share mode and files already picked, then wires a FileListPresenter
 * whose callbacks bring each page back in. initViews builds the adapter with a header and footer
 * and then calls switchType for the first tab. switchType either rebuilds rows from that tab's
 * cached state in pageStates or calls requestPage. Scrolling to the end calls loadNextPage, and
 * onPageLoaded appends each page to both the tab cache and the shown rows.
 */
package com.galvonex.ui.filelist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrirex.imagechoose.util.AppUtils;
import com.hqy.yzj.R;
import com.melvenix.android.config.SessionConfig;
import com.melvenix.android.domain.KdFile;
import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.ui.activity.MultiImagesFrameActivity;
import com.melvenix.android.ui.adapter.FileItemAdapter;
import com.melvenix.android.ui.adapter.FileListAdapter;
import com.melvenix.android.ui.adapter.RecyclerViewUtils;
import com.melvenix.android.ui.filemodel.BaseItem;
import com.melvenix.android.ui.filemodel.FileItem;
import com.melvenix.android.ui.filemodel.FileList;
import com.melvenix.android.ui.groupfile.BaseFileFragment;
import com.melvenix.android.ui.presenter.FileListPresenter;
import com.melvenix.android.ui.view2.LoadMoreView;
import com.melvenix.android.ui.holder.BaseHolder;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.SystemUtils;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.eas.eclite.message.openserver.DocQueryRequest;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.ui.FilePreviewActivity;
import com.dornemex.eas.eclite.ui.image.util.ImageUtils;
import com.dornemex.eas.eclite.ui.util.FileShareHelper;
import com.galvonex.domain.FileListBase;
import com.galvonex.ui.activity.KdMyFileListActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

import ru.truba.touchgallery.model.PhotoInfo;

/**
 * Works as the view logic of a KdMyFileListActivity handed in at construction. Every view lookup,
 * intent read, activity start and result goes through that activity, not through a layout of its
 * own.
 */
public class MyFileListFragment extends BaseFileFragment implements View.OnClickListener, FileListPresenter.FileRequestCallback, FileListPresenter.FileListResultListener {
    private RecyclerView recyclerView;
    private GridLayoutManager gridLayoutManager;
    private FileListAdapter adapter;
    private RecyclerView.ItemDecoration spacingDecoration;
    private LoadMoreView loadMoreView;
    private View headerContent;
    private LinearLayout contentLayout;

    private TextView searchDocText;
    private TextView searchImgText;
    private TextView searchOtherText;

    private View docIndicator;
    private View imgIndicator;
    private View otherIndicator;

    private TextView sendFileButton;
    private TextView sendFileSecretButton;
    private TextView noFileHintText;
    private LinearLayout sendFileLayout;
    private ImageView noFileImage;

    /**
     * These tags form the cache keys built by getCacheKey, a source tag followed by a type tag.
     * downloadTag is also sent as the query type of the download request in buildListRequest.
     */
    private final String uploadTag = "upload";
    private final String downloadTag = "download";
    private final String collectTag = "collect";
    private final String docTag = "doc";
    private final String imgTag = "img";
    private final String otherTag = "other";

    private List<KdFile> fileItems = new ArrayList<>();
    /**
     * Rows the adapter shows for the current tab only. Tab switches and first-page requests clear
     * and refill it, while pageStates keeps each tab's fetched files.
     */
    private FileList fileListData;

    /**
     * Starts as TYPE_NONE so the first switchType call always passes its currentType != type check
     * and loads a tab.
     */
    private FileType currentType = FileType.TYPE_NONE;
    /**
     * Selects the server endpoint in buildListRequest, the cache key prefix in getSourceKey and
     * the hint text in getEmptyHintRes.
     */
    private FileSourceType sourceType;

    private String fromName;
    private boolean fromJs;
    private boolean selectFileMode;
    private boolean wpsShare;
    /**
     * Starts from the caller's "selectSize" extra rather than from the size of selectedFiles.
     * toggleSelect moves it up and down and refuses additions once it is 10.
     */
    private int selectedCount = 0;

    /**
     * Files already chosen, passed in by the caller and handed back by finishWithFiles. Membership
     * is tested by getTpOrFileId, ignoring case.
     */
    private List<KdFile> selectedFiles;
    private KdMyFileListActivity activity;

    private KdFile targetGroup;
    private Person personUser;

    private FileListPresenter presenter;
    /**
     * One FileListBase per tab (DOC, IMG, OTHER, ALL) holding the files fetched so far, the page
     * number to request next and whether the end was reached. TYPE_NONE has no entry, so lookups
     * here must use a real tab.
     */
    private Map<FileType, FileListBase> pageStates;

    public MyFileListFragment(KdMyFileListActivity activity, String fromName,
                              FileSourceType sourceType, KdFile targetGroup, Person personUser) {
        this.activity = activity;
        this.fromName = fromName;
        this.sourceType = sourceType;
        // All launch options come from the activity's intent. A missing boolean extra becomes
        // false and a missing count becomes 0.
        selectFileMode = activity.getIntent().getBooleanExtra(
                "selectFileMode", false);
        wpsShare = activity.getIntent().getBooleanExtra("wpsShare", false);
        selectedCount = this.activity.getIntent().getIntExtra("selectSize", 0);
        // The "fileList" extra is cast without a check. When it is absent it is replaced below by
        // an empty list, so later add, remove and lookup calls need no null test.
        selectedFiles = (List<KdFile>) (this.activity.getIntent().getSerializableExtra("fileList"));
        fromJs = activity.getIntent().getBooleanExtra("extra_from_js", false);
        if (selectedFiles == null) {
            selectedFiles = new ArrayList<>();
        }

        this.targetGroup = targetGroup;
        this.personUser = personUser;

        // This fragment takes both the request callbacks and the result callbacks from the
        // presenter, so pages, failures and fallback loads all come back here.
        presenter = new FileListPresenter();
        presenter.setCallback((FileListPresenter.FileRequestCallback) this);
        presenter.setResultListener((FileListPresenter.FileListResultListener) this);

        fileListData = new FileList(selectFileMode);
        pageStates = new HashMap<>();
        pageStates.put(FileType.TYPE_DOC, new FileListBase());
        pageStates.put(FileType.TYPE_IMG, new FileListBase());
        pageStates.put(FileType.TYPE_OTHER, new FileListBase());
        pageStates.put(FileType.TYPE_ALL, new FileListBase());

        // One GridLayoutManager serves every tab. updateTabUi switches it to 3 spans for images
        // and 1 span otherwise, so non-image tabs show as a plain list.
        spacingDecoration = new GridSpacingDecoration(this.activity);
        gridLayoutManager = new GridLayoutManager(this.activity, 3);
        // Header and footer take a whole row and each file takes one span. In the 3-span image
        // grid, position 0 (the header) spans 3 and files sit three to a row. adapter is assigned
        // in initViews before switchType attaches this manager.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return (adapter.isHeader(position) || adapter.isFooter(position)) ? gridLayoutManager.getSpanCount() : 1;
            }
        });
    }

    /**
     * position indexes fileListData directly. The size check drops clicks when no rows exist or
     * the position lies past the loaded rows.
     */
    private BaseHolder.OnFileItemClickListener itemClickListener = new BaseHolder.OnFileItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            if (!fileListData.isEmpty() && position < fileListData.getSize()) {
                KdFile file = fileListData.getFile(position);

                // A tap on the image always opens the file, even in selection mode. Check icons
                // always toggle selection. Any other part of the row toggles in selection mode and
                // opens the file otherwise.
                switch (view.getId()) {
                    case R.id.item_image:
                        onFileClick(file);
                        break;
                    case R.id.left_check_icon:
                    case R.id.item_check:
                        toggleSelect(position);
                        break;
                    default:
                        if (selectFileMode) {
                            toggleSelect(position);
                        } else {
                            onFileClick(file);
                        }
                        break;
                }
            }
        }
    };

    /**
     * Written by onScrolled and read by onScrollStateChanged to decide whether the list end was
     * reached.
     */
    private int lastVisiblePosition;

    private LoadMoreView.LoadState getLoadState() {
        return loadMoreView.getState();
    }

    /**
     * Loads the next page when scrolling stops with the last adapter position visible. Example:
     * header, 21 files and footer give 23 items, so the check needs position 22, the footer, to be
     * visible.
     */
    RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // While a request is pending or the end was reached, the check is skipped. This keeps
            // a second request from being sent and keeps a finished list from being asked again.
            if (getLoadState() == LoadMoreView.LoadState.Loading || getLoadState() == LoadMoreView.LoadState.TheEnd) {
                return;
            }
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            int visibleItemCount = layoutManager.getChildCount();
            int totalItemCount = layoutManager.getItemCount();

            if (visibleItemCount > 0 && (newState == RecyclerView.SCROLL_STATE_IDLE)) {
                if (lastVisiblePosition == (totalItemCount - 1)) {
                    loadNextPage(currentType);
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Without network the last visible position is not refreshed, so it keeps the value
            // from the last scroll made online.
            if (SessionConfig.isNetworkAvailable()) {
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    lastVisiblePosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                } else if (layoutManager instanceof GridLayoutManager) {
                    lastVisiblePosition = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
                }
            }
        }
    };

    @Override
    public void onListLoaded(int i, Object o) {
        onPageLoaded(i, (List<KdFile>) o);
    }

    /**
     * Each non-empty page is cached in its tab's state even when the user switched tabs meanwhile,
     * so switching back shows it without a new request. Only the tab on screen gets its rows and
     * footer updated.
     */
    public void onPageLoaded(int typeCode, List<KdFile> files) {
        // Once the activity is finishing, a late result is dropped before any view is touched.
        if (ActivityUtils.isActivityFinishing(activity)) {
            return;
        }
        // Turns the request code back into a tab. Codes other than 5 to 8 fall back to TYPE_DOC.
        FileType type = getTypeFromCode(typeCode);
        if (files != null && !files.isEmpty()) {
            pageStates.get(type).fileInfoList.addAll(files);
            // The page number moves on only for non-empty pages. After the first page of 21 it
            // goes from 1 to 2, so the next createRequest asks for page 2.
            pageStates.get(type).pageNum++;
        }
        if (currentType != type) {
            return;
        }
        // An empty page means no more data. If pageNum is still 1 here, nothing was ever fetched
        // for this tab, and setLoadAllReached shows the empty view.
        if (files == null || files.isEmpty()) {
            //当前页没有数据，说明是已加载完全部数据
            setLoadAllReached(type, true);
        } else {
            // Row count before this page is appended. It sets where the insert notification
            // starts.
            int startPos = fileListData.getSize();
            if (currentType == FileType.TYPE_IMG) {
                // The image tab goes through the typed variant with the value 3, and the other
                // tabs use the plain one. Both are given selectedFiles along with the new files.
                fileListData.addFilesMarkingSharedWithType(files, selectedFiles, 3);
            } else {
                fileListData.addFilesMarkingShared(files, selectedFiles);
            }
            // 21 matches the page size set in buildListRequest. A page shorter than that is the
            // last one. Example: 15 files set the footer to TheEnd without the empty view, since
            // rows exist.
            int pageSize = 21;
            if (files.size() < pageSize) {
                //返回的数据不满一页，说明加载完毕
                setLoadAllReached(type, false);
            } else {
                setLoadState(type, LoadMoreView.LoadState.Idle);
            }
            // A startPos of at least 21 means a full page is already shown, so only the new range
            // is announced. Example: a second page of 21 after 21 rows is inserted at adapter
            // positions 22 to 42, one past the header.
            if (startPos >= pageSize) {
                // 只通知新追加的条目，位置偏移一个头部视图
                adapter.notifyItemRangeInserted(startPos + 1, files.size());
            } else {
                //首次加载时，直接刷新已有视图
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Where the list comes from. TYPE_ALL also hides the tab bar and header and uses the single
     * TYPE_ALL tab.
     */
    public enum FileSourceType {
        TYPE_UPLOAD, TYPE_DOWNLOAD, TYPE_COLLECT, TYPE_ALL
    }

    /**
     * Tabs of the list. TYPE_NONE serves only as the starting value before the first switchType.
     */
    public enum FileType {
        TYPE_DOC, TYPE_IMG, TYPE_OTHER, TYPE_ALL, TYPE_NONE
    }

    /**
     * Adds 4dp gaps between image grid cells. It leaves the header at position 0, the footer at
     * the last position and every non-image tab untouched.
     */
    public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        public GridSpacingDecoration(Context context) {
            // The dp value is converted to pixels once, using the given context's display metrics.
            this.spacing = AppUtils.dpToPx(context, 4.0F);
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {

        }

        /**
         * itemPosition is an adapter position that includes the header, so files start at 1. With
         * 3 spans, position 3 gives 3 % 3 == 0 and gets left and right spacing, and position 4
         * gets left spacing only. Every cell gets bottom spacing.
         */
        @Override
        public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
            int layoutSpan = gridLayoutManager.getSpanCount();
            int size = parent.getAdapter().getItemCount();
            if (itemPosition == 0 || itemPosition + 1 == size || currentType != FileType.TYPE_IMG) {
                return;
            }
            outRect.bottom = spacing;
            if (itemPosition % layoutSpan == 0) {
                outRect.left = spacing;
                outRect.right = spacing;
            } else {
                outRect.left = spacing;
                outRect.right = 0;
            }
        }
    }

    /**
     * Result of the fallback load started by requestFiles. The tag must equal the current tab's
     * cache key, so a result for a tab the user has left is ignored. Files are appended without a
     * clear, because onFailure only starts this load when no rows are shown.
     */
    @Override
    public void onLoaded(String tag, List<KdFile> fileList) {
        if (getCacheKey(currentType).equals(tag)) {
            if (currentType == FileType.TYPE_IMG) {
                fileListData.addFilesWithType(fileList, 3);
            } else {
                fileListData.addFiles(fileList);
            }
            if (!fileListData.isEmpty()) {
                adapter.notifyDataSetChanged();
            } else {
                showEmptyView();
            }
        }
    }

    /**
     * Hides the whole list area and shows the image and the hint text chosen for the source type.
     */
    private void showEmptyView() {
        contentLayout.setVisibility(View.GONE);
        noFileImage.setVisibility(View.VISIBLE);
        noFileHintText.setVisibility(View.VISIBLE);
        noFileHintText.setText(getEmptyHintRes(sourceType));
    }

    /**
     * Collects every image-type file among the loaded rows, in row order, into the viewer list and
     * opens the viewer at the clicked file. Example: rows doc, image A, doc, image B; clicking B
     * gives the list [A, B] and index 1.
     */
    private void openImageGallery(KdFile file) {
        if (fileListData.isEmpty()) {
            return;
        }
        ArrayList<PhotoInfo> photoList = new ArrayList<>();

        int itemPosition = -1;
        int photoIndex = 0;

        for (BaseItem item : fileListData.getItems()) {
            // Each row is treated as a FileItem. Rows without a file are skipped.
            FileItem fl = (FileItem) item;
            KdFile f = fl.getFile();
            if (f != null) {
                int tipId = ImageUtils.getFileTipResId(
                        f.getFileExt(), false);
                if (tipId == R.drawable.file_tip_img_big) {
                    PhotoInfo info = new PhotoInfo();
                    info.idOnServer = f.getFileId();
                    // GIF detection goes by the file extension, lowercased, ending in "gif".
                    if (f.getFileExt().toLowerCase().endsWith("gif")) {
                        info.isGifType = 1;
                    } else {
                        info.isGifType = 0;
                    }

                    info.ownerName = f.getOwnerName();
                    info.ownerId = f.getOwnerId();
                    info.fileName = f.getFileName();
                    info.isEncrypted = f.isEncrypted();
                    info.fileId = f.getFileId();
                    info.time = f.getUploadDate();
                    info.mSize = f.getFileLength();
                    info.ext = f.getFileExt();
                    info.mSize = f.getFileLength();
                    info.fromServer = 1;
                    photoList.add(info);
                    // The clicked file is matched by file id. Its index counts images only, not
                    // all rows.
                    if (file.getFileId().equals(f.getFileId())) {
                        itemPosition = photoIndex;
                    }
                    photoIndex++;
                }
            }
        }
        // If the clicked file was not among the collected images, itemPosition stays -1 and
        // nothing opens.
        if (itemPosition >= 0) {
            // The last launch flag is true unless this screen was opened under the "my collection"
            // title string.
            boolean isNotMyCollection = !TextUtils.equals(SystemUtils.getString2(R.string.my_shoucang), fromName);
            MultiImagesFrameActivity.launchWithColleague(this.activity, "",
                    photoList, itemPosition, false, isNotMyCollection);
        }
    }

    /**
     * Keeps the title bar's right button in step with the selection count. At 0 it is disabled
     * with a plain label. Otherwise it is enabled and the count is formatted into the label, for
     * example 3 selected. fromJs picks the confirm wording over the send wording.
     */
    private void updateSendButton(int count) {
        if (count == 0) {
            activity.getTitleBar().getTopRightBtn().setEnabled(false);
            activity.getTitleBar().setRightBtnText(fromJs ? R.string.confirm : R.string.file_send);
        } else {
            activity.getTitleBar().getTopRightBtn().setEnabled(true);
            activity.getTitleBar().setRightBtnText(activity.getString(fromJs ? R.string.file_confirm_size : R.string.file_send_size,
                    count));
        }
    }

    /**
     * Puts the footer into its end state and marks the tab as fully loaded, so switchType later
     * restores this state without a request. The empty view appears only when the caller reports
     * an empty result and the tab never advanced past page 1.
     */
    private void setLoadAllReached(FileType type, boolean emptyType) {
        setLoadState(currentType, LoadMoreView.LoadState.TheEnd);
        if (pageStates.get(type).pageNum == 1 && emptyType) {
            showEmptyView();
        }
        pageStates.get(type).isLoadAll = true;
    }

    /**
     * On TheEnd, the end text appears only when more than 8 rows are shown. Example: 5 rows leave
     * the footer blank, and 9 image rows show the no-more-pictures text.
     */
    private void setLoadState(FileType type, LoadMoreView.LoadState state) {
        loadMoreView.setState(state);
        if (LoadMoreView.LoadState.TheEnd == state) {
            if (fileListData.getSize() > 8) {
                if (FileType.TYPE_IMG == type) {
                    loadMoreView.setTextResource(R.string.file_chat_nomorepic);
                } else {
                    loadMoreView.setTextResource(R.string.file_chat_nomorefile);
                }
            } else {
                loadMoreView.setText("");
            }
        }
    }

    /**
     * Reverse of getRequestCode. The two must stay in step, or pages would be cached under the
     * wrong tab.
     */
    private FileType getTypeFromCode(int code) {
        switch (code) {
            case 5:
                return FileType.TYPE_DOC;
            case 6:
                return FileType.TYPE_IMG;
            case 7:
                return FileType.TYPE_OTHER;
            case 8:
                return FileType.TYPE_ALL;
            default:
                return FileType.TYPE_DOC;
        }
    }

    /**
     * In share mode, a file with a local path is returned at once with RESULT_OK and the activity
     * ends. Without a local path, the preview is opened for a result with download started.
     * Outside share mode, image-type files open the gallery and all other files open the preview.
     */
    private void onFileClick(KdFile file) {
        if (file != null) {
            if (wpsShare) {
                String shareFile = FileShareHelper.getLocalFilePath(file);
                if (shareFile != null) {
                    Intent intent = new Intent();
                    intent.putExtra("extra_share_file", shareFile);
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                } else {
                    openPreview(file, 20);
                }
            } else {
                int tipId = ImageUtils.getFileTipResId(file.getFileExt(),
                        false);
                if (tipId == R.drawable.file_tip_img_big) {
                    openImageGallery(file);
                } else {
                    openFilePreview(file);
                }
            }
        }
    }

    /**
     * The encryption flag is added only when the list is filtered by a person.
     */
    private void openFilePreview(KdFile file) {
        Intent intent = new Intent(activity, FilePreviewActivity.class);
        intent.putExtra("previewfile", file);
        if (personUser != null) {
            intent.putExtra("Extra_File_Is_Encrypted", file.isEncrypted());
        }
        activity.startActivity(intent);
    }

    /**
     * previewFile is used as the request code of startActivityForResult.
     */
    private void openPreview(KdFile file, int previewFile) {
        Intent intent = new Intent(activity, FilePreviewActivity.class);
        intent.putExtra("previewfile", file);
        intent.putExtra("wpsShare", wpsShare);
        intent.putExtra("startDownload", true);
        activity.startActivityForResult(intent, previewFile);
    }

    /**
     * Picks the endpoint and filters for the source. In share mode, the upload, download and
     * collect lists are limited to the share extension string. The TYPE_ALL list is narrowed to a
     * group and a person when either is given. Every built request then gets page size 21,
     * descending order and the current network id.
     */
    private DocQueryRequest buildListRequest(FileSourceType type) throws JSONException {
        DocQueryRequest request = null;
        switch (type) {
            case TYPE_UPLOAD:
                request = new DocQueryRequest("/docrest/doc/user/myDocs");
                request.setDocBoxId("0");
                request.setFilter(null);
                request.setSort(1);
                if (wpsShare) {
                    request.setFileExt(SystemUtils.getString2(R.string.share_file_ext));
                }
                break;
            case TYPE_DOWNLOAD:
                request = new DocQueryRequest("/docrest/doc/user/showmydoc");
                request.setType(downloadTag);
                if (wpsShare) {
                    request.setFileExt(SystemUtils.getString2(R.string.share_file_ext));
                }
                break;
            case TYPE_COLLECT:
                request = new DocQueryRequest("/docrest/doc/user/showmydoc");
                request.setType("stow");
                if (wpsShare) {
                    request.setFileExt(SystemUtils.getString2(R.string.share_file_ext));
                }
                break;
            case TYPE_ALL:
                request = new DocQueryRequest("/docrest/doc/user/showalluploadfile");
                if (targetGroup != null) {
                    request.setThreadId(targetGroup.getGroupId());
                }
                if (personUser != null) {
                    request.setDedicatorId(personUser.wbUserId);
                }
                break;
        }
        if (request != null) {
            request.setPageSize(21);
            request.setDesc(true);
            request.setNetworkId(UserPrefs.getNetworkId());
        }
        return request;
    }

    /**
     * Maps each source to the hint text shown by showEmptyView.
     */
    private int getEmptyHintRes(FileSourceType type) {
        int res = 0;
        switch (type) {
            case TYPE_UPLOAD:
                res = R.string.file_no_upload;
                break;
            case TYPE_DOWNLOAD:
                res = R.string.file_no_download;
                break;
            case TYPE_COLLECT:
                res = R.string.file_no_collection;
                break;
            case TYPE_ALL:
                res = R.string.file_no_persons;
                break;
        }
        return res;
    }

    /**
     * Returns the position of the first file whose getTpOrFileId matches, ignoring case, or -1
     * when none matches.
     */
    private int indexOfFile(List<KdFile> list, KdFile kdFile) {
        int size = -1;
        for (KdFile item : list) {
            if (item.getTpOrFileId().equalsIgnoreCase(kdFile.getTpOrFileId())) {
                size = list.indexOf(item);
                break;
            }
        }
        return size;
    }

    /**
     * Does nothing if the tab is already shown. updateTabUi runs first because it sets
     * currentType, which onPageLoaded and setLoadState depend on. A tab with cached files is
     * rebuilt from the cache and its footer state restored. An empty tab is reset to page 1 and
     * requested.
     */
    private void switchType(FileType type) {
        if (currentType != type) {
            updateTabUi(type);

            contentLayout.setVisibility(View.VISIBLE);
            noFileImage.setVisibility(View.GONE);
            noFileHintText.setVisibility(View.GONE);

            if (!pageStates.get(type).fileInfoList.isEmpty()) {
                fileListData.clear();
                if (FileType.TYPE_IMG != type) {
                    fileListData.addFilesMarkingShared(pageStates.get(type).fileInfoList, selectedFiles);
                } else {
                    fileListData.addFilesMarkingSharedWithType(pageStates.get(type).fileInfoList, selectedFiles, 3);
                }
                adapter.notifyDataSetChanged();
                if (pageStates.get(type).isLoadAll) {
                    setLoadAllReached(type, false);
                } else {
                    setLoadState(type, LoadMoreView.LoadState.Idle);
                }
            } else {
                // Page 1 makes requestPage clear the old tab's rows and makes createRequest ask
                // for the first page.
                pageStates.get(type).pageNum = 1;
                requestPage(createRequest(type), type);
            }
        }
    }

    /**
     * The footer goes to Loading before the request is sent, which also stops the scroll listener
     * from sending another. A first page clears the shown rows. The request code lets onPageLoaded
     * know which tab the result is for.
     */
    private void requestPage(DocQueryRequest request, FileType type) {
        setLoadState(type, LoadMoreView.LoadState.Loading);
        if (pageStates.get(type).pageNum <= 1) {
            fileListData.clear();
            adapter.notifyDataSetChanged();
        }
        presenter.sendRequest(request, getRequestCode(type));
    }

    @Override
    public void initViews() {

        // All views are looked up in the activity's layout. The adapter is set before the header
        // and footer are added, and the tab switch at the end runs only after every view field is
        // assigned.
        recyclerView = (RecyclerView) activity.findViewById(R.id.fileListRv);
        recyclerView.setOnScrollListener(mOnScrollListener);

        recyclerView.addItemDecoration(spacingDecoration);

        // FileItemAdapter is given fileListData's items and wrapped by FileListAdapter, whose
        // isHeader and isFooter drive the span lookup and the spacing checks.
        FileItemAdapter imageAdapter = new FileItemAdapter(activity, itemClickListener);
        imageAdapter.setItems(fileListData.getItems());
        adapter = new FileListAdapter(imageAdapter);

        loadMoreView = new LoadMoreView(activity);
        loadMoreView.setTextColor(activity.getResources().getColor(R.color.fc2));

        View headView = LayoutInflater.from(activity).inflate(R.layout.act_chatfile_listview_head, null);
        headerContent = headView.findViewById(R.id.header_content);

        recyclerView.setAdapter(adapter);
        RecyclerViewUtils.addHeaderView(recyclerView, headView);
        RecyclerViewUtils.addFooterView(recyclerView, loadMoreView.getView());

        searchDocText = (TextView) activity.findViewById(R.id.search_doc);
        searchImgText = (TextView) activity.findViewById(R.id.search_img);
        searchOtherText = (TextView) activity.findViewById(R.id.search_other);

        searchDocText.setOnClickListener(this);
        searchImgText.setOnClickListener(this);
        searchOtherText.setOnClickListener(this);

        docIndicator = activity.findViewById(R.id.choose_doc);
        docIndicator.setBackgroundColor(activity.getResources().getColor(R.color.fc5));
        imgIndicator = activity.findViewById(R.id.choose_img);
        imgIndicator.setBackgroundColor(activity.getResources().getColor(R.color.fc5));
        otherIndicator = activity.findViewById(R.id.choose_other);
        otherIndicator.setBackgroundColor(activity.getResources().getColor(R.color.fc5));

        contentLayout = (LinearLayout) activity.findViewById(R.id.content_layout);
        noFileHintText = (TextView) activity.findViewById(R.id.no_file_hint_text);
        sendFileLayout = (LinearLayout) activity.findViewById(R.id.linear_sendfile);

        noFileImage = (ImageView) activity.findViewById(R.id.no_file_image);

        sendFileButton = (TextView) activity.findViewById(R.id.myfile_sendFileBtn);
        sendFileSecretButton = (TextView) activity.findViewById(R.id.myfile_sendFileBtn_secret);
        sendFileButton.setOnClickListener(this);
        sendFileSecretButton.setOnClickListener(this);

        sendFileLayout.setVisibility(View.GONE);

        // The all-files source and share mode hide the tab bar and the header.
        if (sourceType == FileSourceType.TYPE_ALL || wpsShare) {
            activity.findViewById(R.id.search_layout).setVisibility(View.GONE);
            headerContent.setVisibility(View.GONE);
        } else {
            headerContent.setVisibility(View.VISIBLE);
        }

        // The all-files source uses its own tab. Every other source opens on the doc tab.
        if (sourceType == FileSourceType.TYPE_ALL) {
            switchType(FileType.TYPE_ALL);
        } else {
            switchType(FileType.TYPE_DOC);
        }

        // The send button at once reflects the files the caller passed in as already chosen.
        updateSendButton(selectedCount);
    }

    /**
     * Both send buttons end here, returning the chosen files with RESULT_OK.
     */
    public void sendSelectedFiles(boolean isEncrypted) {
        finishWithFiles(isEncrypted, Activity.RESULT_OK);
    }

    @Override
    public void onResult(int i, Object results, Object  existFiles) {
        onFilesMerged(i,((List<KdFile>)results), (List<KdFile>) existFiles);
    }

    public void onFilesMerged(int flag, List<KdFile> results, List<KdFile> existFiles) {}

    @Override
    public void onPagedResult(int flag, Object results, int getNum, int fileVersion) {
        onFilesLoaded(flag, (List<KdFile>) results, getNum,fileVersion);
    }

    public void onFilesLoaded(int flag, List<KdFile> results, int getNum, int fileVersion) {}

    /**
     * On a failed request, the footer stops loading. For sources other than TYPE_ALL with no rows
     * shown, a load by the current tab's cache key follows, and its result arrives in onLoaded or
     * onLoadFail.
     */
    @Override
    public void onFailure(int errCode) {
        setLoadState(currentType, LoadMoreView.LoadState.TheEnd);
        if (sourceType != FileSourceType.TYPE_ALL && fileListData.isEmpty()) {
            requestFiles(getCacheKey(currentType));
        }
    }

    private void requestFiles(String tag) {
        presenter.loadFiles(tag, wpsShare);
    }

    @Override
    public void onLoadFail(String errMsg) {
        showEmptyView();
    }

    /**
     * Removes a file already in selectedFiles, matched by id, and unchecks its row. Otherwise it
     * adds and checks the file unless 10 are already chosen. Example: with selectedCount at 10, a
     * new tap only shows a toast and changes nothing.
     */
    private void toggleSelect(int position) {
        KdFile kdFile = fileListData.getFile(position);
        int index = indexOfFile(selectedFiles, kdFile);
        if (index >= 0) {
            selectedFiles.remove(index);
            fileListData.getItem(position).setChecked(false);
            selectedCount--;
        } else {
            if (10 == selectedCount) {
                ToastUtils.showShortToastById(activity, R.string.choose_at_most_10);
                return;
            } else {
                selectedFiles.add(kdFile);
                fileListData.getItem(position).setChecked(true);
                selectedCount++;
            }
        }
        updateSendButton(selectedCount);
    }

    /**
     * Tab taps always report their tracking event, even when switchType does nothing because the
     * tab is already shown.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_doc:
                switchType(FileType.TYPE_DOC);
                TrackUtils.reportSimple("myfile_doc");
                break;
            case R.id.search_img:
                switchType(FileType.TYPE_IMG);
                TrackUtils.reportSimple("myfile_img");
                break;
            case R.id.search_other:
                switchType(FileType.TYPE_OTHER);
                TrackUtils.reportSimple("myfile_other");
                break;
            case R.id.myfile_sendFileBtn:
                sendSelectedFiles(false);
                break;
            case R.id.myfile_sendFileBtn_secret:
                sendSelectedFiles(true);
                break;
            default:
                break;
        }
    }

    /**
     * Returns selectedFiles together with the "pLink" and "type" values copied from the launch
     * intent. flag becomes the result code.
     */
    public void finishWithFiles(boolean isSend, int flag) {
        Intent intent = new Intent();
        intent.putExtra("fileList", (Serializable) selectedFiles);
        intent.putExtra("pLink", activity.getIntent().getBooleanExtra("pLink", false));
        intent.putExtra("type", activity.getIntent().getStringExtra("type"));
        activity.setResult(flag, intent);
        activity.finish();
    }

    /**
     * Only the active tab's indicator and text colour are highlighted, so TYPE_ALL highlights
     * none. The layout manager is reattached after the span change so the list lays out again.
     * currentType is set last, and callers rely on it being updated when this returns.
     */
    private void updateTabUi(FileType type) {
        docIndicator.setVisibility(type == FileType.TYPE_DOC ? View.VISIBLE : View.INVISIBLE);
        imgIndicator.setVisibility(type == FileType.TYPE_IMG ? View.VISIBLE : View.INVISIBLE);
        otherIndicator.setVisibility(type == FileType.TYPE_OTHER ? View.VISIBLE : View.INVISIBLE);

        searchDocText.setTextColor(activity.getResources().getColor(type == FileType.TYPE_DOC ? R.color.fc5 : R.color.fc2));
        searchImgText.setTextColor(activity.getResources().getColor(type == FileType.TYPE_IMG ? R.color.fc5 : R.color.fc2));
        searchOtherText.setTextColor(activity.getResources().getColor(type == FileType.TYPE_OTHER ? R.color.fc5 : R.color.fc2));
        if (FileType.TYPE_IMG == type) {
            gridLayoutManager.setSpanCount(3);
            recyclerView.setLayoutManager(gridLayoutManager);
        } else {
            gridLayoutManager.setSpanCount(1);
            recyclerView.setLayoutManager(gridLayoutManager);
        }
        currentType = type;
    }

    /**
     * Builds the source request, then adds the tab's stored page number and its query type code.
     * Any exception while building yields null.
     */
    private DocQueryRequest createRequest(FileType type) {
        DocQueryRequest request = null;
        try {
            request = buildListRequest(sourceType);
            if (request != null) {
                request.setPageIndex(pageStates.get(type).pageNum);
                request.setQryType(getTypeCode(type));
            }
        } catch (Exception e) {
            e.printStackTrace();
            request = null;
        }
        return request;
    }

    /**
     * Uses the page number that onPageLoaded already advanced, so it asks for the page after the
     * last one received.
     */
    private void loadNextPage(FileType type) {
        requestPage(createRequest(type), type);
    }

    /**
     * Query type sent to the server for each tab. TYPE_ALL gets -1.
     */
    private int getTypeCode(FileType type) {
        switch (type) {
            case TYPE_DOC:
                return 0;
            case TYPE_IMG:
                return 1;
            case TYPE_OTHER:
                return 4;
            default:
                return -1;
        }
    }

    /**
     * Request codes for the presenter. They are how results are routed back to tabs in
     * getTypeFromCode.
     */
    private int getRequestCode(FileType type) {
        switch (type) {
            case TYPE_DOC:
                return 5;
            case TYPE_IMG:
                return 6;
            case TYPE_OTHER:
                return 7;
            case TYPE_ALL:
                return 8;
            default:
                return -1;
        }
    }

    /**
     * Cache key prefix for the source. TYPE_ALL has no source tag.
     */
    private String getSourceKey() {
        switch (sourceType) {
            case TYPE_UPLOAD:
                return uploadTag;
            case TYPE_DOWNLOAD:
                return downloadTag;
            case TYPE_COLLECT:
                return collectTag;
            default:
                return "";
        }
    }

    private String getTypeTag(FileType type) {
        switch (type) {
            case TYPE_DOC:
                return docTag;
            case TYPE_IMG:
                return imgTag;
            case TYPE_OTHER:
                return otherTag;
            default:
                return "";
        }
    }

    /**
     * Joins source and type tags. Example: a download list on the image tab gives "downloadimg".
     */
    private String getCacheKey(FileType type) {
        return getSourceKey() + getTypeTag(type);
    }

    @Override
    public void onDestroyView() {
        // 取消可能的网络请求
        presenter.cancelRequest();
    }
}
