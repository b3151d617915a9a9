/*
 * Lets the signed-in user set a display name and a profile photo. onCreate reads the current
 * avatar URL and name from intent extras, shows them, and then wires the clicks. Tapping the photo
 * opens a camera, gallery and cancel dialog, and the confirm button or the title-bar right button
 * sends the name. Photo selection runs through onActivityResult in two steps: request code 0
 * (gallery) or 1 (camera) starts a crop request with code 2, and a successful crop uploads the
 * shared file field. A successful name change updates the cached user, returns RESULT_OK and
 * closes; a photo upload keeps the screen open.
 */
package com.galvonex.account.login.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.hqy.yzj.R;
import com.melvenix.android.config.ServerConfig;
import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.domain.User;
import com.melvenix.android.image.BitmapUtils;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.DensityUtils;
import com.melvenix.android.util.FileUtils2;
import com.melvenix.android.util.OsInfo;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.SystemUtils;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.store.prefs.ChatManager;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.ui.EContactApplication;
import com.dornemex.eas.eclite.support.dialog.ToastDisplay;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.request.ChangePhotoRequest;
import com.galvonex.request.ChangeUserNameRequest;

import java.io.File;
import java.io.IOException;

public class SetNameAndPhotoActivity extends SwipeBackActivity {

    private EditText nameInput;
    private ImageView photoView;
    private Button confirmButton;
    /**
     * Current name and avatar URL taken from the launching intent in onCreate, before initViews,
     * which shows each only when it is non-empty.
     */
    private String userName,photoUrl;
    /**
     * Dialog item indexes; they must match the order of the items array built in bindListeners,
     * where index 2 is the cancel entry and falls to the default branch.
     */
    private final int optionCamera = 0;
    private final int optionGallery = 1;
    private final int optionCancel = 2;
    private ChatManager sessionInfo = ChatManager.getInstance();
    /**
     * Photo file shared by the capture, crop and upload steps; resetPhotoFile replaces it before
     * each capture and crop, and request code 2 uploads whatever it points to.
     */
    File file;

    private View rootView;

    /**
     * Gallery result Uri, kept in a field so the task callback can read it later when building the
     * crop intent.
     */
    private Uri uri = null;

    /**
     * Uses request code 0, which onActivityResult treats as a gallery pick; if the helper returns
     * null, no picker starts and the tap does nothing.
     */
    private void openGallery() {
        Intent intent = DensityUtils.createPickImageIntent(this);
        if (intent != null) {
            startActivityForResult(intent, 0);
        }
    }

    /**
     * Prepares a new empty target file before the camera helper starts, so request code 1 always
     * comes back with a fresh path.
     */
    private void takePhoto() {
        resetPhotoFile();
        DensityUtils.startCameraCapture(this, 1, file);
    }

    /**
     * Drops any cached bitmap stored under this file's absolute path; a null file is ignored.
     */
    private void clearImageCache(File imageFile) {
        if (imageFile != null) {
            BitmapUtils.clearCache(imageFile.getAbsolutePath(), null);
        }
    }

