/*
 * Shows a swipeable full-screen preview of images or videos so the user can tick items, toggle the
 * original-size option, open the image editor and send. Selection state lives in static fields of
 * MultiImageChooseActivity, so ticks made here are seen by the chooser that launched this screen.
 * onCreate reads the intent extras and then calls loadGallery, which either queries a media folder
 * through MediaCursorLoader or wraps a passed list. The title bar's right button, the send button
 * and the page-change listener all go back to the shared selection and redraw the check icon and
 * the send count. Editor results are recorded in imageEditMap, pushed to the adapter and posted on
 * the event bus.
 */
package com.melvenix.android.ui.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.chrisbanes.photoview.BaseAnimCloseViewPager;
import com.github.chrisbanes.photoview.HackyViewPager;
import com.hqy.yzj.R;
import com.melvenix.android.model.ParamsHolder;
import com.melvenix.android.image.BitmapUtils;
import com.melvenix.android.util.TrackUtils;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.ui.MelveNixFragmentActivity;
import com.melvenix.android.ui.appcenter.MediaCursorLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.kareluo.imaging.IMGEditActivity;

import ru.truba.touchgallery.GalleryWidget.BasePagerAdapter;
import ru.truba.touchgallery.GalleryWidget.GalleryDataSource;
import ru.truba.touchgallery.GalleryWidget.CursorGalleryAdapter;
import ru.truba.touchgallery.GalleryWidget.ListGalleryAdapter;
import ru.truba.touchgallery.model.MediaItem;

public class MultiImageChoosePreviewActivity extends MelveNixFragmentActivity implements View.OnClickListener {
    private TextView sendButton;
    private HackyViewPager galleryPager;

    private RelativeLayout bottomBar;
    private CheckBox originalCheckBox;
    private TextView imageSizeText;

    private TextView originalText,editButton;
    private boolean bottomBarHidden;

    private boolean titleBarHidden;

    /**
     * Created in loadGallery as a cursor-backed or list-backed adapter and cast to PagerAdapter
     * for the pager. Every click and page handler reads the current item from it, so it must exist
     * before any of them run.
     */
    private GalleryDataSource galleryAdapter;
    //照片 视频选择限制
    private int videoMaxDuration = Integer.MAX_VALUE;
    /**
     * Together with videoMaxDuration, it is passed to the media loader to filter videos by length.
     * The defaults (0 to Integer.MAX_VALUE) exclude nothing.
     */
    private int videoMinDuration = 0;
    /**
     * Selection limit that the title bar's right button enforces. onCreate overwrites it from the
     * "max" extra, which also defaults to 9.
     */
    private int max = 9;
    private boolean showOriginal = true;
    /**
     * When true, onCreate takes the cursor path and loads a whole folder. Otherwise it previews
     * only the "datas" list.
     */
    private boolean allImages = false;
    private MediaCursorLoader albumLoader = new MediaCursorLoader();
    private int showType = 0;//0照片 1照片视屏 2视屏

    /**
     * Maps an original file path to the path of its edited copy. It is seeded from the
     * "extra_edit_image_map" extra, extended in onActivityResult and handed to the adapter so that
     * edited versions are displayed.
     */
    public Map<String, String> imageEditMap = new HashMap<>();

    private enum LoadMode {
        NORMAL, CURSOR
    }

    ;

