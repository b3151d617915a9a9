package com.dornemex.store.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.dornemex.eas.eclite.ui.EContactApplication;

/**
 * The company the user signed in to: eid, name, and the user's type, admin flag and open account
 * in it, as the login response gave them.
 */
public class CompanyCache {

    private static CompanyCache instance = null;

    private final Context context = EContactApplication.getInstance().getApplicationContext();

    private CompanyCache() {}

    public static CompanyCache getInstance() {
        if (instance == null) {
            instance = new CompanyCache();
        }
        return instance;
    }

    private SharedPreferences getPrefs() {
        return context.getSharedPreferences("EMP_SHELL_SP_KEY_COMPANY", Context.MODE_PRIVATE);
    }

    private void put(String key, String value) {
        getPrefs().edit().putString(key, value).commit();
    }

    public void setEid(String eid) {
        put("eid", eid);
    }

    public void setUserType(String userType) {
        put("userType", userType);
    }

    public void setCompanyName(String companyName) {
        put("companyName", companyName);
    }

    public void setAdminFlag(String adminFlag) {
        put("adminFlag", adminFlag);
    }

    public void setOpenAccount(String openAccount) {
        put("openAccount", openAccount);
    }

    public void setOpenUserId(String openUserId) {
        put("openUserId", openUserId);
    }
}
