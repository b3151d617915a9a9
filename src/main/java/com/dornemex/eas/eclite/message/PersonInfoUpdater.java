/*
 * Downloads the offline contacts file and merges it into the local person database.
 * updatePersonInfo checks the enable flag and a static busy flag, then runs doUpdatePersonInfo.
 * That method downloads the changes since the cached update time and parses each line as JSON into
 * a SynPerson. It writes the rows in batches through PersonSyncWriter and updates the current
 * user's own record. Finally it stores the newest update time and deletes the downloaded file. It
 * returns 0 on success; 6001 to 6004 and 6010 mark skipped or failed passes.
 */
package com.dornemex.eas.eclite.message;

import android.content.ContentValues;
import android.text.TextUtils;

import com.google.gson.GsonBuilder;
import com.hqy.yzj.R;
import com.melvenix.android.dao.PersonDataHelper;
import com.melvenix.android.domain.SynPerson;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.util.FileUtils2;
import com.melvenix.android.util.SystemUtils;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.common.AppPaths;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.model.json.PersonDeserializer;
import com.dornemex.eas.eclite.sync.PersonSyncWriter;
import com.dornemex.eas.eclite.sync.SyncStatus;
import com.dornemex.eas.eclite.ui.util.DfineAction;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.data.AvatarChangeEvent;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.request.DownloadPersonInfoRequest;
import com.galvonex.utils.DateFormatUtils;
import com.galvonex.utils.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.io.IOUtils;

public final class PersonInfoUpdater {
    private static final String TAG = PersonInfoUpdater.class.getSimpleName();

    /**
     * Set while a pass runs. It is cleared in updatePersonInfo's finally block, even when
     * doUpdatePersonInfo throws.
     */
    private static AtomicBoolean updating = new AtomicBoolean(false);

    // 拉离线通讯录
    private static File downloadContactFile() {
        DownloadPersonInfoRequest request = new DownloadPersonInfoRequest();
        // Asks only for changes since the cached last update time and saves the download as xt.ry
        // in the account directory.
        request.setParams(Cache.getLastUpdatePersonInfoTime());
        request.setTargetFilePath(AppPaths.accountDir + "xt.ry");
        NetworkResponse2 networkResponse = RequestManager.getInstance().executeSync(request);
        final File file;
        if (networkResponse.isSuccess()) {
            file = (File) networkResponse.getResult();
        } else {
            // A failed download logs the error and returns null, which doUpdatePersonInfo turns
            // into 6003.
            file = null;
            Logger.error("dalvikvm-T9", "下载通讯录文件失败:("
                    + networkResponse.getError().getErrorCode() + ")" + networkResponse.getError().getErrorMessage());
        }

        return file;
    }

    /**
     * Returns 6001 when the feature flag is off and 6002 when a pass is already running. Otherwise
     * it returns doUpdatePersonInfo's code.
     */
    public static int updatePersonInfo() {
        int result;
        if (!DfineAction.enabledFlag) {
            Logger.info("dalvikvm-T9", "DfineAction.enabledFlag == false");
            result = 6001;
        } else if (updating.get()) {
            Logger.info("dalvikvm-T9", "updating T9 ,on progress");
            result = 6002;
        } else {
            try {
                updating.set(true);
                Logger.info("dalvikvm-T9", "UpdatePersonInfoUtil begin...");
                Logger.info("dalvikvm-T9", "UpdatePersonInfoUtil begin really...");
                result = doUpdatePersonInfo();
            } finally {
                updating.set(false);
            }
        }

        return result;
    }

