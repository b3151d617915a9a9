/*
 * Shows the contents of one group folder as a paged list inside the host
 * ChatDirectoryDetailActivity, and carries out upload, preview, move, delete and forward actions
 * on those files. loadPage sends a group-file request through FileOperationPresenter. Results come
 * back to this fragment as the presenter's view: onSuccess feeds appendFiles, which grows
 * fileListData, and onFailure shows the empty view. Scrolling to the footer asks for the next
 * page, and LoadMoreView's state stops further requests while one is Loading or after TheEnd.
 * Batch mode lets the user check up to ten non-folder files into selectedFiles, which fileListData
 * also holds as its checked list; the bottom bar then acts on that selection. Other activities
 * report back through onActivityResult: code 99 for preview, 100 for upload and 101 for move.
 */
package com.melvenix.android.ui.groupfile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.welrirex.imagechoose.util.AppUtils;
import com.melvenix.android.config.SessionConfig;
import com.melvenix.android.dailog.CommonDialog;
import com.melvenix.android.dailog.MoreMenuDialog;
import com.melvenix.android.dao.PersonDataHelper;
import com.melvenix.android.domain.KdFile;
import com.melvenix.android.ui.activity.MultiImagesFrameActivity;
import com.melvenix.android.ui.adapter.FileListAdapter;
import com.melvenix.android.ui.adapter.FileItemAdapter;
import com.melvenix.android.ui.adapter.RecyclerViewUtils;
import com.melvenix.android.ui.baseview.impl.FileActionSheet;
import com.melvenix.android.ui.baseview.impl.MenuItem;
import com.melvenix.android.ui.filemodel.BaseItem;
import com.melvenix.android.ui.filemodel.MultiSelectFileItem;
import com.melvenix.android.ui.filemodel.MultiSelectFileList;
import com.melvenix.android.ui.presenter.FileListPresenter;
import com.melvenix.android.ui.presenter.FileOperationPresenter;
import com.melvenix.android.ui.view2.LoadMoreView;
import com.melvenix.android.ui.holder.BaseHolder;
import com.melvenix.android.util.GalleryImageHelper;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.message.GroupFileListRequest;
import com.dornemex.eas.eclite.model.ChatGroup;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.support.dialog.DialogUtils;
import com.dornemex.eas.eclite.ui.ChatDirectoryDetailActivity;
import com.dornemex.eas.eclite.ui.ChooseDirectoryActivity;
import com.dornemex.eas.eclite.ui.FilePreviewActivity;
import com.dornemex.eas.eclite.ui.MyAllFilesActivity;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.dornemex.eas.eclite.ui.image.util.ImageUtils;
import com.galvonex.ui.activity.KdFileMainActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 群组文件列表Fragment
 */
public class GroupFileFragment extends BaseFileFragment implements View.OnClickListener, FileOperationPresenter.FileOperationView {
    private String mGroupId;//群id
    private String mFileId;//文件id
    private String mFileName;//文件名
    private final boolean isAdmin;//是否群管理员

    private FileOperationPresenter presenter;
    /**
     * Host activity; views, the title bar, results and started activities all go through it rather
     * than the fragment's own view tree.
     */
    private ChatDirectoryDetailActivity activity;

    /**
     * allFiles is the cached list that refreshList rebuilds from when it is not empty;
     * selectedFiles is the batch selection, shared with fileListData as its checked-files list and
     * capped at 10 by toggleSelect.
     */
    private List<KdFile> allFiles, selectedFiles;

    /**
     * True until the first appendFiles call, which adopts the folder id and name from the server
     * response.
     */
    private boolean firstLoad = true;
    private boolean loadedAll;//是否已加载完所有
    private int pageIndex = 0;
    private final int PAGESIZE = 21;//每页显示21条
    private final int noMoreThreshold = 8;//无更多的阈值

    private BaseHolder.OnFileItemClickListener itemClickListener;
    private MultiSelectFileList fileListData;//文件列表
    private RecyclerView fileListView;
    private GridLayoutManager gridLayoutManager;
    private LoadMoreView loadMoreView;
    private FileListAdapter adapter;
    /**
     * Adapter position of the last visible row, updated in onScrolled only while the network is
     * available; onScrollStateChanged compares it with the last adapter position to decide whether
     * to load more.
     */
    private int lastVisiblePosition;
    private View headerContent;//头view
    private View addDirectoryView;//添加目录入口
    private LinearLayout contentLayout;
    private LinearLayout noFileView;
    private TextView uploadText;
    private RecyclerView.ItemDecoration divider;//分隔线

    private int mode = 0;//0：非批量模式；1：批量模式
    private boolean batchMode = false;//是否批量操作模式
    private MoreMenuDialog moreMenu;//更多菜单选项
    /**
     * Set after a move lands in another directory, so that leaving through cancel() sets RESULT_OK
     * on the host before it finishes.
     */
    private boolean needResult = false;
    private boolean bulkMenuShown = false;// 是否显示过批量操作按钮
    //底部操作栏
    private LinearLayout bottomBar;
    private View imgDelete, imSendMsg, ivForward;
    private LinearLayout moveBtn, deleteBtn, forwardBtn;
    private View dividerLine;

