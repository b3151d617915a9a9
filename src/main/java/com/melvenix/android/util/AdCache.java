/*
 * Caches ad lists and ad images under an "ads" subdirectory of the image loader's cache, which the
 * static block creates once. Each fetch method hands RequestManager a callback: run makes a
 * synchronous ad-list request and stores the result, either as a JSON file per module or in
 * CommonAdCache, and success then records a refresh stamp in TeamSettings and posts matching
 * CommonAd objects through BusProvider or downloads images. getAdFilePath, cacheAdImage and the
 * "index" branch of fetchAds all use one image path scheme, so their paths match. hasCachedAds and
 * loadCachedAds read back the "<location>_ads.tmp" files.
 */
package com.melvenix.android.util;

import android.text.TextUtils;

import com.welrirex.imagechoose.naming.Md5FileNameGenerator;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.dao.CommonAdCache;
import com.melvenix.android.prefs.TeamSettings;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.network.RequestManager;
import com.melvenix.android.network.exception.AbsException;
import com.dornemex.openaccess.request.CommonAdListRequest;
import com.dornemex.eas.eclite.model.CommonAd;
import com.dornemex.eas.eclite.model.CommonAdList;
import com.dornemex.eas.eclite.ui.image.util.ImageUtils;
import com.dornemex.eas.eclite.ui.util.DateUtils;
import com.galvonex.common.util.FileHelper;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.utils.AdDisplayPolicy;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import ru.truba.touchgallery.integration.GlideCacheFiles;

/**
 * 功能： 广告图片的缓存与读取
 */
public class AdCache {

    /**
     * Absolute path of the ads directory, ending in a file separator so that file names can be
     * appended directly.
     */
    private static final String adCacheDir;

    static {
        // Runs on first use of the class and reads SystemUtils' stored context, so
        // SystemUtils.setContext must already have run; mkdirs does nothing when the directory
        // exists.
        adCacheDir = ImageLoader.getGlideCache(SystemUtils.getContext(), "ads").getAbsolutePath()+ File.separator;
        new File(adCacheDir).mkdirs();
    }

    /**
     * Deletes only plain files directly inside the ads directory and keeps subdirectories and the
     * directory itself; the success and fail callbacks are empty, so the caller learns no result.
     */
    public static void clearCache() {
        RequestManager.request(null, new RequestManager.RequestCallback<Object>() {
            @Override
            public void run(Object o) throws AbsException {
                File adLocalDir = new File(adCacheDir);
                if(adLocalDir.exists() && adLocalDir.isDirectory()) {
                    for(File f : adLocalDir.listFiles()) {
                        if(f.isFile()) {
                            f.delete();
                        }
                    }
                }
            }

            @Override
            public void success(Object o) {

            }

            @Override
            public void fail(Object o, AbsException e) {

            }
        });
    }

    /**
     * Builds the same path that cacheAdImage and the "index" branch of fetchAds write: directory,
     * then the generated name for the URL, then the location with no separator, so for "index" the
     * name is the generated name followed by "index".
     */
    public static String getAdFilePath(String url, String location) {
        String hashUrl = new Md5FileNameGenerator().generate(url);
        return adCacheDir + hashUrl + location;
    }

    /**
     * 检测广告图是否保存过，没有则缓存
     */
    public static void cacheAdImage(final String pictureUrl, final String location){
        //检测有没有下载广告图
        RequestManager.request(null, new RequestManager.RequestCallback<Object>() {
            @Override
            public void run(Object o) throws AbsException {
                String hashUrl = new Md5FileNameGenerator().generate(pictureUrl);
                String localFileName = adCacheDir + hashUrl + location;
                File imgFile = GlideCacheFiles.getCacheFileForUrl(MelvenixApplication.getContext(), pictureUrl);
                // Copies the image loader's cached file only when it exists and no ad copy is
                // present yet; the loader's file is deleted only after copyFile reports success,
                // so a failed copy keeps it.
                if (imgFile != null && imgFile.exists() && !new File(localFileName).exists()) {
                    if (FileUtils2.copyFile(imgFile, new File(localFileName))) {
                        imgFile.delete();
                    }
                }
            }

            @Override
            public void success(Object o) {
            }

            @Override
            public void fail(Object o, AbsException e) {
            }
        });
    }

