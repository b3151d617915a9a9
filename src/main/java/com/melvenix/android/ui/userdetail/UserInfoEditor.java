/*
 * Lets the signed-in user change their display name, gender and avatar from views in the host
 * activity, sending each change to the server and, on success, copying it into CurrentUser, saved
 * preferences, the person cache and the views. onClick routes taps on the gender row, name icon
 * and avatar icon to dialogs, and confirmed choices go to updateUserName, updateGender or, for
 * photos, a camera or gallery pick followed by a crop activity. The host must forward
 * onActivityResult, because the field file carries the photo path across those results and the
 * crop result starts the upload. A single ProgressDialog is shown during each request and closed
 * by its callbacks.
 */
package com.melvenix.android.ui.userdetail;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.config.ServerConfig;
import com.melvenix.android.dailog.CommonDialog;
import com.melvenix.android.dailog.ListDialog;
import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.domain.User;
import com.melvenix.android.image.BitmapUtils;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.FileUtils2;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtils;
import com.melvenix.android.util.DensityUtils;
import com.melvenix.android.util.BusProvider;
import com.dornemex.store.prefs.AppPrefs;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.support.dialog.DialogUtils;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.data.AvatarChangeEvent;
import com.galvonex.contact.helper.TextWidthUtils;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.networksdk.transport.NetworkResponse2.RequestCallback;
import com.galvonex.request.SetGenderRequest;
import com.galvonex.request.ChangeUserNameRequest;
import com.galvonex.request.ChangePhotoRequest;
import com.galvonex.ui.common.CommonListItem;
import com.galvonex.utils.FileUriUtils;
import com.galvonex.permission.PermissionUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class UserInfoEditor implements View.OnClickListener {

    /**
     * Labels are read once at class load and serve both to show the stored gender code and to map
     * a dialog choice back to a code.
     */
    private static final String maleLabel = CursorUtils
            .getStringById(R.string.edit_colleague_info_male);
    private static final String femaleLabel = CursorUtils
            .getStringById(R.string.edit_colleague_info_female);
    /**
     * Gender code 0 is shown with this label, so it covers the third option of the gender dialog.
     */
    private static final String managerLabel = CursorUtils
            .getStringById(R.string.act_add_sondepartment_tv_dept_manager_text);

    private Activity activity;
    private ProgressDialog mProgressDialog = null;
    private ListDialog genderDialog = null;
    private CommonListItem genderItem;
    private TextView nameText;
    private ImageView nameEditIcon;
    private ImageView avatarView;
    private ImageView headPictureEditIcon;

    private User user;
    private boolean isAdmin;
    /**
     * Output path of the photo being captured or cropped; createPhotoFile replaces it, and the
     * crop result uploads whatever it points to at that moment.
     */
    private File file;
    private Uri uri = null;

    /**
     * These codes are the only way onActivityResult tells the gallery, camera and crop results
     * apart.
     */
    private final int galleryRequestCode = 0;
    private final int cameraRequestCode = 1;
    private final int cropRequestCode = 2;

    /**
     * Passed to PermissionKeys.isGenderEditable when a non-admin taps the gender row.
     */
    private final Map<String, Boolean> permissionMap;

    /**
     * Holds the name typed in the dialog; the rename callback reads this field, not its request
     * argument, when it applies the result.
     */
    protected String pendingName = "";

    /**
     * Each findViewById must find its view, or the setOnClickListener calls below throw
     * NullPointerException, so the activity's layout has to be set before this is constructed.
     */
    public UserInfoEditor(Activity act, User user, Map<String, Boolean> permissionMap, boolean isAdmin) {
        activity = act;
        genderItem = (CommonListItem) activity.findViewById(R.id.layout_user_gender);
        nameText = (TextView) activity.findViewById(R.id.tv_setting_person_name);
        nameEditIcon = (ImageView) activity.findViewById(R.id.edit_group_name);
        avatarView = (ImageView) activity.findViewById(R.id.im_setting_person_picture);
        headPictureEditIcon = (ImageView) activity.findViewById(R.id.edit_head_picture);

        genderItem.setOnClickListener(this);
        nameEditIcon.setOnClickListener(this);

        headPictureEditIcon.setOnClickListener(this);
        // Code 0 shows managerLabel, 1 shows maleLabel, and any other value, such as 2, shows
        // femaleLabel.
        genderItem.getSingleHolder().setValueText(
                CurrentUser.get().gender == 0 ? managerLabel : CurrentUser.get().gender == 1 ? maleLabel : femaleLabel);
        this.user = user;
        this.isAdmin = isAdmin;
        this.permissionMap = permissionMap;

    }

    private void launchGalleryPicker() {
        // A null intent does nothing; any exception thrown while starting the picker is printed
        // and swallowed, so the user simply sees no picker.
        Intent intent = DensityUtils.createPickImageIntent(activity);
        if (intent != null) {
            try {
                activity.startActivityForResult(intent, galleryRequestCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    private void dismissProgress() {
        // Skipped while the activity is finishing, and safe to call when no dialog was ever
        // created or it is already hidden.
        if (!activity.isFinishing() && mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    private void editName() {
        // The current label text pre-fills the input so the user edits the existing name.
        pendingName = nameText.getText().toString();
        DialogUtils.showNoticeDialog(activity, activity.getString(R.string.contact_input_nickname), "",
                pendingName, CursorUtils.getStringById(R.string.timeline_menu_cancel), new CommonDialog.DialogClickListener() {

                    @Override
                    public void onButtonClick(View view) {
                        ActivityUtils.hideKeyboard(activity);
                    }
                }, CursorUtils.getStringById(R.string.btn_dialog_ok),
                new CommonDialog.DialogClickListener() {

                    @Override
                    public void onButtonClick(View view) {
                        // The dialog hands back the entered text through the clicked view's tag.
                        pendingName = (String) view.getTag();
                        // Names wider than 100 by TextWidthUtils.getDisplayWidth are refused with
                        // a toast and the dialog is not followed by a request.
                        if (TextWidthUtils.getDisplayWidth(pendingName) > 100) {
                            ToastUtils.showShortToast(activity,
                                    activity.getString(R.string.contact_name_length_100));
                        } else {
                            ActivityUtils.hideKeyboard(activity);
                            if (DensityUtils.isInvalidName(pendingName)) {
                                showInvalidNameDialog();
                            } else if (!nameText.getText().toString().equals(pendingName)) {
                                updateUserName(pendingName);
                            }
                        }
                    }
                },
                false);
    }

    private void showInvalidNameDialog() {
        DialogUtils.showDialog(activity, null,
                CursorUtils.getStringById(R.string.edit_colleague_info_5),
                CursorUtils.getStringById(R.string.btn_dialog_ok), null);
    }

    private void showGenderDialog() {
        // The dialog is created once and reused on later taps.
        if (genderDialog == null) {
            genderDialog = new ListDialog(activity);
        }

        // The list order fixes the index passed to onItemClick2: 0 male, 1 female, 2 managerLabel.
        final ArrayList<String> genderOptions = new ArrayList<>();
        genderOptions.add(maleLabel);
        genderOptions.add(femaleLabel);
        genderOptions.add(managerLabel);
        genderDialog.showItems(genderOptions, new ListDialog.ItemClickListener2() {
            @Override
            public void onItemClick2(int index) {
                final String value = genderOptions.get(index);
                final int gender;
                // Maps the picked label to a code, for example index 1, femaleLabel, gives 2 and
                // index 2, managerLabel, gives 0.
                if (maleLabel.equals(value)) {
                    gender = 1;
                } else if (femaleLabel.equals(value)) {
                    gender = 2;
                } else if (managerLabel.equals(value)) {
                    gender = 0;
                } else {
                    gender = 0;
                }

                // Choosing the gender already stored in CurrentUser sends no request.
                if (gender != CurrentUser.get().gender) {
                    updateGender(gender);
                }
            }
        });
    }

    private void uploadCapturedPhoto() {
        if (file != null) {
            uploadAvatar(file);
        }
    }

    private void takePhoto() {
        // The output path must exist in file before the camera starts, since the camera result
        // handler later reads it.
        createPhotoFile();
        DensityUtils.startCameraCapture(activity, cameraRequestCode, file);
    }

    private void saveAvatarFile(String url, File avatarFile) {
        // Moves the uploaded photo into FileUtils2.imagesDir, named by a key computed from the new
        // avatar URL, so the local copy can be found by that URL.
        String fileName = FileUtils2.getStringMd5Key(url);
        final File toFile = new File(FileUtils2.imagesDir, fileName);
        avatarFile.renameTo(toFile);
    }

    private void updateUserName(String newUserName) {
        TrackUtils.reportSimple("settings_personal_name");
        showProgress(CursorUtils.getStringById(R.string.edit_colleague_info_3));

        // Both callbacks close the progress dialog; only success changes stored data.
        final ChangeUserNameRequest request = new ChangeUserNameRequest(new RequestCallback<Void>() {
            @Override
            protected void onError(NetworkException exception) {
                dismissProgress();
                ToastUtils.showShortToast(
                        activity, exception.getErrorMessage());
            }

            @Override
            protected void onSuccess(Void v) {
                handleNameSaved(v);
            }

            // Applies pendingName as it is when the response arrives to the saved User,
            // CurrentUser, the "xt_me_user_name" preference, the cached Person and the label.
            protected void handleNameSaved(Void v) {
                dismissProgress();
                logSettingsEvent(activity.getResources().getString(R.string.userinfo_operate_name));

                if (user != null) {
                    user.userName = pendingName;
                    UserPrefs.saveUser(user);
                }
                CurrentUser.get().userName = pendingName;
                AppPrefs.getInstance().putString("xt_me_user_name", pendingName);
                Person person = Cache.getPersonByWbId(CurrentUser.get().id);
                if (person != null) {
                    person.userName = pendingName;
                    Cache.updatePersonCache(person);
                }
                nameText.setText(pendingName);
            }
        });

        // Arguments are token, token secret, client id, new name and the user's open_eid, in that
        // order.
        request.setParams(
                UserPrefs.getToken(),
                UserPrefs.getTokenSecret(), ServerConfig.clientId, newUserName,
                CurrentUser.get().open_eid);
        RequestManager.getInstance().executeAsync(request);
    }

    private void showProgress(String msg) {
        // One dialog is reused for all requests; each call only swaps its message and shows it
        // again.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(activity);
        }
        mProgressDialog.setMessage(msg);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();
    }

    private void logSettingsEvent(String operation) {
        HashMap<String, String> params = new HashMap<>();
        params.put(activity.getResources().getString(R.string.userinfo_operate_key),
                operation);
        TrackUtils.logEvent("settings_me_open_set", params);
    }

    /**
     * Drops any cached bitmap keyed by this path so the freshly captured image is not replaced by
     * an older one at the same path.
     */
    private void refreshCache(File file) {
        if (file != null) {
            BitmapUtils.clearCache(file.getAbsolutePath(), null);
        }
    }


    public void refreshUserInfo() {
        // Reloads the avatar and name from CurrentUser, showing the default person drawable until
        // the image loads.
        String avatarUrl = BitmapUtils.toAvatarUrl(CurrentUser.get().photoUrl);
        ImageLoader.loadPersonImageWithPlaceholder(activity, avatarUrl,
                avatarView, R.drawable.common_img_people);
        // An empty userName falls back to name.
        nameText.setText(StringUtils2.isEmpty(CurrentUser.get().userName) ? CurrentUser.get().name
                : "" + CurrentUser.get().userName);
    }

    public void onNameEditClick() {
        editName();
    }

    public void createPhotoFile() {
        File newFile = null;
        Date date = new Date(System.currentTimeMillis());
        // Names look like IMG_ followed by date and time to the second, then a suffix.
        SimpleDateFormat sdf = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
        // Tries suffixes _0 to _99 and stops at the first path that does not exist, for example _2
        // when _0 and _1 already exist; if all exist, _99 is kept.
        for (int i = 0; i < 100; i++) {
            String file_name = sdf.format(date);
            file_name = file_name + "_" + i;
            newFile = new File(
                    Environment.getExternalStorageDirectory()
                            + File.separator
                            + "DCIM"
                            + File.separator
                            + "Camera"
                            + File.separator, file_name + ".jpg");
            if (!newFile.exists()) {
                break;
            }
        }
        file = newFile;
    }

    public void showPhotoChooser() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        String[] items = {CursorUtils.getStringById(R.string.contact_takepicture),
                CursorUtils.getStringById(R.string.contact_choose_picture),
                CursorUtils.getStringById(R.string.timeline_menu_cancel)};
        // Index 2, the cancel item, matches no case below, so the dialog just closes.
        builder.setTitle(CursorUtils.getStringById(R.string.ext_173))
                .setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                takePhoto();
                                break;
                            case 1:
                                launchGalleryPicker();
                                break;
                        }
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        TrackUtils.reportSimple("settings_personal_headpicture");
    }

    public void setUser(User user) {
        this.user = user;
    }

    public void setAdmin(boolean isAdmin) {
        this.isAdmin = isAdmin;
    }

    /**
     * Shows progress, sends the new code, and on success updates CurrentUser, its stored gender,
     * the cached Person and, unless the activity is finishing, the gender row.
     */
    public void updateGender(final int gender) {
        showProgress(CursorUtils.getStringById(R.string.edit_colleague_info_13));
        final SetGenderRequest genderRequest = new SetGenderRequest(new RequestCallback<Void>() {
            @Override
            public void onError(NetworkException exception) {
                String errorMsg = exception.getErrorMessage();
                // An empty server message is replaced by a generic server-error string before the
                // toast.
                if (StringUtils2.isEmpty(errorMsg)) {
                    errorMsg = CursorUtils.getStringById(R.string.request_server_error);
                }
                ToastUtils.showShortToast(activity, errorMsg);
                dismissProgress();
            }

            @Override
            public void onSuccess(Void v) {
                handleGenderSaved(v);
            }

            public void handleGenderSaved(Void v) {
                logSettingsEvent(activity.getResources().getString(R.string.userinfo_operate_gender));
                // The in-memory field and the stored value are both set so later reads of
                // CurrentUser agree.
                CurrentUser.get().gender = gender;
                CurrentUser.putGender(gender);
                Person person = Cache.getPersonByWbId(CurrentUser.get().id);
                if (person != null) {
                    person.gender = gender;
                    Cache.updatePersonCache(person);
                }
                if (!activity.isFinishing()) {
                    genderItem.getSingleHolder().setValueText(
                            CurrentUser.get().gender == 0 ? managerLabel : CurrentUser.get().gender == 1 ? maleLabel : femaleLabel);
                }
                dismissProgress();
            }
        });

        genderRequest.setGender(gender);
        RequestManager.getInstance().executeAsync(genderRequest);
    }

    /**
     * Dispatches on requestCode alone; the crop branch is reached only after one of the first two
     * branches has started the crop activity.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == galleryRequestCode) {
            // A new path is made for the crop output, so the picked image itself is not
            // overwritten.
            createPhotoFile();
            uri = data.getData();
            final String photoFilePath = com.welrirex.imagechoose.util.FilePathResolver.getPath(activity, uri);
            if (photoFilePath != null) {// 表示选择的是本地图片
                // A resolved local path is turned into a URI through FileUriUtils; otherwise the
                // URI from the picker is passed on as it came.
                uri = FileUriUtils.fromFile(new File(photoFilePath));
            }
            Intent intent = DensityUtils.buildCropIntent(
                    activity.getApplicationContext(), file, uri,
                    false);
            activity.startActivityForResult(intent, cropRequestCode);
        } else if (requestCode == cameraRequestCode) {
            // Runs before cropping so a cached bitmap for the same path does not hide the new
            // capture.
            refreshCache(file);
            Intent intent = null;
            // Above API 23 the capture is handed to the cropper as a FileProvider URI under
            // ServerConfig.fileProviderAuthority, with file as both source and output.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                Uri uri = FileProvider.getUriForFile(activity, ServerConfig.fileProviderAuthority, file);
                intent = DensityUtils.buildCropIntent(activity.getApplicationContext(), file, uri, true);
            } else {
                // On older versions the capture is renamed to a .tmp copy that the cropper reads,
                // and a fresh output path is made; within the same second this can be the same
                // name again, for example _0, since the .tmp rename frees it.
                File tmpFile = new File(file.getAbsolutePath() + ".tmp");
                file.renameTo(tmpFile);
                createPhotoFile();
                intent = DensityUtils.buildCropIntent(activity.getApplicationContext(),
                        file, Uri.fromFile(tmpFile), true);
            }
            activity.startActivityForResult(intent, cropRequestCode);
        } else if (requestCode == cropRequestCode) {
            // Uploads the cropped image at file.
            if (file != null) {
                uploadCapturedPhoto();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_user_gender:
                // Admins can always edit; others need IntentHelper.checkChangeAllowed to return
                // true for the gender permission taken from permissionMap.
                if (isAdmin || IntentHelper.checkChangeAllowed(activity, com.galvonex.utils.permission.PermissionKeys.isGenderEditable(permissionMap))) {
                    showGenderDialog();
                }
                break;
            case R.id.edit_group_name:
                onNameEditClick();
                break;
            //点击头像
            case R.id.edit_head_picture:
                showPhotoChooser();
                break;
            default:
                break;
        }
    }

    /**
     * Shows progress, uploads the file at the given path, and on success stores the returned URL,
     * moves the file under that URL's key and redraws the avatar.
     */
    public void uploadAvatar(final File file) {
        showProgress(CursorUtils.getStringById(R.string.update_user_info));

        final ChangePhotoRequest photoRequest = new ChangePhotoRequest(new RequestCallback<String>() {

            @Override
            public void onError(NetworkException exception) {
                String errorMsg = exception.getErrorMessage();
                if (StringUtils2.isEmpty(errorMsg)) {
                    errorMsg = CursorUtils.getStringById(R.string.request_server_error);
                }
                ToastUtils.showShortToast(activity, errorMsg);
                dismissProgress();
            }

            @Override
            public void onSuccess(String newUrl) {
                logSettingsEvent(activity.getResources().getString(R.string.userinfo_operate_icon));
                if (user != null) {
                    // The returned value goes through ImageLoader.buildFileUrl with an empty
                    // second argument, and the result becomes both the saved profile URL and
                    // CurrentUser's photo URL.
                    user.profileImageUrl = ImageLoader.buildFileUrl(newUrl, "");
                    CurrentUser.get().photoUrl = user.profileImageUrl;
                    UserPrefs.saveUserWithAvatar(user);
                    saveAvatarFile(user.profileImageUrl, file);
                    if (!activity.isFinishing()) {
                        String avatarUrl = BitmapUtils.toAvatarUrl(user.profileImageUrl);
                        ImageLoader.loadPersonImageWithPlaceholder(activity, avatarUrl,
                                avatarView, R.drawable.common_img_people);
                    }
                }
                // Runs even when user is null, in which case it stores CurrentUser's unchanged
                // photoUrl.
                CurrentUser.putPhotoUrl(CurrentUser.get().photoUrl);
                Person person = null;
                person = Cache.getPersonByWbId(CurrentUser.get().id);
                // The cached Person is only updated when a User is present, since the new URL is
                // read from it.
                if (person != null && user != null) {
                    person.photoUrl = user.profileImageUrl;
                    Cache.updatePersonCache(person);
                }
                // Posts AvatarChangeEvent on the bus so subscribers can reload the avatar.
                BusProvider.post(new AvatarChangeEvent());
                dismissProgress();
            }
        });

        // Arguments are token, token secret, client id, open_eid and the absolute path of the file
        // to upload.
        photoRequest.setParams(UserPrefs.getToken(),
                UserPrefs.getTokenSecret(), ServerConfig.clientId,
                CurrentUser.get().open_eid, file.getAbsolutePath());
        RequestManager.getInstance().executeAsync(photoRequest);
    }
}
