/*
 * Keeps the local external-contacts table in step with the server. A caller passes the server's
 * latest update time to updateIfNewer, which runs the sync in the background, or to updateSync,
 * which runs it on the calling thread. Each compares that time with the one stored in UserPrefs.
 * When it is newer and DfineAction.enabledFlag is set, syncPersons downloads a newline-delimited
 * JSON file into the cache directory, parses each line into a SynPerson, writes person rows in
 * batches and stores the newest update time seen. The shared updating flag lets only one sync
 * started through these entry points run at a time.
 */
package com.dornemex.eas.eclite.message.openserver;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.GsonBuilder;
import com.hqy.yzj.R;
import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.dao.PersonDataHelper;
import com.melvenix.android.domain.SynPerson;
import com.melvenix.android.network.RequestManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.util.SystemUtils;
import com.melvenix.android.util.UrlHelper;
import com.dornemex.eas.eclite.common.AppPaths;
import com.dornemex.eas.eclite.model.json.PersonDeserializer;
import com.dornemex.eas.eclite.ui.util.DfineAction;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.utils.DateFormatUtils;
import com.galvonex.utils.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

public class ExtraFriendsSync {

    /**
     * Single shared instance, created lazily by getInstance.
     */
    private static ExtraFriendsSync instance;

    /**
     * Rows are flushed once the pending count exceeds this value, so a full batch holds 3501 rows;
     * whatever remains is written after the file ends.
     */
    private static int maxBatchSize = 3500;

    /**
     * Counts downloadFile's retries after a connection reset. It is static, so all calls share it,
     * and it is reset to 0 on a successful copy or a final failure; with the limit of 2 a download
     * is tried at most three times.
     */
    private static int retryCount = 0;

    private Context context;
    /**
     * Name of the download target under AppPaths.cacheRoot; downloadFile writes it and syncPersons
     * deletes it, so both entry points guard each run with the updating flag.
     */
    private String cacheFileName = "xtExtra.ry";

    /**
     * True while a sync is scheduled or running; compareAndSet(false, true) in the entry points
     * lets only the first caller start one.
     */
    private AtomicBoolean updating = new AtomicBoolean(false);

    /**
     * Hands a finished batch to PersonDataHelper as one bulk update; the caller then starts a new
     * list rather than reusing this one.
     */
    private void saveToDatabase(List<ContentValues> contentValues) {
        PersonDataHelper.getInstance().bulkUpdateAll(contentValues);
    }

    /**
     * The method is already synchronized on the class, so the inner block adds nothing; only the
     * first caller's context is kept and later contexts are ignored.
     */
    public static synchronized ExtraFriendsSync getInstance(Context context) {
        if (instance == null) {
            synchronized (ExtraFriendsSync.class) {
                instance = new ExtraFriendsSync();
                instance.context = context;
            }


        }
        return instance;
    }

    /**
     * Decides whether a download failure is retried by matching the exception message text; a null
     * exception or a null message counts as not retryable.
     */
    private static boolean isConnectionReset(Throwable e) {
        if (e != null && e.getMessage() != null && e.getMessage().contains("Connection reset by peer")) {
            Logger.info("dalvikvm-ExtraFriends", "请求消息(/openaccess/contacts/getextpersonsbyupdatetime)：失败，符合重试条件,正在重试...");
            return true;
        }
        return false;
    }

    /**
     * Stores the pending application count and broadcasts only when it differs from the cached
     * one. Negative input is clamped to 0, so passing -3 while the cache already holds 0 stores
     * nothing and sends no broadcast.
     */
    public static void updateApplyNumber(int applyNum) {
        int cacheApplyNum = UserPrefs.getExtFriendApplyNumber();
        if (applyNum < 0) {
            applyNum = 0;
        }

        if (cacheApplyNum != applyNum) {
            UserPrefs.setExtFriendApplyNumber(applyNum);
            SystemUtils.getContext().sendBroadcast(new Intent("dfine_extcontact_apply_no_change"));
        }
    }