    private static int doUpdatePersonInfo() {
        // 6010 is kept when no non-blank line is read, for example when the file is empty or an
        // exception comes before the first line.
        int result = 6010;
        // clearLocal stays true until some batch is written. hasLocal is false only when the
        // person table is empty and no update time is cached, and it is passed to every
        // insertPersons call.
        boolean clearLocal = true;
        boolean hasLocal = true;
        long s0 = System.currentTimeMillis();
        long maxUpdateTime = 0L;
        int count = 0;

        String updateTime = Cache.getLastUpdatePersonInfoTime();

        BufferedReader reader = null;
        File file = null;
        try {
            // count first holds the number of local rows; it is reset below to count parsed rows
            // in the current batch.
            if ((count = PersonDataHelper.getInstance().countAll(false)) == 0 && TextUtils.isEmpty(updateTime)) {
                hasLocal = false;
                Logger.info("dalvikvm-T9", SystemUtils.getString2(R.string.local_has_no_data_and_download));
            }

            Logger.info("dalvikvm-T9", SystemUtils.getString2(R.string.begin_download_file));
            final File f = downloadContactFile();
            file = f;
            if (f == null) {
                result = 6003;
                Logger.info("dalvikvm-T9", SystemUtils.getString2(R.string.download_file_failed));
                // This return still runs the finally block, so the cached update time is written
                // back.
                return result;
            } else {
                Logger.info("dalvikvm-T9", SystemUtils.getString2(R.string.download_success) + FileUtils2.formatFileSize(f.length()));

                Logger.info("dalvikvm-T9", SystemUtils.getString2(R.string.start_analyse_file));
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(f)));
                String line = null;
                GsonBuilder gsonBuilder = new GsonBuilder();
                gsonBuilder.registerTypeAdapter(SynPerson.class, new PersonDeserializer());
                List<ContentValues> list = new ArrayList<ContentValues>(3500);
                count = 0;
                while (true) {
                    line = reader.readLine();
                    if (line == null) {
                        break;
                    }
                    // Checked on each line, so turning the flag off stops mid-file with 6004.
                    // Batches already written stay; rows in the pending list are dropped.
                    if (!DfineAction.enabledFlag) {
                        result = 6004;
                        return result;
                    }
                    if (!StringUtils2.isBlank(line)) {
                        // any non-blank line, even one that fails to parse, marks the pass as successful
                        result = 0;
                        try {
                            SynPerson synPerson = gsonBuilder.create().fromJson(line, SynPerson.class);
                            // A line without an id is metadata carrying either an update time or a
                            // count; it adds no person row.
                            if (TextUtils.isEmpty(synPerson.id)) {//更新时间的json串
                                if (!TextUtils.isEmpty(synPerson.updateTime)) {
                                    // Keeps the largest time seen. If times parse to 100 and then
                                    // 90, updateTime keeps the string of the first. A time that
                                    // fails to parse gives 0 and never replaces anything.
                                    final long utime = parseUpdateTime(synPerson.updateTime);
                                    if (maxUpdateTime < utime) {
                                        maxUpdateTime = utime;
                                        updateTime = synPerson.updateTime;
                                    }

                                    Logger.info("dalvikvm-T9", "Load From Server    updateTime:" + updateTime);
                                    // Stores the current clock time, apart from the updateTime
                                    // string that the finally block saves.
                                    Cache.setLastUpdatePersonInfoTime(new Date().getTime());
                                } else {
                                    if (!TextUtils.isEmpty(String.valueOf(synPerson.count))) {
                                        Logger.info("dalvikvm-T9", "Load From Server    count:" + synPerson.count);
                                    }

                                }

                                continue;
                            } else if (CurrentUser.get().id.equals(synPerson.id)) {
                                CurrentUser.checkUpdateMeByUpdateUserInfos(synPerson);
                                BusProvider.postToMainThread(new AvatarChangeEvent());
                            }

                            list.add(synPerson.toCotentValues(true));
                            count++;
                        } catch (Exception e) {
                            // A bad line is skipped. result is already 0, so the pass still counts
                            // as a success.
                            Logger.info("dalvikvm-T9", "parse json Error:" + line);
                            continue;
                        }

                        // Flushes when the batch passes 3500 rows, that is at 3501. It then starts
                        // a new list, resets count and pauses 50 ms before the next batch.
                        if (count > 3500) {
                            Logger.info("dalvikvm-T9", SystemUtils.getString2(R.string.start_insert_db) + count);
                            PersonSyncWriter.getInstance().insertPersons(list, hasLocal);
                            list = new ArrayList<ContentValues>(3500);
                            Logger.info("dalvikvm-T9", SystemUtils.getString2(R.string.insert_db_suceess));
                            clearLocal = false;
                            count = 0;
                            try {
                                Thread.sleep(50L);
                            } catch (Exception e) {
                            }
                        }
                    }
                }// end while

                // Writes the remaining rows. The synced status is set only here, when a final
                // partial batch exists.
                if (count > 0) {
                    Logger.info("dalvikvm-T9", SystemUtils.getString2(R.string.parse_js) + (System.currentTimeMillis() - s0));
                    Logger.info("dalvikvm-T9", SystemUtils.getString2(R.string.start_insert_db) + count);
                    PersonSyncWriter.getInstance().insertPersons(list, hasLocal);
                    clearLocal = false;
                    Logger.info("dalvikvm-T9", SystemUtils.getString2(R.string.insert_db_success) + count);
                    SyncStatus.getInstance().setPersonSynced(true);
                }
                if (clearLocal) {
                    // No person rows were written in this pass, so insertPersons is called with a
                    // null list.
                    PersonSyncWriter.getInstance().insertPersons(null, hasLocal);
                }
                //更新本地数据库
                Person meInTnt = Cache.getPersonByWbId(CurrentUser.get().id);
                // Reloads the current user's row by its id, sets its id to the external id and
                // saves it again.
                if (meInTnt != null) {
                    meInTnt.id = CurrentUser.get().getExtId();
                    PersonDataHelper.getInstance().saveOne(meInTnt);
                }
            }
        } catch (IOException e) {
            Logger.error("dalvikvm-T9", "read file Error!", e);

        } catch (Exception e) {
            Logger.error("dalvikvm-T9", "_update in Exception!", e);

        } finally {
            // Always stores updateTime, which is either the value cached at the start or the
            // newest from the file. It then closes the reader and deletes the download; errors
            // here are ignored.
            try {
                Logger.info("dalvikvm-T9", "cacheLastUpdatePersonInfoUpdateTime:" + updateTime);
                Cache.setLastUpdatePersonInfoUpdateTime(updateTime);
                IOUtils.closeQuietly(reader);

                if (file != null && file.exists()) {
                    file.delete();
                }

            } catch (Exception e) {

            }
        }

        Logger.info("dalvikvm-T9", "Load From Server use:" + (System.currentTimeMillis() - s0) + "  result:" + result);

        return result;
    }


    /**
     * Returns epoch milliseconds, or 0 when the string does not match the date-time format.
     */
    private static long parseUpdateTime(String timeStr) {
        long time = 0L;
        try {
            time = DateFormatUtils.getDateTimeFormat().parse(timeStr).getTime();
        } catch (Exception e) {
            Logger.forTag(TAG);
            Logger.error("Parse date error from " + timeStr);
        }

        return time;
    }


}
