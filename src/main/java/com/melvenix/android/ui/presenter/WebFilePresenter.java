/*
 * Opens a KdFile from a web screen, either by id or from its local copy, and downloads it first
 * through a FileActionPresenter when no local path exists. The three open methods record the
 * chosen mode in openInApp and useWps, then either open the file at once or start a download. The
 * download reports back through prepareDownload, onProgress, onSuccess and onError, and onSuccess
 * uses the recorded mode to open the file. A LoadingDialog shown in prepareDownload carries the
 * progress text and stops the download when cancelled. Equality and hashing compare the file,
 * activity, preview model, dialog, useWps and modeType.
 */
package com.melvenix.android.ui.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.hqy.yzj.R;
import com.melvenix.android.domain.FileDetail;
import com.melvenix.android.domain.KdFile;
import com.melvenix.android.attachment.download.FilePaths;
import com.melvenix.android.util.LoadingDialog;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.StringUtils3;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.eas.eclite.ui.file.FileActionPresenter;
import com.dornemex.eas.eclite.ui.util.FileShareHelper;
import com.melvenix.android.util.StringUtils2;

import org.json.JSONException;

public class WebFilePresenter implements BaseView, FileActionPresenter.FileActionView {
    private KdFile fileInfo;
    private Activity context;
    /**
     * Created with this object as its view, so its download events call back into the methods
     * below.
     */
    private FileActionPresenter previewModel;
    private LoadingDialog progressDialog;
    /**
     * Set true only by openWithSystemApp and false by the other two open methods; onSuccess checks
     * it before useWps.
     */
    private boolean openInApp;
    private boolean useWps;
    /**
     * Changed only through setModeType; it takes part in equals, hashCode and toString.
     */
    private int modeType=0;

    public WebFilePresenter(Activity context, KdFile fileInfo) {
        this.context=context;
        this.fileInfo=fileInfo;
        previewModel = new FileActionPresenter(this);
    }

