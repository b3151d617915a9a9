/*
 * Lets the signed-in user view and edit their own name card: head picture, display name, company,
 * department, job title, phone and email. onCreate builds the views and fetches the card from the
 * server; if that fails, the screen is filled from CurrentUser. A name edit is sent at once and
 * copied into local prefs and caches. Other edits only change what is on screen until the
 * title-bar save button uploads any newly cropped picture and then sends the card. Photo capture,
 * cropping and the company, job and phone screens all report back through onActivityResult, keyed
 * by the REQUEST_ codes.
 */
package com.galvonex.contact;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.config.ServerConfig;
import com.melvenix.android.dailog.CommonDialog;
import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.domain.KdFile;
import com.melvenix.android.domain.User;
import com.melvenix.android.image.BitmapUtils;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.activity.MobileBindReplacePhoneActivity;
import com.melvenix.android.ui.fragment.SetMyJobActivity;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.DensityUtils;
import com.melvenix.android.util.FileUtils2;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.store.prefs.AppPrefs;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.model.ContactPerson;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.support.dialog.DialogUtils;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.contact.domain.PersonJobInfo;
import com.galvonex.contact.request.GetCustomCardInfoRequest;
import com.galvonex.contact.request.SaveCustomCardRequest;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.request.ChangeUserNameRequest;
import com.galvonex.request.UploadFileRequest;
import com.galvonex.ui.common.CommonListItem;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EditMyNameCardActivity extends SwipeBackActivity implements View.OnClickListener {
    private ImageView headImage;
    private ImageView editHeadPicture;
    private ImageView editGroupName;
    private CommonListItem jobTitleItem;
    private CommonListItem departmentItem;
    private CommonListItem companyItem;
    private CommonListItem phoneItem;
    private CommonListItem emailItem;
    /**
     * Card returned by GetCustomCardInfoRequest; it stays null until a load succeeds, and
     * saveNameCard falls back to its picId when no new picture was uploaded.
     */
    private ContactPerson personInfo;
    private TextView nameText;
    /**
     * Set only by the save button; exitPage then reports RESULT_OK to the caller.
     */
    private boolean changed = false;
    /**
     * Comes from the loaded card and is replaced by the company picker's eId; it is sent with the
     * saved card and can still be null if neither happened.
     */
    private String selectEid;

    /**
     * Absolute path of the last successfully cropped image; while it is empty the save button
     * skips the upload.
     */
    private String picturePath;

    /**
     * Current target file for camera capture and crop output, reassigned by every createImageFile
     * call.
     */
    File file;

    /**
     * Request codes that route each returned result to its branch in onActivityResult; they must
     * stay distinct.
     */
    public final int REQUEST_CAMERA = 10;
    public final int REQUEST_ALBUM = 11;
    public final int REQUEST_CROP = 12;
    public final int REQUEST_COMPANY = 13;
    public final int REQUEST_JOB = 14;
    public final int REQUEST_PHONE = 15;

    /**
     * 初始化组件
     */
    private void initViews() {
        headImage = (ImageView) findViewById(R.id.im_setting_person_picture);
        editHeadPicture = (ImageView) findViewById(R.id.edit_head_picture);
        editGroupName = (ImageView) findViewById(R.id.edit_group_name);



        companyItem = (CommonListItem) findViewById(R.id.layout_namecard_company);
        departmentItem = (CommonListItem) findViewById(R.id.layout_namecard_department);
        jobTitleItem = (CommonListItem) findViewById(R.id.layout_namecard_jobtitle);
        phoneItem = (CommonListItem) findViewById(R.id.layout_namecard_phone);
        nameText = (TextView) findViewById(R.id.tv_setting_person_name);
        emailItem = (CommonListItem) findViewById(R.id.layout_namecard_email);

        editHeadPicture.setOnClickListener(this);
        editGroupName.setOnClickListener(this);
        companyItem.setOnClickListener(this);
        jobTitleItem.setOnClickListener(this);

        // No click listener is attached to department or email above, and their arrows are hidden
        // to match.
        departmentItem.getSingleHolder().setArrowVisibility(TextView.INVISIBLE);
        emailItem.getSingleHolder().setArrowVisibility(TextView.INVISIBLE);
    }

    /**
     * Content URI from the last album pick, used as the crop source.
     */
    private Uri uri = null;

    /**
     * 编辑人名
     */
    private void showEditNameDialog() {
        // The input is pre-filled with the currently shown name; the cancel button only hides the
        // keyboard.
        DialogUtils.showNoticeDialog(this, CursorUtils.getStringById(R.string.input_team_name), "", nameText.getText().toString(),
                CursorUtils.getStringById(R.string.cancel), new CommonDialog.DialogClickListener() {
                    @Override
                    public void onButtonClick(View v) {
                        ActivityUtils.hideKeyboard(EditMyNameCardActivity.this);
                    }
                }, CursorUtils.getStringById(R.string.confirm), new CommonDialog.DialogClickListener() {
                    @Override
                    public void onButtonClick(View v) {
                        ActivityUtils.hideKeyboard(EditMyNameCardActivity.this);
                        // The typed text is read from the clicked button's tag, so the cast
                        // assumes the dialog stores a String there.
                        String content = (String) v.getTag();
                        // Blank input shows an error dialog and sends nothing.
                        if (DensityUtils.isBlank(content)) {
                            DialogUtils.showDialog(
                                    EditMyNameCardActivity.this, null, EditMyNameCardActivity.this
                                            .getString(R.string.contact_edit_namecard_name_error),
                                    CursorUtils.getStringById(R.string.confirm), null);
                        } else {
                            // A request is sent only when the text differs from the shown name, so
                            // confirming an unchanged name does nothing.
                            if (!EditMyNameCardActivity.this.nameText.getText().toString()
                                    .equals(content)) {
                                EditMyNameCardActivity.this.saveUserName(content);
                            }
                        }
                    }
                }, false);
    }

    /**
     * 开启职位设置页面
     */
    private void startSetJob() {
        Intent params = new Intent(this, SetMyJobActivity.class);
        // Passes the displayed job title, which may be the navorg_unsetting placeholder text.
        params.putExtra("extra_setjob", this.jobTitleItem.getSingleHolder().getValueText());
        // The chosen title comes back through the REQUEST_JOB branch and only updates the list
        // item; it reaches the server only when the card is saved.
        params.putExtra("intent_only_need_result", true);
        startActivityForResult(params, REQUEST_JOB);
    }

    /**
     * 拍摄照片
     */
    private void takeCameraPhoto() {
        // The target file must exist as a path before capture so the camera writes into it;
        // RESULT_OK then leads to cropPhoto.
        createImageFile();
        DensityUtils.startCameraCapture(this, REQUEST_CAMERA, file);
    }

    /**
     * 裁切图片
     */
    private void cropPhoto() {
        // Evicts any cached bitmap for this path, so the later load of the same path shows the new
        // image.
        clearImageCache(file);
        Intent cropIntent ;
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.M){
            cropIntent = DensityUtils.buildCropIntent(getApplicationContext(), file, FileProvider.getUriForFile(this, ServerConfig.fileProviderAuthority, file), true) ;
        }else{
            File tempFile = new File(file.getAbsolutePath()+".tmp");
            file.renameTo(tempFile);
            createImageFile();
            cropIntent = DensityUtils.buildCropIntent(this, file, Uri.fromFile(tempFile), true);
        }

        // The cropped result is handled by the REQUEST_CROP branch.
        startActivityForResult(cropIntent, REQUEST_CROP);
    }

    /**
     * 退出该页面
     */
    private void exitPage() {
        // Without a save press the activity finishes without setting a result.
        if (changed) {
            setResult(RESULT_OK, new Intent());
        }
        finish();
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        titleBar.setTopTitle(getResources().getString(R.string.contact_edit_namecard_title));
        titleBar.setRightBtnText(getString(R.string.contact_edit_namecard_save));
        titleBar.setTopLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitPage();
            }
        });

        titleBar.setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // changed is set before the upload starts, so exit reports RESULT_OK whatever the
                // later requests return.
                changed = true;
                // With an empty picturePath, uploadPhoto goes straight to saveNameCard.
                uploadPhoto(picturePath);
            }
        });
    }

    /**
     * 获取名片信息
     */
    private void loadPersonInfo() {
        GetCustomCardInfoRequest request = new GetCustomCardInfoRequest(
                new NetworkResponse2.RequestCallback<ContactPerson>() {

                    @Override
                    protected void onSuccess(ContactPerson result) {
                        // A null result still reaches fillPersonInfo, which then shows CurrentUser
                        // data.
                        handlePersonInfo(result);
                    }

                    @Override
                    protected void onError(NetworkException exception) {
                        // On failure personInfo keeps its previous value and the view falls back
                        // to CurrentUser.
                        fillPersonInfo(null);
                    }

                    protected void handlePersonInfo(ContactPerson result) {
                        personInfo = result;
                        // selectEid is overwritten only by a non-null card, so a company chosen
                        // earlier survives a null reload.
                        if(personInfo!=null){
                            selectEid = personInfo.selectEid;
                        }
                        fillPersonInfo(personInfo);
                    }

                });
        // Runs asynchronously; the callbacks above update the views.
        RequestManager.getInstance().executeAsync(request);
    }

    /**
     * 更换手机号码
     */
    private void startChangePhone() {
        Intent intent = new Intent(this, MobileBindReplacePhoneActivity.class);
        // Hands over the displayed phone, which may be the placeholder text.
        intent.putExtra("MobileBindPhoneNumber", phoneItem.getSingleHolder().getValueText());
        startActivityForResult(intent, REQUEST_PHONE);
    }

    /**
     * 填充名片
     *
     * @param person
     */
    private void fillPersonInfo(ContactPerson person) {
        // In the fallback path empty fields are shown as they are, without the placeholder, and if
        // CurrentUser is also null the views are left untouched.
        if (person == null) {
            CurrentUser currentUser = CurrentUser.get();
            if (currentUser != null) {
                ImageLoader.loadImageWithPlaceholder(
                        this, currentUser.photoUrl,
                        headImage, R.drawable.common_img_people);
                // An empty name falls back to the default phone number.
                nameText.setText(StringUtils2.isEmpty(currentUser.name) ? currentUser.defaultPhone
                        : currentUser.name);
                companyItem.getSingleHolder().setValueText(currentUser.getCurrentCompanyName());
                departmentItem.getSingleHolder().setValueText(currentUser.department);
                jobTitleItem.getSingleHolder().setValueText(currentUser.jobTitle);
                phoneItem.getSingleHolder().setValueText(currentUser.defaultPhone);
                emailItem.getSingleHolder().setValueText(currentUser.email);
            }
        } else {
            // A locally cropped picture takes precedence over the server picId, so reloading after
            // a phone change keeps showing the unsaved new photo.
            if (!TextUtils.isEmpty(picturePath)) {
                ImageLoader.loadImageWithPlaceholder(
                        this, picturePath,
                        headImage, R.drawable.common_img_people);
            } else {
                ImageLoader.loadImageWithPlaceholder(
                        this, ImageLoader.buildFileUrl(person.picId, ""),
                        headImage, R.drawable.common_img_people);
            }
            nameText.setText(StringUtils2.isEmpty(person.name) ? person.defaultPhone
                    : person.name);
            // Empty fields show the navorg_unsetting placeholder; saveNameCard turns that text
            // back into an empty string.
            companyItem.getSingleHolder().setValueText(
                    TextUtils.isEmpty(person.eName) ? getString(R.string.navorg_unsetting)
                            : person.eName);
            departmentItem.getSingleHolder().setValueText(TextUtils.isEmpty(person.department) ? getString(R.string.navorg_unsetting) : person.department);
            jobTitleItem.getSingleHolder().setValueText(TextUtils.isEmpty(person.jobTitle) ? getString(R.string.navorg_unsetting) : person.jobTitle);
            phoneItem.getSingleHolder().setValueText(
                    TextUtils.isEmpty(person.defaultPhone) ? getString(R.string.navorg_unsetting)
                            : person.defaultPhone);
            // The phone arrow is hidden only after a card has loaded.
            phoneItem.getSingleHolder().setArrowVisibility(TextView.INVISIBLE);

            emailItem.getSingleHolder().setValueText(TextUtils.isEmpty(person.email) ? getString(R.string.navorg_unsetting) : person.email);

        }
    }

    /**
     * 显示选择头像弹框
     *
     * @param context
     */
    private void showPhotoChooser(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        String[] items = new String[]{
                context.getString(R.string.contact_takepicture),
                context.getString(R.string.contact_choose_picture)};
        builder.setTitle(context.getString(R.string.contact_please_choose_operation)).setItems(items,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the item index: 0 is the camera entry and 1 is the album entry,
                        // as ordered in items.
                        switch (which) {
                            case 0:
                                takeCameraPhoto();
                                break;
                            case 1:
                                final Intent intent = DensityUtils.createPickImageIntent(context);
                                // When no pick intent can be built, the choice silently does
                                // nothing.
                                if (intent != null) {
                                    startActivityForResult(intent, REQUEST_ALBUM);
                                }
                                break;
                        }
                    }
                });
        Dialog dlg = builder.create();
        dlg.show();

    }

    /**
     * 保存用户名
     *
     * @param content
     */
    private void saveUserName(final String content) {
        // Reports the tracking event before the request is queued.
        TrackUtils.reportSimple("settings_personal_name");
        ChangeUserNameRequest request = new ChangeUserNameRequest(new NetworkResponse2.RequestCallback<Void>() {

            @Override
            protected void onSuccess(Void result) {
                onUserNameSaved(result);
            }

            @Override
            protected void onError(NetworkException exception) {
                com.dornemex.eas.eclite.support.dialog.ToastDisplay
                        .showOkDialog(EditMyNameCardActivity.this, exception.getErrorMessage());
            }

            // On success the new name is written to the stored User, the CurrentUser singleton,
            // the xt_me_user_name pref and the cached Person for the current id, and then to the
            // label. CurrentUser.get() is used here without a null check.
            protected void onUserNameSaved(Void result) {
                User user = UserPrefs.getUser();
                if (user != null) {
                    user.userName = content;
                    UserPrefs.saveUser(user);
                }
                CurrentUser.get().userName = content;
                AppPrefs.getInstance().putString2("xt_me_user_name", content);
                Person person = Cache.getPersonByWbId(CurrentUser.get().id);
                if (person != null) {
                    person.userName = content;
                    Cache.updatePersonCache(person);
                }
                nameText.setText(content);
            }
        });
        // Credentials and the client id come from UserPrefs and ServerConfig; the last argument
        // scopes the change to the current open_eid.
        request.setParams(UserPrefs.getToken(), UserPrefs.getTokenSecret(),
                ServerConfig.clientId, content, CurrentUser.get().open_eid);
        RequestManager.getInstance().executeAsync(request);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CAMERA:
                if (resultCode == RESULT_OK) {
                    // The capture is cropped in place from the same file field.
                    cropPhoto();
                }
                break;
            case REQUEST_ALBUM:
                if (data != null && resultCode == RESULT_OK) {
                    // A new target file receives the crop output, with the album URI as source;
                    // the last argument is false here and true in the camera path.
                    createImageFile();
                    uri = data.getData();
                    Intent cropIntent = DensityUtils.buildCropIntent(getApplicationContext(),file,uri,false);
                    startActivityForResult(cropIntent, REQUEST_CROP);
                }
                break;
            case REQUEST_CROP:
                // picturePath is set only here, so it always names a cropped file; the image is
                // shown with a fade.
                if (resultCode == RESULT_OK && file != null) {
                    String oldpic = file.getAbsolutePath();
                    if (!TextUtils.isEmpty(oldpic)) {
                        picturePath = oldpic;
                        ImageLoader
                                .loadImageWithPlaceholderFade(EditMyNameCardActivity.this, oldpic, headImage, R.drawable.common_img_people, true);
                    }
                }
                break;
            case REQUEST_COMPANY:
                if (data != null && resultCode == RESULT_OK) {
                    // The company picker returns a serialized PersonJobInfo. Its eId replaces
                    // selectEid even when empty, and an empty company or department is shown as
                    // the placeholder.
                    PersonJobInfo personJobInfo = (PersonJobInfo) data
                            .getSerializableExtra("intent_result_back_teaminfo");
                    if (personJobInfo != null) {
                        String oldCompanyName = personJobInfo.getCompanyName();
                        String oldDepartmentName = personJobInfo.getDepartment();
                        selectEid = personJobInfo.geteId();
                        if (!TextUtils.isEmpty(oldCompanyName)) {
                            this.companyItem.getSingleHolder().setValueText(oldCompanyName);
                        } else {
                            this.companyItem.getSingleHolder().setValueText(getString(R.string.navorg_unsetting));
                        }
                        if (!TextUtils.isEmpty(oldDepartmentName)) {
                            this.departmentItem.getSingleHolder().setValueText(oldDepartmentName);
                        } else {
                            this.departmentItem.getSingleHolder().setValueText(getString(R.string.navorg_unsetting));
                        }
                    }
                }
                break;
            case REQUEST_JOB:
                if (data != null && resultCode == RESULT_OK) {
                    // An empty returned title is shown as the placeholder, which is saved as an
                    // empty string.
                    String place = data.getStringExtra("intent_job_result");
                    if (!TextUtils.isEmpty(place)) {
                        this.jobTitleItem.getSingleHolder().setValueText(place);
                    } else {
                        this.jobTitleItem.getSingleHolder().setValueText(getString(R.string.navorg_unsetting));
                    }
                }
                break;
            case REQUEST_PHONE:
                // The whole card is reloaded from the server whatever the resultCode.
                loadPersonInfo();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // exitPage sets the result and calls finish before the default back handling runs.
        exitPage();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        Intent within = null;
        switch (v.getId()) {
            // Each case maps a view id to its action; ids without a case, such as the phone
            // item's, are ignored here.
            case R.id.edit_head_picture:
                showPhotoChooser(this);
                break;
            case R.id.edit_group_name:
                showEditNameDialog();
                break;

            case R.id.layout_namecard_company:
                within = new Intent();
                within.setClass(this, ShowCurrentPersonCompanyListActivity.class);
                // The picker receives the displayed company name, which may be the placeholder.
                within.putExtra("intent_from_current_companyname", companyItem.getSingleHolder().getValueText());
                startActivityForResult(within, REQUEST_COMPANY);
                break;

            case R.id.layout_namecard_jobtitle:
                startSetJob();
                break;

            case R.id.layout_namecard_phone:
                startChangePhone();
                break;
            default:
                break;
        }
    }



    /**
     * 上传头像图片
     * @param path
     */
    private void uploadPhoto(String path) {
        // The loading dialog is dismissed only in saveNameCard's callbacks, so every branch below
        // must end in a saveNameCard call.
        LoadingDialogHelper.getInstance().showDialog(EditMyNameCardActivity.this,"");
        if(StringUtils2.isEmpty(path)){
                    saveNameCard("");
        }else {
            List<String> listFile= new ArrayList<String>();
            if(!TextUtils.isEmpty(path)) {
                listFile.add(path);
            }
            UploadFileRequest request = new UploadFileRequest(new NetworkResponse2.RequestCallback<List<KdFile>>() {
                @Override
                protected void onSuccess(List<KdFile> result) {
                    // An empty upload result and an upload error both fall back to
                    // saveNameCard(""), which reuses the existing picture id; no error is shown
                    // for the upload itself.
                    boolean success = (result != null && result.size() > 0);
                    if (success) {
                        // Only one path is uploaded, so the first returned file id is the new
                        // picture.
                        KdFile kdFile = result.get(0);
                        String picId = kdFile.getFileId();
                        saveNameCard(picId);
                    } else {
                        saveNameCard("");
                    }
                }

                @Override
                protected void onError(NetworkException exception) {
                    saveNameCard("");
                }
            });
            request.setFilePaths(listFile);
            RequestManager.getInstance().executeAsync(request);
        }

    }

    /**
     * 保存自定义的名片
     * @param picId
     */
    private void saveNameCard(String picId) {
        // When picId is empty, personInfo.picId is tried first, then CurrentUser.photoId; if
        // neither is available, the empty id is sent.
        if(TextUtils.isEmpty(picId)){
            if(personInfo!=null){
                picId = personInfo.picId;
            }else {
                if(CurrentUser.get() != null){
                    picId = CurrentUser.get().photoId;
                }
            }
        }
        SaveCustomCardRequest request = new SaveCustomCardRequest(new NetworkResponse2.RequestCallback<Void>() {

            @Override
            protected void onSuccess(Void result) {
                onCardSaved(result);
            }

            @Override
            protected void onError(NetworkException exception) {
                LoadingDialogHelper.getInstance().dismissDialog();
                ToastUtils.showShortToast(EditMyNameCardActivity.this, exception.getErrorMessage());
            }

            protected void onCardSaved(Void result) {
                LoadingDialogHelper.getInstance().dismissDialog();
                ToastUtils.showShortToast(EditMyNameCardActivity.this,
                        getString(R.string.contact_edit_extperson_save_cardinfo_success));
            }
        });
        // The saved values are read back from the list items, so whatever the screen shows is what
        // gets saved.
        String company = this.companyItem.getSingleHolder().getValueText();
        String department = this.departmentItem.getSingleHolder().getValueText();
        String jobTitle = this.jobTitleItem.getSingleHolder().getValueText();

        // Both placeholder strings are mapped to "", so the literal placeholder text is never
        // saved as a company, department or job title.
        if (TextUtils.isEmpty(company) || company.equals(getString(R.string.contact_edit_namecard_undesign))
                || company.equals(getString(R.string.navorg_unsetting))) {
            company = "";
        }
        if (TextUtils.isEmpty(department) || department.equals(getString(R.string.contact_edit_namecard_undesign))
                || department.equals(getString(R.string.navorg_unsetting))) {
            department = "";
        }
        if (TextUtils.isEmpty(jobTitle) || jobTitle.equals(getString(R.string.contact_edit_namecard_undesign))
                || jobTitle.equals(getString(R.string.navorg_unsetting))) {
            jobTitle = "";
        }
        request.setCompanyName(company);
        request.setDepartment(department);
        // CurrentUser.get() is dereferenced here without the null check used above.
        request.setExtEid(CurrentUser.get().open_eid);
        request.setPicId(picId);
        request.setJobTitle(jobTitle);
        request.setSelectEid(selectEid);
        RequestManager.getInstance().executeAsync(request);
    }

    public void createImageFile() {
        // Names follow IMG_yyyyMMdd_HHmmss_i.jpg in FileUtils2.imagesDir, with i from 0 to 99. The
        // first name not yet on disk is used; for example, if _0 and _1 exist, _2 is chosen. If
        // all 100 exist, the loop leaves the _99 file, which already exists.
        long time = System.currentTimeMillis();
        Date date = new Date(time);
        // The pattern quotes IMG as literal text; the other fields come from the current time in
        // the default locale.
        final SimpleDateFormat formatter = new SimpleDateFormat(
                "'IMG'_yyyyMMdd_HHmmss");
        File tempFile = null;
        for (int i = 0; i < 100; i++) {
            String name = "_" + i;
            tempFile = new File(FileUtils2.imagesDir,
                    formatter.format(date) + name + ".jpg");
            if (!tempFile.exists()) {
                break;
            }
        }
        file = tempFile;
    }

    /**
     * 清除图片加载缓存
     *
     * @param srcFile
     */
    private void clearImageCache(File srcFile) {
        // A null file is ignored, so this can be called before any file has been created.
        if (srcFile != null) {
            BitmapUtils.clearCache(srcFile.getAbsolutePath(), null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout and views must exist before loadPersonInfo, because its callbacks write
        // straight into them.
        setContentView(R.layout.act_edit_mynamecard);
        initTitleBar(this);
        initViews();


        loadPersonInfo();
    }
}
