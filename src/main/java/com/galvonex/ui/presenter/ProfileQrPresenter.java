/*
 * Backs a personal QR business-card screen. start() asks the server to resolve the invite link,
 * then loads the user's card info, then encodes the link into a QR bitmap; only after the QR
 * attempt does it query whether others may add this user, blurring the displayed code when they
 * may not. Each step reports to the view, so setView must come before start. personInfo and bitmap
 * cache the results, so refresh() can redisplay them without repeating the chain, while inviteUrl
 * is rewritten by resolution and read by the QR, save and share paths. The remaining methods act
 * on a rendered view: saving it to the camera folder, sharing it, and a menu leading to these
 * actions, name-card editing and scanning.
 */
package com.galvonex.ui.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.welrirex.imagechoose.naming.FileNameGenerator;
import com.welrirex.imagechoose.naming.Md5FileNameGenerator;
import com.hqy.yzj.R;
import com.melvenix.android.config.ServerConfig;
import com.melvenix.android.dailog.ListDialog;
import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.image.BitmapUtils;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.network.RequestManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.util.DensityUtils;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.ShareHelper;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.SystemUtils;
import com.melvenix.android.util.ToastUtils;
import com.dornemex.eas.eclite.model.ContactPerson;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.support.dialog.DialogUtils;
import com.dornemex.eas.eclite.ui.util.StringUtils;
import com.galvonex.account.login.LoginContact;
import com.galvonex.contact.EditMyNameCardActivity;
import com.galvonex.contact.request.GetCustomCardInfoRequest;
import com.galvonex.domain.AddPermission;
import com.galvonex.im.forward.activity.ForwardingSelectActivity;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.request.InviteUrlRequest;
import com.galvonex.request.UserExtProfileRequest;
import com.galvonex.scan.CameraFetureBizActivity;
import com.galvonex.scan.callback.QrcodeCallback;
import com.galvonex.scan.callback.ScanListener;
import com.galvonex.scan.decode.QrcodeEncoder;
import com.galvonex.ui.contract.IProfileQrPresenter;
import com.galvonex.ui.view.IProfileQrView;
import com.melvenix.android.util.BlurUtils;
import com.galvonex.utils.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ProfileQrPresenter implements IProfileQrPresenter {
    private IProfileQrView view;
    private Context context;
    /**
     * Built from the server address, current user id, network id and external id when the
     * presenter is constructed, so CurrentUser must already be available. It is also the fallback
     * whenever resolution fails or returns nothing.
     */
    private String inviteUrl = "http://" + ServerConfig.ip + "/invite/views/partner/partner.html?inviterId=" + CurrentUser.get().getUserId() + "&networkId=" + UserPrefs.getNetworkId() + "&yzjfuntion=profile&id=" + CurrentUser.get().getExtId();
    ContactPerson personInfo = null;
    /**
     * Holds the last QR bitmap delivered by the encoder; it stays null until then and is also what
     * refresh checks.
     */
    Bitmap bitmap = null;
    Bitmap mIcon = null;
    /**
     * Save and share both feed the same string to this generator, so they compute the same file
     * path and can detect an image written earlier.
     */
    FileNameGenerator imageNameGenerator = new Md5FileNameGenerator();
    private String photoUrl;

    public ProfileQrPresenter(Context context) {
        this.context = context;
    }

    @Override
    public void start() {
        // Only the first step runs here; each later step is started from the previous one's
        // callback.
        resolveInviteUrl(inviteUrl);
    }

    @Override
    public void refresh() {
        // Cached data is reused, but add permission is still fetched again, which may reapply the
        // blurred background.
        if (personInfo != null && bitmap != null) {
            view.showPersonInfo(personInfo, getOfficialPhone(personInfo));
            view.setQrCodeBitmap(bitmap);
            loadAddPermission();
        } else {
            start();
        }
    }

    @Override
    public void setView(IProfileQrView view) {
        this.view = view;
    }

    @Override
    public void showEnlargedCard() {
        // A non-empty photo url gets the 180 size spec appended. The dialog receives the current
        // QR bitmap, which may still be null.
        photoUrl = CurrentUser.get().photoUrl;
        if (!StringUtils2.isEmpty(photoUrl)) {
            photoUrl = ImageLoader.appendSpec(photoUrl, 180);
        }
        DialogUtils.showQrCodeDialog((Activity) context, photoUrl, CurrentUser.get().name, bitmap).show();
    }

    /**
     * On error or a null result, a fallback card is filled from CurrentUser and shown with an
     * empty official phone. Every path then builds the QR code, whose callbacks hide the loading
     * indicator shown here.
     */
    private void loadPersonInfo() {
        view.showLoading();
        GetCustomCardInfoRequest request = new GetCustomCardInfoRequest(new NetworkResponse2.RequestCallback() {
            @Override
            protected void onSuccess(Object o) {
                ContactPerson person = (ContactPerson) o;
                handlePersonInfo(person);
            }

            @Override
            protected void onError(NetworkException ne) {
                personInfo = new ContactPerson();
                personInfo.name = CurrentUser.get().name;
                personInfo.defaultPhone = CurrentUser.get().defaultPhone;
                personInfo.department = CurrentUser.get().department;
                personInfo.company = CurrentUser.get().getCurrentCompanyName();
                personInfo.email = CurrentUser.get().email;
                personInfo.jobTitle = CurrentUser.get().jobTitle;
                personInfo.photoUrl = CurrentUser.get().photoUrl;
                view.showPersonInfo(personInfo, "");
                buildQrCode(inviteUrl);
            }

            protected void handlePersonInfo(ContactPerson person) {
                if (person != null) {
                    personInfo = person;
                    view.showPersonInfo(personInfo, getOfficialPhone(personInfo));
                } else {
                    personInfo = new ContactPerson();
                    personInfo.name = CurrentUser.get().name;
                    personInfo.defaultPhone = CurrentUser.get().defaultPhone;
                    personInfo.department = CurrentUser.get().department;
                    personInfo.company = CurrentUser.get().getCurrentCompanyName();
                    personInfo.email = CurrentUser.get().email;
                    personInfo.jobTitle = CurrentUser.get().jobTitle;
                    personInfo.photoUrl = CurrentUser.get().photoUrl;
                    view.showPersonInfo(personInfo, "");
                }
                buildQrCode(inviteUrl);
            }
        });
        com.galvonex.networksdk.transport.RequestManager.getInstance().executeAsync(request);
    }

    private void loadBlurredBackground() {
        // Blurs the QR bitmap with radius 24 off the UI thread and shows the result. The bitmap
        // field keeps the sharp version, so showEnlargedCard and refresh still use that one.
        RequestManager.request(null, new RequestManager.RequestCallback<Object>() {
            Bitmap blurredBitmap = null;

            @Override
            public void run(Object arg) throws AbsException {
                if (bitmap != null) {
                    blurredBitmap = BlurUtils.blur(bitmap, 24, false);
                }
            }

            @Override
            public void success(Object arg) {
                if (blurredBitmap != null) {
                    view.setQrCodeBitmap(blurredBitmap);
                }
            }

            @Override
            public void fail(Object arg, AbsException exception) {
            }
        });
    }

    /**
     * On success, the flag is stored in UserPrefs, where showMoreDialog reads it to offer saving,
     * and is also passed to the view; when adding is not allowed, the code is blurred. A null
     * result changes nothing. A network error tells the view true but leaves the stored preference
     * unchanged.
     */
    private void loadAddPermission() {
        UserExtProfileRequest request = new UserExtProfileRequest(new NetworkResponse2.RequestCallback() {
            @Override
            protected void onSuccess(Object o) {
                AddPermission addPermission = (AddPermission) o;
                handleAddPermission(addPermission);
            }

            @Override
            protected void onError(NetworkException ne) {
                view.setAddPermission(true);
            }

            protected void handleAddPermission(AddPermission addPermission) {
                if (addPermission != null) {
                    UserPrefs.setUserExtProfilePermission(addPermission.isCanAdd());
                    view.setAddPermission(addPermission.isCanAdd());
                    if (!addPermission.isCanAdd()) {
                        loadBlurredBackground();
                    }
                }
            }
        });
        com.galvonex.networksdk.transport.RequestManager.getInstance().executeAsync(request);
    }

    private void createQrCode(String url, Bitmap mIcon) {
        // Both sides use the same 176 dp value converted to pixels, so the code is square.
        int width = DensityUtils.dipToPx(context, 176.0F);
        int height = DensityUtils.dipToPx(context, 176.0F);
        ScanListener encoder = QrcodeEncoder.newGenerator(context, width, height, url, mIcon);
        // Whether the encoder delivers a bitmap or reports an error, the loading indicator is
        // hidden and the permission query follows. An error leaves the view with no QR bitmap,
        // while the bitmap field keeps any earlier value.
        encoder.registerListener(new QrcodeCallback() {

            @Override
            public void onScanComplete() {

            }

            @Override
            public void onScanProgress(int totalNotice, Object obj) {
                bitmap = (Bitmap) obj;
                view.setQrCodeBitmap(bitmap);
                view.hideLoading();
                loadAddPermission();
            }

            @Override
            public void onScanError(String error) {
                view.setQrCodeBitmap(null);
                view.hideLoading();
                loadAddPermission();
            }
        });
    }

    /**
     * Returns the value of the first login contact whose type is "P" and whose name contains the
     * localized official-phone label. When there is no person, no list or no match, it returns an
     * empty string; with two matching entries, the first one wins.
     */
    private String getOfficialPhone(ContactPerson personInfo) {
        String tel = "";
        if (personInfo == null) {
            return tel;
        }
        List<LoginContact> mLoginContacts = personInfo.mLoginContacts;
        if (mLoginContacts != null) {
            for (int i = 0; i < mLoginContacts.size(); i++) {
                LoginContact mLoginContact = mLoginContacts.get(i);
                if (mLoginContact.type.equals("P") && mLoginContact.name.contains(context.getString(R.string.contact_offical_phone))) {
                    tel = mLoginContact.value;
                    break;
                }
            }
        }
        return tel;
    }

    /**
     * If decoding the center icon throws, the QR code is still built, just without an icon.
     */
    private void buildQrCode(final String url) {
        try {
            mIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.maginfier_upright);
            createQrCode(url, mIcon);
        } catch (Exception e) {
            e.printStackTrace();
            createQrCode(url, null);
        }
    }

    /**
     * The given url is sent for resolution. Both outcomes continue to loadPersonInfo, so a failed
     * lookup never stops the screen from loading.
     */
    private void resolveInviteUrl(final String url) {
        InviteUrlRequest request = new InviteUrlRequest(new NetworkResponse2.RequestCallback<String>() {
            @Override
            protected void onSuccess(String newUrl) {
                if (!StringUtils2.isEmpty(newUrl)) {
                    // The resolved link gets the profile marker and the current external id
                    // appended as its query.
                    inviteUrl = newUrl + "?yzjfuntion=profile&id=" + CurrentUser.get().getExtId();
                } else {
                    inviteUrl = url;
                }
                loadPersonInfo();
            }

            @Override
            protected void onError(NetworkException ne) {
                inviteUrl = url;
                loadPersonInfo();
            }
        });
        request.setUrl(url);
        com.galvonex.networksdk.transport.RequestManager.getInstance().executeAsync(request);
    }

    @Override
    public void showMoreDialog(final View view) {
        if (view != null) {
            // Kept in a field so the item listener can dismiss the same dialog.
            dialog = new ListDialog(context);
            List<Integer> items = new ArrayList<Integer>();
            if (UserPrefs.isUserExtProfilePermission()) {
                items.add(R.string.qrcode_save);
            }
            items.add(R.string.contact_edit_namecard_title);
            items.add(R.string.qrcode_scan);
            items.add(R.string.qrcode_cancel);
            dialog.showResIds(items, new ListDialog.ItemClickListener() {
                @Override
                public void onItemSelected(int item) {
                    dialog.dismiss();
                    switch (item) {
                        case R.string.qrcode_save:
                            saveQrImage(view);
                            break;
                        case R.string.contact_edit_namecard_title:
                            Intent dlg = new Intent();
                            dlg.setClass(context, EditMyNameCardActivity.class);
                            ((Activity) context).startActivityForResult(dlg, 1);
                            break;
                        case R.string.qrcode_cancel:
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            break;
                        case R.string.qrcode_scan:
                            Intent intent = new Intent(context, CameraFetureBizActivity.class);
                            ((Activity) context).startActivity(intent);
                            break;
                    }
                }
            });
        }
    }

    @Override
    public void shareQrImage(View view) {
        if (view != null) {
            RequestManager.request(null, new RequestManager.RequestCallback<String>() {
                Bitmap viewBitmap = BitmapUtils.getViewBitmap(view);
                File outFile;
                String srcPath;
                boolean fileExists;

                @Override
                public void run(String arg) throws AbsException {
                    // The file name is derived from the invite url and the current orientation
                    String fileName = imageNameGenerator.generate(inviteUrl + context.getResources().getConfiguration().orientation);
                    String path = Environment.getExternalStorageDirectory().toString() + File.separator + "DCIM" + File.separator + "Camera" + File.separator;
                    srcPath = path + fileName + ".jpg";
                    outFile = new File(srcPath);
                    if (outFile.exists()) {
                        fileExists = true;
                    } else if (viewBitmap != null) {
                        // saveBitmap returns the path it wrote, and outFile is repointed there
                        // instead of the precomputed path.
                        String savedPath = BitmapUtils.saveBitmap(fileName, 90, viewBitmap);
                        outFile = new File(savedPath);
                        viewBitmap.recycle();
                    }
                }

                @Override
                public void success(String arg) {
                    if (outFile != null) {
                        Intent dlg = new Intent(context, ForwardingSelectActivity.class);
                        dlg.setAction(Intent.ACTION_SEND);
                        dlg.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(outFile));
                        dlg.putExtra("intent_extra_extfriend", true);
                        dlg.setType("intent_type_form_share_qrcode");
                        context.startActivity(dlg);
                    } else {
                        Logger.debug("QrCodeShare", SystemUtils.getString2(R.string.share_qr_code_error));
                        ToastUtils.showShortToast(context, context.getString(R.string.contact_qrcode_share_fail));
                    }
                }

                @Override
                public void fail(String arg, AbsException exception) {
                    Logger.debug("QrCodeShare", context.getString(R.string.contact_qrcode_share_fail) + exception.getMessage());
                    ToastUtils.showShortToast(context, context.getString(R.string.contact_qrcode_share_fail));
                }
            });
        }
    }

    /**
     * Holds the request id of the most recent save.
     */
    private int saveRequestId = -1;

    /**
     * Uses the same hashed path as shareQrImage, so an image already shared or saved is detected
     * and only rescanned. The media-scanner broadcast lets the gallery index the file. The final
     * toast distinguishes three outcomes: already present, newly saved, or failed, where failure
     * also covers a missing capture or an empty saved path.
     */
    public void saveQrImage(final View view) {
        if (view == null) {
            return;
        }
        if (StringUtils.isEmpty(inviteUrl + context.getResources().getConfiguration().orientation)) {
            return;
        }

        LoadingDialogHelper.getInstance().showDialog(context, context.getString(R.string.contact_saving_picture));
        saveRequestId = RequestManager.request(null, new RequestManager.RequestCallback<String>() {
            Bitmap viewBitmap = BitmapUtils.getViewBitmap(view);
            boolean fileExists = false;
            boolean saved = false;

            @Override
            public void run(String arg) throws AbsException {
                String fileName = imageNameGenerator.generate(inviteUrl + context.getResources().getConfiguration().orientation);
                String path = Environment.getExternalStorageDirectory().toString() + File.separator + "DCIM" + File.separator + "Camera" + File.separator;
                File file = new File(path + fileName + ".jpg");
                if (file.exists()) {
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    intent.setData(Uri.fromFile(file));
                    context.sendBroadcast(intent);
                    fileExists = true;
                    saved = true;
                } else {
                    if (viewBitmap == null) {
                        saved = false;
                    } else {
                        String srcPath = BitmapUtils.saveBitmap(fileName, 90, viewBitmap);
                        if (StringUtils.isEmpty(srcPath)) {
                            saved = false;
                        } else {
                            saved = true;
                            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            intent.setData(Uri.fromFile(file));
                            context.sendBroadcast(intent);
                        }
                        viewBitmap.recycle();
                    }
                }
            }

            @Override
            public void success(String arg) {
                LoadingDialogHelper.getInstance().dismissDialog();
                if (saved) {
                    if (fileExists) {
                        ToastUtils.showShortToast(context, context.getString(R.string.contact_picture_exist));
                    } else {
                        ToastUtils.showShortToast(context, context.getString(R.string.contact_picture_save_success));
                    }
                } else {
                    ToastUtils.showShortToast(context, context.getString(R.string.contact_error_picture_save));
                }
            }

            @Override
            public void fail(String arg, AbsException exception) {
                LoadingDialogHelper.getInstance().dismissDialog();
                ToastUtils.showShortToast(context, context.getString(R.string.contact_error_picture_save));
            }
        });
    }

    private ShareHelper wxShareHelper;

    @Override
    public void shareQrImageToWeChat(View view) {
        if (wxShareHelper == null) {
            wxShareHelper = new ShareHelper(context);
        }
        RequestManager.request(null, new RequestManager.RequestCallback<String>() {
            private Bitmap shareBitmap;

            @Override
            public void run(String arg) throws AbsException {
                this.shareBitmap = BitmapUtils.getViewBitmap(view);
            }

            @Override
            public void success(String arg) {
                if (shareBitmap != null && !shareBitmap.isRecycled()) {
                    wxShareHelper.shareImageToWeChat(context, false, shareBitmap);
                } else {
                    Logger.error("GroupQRCodeActivity  shareQrImageToWX() 获取bitmap失败");
                    ToastUtils.showShortToast(context, context.getString(R.string.contact_error_share));
                }
            }

            @Override
            public void fail(String arg, AbsException exception) {
                ToastUtils.showShortToast(context, context.getString(R.string.contact_error_share));
            }
        });
    }

    private ListDialog dialog = null;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                Activity act = (Activity) context;
                if (resultCode == act.RESULT_OK && data != null) {
                    loadPersonInfo();
                }
                break;
        }
    }
}
