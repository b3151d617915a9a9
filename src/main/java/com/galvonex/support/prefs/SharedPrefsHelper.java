package com.galvonex.support.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.galvonex.support.AppContext;

/**
 * Description：数据缓存
 */
public class SharedPrefsHelper {
    private static SharedPreferences sharedPrefs;

    public SharedPrefsHelper() {
        sharedPrefs = getPreferences();
    }

    private SharedPreferences getPreferences() {
        return openPreferences(AppContext.getInstance().getApplicationContext());
    }

    private SharedPreferences openPreferences(Context context) {
        if (null == context) {
            return null;
        }
        //API VERSION
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return context.getSharedPreferences("downloadpreference", Context.MODE_MULTI_PROCESS);
        } else {
            return context.getSharedPreferences("downloadpreference", Context.MODE_PRIVATE);
        }
    }

    public SharedPreferences.Editor edit() {
        return sharedPrefs.edit();
    }

    public String getString(String key, String defValue) {
        //每次重新获取SharedPreferences
        SharedPreferences preferences = getPreferences();
        return null != preferences ? preferences.getString(key, defValue) : defValue;
    }
}
