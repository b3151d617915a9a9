/*
 * Downloads a line-based JSON person file from the server and imports it into the PersonCacheDao
 * cache. importFromServer calls downloadContactFile, parses each line with a custom deserializer,
 * saves rows that have a default phone in batches, and tracks the highest update time found on
 * metadata lines. Once the whole file is read, that time is stored with
 * UserPrefs.setContactExtFriendUpdateTime. The temp file is deleted in finally. One shared
 * instance comes from getInstance.
 */
package com.galvonex.contact.helper;

import android.content.ContentValues;
import android.text.TextUtils;

import com.google.gson.GsonBuilder;
import com.hqy.yzj.R;
import com.melvenix.android.dao.PersonCacheDao;
import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.util.FileUtils2;
import com.melvenix.android.util.SystemUtils;
import com.dornemex.eas.eclite.common.AppPaths;
import com.dornemex.eas.eclite.ui.util.DfineAction;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.contact.domain.ContactExtPersons;
import com.galvonex.contact.domain.ContactExtPersonsDeserializer;
import com.galvonex.contact.request.DownloadPersonInfoRequest;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.utils.DateFormatUtils;
import com.galvonex.utils.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.io.IOUtils;

/**
 * 非组织人员增量更新
 */
public class ExtraPersonImporter {
	/**
	 * Rows are saved once more than this many are collected, so a full batch holds 3501.
	 */
	private static int batchSize = 3500;
	private String fileName = "xtContactExtP.ry";

	private ExtraPersonImporter() {
	}

	private void saveContacts(List<ContentValues> contacts, boolean isUpadte) {
		PersonCacheDao.getInstance().bulkSave(contacts, isUpadte);
	}

	/**
	 * 从服务器端下载文件
	 */
	private File downloadContactFile() {
		final String classTag = "dalvikvm-ExtraPersonFromContact";

		Logger.i(classTag, "开始下载手机联系人");

		// The request sends the update time read from UserPrefs, not the minUpdateTime argument of
		// importFromServer, and targets the temp file path.
		DownloadPersonInfoRequest request = new DownloadPersonInfoRequest();
        request.setParams(UserPrefs.getContactExtFriendUpdateTime());
		request.setTargetFilePath(AppPaths.tempDir + fileName);

		NetworkResponse2 response = RequestManager.getInstance().executeSync(request);

		File dataFile = null;

		if (response.isSuccess()) {
			dataFile = (File) response.getResult();
			return dataFile;
		} else {
			Logger.e(classTag, "下载通讯录文件失败:(" + response.getError().getErrorCode() + ")" + response.getError().getErrorMessage());
			return null;
		}
	}

	/**
	 * Returns epoch milliseconds, or 0 on any failure such as null or a bad format.
	 */
	private long parseUpdateTime(String str) {
		long time = 0;
		try {
			DateFormat dateFormat = DateFormatUtils.getDateFormat();
			Date newUpdateTime = dateFormat.parse(str);
			time = newUpdateTime.getTime();
		} catch (Exception e) {
		}
		return time;
	}

