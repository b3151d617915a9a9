/*
 * Shows a chat group's files in one RecyclerView split into four tabs (recent, documents, images,
 * other), each with its own cached list and paging counter, and fetches them through
 * FileListPresenter, whose callbacks (onPagedResult, onListLoaded, onFailure) fill the shared
 * MultiSelectFileList that backs the adapter. Switching tabs either refills the shown list from
 * that tab's cache or starts a page-zero load, and stopping a scroll on the last row while the
 * footer is idle requests the next page. A title-bar menu offers uploading from personal files
 * and, after the first non-empty load, a bulk mode where up to 10 files can be checked and then
 * moved, deleted or forwarded from the bottom bar. Child activities started with request codes 99
 * to 103 report back through onActivityResult, which may clear every cache and reload. initViews
 * must run before any tab or load method, because those use the views, adapter and fileListData it
 * creates.
 */
package com.melvenix.android.ui.groupfile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrirex.imagechoose.util.AppUtils;
import com.hqy.yzj.R;
import com.melvenix.android.config.SessionConfig;
import com.melvenix.android.dailog.DialogUtils.DialogClickListener;
import com.melvenix.android.dailog.MoreMenuDialog;
import com.melvenix.android.dao.PersonDataHelper;
import com.melvenix.android.prefs.AppSettings;
import com.melvenix.android.domain.KdFile;
import com.melvenix.android.ui.activity.MultiImagesFrameActivity;
import com.melvenix.android.ui.adapter.FileItemAdapter;
import com.melvenix.android.ui.adapter.FileListAdapter;
import com.melvenix.android.ui.adapter.RecyclerViewUtils;
import com.melvenix.android.ui.baseview.impl.FileActionSheet;
import com.melvenix.android.ui.baseview.impl.MenuItem;
import com.melvenix.android.ui.filemodel.BaseItem;
import com.melvenix.android.ui.filemodel.MultiSelectFileItem;
import com.melvenix.android.ui.filemodel.MultiSelectFileList;
import com.melvenix.android.ui.holder.BaseHolder.OnFileItemClickListener;
import com.melvenix.android.ui.presenter.FileListPresenter;
import com.melvenix.android.ui.view2.LoadMoreView;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.DensityUtils;
import com.melvenix.android.util.GalleryImageHelper;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.message.FileListRequest2;
import com.dornemex.eas.eclite.message.FileListRequest;
import com.dornemex.eas.eclite.model.ChatGroup;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.support.dialog.DialogUtils;
import com.dornemex.eas.eclite.ui.ChatDirectoryDetailActivity;
import com.dornemex.eas.eclite.ui.ChatFilesActivity;
import com.dornemex.eas.eclite.ui.ChooseDirectoryActivity;
import com.dornemex.eas.eclite.ui.FilePreviewActivity;
import com.dornemex.eas.eclite.ui.MyAllFilesActivity;
import com.dornemex.eas.eclite.ui.image.util.ImageUtils;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.galvonex.ui.activity.KdFileMainActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 群聊群文件
 */
public class GroupFileFragment2 extends BaseFileFragment implements View.OnClickListener, FileListPresenter.FileRequestCallback {

    /**
     * One grid manager serves every tab: updateTabs sets 3 columns on the image tab and 1 column
     * elsewhere, so list tabs are a one-column grid.
     */
    private GridLayoutManager gridLayoutManager;


    private LoadMoreView loadMoreView;
    private RecyclerView.ItemDecoration itemDecoration;
    private FileListAdapter fileAdapter;

    /**
     * Adapter position of the last visible row. onScrolled updates it only while the network is
     * available, and the scroll listener compares it with the last adapter position to decide
     * whether to load the next page.
     */
    private int lastVisiblePosition;

    /**
     * Rows now on screen. initViews hands its item list to FileItemAdapter, so clearing or
     * appending here changes what the adapter shows once it is notified.
     */
    private MultiSelectFileList fileListData;
    private LinearLayout bottomLayout;
    private LinearLayout forwardButtonLayout;
    private LinearLayout deleteButtonLayout;

    private LinearLayout moveButtonLayout;
    private View forwardImageView;
    private View deleteImageView;
    private View sendMessageView;
    private ChatFilesActivity activity;
    private TextView searchOtherView;
    /**
     * Starts at -1 so that the first setCurrentIndex(initialTab) call in initViews is not skipped
     * by that method's same-tab check.
     */
    private int mCurrentIndex = -1;
    private int initialTab = -1;
    private String mGroupId;

    private View dividerLine;
    private LinearLayout noFileLayout;

    private TextView searchRecentView;
    private TextView searchDocView;
    private TextView searchImgView;
    private TextView uploadFileView;
    private ImageView chatFileCountView;

    /**
     * Tab indices. toRequestType maps them to the presenter request types 101, 1, 2 and 3, and the
     * result callbacks switch on those request types, not on these indices.
     */
    private final int TAB_RECENT = 0;
    private final int TAB_DOC = 1;
    private final int TAB_IMG = 2;
    private final int TAB_OTHER = 3;

    /**
     * Both the page limit sent to the server and the end test: a non-empty response with fewer
     * than 21 files marks its tab as fully loaded. Offsets are page * 21, so the third document
     * page (docPage 2) asks from offset 42.
     */
    private final int PAGESIZE = 21;
    /**
     * The "no more" footer text appears only when more than 8 rows are shown; shorter lists end
     * with a blank footer.
     */
    private final int NO_MORE_THRESHOLD = 8;

    private View headerContent;
    private LinearLayout contentLayout;

    private RecyclerView fileListView;
    private View addDirectoryItem;

    private FileListPresenter filePresenter;

    /**
     * Page counters go up only in onFilesLoaded, and only when a response is non-empty. The loaded
     * flags are set by onListEnd, so a tab you come back to with a cached list shows the end
     * footer at once instead of idling.
     */
    private int recentPage = 0;
    private boolean docsLoaded;
    private int docPage = 0;
    private boolean imgLoaded;
    private int imgPage = 0;
    private boolean otherLoaded;
    private int otherPage = 0;
    /**
     * Paging cursor for the recent tab, copied from each paged response. Both at zero mean the
     * next request is the first page, and that clears the shown list.
     */
    private int lastRecentFlag = 0;
    private int lastRecentCount = 0;
    /**
     * Per-tab caches. setCurrentIndex redraws a tab from these without any network call, and
     * resetLists empties them all.
     */
    private List<KdFile> docList;
    private List<KdFile> imgList;
    private List<KdFile> otherList;
    private List<KdFile> recentList;
    /**
     * Checked files in bulk mode, shared with fileListData as its checked set. setBulkMode(true)
     * clears it, and toggleSelect keeps it at 10 entries or fewer.
     */
    private List<KdFile> selectedFiles;
    private View chooseRecentIndicator;
    private View chooseDocIndicator;
    private View chooseImgIndicator;
    private View chooseOtherIndicator;
    private Handler mHandler;
    /**
     * Loaded flag for the recent tab. It plays the role that docsLoaded, imgLoaded and otherLoaded
     * play for the other tabs.
     */
    private boolean dirLoaded;
    private boolean isAdmin = false;
    private int tabColorRes;