    public void openFile(){
        try {
            // A JSONException from the id lookup is printed, and the call returns without opening
            // anything.
            FileShareHelper.openByFileId(fileInfo.getFileId(),context);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void prepareDownload() {
        // The dialog is kept so onProgress can update its message, so onProgress needs this call
        // to have run first.
        progressDialog = LoadingDialogHelper.getInstance().showDialog(context, context.getString(R.string.ext_343));
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling the dialog stops the running download in the preview model.
                WebFilePresenter.this.previewModel.stopDownload();
            }
        });
    }

    @Override
    public void onSuccess() {
        LoadingDialogHelper.getInstance().dismissDialog();
        // finalizeDownload and the openers below work on fileInfo, the file given to the
        // constructor, not the file passed to the open method that started the download.
        FilePaths.finalizeDownload(fileInfo);
        // openInApp and useWps are set by the last open call, so the mode chosen before
        // the download decides how the finished file opens.
        if (openInApp){
            FileShareHelper.openInSystemApp(context, fileInfo);
        }else if (useWps){
            // If this check fails, nothing is opened.
            if (StringUtils3.ensureWpsInstalled(context, false)){
                FileShareHelper.openInWps(context, fileInfo);
            }
        }else{
            FileShareHelper.openDefault(context, fileInfo);
        }
    }

    @Override
    public void onError() {
        LoadingDialogHelper.getInstance().dismissDialog();
        // A duration of 0 is Toast.LENGTH_SHORT.
        Toast.makeText(context, R.string.file_download_error, 0).show();
    }

    public void onPrepare() {

    }

    public void onStarted() {

    }

    @Override
    public void onFileReady(FileDetail file) {

    }

    @Override
    public void onProgress(int percent) {
        String rate;
        // Zero or negative percents show 0%; for example, 37 becomes 37% inside the ext_344 format
        // string.
        if (percent > 0) {
            rate = percent + "%";
        } else {
            rate = "0%";
        }
        progressDialog.setMessage(String.format(context.getString(R.string.ext_344), rate));
    }



    /**
     * Picks the useWps path; openInApp is cleared so that a flag left by openWithSystemApp cannot
     * override it in onSuccess.
     */
    public void openWithWps(Context context, KdFile file) {
        this.openInApp = false;
        this.useWps = true;

        // 本地没有文件时先下载，下载完成后再打开
        if (StringUtils2.isBlank(FileShareHelper.getLocalFilePath(file))) {
            TrackUtils.reportSimple("filedetail_download");
            // The open is deferred to onSuccess, which reads useWps set above.
            previewModel.startDownload(file);
        } else if (StringUtils3.ensureWpsInstalled(this.context, false)){
            FileShareHelper.openInWps(context, file);
        }
    }

    /**
     * Clearing both flags sends a finished download to openDefault.
     */
    public void openWithoutWps(Context context, KdFile file) {
        this.openInApp = false;
        this.useWps = false;

        if (StringUtils2.isBlank(FileShareHelper.getLocalFilePath(file))) {
            TrackUtils.reportSimple("filedetail_download");
            previewModel.startDownload(file);
        } else  {
            FileShareHelper.openDefault(context, file);
        }
    }

    public void openWithSystemApp(Context context, KdFile file) {
        // openInApp makes a download started here open in the system app from onSuccess.
        this.openInApp = true;
        // useWps keeps its previous value, and onSuccess still opens in the system app because it
        // tests openInApp first.
        if (StringUtils2.isBlank(FileShareHelper.getLocalFilePath(file))) {
            TrackUtils.reportSimple("filedetail_download");
            previewModel.startDownload(file);
        } else  {
            FileShareHelper.openInSystemApp(context, file);
        }
    }



    /**
     * Lets a subclass refuse equality; equals asks the other object, so both sides must accept.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof WebFilePresenter;
    }

    @Override
    public void onDetach() {
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof WebFilePresenter)) return false;
        final WebFilePresenter other = (WebFilePresenter) o;
        if (!other.canEqual((Object) this)) return false;
        // Each field is compared with equals after a null check, so two nulls count as equal.
        final Object this$fileInfo = this.getFileInfo();
        final Object other$fileInfo = other.getFileInfo();
        if (this$fileInfo == null ? other$fileInfo != null : !this$fileInfo.equals(other$fileInfo)) return false;
        final Object this$context = this.getContext();
        final Object other$context = other.getContext();
        if (this$context == null ? other$context != null : !this$context.equals(other$context)) return false;
        final Object this$previewModel = this.getPreviewModel();
        final Object other$previewModel = other.getPreviewModel();
        if (this$previewModel == null ? other$previewModel != null : !this$previewModel.equals(other$previewModel)) return false;
        final Object this$progressDialog = this.getProgressDialog();
        final Object other$progressDialog = other.getProgressDialog();
        if (this$progressDialog == null ? other$progressDialog != null : !this$progressDialog.equals(other$progressDialog)) return false;
        // openInApp is not compared, so presenters that differ only in it are equal.
        if (this.isUseWps() != other.isUseWps()) return false;
        if (this.getModeType() != other.getModeType()) return false;
        return true;
    }

    public void setModeType(int modeType) {
        this.modeType = modeType;
    }

    @Override
    public int hashCode() {
        // Each step multiplies by 59, a null field adds 43, and useWps adds 79 or 97; a null
        // fileInfo gives 1*59+43 = 102 after the first step, and the int may wrap on later steps.
        final int PRIME = 59;
        int result = 1;
        final Object $fileInfo = this.getFileInfo();
        result = result * PRIME + ($fileInfo == null ? 43 : $fileInfo.hashCode());
        final Object $context = this.getContext();
        result = result * PRIME + ($context == null ? 43 : $context.hashCode());
        final Object $previewModel = this.getPreviewModel();
        result = result * PRIME + ($previewModel == null ? 43 : $previewModel.hashCode());
        final Object $progressDialog = this.getProgressDialog();
        result = result * PRIME + ($progressDialog == null ? 43 : $progressDialog.hashCode());
        result = result * PRIME + (this.isUseWps() ? 79 : 97);
        result = result * PRIME + this.getModeType();
        return result;
    }

    public KdFile getFileInfo() {
        return this.fileInfo;
    }

    public Activity getContext() {
        return this.context;
    }

    public FileActionPresenter getPreviewModel() {
        return this.previewModel;
    }

    public LoadingDialog getProgressDialog() {
        return this.progressDialog;
    }

    public boolean isUseWps() {
        return this.useWps;
    }

    public int getModeType() {
        return this.modeType;
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDestroy(){
        // A running download is stopped; after this, openFile sees a null file.
        previewModel.stopDownload();
        fileInfo = null;
    }

    @Override
    public void onDestroyView() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public String toString() {
        // The labels in this text differ from the field names, for instance mFileInfos for
        // fileInfo.
        return "WebFilePresenter(mFileInfos=" + this.getFileInfo() + ", mContext=" + this.getContext() + ", mFilePreviewModel=" + this.getPreviewModel() + ", mProgressDialog=" + this.getProgressDialog() + ", mUseWps=" + this.isUseWps() + ", mMode_type=" + this.getModeType() + ")";
    }
}
