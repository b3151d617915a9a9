/*
 * Lets the user pick up to a configurable number of images, videos or both from device storage,
 * shown in a grid with a folder drop-down, and returns the picks to the caller as a "result" list
 * plus a "result_original" flag. onCreate reads the launch extras, initView wires the views, and
 * loadImages asks for storage permission. It then loads the album list off the main thread and,
 * back on the main thread, builds the folder popup, the grid adapter and a media observer. The
 * selection lives in the static selectedImages list, which is handed to the adapter and to the
 * preview screen. editedImagePaths maps an original file path to its edited copy, and those copies
 * replace the originals when the result is sent.
 */
package com.melvenix.android.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.domain.media.ImageBucket;
import com.melvenix.android.image.BitmapUtils;
import com.melvenix.android.model.ParamsHolder;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.adapter.ImageChooseAdapter;
import com.melvenix.android.ui.adapter.FolderListAdapter;
import com.melvenix.android.ui.appcenter.MediaCursorLoader;
import com.melvenix.android.ui.appcenter.MediaCursorLoader.LoadCallback;
import com.melvenix.android.ui.appcenter.MediaCursorLoader.MediaType2;
import com.melvenix.android.util.DensityUtils;
import com.melvenix.android.util.LoadingDialog;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.BusProvider;
import com.dornemex.xuntong.lightapp.runtime.sa.utils.MediaScanUtils;
import com.squareup.otto.Subscribe;
import com.galvonex.permission.PermissionCallback;
import com.galvonex.permission.PermissionDialogs;
import com.galvonex.utils.FileUriUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.kareluo.imaging.IMGEditActivity;

import ru.truba.touchgallery.model.ImageItem;
import ru.truba.touchgallery.model.MediaItem;

/**
 * 支持多选的图片选择器
 */
@SuppressLint("NewApi")
public class MultiImageChooseActivity extends SwipeBackActivity implements View.OnClickListener {

    /**
     * Evaluated once, when the class is initialised, through the application context, so that
     * context must already exist when this class first loads.
     */
    public static final String ALL = MelvenixApplication.getContext().getString(
            R.string.all_picture);
    private Context mContext;
    private GridView gridView;

    private TextView scrollTipView;
    private PopupWindow folderPopup;

    private FolderListAdapter folderAdapter; // 目录
    private ImageChooseAdapter imageAdapter;// 图片
    private MediaCursorLoader mediaLoader;
    private MediaStoreObserver mediaObserver;

    /**
     * Static, so it outlives any one instance; loadImages replaces it on each launch with the
     * caller's "source" list or a new empty list.
     */
    public static ArrayList<MediaItem> selectedImages = new ArrayList<MediaItem>(); // 已选中的图片

    /**
     * Upper bound on the selection, handed to the adapter and the preview screen; defaults to 9
     * when the launcher gives no "max" extra.
     */
    private int max;
    /**
     * Static flag that goes back as "result_original"; onCreate resets it to false so a value left
     * by an earlier instance never carries over.
     */
    public static boolean originalChecked = false;

    private TextView previewText;
    private TextView editText;
    private TextView originalText;

    private TextView imageSizeText;
    private TextView sendText;

    /**
     * Set when the camera cell is tapped and read back when request 39 returns, so it must survive
     * until the camera result arrives.
     */
    private File cameraPhotoFile;
    private CheckBox originalCheckBox;

    private View maskView;

