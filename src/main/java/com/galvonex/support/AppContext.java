package com.galvonex.support;

import android.content.Context;

import com.galvonex.support.config.ConfigUpdater;
import com.galvonex.support.helper.DownloadHelper;
import com.galvonex.support.prefs.ConfigPrefs;

/**
 * 应用程序全局的上下文对象
 */

public class AppContext {
    private static volatile AppContext instance = null;
    private Context mApplicationContext = null;

    private AppContext() {
    }

    public static AppContext getInstance() {
        if (instance == null) {
            synchronized (AppContext.class) {
                if (instance == null) {
                    instance = new AppContext();
                }
            }
        }
        return instance;
    }

    public DownloadHelper getDownloadHelper() {
        return DownloadHelper.getInstance();
    }

    public ConfigUpdater getConfigUpdater() {
        return ConfigUpdater.getInstance();
    }

    public com.galvonex.support.download.DownloadManager getDownloadManager() {
        return com.galvonex.support.download.DownloadManager.getInstance();
    }

    public void init(Context context) {
        mApplicationContext = context;
        //准备好存储管理工具类
        ConfigPrefs.init();
    }

    public Context getApplicationContext() {
        return mApplicationContext;
    }
}
