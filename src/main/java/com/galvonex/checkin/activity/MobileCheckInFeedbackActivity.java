/*
 * Collects a feedback reason, which tag taps can fill in, plus photos, then submits attendance
 * feedback for the check-in passed in the intent. Photos go camera (10) to PhotoFilterActivity (5)
 * to addAttachments, and tapping a photo opens the preview (2), which hands back the edited list.
 * On submit, any photos are uploaded first, their file ids are joined into one comma string, and
 * AttendanceFeedbackRequest sends type, content, check-in id and ids. The loading dialog shows
 * from submit until an error, the server result or destruction, and a successful result sets
 * RESULT_OK and finishes.
 */
package com.galvonex.checkin.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.domain.KdFile;
import com.melvenix.android.domain.StatusAttachment;
import com.melvenix.android.image.BitmapUtils;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.activity.PhotoFilterActivity;
import com.melvenix.android.ui.adapter.AttachmentGridAdapter;
import com.melvenix.android.ui.view2.AdapterGridLayout;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.DensityUtils;
import com.melvenix.android.util.FileUtils2;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.ToastUtils;
import com.galvonex.checkin.request.AttendanceFeedbackRequest;
import com.galvonex.checkin.widget.CheckinFeedbackTagsView;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.request.UploadFileRequest;
import com.galvonex.utils.Logger;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MobileCheckInFeedbackActivity extends SwipeBackActivity {

    private EditText feedbackEdit;
    private AttachmentGridAdapter photoAdapter;
    private CheckinFeedbackTagsView tagsView;
    private AdapterGridLayout attachmentGrid;
    private File photoFile;
    /**
     * Shared with the adapter through setAttachments and passed to the photo preview. The preview
     * result clears and refills it.
     */
    private ArrayList<StatusAttachment> mAttachments = new ArrayList<>();

    /**
     * Overwritten by every executeAsync, so onDestroy only sees the latest request, upload or
     * submit.
     */
    private long requestId = 0;

    /**
     * Replaced in onCreate by the "type" extra, which is null when the caller left it out.
     */
    private String checkinType = "";

    /**
     * Takes type before checkinId.
     */
    public static void start(Activity activity, String type, String checkinId, ArrayList<String> tags) {
        Intent intent = new Intent(activity, MobileCheckInFeedbackActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("checkin_id", checkinId);
        intent.putExtra("tags", tags);
        activity.startActivity(intent);
    }

    /**
     * Unlike start, takes checkinId before type. Swapping the arguments would send the wrong
     * values under the "type" and "checkin_id" extras.
     */
    public static void startForResult(Activity activity, String checkinId, String type, ArrayList<String> tags, int requestCode) {
        Intent intent = new Intent(activity, MobileCheckInFeedbackActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("checkin_id", checkinId);
        intent.putExtra("tags", tags);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Request code 10 comes back to onActivityResult, which compresses the photo and opens the
     * filter screen.
     */
    private void launchCamera() {
        photoFile = new File(FileUtils2.imagesDirRef, DensityUtils.createImageFileName());
        DensityUtils.startCameraCapture(this, 10, photoFile);
    }

    private void initViews() {
        photoAdapter = new AttachmentGridAdapter(this);
        photoAdapter.setIconId(R.drawable.login_btn_photo_normal_checkin);
        photoAdapter.setSpacing(ImageLoader.cornersRadius);
        photoAdapter.setAttachments(mAttachments);

        feedbackEdit = (EditText) findViewById(R.id.et_feedback);

        tagsView = (CheckinFeedbackTagsView) findViewById(R.id.tags_view);
        // The tag list comes from the "tags" extra set by start or startForResult.
        tagsView.setTags((List<String>) getIntent().getSerializableExtra("tags"));
        tagsView.setOnTagChangeListener(new CheckinFeedbackTagsView.OnTagChangeListener() {
            @Override
            public void onTagChanged(CheckinFeedbackTagsView view, String text, boolean isChecked) {
                feedbackEdit.setText(text);
                feedbackEdit.setSelection(feedbackEdit.getText().toString().length());
            }
        });

        // Five columns per row. Each child view's tag holds its adapter index, read in the click
        // handler.
        attachmentGrid = new AdapterGridLayout((LinearLayout) findViewById(R.id.capture_sign_layout));
        attachmentGrid.setColumnCount(5);
        attachmentGrid.setHorizontalSpacing((int) getResources().getDimension(R.dimen.common_margin_dz1));
        attachmentGrid.setVerticalSpacing((int) getResources().getDimension(R.dimen.common_margin_dz5));
        attachmentGrid.setAdapter(photoAdapter);
        attachmentGrid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = (int) v.getTag();
                StatusAttachment attachment = (StatusAttachment) photoAdapter
                        .getItem(index);
                // An UNKNOWN item is the add slot and opens the camera. An IMAGE item opens the
                // preview at that index with request code 2.
                if (attachment.getType() == StatusAttachment.AttachmentType.UNKNOWN) {
                    launchCamera();
                } else if (attachment.getType() == StatusAttachment.AttachmentType.IMAGE) {
                    DensityUtils.openPhotoFilter(
                            MobileCheckInFeedbackActivity.this,
                            mAttachments,
                            2,
                            index);
                }
            }
        });
    }

    /**
     * Appends, then shows the add button below three attachments and hides it from three up. For
     * example, two attachments keep it and three hide it. addAll on a null list throws, which
     * lands in the catch and shows the image-processing toast.
     */
    private void addAttachments(ArrayList<StatusAttachment> attachments) {
        try {
            mAttachments.addAll(attachments);
            if (mAttachments.isEmpty()) {
                photoAdapter.setHideAddButton(false);
            } else if (mAttachments.size() < 3) {
                photoAdapter.setHideAddButton(false);
            } else {
                photoAdapter.setHideAddButton(true);
            }
            photoAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            Logger.error("MobileCheckInFeedbackActivity", e.getMessage());
            ToastUtils.showToastRes(MelvenixApplication.getContext(), R.string.image_processing_failed, 1);
        }
    }

    private void uploadAndSubmit(String value) {
        // Checked before the dialog appears, so an empty reason only shows a toast.
        if (value == null || value.isEmpty()) {
            ToastUtils.showShortToastById(this, R.string.checkin_feedback_toast_reason_empty);
            return;
        }

        // show loading dialog
        LoadingDialogHelper.getInstance().showResMessage(
                MobileCheckInFeedbackActivity.this,
                R.string.checkin_feedback_submitting
        );
        // Without photos there is no upload step, and the ids argument is null.
        if (mAttachments.isEmpty()) {
            submit(value, null);
        } else {
            UploadFileRequest request =
                    new UploadFileRequest(new NetworkResponse2.RequestCallback<List<KdFile>>() {
                        @Override
                        protected boolean isCanceled() {
                            return ActivityUtils.isActivityFinishing(MobileCheckInFeedbackActivity.this);
                        }

                        @Override
                        protected void onSuccess(List<KdFile> result) {
                            // The reason is read from the text field again here, so an edit made
                            // during the upload is what gets submitted.
                            ArrayList<String> fileIds = new ArrayList<>();
                            for (KdFile file : result) {
                                fileIds.add(file.getFileId());
                            }
                            submit(
                                    feedbackEdit.getText().toString().trim(),
                                    joinWithComma(fileIds)
                            );
                        }

                        @Override
                        protected void onError(NetworkException e) {
                            ToastUtils.showShortToastById(MelvenixApplication.getContext(), R.string.checkin_feedback_submit_fail);
                            LoadingDialogHelper.getInstance().dismissDialog();
                        }

                        // Each id is followed by a comma, so ["a","b"] becomes "a,b,". A null list
                        // gives "".
                        private String joinWithComma(ArrayList<String> arr) {
                            if (arr == null) {
                                return "";
                            }

                            StringBuilder sb = new StringBuilder();
                            for (String i : arr) {
                                sb.append(i).append(",");
                            }
                            return sb.toString();
                        }
                    });

            // Each attachment's thumb URL is used as the local path to upload.
            ArrayList<String> pathList = new ArrayList<>();
            for (StatusAttachment attachment : mAttachments) {
                pathList.add(attachment.getThumbUrl());
            }

            request.setFilePaths(pathList);
            requestId = RequestManager.getInstance().executeAsync(request);
        }
    }

    private void submit(@NonNull String content, @Nullable String idsStr) {
        // Both request callbacks report canceled once the activity is finishing.
        AttendanceFeedbackRequest request = new AttendanceFeedbackRequest(new NetworkResponse2.RequestCallback() {
            @Override
            protected boolean isCanceled() {
                return ActivityUtils.isActivityFinishing(MobileCheckInFeedbackActivity.this);
            }

            @Override
            protected void onSuccess(Object co) {
                handleSubmitResult((JSONObject) co);
            }

            @Override
            protected void onError(NetworkException e) {
                ToastUtils.showShortToastById(MelvenixApplication.getContext(), R.string.checkin_feedback_submit_fail);
                LoadingDialogHelper.getInstance().dismissDialog();
            }
        });
        // The check-in id is read from the launching intent at submit time.
        String checkinId = getIntent().getStringExtra("checkin_id");

        request.setParams(checkinType, content, checkinId, idsStr);
        requestId = RequestManager.getInstance().executeAsync(request);
    }

    /**
     * The dialog closes first in every case. Only a true "success" value sets RESULT_OK and
     * finishes. A missing key makes getBoolean throw, which is logged with no toast.
     */
    private void handleSubmitResult(JSONObject o) {
        LoadingDialogHelper.getInstance().dismissDialog();
        try {
            if (o != null && o.getBoolean("success")) {
                ToastUtils.showShortToastById(MelvenixApplication.getContext(), R.string.checkin_feedback_submit_success);
                setResult(Activity.RESULT_OK);
                finish();
            } else {
                ToastUtils.showShortToastById(MelvenixApplication.getContext(), R.string.checkin_feedback_submit_fail);
            }
        } catch (Exception e) {
            Logger.error("MobileCheckInFeedbackActivity", e.getMessage());
        }
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();

        titleBar.setTopTitle(R.string.checkin_feedback_title);
        // The commit button's click listener is attached in onCreate, after the views it reads
        // exist.
        titleBar.setRightBtnText(R.string.sign_feedback_commit);
        titleBar.setTitleBgColorAndStyle(R.color.fc5, false, true);
        titleBar.setSystemStatusBg(this);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for all three request codes.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 10: {
                    if (photoFile != null) {
                        if (photoAdapter != null) {
                            // Swaps the add-slot icon once a photo has been taken.
                            photoAdapter
                                    .setIconId(R.drawable.login_btn_photo_normal_checkin_add);
                        }
                        // Opens the filter on the compressed photo with request code 5, tagged
                        // "from_feedback" and the check-in type. Its "sl" result is then appended.
                        PhotoFilterActivity.startWithLocation(this,
                                BitmapUtils.compressImage(photoFile.getAbsolutePath()),
                                5,
                                "from_feedback",
                                checkinType
                        );
                    } else {
                        ToastUtils.showShortToast(MelvenixApplication.getContext(),
                                getString(R.string.toast_87));
                    }
                    break;
                }
                case 5: {
                    addAttachments((ArrayList<StatusAttachment>) data.getSerializableExtra("sl"));
                    break;
                }
                // The preview returns the full edited list under "sl" and a position under "mdp".
                // The list is replaced when the position is 0 or more or the size changed. For
                // example, the same size with position -1 leaves the list untouched.
                case 2: {
                    Serializable serializable = data.getSerializableExtra("sl");
                    if (serializable != null) {
                        ArrayList<StatusAttachment> arrayList = (ArrayList<StatusAttachment>) serializable;
                        int position = data.getIntExtra("mdp", -1);
                        if (position >= 0 || mAttachments.size() != arrayList.size()) {
                            mAttachments.clear();
                            addAttachments(arrayList);
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mobile_check_in_feedback);

        initTitleBar(this);

        initViews();

        // Submits the trimmed text. uploadAndSubmit rejects it when empty.
        getTitleBar().setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String value = feedbackEdit.getText().toString().trim();
                uploadAndSubmit(value);
            }
        });

        // Read after initViews. Only submission and the filter launch use it.
        checkinType = getIntent().getStringExtra("type");
    }

    @Override
    protected void onDestroy() {
        // Recycled before the activity goes away, then nulled.
        attachmentGrid.recycle();
        attachmentGrid = null;
        // Hands the last request id to RequestManager and closes the dialog, so neither outlives
        // the screen.
        RequestManager.getInstance().setTimeout(requestId);
        LoadingDialogHelper.getInstance().dismissDialog();
        super.onDestroy();
    }
}
