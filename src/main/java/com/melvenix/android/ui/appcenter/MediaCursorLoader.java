/*
 * Queries the device media store on a computation thread and returns results on the main thread
 * through LoadCallback. loadAlbums builds an ImageBucket list from a synthetic "all" row, a
 * synthetic "all videos" row and one row per bucket from a grouped query, and moves a DCIM Camera
 * bucket to second place. loadMedia returns a cursor of individual media rows filtered by media
 * type, album id and video duration range. When the camera entry is requested and the device has a
 * camera, that cursor starts with a fixed placeholder row. NoOpEvent has no constants and
 * onDispatch is empty, so results travel only through callbacks.
 */
package com.melvenix.android.ui.appcenter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.os.Environment;
import android.os.Message;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.domain.media.ImageBucket;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import ru.truba.touchgallery.query.BucketQueryArgs;
import ru.truba.touchgallery.query.MediaQueryArgs;

import java.util.ArrayList;
import java.util.List;

public class MediaCursorLoader extends WeakPresenter<MediaCursorLoader.LoadCallback, MediaCursorLoader.NoOpEvent> {
    /**
     * Returns the text before the last slash. "/sdcard/DCIM/Camera/a.jpg" gives
     * "/sdcard/DCIM/Camera". A null path, a path with no slash, or one whose only slash is at
     * index 0 (as in "/a.jpg") gives "".
     */
    private String parentPath(String path){
        String result = path == null ? "" : "";
        if(path == null){
            return result;
        }

        int slashIndex = path.lastIndexOf("/");
        if(slashIndex > 0){
            result = path.substring(0, slashIndex);
        }

        return result;
    }

    @Override
    protected void onDispatch(LoadCallback view, NoOpEvent event, Object... args) {

    }

    @Override
    protected void handleUiMessage(Message msg) {

    }

    /**
     * The ALBUM_ID variants are read only by loadMedia together with contextId. loadAlbums handles
     * IMAGE_AND_VIDEO, IMAGE and VIDEO and treats every other value like IMAGE_AND_VIDEO.
     */
    public enum MediaType2 {
        ALL, IMAGE_AND_VIDEO,
        IMAGE, VIDEO, AUDIO,
        IMAGE_ALBUM_ID, VIDEO_ALBUM_ID, AUDIO_ALBUM_ID,
        IMAGE_AND_VIDEO_ALBUM_ID,
    }

    public enum NoOpEvent{}

    /**
     * Uses the application context's PackageManager to check for the camera feature.
     */
    public static boolean hasCamera(Context context){
        Context appCtx = context.getApplicationContext();
        return appCtx.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }


