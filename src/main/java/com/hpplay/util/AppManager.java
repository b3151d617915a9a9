/*
 * Tracks, through one shared instance, which apps a remote device has installed and which apps can
 * be downloaded, and triggers downloads on the device. loadRemoteApps queries the device's remote
 * port and fills the list that checkAppInstalled reads; getApkList fetches and caches the
 * downloadable list. loadApkListAsync runs both on a new thread via ApkListTask, which then calls
 * downloadApp to queue a DownloadTask on ThreadPoolManager.
 */
package com.hpplay.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.hpplay.model.ApkInfo;
import com.hpplay.model.AppInfo;
import com.hpplay.model.DeviceInfo2;
import com.hpplay.thread.ThreadPoolManager;

public class AppManager {

	private static AppManager instance;

	public static boolean enabled = false;

	public static int currentIndex = -1;

	// 远程设备已安装的应用
	private List<AppInfo> apps = null;
	// 可下载的应用列表
	private List<ApkInfo> apkList = null;
	private ArrayList<DeviceInfo2> queue = new ArrayList<DeviceInfo2>();

	// 返回0: 无数据, 1: 未安装, 2: 已安装
	public int checkAppInstalled(String packageName, int type) {
		if (SystemUtil.isRunning)
			return 0;
		if (apps == null)
			return 0;

		Logger.debug("HpplayLinkUtil", type + "~~~~~~~~~~~~~" + packageName);
		for (int i = 0; i < apps.size(); i++) {
			AppInfo appInfo = apps.get(i);
			if (appInfo.getPackageName().contains(packageName)) {
				Logger.debug("~~~~~isContainsApp~~~~~", "---isContainsApp---");
				return 2;
			} else {
				Logger.debug("~~~~~isContainsApp~~~~~", "Not---isContainsApp---");
			}
		}
		// Reached with no match: an empty list, as left by a failed or skipped load, gives 0,
		// otherwise 1.
		return apps.isEmpty() ? 0 : 1;
	}

	/**
	 * Null input or a JSON error yields what was parsed so far: if the third entry lacks type, the
	 * first two are returned.
	 */
	private List<ApkInfo> parseApkList(String jsonStr) {
		List<ApkInfo> list = new ArrayList<ApkInfo>();
		if (jsonStr != null) {
			try {
				JSONObject json = new JSONObject(jsonStr);
				JSONArray jsonArray = (JSONArray) json.get("list");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject temp = (JSONObject) jsonArray.get(i);
					ApkInfo apkInfo = new ApkInfo();
					apkInfo.setPackageName(temp.getString("package_name"));
					apkInfo.setUrl(temp.getString("url"));
					apkInfo.setActivity(temp.getString("activity"));
					apkInfo.setVersionCode(temp.getInt("version_code"));
					apkInfo.setIcon(temp.getString("package_icon"));
					apkInfo.setType(temp.getInt("type"));
					list.add(apkInfo);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * Creates the shared instance on first call and returns the same one afterwards.
	 */
	public static AppManager getInstance() {
		if (instance == null)
			instance = new AppManager();
		return instance;
	}

	public synchronized void removeApp(int index) {
		try {
			// remove(int) shifts later entries down; an out-of-range index is caught and printed,
			// leaving the list unchanged.
			queue.remove(index);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void loadApkListAsync(final Context context, final DeviceInfo2 deviceInfo) {
		if (context == null || !SystemUtil.isRunning)
			return;
		new Thread(new ApkListTask(this,context,deviceInfo)).start();
	}
	
	public void downloadApp(Context context,DeviceInfo2 deviceInfo,String packag,String activ){
		// No callback and result code 0 are passed, so the DownloadTask's result is dropped after
		// it runs.
		ThreadPoolManager.execute(new DownloadTask(this,null,0,deviceInfo, packag, activ, context));
	}

	public List<ApkInfo> getApkList(Context context){
		// Only a non-empty result is cached, so an empty or failed fetch is retried on the next
		// call.
		if (apkList != null)
			return apkList;
		String url = "http://api.cast-vendor.example/?a=lebo_apk";
		if (Logger.isEnabled()){
			url = "http://api.cast-vendor.example:8088/?a=lebo_apk";
		}
		List<ApkInfo> list = parseApkList(HttpUtil.httpPost(context, url));
		if (!list.isEmpty())
			apkList = list;
		return list;
	}

	public ArrayList<DeviceInfo2> getQueue() {
		return queue;
	}

	// 获取远程设备已安装的应用列表
	public synchronized void loadRemoteApps(Context context, DeviceInfo2 deviceInfo) {
		// The list is replaced before any check, so a null device, a remote port below 1 or a
		// failed request leaves it empty and checkAppInstalled returns 0.
		apps = new ArrayList<AppInfo>();
		if (deviceInfo == null)
			return;
		if (deviceInfo.getRemotePort() < 1){
			return;
		}
		String reqUrl = "http://" + deviceInfo.getHost() + ":" + deviceInfo.getRemotePort() +
				"/www.cast-vendor.example/tv/app/SearchInst?callback=123";
		String result = HttpUtil.httpGet(context, reqUrl);
		// With callback=123 the reply reads 123(...), so the substring drops four leading
		// characters and the closing parenthesis.
		if (result != null){
			// 去掉JSONP回调的包裹
			String jsonStr = result.substring(4, result.length() - 1);
			try {
				JSONObject json = new JSONObject(jsonStr);
				JSONArray jsonArray = (JSONArray) json.get("apps");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject temp = (JSONObject) jsonArray.get(i);
					AppInfo appInfo = new AppInfo();
					appInfo.setPackageName(temp.getString("package"));
					appInfo.setVersion(temp.getInt("ver"));
					appInfo.setUser(temp.getString("usr"));
					appInfo.setFlag(temp.getString("flag"));
					appInfo.setIcon(temp.getString("icon"));
					apps.add(appInfo);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
