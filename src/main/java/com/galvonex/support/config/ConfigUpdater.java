package com.galvonex.support.config;

import android.os.Environment;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.galvonex.support.prefs.ConfigPrefs;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Description：应用程序的配置文件或资源文件的更新监测工具类
 */
public class ConfigUpdater {
    private static volatile ConfigUpdater instance = null;

    private ConfigUpdater() {

    }

    public static ConfigUpdater getInstance() {
        if (instance == null) {
            synchronized (ConfigUpdater.class) {
                if (instance == null) {
                    instance = new ConfigUpdater();
                }
            }
        }
        return instance;
    }

    /**
     * 请求远程服务器并下载
     */
    private void fetchRemoteConfig() {
        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient.newCall(ConfigJsonRequest.buildRequest())
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {

                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.isSuccessful()) {
                            String jsonString = response.body().string();
                            if (isJsonResponse(jsonString)) {
                                Gson gson = new Gson();
                                ConfigInfo configInfo = null;
                                try {
                                    configInfo = gson.fromJson(jsonString, ConfigInfo.class);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (configInfo != null) {
                                    String version = configInfo.version;
                                    String location = configInfo.location;
                                    //获取到的版本号是否与缓存的版本号不同,是否需要进行存储操作
                                    boolean isChanged = isVersionChanged(version);
                                    if (isChanged) {
                                        //保存缓存信息
                                        ConfigPrefs.setAccessibilityVersion(version);
                                        ConfigPrefs.setAccessibilityLocation(location);
                                        //下载配置文件并保存
                                        downloadConfigFile();
                                    }
                                }
                            }
                        }
                    }
                });
    }

    /**
     * 下载配置文件并保存到SD卡上
     */
    private void downloadConfigFile() {
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = ConfigFileRequest.buildRequest();
        if (request != null) {
            okHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        String jsonString = response.body().string();
                        if (isJsonResponse(jsonString)) {
                            saveConfigFile(jsonString);
                        }
                    }
                }
            });
        }
    }

    /**
     * 判断服务器返回的内容是不是JSON
     */
    private boolean isJsonResponse(String jsonString) {
        if (TextUtils.isEmpty(jsonString) || jsonString.length() < 3) {
            return false;
        }
        String prefix = jsonString.substring(0, 1);
        return prefix.equalsIgnoreCase("{");
    }

    /**
     * 配置文件的存储操作
     */
    private boolean saveConfigFile(String jsonString) throws IOException {
        boolean status = false;
        //准备配置目录
        String saveDir = Environment.getExternalStorageDirectory().getPath() + File.separator + "config";
        File dir = new File(saveDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        //获取缓存的文件名，写入文件
        String location = ConfigPrefs.getAccessibilityLocation();
        if (!TextUtils.isEmpty(location)) {
            File file = new File(saveDir + File.separator + location + ".temp");
            //配置文件
            File configFile = new File(saveDir + File.separator + location);
            if (!isInsideDir(dir, file) || !isInsideDir(dir, configFile)) {
                return false;
            }
            if ((!file.exists() || file.delete()) && (file.createNewFile())) {
                //写入缓存文件
                RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rwd");
                randomAccessFile.write(jsonString.getBytes());
                if (!configFile.exists() || configFile.delete()) {
                    if (file.renameTo(configFile)) {
                        status = true;
                    }
                }
            }
        }
        return status;
    }

    /**
     * 判断文件是否位于指定目录之内
     */
    private boolean isInsideDir(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(dirPath);
    }

    /**
     * 决定是否需要更新配置文件
     */
    private boolean isVersionChanged(String version) {
        boolean isChanged = false;
        if (!TextUtils.isEmpty(version)) {
            String prefsVersion = ConfigPrefs.getAccessibilityVersion();
            if (TextUtils.isEmpty(prefsVersion)) {
                isChanged = true;
            } else {
                //不一致
                if (!prefsVersion.equalsIgnoreCase(version)) {
                    isChanged = true;
                }
            }
        }
        return isChanged;
    }

    public void checkUpdate() {
        //获取远程服务器上的JSON信息，
        //获取配置文件，并保存到SD卡
        //首次缓存版本
        fetchRemoteConfig();
    }
}