    /**
     * Needs the host activity up front because the menu dialog, grid manager and divider are built
     * from it here, before initViews runs. The presenter is given this fragment as its listener
     * and a callback that, on any successful file operation, toasts the message, marks the host
     * RESULT_OK and reloads from page 0.
     */
    public GroupFileFragment(ChatDirectoryDetailActivity activity, String mFileId, String mFileName, String mGroupId, boolean isAdmin) {
        super();
        this.moreMenu = MoreMenuDialog.createDefault(activity);
        this.activity = activity;
        this.mGroupId = mGroupId;
        this.mFileId = mFileId;
        this.mFileName = mFileName;
        this.isAdmin = isAdmin;
        this.presenter = new FileOperationPresenter();
        this.presenter.setListener(this);
        this.presenter.setCallback(new FileListPresenter.FileOperationListener() {
            @Override
            public void onSuccess(int operation, String msg, KdFile file) {
                ToastUtils.showShortToast(GroupFileFragment.this.activity, msg);
                GroupFileFragment.this.activity.setResult(Activity.RESULT_OK);
                reload();
            }

            @Override
            public void onFailure(String msg) {
                ToastUtils.showShortToast(GroupFileFragment.this.activity, msg);
            }
        });
        this.allFiles = new ArrayList<>();
        this.selectedFiles = new ArrayList<>();
        // Three-column grid whose span lookup gives header and footer rows the whole row width;
        // with 3 spans, a file item takes 1 span and the header takes 3.
        this.gridLayoutManager = new GridLayoutManager(GroupFileFragment.this.activity, 3);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return !adapter.isHeader(position) && !adapter.isFooter(position) ? 1 : gridLayoutManager.getSpanCount();
            }
        });
        // Divider drawable with a size of 4dp converted to pixels for this device.
        this.divider = new DividerDecoration(GroupFileFragment.this.activity, R.drawable.bg_listview_diver_v10, AppUtils.dpToPx(GroupFileFragment.this.activity, 4.0F));
        this.itemClickListener = new BaseHolder.OnFileItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // In batch mode (mode 1), a tap only toggles selection, and only for non-folder
                // entries; tapping a folder does nothing.
                if (mode == 1) {//批量选择模式下
                    if (!GroupFileFragment.this.fileListData.getFile(position).isFolder()) toggleSelect(position);
                    //非目录时，才允许多选
                } else {
                    // Outside batch mode, the action depends on which child view was tapped: the
                    // image or the row opens the file, the right icon opens the per-file action
                    // sheet, and the owner name opens that owner's files in this group.
                    switch (v.getId()) {
                        case R.id.item_image:
                        case R.id.common_list_item:
                            GroupFileFragment.this.onItemClick(GroupFileFragment.this.fileListData.getFile(position));
                            break;
                        case R.id.right_icon:
                            TrackUtils.reportWithLabel(null, "groupfile_file_detail");
                            GroupFileFragment.this.showItemMenu(position);
                            break;
                        case R.id.tv_fileowner:
                            onOwnerClick(GroupFileFragment.this.fileListData.getFile(position));
                            openOwnerFiles(GroupFileFragment.this.fileListData.getFile(position));
                            break;
                    }
                }

            }
        };
    }

    private void onOwnerClick(KdFile file) {
    }

    /**
     * Wraps the single file in a list because the presenter only deletes in batches; the result
     * arrives through the callback set in the constructor, which reloads the list.
     */
    private void deleteFile(KdFile file) {
        List<KdFile> files = new ArrayList<>();
        files.add(file);
        this.presenter.deleteFiles(this.mGroupId, files);
    }

    private void onItemClick(KdFile file) {
        if (null != file)
            this.openFile(file, false);
    }

    /**
     * Changes the given file in place and returns that same object, so the caller's file also
     * carries this group id afterwards.
     */
    private KdFile withGroupId(KdFile file) {
        file.setGroupId(mGroupId);
        return file;
    }

    /**
     * Opens MyAllFilesActivity with the group id and the owner's name and id, so that it lists
     * that owner's files.
     */
    private void openOwnerFiles(KdFile file) {
        Intent intent = new Intent(this.activity, MyAllFilesActivity.class);
        intent.putExtra("extra_groupid", mGroupId);
        intent.putExtra("extra_user_name", file.getOwnerName());
        intent.putExtra("extra_user_id", file.getOwnerId());
        this.activity.startActivity(intent);
    }

    /**
     * A file counts as an image when its file-type icon is the large image icon. Images open in
     * the gallery unless a download is requested; every other type, and any download request, goes
     * to the preview screen.
     */
    private void openFile(KdFile file, boolean downloadOrNot) {
        if (null == file) return;
        int fileIconResId = ImageUtils.getFileTipResId(file.getFileExt(), false);

        // 图片且不要求下载时，进入大图浏览
        if (downloadOrNot || fileIconResId != R.drawable.file_tip_img_big) {
            this.openPreview(file, downloadOrNot);
        } else {
            openImageGallery(file);
        }

    }

    /**
     * Builds the gallery from every loaded item whose type icon marks it as an image. The start
     * index is the tapped file's place among images only: for loaded items [doc, imgA, imgB],
     * tapping imgB gives currentPosition 1. Returns without opening anything if no items are
     * loaded or the tapped file is not among the images.
     */
    private void openImageGallery(KdFile curFile) {
        if (fileListData.isEmpty())
            return;
        ArrayList<ru.truba.touchgallery.model.PhotoInfo> imgFileInfoList = new ArrayList<>();
        int currentPosition = -1;
        // 过滤非图片
        int count = 0;
        for (BaseItem item : fileListData.getItems()) {
            KdFile file = ((MultiSelectFileItem) item).getFile();
            int fileIconResId = ImageUtils.getFileTipResId(file.getFileExt(), false);
            if (fileIconResId != R.drawable.file_tip_img_big)
                continue;
            // Every image is given its own encryption flag.
            ru.truba.touchgallery.model.PhotoInfo photoInfo = GalleryImageHelper.toGalleryItem(file, file.isEncrypted());
            imgFileInfoList.add(photoInfo);
            // Files are matched by file id, not by object identity.
            if (curFile.getFileId().equals(file.getFileId()))
                currentPosition = count;
            count++;
        }

        if (currentPosition < 0)
            return;
        // The last argument is true only for groups that are not external groups, as judged from
        // the group id.
        MultiImagesFrameActivity.launchForward(activity,
                "",
                imgFileInfoList,
                currentPosition, !ChatGroup.isExtGroupByGroupId(this.mGroupId)
        );

    }

    /**
     * Starts FilePreviewActivity for result with request code 99, which onActivityResult answers
     * by refreshing the list. The sender's person record comes from PersonDataHelper for external
     * groups and from Cache otherwise.
     */
    private void openPreview(KdFile file, boolean startDownload) {
        Intent intent = new Intent(GroupFileFragment.this.activity, FilePreviewActivity.class);
        KdFile groupFile = withGroupId(file);
        intent.putExtra("previewfile", groupFile);
        intent.putExtra("startDownload", startDownload);
        intent.putExtra("Extra_File_Is_Encrypted", file.isEncrypted());
        intent.putExtra("fromwherekey", "fromwheremsgvalue");
        if (ChatGroup.isExtGroupByGroupId(this.mGroupId)) {
            intent.putExtra("filefromdetail", PersonDataHelper.getInstance().getByWbUserIdQuery(groupFile.getOwnerId(), true));
        } else {
            intent.putExtra("filefromdetail", Cache.getPersonByPersonId(groupFile.getOwnerId()));
        }
        activity.startActivityForResult(intent, 99);
    }

    public void notifyDataChanged() {
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Positions are adapter positions, so callers must already include the header row.
     */
    public void notifyItemsInserted(int positionStart, int itemCount) {
        this.adapter.notifyItemRangeInserted(positionStart, itemCount);
    }

    /**
     * Resets paging to page 0 before refreshList, so that any later network load starts at offset
     * 0.
     */
    public void reload() {
        pageIndex = 0;
        refreshList();
    }

    /**
     * Shows the list and hides the empty view before anything else, so a reload after an empty
     * result becomes visible again. When allFiles holds files, the list is rebuilt from them with
     * no request, and the footer shows either the end state or Idle according to loadedAll;
     * otherwise page 0 is fetched from the server.
     */
    private void refreshList() {
        contentLayout.setVisibility(View.VISIBLE);
        noFileView.setVisibility(View.GONE);
        fileListView.setLayoutManager(gridLayoutManager);
        if (null != allFiles && !allFiles.isEmpty()) {
            fileListData.clear();
            fileListData.addFilesWithAdmin(allFiles, false, isAdmin);
            this.notifyDataChanged();
            if (loadedAll) finishLoading(false);
            else
                setLoadState(LoadMoreView.LoadState.Idle);
        } else {
            pageIndex = 0;
            loadPage(pageIndex);
        }
    }

    /**
     * Hides the whole list area and shows the no-file view with its upload link.
     */
    private void showEmptyView() {
        contentLayout.setVisibility(View.GONE);
        noFileView.setVisibility(View.VISIBLE);
        uploadText.setVisibility(View.VISIBLE);
    }

    //向上滑动加载更多
    RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Returns early while a page is loading or after the last page, so that at most one
            // request is in flight and none follows the end.
            if (getLoadState() == LoadMoreView.LoadState.Loading || getLoadState() == LoadMoreView.LoadState.TheEnd)
                return;
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            int visibleItemCount = layoutManager.getChildCount();
            int totalItemCount = layoutManager.getItemCount();
            // Loads more only once scrolling has stopped and the last visible row is the last
            // adapter row (the load-more footer). For example, with header, 21 files and footer,
            // the adapter has 23 rows, and the footer sits at position 22.
            if (visibleItemCount > 0 && newState == RecyclerView.SCROLL_STATE_IDLE && lastVisiblePosition == totalItemCount - 1) {
                loadNextPage(pageIndex);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // With no network, lastVisiblePosition keeps its old value, so reaching the bottom
            // offline does not set off a new page.
            if (SessionConfig.isNetworkAvailable()) {
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager linearManager = (LinearLayoutManager) layoutManager;
                    lastVisiblePosition = linearManager.findLastVisibleItemPosition();
                } else if (layoutManager instanceof GridLayoutManager) {
                    GridLayoutManager gridManager = (GridLayoutManager) layoutManager;
                    lastVisiblePosition = gridManager.findLastVisibleItemPosition();
                }
            }
        }
    };

    private LoadMoreView.LoadState getLoadState() {
        return loadMoreView.getState();
    }

    /**
     * On TheEnd, the footer text depends on how many items are loaded: with more than 8 it shows
     * the no-more-files string, and with 8 or fewer it is blank. For example, a folder of 5 files
     * ends with an empty footer.
     */
    private void setLoadState(LoadMoreView.LoadState state) {
        loadMoreView.setState(state);
        if (LoadMoreView.LoadState.TheEnd == state) {
            if (fileListData.getSize() > noMoreThreshold) {
                loadMoreView.setTextResource(R.string.file_chat_nomorefile);
            } else {
                loadMoreView.setText("");
            }
        }
    }

    /**
     * Every item uses null as its value; only the keys are read here, as the items' title
     * resources. Choosing upload starts the upload flow. Choosing bulk sets batchMode, enters
     * batch selection, hides the right title button and turns the left button into a cancel button
     * that cancel() later reverts.
     */
    private void showMoreMenu(LinkedHashMap<Integer, Integer> items) {
        moreMenu.showItems(activity, items, new MoreMenuDialog.MenuItemListener() {
            @Override
            public void onItemClick(MenuItem menuItem, int itemId) {
                moreMenu.dismiss();
                switch (menuItem.titleResId) {
                    case R.string.ext_181://上传
                        TrackUtils.reportWithLabel(null, "groupfile_folder_more_upload");
                        uploadFile();
                        break;
                    case R.string.bulk_operation://批量
                        TrackUtils.reportSimple("groupfile_folder_more_batch");
                        batchMode = true;
                        setBatchMode(true);
                        activity.getTitleBar().setRightBtnStatus(View.GONE);
                        activity.getTitleBar().setLeftBtnText(CursorUtils.getString(R.string.cancel));
                        break;
                }
            }
        });
    }

    /**
     * Upload-only menu, used before any file has been loaded.
     */
    public void showUploadMenu() {
        LinkedHashMap<Integer, Integer> items = new LinkedHashMap<>();
        items.put(R.string.ext_181, null);
        this.showMoreMenu(items);
    }

    /**
     * Adds the bulk-operation entry; appendFiles switches to this menu once, on the first
     * non-empty page.
     */
    public void showBulkMenu() {
        LinkedHashMap<Integer, Integer> items = new LinkedHashMap<>();
        items.put(R.string.ext_181, null);
        items.put(R.string.bulk_operation, null);
        this.showMoreMenu(items);
    }

    /**
     * Builds two parallel arrays where index i holds file i's id and message id, and starts
     * ChooseDirectoryActivity with request code 101; an empty list starts nothing. The chosen
     * directory comes back in onActivityResult.
     */
    private void moveFiles(List<KdFile> files) {
        if (files.size() == 0) return;
        String[] fileIds = new String[files.size()];
        String[] msgIds = new String[files.size()];
        for (int i = 0; i < files.size(); i++) {
            fileIds[i] = files.get(i).getFileId();
            msgIds[i] = files.get(i).getMsgId();
        }
        TrackUtils.reportSimple("groupfile_batch_move");
        ChooseDirectoryActivity.startMultiple(activity, fileIds, mGroupId, msgIds, false, 101);
    }

    /**
     * Clears the cache so that reload() goes to the server rather than rebuilding from allFiles;
     * this is used after moving into a new directory id.
     */
    public void resetTitle() {
        activity.getTitleBar().setTopTitle(mFileName);
        allFiles.clear();
        reload();
    }

    /**
     * Serves as the left title button's action. In batch mode it restores the back icon, the right
     * button and the folder title, then leaves selection mode. Otherwise it finishes the host,
     * first setting RESULT_OK if a move happened.
     */
    private void cancel() {
        if (this.batchMode) {
            this.batchMode = false;
            activity.getTitleBar().setLeftBtnIconAndText(R.drawable.selector_nav_btn_back_dark, "");
            activity.getTitleBar().setRightBtnStatus(View.VISIBLE);
            activity.getTitleBar().setTopTitle(mFileName);
            setBatchMode(false);
        } else {
            if (needResult)
                activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }

    /**
     * Admins get a plain confirmation, and confirming hands selectedFiles to the presenter and
     * leaves batch mode. Non-admins who own some of the selected files are warned, and confirming
     * deletes only the files whose owner id equals the current user's id. Non-admins who own none
     * of the selected files get a notice with only a confirm button. Every button ends by calling
     * cancel().
     */
    private void confirmDelete() {
        if (this.isAdmin) {
            DialogUtils.showDialog(this.activity, null, CursorUtils.getString(R.string.tips_group_file_sure_delete),
                    CursorUtils.getString(R.string.cancel),
                    new CommonDialog.DialogClickListener() {

                        @Override
                        public void onButtonClick(View v) {
                            GroupFileFragment.this.cancel();
                        }
                    },
                    CursorUtils.getString(R.string.confirm),
                    new CommonDialog.DialogClickListener() {
                        @Override
                        public void onButtonClick(View v) {
                            List<KdFile> deleteFiles = new ArrayList<>();
                            for (KdFile file : selectedFiles) {
                                if (file.getOwnerId().equals(CurrentUser.get().getUserId()))
                                    deleteFiles.add(file);
                            }
                            presenter.deleteFiles(mGroupId, selectedFiles);
                            GroupFileFragment.this.cancel();
                        }
                    });
        } else {
            if (hasOwnFiles()) {
                DialogUtils.showDialog(this.activity, null, CursorUtils.getString(R.string.tips_group_file_delete_maybe_without_permission),
                        CursorUtils.getString(R.string.cancel),
                        new CommonDialog.DialogClickListener() {
                            @Override
                            public void onButtonClick(View v) {
                                GroupFileFragment.this.cancel();
                            }
                        },
                        CursorUtils.getString(R.string.confirm),
                        new CommonDialog.DialogClickListener() {
                            @Override
                            public void onButtonClick(View v) {
                                List<KdFile> deleteFiles = new ArrayList<>();
                                for (KdFile file : selectedFiles) {
                                    if (file.getOwnerId().equals(CurrentUser.get().getUserId()))
                                        deleteFiles.add(file);
                                }
                                presenter.deleteFiles(mGroupId, deleteFiles);
                                GroupFileFragment.this.cancel();
                            }
                        });
            } else {
                DialogUtils.showDialog(this.activity, null, CursorUtils.getString(R.string.tips_group_file_delete_without_own_files),
                        CursorUtils.getString(R.string.confirm),
                        new CommonDialog.DialogClickListener() {
                            @Override
                            public void onButtonClick(View v) {
                                GroupFileFragment.this.cancel();
                            }
                        });
            }
        }
    }

    /**
     * True as soon as one selected file's owner id equals the current user id; an empty selection
     * gives false.
     */
    private boolean hasOwnFiles() {
        boolean hasOwn = false;
        for (KdFile file : this.selectedFiles) {
            if (file.getOwnerId().equals(CurrentUser.get().getUserId())) {
                hasOwn = true;
                break;
            }
        }
        return hasOwn;
    }


    /**
     * Follows the same permission split as confirmDelete. Admins move the whole selection at once,
     * with no dialog. Non-admins can confirm a move of only their own files, or get a notice when
     * they own none. Each path then leaves batch mode.
     */
    private void confirmMove() {
        if (this.isAdmin) {
            moveFiles(this.selectedFiles);
            this.cancel();
        } else {
            if (hasOwnFiles()) {
                DialogUtils.showDialog(this.activity, null, CursorUtils.getString(R.string.tips_group_file_move_maybe_without_permission),
                        CursorUtils.getString(R.string.cancel),
                        new CommonDialog.DialogClickListener() {
                            @Override
                            public void onButtonClick(View v) {
                                GroupFileFragment.this.cancel();
                            }
                        },
                        CursorUtils.getString(R.string.confirm),
                        new CommonDialog.DialogClickListener() {
                            @Override
                            public void onButtonClick(View v) {
                                List<KdFile> moveFiles = new ArrayList<>();
                                for (KdFile file : selectedFiles) {
                                    if (file.getOwnerId().equals(CurrentUser.get().getUserId()))
                                        moveFiles.add(file);
                                }
                                moveFiles(moveFiles);
                                GroupFileFragment.this.cancel();
                            }
                        });
            } else {
                DialogUtils.showDialog(this.activity, null, CursorUtils.getString(R.string.tips_group_file_move_without_own_files),
                        CursorUtils.getString(R.string.confirm),
                        new CommonDialog.DialogClickListener() {
                            @Override
                            public void onButtonClick(View v) {
                                GroupFileFragment.this.cancel();
                            }
                        });
            }
        }
    }

    /**
     * Marks the list fully loaded. The empty view is shown only when the caller asks for it and no
     * page has been counted yet, meaning the very first response was empty; appendFiles raises
     * pageIndex only after it calls this.
     */
    private void finishLoading(boolean checkEmpty) {

        setLoadState(LoadMoreView.LoadState.TheEnd);
        if (pageIndex == 0 && checkEmpty) {
            showEmptyView();
        }
        loadedAll = true;
    }

    /**
     * Handles each page response. Every file is tagged with this group id before it is added. A
     * page shorter than PAGESIZE marks the end, and a full page leaves the footer Idle for the
     * next scroll. pageIndex is raised even for an empty page.
     */
    public void appendFiles(List<KdFile> files, String fileName, String fileId) {
        if (firstLoad) {
            mFileId = fileId;
            mFileName = fileName;
            activity.getTitleBar().setTopTitle(mFileName);
            firstLoad = false;
        }
        if (null != files)
            for (KdFile file : files) file.setGroupId(mGroupId);
        if (null != files && !files.isEmpty()) {
            // Taken before the add, so it is the list index where the new files begin.
            int start = fileListData.getSize();
            if (!bulkMenuShown) {
                bulkMenuShown = true;
                showBulkMenu();
            }
            fileListData.addFilesWithAdmin(files, false, isAdmin);
            if (files.size() < PAGESIZE) {
                finishLoading(false);
                setLoadState(LoadMoreView.LoadState.TheEnd);
            } else {
                setLoadState(LoadMoreView.LoadState.Idle);
            }
            // Once earlier pages exist, only the new range is announced, shifted by one for the
            // header row. For example, 21 loaded files plus a new page of 21 give an insert of 21
            // rows from adapter position 22. The first page uses a full refresh.
            if (start >= PAGESIZE) {
                start++;
                this.notifyItemsInserted(start, files.size());

            } else {
                this.notifyDataChanged();
            }
        } else {
            finishLoading(true);
        }
        pageIndex++;
    }

    /**
     * Opens the upload screen for this group and current folder with request code 100; a
     * successful upload result makes onActivityResult finish the host with that result.
     */
    public void uploadFile() {
        TrackUtils.reportSimple("msg_myfile");
        KdFileMainActivity.startForResult(activity, this.mGroupId, this.mFileId, this.mFileName, true, 100);
    }

    /**
     * A failed page request ends paging and shows the empty view, even when earlier pages were
     * loaded.
     */
    @Override
    public void onFailure() {
        setLoadState(LoadMoreView.LoadState.TheEnd);
        showEmptyView();
    }

    @Override
    public void onSuccess(Object object, String fileName, String fileId) {
        // The response object is cast unchecked to a list of KdFile, along with the folder name
        // and id that appendFiles adopts on the first call.
        appendFiles((List<KdFile>) object, fileName, fileId);
    }

    public void showToast(String msg) {
        ToastUtils.showShortToast(activity, msg);
    }

    /**
     * Finds every view in the host activity's layout, so the host must already have set its
     * content view. The data model shares selectedFiles as its checked list, and the item adapter
     * reads fileListData's item list directly, so changes to fileListData only need a notify.
     * FileListAdapter wraps it with one header and the load-more footer. The first load and the
     * title bar setup come last, after all views exist.
     */
    @Override
    public void initViews() {
        contentLayout = (LinearLayout) activity.findViewById(R.id.content_layout);
        noFileView = (LinearLayout) activity.findViewById(R.id.fag_nofile_view);
        bottomBar = (LinearLayout) activity.findViewById(R.id.bottom_ll);
        moveBtn = (LinearLayout) activity.findViewById(R.id.move_btn);
        deleteBtn = (LinearLayout) activity.findViewById(R.id.delete_btn);
        forwardBtn = (LinearLayout) activity.findViewById(R.id.forward_btn);
        dividerLine = activity.findViewById(R.id.divider_line);
        imgDelete = activity.findViewById(R.id.img_delete);
        imSendMsg = activity.findViewById(R.id.im_sendmsg);
        ivForward = activity.findViewById(R.id.iv_forward);
        fileListView = (RecyclerView) activity.findViewById(R.id.fileListRv);
        fileListView.setOnScrollListener(mOnScrollListener);
        fileListView.addItemDecoration(divider);
        // Replaces the manager made in the constructor with one set to a single column, so files
        // show as a vertical list.
        gridLayoutManager = new GridLayoutManager(activity, 3);
        gridLayoutManager.setSpanCount(1);
        this.fileListView.setLayoutManager(gridLayoutManager);
        fileListData = new MultiSelectFileList();
        fileListData.setCheckedFiles(selectedFiles);
        FileItemAdapter itemAdapter = new FileItemAdapter(this.activity, itemClickListener);
        itemAdapter.setItems(fileListData.getItems());
        adapter = new FileListAdapter(itemAdapter);
        loadMoreView = new LoadMoreView(activity);
        loadMoreView.setTextColor(activity.getResources().getColor(R.color.fc2));
        View headerView = LayoutInflater.from(activity).inflate(R.layout.act_chatfile_listview_head, null);
        headerContent = headerView.findViewById(R.id.header_content);
        addDirectoryView = headerView.findViewById(R.id.item_add_directory);
        this.fileListView.setAdapter(adapter);
        RecyclerViewUtils.addHeaderView(fileListView, headerView);
        RecyclerViewUtils.addFooterView(fileListView, loadMoreView.getView());
        uploadText = (TextView) activity.findViewById(R.id.tv_uploadfile);
        uploadText.setOnClickListener(this);
        addDirectoryView.setOnClickListener(this);
        moveBtn.setOnClickListener(this);
        deleteBtn.setOnClickListener(this);
        forwardBtn.setOnClickListener(this);
        gridLayoutManager.setSpanCount(1);
        refreshList();
        initTopBar();
    }

    /**
     * Starts with the upload-only menu. The right button shows the more menu under itself, and the
     * left button goes through cancel(), which either leaves batch mode or closes the screen.
     */
    protected void initTopBar() {
        activity.getTitleBar().setTopTextColor(R.color.fc1);
        activity.getTitleBar().setTopTitle(mFileName);
        showUploadMenu();
        activity.getTitleBar().setRightBtnText(CursorUtils.getString(R.string.more));
        activity.getTitleBar().setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moreMenu.showBelowView(activity.getTitleBar().getTopRightBtn());
                TrackUtils.reportSimple("groupfile_folder_more");
            }
        });
        activity.getTitleBar().setTopLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancel();
            }
        });
    }

    /**
     * Turning batch mode on first empties the selection, disables the bottom buttons and unchecks
     * every item. Turning it off only hides the checkboxes and bottom bar and leaves selectedFiles
     * as it was. A full refresh is needed because every row's checkbox visibility changes.
     */
    public void setBatchMode(boolean enable) {
        this.mode = enable ? 1 : 0;
        if (enable) {
            selectedFiles.clear();
            updateBottomButtons();
            fileListData.uncheckAll();
        }
        fileListData.setCheckable(enable);
        adapter.notifyDataSetChanged();
        setBottomBarVisible(enable);
    }

    /**
     * The bottom bar plays the enter animation each time it is shown; hiding it is immediate.
     */
    private void setBottomBarVisible(boolean visible) {
        if (!visible) {
            bottomBar.setVisibility(View.GONE);
        } else {
            bottomBar.setVisibility(View.VISIBLE);
            Animation anim = AnimationUtils.loadAnimation(activity, R.anim.dialog_enter);
            bottomBar.startAnimation(anim);
        }
    }

    /**
     * The menu always has the first entry and a final cancel entry. Delete and move are added only
     * for admins or the file's owner. The action sheet receives this group and the file's folder
     * id; a delete chosen there comes back through deleteFile, and rename is ignored.
     */
    private void showItemMenu(final int position) {
        KdFile file = fileListData.getFile(position);
        List<String> menuItems = new ArrayList<>();
        menuItems.add(CursorUtils.getString(R.string.ext_498));
        boolean ownFile = file.getOwnerId().equals(CurrentUser.get().getUserId());
        if (isAdmin || ownFile) {
            menuItems.add(CursorUtils.getString(R.string.delete));
            menuItems.add(CursorUtils.getString(R.string.move));
        }
        menuItems.add(CursorUtils.getString(R.string.cancel));
        String[] items = menuItems.toArray(new String[menuItems.size()]);
        FileActionSheet.showFileMenu(this.activity, items, file, this.mGroupId, file.getFolderId(), new FileActionSheet.FileActionListener() {
            @Override
            public void onDelete(KdFile file) {
                GroupFileFragment.this.deleteFile(file);
            }

            @Override
            public void onRename(String file) {
            }
        });
    }

    /**
     * Index 0 or below clears the list first, so a reload does not keep stale rows. The offset is
     * counted in whole pages: index 2 asks for files from offset 42, up to 21 of them. The result
     * comes back through onSuccess or onFailure.
     */
    public void loadPage(int index) {
        setLoadState(LoadMoreView.LoadState.Loading);
        if (index <= 0) {
            this.fileListData.clear();
            this.notifyDataChanged();
        }
        GroupFileListRequest request = new GroupFileListRequest();
        request.fileId = mFileId;
        request.groupId = mGroupId;
        request.offset = index * PAGESIZE;//一页最多展示21个文件
        request.limit = PAGESIZE;
        presenter.sendRequest(request, 101);

    }

    private void loadNextPage(int index) {
        this.loadPage(pageIndex);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 99 is the preview return and only refreshes the rows. Code 100 passes a successful
        // upload result on to the host's caller and closes the screen.
        if (requestCode == 99) {
            notifyDataChanged();
        } else if (requestCode == 100) {//文件上传后返回
            if (resultCode == Activity.RESULT_OK && null != data) {
                activity.setResult(resultCode, data);
                activity.finish();
            }
        } else if (requestCode == 99) {
            notifyDataChanged();
        } else if (requestCode == 100) {//文件上传后返回
            if (resultCode == Activity.RESULT_OK && null != data) {
                activity.setResult(resultCode, data);
                activity.finish();
            }
        } else if (requestCode == 101) {//移动文件
            if (resultCode == Activity.RESULT_OK && null != data) {
                needResult = true;
                String directId = data.getStringExtra("direct_directory_id");
                String directName = data.getStringExtra("direct_directory_name");
                if (directId.equals("0")) {
                    data.putExtra("toast_tip", CursorUtils.getString(R.string.toast_14));
                    activity.setResult(resultCode, data);
                    this.activity.finish();
                } else {
                    ToastUtils.showShortToast(this.activity, CursorUtils.getString(R.string.move2dir) + " " + directName);
                    setFileId(directId);
                    setFileName(directName);
                    if (batchMode)
                        this.cancel();
                    activity.setResult(Activity.RESULT_OK);
                    this.resetTitle();
                }
            }

        }
    }

    /**
     * Files are matched with List.contains, so equality is whatever KdFile defines. Adding an 11th
     * file is refused with a toast, and the title and list stay as they were. The title counts the
     * selection: three selected files give "选择3项", and zero gives plain "选择".
     */
    private void toggleSelect(int position) {
        KdFile file = this.fileListData.getFile(position);
        if (selectedFiles.contains(file)) {
            selectedFiles.remove(file);
            updateBottomButtons();
            this.fileListData.getItem(position).setChecked(false);
        } else {
            if (10 == selectedFiles.size())//最多选择10个文件
            {
                ToastUtils.showShortToastById(activity, R.string.choose_at_most_10);
                return;
            }
            selectedFiles.add(file);
            updateBottomButtons();
            this.fileListData.getItem(position).setChecked(true);
        }

        String title = "选择";
        if (selectedFiles.size() > 0)
            title = title + selectedFiles.size() + "项";
        activity.getTitleBar().setTopTitle(title);
        this.notifyDataChanged();
    }

    /**
     * Every bottom-bar control is enabled exactly when at least one file is selected.
     */
    private void updateBottomButtons() {
        bottomBar.setEnabled(selectedFiles.size() > 0);
        imSendMsg.setEnabled(selectedFiles.size() > 0);
        imgDelete.setEnabled(selectedFiles.size() > 0);
        ivForward.setEnabled(selectedFiles.size() > 0);
        forwardBtn.setEnabled(selectedFiles.size() > 0);
        moveBtn.setEnabled(selectedFiles.size() > 0);
        deleteBtn.setEnabled(selectedFiles.size() > 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_uploadfile:
                uploadFile();
                break;
            case R.id.move_btn:
                confirmMove();
                break;
            case R.id.delete_btn:
                TrackUtils.reportSimple("groupfile_batch_delete");
                confirmDelete();
                break;
            case R.id.forward_btn:
                // Forwards the current selection as is, without any ownership or admin check.
                IntentHelper.shareFiles(this.activity, this.selectedFiles, false, true);
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // Cancels the presenter's pending request so that no late response reaches views that are
        // being torn down.
        this.presenter.cancelRequest();
    }

    public void setFileId(String fileId) {
        this.mFileId = fileId;
    }

    public void setFileName(String directName) {
        this.mFileName = directName;
    }

    /**
     * Leaves space below each file row and draws the divider drawable there, skipping the header
     * and footer rows.
     */
    public static class DividerDecoration extends RecyclerView.ItemDecoration {

        private Drawable mDivider;
        private int dividerSize;//divider高度

        public DividerDecoration(Context context, int drawableRes, int dividerSize) {
            this.mDivider = context.getResources().getDrawable(drawableRes);
            this.dividerSize = dividerSize;
        }

        /**
         * Loops over attached children from the second to the second-to-last, so the first and
         * last views on screen get no line. Each line spans the child's width plus margins and the
         * drawable's width, starting just below the child's bottom margin.
         */
        public void drawHorizontal(Canvas c, RecyclerView parent) {
            int childCount = parent.getChildCount();
            for (int i = 1; i < childCount - 1; i++) {
                View child = parent.getChildAt(i);
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                int left = child.getLeft() - params.leftMargin;
                int right = child.getRight() + params.rightMargin + mDivider.getIntrinsicWidth();
                int top = child.getBottom() + params.bottomMargin;
                int bottom = top + mDivider.getIntrinsicHeight();
                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);
            }
        }

        @Override
        public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
            int childCount = parent.getAdapter().getItemCount();
            if (itemPosition != 0 && itemPosition + 1 != childCount) {
                outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
            }
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            drawHorizontal(c, parent);
        }
    }
}
