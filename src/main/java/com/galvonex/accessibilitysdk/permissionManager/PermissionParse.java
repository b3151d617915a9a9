/*
 * Loads a permission-guide JSON configuration, preferring a copy in the app's private files
 * directory over the bundled asset, parses it with Gson, and picks the first ROM entry whose
 * version conditions all match values held in PreferenceStore. getManualParseBean drives the flow:
 * openAssetFile supplies the stream, the InputStream overload of handleJsonFileInputStream reads
 * and deserializes it, and the PermissionConfigBean overload walks the permissions and their rom
 * configs, testing each with the list form of isRomConfigValid. The matched entry is built into a
 * PermissionBean and cached in mPermissionBean; while that field stays null, each
 * getManualParseBean call reads and parses the file again.
 */
package com.galvonex.accessibilitysdk.permissionManager;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.galvonex.accessibilitysdk.romutil.LogHelper;
import com.galvonex.accessibilitysdk.romutil.PreferenceStore;
import com.galvonex.accessibilitysdk.romutil.StreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;

/**
 * @file
 * @brief 读取permission_guide.json文件，并解析为对象。
 */
public class PermissionParse {
    /**
     * The same file name is looked up both in getFilesDir() and in assets, so a file placed in the
     * private directory takes precedence over the packaged one.
     */
    private static final String LOCAL_RULE_FILE = "permission_guide.json";
    private static final String BRAND = "ro.product.brand";
    /**
     * Cached result; it stays null if the file is missing or unparsable, or if no rom config
     * matches.
     */
    private PermissionBean mPermissionBean = null;
    /**
     * Used only for getFilesDir and getAssets when opening the configuration.
     */
    private Context mContext;

    public PermissionParse(Context context) {
        mContext = context;
    }

