/*
 * Locates hybrid web-app zip packages on disk and in the app's assets and reads their metadata.
 * Downloaded zips live in a per-user cache folder under names of the form
 * env_appId_version_channel, which getZipPath builds and listDownloadedApps parses back; bundled
 * zips sit under assets/hybrid as appId_version.zip, and copyAssetHybridApp copies them into that
 * folder under the same naming. buildHybridAppInfo and readAssetConfig open a zip's conf.txt to
 * fill in the package's server path, first page and routers.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.utils;

import android.content.res.AssetManager;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.prefs.TeamSettings;
import com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.entity.HybridSpItem;
import com.melvenix.android.domain.AppPackageInfo;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.xuntong.lightapp.runtime.sa.common.storage.AssetFileHelper;
import com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.WebAppManager;
import com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.entity.AssetConfigEntity;
import com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.entity.HybridZipDetail;
import com.galvonex.utils.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.io.ZipInputStream;
import net.lingala.zip4j.model.FileHeader;

/**
 * 获取app的本地路径
 */

public class AppPathUtils {
    /**
     * 根据数据组装为AppPackageInfo
     *
     * @param appId      app的id
     * @param assetAppVo 下载的app格式信息
     */
    public static AppPackageInfo buildHybridAppInfo(String appId, HybridZipDetail assetAppVo) {
        // The path is derived, not checked, so the zip may not exist; readAssetConfig then returns
        // null and only the basic fields below are set.
        String zipPath = getZipPath(appId, assetAppVo.getVersion(), assetAppVo.getChannel());
        AppPackageInfo appPackageInfo = new AppPackageInfo();
        appPackageInfo.setAppId(appId);
        appPackageInfo.setVersion(assetAppVo.getVersion());
        appPackageInfo.setChannel(assetAppVo.getChannel());
        appPackageInfo.setDownload(true);
        // Marks the package as a downloaded zip rather than one read from assets, with an empty
        // download URL.
        appPackageInfo.setAssert(false);
        appPackageInfo.setDownloadUrl("");
        appPackageInfo.setEnv(assetAppVo.getEnvType());
        appPackageInfo.setZipPath(zipPath);

        AssetConfigEntity assetConfigEntity = readAssetConfig(zipPath);
        if (assetConfigEntity != null) {
            appPackageInfo.setBaseServerPath(assetConfigEntity.getInterceptPath());
            appPackageInfo.setFirstLoadUrl(assetConfigEntity.getAppIndex());
            if (assetConfigEntity.getRouters() != null) {
                // Routers are stored as a JSON string built with the null-keeping Gson, so null
                // entries survive as explicit nulls.
                appPackageInfo.setRouters(ConfigUtils.getSerializeNullsGson().toJson(assetConfigEntity.getRouters()));
            }
        }
        return appPackageInfo;
    }

    /**
     * 复制打包在assets里面的hybrid包
     *
     * @param appId    应用ID
     * @param version  版本号
     * @param tag      渠道
     * @return 是否复制成功
     */
    public static boolean copyAssetHybridApp(String appId, Integer version, Integer tag) {
        boolean result = false;
        AssetFileHelper assetFileHelper = new AssetFileHelper(MelvenixApplication.getContext());

        String appzip = getHybridDownloadDir();
        try {
            // Uses the same env_appId_version_tag name as getZipPath, so a copied asset is found
            // where downloads are looked up; for example app a1, version 3, tag 2 gives
            // <env>_a1_3_2.
            String assetZipPath = WebAppManager.getInstance().getEnv().name() + "_" + appId + "_" + version
                    + "_" + tag;
            File copyFileForPre = new File(appzip + assetZipPath);
            File downDir = new File(appzip);
            if (!downDir.exists()) {
                assetFileHelper.ensureDirectory(downDir);
            }
            //assets目录文件
            String assetFileName = "hybrid" + File.separator + appId + "_" + version + ".zip";
            // An existing copy is kept and the method still returns true, so running it again
            // never overwrites a zip already in place.
            if (!copyFileForPre.exists()) {
                assetFileHelper.copyAsset(assetFileName, copyFileForPre.getAbsolutePath());
            }
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
            Logger.error("hybrid", "copyAssetFileHybridApp:IOException " + e.getMessage());
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            Logger.error("hybrid", "copyAssetFileHybridApp:JsonSyntaxException " + e.getMessage());
        }
        return result;
    }

    private static String getUserDirName() {
        // Scopes downloads per user; a null or empty open_eid falls back to a shared "default"
        // folder.
        String dirName = TextUtils.isEmpty(CurrentUser.get().open_eid) ? "default" : CurrentUser.get().open_eid;
        return dirName + File.separator;
    }

    /**
     * A cached zip may be opened when it is the version and channel last fetched, or when no fetch
     * has succeeded yet.
     */
    public static boolean isZipUsable(String appId, Integer version, Integer channel) {
        HybridSpItem item = TeamSettings.getHybridAppItem(appId);
        if (item.version == -1) {
            return true;
        }
        // With a recorded fetch, a null version or channel is never usable; for example stored 3/2
        // accepts only version 3 with channel 2.
        return version != null && channel != null && version == item.version && channel == item.channel;
    }