	public boolean importFromServer(String minUpdateTime) {
		final String classTag = "dalvikvm-ExtraPersonFromContact";
		long t1 = System.currentTimeMillis();
		FileInputStream input = null;
		BufferedReader in = null;
		boolean rtn = false;
		try {
			Logger.i(classTag, "updateTime:" + minUpdateTime + "   " + "开始下载服务器端文件...");
			boolean isUpate = true;
			int count = PersonCacheDao.getInstance().getCount();
			// Rows are plainly inserted only when no update time is known and the cache is empty;
			// otherwise bulkSave runs in update mode.
			if (TextUtils.isEmpty(minUpdateTime) && count == 0) {// 没有数据，直接插入
				isUpate = false;
				Logger.i(classTag, "本地没有数据，将直接插入");
			}
			File dataFile = downloadContactFile();

			if (dataFile == null) {
				Logger.i(classTag, "下载服务器端文件失败...");
				return false;
			}
			Logger.i(classTag, "下载服务器端文件成功..." + "文件大小：" + FileUtils2.formatFileSize(dataFile.length()));

			input = new FileInputStream(dataFile);
			in = new BufferedReader(new InputStreamReader(input));
			String line = null;
			int size = 0;
			GsonBuilder g = new GsonBuilder();
			g.registerTypeAdapter(ContactExtPersons.class, new ContactExtPersonsDeserializer());
			List<ContentValues> contacts = new LinkedList<ContentValues>();
			long maxUpdateTime = 0;
			String tempMacUpdateTime = minUpdateTime;
			while ((line = in.readLine()) != null) {
				// With the flag off the method returns true at once: the pending batch is not
				// saved and no update time is stored, though finally still runs.
				if (!DfineAction.enabledFlag)
					return true;

				if (!StringUtils2.isBlank(line)) {
					// any processed line counts as data received
					rtn = true;
					try {
						ContactExtPersons cep = g.create().fromJson(line, ContactExtPersons.class);
						// Lines without a default phone carry metadata, either an update time or a
						// count, and are never saved.
						if (!TextUtils.isEmpty(cep.defaultPhone)) {
							contacts.add(cep.toCotentValues(false));
						} else {
							if (!TextUtils.isEmpty(cep.updateTime)) {
								String upStr = cep.updateTime;
								long curUpTime = parseUpdateTime(upStr);
								// Keeps the running maximum. With the max at 1000 ms, a time of
								// 900 restores the previous string and 1200 replaces it. An
								// unparseable time gives 0, so the previous string, initially
								// minUpdateTime, stays.
								if (maxUpdateTime >= curUpTime) {
									upStr = tempMacUpdateTime;
									curUpTime = maxUpdateTime;
								}
								tempMacUpdateTime = upStr;
								maxUpdateTime = curUpTime;
								Logger.i(classTag, "服务端文件更新时间   updateTime:" + upStr);
							} else if (!TextUtils.isEmpty(String.valueOf(cep.count))) {
								Logger.i(classTag, "服务端文件数量   count:" + cep.count);
							}
							continue;
						}
					} catch (Exception e) {
						e.printStackTrace();
						continue;
					}

					size++;
					// At 3501 rows the batch is saved, a new list is started and the thread pauses
					// 50 ms.
					if (size > batchSize) {
						Logger.i(classTag, "数量大于3500，开始入库" + size);
						saveContacts(contacts, isUpate);
						contacts = new LinkedList<ContentValues>();
						Logger.i(classTag, "数量大于3500，入库结束");
						size = 0;
						try {
							Thread.sleep(50);
						} catch (Exception e) {
						}
					}
				}
			}

			if (size > 0) {
				Logger.i(classTag, "数量少于3500，开始入库 " + size);
				saveContacts(contacts, isUpate);
				Logger.i(classTag, "数量少于3500，入库结束 " + size);
			}

			UserPrefs.setContactExtFriendUpdateTime(tempMacUpdateTime);
		} catch (IOException e) {
			Logger.e(classTag, SystemUtils.getString2(R.string.read_file_success), e);
		} catch (Exception e) {
			Logger.e(classTag, SystemUtils.getString2(R.string.update_exception), e);
		} finally {
			try {
				IOUtils.closeQuietly(input);
				IOUtils.closeQuietly(in);
				// Deleted on every exit from the try block, including the early returns.
				File file = new File(AppPaths.tempDir + fileName);
				if (file.exists()) {
					file.delete();
				}
			} catch (Exception e) {
			}
		}

		long t2 = System.currentTimeMillis();
		Logger.i(classTag, "本次服务端加载总共花费" + (t2 - t1) + "  rtn:" + rtn);

		return rtn;
	}

	private static ExtraPersonImporter instance = null;

	public static ExtraPersonImporter getInstance() {
		if (instance == null) {
			instance = new ExtraPersonImporter();
		}
		return instance;
	}
}
