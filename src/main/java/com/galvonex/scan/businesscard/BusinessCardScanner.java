/*
 * Drives a business-card capture screen: takePicture grabs a camera frame, crops it to the
 * viewfinder's crop rectangle and saves it as a JPEG, and recognize sends an image file to
 * CardRecognizer while it shows a scan-line preview of the same image. Recognition and the preview
 * animation each call proceed, which works as a two-step gate: the first call only shows a loading
 * dialog, and the second delivers the result according to fromType and finishes the host Activity.
 * For types other than 302, a recognized card is first looked up as a known person, and that
 * person's profile opens instead when one is found. mContext must be an Activity, since the result
 * paths cast it.
 */
package com.galvonex.scan.businesscard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Environment;
import android.util.Log;

import com.galvonex.qrcode.a.CameraManager;
import com.hqy.yzj.R;
import com.pelrofen.sdk.ContactInfo;
import com.melvenix.android.ui.view2.CardViewfinderView;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.ToastUtils;
import com.dornemex.eas.eclite.model.ContactPerson;
import com.dornemex.eas.eclite.model.Person;
import com.galvonex.account.login.LoginContact;
import com.galvonex.contact.extfriends.AddExtFriendByCardActivity;
import com.galvonex.utils.CardRecognizer;
import com.galvonex.utils.PersonInfoResolver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BusinessCardScanner {

    private CameraManager cameraManager;
    private CardViewfinderView viewfinderView ;
    private boolean isPrepared;

    /**
     * Host that owns the camera preview; this class only pauses, resumes and stops it, and reads
     * the preview size used to scale captured frames.
     */
    private ScanHost.Listener scanHost;

    /**
     * Filled by onRecognized and read by proceed when it delivers; imagePath is the path the
     * recognizer reports, not the file that was passed in.
     */
    private ContactInfo mContactInfo;
    private String imagePath;
    // 对于使用个人名片扫描完成后, 只需要返回联系人即可
    private int fromType;
    private Context mContext;

    /**
     * Set when a capture starts and not cleared in this class, so later takePicture calls on the
     * same instance only stop the preview.
     */
    private boolean capturing;

    public BusinessCardScanner(Context context, CameraManager cameraManager, CardViewfinderView viewfinderView,
                               ScanHost.Listener scanHost, int fromType) {
        this.mContext = context;
        this.cameraManager = cameraManager;
        this.viewfinderView = viewfinderView;
        this.scanHost = scanHost;
        this.fromType = fromType;
    }

    /**
     * Builds a path under the public Pictures/BusinessCard folder, named IMG_ plus a
     * yyyyMMdd_HHmmss timestamp and .jpg; only the File object is made here, not the file itself.
     * Returns null when the folder is missing and mkdirs fails. Two captures within the same
     * second get the same name.
     */
    private File createImageFile() {
        // To be safe, you should check that the SDCard is mounted
        // using Environment.getExternalStorageState() before doing this.
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "BusinessCard");
        File mediaFile = null;
        // Create the storage directory if it does not exist
        if (! mediaStorageDir.exists() && ! mediaStorageDir.mkdirs()){
            Log.d("BusinessCard", "Failed to create directory");
        } else {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "IMG_"+ timeStamp + ".jpg");
        }
        return mediaFile;
    }

    /**
     * Reached up to twice per recognition: from the recognition side (directly for 302, otherwise
     * through lookupContact) and from the end of the scan-line animation, in either order.
     * Example: the animation ends first, so isPrepared becomes true and the dialog is shown; then
     * the recognizer answers with fromType 300, so the dialog is dismissed, the items are returned
     * as JSON and the Activity finishes.
     */
    private void proceed() {
        if (isPrepared) {
            if (LoadingDialogHelper.getInstance().isShowing()) {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LoadingDialogHelper.getInstance().dismissDialog();
                    }
                });
            }
            // 300 returns the card items as JSON, 302 returns the ContactInfo and image path, and
            // 301 and 303 open AddExtFriendByCardActivity with a personal-info or CRM jump type;
            // any other value only finishes.
            switch (fromType) {
                case 300: {
                    Intent intent = new Intent();
                    intent.putExtra("INFO_CARD_JSON_DATA", LoginContact.getJson(mContactInfo.getItems()));
                    ((Activity) mContext).setResult(Activity.RESULT_OK, intent);
                }
                break;
                case 302: {
                    Intent intent = new Intent();
                    intent.putExtra("tag_contact_info", mContactInfo);
                    intent.putExtra("tag_img_path", imagePath);
                    ((Activity) mContext).setResult(Activity.RESULT_OK, intent);
                }
                break;
                case 301: {
                    AddExtFriendByCardActivity.start(mContext, mContactInfo, imagePath, "type_jump_personal_info");
                }
                break;
                case 303: {
                    AddExtFriendByCardActivity.start(mContext, mContactInfo, imagePath, "type_jump_crm");
                }
                break;
                default:
                    break;
            }
            ((Activity)mContext).finish();
        } else {
            // First arrival: the other caller's later proceed takes the delivery branch above.
            isPrepared = true;
            ((Activity)mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LoadingDialogHelper.getInstance().showDialog(mContext, "");
                }
            });
        }
    }

    /**
     * When the card matches a person that parses to a Person, that profile opens and the Activity
     * finishes without passing the gate; otherwise proceed is called as the recognition half of
     * the gate.
     */
    private void lookupContact(final ContactInfo rec) {
        PersonInfoResolver personInfoResolver = new PersonInfoResolver(mContext, new PersonInfoResolver.PersonInfoCallback() {
            @Override
            public void onPersonInfoResult(final ContactPerson contactPerson) {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (contactPerson != null) {
                            Person p = contactPerson.parserToPerson(null);
                            if (p != null) {

                                // The animation may already have called proceed and shown the
                                // dialog, so it is dismissed before leaving.
                                if (LoadingDialogHelper.getInstance().isShowing()) {
                                    LoadingDialogHelper.getInstance().dismissDialog();
                                }
                                IntentHelper.openUserInfoNoResult((Activity) mContext, p);
                                ((Activity) mContext).finish();
                            } else {
                                proceed();
                            }
                        } else {
                            proceed();
                        }
                    }
                });
            }
        });
        personInfoResolver.onContactInfoLoaded(rec);
    }

    /**
     * Removes only an existing regular file; directories are left alone and a failed delete is
     * ignored.
     */
    private void deleteFile(String path) {
        File f = new File(path);
        if (f.exists() && f.isFile()) {
            f.delete();
        }
    }

    /**
     * The file was written by takePicture, so recognize is told to delete it once recognition
     * reports back either way.
     */
    private void recognizeFile(String path) {
        recognize(path, true);
    }

    /**
     * The end of the scan-line animation supplies the preview half of proceed's gate.
     */
    private void showPreview(Bitmap bitmap) {
        viewfinderView.startScanLine(new CardViewfinderView.AnimationEndListener() {
            @Override
            public void onFinish() {
                proceed();
            }
        });
        viewfinderView.setResultBitmap(bitmap);
    }


    public void onResume() {
        scanHost.resumeScan();
    }

    public void onPause() {
        scanHost.pauseScan();
    }

    /**
     * Stops the host preview on every call, but captures only while no capture has been started.
     */
    public void takePicture() {
        scanHost.stopPreview();
        if (!capturing) {
            capturing = true;
            cameraManager.takePicture(mContext, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera camera) {
                    cameraManager.stopPreview();
                    Bitmap orig = BitmapFactory.decodeByteArray(data, 0, data.length);
                    // Rotated 90 degrees in portrait, then scaled to the preview size so that the
                    // viewfinder's crop rectangle is applied to an image of the preview's
                    // dimensions.
                    if (cameraManager.isPortrait()) {
                        Matrix matrix = new Matrix();
                        matrix.postRotate(90);
                        orig = Bitmap.createBitmap(orig, 0, 0, orig.getWidth(), orig.getHeight(), matrix, true);
                    }
                    int previewSize[] = scanHost.getPreviewSize();
                    Bitmap dstBit = Bitmap.createScaledBitmap(orig, previewSize[0], previewSize[1], true);
                    RectF rect = viewfinderView.getCropRect();
                    Rect rRect = new Rect();
                    // round applies Math.round to each edge: (12.4, 30.6, 300.5, 200.2) becomes
                    // (12, 31, 301, 200), a 289 by 169 crop.
                    rect.round(rRect);
                    Bitmap croppedBitmap = Bitmap.createBitmap(dstBit, rRect.left, rRect.top, rRect.width(), rRect.height());
                    File pictureFile = createImageFile();
                    // Without a folder there is no file to recognize, so the screen reports the
                    // error and closes.
                    if (pictureFile == null) {
                        ToastUtils.showShortToastById(mContext, R.string.recognize_error);
                        ((Activity) mContext).finish();
                        return;
                    }
                    FileOutputStream fos = null;
                    try {
                        fos = new FileOutputStream(pictureFile);
                        // A write failure is only logged; recognition still runs on the path
                        // afterwards.
                        croppedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    } catch (Exception e) {
                        Log.d("RecognizeBusinessCard ", "Error accessing file: " + e.getMessage());
                    } finally {
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (IOException e) {
                                // Do nothing
                            }
                        }
                    }
                    recognizeFile(pictureFile.getPath());
                }
            });
        }
    }

    /**
     * Runs recognition on path and, alongside it, builds the preview from the same file.
     * deleteDefaultPhoto marks path as a temporary file to delete once recognition reports back.
     * On failure the Activity closes. On success the contact is stored and, except for fromType
     * 302, which skips the lookup, it is checked against known persons first.
     */
    public void recognize(final String path, final boolean deleteDefaultPhoto) {
        scanHost.pauseScan();
        CardRecognizer cardRecognizer = new CardRecognizer(new CardRecognizer.RecognizeCallback() {
            @Override
            public void onRecognizeFailed() {
                ToastUtils.showShortToastById(mContext, R.string.recognize_error);
                if (deleteDefaultPhoto) {
                    deleteFile(path);
                }
                ((Activity) mContext).finish();
            }

            @Override
            public void onRecognized(ContactInfo contactInfo, String resultPath) {
                if (deleteDefaultPhoto) {
                    deleteFile(path);
                }
                mContactInfo = contactInfo;
                imagePath = resultPath;
                if (fromType != 302) {
                    lookupContact(contactInfo);
                } else {
                    proceed();
                }
            }
        });
        cardRecognizer.recognize(path);
        // The preview is decoded separately from the recognizer: a wider-than-tall image is turned
        // upright, then stretched to exactly the crop size, e.g. 1200x800 becomes 800x1200 and is
        // then scaled to the crop rectangle's width and height.
        Bitmap bitmap = new File(path).exists() ? BitmapFactory.decodeFile(path) : null;
        if (bitmap != null) {
            if (bitmap.getWidth() > bitmap.getHeight()) {
                Matrix matrix = new Matrix();
                matrix.postRotate(90);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
            bitmap = Bitmap.createScaledBitmap(bitmap, (int) viewfinderView.getCropRect().width(),
                    (int) viewfinderView.getCropRect().height(), true);
            showPreview(bitmap);
        } else {
            ToastUtils.showShortToastById(mContext,R.string.recognize_error);
        }
    }

}
