package com.galvonex.accessibilitysdk.accessibilityManager;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.galvonex.accessibilitysdk.romutil.StreamUtils;
import com.galvonex.accessibilitysdk.romutil.PreferenceStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.json.JSONException;

public class AccessibilityParse {
	private Context mContext = null;
	// 本地规则文件夹
	private static final String LOCAL_RULE_FOLDER = "config";

	// 本地规则文件名称
	private static final String LOCAL_RULE_FILE = "permission_open.json";

	private static final String BRAND = "ro.product.brand";

	public AccessibilityParse(Context context) {
		mContext = context;
	}

	private AccessibilityBean mAccessibilityBean = null;

	private void handleJsonFileInputStream(AccessibilityBean.AccessibilityConfigBean fileBean) {
		if (fileBean == null) {
			return;
		}

		AccessibilityBean.Builder builder = new AccessibilityBean.Builder()
				.setId(fileBean.getVersion());
		if (fileBean.getContent() == null) {
			return;
		}

		for (AccessibilityBean.Content content : fileBean.getContent()) {
			if (content == null) {
				continue;
			}

			for (AccessibilityBean.RomConfig romConfig : content
					.getRom_config()) {
				String phoneName = romConfig.getPhoneName();
				// Rom 配置是否符合
				if (isRomConfigValid(romConfig.getVersionConfig())) {
					if (content.getPermission() != null) {
						mAccessibilityBean = builder
								.setPhoneName(phoneName)
								.setPermissionList(content.getPermission())
								.build();
					}
					return;
				}
			}
		}

	}

	/**
	 * 处理 json文件 InputStream
	 * 
	 * @param inputStream
	 * @throws IOException
	 * @throws JSONException
	 */
	private void handleJsonFileInputStream(InputStream inputStream)
			throws IOException, JSONException {
		String jsonString = StreamUtils.readToString(inputStream);
		if (TextUtils.isEmpty(jsonString)) {
			return;
		}
		Gson gson = new Gson();
		handleJsonFileInputStream(gson.fromJson(jsonString, AccessibilityBean.AccessibilityConfigBean.class));
	}

	/**
	 * 判断本地与权限Rom配置是否符合
	 * 
	 * @param k
	 * @param v
	 * @return
	 */
	private boolean isRomConfigValid(String k, String v) {
		if (TextUtils.isEmpty(k) || TextUtils.isEmpty(v)) {
			return false;
		}

		String romValue = PreferenceStore.get(k, "");
		if (TextUtils.isEmpty(romValue)) {
			return false;
		}

		if (romValue.equalsIgnoreCase(v)) {
			return true;
		}

		return false;
	}

	/**
	 * 判断本地与权限Rom配置是否符合
	 * 
	 * @param list
	 * @return
	 */
	private boolean isRomConfigValid(List<AccessibilityBean.VersionConfig> list) {
		for (AccessibilityBean.VersionConfig versionConfig : list) {
			if (!isRomConfigValid(versionConfig.getKey(),
					versionConfig.getValue())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 打开本地文件输入流
	 * 
	 * 优先级为 应用私有目录 > 基础配置文件（ 应用私有目录/config/permission_open ） > 内置配置规则
	 * 
	 * @return
	 */
	private InputStream openRuleFile() {
		File downloadRuleFile = new File(mContext.getFilesDir(),
				LOCAL_RULE_FILE);
		FileInputStream fileInputStream = null;

		// 尝试打开应用私有目录下的特定文件来进行处理
		if (downloadRuleFile != null && downloadRuleFile.exists()) {
			try {
				fileInputStream = new FileInputStream(downloadRuleFile);
			} catch (Exception e) {
			}
			if (fileInputStream != null) {
				return fileInputStream;
			}
		}

		File configFile = new File(mContext.getFilesDir()
				.getPath()
				+ File.separator
				+ LOCAL_RULE_FOLDER
				+ File.separator + LOCAL_RULE_FILE);
		if (configFile != null && configFile.exists()) {
			try {
				fileInputStream = new FileInputStream(configFile);
			} catch (Exception e) {
			}
			if (fileInputStream != null) {
				return fileInputStream;
			}
		}

		InputStream inputStream = null;
		try {
			inputStream = mContext.getAssets().open(LOCAL_RULE_FILE);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return inputStream;
	}

	/**
	 * 解析本地Json配置文件成Bean
	 * @return
	 */
	private boolean parseLocalJsonFile() {
		InputStream inputStream = null;
		boolean isParseSuccess = false;

		try {
			inputStream = openRuleFile();
			handleJsonFileInputStream(inputStream);
			isParseSuccess = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return isParseSuccess;
	}

	public AccessibilityBean getAccessibilityParseBean() {
		if (mAccessibilityBean == null) {
			parseLocalJsonFile();
		}
		return mAccessibilityBean;
	}
}
