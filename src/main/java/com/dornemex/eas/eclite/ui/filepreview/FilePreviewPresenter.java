/*
 * Drives the file preview screen of a FilePreviewActivity and acts as the
 * DownloadPresenter.DownloadView that receives its callbacks. The constructor only reads the file
 * and flags from the launching intent. onReset then looks up the views, asks the presenter for
 * file details and a download, and refreshes the projection state. onDetail stores the preview
 * URL, sharer list and counts, and enables the action button. handleOpenAction opens a local copy,
 * shows an in-app preview or starts a download. The progress, success and failure callbacks update
 * the progress UI, while isDownloading and isWpsShare control cancelling and finishing.
 */
package com.dornemex.eas.eclite.ui.filepreview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.attachment.download.FilePaths;
import com.melvenix.android.prefs.TeamSettings;
import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.dailog.CommonDialog;
import com.melvenix.android.dailog.MoreActionDialog;
import com.melvenix.android.domain.FileDetail;
import com.melvenix.android.domain.KdFile;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.ui.activity.FileSharePersonActivity;
import com.melvenix.android.ui.adapter.FileShareAdapter;
import com.melvenix.android.ui.groupfile.BaseFileFragment;
import com.melvenix.android.ui.presenter.WebFilePresenter;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.DensityUtils;
import com.melvenix.android.util.FileUtils2;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.SchemeRouter;
import com.melvenix.android.util.SystemUtils;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.eas.eclite.media.PhotoHolder;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.support.dialog.DialogUtils;
import com.dornemex.eas.eclite.ui.FilePreviewActivity;
import com.dornemex.eas.eclite.ui.MyAllFilesActivity;
import com.dornemex.eas.eclite.ui.download.DownloadPresenter;
import com.dornemex.eas.eclite.ui.image.util.ImageUtils;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.dornemex.eas.eclite.ui.util.FileShareHelper;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.xuntong.lightapp.runtime.LightAppLauncher;
import com.galvonex.contact.xtuserinfo.XTUserInfoFragmentNewActivity;
import com.galvonex.projection.DisconnectEvent;
import com.galvonex.projection.ProjectionActivity;
import com.galvonex.projection.ProjectionState;
import com.galvonex.search.result.YunFileInfo;
import com.galvonex.ui.common.CommonListItem;
import com.galvonex.utils.TipPopupHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Works as a presenter over the host activity rather than as a shown fragment, and reaches every
 * view through activity.findViewById. All view fields stay null until initViews runs.
 */
