/*
 * Shows one of the user's file collections (uploaded, downloaded, collected, or every file
 * uploaded to a group) as a paged RecyclerView list, split into document, image and other tabs
 * except for the all-files source, which has a single list. Tab switches and scrolling to the
 * footer build a DocQueryRequest and hand it to FileListPresenter; results come back through
 * onListLoaded into onPageLoaded, which appends to the tab's own list, advances that tab's page
 * counter and, for tabbed sources outside WPS sharing, caches the page. When a request fails and
 * nothing is shown, the cached pages are requested instead and arrive in onLoaded. In select mode,
 * checked positions are kept per tab and sendSelectedFiles returns the chosen files to the hosting
 * activity as its result. The constructor must run before initViews, and initViews before any
 * layout, because the span lookup and most helpers use views and the adapter that initViews
 * creates.
 */
package com.melvenix.android.ui.groupfile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.config.SessionConfig;
import com.melvenix.android.prefs.TeamSettings;
import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.domain.KdFile;
import com.melvenix.android.ui.activity.MultiImagesFrameActivity;
import com.melvenix.android.ui.adapter.FileItemAdapter;
import com.melvenix.android.ui.adapter.FileListAdapter;
import com.melvenix.android.ui.adapter.RecyclerViewUtils;
import com.melvenix.android.ui.filemodel.BaseItem;
import com.melvenix.android.ui.filemodel.FileItem;
import com.melvenix.android.ui.filemodel.FileList;
import com.melvenix.android.ui.holder.BaseHolder.OnFileItemClickListener;
import com.melvenix.android.ui.presenter.FileListPresenter;
import com.melvenix.android.ui.view2.LoadMoreView;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.eas.eclite.message.openserver.DocQueryRequest;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.ui.FilePreviewActivity;
import com.dornemex.eas.eclite.ui.MyFileListActivity;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.dornemex.eas.eclite.ui.util.FileShareHelper;
import com.dornemex.eas.eclite.ui.image.util.ImageUtils;
import com.welrirex.imagechoose.util.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class FileListFragment extends BaseFileFragment implements View.OnClickListener, FileListPresenter.FileRequestCallback, FileListPresenter.FileListResultListener {

    private MyFileListActivity activity;

    private RecyclerView fileRecyclerView;
    private FileListAdapter fileAdapter;
    private LoadMoreView loadMoreView;

    private View headerContent;

    private TextView searchDocText;
    private TextView searchImgText;
    private TextView searchOtherText;

    private View chooseDocIndicator;
    private View chooseImgIndicator;
    private View chooseOtherIndicator;

    private ImageView noFileImage;
    private LinearLayout contentLayout;
    private TextView noFileHintText;

    /**
     * Decides which endpoint buildRequest queries and which empty-list hint is shown; fixed for
     * the fragment's lifetime.
     */
    private SourceType sourceType;
    /**
     * Starts as TYPE_NONE so the first switchTab call from initViews always differs from it and
     * loads a tab; updateTabUi is the only place it changes.
     */
    private TabType currentTab = TabType.TYPE_NONE;

    /**
     * Read from the "selectFileMode" intent extra; when true, row taps toggle selection instead of
     * opening the file, and the send buttons stay visible.
     */
    private boolean selectMode;
    /**
     * Read from the "wpsShare" intent extra; when true, requests are filtered by the share file
     * extension, pages are not cached, and a tapped file is returned to the caller instead of
     * being previewed.
     */
    private boolean wpsShare;

    /**
     * Set by onLoadFinished once a tab's last page has arrived, so switching back to that tab
     * shows the end footer instead of allowing another load.
     */
    private boolean docLoaded;
    private boolean imgLoaded;
    private boolean otherLoaded;
    private boolean allLoaded;

    private LinearLayout sendFileLayout;
    private TextView sendFileButton, sendFileSecretButton;

    /**
     * Page size sent with every request and also the end-of-list test: a page with fewer than 21
     * files means there is nothing more to fetch.
     */
    private final int PAGESIZE = 21;
    /**
     * Only used by updateFooter: the end-of-list text appears when more than 8 items are shown,
     * otherwise the footer text is blanked.
     */
    private final int pageSizeUnused = 8;
    private KdFile groupEntity;
    private Person currentUser;

    private FileListPresenter presenter;

    /**
     * The list currently on screen; its item list is handed to the adapter in initViews, so
     * changes here appear after an adapter notify call. It is rebuilt from the per-tab lists on
     * every tab switch.
     */
    private FileList fileDataList;

    /**
     * Every file fetched so far for each tab, in fetch order; selection positions index into these
     * lists, and a tab is refetched from page 1 only when its list is empty.
     */
    private List<KdFile> docFiles;
    private List<KdFile> imgFiles;
    private List<KdFile> otherFiles;
    private List<KdFile> allFiles;

    /**
     * Next page to request per tab; starts at 1, is incremented in onPageLoaded for each non-empty
     * page, and is reset to 1 by switchTab when the tab has no files yet.
     */
    private int docPage = 1;
    private int imgPage = 1;
    private int otherPage = 1;
    private int allPage = 1;

    /**
     * Both are created here and reused: the decoration adds spacing only on the image tab, and the
     * single GridLayoutManager has its span count switched between 3 and 1 by updateTabUi.
     */
    private RecyclerView.ItemDecoration itemDecoration;
    private GridLayoutManager gridLayoutManager;

    /**
     * Only stores state and creates helpers; no views are touched here, so initViews has to be
     * called afterwards before anything is shown.
     */
    public FileListFragment(MyFileListActivity activity, SourceType sourceType, KdFile groupEntity, Person currentUser) {
        this.activity = activity;
        this.sourceType = sourceType;

        // The flags come from the hosting activity's intent and default to false when absent.
        this.selectMode = activity.getIntent().getBooleanExtra("selectFileMode", false);
        this.wpsShare = activity.getIntent().getBooleanExtra("wpsShare", false);

        this.groupEntity = groupEntity;
        this.currentUser = currentUser;

        // 初始化Presenter
        presenter = new FileListPresenter();
        presenter.setResultListener(this);
        presenter.setCallback(this);
        // 初始化数据容器
        fileDataList = new FileList(selectMode);
        docFiles = new ArrayList<>();
        imgFiles = new ArrayList<>();
        otherFiles = new ArrayList<>();
        allFiles = new ArrayList<>();

        itemDecoration = new GridSpacingDecoration(this.activity);
        gridLayoutManager = new GridLayoutManager(this.activity, 3);

        // Header and footer positions span the whole row, every file spans one cell, so the image
        // tab shows three files per row and other tabs one. fileAdapter is read lazily here, so it
        // must be assigned in initViews before the first layout pass.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return (fileAdapter.isHeader(position) || fileAdapter.isFooter(position)) ? gridLayoutManager.getSpanCount() : 1;
            }
        });
    }

    /**
     * Reads the footer's current state; the scroll listener uses it to avoid starting a load while
     * one is running or after the end was reached.
     */
    private LoadMoreView.LoadState getLoadState() {
        return loadMoreView.getState();
    }

    /**
     * Hides the list area and shows the empty image and hint text chosen for the current source;
     * switchTab undoes this when the tab changes.
     */
    private void showNoFileView() {
        contentLayout.setVisibility(View.GONE);
        noFileImage.setVisibility(View.VISIBLE);
        noFileHintText.setVisibility(View.VISIBLE);
        noFileHintText.setText(getNoFileHintRes(sourceType));
    }


    /**
     * First half of the cache key; TYPE_ALL has no tag, and onPageLoaded never caches all-files
     * pages.
     */
    private String getSourceTag() {
        String tag = "";
        switch (sourceType) {
            case TYPE_UPLOAD:
                tag = "upload";
                break;
            case TYPE_DOWNLOAD:
                tag = "download";
                break;
            case TYPE_COLLECT:
                tag = "collect";
                break;
        }
        return tag;
    }

    /**
     * Maps the source to the empty-list message; each of the four source types has its own string.
     */
    private int getNoFileHintRes(SourceType sourceType) {
        int hintRes = 0;
        switch (sourceType) {
            case TYPE_UPLOAD:
                hintRes = R.string.file_no_upload;
                break;
            case TYPE_DOWNLOAD:
                hintRes = R.string.file_no_download;
                break;
            case TYPE_COLLECT:
                hintRes = R.string.file_no_collection;
                break;
            case TYPE_ALL:
                hintRes = R.string.file_no_persons;
                break;
        }
        return hintRes;
    }

    /**
     * Reselecting the current tab does nothing. Otherwise the tab UI is updated first because
     * updateTabUi assigns currentTab, which the loads below then read, and any empty view left by
     * the previous tab is hidden.
     */
    private void switchTab(TabType tabType) {
        if (currentTab != tabType) {

            updateTabUi(tabType);
            contentLayout.setVisibility(View.VISIBLE);
            noFileImage.setVisibility(View.GONE);
            noFileHintText.setVisibility(View.GONE);

            switch (tabType) {
                case TYPE_DOC:
                    // An empty tab list means the tab was never loaded or its load returned
                    // nothing, so it restarts from page 1; loadFileList clears the visible list
                    // for that first page.
                    if (docFiles == null || docFiles.isEmpty()) {
                        docPage = 1;
                        loadFileList(createRequest(currentTab), currentTab);
                    } else {
                        // A cached tab is redisplayed without a request, and the tab's saved
                        // checked positions are applied again so selections survive tab switches.
                        fileDataList.clear();
                        fileDataList.addFilesAndCheckAt(docFiles, selectedDocPositions);
                        fileAdapter.notifyDataSetChanged();
                        // With isEmpty false, onLoadFinished only sets the end footer and cannot
                        // show the empty view; an unfinished tab gets an Idle footer so scrolling
                        // to it can fetch the next page.
                        if (docLoaded) {
                            onLoadFinished(getRequestCode(tabType), false);
                        } else {
                            updateFooter(tabType, LoadMoreView.LoadState.Idle);
                        }
                    }
                    break;
                case TYPE_IMG:
                    if (imgFiles == null || imgFiles.isEmpty()) {
                        imgPage = 1;
                        loadFileList(createRequest(currentTab), currentTab);
                    } else {
                        fileDataList.clear();
                        // Image files are added through the typed variant with type 3, matching
                        // the three-column grid layout of this tab.
                        fileDataList.addFilesWithTypeAndCheckedAt(imgFiles, selectedImgPositions, 3);
                        fileAdapter.notifyDataSetChanged();
                        if (imgLoaded) {
                            onLoadFinished(getRequestCode(tabType), false);
                        } else {
                            updateFooter(tabType, LoadMoreView.LoadState.Idle);
                        }
                    }
                    break;
                case TYPE_OTHER:
                    if (otherFiles == null || otherFiles.isEmpty()) {
                        otherPage = 1;
                        loadFileList(createRequest(currentTab), currentTab);
                    } else {
                        fileDataList.clear();
                        fileDataList.addFilesAndCheckAt(otherFiles, selectedOtherPositions);
                        fileAdapter.notifyDataSetChanged();
                        if (otherLoaded) {
                            onLoadFinished(getRequestCode(tabType), false);
                        } else {
                            updateFooter(tabType, LoadMoreView.LoadState.Idle);
                        }
                    }
                    break;
                // The all-files tab behaves like the others but uses its own list, page counter
                // and selection list.
                case TYPE_ALL:
                    if (allFiles == null || allFiles.isEmpty()) {
                        allPage = 1;
                        loadFileList(createRequest(currentTab), currentTab);
                    } else {
                        fileDataList.clear();
                        fileDataList.addFilesAndCheckAt(allFiles, selectedAllPositions);
                        fileAdapter.notifyDataSetChanged();
                        if (allLoaded) {
                            onLoadFinished(getRequestCode(tabType), false);
                        } else {
                            updateFooter(tabType, LoadMoreView.LoadState.Idle);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Sets the footer state; only the TheEnd state also changes the footer text, picking the
     * picture wording for the image tab and the file wording for the rest.
     */
    private void updateFooter(TabType tabType, LoadMoreView.LoadState state) {
        loadMoreView.setState(state);
        if (LoadMoreView.LoadState.TheEnd == state) {
            // the "no more" text is only shown once the list is long enough
            if (fileDataList.getSize() > pageSizeUnused) {
                if (TabType.TYPE_IMG == tabType) {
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
     * Marks the footer as Loading before sending, which also blocks the scroll listener from
     * sending a second request for the same page.
     */
    private void loadFileList(DocQueryRequest request, TabType tabType) {
        updateFooter(tabType, LoadMoreView.LoadState.Loading);
        // Only a first-page load empties the visible list (and the tab's own list, which may
        // hold cached rows); later pages append to what is shown.
        if (getPageIndex(tabType) <= 1) {
            getTabFiles(tabType).clear();
            fileDataList.clear();
            fileAdapter.notifyDataSetChanged();
        }
        // The request code (5 to 8) identifies the tab, so the response can be routed in
        // onPageLoaded even after the user has switched tabs.
        presenter.sendRequest(request, getRequestCode(tabType));
    }

    /**
     * Builds the endpoint-specific part of a query for the given source; createRequest adds the
     * page index and tab filter. Every source gets 21 rows per page, descending order and the
     * user's network id.
     */
    private DocQueryRequest buildRequest(SourceType sourceType) throws JSONException {
        DocQueryRequest request = null;
        switch (sourceType) {
            case TYPE_UPLOAD:
                // Uploaded files come from the user's document box "0" with sort order 1 and no
                // filter.
                request = new DocQueryRequest("/docrest/doc/user/myDocs");
                request.setDocBoxId("0");
                request.setFilter(null);
                request.setSort(1);
                // While sharing to WPS, the three personal sources are limited to the extensions
                // held in the share_file_ext string resource.
                if (wpsShare) {
                    request.setFileExt(CursorUtils.getResString(R.string.share_file_ext));
                }
                break;
            case TYPE_DOWNLOAD:
                // Downloaded and collected files share one endpoint and differ only by the type
                // value, "download" or "stow".
                request = new DocQueryRequest("/docrest/doc/user/showmydoc");
                request.setType("download");
                if (wpsShare) {
                    request.setFileExt(CursorUtils.getResString(R.string.share_file_ext));
                }
                break;
            case TYPE_COLLECT:
                request = new DocQueryRequest("/docrest/doc/user/showmydoc");
                request.setType("stow");
                if (wpsShare) {
                    request.setFileExt(CursorUtils.getResString(R.string.share_file_ext));
                }
                break;
            case TYPE_ALL:
                // Lists files uploaded to a group; the thread id and the uploader id are added
                // only when the group entity and current user were supplied.
                request = new DocQueryRequest("/docrest/doc/user/showalluploadfile");
                if (groupEntity != null)
                    request.setThreadId(groupEntity.getGroupId());
                if (currentUser != null)
                    request.setDedicatorId(currentUser.wbUserId);
                break;
        }
        if (request != null) {
            request.setPageSize(PAGESIZE);
            request.setDesc(true);
            request.setNetworkId(UserPrefs.getNetworkId());
        }
        return request;
    }

    /**
     * Used only when sharing and the file has no local copy yet; the preview is asked to start
     * downloading and is opened for a result with request code 4.
     */
    private void openFilePreview(KdFile kdFile, int requestCode) {
        Intent toIntent = new Intent(activity, FilePreviewActivity.class);
        toIntent.putExtra("previewfile", kdFile);
        toIntent.putExtra("wpsShare", wpsShare);
        toIntent.putExtra("startDownload", true);
        activity.startActivityForResult(toIntent, requestCode);
    }

    /**
     * Highlights the chosen tab's indicator and text colour, sets three columns for images and one
     * otherwise, and reassigns the layout manager so the list lays out again with the new span
     * count.
     */
    private void updateTabUi(TabType tabType) {
        chooseDocIndicator.setVisibility(tabType == TabType.TYPE_DOC ? View.VISIBLE : View.INVISIBLE);
        chooseImgIndicator.setVisibility(tabType == TabType.TYPE_IMG ? View.VISIBLE : View.INVISIBLE);
        chooseOtherIndicator.setVisibility(tabType == TabType.TYPE_OTHER ? View.VISIBLE : View.INVISIBLE);

        searchDocText.setTextColor(activity.getResources().getColor(tabType == TabType.TYPE_DOC ? R.color.fc5 : R.color.fc2));
        searchImgText.setTextColor(activity.getResources().getColor(tabType == TabType.TYPE_IMG ? R.color.fc5 : R.color.fc2));
        searchOtherText.setTextColor(activity.getResources().getColor(tabType == TabType.TYPE_OTHER ? R.color.fc5 : R.color.fc2));

        if (TabType.TYPE_IMG == tabType) {
            gridLayoutManager.setSpanCount(3);
            fileRecyclerView.setLayoutManager(gridLayoutManager);
        } else {
            gridLayoutManager.setSpanCount(1);
            fileRecyclerView.setLayoutManager(gridLayoutManager);
        }
        // Assigned last; switchTab relies on currentTab already naming the new tab once this
        // returns.
        currentTab = tabType;
    }

    /**
     * Any exception while building, including the JSONException from buildRequest, is printed and
     * yields a null request.
     */
    private DocQueryRequest createRequest(TabType tabType) {
        DocQueryRequest request = null;
        try {
            request = buildRequest(sourceType);
            if (request != null) {
                request.setPageIndex(getPageIndex(tabType));
                // The tab filter code is 0 for documents, 1 for images and 4 for other files;
                // TYPE_ALL gets -1.
                request.setQryType(getPageSizeCode(tabType));
            }
        } catch (Exception e) {
            e.printStackTrace();
            request = null;
        }
        return request;
    }

    /**
     * Used by the scroll listener; since onPageLoaded has already advanced the page counter, this
     * asks for the next page and appends rather than clearing.
     */
    private void reloadTab(TabType tabType) {
        loadFileList(createRequest(tabType), tabType);
    }

    private int getPageSizeCode(TabType tabType) {
        int code = -1;
        switch (tabType) {
            case TYPE_DOC:
                code = 0;
                break;
            case TYPE_IMG:
                code = 1;
                break;
            case TYPE_OTHER:
                code = 4;
                break;
        }
        return code;
    }

    /**
     * Returns the next page to request for the tab; TYPE_NONE falls back to page 1.
     */
    private int getPageIndex(TabType tabType) {
        int code = 1;
        switch (tabType) {
            case TYPE_DOC:
                code = docPage;
                break;
            case TYPE_IMG:
                code = imgPage;
                break;
            case TYPE_OTHER:
                code = otherPage;
                break;
            case TYPE_ALL:
                code = allPage;
                break;
        }
        return code;
    }

    /**
     * Codes 5, 6, 7 and 8 stand for the document, image, other and all tabs in every request and
     * callback; TYPE_NONE maps to -1, which matches no callback.
     */
    private int getRequestCode(TabType tabType) {
        int code = -1;
        switch (tabType) {
            case TYPE_DOC:
                code = 5;
                break;
            case TYPE_IMG:
                code = 6;
                break;
            case TYPE_OTHER:
                code = 7;
                break;
            case TYPE_ALL:
                code = 8;
                break;
        }
        return code;
    }

    /**
     * Flips the check state of a visible row and records or drops its position in the current
     * tab's selection list.
     */
    private void toggleSelection(int pos) {

        if (getSelectedPositions().contains(pos)) {
            // The Integer cast makes List.remove remove the value pos rather than the element at
            // index pos; with selections [5, 2], removing 2 must drop the value 2, not the
            // out-of-range index 2.
            getSelectedPositions().remove((Integer) pos);
            fileDataList.getItem(pos).setChecked(false);
        } else {
            getSelectedPositions().add(pos);
            fileDataList.getItem(pos).setChecked(true);
        }
    }

    /**
     * Cache keys join the source tag and the tab suffix, for example "download" plus "img" gives
     * "downloadimg".
     */
    private String getCacheKey(TabType tabType) {
        return getSourceTag() + getTabSuffix(tabType);
    }

    /**
     * Asks the presenter for cached files under this key; the answer arrives in onLoaded or
     * onLoadFail.
     */
    private void requestFileList(String cacheKey) {
        presenter.loadFiles(cacheKey, wpsShare);
    }

    private String getTabSuffix(TabType tabType) {
        String suffix = "";
        switch (tabType) {
            case TYPE_DOC:
                suffix = "doc";
                break;
            case TYPE_IMG:
                suffix = "img";
                break;
            case TYPE_OTHER:
                suffix = "other";
                break;
        }
        return suffix;
    }

    /**
     * Hands one page of files to the presenter for storage under the key, so onFailure can show it
     * later when the network request fails.
     */
    private void cacheFiles(List<KdFile> list, String cacheKey) {
        presenter.saveFiles(list, cacheKey);
    }

    /**
     * Opens a swipeable gallery over every image currently shown, starting at the tapped one. Each
     * visible item is treated as a FileItem, and only files whose extension maps to the big image
     * tip icon are included.
     */
    private void showImageGallery(KdFile file) {
        if (!fileDataList.isEmpty()) {
            ArrayList<ru.truba.touchgallery.model.PhotoInfo> photoInfos = new ArrayList<>();
            int index = -1;
            for (BaseItem item : fileDataList.getItems()) {
                KdFile fileTmp = ((FileItem) item).getFile();
                if (fileTmp == null) continue;
                int fileImageType = ImageUtils.getFileTipResId(fileTmp.getFileExt(), false);
                if (fileImageType == R.drawable.file_tip_img_big) {
                    ru.truba.touchgallery.model.PhotoInfo ixFileMessage = new ru.truba.touchgallery.model.PhotoInfo();
                    ixFileMessage.idOnServer = fileTmp.getFileId();
                    // GIFs are flagged by extension, ignoring case, so ".GIF" also counts.
                    if (fileTmp.getFileExt().toLowerCase().endsWith("gif")) {
                        ixFileMessage.isGifType = 1;
                    } else {
                        ixFileMessage.isGifType = 0;
                    }
                    ixFileMessage.mSize = fileTmp.getFileLength();
                    ixFileMessage.fromServer = 1;

                    photoInfos.add(ixFileMessage);
                    // The start index is the tapped file's position among images only; with files
                    // [doc, img A, img B] and a tap on B, the index is 1.
                    if (file.getFileId().equals(fileTmp.getFileId())) {
                        index = photoInfos.size() - 1;
                    }
                }
            }
            // If the tapped file was not found among the images, no gallery is opened.
            if (index >= 0) {
                MultiImagesFrameActivity.launchWithColleague(activity, "", photoInfos, index, false, false);
            }
        }
    }

    /**
     * Null files are ignored. When sharing, a file already stored locally is returned at once as
     * the activity result and the activity finishes; otherwise it is previewed and downloaded
     * first.
     */
    private void onFileClicked(KdFile file) {
        if (file != null) {
            if (wpsShare) {
                String sharePath = FileShareHelper.getLocalFilePath(file);
                if (sharePath != null) {
                    Intent data = new Intent();
                    data.putExtra("extra_share_file", sharePath);
                    activity.setResult(Activity.RESULT_OK, data);
                    activity.finish();
                } else {
                    openFilePreview(file, 4);
                }
            } else {
                // Outside sharing, images open in the gallery and all other files in the preview
                // screen.
                int fileImageType = ImageUtils.getFileTipResId(file.getFileExt(), false);
                if (fileImageType == R.drawable.file_tip_img_big) {
                    showImageGallery(file);
                } else {
                    openFilePreviewActivity(file);
                }
            }
        }
    }

    /**
     * Plain preview without waiting for a result; the encrypted flag is added only when a current
     * user was supplied.
     */
    private void openFilePreviewActivity(KdFile kdFile) {
        Intent toIntent = new Intent(activity, FilePreviewActivity.class);
        toIntent.putExtra("previewfile", kdFile);
        if (currentUser != null) {
            toIntent.putExtra("Extra_File_Is_Encrypted", kdFile.isEncrypted());
        }
        activity.startActivity(toIntent);
    }

    /**
     * Ends loading for one tab: the footer goes to the end state and the tab is marked fully
     * loaded. The empty view is shown only when the first page came back empty, so an empty later
     * page just ends the list.
     */
    private void onLoadFinished(int requestCode, boolean isEmpty) {
        updateFooter(currentTab, LoadMoreView.LoadState.TheEnd);
        switch (requestCode) {
            case 5:
                if (docPage == 1 && isEmpty)
                    showNoFileView();
                docLoaded = true;
                break;
            case 6:
                if (imgPage == 1 && isEmpty)
                    showNoFileView();
                imgLoaded = true;
                break;
            case 7:
                if (otherPage == 1 && isEmpty)
                    showNoFileView();
                otherLoaded = true;
                break;
            case 8:
                if (allPage == 1 && isEmpty)
                    showNoFileView();
                allLoaded = true;
                break;
        }
    }

    /**
     * Loads the next page when the user stops scrolling with the footer, which is the last adapter
     * position, in view.
     */
    RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // No load while a request is pending or after the tab reached its end; this also stops
            // repeated requests from several idle events.
            if (getLoadState() == LoadMoreView.LoadState.Loading || getLoadState() == LoadMoreView.LoadState.TheEnd) {
                return;
            }
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            int visibleItemCount = layoutManager.getChildCount();
            int totalItemCount = layoutManager.getItemCount();
            // With 21 files plus header and footer the adapter has 23 positions, so the next page
            // loads only when position 22, the footer, is the last visible one.
            if (visibleItemCount > 0 && newState == RecyclerView.SCROLL_STATE_IDLE && lastVisiblePosition == totalItemCount - 1) {
                reloadTab(currentTab);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // The last visible position is recorded only while the network is available, so
            // without a connection it keeps its old value and idle events do not reach the footer
            // again.
            if (SessionConfig.isNetworkAvailable()) {
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                // GridLayoutManager is a subclass of LinearLayoutManager, so the fragment's grid
                // layout is handled by this branch.
                if (layoutManager instanceof LinearLayoutManager) {
                    lastVisiblePosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                } else if (layoutManager instanceof GridLayoutManager) {
                    lastVisiblePosition = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
                }
            }
        }
    };
    private int lastVisiblePosition;

    /**
     * Returns the selection list of the current tab; TYPE_ALL and TYPE_NONE both use the all-files
     * list.
     */
    public List<Integer> getSelectedPositions() {
        switch (currentTab) {
            case TYPE_DOC:
                return selectedDocPositions;
            case TYPE_IMG:
                return selectedImgPositions;
            case TYPE_OTHER:
                return selectedOtherPositions;
        }
        return selectedAllPositions;
    }


    @Override
    public void onPagedResult(int requestCode, Object o, int totalCount, int errCode) {
        onItemsLoadedList(requestCode, (List<KdFile>) o, totalCount, errCode);
    }

    @Override
    public void onResult(int requestCode, Object data1, Object data2) {
        onItemsUpdatedList(requestCode, (List<KdFile>) data1, (List<KdFile>) data2);
    }

    public void onItemsLoadedList(int requestCode, List<KdFile> files, int totalCount, int errCode) {

    }

    public void onItemsUpdatedList(int requestCode, List<KdFile> files1, List<KdFile> files2) {

    }

    /**
     * Positions checked in each tab, stored as indexes into the visible list; sendSelectedFiles
     * reads them as indexes into the matching tab list, which relies on the two lists keeping the
     * same order.
     */
    private List<Integer> selectedDocPositions = new ArrayList<>();
    private List<Integer> selectedImgPositions = new ArrayList<>();
    private List<Integer> selectedOtherPositions = new ArrayList<>();
    private List<Integer> selectedAllPositions = new ArrayList<>();

    /**
     * Routes taps from list rows: the check views always toggle selection, the image view always
     * opens the file, and a tap elsewhere toggles in select mode or opens the file otherwise.
     */
    private OnFileItemClickListener itemClickListener = new OnFileItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // Ignores taps on positions outside the visible list, such as clicks that arrive after
            // the list was cleared.
            if (fileDataList.isEmpty() || position >= fileDataList.getSize()) return;
            KdFile file = fileDataList.getFile(position);
            switch (view.getId()) {
                case R.id.item_check:
                case R.id.left_check_icon:
                    toggleSelection(position);
                    break;
                case R.id.item_image:
                    onFileClicked(file);
                    break;
                default:
                    if (selectMode) {
                        toggleSelection(position);
                    } else {
                        onFileClicked(file);
                    }
                    break;
            }
        }
    };

    /**
     * Reused for each page before it is handed to the presenter for caching; it is cleared first
     * so only the newest page is passed.
     */
    private List<KdFile> pendingCacheList = new ArrayList<>();

    /**
     * Looks up all views in the activity's layout, builds the adapter chain with header and
     * footer, configures which controls are shown, and opens the first tab, which starts the first
     * request.
     */
    @Override
    public void initViews() {
        fileRecyclerView = (RecyclerView) activity.findViewById(R.id.fileListRv);
        fileRecyclerView.setOnScrollListener(mOnScrollListener);
        fileRecyclerView.addItemDecoration(itemDecoration);

        // The inner adapter gets the visible list's own item list, and FileListAdapter wraps it to
        // add the header and footer positions that the span lookup and scroll logic account for.
        FileItemAdapter adapter = new FileItemAdapter(activity, itemClickListener);
        adapter.setItems(fileDataList.getItems());
        fileAdapter = new FileListAdapter(adapter);

        loadMoreView = new LoadMoreView(activity);
        loadMoreView.setTextColor(activity.getResources().getColor(R.color.fc2));

        View headView = LayoutInflater.from(activity).inflate(R.layout.act_chatfile_listview_head, null);
        headerContent = headView.findViewById(R.id.header_content);
        fileRecyclerView.setAdapter(fileAdapter);
        // The header occupies adapter position 0 and the footer the last position; onPageLoaded's
        // insertion offset and the spacing decoration both depend on this.
        RecyclerViewUtils.addHeaderView(fileRecyclerView, headView);
        RecyclerViewUtils.addFooterView(fileRecyclerView, loadMoreView.getView());

        searchDocText = (TextView) activity.findViewById(R.id.search_doc);
        searchImgText = (TextView) activity.findViewById(R.id.search_img);
        searchOtherText = (TextView) activity.findViewById(R.id.search_other);

        searchDocText.setOnClickListener(this);
        searchImgText.setOnClickListener(this);
        searchOtherText.setOnClickListener(this);

        chooseDocIndicator = activity.findViewById(R.id.choose_doc);
        chooseImgIndicator = activity.findViewById(R.id.choose_img);
        chooseOtherIndicator = activity.findViewById(R.id.choose_other);

        contentLayout = (LinearLayout) activity.findViewById(R.id.content_layout);

        noFileHintText = (TextView) activity.findViewById(R.id.no_file_hint_text);

        sendFileLayout = (LinearLayout) activity.findViewById(R.id.linear_sendfile);
        noFileImage = (ImageView) activity.findViewById(R.id.no_file_image);
        sendFileButton = (TextView) activity.findViewById(R.id.myfile_sendFileBtn);
        sendFileSecretButton = (TextView) activity.findViewById(R.id.myfile_sendFileBtn_secret);
        sendFileButton.setOnClickListener(this);
        sendFileSecretButton.setOnClickListener(this);
        // Send buttons are only useful for picking files, so they are hidden outside select mode.
        if (!selectMode) {
            sendFileLayout.setVisibility(View.GONE);
        }
        // The encrypted send button appears only when the WPS feature is enabled and the
        // "extra_show_secfile" extra is true or absent; otherwise the plain button gets the
        // alternative send text and the divider is hidden.
        if (!(TeamSettings.isWpsFeature() && activity.getIntent().getBooleanExtra("extra_show_secfile", true))) {
            sendFileButton.setText(CursorUtils.getResString(R.string.act_multi_image_choose_tv_send_image_text));
            sendFileSecretButton.setVisibility(View.GONE);
            activity.findViewById(R.id.view_divide).setVisibility(View.GONE);
        }
        // The tab header and search bar are shown only for the three personal sources outside
        // sharing; the all-files source and share mode show a single untabbed list.
        if (sourceType != SourceType.TYPE_ALL && !wpsShare) {
            headerContent.setVisibility(View.VISIBLE);
        } else {
            activity.findViewById(R.id.search_layout).setVisibility(View.GONE);
            headerContent.setVisibility(View.GONE);
        }

        // The all-files source opens its single tab, every other source starts on documents.
        if (sourceType == SourceType.TYPE_ALL) {
            switchTab(TabType.TYPE_ALL);
        } else {
            switchTab(TabType.TYPE_DOC);
        }
    }

    private final String uploadTag = "upload";
    private final String downloadTag = "download";
    private final String collectTag = "collect";
    private final String docTag = "doc";
    private final String imgTag = "img";
    private final String otherTag = "other";


    /**
     * Receives cached files after a failed request. Results for a key other than the current tab's
     * are dropped, so a late cache answer cannot fill the wrong tab.
     */
    @Override
    public void onLoaded(String cacheKey, List<KdFile> files) {
        String desKey = getCacheKey(currentTab);
        // Cached files are appended both to the tab's own list and to the visible list, in the
        // same order, so selection positions keep matching.
        if (desKey.equals(cacheKey)) {
            if (files != null) {
                getTabFiles(currentTab).addAll(files);
            }
            if (currentTab == TabType.TYPE_IMG) {
                fileDataList.addFilesWithType(files, 3);
            } else {
                fileDataList.addFiles(files);
            }
            // If the cache held nothing for this tab, the empty view is shown instead of an empty
            // list.
            if (!fileDataList.isEmpty()) {
                fileAdapter.notifyDataSetChanged();
            } else {
                showNoFileView();
            }
        }
    }

    /**
     * Returns the list of fetched files for a tab; TYPE_ALL and TYPE_NONE both map to the
     * all-files list.
     */
    private List<KdFile> getTabFiles(TabType tabType) {
        switch (tabType) {
            case TYPE_DOC:
                return docFiles;
            case TYPE_IMG:
                return imgFiles;
            case TYPE_OTHER:
                return otherFiles;
        }
        return allFiles;
    }

    /**
     * Collects every selected file from all four tabs, marks each with the encrypted flag passed
     * in, and returns them to the caller as the activity result before finishing; with nothing
     * selected it only shows a toast.
     */
    public void sendSelectedFiles(boolean isEncrypted) {
        if (selectedDocPositions.isEmpty() && selectedImgPositions.isEmpty()
                && selectedOtherPositions.isEmpty() && selectedAllPositions.isEmpty()) {
            ToastUtils.showShortToast(activity, activity.getString(R.string.toast_38));
        } else {
            List<KdFile> fileList = new ArrayList<>();
            // Positions are read as indexes into each tab's own list; the encrypted flag is
            // written onto the shared KdFile objects themselves.
            for (int i : selectedDocPositions) {
                KdFile file = docFiles.get(i);
                file.setEncrypted(isEncrypted);
                fileList.add(file);
            }
            for (int i : selectedImgPositions) {
                KdFile file = imgFiles.get(i);
                file.setEncrypted(isEncrypted);
                fileList.add(file);
            }
            for (int i : selectedOtherPositions) {
                KdFile file = otherFiles.get(i);
                file.setEncrypted(isEncrypted);
                fileList.add(file);
            }
            for (int i : selectedAllPositions) {
                KdFile file = allFiles.get(i);
                file.setEncrypted(isEncrypted);
                fileList.add(file);
            }
            Intent data = new Intent();
            // The list goes into the intent as a Serializable extra under "fileList".
            data.putExtra("fileList", (Serializable) fileList);
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
        }
    }

    /**
     * Ends the footer spinner for the failed request; for personal sources with nothing on screen,
     * the current tab's cached pages are requested instead.
     */
    @Override
    public void onFailure(int requestCode) {
        updateFooter(currentTab, LoadMoreView.LoadState.TheEnd);
        if (sourceType != SourceType.TYPE_ALL) {
            if (fileDataList.isEmpty()) {
                // show cache;
                requestFileList(getCacheKey(currentTab));
            }
        }
    }

    /**
     * No cached data was available, so the empty view is shown.
     */
    @Override
    public void onLoadFail(String cacheKey) {
        showNoFileView();
    }

    /**
     * Handles one page of results for the tab named by the request code. The tab's list and page
     * counter are updated even when another tab is now on screen, so returning to that tab reuses
     * the page instead of fetching it again.
     */
    public void onPageLoaded(int requestCode, List<KdFile> files) {
        if (files != null && !files.isEmpty()) {
            String cacheKey = null;
            // Only the three tabbed tabs get a cache key; all-files pages (code 8) stay uncached.
            switch (requestCode) {
                case 5:
                    docFiles.addAll(files);
                    docPage++;
                    cacheKey = getCacheKey(TabType.TYPE_DOC);
                    break;
                case 6:
                    imgFiles.addAll(files);
                    imgPage++;
                    cacheKey = getCacheKey(TabType.TYPE_IMG);
                    break;
                case 7:
                    otherFiles.addAll(files);
                    otherPage++;
                    cacheKey = getCacheKey(TabType.TYPE_OTHER);
                    break;
                case 8:
                    allFiles.addAll(files);
                    allPage++;
                    break;
            }
            if (!wpsShare && cacheKey != null) {
                pendingCacheList.clear();
                for (KdFile item : files) {
                    // Each file is tagged with the cache key before saving, so cached entries
                    // record which source and tab they belong to.
                    item.setFileType(cacheKey);
                    pendingCacheList.add(item);
                }
                cacheFiles(pendingCacheList, cacheKey);
            }
        }
        // Only a response for the tab now on screen changes the visible list and footer; responses
        // for other tabs were already stored above.
        if (requestCode == getRequestCode(currentTab)) {
            if (files != null && !files.isEmpty()) {
                int posStart = fileDataList.getSize();
                if (currentTab == TabType.TYPE_IMG) {
                    fileDataList.addFilesWithType(files, 3);
                } else {
                    fileDataList.addFiles(files);
                }
                int part = files.size();

                // A short page is treated as the last one; for example 14 files with a page size
                // of 21 ends the list, while a full 21 leaves the footer Idle for the next scroll.
                if (part < PAGESIZE) {
                    onLoadFinished(requestCode, false);
                } else {
                    updateFooter(currentTab, LoadMoreView.LoadState.Idle);
                }
                // For later pages only the new rows are announced; adding 1 skips the header, so
                // with 21 files shown, 21 new files are inserted at adapter positions 22 through
                // 42. First pages refresh the whole list.
                if (posStart >= PAGESIZE) {
                    fileAdapter.notifyItemRangeInserted(posStart + 1, files.size());
                } else {
                    fileAdapter.notifyDataSetChanged();
                }
            } else {
                // An empty or missing page ends the tab, and on page 1 it also shows the empty
                // view.
                onLoadFinished(requestCode, true);
            }
        }
    }

    /**
     * Presenter callback for a page of results; it forwards to onPageLoaded with the data cast to
     * a file list.
     */
    @Override
    public void onListLoaded(int requestCode, Object data) {
        onPageLoaded(requestCode, (List<KdFile>) data);
    }

    /**
     * Tab labels switch tabs and report a tracking event; the two send buttons return the
     * selection, the secret one marking the files as encrypted.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.search_doc:
                switchTab(TabType.TYPE_DOC);
                TrackUtils.reportSimple("myfile_doc");
                break;
            case R.id.search_img:
                switchTab(TabType.TYPE_IMG);
                TrackUtils.reportSimple("myfile_img");
                break;
            case R.id.search_other:
                switchTab(TabType.TYPE_OTHER);
                TrackUtils.reportSimple("myfile_other");
                break;
            case R.id.myfile_sendFileBtn:
                sendSelectedFiles(false);
                break;
            case R.id.myfile_sendFileBtn_secret:
                sendSelectedFiles(true);
                break;
        }
    }

    /**
     * Asks the presenter to cancel its request when the fragment's view is torn down.
     */
    @Override
    public void onDestroyView() {
        presenter.cancelRequest();
    }

    /**
     * Which collection of files the fragment lists; chosen by the creator and fixed for its
     * lifetime.
     */
    public enum SourceType {
        TYPE_UPLOAD, TYPE_DOWNLOAD, TYPE_COLLECT, TYPE_ALL
    }

    /**
     * Visible tab; TYPE_ALL is used only by the all-files source, and TYPE_NONE only before the
     * first switch.
     */
    public enum TabType {
        TYPE_DOC, TYPE_IMG, TYPE_OTHER, TYPE_ALL, TYPE_NONE
    }

    /**
     * Spacing for the three-column image grid; it reads the fragment's current tab and layout
     * manager, so it adds no space on the other tabs.
     */
    public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        /**
         * The spacing is 4dp converted to pixels for the device's screen density.
         */
        public GridSpacingDecoration(Context context) {
            this.spacing = AppUtils.dpToPx(context, 4.0F);
        }

        @Override
        public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
            int spanCount = gridLayoutManager.getSpanCount();
            int total = parent.getAdapter().getItemCount();
            // The header at position 0 and the footer at the last position are left without
            // offsets, and nothing is added outside the image tab.
            if (itemPosition != 0 && itemPosition + 1 != total && currentTab == TabType.TYPE_IMG) {
                outRect.bottom = spacing;
                // Because the header sits at position 0, the files at positions 1, 2 and 3 form
                // the first row; only position 3, the right-hand cell, passes this test and gets
                // both left and right spacing, while the others get left spacing only.
                if (itemPosition % spanCount == 0) {
                    outRect.left = spacing;
                    outRect.right = spacing;
                } else {
                    outRect.left = spacing;
                    outRect.right = 0;
                }

            }
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        }
    }
}
