/*
 * Shows a list of media items in a swipeable, drag-to-dismiss pager with a "position/total"
 * indicator, and can save the current image to the device camera folder. onCreate inflates the
 * layout, wires the pager's close animation and builds a GalleryAdapter over the same list that
 * setData refills. Page-selection callbacks keep currentIndex in step with the pager, and
 * saveImage reads that index. Saving reuses a file in the image cache dir or downloads it with
 * Glide on a background thread, then copies it into DCIM/Camera on the UI thread and asks the
 * media scanner to index it.
 */
package ru.truba.touchgallery.TouchView;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.BaseAnimCloseViewPager;
import com.github.chrisbanes.photoview.HackyViewPager;
import com.hqy.yzj.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ru.truba.touchgallery.GalleryWidget.BaseGalleryAdapter;
import ru.truba.touchgallery.GalleryWidget.GalleryAdapter;
import ru.truba.touchgallery.model.MediaItem;
import ru.truba.touchgallery.util.FileNameGenerator;
import ru.truba.touchgallery.util.FileUriUtil;
import ru.truba.touchgallery.util.FileUtils2;
import ru.truba.touchgallery.util.Md5FileNameGenerator;

public class KDGalleryView extends RelativeLayout {
    private RelativeLayout rootFrame;
    /**
     * Updated by setCurrentIndex and by the adapter's onPageSelected callback; saveImage uses it
     * to pick the item to save.
     */
    private int currentIndex;
    private Context mContext;
    private HackyViewPager viewPager;
    public TextView indicatorText;
    public TextView originalText;
    public TextView saveButton;
    public ImageView goToGroupPic;
    Toast toast;
    public GalleryAdapter galleryAdapter;
    private OnItemChangeListener onItemChangeListener;
    /**
     * The same instance is handed to the GalleryAdapter, so its contents are replaced in place
     * rather than reassigned.
     */
    private ArrayList<MediaItem> list = new ArrayList<>();
    /**
     * Filled from FileUtils2.getImageCacheDir during onCreate; it may be null when no cache dir is
     * available.
     */
    private String mSavePath;
    FileNameGenerator fileNameGenerator = new Md5FileNameGenerator();

    public KDGalleryView(Context context) {
        super(context);
        onCreate(context);
    }