    /**
     * Only non-view state is built here; views, fileListData and fileAdapter come later in
     * initViews. After any presenter operation (create, rename, delete) succeeds, its message is
     * toasted and resetLists reloads every tab, so all caches are refilled from the server.
     */
    public GroupFileFragment2(final ChatFilesActivity activity, String groupId, int index, boolean isAdmin) {
        this.activity = activity;
        mGroupId = groupId;
        this.isAdmin = isAdmin;
        initialTab = index;
        this.tabColorRes = R.color.fc5;
        moreMenuDialog = MoreMenuDialog.createDefault(activity);
        filePresenter = new FileListPresenter();
        filePresenter.setCallback(this);
        filePresenter.setOperationListener(new FileListPresenter.FileOperationListener() {
            @Override
            public void onSuccess(int i, String s, KdFile file) {
                ToastUtils.showShortToast(activity, s);
                resetLists();
            }

            @Override
            public void onFailure(String s) {
                ToastUtils.showShortToast(activity, s);
            }
        });
        docList = new ArrayList<>();
        imgList = new ArrayList<>();
        otherList = new ArrayList<>();
        recentList = new ArrayList<>();
        selectedFiles = new ArrayList<>();
        mHandler = new Handler();
        gridLayoutManager = new GridLayoutManager(activity, 3);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Header and footer rows take the whole row. With 3 columns on the image tab they
                // get span 3, while each picture gets 1 cell.
                return (fileAdapter.isHeader(position) || fileAdapter.isFooter(position)) ? gridLayoutManager.getSpanCount() : 1;
            }
        });
        // The decoration reads mCurrentIndex each time it lays out or draws, so switching tabs
        // changes its spacing without swapping decorations.
        itemDecoration = new DividerDecoration(activity, R.drawable.bg_listview_diver_v10);

    }

    private LoadMoreView.LoadState getLoadState() {
        return loadMoreView.getState();
    }

    /**
     * A blank group id only gets a plain notice. Otherwise an input dialog opens, and the typed
     * name is read from the clicked view's tag. If checkDirectoryName rejects it, the dialog's own
     * alert explains why and nothing is sent. If it passes, createDir goes out, and its success
     * triggers resetLists through the operation listener.
     */
    private void showCreateDirectoryDialog() {
        if (StringUtils2.isBlank(mGroupId)) {
            DialogUtils.showDialog(activity, "", activity.getString(R.string.say_hello), activity.getString(R.string.confirm), null);
        } else {
            DialogUtils.showNoticeDialog(activity, activity.getResources().getString(R.string.input_dir_name),
                    "", "", activity.getResources().getString(R.string.cancel), null,
                    activity.getResources().getString(R.string.confirm), new DialogClickListener() {
                        @Override
                        public void onButtonClick(View v) {
                            String input = (String) v.getTag();
                            ActivityUtils.hideKeyboard(activity);
                            if (!checkDirectoryName(input)) {
                                return;
                            }
                            filePresenter.createDir(input, mGroupId);
                        }
                    }, false);
        }
    }

    /**
     * Menu with the upload entry only. It is used until some file has been shown, after which
     * showBulkMenu takes over.
     */
    private void showBaseMenu() {
        LinkedHashMap<Integer, Integer> menuMap = new LinkedHashMap<>();
        menuMap.put(R.string.ext_181, null);
        LinkedHashMap<Integer, Boolean> states = new LinkedHashMap<Integer, Boolean>();
        states.put(R.string.ext_181, false);
        showMenu(menuMap, states);
    }

    /**
     * Menu with both entries, upload and bulk operation. Both entries are registered as unchecked
     * in the states map.
     */
    private void showBulkMenu() {
        LinkedHashMap<Integer, Integer> menuMap = new LinkedHashMap<>();
        menuMap.put(R.string.ext_181, null);
        menuMap.put(R.string.bulk_operation, null);
        LinkedHashMap<Integer, Boolean> states = new LinkedHashMap<Integer, Boolean>();
        states.put(R.string.ext_181, false);
        states.put(R.string.bulk_operation, false);
        showMenu(menuMap, states);
    }

    /**
     * All seven bottom-bar controls are enabled exactly when at least one file is selected. Call
     * this after every change to selectedFiles.
     */
    private void updateBottomButtons() {
        bottomLayout.setEnabled(selectedFiles.size() > 0);
        sendMessageView.setEnabled(selectedFiles.size() > 0);
        deleteImageView.setEnabled(selectedFiles.size() > 0);
        forwardImageView.setEnabled(selectedFiles.size() > 0);
        forwardButtonLayout.setEnabled(selectedFiles.size() > 0);
        moveButtonLayout.setEnabled(selectedFiles.size() > 0);
        deleteButtonLayout.setEnabled(selectedFiles.size() > 0);
    }

    /**
     * Three outcomes. An admin gets a confirm that hands the whole selection to deleteFiles. A
     * non-admin with at least one own file gets a confirm warning that some may lack permission,
     * and only their own files are sent. A non-admin with no own files only sees a notice. Every
     * button ends with cancel(), which leaves bulk mode.
     */
    private void showDeleteConfirm() {
        if (isAdmin) {
            DialogUtils.showDialog(activity, null, CursorUtils.getResString(R.string.tips_group_file_sure_delete), CursorUtils.getResString(R.string.cancel), new DialogClickListener() {
                @Override
                public void onButtonClick(View v) {
                    GroupFileFragment2.this.cancel();
                }
            }, CursorUtils.getResString(R.string.confirm), new DialogClickListener() {
                @Override
                public void onButtonClick(View v) {
                    List<KdFile> files = new ArrayList<KdFile>();
                    for (KdFile item : selectedFiles) {
                        if (item.getOwnerId().equals(CurrentUser.get().getUserId())) {
                            files.add(item);
                        }
                    }
                    filePresenter.deleteFiles(mGroupId, selectedFiles);
                    cancel();
                }
            });
            return;
        }
        if (hasOwnFiles()) {
            DialogUtils.showDialog(activity, null, CursorUtils.getResString(R.string.tips_group_file_delete_maybe_without_permission), CursorUtils.getResString(R.string.cancel), new DialogClickListener() {
                @Override
                public void onButtonClick(View v) {
                    GroupFileFragment2.this.cancel();
                }
            }, CursorUtils.getResString(R.string.confirm), new DialogClickListener() {
                @Override
                public void onButtonClick(View v) {
                    // Keeps files whose owner id equals the current user's id. For example, 3
                    // selected with 1 own means deleteFiles gets a one-element list.
                    List<KdFile> files = new ArrayList<KdFile>();
                    for (KdFile item : selectedFiles) {
                        if (item.getOwnerId().equals(CurrentUser.get().getUserId())) {
                            files.add(item);
                        }
                    }
                    filePresenter.deleteFiles(mGroupId, files);
                    GroupFileFragment2.this.cancel();
                }
            });
        } else {
            DialogUtils.showDialog(activity, null, CursorUtils.getResString(R.string.tips_group_file_delete_without_own_files), CursorUtils.getResString(R.string.confirm), new DialogClickListener() {
                @Override
                public void onButtonClick(View v) {
                    GroupFileFragment2.this.cancel();
                }
            });
        }
    }

    /**
     * Returns true at the first selected file owned by the current user; an empty selection
     * returns false.
     */
    private boolean hasOwnFiles() {
        for (KdFile item : selectedFiles) {
            if (item.getOwnerId().equals(CurrentUser.get().getUserId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same permission split as showDeleteConfirm, except that admins skip the dialog and go
     * straight to the directory chooser with the whole selection. moveFiles starts the chooser
     * before cancel() leaves bulk mode, and the chosen directory comes back in onActivityResult
     * with code 101.
     */
    private void showMoveConfirm() {
        if (isAdmin) {
            moveFiles(selectedFiles);
            cancel();
        } else if (hasOwnFiles()) {
            DialogUtils.showDialog(activity, null, CursorUtils.getResString(R.string.tips_group_file_move_maybe_without_permission), CursorUtils.getResString(R.string.cancel), new DialogClickListener() {
                @Override
                public void onButtonClick(View v) {
                    GroupFileFragment2.this.cancel();
                }
            }, CursorUtils.getResString(R.string.confirm), new DialogClickListener() {
                @Override
                public void onButtonClick(View v) {
                    List<KdFile> files = new ArrayList<KdFile>();
                    for (KdFile item : selectedFiles) {
                        if (item.getOwnerId().equals(CurrentUser.get().getUserId())) {
                            files.add(item);
                        }
                    }
                    moveFiles(files);
                    GroupFileFragment2.this.cancel();
                }
            });
        } else {
            DialogUtils.showDialog(activity, null, CursorUtils.getResString(R.string.tips_group_file_move_without_own_files), CursorUtils.getResString(R.string.confirm), new DialogClickListener() {
                @Override
                public void onButtonClick(View v) {
                    GroupFileFragment2.this.cancel();
                }
            });
        }
    }

    /**
     * Redraws the title-bar button, then reloads the menu dialog's entries according to
     * bulkMenuShown.
     */
    private void refreshMenu() {
        updateRightButton();
        if (bulkMenuShown)
            showBulkMenu();
        else
            showBaseMenu();
    }

    /**
     * A red-dot icon marks the button until the user first taps it; the tap handler in setupTopBar
     * clears that first-use setting.
     */
    private void updateRightButton() {
        if (AppSettings.isFirstUseGroupFileMultiSelect()) {
            activity.getTitleBar().setRightBtnIconAndText(R.drawable.red_circle_btn_small, CursorUtils.getResString(R.string.more));
        } else {
            activity.getTitleBar().setRightBtnText(CursorUtils.getResString(R.string.more));
        }
    }

    private void showNoFileView() {
        setNoFileVisible(true);
    }

    /**
     * The first argument is a tab index; only a match with TAB_IMG matters, to choose picture
     * wording. At the end state with 8 or fewer rows the footer text is blanked. For example, 5
     * documents give a blank footer, and 12 images give the "no more pictures" text.
     */
    private void updateLoadState(int requestType, LoadMoreView.LoadState state) {
        loadMoreView.setState(state);
        if (LoadMoreView.LoadState.TheEnd == state) {
            if (fileListData.getSize() > NO_MORE_THRESHOLD) {
                if (TAB_IMG == requestType) {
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
     * The file type is judged by whether its extension maps to the large image tip icon. Images
     * open in the swipe gallery unless noPreview is set; all other files, and images with
     * noPreview, go to FilePreviewActivity.
     */
    private void openFile(final KdFile file, final boolean noPreview) {
        if (file == null) {
            return;
        }
        int res = ImageUtils.getFileTipResId(file.getFileExt(), false);
        if (noPreview || res != R.drawable.file_tip_img_big) {
            launchPreview(file, noPreview);
        } else {
            previewImages(file);
        }
    }

    /**
     * Created once in the constructor. showMenu replaces its entries each time the menu is
     * rebuilt, and the title-bar button shows it as a dropdown.
     */
    private MoreMenuDialog moreMenuDialog;

    /**
     * The width is adjusted only while the first-use flag is set. A click always dismisses the
     * dialog first. Choosing bulk operation rebuilds the menu, sets the bulkMode field before
     * calling setBulkMode so that cancel() and updateTabs see it, hides the right button and turns
     * the left button into cancel.
     */
    private void showMenu(LinkedHashMap<Integer, Integer> menuMap, LinkedHashMap<Integer, Boolean> states) {
        if (AppSettings.isFirstUseGroupFileMultiSelect()) {
            adjustMenuWidth(menuMap);
        }
        moreMenuDialog.showItemsWithChecks(activity, menuMap, states, new MoreMenuDialog.MenuItemListener() {
            @Override
            public void onItemClick(MenuItem menu, int position) {
                moreMenuDialog.dismiss();
                switch (menu.titleResId) {
                    case R.string.ext_181:
                        openPersonalFiles();
                        TrackUtils.reportWithLabel(null, "groupfile_folder_upload");
                        break;
                    case R.string.bulk_operation:
                        refreshMenu();
                        bulkMode = true;
                        setBulkMode(true);
                        activity.getTitleBar().setRightBtnStatus(View.GONE);
                        activity.getTitleBar().setLeftBtnText(CursorUtils.getResString(R.string.cancel));
                        TrackUtils.reportWithLabel(null, "groupfile_more_batch");
                        break;
                }
            }
        });
    }

    /**
     * Request code 102 sends the result to onActivityResult, where RESULT_OK toasts the returned
     * tip and reloads every tab.
     */
    private void openDirectory(String fileId, String name) {
        ChatDirectoryDetailActivity.start(activity, fileId, isAdmin, name, mGroupId, 102);
    }

    /**
     * Stamps the group id onto the file object itself before sending it. The owner's person record
     * comes from PersonDataHelper for external groups and from Cache otherwise. Request code 99
     * makes onActivityResult refresh the adapter when the preview closes.
     */
    private void launchPreview(KdFile file, boolean noPreview) {
        Intent intent = new Intent(activity, FilePreviewActivity.class);
        KdFile previewFile = setGroupOf(file);
        intent.putExtra("previewfile", previewFile);
        intent.putExtra("startDownload", noPreview);
        intent.putExtra("Extra_File_Is_Encrypted", file.isEncrypted());
        intent.putExtra("fromwherekey", "fromwheremsgvalue");
        if (ChatGroup.isExtGroupByGroupId(mGroupId)) {
            intent.putExtra("filefromdetail", PersonDataHelper.getInstance().getByWbUserIdQuery(previewFile.getOwnerId(), true));
        } else {
            intent.putExtra("filefromdetail", Cache.getPersonByPersonId(previewFile.getOwnerId()));
        }
        activity.startActivityForResult(intent, 99);
    }

    /**
     * File ids and message ids go to the chooser as two parallel arrays in the same order. An
     * empty list returns before anything is tracked or launched, and request code 101 routes the
     * chosen directory back to onActivityResult.
     */
    private void moveFiles(final List<KdFile> files) {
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
     * Width comes from the longest label by character count: the pixel size of 15dp times its
     * length times 2, plus 150. On a density-2 screen 15dp is 30px, so a 4-character label gives
     * 30*4*2+150 = 390px.
     */
    private void adjustMenuWidth(LinkedHashMap<Integer, Integer> menuMap) {
        String maxWord = null;
        for (Integer item : menuMap.keySet()) {
            String word = CursorUtils.getResString(item);
            if (maxWord == null || word.length() > maxWord.length()) {
                maxWord = word;
            }
        }
        if (maxWord != null) {
            int extraWidth = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 15,
                    activity.getResources().getDisplayMetrics());
            int width = extraWidth * maxWord.length() * 2 + 150;
            moreMenuDialog.setWidth(width);
        }
    }

    /**
     * For the recent tab getPageForTab returns 1, but loadPage ignores the page for that tab and
     * pages with the saved cursor instead.
     */
    private void loadPageForIndex(int index) {
        int page = getPageForTab(index);
        loadPage(index, page);
    }

    /**
     * Button states are refreshed before the bar slides in, so it never shows stale enabled
     * states; hiding it is instant, with no animation.
     */
    private void setBottomBarVisible(boolean visible) {
        if (visible) {
            bottomLayout.setVisibility(View.VISIBLE);
            updateBottomButtons();
            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.dialog_enter);
            bottomLayout.startAnimation(animation);
        } else {
            bottomLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows both the content and the empty-state layouts; the flag only decides whether the upload
     * link inside the empty state appears.
     */
    private void setNoFileVisible(boolean visible) {
        contentLayout.setVisibility(View.VISIBLE);
        noFileLayout.setVisibility(View.VISIBLE);
        if (visible) {
            uploadFileView.setVisibility(View.VISIBLE);
        } else {
            uploadFileView.setVisibility(View.GONE);
        }
    }

    /**
     * A folder offers only rename. A file offers one fixed entry, plus delete and move when the
     * user is an admin or its owner, and cancel is always last. FileActionSheet handles the
     * choice, calling back here to delete through the presenter or to ask for a new name.
     */
    private void showItemMenu(int position) {
        final KdFile file = fileListData.getFile(position);
        List<String> items = new ArrayList<String>();
        if (file.isFolder()) {
            items.add(CursorUtils.getResString(R.string.rename));
        } else {
            items.add(CursorUtils.getResString(R.string.ext_498));
            boolean isOwnFile = file.getOwnerId().equals(CurrentUser.get().getUserId());
            if (isAdmin || isOwnFile) {
                items.add(CursorUtils.getResString(R.string.delete));
                items.add(CursorUtils.getResString(R.string.move));
            }
        }
        items.add(CursorUtils.getResString(R.string.cancel));
        String[] titles = new String[items.size()];
        titles = items.toArray(titles);

        FileActionSheet.showFileMenu(activity, titles, file, mGroupId, file.getFolderId(), new FileActionSheet.FileActionListener() {

            @Override
            public void onDelete(KdFile file) {
                filePresenter.deleteFile(mGroupId, file);
            }

            @Override
            public void onRename(String name) {
                showRenameDialog(name);
            }
        });
    }

    /**
     * Checks run in order: empty, then illegal characters, then longer than 15 characters. The
     * first failure shows its alert and returns false. For example, a 16-character valid name
     * fails only the length check.
     */
    private boolean checkDirectoryName(String input) {
        boolean valid = false;
        if (DensityUtils.isEmpty(input)) {
            showAlert(CursorUtils.getResString(R.string.directory_can_not_empty));
        } else if (!DensityUtils.isValidName(input)) {
            showAlert(CursorUtils.getResString(R.string.dir_can_not_contain_illegal_string));
        } else if (input.length() > 15) {
            showAlert(CursorUtils.getResString(R.string.dir_can_not_more_than_15));
        } else {
            valid = true;
        }
        return valid;
    }

    /**
     * Besides indicators and title colours, the add-directory row shows only on the document tab
     * outside bulk mode. The same grid manager is set again with 3 columns for images and 1
     * otherwise. mCurrentIndex is updated here, before any load starts, because the result
     * callbacks show data only for toRequestType(mCurrentIndex).
     */
    private void updateTabs(int index) {
        chooseRecentIndicator.setVisibility(index == TAB_RECENT ? View.VISIBLE : View.INVISIBLE);
        chooseDocIndicator.setVisibility(index == TAB_DOC ? View.VISIBLE : View.INVISIBLE);
        chooseImgIndicator.setVisibility(index == TAB_IMG ? View.VISIBLE : View.INVISIBLE);
        chooseOtherIndicator.setVisibility(index == TAB_OTHER ? View.VISIBLE : View.INVISIBLE);

        searchRecentView.setTextColor(activity.getResources().getColor(index == TAB_RECENT ? tabColorRes : R.color.fc2));
        searchDocView.setTextColor(activity.getResources().getColor(index == TAB_DOC ? tabColorRes : R.color.fc2));
        searchImgView.setTextColor(activity.getResources().getColor(index == TAB_IMG ? tabColorRes : R.color.fc2));
        searchOtherView.setTextColor(activity.getResources().getColor(index == TAB_OTHER ? tabColorRes : R.color.fc2));

        headerContent.setVisibility(View.VISIBLE);
        if (!bulkMode && index == TAB_DOC) {
            addDirectoryItem.setVisibility(View.VISIBLE);
        } else {
            addDirectoryItem.setVisibility(View.GONE);
        }
        if (TAB_IMG == index) {
            gridLayoutManager.setSpanCount(3);
            fileListView.setLayoutManager(gridLayoutManager);
        } else {
            gridLayoutManager.setSpanCount(1);
            fileListView.setLayoutManager(gridLayoutManager);
        }
        mCurrentIndex = index;
    }

    /**
     * Numeric file type sent in FileListRequest2 for the three typed tabs; the recent tab maps to
     * -1 because its request never uses this value.
     */
    private int toRemoteType(int tabIndex) {
        int type = -1;
        switch (tabIndex) {
            case TAB_DOC:
                type = 0;
                break;
            case TAB_IMG:
                type = 1;
                break;
            case TAB_OTHER:
                type = 4;
                break;
        }
        return type;
    }

    /**
     * Current page of a typed tab; the recent tab falls through to the default of 1.
     */
    private int getPageForTab(int index) {
        int page = 1;
        switch (index) {
            case TAB_DOC:
                page = docPage;
                break;
            case TAB_IMG:
                page = imgPage;
                break;
            case TAB_OTHER:
                page = otherPage;
                break;
        }
        return page;
    }

    /**
     * Keep these values in step with the switch statements in onListEnd, onFilesLoaded and
     * onFailure, which read them back from the presenter; any other index maps to -1.
     */
    private int toRequestType(int tabIndex) {
        int type = -1;
        switch (tabIndex) {
            case TAB_RECENT:
                type = 101;
                break;
            case TAB_DOC:
                type = 1;
                break;
            case TAB_IMG:
                type = 2;
                break;
            case TAB_OTHER:
                type = 3;
                break;
        }
        return type;
    }

    /**
     * Removes the file if it is already checked, otherwise adds it. An eleventh file is refused
     * with a toast before the title is touched. The title becomes "选择" plus the count and "项", so
     * three checked files read "选择3项", and with none it is just "选择".
     */
    private void toggleSelect(int position) {
        KdFile file = fileListData.getFile(position);
        String title = "";

        if (selectedFiles.contains(file)) {
            selectedFiles.remove(file);
            updateBottomButtons();
            fileListData.getItem(position).setChecked(false);
        } else {
            if (10 == selectedFiles.size()) {
                ToastUtils.showShortToastById(activity, R.string.choose_at_most_10);
                return;
            }
            selectedFiles.add(file);
            updateBottomButtons();
            fileListData.getItem(position).setChecked(true);
        }
        if (selectedFiles.size() > 0) {
            title = selectedFiles.size() + "项";
        }
        activity.getTitleBar().setTopTitle("选择" + title);
        notifyAdapter();
    }

    /**
     * Takes the same input dialog and name rules as directory creation. The new name and the old
     * one go to renameFile, and success reloads every tab through the operation listener.
     */
    private void showRenameDialog(final String oldName) {
        DialogUtils.showNoticeDialog(activity, activity.getResources().getString(R.string.input_dir_name),
                "", "", activity.getResources().getString(R.string.cancel), null,
                activity.getResources().getString(R.string.confirm), new DialogClickListener() {
                    @Override
                    public void onButtonClick(View v) {
                        String input = (String) v.getTag();
                        ActivityUtils.hideKeyboard(activity);
                        if (!checkDirectoryName(input)) {
                            return;
                        }
                        filePresenter.renameFile(input, oldName, mGroupId);
                    }
                }, false);
    }

    private void showAlert(String msg) {
        DialogUtils.showDialog(activity, null, msg,
                CursorUtils.getResString(R.string.btn_dialog_ok), null);
    }

    /**
     * Mutates and returns the same object, so the caller's file keeps the group id afterwards.
     */
    private KdFile setGroupOf(KdFile file) {
        file.setGroupId(mGroupId);
        return file;
    }

    /**
     * Opens the list of files shared in this group by the clicked file's owner.
     */
    private void openUserFiles(KdFile file) {
        Intent intent = new Intent(activity, MyAllFilesActivity.class);
        intent.putExtra("extra_groupid", mGroupId);
        intent.putExtra("extra_user_name", file.getOwnerName());
        intent.putExtra("extra_user_id", file.getOwnerId());
        activity.startActivity(intent);
    }

    /**
     * The gallery holds every image row now shown, in list order, and the start position is where
     * the tapped file's id matches. For example, with rows [doc, imgA, imgB], tapping imgB starts
     * at 1. If the tapped file is not among them, nothing opens.
     */
    private void previewImages(KdFile file) {
        if (fileListData.isEmpty())
            return;
        int position = -1;
        ArrayList<ru.truba.touchgallery.model.PhotoInfo> photoList = new ArrayList<ru.truba.touchgallery.model.PhotoInfo>();
        for (BaseItem item : fileListData.getItems()) {
            KdFile temp = ((MultiSelectFileItem) item).getFile();
            int res = ImageUtils.getFileTipResId(temp.getFileExt(), false);
            if (res == R.drawable.file_tip_img_big) {
                // Every photo is given its own encryption flag.
                photoList.add(GalleryImageHelper.toGalleryItem(temp, temp.isEncrypted()));
                if (file.getFileId().equals(temp.getFileId()))
                    position = photoList.size() - 1;
            }
        }
        if (position >= 0) {
            MultiImagesFrameActivity.launchWithColleague(activity, "", photoList, position, !ChatGroup.isExtGroupByGroupId(mGroupId), true);
        }
    }

    /**
     * Folders open as a directory screen and any other file goes through openFile with preview
     * allowed; null is ignored.
     */
    private void onItemOpen(KdFile file) {
        if (file != null) {
            if (file.isFolder()) {
                openDirectory(file.getFileId(), file.getFileName());
            } else {
                openFile(file, false);
            }
        }
    }

    /**
     * Tapping the active tab does nothing. A non-empty cache is redrawn at once, with the footer
     * at end if that tab was fully loaded and idle otherwise. An empty cache resets that tab's
     * paging, or the recent cursor, and loads the first page. The image tab adds rows with
     * addFiles(..., 1); the others use the admin-aware variant.
     */
    private void setCurrentIndex(final int index) {
        if (mCurrentIndex == index) {
            return;
        }
        updateTabs(index);
        contentLayout.setVisibility(View.VISIBLE);
        noFileLayout.setVisibility(View.GONE);
        switch (index) {
            case TAB_RECENT:
                if (recentList != null && !recentList.isEmpty()) {
                    fileListData.clear();
                    fileListData.addFilesWithAdmin(recentList, false, isAdmin);
                    notifyAdapter();
                    if (dirLoaded) {
                        onListEnd(toRequestType(TAB_RECENT), false);
                    } else
                        updateLoadState(index, LoadMoreView.LoadState.Idle);
                } else {
                    lastRecentCount = 0;
                    lastRecentFlag = 0;
                    loadPage(TAB_RECENT, recentPage);
                }
                break;
            case TAB_DOC:
                if (docList != null && !docList.isEmpty()) {
                    fileListData.clear();
                    fileListData.addFilesWithAdmin(docList, false, isAdmin);
                    notifyAdapter();
                    if (docsLoaded) {
                        onListEnd(toRequestType(TAB_DOC), false);
                    } else
                        updateLoadState(index, LoadMoreView.LoadState.Idle);
                } else {
                    docPage = 0;
                    loadPage(TAB_DOC, docPage);
                }
                break;
            case TAB_IMG:
                if (imgList != null && !imgList.isEmpty()) {
                    fileListData.clear();
                    fileListData.addFiles(imgList, false, 1);
                    notifyAdapter();
                    if (imgLoaded) {
                        onListEnd(toRequestType(TAB_IMG), false);
                    } else
                        updateLoadState(index, LoadMoreView.LoadState.Idle);
                } else {
                    imgPage = 0;
                    loadPage(TAB_IMG, imgPage);
                }
                break;
            case TAB_OTHER:
                if (otherList != null && !otherList.isEmpty()) {
                    fileListData.clear();
                    fileListData.addFilesWithAdmin(otherList, false, isAdmin);
                    notifyAdapter();
                    if (otherLoaded) {
                        onListEnd(toRequestType(TAB_OTHER), false);
                    } else
                        updateLoadState(index, LoadMoreView.LoadState.Idle);
                } else {
                    otherPage = 0;
                    loadPage(TAB_OTHER, otherPage);
                }
                break;
        }
    }

    /**
     * Takes a request type, not a tab index, and always sets the end footer for the current tab
     * before marking that type loaded. The empty state appears only when nothing was ever
     * received. For documents that means docPage 0 with an empty cache, shown without the upload
     * link. For the other tabs it needs a first page plus showEndView, which callers set only for
     * empty responses.
     */
    private void onListEnd(int requestType, boolean showEndView) {
        updateLoadState(mCurrentIndex, LoadMoreView.LoadState.TheEnd);
        switch (requestType) {
            case 1:
                if (docPage == 0 && docList.size() == 0)
                    setNoFileVisible(false);
                docsLoaded = true;
                break;
            case 2:
                if (imgPage == 0 && showEndView)
                    showNoFileView();
                imgLoaded = true;
                break;
            case 3:
                if (otherPage == 0 && showEndView)
                    showNoFileView();
                otherLoaded = true;
                break;
            case 101:
                if (0 == lastRecentCount && 0 == lastRecentFlag && showEndView)
                    showNoFileView();
                dirLoaded = true;
                break;
        }
    }

    /**
     * Bulk state read by cancel() and updateTabs; the int mode below mirrors it for the click
     * listener, and showMenu and cancel set both.
     */
    private boolean bulkMode = false;

    /**
     * In bulk mode outside the image tab, any tap on a non-folder row toggles it. On the image tab
     * in bulk mode, only the check box toggles, and other taps still open files. Otherwise the
     * dispatch is by view id: menu icon, open, or owner's file list.
     */
    private OnFileItemClickListener itemClickListener = new OnFileItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            if (mode == 1 && mCurrentIndex != TAB_IMG) {
                if (!fileListData.getFile(position).isFolder()) {
                    toggleSelect(position);
                }
            } else {
                switch (view.getId()) {
                    case R.id.right_icon:
                        showItemMenu(position);
                        break;

                    case R.id.item_image:
                    case R.id.common_list_item:
                        onItemOpen(fileListData.getFile(position));
                        break;
                    case R.id.item_check:
                        if (mode == 1 && mCurrentIndex == TAB_IMG) {
                            toggleSelect(position);
                        }
                        break;
                    case R.id.tv_fileowner:
                        TrackUtils.reportWithLabel(null, "groupfile_file_who");
                        openUserFiles(fileListData.getFile(position));
                        break;
                }
            }
        }
    };

    /**
     * Full refresh. It is used whenever rows are cleared or replaced, or when fewer than 21 rows
     * existed before an append.
     */
    public void notifyAdapter() {
        fileAdapter.notifyDataSetChanged();
    }

    /**
     * Clears every tab's cache, paging and loaded flag, then reloads the current tab.
     */
    public void resetLists() {
        imgPage = 0;
        imgList.clear();
        imgLoaded = false;

        otherPage = 0;
        otherList.clear();
        otherLoaded = false;

        docPage = 0;
        docList.clear();
        docsLoaded = false;

        lastRecentCount = 0;
        lastRecentFlag = 0;
        recentList.clear();
        dirLoaded = false;

        fileListData.clear();
        notifyAdapter();
        // Uses mCurrentIndex, so the reload only works after initViews has chosen a tab.
        loadPageForIndex(mCurrentIndex);
    }

    /**
     * Request code 100: if the personal-file screen returns RESULT_OK, onActivityResult forwards
     * that result and closes this activity.
     */
    public void openPersonalFiles() {
        TrackUtils.reportSimple("msg_myfile");
        KdFileMainActivity.start(activity, 100);
    }

    /**
     * Cursor-paged results, which are the recent tab's responses; lastFlag and lastCount become
     * the next request's cursor.
     */
    @Override
    public void onPagedResult(int requestType, Object userData, int lastFlag, int lastCount) {
        onRecentLoaded(requestType, (List<KdFile>) userData, lastFlag, lastCount);
    }

    @Override
    public void onResult(int requestType, Object userData, Object userData1) {
        onUnusedLoaded(requestType, (List<KdFile>) userData, (List<KdFile>) userData1);
    }

    /**
     * Requests the next page when a scroll stops with the last adapter position visible, which is
     * the footer row. It stays silent while the footer is loading or at the end, and loadPage sets
     * Loading first, so one stop triggers at most one request.
     */
    RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (getLoadState() == LoadMoreView.LoadState.Loading || getLoadState() == LoadMoreView.LoadState.TheEnd) {
                return;
            }
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            int visibleItemCount = layoutManager.getChildCount();
            int totalItemCount = layoutManager.getItemCount();
            if ((visibleItemCount > 0) && (newState == RecyclerView.SCROLL_STATE_IDLE) && (lastVisiblePosition == (totalItemCount - 1))) {
                loadPageForIndex(mCurrentIndex);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (!SessionConfig.isNetworkAvailable()) {
                return;
            }
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                lastVisiblePosition = linearLayoutManager.findLastVisibleItemPosition();
            } else if (layoutManager instanceof GridLayoutManager) {
                GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
                lastVisiblePosition = gridLayoutManager.findLastVisibleItemPosition();
            }
        }
    };

    /**
     * Every recent response is appended to recentList, whichever tab is showing, but it is added
     * to the screen only if the recent tab is current. A page shorter than 21 ends the tab. With
     * 21 or more rows already shown, only the new range is announced: oldCount 21 and 21 new files
     * give notifyItemRangeInserted(22, 21).
     */
    public void onRecentLoaded(int requestType, List<KdFile> files, int lastFlag, int lastCount) {
        for (KdFile item : files) {
            item.setGroupId(mGroupId);
        }

        recentList.addAll(files);

        if (requestType == toRequestType(mCurrentIndex)) {
            if (files != null && !files.isEmpty()) {
                int oldCount = fileListData.getSize();
                if (mCurrentIndex == TAB_IMG) {
                    fileListData.addFiles(files, false, 1);
                } else {
                    fileListData.addFilesWithAdmin(files, false, isAdmin);
                }
                if (files.size() < PAGESIZE) {
                    onListEnd(requestType, false);
                    updateLoadState(mCurrentIndex, LoadMoreView.LoadState.TheEnd);
                } else {
                    updateLoadState(mCurrentIndex, LoadMoreView.LoadState.Idle);
                }
                if (oldCount >= PAGESIZE) {
                    notifyItemsInserted(oldCount + 1, files.size());
                } else {
                    notifyAdapter();
                }
            } else {
                onListEnd(requestType, true);
            }
        }
        // The cursor advances with every response, since every response is cached.
        lastRecentCount = lastCount;
        lastRecentFlag = lastFlag;
        // The first time any row is on screen, the menu switches to the version with bulk
        // operation; bulkMenuShown keeps this to once.
        if (!bulkMenuShown && fileListData.getItems().size() > 0) {
            showBulkMenu();
            bulkMenuShown = true;
        }

    }

    public void onUnusedLoaded(int requestType, List<KdFile> files, List<KdFile> unusedFiles) {

    }

    /**
     * Sets the footer to Loading first, which also blocks duplicate scroll-triggered loads. A
     * first page (page 0, or a zero recent cursor) clears the shown rows. The add-directory row is
     * hidden during a document load and restored by onFilesLoaded or onFailure. Recent pages use
     * FileListRequest with the saved cursor, and the typed tabs use FileListRequest2 with offset
     * page * 21.
     */
    public void loadPage(final int requestType, int page) {
        updateLoadState(requestType, LoadMoreView.LoadState.Loading);

        if (requestType == TAB_RECENT) {
            if (0 == lastRecentCount && 0 == lastRecentFlag) {
                fileListData.clear();
                notifyAdapter();
            }
        } else {
            if (page == 0) {
                fileListData.clear();
                notifyAdapter();
            }
        }

        if (requestType == TAB_DOC) {
            addDirectoryItem.setVisibility(View.GONE);
        }
        if (requestType == TAB_RECENT) {
            FileListRequest request = new FileListRequest();
            request.groupId = mGroupId;
            request.lastCount = lastRecentCount;
            request.lastFlag = lastRecentFlag;
            request.limit = PAGESIZE;
            filePresenter.sendRequest(request, toRequestType(requestType));
        } else {
            FileListRequest2 request = new FileListRequest2(toRemoteType(requestType));
            request.type = toRemoteType(requestType);
            request.groupId = mGroupId;
            request.offset = page * PAGESIZE;
            request.limit = PAGESIZE;
            filePresenter.sendRequest(request, toRequestType(requestType));
        }
    }

    /**
     * The start position comes from the callers: oldCount + 1.
     */
    public void notifyItemsInserted(int pisitionStart, int itemCount) {
        fileAdapter.notifyItemRangeInserted(pisitionStart, itemCount);
    }

    /**
     * Both the back key and the title-bar left button land here. Outside bulk mode it closes the
     * activity. Inside it restores the title, back icon and right button, then leaves bulk mode;
     * the selection is cleared only when bulk mode is next entered.
     */
    public void cancel() {
        if (!bulkMode)
            activity.finish();
        else {
            activity.getTitleBar().setTopTitle(CursorUtils.getResString(R.string.group_file));
            bulkMode = false;
            activity.getTitleBar().setLeftBtnIconAndText(R.drawable.selector_nav_btn_back_dark, "");
            activity.getTitleBar().setRightBtnStatus(View.VISIBLE);
            setBulkMode(false);
        }
    }

    /**
     * Order matters here. fileListData is created and given selectedFiles before the adapter wraps
     * its items, the header and footer are attached after setAdapter, and
     * setCurrentIndex(initialTab) runs last, so the first load finds every view ready.
     */
    @Override
    public void initViews() {
        contentLayout = (LinearLayout) activity.findViewById(R.id.content_layout);
        noFileLayout = (LinearLayout) activity.findViewById(R.id.fag_nofile_view);
        bottomLayout = (LinearLayout) activity.findViewById(R.id.bottom_ll);
        moveButtonLayout = (LinearLayout) activity.findViewById(R.id.move_btn);
        deleteButtonLayout = (LinearLayout) activity.findViewById(R.id.delete_btn);
        forwardButtonLayout = (LinearLayout) activity.findViewById(R.id.forward_btn);
        deleteImageView = activity.findViewById(R.id.img_delete);
        sendMessageView = activity.findViewById(R.id.im_sendmsg);
        forwardImageView = activity.findViewById(R.id.iv_forward);
        dividerLine = activity.findViewById(R.id.divider_line);

        fileListView = (RecyclerView) activity.findViewById(R.id.fileListRv);
        fileListView.setOnScrollListener(mOnScrollListener);
        fileListView.addItemDecoration(itemDecoration);
        fileListData = new MultiSelectFileList();
        fileListData.setCheckedFiles(selectedFiles);
        FileItemAdapter itemAdapter = new FileItemAdapter(activity, itemClickListener);
        itemAdapter.setItems(fileListData.getItems());
        fileAdapter = new FileListAdapter(itemAdapter);
        loadMoreView = new LoadMoreView(activity);
        loadMoreView.setTextColor(activity.getResources().getColor(R.color.fc2));
        View headerView = LayoutInflater.from(activity).inflate(R.layout.act_chatfile_listview_head, null);

        headerContent = headerView.findViewById(R.id.header_content);
        addDirectoryItem = headerView.findViewById(R.id.item_add_directory);
        fileListView.setAdapter(fileAdapter);
        RecyclerViewUtils.addHeaderView(fileListView, headerView);
        RecyclerViewUtils.addFooterView(fileListView, loadMoreView.getView());

        searchRecentView = (TextView) activity.findViewById(R.id.search_recent);
        searchDocView = (TextView) activity.findViewById(R.id.search_doc);
        searchImgView = (TextView) activity.findViewById(R.id.search_img);
        searchOtherView = (TextView) activity.findViewById(R.id.search_other);
        uploadFileView = (TextView) activity.findViewById(R.id.tv_uploadfile);
        chatFileCountView = (ImageView) activity.findViewById(R.id.im_chatfile_count);
        searchRecentView.setOnClickListener(this);
        searchDocView.setOnClickListener(this);
        searchImgView.setOnClickListener(this);
        searchOtherView.setOnClickListener(this);
        uploadFileView.setOnClickListener(this);
        moveButtonLayout.setOnClickListener(this);
        deleteButtonLayout.setOnClickListener(this);
        forwardButtonLayout.setOnClickListener(this);

        chooseRecentIndicator = activity.findViewById(R.id.choose_recent);
        chooseDocIndicator = activity.findViewById(R.id.choose_doc);
        chooseImgIndicator = activity.findViewById(R.id.choose_img);
        chooseOtherIndicator = activity.findViewById(R.id.choose_other);

        chooseRecentIndicator.setBackgroundColor(activity.getResources().getColor(tabColorRes));
        chooseDocIndicator.setBackgroundColor(activity.getResources().getColor(tabColorRes));
        chooseImgIndicator.setBackgroundColor(activity.getResources().getColor(tabColorRes));
        chooseOtherIndicator.setBackgroundColor(activity.getResources().getColor(tabColorRes));
        addDirectoryItem.setOnClickListener(this);

        setupTopBar();
        setCurrentIndex(initialTab);
    }

    /**
     * Tapping the right button shows the menu as a dropdown, clears the first-use flag so
     * updateRightButton drops the red dot, and sets RESULT_OK on the activity.
     */
    protected void setupTopBar() {
        activity.getTitleBar().setTopTextColor(R.color.fc1);
        activity.getTitleBar().setTopTitle(CursorUtils.getResString(R.string.group_file));
        activity.getTitleBar().setRightBtnText(CursorUtils.getResString(R.string.more));
        refreshMenu();

        activity.getTitleBar().setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moreMenuDialog.showAsDropDown(activity.getTitleBar().getTopRightBtn());
                AppSettings.setFirstUseGroupFileMultiSelect(false);
                activity.setResult(Activity.RESULT_OK);
                updateRightButton();
                TrackUtils.reportSimple("groupfile_more");
            }
        });
        activity.getTitleBar().setTopLeftClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cancel();
            }
        });

    }

    /**
     * 1 while in bulk mode and 0 otherwise; the row click listener reads this value.
     */
    private int mode;

    /**
     * Set once the menu has switched to the bulk version; refreshMenu reads it to rebuild the same
     * menu.
     */
    private boolean bulkMenuShown = false;

    /**
     * Entering bulk mode clears the selection, disables the bottom buttons and unchecks every row.
     * Leaving it only makes rows non-checkable and hides the bar. The add-directory row shows only
     * on the document tab outside bulk mode.
     */
    public void setBulkMode(boolean bulkMode) {
        mode = bulkMode ? 1 : 0;
        if (bulkMode) {
            selectedFiles.clear();
            updateBottomButtons();
            fileListData.uncheckAll();
        }
        fileListData.setCheckable(bulkMode);
        fileAdapter.notifyDataSetChanged();
        addDirectoryItem.setVisibility(bulkMode || mCurrentIndex != TAB_DOC ? View.GONE : View.VISIBLE);
        setBottomBarVisible(bulkMode);
    }

    /**
     * Any failure sets the end footer, so scrolling won't retry, and restores the add-directory
     * row on the document tab. The empty state appears only when the failed request was a first
     * page: page 0 for the typed tabs, or a zero cursor for recent. Request type 0 shows it
     * unconditionally, and document failures show it without the upload link.
     */
    @Override
    public void onFailure(int requestType) {
        updateLoadState(mCurrentIndex, LoadMoreView.LoadState.TheEnd);
        if (mCurrentIndex == TAB_DOC) {
            addDirectoryItem.setVisibility(View.VISIBLE);
        } else {
            addDirectoryItem.setVisibility(View.GONE);
        }
        switch (requestType) {
            case 0:
                showNoFileView();
                break;
            case 1:
                if (docPage == 0) {
                    setNoFileVisible(false);
                }
                break;
            case 2:
                if (imgPage == 0) {
                    showNoFileView();
                }
                break;
            case 3:
                if (otherPage == 0) {
                    showNoFileView();
                }
                break;
            case 101:
                if (lastRecentFlag == 0 && lastRecentCount == 0) {
                    showNoFileView();
                }
                break;
        }
    }

    @Override
    public void onListLoaded(int requestType, Object userData) {
        onFilesLoaded(requestType, (List<KdFile>) userData);
    }

    /**
     * Non-empty responses are cached and advance their page counter even when another tab is
     * showing. For example, 21 documents arriving while the image tab is current grow docList and
     * make docPage 1, but leave the screen alone. Displaying, end detection and range notification
     * then follow the same rules as onRecentLoaded.
     */
    public void onFilesLoaded(int requestType, List<KdFile> files) {
        if (mCurrentIndex == TAB_DOC) {
            addDirectoryItem.setVisibility(View.VISIBLE);
        } else {
            addDirectoryItem.setVisibility(View.GONE);
        }
        noFileLayout.setVisibility(View.GONE);
        for (KdFile item : files) {
            item.setGroupId(mGroupId);
        }

        if (files != null && !files.isEmpty()) {
            switch (requestType) {
                case 1:
                    docList.addAll(files);
                    docPage++;
                    break;
                case 2:
                    imgList.addAll(files);
                    imgPage++;
                    break;
                case 3:
                    otherList.addAll(files);
                    otherPage++;
                    break;
            }
        }

        if (requestType == toRequestType(mCurrentIndex)) {
            if (files != null && !files.isEmpty()) {
                int oldCount = fileListData.getSize();
                if (mCurrentIndex == TAB_IMG) {
                    fileListData.addFiles(files, false, 1);
                } else {
                    fileListData.addFilesWithAdmin(files, false, isAdmin);
                }
                if (files.size() < PAGESIZE) {
                    onListEnd(requestType, false);
                    updateLoadState(mCurrentIndex, LoadMoreView.LoadState.TheEnd);
                } else {
                    updateLoadState(mCurrentIndex, LoadMoreView.LoadState.Idle);
                }
                if (oldCount >= PAGESIZE) {
                    notifyItemsInserted(oldCount + 1, files.size());
                } else {
                    notifyAdapter();
                }
            } else {
                onListEnd(requestType, true);
            }
        }
        // As after a recent load, the first shown row switches the menu to its bulk version.
        if (!bulkMenuShown && fileListData.getItems().size() > 0) {
            showBulkMenu();
            bulkMenuShown = true;
        }
    }

    /**
     * 99: a preview closed, so the adapter is refreshed. 100: personal files returned RESULT_OK,
     * which is forwarded before this activity closes. 101 or 103: a directory was chosen, so bulk
     * mode is left, and unless the id is "0" that directory opens with a move tip. 102: a
     * directory screen closed with RESULT_OK, which toasts its tip and reloads every tab.
     */
    @Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 99) {
            notifyAdapter();
        } else if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                activity.setResult(resultCode, data);
                activity.finish();
            }
        } else if (requestCode == 101 || requestCode == 103) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                String directoryId = data.getStringExtra("direct_directory_id");
                String directoryName = data.getStringExtra("direct_directory_name");
                if (bulkMode)
                    cancel();
                if (!directoryId.equals("0")) {
                    moveToDirectory(directoryId, directoryName, CursorUtils.getResString(R.string.move2dir) + " " + directoryName);
                }
            }
        } else if (requestCode == 102) { // 选择到某一个文件夹内退出后的返回
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    ToastUtils.showShortToast(activity, data.getStringExtra("toast_tip"));
                }
                resetLists();
            }
        }
    }


    /**
     * Request code 102 means that closing the directory screen with RESULT_OK reloads every tab
     * here.
     */
    public void moveToDirectory(String dirId, String dirName, String tips) {
        ChatDirectoryDetailActivity.startWithRefresh(activity, dirId, isAdmin, dirName, mGroupId, tips, 102);
    }


    /**
     * Tab clicks go through setCurrentIndex, which ignores the tab already shown. Forward shares
     * selectedFiles as they stand, without leaving bulk mode.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.move_btn:
                showMoveConfirm();
                break;
            case R.id.search_recent:
                TrackUtils.reportWithLabel(null, "groupfile_tab_all");
                setCurrentIndex(TAB_RECENT);
                break;
            case R.id.search_doc:
                setCurrentIndex(TAB_DOC);
                break;
            case R.id.search_img:
                TrackUtils.reportWithLabel(null, "groupfile_tab_pic");
                setCurrentIndex(TAB_IMG);
                break;
            case R.id.search_other:
                TrackUtils.reportWithLabel(null, "groupfile_tab_other");
                setCurrentIndex(TAB_OTHER);
                break;
            case R.id.delete_btn:
                TrackUtils.reportSimple("groupfile_batch_delete");
                showDeleteConfirm();
                break;
            case R.id.forward_btn:
                TrackUtils.reportSimple("groupfile_batch_forwarding");
                IntentHelper.shareFiles(activity, selectedFiles, false, true);
                break;
            case R.id.item_add_directory:
                TrackUtils.reportWithLabel(null, "groupfile_newfolder");
                showCreateDirectoryDialog();
                break;
            case R.id.tv_uploadfile:
                TrackUtils.reportWithLabel(null, "groupfile_upload_max");
                openPersonalFiles();
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // Cancels the presenter's pending request when the fragment's view is destroyed.
        filePresenter.cancelRequest();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cancel();
            handled = true;
        } else {
            handled = false;
        }
        return handled;
    }

    /**
     * Draws dividers under list rows and adds grid spacing on the image tab; it reads the outer
     * fragment's mCurrentIndex and gridLayoutManager each time.
     */
    public class DividerDecoration extends RecyclerView.ItemDecoration {

        private Drawable mDivider;
        private int edgeSpacing;

        public DividerDecoration(Context context, int dividerId) {
            mDivider = context.getResources().getDrawable(dividerId);
            edgeSpacing = AppUtils.dpToPx(context, 4);
        }

        /**
         * Draws under the attached children from index 1 to childCount - 3, so the first and last
         * two attached children get no line. For example, 10 attached children get lines under
         * children 1 to 7. Each line spans the child's width plus margins plus the drawable's
         * intrinsic width.
         */
        public void drawHorizontal(Canvas c, RecyclerView parent) {
            int childCount = parent.getChildCount();

            for (int i = 1; i < childCount - 2; i++) {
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
        public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
            int spanCount = gridLayoutManager.getSpanCount();
            int itemCount = parent.getAdapter().getItemCount();
            if (itemPosition == 0 || itemPosition + 1 == itemCount) {
                // 顶部Item 底部Item 不画Decoration 不设置补白
            } else if (GroupFileFragment2.this.TAB_IMG != mCurrentIndex) {
                outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
            } else {
                outRect.bottom = edgeSpacing;
                if (itemPosition % spanCount == 0) {
                    outRect.left = edgeSpacing;
                    outRect.right = edgeSpacing;
                } else {
                    outRect.left = edgeSpacing;
                    outRect.right = 0;
                }
            }
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            if (GroupFileFragment2.this.TAB_IMG != mCurrentIndex) {
                drawHorizontal(c, parent);
            }
        }
    }
}