    /**
     * Converts a server time string to epoch milliseconds with the shared date format; any
     * failure, including null input, yields 0, which the callers treat as older than any real
     * time.
     */
    private long parseTime(String time) {
        long timestamp = 0;
        try {
            timestamp = DateFormatUtils.getDateFormat().parse(time).getTime();
        } catch (Exception e1) {
        }
        return timestamp;
    }

    /**
     * Runs one full download, parse and store pass. The stored update time only moves forward if
     * the loop reaches the end of the file without an exception; an early return or a thrown error
     * leaves UserPrefs untouched, so the next call asks the server from the same point again.
     */
    private void syncPersons(String updateTime) {
        boolean hasNew = false;
        long st = System.currentTimeMillis();

        // Starts as the requested time, so if the file holds no metadata line with a later time,
        // the same time is written back.
        String cacheLastUpdatePersonInfoUpdateTime = updateTime;
        InputStream inputStream = null;
        BufferedReader reader = null;
        try {
            File file = null;
            {
                Logger.info("dalvikvm-ExtraFriends", "开始下载服务器端文件...");

                file = downloadFile(updateTime);

                if (file == null) {
                    Logger.info("dalvikvm-ExtraFriends", "下载服务器端文件失败...");
                    return;
                }

                Logger.info("dalvikvm-ExtraFriends", "下载服务器端文件成功...");
                inputStream = new FileInputStream(file);
                InputStreamReader streamReader = new InputStreamReader(inputStream);
                Logger.info("dalvikvm-ExtraFriends", "开始解析文件...");

                reader = new BufferedReader(streamReader);

                // PersonDeserializer is registered so each line maps to SynPerson through its
                // custom logic; a new Gson is built from this builder for every line.
                GsonBuilder gson = new GsonBuilder();
                gson.registerTypeAdapter(SynPerson.class, new PersonDeserializer());
                List<ContentValues> contentValues = new LinkedList<ContentValues>();
                String line;
                int insertCount = 0;
                SynPerson p;
                long maxUpdateTime = 0;
                while (true) {

                    // Each non-blank line is one JSON object: either a person, which has an id, or
                    // a metadata record carrying updateTime or count.
                    line = reader.readLine();
                    if (line == null) {
                        break;
                    }

                    // stop without storing the update time once inserting is disabled
                    if (!DfineAction.enabledFlag) {
                        return;
                    }

                    if (StringUtils2.isBlank(line)) {
                        continue;
                    }

                    try {
                        p = gson.create().fromJson(line, SynPerson.class);
                        // Only records with an id become database rows.
                        if (!TextUtils.isEmpty(p.id)) {
                            contentValues.add(p.toCotentValues(false));
                            insertCount++;
                        } else {
                            // Records without an id carry no person; their updateTime is compared
                            // in milliseconds, so lines parsing to 1000 and then 900 keep the
                            // string that gave 1000.
                            if (!TextUtils.isEmpty(p.updateTime)) {
                                String timeString = p.updateTime;
                                long curUpdated = parseTime(timeString);
                                // keep the latest update time seen so far
                                if (maxUpdateTime < curUpdated) {
                                    maxUpdateTime = curUpdated;
                                    cacheLastUpdatePersonInfoUpdateTime = timeString;
                                }
                                Logger.info("dalvikvm-ExtraFriends", "Load From Server    updateTime:" + cacheLastUpdatePersonInfoUpdateTime);
                            } else if (!TextUtils.isEmpty(String.valueOf(p.count))) {
                                Logger.info("dalvikvm-ExtraFriends", "Load From Server    count:" + p.count);
                            }

                        }
                    } catch (Exception e) {
                        // A bad line is logged and skipped, and the rest of the file is still
                        // processed.
                        e.printStackTrace();
                        Logger.info("dalvikvm-ExtraFriends", "parse  json Error:" + line);

                    }
                    // Set for any non-blank line, even one that failed to parse, so the final log
                    // reports true whenever the file had content.
                    hasNew = true;
                    // Example: after 3501 person rows insertCount is 3501, which exceeds 3500, so
                    // the rows are written, the list is replaced and the counter reset; a 50 ms
                    // pause follows each flush.
                    if (insertCount > maxBatchSize) {
                        hasNew = true;
                        Logger.info("dalvikvm-ExtraFriends", SystemUtils.getString2(R.string.start_insert_db) + insertCount);
                        saveToDatabase(contentValues);
                        contentValues = new LinkedList<ContentValues>();

                        insertCount = 0;
                        Logger.info("dalvikvm-ExtraFriends", SystemUtils.getString2(R.string.insert_db_suceess));
                        try {
                            Thread.sleep(50);
                        } catch (Exception e) {
                        }
                    }

                }

                // add data
                if (insertCount > 0) {
                    hasNew = true;
                    Logger.info("dalvikvm-ExtraFriends", SystemUtils.getString2(R.string.parse_js) + (System.currentTimeMillis() - st));
                    Logger.info("dalvikvm-ExtraFriends", SystemUtils.getString2(R.string.start_insert_db) + insertCount);
                    saveToDatabase(contentValues);

                    Logger.info("dalvikvm-ExtraFriends", SystemUtils.getString2(R.string.insert_db_success) + insertCount);
                }

                // Reached only when the whole file was read, after every row has been written.
                UserPrefs.setExtFriendUpdateTime(cacheLastUpdatePersonInfoUpdateTime);

            }
        } catch (IOException e) {
            // Errors are logged and swallowed here, so callers never see an exception from this
            // method.
            Logger.error("dalvikvm-ExtraFriends", SystemUtils.getString2(R.string.read_file_success), e);
        } catch (Exception uex) {
            Logger.error("dalvikvm-ExtraFriends", SystemUtils.getString2(R.string.update_exception), uex);
        } finally {

            try {
                Logger.info("dalvikvm-ExtraFriends", "cacheLastUpdatePersonInfoUpdateTime:" + cacheLastUpdatePersonInfoUpdateTime);
                // Both the stream and the reader are closed quietly; either may still be null if
                // the download failed.
                IOUtils.closeQuietly(inputStream);
                IOUtils.closeQuietly(reader);
                // The cache file is removed on every path, including early returns, so the next
                // sync downloads a fresh copy.
                File file = new File(AppPaths.cacheRoot + File.separator + cacheFileName);
                if (file.exists()) {
                    file.delete();
                }
            } catch (Exception e) {
            }

        }


        Logger.info("dalvikvm-ExtraFriends", "Load From Server use:" + (System.currentTimeMillis() - st)
                + "  rtn:" + hasNew);

    }

