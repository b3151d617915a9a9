/*
 * Lets the user gather up to five sign-in photos, a remark and a sign-in type, then returns them
 * to the caller as a SignPictureResult. start() may pass an initial attachment list, which
 * onCreate loads, and a server request may switch the type from 2 to 1. Taking a photo runs in two
 * steps. The camera result (request 8) is compressed and sent to the photo filter (request 5), and
 * the list it returns is appended. Tapping an image opens a preview (request 2), and the list it
 * returns replaces the current one. Every refresh drops entries whose files are gone and restarts
 * a ten-minute window that validateAndSubmit enforces before submitting.
 */
package com.galvonex.checkin.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.domain.ImageUrl;
import com.melvenix.android.domain.StatusAttachment;
import com.melvenix.android.image.BitmapUtils;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.activity.PhotoFilterActivity;
import com.melvenix.android.ui.adapter.AttachmentGridAdapter;
import com.melvenix.android.ui.view2.AdapterGridLayout;
import com.melvenix.android.util.DensityUtils;
import com.melvenix.android.util.FileUtils2;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.ToastUtils;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.dornemex.eas.eclite.support.dialog.DialogUtils;
import com.dornemex.eas.eclite.support.dialog.ToastDisplay;
import com.galvonex.checkin.request.WifiClockInAvailableRequest;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 我签活动，拍照打卡
 *
 */
public class MobileSignPictureActivity extends SwipeBackActivity {

    /**
     * Value object sent back under "pic_forresultkey"; mInCompany is 1 or 2 as kept by this
     * activity, and submitResult always passes an empty manager Oid.
     */
    public static class SignPictureResult implements Serializable {
        /**
         * 可序列化
         */
        private static final long serialVersionUID = 3632897128560691587L;

        /**
         * 附件列表
         */
        public ArrayList<StatusAttachment> mAttachmentList;
        /**
         * 打卡说明，代备注
         */
        public String mRemark;
        /**
         * 签到类型
         */
        public int mInCompany;

        /**
         * 管理员Oid
         */
        public String mManagerOId;


        /**
         * Keeps the given references as they are, so the list passed from submitResult is the
         * activity's own mAttachments.
         */
        public SignPictureResult(ArrayList<StatusAttachment> AttachmentList, String Remark, int InCompany, String ManagerOId) {
            this.mAttachmentList = AttachmentList;
            this.mRemark = Remark;
            this.mInCompany = InCompany;
            this.mManagerOId = ManagerOId;
        }
    }