    /**
     * 对解析后的PermissionBean赋值
     */
    private void handleJsonFileInputStream(PermissionBean.PermissionConfigBean permissionConfigBean) {

        // Leaves mPermissionBean unchanged when nothing was deserialized.
        if (permissionConfigBean == null) {
            return;
        }

        // The builder is created once with the config version as its id, so that id goes into
        // whichever entry ends up built.
        PermissionBean.Builder builder = new PermissionBean.Builder().setId(permissionConfigBean.getVersion());
        for (PermissionBean.Permission permission : permissionConfigBean.getPermission()) {

            // Permissions are scanned in file order and their rom configs in list order; the first
            // config whose conditions all hold wins, because the method returns right after
            // building.
            for (PermissionBean.RomConfig romConfig : permission.getRom_config()) {

                String phoneName = romConfig.getPhoneName();
                // A config with an empty versionConfig list passes, since the list check starts
                // from true.
                if (isRomConfigValid(romConfig.getVersionConfig())) {

                    String notificationPackageName = permission.getNotificationPackageName();
                    String notificationActivityName = permission.getNotificationActivityName();
                    String startupPackageName = permission.getStartupPackageName();
                    String startupActivityName = permission.getStartupActivityName();
                    String startupGravity =permission.getStartupGravity();
                    String startupImageView = permission.getStartupImageView();
                    String startupText = permission.getStartupText();


                    // 7: 日历权限
                    String calendarPermissionPackageName = permission.getPackageName(7);
                    String calendarPermissionActivityName = permission.getActivityName(7);
                    String calendarPermissionGravity = permission.getGravity(7);
                    String calendarPermissionImageView = permission.getImageView(7);
                    String calendarPermissionText = permission.getText(7);



                    String notificationGravity =permission.getNotificationGravity();
                    String notificationImageView = permission.getNotificationImageView();
                    String notificationText = permission.getNotificationText();

                    //toast握手
                    String toastWindowPackageName = permission.getToastWindowPackageName();
                    String toastWindowActivityName = permission.getToastWindowActivityName();



                    // Start as empty strings so a missing ScreenLockIntent yields empty
                    // screen-lock fields rather than nulls.
                    String screenLockPackageName = "";
                    String screenLockClassName = "";
                    PermissionBean.ScreenLockIntent screenLockIntent = permission.getScreenLockIntent();
                    if (screenLockIntent != null) {

                        screenLockPackageName = screenLockIntent.getPackageName();
                        screenLockClassName = screenLockIntent.getActivityName();
                    }

                    // Null or empty values become ""; gravity and image view fall back to "buttom"
                    // and "green" instead, so a null startupGravity ends up as "buttom".
                    String notificationPackageNameFinal = TextUtils.isEmpty(notificationPackageName) ? "" : notificationPackageName;
                    String notificationClassNameFinal = TextUtils.isEmpty(notificationActivityName) ? "" : notificationActivityName;
                    String startupPackageNameFinal = TextUtils.isEmpty(startupPackageName) ? "" : startupPackageName;
                    String startupClassNameFinal = TextUtils.isEmpty(startupActivityName) ? "" : startupActivityName;

                    String startupGravityFinal = TextUtils.isEmpty(startupGravity) ? "buttom" : startupGravity;
                    String startupImageViewFinal = TextUtils.isEmpty(startupImageView) ? "green" : startupImageView;
                    String startupTextFinal = TextUtils.isEmpty(startupText) ? "" : startupText;

                    String notificationGravityFinal = TextUtils.isEmpty(notificationGravity) ? "buttom" : notificationGravity;
                    String notificationImageViewFinal = TextUtils.isEmpty(notificationImageView) ? "green" : notificationImageView;
                    String notificationTextFinal = TextUtils.isEmpty(notificationText) ? "" : notificationText;

                    String screenLockPackageNameFinal = TextUtils.isEmpty(screenLockPackageName) ? "" : screenLockPackageName;
                    String screenLockClassNameFinal = TextUtils.isEmpty(screenLockClassName) ? "" : screenLockClassName;

                    String toastWindowPackageNameFinal = TextUtils.isEmpty(toastWindowPackageName) ? "" : toastWindowPackageName;
                    String toastWindowActivityNameFinal = TextUtils.isEmpty(toastWindowActivityName) ? "" : toastWindowActivityName;

                    // Calendar values are passed exactly as returned for index 7, without the
                    // empty-string defaults applied to the other fields.
                    mPermissionBean = builder.setPhoneName(phoneName)
                                    .setStartupPackageName(startupPackageNameFinal)
                                    .setStartupClassName(startupClassNameFinal)
                                    .setStartupGravity(startupGravityFinal)
                                    .setStartupImageView(startupImageViewFinal)
                                    .setStartupText(startupTextFinal)
                                    .setNotificationPackageName(notificationPackageNameFinal)
                                    .setNotificationClassName(notificationClassNameFinal)

                                    .setNotificationGravity(notificationGravityFinal)
                                    .setNotificationImageView(notificationImageViewFinal)
                                    .setNotificationText(notificationTextFinal)

                                    .setScreenLockPackageName(screenLockPackageNameFinal)
                                    .setScreenLockClassName(screenLockClassNameFinal)
                                    .setToastWindowPackageName(toastWindowPackageNameFinal)
                                    .setToastWindowClassName(toastWindowActivityNameFinal)

                                    .setCalendarPackageName(calendarPermissionPackageName)
                                    .setCalendarClassName(calendarPermissionActivityName)
                                    .setCalendarGravity(calendarPermissionGravity)
                                    .setCalendarImageView(calendarPermissionImageView)
                                    .setCalendarText(calendarPermissionText)

                                    .build();
                    // Stops at the first match; later rom configs and permissions are not
                    // examined.
                    return;

                }
            }
        }
    }

    /**
     * 解析json文件
     */
    private void handleJsonFileInputStream(InputStream inputStream) throws IOException, JsonSyntaxException {

        // The whole stream is read into a string first; if it comes back empty, parsing is skipped
        // and mPermissionBean stays as it was.
        String json = StreamUtils.readToString(inputStream);

        //解析本地的配置档
        if (!TextUtils.isEmpty(json)) {
            Gson gson = new Gson();

            // Malformed JSON throws JsonSyntaxException, which propagates to parseLocalJsonFile
            // and is caught there.
            PermissionBean.PermissionConfigBean permissionConfigBean = gson.fromJson(json, PermissionBean.PermissionConfigBean.class);

            //将解析后的json赋值到对应的bean中
            handleJsonFileInputStream(permissionConfigBean);
        }
    }