    /**
     * Writes only the first list as UTF-8 JSON to a file named from that list's module field plus
     * "_ads.tmp", replacing earlier content; a null or empty list writes nothing, and the stream
     * is closed in finally even when opening or writing throws.
     */
    private static void saveAdList(List<CommonAdList> adlist) {
        FileOutputStream outputStream = null;
        if (adlist != null && !adlist.isEmpty()) {
            CommonAdList ad = adlist.get(0);
            try {
                File f = new File(adCacheDir + ad.module + "_ads.tmp");
                outputStream = new FileOutputStream(f);
                String value = new Gson().toJson(ad);
                outputStream.write(value.getBytes("UTF-8"));
            } catch (FileNotFoundException e) {
            } catch (UnsupportedEncodingException e) {
            } catch (IOException e) {
            } finally {
                try {
                    if (outputStream != null) {
                        outputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void fetchAds(final String location) {
        RequestManager.request(null, new RequestManager.RequestCallback<Object>() {
            // Set by run and read by success, so success relies on run having finished first.
            List<CommonAdList> adList;

            @Override
            public void run(Object o) throws AbsException {
                CommonAdListRequest absApi = new CommonAdListRequest(null);
                absApi.location = location;
                // Executes synchronously; a response that is not successful leaves adList null, so
                // success then only updates the refresh stamp.
                NetworkResponse2 result = com.galvonex.networksdk.transport.RequestManager.getInstance().executeSync(absApi);
                if (result.isSuccess()) {
                    adList = (List<CommonAdList>) result.getResult();
                    if( adList != null && !adList.isEmpty()){
                        //if return non-empty ad list, save it to local file.
                        saveAdList(adList);
                    } else {
                        //remove local file, notify the UI with empty ads
                        File adFile = new File(adCacheDir + location + "_ads.tmp");
                        adFile.delete();
                        CommonAd ad = new CommonAd();
                        ad.location = location;
                        BusProvider.postToMainThread(ad);
                    }
                }
            }

            @Override
            public void success(Object data) {
                // Refresh stamp by location: "birthday" stores today's date, "index" stores
                // nothing, and any other non-empty location stores the current time in
                // milliseconds.
                if(!StringUtils2.isEmpty(location)){
                    if ("birthday".equals(location)) {
                        TeamSettings.saveCommonAdsEveryDay(DateUtils.getCurrentDate());
                    } else if(!"index".equals(location)){
                        TeamSettings.saveCommonAdsUpdateTime4Hours(System.currentTimeMillis());
                    }
                }

                if(adList != null && !adList.isEmpty()){
                    CommonAdList ad1 = adList.get(0);
                    if(ad1 != null && ad1.ads != null){
                        for (CommonAd ad2 : ad1.ads) {
                            // Only ads in the first list are scanned. For "index", every matching
                            // ad with a picture URL is downloaded if it is not cached yet, and
                            // nothing is posted; for other locations, only the first matching ad
                            // is posted and the loop stops.
                            if (location.equals(ad2.location)) {

                                if("index".equals(location)) {
                                    String pictureUrl = ad2.pictureUrl;
                                    if(!StringUtils2.isEmpty(pictureUrl)) {
                                        String hashUrl = new Md5FileNameGenerator().generate(pictureUrl);
                                        String localFileName = adCacheDir + hashUrl + location;
                                        if(!new File(localFileName).exists()) {
                                            ImageUtils.downloadImage(ad2.pictureUrl, localFileName);
                                        }
                                    }


                                } else {
                                    BusProvider.postToMainThread(ad2);
                                    break;
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void fail(Object data, AbsException e) {

            }
        });
    }

    /**
     * 下载所有广告
     */
    public static void fetchAllAds(String location) {
        //只有在设定的显示广告的地方才下载广告。
        if(AdDisplayPolicy.shouldShowAd(location)) {
            // Asks for every location with "all" and passes the whole response to CommonAdCache,
            // or null when the list is null or empty.
            RequestManager.request(null, new RequestManager.RequestCallback<Object>() {
                List<CommonAdList> adList;

                @Override
                public void run(Object o) throws AbsException {
                    CommonAdListRequest absApi = new CommonAdListRequest(null);
                    absApi.location = "all";
                    NetworkResponse2 result = com.galvonex.networksdk.transport.RequestManager.getInstance().executeSync(absApi);
                    if (result.isSuccess()) {
                        adList = (List<CommonAdList>) result.getResult();
                        if( adList != null && !adList.isEmpty()){
                            //if return non-empty ad list, save it to the ad cache.
                            CommonAdCache.getInstance().saveAds(adList);
                        } else {
                            CommonAdCache.getInstance().saveAds(null);
                        }
                    }
                }

                @Override
                public void success(Object data) {
                    // The policy helpers choose the stamp: birthday types store today's date,
                    // normal types store the current milliseconds, and other types store none.
                    if(!StringUtils2.isEmpty(location)){
                        if (AdDisplayPolicy.isBirthdayType(location)) {
                            TeamSettings.saveCommonAdsEveryDay(DateUtils.getCurrentDate());
                        } else if(AdDisplayPolicy.isNormalAdType(location)){
                            TeamSettings.saveCommonAdsUpdateTime4Hours(System.currentTimeMillis());
                        }
                    }

                    if(adList != null && !adList.isEmpty()){
                        // Posts every matching ad across all lists; the first list that is null or
                        // has null ads ends the method, so later lists go unscanned.
                        for (int i = 0; i < adList.size(); i++) {
                            CommonAdList ad1 = adList.get(i);
                            if(ad1 != null && ad1.ads != null){
                                for (CommonAd ad2 : ad1.ads) {
                                    if (location.equals(ad2.location)) {
                                        BusProvider.postToMainThread(ad2);
                                    }
                                }
                            } else{
                                return;
                            }
                        }
                    }
                }

                @Override
                public void fail(Object data, AbsException e) {

                }
            });
        }
    }

    /**
     * True only for a non-empty file; an empty file counts as no cache.
     */
    public static boolean hasCachedAds(String location) {
        File adFile = new File(adCacheDir + location + "_ads.tmp");
        return adFile.exists() && adFile.length() > 0;
    }

    public static CommonAdList loadCachedAds(String location) {
        File adFile = new File(adCacheDir + location + "_ads.tmp");
        try {
            // Returns null when the file is missing, empty, unreadable or unparsable, since every
            // exception is caught here.
            if(adFile.exists()) {
                String string = FileHelper.readFileToString(adFile);
                return TextUtils.isEmpty(string) ? null : (CommonAdList) new Gson().fromJson(string, new TypeToken<CommonAdList>(){}.getType());
            }
        } catch(Exception e) {
        }

        return null;
    }

}