    /**
     * 获取下载包存放文件夹
     */
    public static String getHybridDownloadDir() {
        // Gives <cache>/HybridApp/<open_eid or default>/hybridDownload/ with a trailing separator,
        // so callers append a file name directly.
        return StorageUtil.getCacheDirectory(MelvenixApplication.getContext(), "HybridApp").getAbsolutePath() + File.separator + getUserDirName() + "hybridDownload" + File.separator;
    }

    /**
     * 获取zip文件路径
     */
    public static String getZipPath(String appId, Integer version, Integer channel) {
        return getHybridDownloadDir() + WebAppManager.getInstance().getEnv().name() + "_" + appId + "_" + version + "_" + channel;
    }

    /**
     * 查询下载目录下的app文件信息，返回HybridZipDetail 集合
     *
     * @return HybridZipDetail List
     */
    public static List<HybridZipDetail> listDownloadedApps(@NonNull String appId, @NonNull String envType) {

        List<HybridZipDetail> detailList = new ArrayList<>();

        String downloadDir = getHybridDownloadDir();

        File file = new File(downloadDir);
        // A missing or non-directory download folder yields an empty list, not null.
        if (!file.exists() || !file.isDirectory()) {
            return detailList;
        }
        String[] filelists = file.list();
        if (filelists == null) {
            return detailList;
        }
        //格式：（envType）_（appId）_（version）_（channel）
        for (String filename : filelists) {
            //略过带后缀名的文件和其他app的文件
            if (filename.lastIndexOf(".") != -1 || !filename.startsWith(envType + "_" + appId + "_")) {
                continue;
            }
            HybridZipDetail data = new HybridZipDetail();
            // A name such as <env>_a1_3_2 splits into four parts, giving version 3 from index 2
            // and channel 2 from index 3; names with fewer parts are skipped.
            String[] fileStr = filename.split("_");
            if (fileStr.length < 4) {
                continue;
            }
            data.setEnvType(envType);
            data.setAppId(appId);
            data.setFilePath(downloadDir + filename);
            try {
                data.setVersion(Integer.valueOf(fileStr[2]));
                data.setChannel(Integer.valueOf(fileStr[3]));
                detailList.add(data);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

        }

        // The order comes from HybridZipDetail's own comparison, not from the file listing order.
        Collections.sort(detailList);
        return detailList;
    }

    /**
     * 获取assets目录下的app为一个 HybridZipDetail 实体
     *
     * @return HybridZipDetail
     */
    public static HybridZipDetail findAssetApp(String appId) {
        HybridZipDetail zipFileVo = null;

        AssetManager assetManager = MelvenixApplication.getContext().getAssets();
        try {
            // Returns the first asset file starting with appId_ that has a version part, or null
            // if none matches or the listing fails.
            String[] assetLists = assetManager.list("hybrid");
            if (assetLists == null) {
                return zipFileVo;
            }
            for (String fileName : assetLists) {
                if (fileName == null || !fileName.startsWith(appId + "_")) {
                    continue;
                }
                String fileNamePre = fileName;
                // Only the last extension is cut, so a1_3.zip becomes a1_3 and splits into the
                // appId and version 3.
                if (fileNamePre.lastIndexOf(".") != -1) {
                    fileNamePre = fileName.substring(0, fileName.lastIndexOf("."));
                }
                //格式：appId_version.zip
                String[] fileStr = fileNamePre.split("_");
                if (fileStr.length > 1) {
                    zipFileVo = new HybridZipDetail();
                    zipFileVo.setAppId(appId);
                    zipFileVo.setEnvType(WebAppManager.getInstance().getEnv().name());
                    zipFileVo.setFilePath("hybrid" + File.separator + fileName);
                    try {
                        // A non-numeric version is logged and left unset, yet the detail is still
                        // returned.
                        zipFileVo.setVersion(Integer.valueOf(fileStr[1]));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    // Bundled packages are always given channel 2.
                    zipFileVo.setChannel(2);
                    return zipFileVo;

                } else {
                    continue;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            Logger.error("hybrid", "getZipFiles:IOException " + e.getMessage());
        }
        return zipFileVo;
    }


    public static AssetConfigEntity readAssetConfig(String zipPath) {
        AssetConfigEntity assetConfigEntity = null;
        File copyFileForPre = new File(zipPath);
        try {
            if (copyFileForPre.exists()) {
                ZipFile zipFile = new ZipFile(copyFileForPre);
                // Reads conf.txt as UTF-8 JSON; a missing zip, a zip error or malformed JSON
                // leaves the result null.
                FileHeader fileHeader = zipFile.getFileHeader("conf.txt");
                ZipInputStream zipInputStream = zipFile.getInputStream(fileHeader);
                AssetFileHelper assetFileHelper = new AssetFileHelper(MelvenixApplication.getContext());
                String configJson = assetFileHelper.readStream(zipInputStream, "utf-8");
                Gson gson = ConfigUtils.getSerializeNullsGson();
                assetConfigEntity = gson.fromJson(configJson, AssetConfigEntity.class);
                if (assetConfigEntity != null) {
                    // Records the absolute path so the entity names the zip it came from.
                    assetConfigEntity.setZipPath(copyFileForPre.getAbsolutePath());
                }
            }
        } catch (ZipException e) {
            e.printStackTrace();
            Logger.error("hybrid", "copyAssetFileHybridApp:ZipException " + e.getMessage());
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            Logger.error("hybrid", "copyAssetFileHybridApp:JsonSyntaxException " + e.getMessage());
        }
        return assetConfigEntity;
    }

}