    /**
     * 编辑框
     */
    private EditText mRemarkEdit;
    /**
     * 签到类型
     */
    private int inCompany = 2;
    /**
     * Shows the label for the current inCompany value; initViews, loadCompanyFlag and
     * showTypeDialog each update it together with inCompany.
     */
    private TextView typeText;
    /***
     * 拍照布局
     */
    private LinearLayout captureLayout;
    /**
     * 图片大小布局
     */
    private LinearLayout sizeLayout;
    /***
     * 照片容器
     */
    private AdapterGridLayout gridView;
    /**
     * 拍照附件
     */
    private ArrayList<StatusAttachment> mAttachments = new ArrayList<>();
    /**
     * 拍照适配器
     */
    private AttachmentGridAdapter attachmentAdapter;
    /**
     * 图片大小
     */
    private TextView sizeText;
    /**
     * 保存签到拍照的文件，用于恢复现场
     */
    private File photoFile;
    /**
     * Time of the last refreshAttachments call. Since onCreate always refreshes through
     * loadAttachments, it is set before any submit can happen.
     */
    private long startTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order matters: initViews must run first, because refreshAttachments (through
        // loadAttachments) uses the adapter and sizeText. The async callback in loadCompanyFlag
        // also writes typeText, so it must come after initViews too.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_mobilesign_tackpicture);
        initTitleBar(this);
        initViews();
        loadAttachments();
        loadCompanyFlag();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        // Lets the grid release its views before the reference is dropped.
        gridView.recycle();
        gridView = null;
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, so a backed-out camera or filter screen leaves
        // the list unchanged.
        if (Activity.RESULT_OK == resultCode) {
            int position = -1;
            switch (requestCode) {
                // Request 2 is the preview opened by tapping an image; the activity receives the
                // edited list under "sl" and the position under "mdp".
                case 2:
                    if (data == null) return;
                    Serializable serializableExtra = data.getSerializableExtra("sl");
                    if (serializableExtra == null) return;

                    ArrayList<StatusAttachment> list = (ArrayList<StatusAttachment>) serializableExtra;
                    position = data.getIntExtra("mdp", -1);
                    // A negative position with an unchanged count is treated as no edit. For
                    // example, three photos in and three back with "mdp" -1 returns early, while
                    // two back replaces the list.
                    if (position < 0 && mAttachments.size() == list.size()) {
                        return;
                    }
                    mAttachments.clear();
                    mAttachments.addAll(list);
                    refreshAttachments();
                    break;
                // Request 5 is the filter started by openPhotoFilter; its single filtered image is
                // added to the existing photos instead of replacing them.
                case 5:
                    serializableExtra = data.getSerializableExtra("sl");
                    mAttachments.addAll((ArrayList<StatusAttachment>) serializableExtra);
                    refreshAttachments();
                    break;
                // Request 8 is the camera. photoFile was set in startCamera or restored in
                // onRestoreInstanceState, and the compressed copy goes on to the filter.
                case 8:
                    if (photoFile != null) {
                        String scaleImage = BitmapUtils.compressImage(photoFile.getAbsolutePath());
                        openPhotoFilter(scaleImage);
                    } else {
                        ToastUtils.showShortToast(this, CursorUtils.getStringById(R.string.checkin_sign_add_remark_toast_1));
                    }
                    break;
                default:
                    break;

            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // The camera may cause this activity to be recreated, so the output file path is read back
        // here under the same key that onSaveInstanceState uses.
        Serializable photoFileSer = savedInstanceState.getSerializable("mobilecheckinpicimgoutputkey");
        if (photoFileSer != null) {
            photoFile = (File) photoFileSer;
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only a pending camera file is saved; attachments and remark are not stored in the bundle
        // by this code.
        if (photoFile != null) {
            outState.putSerializable("mobilecheckinpicimgoutputkey", photoFile);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        titleBar.setSystemStatusBg(this);
        titleBar.setTitleBgColorAndStyle(R.color.fc5, false, false);
        titleBar.setLeftBtnText(getString(R.string.checkin_sign_pic_title_left));
        titleBar.setRightBtnText(getString(R.string.checkin_sign_pic_title_right));
        titleBar.setTopTitle(R.string.checkin_sign_pic_title);
        // The right title button is the only submit path; it returns nothing unless validation
        // passes.
        titleBar.setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateAndSubmit();
            }
        });
    }

    private void initViews() {
        mRemarkEdit = (EditText) findViewById(R.id.et_mobilesign_takepicture);
        captureLayout = (LinearLayout) findViewById(R.id.capture_sign_layout);
        sizeLayout = (LinearLayout) findViewById(R.id.layout_picsign_size);

        // The grid fills captureLayout in five columns, which matches the five-photo limit in
        // refreshAttachments.
        gridView = new AdapterGridLayout(captureLayout);
        typeText = (TextView) findViewById(R.id.tv_type);
        sizeText = (TextView) findViewById(R.id.tv_picsign_size);

        attachmentAdapter = new AttachmentGridAdapter(getApplicationContext());
        attachmentAdapter.setIconId(R.drawable.login_btn_photo_normal_checkin_add);
        attachmentAdapter.setSpacing(ImageLoader.cornersRadius);
        // The adapter holds the same list object as mAttachments, so in-place edits show after
        // notifyDataSetChanged.
        attachmentAdapter.setAttachments(mAttachments);

        gridView.setColumnCount(5);
        gridView.setHorizontalSpacing((int) getResources().getDimension(R.dimen.common_margin_dz1));
        gridView.setVerticalSpacing((int) getResources().getDimension(R.dimen.common_margin_dz5));
        gridView.setAdapter(attachmentAdapter);

        gridView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The clicked view's tag is read as the adapter index.
                final int index = (Integer) view.getTag();
                StatusAttachment att = (StatusAttachment) attachmentAdapter.getItem(index);
                // An UNKNOWN-typed item starts the camera with a tip, and an IMAGE item opens the
                // preview with request code 2 and its index. Any other type is ignored.
                if (att.getType() == StatusAttachment.AttachmentType.UNKNOWN) {
                    showErrorAndRetake(CursorUtils.getStringById(R.string.mobilesign_locatefailed_opencamera_sign));
                } else if (att.getType() == StatusAttachment.AttachmentType.IMAGE) {
                    DensityUtils.openPhotoFilter(MobileSignPictureActivity.this, mAttachments, 2, index);
                }
            }
        });

        findViewById(R.id.class_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTypeDialog();
            }
        });

        // Type 2 is the default until loadCompanyFlag or the dialog changes it; it matches list
        // index 1 in showTypeDialog.
        typeText.setText(getString(R.string.checkin_sign_pic_dialog_item_2));
        inCompany = 2;
    }

    /**
     * 启动入口
     *
     * @param activity    Activity
     * @param list        拍照申请用的列表
     * @param requestCode 请求码
     */
    public static void start(Activity activity, @Nullable ArrayList<StatusAttachment> list, @Nullable Integer requestCode) {
        // The list is optional and read back by loadAttachments. Without a request code the
        // activity starts plainly, so its result never reaches the caller.
        Intent intent = new Intent(activity, MobileSignPictureActivity.class);
        if (list != null)
            intent.putExtra("pic_sign_listkey", list);

        if (requestCode != null)
            activity.startActivityForResult(intent, requestCode);
        else activity.startActivity(intent);
    }

    /**
     * 提交结果
     */
    private void submitResult() {
        // The remark is taken as typed; validateAndSubmit has already rejected a blank one.
        SignPictureResult result = new SignPictureResult(mAttachments, mRemarkEdit.getText().toString(), inCompany, "");
        Intent returnIntent = new Intent();
        returnIntent.putExtra("pic_forresultkey", result);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    /**
     * 刷新列表
     */
    private void refreshAttachments() {
        // Missing files are removed first, so the count below reflects photos that still exist.
        // The add button shows while there are fewer than five, so 4 keeps it and 5 hides it.
        removeMissingFiles(mAttachments);
        if (!mAttachments.isEmpty()) {
            if (mAttachments.size() < 5) {
                attachmentAdapter.setHideAddButton(false);
            } else {
                attachmentAdapter.setHideAddButton(true);
            }
        } else {
            attachmentAdapter.setHideAddButton(false);
        }
        attachmentAdapter.notifyDataSetChanged();
        // Every refresh restarts the ten-minute submit window, including after each return from
        // the filter or preview.
        startTime = System.currentTimeMillis();
        updateSizeText();
    }

    private void loadAttachments() {
        // The list may be absent, as may the extras themselves.
        ArrayList<StatusAttachment> list = (ArrayList<StatusAttachment>) getIntent()
                .getSerializableExtra("pic_sign_listkey");
        // With no list the grid starts empty, but refreshAttachments still runs to set startTime
        // and the add button.
        if (list != null)
            mAttachments.addAll(list);
        refreshAttachments();
    }

    /***
     * 拍照
     */
    private void startCamera() {
        // The target file is kept in photoFile because the camera result (request 8) carries no
        // path, and it is saved across recreation.
        String filename = DensityUtils.createImageFileName();
        photoFile = new File(FileUtils2.imagesDirRef, filename);
        DensityUtils.startCameraCapture(MobileSignPictureActivity.this, 8, photoFile);
    }

    /**
     * 签到类型
     */
    private void loadCompanyFlag() {
        // Runs asynchronously. A nonzero result sets type 1, even if the user already picked a
        // type in the dialog. A zero result or an error leaves the current type unchanged.
        RequestManager.getInstance().executeAsync(new WifiClockInAvailableRequest(
                new NetworkResponse2.RequestCallback<Integer>() {
                    @Override
                    protected void onSuccess(Integer result) {
                        // The loading dialog is dismissed on both success and error, so it cannot
                        // stay on screen.
                        LoadingDialogHelper.getInstance().dismissDialog();
                        if (result != 0) {
                            inCompany = 1;
                            typeText.setText(getString(R.string.checkin_sign_pic_dialog_item_1));
                        }
                    }

                    @Override
                    protected void onError(NetworkException ex) {
                        LoadingDialogHelper.getInstance().dismissDialog();
                    }
                }
        ));
    }

    /***
     * 签到类型对话框
     */
    private void showTypeDialog() {
        String[] items = new String[]{
                getString(R.string.checkin_sign_pic_dialog_item_1),
                getString(R.string.checkin_sign_pic_dialog_item_2)
        };
        // Dialog row 0 stands for inCompany 1 and row 1 for inCompany 2; every other value
        // preselects row 1.
        int index = inCompany == 1 ? 0 : 1;
        AlertDialog.Builder b = new AlertDialog.Builder(MobileSignPictureActivity.this);
        b.setTitle(R.string.checkin_sign_pic_dialog_title_type)
                .setSingleChoiceItems(items, index, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Picking a row updates both the label and inCompany, then closes the
                        // dialog without any further confirmation.
                        if (which == 0) {
                            typeText.setText(getString(R.string.checkin_sign_pic_dialog_item_1));
                            inCompany = 1;
                        } else {
                            typeText.setText(getString(R.string.checkin_sign_pic_dialog_item_2));
                            inCompany = 2;
                        }
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(CursorUtils.getStringById(R.string.btn_dialog_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    /**
     * 照片总大小
     */
    private void updateSizeText() {
        // Sums each attachment's reported size and shows 70% of the total. For example, 1,000,000
        // plus 500,000 bytes gives 1,050,000, which is passed to formatFileSize. The cast drops
        // any fraction.
        if (mAttachments != null && !mAttachments.isEmpty()) {
            long size = 0;
            for (int i = 0; i < mAttachments.size(); i++) {
                size += mAttachments.get(i).getSize();
            }

            String temSize = StringUtils2.formatFileSize((long) (size * 0.7));
            sizeText.setText(CursorUtils.getFormattedString(R.string.checkin_sign_add_remark_add_pic_size, temSize));
            sizeLayout.setVisibility(View.VISIBLE);
        } else {
            sizeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 验证并提交 请求
     */
    private void validateAndSubmit() {
        // The checks run in order: at least one photo, then the time window, then the remark. Only
        // the first failure is reported.
        if (mAttachments == null || mAttachments.isEmpty()) {
            ToastUtils.showShortToast(this, getString(R.string.checkin_sign_pic_toast_least_one_photo));
            return;
        }
        // The limit is 600,000 ms after the last refresh. Past it, all photos are dropped and the
        // add button is shown again.
        if ((System.currentTimeMillis() - startTime) >= 10 * 60 * 1000) {
            // 照片已超时，清空后需重新拍照
            mAttachments.clear();
            attachmentAdapter.setHideAddButton(false);
            attachmentAdapter.notifyDataSetChanged();
            ToastDisplay.showOkDialog(this, getString(R.string.checkin_sign_pic_toast_timeout));
            return;
        }
        if (StringUtils2.isBlank(mRemarkEdit.getText().toString())) {
            ToastUtils.showShortToast(this, getString(R.string.checkin_sign_pic_toast_remark_location));
            return;
        }
        submitResult();
    }

    /**
     * The camera is started before the tip is shown, so the message appears over the camera
     * launch.
     */
    private void showErrorAndRetake(String reason) {
        startCamera();
        ToastUtils.showPhotoTip(reason);
    }

    /**
     * Removes every entry whose original path is not an existing file. The iterator's remove keeps
     * the loop valid while the list shrinks, and only one toast is shown however many entries are
     * lost.
     */
    private void removeMissingFiles(List<StatusAttachment> attachmentList) {
        if (attachmentList == null) {
            return;
        }
        boolean fileLost = false;
        Iterator<StatusAttachment> itr = attachmentList.iterator();

        while (itr.hasNext()) {
            StatusAttachment att = itr.next();
            String file = att.getOriginalUrl();
            boolean fileExist = FileUtils2.isFileExist(file);
            if (!fileExist) {
                itr.remove();
                fileLost = true;
            }
        }
        if (fileLost) {
            ToastUtils.showShortToastById(MobileSignPictureActivity.this, R.string.checkin_image_process_fail);
        }
    }

    /**
     * 加水印
     *
     * @param imgPath
     */
    private void openPhotoFilter(String imgPath) {
        // Wraps the single image path as an IMAGE attachment with its rotation read from the file,
        // and sends it to the filter under "sl" with request code 5.
        ArrayList<ImageUrl> sl = new ArrayList<>();
        int degree = BitmapUtils.getRotateDegree(imgPath);
        ImageUrl imgUrl = new StatusAttachment(imgPath);
        imgUrl.setType(StatusAttachment.AttachmentType.IMAGE);
        imgUrl.setThumbUrl(imgPath);
        imgUrl.setRotateDegree(degree);
        sl.add(imgUrl);

        Intent waterMarkIntent = new Intent();
        waterMarkIntent.setClass(this, PhotoFilterActivity.class);
        waterMarkIntent.putExtra("sl", sl);
        waterMarkIntent.putExtra("from", "from_not_network");
        waterMarkIntent.putExtra("fromwhere", "waterMark");
        startActivityForResult(waterMarkIntent, 5);
    }

}