public class FilePreviewPresenter extends BaseFileFragment implements
        View.OnClickListener, DownloadPresenter.DownloadView {
    /**
     * True only when the intent marks the file as encrypted and TeamSettings.isWpsFeature() also
     * allows it. When true, it hides the more button, shows the secret banner and can disable the
     * action button in onDetail.
     */
    private boolean isEncrypted = false;
    /**
     * Copied from file.isSecert() after details arrive. An encrypted file that is not secret and
     * has no preview URL is marked unsupported.
     */
    private boolean isSecret = false;
    /**
     * 是否正在下载
     */
    private boolean isDownloading = false;
    /**
     * Stays null until onDetail sets it, either from the file detail or to an empty string when
     * detail is null. handleOpenAction only previews in the app when this is not blank.
     */
    private String previewUrl = null;
    /**
     * In WPS share mode, the screen returns the downloaded file's final path as its result and
     * finishes, instead of sharing the file. Cancelling a download in this mode also closes the
     * screen.
     */
    private boolean isWpsShare = false;
    /**
     * Upload count from the file detail. openShareOwner only opens the owner's file list when it
     * is above zero.
     */
    private int uploadCount;
    /**
     * Sharers from the file detail, shown in the header grid. Grid clicks index into this list by
     * position.
     */
    private List<Person> personList;
    private ProgressBar downloadProgressBar;
    private ImageView cancelDownloadView;
    private LinearLayout downloadProgressLayout;
    private FileShareAdapter fileAdapter;
    private ImageView fileIconView;
    private TextView fileNameView;
    private TextView fileSizeView;
    private Button actionButton;
    private TextView progressText;
    private TextView userNameView;
    private ImageView portraitView;
    private TextView dpiView;
    private RelativeLayout shareInfoLayout;
    private GridView headerGridView;
    private LinearLayout projectionLayout;
    private ImageView projectionIcon;
    private TextView projectionText;
    private HorizontalScrollView scrollView;
    private View secretView;
    private Handler mHandler;
    private RelativeLayout readCountLayout;
    private TextView readCountView;
    private View allLayout;
    // 显示文件来源的布局
    private View yunSourceLayout;
    private CommonListItem yunSourceTitle;
    private CommonListItem yunSourceDetail;

    /**
     * The person the file came from, taken from the "filefromdetail" extra. It may be null, and
     * then the share info stays hidden.
     */
    private Person fromPerson;

    /**
     * Created in the constructor with this object as its view, so its callbacks (onDetail,
     * onProgress, onSuccess and so on) land back here.
     */
    private DownloadPresenter presenter;
    private KdFile file;
    private FilePreviewActivity activity;
    private Handler delayHandler = new Handler();
    /**
     * Created on the first tap of the right title button and reused afterwards.
     */
    private MoreActionDialog shareDialog;

    public FilePreviewPresenter(FilePreviewActivity activity) {
        this.activity = activity;
        presenter = new DownloadPresenter(this);
        mHandler = new Handler();
        // Runs before any view exists, so it only fills fields and touches no widget.
        initFromIntent();
    }

    private void initFromIntent() {
        fromPerson = (Person) activity.getIntent().getSerializableExtra(
                "filefromdetail");
        // An encrypted request counts only when the team also has the WPS feature enabled. With
        // the extra true but the feature off, the file is treated as plain.
        isWpsShare = activity.getIntent().getBooleanExtra("wpsShare", false);
        isEncrypted = activity.getIntent().getBooleanExtra("Extra_File_Is_Encrypted", false);
        if (isEncrypted) {
            isEncrypted = TeamSettings.isWpsFeature();
        }
        file = (KdFile) activity.getIntent().getSerializableExtra("previewfile");
        // Only the file taken from the extra is given the encryption flag. A file built from a
        // data URI below replaces it and does not receive setEncrypted.
        if (null != file) {
            file.setEncrypted(isEncrypted);
        }
        Uri uri = activity.getIntent().getData();
        if (null != uri) {
            String fileId = SchemeRouter.getUriQueryParam(uri, "fileid");
            String fileName = SchemeRouter.getUriQueryParam(uri, "filename");
            String fileExt = SchemeRouter.getUriQueryParam(uri, "fileext");
            String fileLength = SchemeRouter.getUriQueryParam(uri, "filesize");
            long fileLen = 0L;
            // A missing or non-numeric filesize parameter makes Long.valueOf throw, and the length
            // stays 0. For example, no filesize in the URI gives a KdFile of length 0.
            try {
                fileLen = Long.valueOf(fileLength);
            } catch (Exception e) {
            }
            file = new KdFile(fileId, fileName, fileExt, fileLen, "");
        }
    }


    /**
     * Expects file to be non-null, which onReset checks before calling this. The action button
     * starts disabled and is only enabled by onDetail, onFailure or checkAutoDownload.
     */
    @Override
    public void initViews() {
        fileNameView = (TextView) activity.findViewById(R.id.fileName);
        fileSizeView = (TextView) activity.findViewById(R.id.fileSize);
        actionButton = (Button) activity.findViewById(R.id.actionBtn);
        projectionLayout = (LinearLayout) activity.findViewById(R.id.ll_projection);
        projectionIcon = (ImageView) activity.findViewById(R.id.iv_projection);
        projectionText = (TextView) activity.findViewById(R.id.tv_projection);
        portraitView = (ImageView) activity.findViewById(R.id.file_portrait_iv);
        userNameView = (TextView) activity.findViewById(R.id.file_username_tv);
        progressText = (TextView) activity.findViewById(R.id.tv_filepreview_prograss);
        dpiView = (TextView) activity.findViewById(R.id.file_dpi_tv);
        shareInfoLayout = (RelativeLayout) activity.findViewById(R.id.layout_share_info);
        allLayout = activity.findViewById(R.id.layout_all);

        scrollView = (HorizontalScrollView) activity.findViewById(R.id.file_scrollView);
        headerGridView = (GridView) activity.findViewById(R.id.file_gridView_header);

        downloadProgressLayout = (LinearLayout) activity.findViewById(R.id.ll_download_progress);
        cancelDownloadView = (ImageView) activity.findViewById(R.id.iv_cancel_down);
        downloadProgressBar = (ProgressBar) activity.findViewById(R.id.downloadProgress);

        fileIconView = (ImageView) activity.findViewById(R.id.fileIcon);

        readCountView = (TextView) activity.findViewById(R.id.tv_readcount);
        readCountLayout = (RelativeLayout) activity.findViewById(R.id.layout_readcount);

        secretView = activity.findViewById(R.id.ll_secret);

        actionButton.setEnabled(false);
        actionButton.setText(R.string.file_open_file);
        fileNameView.setText(file.getFileName());
        fileSizeView.setText(StringUtils2.formatFileSize(file.getFileLength()));
        int iconId = ImageUtils.getFileTipResId(file.getFileExt(), true);

        // Only the big image tip icon triggers loading a 260-wide thumbnail of the file itself.
        // The icon id is passed as the placeholder; every other type shows its static icon.
        if (iconId == R.drawable.file_tip_img_big) {
            String previewUrl = ImageLoader.buildFileUrl(file.getFileId(), "w260");
            ImageLoader.loadImageWithFadeFlag(activity, previewUrl, fileIconView, iconId, false);
        } else {
            fileIconView.setImageResource(iconId);
        }
        headerGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View view, int position, long id) {
                // The grid can be tapped before details arrive, so an empty or missing list
                // ignores the tap.
                if (personList == null
                        || personList.isEmpty()) {
                    return;
                }
                openUserInfo(
                        personList.get(position).id,
                        personList.get(position));
            }

        });
        // Progress values from onProgress are treated as percentages, so 45 fills the bar 45 of
        // 100.
        downloadProgressBar.setMax(100);
        actionButton.setOnClickListener(this);
        projectionLayout.setOnClickListener(this);
        readCountLayout.setOnClickListener(this);
        portraitView.setOnClickListener(this);
        shareInfoLayout.setOnClickListener(this);
        cancelDownloadView.setOnClickListener(this);

        activity.getTitleBar().setTopRightClickListener(this);
        // With the cloud drive enabled, a third-party file gets no more button here. Without it,
        // the button needs a non-empty file id, and the download button style and read count
        // colour change.
        if (TeamSettings.isYunPanEnabled()) {
            if (!isEncrypted && !file.isThirdPartFile()) {
                activity.getTitleBar().setRightBtnText(R.string.more);
                activity.getTitleBar().setRightBtnStatus(View.VISIBLE);
            }
        } else {
            if (!isEncrypted && !StringUtils2.isNullOrEmpty(file.getFileId())) {
                activity.getTitleBar().setRightBtnText(R.string.more);
                activity.getTitleBar().setRightBtnStatus(View.VISIBLE);
            }
            actionButton.setBackgroundResource(R.drawable.selector_file_download);
            readCountView.setTextColor(activity.getResources().getColor(R.color.file_common));
        }
        if (isEncrypted) {
            secretView.setVisibility(View.VISIBLE);
        }
        // This runs last, so it decides the final state of the right title button. Read-only and
        // encrypted files hide it, and any other file shows it, whatever the branches above chose.
        if (file.isReadOnly() || isEncrypted) {
            activity.getTitleBar().setRightBtnStatus(View.GONE);
        } else {
            activity.getTitleBar().setRightBtnText(R.string.more);
            activity.getTitleBar().setRightBtnStatus(View.VISIBLE);
        }
        initYunSource();
    }

    /**
     * Shows either the cloud-folder source block or the normal layout, never both, depending on
     * whether the file carries YunFileInfo.
     */
    private void initYunSource() {
        yunSourceLayout = activity.findViewById(R.id.xtfile_ll_yun_file_source);
        yunSourceTitle = (CommonListItem) activity.findViewById(R.id.xtfile_item_yun_source_title);
        yunSourceDetail = (CommonListItem) activity.findViewById(R.id.xtfile_item_yun_source_detail);
        final YunFileInfo yunFileInfo = file.getYunFile();
        if (yunFileInfo == null) {
            yunSourceLayout.setVisibility(View.GONE);
            allLayout.setVisibility(View.VISIBLE);
        } else {
            yunSourceLayout.setVisibility(View.VISIBLE);
            allLayout.setVisibility(View.GONE);
            yunSourceTitle.getSmallTitleHolder().setTitle(R.string.fag_xtfile_viewer_yunfile_from_text);
            yunSourceDetail.getContactInfoHolder().setAvatarResource(R.drawable.file_icon_public_folder);
            yunSourceDetail.getContactInfoHolder().setFirstLineText(yunFileInfo.getFolder_name());

            // The owner line is added only when an owner name exists; otherwise the second line
            // keeps whatever it had.
            if (!TextUtils.isEmpty(yunFileInfo.getOwner_name())) {
                yunSourceDetail.getContactInfoHolder().setSecondLineText(SystemUtils.getString2(R.string.fag_xtfile_viewer_yunfile_folder_owner) + yunFileInfo.getOwner_name());
            }
        }
        // The listener is attached even when there is no YunFileInfo. It re-reads
        // file.getYunFile() on each tap and shows a toast when there is no URL to open.
        yunSourceDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (file.getYunFile() != null && !TextUtils.isEmpty(file.getYunFile().getUrl())) {
                    LightAppLauncher.openUrl(activity, file.getYunFile().getUrl(), SystemUtils.getString2(R.string.file_preview_text));
                } else {
                    ToastUtils.showShortToastById(activity, R.string.search_tips_ext3);
                }
            }
        });
    }

    /**
     * With the "startDownload" extra, the button is enabled at once and handleOpenAction runs
     * after 500 ms. At that point it sees whatever previewUrl onDetail has set by then.
     */
    private void checkAutoDownload() {
        if (activity.getIntent().getBooleanExtra("startDownload", false)) {
            actionButton.setEnabled(true);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    handleOpenAction();
                }
            }, 500);
        }
    }

    /**
     * The loading dialog shown here is dismissed in onDetail or onDestroyView.
     */
    private void requestFileDownload() {
        LoadingDialogHelper.getInstance().showResMessage(activity, R.string.please_waiting);
        if (null != file) {
            presenter.downloadTo(this.fromPerson, file);
        }
    }

    private void openShareOwner() {
        if (uploadCount > 0) {
            Intent intent = new Intent(activity, MyAllFilesActivity.class);
            intent.putExtra("extra_groupid", file.getGroupId());
            // The owner name falls back to fromPerson's name, and the user id prefers fromPerson's
            // wbUserId over the file's owner id.
            intent.putExtra("extra_user_name", file.getOwnerName() == null ? fromPerson.name : file.getOwnerName());
            intent.putExtra("extra_user_id", (fromPerson != null ? fromPerson.wbUserId : file.getOwnerId()));
            activity.startActivity(intent);
        }
        // The tap is reported even when uploadCount is zero and nothing opens.
        TrackUtils.reportSimple("file_shareowner_info");
    }

    /**
     * In WPS share mode, the file's final local path goes back to the caller as RESULT_OK and the
     * screen closes. Otherwise FileShareHelper shares the file.
     */
    private void openFile() {
        if (isWpsShare) {
            Intent intent = new Intent();
            intent.putExtra("extra_share_file", FilePaths.getFinalPath(file));
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        } else {
            FileShareHelper.shareFile(activity, file);
        }
    }

    private void openFileInApp() {
        presenter.openFile(file, activity);
    }

    /**
     * Sets isDownloading before asking the presenter to remove the file. This makes cancel and
     * confirmCancelDownload treat the screen as downloading from this point.
     */
    private void startDownload() {
        isDownloading = true;
        presenter.removeFile(file);
    }

    private void cancelDownloadRequest() {
        presenter.pauseDownload();
    }

    /**
     * The null checks cover calls made before initViews has found the views, such as onDestroyView
     * on a screen that never reached onReset.
     */
    private void resetDownloadState() {
        isDownloading = false;
        presenter.stopDownload();
        if (actionButton != null && downloadProgressBar != null && progressText != null) {
            actionButton.setText(R.string.file_open_file);
            downloadProgressBar.setProgress(0);
            progressText.setText(activity.getResources().getString(R.string.file_download_percent, 0));
            downloadProgressLayout.setVisibility(View.GONE);
            progressText.setVisibility(View.GONE);
        }
    }

    /**
     * No profile opens for ids starting with "XT-" or "EXT_", or for a Person whose hasOpened is
     * negative. An empty id or a null model also returns early.
     */
    private void openUserInfo(String id, PhotoHolder.BaseModel baseModel) {
        if (StringUtils2.isNullOrEmpty(id) || baseModel == null) {
            return;
        }
        if (id.startsWith("XT-")
                || id.startsWith("EXT_")
                || (baseModel instanceof Person && ((Person) baseModel).hasOpened < 0)) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(activity, XTUserInfoFragmentNewActivity.class);
        intent.putExtra("userId", id);
        intent.putExtra("header", baseModel);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.in_from_right,
                R.anim.out_to_left);
    }

    /**
     * The read count row appears only for a positive count. For example, readCount 0 hides it, and
     * readCount 3 shows the formatted string with 3. The sharer block shows fromPerson's name,
     * devote count and a 180-size avatar.
     */
    private void updateShareInfo(int devote, int readCount) {
        if (fromPerson != null
                ) {
            if (readCount <= 0) {
                readCountLayout.setVisibility(View.GONE);
            } else {
                readCountLayout.setVisibility(View.VISIBLE);
                readCountView.setText(activity.getResources().getString(R.string.file_read_count, readCount));
            }
            if (fromPerson == null) {
                shareInfoLayout.setVisibility(View.GONE);
            } else {
                shareInfoLayout.setVisibility(View.VISIBLE);
                userNameView.setText(fromPerson.name);
                dpiView.setText(activity.getResources().getString(R.string.file_devote_file, devote));
                String url = ImageLoader.appendSpec(fromPerson.photoUrl, 180);
                ImageLoader.loadDefaultPersonImage(activity, url, portraitView);
            }
        }
    }

    /**
     * The connected state uses the "on" icon and the fc5 colour. The disconnected state uses the
     * tips icon, the fc1 colour and the link text resource.
     */
    private void setProjectionConnected(boolean connected) {
        if (connected) {
            projectionIcon.setImageResource(R.drawable.selector_projection_on);
            projectionText.setText("已连接");
            projectionText
                    .setTextColor(activity.getResources().getColor(R.color.fc5));
        } else {
            projectionIcon.setImageResource(R.drawable.selector_projection_tips);
            projectionText.setTextColor(activity.getResources().getColor(
                    R.color.fc1));
            projectionText.setText(SystemUtils.getString2(R.string.link_tv));
        }
    }

    private String getString(int id) {
        return activity.getResources().getString(id);
    }

    /**
     * The type is passed straight to the presenter: onReset uses 0 and handleOpenAction uses 1.
     */
    private void startDownloadByType(int downloadType) {
        if (file != null) {
            presenter.startDownload(downloadType, file);
        }
    }

    private void resumeDownload() {
        presenter.resumeDownload();
    }

    /**
     * Called by the presenter when a download begins; it reveals the progress row that onSuccess,
     * onFailure and resetDownloadState hide again.
     */
    @Override
    public void onStart() {
        downloadProgressLayout.setVisibility(View.VISIBLE);
        progressText.setVisibility(View.VISIBLE);
    }

    /**
     * Reads the mirroring state from the LinkManager singleton each time, rather than caching it.
     */
    public void refreshProjectionStatus() {
        boolean isMirroring = com.hpplay.link.LinkManager.getInstance().isMirroring();
        setProjectionConnected(isMirroring);
    }


    /**
     * With no local copy, a read-only, non-csv file that has a preview URL opens in the app,
     * provided file preview is enabled. Otherwise the download starts only if free space is at
     * least the file length; for example, 10 MB free for a 20 MB file shows the no-memory toast.
     * With a local copy, the file is opened or returned directly.
     */
    public void handleOpenAction() {
        if (DensityUtils.isBlank(FileShareHelper.getLocalFilePath(file))) {
            if (TeamSettings.isFilePreview()
                    && !StringUtils2.isNullOrBlank(previewUrl)
                    && file.isReadOnly()
                    && !file.getFileExt().equalsIgnoreCase("csv")) {
                openFileInApp();
            } else if (FileUtils2.getAvailableSize() < file.getFileLength()) {
                ToastUtils.showShortToastById(activity, R.string.file_tip_no_enough_memory);
            } else {
                startDownload();
                startDownloadByType(1);
            }
        } else {
            openFile();
        }

    }

    /**
     * Runs only when there are sharers and the share info block is visible. The grid is given one
     * column per person, so the scroll view can hold them in a single row.
     */
    public void updateHeaderGrid() {

        if (personList != null && !personList.isEmpty()
                && shareInfoLayout.getVisibility() == View.VISIBLE) {

            ViewGroup.LayoutParams lp = headerGridView.getLayoutParams();
            // Each person takes 58 dp, plus 10 dp of padding. For example, 3 people give 3 × 58 +
            // 10 = 184 dp, converted to pixels.
            lp.width = personList.size() * SystemUtils.DisplayUtils.dpToPx(58) + SystemUtils.DisplayUtils.dpToPx(10);

            headerGridView.setLayoutParams(lp);
            headerGridView.setNumColumns(personList.size());
            headerGridView.setColumnWidth(SystemUtils.DisplayUtils.dpToPx(47));
            headerGridView.setHorizontalSpacing(SystemUtils.DisplayUtils.dpToPx(10));
            headerGridView.setStretchMode(GridView.NO_STRETCH);
            // The scroll waits 50 ms so the new layout params are applied before scrolling right
            // to the end of the row.
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    scrollView.arrowScroll(View.FOCUS_RIGHT);
                }
            }, 50);

            if (fileAdapter == null) {
                fileAdapter = new FileShareAdapter(activity, personList);
                headerGridView.setAdapter(fileAdapter);
            } else {
                fileAdapter.setPersons(personList);
                fileAdapter.notifyDataSetChanged();
            }

        }
    }


    /**
     * Pauses the download before asking. The negative button resumes it, and the positive button
     * resets it and, in WPS share mode, closes the screen. Returns true only when a download was
     * in progress and the dialog was shown.
     */
    public boolean confirmCancelDownload() {
        if (isDownloading) {
            TrackUtils.reportSimple("fileshare_cancel");
            cancelDownloadRequest();
            DialogUtils.showDialog(activity,
                    getString(R.string.tip),
                    getString(R.string.file_cancel_download_file),
                    CursorUtils.getStringById(R.string.custom_dialog_reg_device_negative),
                    new CommonDialog.DialogClickListener() {
                        @Override
                        public void onButtonClick(View view) {
                            // 继续下载
                            resumeDownload();
                        }
                    },
                    CursorUtils.getStringById(R.string.custom_dialog_reg_device_positive),
                    new CommonDialog.DialogClickListener() {
                        @Override
                        public void onButtonClick(View view) {
                            // 结束下载
                            resetDownloadState();
                            if (isWpsShare) {
                                activity.finish();
                            }
                        }
                    },
                    true, true);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same as confirmCancelDownload but without asking: it pauses, resets and, in WPS share mode,
     * finishes the screen at once. Returns false when nothing was downloading.
     */
    public boolean cancelDownload() {
        if (isDownloading) {
            TrackUtils.reportSimple("fileshare_cancel");
            cancelDownloadRequest();
            resetDownloadState();
            if (isWpsShare) {
                activity.finish();
            }
            return true;
        } else {
            return false;
        }
    }

	/* DownloadPresenter proxy type methods */

    @Override
    public void onDetail(FileDetail detail) {
        // A late reply after the activity started finishing is dropped, so no view is touched on a
        // dead screen.
        if (ActivityUtils.isActivityFinishing(activity)) {
            return;
        }
        LoadingDialogHelper.getInstance().dismissDialog();

        if (detail != null) {
            file.updateFileDetail(detail);
            isSecret = file.isSecert();
            previewUrl = file.getPreviewUrl();
            uploadCount = detail.uploadCount;
            personList = detail.personDetailList;
            // Share info is refreshed only when the detail carries a person list, but the header
            // grid update still runs and checks the list itself.
            if (personList != null) {
                updateShareInfo(uploadCount, detail.readCount);
            }
            updateHeaderGrid();
        } else {
            // 异常情况
            previewUrl = "";
            updateShareInfo(0, 0);
        }
        // Enabled first, then disabled again for the one unsupported case: an encrypted,
        // non-secret, non-csv file with a blank preview URL.
        actionButton.setEnabled(true);
        if (StringUtils2.isNullOrBlank(previewUrl)
                && isEncrypted
                && !isSecret
                && !file.getFileExt().equalsIgnoreCase("csv")) {
            actionButton.setEnabled(false);
            actionButton.setText(R.string.file_preview_unsupport);
        }
    }

    /**
     * Only disconnect and state events trigger a refresh; any other object is ignored.
     */
    public void onProjectionEvent(Object object) {
        if (object instanceof DisconnectEvent || object instanceof ProjectionState) {
            boolean isMirroring = com.hpplay.link.LinkManager.getInstance().isMirroring();
            setProjectionConnected(isMirroring);
        }
    }

    @Override
    public void onProgress(int progress) {
        downloadProgressBar.setProgress(progress);
        progressText.setText(activity.getResources().getString(R.string.file_download_percent, progress));
    }

    /**
     * Entry point that sets up the screen. A missing file closes the screen with an error toast.
     * Otherwise the views must be set up before the auto-download check and the detail request,
     * because both touch actionButton.
     */
    @Override
    public void onReset() {
        if (file == null) {
            ToastUtils.showShortToastById(activity, R.string.file_error);
            activity.finish();
        } else {
            initViews();
            // 检查是否自动下载
            checkAutoDownload();
            startDownloadByType(0);
            // 请求下载
            requestFileDownload();
            refreshProjectionStatus();
        }
    }

    /**
     * Dispatches every click registered in initViews, including the title bar's right button.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_right: {
                if (null == shareDialog) {
                    shareDialog = new MoreActionDialog(activity, new WebFilePresenter(activity,file));
                }
                // setup runs on every tap, so the reused dialog always reflects the current file.
                shareDialog.setup(file, 0);
            }
            break;
            case R.id.layout_share_info:
            case R.id.file_portrait_iv:
                openShareOwner();
                break;
            case R.id.iv_cancel_down:
                cancelDownload();
                break;
            case R.id.layout_readcount: {
                Bundle bundle = new Bundle();
                bundle.putSerializable(FileSharePersonActivity.EXTRA_FILE_INFO_KEY, file);
                IntentHelper.startActivityWithExtras(activity, FileSharePersonActivity.class, bundle);
                TrackUtils.reportSimple("file_shareperson_recent");
            }
            break;
            case R.id.actionBtn:
                handleOpenAction();
                break;
            case R.id.ll_projection:
                TrackUtils.reportSimple("projective_file_on");
                ProjectionActivity.start(activity, true);
                break;
        }
    }

    /**
     * Clears download state and any leftover loading dialog when the view goes away.
     */
    @Override
    public void onDestroyView() {
        resetDownloadState();
        LoadingDialogHelper.getInstance().dismissDialog();
    }

    /**
     * Clears the downloading flag and hides the progress UI. FilePaths.finalizeDownload runs
     * before the final path is handed back or the file is opened.
     */
    @Override
    public void onSuccess() {
        isDownloading = false;
        downloadProgressLayout.setVisibility(View.GONE);
        downloadProgressBar.setProgress(0);
        actionButton.setText(R.string.file_open_file);
        progressText.setVisibility(View.INVISIBLE);
        //文件下载完成后处理
        FilePaths.finalizeDownload(file);

        if (isWpsShare) {
            Intent intent = new Intent();
            intent.putExtra("extra_share_file", FilePaths.getFinalPath(file));
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        } else {
            openFile();
        }
    }

    /**
     * Re-enables the button and restores the "open" label so the user can retry. isDownloading is
     * not changed here.
     */
    @Override
    public void onFailure() {
        ToastUtils.showShortToastById(activity, R.string.file_download_error);
        actionButton.setEnabled(true);
        downloadProgressBar.setProgress(0);
        downloadProgressLayout.setVisibility(View.GONE);
        progressText.setVisibility(View.GONE);
        actionButton.setText(R.string.file_open_file);
    }

    /**
     * Shows the projection tip anchored to the projection layout, but not while the user is in the
     * personal space.
     */
    private Runnable projectionTipRunnable = new Runnable() {
        @Override
        public void run() {
            // 进入个人空间不显示乐播提示
            if (!UserPrefs.isPersonalSpace()) {
                TipPopupHelper.showSimpleTip(R.layout.projection_tip,
                        R.id.layout_dialog,
                        projectionLayout);
            }
        }
    };

}