    public KDGalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        onCreate(context);
    }

    public KDGalleryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        onCreate(context);
    }

    /**
     * One Toast is reused and its text and duration are overwritten, so a rapid second call
     * updates the visible message instead of queueing another toast. Any exception from creating
     * or showing it is swallowed.
     */
    private void showToast(String content, int duration) {
        synchronized (this) {
            try {
                if (toast == null) {
                    toast = Toast.makeText(mContext, content, duration);
                }
                toast.setText(content);
                toast.setDuration(duration);
                toast.show();
            } catch (Exception e) {
                //ignore
            }
        }
    }

    /**
     * Returns the absolute path of the copy, or "" when copying fails; saveImage treats an empty
     * result as failure. The extension comes from the MIME type: "image/gif" (in any case) gives
     * name + ".gif", and anything else, including null, gives name + ".jpg".
     */
    private String copyToCameraAlbum(final Context context, File srcFile, String mimeType) {
        String desFileName;
        if (mimeType != null && mimeType.equalsIgnoreCase("image/gif")) {
            desFileName = srcFile.getName() + ".gif";
        } else {
            desFileName = srcFile.getName() + ".jpg";
        }
        File desFile = new File(Environment.getExternalStorageDirectory() + File.separator
                + "DCIM" + File.separator + "Camera" + File.separator, desFileName);
        // If the target already exists, its path is returned without copying or rescanning, so
        // saving the same image twice reports success.
        if (desFile.exists()) {
            return desFile.getAbsolutePath();
        }
        boolean ok = copyFile(desFile.getAbsolutePath(), srcFile);
        if (!ok) {
            return "";
        }
        // The file is announced twice, once by a scan broadcast and once through
        // MediaScannerConnection, whose completion callback does nothing.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = FileUriUtil.getFileUri(context, desFile);
        intent.setData(uri);
        context.sendBroadcast(intent);
        MediaScannerConnection.scanFile(getContext().getApplicationContext(), new String[]{desFile.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
            public void onScanCompleted(String path, Uri uri) {
            }
        });
        return desFile.getAbsolutePath();
    }

    /**
     * Copies in 1 KB chunks. Returns false for a null source or any IOException. Both streams are
     * closed in finally, and errors while closing are ignored.
     */
    private boolean copyFile(String fileTo, File srcFile) {
        boolean ok = false;
        FileOutputStream out = null;
        FileInputStream fis = null;
        try {
            if (srcFile == null)
                return false;
            ensureParentDir(fileTo);
            out = new FileOutputStream(fileTo);
            fis = new FileInputStream(srcFile);
            byte[] buffer = new byte[1024];
            int byteCount;
            while ((byteCount = fis.read(buffer)) != -1) {
                out.write(buffer, 0, byteCount);
            }
            out.flush();
            ok = true;
            return ok;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null)
                    out.close();
                if (fis != null)
                    fis.close();
            } catch (IOException e) {
            }
        }

        return ok;
    }

    /**
     * getParentFile is non-null here because callers pass absolute paths; mkdirs creates every
     * missing folder level.
     */
    private void ensureParentDir(String filePath) {
        new File(filePath).getParentFile().mkdirs();
    }

    public KDGalleryView setFileNameGenerator(FileNameGenerator fileNameGenerator) {
        this.fileNameGenerator = fileNameGenerator;
        return this;
    }

    /**
     * Needs currentIndex to be a valid index into list, because list.get throws for an index out
     * of range. The null check only catches null entries.
     */
    public void saveImage() {
        String stageState = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(stageState)) {
            showToast(mContext.getApplicationContext().getString(R.string.gallery_view_1), Toast.LENGTH_SHORT);
            return;
        }

        final MediaItem item = list.get(currentIndex);
        if (item == null) {
            showToast(mContext.getApplicationContext().getString(R.string.gallery_view_3), Toast.LENGTH_SHORT);
            return;
        }

        // The name is derived from the item's data, for example its URL, so the same source always
        // maps to the same cache file.
        final String fileName = fileNameGenerator.generateName(item.getData());

        if (TextUtils.isEmpty(fileName)) {
            showToast(mContext.getApplicationContext().getString(R.string.gallery_view_3), Toast.LENGTH_SHORT);
            return;
        }
        // doInBackground runs off the UI thread and does only the download. onPostExecute runs on
        // the UI thread, where the copy and the toast happen.
        new AsyncTask() {

            File cachedFile;
            String url = "";
            String savePath = mSavePath + fileName;

            {
                // Runs during construction, on the thread that calls saveImage, so cachedFile
                // starts as the expected cache path.
                cachedFile = new File(savePath);
            }

            @Override
            protected Object doInBackground(Object[] params) {
                try {

                    // A file already in the cache is reused; otherwise Glide downloads it. Passing
                    // Integer.MIN_VALUE for both dimensions asks for the source at its original
                    // size.
                    if (cachedFile == null || !cachedFile.exists()) {
                        cachedFile = Glide
                                .with(mContext)
                                .load(item.getData())
                                .downloadOnly(Integer.MIN_VALUE,
                                        Integer.MIN_VALUE).get();
                    }
                } catch (OutOfMemoryError er) {
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                if (cachedFile != null && cachedFile.exists()) {
                    url = copyToCameraAlbum(mContext, cachedFile, item.getMimeType());
                }
                if (!TextUtils.isEmpty(url)) {
                    showToast(mContext.getApplicationContext().getString(R.string.gallery_view_2) , Toast.LENGTH_SHORT);
                } else {
                    showToast(mContext.getApplicationContext().getString(R.string.gallery_view_3), Toast.LENGTH_SHORT);
                }
                super.onPostExecute(o);
            }
        }.execute();
    }

    /**
     * Reads the pager directly, so it can differ from currentIndex until onPageSelected has fired.
     */
    public int getCurrentItem() {
        return viewPager.getCurrentItem();
    }

    public View getCurrentView() {
        return galleryAdapter != null ? galleryAdapter.getCurrentView() : null;
    }

    /**
     * Returns the live internal list, not a copy.
     */
    public List<MediaItem> getData() {
        return list;
    }

    /**
     * @return the root layout.
     */
    public RelativeLayout getMulti_images_frame_root() {
        return rootFrame;
    }


    /**
     * @return the current image.
     */
    public Bitmap getPrimaryImage() {
        // Returns null when there is no adapter, no current page, or the current page is not a
        // KDUrlTouchImageView.
        if (galleryAdapter != null && galleryAdapter.getCurrentView() != null
                && galleryAdapter.getCurrentView() instanceof KDUrlTouchImageView) {
            return ((KDUrlTouchImageView) galleryAdapter.getCurrentView()).getImageBitmap();
        }
        return null;
    }

    /**
     * Sets the data.
     *
     * @param data The data.
     */
    public void setData(List<MediaItem> data) {
        // The shared list is refilled in place so the adapter and the indicator see the new items;
        // the adapter is also given the data directly.
        if (list != null) {
            list.clear();
            list.addAll(data);
        }
        galleryAdapter.setItems(data);
        galleryAdapter.notifyDataSetChanged();
    }

    /**
     * Called from every constructor. The layout must provide every view id looked up below,
     * because later code uses these fields without null checks.
     */
    public void onCreate(Context context) {
        mContext = context;
        LayoutInflater li = LayoutInflater.from(context);
        li.inflate(R.layout.multi_images_frame, this);

        // mSavePath is still null when constructors call this, so the cache dir is always resolved
        // here.
        if (TextUtils.isEmpty(mSavePath)) {
            File dir = FileUtils2.getImageCacheDir(mContext);
            mSavePath = dir != null ? dir.getAbsolutePath() : null;
        }
        rootFrame = (RelativeLayout) findViewById(R.id.multi_images_frame_root);
        indicatorText = (TextView) findViewById(R.id.tv_indicator);
        viewPager = (HackyViewPager) findViewById(R.id.viewer);
        saveButton = (TextView) findViewById(R.id.btIvSave);
        goToGroupPic = (ImageView) findViewById(R.id.go_to_group_pic);


        // While the user drags to dismiss, the overlay controls fade with the page; a finished
        // drag ends the hosting Activity with a slide-down exit animation.
        viewPager.setiAnimClose(new BaseAnimCloseViewPager.IAnimClose() {
            @Override
            public void onRestore() {

            }

            @Override
            public void onAlphaChange(float v) {
                indicatorText.setAlpha(v);
                originalText.setAlpha(v);
                saveButton.setAlpha(v);
                goToGroupPic.setAlpha(v);
            }

            @Override
            public void onClose(View view) {
                // Only an Activity context can be finished; in any other context the close gesture
                // does nothing here.
                if (Activity.class.isInstance(mContext)) {
                    ((Activity) mContext).finish();
                    ((Activity) mContext).overridePendingTransition(-1, R.anim.down_out);
                }
            }
        });

        galleryAdapter = new GalleryAdapter(mContext, list);
        galleryAdapter.setGalleryListener(new BaseGalleryAdapter.GalleryListener() {

            @Override
            public void onPageSelected(int position) {
                currentIndex = position;
                // The indicator is 1-based: position 0 of 5 items shows "1/5".
                indicatorText.setText((currentIndex + 1) + "/" + list.size());
                if (onItemChangeListener != null) {
                    onItemChangeListener.onItemChanged(position);
                }
            }

            @Override
            public void onItemClick(int id, Object... params) {
                if (onItemChangeListener != null) {
                    onItemChangeListener.onItemClicked(id);
                }
            }

            @Override
            public void onItemAction(int id, Object... params) {

            }
        });
        viewPager.setAdapter(galleryAdapter);
        // Keeps two pages on each side of the current one alive, so nearby images stay loaded.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setCurrentItem(currentIndex);
        indicatorText.setText((currentIndex + 1) + "/" + list.size());
        // Looked up last, but onAlphaChange uses it only when a drag happens, after onCreate has
        // returned.
        originalText = (TextView) findViewById(R.id.tv_original);
    }

    /**
     * 更新预览数据
     *
     * @param list
     */
    public void refreshData(List<MediaItem> list, int select) {
        if (list != null) {
            indicatorText.setText((select + 1) + "/" + this.list.size());
            viewPager.setAdapter(galleryAdapter);
            galleryAdapter.notifyDataSetChanged();
            viewPager.setCurrentItem(select);
        }

    }

    /**
     * The field is assigned before validation, so it keeps the new value even when an exception is
     * thrown. The bound check rejects index >= size: with 3 items, index 3 fails (3 < 4) and index
     * 2 passes (3 < 3 is false).
     */
    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
        if (indicatorText == null) {
            throw new IllegalStateException(
                    "The mIndifyTv not initialized.");
        }
        if (viewPager == null) {
            throw new IllegalStateException(
                    "The mGalleryViewPager not initialized.");
        }
        if (list.size() < (this.currentIndex + 1)) {
            throw new IllegalStateException(
                    "The value of currentIndex must be less than list.size().");
        }
        viewPager.setCurrentItem(this.currentIndex);
        indicatorText.setText((this.currentIndex + 1) + "/" + list.size());

    }

    public void setOnItemChangeListener(OnItemChangeListener onItemChangeListener) {
        this.onItemChangeListener = onItemChangeListener;
    }

    /**
     * onItemChanged receives the newly selected page position; onItemClicked receives the id the
     * adapter reports for a click.
     */
    public static interface OnItemChangeListener {
        public void onItemChanged(int currentPosition);

        public void onItemClicked(int currentPostion);
    }
}