    /**
     * Fetches the changes since updateTime as a stream and copies it to the cache file, returning
     * that file or null. On a connection reset it calls itself again while retryCount is below 2;
     * any other Throwable, or a third failure, returns null.
     */
    private File downloadFile(String updateTime) {
        Logger.info("dalvikvm-ExtraFriends", SystemUtils.getString2(R.string.start_download_ext_friend_data));
        long st = System.currentTimeMillis();

        File file = null;

        try {
            file = new File(AppPaths.cacheRoot + File.separator + cacheFileName);

            String url = UrlHelper.buildUrl("/openaccess/extcontact/getextpersonsbyupdatetime");
            Logger.info("dalvikvm-ExtraFriends", SystemUtils.getString2(R.string.request_address) + url.toString());

            // The time is sent with the request so the server can limit the response to records
            // changed since then.
            UpdateTimeStreamRequest request = new UpdateTimeStreamRequest(url);
            request.setUpdateTime(updateTime);
            InputStream inputStream = com.galvonex.networksdk.transport.RequestManager.getInstance().executeSync(request).getResult();

            if (inputStream == null) {
                Logger.info("dalvikvm-ExtraFriends", "下载通讯录文件，inputStream 为空");
                return null;
            }
            Logger.info("dalvikvm-ExtraFriends", "Load From Server begin");
            // copyInputStreamToFile replaces any earlier content at this path.
            FileUtils.copyInputStreamToFile(inputStream, file);
            Logger.info("dalvikvm-ExtraFriends", "Load From Server    lastUpdateTime:" + updateTime + "cost:" + (System.currentTimeMillis() - st));
        } catch (Throwable exception) {
            if (isConnectionReset(exception) && retryCount < 2) {
                retryCount++;
                return downloadFile(updateTime);
            }

            exception.printStackTrace();
            Logger.info("dalvikvm-ExtraFriends", "Download file fail");
            retryCount = 0;
            return null;
        }

        Logger.info("dalvikvm-ExtraFriends", "Download file ok");
        retryCount = 0;
        return file;
    }

