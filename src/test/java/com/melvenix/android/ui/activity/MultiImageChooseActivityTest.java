package com.melvenix.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dornemex.eas.eclite.ui.FilesSession;
import com.galvonex.im.ImTestSession;
import com.hqy.yzj.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.truba.touchgallery.GalleryWidget.ListGalleryAdapter;
import ru.truba.touchgallery.TouchView.KDUrlTouchImageView;
import ru.truba.touchgallery.TouchView.LargeView;

/** The device's pictures are listed, picked within the limit and returned to the caller. */
@RunWith(RobolectricTestRunner.class)
public class MultiImageChooseActivityTest {

    private DeviceMedia media;
    private final List<String> pictures = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        FilesSession.bindIm();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        media = DeviceMedia.install();
        pictures.add(media.addPicture("DCIM/Camera", "beach.png", Color.BLUE, 3000L));
        pictures.add(media.addPicture("DCIM/Camera", "lunch.png", Color.GREEN, 2000L));
        pictures.add(media.addPicture("Pictures/Screenshots", "receipt.png", Color.LTGRAY, 1000L));
    }

    private MultiImageChooseActivity open(Intent intent) throws Exception {
        intent.setClass(RuntimeEnvironment.getApplication(), MultiImageChooseActivity.class);
        MultiImageChooseActivity activity = Robolectric.buildActivity(MultiImageChooseActivity.class, intent).setup().get();
        final GridView grid = (GridView) activity.findViewById(R.id.gallery_grid);
        FilesSession.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 1);
        return activity;
    }

    /** Taps the check mark of a grid cell (cell 0 is the camera). */
    private static void check(GridView grid, int position) {
        ListAdapter adapter = grid.getAdapter();
        View cell = adapter.getView(position, null, grid);
        cell.findViewById(R.id.iv_choose_check).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void picturesPickedForTheChatAreReturnedNewestFirst() throws Exception {
        Intent fromChat = new Intent();
        fromChat.putExtra("extra_show_type", 1);
        MultiImageChooseActivity activity = open(fromChat);
        GridView grid = (GridView) activity.findViewById(R.id.gallery_grid);
        assertEquals(1 + pictures.size(), grid.getAdapter().getCount());

        check(grid, 1);
        check(grid, 3);
        TextView send = (TextView) activity.findViewById(R.id.tv_send_image);
        assertEquals(activity.getString(R.string.send) + "(2)", send.getText().toString());

        // previewed, then sent from the preview
        activity.findViewById(R.id.preview_text).performClick();
        Intent toPreview = shadowOf(activity).getNextStartedActivity();
        assertEquals(MultiImageChoosePreviewActivity.class.getName(), toPreview.getComponent().getClassName());
        MultiImageChoosePreviewActivity preview = Robolectric.buildActivity(MultiImageChoosePreviewActivity.class, toPreview).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ((ViewPager) preview.findViewById(R.id.gallery)).getAdapter().getCount());
        preview.findViewById(R.id.tv_send_image).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        shadowOf(activity).receiveResult(toPreview, Activity.RESULT_OK, shadowOf(preview).getResultIntent());

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ArrayList<?> result = (ArrayList<?>) shadowOf(activity).getResultIntent().getSerializableExtra("result");
        assertNotNull(result);
        assertEquals(2, result.size());
        assertEquals(pictures.get(0), ((ru.truba.touchgallery.model.MediaItem) result.get(0)).getData());
        assertEquals(pictures.get(2), ((ru.truba.touchgallery.model.MediaItem) result.get(1)).getData());
    }

    @Test
    public void aPictureBeyondTheLimitIsRefusedWithTheTip() throws Exception {
        Intent intent = new Intent();
        intent.putExtra("max", 2);
        MultiImageChooseActivity activity = open(intent);
        GridView grid = (GridView) activity.findViewById(R.id.gallery_grid);

        check(grid, 1);
        check(grid, 2);
        check(grid, 3);
        assertEquals(activity.getString(R.string.choose_image_max_tip, 2), ShadowToast.getTextOfLatestToast());
        assertEquals(2, MultiImageChooseActivity.selectedImages.size());
    }

    @Test
    public void aPickedPictureCanBeUnpickedInThePreviewAtTheLimit() throws Exception {
        Intent intent = new Intent();
        intent.putExtra("max", 2);
        MultiImageChooseActivity activity = open(intent);
        GridView grid = (GridView) activity.findViewById(R.id.gallery_grid);
        check(grid, 1);
        check(grid, 2);
        activity.findViewById(R.id.preview_text).performClick();
        MultiImageChoosePreviewActivity preview = Robolectric.buildActivity(MultiImageChoosePreviewActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // the check mark of the picture shown takes it out of the full selection
        preview.findViewById(R.id.btn_right).performClick();
        assertEquals(1, MultiImageChooseActivity.selectedImages.size());
        assertEquals(pictures.get(1), MultiImageChooseActivity.selectedImages.get(0).getData());
    }

    @Test
    public void anEditedPictureIsReturnedInPlaceOfTheOriginal() throws Exception {
        MultiImageChooseActivity activity = open(new Intent());
        GridView grid = (GridView) activity.findViewById(R.id.gallery_grid);
        check(grid, 2);
        activity.findViewById(R.id.tv_edit_text).performClick();
        Intent toEditor = shadowOf(activity).getNextStartedActivity();
        assertEquals(me.kareluo.imaging.IMGEditActivity.class.getName(), toEditor.getComponent().getClassName());

        Activity editor = Robolectric.buildActivity(me.kareluo.imaging.IMGEditActivity.class, toEditor).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) editor.findViewById(android.R.id.content)).getChildAt(0);
        root.getChildAt(1).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        shadowOf(activity).receiveResult(toEditor, Activity.RESULT_OK, shadowOf(editor).getResultIntent());

        activity.findViewById(R.id.tv_send_image).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ArrayList<?> result = (ArrayList<?>) shadowOf(activity).getResultIntent().getSerializableExtra("result");
        assertEquals(1, result.size());
        File edited = new File(((ru.truba.touchgallery.model.MediaItem) result.get(0)).getData());
        assertEquals(toEditor.getStringExtra("IMAGE_SAVE_PATH"), edited.getAbsolutePath());
        assertTrue(edited.length() > 0);
        assertFalse(Arrays.equals(Files.readAllBytes(new File(pictures.get(1)).toPath()), Files.readAllBytes(edited.toPath())));
    }

    @Test
    public void aPreviewedPictureZoomsByDoubleTapAndPinch() throws Exception {
        MultiImageChooseActivity activity = open(new Intent());
        GridView grid = (GridView) activity.findViewById(R.id.gallery_grid);
        check(grid, 1);
        check(grid, 2);
        activity.findViewById(R.id.preview_text).performClick();
        Intent toPreview = shadowOf(activity).getNextStartedActivity();
        MultiImageChoosePreviewActivity preview = Robolectric.buildActivity(MultiImageChoosePreviewActivity.class, toPreview).setup().visible().get();
        ViewPager pager = (ViewPager) preview.findViewById(R.id.gallery);
        assertEquals(2, pager.getAdapter().getCount());
        // the page loads its picture a moment after it shows, and fills the screen's width
        final KDUrlTouchImageView[] page = new KDUrlTouchImageView[1];
        ImTestSession.waitFor(() -> (page[0] = (KDUrlTouchImageView) ((ListGalleryAdapter) pager.getAdapter()).getCurrentView()) != null
                && page[0].largeImage.hasLoad() && page[0].largeImage.getWidth() > 0, 30000, Duration.ofMillis(50));
        LargeView picture = (LargeView) page[0].largeImage;
        assertEquals(preview.getResources().getDisplayMetrics().widthPixels, picture.getWidth());
        assertEquals(1f, picture.getScale(), 0f);
        assertFalse(picture.canScrollHorizontally(1));

        // a double tap zooms to twice the size at the tap, so the picture can be moved sideways
        float x = picture.getWidth() / 2f;
        float y = picture.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        doubleTap(picture, t, x, y);
        assertEquals(2f, picture.getScale(), 0f);
        assertTrue(picture.canScrollHorizontally(1) && picture.canScrollHorizontally(-1));
        assertEquals(2 * picture.getMeasuredWidth() * 30 / 40, picture.getContentHeight());
        assertFalse("a double tap is no tap: the preview stays", preview.isFinishing());

        // two fingers moving apart zoom further, up to four times
        t += 1000;
        MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        fingers[1].id = 1;
        float[][] spans = {{100, 150}, {80, 170}, {40, 210}, {0, 250}};
        for (int i = 0; i < spans.length; i++) {
            MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            at[0].x = spans[i][0];
            at[0].y = y;
            at[1].x = spans[i][1];
            at[1].y = y;
            if (i == 0) {
                picture.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1,
                        new MotionEvent.PointerProperties[]{fingers[0]}, new MotionEvent.PointerCoords[]{at[0]}, 0, 0, 1, 1, 0, 0, 0, 0));
            }
            int action = i == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
            picture.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * (i + 1), action, 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        float pinched = picture.getScale();
        assertTrue("scale " + pinched, pinched > 2f && pinched <= 4f);

        // a double tap on the zoomed picture shows it whole again
        doubleTap(picture, t + 2000, x, y);
        assertEquals(1f, picture.getScale(), 0f);
        assertFalse(picture.canScrollHorizontally(1));

        // the next picture pages in and loads in its turn
        pager.setCurrentItem(1);
        ImTestSession.waitFor(() -> (page[0] = (KDUrlTouchImageView) ((ListGalleryAdapter) pager.getAdapter()).getCurrentView()) != null
                && page[0].largeImage != picture && page[0].largeImage.hasLoad(), 30000, Duration.ofMillis(50));
    }

    @Test
    public void aPictureEditedInThePreviewFollowsTheFingerDraggedDown() throws Exception {
        MultiImageChooseActivity activity = open(new Intent());
        GridView grid = (GridView) activity.findViewById(R.id.gallery_grid);
        check(grid, 2);
        activity.findViewById(R.id.preview_text).performClick();
        MultiImageChoosePreviewActivity preview = Robolectric.buildActivity(MultiImageChoosePreviewActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().visible().get();
        preview.findViewById(R.id.tv_edit).performClick();
        Intent toEditor = shadowOf(preview).getNextStartedActivity();
        Activity editor = Robolectric.buildActivity(me.kareluo.imaging.IMGEditActivity.class, toEditor).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) editor.findViewById(android.R.id.content)).getChildAt(0);
        root.getChildAt(1).performClick();
        shadowOf(preview).receiveResult(toEditor, Activity.RESULT_OK, shadowOf(editor).getResultIntent());

        // the page is built again with the edited picture, and a drag down moves that picture
        ViewPager pager = (ViewPager) preview.findViewById(R.id.gallery);
        final KDUrlTouchImageView page = (KDUrlTouchImageView) pager.getChildAt(0);
        ImTestSession.waitFor(() -> page.largeImage.hasLoad() && page.largeImage.getWidth() > 0, 30000, Duration.ofMillis(50));
        float x = pager.getWidth() / 2f;
        float y = pager.getHeight() / 3f;
        long t = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y + 100, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, x, y + 200, 0));
        assertTrue(page.getImageView().getTranslationY() > 0);
    }

    @Test
    public void aPreviewDrawsItsProgressWhileThePictureLoads() throws Exception {
        MultiImageChooseActivity activity = open(new Intent());
        GridView grid = (GridView) activity.findViewById(R.id.gallery_grid);
        check(grid, 3);
        activity.findViewById(R.id.preview_text).performClick();
        MultiImageChoosePreviewActivity preview = Robolectric.buildActivity(MultiImageChoosePreviewActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().visible().get();
        // the page's progress shows until its picture has loaded, drawn at 40 of 100
        View progress = preview.findViewById(R.id.downloadCricle);
        assertTrue(progress.isShown());
        ((com.welrirex.imagechoose.view.customview.CircleProgress) progress).setProgress(40);
        View screen = preview.getWindow().getDecorView();
        screen.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
                android.graphics.Bitmap.Config.ARGB_8888)));
    }

    private static void doubleTap(View view, long t, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 150, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 200, MotionEvent.ACTION_UP, x, y, 0));
    }
}