    /**
     * Must run after initViews, because it dereferences rootView, photoView and confirmButton.
     */
    protected void bindListeners() {
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.hideKeyboard(SetNameAndPhotoActivity.this);
            }
        });
        // Each tap builds a new dialog and reports a tracking event, whether or not an item is
        // then chosen.
        photoView.setOnClickListener(v -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    SetNameAndPhotoActivity.this);

            // The array order fixes the indexes 0 camera, 1 gallery and 2 cancel that the switch
            // below matches against the option constants.
            String[] items = new String[]{SystemUtils.getString2(R.string.multexpression_item_camera), SystemUtils.getString2(R.string.contact_choose_picture),
                    SystemUtils.getString2(R.string.cancel)};
            builder.setTitle(SystemUtils.getString2(R.string.ext_173))
                    .setItems(items, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case optionCamera:
                                    takePhoto();
                                    break;
                                case optionGallery:
                                    openGallery();
                                    break;
                                default:
                                    break;
                            }

                        }
                    });

            builder.create().show();
            TrackUtils.reportSimple("settings_personal_headpicture");

        });

        ScrollView scrMygroup = findViewById(R.id.setting_photoname_scroll);
        OsInfo.scrollToBottomOnKeyboard(scrMygroup);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitName();
            }
        });
    }

    /**
     * Points file at a newly generated name in FileUtils2.imagesDir, deleting any existing file
     * there and creating an empty one. An IOException is only printed, so file is still reassigned
     * even if creation fails.
     */
    public void resetPhotoFile() {
        file = new File(FileUtils2.imagesDir, DensityUtils.createImageFileName());
        if (file.exists())
            file.delete();
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Blank or whitespace-only input shows an OK dialog and sends nothing; otherwise the trimmed
     * text is sent, so "  Ann " goes out as "Ann".
     */
    public void submitName() {
        if (isNameEmpty(nameInput)) {
            ToastDisplay.showOkDialog(this, SystemUtils.getString2(R.string.edit_colleague_info_4));
        } else {
            String newUserName = nameInput.getText().toString().trim();
            updateName(newUserName);
        }
    }

    /**
     * True when the text is empty after trimming, so "   " counts as empty.
     */
    protected boolean isNameEmpty(EditText editText) {
        String text = editText.getText().toString().trim();
        return (text == null || text.length() <= 0);
    }

    /**
     * Needs photoUrl and userName already set; the stored avatar path is turned into a loadable
     * URL with toAvatarUrl, and a prefilled name gets the cursor placed at its end.
     */
    protected void initViews() {
        rootView = findViewById(R.id.root_view);
        nameInput = (EditText) findViewById(R.id.inputPassword);
        photoView = findViewById(R.id.photo);
        confirmButton = findViewById(R.id.finish_person_info_confirm);
        if (!TextUtils.isEmpty(photoUrl)){
            String imageUrl = com.melvenix.android.image.BitmapUtils.toAvatarUrl(photoUrl);
            ImageLoader.loadPersonImage(this,imageUrl,photoView);
        }
        if (!TextUtils.isEmpty(userName)) {
            nameInput.setText(userName);
            OsInfo.moveCursorToEnd(nameInput);
        }
    }

    /**
     * The right button is set to GONE but still gets text and a listener that calls submitName,
     * the same action as the confirm button.
     */
    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        titleBar.setTopTitle(SystemUtils.getString2(R.string.add_person_info));
        titleBar.setRightBtnStatus(View.GONE);
        titleBar.setRightBtnText(SystemUtils.getString2(R.string.act_enterprise_auth_input_btn_next_text));
        titleBar.setTopRightClickListener(v -> submitName());
    }

    /**
     * 上传用户姓名修改
     */
    public void updateName(final String name) {
        // On error the server message is shown and the screen stays open. On success the name is
        // written to both the UserPrefs user and CurrentUser, and then RESULT_OK is set before
        // finishing.
        ChangeUserNameRequest request = new ChangeUserNameRequest(new NetworkResponse2.RequestCallback<Void>() {
            @Override
            protected void onError(NetworkException e) {
                ToastDisplay.showOkDialog(SetNameAndPhotoActivity.this, e.getErrorMessage());
            }

            @Override
            protected void onSuccess(Void response) {
                UserPrefs.getUser().screenName = name;
                CurrentUser.get().name = name;
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
        request.setParams(
                UserPrefs.getToken(), UserPrefs.getTokenSecret(), ServerConfig.clientId, name, CurrentUser.get().open_eid);
        // Returns at once; the outcome arrives only through the callback above.
        RequestManager.getInstance().executeAsync(request);
    }

    /**
     * A non-OK result, such as a cancelled picker or camera, returns before any step, leaving file
     * unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // Gallery pick: run prepares a new target file, then success builds the crop intent from
        // file and the picked Uri and starts it with request code 2; failures are ignored.
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK) {
                uri = data.getData();
                TaskManager.request(null, new TaskManager.TaskCallback<Object>() {
                    @Override
                    public void success(Object object) {
                        Intent intent = DensityUtils.buildCropIntent(getApplicationContext(), file, uri, false);
                        startActivityForResult(intent, 2);
                    }

                    @Override
                    public void fail(Object object, AbsException e) {
                    }

                    @Override
                    public void run(Object object) throws AbsException {
                        resetPhotoFile();
                    }
                });

            }
        } else if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                // Camera capture: run clears the cache for the captured file, renames it to the
                // same path plus ".tmp" and resets file, so the capture and the crop target are
                // different files. For example, images/a.jpg becomes images/a.jpg.tmp and file
                // gets a new name.
                TaskManager.request(null, new TaskManager.TaskCallback<Object>() {

                    // Set in run and read in success, so success relies on run having completed
                    // first.
                    File tempFile = null;

                    @Override
                    public void success(Object object) {
                        if (SetNameAndPhotoActivity.this == null ||
                                SetNameAndPhotoActivity.this.isFinishing()) {
                            return;
                        }
                        Intent intent;
                        // Android 7.0 (API 24) and later reject file Uris handed to other apps, so
                        // from that level the temp file is shared through FileProvider as a
                        // content Uri; M and below pass Uri.fromFile.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                            Uri contentUri = FileProvider.getUriForFile(SetNameAndPhotoActivity.this, ServerConfig.fileProviderAuthority, tempFile);
                            intent = DensityUtils.buildCropIntent(getApplicationContext(), file, contentUri, true);
                        } else {
                            intent = DensityUtils.buildCropIntent(getApplicationContext(), file, Uri.fromFile(tempFile), true);
                        }
                        startActivityForResult(intent, 2);
                    }

                    @Override
                    public void fail(Object object, AbsException e) {
                    }

                    @Override
                    public void run(Object object) throws AbsException {
                        clearImageCache(file);
                        tempFile = new File(file.getAbsolutePath() + ".tmp");
                        file.renameTo(tempFile);
                        resetPhotoFile();
                    }
                });

            }
        } else if (requestCode == 2) {
            // Crop finished: uploads the current file when it is set.
            if (resultCode == Activity.RESULT_OK) {
                if (file != null) {
                    uploadPhoto(file);
                }
            }
        }
    }

    /**
     * Extras must be read before initViews displays them, and bindListeners must follow initViews
     * because it uses the views.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_setting_photoname);
        initTitleBar(this);
        photoUrl = getIntent().getStringExtra("BUNDLE_AVATAR_URL");
        userName = getIntent().getStringExtra("BUNDLE_USERNAME");
        initViews();
        bindListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        EContactApplication.setActivityVisible();
    }

    /**
     * 上传用户头像的修改
     */
    public void uploadPhoto(final File uploadFile) {
        // Shows the local file in the photo view at once, before the server answers.
        ImageLoader.loadImageWithFadeFlag(this,
                uploadFile.getAbsolutePath(),
                photoView,
                R.drawable.common_img_people,
                true);

        ChangePhotoRequest request = new ChangePhotoRequest(new NetworkResponse2.RequestCallback<String>() {

            // Reports the request as canceled once the activity is finishing.
            @Override
            protected boolean isCanceled() {
                return isFinishing();
            }

            // Falls back to a generic server-error string when the message is blank, then reloads
            // the view with an empty path and the default people drawable as placeholder.
            @Override
            protected void onError(NetworkException e) {
                String text = e.getErrorMessage();
                if (StringUtils2.isNullOrBlank(text)) {
                    text = SystemUtils.getString2(R.string.request_server_error);
                }
                ToastDisplay.showOkDialog(SetNameAndPhotoActivity.this, text);
                ImageLoader.loadImageWithFadeAndSize(SetNameAndPhotoActivity.this,
                        "",
                        photoView,
                        R.drawable.common_img_people,
                        false);
            }

            @Override
            protected void onSuccess(String response) {
                // The response is the stored avatar path: it is saved raw as profileImageUrl,
                // while the view loads its toAvatarUrl form. A null response changes nothing.
                if (response != null) {
                    String result = com.melvenix.android.image.BitmapUtils.toAvatarUrl(response);

                    User user = UserPrefs.getUser();
                    user.profileImageUrl = response;
                    UserPrefs.saveUserWithAvatar(user);
                    ImageLoader.loadImageWithFadeAndSize(SetNameAndPhotoActivity.this,
                            result,
                            photoView,
                            R.drawable.common_img_people,
                            false);
                }
            }
        });
        request.setParams(UserPrefs.getToken(),
                UserPrefs.getTokenSecret(),
                ServerConfig.clientId,
                CurrentUser.get().open_eid,
                uploadFile.getAbsolutePath());
        RequestManager.getInstance().executeAsync(request);
    }

}