    /**
     * min and max go to the query argument builders as the video duration bounds. Both queries
     * compare with strict < and >, so a video whose duration equals a bound is excluded.
     */
    public void loadAlbums(final Context context, final MediaType2 mediaType, final int min, final int max, final LoadCallback<List<ImageBucket>> callback){
        Observable.create(new ObservableOnSubscribe<List<ImageBucket>>() {
                    @Override
                    public void subscribe(ObservableEmitter<List<ImageBucket>> emitter) throws Exception {
                        // the selections close the WHERE parenthesis themselves to append a GROUP BY clause
                        String buildSeletion;
                        String[] args;
                        switch (mediaType) {
                            case IMAGE_AND_VIDEO:
                                // With the surrounding parenthesis added around the selection,
                                // this becomes WHERE ((media_type=? OR media_type=?) AND _size>0)
                                // GROUP BY (bucket_id), giving one row per bucket.
                                buildSeletion = "(media_type=? OR media_type=?) AND _size>0) GROUP BY (bucket_id";
                                args = BucketQueryArgs.MEDIA_TYPES;
                                break;
                            case IMAGE:
                                buildSeletion = "media_type=? AND _size>0) GROUP BY (bucket_id";
                                args = BucketQueryArgs.typeArgs(1);
                                break;
                            case VIDEO:
                                buildSeletion = "media_type=? AND _size>0 AND duration<? AND duration>?) GROUP BY (bucket_id";
                                args = BucketQueryArgs.tripleArgs(3, min, max);
                                break;
                            default:
                                buildSeletion = "(media_type=? OR media_type=?) AND _size>0) GROUP BY (bucket_id";
                                args = BucketQueryArgs.MEDIA_TYPES;
                        }

                        // May return null; the code below checks for null before reading this
                        // cursor.
                        Cursor cursor = MelvenixApplication.getContext().getContentResolver().query(BucketQueryArgs.FILES_URI,
                                BucketQueryArgs.PROJECTION_WITH_COUNT,
                                buildSeletion, args, "datetaken DESC");
                        // Both matrix cursors are still empty when merged. Their single rows are
                        // added later and become the first two rows of mCursor, ahead of the
                        // bucket rows.
                        MatrixCursor firstRow = new MatrixCursor(BucketQueryArgs.COLUMNS);
                        MatrixCursor lastRow = new MatrixCursor(BucketQueryArgs.COLUMNS);
                        MergeCursor mCursor = new MergeCursor(new Cursor[]{firstRow, lastRow, cursor});
                        // Indices are looked up on the merged cursor and reused to read cursor and
                        // videoCursor. Any column reported as -1 falls back to the defaults in the
                        // reads below.
                        int indexBucketId = mCursor.getColumnIndex("bucket_id");
                        int indexBucketName = mCursor.getColumnIndex("bucket_display_name");
                        int indexImgPath = mCursor.getColumnIndex("_data");
                        int indexMediaType = mCursor.getColumnIndex("media_type");
                        int indexCount = mCursor.getColumnIndex("count");

                        String val = "";
                        int allCount = 0;
                        //first row
                        if (cursor != null) {
                            // Sums the per-bucket counts. For example, buckets with counts 12 and
                            // 30 give allCount 42 for the "all" row.
                            while (cursor.moveToNext()) {
                                allCount += indexCount != -1 ? cursor.getInt(indexCount) : 0;
                            }

                            // Ordered by datetaken DESC, so the first bucket row supplies the
                            // cover path for the "all" row.
                            if (cursor.moveToFirst()) {
                                val = indexImgPath != -1 ? cursor.getString(indexImgPath) : null;
                            }
                        }

                        String allImageName = MelvenixApplication.getContext().getString(R.string.image_choose_all_picture);
                        // The "all" row takes the first bucket's media type as a string, or "-1"
                        // when the query returned no rows.
                        String firstType = indexMediaType != -1 && cursor != null && cursor.getCount() > 0 ? "" + cursor.getInt(indexMediaType) : "-1";
                        firstRow.addRow(BucketQueryArgs.buildBucketRow(allImageName, val, allCount, firstType));

                        // Unlike the bucket query, this one is not grouped, so it covers every
                        // video within the duration range.
                        Cursor videoCursor = MelvenixApplication.getContext().getContentResolver().query(BucketQueryArgs.FILES_URI,
                                BucketQueryArgs.PROJECTION_WITH_COUNT,
                                "media_type=? AND _size>0 AND duration<? AND duration>?", MediaQueryArgs.typeAndRange(min, max), "datetaken DESC");
                        allCount = 0;
                        val = "";
                        if (videoCursor != null) {

                            int indexVideoCount = mCursor.getColumnIndex("count");
                            int indexVideoImgPath = mCursor.getColumnIndex("_data");
                            // Totals the count column over every returned row to build the "all
                            // videos" row.
                            while (videoCursor.moveToNext()) {
                                allCount += indexVideoCount != -1 ? videoCursor.getInt(indexVideoCount) : 0;
                            }

                            if (videoCursor.moveToFirst()) {
                                val = indexVideoImgPath != -1 ? videoCursor.getString(indexVideoImgPath) : null;
                            }
                        }

                        String allVideoName = MelvenixApplication.getContext().getString(R.string.image_choose_all_video);
                        // "3" is the media type the "all videos" row carries, and the fix-up loop
                        // below sets it again on the parsed bucket.
                        lastRow.addRow(BucketQueryArgs.buildBucketRow(allVideoName, val, allCount, "3"));

                        List<ImageBucket> data = new ArrayList<ImageBucket>();
                        // Rows arrive in this order: the "all" row, the "all videos" row, then one
                        // row per bucket.
                        if(mCursor.moveToFirst() && mCursor.getCount() > 0){
                            do{
                                ImageBucket bucket = new ImageBucket();
                                bucket.bucketDisplayName = indexBucketName != -1 ? mCursor.getString(indexBucketName) : null;

                                bucket.bucketId = indexBucketId != -1 ? mCursor.getLong(indexBucketId) : -1;
                                bucket.count = indexCount != -1 ? mCursor.getInt(indexCount) : 0;
                                bucket.data = indexImgPath != -1 ? mCursor.getString(indexImgPath) : null;
                                bucket.galleryPath = parentPath(bucket.data);
                                bucket.mediaType = indexMediaType != -1 ? mCursor.getInt(indexMediaType) : -1;
                                data.add(bucket);

                            }while (mCursor.moveToNext());
                        }

                        // After remove(i) and add(1, bucket), elements after index i return to
                        // their original positions. The loop can therefore continue at i+1 without
                        // skipping anything.
                        for(int i = 0; i < data.size(); i++){
                            ImageBucket bucket = data.get(i);
                            // A Camera bucket under external storage DCIM is placed at index 1,
                            // directly after the "all" row, which pushes "all videos" down one
                            // place.
                            if("Camera".equals(bucket.bucketDisplayName) && bucket.galleryPath != null && bucket.galleryPath.startsWith(Environment.getExternalStorageDirectory().getPath()+"/DCIM")){
                                data.remove(i);
                                data.add(1, bucket);
                            }else if(MelvenixApplication.getContext().getString(R.string.image_choose_all_video).equals(bucket.bucketDisplayName)){
                                bucket.bucketId = -2;
                                bucket.mediaType = 3;
                            }
                        }

                        // Closing the merged cursor also closes the cursors it wraps. The isClosed
                        // checks below keep those from being closed twice.
                        if(!mCursor.isClosed()){
                            mCursor.close();
                        }

                        if(videoCursor != null && !videoCursor.isClosed()){
                            videoCursor.close();
                        }

                        if(cursor != null && !cursor.isClosed()){
                            cursor.close();
                        }

                        emitter.onNext(data);
                        emitter.onComplete();

                    }
                })
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<ImageBucket>>() {
            @Override
            public void accept(List<ImageBucket> list) throws Exception {
                callback.onSuccess(list);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                throwable.printStackTrace();
            }
        });
    }

    /**
     * contextId is a bucket id as a string. "-1" means all items, and "-2" means all videos in the
     * album-id modes. The emitted cursor is not closed here, so the callback is responsible for
     * it.
     */
    public void loadMedia(final Context context, final MediaType2 mediaType, final boolean includeCamera, final String contextId,
                          final int min, final int max,
                          final LoadCallback<Cursor> callback) {

        Observable.create(new ObservableOnSubscribe<Cursor>() {
                    @Override
                    public void subscribe(ObservableEmitter<Cursor> emitter) throws Exception {
                        // The placeholder row is added only when the caller asks for it and the
                        // device has a camera.
                        boolean hasAtFirst = includeCamera && hasCamera(context);
                        String buildSeletion = null;
                        String[] args = null;

                        switch (mediaType) {
                            case IMAGE_AND_VIDEO:
                                buildSeletion = "(media_type=? OR media_type=?) AND _size>0";
                                args = MediaQueryArgs.MEDIA_TYPES;
                                break;
                            case IMAGE:
                                buildSeletion = "media_type=? AND _size>0";
                                args = MediaQueryArgs.typeArgs(1);
                                break;
                            // The selection is null and args stay null, so the query returns the
                            // files collection without any filter.
                            case AUDIO:
                                buildSeletion = null;
                                break;
                            case VIDEO:
                                buildSeletion = "media_type=? AND _size>0 AND duration<? AND duration>?";
                                args = MediaQueryArgs.typeAndRange(min, max);
                                break;
                            case IMAGE_ALBUM_ID:
                                if ("-1".equals(contextId)) {//全部
                                    buildSeletion = "media_type=? AND _size>0";
                                    args = MediaQueryArgs.typeArgs(1);
                                } else {
                                    buildSeletion = "media_type=? AND  bucket_id=? AND _size>0";
                                    args = MediaQueryArgs.argsWithId(1, contextId);
                                }
                                break;
                            case VIDEO_ALBUM_ID:
                                // "-2" is the id given to the synthetic "all videos" bucket in
                                // loadAlbums, so it is treated like "-1" here.
                                if ("-1".equals(contextId) || "-2".equals(contextId)) {
                                    buildSeletion = "media_type=? AND _size>0 AND duration<? AND duration>?";
                                    args = MediaQueryArgs.typeAndRange(min, max);
                                } else {
                                    buildSeletion = "media_type=? AND  bucket_id=? AND _size>0 AND duration<? AND duration>?";
                                    args = MediaQueryArgs.buildArgs(3, contextId, min, max);
                                }
                                break;
                            case AUDIO_ALBUM_ID:
                                buildSeletion = null;
                                break;
                            case IMAGE_AND_VIDEO_ALBUM_ID:
                                if ("-1".equals(contextId)) {
                                    buildSeletion = "(media_type=? OR media_type=?) AND _size>0";
                                    args = MediaQueryArgs.MEDIA_TYPES;
                                } else if ("-2".equals(contextId)) {
                                    buildSeletion = "media_type=? AND _size>0 AND duration<? AND duration>?";
                                    args = MediaQueryArgs.typeAndRange(min, max);
                                } else {
                                    buildSeletion = "(media_type=? OR media_type=?) AND  bucket_id=? AND _size>0";
                                    args = MediaQueryArgs.typeArgsWith(contextId);
                                }
                                break;
                            default:
                                buildSeletion = "(media_type=? OR media_type=?) AND _size>0";
                                args = MediaQueryArgs.MEDIA_TYPES;
                        }
                        // May return null when the query fails to produce a cursor.
                        Cursor cursor = MelvenixApplication.getContext().getContentResolver().query(MediaQueryArgs.FILES_URI, MediaQueryArgs.PROJECTION, buildSeletion, args, "datetaken DESC");
                        if (hasAtFirst) {
                            // Uses the same projection as the query so the two cursors can be
                            // merged row-compatibly.
                            MatrixCursor constantCursor = new MatrixCursor(MediaQueryArgs.PROJECTION);
                            constantCursor.addRow(MediaQueryArgs.DEFAULT_VALUES);
                            MergeCursor mergeCursor = new MergeCursor(new Cursor[]{constantCursor, cursor});
                            // Positioned on the placeholder row so the callback starts reading
                            // from the first entry.
                            mergeCursor.moveToFirst();
                            emitter.onNext(mergeCursor);
                        } else {
                            // A null cursor is passed on as is, and the callback receives null as
                            // its result.
                            if(cursor != null){
                                cursor.moveToFirst();
                            }

                            emitter.onNext(cursor);
                        }

                        emitter.onComplete();
                    }
                })
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (callback != null && throwable != null) {
                            callback.onFail(throwable.getMessage());
                        }
                    }
                })
                .subscribe(new Consumer<Cursor>() {
                    @Override
                    public void accept(Cursor cursor) throws Exception {
                        if (callback != null) {
                            callback.onSuccess(cursor);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * onFail is called only by loadMedia's error path; loadAlbums uses onSuccess alone.
     */
    public interface LoadCallback<T> {
        void onSuccess(T result);

        void onFail(String errorMsg);
    }


}