    /**
     * 获取配置档的比价结果
     */
    private boolean isRomConfigValid(String romClass, String romConfig) {

        // Exact test: fails when the key or the expected value is empty, or when PreferenceStore
        // has no non-empty value under the key; otherwise compares ignoring case, so a stored
        // "ABC" matches an expected "abc".
        if (TextUtils.isEmpty(romClass)) {
            return false;
        }

        if (TextUtils.isEmpty(romConfig)) {
            return false;
        }

        String RomKey = PreferenceStore.get(romClass, "");

        if (TextUtils.isEmpty(RomKey)) {
            return false;
        }

        LogHelper.logMessage("romClass: " + romClass + " RomKey: " + RomKey + " romConfig: " + romConfig);

        return RomKey.equalsIgnoreCase(romConfig);
    }

    /**
     * 获取配置档的比价结果,只要RomKey中包含就满足条件
     */
    private boolean isRomConfigValidByContain(String romClass, String romConfig) {

        // Substring test with the same empty checks as the exact test, but case-sensitive: a
        // stored "V12.5" with containValue "12" passes, while containValue "v12" does not.
        if (TextUtils.isEmpty(romClass)) {
            return false;
        }

        if (TextUtils.isEmpty(romConfig)) {
            return false;
        }

        String RomKey = PreferenceStore.get(romClass, "");

        if (TextUtils.isEmpty(RomKey)) {
            return false;
        }

        LogHelper.logMessage("romClass: " + romClass + " RomKey: " + RomKey + " romConfig: " + romConfig);

        return RomKey.contains(romConfig);
    }

    /**
     * Combines the conditions with AND: each entry uses the substring test when containValue is
     * set and the exact test otherwise, and the loop stops at the first failure. An empty list
     * returns true.
     */
    private boolean isRomConfigValid(List<PermissionBean.VersionConfig> versionConfigs) {
        boolean isRomConfigValid = true;
        for (PermissionBean.VersionConfig versionConfig : versionConfigs) {
            String key = versionConfig.getKey();
            String value = versionConfig.getValue();
            String containValue = versionConfig.getContainValue();

            if (TextUtils.isEmpty(containValue)) {
                if (!isRomConfigValid(key, value)) {
                    isRomConfigValid = false;
                    break;
                }
            } else {
                //包含要求
                if (!isRomConfigValidByContain(key, containValue)) {
                    isRomConfigValid = false;
                    break;
                }

            }

        }
        return isRomConfigValid;
    }

    /**
     * 获取应用私有目录中的配档，若无则用assets中的
     */
    private InputStream openAssetFile() {
        InputStream inputStream = null;
        // The private copy is tried first; if it exists but cannot be opened, the exception is
        // swallowed and the asset is used.
        final File ruleFile = new File(mContext.getFilesDir(), LOCAL_RULE_FILE);

        if (ruleFile.exists()) {
            try {
                inputStream = new FileInputStream(ruleFile);
            } catch (Exception e) {

            }

            if (inputStream != null) {
                return inputStream;
            }
        }

        try {
            // If the asset cannot be opened either, the stack trace is printed and null is
            // returned.
            inputStream = mContext.getAssets().open(LOCAL_RULE_FILE);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return inputStream;
    }

    /**
     * Returns false when reading or parsing throws and true otherwise; the stream is closed in
     * finally either way, and errors from close are ignored.
     */
    private boolean parseLocalJsonFile() {
        InputStream inputStream = null;
        try {
            inputStream = openAssetFile();
            handleJsonFileInputStream(inputStream);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (inputStream != null)
                try {
                    inputStream.close();
                } catch (IOException e) {

                }
        }
        return true;
    }

    public PermissionBean getManualParseBean() {
        // The boolean from parseLocalJsonFile is ignored, so callers see a failure only as a null
        // return.
        if (mPermissionBean == null)
            parseLocalJsonFile();
        return mPermissionBean;
    }
}
