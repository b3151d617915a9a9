/*
 * Keeps one shared manager that stores a Context and creates a PermissionGuideManager on first use
 * to load permission-guide data and expose the matched phone bean. Call init before
 * initPermissionData, because the stored context (null until then) is what gets passed to
 * initData. Calling initPermissionData again reuses the same PermissionGuideManager and reloads
 * its data.
 */
package com.galvonex.navigatorlib;

import android.content.Context;

import com.galvonex.navigatorlib.permissionguide.PermissionGuideManager;
import com.galvonex.navigatorlib.permissionguide.PermissionPhoneBean;

/**
 * Description: 导航管理器
 */
public class NavigatorManager {
    private static volatile NavigatorManager instance = null;


    private NavigatorManager() {
    }
    public static NavigatorManager getInstance() {
        if (instance == null) {
            synchronized (NavigatorManager.class) {
                if (instance == null) {
                    instance = new NavigatorManager();
                }
            }
        }
        return instance;
    }


    private Context mContext = null;
    private PermissionGuideManager permissionManager = null;

    /**
     * 读取权限数据
     * */
    public void initPermissionData(){
        if(permissionManager == null){
            permissionManager = new PermissionGuideManager();
        }
        permissionManager.initData(mContext);
    }


    /**
     * Returns null until initPermissionData has run at least once; after that the result comes
     * from the PermissionGuideManager.
     */
    public PermissionPhoneBean getPhoneBean(){
        if(permissionManager != null){
            return permissionManager.getPhoneBean();
        }
        return null;
    }

    public void init(Context context){
        this.mContext = context;
    }
}
