/*
 * Captures a business card with the camera, or takes one picture from the album, and turns it into
 * contact data. A camera shot is decoded, rotated when needed, scaled to the preview size and cut
 * to the viewfinder's crop rectangle. When recognize_type is not 2, the image goes to disk and
 * through CardRecognizer. With type 2, the default, it is sent as a base64 JPEG request. While
 * recognition runs, the viewfinder plays a scan-line animation over the image; its end calls
 * finishWithResult, and on the CardRecognizer path so does the recognition result, and only the
 * second call dispatches on from_type. The camera is built in onResume and released in onPause,
 * and startup waits for surfaceCreated when the preview surface does not exist yet.
 */
package com.melvenix.android.ui.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.hqy.yzj.R;
import com.pelrofen.sdk.ContactInfo;
import com.galvonex.qrcode.a.BeepManager;
import com.galvonex.qrcode.a.FinishListener;
import com.galvonex.qrcode.a.InactivityTimer;
import com.melvenix.android.camera.PreviewController;
import com.melvenix.android.camera.core.CameraManager;
import com.melvenix.android.ui.MelveNixFragmentActivity;
import com.melvenix.android.ui.view2.CardViewfinderView;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.ToastUtils;
import com.dornemex.eas.eclite.model.ContactCard;
import com.dornemex.eas.eclite.model.ContactPerson;
import com.dornemex.eas.eclite.model.Person;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.account.login.LoginContact;
import com.galvonex.contact.extfriends.AddExtFriendByCardActivity;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.request.ImageInfoByJpgRequest;
import com.galvonex.utils.CardRecognizer;
import com.galvonex.utils.DeviceInfo2;
import com.galvonex.utils.ImageUtils;
import com.galvonex.utils.PersonInfoResolver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CameraCaptureCardActivity extends MelveNixFragmentActivity implements SurfaceHolder.Callback {

    private static final String TAG = CameraCaptureCardActivity.class.getSimpleName();

    private InactivityTimer lifecycleHelper;
    private BeepManager cardRecognizerHelper;
    private CameraManager cameraManager;
    private PreviewController previewController;
    private SurfaceView previewView;
    /**
     * True between surfaceCreated and surfaceDestroyed. onResume uses it to choose between
     * starting the camera at once and waiting for the surface callback.
     */
    private boolean surfaceReady;
    private CardViewfinderView viewfinderView;
    private ImageView captureButton;
    private ContactInfo contactInfo;
    private String imagePath;
    /**
     * Overwritten in onCreate from the from_type extra, which defaults to 301. finishWithResult
     * switches on the values 300 to 303.
     */
    private int fromType = 301;
    /**
     * A value of 2 sends the cropped bitmap as a network request; any other value recognizes a
     * saved file.
     */
    private int recognizeType;
    /**
     * Stays false until the first finishWithResult call. That call sets it and shows the loading
     * dialog, and the next call dispatches the result.
     */
    private boolean isPrepared = false;

    /**
     * Builds a path in the public Pictures/BusinessCard folder, creating the folder if needed, and
     * returns null when the folder cannot be created. The name is IMG_ plus a timestamp down to
     * the second plus .jpg, so two shots in the same second get the same name.
     */
    private File createImageFile() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "BusinessCard");
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                Log.d("BusinessCard", "Failed to create directory");
                return null;
            }
        }
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        return new File(dir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
    }

    private void takePicture() {
        // Hiding and disabling the button keeps a second capture from starting while this one is
        // being processed.
        captureButton.setClickable(false);
        captureButton.setVisibility(View.GONE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The capture is requested from a new thread. The picture callback below does the
                // decoding, cropping, saving and hand-off to recognition.
                cameraManager.capture(CameraCaptureCardActivity.this, new Camera.PictureCallback() {
                    @Override
                    public void onPictureTaken(byte[] data, Camera camera) {
                        cameraManager.stopPreview();
                        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                        // The shot is rotated 90 degrees only when the camera manager reports that
                        // it is needed, so its orientation matches the preview.
                        if (cameraManager.isRotationNeeded()) {
                            Matrix matrix = new Matrix();
                            matrix.postRotate(90);
                            bitmap = Bitmap.createBitmap(bitmap, 0, 0,
                                    bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                        }
                        // Scaling the shot to the preview view's size puts it in the same
                        // coordinates as the viewfinder's crop rectangle, which is measured in
                        // view pixels.
                        Bitmap scaledBmp = Bitmap.createScaledBitmap(bitmap, previewView.getWidth(), previewView.getHeight(), true);
                        RectF cropRect = viewfinderView.getCropRect();
                        Rect rect = new Rect();
                        // round() rounds each edge to the nearest pixel. For example, a crop
                        // rectangle of (90.4, 600.6, 990.2, 1170.5) becomes (90, 601, 990, 1171),
                        // which gives a 900 by 570 crop.
                        cropRect.round(rect);
                        Bitmap cropBmp = Bitmap.createBitmap(scaledBmp, rect.left, rect.top, rect.width(), rect.height());
                        File imageFile = createImageFile();
                        FileOutputStream fos = null;
                        try {
                            // If createImageFile returned null, this constructor throws and the
                            // exception is only logged. The null check below then ends the
                            // activity on the file-based path.
                            fos = new FileOutputStream(imageFile);
                            cropBmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        } catch (Exception e) {
                            Log.d(TAG, "Error accessing file: " + e.getMessage());
                        } finally {
                            try {
                                if (fos != null) {
                                    fos.close();
                                }
                            } catch (IOException ignored) {
                            }
                        }

                        // The file is written when its directory is available. For type 2 it is
                        // not read back: the in-memory crop is sent instead.
                        if (recognizeType != 2) {
                            if (imageFile != null) {
                                recognizePicture(imageFile.getPath());
                            } else {
                                ToastUtils.showShortToastById(CameraCaptureCardActivity.this, R.string.recognize_error);
                                CameraCaptureCardActivity.this.finish();
                            }
                        } else {
                            recognizeBitmap(cropBmp);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Posts to the UI thread because its callers include recognizer and animation callbacks. The
     * two calls can arrive in either order: the first only marks isPrepared and shows a loading
     * dialog, and the second dismisses the dialog, acts on fromType and finishes.
     */
    private void finishWithResult() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isPrepared) {
                    if (LoadingDialogHelper.getInstance().isShowing()) {
                        LoadingDialogHelper.getInstance().dismissDialog();
                    }
                    // 301 and 303 open AddExtFriendByCardActivity with different jump types, 302
                    // returns the contact info and image path, and 300 returns the contact items
                    // as JSON. Any other value just finishes.
                    switch (fromType) {
                        case 301:
                            AddExtFriendByCardActivity.start(CameraCaptureCardActivity.this, contactInfo, imagePath, "type_jump_personal_info");
                            break;
                        case 303:
                            AddExtFriendByCardActivity.start(CameraCaptureCardActivity.this, contactInfo, imagePath, "type_jump_crm");
                            break;
                        case 302:
                            Intent result = new Intent();
                            result.putExtra("tag_contact_info", contactInfo);
                            result.putExtra("tag_img_path", imagePath);
                            setResult(RESULT_OK, result);
                            break;
                        case 300:
                            Intent intent = new Intent();
                            intent.putExtra("INFO_CARD_JSON_DATA", LoginContact.getJson(contactInfo.getItems()));
                            setResult(RESULT_OK, intent);
                            break;
                    }
                    CameraCaptureCardActivity.this.finish();
                } else {
                    isPrepared = true;
                    LoadingDialogHelper.getInstance().showDialog(CameraCaptureCardActivity.this, "");
                }
            }
        });
    }

    /**
     * Pauses the helpers and frees the camera; onResume later builds a fresh CameraManager. If the
     * surface never appeared, the callback added in onResume is removed so that a later
     * surfaceCreated does not reach this activity.
     */
    private void releaseCamera() {
        lifecycleHelper.onPause();
        previewController.stop();
        cardRecognizerHelper.close();
        cameraManager.stopPreview();
        cameraManager.release();
        if (!surfaceReady) {
            SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
            surfaceView.getHolder().removeCallback(this);
        }
    }

    /**
     * Both the OK button and cancelling the dialog are handled by a FinishListener bound to this
     * activity.
     */
    private void showCameraErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage(getString(R.string.msg_camera_framework_bug));
        builder.setPositiveButton(R.string.btn_dialog_ok, new FinishListener(this));
        builder.setOnCancelListener(new FinishListener(this));
        builder.show();
    }

    /**
     * Looks up the recognized contact. If the result parses into a Person, the loading dialog is
     * dismissed, that person's info screen opens and this activity finishes; otherwise the flow
     * continues in finishWithResult. The callback moves to the UI thread before touching views.
     */
    private void queryContact(ContactInfo contactInfo) {
        PersonInfoResolver personInfoResolver = new PersonInfoResolver(this,
                new PersonInfoResolver.PersonInfoCallback() {
                    @Override
                    public void onPersonInfoResult(ContactPerson person) {
                        CameraCaptureCardActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (person != null) {
                                    Person contactPerson = person.parserToPerson(null);
                                    if (contactPerson != null) {
                                        if (LoadingDialogHelper.getInstance().isShowing()) {
                                            LoadingDialogHelper.getInstance().dismissDialog();
                                        }
                                        IntentHelper.openUserInfoNoResult(CameraCaptureCardActivity.this, contactPerson);
                                        CameraCaptureCardActivity.this.finish();
                                    } else {
                                        finishWithResult();
                                    }
                                } else {
                                    finishWithResult();
                                }
                            }
                        });
                    }
                });
        personInfoResolver.onContactInfoLoaded(contactInfo);
    }

    /**
     * Rejects a null holder. An already open camera means a repeated callback, so the method
     * leaves it alone. IOException and runtime failures while setting the display, configuring and
     * starting the preview are logged and shown in the camera error dialog.
     */
    private void initCamera2(SurfaceHolder surfaceHolder) {
        if (surfaceHolder == null) {
            throw new IllegalStateException("No SurfaceHolder provided");
        }
        if (cameraManager.isOpen()) {
            Log.w(TAG, "initCamera() while already open -- late SurfaceView callback?");
            return;
        }
        try {
            cameraManager.setPreviewDisplay(surfaceHolder);
            cameraManager.configure(this);
            cameraManager.startPreview();
        } catch (IOException ioe) {
            Log.w(TAG, ioe);
            showCameraErrorDialog();
        } catch (RuntimeException e) {
            Log.w(TAG, "Unexpected error initializing camera", e);
            showCameraErrorDialog();
        }
    }

    /**
     * Deletes only an existing regular file, and a failed delete is ignored.
     */
    private void deleteImageFile(String path) {
        File file = new File(path);
        if (file.exists() && file.isFile()) {
            file.delete();
        }
    }

    private void recognizePicture(String path) {
        // The captured file is a temporary copy, so it is deleted once recognition ends, whether
        // it succeeds or fails.
        recognizeCardImage(path, true);
    }

    /**
     * Starts CardRecognizer on the file and, without waiting, shows the same image in the
     * viewfinder with the scan animation. deleteSource controls whether the file is removed after
     * success or failure; album pictures pass false so the user's image is kept.
     */
    private void recognizeCardImage(final String path, final boolean deleteSource) {
        CardRecognizer cardRecognizer = new CardRecognizer(new CardRecognizer.RecognizeCallback() {
            @Override
            public void onRecognized(ContactInfo info, String imagePath) {
                if (deleteSource) {
                    deleteImageFile(path);
                }
                contactInfo = info;
                CameraCaptureCardActivity.this.imagePath = imagePath;
                // Type 302 skips the person lookup and goes straight to finishWithResult. Other
                // types first try to match an existing person.
                if (fromType != 302) {
                    queryContact(info);
                } else {
                    finishWithResult();
                }
            }

            @Override
            public void onRecognizeFailed() {
                ToastUtils.showShortToastById(CameraCaptureCardActivity.this, R.string.recognize_error);
                if (deleteSource) {
                    deleteImageFile(path);
                }
                CameraCaptureCardActivity.this.finish();
            }
        });
        cardRecognizer.recognize(path);

        File imageFile = new File(path);
        if (imageFile.exists()) {
            Bitmap bmp = BitmapFactory.decodeFile(path);
            // A landscape image is turned to portrait before scaling; for example, 1600x900
            // becomes 900x1600 and is then scaled to the crop rectangle's width and height.
            if (bmp.getWidth() > bmp.getHeight()) {
                Matrix matrix = new Matrix();
                matrix.postRotate(90);
                bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
            }
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bmp, (int) viewfinderView.getCropRect().width(), (int) viewfinderView.getCropRect().height(), true);
            showResultBitmap(scaledBitmap);
        } else {
            // A missing file only shows an error here. No scan animation starts, so this side
            // never calls finishWithResult.
            ToastUtils.showShortToastById(CameraCaptureCardActivity.this, R.string.recognize_error);
        }
    }

    private void recognizeBitmap(Bitmap bitmap) {
        // A successful request finishes the activity. An error shows a toast first and then
        // finishes.
        ImageInfoByJpgRequest bitmapRequest = new ImageInfoByJpgRequest(new NetworkResponse2.RequestCallback<ContactCard>() {
            @Override
            protected void onSuccess(ContactCard contactCard) {
                CameraCaptureCardActivity.this.finish();
            }

            @Override
            protected void onError(NetworkException error) {
                ToastUtils.showShortToastById(CameraCaptureCardActivity.this, R.string.recognize_error);
                CameraCaptureCardActivity.this.finish();
            }
        });

        // The bitmap is compressed to the helper's size limit before base64 encoding. The request
        // also carries the device id as PIN and fixed lang and json values.
        String b64String = ImageUtils.toBase64String(ImageUtils.compressToLimit(bitmap));
        bitmapRequest.setImgDataB64(b64String);
        bitmapRequest.setPIN(DeviceInfo2.getInstance().getDeviceId());
        bitmapRequest.setLang("7");
        bitmapRequest.setJson("1");

        RequestManager.getInstance().executeAsync(bitmapRequest);
        // The preview and scan animation start right away, while the request runs asynchronously.
        showResultBitmap(bitmap);
    }

    private void showResultBitmap(Bitmap bitmap) {
        // When the scan-line animation ends, it makes one of the two calls that finishWithResult
        // expects.
        viewfinderView.startScanLine(new CardViewfinderView.AnimationEndListener() {
            @Override
            public void onFinish() {
                finishWithResult();
            }
        });
        viewfinderView.setResultBitmap(bitmap);
    }

    /**
     * Measures the capture button and title bar with UNSPECIFIED specs, because layout has not run
     * yet when onCreate calls this, and passes their heights to the viewfinder so the crop area
     * sits between them. The button's bottom margin is added to its height, and captureButton must
     * already be assigned.
     */
    public void updateCropRect() {

        viewfinderView = (CardViewfinderView) findViewById(R.id.viewfinder_view);

        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        captureButton.measure(w, h);
        RelativeLayout.LayoutParams captureLp = (RelativeLayout.LayoutParams) captureButton.getLayoutParams();
        int captureButHeight = captureButton.getMeasuredHeight() + captureLp.bottomMargin;
        titleBar.measure(w, h);
        int topTitle = titleBar.getMeasuredHeight();
        viewfinderView.setMerger(topTitle, captureButHeight);
    }


    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        titleBar.setTopTitle(R.string.business_card_recognize);
        titleBar.setRightBtnText(R.string.album);
        titleBar.setTitleBgColorAndStyle(R.color.camera_title, false, true);
        titleBar.setSystemStatusBg(CameraCaptureCardActivity.this);
        titleBar.setLeftBtnText(R.string.cancel);

        // The album button frees the camera before opening the picker. The picker is asked for at
        // most one image, with its bars hidden, under request code 1.
        titleBar.setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                releaseCamera();
                Intent intent = new Intent();
                intent.setClass(CameraCaptureCardActivity.this, MultiImageChooseActivity.class);
                intent.putExtra("max", 1);
                intent.putExtra("bottombarhide", true);
                intent.putExtra("titlebarhide", true);
                startActivityForResult(intent, 1);
            }
        });
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                // The loop keeps the last item's path, and an empty list leaves the path as an
                // empty string.
                List<ru.truba.touchgallery.model.MediaItem> items = (List<ru.truba.touchgallery.model.MediaItem>) data.getExtras().get("result");
                String resPath = "";
                for (ru.truba.touchgallery.model.MediaItem item : items) {
                    resPath = item.getData();
                }
                // File-based recognition keeps the album picture. Type 2 turns a landscape image
                // to portrait, scales it to the crop rectangle and sends it as a bitmap.
                if (recognizeType != 2) {
                    recognizeCardImage(resPath, false);
                } else {
                    File imageFile = new File(resPath);
                    if (imageFile.exists()) {
                        Bitmap bmp = BitmapFactory.decodeFile(resPath);
                        if (bmp.getWidth() > bmp.getHeight()) {
                            Matrix matrix = new Matrix();
                            matrix.postRotate(90);
                            bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
                        }
                        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bmp, (int) viewfinderView.getCropRect().width(), (int) viewfinderView.getCropRect().height(), true);
                        recognizeBitmap(scaledBitmap);
                    } else {
                        ToastUtils.showShortToastById(CameraCaptureCardActivity.this, R.string.recognize_error);
                    }
                }

            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_camera_capture_card);
        initTitleBar(this);

        // Without extras, recognition defaults to type 2 and result handling to from type 301.
        recognizeType = getIntent().getIntExtra("recognize_type", 2);

        fromType = getIntent().getIntExtra("from_type", 301);
        String title = getIntent().getStringExtra("title_bar_name");
        // A non-empty title_bar_name replaces the title set in setupTitleBar.
        if (!StringUtils2.isEmpty(title)) {
            titleBar.setTopTitle(title);
        }

        // The surface does not exist yet, so the first onResume waits for surfaceCreated.
        surfaceReady = false;

        lifecycleHelper = new InactivityTimer(this);
        cardRecognizerHelper = new BeepManager(this);
        previewController = new PreviewController(this);
        captureButton = (ImageView) findViewById(R.id.btn_capture);
        captureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePicture();
            }
        });
        // Runs after captureButton and the title bar are set up, because it measures both.
        updateCropRect();
    }

    @Override
    protected void onDestroy() {
        // The timer is shut down only here; releaseCamera only pauses it.
        lifecycleHelper.shutdown();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
            // Key code 80 and the camera key are consumed with no action, so they do not reach the
            // default handling.
            case 80:
            case KeyEvent.KEYCODE_CAMERA:
                break;
            // The volume keys zoom the camera instead of changing the volume, because returning
            // true consumes them.
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                cameraManager.zoom(false);
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                cameraManager.zoom(true);
                break;
            default:
                ret = super.onKeyDown(keyCode, event);
                break;
        }
        return ret;
    }

    @Override
    protected void onPause() {
        // Releasing the camera before super.onPause frees it whenever the screen leaves the
        // foreground.
        releaseCamera();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new CameraManager is built on each resume because releaseCamera freed the previous
        // one, and the preview controller is attached to the new one.
        cameraManager = new CameraManager(getApplication());
        cardRecognizerHelper.updatePrefs();
        previewController.attachCamera(cameraManager);
        lifecycleHelper.onResume();
        previewView = (SurfaceView) findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = previewView.getHolder();
        // If the surface survived the pause, the camera starts now; otherwise surfaceCreated
        // starts it.
        if (surfaceReady) {
            initCamera2(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A null holder is only logged here, and initCamera2 then throws IllegalStateException for
        // it.
        if (holder == null) {
            Log.e(TAG, "*** WARNING *** surfaceCreated() gave us a null surface!");
        }
        // Only the first creation after a destroy starts the camera.
        if (!surfaceReady) {
            surfaceReady = true;
            initCamera2(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the flag makes the next onResume register for surfaceCreated instead of opening
        // the camera on a surface that no longer exists.
        surfaceReady = false;
    }
}