    //position 位置  folderId folder id
    private void loadGallery(LoadMode mode, List<MediaItem> data, final int position, long folderId) {
        sendButton = (TextView) findViewById(R.id.tv_send_image);
        sendButton.setOnClickListener(this);
        galleryPager = (HackyViewPager) findViewById(R.id.gallery);
        bottomBar = (RelativeLayout) findViewById(R.id.bottom_bar);
        originalCheckBox = (CheckBox) findViewById(R.id.bottom_original_pic);
        imageSizeText = (TextView) findViewById(R.id.bottom_img_size_tv);
        originalText = (TextView) findViewById(R.id.bottom_original_text);
        editButton = (TextView) findViewById(R.id.tv_edit);

        editButton.setOnClickListener(this);
        originalText.setOnClickListener(this);

        originalText.setVisibility(showOriginal ? View.VISIBLE : View.INVISIBLE);

        /** touchgallery 关闭图片时关闭自身的关闭监理器  */
        galleryPager.setiAnimClose(new BaseAnimCloseViewPager.IAnimClose() {
            @Override
            public void onRestore() {

            }

            @Override
            public void onAlphaChange(float progress) {
                // Progress exactly 1.0 restores the title bar, and restores the bottom bar only if
                // the caller did not ask to hide it. Any other value hides both bars while the
                // drag-to-close gesture runs.
                if (progress == 1.0f) {
                    titleBar.setVisibility(View.VISIBLE);
                    if (!bottomBarHidden) {
                        bottomBar.setVisibility(View.VISIBLE);
                    }
                } else {
                    titleBar.setVisibility(View.INVISIBLE);
                    bottomBar.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onClose(View childView) {
                finish();
                // -1 is passed as the enter animation so that only down_out plays as the screen
                // leaves.
                overridePendingTransition(-1, R.anim.down_out);
            }
        });

        if (mode == LoadMode.CURSOR) {
            galleryAdapter = new CursorGalleryAdapter(this, null);
            MediaCursorLoader.MediaType2 mediaType;
            // Any value other than 1 or 2 falls back to images only.
            switch (showType) {
                case 0:
                    mediaType = MediaCursorLoader.MediaType2.IMAGE_ALBUM_ID;
                    break;
                case 1:
                    mediaType = MediaCursorLoader.MediaType2.IMAGE_AND_VIDEO_ALBUM_ID;
                    break;
                case 2:
                    mediaType = MediaCursorLoader.MediaType2.VIDEO_ALBUM_ID;
                    break;
                default:
                    mediaType = MediaCursorLoader.MediaType2.IMAGE_ALBUM_ID;
            }

            // The folder id is passed as a string, so the default of -1 from onCreate becomes
            // "-1". The data list is not used on this path.
            albumLoader.loadMedia(this, mediaType, false, folderId + "", videoMaxDuration, videoMinDuration, new MediaCursorLoader.LoadCallback() {
                @Override
                public void onSuccess(Object results) {
                    onLoaded((Cursor) results);
                }

                @Override
                public void onFail(String error) {

                }

                public void onLoaded(Cursor cur) {
                    galleryAdapter.setCursor(cur);
                    galleryAdapter.setPosition(position);

                    galleryPager.setAdapter((PagerAdapter) galleryAdapter);
                    // The cursor path hides the title text instead of showing an "n/count"
                    // counter.
                    titleBar.getTopTitleView().setVisibility(View.INVISIBLE);
                    updateSendButton();
                    // Selection state is refreshed for the starting item before setCurrentItem.
                    // This is needed because onPageSelected may not fire for the initial page.
                    updateSelectState(galleryAdapter.getItem(position));
                    refreshSelectedSize();
                    galleryAdapter.notifyDataSetChanged();
                    galleryPager.setCurrentItem(position);
                }
            });

            // 点击切换标题栏和底栏的显示
            if (galleryAdapter instanceof BasePagerAdapter) {
                ((BasePagerAdapter) galleryAdapter).setOnItemClickListener(new BasePagerAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(int index, Object... objs) {
                        if (isFinishing()) {
                            return;
                        }
                        if (titleBar.getVisibility() == View.VISIBLE) {
                            titleBar.setVisibility(View.GONE);
                        } else {
                            titleBar.setVisibility(View.VISIBLE);
                        }
                        if (!bottomBarHidden) {
                            if (bottomBar.getVisibility() == View.VISIBLE) {
                                bottomBar.setVisibility(View.GONE);
                            } else {
                                bottomBar.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    @Override
                    public void onItemLongClick(int index) {

                    }

                    @Override
                    public void onItemAction(final int currentItemPos, final Object... objs) {
                    }
                });
            }

        } else {
            galleryAdapter = new ListGalleryAdapter(this, data);
            galleryAdapter.setPosition(position);
            galleryPager.setAdapter((PagerAdapter) galleryAdapter);
            galleryPager.setCurrentItem(position);
            titleBar.setTopTitle((position + 1) + "/" + galleryAdapter.getCount());
            updateSendButton();
            updateSelectState(galleryAdapter.getCurrentItem());
            refreshSelectedSize();
        }

        galleryAdapter.setImageEditMap(imageEditMap);

        // Hidden with INVISIBLE rather than GONE, so the bar keeps its layout space.
        if (bottomBarHidden) {
            //开别的页面时屏蔽底部选中的TextView
            bottomBar.setVisibility(View.INVISIBLE);
        }

        originalCheckBox.setVisibility(showOriginal ? View.VISIBLE : View.INVISIBLE);

        // Starts from, and writes back to, the chooser's static originalChecked flag, so the
        // choice carries over between the two screens.
        originalCheckBox.setChecked(MultiImageChooseActivity.originalChecked);
        originalCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                MultiImageChooseActivity.originalChecked = isChecked;
                if (isChecked) {
                    TrackUtils.reportSimple("image_original");

                    // Checking "original" also selects the current item, but only while the size
                    // text is not visible. The contains check stops the same item from being added
                    // twice.
                    if (imageSizeText.getVisibility() != View.VISIBLE) {
                        MediaItem selectedImage = galleryAdapter.getCurrentItem();
                        if (!MultiImageChooseActivity.selectedImages.contains(selectedImage)) {
                            MultiImageChooseActivity.selectedImages.add(selectedImage);
                        }
                        titleBar.setRightBtnIcon(R.drawable.gallery_image_select_preview_big_check);
                        updateSendButton();
                    }
                }
                refreshSelectedSize();
            }
        });
        galleryPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Runs for both modes. In CURSOR mode the title view was made invisible, so this
                // text is only seen in list mode.
                titleBar.setTopTitle((position + 1) + "/" + galleryAdapter.getCount());
                updateSelectState(galleryAdapter.getItem(position));
            }
        });
    }

    /**
     * Items are matched by their getData() value rather than by object identity, so a different
     * MediaItem instance with the same data still counts as selected. The loop keeps scanning
     * after a match, but the result is only ever set to true. A null img shows as unchecked.
     */
    private void updateSelectState(MediaItem img) {
        boolean isSelected = false;
        if (MultiImageChooseActivity.selectedImages != null) {
            for (int i = 0; i < MultiImageChooseActivity.selectedImages.size(); i++) {
                MediaItem uri = MultiImageChooseActivity.selectedImages.get(i);
                if (img != null && uri != null && uri.getData() != null && uri.getData().equals(img.getData())) {
                    isSelected = true;
                }
            }
        }


        titleBar.setRightBtnIcon(isSelected ? R.drawable.gallery_image_select_preview_big_check : R.drawable.gallery_image_select_preview_big_uncheck);

        // Edit is enabled only for media type 1. Other types and a null item disable it.
        if (img != null && img.getMediaType() == 1) {
            //选中照片才可编辑
            editButton.setEnabled(true);
        } else {
            editButton.setEnabled(false);
        }

    }

    /**
     * The label is "send" when nothing is selected and "send(n)" otherwise, for example "send(3)"
     * for three items. If the shared list is null, the label is left unchanged.
     */
    private void updateSendButton() {
        if (MultiImageChooseActivity.selectedImages != null) {
            int count = MultiImageChooseActivity.selectedImages.size();
            if (count == 0) {
                sendButton.setText(getString(R.string.send));
            } else {
                sendButton.setText(getString(R.string.send) + "(" + count + ")");
            }
        }
    }

    /**
     * Adds up item sizes in bytes and skips negative sizes. For example, sizes of 100, -1 and 50
     * give 150. With a null or empty selection nothing is summed.
     */
    private void refreshSelectedSize() {
        if (MultiImageChooseActivity.selectedImages != null && !MultiImageChooseActivity.selectedImages.isEmpty()) {
            long selectedImageTotalSize = 0;
            for (MediaItem uri : MultiImageChooseActivity.selectedImages) {
                //单位是byte
                selectedImageTotalSize = ((uri.getSize() >= 0) ? selectedImageTotalSize + uri.getSize() : selectedImageTotalSize);
            }
        }
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        titleBar.setSystemStatusBg(this);
        titleBar.setTitlebarBackground(getResources().getColor(R.color.fc1_50));
        titleBar.getTopTitleView().setTextColor(getResources().getColor(R.color.fc6));
        // Starts unchecked. The real state is set later by updateSelectState once the first item
        // is known.
        titleBar.setRightBtnIcon(R.drawable.gallery_image_select_preview_big_uncheck);
        titleBar.setRightBtnStatus(View.VISIBLE);
        titleBar.setLeftBtnIcon(R.drawable.selector_nav_back_dark_v8);
        if (titleBarHidden) {
            titleBar.setRightBtnStatus(View.INVISIBLE);
        }
        titleBar.setRightBtnEnable(true);
        titleBar.setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaItem mediaItem = galleryAdapter.getCurrentItem();
                // A new item is refused once the selection has reached max. For example, with max
                // 9 and 9 items selected, tapping an unselected item shows the limit toast, while
                // tapping a selected one still removes it. The toast formats the limit into the
                // max_choose_picture string.
                if (MultiImageChooseActivity.selectedImages != null && MultiImageChooseActivity.selectedImages.size() >= max
                        && !MultiImageChooseActivity.selectedImages.contains(mediaItem)) {
                    String tips = MultiImageChoosePreviewActivity.this.getString(R.string.max_choose_picture);
                    Toast.makeText(MultiImageChoosePreviewActivity.this, String.format(tips, max), Toast.LENGTH_LONG).show();
                    titleBar.setRightBtnIcon(R.drawable.gallery_image_select_preview_big_uncheck);
                } else {
                    if (MultiImageChooseActivity.selectedImages.contains(mediaItem)) {
                        MultiImageChooseActivity.selectedImages.remove(mediaItem);
                        titleBar.setRightBtnIcon(R.drawable.gallery_image_select_preview_big_uncheck);
                    } else {
                        MultiImageChooseActivity.selectedImages.add(mediaItem);
                        titleBar.setRightBtnIcon(R.drawable.gallery_image_select_preview_big_check);
                    }

                    refreshSelectedSize();
                    updateSendButton();
                }
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 is the one used when onClick starts the image editor. Results that are
        // cancelled, or that have no source URI or path, are ignored.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            Uri sourceUri = data.getParcelableExtra("IMAGE_URI");
            if (sourceUri == null || TextUtils.isEmpty(sourceUri.getPath())) {
                return;
            }
            if (data.hasExtra("IMAGE_SAVE_PATH") && !TextUtils.isEmpty(data.getStringExtra("IMAGE_SAVE_PATH"))) {
                imageEditMap.put(sourceUri.getPath(), data.getStringExtra("IMAGE_SAVE_PATH"));
                // A copy is passed because setImageEdits clears imageEditMap before copying from
                // its argument. Passing the map itself would wipe every entry. The bus also
                // receives its own copy, so later edits here do not change what subscribers got.
                setImageEdits(new HashMap<>(imageEditMap));
                BusProvider.getBus().postToMainThread(new ParamsHolder(new HashMap<>(imageEditMap)));
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back always reports RESULT_CANCELED and finishes directly, without calling the
        // superclass handler.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_send_image:
                //确定
                if (MultiImageChooseActivity.selectedImages != null && MultiImageChooseActivity.selectedImages.isEmpty()) {
                    MultiImageChooseActivity.selectedImages.add(galleryAdapter.getCurrentItem());
                }
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.tv_edit:
                //编辑
                Intent intent = new Intent(this, IMGEditActivity.class);
                // The source URI is built from the current item's data path. The output goes to a
                // new temp file whose name includes System.nanoTime(), so repeated edits do not
                // overwrite each other.
                intent.putExtra("IMAGE_URI", Uri.fromFile(new File(galleryAdapter.getCurrentItem().getData())));
                intent.putExtra("IMAGE_SAVE_PATH", BitmapUtils.getTempFile("edit_" + System.nanoTime() + ".jpg").getAbsolutePath());
                startActivityForResult(intent, 100);//100图片编辑
                break;
            case R.id.bottom_original_text:
                boolean isOriginCheckBox = originalCheckBox.isChecked();
                // Tapping the label flips the checkbox, which runs the same checked-change
                // listener as tapping the box itself.
                originalCheckBox.setChecked(!isOriginCheckBox);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_multi_image_choose_preview);
        // Both hide flags and all the filter extras are read before loadGallery, because
        // loadGallery and its listeners read these fields.
        bottomBarHidden = getIntent().getBooleanExtra("bottombarhide", false);
        titleBarHidden = getIntent().getBooleanExtra("titlebarhide", false);
        initTitleBar(this);
        final int position = getIntent().getIntExtra("position", 0);
        max = getIntent().getIntExtra("max", 9);
        videoMaxDuration = getIntent().getIntExtra("extra_video_max_duration", Integer.MAX_VALUE);
        videoMinDuration = getIntent().getIntExtra("extra_video_mini_duration", 0);
        showOriginal = getIntent().getBooleanExtra("extra_show_origin_choose", true);
        allImages = getIntent().getBooleanExtra("extra_all_images", false);

        HashMap<String, String> map = (HashMap<String, String>) getIntent().getSerializableExtra("extra_edit_image_map");
        if (map != null) {
            imageEditMap.putAll(map);
        }

        // In both branches the list comes from the "datas" extra, but only the list branch uses
        // it. The cursor branch uses showType and the folder id instead, and the folder id
        // defaults to -1.
        if (allImages) {
            showType = getIntent().getIntExtra("extra_show_type", 0);
            long folderId = getIntent().getLongExtra("extra_folder_id", -1);
            List<MediaItem> data = (ArrayList<MediaItem>) getIntent().getSerializableExtra("datas");
            loadGallery(LoadMode.CURSOR, data, position, folderId);
        } else {
            List<MediaItem> data = (ArrayList<MediaItem>) getIntent().getSerializableExtra("datas");
            loadGallery(LoadMode.NORMAL, data, position, -1);
        }
    }

    /**
     * Replaces the edit map's contents and makes the adapter redraw so that edited images appear
     * on the pages already loaded.
     */
    private void setImageEdits(Map<String, String> map) {
        imageEditMap.clear();
        imageEditMap.putAll(map);
        galleryAdapter.setImageEditMap(imageEditMap);
        galleryAdapter.notifyDataSetChanged();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers a destroy that happens before loadGallery has created the adapter.
        if (galleryAdapter != null) {
            galleryAdapter.clear();
        }
    }
}
