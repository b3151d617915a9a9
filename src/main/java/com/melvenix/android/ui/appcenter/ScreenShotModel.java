/*
 * Detects screenshots by watching the external images table of MediaStore and reports their paths
 * to registered listeners. It also wraps server requests for the auto-upload screenshot setting
 * and for recording screenshot events. The single instance, built from the application context,
 * registers a ContentObserver. When a new image row looks like a fresh screenshot, the observer
 * starts a FileObserver on the file and queues a 1.5 second UI message. Whichever comes first, the
 * file's CLOSE_WRITE or the delayed message, notifies listeners through notifyListeners and
 * onDispatch and stops watching the file. The request methods run through RequestManager and
 * either report to an optional ScreenShotCallback or only log.
 */
package com.melvenix.android.ui.appcenter;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.FileObserver;
import android.os.Message;
import android.provider.MediaStore.Images;
import android.support.v4.util.Pair;
import android.util.Log;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.network.RequestManager;
import com.melvenix.android.network.exception.AbsException;
import com.dornemex.eas.eclite.message.RecordScreenshotRequest;
import com.dornemex.eas.eclite.message.RecordScreenshotResponse;
import com.dornemex.eas.eclite.message.openserver.GetAutoUploadScreenShotResp;
import com.dornemex.eas.eclite.message.openserver.GetScreenReq;
import com.dornemex.eas.eclite.message.openserver.SetAutoUploadScreenShotReq;
import com.dornemex.eas.eclite.message.openserver.SetUploadScreenShotResp;
import com.dornemex.eas.eclite.support.net.NetworkSender;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.galvonex.utils.Logger;