    /**
     * Both duration bounds are passed unchanged to every media loader call; the defaults of 0 and
     * Integer.MAX_VALUE let any video length through.
     */
    private int videoMaxDuration = Integer.MAX_VALUE;
    private int videoMinDuration = 0;
    /**
     * When true, the send button uses the ext_207 label instead of the normal send text, both at
     * startup and whenever the count changes.
     */
    private boolean fromJs = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait for this picker.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.act_multi_image_choose);
        initTitleBar(this);
        mContext = this;
        mediaLoader = new MediaCursorLoader();

        // All extras are read before initView, because initView already depends on showOrigin and
        // fromJs.
        max = getIntent().getIntExtra("max", 9);
        showOrigin = getIntent().getBooleanExtra("extra_show_origin_choose", true);
        showType = getIntent().getIntExtra("extra_show_type", 0);
        videoMaxDuration = getIntent().getIntExtra("extra_video_max_duration", Integer.MAX_VALUE);
        videoMinDuration = getIntent().getIntExtra("extra_video_mini_duration", 0);
        fromJs = getIntent().getBooleanExtra("extra_from_js", false);

        // initView must run before loadImages: loadImages calls updateSendButton, which touches
        // the views, and shows the loading dialog that initView creates.
        initView();
        loadImages();
        originalChecked = false;
        // Pairs with the unregister in onDestroy; until then ImageEditListener receives bus events
        // for this instance.
        BusProvider.getBus().register(eventListener);
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        // The same check is repeated below, and the later setTextColor call overrides this black
        // colour.
        if (titleBar.getTopLeftBtn() instanceof TextView) {
            ((TextView) titleBar.getTopLeftBtn()).setTextColor(getResources().getColor(R.color.black));
        }
        // Starts on the all-pictures title; picking a folder in the popup later replaces it with
        // that folder's display name.
        titleBar.setTopTitle(getString(R.string.all_picture));
        titleBar.getTopTitleView().setTextSize(17f);
        titleBar.setFilterArrowVisible(true);
        titleBar.setArrow(R.drawable.gallery_select_folder_indicator, DensityUtils.dipToPx(MelvenixApplication.getContext(), 20));
        if (TextView.class.isInstance(titleBar.getTopLeftBtn())) {
            TextView tv = (TextView) titleBar.getTopLeftBtn();
            tv.setTextSize(16);
            tv.setTextColor(MultiImageChooseActivity.this.getResources().getColor(R.color.fc1));
            tv.setPadding(tv.getPaddingLeft(), DensityUtils.dip2px(this, 5), tv.getPaddingRight(), tv.getPaddingBottom());
        }

        titleBar.setRightBtnStatus(View.VISIBLE);
        titleBar.setLeftBtnText(R.string.cancel);
        // Tapping the title scrolls the grid back to its first cell.
        titleBar.setTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gridView.setSelection(0);
            }
        });
        // folderPopup stays null until the album list has loaded, so taps on the centre of the
        // title bar do nothing before then.
        titleBar.getCenterLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (folderPopup != null) {
                    if (folderPopup.isShowing()) {
                        folderPopup.dismiss();
                        titleBar.rotateFilterArrowDown();
                    } else {
                        titleBar.rotateFilterArrowUp();
                        folderPopup.showAsDropDown(titleBar);
                        // The mask is shown here and hidden again only by the popup's dismiss
                        // listener.
                        maskView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * 加载数据
     */
    private void loadImages() {
        // The caller's list becomes the live selection, so the grid starts with those items
        // already marked.
        selectedImages = (ArrayList<MediaItem>) (getIntent().getSerializableExtra("source"));
        if (selectedImages == null) {
            selectedImages = new ArrayList<MediaItem>();
        }
        updateSendButton(selectedImages.size());

        // loadingDialog is created in initView and stays up until the album query has emitted.
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        // Request code 1001 covers both read and write storage access; denial ends the screen
        // through the dialog below.
        requestPermissions(1001, new PermissionCallback() {
            @Override
            public void onPermissionsGranted(int requestCode, List<String> grantedPermissions) {
                MediaType2 mediaType;
                // Maps the showType extra to a query type: 1 gives images and videos, 2 gives
                // videos only, and 0 or any other value gives images only.
                switch (showType){
                    case 1:
                        mediaType = MediaType2.IMAGE_AND_VIDEO;
                        break;
                    case 2:
                        mediaType = MediaType2.VIDEO;
                        break;
                    case 0:
                    default:
                        mediaType = MediaType2.IMAGE;
                        break;
                }

                // The emitter sends exactly one item and then completes on success, empty result
                // or failure alike, so the consumer below always runs once the loader calls back.
                Observable.create(new ObservableOnSubscribe<Object>() {
                    @Override
                    public void subscribe(final ObservableEmitter<Object> e) throws Exception {
                        mediaLoader.loadAlbums(MultiImageChooseActivity.this, mediaType, videoMaxDuration, videoMinDuration, new LoadCallback<List<ImageBucket>>() {
                            @Override
                            public void onSuccess(List<ImageBucket> data) {
                                // Albums are appended to folderList, which the popup's click
                                // handler and the camera result later index by position.
                                folderList.addAll(data);
                                if (folderList != null && (folderList.size() > 0)) {
                                    folderAdapter.setBuckets(folderList);
                                    folderAdapter.notifyDataSetChanged();
                                    e.onNext(new Object());
                                    e.onComplete();
                                } else {
                                    // An empty album list only shows a toast; the grid is still
                                    // built afterwards.
                                    ToastUtils.showToast(MultiImageChooseActivity.this, getString(R.string.no_picture), 1);
                                    e.onNext(new Object());
                                    e.onComplete();
                                }
                            }

                            @Override
                            public void onFail(String error) {
                                e.onNext(new Object());
                                e.onComplete();
                            }
                        });
                    }
                }).subscribeOn(Schedulers.computation())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Object>() {
                            @Override
                            public void accept(Object allFolderImage) throws Exception {
                                // The popup is built only now, after folderList is filled, which
                                // is why folderPopup is null until this point.
                                showFolderPopup();
                                if (loadingDialog != null && loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }
                                // imageAdapter is created only here, so it stays null until
                                // permission is granted and the album query has finished.
                                imageAdapter = new ImageChooseAdapter(mContext);
                                // A null folder id loads every item of the chosen type instead of
                                // one album.
                                mediaLoader.loadMedia(mContext, mediaType, true, null, videoMaxDuration, videoMinDuration, new LoadCallback<Cursor>() {
                                    @Override
                                    public void onSuccess(Cursor data) {
                                        bindCursor(data);
                                    }

                                    // On failure the adapter keeps no cursor and the grid stays
                                    // empty, without any message.
                                    @Override
                                    public void onFail(String error) {

                                    }

                                    private void bindCursor(Cursor cursor) {
                                        imageAdapter.setCursor(cursor);
                                        imageAdapter.notifyDataSetChanged();
                                    }
                                });
                                imageAdapter.setMax(max);
                                // Keeps the send label, count and button states in step with every
                                // selection change the adapter reports.
                                imageAdapter.setSelectionChangeListener(new ImageChooseAdapter.SelectionChangeListener() {

                                    @Override
                                    public void onSelectionChanged() {
                                        updateSendButton(selectedImages.size());
                                        updateTotalSize();
                                    }
                                });

                                // Hands the adapter the same list object that this activity reads
                                // and sends.
                                imageAdapter.setSelectedItems(selectedImages);
                                gridView.setAdapter(imageAdapter);
                                // The observer is registered only once the adapter exists, so its
                                // refreshes always have a grid to update.
                                registerMediaObserver(MultiImageChooseActivity.this);
                            }
                        });
            }

            @Override
            public void onPermissionsDenied(int requestCode, List<String> grantedPermissions) {
                // Clicking the denial dialog ends the activity without setting a result.
                PermissionDialogs.showDeniedDialog(MultiImageChooseActivity.this, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }, getString(R.string.permission_storage));
            }
        }, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
    }

    /**
     * Watches only the images content URI with notifyForDescendants off; callbacks arrive through
     * mHandler on the main looper.
     */
    private void registerMediaObserver(Context context) {
        mediaObserver = new MediaStoreObserver(mHandler);
        Uri mediaUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        context.getContentResolver().registerContentObserver(mediaUri, false, mediaObserver);
    }

    /**
     * Errors are swallowed because onDestroy calls this even when registerMediaObserver never ran
     * and mediaObserver is still null.
     */
    private void unregisterMediaObserver(Context context) {
        try {
            context.getContentResolver().unregisterContentObserver(mediaObserver);
        } catch (Exception ignored) {
        }
    }

    /**
     * 初始化目录列表弹窗
     */
    private void showFolderPopup() {
        // Builds the folder drop-down, full screen width and two thirds of its height; on a
        // 1920-pixel-tall display that gives 1280 pixels.
        View popV = LayoutInflater.from(mContext).inflate(R.layout.multi_image_folder_popupwindow, null);
        folderPopup = new PopupWindow(popV, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Focusable and outside-touchable together with the background below let a tap outside the
        // popup dismiss it.
        folderPopup.setFocusable(true);
        folderPopup.setTouchable(true);
        folderPopup.setOutsideTouchable(true);
        folderPopup.setAnimationStyle(R.style.folder_dialog_bottom);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        folderPopup.setWidth(dm.widthPixels);
        folderPopup.setHeight(dm.heightPixels * 2 / 3);
        ColorDrawable cd = new ColorDrawable(0xfffafafa);
        folderPopup.setBackgroundDrawable(cd);
        folderPopup.update();
        // Runs on every dismissal, whether by an outside tap, the title toggle or a folder pick,
        // so the mask and arrow always reset.
        folderPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                maskView.setVisibility(View.GONE);
                titleBar.rotateFilterArrowDown();
            }
        });

        ListView listView = (ListView) popV.findViewById(R.id.folder_list);
        listView.setAdapter(folderAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position,
                                    long id) {

                // Picking the folder that is already selected only closes the popup, with no
                // reload.
                if (position == folderAdapter.getSelection()) {
                    folderPopup.dismiss();
                } else {
                    titleBar.getTopTitleView().setText(folderList.get(position).bucketDisplayName);
                    folderPopup.dismiss();
                    folderAdapter.setSelection(position);
                    folderAdapter.notifyDataSetChanged();
                    // Uses the album-scoped variant of the same type mapping as loadImages, so the
                    // folder view keeps the chosen media filter.
                    MediaType2 albumType;
                    switch (showType) {
                        case 1:
                            albumType = MediaType2.IMAGE_AND_VIDEO_ALBUM_ID;
                            break;
                        case 2:
                            albumType = MediaType2.VIDEO_ALBUM_ID;
                            break;
                        case 0:
                        default:
                            albumType = MediaCursorLoader.MediaType2.IMAGE_ALBUM_ID;
                            break;
                    }
                    // The bucket id is passed as a string; the cursor is swapped into the adapter
                    // only when the loader calls back.
                    mediaLoader.loadMedia(mContext, albumType, true, "" + folderList.get(position).bucketId, videoMaxDuration, videoMinDuration, new LoadCallback<Cursor>() {
                        @Override
                        public void onSuccess(Cursor cursor) {
                            bindCursor(cursor);
                        }

                        @Override
                        public void onFail(String error) {
                            ToastUtils.showShortToast(MultiImageChooseActivity.this.mContext, error);
                        }

                        private void bindCursor(Cursor cursor) {
                            imageAdapter.setCursor(cursor);
                            imageAdapter.notifyDataSetChanged();
                        }
                    });
                    // Later grid taps pass this id to the preview screen, and the media observer
                    // uses it to reload the folder that is showing.
                    currentFolderId = folderList.get(position).bucketId;

                    imageAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void updateTotalSize() {

        if (selectedImages == null || selectedImages.isEmpty()) {
            return;
        }
        long imageTotalSize = 0;
        for (MediaItem image : selectedImages) {
            // Negative sizes are skipped, so sizes 100, -1 and 250 sum to 350.
            if (image.getSize() >= 0) {
                imageTotalSize += image.getSize();
            }
        }

    }

    /**
     * Enables or disables the bottom buttons from the count. Zero disables preview, send and edit
     * and drops the count from the label. Any other count, for example 3, shows the label followed
     * by "(3)".
     */
    private void updateSendButton(int sendCount) {

        if (sendCount == 0) {
            previewText.setEnabled(false);
            sendText.setText(fromJs ? getString(R.string.ext_207) : getString((R.string.send)));
            sendText.setEnabled(false);
            editText.setEnabled(false);
        } else {
            sendText.setText((fromJs ? getString(R.string.ext_207) : getString((R.string.send))) + "(" + sendCount + ")");
            if (!previewText.isEnabled()) {
                previewText.setEnabled(true);
            }
            if (!sendText.isEnabled()) {
                sendText.setEnabled(true);
            }
            // Counts the image entries in the selection directly, whatever sendCount says.
            int imageSize = 0;
            for (int i = 0; i < selectedImages.size(); i++) {
                if (selectedImages.get(i).getMediaType() == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {
                    ++imageSize;
                }
            }
            // Edit is enabled only when exactly one selected item is an image: one image and two
            // videos enables it, two images disable it.
            if (imageSize == 1) {
                editText.setEnabled(true);
            } else {
                editText.setEnabled(false);
            }
        }
    }

    /**
     * Finds and wires every view and creates the loading dialog and the folder adapter; both must
     * exist before loadImages runs.
     */
    private void initView() {
        gridView = (GridView) findViewById(R.id.gallery_grid);
        /**
         *  滚动时快速查看到时间
         */
        scrollTipView = (TextView) findViewById(R.id.scroll_tip);

        maskView = findViewById(R.id.v_mask);
        previewText = (TextView) findViewById(R.id.preview_text);
        previewText.setOnClickListener(this);
        editText = (TextView) findViewById(R.id.tv_edit_text);
        editText.setOnClickListener(this);
        originalText = (TextView) findViewById(R.id.tv_original);
        originalText.setOnClickListener(this);
        originalCheckBox = (CheckBox) findViewById(R.id.cb_original_pic);
        originalCheckBox.setOnClickListener(this);
        // INVISIBLE instead of GONE keeps the space of the original-picture option in the bottom
        // bar.
        originalCheckBox.setVisibility(showOrigin ? View.VISIBLE : View.INVISIBLE);
        originalText.setVisibility(showOrigin ? View.VISIBLE : View.INVISIBLE);

        imageSizeText = (TextView) findViewById(R.id.tv_img_size_tv);
        sendText = (TextView) findViewById(R.id.tv_send_image);
        if (fromJs) {
            sendText.setText(R.string.ext_207);
        }
        sendText.setOnClickListener(this);
        // Send stays disabled until updateSendButton sees a non-empty selection.
        sendText.setEnabled(false);
        // A long press on send clears the whole selection, refreshes the grid and vibrates for 100
        // ms.
        sendText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                selectedImages.clear();
                imageAdapter.notifyDataSetChanged();
                updateSendButton(0);
                //震动效果
                Vibrator vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                vib.vibrate(100);
                return true;
            }
        });
        // Created here so that loadImages can show it and the album callback can dismiss it.
        loadingDialog = new LoadingDialog(mContext, R.style.v9DialogStyle);
        loadingDialog.setCanceledOnTouchOutside(false);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    final int position, long id) {
                // Grid position 0 is the camera cell; the photo goes to a new temporary file, and
                // request code 39 handles the return.
                if (position == 0) {// 拍照
                    cameraPhotoFile = BitmapUtils.getTempFile(DensityUtils.createImageFileName());
                    DensityUtils.startCameraCapture(MultiImageChooseActivity.this, 39, cameraPhotoFile);
                } else {
                    Intent intent = new Intent(mContext,
                            MultiImageChoosePreviewActivity.class);
                    // Subtracts one for the camera cell, so tapping grid position 5 opens the
                    // preview at media index 4.
                    intent.putExtra("position", (position - 1));
                    intent.putExtra("extra_folder_id", currentFolderId);
                    intent.putExtra("extra_all_images", true);
                    // Sends a copy of the edit map, so the preview screen gets a snapshot of the
                    // current edits.
                    intent.putExtra("extra_edit_image_map", new HashMap<>(editedImagePaths));
                    intent.putExtra("max", max);
                    intent.putExtra("datas", selectedImages);
                    intent.putExtra("extra_show_origin_choose", showOrigin);
                    intent.putExtra("extra_show_type", showType);
                    intent.putExtra("extra_video_max_duration", videoMaxDuration);
                    intent.putExtra("extra_video_mini_duration", videoMinDuration);
                    // Request code 2; onActivityResult either finishes with the selection or
                    // refreshes the grid, depending on the result code.
                    startActivityForResult(intent, 2);
                }
            }
        });

        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The date tip shows while a finger drags the grid and hides once scrolling stops;
                // fling leaves it as it is.
                switch (scrollState) {
                    case SCROLL_STATE_TOUCH_SCROLL:
                        if (scrollTipView.getVisibility() == View.GONE) {
                            scrollTipView.setVisibility(View.VISIBLE);
                        }
                        break;
                    case SCROLL_STATE_IDLE:
                        if (scrollTipView.getVisibility() == View.VISIBLE) {
                            scrollTipView.setVisibility(View.GONE);
                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int
                    visibleItemCount, int totalItemCount) {
                // Skips the update until the adapter exists and when the first visible index is
                // past the adapter's count.
                if (imageAdapter == null || (firstVisibleItem >= imageAdapter.getCount())) {
                    return;
                }
                MediaItem image = (MediaItem) imageAdapter.getMediaItem(firstVisibleItem);
                if (image != null && !TextUtils.isEmpty(image.getDisplayDateModify())) {
                    scrollTipView.setText(image.getDisplayDateModify());
                }
            }
        });

        // Created empty here and filled in loadImages once the album query returns.
        folderAdapter = new FolderListAdapter(this);
        updateTotalSize();
    }

    // 当前选中图片目录ID
    private long currentFolderId = -1;
    /**
     * Filled by the album query and set to null in onDestroy.
     */
    private ArrayList<ImageBucket> folderList = new ArrayList<ImageBucket>();

    /**
     * Maps the original file path (the edit result's URI path) to the path of the edited copy.
     */
    public Map<String, String> editedImagePaths = new HashMap<>();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes: 39 is the camera, 2 is the preview screen, 100 is the image editor, and
        // 41 expects result code 2 with a "choosedImagePaths" list.
        switch (requestCode) {
            case 39:
                if (resultCode == Activity.RESULT_OK && cameraPhotoFile != null) {
                    // Broadcasts a media-scanner request for the new photo so it can appear in
                    // MediaStore, which can in turn trigger the image observer.
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri uri = FileUriUtils.fromFile(cameraPhotoFile);
                    intent.setData(uri);
                    mContext.sendBroadcast(intent);
                    String photoPath = cameraPhotoFile.getAbsolutePath();
                    // The rotation is read from the saved file and stored on the new item.
                    int oritation = BitmapUtils.getRotateDegree(photoPath);
                    MediaItem oneImage = new ImageItem();
                    oneImage.setData(photoPath);
                    oneImage.setOrientation(oritation);

                    if (selectedImages != null) {
                        selectedImages.add(oneImage);
                    }
                    try {
                        // Refreshes the grid only when the all-media view or the second bucket is
                        // showing, then points the first two buckets at the new photo. An index
                        // error, such as when fewer than two buckets exist, is caught and only
                        // printed.
                        if (currentFolderId == -1 || currentFolderId == folderList.get(1).bucketId) {
                            imageAdapter.notifyDataSetChanged();
                        }
                        folderList.get(0).data = photoPath;
                        folderList.get(1).data = photoPath;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Opens the preview on the new photo, which is now the last element of the
                    // selection.
                    Intent authorIntent = new Intent(mContext, MultiImageChoosePreviewActivity.class);
                    authorIntent.putExtra("datas", selectedImages);

                    if (selectedImages != null)
                        authorIntent.putExtra("position", selectedImages.size() - 1);
                    authorIntent.putExtra("max", max);
                    authorIntent.putExtra("extra_show_origin_choose", showOrigin);
                    startActivityForResult(authorIntent, 2);
                }
                break;
            case 41:
                if (resultCode == 2) {
                    // Result code 2 here replaces the selection with the returned list and
                    // finishes with it at once.
                    selectedImages = (ArrayList<MediaItem>) data.getSerializableExtra("choosedImagePaths");
                    Intent results_data = new Intent();
                    results_data.putExtra("result", selectedImages);
                    results_data.putExtra("result_original", originalChecked);
                    setResult(RESULT_OK, results_data);
                    finish();
                }
                break;
            case 2:
                if (resultCode == RESULT_OK) {
                    Intent results_data = new Intent();
                    // A new list, but it holds the same item objects, so the path swaps below also
                    // change the items in selectedImages.
                    ArrayList<MediaItem> list = new ArrayList<>();
                    list.addAll(selectedImages);
                    for (int i = 0; i < list.size(); i++) {
                        MediaItem mediaItem = list.get(i);
                        if (mediaItem != null && mediaItem.getData() != null && editedImagePaths != null && editedImagePaths.containsKey(mediaItem.getData())) {
                            mediaItem.setData(editedImagePaths.get(mediaItem.getData()));
                        }
                    }
                    results_data.putExtra("result", list);
                    results_data.putExtra("result_original", originalChecked);
                    setResult(RESULT_OK, results_data);
                    finish();
                } else {
                    // When the preview returns without RESULT_OK, the checkbox, grid, send button
                    // and size total are synced from the shared fields it may have changed.
                    originalCheckBox.setChecked(originalChecked);
                    if (imageAdapter != null) {
                        imageAdapter.notifyDataSetChanged();
                    }
                    if (selectedImages != null) {
                        updateSendButton(selectedImages.size());
                    }
                    updateTotalSize();
                }
                break;
            case 100:
                if (resultCode == Activity.RESULT_OK) {
                    // The editor returns the URI it was given, whose path is the original file
                    // path used as the map key.
                    Uri mIamgeUri = data.getParcelableExtra("IMAGE_URI");
                    if (mIamgeUri == null || TextUtils.isEmpty(mIamgeUri.getPath()))
                        return;
                    if (data.hasExtra("IMAGE_SAVE_PATH") && !TextUtils.isEmpty(data.getStringExtra("IMAGE_SAVE_PATH"))) {
                        editedImagePaths.put(mIamgeUri.getPath(), data.getStringExtra("IMAGE_SAVE_PATH"));
                        // Passes a copy because applyImageEditMap clears editedImagePaths before
                        // it copies the argument in; passing the map itself would empty it.
                        applyImageEditMap(new HashMap<>(editedImagePaths));
                    }
                }
                break;
            default:
                break;
        }
    }

    // 是否显示原图选项
    private boolean showOrigin = true;
    /**
     * Selects the media filter for all queries: 0 images, 1 images and videos, 2 videos.
     */
    private int showType = 0; // 显示图片和视频: 0 --- 图片； 1 --- 图片和视频；2 --- 视频

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_send_image:
                Intent intent = new Intent();
                ArrayList<MediaItem> list = new ArrayList<>();
                // As on the preview path, edited copies replace the original paths on the shared
                // item objects before the list is returned.
                list.addAll(selectedImages);
                for (int i = 0; i < list.size(); i++) {
                    MediaItem mediaItem = list.get(i);
                    if (mediaItem != null && mediaItem.getData() != null && editedImagePaths != null && editedImagePaths.containsKey(mediaItem.getData())) {
                        mediaItem.setData(editedImagePaths.get(mediaItem.getData()));
                    }
                }
                intent.putExtra("result", list);
                intent.putExtra("result_original", originalChecked);
                setResult(RESULT_OK, intent);
                finish();
                // finish() does not stop this method, so the edited files are still sent to the
                // media scanner after the result is set.
                if (editedImagePaths != null && editedImagePaths.size() > 0) {
                    for (String path : editedImagePaths.values()) {
                        MediaScanUtils.scanMediaFile(MultiImageChooseActivity.this, path);
                    }
                }
                break;
            case R.id.preview_text:
                intent = new Intent(mContext, MultiImageChoosePreviewActivity.class);
                // Unlike a grid tap, passes neither a folder id nor the all-images flag, only the
                // current selection starting at index 0.
                intent.putExtra("datas", selectedImages);
                intent.putExtra("position", 0);
                intent.putExtra("max", max);
                intent.putExtra("extra_show_origin_choose", showOrigin);
                intent.putExtra("extra_edit_image_map", new HashMap<>(editedImagePaths));
                startActivityForResult(intent, 2);
                break;
            case R.id.tv_edit_text:
                //图片编辑
                MediaItem mediaItem = null;
                // Takes the first image in the selection; since edit is enabled only when exactly
                // one image is selected, that is the only one.
                for (int i = 0; i < selectedImages.size(); i++) {
                    if (selectedImages.get(i).getMediaType() == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {
                        mediaItem = selectedImages.get(i);
                        break;
                    }
                }
                if (mediaItem != null) {
                    Intent editIntent = new Intent(this, IMGEditActivity.class);
                    editIntent.putExtra("IMAGE_URI", Uri.fromFile(new File(mediaItem.getData())));
                    // Each edit writes to a new temporary file named with System.nanoTime(), so
                    // earlier edited copies are not overwritten.
                    editIntent.putExtra("IMAGE_SAVE_PATH", BitmapUtils.getTempFile("edit_" + System.nanoTime() + ".jpg").getAbsolutePath());
                    startActivityForResult(editIntent, 100);
                }
                break;
            case R.id.cb_original_pic:
            case R.id.tv_original:
                // A click on the checkbox toggles its own state too, so setChecked is called below
                // to make the box match this shared flag.
                originalChecked = !originalChecked;
                updateTotalSize();
                originalCheckBox.setChecked(originalChecked);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // folderList is set to null only when it held items; an empty list stays as it is.
        if (folderList != null && !folderList.isEmpty()) {
            folderList.clear();
            folderList = null;
        }
        if (imageAdapter != null) {
            imageAdapter.clear();
        }
        // Safe to call when no observer was registered, because unregisterMediaObserver swallows
        // the error.
        unregisterMediaObserver(this);
        super.onDestroy();
        // The bus unregister runs after super.onDestroy, closing the registration made in
        // onCreate.
        BusProvider.getBus().unregister(eventListener);
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(Looper.getMainLooper()){};

    /**
     * Reloads the grid whenever image content in external storage changes, such as after a camera
     * capture is scanned.
     */
    private class MediaStoreObserver extends ContentObserver {

        public MediaStoreObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            // Does nothing until the adapter exists; otherwise it requeries with the album-scoped
            // type for the current showType.
            if (imageAdapter != null) {
                MediaType2 albumType;
                switch (showType) {
                    case 1:
                        albumType = MediaType2.IMAGE_AND_VIDEO_ALBUM_ID;
                        break;
                    case 2:
                        albumType = MediaType2.VIDEO_ALBUM_ID;
                        break;
                    case 0:
                    default:
                        albumType = MediaType2.IMAGE_ALBUM_ID;
                        break;
                }
                // Passes currentFolderId as a string, which is "-1" until a folder has been
                // picked.
                mediaLoader.loadMedia(mContext, albumType, true, "" + currentFolderId, videoMaxDuration, videoMinDuration, new LoadCallback<Cursor>() {
                    @Override
                    public void onSuccess(Cursor data) {
                        bindCursor(data);
                    }

                    @Override
                    public void onFail(String error) {
                        ToastUtils.showShortToast(MultiImageChooseActivity.this.mContext, error);
                    }

                    private void bindCursor(Cursor cursor) {
                        imageAdapter.setCursor(cursor);
                        imageAdapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }

    private LoadingDialog loadingDialog;

    /**
     * Back finishes without setting a result; any other key returns false instead of going to the
     * superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return false;
    }


    /**
     * Replaces the whole edit map and pushes it to the adapter; the caller must pass a different
     * map object because the clear runs first.
     */
    private void applyImageEditMap(Map<String, String> map) {
        this.editedImagePaths.clear();
        this.editedImagePaths.putAll(map);
        imageAdapter.setImageEditMap(this.editedImagePaths);
        imageAdapter.notifyDataSetChanged();
    }

    /**
     * Registered on the Otto bus in onCreate and removed in onDestroy.
     */
    private ImageEditListener eventListener = new ImageEditListener();

    /**
     * Receives ParamsHolder events posted on the Otto bus and uses their parameter map as the full
     * set of edited paths.
     */
    private class ImageEditListener {
        @Subscribe
        public void onEvent(ParamsHolder holder) {
            // Ignores null events and events without parameters, so an empty post never clears the
            // current edits.
            if (holder == null || holder.getParams() == null)
                return;
            applyImageEditMap(holder.getParams());
        }
    }
}
