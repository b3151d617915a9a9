/*
 * Shows the user's recent documents below a header of shortcut rows inside MyFileActivity, and
 * either opens files or collects a selection to return as the activity result. onReset builds the
 * list, the header and the load-more footer, then asks the server for the first page of recent
 * files through FileListPresenter. A successful list replaces the shown entries and is saved back
 * through the presenter. A failure falls back to presenter.loadFiles, whose result is appended in
 * onLoaded. Intent extras read in the constructor decide which rows appear, which adapter mode is
 * used, and how clicks and returned activity results end the activity.
 */
package com.melvenix.android.ui.groupfile;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.domain.KdFile;
import com.melvenix.android.prefs.AppSettings;
import com.melvenix.android.prefs.TeamSettings;
import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.ui.adapter.FileListAdapter2;
import com.melvenix.android.ui.activity.MultiImagesFrameActivity;
import com.melvenix.android.ui.activity.MyFileActivity;
import com.melvenix.android.ui.presenter.FileListPresenter;
import com.melvenix.android.ui.view2.LoadMoreView;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.eas.eclite.message.openserver.DocQueryRequest;
import com.dornemex.eas.eclite.support.dialog.DialogUtils;
import com.dornemex.eas.eclite.ui.FilePreviewActivity;
import com.dornemex.eas.eclite.ui.MyFileListActivity;
import com.dornemex.eas.eclite.ui.image.util.ImageUtils;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.dornemex.eas.eclite.ui.util.FileShareHelper;
import com.melvenix.android.util.StringUtils2;