import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ScreenShotModel extends WeakPresenter<ScreenShotModel.ScreenShotListener, ScreenShotModel.ScreenShotEvent> {

    public enum ScreenShotEvent {
        SCREEN_SHOT
    }

    public interface ScreenShotListener {
        void onScreenShot(String filePath);
    }

    /**
     * onSettingLoaded is called only by fetchAutoUploadSetting, and always immediately before
     * onComplete.
     */
    public static abstract class ScreenShotCallback {

        public void onSettingLoaded(boolean hasPop, boolean openSwitch) {

        }

        public void onComplete() {
        }

        public void fail(String errorCode) {

        }
    }

    private static volatile ScreenShotModel instance;

    /**
     * Used as a prefix, so change notifications for the images table and for any of its individual
     * rows are accepted.
     */
    private static final String imageUri = Images.Media.EXTERNAL_CONTENT_URI
            .toString();

    /**
     * Only DATA, DISPLAY_NAME and DATE_ADDED affect the decision; DATE_TAKEN and DATE_MODIFIED are
     * only logged.
     */
    private static final String[] projection = new String[]{
            Images.ImageColumns.DISPLAY_NAME, Images.ImageColumns.DATA,
            Images.ImageColumns.DATE_ADDED, Images.ImageColumns.DATE_TAKEN,
            Images.ImageColumns.DATE_MODIFIED};

    /**
     * Built with a null Handler, so onChange runs on a binder thread; listener notification is
     * moved onto mUiHandler below.
     */
    ContentObserver contentObserver = new ContentObserver(null) {

        // DATE_ADDED in seconds of the last row handled; a repeated notification for the same row
        // is ignored, and two images added in the same second count as one.
        private long lastDateAdded = 0;

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            Log.d("ScreenShotModel", "onChange: " + selfChange + ", "
                    + uri.toString());

            // Notifications for any other URI skip straight to the super call.
            if (uri.toString().startsWith(imageUri)) {
                Cursor cursor = null;
                try {
                    // Sorting by date_added descending makes moveToFirst land on the newest image;
                    // for a single-row URI it is simply that row.
                    cursor = contentResolver.query(uri, projection, null, null,
                            "date_added DESC");
                    if (cursor != null && cursor.moveToFirst()) {
                        String path = cursor.getString(cursor
                                .getColumnIndex(Images.ImageColumns.DATA));
                        long dateAdded = cursor.getLong(cursor
                                .getColumnIndex(Images.ImageColumns.DATE_ADDED));

                        if (this.lastDateAdded != dateAdded) {
                            this.lastDateAdded = dateAdded;

                            // DATE_ADDED is stored in seconds, so the clock is converted to
                            // seconds before the tolerance check.
                            long currentTime = System.currentTimeMillis() / 1000;

                            long dateModify = cursor
                                    .getLong(cursor
                                            .getColumnIndex(Images.ImageColumns.DATE_MODIFIED));

                            long dateTaken = cursor
                                    .getLong(cursor
                                            .getColumnIndex(Images.ImageColumns.DATE_TAKEN));

                            String displayName = cursor.getString(cursor
                                    .getColumnIndex(Images.ImageColumns.DISPLAY_NAME));
                            Log.d("ScreenShotModel", "path: " + path
                                    + ", dateAdded: " + ", currentTime: "
                                    + currentTime);
                            Log.d("ScreenShotModel", "dateModify: "
                                    + dateModify + ", dateTaken: " + dateTaken + ", displayName: "
                                    + displayName);

                            // 当前时间减去传回的时间，诺大于10秒，则不处理
                            // 截屏名称应该匹配时间
                            if (isScreenshotName(path)
                                    && isWithinTolerance(currentTime, dateAdded)
                                    && matchesDateName(displayName, dateAdded)) {
                                // Reached only when the path has a screenshot keyword, the row was
                                // added within 10 seconds of now, and the name carries a timestamp
                                // within 3 seconds of DATE_ADDED. The file watch starts first so
                                // that CLOSE_WRITE can report early and cancel the delayed
                                // message.
                                ScreenShotFileObserver fileObserver = new ScreenShotFileObserver(
                                        path);
                                fileObserver.setFilePath(path);
                                fileObserver.setEvent(ScreenShotEvent.SCREEN_SHOT);
                                watchFile(fileObserver);

                                Message msg = Message.obtain();
                                msg.what = MSG_DELAY_SCREENSHOT_NOTIFY;
                                Bundle bundle = new Bundle();
                                bundle.putString("path", path);
                                msg.setData(bundle);
                                // The 1.5 second message is the fallback when the write already
                                // finished or no close event arrives; only the path travels in the
                                // Bundle.
                                mUiHandler.sendMessageDelayed(msg, 1500);
                            }
                        } else {
                            // 同一张图片已处理过
                            return;
                        }
                    }
                } catch (Exception e) {
                    // Any failure while querying or reading columns is logged and swallowed;
                    // finally still closes the cursor.
                    Log.d("ScreenShotModel", "open cursor fail");
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
            // The early return for an already handled row skips this call, but the finally block
            // has already closed the cursor.
            super.onChange(selfChange, uri);
        }

    };

    private ContentResolver contentResolver;
    private Context mContext;

    /**
     * notifyForDescendants is true so that per-image URIs under the table also reach onChange.
     */
    private ScreenShotModel(Context context) {
        mContext = context;
        contentResolver = mContext.getContentResolver();
        contentResolver.registerContentObserver(
                Images.Media.EXTERNAL_CONTENT_URI, true, contentObserver);
    }

    /**
     * Built with the application context, so the long-lived singleton holds no Activity.
     */
    public static ScreenShotModel getInstance() {
        if (instance == null) {
            synchronized (ScreenShotModel.class) {
                if (instance == null) {
                    instance = new ScreenShotModel(MelvenixApplication.getContext());
                }
            }
        }
        return instance;
    }

    private static final int MSG_DELAY_SCREENSHOT_NOTIFY = 1;

    /**
     * Observers are held through SoftReference; stopWatchingFile prunes entries whose referent has
     * been cleared.
     */
    private List<SoftReference<ScreenShotFileObserver>> fileObservers = new ArrayList<SoftReference<ScreenShotFileObserver>>();

    /**
     * Watches one screenshot file and, once its writer closes it, notifies listeners in place of
     * the pending delayed message.
     */
    private class ScreenShotFileObserver extends FileObserver {

        private ScreenShotEvent event;

        private String mFilePath;

        public ScreenShotFileObserver(String path) {
            super(path);
        }

        public void setEvent(ScreenShotEvent event) {
            this.event = event;
        }

        public String getFilePath() {
            return mFilePath;
        }

        @Override
        public void onEvent(int eventType, String path) {
            Logger.forTag("ScreenShotModel");
            Logger.d("ScreenshotsFileObserver onEvent " + eventType);
            // Masking with 0x0FFF keeps the FileObserver event bits and drops high flag bits, so
            // CLOSE_WRITE still matches when extra flags are set.
            switch (eventType & 0x0FFF) {
                case FileObserver.CLOSE_WRITE:
                    // Notifies only while the delayed message is still pending; if the handler
                    // already fired, listeners were told and this only cleans up, avoiding a
                    // second report.
                    if (mUiHandler.hasMessages(MSG_DELAY_SCREENSHOT_NOTIFY)) {
                        mUiHandler.removeMessages(MSG_DELAY_SCREENSHOT_NOTIFY);
                        notifyListeners(event, mFilePath);
                    }
                    // Called from this observer's own callback; it stops the observer and removes
                    // its own list entry as well.
                    stopWatchingFile(mFilePath);
                    Logger.forTag("ScreenShotModel");
                    Logger.d("ScreenshotsFileObserver onEvent CLOSE_WRITE");
                    break;
            }
        }

        public void setFilePath(String mFilePath) {
            this.mFilePath = mFilePath;
        }
    }

    /**
     * The observer is started before being stored; onEvent and the handler find it again only by
     * file path.
     */
    private void watchFile(ScreenShotFileObserver fileObserver) {
        fileObserver.startWatching(); // 开始监听
        fileObservers.add(new SoftReference<ScreenShotFileObserver>(fileObserver));
    }

    /**
     * Both values are in seconds, so with now 1000, an added time of 991 differs by 9 and passes,
     * while 989 differs by 11 and fails.
     */
    private boolean isWithinTolerance(long time1, long time2) {
        return Math.abs(time1 - time2) <= 10;
    }

    private void stopWatchingFile(String path) {
        // Walks backwards so that removing index i does not shift entries still to be visited;
        // every observer for the path is stopped, not just the first.
        for (int i = fileObservers.size() - 1; i >= 0; i--) {
            ScreenShotFileObserver watchingObserver = fileObservers.get(i)
                    .get();
            if (watchingObserver == null) {
                fileObservers.remove(i);
                continue;
            }

            if (watchingObserver.getFilePath().equals(path)) {
                watchingObserver.stopWatching(); // 停止监听
                fileObservers.remove(i);
            }
        }

    }

    /**
     * The full path is checked, so a keyword in a directory name also counts; localized keywords
     * come from string resources.
     */
    private boolean isScreenshotName(String fileName) {
        return fileName.toLowerCase().contains("Screenshot") || fileName.toLowerCase().contains("screenshot") || fileName.toLowerCase().contains("screenshots") ||
                fileName.contains(CursorUtils.getString(R.string.prscreen)) || fileName.contains(CursorUtils.getString(R.string.cut_pic)) || fileName.contains(CursorUtils.getString(R.string.screen_cut_2_pic));
    }

    /**
     * Guards the one-time copy of datePatternFormats into datePatterns, done lazily on the first
     * match attempt.
     */
    private boolean patternsInitialized;

    private void initDatePatterns() {
        if (!patternsInitialized) {
            for (String[] format : datePatternFormats) {
                Pair<String, String> pair = new Pair<String, String>(format[0],
                        format[1]);
                datePatterns.add(pair);
            }
            patternsInitialized = true;
        }
    }

    private List<Pair<String, String>> datePatterns = new ArrayList<Pair<String, String>>();

    /**
     * Each entry pairs a regex with the SimpleDateFormat pattern for the same digits: dashed
     * six-part timestamps, four digits plus six digits, and eight digits plus six digits.
     */
    private String[][] datePatternFormats = new String[][]{
            new String[]{"[0-9]{4}-[0-9]{2}-[0-9]{2}-[0-9]{2}-[0-9]{2}-[0-9]{2}",
                    "yyyy-MM-dd-HH-mm-ss"}, new String[]{"[0-9]{4}-[0-9]{6}",
            "MMdd-HHmmss"}, new String[]{"[0-9]{8}-[0-9]{6}",
            "yyyyMMdd-HHmmss"}};

    /**
     * Patterns are tried in order, and the first substring each one finds is compared with
     * DATE_ADDED shifted from -3 to +3 seconds. For example, a name ending in second 05 with
     * DATE_ADDED at second 07 matches at i = -2. A pattern that is found but never matches falls
     * through to the next pattern.
     */
    private boolean matchesDateName(String displayName, long dateAdded) {
        initDatePatterns();

        for (Pair<String, String> pair : datePatterns) {

            Pattern pattern = Pattern.compile(pair.first);
            Matcher matcher = pattern.matcher(displayName);

            if (matcher.find()) {
                String matchedDateName = matcher.group();
                // Formats in the default time zone and locale, so the time in the name is compared
                // as local time.
                SimpleDateFormat sdf = new SimpleDateFormat(pair.second);

                for (int i = -3; i <= 3; i++) {
                    Date date = new Date(dateAdded * 1000 + i * 1000);
                    Log.d("ScreenShotModel", "matchTimeAndDisplayName  " + "图片显示时间=" + matchedDateName + " ,图片创建时间=" + sdf.format(date));
                    if (sdf.format(date).equals(matchedDateName)) {
                        Log.d("ScreenShotModel", "matchTimeAndDisplayName match");
                        return true;
                    }
                }

            }
        }

        return false;
    }

    /**
     * The first argument is cast to the path string; an event with no arguments is dropped.
     */
    @Override
    protected void onDispatch(ScreenShotListener listener, ScreenShotEvent event, Object... eventArgs) {
        switch (event) {
            case SCREEN_SHOT:
                if (eventArgs != null && eventArgs.length > 0) {
                    listener.onScreenShot((String) eventArgs[0]);
                }
                break;
        }
    }

    /**
     * The response object is a field of the callback, so run fills it and success reads it
     * afterwards. A server-side error goes to fail with the response error; a request failure goes
     * to fail with the exception message.
     */
    public void fetchAutoUploadSetting(final ScreenShotCallback listener) {
        RequestManager.request(null, new RequestManager.RequestCallback<Object>() {

            GetAutoUploadScreenShotResp response = new GetAutoUploadScreenShotResp();

            @Override
            public void run(Object o) throws AbsException {
                NetworkSender.send(new GetScreenReq(), response);
            }

            @Override
            public void success(Object o) {
                if (response.isSuccess()) {
                    Log.d("getAutoUploadScreenShot", "success");
                    if (listener != null) {
                        listener.onSettingLoaded(response.getHasPop(), response.getOpenSwitch());
                        listener.onComplete();
                    }
                } else {
                    if (listener != null) {
                        listener.fail(response.getError());
                    }
                }
            }

            @Override
            public void fail(Object o, AbsException exception) {
                Log.d("getAutoUploadScreenShot", "fail");
                if (listener != null) {
                    listener.fail(exception.getErrorMessage());
                }
            }
        });
    }

    public void setAutoUploadSetting(final boolean savePopup, final boolean autoUpload, final ScreenShotCallback listener) {
        RequestManager.request(null, new RequestManager.RequestCallback<Object>() {

            SetUploadScreenShotResp response = new SetUploadScreenShotResp();

            @Override
            public void run(Object o) throws AbsException {
                SetAutoUploadScreenShotReq request = new SetAutoUploadScreenShotReq();
                // Both flags are sent as the strings "1" or "0".
                request.setHasPop(savePopup ? "1" : "0");
                request.setOpenSwitch(autoUpload ? "1" : "0");
                NetworkSender.send(request, response);
            }

            @Override
            public void success(Object o) {
                if (response.isSuccess()) {
                    Log.d("setAutoUploadScreenShot", "success");
                    if (listener != null) {
                        listener.onComplete();
                    }
                } else {
                    if (listener != null) {
                        listener.fail(response.getError());
                    }
                }
            }

            @Override
            public void fail(Object o, AbsException exception) {
                Log.d("setAutoUploadScreenShot", "fail");
                if (listener != null) {
                    listener.fail(exception.getErrorMessage());
                }
            }
        });
    }

    /**
     * Fallback path that runs when no CLOSE_WRITE removed the message first; it notifies listeners
     * and then stops the file's observer.
     */
    @Override
    protected void handleUiMessage(Message msg) {
        switch (msg.what) {
            case MSG_DELAY_SCREENSHOT_NOTIFY:
                Bundle bundle = msg.getData();
                String path = bundle.getString("path");
                notifyListeners(ScreenShotEvent.SCREEN_SHOT, path);
                stopWatchingFile(path);
                Logger.forTag("ScreenShotModel");
                Logger.d("handleMsg  MSG_DELAY_SCREENSHOT_NOTIFY");
                break;
        }
    }

    /**
     * The outcome is only logged; no callback is involved.
     */
    private void uploadScreenshot(final String filid, final String groupId, final String groudName){
        RequestManager.request(null, new RequestManager.RequestCallback<Object>() {

            RecordScreenshotResponse response = new RecordScreenshotResponse();

            @Override
            public void run(Object o) throws AbsException {
                RecordScreenshotRequest tracker = new RecordScreenshotRequest();
                tracker.setNetworkId(UserPrefs.getNetworkId());
                tracker.setUserId(UserPrefs.getWbUserId());
                tracker.setFileId(filid);
                tracker.setGroupId(groupId);
                tracker.setGroupName(groudName);
                NetworkSender.send(tracker, response);
            }

            @Override
            public void success(Object o) {
                if (response.isSuccess()) {
                    Log.d("sendMessageToServer", "success");
                }
            }

            @Override
            public void fail(Object o, AbsException exception) {
                Log.d("sendMessageToServer", "fail");
            }
        });
    }

    /**
     * Records a group screenshot with an empty file id plus the group id and name.
     */
    public void notifyGroupScreenshot(String url,final String groupId, final String groupName) {
        uploadScreenshot("",groupId,groupName);
    }

    /**
     * Uses the same request type as uploadScreenshot but flagged as a light-app record; filePath
     * is sent as the app title, and the result is only logged.
     */
    public void reportLightAppScreenshot(final String appId,final String appName,final String filePath){
        //上报截屏
        RequestManager.request(null, new RequestManager.RequestCallback<Object>() {

            RecordScreenshotResponse response = new RecordScreenshotResponse();

            @Override
            public void run(Object o) throws AbsException {
                RecordScreenshotRequest tracker = new RecordScreenshotRequest();
                tracker.setNetworkId(UserPrefs.getNetworkId());
                tracker.setUserId(UserPrefs.getWbUserId());
                tracker.setAppId(appId);
                tracker.setAppName(appName);
                tracker.setAppTitle(filePath);
                tracker.setLightAppRecord(true);
                NetworkSender.send(tracker, response);
            }

            @Override
            public void success(Object o) {
                if (response.isSuccess()) {
                    Logger.d("reportLightAppScreenshot", "success");
                }
            }

            @Override
            public void fail(Object o, AbsException exception) {
                Logger.d("reportLightAppScreenshot", "fail");
            }
        });
    }

}
