/*
 * Receives files shared or opened from other apps and saves them to the cloud disk, showing a
 * centred progress spinner in the meantime. onCreate picks one of three handlers by intent action;
 * each resolves file paths, drops files it cannot use and passes the rest to saveFiles. saveFiles
 * registers saveListener with FileUploadPresenter and starts the upload. On success, each returned
 * hash code is saved with FileShareHelper.saveToCloudDisk. Every outcome ends in a Snackbar and
 * hideProgressAndFinish, and a handler returning false ends the screen the same way.
 */
package com.galvonex.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.welrirex.imagechoose.util.FilePathResolver;
import com.hqy.yzj.R;
import com.melvenix.android.domain.KdFile;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.appcenter.FileUploadPresenter;
import com.dornemex.eas.eclite.ui.util.FileShareHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CollectionToCloudDiskActivity extends SwipeBackActivity {
    /**
     * Uploader used by saveFiles and saveListener; the listener stays registered for one upload
     * only.
     */
    private FileUploadPresenter saveManager = new FileUploadPresenter();
    /**
     * On both outcomes the listener unregisters itself first, ending the registration made in
     * saveFiles.
     */
    private FileUploadPresenter.UploadView saveListener = new FileUploadPresenter.UploadView() {
        @Override
        public void onUploadFail(String msg) {
            saveManager.unregister(saveListener);
            Snackbar.make(CollectionToCloudDiskActivity.this.getWindow().getDecorView(),
                    R.string.save_error, Snackbar.LENGTH_SHORT).show();
            hideProgressAndFinish();
        }

        @Override
        public void onUploadSuccess(List<String> fileIds, List<String> fileHashCode) {
            saveManager.unregister(saveListener);

            // Each hash code is saved separately, and every save callback hides the progress and
            // schedules a finish, so with several files the first reply starts the three-second
            // countdown.
            for (String hashCode : fileHashCode) {
                KdFile newKdFile = new KdFile();
                // The upload's hash code, not its file ID, becomes the KdFile's file ID.
                newKdFile.setFileId(hashCode);

                FileShareHelper.saveToCloudDisk(newKdFile, new FileShareHelper.ShareCallback() {
                    @Override
                    public void onSuccess(String errorMsg) {
                        Snackbar.make(CollectionToCloudDiskActivity.this.getWindow().getDecorView(),
                                R.string.save_success, Snackbar.LENGTH_SHORT).show();
                        hideProgressAndFinish();
                    }

                    @Override
                    public void onFail(int i, String errorMsg) {
                        Snackbar.make(CollectionToCloudDiskActivity.this.getWindow().getDecorView(),
                                R.string.save_error, Snackbar.LENGTH_SHORT).show();
                        hideProgressAndFinish();
                    }
                });
            }
        }
    };

    private ProgressBar progressBar = null;

    private void hideProgressAndFinish() {
        // The progress bar hides at once, and finish runs 3000 ms later from a post on the decor
        // view.
        progressBar.setVisibility(View.GONE);
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                CollectionToCloudDiskActivity.this.finish();
            }
        }, 3000);
    }

    /**
     * Walks up from the given view through its parents. A CoordinatorLayout, or the FrameLayout
     * whose id is android.R.id.content, is returned at once; otherwise the outermost other
     * FrameLayout seen is kept as a fallback, and null comes back if there was none.
     */
    private static ViewGroup findSuitableParent(View view) {
        ViewGroup fallback = null;
        do {
            if (view instanceof CoordinatorLayout) {
                return (ViewGroup) view;
            } else if (view instanceof FrameLayout) {
                if (view.getId() == android.R.id.content) {
                    return (ViewGroup) view;
                } else {
                    fallback = (ViewGroup) view;
                }
            }

            // The walk ends when the parent is not a View, as at the top of the hierarchy.
            if (view != null) {
                final ViewParent parent = view.getParent();
                view = parent instanceof View ? (View) parent : null;
            }
        } while (view != null);

        return fallback;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The spinner is added, centred, straight into the container found here, since this
        // activity sets no content layout of its own.
        ViewGroup root = findSuitableParent(getWindow().getDecorView());
        LayoutInflater.from(root.getContext());

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        progressBar = new ProgressBar(root.getContext());
        progressBar.setLayoutParams(params);
        root.addView(progressBar);


        Intent intent = getIntent();
        String action = intent.getAction();
        boolean opStatus;
        // Unknown actions fall back to the single-send handler.
        if (Intent.ACTION_SEND.equals(action)) {
            opStatus = handleSendIntent(this, intent);
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
            opStatus = handleSendMultipleIntent(this, intent);
        } else if (Intent.ACTION_VIEW.equals(action)) {
            opStatus = handleViewIntent(this, intent);
        } else {
            opStatus = handleSendIntent(this, intent);
        }

        // On false nothing is uploading, so the screen closes after the usual delay; on true, the
        // upload callbacks close it.
        if (!opStatus) {
            hideProgressAndFinish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void saveFiles(List<String> fullFilePathList) {
        // Registered before the upload starts, so callbacks from it reach saveListener.
        saveManager.register(saveListener);
        saveManager.uploadFiles(fullFilePathList);
    }

    /**
     * Tells whether a file is this app's data directory or lies inside it. Canonical paths resolve
     * links and .. segments first, and the separator in the prefix check keeps sibling names from
     * matching: with dataDir /data/data/app, /data/data/app/f matches but /data/data/app2/f does
     * not.
     */
    private static boolean isInAppDataDir(Context context, File file) {
        try {
            String dataDir = new File(context.getApplicationInfo().dataDir).getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.equals(dataDir) || path.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            return true;
        }
    }

    private boolean handleViewIntent(Context context, Intent intent) {
        if (intent.getData() == null) {
            return false;
        }

        Uri data = intent.getData();
        if (data != null) {
            // The URI's string form is resolved to a local path; an empty result means it could
            // not be mapped to a file.
            String filePath = FilePathResolver.getPathFromString(context, data.toString());
            if (TextUtils.isEmpty(filePath)) {
                return false;
            }

            File file = new File(filePath);
            if (!file.exists() || isInAppDataDir(context, file)) {
                Snackbar.make(CollectionToCloudDiskActivity.this.getWindow().getDecorView(),
                        R.string.personcontact_select_unsupport_file_format, Snackbar.LENGTH_SHORT).show();
                return false;
            }

            // Zero-byte files get their own share-error message.
            if (0 == file.length()) {
                Snackbar.make(CollectionToCloudDiskActivity.this.getWindow().getDecorView(),
                        R.string.share_file_error, Snackbar.LENGTH_SHORT).show();
                return false;
            }

            List<String> fileList = new ArrayList<>();
            fileList.add(filePath);
            saveFiles(fileList);
        }

        return true;
    }

    private boolean handleSendIntent(Context context, Intent intent) {
        // No extras means no payload, so this returns false without a message.
        if (intent.getExtras() == null) {
            return false;
        }

        // The payload is looked up in order: EXTRA_STREAM, then EXTRA_TEXT, then the intent data.
        // The first non-null value is kept in mData.
        mData = intent.getExtras().getParcelable(Intent.EXTRA_STREAM);
        if (mData == null) {
            mData = intent.getExtras().getString(Intent.EXTRA_TEXT);
        }

        if (mData == null) {
            mData = intent.getData();
        }

        // 不支持的分享文件类型
        if (mData != null) {
            // Only a Uri payload can be saved; a text payload from EXTRA_TEXT always ends in the
            // unsupported-format branch.
            if (mData instanceof Uri) {
                Uri uri = (Uri) mData;
                String filePath = FilePathResolver.getPath(context, uri);
                if (TextUtils.isEmpty(filePath)) {
                    return false;
                }

                File file = new File(filePath);
                if (!file.exists() || isInAppDataDir(context, file)) {
                    Snackbar.make(CollectionToCloudDiskActivity.this.getWindow().getDecorView(),
                            R.string.personcontact_select_unsupport_file_format, Snackbar.LENGTH_SHORT).show();
                    return false;
                }

                if (0 == file.length()) {
                    Snackbar.make(CollectionToCloudDiskActivity.this.getWindow().getDecorView(),
                            R.string.share_file_error, Snackbar.LENGTH_SHORT).show();
                    return false;
                }

                List<String> fileList = new ArrayList<>();
                fileList.add(filePath);
                saveFiles(fileList);
                return true;
            }
            else//其他类型分享
            {
                Snackbar.make(CollectionToCloudDiskActivity.this.getWindow().getDecorView(),
                        R.string.unsupport_format, Snackbar.LENGTH_SHORT).show();
                return false;
            }

        }

        // Nothing was found in any of the three places, so this returns false without a message.
        return false;
    }

    /**
     * Unresolvable, missing and app-data files are skipped without a message. The rest are
     * uploaded together in one call, and false is returned when every file was skipped.
     */
    private boolean handleSendMultipleIntent(Context context, Intent intent) {
        if (intent.getExtras() == null) {
            return false;
        }

        ArrayList<Uri> uris = intent.getExtras().getParcelableArrayList(Intent.EXTRA_STREAM);
        // A missing or empty stream list is reported as an unsupported format.
        if (uris == null || uris.isEmpty()) {
            Snackbar.make(CollectionToCloudDiskActivity.this.getWindow().getDecorView(),
                    R.string.unsupport_format, Snackbar.LENGTH_SHORT).show();
            return false;
        }

        List<String> fileList = new ArrayList<>();
        for (Uri uri : uris) {
            String filePath = FilePathResolver.getPathFromString(context, uri.toString());
            if (TextUtils.isEmpty(filePath)) {
                continue;
            }

            File file = new File(filePath);
            // Zero-length files are not filtered in this path, unlike in the single-file handlers.
            if (!file.exists() || isInAppDataDir(context, file)) {
                continue;
            }

            fileList.add(filePath);
        }

        if (fileList.size() > 0) {
            saveFiles(fileList);
        }
        return fileList.size() > 0;
    }

    /**
     * Payload picked by handleSendIntent: a Uri, a String or null; only that method reads it.
     */
    private Object mData = null;
}