import ru.truba.touchgallery.model.PhotoInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class RecentFileFragment extends BaseFileFragment implements View.OnClickListener, FileListPresenter.FileRequestCallback, FileListPresenter.FileListResultListener {
    private MyFileActivity activity;
    private boolean wpsShare;
    private boolean showSecretFile;
    private boolean selectMode;
    private boolean fromApplication;
    private boolean fromJs;
    private ListView recentList;
    private TextView sendButton, secretSendButton;
    private RelativeLayout topRow, uploadRow, downloadRow, collectionRow;
    private LinearLayout sendFileLayout, emptyLayout, firstLine;
    private FileListAdapter2 adapter;
    /**
     * Backing list for the adapter and the index space for selected positions; it is changed in
     * place with clear and addAll, so the instance handed to the adapter stays the same.
     */
    private List<KdFile> recentFiles = new ArrayList<>();
    /**
     * Tag used for the presenter's cache load and save, and to filter the results that reach
     * onLoaded.
     */
    private final String RECENT_DOC_TYPE = "recent_doc";
    private FileListPresenter fileListPresenter;
    private LoadMoreView loadMoreFooter;
    /**
     * Scratch list, rebuilt after each successful load from the same file objects tagged with
     * RECENT_DOC_TYPE, then passed to saveFiles.
     */
    private List<KdFile> cachedFiles = new ArrayList<>();

    /**
     * Reads every launch flag from the activity's intent once, so the activity must already have
     * its intent; the presenter is wired to this fragment for request results and list-load
     * results before any request is sent.
     */
    public RecentFileFragment(MyFileActivity myFileActivity) {
        this.activity = myFileActivity;
        selectMode = activity.getIntent().getBooleanExtra("selectFileMode", false);
        wpsShare = activity.getIntent().getBooleanExtra("wpsShare", false);
        fromApplication = activity.getIntent().getBooleanExtra("fromApplication", false);
        fromJs = activity.getIntent().getBooleanExtra("extra_from_js", false);
        fileListPresenter = new FileListPresenter();
        fileListPresenter.setResultListener(this);
        fileListPresenter.setCallback(this);
    }

    /**
     * Must run after onReset has set the click listeners, because performClick below goes through
     * onClick. showSecretFile is read here, before any row click, because openCategory passes it
     * on.
     */
    private void handleGotoDir() {
        showSecretFile = activity.getIntent().getBooleanExtra("extra_show_secfile", true);
        // Without the WPS feature, or with secret files hidden, only a plain send is offered: the
        // send button is relabeled, and the secret button and its divider are hidden.
        if (!TeamSettings.isWpsFeature() || !showSecretFile) {
            sendButton.setText(CursorUtils.getStringById(R.string.act_multi_image_choose_tv_send_image_text));
            secretSendButton.setVisibility(View.GONE);
            activity.findViewById(R.id.view_divide).setVisibility(View.GONE);

        }
        // A known directory key opens the matching header row as if it were tapped, e.g.
        // "myupload" opens the uploaded-by-me category; an unknown key or a missing extra does
        // nothing.
        String dir = activity.getIntent().getStringExtra("extra_goto_dir");

        if (dir != null) {
            if (dir.equals("mycomputer")) {
                topRow.performClick();
            } else if (dir.equals("myupload")) {
                uploadRow.performClick();
            } else if (dir.equals("mydownload")) {
                downloadRow.performClick();
            } else if (dir.equals("mystow")) {
                collectionRow.performClick();
            }
        }
    }

    private void loadRecentFiles() {
        // The footer shows loading until showRecentFiles or onFailure sets it to its end state.
        loadMoreFooter.setState(LoadMoreView.LoadState.Loading);
        try {
            DocQueryRequest request = new DocQueryRequest("/docrest/doc/user/showmydoc");
            // Only page 0 with 20 entries is requested, with the descending flag set; this class
            // asks for no later page.
            request.setPageIndex(0);
            request.setPageSize(20);
            request.setQryType(0);
            request.setNetworkId(UserPrefs.getNetworkId());
            request.setType("recent");
            request.setDesc(true);
            // In WPS share mode the query is limited to the extensions given in the share_file_ext
            // string.
            if (wpsShare) {
                request.setFileExt(CursorUtils.getStringById(R.string.share_file_ext));
            }
            fileListPresenter.sendRequest(request, 4);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shown at most once, because the tip flag is cleared right after the dialog appears.
     */
    private void showSecretGuide() {
        if (AppSettings.isShowFileSecretTips() && TeamSettings.isWpsFeature()) {
            DialogUtils.showFileSecretTips(activity);
            AppSettings.setShowFileSecretTips(false);
        }
    }

    /**
     * Fallback after a failed request: asks the presenter for files stored under the recent type,
     * and the result arrives in onLoaded or onLoadFail.
     */
    private void loadRecentList() {
        fileListPresenter.loadFiles(RECENT_DOC_TYPE, wpsShare);
    }

    /**
     * Used in WPS share mode; request code 4 makes onActivityResult pass the preview's result
     * straight back as this activity's result.
     */
    private void openPreview(KdFile kdFile, int requestCode) {
        Intent intentToPreview = new Intent(activity, FilePreviewActivity.class);
        intentToPreview.putExtra("previewfile", kdFile);
        intentToPreview.putExtra("wpsShare", wpsShare);
        intentToPreview.putExtra("startDownload", true);
        activity.startActivityForResult(intentToPreview, requestCode);
    }

    /**
     * Each stored position is a string index into recentFiles, so selected ["0","2"] returns
     * recentFiles[0] and recentFiles[2], each with its encrypted flag set to isSecret. With
     * nothing selected, a toast is shown and the activity stays open.
     */
    private void finishWithSelection(boolean isSecret) {
        List<String> selectedPositions = adapter.getSelectedPositions();
        if (selectedPositions == null || selectedPositions.isEmpty()) {
            ToastUtils.showShortToast(activity, activity.getString(R.string.toast_39));
            return;
        }
        List<KdFile> selectedFiles = new ArrayList<>();
        for (int i = 0, len = selectedPositions.size(); i < len; i++) {
            KdFile kdFile = recentFiles.get(Integer.parseInt(selectedPositions.get(i)));
            if (kdFile != null) {
                kdFile.setEncrypted(isSecret);
            }
            selectedFiles.add(kdFile);
        }
        Intent intent = new Intent();
        // The files go out as a Serializable extra, along with the pLink and type values copied
        // unchanged from the launch intent.
        intent.putExtra("fileList", (Serializable) selectedFiles);
        intent.putExtra("pLink", activity.getIntent().getBooleanExtra("pLink", false));
        intent.putExtra("type", activity.getIntent().getStringExtra("type"));
        activity.setResult(activity.RESULT_OK, intent);
        activity.finish();
    }

    /**
     * Positions are kept as strings, so contains and remove compare by text, and a second tap on
     * the same row removes it; the adapter is then told to redraw.
     */
    private void toggleSelection(int position) {
        List<String> selectedPositions = adapter.getSelectedPositions();
        boolean selected = selectedPositions.contains(String.valueOf(position));
        if (!selected) {
            selectedPositions.add(String.valueOf(position));
        } else {
            selectedPositions.remove(String.valueOf(position));
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * The category name becomes the screen title and the mode flags carry over. Request code 4 in
     * WPS share mode gives a pass-through result; otherwise code 100 makes onActivityResult merge
     * the returned files with the current selection.
     */
    private void openCategory(String category) {
        final Intent intent = new Intent(activity, MyFileListActivity.class);
        intent.putExtra("titleName", category);
        intent.putExtra("extra_show_secfile", showSecretFile);
        intent.putExtra("wpsShare", wpsShare);
        intent.putExtra("selectFileMode", selectMode);
        if (wpsShare) {
            activity.startActivityForResult(intent, 4);
        } else {
            activity.startActivityForResult(intent, 100);
        }
    }

    private void saveRecentList(List<KdFile> recentFileList, String type) {
        fileListPresenter.saveFiles(recentFileList, type);
    }

    /**
     * Builds a gallery of each recent file whose icon is the big image icon and opens it at the
     * clicked file. The position counts only images: for [a.doc, b.jpg, c.png], clicking c.png
     * gives photos [b, c] and position 1. If the clicked file is not among them, nothing opens.
     */
    private void openImagePreview(KdFile kdFile) {
        if (recentFiles != null && !recentFiles.isEmpty()) {
            ArrayList<PhotoInfo> photos = new ArrayList<>();
            int position = -1;
            for (KdFile file : recentFiles) {
                int fileTipResId = ImageUtils.getFileTipResId(file.getFileExt(), false);
                if (fileTipResId == R.drawable.file_tip_img_big) {
                    PhotoInfo info = new PhotoInfo();
                    info.idOnServer = file.getFileId();
                    // Gif detection goes by extension only, case-insensitively.
                    if (file.getFileExt().toLowerCase().endsWith("gif")) {
                        info.isGifType = 1;
                    } else
                        info.isGifType = 0;
                    info.mSize = file.getFileLength();
                    info.fromServer = 1;
                    photos.add(info);
                    if (kdFile.getFileId().equals(file.getFileId())) {
                        position = photos.size() - 1;
                    }
                }
            }
            if (position >= 0) {
                MultiImagesFrameActivity.launch(activity, "", photos, position);
            }
        }
    }

    /**
     * A null file is ignored. In WPS share mode a file already on the device is returned at once
     * as its local path; otherwise it is previewed with download started, and its result comes
     * back through request code 4.
     */
    private void handleFileClick(KdFile kdFile) {

        if (kdFile != null) {
            if (wpsShare) {
                String filePath = FileShareHelper.getLocalFilePath(kdFile);
                if (!StringUtils2.isEmpty(filePath)) {
                    Intent sentIntent = new Intent();
                    sentIntent.putExtra("extra_share_file", filePath);
                    activity.setResult(activity.RESULT_OK, sentIntent);
                    activity.finish();
                } else {
                    openPreview(kdFile, 4);
                }
            } else if (ImageUtils.getFileTipResId(kdFile.getFileExt(), false) == R.drawable.file_tip_img_big) {
                openImagePreview(kdFile);

            } else {
                openFilePreview(kdFile);
            }
        }
    }

    private void openFilePreview(KdFile kdFile) {
        Intent intent = new Intent(activity, FilePreviewActivity.class);
        intent.putExtra("previewfile", kdFile);
        activity.startActivity(intent);
    }

    /**
     * Casts the paged entries to a file list and forwards them to onPageLoaded, whose body is
     * empty, so paged results change nothing here.
     */
    @Override
    public void onPagedResult(int page, Object entries, int reason, int size) {
        onPageLoaded(page, (List<KdFile>) entries, reason, size);
    }

    /**
     * Before-and-after pairs are likewise passed to onPairLoaded, which does nothing with them.
     */
    @Override
    public void onResult(int reason, Object past, Object now) {
        onPairLoaded(reason, (List<KdFile>) past, (List<KdFile>) now);
    }

    public void onPageLoaded(int reason, List<KdFile> past, int now, int size) {

    }

    public void onPairLoaded(int reason, List<KdFile> past, List<KdFile> now) {

    }

    /**
     * Builds the views on each reset. The header holds the shortcut rows and the empty-state
     * layout, and the footer shows the load state; both are added as non-selectable before
     * setAdapter is called.
     */
    @Override
    public void onReset() {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View headerView = inflater.inflate(R.layout.myfile_listheadr, null);
        loadMoreFooter = new LoadMoreView(activity);
        topRow = (RelativeLayout) headerView.findViewById(R.id.myfile_topc);
        uploadRow = (RelativeLayout) headerView.findViewById(R.id.myfile_upload);
        downloadRow = (RelativeLayout) headerView.findViewById(R.id.myfile_download);
        collectionRow = (RelativeLayout) headerView.findViewById(R.id.myfile_collection);
        emptyLayout = (LinearLayout) headerView.findViewById(R.id.myfile_norecent_layout);
        firstLine = (LinearLayout) headerView.findViewById(R.id.myfile_firstline);
        recentList = (ListView) activity.findViewById(R.id.myfile_recent_list);
        sendButton = (TextView) activity.findViewById(R.id.myfile_sendFileBtn);
        secretSendButton = (TextView) activity.findViewById(R.id.myfile_sendFileBtn_secret);
        sendFileLayout = (LinearLayout) activity.findViewById(R.id.myfile_linear_sendfile);
        // The header shifts every data row down by one list position, which onItemClick undoes
        // with position - 1.
        recentList.addHeaderView(headerView, null, false);
        recentList.addFooterView(loadMoreFooter.getView(), null, false);
        // Selection mode hides the shortcut row and the first line, shows the send bar, and builds
        // the adapter in its selectable mode.
        if (selectMode) {
            topRow.setVisibility(View.GONE);
            sendFileLayout.setVisibility(View.VISIBLE);
            firstLine.setVisibility(View.GONE);
            adapter = new FileListAdapter2(activity, recentFiles, true);

            //显示秘密文件功能引导
            showSecretGuide();

        } else {
            if (wpsShare) {
                topRow.setVisibility(View.GONE);
            }

            adapter = new FileListAdapter2(activity, recentFiles, false);
        }
        recentList.setAdapter(adapter);
        topRow.setOnClickListener(this);
        uploadRow.setOnClickListener(this);
        downloadRow.setOnClickListener(this);
        collectionRow.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        secretSendButton.setOnClickListener(this);
        recentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // position 0 is the header view
                if (position - 1 >= 0) {
                    if (selectMode) {
                        toggleSelection(position - 1);
                    } else {
                        handleFileClick(recentFiles.get(position - 1));
                    }
                }
            }
        });
        // Loading starts before handleGotoDir, so a directory jump opens its category while the
        // recent request is still pending.
        loadRecentFiles();
        handleGotoDir();
    }

    /**
     * This appends rather than replaces. It is reached through the presenter's result listener, after the
     * load.
     */
    @Override
    public void onLoaded(String type, List<KdFile> kdFiles) {
        // Only results for the recent type are used. If the list is still empty, the empty layout
        // is shown; otherwise the layout is left as it was.
        if (RECENT_DOC_TYPE.equals(type)) {
            recentFiles.addAll(kdFiles);
            if (!recentFiles.isEmpty()) {
                adapter.notifyDataSetChanged();
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * A failed server request ends the footer's loading state and falls back to the presenter's
     * stored recent list.
     */
    @Override
    public void onFailure(int size) {
        loadMoreFooter.setState(LoadMoreView.LoadState.TheEnd);
        loadRecentList();
    }

    @Override
    public void onLoadFail(String error) {
        emptyLayout.setVisibility(View.VISIBLE);
    }

    /**
     * A null or empty result shows the empty layout and keeps the current entries. Otherwise the
     * entries are replaced. Outside WPS share mode, each file is tagged with the recent type and
     * saved under the same type that loadRecentList asks for; extension-filtered WPS results are
     * not saved.
     */
    public void showRecentFiles(int size, List<KdFile> kdFiles) {
        loadMoreFooter.setState(LoadMoreView.LoadState.TheEnd);
        if (kdFiles == null || kdFiles.isEmpty()) {
            emptyLayout.setVisibility(View.VISIBLE);
            return;
        }
        emptyLayout.setVisibility(View.GONE);
        recentFiles.clear();
        recentFiles.addAll(kdFiles);
        adapter.notifyDataSetChanged();
        if (!wpsShare) {
            cachedFiles.clear();
            for (KdFile kdFile : recentFiles) {
                kdFile.setFileType(RECENT_DOC_TYPE);
                cachedFiles.add(kdFile);
            }
            saveRecentList(cachedFiles, RECENT_DOC_TYPE);
        }
    }

    @Override
    public void onListLoaded(int size, Object data) {
        showRecentFiles(size, (List<KdFile>) data);
    }

    /**
     * Code 4 forwards the child's data with RESULT_OK, whatever the child's result code was, and
     * finishes, even when the data is null. For 100 with data, the files picked here by stored
     * position come first, followed by the child's fileList, and all are returned; with null data
     * the activity stays open. Other codes are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Intent intent;
        switch (requestCode) {
            case 4:
                activity.setResult(Activity.RESULT_OK, data);
                activity.finish();
                break;
            case 100:
                intent = new Intent();
                if (data != null) {
                    List<KdFile> lists = new ArrayList<>();
                    List<KdFile> selectData = (List<KdFile>) data.getExtras().get("fileList");
                    List<String> positions = adapter.getSelectedPositions();
                    if (positions != null && !positions.isEmpty()) {
                        for (int i = 0; i < positions.size(); i++) {
                            lists.add(recentFiles.get(Integer.parseInt(positions.get(i))));
                        }
                    }
                    if (selectData != null && !selectData.isEmpty()) {
                        lists.addAll(selectData);
                    }
                    intent.putExtra("fileList", (Serializable) lists);
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.myfile_sendFileBtn:
                finishWithSelection(false);
                break;
            case R.id.myfile_sendFileBtn_secret:
                // The first tap on secret send only shows a one-time notice and sends nothing;
                // later taps return the selection marked encrypted.
                if (AppSettings.isShowFileSecretDocTips()) {
                    AppSettings.setShowFileSecretDocTips(false);
                    DialogUtils.showDialog(activity,
                            CursorUtils.getStringById(R.string.deptgroup_reminder),
                            CursorUtils.getStringById(R.string.secret_model_update_file_support_office_pdf_type),
                            CursorUtils.getStringById(R.string.colleague_org_str_person_btn), null);
                } else {
                    finishWithSelection(true);
                }
                break;
            case R.id.myfile_topc:
                FileShareHelper.openMyComputer(activity);
                // The computer row always reports its event, while the category rows below report
                // only when the activity was launched from an application.
                TrackUtils.reportSimple("myfile_extrans");
                break;
            case R.id.myfile_upload:
                openCategory(activity.getResources().getString(R.string.myfile_upload_byme));
                if (fromApplication) {
                    TrackUtils.reportSimple("myfile_upload");
                }
                break;
            case R.id.myfile_download:
                openCategory(activity.getResources().getString(R.string.myfile_download_byme));
                if (fromApplication) {
                    TrackUtils.reportSimple("myfile_download");
                }
                break;
            case R.id.myfile_collection:
                openCategory(activity.getResources().getString(R.string.myfile_collection_byme));
                if (fromApplication) {
                    TrackUtils.reportSimple("myfile_favorite");
                }
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // Cancels any pending presenter request when the view is destroyed.
        fileListPresenter.cancelRequest();
    }
}
