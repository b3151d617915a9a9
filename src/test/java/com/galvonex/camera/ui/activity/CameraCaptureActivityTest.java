package com.galvonex.camera.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.galvonex.camera.CameraLauncher;
import com.galvonex.imsdk.mars.service.MarsServiceNative;
import com.hqy.yzj.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraCaptureActivityTest.JpegCamera.class)
public class CameraCaptureActivityTest {

    /** Robolectric's camera, whose shot is a small real JPEG (its own gives no bytes). */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        @RealObject
        private Camera real;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                                   Camera.PictureCallback jpeg) {
            Bitmap shot = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            shot.eraseColor(Color.BLUE);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
            jpeg.onPictureTaken(out.toByteArray(), real);
        }
    }

    @Before
    public void bindTheImService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent mars = new Intent(app, MarsServiceNative.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(mars, mars.getComponent(),
                Robolectric.buildService(MarsServiceNative.class, mars).create().get().onBind(mars));
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The device's back camera and its high-quality recording profile.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH, ShadowCamcorderProfile.createProfile(
                30, CamcorderProfile.QUALITY_HIGH, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264,
                2000000, 30, 640, 480, MediaRecorder.AudioEncoder.AAC, 96000, 44100, 1));
    }

    private static void idleUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * A caller asks for a photo: the camera's shot is shown for confirmation, and confirming it
     * returns the saved picture to the caller.
     */
    @Test
    public void aPhotoIsTakenShownAndReturnedToTheCaller() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        File output = new File(RuntimeEnvironment.getApplication().getFilesDir(), "shot.jpg");
        CameraLauncher.takePhoto(caller, output.getPath(), 7);
        Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
        assertEquals(CameraCaptureActivity.class.getName(), intent.getComponent().getClassName());

        final CameraCaptureActivity activity = Robolectric.buildActivity(CameraCaptureActivity.class, intent).setup().get();
        SurfaceView surface = (SurfaceView) activity.findViewById(R.id.surface_camera);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        shadowOf(Looper.getMainLooper()).idle();

        final View shoot = activity.findViewById(R.id.act_shoot_iv);
        shoot.performClick();
        idleUntil(() -> output.exists() && activity.findViewById(R.id.tv_photo_edit_hint).getVisibility() == View.VISIBLE);
        assertTrue(output.exists());
        // The shot waits for confirmation: the back hint now offers to take it again.
        assertEquals(activity.getString(R.string.act_complete_video_tv_rephotograph_text),
                ((android.widget.TextView) activity.findViewById(R.id.tv_back_hint)).getText().toString());

        shoot.performClick();
        idleUntil(activity::isFinishing);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String path = shadowOf(activity).getResultIntent().getStringExtra("extra_capture_file_return");
        assertEquals(output.getPath(), path);
        Bitmap saved = BitmapFactory.decodeFile(path);
        assertNotNull(saved);
    }

    /**
     * A caller asks for a short video: it is recorded, shown on the confirmation screen, and
     * choosing to use it returns its path and length to the caller.
     */
    @Test
    public void aVideoIsRecordedConfirmedAndReturnedToTheCaller() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        CameraLauncher.takeVideoNoPath(caller, 13);
        Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
        final CameraCaptureActivity activity = Robolectric.buildActivity(CameraCaptureActivity.class, intent).setup().get();
        SurfaceView surface = (SurfaceView) activity.findViewById(R.id.surface_camera);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        shadowOf(Looper.getMainLooper()).idle();

        View record = activity.findViewById(R.id.act_make_video_iv_record);
        record.performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_video_record_time).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertTrue(record.isEnabled());
        record.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity.IntentForResult confirm = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CompleteVideoActivity.class.getName(), confirm.intent.getComponent().getClassName());
        String path = confirm.intent.getStringExtra("intent_the_path_of_video");
        assertNotNull(path);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(3000, 0));
        CompleteVideoActivity complete = Robolectric.buildActivity(CompleteVideoActivity.class, confirm.intent).setup().get();
        SurfaceView play = (SurfaceView) complete.findViewById(R.id.surface_play);
        ShadowSurfaceView.FakeSurfaceHolder playHolder = shadowOf(play).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : playHolder.getCallbacks()) {
            callback.surfaceCreated(playHolder);
        }
        shadowOf(Looper.getMainLooper()).idle();
        View use = complete.findViewById(R.id.tv_video_use);
        assertEquals(View.VISIBLE, use.getVisibility());
        use.performClick();
        assertTrue(complete.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(complete).getResultCode());

        shadowOf(activity).receiveResult(confirm.intent, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(path, result.getStringExtra("intent_the_path_of_video"));
        // Whole seconds recorded; the stop button only comes back at the second one.
        assertTrue(result.getIntExtra("intent_the_time_of_video", -1) >= 2);
    }
}