    /**
     * Starts a background sync when updateTime parses to a later instant than the stored one and
     * syncing is enabled. It returns true only if this call scheduled the task, and false when the
     * time is equal or older, syncing is disabled or a sync is already running. Example: a stored
     * time parsing to 1000 ms and an updateTime parsing to 2000 ms schedule a sync.
     */
    public synchronized boolean updateIfNewer(final String updateTime) {
        String lastUpdateTime = UserPrefs.getExtFriendUpdateTime();
        long lastUpdateTimeStamp = 0;
        // With no stored time the baseline stays 0, so any parseable updateTime counts as newer.
        if (!TextUtils.isEmpty(lastUpdateTime)) {
            lastUpdateTimeStamp = parseTime(lastUpdateTime);
        }

        long updateTimeStamp = parseTime(updateTime);

        if (updateTimeStamp > lastUpdateTimeStamp) {
            if (DfineAction.enabledFlag) {
                if (!updating.compareAndSet(false, true)) {
                    Logger.info("dalvikvm-ExtraFriends", "updating ExtraFriends ,on progress");
                } else {
                    Logger.info("dalvikvm-ExtraFriends", "UpdatePersonInfoUtil begin...");
                    RequestManager.request(null, new RequestManager.RequestCallback<Object>() {

                        @Override
                        public void run(Object params) throws AbsException {
                            try {
                                // The flag is set before the task is scheduled and cleared again in
                                // finally as well as in both callbacks, so it never stays set
                                // after the task ends.
                                updating.set(true);
                                syncPersons(updateTime);
                            } finally {
                                updating.set(false);
                            }
                        }

                        @Override
                        public void success(Object ret) {
                            updating.set(false);
                            SystemUtils.getContext().sendBroadcast(new Intent("define_extcontact_add_friend"));

                        }

                        @Override
                        public void fail(Object error, AbsException exception) {
                            updating.set(false);

                        }
                    });
                    return true;
                }
            } else {
                Logger.info("dalvikvm-ExtraFriends", "DfineAction.enabledFlag == false");
            }
        }
        return false;

    }

    /**
     * Applies the same checks as updateIfNewer, but runs the sync on the calling thread and
     * returns nothing. The broadcast in finally follows every sync this method starts, even one
     * that failed or stopped early.
     */
    public void updateSync(final String updateTime) {
        String lastUpdateTime = UserPrefs.getExtFriendUpdateTime();
        long lastUpdateTimeStamp = 0;
        if (!TextUtils.isEmpty(lastUpdateTime)) {
            lastUpdateTimeStamp = parseTime(lastUpdateTime);
        }

        long updateTimeStamp = parseTime(updateTime);

        if (updateTimeStamp > lastUpdateTimeStamp) {
            if (DfineAction.enabledFlag) {
                if (!updating.compareAndSet(false, true)) {
                    Logger.info("dalvikvm-ExtraFriends", "updating ExtraFriends ,on progress");
                } else {
                    Logger.info("dalvikvm-ExtraFriends", "UpdatePersonInfoUtil begin...");
                    try {
                        updating.set(true);
                        syncPersons(updateTime);
                    } finally {
                        updating.set(false);
                        SystemUtils.getContext().sendBroadcast(new Intent("define_extcontact_add_friend"));

                    }

                }
            } else {
                Logger.info("dalvikvm-ExtraFriends", "DfineAction.enabledFlag == false");
            }
        }
    }

}
