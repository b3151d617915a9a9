/*
 * Plays a single video full screen in portrait, either a just-recorded clip the user can send or
 * discard (view type 0) or a preview of a file that may have to be downloaded first (any other
 * view type). The static launchers pack the intent extras, onCreate reads them and wires the
 * views, and playback only begins once the surface exists and surfaceCreated sizes it and picks
 * the controls. prepareAndPlay creates and synchronously prepares the MediaPlayer on its first
 * call and toggles pause and resume on later calls, with the shared flags playing, paused and
 * mediaPrepared gating each step. ProgressUpdater polls the player through the shared Handler to
 * move the seek bar and time label, and surfaceDestroyed saves the position and releases the
 * player so that playback can pick up again later.
 */
package com.galvonex.camera.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.view.OnApplyWindowInsetsListener;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.WindowInsetsCompat;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welrirex.imagechoose.naming.ImageLoadingListener;
import com.hqy.yzj.R;
import com.melvenix.android.dailog.DialogUtils;
import com.melvenix.android.attachment.download.FilePaths;
import com.melvenix.android.domain.KdFile;
import com.melvenix.android.image.BitmapUtils;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.util.DensityUtils;
import com.melvenix.android.util.FileUtils2;
import com.melvenix.android.util.NetworkUtils;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.ui.MelveNixFragmentActivity;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.WindowBarUtils;
import com.dornemex.eas.eclite.ui.util.FileShareHelper;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.request.DownloadFileRequest;
import com.galvonex.ui.view.LoadingCircleView;
import com.galvonex.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class CompleteVideoActivity extends SwipeBackActivity implements SurfaceHolder.Callback, SeekBar.OnSeekBarChangeListener {

    private static final String TAG = CompleteVideoActivity.class.getSimpleName();
    private View timeLayout;
    private TextView startTimeText;
    private TextView endTimeText;
    private SurfaceView mSurfaceView;
    private ImageView previewImage;
    private ImageView playIcon;
    private View closeView;
    private TextView rephotographText;
    private TextView useText;
    private LoadingCircleView loadingView;
    private View bottomBar;
    private SeekBar seekBar;
    /**
     * True from startPlaying until completion or release; onSurfacePlayClick ignores taps while it
     * is false.
     */
    private boolean playing = false;
    /**
     * Flipped by each tap and by prepareAndPlay on an existing player; true means the next toggle
     * resumes.
     */
    private boolean paused = false;
    private MediaPlayer mediaPlayer = null;
    private String videoPath;
    /**
     * Formatted duration text from the launcher, replaced by the player's own duration once
     * prepared.
     */
    String videoTime;
    /**
     * Size in bytes; overwritten with the real file length in updateVideoInfo and used for the
     * send-size prompt.
     */
    long videoSize;
    private SurfaceHolder surfaceHolder;
    private String currentTime;
    /**
     * Created on the thread that builds the activity, so ProgressUpdater runs on the UI thread and
     * can touch views.
     */
    Handler handler = new Handler();
    ProgressUpdater progressUpdater = new ProgressUpdater();
    private Bitmap thumbnail;
    private int videoDuration;
    /**
     * Read from the view_type extra; handleBack and surfaceCreated only test for 0, so every other
     * value takes the preview branch.
     */
    private int mViewType = 1;// 0:拍摄视频完成界面,1:视频预览
    private KdFile fileInfo;
    private String previewUrl;
    /**
     * Stays -1 until a download is queued; close only times out a request when it is set and
     * downloading is still true.
     */
    private long downloadRequestId = -1;
    /**
     * Set just before the request is queued and cleared by either outcome; the error toast appears
     * only while it is still true.
     */
    private boolean downloading = false;
    private boolean muteSound = false;
    /**
     * True only after prepare() returned without throwing; updateVideoInfo and startPlaying return
     * early without it.
     */
    private boolean mediaPrepared = false;
    /**
     * Playback position in milliseconds saved in surfaceDestroyed, applied once by startPlaying
     * and then reset to 0.
     */
    private int seekPosition;
    /**
     * Bounds captured from the surface view the first time it is created and reused for every
     * later aspect fit.
     */
    private int maxWidth;
    private int maxHeight;

    public static void startWithPath(Activity activity, String videoPath, String videoTime, long videoSize, int viewType) {
        Intent intent = new Intent(activity, CompleteVideoActivity.class);
        intent.putExtra("intent_the_path_of_video", videoPath);
        intent.putExtra("intent_the_time_of_video", videoTime);
        intent.putExtra("intent_the_size_of_video", videoSize);
        intent.putExtra("view_type", viewType);
        activity.startActivity(intent);
    }

    /**
     * Forces view type 1; videoSize is parsed with Long.valueOf, so a null or non-numeric string
     * throws NumberFormatException before anything starts.
     */
    public static void startWithFileInfo(Activity activity, KdFile fileInfo, String videoTime, String videoSize, String previewUrl, boolean closeSound) {
        Intent intent = new Intent(activity, CompleteVideoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("intent_the_kdfileinfo_of_video", fileInfo);
        bundle.putString("intent_the_time_of_video", videoTime);
        bundle.putLong("intent_the_size_of_video", Long.valueOf(videoSize));
        bundle.putString("intent_the_url_of_preview", previewUrl);
        bundle.putInt("view_type", 1);
        bundle.putBoolean("intent_the_close_sound", closeSound);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * Same launch as startWithFileInfo with sound left on.
     */
    public static void startWithFileInfoSoundOn(Activity activity, KdFile fileInfo, String videoTime, String videoSize, String previewUrl) {
        startWithFileInfo(activity, fileInfo, videoTime, videoSize, previewUrl, false);
    }

    /**
     * Launches as view type 0 for result; the same bundle is passed both as extras and as the
     * options argument.
     */
    public static void startForResult(MelveNixFragmentActivity activity, String videoPath, String videoTime, long videoSize, int requestCode) {
        Intent localIntent = new Intent(activity, CompleteVideoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("intent_the_path_of_video", videoPath);
        bundle.putString("intent_the_time_of_video", videoTime);
        bundle.putLong("intent_the_size_of_video", videoSize);
        bundle.putInt("view_type", 0);
        localIntent.putExtras(bundle);
        activity.startActivityForResult(localIntent, requestCode, bundle);
    }

    /**
     * Defaults when extras are absent: view type 1, size 0, sound on, and a start time formatted
     * from zero seconds.
     */
    private void readIntentExtras() {
        videoPath = getIntent().getStringExtra("intent_the_path_of_video");
        videoSize = getIntent().getLongExtra("intent_the_size_of_video", 0);
        videoTime = getIntent().getStringExtra("intent_the_time_of_video");
        mViewType = getIntent().getIntExtra("view_type", 1);
        previewUrl = getIntent().getStringExtra("intent_the_url_of_preview");
        fileInfo = (KdFile) getIntent().getSerializableExtra("intent_the_kdfileinfo_of_video");
        muteSound = getIntent().getBooleanExtra("intent_the_close_sound", false);
        currentTime = FileUtils2.formatDuration(0);
    }

    private void findViews() {
        timeLayout = findViewById(R.id.rl_video_time);
        startTimeText = (TextView) findViewById(R.id.tv_video_start_time);
        endTimeText = (TextView) findViewById(R.id.tv_video_end_time);
        rephotographText = (TextView) findViewById(R.id.tv_rephotograph);
        useText = (TextView) findViewById(R.id.tv_video_use);
        mSurfaceView = (SurfaceView) findViewById(R.id.surface_play);
        previewImage = (ImageView) findViewById(R.id.iv_preview_bitmap);
        playIcon = (ImageView) findViewById(R.id.iv_play_video);
        closeView = findViewById(R.id.fl_close);
        loadingView = (LoadingCircleView) findViewById(R.id.loading_circle_view);
        bottomBar = findViewById(R.id.bottom_bar);
        seekBar = (SeekBar) findViewById(R.id.sb_video_play);
        // setSplitTrack exists only from API 21; false draws the track unbroken behind the thumb.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.seekBar.setSplitTrack(false);
        }
    }

    private void lockPortrait() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Registering this activity as the callback is what starts playback, because surfaceCreated
     * drives the first prepare.
     */
    private void setupSurface() {
        surfaceHolder = mSurfaceView.getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    /**
     * Makes sure the shared video directory exists, creating parent directories as needed.
     */
    private void createCacheDir() {
        File file = new File(FileUtils2.videosDir);
        if (!file.exists() || !file.isDirectory()) {
            file.mkdirs();
        }
    }

    /**
     * Pads the bottom bar by the system window bottom inset so the controls sit above the
     * navigation bar; the cast requires the bar's parent to be a RelativeLayout, and the insets
     * are returned unconsumed.
     */
    private void applyBottomInsets() {
        ViewCompat.setOnApplyWindowInsetsListener(bottomBar, new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                ((RelativeLayout.LayoutParams) bottomBar.getLayoutParams()).bottomMargin = insets.getSystemWindowInsetBottom();
                return insets;
            }
        });
    }

    /**
     * Recording-review mode: send and retake actions replace the close button.
     */
    private void showCompactControls() {
        closeView.setVisibility(View.GONE);
        useText.setVisibility(View.VISIBLE);
        rephotographText.setVisibility(View.VISIBLE);
    }

    /**
     * Picks the playback source in order: a passed local path plays at once; otherwise an already
     * downloaded copy of fileInfo plays; otherwise the preview image is loaded and the download
     * starts whether that image loads or fails.
     */
    private void showVideoPreview() {
        closeView.setVisibility(View.VISIBLE);
        useText.setVisibility(View.GONE);
        rephotographText.setVisibility(View.GONE);
        playIcon.setVisibility(View.GONE);
        if (StringUtils2.isEmpty(videoPath)) {
            if (DensityUtils.isBlank(FileShareHelper.getLocalFilePath(fileInfo))) {
                previewImage.setVisibility(View.GONE);
                ImageLoader.loadImageWithListener(this, previewUrl, previewImage, R.drawable.dm_btn_tag_pic, 0, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view) {
                        // Still downloads when the preview image fails, so only the placeholder
                        // shows while it loads.
                        downloadVideo();
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        previewImage.setVisibility(View.VISIBLE);
                        downloadVideo();
                    }
                });
            } else {
                // video has already been downloaded
                videoPath = FileShareHelper.getLocalFilePath(fileInfo);
                prepareAndPlay();
            }
        } else {
            prepareAndPlay();
        }
    }

    /**
     * Dims the preview with a MULTIPLY filter and shows the progress ring; callbacks arrive off
     * the UI thread, so each one reposts its view work with runOnUiThread.
     */
    private void downloadVideo() {
        int color = getResources().getColor(R.color.percent_25_transparent_white);
        previewImage.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        timeLayout.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        DownloadFileRequest downloadFileRequest = new DownloadFileRequest(fileInfo,
                new DownloadFileRequest.DownloadListener2() {
                    @Override
                    public void onProgress(final int percent) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingView.setProgerss(percent, true);
                            }
                        });
                    }

                    @Override
                    public void onSuccess2() {
                        // Cleared on the callback thread before the UI work is posted, so a later
                        // close no longer times out this request.
                        downloading = false;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingView.setVisibility(View.GONE);
                                previewImage.clearColorFilter();
                                // The download is finalized before the local path is looked up, so
                                // the lookup returns the finished file that prepareAndPlay then
                                // plays.
                                FilePaths.finalizeDownload(fileInfo);
                                videoPath = FileShareHelper.getLocalFilePath(fileInfo);
                                prepareAndPlay();
                            }
                        });
                    }

                    @Override
                    public void onError() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingView.setVisibility(View.GONE);
                                previewImage.clearColorFilter();
                                if (downloading) {
                                    ToastUtils.showShortToastById(
                                            CompleteVideoActivity.this, R.string.file_download_error);
                                }
                                downloading = false;
                            }
                        });
                    }
                }
        );

        downloading = true;
        // The id is kept so close can time out an in-flight download.
        downloadRequestId = RequestManager.getInstance().executeAsync(downloadFileRequest);
    }

    public void onClickClose(View v) {
        handleBack();
    }

    /**
     * Stops playback, then asks before sending a clip over 1 MB; the size is rounded to two
     * decimals, e.g. 1,572,864 bytes gives 1.5 MB and prompts, while 1,048,576 bytes gives 1.0 and
     * finishes directly.
     */
    public void onVideoUseClick(View v) {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            handler.removeCallbacks(progressUpdater);
            playIcon.setImageResource(R.drawable.bg_video_play);
        }
        double videoSizeInMB = Math.round((videoSize / 1024.0 / 1024.0) * 100) / 100.0;
        if (videoSizeInMB > 1) {
            String message = String.format(getString(R.string.compress_video_tips_im), videoSizeInMB);
            // The discard button has no listener, so it only dismisses the dialog and leaves the
            // user on this screen.
            com.dornemex.eas.eclite.support.dialog.DialogUtils.showDialog(this,
                    getResources().getString(R.string.tip), message,
                    getResources().getString(R.string.enterprise_discard), null, getResources().getString(R.string.send), new DialogUtils.DialogClickListener() {
                        @Override
                        public void onButtonClick(View v) {
                            finishWithResult();
                        }
                    }
            );
        } else {
            finishWithResult();
        }
    }

    /**
     * Retake path: deletes the file at videoPath, releases the player, builds a mini thumbnail
     * from that path and writes it next to it with a .jpg suffix; the bitmap is recycled only when
     * saveBitmap returns non-null.
     */
    private void saveThumbnailAndFinish() {
        FileUtils2.deleteFileIfExists(videoPath);
        releasePlayer();
        Bitmap bmp = BitmapUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
        String thumbnailPath = videoPath.replace(".mp4", ".jpg");
        boolean result = BitmapUtils.saveBitmap(thumbnailPath, 100, bmp) != null;
        if (result) {
            bmp.recycle();
        }
        finish();
    }

    /**
     * Send path: reports RESULT_OK, releases the player and saves the thumbnail captured by
     * loadPreviewThumbnail beside the video before finishing.
     */
    private void finishWithResult() {
        setResult(MelveNixFragmentActivity.RESULT_OK);
        releasePlayer();
        // String.replace leaves a path without .mp4 unchanged, so the thumbnail target is then the
        // video path itself.
        String thumbnailPath = videoPath.replace(".mp4", ".jpg");
        BitmapUtils.saveBitmap(thumbnailPath, 100, thumbnail);
        finish();
    }

    public void onPlayVideoClick(View v) {
        prepareAndPlay();
    }

    public void onRePhotoGraphClick(View v) {
        rePhotograph();
    }

    /**
     * Taps on the surface toggle pause only while a clip is playing.
     */
    public void onSurfacePlayClick(View v) {
        if (!playing)
            return;

        paused = !paused;
        if (paused) {
            pausePlayback();
        } else {
            resumePlayback();
        }

    }

    /**
     * Pauses first so the progress poller stops before the player is released in
     * saveThumbnailAndFinish.
     */
    private void rePhotograph() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            playIcon.setImageResource(R.drawable.bg_video_play);
            mediaPlayer.pause();
            handler.removeCallbacks(progressUpdater);
        }
        saveThumbnailAndFinish();
    }

    private void pausePlayback() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            playIcon.setImageResource(R.drawable.bg_video_play);
            mediaPlayer.pause();
            handler.removeCallbacks(progressUpdater);
        }
    }

    /**
     * Delegates to startPlaying, which also applies any position saved in seekPosition.
     */
    private void resumePlayback() {
        startPlaying();
    }

    /**
     * On the first call builds and synchronously prepares a player; on later calls flips paused
     * and pauses or resumes the existing player.
     */
    private void prepareAndPlay() {
        previewImage.setVisibility(View.GONE);
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.reset();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Mute zeroes both the left and right channel volumes.
            if (muteSound) {
                mediaPlayer.setVolume(0.0f, 0.0f);
            }
            try {
                // the data source is always set from the plain path
                switch (0) {
                    case 0:
                        mediaPlayer.setDataSource(videoPath);
                        break;
                    case 1: {
                        File file = new File(videoPath);
                        FileInputStream fileInputStream = new FileInputStream(file);
                        mediaPlayer.setDataSource(fileInputStream.getFD());
                        break;
                    }
                    case 2: {
                        File file2 = new File(videoPath);
                        mediaPlayer.setDataSource(file2.getAbsolutePath());
                        break;
                    }
                    default:
                        break;
                }

                // Needs the holder from setupSurface; rendering goes to the surface that triggered
                // surfaceCreated.
                mediaPlayer.setDisplay(surfaceHolder);
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        // Returning false makes MediaPlayer call the completion listener next,
                        // which resets the controls.
                        handler.removeCallbacks(progressUpdater);
                        return false;
                    }
                });

                mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mp, int what, int extra) {
                        return false;
                    }
                });

                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // Shows the full duration, then after one second resets the bar and times
                        // to zero; paused is set so the next prepareAndPlay flips it and
                        // startPlaying restarts the finished clip.
                        seekBar.setProgress(videoDuration);
                        startTimeText.setText(FileUtils2.formatDuration(videoDuration));
                        playing = false;
                        paused = true;
                        mSurfaceView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                handler.removeCallbacks(progressUpdater);
                                playIcon.setImageResource(R.drawable.bg_video_play);
                                startTimeText.setText(FileUtils2.formatDuration(0));
                                endTimeText.setText(videoTime);
                                seekBar.setProgress(0);
                            }
                        }, 1000);
                    }
                });

                // prepare() blocks the calling thread until the source is ready; mediaPrepared is
                // set only if it returns.
                mediaPlayer.prepare();
                mediaPrepared = true;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Runs even after a caught exception, but both methods return early while
            // mediaPrepared is false.
            updateVideoInfo();
            startPlaying();
        } else {
            paused = !paused;
            if (paused) {
                pausePlayback();
            } else {
                resumePlayback();
            }
        }
    }

    /**
     * Durations are in whole seconds by integer division, e.g. 65,400 ms gives 65, so the seek bar
     * max and its progress both count seconds.
     */
    private void updateVideoInfo() {
        if (!mediaPrepared)
            return;

        videoTime = FileUtils2.getMediaDuration(mediaPlayer, videoPath);
        videoDuration = mediaPlayer.getDuration() / 1000;
        videoSize = new File(videoPath).length();
        timeLayout.setVisibility(View.VISIBLE);
        startTimeText.setText(currentTime);
        endTimeText.setText(videoTime);
        seekBar.setMax(videoDuration);
        adjustSurfaceSize();
        playIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Seeks after start when a saved position exists, so a recreated player picks up where
     * surfaceDestroyed left off; posting progressUpdater begins the polling loop.
     */
    private void startPlaying() {
        if (!mediaPrepared)
            return;

        mediaPlayer.start();
        if (seekPosition > 0) {
            mediaPlayer.seekTo(seekPosition);
        }
        seekPosition = 0;
        handler.post(progressUpdater);
        playIcon.setImageResource(R.drawable.bg_video_stop);
        playing = true;
        paused = false;
    }

    /**
     * Builds the mini thumbnail from videoPath; failures are only logged, leaving thumbnail null.
     * The bitmap is kept for finishWithResult and recycled in onDestroy.
     */
    public void loadPreviewThumbnail() {
        try {
            thumbnail = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
            previewImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            previewImage.setImageBitmap(thumbnail);
        } catch (Exception e) {
            Logger.debug(TAG, e.getMessage());
        }
    }

    /**
     * Scales the video to fit within the captured bounds while keeping its aspect ratio, e.g.
     * bounds 1080x1920 and video 1280x720 give factors 0.84375 and 2.667, so the smaller wins and
     * both views become 1080x607.
     */
    private void adjustSurfaceSize() {
        int width = mediaPlayer.getVideoWidth();
        int height = mediaPlayer.getVideoHeight();
        float factor = Math.min((float) maxWidth / width, (float) maxHeight / height);
        int newWidth = (int) (width * factor);
        int newHeight = (int) (height * factor);
        ViewGroup.LayoutParams lp = mSurfaceView.getLayoutParams();
        lp.width = newWidth;
        lp.height = newHeight;
        mSurfaceView.setLayoutParams(lp);
        lp = previewImage.getLayoutParams();
        lp.width = newWidth;
        lp.height = newHeight;
        previewImage.setLayoutParams(lp);
    }

    /**
     * Also stores the text in currentTime so updateVideoInfo shows the last position after the
     * player is rebuilt.
     */
    private void updateCurrentTime(int seconds) {
        currentTime = FileUtils2.formatDuration(seconds);
        startTimeText.setText(currentTime);
    }

    /**
     * Nulling the player makes the next prepareAndPlay build a fresh one; clearing mediaPrepared
     * blocks startPlaying until it is prepared again.
     */
    public void releasePlayer() {
        Logger.debug(TAG, "releaseMediaPlayer.");
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
            handler.removeCallbacks(progressUpdater);
            mediaPrepared = false;
            playing = false;
        }
    }

    /**
     * requestWindowFeature must run before content is set; views are found before initViews uses
     * them, and the surface callback is registered last.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.act_complete_video);
        WindowBarUtils.setTranslucentStatusFlag(this);
        findViews();
        createCacheDir();
        readIntentExtras();
        lockPortrait();
        initViews();
        setupSurface();
    }

    /**
     * Marks paused so the next prepareAndPlay toggle resumes instead of pausing.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            playIcon.setImageResource(R.drawable.bg_video_play);
            paused = true;
            mediaPlayer.pause();
            handler.removeCallbacks(progressUpdater);
        }
    }

    /**
     * The preview image is hidden again by prepareAndPlay once playback starts.
     */
    @Override
    protected void onResume() {
        super.onResume();
        previewImage.setVisibility(View.VISIBLE);
    }

    /**
     * Releases the player before recycling the thumbnail it no longer needs.
     */
    @Override
    protected void onDestroy() {
        releasePlayer();
        if (thumbnail != null) {
            thumbnail.recycle();
            thumbnail = null;
        }
        super.onDestroy();
    }

    /**
     * Shows the launcher's duration and a zero start time until a prepared player supplies real
     * values.
     */
    public void initViews() {
        previewImage.setVisibility(View.VISIBLE);
        timeLayout.setVisibility(View.VISIBLE);
        endTimeText.setText(videoTime);
        startTimeText.setText(currentTime);
        seekBar.setOnSeekBarChangeListener(this);
        applyBottomInsets();
        loadPreviewThumbnail();
    }

    /**
     * Leaves without setting a result; an in-flight download is timed out through RequestManager.
     */
    public void close() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            playIcon.setImageResource(R.drawable.bg_video_play);
            mediaPlayer.stop();
            handler.removeCallbacks(progressUpdater);
        }
        if (downloadRequestId != -1 && downloading) {
            RequestManager.getInstance().setTimeout(downloadRequestId);
        }
        finish();
    }

    /**
     * In recording-review mode back discards the clip via rePhotograph; in every other mode it
     * just closes.
     */
    public void handleBack() {
        if (mViewType == 0) {
            rePhotograph();
        } else {
            close();
        }
    }

    /**
     * Back is routed through handleBack, and false is returned for every key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
        }
        return false;
    }

    /**
     * Bounds are captured only while still zero, so a recreated surface reuses the first measured
     * size; then the view type picks the controls and, for previews, starts loading.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (maxWidth == 0) {
            maxWidth = mSurfaceView.getWidth();
        }
        if (maxHeight == 0) {
            maxHeight = mSurfaceView.getHeight();
        }
        if (mViewType == 0) {
            showCompactControls();
        } else {
            showVideoPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    /**
     * Saves the position in milliseconds before releasing, so startPlaying can seek back once a
     * new player is prepared.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mediaPlayer != null) {
            seekPosition = mediaPlayer.getCurrentPosition();
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            handler.removeCallbacks(progressUpdater);
        }
        releasePlayer();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Progress is in seconds and the player in milliseconds, e.g. progress 12 seeks to 12000
     * unless the player is already exactly there; the label then shows the player's reported
     * position.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (mediaPlayer != null) {
            int position = mediaPlayer.getCurrentPosition();
            int seekPosition = (seekBar.getProgress() * 1000);
            if (seekPosition != position) {
                mediaPlayer.seekTo(seekPosition);
                updateCurrentTime(mediaPlayer.getCurrentPosition() / 1000);
            }
        }
    }

    /**
     * Reschedules itself every 500 ms whether or not the player is playing and updates views only
     * while it plays; the loop ends only when a caller removes it from the handler.
     */
    class ProgressUpdater implements Runnable {
        @Override
        public void run() {
            if (mediaPlayer.isPlaying()) {
                int seconds = mediaPlayer.getCurrentPosition() / 1000;
                updateCurrentTime(seconds);
                seekBar.setProgress(seconds);
            }
            handler.postDelayed(progressUpdater, 500);
        }
    }

}
