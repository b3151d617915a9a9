/*
 * Reads images from the external MediaStore and groups them into folders (buckets) or lists them
 * one bucket at a time, running each query on an AsyncTask. Results and change notices go to
 * weakly held listeners on the main thread. The constructor registers a ContentObserver whose
 * onChange posts a message to a main-looper Handler, and that Handler fans out onGalleryChanged.
 * loadFolders and loadPictures each start a fresh task. onDestroy cancels the most recent task of
 * each kind and unregisters the observer, so the owner calls it once it is finished with the
 * model.
 */
package com.welrirex.imagechoose.gallery;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;

import com.welrirex.imagechoose.model.GalleryInfo;
import com.welrirex.imagechoose.model.ImageInfo;
import com.hqy.yzj.R;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GalleryModel {

    private Context mContext;

    /**
     * Listeners are held weakly, so a caller must keep its own strong reference or it is dropped
     * without notice. Cleared entries are pruned whenever the list is walked.
     */
    private ArrayList<WeakReference<GalleryListener>> listeners = new ArrayList<>();
    private ContentChangeObserver contentObserver;

    private Handler mMainThreadHandler;

    private PictureLoadTask pictureLoadTask;
    private FolderListTask folderListTask;
    /**
     * A final int with a constant initializer is a constant variable, which is why it can serve as
     * the case label in the handler's switch. It is also the message code the observer sends.
     */
    private final int mDefaultCode = 0;

    /**
     * Selects which GalleryListener callback notifyListeners invokes and what args[0] must hold.
     */
    public enum GalleryEvent {
        LOAD_FOLDERS,
        LOAD_PICTURE,
        UPDATE_GALLERY_CHANGE
    }

    public interface GalleryListener {

        void onFoldersLoaded(List<GalleryInfo> infos);

        void onPicturesLoaded(List<ImageInfo> infos);

        void onGalleryChanged();

    }

    public GalleryModel(Context context) {

        // The handler is bound to the main looper, so onGalleryChanged always reaches listeners on
        // the UI thread.
        mMainThreadHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case mDefaultCode:
                        notifyListeners(GalleryEvent.UPDATE_GALLERY_CHANGE);
                        break;
                }
            }
        };
        mContext = context;
        // This must come after the handler is created, because the observer is built with
        // mMainThreadHandler. If the order were swapped, the observer would get a null handler and
        // its onChange would throw when it sends the message.
        registerObserver(mContext);

    }

    /**
     * params[0] is the bucket id; -1 means every image. Each task instance runs only once, so
     * infoList starts empty for each load.
     */
    private class PictureLoadTask extends AsyncTask<Long, Void, List<ImageInfo>> {

        private List<ImageInfo> infoList = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<ImageInfo> doInBackground(Long... params) {
            infoList.addAll(queryImagesByBucket(mContext, params[0]));
            return infoList;
        }

        @Override
        protected void onPostExecute(List<ImageInfo> result) {
            super.onPostExecute(result);
            notifyListeners(GalleryEvent.LOAD_PICTURE, infoList);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Listeners are still called on cancel and get whatever infoList holds. That is empty
            // if the query never added its results.
            notifyListeners(GalleryEvent.LOAD_PICTURE, infoList);
        }
    }

    /**
     * Queries through the Context passed to loadFolders rather than mContext.
     */
    private class FolderListTask extends AsyncTask<Void, Void, List<GalleryInfo>> {

        private Context context;
        private List<GalleryInfo> infoList = new ArrayList<>();

        public FolderListTask(Context c) {
            context = c;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<GalleryInfo> doInBackground(Void... params) {
            infoList.addAll(queryFolders(context));
            return infoList;
        }

        @Override
        protected void onPostExecute(List<GalleryInfo> result) {
            super.onPostExecute(result);
            notifyListeners(GalleryEvent.LOAD_FOLDERS, infoList);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            notifyListeners(GalleryEvent.LOAD_FOLDERS, infoList);
            Log.e("GalleryModel", "LoadFolderListTask 取消");
        }
    }

    /**
     * Strips the last path segment, so "/sdcard/DCIM/Camera/a.jpg" gives "/sdcard/DCIM/Camera". A
     * path with no slash, or with only a leading one (index 0, as in "/a.jpg"), gives "".
     */
    private String getDirectoryPath(String path) {

        int index = path.lastIndexOf("/");
        if (index > 0) {
            return path.substring(0, index);
        } else {
            return "";
        }
    }

    /**
     * Makes one pass over every image, newest modification first. The first row seen for a bucket
     * creates its entry, so that bucket's cover data and degree come from its newest image, and
     * buckets appear in order of their newest image. Later rows for the same bucket call add() on
     * the existing entry.
     */
    private List<GalleryInfo> queryFolders(Context context) {

        List<GalleryInfo> result = new ArrayList<>();
        Map<Long, GalleryInfo> map = new HashMap<>();
        // Columns to read for each image
        String[] projection = {"bucket_id", MediaStore.Images.ImageColumns._ID,
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, MediaStore.Images.ImageColumns.DATA
                , MediaStore.Images.ImageColumns.ORIENTATION, MediaStore.Images.ImageColumns.DATE_MODIFIED};
        Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String sortOrder = MediaStore.Images.ImageColumns.DATE_MODIFIED + " DESC";
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    baseUri,    // Uri
                    projection,        // Projection
                    null,            // Selection
                    null,            // Selection args (none)
                    sortOrder // Sort order
            );
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    String bucketName;
                    String data;
                    long bucketId;
                    int columnIndex;
                    int rotateDegree;

                    int bucketNameColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
                    int imageDataColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    // The bucket id column is looked up by its literal name, which matches the
                    // name used in the projection.
                    int imageBucketColumn = cursor.getColumnIndex("bucket_id");
                    int rotateDegreeColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION);

                    do {
                        // Get the field values
                        bucketName = cursor.getString(bucketNameColumn);
                        data = cursor.getString(imageDataColumn);
                        columnIndex = imageBucketColumn;
                        bucketId = cursor.getLong(columnIndex);
                        rotateDegree = cursor.getInt(rotateDegreeColumn);

                        if (result.contains(new GalleryInfo(bucketId))) {
                            // The entry comes from map, which is filled in the same branch that
                            // appends to result, so the two stay in step.
                            GalleryInfo _info = map.get(bucketId);
                            _info.add();
                        } else {
                            GalleryInfo _info = new GalleryInfo(bucketId);
                            _info.setBucketDisplayName(bucketName);
                            _info.setGalleryPath(getDirectoryPath(data));
                            _info.setData(data);
                            _info.setDegree(rotateDegree);
                            // keep the DCIM/Camera as the first Item
                            if ("Camera".equals(bucketName) &&
                                    _info.getGalleryPath().startsWith(Environment.getExternalStorageDirectory().getPath() + "/" + "DCIM")) {
                                // Camera goes to the front here, but the "all" entry inserted at
                                // index 0 later pushes it to second. The final order is therefore
                                // [all, Camera, other buckets by newest image].
                                result.add(0, _info);
                            } else {
                                result.add(_info);
                            }
                            map.put(bucketId, _info);

                            Log.i("ListingImages", " bucket=" + bucketName);
                        }
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            // On any query failure, the folders collected so far are kept and the "all" entry
            // below is still attempted.
            Log.d("TAG", e.getMessage());
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                }
            }
        }

        // A second full query runs on the same background thread. It builds a synthetic entry with
        // bucket id -1, the newest image as its cover, and the total image count as its count. The
        // entry is added only when at least one image exists.
        String allName = context.getString(R.string.image_choose_all_picture);
        // 取全部的图片
        List<ImageInfo> infos = queryImagesByBucket(context, -1);
        if (infos.size() > 0) {
            // 全部图片
            GalleryInfo _info = new GalleryInfo();
            _info.setBucketId(-1);
            _info.setBucketDisplayName(allName);
            _info.setData(infos.get(0).getUrl());
            _info.setCount(infos.size());
            result.add(0, _info);
        }
        return result;
    }

    // 注册图片内容监听
    private void registerObserver(Context context) {
        contentObserver = new ContentChangeObserver(mMainThreadHandler);
        Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // With notifyForDescendants set to false, only notifications on this collection URI
        // itself, not on its descendant item URIs, trigger onChange.
        context.getContentResolver().registerContentObserver(baseUri, false,
                contentObserver);
    }

    // 取消图片内容监听
    private void unregisterObserver(Context context) {
        context.getContentResolver().unregisterContentObserver(contentObserver);
    }

    private class ContentChangeObserver extends ContentObserver {

        private Handler mHandler;

        public ContentChangeObserver(Handler handler) {
            super(handler);
            mHandler = handler;
        }

        @Override
        public void onChange(boolean selfChange) {
            //内容更改时，发送MESSAGE
            super.onChange(selfChange);
            // Each change sends its own message, so a burst of media changes produces one
            // onGalleryChanged per notification, with no merging.
            mHandler.sendEmptyMessage(mDefaultCode);
        }
    }

    /**
     * Walks backwards so that remove(i) for a cleared reference does not skip the next listener.
     * For LOAD_FOLDERS and LOAD_PICTURE, args[0] must be the matching list, because the casts are
     * unchecked. UPDATE_GALLERY_CHANGE ignores args.
     */
    private void notifyListeners(GalleryEvent event, final Object... args) {
        GalleryListener listener;
        for (int i = listeners.size() - 1; i >= 0; i--) {
            listener = listeners.get(i).get();
            if (listener == null) {
                listeners.remove(i);
            } else {
                switch (event) {
                    case LOAD_FOLDERS:
                        listener.onFoldersLoaded((List<GalleryInfo>) args[0]);
                        break;
                    case LOAD_PICTURE:
                        listener.onPicturesLoaded((List<ImageInfo>) args[0]);
                        break;
                    case UPDATE_GALLERY_CHANGE:
                        listener.onGalleryChanged();
                        break;
                }
            }
        }
    }

    private List<ImageInfo> queryImagesByBucket(Context context, long bucket) {
        List<ImageInfo> infos = new ArrayList<>();
        // For bucket 12345 the selection is "bucket_id = '12345'"; for -1 it is null, which
        // returns the whole collection, newest first.
        String selection = bucket == -1 ? null : MediaStore.Images.ImageColumns.BUCKET_ID + " = '"
                + bucket + "'";
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DATA
                        , MediaStore.Images.ImageColumns.DATE_MODIFIED, MediaStore.Images.ImageColumns.ORIENTATION,
                        MediaStore.Images.ImageColumns.MIME_TYPE, MediaStore.Images.ImageColumns.DISPLAY_NAME,
                        MediaStore.Images.ImageColumns.SIZE},
                selection,
                null,
                " date_modified desc"
        );

        // A null or empty cursor yields an empty list. Callers such as queryFolders rely on that
        // to skip the "all" entry.
        if (null == cursor || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return infos;
        }

        String dateFormat = "yyyy/MM";
        SimpleDateFormat timeFormat = new SimpleDateFormat(dateFormat);

        if (cursor.moveToFirst()) {
            long imageId;
            String url;
            int rotateColumn, rotateDegree;
            int dateModifiedColumn;
            long dateAdded;
            int mimeTypeColumn;
            int nameColumn;
            int sizeColumn;
            String mimeType, title;
            int size;

            do {
                // Column indices are looked up again on every row. Each value read here depends on
                // its column being in the projection above.
                imageId = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));
                url = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
                rotateColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION);
                rotateDegree = cursor.getInt(rotateColumn);
                dateModifiedColumn = cursor.getColumnIndex(MediaStore.Images
                        .ImageColumns.DATE_MODIFIED);
                dateAdded = cursor.getLong(dateModifiedColumn);
                mimeTypeColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns.MIME_TYPE);
                mimeType = cursor.getString(mimeTypeColumn);
                nameColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DISPLAY_NAME);
                title = cursor.getString(nameColumn);
                sizeColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns.SIZE);
                size = cursor.getInt(sizeColumn);

                Calendar calendar = Calendar.getInstance();
                // DATE_MODIFIED is in seconds, so it is scaled to milliseconds. dateAdded holds
                // that value, and it is then formatted only to year and month ("yyyy/MM").
                calendar.setTimeInMillis(dateAdded * 1000l);

                ImageInfo info = new ImageInfo();
                info.setImageId(imageId);
                info.setUrl(url);
                info.setRotateDegree(rotateDegree);
                info.setDateModify(timeFormat.format(calendar.getTime()));
                info.setContentType(mimeType);
                info.setName(title);
                info.setSize(size);
                infos.add(info);
            } while (cursor.moveToNext());
        }
        // The cursor is closed only on this normal path. A query or read that throws escapes to
        // the caller.
        cursor.close();
        return infos;
    }


    /**
     * Each call replaces the stored task reference, so onDestroy can cancel only the latest folder
     * load. AsyncTask.execute must be called on the main thread.
     */
    public void loadFolders(Context context) {
        folderListTask = new FolderListTask(context);
        folderListTask.execute();
    }

    /**
     * Ignores null and ignores a listener already present (compared by identity), pruning cleared
     * references along the way.
     */
    public void addListener(GalleryListener listener) {
        if (listener != null) {
            for (int i = listeners.size() - 1; i >= 0; i--) {
                GalleryListener _listener = listeners.get(i).get();
                if (_listener == null) {
                    listeners.remove(i);
                } else if (_listener == listener) {
                    return;
                }
            }
            listeners.add(new WeakReference<GalleryListener>(listener));
        }
    }

    /**
     * Removes every entry that matches by identity and drops any cleared references it passes.
     */
    public void removeListener(GalleryListener listener) {
        for (int index = listeners.size() - 1; index >= 0; index--) {
            GalleryListener _listener = listeners.get(index).get();
            if (_listener == null) {
                listeners.remove(index);
            } else if (_listener == listener) {
                listeners.remove(index);
            }
        }
    }

    /**
     * As with loadFolders, only the latest task is kept for cancellation. Passing -1 loads all
     * images.
     */
    public void loadPictures(long bucket) {
        pictureLoadTask = new PictureLoadTask();
        pictureLoadTask.execute(new Long(bucket));
    }

    public void onDestroy() {
        // cancel(true) may interrupt the worker thread, but onCancelled still calls listeners that
        // have not been cleared.
        if (folderListTask != null && !folderListTask.isCancelled()) {
            folderListTask.cancel(true);
        }


        if (pictureLoadTask != null && !pictureLoadTask.isCancelled()) {
            pictureLoadTask.cancel(true);
        }

        // Unregistering uses mContext, the Context given to the constructor, which must be the
        // same one the observer was registered with.
        unregisterObserver(mContext);
    }
}
