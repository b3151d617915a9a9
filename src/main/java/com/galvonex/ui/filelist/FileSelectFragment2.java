/*
 * Lets the user pick up to 10 files from three tabs (my files, shared files, public files) and
 * then sends them to a chat, forwards them to a cached group, or returns them as the activity
 * result. Each tab keeps its loaded rows, paging and end flag in typeStates. Switching tabs either
 * restores those cached rows or asks FileLoadPresenter for page 1. onSearchResult appends each
 * page, and the scroll listener requests the next page at the bottom. The selection joins in-list
 * checks with picks returned from the my-file screen (request 21) and the folder screen (request
 * 22). onReset must run first, because it creates the views, the adapter and the footer that the
 * rest of the fragment uses.
 */
package com.galvonex.ui.filelist;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.config.SessionConfig;
import com.melvenix.android.domain.KdFile;
import com.melvenix.android.ui.holder.BaseHolder.OnFileItemClickListener;
import com.melvenix.android.ui.filemodel.BaseItem;
import com.melvenix.android.ui.filemodel.FileItem;
import com.melvenix.android.ui.filemodel.FileList;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtils;
import com.melvenix.android.ui.activity.MultiImagesFrameActivity;
import com.melvenix.android.ui.adapter.FileListAdapter;
import com.melvenix.android.ui.adapter.FileItemAdapter;
import com.melvenix.android.ui.adapter.RecyclerViewUtils;
import com.melvenix.android.ui.groupfile.BaseFileFragment;
import com.melvenix.android.ui.view2.LoadMoreView;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.ui.FilePreviewActivity;
import com.dornemex.eas.eclite.ui.util.FileShareHelper;
import com.dornemex.eas.eclite.ui.image.util.ImageUtils;
import com.dornemex.eas.eclite.model.ChatGroup;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.galvonex.im.chat.ui.ChatActivity;
import com.galvonex.im.chat.message.ChatMessageFactory;
import com.galvonex.im.forward.ForwardHelper;
import com.galvonex.im.forward.ForwardTarget;
import com.galvonex.domain.FileListBase;
import com.galvonex.ui.activity.KdFileMainActivity;
import com.galvonex.ui.activity.KdMyFileListActivity;
import com.galvonex.ui.activity.KdNormalFileListActivity;
import com.galvonex.ui.presenter.FileLoadPresenter;
import ru.truba.touchgallery.model.PhotoInfo;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileSelectFragment2 extends BaseFileFragment implements View.OnClickListener, FileLoadPresenter.ResultListener, FileLoadPresenter.FileLoadCallback {
    private KdFileMainActivity activity;
    /**
     * Rows currently on screen. The adapter shares this list through getItems(), so every clear or
     * add must be followed by an adapter notify.
     */
    private FileList fileDataList;
    private RecyclerView fileListRecyclerView;
    private FileListAdapter adapter;
    private LoadMoreView loadMoreView;
    private LinearLayout noFileLayout;
    private TextView noFileHintText;

    private FileLoadPresenter presenter;

    // 当前选中的是我的文件，共享文件，还是公共文件
    private FileSourceType currentType;

    // 当前列表中复选框被选中的文件
    private List<KdFile> checkedFiles = new ArrayList<>();
    // 确认时由 checkedFiles、selectedFolderFiles、selectedMyFiles 汇总得到的结果列表
    private List<KdFile> resultFiles = new ArrayList<>();

    /**
     * Picks returned from KdMyFileListActivity under request 21. The whole list is replaced on
     * each return, and it stays null until the first return.
     */
    private List<KdFile> selectedMyFiles;
    /**
     * Picks returned from a folder screen under request 22. The whole list is replaced on each
     * return, and it stays null until the first return.
     */
    private List<KdFile> selectedFolderFiles;

    /* 我的文件、共享文件、公共文件三个tab各自的数据：
       文件列表；
       是否已全部加载；
       页码
    */
    private Map<FileSourceType, FileListBase> typeStates;

    /**
     * 列表中最后一个可见项的位置
     */
    private int lastVisiblePosition;
    /**
     * 选择文件模式，为true时点击文件即勾选
     */
    private boolean selectFileMode;
    /**
     * Read from the intent. When true, tapping a file tries to return its local share path at once
     * instead of previewing it.
     */
    private boolean wpsShare;
    /**
     * Always equals checkedFiles.size(), because toggleCheck updates both together.
     * getSelectedCount adds the two pick lists to it.
     */
    private int checkedCount = 0;
    /**
     * Files that already have ids, parked while the presenter resolves the files without ids.
     * onResult appends the resolved files here and then dispatches the whole list.
     */
    private List<KdFile> pendingFiles = new ArrayList<>();

    private View myFileHeader;
    private TextView myFileTab;
    private TextView shareFileTab;
    private TextView publicFileTab;
    private View myFileUnderline;
    private View shareFileUnderline;
    private View publicFileUnderline;

    /**
     * The position is an index into fileDataList. Check-box ids toggle the check and the image id
     * opens the file. Any other click opens a folder, toggles the check in selectFileMode, or
     * previews the file.
     */
    private OnFileItemClickListener itemClickListener = new OnFileItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // Ignores clicks that arrive for positions past the current rows, for example the
            // footer or a list that was just cleared.
            if (fileDataList.isEmpty() || position >= fileDataList.getSize()) {
                return;
            }
            KdFile file = fileDataList.getFile(position);
            switch (view.getId()) {
                case R.id.left_check_icon:
                case R.id.item_check:
                    toggleCheck(position);
                    break;
                case R.id.item_image:
                    if (file != null)
                        FileSelectFragment2.this.onItemClick(file);
                    break;
                default:
                    if (file != null) {
                        if (file.isFolder()) {
                            // Sends the current tab's numeric source (1, 2 or 3), the previous
                            // folder picks and the running selected count. The result comes back
                            // in onActivityResult under code 22.
                            KdNormalFileListActivity.start(activity, 22, file.getFileName(), file.getTpFileId(), getFileSourceType(currentType), selectedFolderFiles, getSelectedCount());
                        } else {
                            if (selectFileMode) {
                                toggleCheck(position);
                            } else {
                                FileSelectFragment2.this.onItemClick(file);
                            }
                        }
                    }
                    break;
            }

        }
    };

    // 在翻到底部时自动加载后继页
    RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Allows one page request at a time, and none after the last page has arrived.
            if (getLoadState() == LoadMoreView.LoadState.Loading || getLoadState() == LoadMoreView.LoadState.TheEnd) {
                return;
            }
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            int visibleItemCount = layoutManager.getChildCount();
            int totalItemCount = layoutManager.getItemCount();
            // Loads only when scrolling has stopped, at least one child is shown, and the last
            // visible position recorded in onScrolled is the last adapter position.
            if (visibleItemCount > 0 && newState == RecyclerView.SCROLL_STATE_IDLE && lastVisiblePosition == (totalItemCount - 1)) {
                loadMore(currentType);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // The position is only refreshed while the network is available. When offline it keeps
            // its last value.
            if (SessionConfig.isNetworkAvailable()) {
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                // GridLayoutManager extends LinearLayoutManager, so this first branch also catches
                // the one-column grid that onReset installs.
                if (layoutManager instanceof LinearLayoutManager) {
                    lastVisiblePosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                } else if (layoutManager instanceof GridLayoutManager) {
                    lastVisiblePosition = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
                }
            }
        }
    };
    private boolean jumpToChat;
    private boolean fromJs;
    private String fromDirName;
    private String fromDirId;
    private String mGroupId;


    /**
     * Reads all intent extras once. selectFileMode defaults to true. currentType starts as
     * TYPE_NONE so that the first switchType(TYPE_MYFILE) counts as a change and loads. TYPE_NONE
     * has no entry in typeStates, so only the three real tabs may be passed to code that looks up
     * typeStates.
     */
    public FileSelectFragment2(KdFileMainActivity activity) {
        this.activity = activity;
        this.presenter = new FileLoadPresenter();
        this.presenter.setSearchListener((FileLoadPresenter.FileLoadCallback) this);
        this.presenter.setResultListener((FileLoadPresenter.ResultListener) this);
        this.selectFileMode = activity.getIntent().getBooleanExtra("selectFileMode", true);
        this.wpsShare = activity.getIntent().getBooleanExtra("wpsShare", false);
        this.mGroupId = activity.getIntent().getStringExtra("groupId");
        this.fromDirName = activity.getIntent().getStringExtra("from_dir_name");
        this.fromDirId = activity.getIntent().getStringExtra("from_dir_id");

        this.jumpToChat = activity.getIntent().getBooleanExtra("is_jump_2_chatact", false);
        this.fromJs = activity.getIntent().getBooleanExtra("extra_from_js", false);

        currentType = FileSourceType.TYPE_NONE;
        fileDataList = new FileList(selectFileMode);
        typeStates = new HashMap<>();
        typeStates.put(FileSourceType.TYPE_MYFILE, new FileListBase());
        typeStates.put(FileSourceType.TYPE_SHARE_FILE, new FileListBase());
        typeStates.put(FileSourceType.TYPE_PUBLIC_FILE, new FileListBase());
    }

    /**
     * loadMoreView exists only after onReset, so this must not run before it.
     */
    private LoadMoreView.LoadState getLoadState() {
        return loadMoreView.getState();
    }

    /**
     * Does nothing on the my-file tab, so that tab keeps its list visible even when it has no
     * files.
     */
    private void showEmptyView() {
        if (FileSourceType.TYPE_MYFILE != currentType) {
            fileListRecyclerView.setVisibility(View.GONE);
            noFileLayout.setVisibility(View.VISIBLE);
            noFileHintText.setText(getEmptyHintRes(currentType));
        }
    }

    /**
     * Returns 0 for the my-file tab and TYPE_NONE. The only caller, showEmptyView, never reaches
     * those cases.
     */
    private int getEmptyHintRes(FileSourceType type) {
        int res = 0;
        switch (type) {
            case TYPE_SHARE_FILE:
                res = R.string.file_no_share_file;
                break;
            case TYPE_PUBLIC_FILE:
                res = R.string.file_no_public_file;
                break;
            default:
                break;
        }
        return res;
    }

    /**
     * The empty view appears only when a first request comes back empty. In that case pageNum
     * stays 1 because onSearchResult did not advance it, and onFirstPage is true. A short later
     * page, or a restore from cache in switchType (onFirstPage false), only ends paging.
     */
    private void markAllLoaded(FileSourceType type, boolean onFirstPage) {
        setLoadState(LoadMoreView.LoadState.TheEnd);
        if (1 == typeStates.get(type).pageNum && onFirstPage) {
            showEmptyView();
        }
        typeStates.get(type).isLoadAll = true;
    }

    /**
     * Example: 3 checked rows, 4 folder picks and 2 my-file picks give 9. One more check is
     * allowed, and the one after that hits the limit of 10.
     */
    private int getSelectedCount() {
        int size = checkedCount;
        size += selectedFolderFiles == null ? 0 : selectedFolderFiles.size();
        size += selectedMyFiles == null ? 0 : selectedMyFiles.size();
        return size;
    }

    /**
     * Under request 20, onActivityResult passes the preview's result data straight back as this
     * activity's RESULT_OK result.
     */
    private void previewFile(KdFile file, int requestCode) {
        Intent intent = new Intent(activity, FilePreviewActivity.class);
        intent.putExtra("previewfile", file);
        intent.putExtra("wpsShare", wpsShare);
        intent.putExtra("startDownload", true);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * At the end of paging, the "no more files" text shows only for more than 8 rows. For example,
     * 5 rows leave a blank footer and 25 rows show the text.
     */
    private void setLoadState(LoadMoreView.LoadState state) {
        loadMoreView.setState(state);
        if (LoadMoreView.LoadState.TheEnd == state) {
            if (fileDataList.getSize() > 8) {
                loadMoreView.setTextResource(R.string.file_chat_nomorefile);
            } else {
                loadMoreView.setText("");
            }
        }
    }

    /**
     * Does nothing if the tab is already current. fileInfoList holds every page loaded so far for
     * the tab, so a non-empty cache is shown again without a request. An empty cache, including
     * one from an earlier empty first page, restarts at page 1.
     */
    private void switchType(FileSourceType type) {
        if (currentType != type) {
            updateTabs(type);
            fileListRecyclerView.setVisibility(View.VISIBLE);
            noFileLayout.setVisibility(View.GONE);
            if (!typeStates.get(type).fileInfoList.isEmpty()) {
                fileDataList.clear();
                // Rebuilds the rows with check marks taken from checkedFiles. valueOf requires
                // ShareType to have a constant with the same name as the tab, and it throws
                // IllegalArgumentException if there is none.
                fileDataList.addFilesMarkingSharedWithShareType(typeStates.get(type).fileInfoList, checkedFiles, FileShareModel.ShareType.valueOf(type.name()));
                adapter.notifyDataSetChanged();
                if (typeStates.get(type).isLoadAll) {
                    markAllLoaded(type, false);
                } else {
                    setLoadState(LoadMoreView.LoadState.Idle);
                }
            } else {
                typeStates.get(type).pageNum = 1;
                loadPage(type);
            }
        }
    }

    /**
     * Besides restyling the tabs, this sets currentType. switchType calls it before loadPage so
     * that onSearchResult shows the incoming page only while this tab is current.
     */
    private void updateTabs(FileSourceType type) {
        myFileHeader.setVisibility(type == FileSourceType.TYPE_MYFILE ? View.VISIBLE : View.GONE);

        myFileUnderline.setVisibility(type == FileSourceType.TYPE_MYFILE ? View.VISIBLE : View.INVISIBLE);
        shareFileUnderline.setVisibility(type == FileSourceType.TYPE_SHARE_FILE ? View.VISIBLE : View.INVISIBLE);
        publicFileUnderline.setVisibility(type == FileSourceType.TYPE_PUBLIC_FILE ? View.VISIBLE : View.INVISIBLE);

        myFileTab.setTextColor(activity.getResources().getColor(type == FileSourceType.TYPE_MYFILE?R.color.fc5:R.color.fc2));
        shareFileTab.setTextColor(activity.getResources().getColor(type == FileSourceType.TYPE_SHARE_FILE?R.color.fc5:R.color.fc2));
        publicFileTab.setTextColor(activity.getResources().getColor(type == FileSourceType.TYPE_PUBLIC_FILE?R.color.fc5:R.color.fc2));

        currentType = type;
    }

    private void loadMore(FileSourceType type) {
        loadPage(type);
    }

    /**
     * Requests 20 rows at offset (pageNum - 1) * 20. For example, pageNum 3 asks for rows 40 to
     * 59. At page 1 the shown rows are cleared first. The answer arrives in onSearchResult with
     * the numeric type.
     */
    private void loadPage(FileSourceType type) {
        setLoadState(LoadMoreView.LoadState.Loading);
        if (1 >= typeStates.get(type).pageNum) {
            fileDataList.clear();
            adapter.notifyDataSetChanged();
        }
        presenter.requestPage(getFileSourceType(type), (typeStates.get(type).pageNum - 1) * 20, 20);
    }

    /**
     * Maps my-file (and TYPE_NONE) to 1, shared to 2 and public to 3. typeFromIndex performs the
     * reverse mapping.
     */
    private int getFileSourceType(FileSourceType type) {
        int fileSourceType = 1;
        switch (type) {
            case TYPE_SHARE_FILE:
                fileSourceType = 2;
                break;
            case TYPE_PUBLIC_FILE:
                fileSourceType = 3;
                break;
            default:
                break;
        }
        return fileSourceType;
    }

    /**
     * Unchecking is always allowed. Checking is refused with a toast once the combined count
     * reaches exactly 10. checkedFiles, the row's checked flag and checkedCount change together,
     * and then the title button shows the new total.
     */
    private void toggleCheck(int position) {
        KdFile file = fileDataList.getFile(position);
        if (checkedFiles.contains(file)) {
            checkedFiles.remove(file);
            fileDataList.getItem(position).setChecked(false);
            checkedCount--;
        } else {
            if (10 == getSelectedCount()) {
                ToastUtils.showShortToastById(activity, R.string.choose_at_most_10);
                return;
            }
            checkedFiles.add(file);
            fileDataList.getItem(position).setChecked(true);
            checkedCount++;
        }
        updateRightButton(getSelectedCount());
    }

    /**
     * Passes the current my-file picks and the combined count to the new screen. Request 20 (WPS
     * share) passes its result straight through. Request 21 stores the returned picks and merges
     * them.
     */
    private void openMyFileList(String title) {
        Intent intent = new Intent(activity, KdMyFileListActivity.class);
        intent.putExtra("titleName", title);
        intent.putExtra("extra_from_js", this.fromJs);
        intent.putExtra("extra_show_secfile", true);
        intent.putExtra("wpsShare", wpsShare);
        intent.putExtra("selectFileMode", selectFileMode);
        intent.putExtra("fileList", (Serializable) selectedMyFiles);

        intent.putExtra("selectSize", getSelectedCount());
        if (wpsShare) {
            activity.startActivityForResult(intent, 20);
        } else {
            activity.startActivityForResult(intent, 21);
        }
    }

    /**
     * A count of 0 disables the button and shows the plain label. Any other count enables it and
     * puts the count in the label, with "confirm" wording when fromJs is set and "send" wording
     * otherwise.
     */
    private void updateRightButton(int count) {
        if (count == 0) {
            activity.getTitleBar().setRightBtnText(fromJs ? R.string.confirm : R.string.file_send);
            activity.getTitleBar().getTopRightBtn().setEnabled(false);
        } else {
            activity.getTitleBar().setRightBtnText(activity.getString(fromJs ? R.string.file_confirm_size : R.string.file_send_size, count));
            activity.getTitleBar().getTopRightBtn().setEnabled(true);
        }
    }

    /**
     * Builds the gallery from the image rows only, and index is the tapped file's place within
     * that filtered list. For example, rows [doc, imgA, doc, imgB] with imgB tapped give [A, B]
     * and index 1. Every row must be a FileItem for the cast to hold. If the file is not found, no
     * gallery opens.
     */
    private void openImageGallery(KdFile file) {
        if (!fileDataList.isEmpty()) {
            List<BaseItem> items = fileDataList.getItems();
            ArrayList<PhotoInfo> list = new ArrayList<>();
            int index = -1;
            for (BaseItem item : items) {
                KdFile itemFile = ((FileItem) item).getFile();
                if (itemFile != null && ImageUtils.getFileTipResId(itemFile.getFileExt(), false) == R.drawable.file_tip_img_big) {
                    PhotoInfo info = new PhotoInfo();
                    info.idOnServer = itemFile.getFileId();
                    // The gif flag comes from the extension suffix, compared without regard to
                    // case.
                    if (itemFile.getFileExt().toLowerCase().endsWith("gif")) {
                        info.isGifType = 1;
                    } else {
                        info.isGifType = 0;
                    }
                    info.mSize = itemFile.getFileLength();
                    info.fromServer = 1;
                    list.add(info);
                    if (file.getFileId().equals(itemFile.getFileId())) {
                        index = list.size() - 1;
                    }
                }
            }
            if (index >= 0)
                MultiImagesFrameActivity.launch(activity, "", list, index);
        }
    }

    /**
     * Any index other than 2 or 3 maps to the my-file tab.
     */
    private FileSourceType typeFromIndex(int index) {
        FileSourceType type = FileSourceType.TYPE_MYFILE;
        switch (index) {
            case 1:
                type = FileSourceType.TYPE_MYFILE;
                break;
            case 2:
                type = FileSourceType.TYPE_SHARE_FILE;
                break;
            case 3:
                type = FileSourceType.TYPE_PUBLIC_FILE;
                break;
        }
        return type;
    }


    /**
     * 从我的文件、文件夹列表返回或点击确认按钮后的处理。
     * RESULT_OK 时汇总所有已选中的文件并处理；RESULT_CANCELED 时关闭页面；其他情况只刷新右上角按钮。
     *
     * @param resultCode RESULT_OK，RESULT_CANCELED 或其他返回码
     */
    private void onPickResult(int resultCode) {
        // The merged list holds checked files first, then folder picks,
        // then my-file picks.
        if (Activity.RESULT_OK == resultCode) {
            // The list is cleared first so that repeated confirms do not pile up earlier results.
            resultFiles.clear();
            resultFiles.addAll(checkedFiles);
            if (selectedFolderFiles != null && !selectedFolderFiles.isEmpty()) {
                resultFiles.addAll(selectedFolderFiles);
            }
            if (selectedMyFiles != null && !selectedMyFiles.isEmpty()) {
                resultFiles.addAll(selectedMyFiles);
            }

            // When the picker was opened from a folder, every merged file gets that folder's id
            // before it is handled.
            if (!StringUtils2.isNullOrBlank(fromDirId)) {
                for (KdFile f : resultFiles) {
                    f.setFolderId(fromDirId);
                }
            }
            handleSelectedFiles(resultFiles);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            activity.finish();
        } else {
            updateRightButton(getSelectedCount());
        }
    }

    /**
     * In WPS share mode, a known local path is returned at once and the screen closes. Otherwise
     * the file is previewed under request 20, so the preview's result passes through. Outside that
     * mode, images open in the gallery and other files open a plain preview that returns no
     * result.
     */
    private void onItemClick(KdFile file) {
        if (file != null) {
            // WPS 分享模式下，能取到分享标识则直接返回
            if (wpsShare) {
                String wpsId = FileShareHelper.getLocalFilePath(file);
                if (wpsId != null) {
                    Intent data = new Intent();
                    data.putExtra("extra_share_file", wpsId);
                    activity.setResult(Activity.RESULT_OK, data);
                    activity.finish();
                    return;
                } else {
                    previewFile(file, 20);
                }
            } else {
                int iconRes = ImageUtils.getFileTipResId(file.getFileExt(), false);
                if (iconRes == R.drawable.file_tip_img_big) {
                    openImageGallery(file);
                } else {
                    openPreview(file);
                }
            }
        }
    }

    private void openPreview(KdFile file) {
        Intent intent = new Intent(activity, FilePreviewActivity.class);
        intent.putExtra("previewfile", file);
        activity.startActivity(intent);
    }

    @Override
    public void onFinished() {
        // Uses the application context rather than the activity.
        ToastUtils.showShortToastById(MelvenixApplication.getContext(), R.string.file_send_error);
    }

    @Override
    public void onFilterKey(String queryText, int type) {
        // Resets the footer to idle, unless the activity is finishing.
        if (!ActivityUtils.isActivityFinishing(activity)) {
            setLoadState(LoadMoreView.LoadState.Idle);
        }
    }

    /**
     * Results are cached for their tab even when another tab is showing, and switchType restores
     * them later. pageNum advances only on a non-empty page. A page with fewer than 20 rows ends
     * paging; for example, 13 rows give TheEnd. An empty answer for the current tab counts as the
     * end.
     */
    @Override
    public void onSearchResult(List<KdFile> results, String searchKey, int type) {
        if (ActivityUtils.isActivityFinishing(activity)) {
            return;
        }
        FileSourceType dataType = typeFromIndex(type);
        if (results != null && !results.isEmpty()) {
            // 加入全量库列表
            typeStates.get(dataType).fileInfoList.addAll(results);
            // 只记录某个tab页的页码
            typeStates.get(dataType).pageNum++;
        }

        if (currentType == dataType) {
            if (results != null && !results.isEmpty()) {
                int originSize = fileDataList.getSize();
                fileDataList.addFilesWithShareType(results, FileShareModel.ShareType.valueOf(dataType.name()));
                if (results.size() < 20) {
                    markAllLoaded(currentType, false);
                } else {
                    setLoadState(LoadMoreView.LoadState.Idle);
                }
                // 当前已经显示了一屏及以上，只需要通知增量数据，否则刷新整个列表
                if (originSize >= 20) {
                    adapter.notifyItemRangeInserted(originSize, results.size());
                } else {
                    adapter.notifyDataSetChanged();
                }
            } else {
                // 没有请求到数据，视为已全部加载
                markAllLoaded(currentType, true);
            }
        }
    }

    /**
     * Does nothing for null or empty input, and folders are always dropped. If every remaining
     * file has an id, they are dispatched at once. Otherwise the files with ids wait in
     * pendingFiles while the presenter resolves the rest, and onResult finishes the job.
     */
    public void handleSelectedFiles(List<KdFile> files) {
        if (files != null && !files.isEmpty()) {
            List<KdFile> nullIdFiles = new ArrayList<>();
            List<KdFile> willHandleFiles = new ArrayList<>();

            for (KdFile file : files) {
                if (file.isFolder()) {
                    continue;
                }
                if (StringUtils2.isBlank(file.getFileId())) {
                    nullIdFiles.add(file);
                } else {
                    willHandleFiles.add(file);
                }
            }

            if (nullIdFiles.isEmpty()) {
                dispatchFiles(willHandleFiles);
            } else {
                pendingFiles.clear();
                pendingFiles.addAll(willHandleFiles);
                presenter.applyFilter(nullIdFiles);
            }
        }
    }

    @Override
    public void onReset() {
        // A one-column GridLayoutManager lays the rows out as a simple list.
        fileListRecyclerView = (RecyclerView) activity.findViewById(R.id.fileListRv);
        fileListRecyclerView.setLayoutManager(new GridLayoutManager(activity, 1));
        fileListRecyclerView.setOnScrollListener(mOnScrollListener);

        FileItemAdapter fileItemAdapter = new FileItemAdapter(activity, itemClickListener);
        fileItemAdapter.setItems(fileDataList.getItems());
        adapter = new FileListAdapter(fileItemAdapter);
        loadMoreView = new LoadMoreView(activity);
        loadMoreView.setTextColor(activity.getResources().getColor(R.color.fc2));
        fileListRecyclerView.setAdapter(adapter);

        // The footer is attached after the adapter is set. loadMoreView must exist before
        // setLoadState or getLoadState is called.
        RecyclerViewUtils.addFooterView(fileListRecyclerView, loadMoreView.getView());

        myFileHeader = activity.findViewById(R.id.ll_myfile_header);
        // In this picker the my-file header shows only the upload and download entries. The top
        // item, the collection item and its divider are hidden.
        myFileHeader.findViewById(R.id.myfile_topc).setVisibility(View.GONE);
        myFileHeader.findViewById(R.id.myfile_upload).setOnClickListener(this);
        myFileHeader.findViewById(R.id.myfile_download).setOnClickListener(this);
        myFileHeader.findViewById(R.id.myfile_collection).setOnClickListener(this);
        myFileHeader.findViewById(R.id.item_myfile_upload_icon).setBackgroundResource(R.drawable.doc_tip_upload_yp);
        myFileHeader.findViewById(R.id.item_myfile_download_icon).setBackgroundResource(R.drawable.doc_tip_download_yp);
        myFileHeader.findViewById(R.id.item_myfile_collection_icon).setBackgroundResource(R.drawable.doc_tip_favorite_yp);
        myFileHeader.findViewById(R.id.myfile_collection).setVisibility(View.GONE);
        myFileHeader.findViewById(R.id.myfile_collection_above_divider).setVisibility(View.GONE);

        noFileLayout = (LinearLayout) activity.findViewById(R.id.fag_nofile_view);
        noFileHintText = (TextView) activity.findViewById(R.id.no_file_hint_text);

        myFileTab = (TextView) activity.findViewById(R.id.tv_search_myfile);
        shareFileTab = (TextView) activity.findViewById(R.id.tv_search_share_file);
        publicFileTab = (TextView) activity.findViewById(R.id.tv_search_public_file);

        myFileUnderline = activity.findViewById(R.id.myfile_underline);
        shareFileUnderline = activity.findViewById(R.id.share_file_underline);
        publicFileUnderline = activity.findViewById(R.id.public_file_underline);

        myFileTab.setOnClickListener(this);
        shareFileTab.setOnClickListener(this);
        publicFileTab.setOnClickListener(this);

        activity.getTitleBar().setTopRightClickListener(this);
        updateRightButton(0);

        // Because currentType is still TYPE_NONE, this call counts as a change and starts the
        // first page load.
        switchType(FileSourceType.TYPE_MYFILE);
    }

    /**
     * Dispatches even when nothing was resolved, so the files that already had ids still go out.
     */
    @Override
    public void onResult(List<KdFile> files) {
        if (files != null && !files.isEmpty()) {
            pendingFiles.addAll(files);
        }
        dispatchFiles(pendingFiles);
    }

    /**
     * There are three exits. jumpToChat opens the chat with the files as shareObject. A
     * from_group_id extra forwards the files to that cached group. Otherwise the list, with the
     * pLink and type extras, becomes this activity's result and the screen closes.
     */
    public void dispatchFiles(List<KdFile> validFiles) {
        String fromGroupId = activity.getIntent().getStringExtra("from_group_id");
        if (jumpToChat) {
            for (KdFile file : validFiles) {
                // Stamps every file with the folder id and name from the intent extras before the
                // files go to the chat.
                file.setFolderId(fromDirId);
                file.setFolderName(fromDirName);
            }
            Intent intent = new Intent();
            intent.setClass(activity, ChatActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("groupId", mGroupId);
            intent.putExtra("shareObject", (Serializable) validFiles);
            activity.startActivityForResult(intent, 1);
        } else if (!StringUtils2.isBlank(fromGroupId)) {
            // 在后台读取群组缓存，回到主线程后转发文件消息
            Observable.create(new ObservableOnSubscribe<ChatGroup>() {
                @Override
                public void subscribe(ObservableEmitter<ChatGroup> observableEmitter) throws Exception {
                    // Reading the cache runs on the io scheduler. If no group is cached, the
                    // stream completes without a value, so nothing is forwarded and no message
                    // appears.
                    ChatGroup group = Cache.loadGroup(fromGroupId);
                    if (group != null) {
                        observableEmitter.onNext(group);
                    }
                    observableEmitter.onComplete();
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer() {
                        @Override
                        public void accept(Object o) throws Exception {
                            onGroupLoaded((ChatGroup) o);
                        }

                        public void onGroupLoaded(ChatGroup group) throws Exception {
                            List<ForwardTarget> forwardTargets = new ArrayList<>();
                            forwardTargets.add(group);
                            List<SendMessageItem> items = new ArrayList<>();
                            for (KdFile file : validFiles) {
                                // Folders are skipped, and so are files for which the factory
                                // returns null.
                                if (!file.isFolder()) {
                                    SendMessageItem item = ChatMessageFactory.buildCloudFileMessage(file);
                                    if (item != null) {
                                        items.add(item);
                                    }
                                }
                            }
                            Intent intent = new Intent();
                            intent.putExtra("BundleShareManyMsgAlone", (Serializable) items);

                            ForwardHelper.showFromIntent(activity, forwardTargets, intent);
                        }
                    });
        } else {
            Intent intent = new Intent();
            intent.putExtra("fileList", (Serializable) validFiles);
            intent.putExtra("pLink", activity.getIntent().getBooleanExtra("pLink", false));
            intent.putExtra("type", activity.getIntent().getStringExtra("type"));
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 20 always returns the data as RESULT_OK, whatever resultCode says. Codes 21 and 22
        // replace their pick list only when data is non-null, then go through onPickResult. There,
        // RESULT_CANCELED closes the whole picker.
        switch (requestCode) {
            case 20:
                activity.setResult(Activity.RESULT_OK, data);
                activity.finish();
                break;
            case 21:
                if (data != null)
                    selectedMyFiles = (List<KdFile>) data.getExtras().get("fileList");
                onPickResult(resultCode);
                break;
            case 22:
                if (data != null) {
                    selectedFolderFiles = (List<KdFile>) data.getExtras().get("fileList");
                }
                onPickResult(resultCode);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The title bar's right button acts as a confirm with RESULT_OK.
            case R.id.btn_right:
                onPickResult(Activity.RESULT_OK);
                break;
            case R.id.tv_search_myfile:
                switchType(FileSourceType.TYPE_MYFILE);
                break;
            case R.id.tv_search_share_file:
                switchType(FileSourceType.TYPE_SHARE_FILE);
                break;
            case R.id.tv_search_public_file:
                switchType(FileSourceType.TYPE_PUBLIC_FILE);
                break;
            case R.id.myfile_upload:
                openMyFileList(activity.getResources().getString(R.string.myfile_upload_byme));
                TrackUtils.reportSimple("myfile_upload");
                break;
            case R.id.myfile_download:
                openMyFileList(activity.getResources().getString(R.string.myfile_download_byme));
                TrackUtils.reportSimple("myfile_download");
                break;
            case R.id.myfile_collection:
                openMyFileList(activity.getResources().getString(R.string.myfile_collection_byme));
                TrackUtils.reportSimple("myfile_favorite");
                break;
            default:
                break;
        }
    }

    /**
     * TYPE_NONE exists only as the state before the first tab is shown. The other names must match
     * the ShareType constants, because switchType and onSearchResult convert between them by name.
     */
    public enum FileSourceType {
        TYPE_MYFILE,
        TYPE_SHARE_FILE,
        TYPE_PUBLIC_FILE,
        TYPE_NONE,
    }
}
